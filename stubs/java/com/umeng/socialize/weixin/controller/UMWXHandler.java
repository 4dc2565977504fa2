package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Stand-in for Umeng social's WeChat handler: WeChat is reached through Android's share sheet, so
 * there is nothing to set up.
 */
public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }

    public void setToCircle(boolean toCircle) {
    }
}
