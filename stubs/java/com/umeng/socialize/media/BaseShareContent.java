package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng social's BaseShareContent: title, text and link of one platform's share.
 */
public abstract class BaseShareContent extends UMediaObject {

    private String shareContent;
    private String title;
    private String targetUrl;

    public abstract SHARE_MEDIA getTargetPlatform();

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Android's text share carries no image. */
    public void setShareImage(UMImage image) {
    }
}
