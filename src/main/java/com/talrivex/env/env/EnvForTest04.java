package com.talrivex.env.env;

/**
 * Endpoint constants with EnvForPre's full field set. Each host carries the test04 suffix except
 * ZENM_API_BASE_URL, which keeps the shared iot host.
 */
public class EnvForTest04 {

    public static final String  BASE_URL = "https://main-test04.example";//测试四环境
    public static final String  LK_M_BASE_URL = "https://mobile-test04.example";
    /**
     * Host only, with no scheme, like the other MONITOR_DOMAIN values.
     */
    public static final String MONITOR_DOMAIN = "monitor-test04.example";
    public static final String  OA_API_BASE_URL = "http://gateway-test04.example";
    public static final String  SCHOOL_TOKEN_API_BASE_URL = "http://wechat-test04.example";

    /**
     * Points at the test03 iot host shared by the other non-production classes.
     */
    public static final String  ZENM_API_BASE_URL = "http://iot-test03.example";
    public static final String  LUCKYENT_WECHAT_API_URL = "https://wechat-test04.example";

    public static final String SAPI_BASE_URL = "https://h5api-test04.example";
    /**
     * 三方环境
     */
    public static final String PARTNER_BASE_URL = "https://partner-test04.example";
}
