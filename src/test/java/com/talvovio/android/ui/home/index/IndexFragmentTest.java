/*
 * Robolectric tests of the home index, the first section: a city's rooms below a banner pager, the
 * favourite heart, paging, pull-to-refresh and the prompt shown when the city changes. Most tests
 * go through open, which sets the cached default city and the app's current location, starts
 * HomeActivity and waits until the first page arrives from the test server. The activity is kept
 * in a field so that list, row and next can reach it. Rooms for the paging tests are published on
 * the server first by a new landlord, who is then logged out again.
 */
package com.talvovio.android.ui.home.index;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheLocation;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talvovio.android.ui.home.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * Fixed cities; the tests check their id and name against the title bar and the cached default
     * location.
     */
    static final CacheLocation BEIJING = new CacheLocation("1101", "北京", "", ResSuccess.ResYN.Y, 39.9042, 116.4074);
    static final CacheLocation SHANGHAI = new CacheLocation("3101", "上海", "", ResSuccess.ResYN.Y, 31.2304, 121.4737);

    /**
     * Set by open or by the test itself, and read by list, row and next, so those helpers only
     * work after it is set.
     */
    HomeActivity a;

    @Before
    public void setUp() {
        TestServer.get();
        OyuCache.Instance().setCacheUser(null);
    }

    /** Opens home in the cached city and waits for the first page. */
    IndexFragment open(CacheLocation cached, CacheLocation located) throws Exception {
        // The cached city is the one shown, and the located one is where the app thinks the user
        // is; a test that passes two different cities gets the switch prompt.
        OyuCache.Instance().setDefLocation(cached);
        OYU.app().currentLocation = located;
        a = startHome();
        final IndexFragment index = (IndexFragment) section(a);
        // The wait needs itemList to be non-empty, which means the first page of rooms has been
        // loaded.
        TestServer.idleUntil(() -> !index.itemList.isEmpty());
        idle(50);
        return index;
    }

    RecyclerView list() {
        return (RecyclerView) a.findViewById(R.id.index_page_list);
    }

    /** The on-screen row of the room at itemList index i (row 0 is the banner pager). */
    View row(int i) {
        // Adds 1 because adapter position 0 holds the banner pager; holders exist only for rows
        // that are laid out, so i must be on screen.
        return list().findViewHolderForAdapterPosition(i + 1).itemView;
    }

    Intent next() {
        // Each call consumes one started intent, so the calls must follow the order of the clicks.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheCityRoomsAndBannersAndOpensRoomLandlordAndBanner() throws Exception {
        IndexFragment index = open(BEIJING, null);
        assertEquals("北京", title(index));
        assertEquals(2, index.headerList.size());
        assertEquals(4, index.itemList.size());
        // Five adapter items are four rooms plus one row for both banners, since the two banners
        // share a single pager.
        assertEquals(5, list().getAdapter().getItemCount());
        String shown = texts(row(0));
        assertTrue(shown, shown.contains(index.itemList.get(0).LandlordNick));
        assertTrue(shown, shown.contains(index.itemList.get(0).RoomName));

        row(0).performClick();
        Intent room = next();
        assertEquals(HouseInfoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(index.itemList.get(0).RoomId, room.getStringExtra("roomId"));

        row(0).findViewById(R.id.index_list_info_user_img).performClick();
        Intent landlord = next();
        assertEquals(UserInfoActivity.class.getName(), landlord.getComponent().getClassName());
        assertEquals(index.itemList.get(0).LandlordUid, landlord.getStringExtra("uid"));

        // Position 0 is the banner pager; its image opens a web page with the first banner's Url.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent banner = next();
        assertEquals(OYUWebViewActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(index.headerList.get(0).Url, banner.getStringExtra("url"));
    }

    @Test
    public void theHeartAsksForLoginFirstThenAddsAndRemovesTheFavourite() throws Exception {
        IndexFragment index = open(BEIJING, null);
        // With no user cached, the heart shows a snack bar asking for login, and its action starts
        // LoginActivity.
        row(0).findViewById(R.id.index_list_collect).performClick();
        idle(20);
        assertTrue(texts(index.snackBar).contains("只有登录后才能进行收藏操作"));
        clickText(index.snackBar, "去登录");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // HomeSteps.login also caches the user, so the next heart tap goes to the server.
        CacheUser user = login(newMobile());
        String roomId = index.itemList.get(0).RoomId;
        row(0).findViewById(R.id.index_list_collect).performClick();
        // The wait ends when the row's flag turns to Y, and the server's favourites list is then
        // read to confirm it.
        TestServer.idleUntil(() -> index.itemList.get(0).IsFavarite == ResSuccess.ResYN.Y);
        assertTrue(favourites(user).contains(roomId));

        row(0).findViewById(R.id.index_list_collect).performClick();
        TestServer.idleUntil(() -> index.itemList.get(0).IsFavarite == ResSuccess.ResYN.N);
        assertFalse(favourites(user).contains(roomId));
    }

    static String favourites(CacheUser user) throws Exception {
        return call("member.getfavoriteslist", "{\"LoginId\":\"" + user.LoginId + "\"}").toString();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingReloadsTheFirst() throws Exception {
        // Twelve rooms are more than the ten of the first page, so a second page exists.
        publishRooms(12, "4403");
        IndexFragment index = open(new CacheLocation("4403", "深圳", "", ResSuccess.ResYN.Y, 22.5431, 114.0579), null);
        assertEquals(10, index.itemList.size());

        scrollToTheEnd();
        // At least 12, and pageIndex 3, show that pages 1 and 2 were both loaded; pageIndex holds
        // the next page to request.
        TestServer.idleUntil(() -> index.itemList.size() > 10);
        assertTrue(index.itemList.size() >= 12);
        assertEquals(3, index.pageIndex);

        // A refresh loads the first page again: ten rooms, next page 2, and still two banners
        // rather than four.
        index.onRefresh();
        TestServer.idleUntil(() -> index.pageIndex == 2);
        assertEquals(10, index.itemList.size());
        assertEquals(2, index.headerList.size());
    }

    @Test
    public void pullingWhileTheNextPageLoadsShowsTheFirstPage() throws Exception {
        publishRooms(12, "4401");
        IndexFragment index = open(new CacheLocation("4401", "广州", "", ResSuccess.ResYN.Y, 23.1291, 113.2644), null);
        // No idle follows the drag, so the second page is still in flight when the refresh starts.
        scrollToTheEnd();
        assertTrue(index.isPageLoading);

        index.onRefresh();
        // The wait ends once pageIndex leaves 1. The asserts then need only the first page (ten
        // rooms, next page 2), so the late second page must not have been appended.
        TestServer.idleUntil(() -> index.pageIndex != 1);
        assertEquals(2, index.pageIndex);
        assertEquals(10, index.itemList.size());
    }

    @Test
    public void withoutBannersTheFirstRowIsTheFirstRoom() throws Exception {
        IndexFragment index = open(BEIJING, null);
        // A new adapter with an empty banner list, so nothing precedes the rooms and position 0 is
        // the first room.
        list().setAdapter(new IndexListAdapter(index.getChildFragmentManager(), new java.util.ArrayList<>(), index.itemList, index.eventManager));
        idle(50);
        String shown = texts(list().findViewHolderForAdapterPosition(0).itemView);
        assertTrue(shown, shown.contains(index.itemList.get(0).RoomName));
    }

    /** Scrolls the list to its last row and drags on, as a user reaching the end does. */
    void scrollToTheEnd() {
        // Ten rooms plus the banner row make eleven items, so position 10 is the last row.
        list().scrollToPosition(10);
        idle(50);
        long t = SystemClock.uptimeMillis();
        // A drag of 300 px upward, from y 900 to y 600, over four seconds of event time; load-more
        // reacts to this gesture, not to scrollToPosition alone.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A new landlord commits a house in that city with n rooms on offer. */
    static void publishRooms(int n, String cityId) throws Exception {
        // The cached user is cleared straight after the login, so the home screen opens logged
        // out.
        String login = login(newMobile()).LoginId;
        OyuCache.Instance().setCacheUser(null);
        String house = call("house.savewhere", "{\"LoginId\":\"" + login + "\",\"CityId\":\"" + cityId
                + "\",\"IsOpen\":\"Y\",\"Community\":\"测试花园\",\"Address\":\"1号\",\"Floor\":\"3\",\"AllFloor\":\"9\"}")
                .getAsJsonObject("Result").get("HouseId").getAsString();
        // An empty RoomId on each call makes every call add a new room to the house.
        for (int i = 1; i <= n; i++) {
            call("house.saveroom", "{\"LoginId\":\"" + login + "\",\"HouseId\":\"" + house + "\",\"RoomId\":\"\",\"RoomName\":\"房间"
                    + i + "\",\"Area\":10,\"Price\":2000,\"MaxPeople\":1,\"Front\":1}");
        }
        call("house.commit", "{\"LoginId\":\"" + login + "\",\"HouseId\":\"" + house + "\"}");
    }

    @Test
    public void aNewCityAsksToSwitchAndSwitchingLoadsItsRooms() throws Exception {
        // The cached city differs from the located one, so the index asks whether to switch
        // cities.
        OyuCache.Instance().setDefLocation(BEIJING);
        OYU.app().currentLocation = SHANGHAI;
        a = startHome();
        IndexFragment index = (IndexFragment) section(a);
        assertTrue(texts(dialog(index)).contains("检测到你目前所在的城市发生改变，是否切换城市"));
        clickText(dialog(index), "切换");
        TestServer.idleUntil(() -> !index.itemList.isEmpty());
        assertEquals("上海", title(index));
        assertEquals("3101", OyuCache.Instance().getDefLocation().CityId);
        // After switching, the title, the cached default city and the three rooms the server holds
        // for it all follow the new city.
        assertEquals(3, index.itemList.size());
    }

    /** The dialog the index shows in its child fragment manager. */
    static View dialog(IndexFragment index) {
        // The idle lets the dialog fragment be added before the child fragments are searched; the
        // first DialogFragment found is used.
        idle(20);
        for (android.support.v4.app.Fragment f : index.getChildFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) return f.getView();
        }
        throw new AssertionError("no dialog");
    }

    static String title(IndexFragment index) {
        return ((android.widget.TextView) index.getView().findViewById(R.id.tvTitleLable)).getText().toString();
    }
}
