/*
 * Resolves every service address from the application preferences at call time: get(name) tries
 * the per-service key, falls back to getBaseUrl(), and trims whitespace and trailing slashes, so
 * each public getter starts from a slash-free value and then adds its own shape, such as one
 * trailing slash or no scheme. Nothing is cached, so a changed setting shows up on the next call.
 */
package com.talrivex.env;

import android.content.SharedPreferences;

import com.calvivik.view.EMobileApplication;

/**
 * 各服务的地址。所有地址都来自设置：服务器地址 "server_base_url"，未设置时为
 * http://127.0.0.1:&lt;"server_port"，默认 8089&gt;；单个服务可用 "url_&lt;名字&gt;" 另行指定。
 * 代码里写死的各环境域名（EnvForProd 等）不会被访问。
 */
public class DomainConfig {

    public static final String KEY_BASE_URL = "server_base_url";
    public static final String KEY_PORT = "server_port";
    public static final int DEFAULT_PORT = 8089;

    /**
     * May return null before the application sets mPref; readers then use the default port, and
     * setBaseUrl writes nothing.
     */
    private static SharedPreferences pref() {
        return EMobileApplication.mPref;
    }

    /**
     * Removes every trailing slash, e.g. "abc//" becomes "abc"; a string of only slashes becomes
     * empty.
     */
    private static String trimSlash(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** 服务器根地址，不带结尾的 "/" */
    public static String getBaseUrl() {
        SharedPreferences p = pref();
        String url = p == null ? null : p.getString(KEY_BASE_URL, null);
        if (url == null || url.trim().length() == 0) {
            int port = p == null ? DEFAULT_PORT : p.getInt(KEY_PORT, DEFAULT_PORT);
            url = "http://127.0.0.1:" + port;
        }
        // Trimming spaces first lets trimSlash reach a slash that spaces had followed.
        return trimSlash(url.trim());
    }

    private static String get(String name) {
        SharedPreferences p = pref();
        String url = p == null ? null : p.getString("url_" + name, null);
        if (url == null || url.trim().length() == 0) {
            return getBaseUrl();
        }
        return trimSlash(url.trim());
    }

    public static void setBaseUrl(String url) {
        if (pref() != null) {
            // Stores the value untrimmed; readers trim it, and commit writes it synchronously.
            pref().edit().putString(KEY_BASE_URL, url).commit();
        }
    }

    public static String getLKMUrl() {
        return get("lkm");
    }

    /** OA 网关，不带结尾的 "/"：调用方拼接以 "/" 开头的路径；也用作 Retrofit 的 baseUrl */
    public static String getOaApiUrl() {
        return get("oa");
    }

    public static String getZenmApiUrl() {
        return get("zenm");
    }

    public static String getSchoolTokenAPIURL() {
        return get("school");
    }

    public static String getLuckyentWechatAPIURL() {
        return get("wechat");
    }

    /** 监控上报地址，不带协议头 */
    public static String getMonitorDomain() {
        return get("monitor").replaceFirst("^https?://", "");
    }

    /** h5api，后面直接拼 "resource/..."，以 "/" 结尾 */
    public static String getSapiBaseURL() {
        return get("sapi") + "/";
    }

    public static String getPartnerBaseURL() {
        return get("partner") + "/";
    }

    public static String getUnionAdapterUrl() {
        return get("unionadapter") + "/";
    }

    public static String getUpdateUrl() {
        return get("update");
    }

    /** 密码自助服务（修改密码、设置找回方式） */
    public static String getPasswordServiceUrl() {
        return get("pwdservice");
    }

    /** 统一认证（找回密码） */
    public static String getSsoUrl() {
        return get("sso");
    }

    /** 聊天云服务的接口地址（旧的取 token 方式） */
    public static String getImCloudUrl() {
        return get("imcloud");
    }
}
