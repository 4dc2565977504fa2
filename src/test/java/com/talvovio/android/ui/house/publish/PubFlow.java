package com.talvovio.android.ui.house.publish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.widget.ConnerLabel;
import com.talvovio.android.ui.widget.OYUDialogFragment;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Shared steps of the publish and manage tests: a fresh landlord on the server stand-in, the
 * server's own view of a call, HomeActivity with a menu entry tapped, and the page on screen.
 */
public final class PubFlow {

    /** Registers a new user with a nick through the server and caches it as the app's user. */
    public static CacheUser newLandlord() throws Exception {
        TestServer.get();
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        api("member.getcode", "{\"Mobile\":\"" + mobile + "\",\"Type\":1}");
        String code = get("stub/code?to=" + mobile);
        JsonObject login = api("member.login", "{\"Mobile\":\"" + mobile + "\",\"Code\":\"" + code + "\",\"Type\":1}");
        String loginId = login.get("LoginId").getAsString();
        api("member.saveinfo", "{\"LoginId\":\"" + loginId + "\",\"Nick\":\"房东" + mobile.substring(7) + "\"}");
        CacheUser user = new CacheUser(ResSuccess.ResYN.Y, loginId, login.get("UserId").getAsString(), "房东", "");
        OyuCache.Instance().setCacheUser(user);
        return user;
    }

    /** A fresh landlord whose draft has its location, so the publish section opens at the info hub. */
    public static HomeActivity draftAtInfoGroup() throws Exception {
        CacheUser user = newLandlord();
        api("house.savewhere", "{\"LoginId\":\"" + user.LoginId + "\",\"CityId\":\"1101\",\"Community\":\"望京花园\","
                + "\"Address\":\"望京街10号\",\"Floor\":\"5\",\"AllFloor\":\"18\"}");
        HomeActivity act = openHome(PUBLISH);
        hub(act);
        return act;
    }

    /** The info hub, once house.getroomlist has filled it. */
    public static InfoGroupFragment hub(HomeActivity act) throws Exception {
        final InfoGroupFragment hub = waitPage(act, InfoGroupFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return OYU.app().roomList != null && label(view(hub, R.id.info_room_state)) != null;
            }
        });
        return hub;
    }

    /** The user's house as the server's house.getroomlist gives it. */
    public static JsonObject serverHouse() throws Exception {
        return api("house.getroomlist", "{\"LoginId\":\"" + OyuCache.Instance().getCacheUser().LoginId
                + "\",\"HouseId\":\"" + OyuCache.Instance().getHouseId() + "\"}");
    }

    /** The Result of one call to the server stand-in, as the server sees things. */
    public static JsonObject api(String method, String req) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().base() + "rest/android/" + method + "/1.0.1/").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("req=" + URLEncoder.encode(req, "UTF-8")).getBytes("UTF-8"));
        out.close();
        JsonObject res = new JsonParser().parse(read(c.getInputStream())).getAsJsonObject();
        return res.has("Result") ? res.getAsJsonObject("Result") : res;
    }

    static String get(String path) throws Exception {
        return read(new URL(TestServer.get().base() + path).openStream());
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    /** HomeActivity with one entry of its menu tapped (e.g. R.id.navi_houseowener_publish). */
    public static HomeActivity openHome(int menuItem) throws Exception {
        HomeActivity act = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        act.findViewById(menuItem).performClick();
        idle();
        return act;
    }

    /** Runs posted work and animations for a moment. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** Waits (Ion answers come on the main looper) until the page of that class is shown. */
    public static <T extends Fragment> T waitPage(final HomeActivity act, final Class<T> page) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(act.getSupportFragmentManager(), page) != null;
            }
        });
        idle();
        T found = find(act.getSupportFragmentManager(), page);
        if (found == null) throw new AssertionError(page.getSimpleName() + " not shown");
        return found;
    }

    /** Waits until cond holds, letting Ion answers and posted work run. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        TestServer.idleUntil(cond);
        idle();
    }

    public static <T extends Fragment> T find(FragmentManager fm, Class<T> page) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) continue;
            if (page.isInstance(f) && f.isVisible()) return page.cast(f);
            T inner = find(f.getChildFragmentManager(), page);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the view of that id inside the page. */
    public static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    public static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** Taps the button of that text in a shown OYUDialogFragment. */
    public static void pressDialog(HomeActivity act, String text) {
        OYUDialogFragment dialog = find(act.getSupportFragmentManager(), OYUDialogFragment.class);
        if (dialog == null) throw new AssertionError("no dialog for " + text);
        ViewGroup buttons = dialog.getView().findViewById(R.id.confirm_group);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) {
                buttons.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The text a ConnerLabel draws. */
    public static String label(View conner) throws Exception {
        java.lang.reflect.Field text = ConnerLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(conner);
    }

    /** Writes tags in the tag editor (AddKeyWordFragment) the page opened, and confirms. */
    public static void addTags(HomeActivity act, String tags) {
        List<Fragment> all = act.getSupportFragmentManager().getFragments();
        Fragment editor = all.get(all.size() - 1);
        ((EditText) view(editor, R.id.keyword)).setText(tags);
        click(editor, R.id.submit);
    }

    public static final int PUBLISH = R.id.navi_houseowener_publish;
    public static final int MANAGE = R.id.navi_houseowener_manage;
}
