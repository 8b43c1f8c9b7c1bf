/*
 * Serializable holder for the free-login reply: code and msg at the top and a nested Content with
 * the redirect address; both toString methods print every field, a null content showing as null.
 */
package com.talrivex.bean;

import java.io.Serializable;

/**
 * thirdFreeLogin的返回(解密后): code为1且content不为空时成功
 */
public class FreeLoginTokenResponse implements Serializable {
    public int code;
    public String msg;
    public Content content;

    public static class Content implements Serializable {
        /**
         * 带登录凭证的跳转地址
         */
        public String loginUrl;

        @Override
        public String toString() {
            return "Content{loginUrl='" + loginUrl + "'}";
        }
    }

    @Override
    public String toString() {
        return "FreeLoginTokenResponse{code=" + code + ", msg='" + msg + "', content=" + content + "}";
    }
}
