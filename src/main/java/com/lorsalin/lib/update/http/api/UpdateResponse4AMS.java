/*
 * Update details for the AMS check and for the upgrade dialog. It can be filled by JSON parsing or
 * built by hand through create and chained setters. A 64-bit and a 32-bit package address are
 * carried side by side, each with its own checksum.
 */
package com.lorsalin.lib.update.http.api;

import java.io.Serializable;

/**
 * AMS升级检查的返回, 也是升级弹窗的数据(旧接口的返回转换成它)
 */
public class UpdateResponse4AMS implements Serializable {
    /**
     * 是否有新版本
     */
    public Boolean upgrade;
    /**
     * 是否强制升级
     */
    public boolean force;
    /**
     * 最新版本
     */
    public String latestVersion;
    /**
     * 升级说明
     */
    public String msg;
    /**
     * 官网/应用市场地址
     */
    public String address;
    /**
     * 安装包地址(64位)及其md5
     */
    public String downloadUrl;
    /**
     * md5 belongs to downloadUrl and md52 to downloadUrl2, so changing one address means changing
     * its matching checksum.
     */
    public String md5;
    /**
     * 安装包地址(32位)及其md5
     */
    public String downloadUrl2;
    public String md52;

    /**
     * Each setter returns this, so a dialog model can be built in one expression, for example
     * create().setUpgrade(true).setForce(false).setLatestVersion("2.0").
     */
    public static UpdateResponse4AMS create() {
        return new UpdateResponse4AMS();
    }

    /**
     * upgrade is a boxed Boolean. On an object built without this call it stays null rather than
     * false, and unboxing a null throws NullPointerException.
     */
    public UpdateResponse4AMS setUpgrade(Boolean upgrade) {
        this.upgrade = upgrade;
        return this;
    }

    public UpdateResponse4AMS setForce(boolean force) {
        this.force = force;
        return this;
    }

    public UpdateResponse4AMS setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
        return this;
    }

    public UpdateResponse4AMS setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public UpdateResponse4AMS setAddress(String address) {
        this.address = address;
        return this;
    }

    public UpdateResponse4AMS setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateResponse4AMS setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public UpdateResponse4AMS setDownloadUrl2(String downloadUrl2) {
        this.downloadUrl2 = downloadUrl2;
        return this;
    }

    public UpdateResponse4AMS setMd52(String md52) {
        this.md52 = md52;
        return this;
    }

    /**
     * Prints every field, with unset strings and upgrade shown as "null".
     */
    @Override
    public String toString() {
        return "UpdateResponse4AMS{upgrade=" + upgrade + ", force=" + force + ", latestVersion='" + latestVersion
                + "', msg='" + msg + "', address='" + address + "', downloadUrl='" + downloadUrl + "', md5='" + md5
                + "', downloadUrl2='" + downloadUrl2 + "', md52='" + md52 + "'}";
    }
}
