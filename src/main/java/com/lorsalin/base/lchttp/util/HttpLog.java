/*
 * A process-wide switch for the lchttp log tag: each method drops its message unless
 * setIsLog(true) has been called.
 */
package com.lorsalin.base.lchttp.util;

import android.util.Log;

/**
 * lchttp的日志, 只有开启后才输出(HttpManager.setLog)
 */
public class HttpLog {

    private static final String TAG = "lchttp";

    /**
     * A plain static flag, off until it is turned on.
     */
    private static boolean isLog = false;

    public static boolean isIsLog() {
        return isLog;
    }

    public static void setIsLog(boolean isLog) {
        HttpLog.isLog = isLog;
    }

    public static void d(String msg) {
        if (isLog) {
            // String.valueOf prints a null message as "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void wtf(Throwable throwable) {
        if (isLog && throwable != null) {
            // Passing the throwable makes Log include its stack trace.
            Log.e(TAG, throwable.toString(), throwable);
        }
    }
}
