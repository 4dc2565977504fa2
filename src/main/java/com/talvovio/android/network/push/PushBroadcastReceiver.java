/*
 * Relaunches the app at SplashActivity when a broadcast arrives and PackageUtils.isBackTask
 * returns true for the context, passing the broadcast's "message" extra along unchanged.
 */
package com.talvovio.android.network.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvovio.android.ui.splash.SplashActivity;
import com.talvovio.android.utils.PackageUtils;

public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PackageUtils.isBackTask(context)) {
            Intent mIntent = new Intent(context, SplashActivity.class);
            mIntent.putExtra("message", intent.getStringExtra("message"));
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }
}
