package com.talvovio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvovio.android.base.OYU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server stand-in, then in Robolectric the manifest's launcher activity,
 * on through the first-start guide to the home screen; prints each screen's texts and writes a
 * picture of the home screen to home.png in the build dir. Not a test of the normal run (no Test
 * suffix): mvn -B -o -q test -P whole -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in at " + TestServer.get().base());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9965);
        here.setLongitude(116.4706);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) OYU.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launch = OYU.app().getPackageManager().getLaunchIntentForPackage(OYU.app().getPackageName());
        Activity screen = show(launch);
        while (!screen.getClass().getSimpleName().equals("HomeActivity")) {
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                if (next == null && screen.getClass().getSimpleName().equals("GuideActivity")) {
                    System.out.println("(tap 跳过)");
                    screen.findViewById(R.id.exit).performClick();
                }
            }
            screen = show(next);
        }
        // Lets the home list arrive from the server and its pictures load.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("---- " + screen.getClass().getSimpleName() + " now shows:\n" + texts(screen.getWindow().getDecorView()));

        View root = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ion fetches a picture on its view's first draw: draw, let the pictures arrive, draw on.
        root.draw(new Canvas(b));
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // They fade in from the draw that first shows them.
        root.draw(new Canvas(b));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        root.draw(new Canvas(b));
        Properties config = new Properties();
        config.load(RunApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + png);
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- " + type.getSimpleName() + " shows:\n" + texts(a.getWindow().getDecorView()));
        return a;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            b.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
