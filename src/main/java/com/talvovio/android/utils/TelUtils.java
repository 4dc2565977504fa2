/*
 * Starts a direct phone call through ACTION_CALL on a tel: URI built from the number.
 */
package com.talvovio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelUtils {

    /**
     * 拨打电话
     */
    public static void call(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }
}
