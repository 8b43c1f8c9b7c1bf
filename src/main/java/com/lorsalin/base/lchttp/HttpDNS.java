/*
 * Resolves host names for OkHttp. When DNSManager is enabled and returns a non-empty IP, that IP
 * is used; otherwise the system resolver is used. Every lookup first gets a local resolution from
 * LcNetWorkUtil for reporting. The listener hears the chosen IP only when it differs from that
 * local one, and hears "-1" whenever the system path is taken.
 */
package com.lorsalin.base.lchttp;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorsalin.base.lchttp.dns.DNSManager;
import com.lorsalin.base.lchttp.util.HttpLog;
import com.lorsalin.base.lchttp.util.LcNetWorkUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDNS implements Dns {
    private HttpManager.NetListener mNetListener;

    HttpDNS(HttpManager.NetListener listener) {
        this.mNetListener = listener;
    }

    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {

        String localAddress = LcNetWorkUtil.GetInetAddress(hostname);
        if (DNSManager.isDNSEnable()) {
            String hostIp = DNSManager.getHostIpFoDomain(hostname);

            HttpLog.d("hostname:" + hostname + "    ip:" + hostIp);

            if (!TextUtils.isEmpty(hostIp)) {
                if (!hostIp.equals(localAddress) && mNetListener != null) {
                    mNetListener.dns(hostname, hostIp, localAddress, "");
                }
                // getAllByName on an IP literal parses it without a network query.
                return Arrays.asList(InetAddress.getAllByName(hostIp));
            } else {
                if (mNetListener != null) {
                    mNetListener.dns(hostname, "-1", localAddress, "");
                }
                return SYSTEM.lookup(hostname);
            }
        } else {
            if (mNetListener != null) {
                mNetListener.dns(hostname, "-1", localAddress, "");
            }
            return SYSTEM.lookup(hostname);
        }
    }
}
