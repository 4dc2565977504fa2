/*
 * Places a SnackBar as the host's content and records each tag passed to its dismiss-click
 * listener. In both bars the action button hands the tag given to show back to the listener; the
 * info bar, shown with false as its fourth argument, stays visible after a swipe, while the
 * warning, shown with true, goes GONE.
 */
package com.talvovio.android.ui.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvovio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SnackBarTest extends WidgetTestBase {

    @Test
    public void buttonReachesListenerWithTagAndSwipeDismissesWhenAllowed() {
        SnackBar bar = new SnackBar(host);
        host.setContentView(bar);
        final List<Object> tags = new ArrayList<>();
        bar.setOnDismissClickListener(new SnackBar.OnDismissClickListener() {
            @Override
            public void onClick(View v, Object tag) {
                tags.add(tag);
            }
        });

        // idleFor(400) moves the main looper's clock on so delayed work from showing has run
        // before the bar is checked.
        bar.showInfo("GPS未开启", "开启", 5000, false, "GPS");
        idleFor(400);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("GPS未开启", ((TextView) bar.findViewById(R.id.snack_message)).getText().toString());
        click(bar, "开启");
        assertEquals("GPS", tags.get(0));
        // With false passed to showInfo, the swipe leaves the bar visible.
        swipe(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.showWarning("网络不可用", "退出", 5000, true, "NetWork");
        idleFor(400);
        click(bar, "退出");
        assertEquals("NetWork", tags.get(1));
        // With true passed to showWarning, the same swipe hides the bar.
        swipe(bar);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * Drags along the vertical middle from 10 px inside the left edge to 10 px inside the right
     * edge in three events 50 ms apart. On a 1080 px wide bar that is x 10 to 1070. It then runs
     * 1000 ms of the main looper so a dismissal has finished.
     */
    static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth() - 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, v.getWidth() - 10, y, 0));
        idleFor(1000);
    }
}
