/*
 * Resolves a host name with the system resolver and turns any failure into an empty string.
 */
package com.lorsalin.base.lchttp.util;

import java.net.InetAddress;

/**
 * 网络相关工具
 */
public class LcNetWorkUtil {

    /**
     * 用系统DNS解析域名
     *
     * @param host 域名
     * @return 解析到的第一个ip, 解析失败返回""
     */
    public static String GetInetAddress(String host) {
        try {
            // Blocks until the lookup finishes. A null host gives the loopback address, and an IP
            // literal is returned without a lookup.
            InetAddress address = InetAddress.getByName(host);
            return address.getHostAddress();
        } catch (Exception e) {
            HttpLog.d("GetInetAddress " + host + " : " + e.getMessage());
            return "";
        }
    }
}
