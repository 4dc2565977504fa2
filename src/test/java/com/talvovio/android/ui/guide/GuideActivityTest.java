/*
 * Drives the first-start guide, opened with the fromSplash extra, through helpers that open it,
 * send a down and an up at one point, and read the next started class. On the default extra-high
 * density screen, a tap hides the cover and six taps on the scenes finish the guide into
 * HomeActivity, and the exit button goes home at once. On a high density screen the three static
 * pages show instead.
 */
package com.talvovio.android.ui.guide;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.talvovio.android.R;
import com.talvovio.android.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuideActivityTest {

    static GuideActivity openFromSplash() {
        Intent intent = new Intent().putExtra("fromSplash", true);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at 10,10 in view coordinates and share the down time t, arriving 50 ms
        // apart, so the view sees one short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static String next(GuideActivity guide) {
        Intent next = shadowOf(guide).getNextStartedActivity();
        // Gives null when nothing was started; each read takes the intent off the shadow's list,
        // so the next call sees the next one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachTapPlaysTheNextSceneAndAfterTheLastOneHomeOpens() {
        GuideActivity guide = openFromSplash();
        View cover = guide.findViewById(R.id.touch_guide);
        assertTrue(cover.isShown());
        tap(cover);
        assertFalse(cover.isShown());
        View scenes = guide.findViewById(R.id.animView);
        // Five taps leave the guide open with nothing started; the sixth ends it.
        for (int i = 0; i < 5; i++) {
            tap(scenes);
        }
        assertFalse(guide.isFinishing());
        assertNull(next(guide));
        tap(scenes);
        assertTrue(guide.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(guide));
    }

    @Test
    public void theExitButtonOpensHome() {
        GuideActivity guide = openFromSplash();
        guide.findViewById(R.id.exit).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(guide));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void onALowDensityScreenTheStaticPagesShowAndTheExitGoesHome() {
        GuideActivity guide = openFromSplash();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.staticPager);
        tap(guide.findViewById(R.id.touch_guide));
        // Runs the posted work so the static pager is showing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isFinishing());
        assertTrue(pages.isShown());
        assertEquals(3, pages.getAdapter().getCount());
        // A tap on a page's header image must not leave the guide.
        pages.findViewById(R.id.house_info_header_image).performClick();
        assertNull(next(guide));
        guide.findViewById(R.id.exit).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(guide));
    }
}
