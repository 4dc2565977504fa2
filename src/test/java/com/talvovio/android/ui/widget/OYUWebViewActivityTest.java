/*
 * Checks that openUrl starts OYUWebViewActivity with an intent that makes its WebView load the
 * given address, and that the title bar's left button finishes the screen.
 */
package com.talvovio.android.ui.widget;

import android.content.Intent;
import android.webkit.WebView;

import com.talvovio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OYUWebViewActivityTest extends WidgetTestBase {

    @Test
    public void opensTheGivenPageAndBackCloses() {
        OYUWebViewActivity.openUrl(host, "http://www.example.com/banner/1.html");
        // openUrl only records the start under Robolectric, so the recorded intent is used to
        // build the activity by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        OYUWebViewActivity activity = Robolectric.buildActivity(OYUWebViewActivity.class, intent).setup().get();

        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://www.example.com/banner/1.html", shadowOf(page).getLastLoadedUrl());
        // performClick runs the listener at once, so isFinishing can be checked with no idle.
        activity.findViewById(R.id.btnTitleLeft).performClick();
        assertTrue(activity.isFinishing());
    }
}
