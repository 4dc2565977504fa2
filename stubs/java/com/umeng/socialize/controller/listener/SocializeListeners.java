package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for Umeng social's SocializeListeners: the share listener.
 */
public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 means the share was handed on. */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
