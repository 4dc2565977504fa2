/*
 * Wraps activity starts and finishes with paired custom animations, and toggles full-screen system
 * UI flags. Each start helper calls startActivity and each finish helper calls
 * ActivityCompat.finishAfterTransition. Both then call overridePendingTransition right afterwards,
 * which is when the platform applies it. The side that is not animated uses R.anim.hold, so one
 * activity stays still while the other slides or fades.
 */
package com.talvovio.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.talvovio.android.R;

public class ActivityUtils {

    /**
     * Pairs with slideFromRightIn: the closing activity slides out to the right while the one
     * beneath it holds still.
     */
    public static void slideToRightOut(Activity act) {
        ActivityCompat.finishAfterTransition(act);
        act.overridePendingTransition(R.anim.hold, R.anim.slide_to_right_out);
    }

    public static void slideFromRightIn(Activity act, Intent intent) {
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_from_right_in, R.anim.hold);
    }

    public static void slideToBottomOut(Activity act) {
        ActivityCompat.finishAfterTransition(act);
        act.overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom_out);
    }

    public static void slideFromBottomIn(Activity act, Intent intent) {
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_from_bottom_in, R.anim.hold);
    }

    public static void fadeIn(Activity act, Intent intent) {
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
    }

    public static void fadeOut(Activity act) {
        ActivityCompat.finishAfterTransition(act);
        act.overridePendingTransition(R.anim.hold, R.anim.abc_fade_out);
    }

    //切换隐藏statusBar& navigationBar
    @SuppressLint("NewApi")
    public static void toggleHideyBar(Activity activity) {
        int newUiOptions;
        int uiOptions;
        // Below this API level the call changes nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // The UI options currently enabled are represented by a bitfield.
            // getSystemUiVisibility() gives us that bitfield.
            uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            newUiOptions = uiOptions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // XOR flips the flag, setting it if clear and clearing it if set. From 0, one call
                // sets the three flags and a second call brings the value back to 0, which makes
                // the method a toggle.
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }
}
