/*
 * Serializable holder for a face comparison reply. LivenessAndCheckActivity counts a reply as a
 * pass only when code is 1 and result is true; otherwise it reports msg.
 */
package com.lorvalix.live.vo;

import java.io.Serializable;

/**
 * 人脸比对结果：code 为 1 时 result 为比对是否通过，其它 code 时只有 msg
 */
public class VerifyResult implements Serializable {

    private int code;

    private String msg;

    /**
     * Defaults to false, so a reply that never sets it reads as no match.
     */
    private boolean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "VerifyResult{code=" + code + ", msg='" + msg + "', result=" + result + '}';
    }
}
