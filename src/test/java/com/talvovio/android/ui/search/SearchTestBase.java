/*
 * Shared base for the search tests. Before each test, setUpSearch resets the cached location,
 * history, user and range, and loads the property tables only if no earlier test left them in the
 * cache. openSearch builds a HomeActivity and taps its search navigation item to reach
 * HomeSearchFragment. The static helpers do three jobs: they talk to the test server over HTTP
 * (call, login), move the main looper (idle, waitFor), and read views (text, click, rows). A test
 * that changes the cache must do so before openSearch, because the pages read the cache as they
 * are created.
 */
package com.talvovio.android.ui.search;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.widget.WidgetTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the search section the way the app does (HomeActivity, menu item 找房) and drives it. */
public abstract class SearchTestBase {

    HomeActivity activity;

    @Before
    public void setUpSearch() throws Exception {
        // The test server is obtained before the cache is reset and before any request goes out.
        TestServer.get();
        OyuCache cache = OyuCache.Instance();
        cache.setDefLocation(null);
        cache.setSearchHistory(null);
        cache.setCacheUser(null);
        cache.setCacheRange(null);
        // The property cache is not among the values reset above, so it is requested only when it
        // is still missing, and the test waits until it is filled.
        if (cache.getCacheProperty() == null) {
            // SplashActivity loads the property tables before the home screen.
            BasicLoader.with(OYU.app()).savePropertyFromServer(null);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return OyuCache.Instance().getCacheProperty() != null;
                }
            });
        }
    }

    HomeSearchFragment openSearch() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.navi_custom_search).performClick();
        idle();
        // The search fragment sits two levels down: HomeFragment in the activity's container, then
        // HomeSearchFragment in HomeFragment's own child fragment manager.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (HomeSearchFragment) home.getChildFragmentManager().findFragmentById(R.id.home_main_container);
    }

    /** The device's position as the AMap location stand-in reads it. */
    static void locate(double lat, double lng) {
        // Grants both location permissions first, then enables the network provider and sends one
        // fix with the given position and the current time.
        shadowOf(OYU.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) OYU.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Logs user 1001 in through the server stand-in and caches the user as the login screen does. */
    static void login() throws Exception {
        String mobile = "13800000001";
        // Asks for a type-2 code, reads the issued code back from the server's stub/code endpoint,
        // and logs in with it. The LoginId is then taken from the Result object of the reply.
        call("member.getcode", "{\"Mobile\":\"" + mobile + "\",\"Type\":2}");
        String code = read(new URL(TestServer.get().base() + "stub/code?to=" + mobile).openConnection().getInputStream());
        String res = call("member.login", "{\"Mobile\":\"" + mobile + "\",\"Code\":\"" + code + "\",\"Type\":2}");
        String loginId = new JsonParser().parse(res).getAsJsonObject().getAsJsonObject("Result").get("LoginId").getAsString();
        OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, loginId, "1001", "小林", ""));
    }

    static String call(String method, String json) throws Exception {
        // Posts to rest/android/<method>/1.0.1/ with a form body of req= followed by the
        // URL-encoded JSON, in UTF-8, and returns the reply body.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().base() + "rest/android/" + method + "/1.0.1/").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("req=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        out.close();
        return read(c.getInputStream());
    }

    static String read(java.io.InputStream in) {
        // With \A as the delimiter, the whole stream is a single token. An empty stream makes
        // next() throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static void idle() {
        // a little time, so that layout passes run as well
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked again after idleUntil returns, so a timeout fails with "timed
        // out" instead of the test going on.
        TestServer.idleUntil(done);
        assertTrue("timed out", done.call());
    }

    /** The shown view under root whose text is text, or null. */
    static TextView text(View root, String text) {
        return WidgetTestBase.text(root, text);
    }

    static void click(View root, String text) {
        TextView view = text(root, text);
        // A missing text fails the test with "no <text>" rather than a NullPointerException.
        assertTrue("no " + text, view != null);
        view.performClick();
        idle();
    }

    /** Lays a list out and gives the text of view id in each row shown. */
    static String rows(RecyclerView list, int id) {
        // Measures at exactly 1080 by 20000 pixels so that a whole page of rows becomes children.
        // Each row's text is followed by '|', so four rows give four separators and no rows give
        // "".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    /** The summary lines of the result rows. */
    static String results(HomeSearchFragment hs) {
        return rows(hs.searchResultFragment.recyclerView, R.id.index_list_summary);
    }

    /** Waits until the results page shows rows (or has answered with none). */
    static String searchResults(final HomeSearchFragment hs) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the page to be both visible and done loading. An answer with no rows
                // still ends the wait.
                return hs.searchResultFragment.isVisible() && !hs.searchResultFragment.isPageLoading;
            }
        });
        return results(hs);
    }
}
