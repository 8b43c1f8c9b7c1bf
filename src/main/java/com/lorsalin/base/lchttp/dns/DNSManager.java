/*
 * Keeps a static map from host key to DNSHostBean and answers domain and ip lookups from it,
 * falling back to caller-supplied defaults. initHosts loads the enable flag from SharedUtil and
 * fills the map from HttpDnsI.defaultHosts(), then starts a remote refresh. A non-empty response
 * replaces the map, persists each entry as JSON and sets DNS enabled. An empty response or an
 * error is retried once, then DNS is disabled. The one-argument initHosts only works after the
 * two-argument one has stored the HttpDnsI.
 */
package com.lorsalin.base.lchttp.dns;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorsalin.base.lchttp.HttpDnsI;
import com.lorsalin.base.lchttp.dns.api.DNSHostsRequest;
import com.lorsalin.base.lchttp.dns.mode.DNSHostBean;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.utils.app.SharedUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @name DNS管理器
 */
public class DNSManager {
    /**
     * SharedUtil key for the persisted enable flag, removed again by clear().
     */
    private final static String SP_KEY_ISENABLE = "SP_KEY_DNS_ISENABLE";
    // 本地解析缓存映射
    private static ConcurrentHashMap<String, DNSHostBean> sHostMap = new ConcurrentHashMap<String, DNSHostBean>(4);
    /**
     * Set only by the two-argument initHosts; while it is null the one-argument overload returns
     * without doing anything.
     */
    private static HttpDnsI sHttpDnsI;
    /**
     * The retry counter starts at 0, so a failed first request is retried once, and a failure at
     * count 1 disables DNS: at most two requests per refresh.
     */
    private static final int MAX_RETRY_TIME = 1;
    /**
     * Loaded from SharedUtil in init, then set by the outcome of each refresh.
     */
    private static boolean IS_ENABLE_DNS;

    /**
     * 初始化解析配置
     *
     * @param context  context
     * @param dnsHttpI DnsHttpI
     */
    public static void initHosts(@NonNull Context context, @NonNull HttpDnsI dnsHttpI) {
        if (dnsHttpI == null) {
            throw new IllegalArgumentException("please impl HttpDnsI");
        }
        // Stored so a later initHosts(Context) can reuse the same implementation.
        sHttpDnsI = dnsHttpI;
        // Defaults are loaded before the refresh starts, so lookups have values before any
        // response arrives.
        init(context.getApplicationContext(), dnsHttpI);
        refreshHosts(context, 0, dnsHttpI);
    }

    /**
     * 初始化解析配置
     *
     * @param context
     */
    public static void initHosts(Context context) {
        if (context == null) {
            return;
        }
        if (sHttpDnsI == null) {
            return;
        }
        init(context.getApplicationContext(), sHttpDnsI);
        refreshHosts(context, 0, sHttpDnsI);
    }

    /**
     * 初始化映射表
     *
     * @param context
     * @param dnsHttpI
     */
    private static void init(Context context, HttpDnsI dnsHttpI) {
        SharedUtil.instance(context);
        // Reads true when nothing has been saved, for example on first launch or after clear().
        IS_ENABLE_DNS = SharedUtil.getBoolean(SP_KEY_ISENABLE, true);
        if (sHostMap == null) {
            sHostMap = new ConcurrentHashMap<String, DNSHostBean>(4);
        }
        List<DNSHostBean> list = dnsHttpI.defaultHosts();
        if (list == null) return;
        for (DNSHostBean hostBean : list) {
            String domainJson = SharedUtil.getString(hostBean.key);
            DNSHostBean dnsHostBean = JSON.parseObject(domainJson, DNSHostBean.class);
            // A cached entry from an earlier refresh is used only when isDebug() is true and that
            // entry has an ip; otherwise the default bean is used under the default's key.
            if (dnsHttpI.isDebug() && dnsHostBean != null && dnsHostBean.ip != null) {
                sHostMap.put(hostBean.key, dnsHostBean);
            } else {
                sHostMap.put(hostBean.key, hostBean);
            }
        }
    }

    /**
     * 获取远程域名解析配置
     */
    private static void refreshHosts(Context context, int currentRetryTime, HttpDnsI httpI) {

        HttpOnNextListener<ArrayList<DNSHostBean>> listener = new HttpOnNextListener<ArrayList<DNSHostBean>>() {

            @Override
            public void onNext(ArrayList<DNSHostBean> dnsHostBeen) {
                // 如果接口返回没有问题
                if (dnsHostBeen != null && dnsHostBeen.size() > 0) {
                    // The implementation receives the list before it is stored in the map.
                    httpI.hosts(dnsHostBeen);
                    // 有返回结果,更新本地解析配置
                    saveHostsMapping(dnsHostBeen);
                    // 设置为接口请求成功
                    setDNSEnableState(true);
                } else {
                    // 判断是否超出重试时间
                    if (currentRetryTime >= MAX_RETRY_TIME) {
                        setDNSEnableState(false);
                    } else {
                        // A null or empty list counts as a failure, like onError: at count 0 this
                        // retries with 1, and a second failure takes the branch above.
                        refreshHosts(context, currentRetryTime + 1, httpI);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // 判断是否超出重试时间
                if (currentRetryTime >= MAX_RETRY_TIME) {
                    setDNSEnableState(false);
                } else {
                    refreshHosts(context, currentRetryTime + 1, httpI);
                }
            }
        };

        DNSHostsRequest request = new DNSHostsRequest(listener, context, httpI);
        request.setShowProgress(false);
        request.setShowToast(false);
        httpI.doDnsHttp(request);
    }

    /**
     * Synchronized so two refresh results cannot interleave their clear and put steps.
     */
    private synchronized static void saveHostsMapping(@NonNull List<DNSHostBean> list) {
        if (sHostMap == null) {
            return;
        }
        // Clearing first drops keys that the new list no longer contains; if a key appears twice,
        // the later item wins.
        sHostMap.clear();
        for (DNSHostBean item : list) {
            sHostMap.put(item.key, item);
            // 存储到SP,下次冷启动时使用
            SharedUtil.saveString(item.key, JSON.toJSONString(item));
        }
    }

    /**
     * 获取域名
     *
     * @param hostKey
     * @param defaultDomain
     * @return
     */
    public static String getDomain(String hostKey, String defaultDomain) {
        // Returns defaultDomain for an empty key, an unknown key or an entry with an empty domain.
        if (TextUtils.isEmpty(hostKey) || sHostMap == null) {
            return defaultDomain;
        }
        String domain = null;
        DNSHostBean hostBean = sHostMap.get(hostKey);
        if (hostBean != null) {
            domain = hostBean.domain;
        }
        return TextUtils.isEmpty(domain) ? defaultDomain : domain;
    }

    /**
     * 获取对应域名的ip
     *
     * @param hostKey      域名key
     * @param defaultValue 默认ip
     * @return
     */
    @CheckResult
    public static String getHostIp(@Nullable String hostKey, @Nullable String defaultValue) {
        // Uses the same fallback rule as getDomain, applied to the ip field.
        if (TextUtils.isEmpty(hostKey) || sHostMap == null) {
            return defaultValue;
        }
        String ip = null;
        DNSHostBean hostBean = sHostMap.get(hostKey);
        if (hostBean != null) {
            ip = hostBean.ip;
        }
        return TextUtils.isEmpty(ip) ? defaultValue : ip;
    }

    /**
     * 根据域名获取对应的ip
     *
     * @param domain
     * @return
     */
    @CheckResult
    public static String getHostIpFoDomain(@Nullable String domain) {
        // Returns an empty string for an empty domain, but null when no entry matches.
        if (TextUtils.isEmpty(domain) || sHostMap == null) {
            return "";
        }
        String resutHostIp = null;
        for (DNSHostBean item : sHostMap.values()) {
            // There is no break, so when several entries share a domain the last one iterated
            // supplies the ip.
            if (domain.equals(item.domain)) {
                resutHostIp = item.ip;
            }
        }
        return resutHostIp;
    }

    /**
     * 清空自定义域名解析表
     */
    public static void clear() {
        if (sHostMap != null) {
            // Persisted entries are removed using the keys currently held in memory.
            for (String key : sHostMap.keySet()) {
                SharedUtil.remove(key);
            }
            sHostMap.clear();
        }
        // The in-memory flag keeps its value; the next init reads the default true.
        SharedUtil.remove(SP_KEY_ISENABLE);
    }

    /**
     * 是否开启dns解析
     *
     * @return
     */
    public static boolean isDNSEnable() {
        return IS_ENABLE_DNS;
    }

    /**
     * 设置DNS是否开启
     *
     * @param isEnable
     */
    public synchronized static void setDNSEnableState(boolean isEnable) {
        // Called with true after a non-empty refresh and with false once retries run out.
        IS_ENABLE_DNS = isEnable;
        // 存储到SP,下次冷启动时使用
        SharedUtil.saveBoolean(SP_KEY_ISENABLE, isEnable);
    }
}
