/*
 * Sends SDK log lines to Android Log under one fixed tag, but only while the CMonitorChannel
 * singleton reports debug mode; the flag is read on every call, so a change applies from the next
 * line.
 */
package com.lorsalin.upload.post.socket.monitorSDK.utils;

import android.util.Log;

import com.lorsalin.upload.post.socket.monitorSDK.CMonitorChannel;

public class CMonitorLog {

    private static final String TAG = "UCAR_MONITOR_SDK";

    public static void d(String text) {
        if (CMonitorChannel.getInstance().getIsDebug()){
            Log.d(TAG, text);
        }
    }

    public static void i(String msg) {
        if (CMonitorChannel.getInstance().getIsDebug()){
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (CMonitorChannel.getInstance().getIsDebug()){
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Exception e) {
        if (CMonitorChannel.getInstance().getIsDebug()){
            Log.e(TAG, msg, e);
        }
    }
}
