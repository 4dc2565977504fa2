package com.talvovio.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.member.NWGetCode;
import com.talvovio.android.network.entity.member.NWLogin;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment;
import com.talvovio.android.utils.OYUJSON;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.RoboGuice;
import roboguice.event.EventManager;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the user-area tests. */
final class UserScreens {

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that host started last, created and resumed. */
    static <T extends Activity> T next(Activity host, Class<T> cls) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        TestServer.idleUntil(done);
        if (!done.call()) throw new AssertionError("timed out");
    }

    /** The last code the server stand-in "sent" to a mobile or mail address, or null. */
    static String code(String to) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().base() + "stub/code?to=" + to).openConnection();
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
        InputStream in = c.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Logs the mobile in through the app's loader and caches the user, as the login page does. */
    static CacheUser login(String mobile) throws Exception {
        return login(mobile, 2);
    }

    /** Type 1 registers a new mobile first (a user with an empty profile), type 2 logs in. */
    static CacheUser login(final String mobile, int type) throws Exception {
        final NWLogin[] res = new NWLogin[1];
        MemberLoader.with(OYU.app()).loadVerificationCode(type == 1 ? new NWGetCode.RegReq(mobile)
                : new NWGetCode.LoginReq(mobile), new Listener());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return code(mobile) != null;
            }
        });
        MemberLoader.with(OYU.app()).login(new NWLogin.Req(mobile, code(mobile), type), new Listener() {
            @Override
            public void success(String s, ResError error) {
                res[0] = OYUJSON.parseObject(s, NWLogin.Res.class).Result;
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return res[0] != null;
            }
        });
        CacheUser user = new CacheUser(res[0].IsLogin, res[0].LoginId, res[0].UserId, res[0].Nick, res[0].Avatar);
        OyuCache.Instance().setCacheUser(user);
        return user;
    }

    static void loadProperty() throws Exception {
        if (OyuCache.Instance().getCacheProperty() == null) {
            BasicLoader.with(OYU.app()).savePropertyFromServer(null);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return OyuCache.Instance().getCacheProperty() != null;
                }
            });
        }
    }

    static EventManager events(Activity act) {
        return RoboGuice.getInjector(act).getInstance(EventManager.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Message of the snack bar shown in root, or null. */
    static String snack(View root) {
        return text(root.findViewById(R.id.snack_bar), R.id.snack_message);
    }

    /** The dialog fragment shown last in fm or in the child managers of its fragments. */
    static DialogFragment dialog(FragmentManager fm) {
        DialogFragment found = null;
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) found = (DialogFragment) f;
            DialogFragment child = dialog(f.getChildFragmentManager());
            if (child != null) found = child;
        }
        return found;
    }

    static DialogFragment dialog(FragmentActivity act) {
        return dialog(act.getSupportFragmentManager());
    }

    /** The visible fragment on top of the activity's container. */
    static Fragment top(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the view showing text, e.g. a dialog's button. */
    static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A fresh mobile number, unknown to the server stand-in. */
    static String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** A photo file such as the crop page writes. */
    static String photo() throws Exception {
        File file = new File(OYU.app().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Taps the page's "pick" button (if not already open) and answers the picker and the crop page as they answer when
     * the user picks and crops a photo: their events, tagged with the page's name.
     */
    static void pickPhoto(FragmentActivity act, View pick, String page) throws Exception {
        if (pick != null) pick.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!(dialog(act) instanceof PickPictureFragment)) throw new AssertionError("no picker");
        String path = photo();
        events(act).fire(new PickPictureFragment.EventOnPicturePick(page, Lists.newArrayList(path)));
        shadowOf(Looper.getMainLooper()).idle();
        if (!(dialog(act) instanceof ScalePhotoFragment)) throw new AssertionError("no crop page");
        events(act).fire(new ScalePhotoFragment.EventOnPhotoScale(page, false, path));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Listener implements NWListener {
        @Override
        public void success(String s, ResError error) {
        }

        @Override
        public void error(Exception e) {
        }
    }
}
