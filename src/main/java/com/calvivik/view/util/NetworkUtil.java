/*
 * Helpers that read the application's connectivity state: whether a network is up, a coarse
 * generation label for it, whether a system HTTP proxy is configured, and an SSL flag derived from
 * the application.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calvivik.view.EMobileApplication;

public class NetworkUtil {

    /**
     * 网络状态判断
     * @return  false 无网络   true  有网络
     */
    public static boolean isNetConnect(){
        // Relies on EMobileApplication.mApplication being initialized before the first call.
        ConnectivityManager conn = (ConnectivityManager) EMobileApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * 返回网络状态
     * @return "2G" "3G" "4G" "WiFi" "无网"
     */
    public static String getNetType(){
        ConnectivityManager conn = (ConnectivityManager) EMobileApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();
        if(mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()){
            switch (mNetworkInfo.getType()){
                // Ethernet and WiMAX are reported as "WiFi" too.
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIMAX:
                    //WiFi
                    return "WiFi";
                case ConnectivityManager.TYPE_MOBILE:
                    // A mobile subtype not listed here, such as an unknown one, leaves both
                    // switches without a return and falls through to "无网". The same happens for
                    // other connection types, so "无网" also means "not recognized".
                    switch(mNetworkInfo.getSubtype()){
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            //2G
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            //3G
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            //4G
                            return "4G";
                    }
            }
        }
        return "无网";
    }

    public static boolean isWifiProxy(Context ctx) {
        // From API 14 the proxy is read from system properties; before that from the Proxy class,
        // which is the only use of ctx.
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port becomes -1, meaning no proxy; a non-numeric port makes parseInt
            // throw.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(ctx);
            proxyPort = Proxy.getPort(ctx);
        }
        // True only when the host passes StringUtil.isNotEmpty and the port is not -1.
        return (!StringUtil.isNotEmpty(proxyAddress) || proxyPort == -1) ? false : true;
    }

    public static boolean checkSSL() {
        // Returns the inverse of the application's isCheckSSL setting.
        return !EMobileApplication.isCheckSSL();
    }

}
