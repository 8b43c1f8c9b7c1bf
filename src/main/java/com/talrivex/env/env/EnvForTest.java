package com.talrivex.env.env;

/**
 * Endpoint constants with only six of EnvForPre's fields; there is no SCHOOL_TOKEN, LUCKYENT or
 * PARTNER entry here.
 */
public class EnvForTest {
    public static final String  BASE_URL = "https://main-test.example";//测试一环境
    public static final String  LK_M_BASE_URL = "https://mobile-test.example";
    public static final String MONITOR_DOMAIN = "monitor-test.example";
    public static final String  OA_API_BASE_URL = "http://gateway-test.example";
    public static final String  ZENM_API_BASE_URL = "http://iot-test03.example";
    /**
     * Ends with a slash, unlike the SAPI URLs in EnvForPre, EnvForProd, EnvForTest03 and
     * EnvForTest04.
     */
    public static final String SAPI_BASE_URL = "https://h5api-test.example/";
}
