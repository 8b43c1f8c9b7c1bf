/*
 * Serializable holder for the token login reply: code and msg at the top and a nested Content with
 * a token and a domain; both toString methods print every field, a null content showing as null.
 */
package com.talrivex.bean;

import java.io.Serializable;

/**
 * yxtLogin的返回(解密后): code为1且content不为空时成功
 */
public class SchoolTokenResponse implements Serializable {
    public int code;
    public String msg;
    public Content content;

    public static class Content implements Serializable {
        public String token;
        public String domain;

        @Override
        public String toString() {
            return "Content{token='" + token + "', domain='" + domain + "'}";
        }
    }

    @Override
    public String toString() {
        return "SchoolTokenResponse{code=" + code + ", msg='" + msg + "', content=" + content + "}";
    }
}
