// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode) {
        this(errorCode, describe(errorCode));
    }

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    /**
     * The description, followed by "(错误码:code)" when withCode is set, as the SDK formats it.
     */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + ".(错误码:" + errorCode + ")" : description;
    }

    private static String describe(int code) {
        switch (code) {
            case ErrorCode.MSP_ERROR_NO_DATA:
                return "您好像没有说话哦";
            case ErrorCode.ERROR_NO_NETWORK:
                return "无有效的网络连接";
            case ErrorCode.ERROR_ENGINE_BUSY:
                return "引擎忙";
            case ErrorCode.ERROR_TEXT_OVERFLOW:
                return "文本为空或过长";
            case ErrorCode.ERROR_INVALID_PARAM:
                return "无效的参数";
            default:
                return "未知错误";
        }
    }
}
