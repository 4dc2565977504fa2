/*
 * Thin wrappers over android.util.Log with one fixed tag; network messages get a suffixed tag, and
 * a null message prints as "null".
 */
package com.talvovio.android.utils;

import android.util.Log;

/**
 * 日志
 */
public class ZZ {

    private static final String TAG = "OYU";

    public static void z(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 网络日志
     */
    public static void nl(String msg) {
        Log.i(TAG + ".NW", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
