package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's UMediaObject: the common type of what UMSocialService.setShareMedia
 * takes.
 */
public abstract class UMediaObject {
}
