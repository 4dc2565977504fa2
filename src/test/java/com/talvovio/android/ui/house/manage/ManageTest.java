/*
 * Drives the landlord's manage section of HomeActivity under Robolectric against the test server.
 * Each test starts from a landlord registered in setUp and usually builds a committed house
 * through direct API calls in committedHouse. It then opens the manage menu entry and walks the
 * list, room and edit pages. Results are checked both on screen and in the server's own data
 * through PubFlow.api and serverHouse. The helpers list and room block until asynchronous loading
 * has filled their views, so a test calls them before reading any row.
 */
package com.talvovio.android.ui.house.manage;

import static com.talvovio.android.ui.house.publish.PubFlow.MANAGE;
import static com.talvovio.android.ui.house.publish.PubFlow.api;
import static com.talvovio.android.ui.house.publish.PubFlow.click;
import static com.talvovio.android.ui.house.publish.PubFlow.openHome;
import static com.talvovio.android.ui.house.publish.PubFlow.view;
import static com.talvovio.android.ui.house.publish.PubFlow.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.house.publish.InfoOutsideFragment;
import com.talvovio.android.ui.house.publish.PubFlow;
import com.talvovio.android.ui.house.publish.PublishGuideFragment;
import com.talvovio.android.ui.house.publish.RoomCustomerFragment;
import com.talvovio.android.ui.house.publish.RoomEmptyFragment;
import com.talvovio.android.ui.house.publish.RoomSelfFragment;
import com.talvovio.android.ui.house.publish.RoommateFragment;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    /**
     * The landlord registered for the current test; committedHouse and the server queries use its
     * LoginId.
     */
    CacheUser user;

    @Before
    public void setUp() throws Exception {
        // Makes sure the server is up before newLandlord sends requests; newLandlord also caches
        // the user as the app's current one, so the app's own calls run as this landlord.
        TestServer.get();
        user = PubFlow.newLandlord();
    }

    /** A committed house: the landlord's room and a room for rent. */
    void committedHouse() throws Exception {
        // Request bodies are built by string concatenation, so this JSON fragment is spliced into
        // each call that follows.
        String login = "\"LoginId\":\"" + user.LoginId + "\"";
        // house.savewhere creates the house and returns its HouseId, which every later call in
        // this method needs.
        String houseId = api("house.savewhere", "{" + login + ",\"CityId\":\"1101\",\"Community\":\"望京花园\"}").get("HouseId").getAsString();
        // Apartment "2,1,1" is what the list row is expected to show as "2室1厅1卫".
        String house = login + ",\"HouseId\":\"" + houseId + "\",\"Apartment\":\"2,1,1\"";
        // Age 2 and Occupation 1 saved here are expected to show on the landlord's page as "90后"
        // and "IT/互联网".
        api("member.saveinfo", "{" + login + ",\"Nick\":\"房东\",\"Age\":2,\"Occupation\":1}");
        // The first room is the landlord's own; its TenantTag 1 is expected to show as "上班族" in
        // the room view.
        api("house.savetenant", "{" + house + ",\"RoomName\":\"主卧\",\"Type\":1,\"TenantTag\":1}");
        // The room for rent: MaxPeople 1 is the start of the edit page's counter, Front 2 shows as
        // "南", and the two ids in FacilityId give two facility views.
        api("house.saveroom", "{" + house + ",\"RoomName\":\"次卧\",\"Area\":12,\"Price\":2300,\"MaxPeople\":1,\"Front\":2,\"FacilityId\":\"1,4\",\"Intro\":\"安静\"}");
        // Commit comes after the profile and both rooms are saved; the list row then shows the
        // step as "已发布".
        api("house.commit", "{" + house + "}");
    }

    /**
     * Waits for the house list page and for its RecyclerView to lay out at least one row, so
     * getChildAt(0) on the result is the first house.
     */
    static RecyclerView list(HomeActivity act) throws Exception {
        final ManageHouseListFragment page = waitPage(act, ManageHouseListFragment.class);
        final RecyclerView rv = (RecyclerView) view(page, R.id.house_list);
        PubFlow.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    /**
     * Waits until the group page's room layout has at least one row, then returns the name view of
     * row i; an i past the loaded rows makes getChildAt return null.
     */
    static View room(ManageInfoGroupFragment group, int i) throws Exception {
        final LinearLayout rooms = (LinearLayout) view(group, R.id.lists);
        PubFlow.waitFor(() -> rooms.getChildCount() > 0);
        return rooms.getChildAt(i).findViewById(R.id.room_name);
    }

    static String text(android.support.v4.app.Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    @Test
    public void withoutHouseThePublishSectionOpens() throws Exception {
        // A new landlord without a house is sent from manage to the publish guide.
        waitPage(openHome(MANAGE), PublishGuideFragment.class);
    }

    @Test
    public void houseListShowsHousesAndDeletesAfterConfirm() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        View row = list(act).getChildAt(0);
        assertEquals("望京花园", ((TextView) row.findViewById(R.id.house_item_name)).getText().toString());
        assertEquals("2室1厅1卫", ((TextView) row.findViewById(R.id.house_item_address)).getText().toString());
        assertEquals("已发布", ((TextView) row.findViewById(R.id.house_step)).getText().toString());

        // The title button is pressed on the list page before the row's house_del tap below, which
        // relies on it.
        ManageHouseListFragment page = waitPage(act, ManageHouseListFragment.class);
        page.onTitleButtonClick(null, false);
        PubFlow.idle();
        list(act).getChildAt(0).findViewById(R.id.house_del).performClick();
        PubFlow.idle();
        // Cancelling must leave the house in place: the first row is tapped again below, which
        // fails if the row was removed.
        PubFlow.pressDialog(act, "取消");
        // Cancelled: the house is listed again.
        list(act).getChildAt(0).findViewById(R.id.house_del).performClick();
        PubFlow.idle();
        PubFlow.pressDialog(act, "删除");
        // The app's delete finishes asynchronously, so the server list is polled until it is empty
        // before the count is asserted.
        PubFlow.waitFor(() -> api("house.getlist", "{\"LoginId\":\"" + user.LoginId + "\"}").getAsJsonArray("Houses").size() == 0);
        assertEquals(0, api("house.getlist", "{\"LoginId\":\"" + user.LoginId + "\"}").getAsJsonArray("Houses").size());
        // The list is loaded again: with no house left, the publish section opens.
        waitPage(act, PublishGuideFragment.class);
    }

    @Test
    public void houseSetAgainOnTheShownRoomListShowsEachRoomOnce() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        final ManageInfoGroupFragment group = waitPage(act, ManageInfoGroupFragment.class);
        // Waiting for the first row means setHouse below runs on a list that has already been
        // filled once.
        room(group, 0);
        // Setting the same house again reloads the rooms; the two rooms from committedHouse must
        // still give 2 rows, not 4.
        group.setHouse(group.house);
        // Counts only after the reload ends, signalled by the progress view no longer being
        // visible.
        PubFlow.waitFor(() -> view(group, R.id.progress).getVisibility() != View.VISIBLE);
        assertEquals(2, ((ViewGroup) view(group, R.id.lists)).getChildCount());
    }

    @Test
    public void landlordsRoomGoneFromTheServerEndsLoadingWithTheError() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        // Row 0 is the landlord's room from committedHouse.
        room(waitPage(act, ManageInfoGroupFragment.class), 0).performClick();
        RoomCustomerViewFragment self = waitPage(act, RoomCustomerViewFragment.class);
        // Non-empty user_type means the room's data has arrived, so the page is fully loaded
        // before the room is deleted.
        PubFlow.waitFor(() -> text(self, R.id.user_type).length() > 0);
        // Deleted meanwhile, e.g. from another phone.
        String roomId = PubFlow.serverHouse().getAsJsonObject("Rooms").getAsJsonArray("RoomList").get(0).getAsJsonObject().get("RoomId").getAsString();
        api("house.deleteroom", "{\"LoginId\":\"" + user.LoginId + "\",\"RoomId\":\"" + roomId + "\"}");
        // The title button opens RoomSelfFragment, whose load now refers to a room the server no
        // longer has.
        self.onTitleButtonClick(null, false);
        RoomSelfFragment own = waitPage(act, RoomSelfFragment.class);
        // Loading must end with an error dialog in the page's child fragment manager and the
        // progress view hidden.
        PubFlow.waitFor(() -> PubFlow.find(own.getChildFragmentManager(), OYUDialogFragment.class) != null);
        assertNotNull(PubFlow.find(own.getChildFragmentManager(), OYUDialogFragment.class));
        assertTrue(view(own, R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void roomListOpensRoomViewsAndEditPages() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        ManageInfoGroupFragment group = waitPage(act, ManageInfoGroupFragment.class);
        assertEquals("房间列表（已通过）", text(group, R.id.tvTitleLable));

        // Row 1 is the room for rent; its view shows the values saved in committedHouse.
        room(group, 1).performClick();
        RoomEmptyViewFragment empty = waitPage(act, RoomEmptyViewFragment.class);
        assertEquals("次卧", text(empty, R.id.room_name));
        assertEquals("2300", text(empty, R.id.room_price));
        assertEquals("南", text(empty, R.id.room_front));
        assertEquals(2, ((ViewGroup) view(empty, R.id.room_fac)).getChildCount());
        // The title button opens the empty room's edit page, and back returns to the view.
        empty.onTitleButtonClick(null, false);
        waitPage(act, RoomEmptyFragment.class);
        act.onBackPressed();
        PubFlow.idle();
        // Submit on the view opens the occupied-room page, which must load its age choices without
        // an error dialog.
        click(waitPage(act, RoomEmptyViewFragment.class), R.id.submit);
        RoomCustomerFragment rented = waitPage(act, RoomCustomerFragment.class);
        PubFlow.waitFor(() -> ((ViewGroup) view(rented, R.id.customer_age)).getChildCount() > 0);
        assertNull(PubFlow.find(rented.getChildFragmentManager(), OYUDialogFragment.class));
        act.onBackPressed();
        PubFlow.idle();
        // back() on the room view returns to the group page, where row 0 is opened next.
        waitPage(act, RoomEmptyViewFragment.class).back();

        group = waitPage(act, ManageInfoGroupFragment.class);
        room(group, 0).performClick();
        RoomCustomerViewFragment self = waitPage(act, RoomCustomerViewFragment.class);
        PubFlow.waitFor(() -> text(self, R.id.user_type).length() > 0);
        // TenantTag 1 from committedHouse.
        assertEquals("上班族", text(self, R.id.user_type));
        click(self, R.id.submit);
        waitPage(act, RoomEmptyFragment.class);
    }

    @Test
    public void landlordsRoomShowsHisAgeAndJobAndGoesBackToTheOccupiedPage() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        room(waitPage(act, ManageInfoGroupFragment.class), 0).performClick();
        // On the landlord's room view, the title button opens RoomSelfFragment with the profile
        // saved in committedHouse.
        waitPage(act, RoomCustomerViewFragment.class).onTitleButtonClick(null, false);
        RoomSelfFragment own = waitPage(act, RoomSelfFragment.class);
        PubFlow.waitFor(() -> text(own, R.id.houseowener_job).length() > 0);
        assertEquals("90后", text(own, R.id.houseowener_age));
        assertEquals("IT/互联网", text(own, R.id.houseowener_job));

        // Back from the landlord's page goes to the occupied-room page, which must load without an
        // error dialog.
        act.onBackPressed();
        RoomCustomerFragment occupied = waitPage(act, RoomCustomerFragment.class);
        PubFlow.waitFor(() -> ((ViewGroup) view(occupied, R.id.customer_age)).getChildCount() > 0);
        assertNull(PubFlow.find(occupied.getChildFragmentManager(), OYUDialogFragment.class));
    }

    @Test
    public void emptyRoomPeopleCounterStepsFromTheRoomsOwnNumber() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        room(waitPage(act, ManageInfoGroupFragment.class), 1).performClick();
        waitPage(act, RoomEmptyViewFragment.class).onTitleButtonClick(null, false);
        RoomEmptyFragment edit = waitPage(act, RoomEmptyFragment.class);
        // The counter starts at the room's MaxPeople of 1, so one plus tap gives 2, and the server
        // must then hold 2.
        assertEquals("1", text(edit, R.id.count_value));
        click(edit, R.id.count_plus);
        assertEquals("2", text(edit, R.id.count_value));
        click(edit, R.id.submit);
        // Reads MaxPeople of RoomList index 1, the room for rent; the save is asynchronous, so it
        // is polled below.
        Callable<Integer> saved = () -> PubFlow.serverHouse().getAsJsonObject("Rooms").getAsJsonArray("RoomList")
                .get(1).getAsJsonObject().get("MaxPeople").getAsInt();
        PubFlow.waitFor(() -> saved.call() == 2);
        assertEquals(2, (int) saved.call());
    }

    @Test
    public void facilitiesAndPreferenceEditedInManageModeThenSubmitBackToList() throws Exception {
        committedHouse();
        HomeActivity act = openHome(MANAGE);
        list(act).getChildAt(0).performClick();
        ManageInfoGroupFragment group = waitPage(act, ManageInfoGroupFragment.class);
        room(group, 0);
        // man_outside opens the facility page in manage mode; picking row 0 and submitting saves
        // and returns to the group page.
        click(group, R.id.man_outside);
        InfoOutsideFragment out = waitPage(act, InfoOutsideFragment.class);
        ((RecyclerView) view(out, R.id.listview)).getChildAt(0).findViewById(R.id.text).performClick();
        click(out, R.id.submit);
        group = waitPage(act, ManageInfoGroupFragment.class);
        assertTrue(PubFlow.serverHouse().getAsJsonObject("OutFacility").get("Sys").getAsString().length() > 0);
        room(group, 0);
        // man_type opens the roommate preference page; the chip at index 2 is expected to be saved
        // as Sys "3".
        click(group, R.id.man_type);
        RoommateFragment mate = waitPage(act, RoommateFragment.class);
        ((ViewGroup) view(mate, R.id.roommate_fav)).getChildAt(2).performClick();
        click(mate, R.id.submit);
        group = waitPage(act, ManageInfoGroupFragment.class);
        assertEquals("3", PubFlow.serverHouse().getAsJsonObject("Preference").get("Sys").getAsString());

        // Submitting the group shows a dialog; acknowledging it with "我知道了" returns to the house
        // list.
        click(group, R.id.submit);
        PubFlow.waitFor(() -> PubFlow.find(act.getSupportFragmentManager(), com.talvovio.android.ui.widget.OYUDialogFragment.class) != null);
        PubFlow.pressDialog(act, "我知道了");
        waitPage(act, ManageHouseListFragment.class);
        // Back on the house list is left to HomeActivity, which opens the menu.
        assertFalse(waitPage(act, HomeManageFragment.class).popBackStack());
    }
}
