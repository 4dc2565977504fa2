package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng social's Sina Weibo SSO handler.
 */
public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(5668);
    }
}
