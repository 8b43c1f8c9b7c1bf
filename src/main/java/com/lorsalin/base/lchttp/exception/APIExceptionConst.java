/*
 * Negative codes for JSON parsing failure, no network, and other network errors.
 */
package com.lorsalin.base.lchttp.exception;

public class APIExceptionConst {
    public static final int JSON_FORMAT_ERROR = -2;//json解析错误
    public static final int NO_NET = -3;//网络未连接
    public static final int NETWORK_OTHER_ERROR = -4;//网络其他错误（服务器连接超时、服务器连接失败、未知服务器等）
}
