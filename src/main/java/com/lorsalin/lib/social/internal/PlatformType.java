package com.lorsalin.lib.social.internal;

/**
 * 分享/授权平台
 */
public enum PlatformType {
    /**
     * 微信好友
     */
    WX,
    /**
     * 微信朋友圈
     */
    WX_TIMELINE
}
