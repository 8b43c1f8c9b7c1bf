package com.calvivik.view.util;

public class MonitorUtil {
    //端口
    public static final String MONITOR_PORT = "9333";

    /** app 通道, 后台编码 */
    public static final String APP_CHANNEL = "channel";

    /** app 版本前缀, 后台编码 */
    public static final String APP_VERSION_PRE = "150";

    private static final int APP_NUM = 842;//更新数字

    /** session 过期时间，单位毫秒 */
    public static final long SESSION_TIME_OUT = 30 * 60 * 1000;

    /** app 标识, 后台编码 */
    public static final int APP_KEY = 9;//固定

    /**
     * This is string concatenation, not addition: "150" + 842 gives "150842".
     */
    public static String getMonitorVersion(){
        return APP_VERSION_PRE + APP_NUM;
    }
}
