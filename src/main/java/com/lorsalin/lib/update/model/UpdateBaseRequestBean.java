/*
 * Holds the three shared settings given at construction. The public fields can be reassigned later
 * and are not checked for null.
 */
package com.lorsalin.lib.update.model;

/**
 * 升级接口的公共配置: 网关地址, cid, 签名秘钥
 */
public class UpdateBaseRequestBean {
    public String baseUrl;
    public String cid;
    public String signKey;

    public UpdateBaseRequestBean(String baseUrl, String cid, String signKey) {
        this.baseUrl = baseUrl;
        this.cid = cid;
        this.signKey = signKey;
    }
}
