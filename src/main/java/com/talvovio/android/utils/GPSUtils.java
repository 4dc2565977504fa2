/*
 * Checks whether the GPS location provider is on, and opens a settings screen where the user can
 * turn it on.
 */
package com.talvovio.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSUtils {

    /**
     * gps是否开启
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开gps设置页
     */
    public static boolean openGpsSetting(Context context) {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // NEW_TASK lets a Context that is not an activity, such as the application, start the
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            // Devices without a location settings screen get the general settings screen, reusing
            // the same intent and flag.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
                return true;
            }
            catch (Exception ignored) {
            }
        }

        // False means neither screen could be started.
        return false;
    }
}
