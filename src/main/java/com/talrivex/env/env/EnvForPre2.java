package com.talrivex.env.env;

/**
 * Endpoint constants identical to EnvForPre except for BASE_URL. Every other field carries the
 * same value, so a change to a shared host has to be made in both classes to keep them matching.
 */
public class EnvForPre2 {
    public static final String BASE_URL = "https://main-sim.example";
    public static final String LK_M_BASE_URL = "https://mobile-pre.example";
    /**
     * Host only, with no scheme, like MONITOR_DOMAIN in the sibling classes.
     */
    public static final String MONITOR_DOMAIN = "monitor-pre.example";
    public static final String OA_API_BASE_URL = "http://gateway-pre.example";
    public static final String SCHOOL_TOKEN_API_BASE_URL = "http://wechat-pre.example";

    public static final String ZENM_API_BASE_URL = "http://iot-test03.example";
    public static final String LUCKYENT_WECHAT_API_URL = "https://wechat-pre.example";


    public static final String SAPI_BASE_URL = "https://h5api-pre.example";
    /**
     * 三方环境
     */
    public static final String PARTNER_BASE_URL = "https://partner-pre.example";

}
