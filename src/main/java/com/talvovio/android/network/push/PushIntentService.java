/*
 * Turns incoming push messages into a system notification, but only while PackageUtils.isBackTask
 * returns true for the context. The JSON in the "body" extra is parsed into a UMessage for its
 * title and text. The raw string is attached under "message", the same extra name
 * PushBroadcastReceiver reads, to a broadcast intent with action NOTIFICATION_ACTION. Tapping the
 * notification sends that broadcast.
 */
package com.talvovio.android.network.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talvovio.android.R;
import com.talvovio.android.utils.PackageUtils;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class PushIntentService extends UmengBaseIntentService {
    private static final String TAG = PushIntentService.class.getName();

    public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
    public static final int NOTIFICATION_REQUEST_CODE = 101;

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);

        if (PackageUtils.isBackTask(context)) {
            try {
                String message = intent.getStringExtra("body");
                // A missing or malformed body makes this throw, and the empty catch below then
                // drops the message without showing any notification.
                UMessage msg = new UMessage(new JSONObject(message));
                Intent mIntent = new Intent(NOTIFICATION_ACTION);
                mIntent.putExtra("message", message);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(msg.title);
                mBuilder.setTicker(msg.title);
                mBuilder.setContentText(msg.text);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_launcher));
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                // overwrites its extras, so a tap delivers the newest message.
                PendingIntent mPendingIntent =
                        PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE,
                                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(mPendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Notifying with the same id replaces any earlier notification from this service,
                // so at most one of these is shown at a time.
                mNotificationManager.notify(NOTIFICATION_REQUEST_CODE, mBuilder.build());
            } catch (Exception e) {

            }
        }
    }
}
