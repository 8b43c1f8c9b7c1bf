/*
 * Response of the older update check. All upgrade details sit in the nested Version, so the fields
 * can only be read once version is non-null.
 */
package com.lorsalin.lib.update.http.api;

import java.io.Serializable;

/**
 * oaStart的返回, 版本信息在version中
 */
public class UpdateResponse implements Serializable {

    public Version version;

    /**
     * newver is a plain int version number, unlike the string version in UpdateResponse4AMS.
     */
    public static class Version implements Serializable {
        /**
         * 是否有新版本
         */
        public boolean upgrade;
        /**
         * 是否强制升级
         */
        public boolean force;
        /**
         * 最新版本号
         */
        public int newver;
        /**
         * 升级说明
         */
        public String msg;
        /**
         * 安装包下载地址
         */
        public String address;

        @Override
        public String toString() {
            return "Version{upgrade=" + upgrade + ", force=" + force + ", newver=" + newver + ", msg='" + msg
                    + "', address='" + address + "'}";
        }
    }

    @Override
    public String toString() {
        // Delegates to Version.toString, printing "null" when version was never set.
        return "UpdateResponse{version=" + version + "}";
    }
}
