/*
 * Static Android helpers for the monitor SDK: classifying and checking the active network through
 * ConnectivityManager, stamping the time of day, and turning byte counts into readable sizes. Each
 * method logs through CMonitorLog, so its output only appears in debug mode.
 */
package com.lorsalin.upload.post.socket.monitorSDK.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CMonitorUtils {

    public static String getCurrentNetType(Context context) {
        // Returned unchanged when the context is null, no network is active, the network is
        // neither Wi-Fi nor mobile, or the mobile subtype is not matched below, for example HSPA.
        String netType = "default";
        if (context == null) {
            CMonitorLog.d("网络类型：context is null");
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // CDMA is grouped with GPRS under the same label.
                if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    netType = "GPRS";
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    netType = "3G";
                } else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    netType = "EDGE";
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = "4G";
                }
            }
        }

        CMonitorLog.d("网络类型：" + netType);

        return netType;
    }

    /**
     * Returns true only if an active network is reported connected and its state is CONNECTED; the
     * isAvailable value is logged but does not affect the result.
     */
    public static boolean isNetworkAvailable(Context activity) {
        if (activity == null) {
            CMonitorLog.d("isNetworkAvailable：context is null");
            return false;
        } else {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null) {
                        CMonitorLog.d("isNetworkAvailable：isAvailable -- " + info.isAvailable());
                        if (info.isConnected()) {
                            if (info.getState() == NetworkInfo.State.CONNECTED) {
                                CMonitorLog.d("isNetworkAvailable：isConnected -- true");
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CMonitorLog.e("isNetworkAvailable exception ", e);
                // A failure while querying is reported as available, so callers go on as if
                // online.
                return true;
            }

            return false;
        }
    }

    public static String getCurrentFormatDate() {
        // A fresh formatter per call keeps SimpleDateFormat, which is not thread-safe, out of
        // shared state; the output is time of day only, such as 14:03:07:042.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * 获取网络文件大小描述
     */
    public static String getNetFileSizeDescription(long length) {
        StringBuffer sb = new StringBuffer();
        // The pattern always prints one decimal, rounding half-even: 1536 gives 1536 / 1024 = 1.5,
        // so "1.5KB", and 1048576 gives "1.0MB".
        DecimalFormat df = new DecimalFormat("###.0");
        if (length >= 1073741824) { // 大于1GB
            sb.append(df.format((double) length / (double) 1073741824));
            sb.append("GB");
        } else if (length >= 1048576) { // 大于1MB
            sb.append(df.format((double) length / (double) 1048576));
            sb.append("MB");
        } else if (length >= 1024) { // 大于1KB
            sb.append(df.format((double) length / (double) 1024));
            sb.append("KB");
        } else if (length < 1024) {
            // Zero and negative lengths both print as "0B", while 1023 prints "1023B".
            if (length <= 0) {
                sb.append("0B");
            } else {
                sb.append((int) length);
                sb.append("B");
            }
        }
        return sb.toString();
    }
}
