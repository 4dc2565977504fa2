package com.talvovio.android.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.widget.WidgetTestBase;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Steps the home-area tests share: a login through the server stand-in, the home screen, its texts. */
public final class HomeSteps {

    public static String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().base() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("req=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public static JsonObject call(String method, String json) throws Exception {
        return new JsonParser().parse(http("rest/android/" + method + "/1.0.1/", json)).getAsJsonObject();
    }

    /**
     * Logs the user of that mobile in with the code the server "sent", and caches him; a mobile
     * the server does not know yet is registered (a new user with no favourites or houses).
     */
    public static CacheUser login(String mobile) throws Exception {
        int type = mobile.startsWith("138") ? 2 : 1;
        call("member.getcode", "{\"Mobile\":\"" + mobile + "\",\"Type\":" + type + "}");
        String code = http("stub/code?to=" + mobile, null);
        JsonObject r = call("member.login", "{\"Mobile\":\"" + mobile + "\",\"Code\":\"" + code
                + "\",\"Type\":" + type + ",\"FromType\":1}").getAsJsonObject("Result");
        CacheUser user = new CacheUser(ResSuccess.ResYN.Y, r.get("LoginId").getAsString(),
                r.get("UserId").getAsString(), r.get("Nick").getAsString(), r.get("Avatar").getAsString());
        OyuCache.Instance().setCacheUser(user);
        return user;
    }

    /** A mobile no other test uses, so its user starts empty. */
    public static String newMobile() {
        return "139" + (10000000 + (System.nanoTime() / 1000) % 89999999);
    }

    /** Lets posted work, frames and delays of up to ms run. */
    public static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Lets ms pass frame by frame, drawing the window each frame as the screen would (sliding
     * panes move only while drawn).
     */
    public static void frames(android.app.Activity a, long ms) {
        View root = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** Clicks the view under root that shows text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        v.performClick();
        idle(20);
    }

    public static View find(View v, String text) {
        return WidgetTestBase.text(v, text);
    }

    public static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    public static HomeFragment homeFragment(HomeActivity a) {
        return (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The section the main container shows. */
    public static Fragment section(HomeActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return homeFragment(a).getChildFragmentManager().findFragmentById(R.id.home_main_container);
    }

    public static void click(HomeActivity a, int id) {
        a.findViewById(id).performClick();
        idle(20);
    }

    public static Class<?> nextStarted(HomeActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    public static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees under v, one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
