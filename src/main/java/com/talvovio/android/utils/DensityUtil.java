/*
 * Holds the display density and screen size in statics and converts dp to pixels.
 */
package com.talvovio.android.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕密度与尺寸
 */
public class DensityUtil {

    /**
     * 屏幕宽高(像素)，init 后可用
     */
    public static int screenW;
    public static int screenH;

    /**
     * Starts from the system metrics so that dip2px works before init; init replaces it with the
     * value for the activity's display.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    public static float density() {
        return density;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * density + 0.5f);
    }
}
