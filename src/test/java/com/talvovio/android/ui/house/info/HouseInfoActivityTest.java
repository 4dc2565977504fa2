/*
 * Robolectric tests of the room detail screen, run against rooms seeded on the test server. open
 * starts the detail through HouseInfoActivity.openHouse from a plain activity, so each test gets
 * the same intent the app builds, and then waits for the detail list to fill. The detail is a
 * RecyclerView of sections; section scrolls one into view by position (0 photos, price and heart,
 * 1 address, 2 the flat's rooms, 3 facilities, 4 description, 5 landlord, 6 preferences, 7 nearby
 * rooms). The file has its own call, which returns only the response's Result, and its own login,
 * which caches a fixed seeded user.
 */
package com.talvovio.android.ui.house.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.ViewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/**
 * The room detail against the server stand-in. Room 1102 (主卧 of 望京花园, landlord 小林 13800000001)
 * shares its flat with room 1103 (次卧, on offer) and the landlord's own room 1101.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseInfoActivityTest {

    /**
     * The seeded room that most tests open.
     */
    static final String ROOM = "1102";

    @Before
    public void setUp() {
        TestServer.get();
        OyuCache.Instance().setCacheUser(null);
    }

    @Test
    public void detailShowsTheRoomItsFlatAndLandlord() throws Exception {
        // The distance passed here comes back inside the address text of section 1.
        HouseInfoActivity act = open(ROOM, "1.5");
        assertEquals("主卧", text(act.findViewById(R.id.tvTitleLable)));
        View image = section(act, 0);
        assertEquals(3, ((ViewPager) image.findViewById(R.id.house_info_image)).getAdapter().getCount());
        assertNotNull(image.findViewById(R.id.titles));
        assertTrue(text(image).contains("3200"));
        assertTrue(text(section(act, 1)).contains("望京花园3号楼2单元距离你1.5公里"));
        assertTrue(text(section(act, 2)).contains("次卧可入住人数：1人"));
        final RecyclerView facilities = section(act, 3).findViewById(R.id.house_info_enviroment_recyclerview);
        // The facilities grid fills only after this toggle is tapped, hence the wait for five
        // items.
        section(act, 3).findViewById(R.id.house_info_room_enviroment).performClick();
        TestServer.idleUntil(() -> facilities.getChildCount() == 5);
        assertEquals(5, facilities.getChildCount());
        assertTrue(text(section(act, 4)).contains("自定义简介：朝南主卧，带阳台，采光很好。"));
        View owner = section(act, 5);
        assertTrue(text(owner).startsWith("小林"));
        assertTrue(((ViewGroup) owner.findViewById(R.id.house_info_houseowener_tags)).getChildCount() > 0);
        assertEquals(2, ((ViewGroup) section(act, 6).findViewById(R.id.preference)).getChildCount());
        assertTrue(((ViewGroup) section(act, 7).findViewById(R.id.house_info_nearby_group)).getChildCount() > 0);
    }

    @Test
    public void photoTapOpensTheViewerWithTheRoomsPhotos() throws Exception {
        HouseInfoActivity act = open(ROOM, "");
        // Scrolling the header into view makes its pager add the image fragments to the activity's
        // fragment manager.
        section(act, 0);
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose image argument ends with the second photo's name is tapped;
            // the viewer still gets all three URLs.
            if (f instanceof ImageFragment && f.getArguments().getString("image").endsWith("seed-room-1102-2.png")) {
                f.getView().performClick();
            }
        }
        Intent photos = started(act, ViewPhotoActivity.class);
        assertEquals(3, photos.getStringArrayListExtra("urls").size());
    }

    @Test
    public void addressOpensTheMapWithAMarkerAtTheRoom() throws Exception {
        HouseInfoActivity act = open(ROOM, "");
        section(act, 1).performClick();
        // MapActivity is built from the intent the address tap started, so it gets the extras the
        // detail put in.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(act, MapActivity.class)).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        assertEquals(39.996, aMap.getCameraPosition().target.latitude, 1e-4);
        // The expected marker longitude is 116.469 - 0.0005 = 116.4685, within 1e-5.
        assertEquals(116.469 - 1.0 / 2000, aMap.getMarkers().get(0).getPosition().longitude, 1e-5);
        assertTrue(text(map.findViewById(R.id.tvTitleLable)).endsWith("望京花园3号楼2单元"));
    }

    @Test
    public void otherRoomNearbyRoomAndLandlordOpenTheirPages() throws Exception {
        HouseInfoActivity act = open(ROOM, "1.5");
        ViewGroup others = section(act, 2).findViewById(R.id.house_info_other_rooms);
        // Every card in the flat is tapped, but only the other room on offer (1103) starts a page.
        for (int i = 0; i < others.getChildCount(); i++) {
            others.getChildAt(i).performClick();
        }
        Intent other = started(act, HouseInfoActivity.class);
        assertEquals("1103", other.getStringExtra("roomId"));
        // The distance given to this detail is passed on to the other room in the same flat.
        assertEquals("1.5", other.getStringExtra("distance"));
        // the landlord's own room is a tenant card: its tap opens nothing
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        assertEquals("次卧", text(open(other).findViewById(R.id.tvTitleLable)));

        ((ViewGroup) section(act, 7).findViewById(R.id.house_info_nearby_group)).getChildAt(0).performClick();
        Intent nearby = started(act, HouseInfoActivity.class);
        // A nearby room is opened with an empty distance, not with this room's distance.
        assertEquals("", nearby.getStringExtra("distance"));
        assertTrue(text(open(nearby).findViewById(R.id.tvTitleLable)).length() > 0);

        section(act, 5).performClick();
        assertEquals("1001", started(act, UserInfoActivity.class).getStringExtra("uid"));
    }

    @Test
    public void favouriteNeedsLoginThenTogglesOnTheServer() throws Exception {
        HouseInfoActivity act = open(ROOM, "");
        section(act, 0).findViewById(R.id.house_info_collect).performClick();
        assertEquals("只有登录后才能进行收藏操作", text(act.findViewById(R.id.snack_message)));
        // 400 ms lets the snack bar finish moving in, so its position is final before the touch is
        // aimed at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A touch on the screen where 去登录 shows reaches the snack bar, not 联系房东 beneath it.
        View goLogin = act.findViewById(R.id.snack_button);
        int[] at = new int[2];
        goLogin.getLocationInWindow(at);
        // The centre of the button in window coordinates; the DOWN and UP are sent through the
        // decor view, so hit-testing picks whichever view lies on top.
        float x = at[0] + goLogin.getWidth() / 2f, y = at[1] + goLogin.getHeight() / 2f;
        act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forLogin = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        // The login is started for a result with this request code.
        assertEquals(0xD9, forLogin.requestCode);

        String loginId = login();
        // A fresh detail is opened after login, so it loads the room with the user now cached.
        act = open(ROOM, "");
        final HouseInfoActivity detail = act;
        section(act, 0).findViewById(R.id.house_info_collect).performClick();
        // The heart is read again from section 0 each time, and the wait ends when it shows the
        // filled icon; the server's IsFavarite is then checked.
        TestServer.idleUntil(() -> heartIs(detail, R.drawable.icon_collect_yes));
        assertTrue(heartIs(detail, R.drawable.icon_collect_yes));
        assertEquals("Y", isFavourite(loginId));
        section(act, 0).findViewById(R.id.house_info_collect).performClick();
        TestServer.idleUntil(() -> heartIs(detail, R.drawable.icon_collect_no));
        assertTrue(heartIs(detail, R.drawable.icon_collect_no));
        assertEquals("N", isFavourite(loginId));
    }

    @Test
    public void contactAsksLoginThenShowsTheNumberAndDials() throws Exception {
        HouseInfoActivity act = open(ROOM, "");
        act.findViewById(R.id.house_info_contact).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQ_LOGIN_STATE_CHANGE, forLogin.requestCode);

        login();
        // Returning RESULT_OK to the pending login lets the detail go on with the contact request.
        shadowOf(act).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        final Fragment detail = act.getSupportFragmentManager().findFragmentById(R.id.container);
        // The contact dialog is added to the detail fragment's child manager, and its fragment
        // list is polled until it is non-null.
        TestServer.idleUntil(() -> detail.getChildFragmentManager().getFragments() != null);
        View dialog = ((OYUDialogFragment) detail.getChildFragmentManager().getFragments().get(0)).getView();
        assertEquals("13800000001", text(dialog.findViewById(R.id.content)));
        // The first button in the confirm group dials the shown number with ACTION_CALL.
        View call = ((ViewGroup) dialog.findViewById(R.id.confirm_group)).getChildAt(0);
        assertEquals("呼叫", text(call));
        call.performClick();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void menuSharesTheRoomAndClosesEveryDetailPage() throws Exception {
        HouseInfoActivity first = open(ROOM, "");
        // A second detail is opened on top of the first, so closing all must finish both.
        HouseInfoActivity act = open("1103", "");
        HouseInfoFragment detail = (HouseInfoFragment) act.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(act.findViewById(R.id.btnTitleRight).isShown());
        act.findViewById(R.id.btnTitleRight).performClick();
        detail.onMenuItemClick(detail.popupMenu.getMenu().findItem(R.id.share));
        // The started intent wraps the send intent in EXTRA_INTENT; its text holds the price and a
        // link.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("2500元/月 http://"));
        assertEquals("次卧 - 望京花园", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        detail.onMenuItemClick(detail.popupMenu.getMenu().findItem(R.id.house_info_close_all));
        TestServer.idleUntil(() -> first.isFinishing());
        assertTrue(first.isFinishing());
        assertTrue(act.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the detail the way the app does, from another screen, and waits for it to show. */
    static HouseInfoActivity open(String roomId, String distance) throws Exception {
        // A bare activity acts as the screen that opens the detail; its next started intent is the
        // one openHouse built.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        HouseInfoActivity.openHouse(opener, roomId, distance);
        return open(shadowOf(opener).getNextStartedActivity());
    }

    static HouseInfoActivity open(Intent intent) throws Exception {
        HouseInfoActivity act = Robolectric.buildActivity(HouseInfoActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) act.findViewById(R.id.house_info_recyclerview);
        // The wait needs both an adapter and at least one laid-out row, which means the detail has
        // loaded.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return act;
    }

    /** The item view of one section of the detail list, scrolled into view. */
    static View section(HouseInfoActivity act, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) act.findViewById(R.id.house_info_recyclerview);
        // A holder exists only for a laid-out position, hence the scroll and the wait before it is
        // read.
        list.scrollToPosition(position);
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent started(Activity act, Class<?> cls) {
        // Consumes the next started intent and fails unless it targets cls.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Every text under a view, joined. */
    static String text(View v) {
        // A TextView ends the walk; other groups join their children's text with no separators,
        // and hidden views are included.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Whether the heart shown (the list may have swapped the header's holder) is the given icon. */
    static boolean heartIs(HouseInfoActivity act, int res) throws Exception {
        ImageButton heart = section(act, 0).findViewById(R.id.house_info_collect);
        // Compares the resource the shown drawable was made from with res.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == res;
    }

    /** Logs 晓雨 (13800000002) in through the server and caches her as the app's user. */
    static String login() throws Exception {
        call("member.getcode", "{\"Mobile\":\"13800000002\",\"Type\":2}");
        // The code is read back from the server's stub/code endpoint for this mobile.
        String code = new Scanner(new URL(TestServer.get().base() + "stub/code?to=13800000002").openStream(), "UTF-8").next();
        // call already returns Result, so the user fields are read directly from it.
        JsonObject user = call("member.login", "{\"Mobile\":\"13800000002\",\"Code\":\"" + code + "\",\"Type\":2}");
        OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, user.get("LoginId").getAsString(),
                user.get("UserId").getAsString(), user.get("Nick").getAsString(), user.get("Avatar").getAsString()));
        return user.get("LoginId").getAsString();
    }

    static String isFavourite(String loginId) throws Exception {
        // Reads IsFavarite for ROOM as seen by that login, as "Y" or "N".
        return call("house.getdetail", "{\"LoginId\":\"" + loginId + "\",\"RoomId\":\"" + ROOM + "\"}").get("IsFavarite").getAsString();
    }

    /** One call to the server stand-in; gives its Result. */
    static JsonObject call(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().base() + "rest/android/" + method + "/1.0.1/").openConnection();
        c.setDoOutput(true);
        // The JSON goes URL-encoded in a form field named req, the same format HomeSteps.http
        // uses.
        c.getOutputStream().write(("req=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        // Only the Result object of the response is returned.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("Result");
    }
}
