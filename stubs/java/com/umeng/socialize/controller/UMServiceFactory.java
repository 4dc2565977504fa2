package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng social's UMServiceFactory: each caller gets its own UMSocialService, so
 * listeners of closed screens are not kept.
 */
public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
