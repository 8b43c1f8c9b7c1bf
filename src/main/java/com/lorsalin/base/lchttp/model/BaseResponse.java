/*
 * Generic envelope for a gateway reply. content is typed by the caller's declared T and stays null
 * when the reply has none.
 */
package com.lorsalin.base.lchttp.model;

import java.io.Serializable;

/**
 * 网关统一返回结构: code为1表示成功, content为(解密后的)业务数据
 */
public class BaseResponse<T> implements Serializable {
    /**
     * Per the class note, only 1 means success; any other value comes with msg and busiCode
     * describing the error.
     */
    private int code;
    private String msg;
    private String busiCode;
    private T content;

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

    public String getBusiCode() {
        return busiCode;
    }

    public void setBusiCode(String busiCode) {
        this.busiCode = busiCode;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg='" + msg + "', busiCode='" + busiCode + "', content=" + content + "}";
    }
}
