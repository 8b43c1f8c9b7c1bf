package com.talrivex.env.env;

/**
 * Endpoint constants with the same field names as EnvForPre. Unlike every non-production class,
 * its ZENM_API_BASE_URL points at its own iot host rather than the shared test03 one.
 */
public class EnvForProd {

    public static final String  BASE_URL = "https://main.example";//生产环境
    public static final String  LK_M_BASE_URL = "https://mobile.example";
    public static final String  OA_API_BASE_URL = "http://gateway.example";//OA 网关
    public static final String  SCHOOL_TOKEN_API_BASE_URL = "http://wechat.example";

    public static final String  ZENM_API_BASE_URL = "http://iot.example";
    public static final String  LUCKYENT_WECHAT_API_URL = "https://wechat.example";
    /**
     * Host only, with no scheme, like the other MONITOR_DOMAIN values.
     */
    public static final String MONITOR_DOMAIN = "monitor.example";

    public static final String SAPI_BASE_URL = "https://h5api.example";
    /**
     * 三方环境
     */
    public static final String PARTNER_BASE_URL = "https://partner.example";

}
