/*
 * Tests the publish info hub and its subpages against the test server. setUp registers a landlord
 * with a located draft and opens publish at InfoGroupFragment. Each test then walks the facility
 * pages, the keyword dialog, the room list or a bedroom page, and checks both on-screen text and
 * what house.getroomlist returns. Error paths check that loading ends with an error dialog and a
 * hidden progress view.
 */
package com.talvovio.android.ui.house.publish;

import static com.talvovio.android.ui.house.publish.PubFlow.click;
import static com.talvovio.android.ui.house.publish.PubFlow.label;
import static com.talvovio.android.ui.house.publish.PubFlow.serverHouse;
import static com.talvovio.android.ui.house.publish.PubFlow.view;
import static com.talvovio.android.ui.house.publish.PubFlow.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.house.manage.ManageHouseListFragment;
import com.talvovio.android.ui.house.publish.list.RoomCountView;
import com.talvovio.android.ui.house.publish.list.RoomItemView;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishInfoTest {

    /**
     * The HomeActivity from draftAtInfoGroup, already showing the filled info hub.
     */
    HomeActivity act;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        act = PubFlow.draftAtInfoGroup();
    }

    static String title(HomeActivity act, Fragment page) {
        return ((TextView) view(page, R.id.tvTitleLable)).getText().toString();
    }

    /**
     * Row counts laid-out children of the RecyclerView, so a row that is not laid out gives null.
     */
    static void tapRow(Fragment page, int list, int row) {
        RecyclerView rv = (RecyclerView) view(page, list);
        rv.getChildAt(row).findViewById(R.id.text).performClick();
        PubFlow.idle();
    }

    /**
     * Room rows are RoomItemView children of the lists layout, the landlord's room first.
     */
    static RoomItemView room(Fragment roomList, int i) {
        return (RoomItemView) ((LinearLayout) view(roomList, R.id.lists)).getChildAt(i);
    }

    @Test
    public void infoHubShowsStatesAndSubmitOpensManage() throws Exception {
        InfoGroupFragment hub = PubFlow.hub(act);
        // A new draft has neither facilities nor rooms filled, so both labels read "未填写".
        assertEquals("未填写", label(view(hub, R.id.info_outside_state)));
        assertEquals("未填写", label(view(hub, R.id.info_room_state)));
        assertTrue(title(act, hub).contains("4"));
        // Adds a room directly through the API so the server holds a room when the hub is
        // submitted.
        PubFlow.api("house.saveroom", "{\"LoginId\":\"" + com.talvovio.android.data.OyuCache.Instance().getCacheUser().LoginId
                + "\",\"HouseId\":\"" + com.talvovio.android.data.OyuCache.Instance().getHouseId() + "\",\"RoomName\":\"次卧\"}");
        click(hub, R.id.submit);
        waitPage(act, ManageHouseListFragment.class);
        // The server's list then gives this landlord's only house Step "0".
        assertEquals("0", PubFlow.api("house.getlist", "{\"LoginId\":\"" + com.talvovio.android.data.OyuCache.Instance().getCacheUser().LoginId
                + "\"}").getAsJsonArray("Houses").get(0).getAsJsonObject().get("Step").getAsString());
    }

    @Test
    public void outsideAndInsideFacilitiesNeedOneAndAreSaved() throws Exception {
        click(PubFlow.hub(act), R.id.info_outside);
        InfoOutsideFragment out = waitPage(act, InfoOutsideFragment.class);
        // Submitting with no outside facility picked shows the snack message and stays on the
        // page.
        click(out, R.id.submit);
        assertEquals("必须选择一个室外设施", ((TextView) view(out, R.id.snack_message)).getText().toString());
        tapRow(out, R.id.listview, 0);
        // The tag typed into the editor is saved as the custom outside facility and checked in
        // Custom below.
        click(out, R.id.add_outside);
        PubFlow.addTags(act, "菜市场");
        click(out, R.id.submit);

        InfoInsideFragment in = waitPage(act, InfoInsideFragment.class);
        // back() on the inside page asks before leaving; "继续编辑" keeps the page, so the row tap and
        // submit below still act on it.
        in.back();
        PubFlow.idle();
        PubFlow.pressDialog(act, "继续编辑");
        tapRow(in, R.id.listview, 1);
        click(in, R.id.submit);
        waitPage(act, RoomListFragment.class);

        JsonObject house = serverHouse();
        assertEquals("菜市场", house.getAsJsonObject("OutFacility").get("Custom").getAsString());
        assertTrue(house.getAsJsonObject("OutFacility").get("Sys").getAsString().length() > 0);
        assertTrue(house.getAsJsonObject("HouseFacility").get("Sys").getAsString().length() > 0);
    }

    /** The keyword dialog on screen. */
    static AddKeyWordFragment keywordDialog(HomeActivity act) {
        // Only the activity's top-level fragments are scanned, so the dialog must be added there
        // rather than in a child manager.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddKeyWordFragment && f.isAdded()) return (AddKeyWordFragment) f;
        }
        throw new AssertionError("no keyword dialog");
    }

    /** Types a keyword (none when empty) into the dialog, confirms it, and gives the labels it then held. */
    static String pickKeyword(HomeActivity act, String keyword) {
        AddKeyWordFragment dialog = keywordDialog(act);
        ((EditText) view(dialog, R.id.keyword)).setText(keyword);
        // The labels view is taken before submit, so the text read afterwards is what the dialog
        // held when confirmed.
        ViewGroup labels = (ViewGroup) view(dialog, R.id.keyword_list);
        click(dialog, R.id.submit);
        StringBuilder sb = new StringBuilder();
        // Label texts are joined with no separator; a single label "菜市场" gives "菜市场".
        for (int i = 0; i < labels.getChildCount(); i++) sb.append(((TextView) labels.getChildAt(i)).getText());
        return sb.toString();
    }

    @Test
    public void keywordDialogOpenedAgainHoldsThePicksNotYetSaved() throws Exception {
        click(PubFlow.hub(act), R.id.info_outside);
        InfoOutsideFragment out = waitPage(act, InfoOutsideFragment.class);
        click(out, R.id.add_outside);
        // The first pick is confirmed but not yet saved; reopening and confirming with empty text
        // must still show it.
        pickKeyword(act, "菜市场");
        click(out, R.id.add_outside);
        assertEquals("菜市场", pickKeyword(act, ""));
        tapRow(out, R.id.listview, 0);
        click(out, R.id.submit);
        InfoInsideFragment in = waitPage(act, InfoInsideFragment.class);
        click(in, R.id.add_inside);
        pickKeyword(act, "保洁");
        click(in, R.id.add_inside);
        assertEquals("保洁", pickKeyword(act, ""));
    }

    @Test
    public void outsideSaveWithNoAnswerEndsLoadingWithTheError() throws Exception {
        click(PubFlow.hub(act), R.id.info_outside);
        InfoOutsideFragment out = waitPage(act, InfoOutsideFragment.class);
        tapRow(out, R.id.listview, 0);
        // The server answers nothing until the request has timed out.
        synchronized (TestServer.get()) {
            // The click and the wait both stay inside the block, so the error dialog must appear
            // while the server is still held.
            click(out, R.id.submit);
            PubFlow.waitFor(() -> PubFlow.find(out.getChildFragmentManager(), OYUDialogFragment.class) != null);
        }
        assertNotNull(PubFlow.find(out.getChildFragmentManager(), OYUDialogFragment.class));
        // Loading must end: error dialog shown and progress hidden.
        assertTrue(view(out, R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void landlordsRowInDeleteModeOpensItsPage() throws Exception {
        click(PubFlow.hub(act), R.id.info_room);
        RoomListFragment list = waitPage(act, RoomListFragment.class);
        // One minus tap on bedrooms comes first; tapping the landlord's row 0 must then still open
        // its page without a dialog.
        view(list, R.id.bedrooms).findViewById(R.id.minus).performClick();
        room(list, 0).findViewById(R.id.room_name).performClick();
        PubFlow.idle();
        assertNull(PubFlow.find(act.getSupportFragmentManager(), OYUDialogFragment.class));
        waitPage(act, RoomSelfFragment.class);
    }

    @Test
    public void landlordsRoomWithProfileMissingEndsLoadingWithTheError() throws Exception {
        click(PubFlow.hub(act), R.id.info_room);
        RoomListFragment list = waitPage(act, RoomListFragment.class);
        CacheUser user = OyuCache.Instance().getCacheUser();
        // The server no longer knows this user's profile.
        OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, user.LoginId, "0", user.Nick, ""));
        room(list, 0).findViewById(R.id.room_name).performClick();
        RoomSelfFragment self = waitPage(act, RoomSelfFragment.class);
        PubFlow.waitFor(() -> PubFlow.find(self.getChildFragmentManager(), OYUDialogFragment.class) != null);
        assertNotNull(PubFlow.find(self.getChildFragmentManager(), OYUDialogFragment.class));
        assertTrue(view(self, R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void countViewMadeInCodeShowsTitleAndValueAndTakesTaps() {
        // Built in code rather than from a layout, to check that the view sets up its own children
        // and passes plus taps to the callback.
        RoomCountView count = new RoomCountView(act);
        count.setTitle("阳台");
        count.setValue(2);
        final int[] plus = new int[1];
        count.setCallback(new RoomCountView.CountClickCallBack() {
            @Override public void onPlus(View v) { plus[0]++; }
            @Override public void onMinus(View v) { }
        });
        count.findViewById(R.id.plus).performClick();
        assertEquals("阳台", ((TextView) count.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) count.findViewById(R.id.value)).getText().toString());
        // One plus tap gives exactly one onPlus call.
        assertEquals(1, plus[0]);
    }

    @Test
    public void roomCountsAndBedroomsAddedDeletedAndSaved() throws Exception {
        click(PubFlow.hub(act), R.id.info_room);
        RoomListFragment list = waitPage(act, RoomListFragment.class);
        // A new draft lists three rooms, the landlord's first.
        assertEquals(3, ((ViewGroup) view(list, R.id.lists)).getChildCount());
        assertEquals("卧室(房东)", ((TextView) room(list, 0).findViewById(R.id.room_name)).getText().toString());
        View living = view(list, R.id.livingrooms), bath = view(list, R.id.bathrooms), bed = view(list, R.id.bedrooms);
        // Six plus taps must leave living rooms at 5, so the value stops at 5 whatever it started
        // from.
        for (int i = 0; i < 6; i++) living.findViewById(R.id.plus).performClick();
        bath.findViewById(R.id.minus).performClick();
        assertEquals("5", ((TextView) living.findViewById(R.id.value)).getText().toString());
        assertEquals("1", ((TextView) bath.findViewById(R.id.value)).getText().toString());
        // Plus on bedrooms adds a row (3 to 4); after the minus tap, the fourth row's del asks for
        // confirmation with "确定" and removes it.
        bed.findViewById(R.id.plus).performClick();
        assertEquals(4, ((ViewGroup) view(list, R.id.lists)).getChildCount());
        bed.findViewById(R.id.minus).performClick();
        room(list, 3).findViewById(R.id.del).performClick();
        PubFlow.idle();
        PubFlow.pressDialog(act, "确定");
        assertEquals(3, ((ViewGroup) view(list, R.id.lists)).getChildCount());
        click(list, R.id.submit);
        PubFlow.hub(act);
        // Apartment is saved as bedrooms, living rooms, bathrooms: 3 rows, 5 and 1 give "3,5,1".
        assertEquals("3,5,1", serverHouse().getAsJsonObject("Rooms").get("Apartment").getAsString());
    }

    @Test
    public void eachBedroomKindIsSavedFromItsPage() throws Exception {
        click(PubFlow.hub(act), R.id.info_room);
        RoomListFragment list = waitPage(act, RoomListFragment.class);
        // The landlord's own room: a tenant tag.
        room(list, 0).findViewById(R.id.room_name).performClick();
        RoomSelfFragment self = waitPage(act, RoomSelfFragment.class);
        // Waits for the tenant types to load; submitting with none picked keeps the page shown.
        PubFlow.waitFor(() -> ((ViewGroup) view(self, R.id.houseowener_type)).getChildCount() > 0);
        click(self, R.id.submit);
        assertTrue(self.isVisible());
        ((ViewGroup) view(self, R.id.houseowener_type)).getChildAt(0).performClick();
        click(self, R.id.submit);
        list = waitPage(act, RoomListFragment.class);

        // An empty room, switched to occupied: tenant tag, age and a custom job.
        room(list, 1).findViewById(R.id.room_name).performClick();
        RoomEmptyFragment empty = waitPage(act, RoomEmptyFragment.class);
        // The title button switches the empty-room page to the occupied page.
        empty.onTitleButtonClick(null, false);
        RoomCustomerFragment customer = waitPage(act, RoomCustomerFragment.class);
        // Set again while shown: a room only on the phone has no tenant on the server to ask for.
        customer.setRoom(customer.currentRoom);
        // The sleep and idle give any request started by setRoom time to answer before checking
        // that no error dialog appeared.
        Thread.sleep(300);
        PubFlow.idle();
        assertNull(PubFlow.find(customer.getChildFragmentManager(), OYUDialogFragment.class));
        ((ViewGroup) view(customer, R.id.customer_type)).getChildAt(1).performClick();
        ((ViewGroup) view(customer, R.id.customer_age)).getChildAt(1).performClick();
        // With type and age but no job, submit keeps the page; a custom job from the tag editor
        // lets it save.
        click(customer, R.id.submit);
        assertTrue(customer.isVisible());
        click(customer, R.id.add_customJob);
        PubFlow.addTags(act, "厨师");
        click(customer, R.id.submit);
        list = waitPage(act, RoomListFragment.class);

        // An empty room for rent, each field checked in order.
        room(list, 2).findViewById(R.id.room_name).performClick();
        empty = waitPage(act, RoomEmptyFragment.class);
        ((EditText) view(empty, R.id.room_size)).setText("15");
        ((EditText) view(empty, R.id.price)).setText("2500");
        // One plus tap here leads to MaxPeople 3 on the server, so the counter started at 2.
        view(empty, R.id.count_plus).performClick();
        // Submitting before the orientation is picked keeps the page shown.
        click(empty, R.id.submit);
        assertTrue(empty.isVisible());
        click(empty, R.id.rooms_towards);
        PubFlow.pressDialog(act, "南");
        assertEquals("南", ((TextView) view(empty, R.id.rooms_towards)).getText().toString());
        ((ViewGroup) view(empty, R.id.installation_list)).getChildAt(0).performClick();
        ((EditText) view(empty, R.id.room_intro)).setText("朝南带阳台");
        click(empty, R.id.submit);
        list = waitPage(act, RoomListFragment.class);
        // The row name then carries the picked orientation in parentheses.
        assertEquals("卧室2(南)", ((TextView) room(list, 2).findViewById(R.id.room_name)).getText().toString());

        JsonObject rooms = serverHouse().getAsJsonObject("Rooms");
        assertEquals(3, rooms.getAsJsonArray("RoomList").size());
        // TenantType "Y" for the landlord's room, "N" for the room switched to occupied.
        assertEquals("Y", rooms.getAsJsonArray("RoomList").get(0).getAsJsonObject().get("TenantType").getAsString());
        assertEquals("N", rooms.getAsJsonArray("RoomList").get(1).getAsJsonObject().get("TenantType").getAsString());
        JsonObject rent = rooms.getAsJsonArray("RoomList").get(2).getAsJsonObject();
        assertEquals(2500, rent.get("Price").getAsInt());
        assertEquals(3, rent.get("MaxPeople").getAsInt());
        // Tapping the first facility is saved as RoomFacility "1".
        assertEquals("1", rent.get("RoomFacility").getAsString());
    }
}
