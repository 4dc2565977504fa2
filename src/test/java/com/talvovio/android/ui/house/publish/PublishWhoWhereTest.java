/*
 * Robolectric tests of the first publishing steps for a new landlord. setUp clears the default
 * location, creates the landlord, opens the home page at the publish entry and passes the guide by
 * ticking the agreement and submitting, so each test begins on RoommateFragment. The tests go on
 * to the location page and the city list, and they check results by calling the TestServer's API
 * with the landlord's LoginId: the saved roommate preference, the saved house and its community.
 * One test also drives a city list download to failure by holding back the server's answer.
 */
package com.talvovio.android.ui.house.publish;

import static com.talvovio.android.ui.house.publish.PubFlow.PUBLISH;
import static com.talvovio.android.ui.house.publish.PubFlow.api;
import static com.talvovio.android.ui.house.publish.PubFlow.click;
import static com.talvovio.android.ui.house.publish.PubFlow.view;
import static com.talvovio.android.ui.house.publish.PubFlow.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheBasicVersion;
import com.talvovio.android.data.CacheCityList;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.BasicGetCity;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PublishWhoWhereTest {

    CacheUser user;
    HomeActivity act;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Without a cached default location, the location page has nothing carried over from
        // another test.
        OyuCache.Instance().setDefLocation(null);
        user = PubFlow.newLandlord();
        act = PubFlow.openHome(PUBLISH);
        PublishGuideFragment guide = waitPage(act, PublishGuideFragment.class);
        click(guide, R.id.agree_label);
        click(guide, R.id.submit);
    }

    static String snack(android.support.v4.app.Fragment page) {
        // Reads the message of the page's snack bar, where the pages put their validation errors.
        return ((TextView) view(page, R.id.snack_message)).getText().toString();
    }

    @Test
    public void roommatePreferenceWithCustomTagsIsSaved() throws Exception {
        RoommateFragment mate = waitPage(act, RoommateFragment.class);
        ViewGroup sexes = (ViewGroup) view(mate, R.id.roommate_sex);
        ViewGroup favs = (ViewGroup) view(mate, R.id.roommate_fav);
        // The third sex choice shows "女" in the summary label, and the first two favourite tags
        // (children 0 and 1) are expected on the server as Sys "1,2".
        sexes.getChildAt(2).performClick();
        favs.getChildAt(0).performClick();
        favs.getChildAt(1).performClick();
        assertEquals("女", ((TextView) view(mate, R.id.age_selected_text)).getText().toString());

        click(mate, R.id.add_roommate_fav);
        // A custom tag added through the tag dialog must show in the hobby summary and be saved
        // apart from the fixed ones as Custom.
        PubFlow.addTags(act, "会做饭");
        assertTrue(((TextView) view(mate, R.id.hobby_selected_text)).getText().toString().contains("会做饭"));

        click(mate, R.id.submit);
        waitPage(act, LocationSelectFragment.class);
        // The house id comes from house.getstep with Type 1, and the preference is then read from
        // that house's room list.
        String houseId = api("house.getstep", "{\"LoginId\":\"" + user.LoginId + "\",\"Type\":1}").get("HouseId").getAsString();
        JsonObject pref = api("house.getroomlist", "{\"LoginId\":\"" + user.LoginId + "\",\"HouseId\":\"" + houseId + "\"}")
                .getAsJsonObject("Preference");
        assertEquals("1,2", pref.get("Sys").getAsString());
        assertEquals("会做饭", pref.get("Custom").getAsString());
    }

    @Test
    public void newerCityVersionReplacesTheCachedCitiesAndAFailedDownloadEndsLoading() throws Exception {
        // A city absent from the server, id 9901, is cached under the letter 'J', so it is present
        // only if the cache is not replaced.
        BasicGetCity.City gone = new BasicGetCity.City();
        gone.Id = "9901";
        gone.Name = "旧城";
        gone.JPin = "jc";
        gone.QPin = "jiucheng";
        gone.IsOpen = ResSuccess.ResYN.Y;
        ArrayMap<Character, ArrayList<BasicGetCity.City>> cached = new ArrayMap<Character, ArrayList<BasicGetCity.City>>();
        cached.put('J', new ArrayList<BasicGetCity.City>(Collections.singletonList(gone)));
        OyuCache.Instance().setCityList(new CacheCityList(new ArrayList<BasicGetCity.Hotcity>(), cached));
        // A new CacheBasicVersion leaves City at the int default 0, below the 1 the wait below
        // expects, so opening the city list downloads again.
        OyuCache.Instance().setBasicVersion(new CacheBasicVersion());
        click(waitPage(act, RoommateFragment.class), R.id.submit);
        click(waitPage(act, LocationSelectFragment.class), R.id.city_name);
        final CityListFragment cities = waitPage(act, CityListFragment.class);
        PubFlow.waitFor(() -> OyuCache.Instance().getBasicVersion().City == 1);
        // A search finds only the downloaded cities.
        ((EditText) view(cities, R.id.city_name_input)).setText("旧城");
        // Searching the old city's name must find nothing once the download has replaced the
        // cached list.
        PubFlow.waitFor(() -> view(cities, R.id.empty_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(cities, R.id.empty_info).getVisibility());

        // The next download gets no answer until it has timed out.
        Method download = CityListFragment.class.getDeclaredMethod("loadCityList", int.class);
        download.setAccessible(true);
        // Holding the TestServer's monitor for the whole wait keeps the answer back until the
        // download fails and shows its error dialog.
        synchronized (TestServer.get()) {
            download.invoke(cities, 1);
            PubFlow.waitFor(() -> PubFlow.find(cities.getChildFragmentManager(), OYUDialogFragment.class) != null);
        }
        assertTrue(PubFlow.find(cities.getChildFragmentManager(), OYUDialogFragment.class) != null);
        // After the failure the progress view must no longer show.
        assertTrue(view(cities, R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void locationFromDeviceThenCheckedInOrderAndSaved() throws Exception {
        click(waitPage(act, RoommateFragment.class), R.id.submit);
        LocationSelectFragment loc = waitPage(act, LocationSelectFragment.class);
        // The device's position: the AMap stand-ins read it from Android's location and geocoder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市朝阳区望京街10号");
        shadowOf(loc.geocodeSearch.getGeocoder()).setFromLocation(Collections.singletonList(address));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.996);
        here.setLongitude(116.469);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Advances the main looper's clock by 61 seconds so that the pending location request can
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        final EditText addr = (EditText) view(loc, R.id.name_address);
        PubFlow.waitFor(() -> addr.getText().length() > 0 && OyuCache.Instance().getDefLocation() != null);
        // The page appends "附近" to the geocoded line, and the city label takes "北京" from the same
        // address.
        assertEquals("北京市朝阳区望京街10号附近", addr.getText().toString());
        assertEquals("北京", ((TextView) view(loc, R.id.city_name)).getText().toString());

        click(loc, R.id.submit);
        // Submitting with no community is refused with this snack message.
        assertEquals("请填写你所在的小区", snack(loc));
        final AutoCompleteTextView community = (AutoCompleteTextView) view(loc, R.id.name_community);
        community.setText("望京");
        // Typing part of a name must fill the suggestion adapter, with "望京花园" first.
        PubFlow.waitFor(() -> community.getAdapter() != null && community.getAdapter().getCount() > 0);
        assertEquals("望京花园", community.getAdapter().getItem(0).toString());
        community.setText("望京花园");
        ((EditText) view(loc, R.id.what_floor)).setText("12");
        ((EditText) view(loc, R.id.all_floor)).setText("10");
        // Floor 12 of 10 floors is refused and the page stays; with 18 floors the same floor
        // passes and the flow moves on to the info group page.
        click(loc, R.id.submit);
        assertTrue(loc.isVisible());
        ((EditText) view(loc, R.id.all_floor)).setText("18");
        click(loc, R.id.submit);
        waitPage(act, InfoGroupFragment.class);

        // The landlord's first listed house must be the cached one, saved with the chosen
        // community.
        JsonObject house = api("house.getlist", "{\"LoginId\":\"" + user.LoginId + "\"}").getAsJsonArray("Houses").get(0).getAsJsonObject();
        assertEquals(OyuCache.Instance().getHouseId(), house.get("HouseId").getAsString());
        assertEquals("望京花园", house.get("Community").getAsString());
    }
}
