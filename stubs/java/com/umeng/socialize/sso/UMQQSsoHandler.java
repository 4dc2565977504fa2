package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng social's QQ handler: QQ is reached through Android's share sheet, so there is
 * nothing to set up.
 */
public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
