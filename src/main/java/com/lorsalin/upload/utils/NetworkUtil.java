/*
 * Reports whether the device has an active network that is connected, treating a null context, a
 * missing ConnectivityManager or any exception as no network.
 */
package com.lorsalin.upload.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * @return 当前是否有已连接的网络; context为空时返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // getActiveNetworkInfo is null when no default network exists, and a network can exist
            // without being connected yet, so both checks are needed.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtil.e("NetworkUtil", "isNetworkAvailable " + e.getMessage());
            return false;
        }
    }
}
