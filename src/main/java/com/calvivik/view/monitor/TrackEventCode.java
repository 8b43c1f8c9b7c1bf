/*
 * String constants used as event codes for the AppTrack methods.
 */
package com.calvivik.view.monitor;

public class TrackEventCode {

    /**
     * APP 启动冷启动
     */
    public static final String APP_START = "app_start";

    /**
     * 网络错误
     */
    public static final String NETWORK = "network";


}
