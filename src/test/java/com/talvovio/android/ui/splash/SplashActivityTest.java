/*
 * Checks two launches of the splash screen in a row. The first launch, with a last-known GPS
 * position, must open the guide and leave the property tables and the current city loaded. The
 * second launch must open the home screen. setUp clears the property cache so that the first
 * launch has to request it. startSplash polls the main looper until the splash starts its next
 * screen.
 */
package com.talvovio.android.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talvovio.android.TestServer;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.guide.GuideActivity;
import com.talvovio.android.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Clears the property tables so that the splash has to load them from the server.
        OyuCache.Instance().setCacheProperty(null);
    }

    /** Starts the splash as the launcher does and waits for the screen it opens. */
    static Intent startSplash() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity splash = shadowOf(activity);
        final Intent[] next = new Intent[1];
        // Tries up to 200 rounds of 50 ms of real sleep, about 10 seconds, so background replies
        // can arrive. The looper is idled after each sleep. If nothing is started in that time,
        // next[0] stays null.
        for (int i = 0; i < 200 && next[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next[0] = splash.getNextStartedActivity();
        }
        // The splash must finish itself once it has started the next screen.
        assertTrue(activity.isFinishing());
        return next[0];
    }

    @Test
    public void firstStartLoadsPropertyAndCityThenShowsTheGuideAndLaterStartsGoHome() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) OYU.app().getSystemService(Context.LOCATION_SERVICE);
        // Puts a last-known GPS position in Shanghai, so the city read from it must come out as
        // 上海.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent first = startSplash();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("fromSplash", false));
        // Loading continues after the guide has started, so the test waits for both the location
        // and the property tables before checking them.
        TestServer.idleUntil(() -> OYU.app().currentLocation != null && OyuCache.Instance().getCacheProperty() != null);
        assertEquals("上海", OYU.app().currentLocation.City);
        assertFalse(OyuCache.Instance().getCacheProperty().inroom.isEmpty());

        // The second launch, in the same test and with the cache kept, must go to HomeActivity
        // instead of the guide.
        assertEquals(HomeActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
