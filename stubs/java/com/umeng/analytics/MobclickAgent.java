package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng analytics' MobclickAgent: nothing is sent anywhere; events are kept in
 * memory as "eventId:label" and logged.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static List<String> getEvents() {
        return events;
    }

    /**
     * Only logs the screen name; Umeng's onResume and onPause also record a usage session for that
     * screen.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
        Log.i(TAG, "onEvent " + eventId + ":" + label);
    }
}
