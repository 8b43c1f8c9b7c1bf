package com.talrivex.env.env;

/**
 * Endpoint constants with EnvForPre's full field set, declared in a different order. The order has
 * no effect, since each field is an independent static constant read by name.
 */
public class EnvForTest03 {

    public static final String  BASE_URL = "https://main-test03.example";//测试三环境
    public static final String  LK_M_BASE_URL = "https://mobile-test03.example";
    public static final String  OA_API_BASE_URL = "http://gateway-test03.example";
    public static final String  SCHOOL_TOKEN_API_BASE_URL = "http://wechat-test03.example";
    /**
     * This test03 iot host is also the one the other non-production classes point at.
     */
    public static final String  ZENM_API_BASE_URL = "http://iot-test03.example";
    /**
     * Host only, with no scheme, like the other MONITOR_DOMAIN values.
     */
    public static final String MONITOR_DOMAIN = "monitor-test03.example";
    public static final String LUCKYENT_WECHAT_API_URL = "https://wechat-test03.example";


    public static final String SAPI_BASE_URL = "https://h5api-test03.example";
    /**
     * 三方环境
     */
    public static final String PARTNER_BASE_URL = "https://partner-test03.example";
}
