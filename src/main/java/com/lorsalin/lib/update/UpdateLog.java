/*
 * Writes Log messages under one tag only while the debug flag is on; Update.doCheckAppVersion sets
 * the flag, and it is off by default.
 */
package com.lorsalin.lib.update;

import android.util.Log;

public class UpdateLog {

    private static boolean isDebug = false;
    private static final String TAG = "lcUpdate";

    static void setIsDebug(boolean isDebug) {
        UpdateLog.isDebug = isDebug;
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void wtf(Throwable throwable) {
        if (isDebug) {
            Log.wtf(TAG, throwable);
        }
    }
}
