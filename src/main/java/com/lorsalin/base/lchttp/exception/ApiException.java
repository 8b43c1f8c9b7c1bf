/*
 * An unchecked exception carrying a server or local error code, a message and busiCode. For local
 * errors it also carries an outputCode and the original detail text.
 */
package com.lorsalin.base.lchttp.exception;

/**
 * 业务异常: 服务端返回的code不为1, 或本地网络/解析异常(code为APIExceptionConst中的值)
 */
public class ApiException extends RuntimeException {
    /**
     * 服务端code, 本地异常时为APIExceptionConst中的值
     */
    private int code;
    private String msg;
    private String busiCode;
    /**
     * 本地异常对应的CodeEnum.mCode, 业务异常时为0
     */
    private int outputCode;
    /**
     * 原始异常信息
     */
    private String detail;

    /**
     * Leaves outputCode at 0 and detail null; getMessage() returns msg.
     */
    public ApiException(int code, String msg, String busiCode) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.busiCode = busiCode;
    }

    /**
     * Delegates to the three-argument constructor so that code, msg, busiCode and the exception
     * message are all set in one place.
     */
    public ApiException(int code, String msg, String busiCode, int outputCode, String detail) {
        this(code, msg, busiCode);
        this.outputCode = outputCode;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusiCode() {
        return busiCode;
    }

    public int getOutputCode() {
        return outputCode;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", msg='" + msg + "', busiCode='" + busiCode
                + "', outputCode=" + outputCode + ", detail='" + detail + "'}";
    }
}
