/*
 * Token request path, header names and values, and a mutable static flag that MiaoMiaoCe updates
 * after giving a token to the SDK and checks later.
 */
package com.calvivik.view.util;

public class MiaoMiaoCeConfig {
    // 秒秒测sdk token获取路径
    public static final String MMC_TOKEN_URL = "/lucky-iot-api/temperature/token";

    public static final String GW_TOKEN_HEADER_VALUE = "YOUR_GW_TOKEN";

    public static final String GW_TOKEN_HEADER_KEY = "gw-token";

    // 请求秒秒测token时所需要的token
    public static final String JWT_TOKEN_HEADER_KEY = "Authorization";

    // 记录秒秒测sdk是否完成了token设置
    public static boolean sMiaoMiaoCeSdkHadToken = Boolean.FALSE;
}
