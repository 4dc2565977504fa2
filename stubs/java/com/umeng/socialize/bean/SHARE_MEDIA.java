package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SHARE_MEDIA: the platforms the app names.
 */
public enum SHARE_MEDIA {
    QZONE, TENCENT, WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
