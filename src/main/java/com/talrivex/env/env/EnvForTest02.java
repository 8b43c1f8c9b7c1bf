package com.talrivex.env.env;

/**
 * Endpoint constants for another test set. It has LUCKYENT_WECHAT_API_URL, but like EnvForTest it
 * has no SCHOOL_TOKEN_API_BASE_URL or PARTNER_BASE_URL.
 */
public class EnvForTest02 {

    public static final String  BASE_URL = "https://main-test02.example";//测试二环境
    public static final String  LK_M_BASE_URL = "https://mobile-test02.example";
    public static final String MONITOR_DOMAIN = "monitor-test02.example";
    public static final String  OA_API_BASE_URL = "http://gateway-test02.example";
    /**
     * Shares the test03 iot host with the other non-production classes.
     */
    public static final String  ZENM_API_BASE_URL = "http://iot-test03.example";
    public static final String LUCKYENT_WECHAT_API_URL = "https://wechat-test02.example";

    /**
     * Ends with a slash, as in EnvForTest.
     */
    public static final String SAPI_BASE_URL = "https://h5api-test02.example/";
}
