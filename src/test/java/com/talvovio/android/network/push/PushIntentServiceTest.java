/*
 * Checks that a push message arriving while the app is in the background becomes a notification.
 * The shadow ActivityManager is given a single process for the app's package with cached
 * importance, so the app's own process reads as not in the foreground. The title and text from the
 * JSON body must appear in the notification posted under NOTIFICATION_REQUEST_CODE. Sending its
 * content intent must start SplashActivity, with the whole body as the message extra.
 */
package com.talvovio.android.network.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talvovio.android.base.OYU;
import com.talvovio.android.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    @Test
    public void aMessageInTheBackgroundPostsANotificationWhoseTapOpensTheSplash() throws Exception {
        OYU app = OYU.app();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        String body = "{\"title\":\"新消息\",\"text\":\"有人收藏了你的房间\"}";
        Robolectric.setupService(PushIntentService.class).onMessage(app, new Intent().putExtra("body", body));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(PushIntentService.NOTIFICATION_REQUEST_CODE);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有人收藏了你的房间", n.extras.getString(Notification.EXTRA_TEXT));

        n.contentIntent.send();
        // Runs the posted work so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(body, started.getStringExtra("message"));
    }
}
