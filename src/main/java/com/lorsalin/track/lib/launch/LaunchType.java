/*
 * Launch constants: integer start types for cold and hot starts, and string event codes used by
 * LuckyTrack.
 */
package com.lorsalin.track.lib.launch;

public class LaunchType {
    public final static int APP_START_COLD = 1;
    public final static int APP_START_HOT = 2;
    public final static String APP_START = "app_start";
    public final static String APP_END = "app_end";
    public final static String SESSION_ID_REFRESH = "session_id_refresh"; //sessionID刷新
}
