package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Umeng social's UMSocialService: a share is handed on to Android's ACTION_SEND
 * chooser with the title, text and link set for the platform (for openShare, those of the first
 * platform in SHARE_MEDIA order); the listeners get onStart, then onComplete with 200 once it is handed on.
 */
public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String shareContent;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** Keeps platform contents; an image alone is not carried by a text share. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            contents.put(content.getTargetPlatform(), content);
        }
    }

    /**
     * forceLogin is ignored here; Umeng's SDK uses it to have the user authorise the platform
     * before sharing.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        share(activity, null, null);
    }

    /**
     * Unlike Umeng's postShare, which shares straight to the given platform, this opens the same
     * app chooser as openShare, so the user may pick any app.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        share(context, platform, listener);
    }

    private void share(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        Set<SnsPostListener> all = new LinkedHashSet<SnsPostListener>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        BaseShareContent content = platform != null ? contents.get(platform)
                : contents.isEmpty() ? null : contents.values().iterator().next();
        String title = content == null ? null : content.getTitle();
        String text = content == null || content.getShareContent() == null ? shareContent : content.getShareContent();
        String url = content == null ? null : content.getTargetUrl();
        if (text == null) {
            text = url;
        } else if (url != null && !text.contains(url)) {
            text = text + " " + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TITLE, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        for (SnsPostListener l : all) {
            l.onStart();
        }
        int code = 200;
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            code = -1;
        }
        for (SnsPostListener l : all) {
            l.onComplete(platform, code, new SocializeEntity());
        }
    }
}
