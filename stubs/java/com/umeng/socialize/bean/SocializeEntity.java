package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SocializeEntity: only passed to SnsPostListener.onComplete.
 */
public class SocializeEntity {
}
