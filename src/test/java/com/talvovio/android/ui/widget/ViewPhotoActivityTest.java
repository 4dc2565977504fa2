/*
 * Opens ViewPhotoActivity through openMe with two photo addresses served by TestServer and a start
 * index of 1. It checks the pager's page count and current page, waits for the second page's image
 * to hold a decoded bitmap, and taps it twice to hide and then show the title. Native graphics and
 * a fixed 360x640dp xxhdpi screen give real bitmaps and view sizes.
 */
package com.talvovio.android.ui.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import org.roboguice.shaded.goole.common.collect.Lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewPhotoActivityTest extends WidgetTestBase {

    /**
     * Calls TestServer.get() before each test, ahead of any request to its address.
     */
    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void pagesThePhotosAndTapTogglesTheTitle() throws Exception {
        String base = TestServer.get().base() + "img/";
        // Index 1 picks the second photo, which is why the current item is 1 and page 1's fragment
        // is looked up below.
        ViewPhotoActivity.openMe(host, Lists.newArrayList(base + "seed-room-1.jpg", base + "seed-room-2.jpg"), 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ViewPhotoActivity activity = Robolectric.buildActivity(ViewPhotoActivity.class, intent).setup().visible().get();
        final ViewPager pager = activity.findViewById(R.id.images);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so this finds page 1 without touching the adapter.
        final ImageView image = (ImageView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.images + ":1").getView().findViewById(R.id.image);
        // Polls, idling the main looper between checks, until the image holds a bitmap 480 pixels
        // wide; there are at most 200 tries 50 ms apart.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 480;
            }
        });

        View title = activity.findViewById(R.id.title);
        // The first tap takes the title to alpha 0 and the second back to 1; tap() idles 1000 ms
        // so any fade has ended before alpha is read.
        tap(image);
        assertEquals(0f, title.getAlpha(), 0.01f);
        tap(image);
        assertEquals(1f, title.getAlpha(), 0.01f);
    }

    /**
     * Sends a down and an up at the view's centre 50 ms apart, then idles 1000 ms.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
    }
}
