/*
 * Maps an exception's simple class name to a local error code and a user-facing message. Matching
 * is by exact name, so any class not listed, including a subclass of a listed one, falls to
 * OTHER_EXCE.
 */
package com.lorsalin.base.lchttp.httpenum;

/**
 * 本地异常分类: 按异常类的简单类名对应到code和提示语
 */
public enum CodeEnum {
    JSON_EXCE(1001, "数据解析错误"),
    TIMEOUT_EXCE(1002, "网络连接超时"),
    CONNECT_EXCE(1003, "网络连接失败"),
    UNKNOWN_HOST_EXCE(1004, "无法解析服务器地址"),
    HTTP_EXCE(1005, "服务器异常"),
    SSL_EXCE(1006, "证书验证失败"),
    IO_EXCE(1007, "网络异常"),
    OTHER_EXCE(1000, "未知错误");

    public final int mCode;
    public final String mDesc;

    CodeEnum(int code, String desc) {
        this.mCode = code;
        this.mDesc = desc;
    }

    /**
     * @param simpleName 异常的getSimpleName()
     */
    public static CodeEnum switchEnum(String simpleName) {
        // Null is answered here because switching on a null String would throw
        // NullPointerException.
        if (simpleName == null) {
            return OTHER_EXCE;
        }
        // For example, "SocketTimeoutException" gives TIMEOUT_EXCE with code 1002, while a fully
        // qualified "java.net.SocketTimeoutException" matches no case and gives OTHER_EXCE with
        // code 1000.
        switch (simpleName) {
            case "JSONException":
            case "JsonParseException":
            case "JsonSyntaxException":
            case "MalformedJsonException":
            case "ParseException":
            case "ClassCastException":
                return JSON_EXCE;
            case "SocketTimeoutException":
            case "TimeoutException":
            case "InterruptedIOException":
                return TIMEOUT_EXCE;
            case "ConnectException":
            case "NoRouteToHostException":
            case "SocketException":
                return CONNECT_EXCE;
            case "UnknownHostException":
                return UNKNOWN_HOST_EXCE;
            case "HttpException":
                return HTTP_EXCE;
            case "SSLException":
            case "SSLHandshakeException":
            case "SSLPeerUnverifiedException":
                return SSL_EXCE;
            case "IOException":
            case "EOFException":
                return IO_EXCE;
            default:
                return OTHER_EXCE;
        }
    }
}
