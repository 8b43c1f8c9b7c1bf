/*
 * Holds upload and app settings as a fluent builder, where each setter stores one value and
 * returns this so calls can be chained, and the matching getters read the values back. No setter
 * checks its argument, so any field never set stays null, 0 or false, except sessionTimeOut, which
 * has a default. The debug flag is static, so every instance shares it, and so does any code that
 * reads TrackConfig.DEBUG directly.
 */
package com.lorsalin.track.base.config;

import com.lorsalin.track.base.impl.IBasicData;

public class TrackConfig {

    /*** 本机基本信息 */
    private IBasicData iBasicData;

    /** 上传地址 **/
    private String host;
    private String hostPort;
    /**
     * Defaults to 1000 * 60 * 30 = 1,800,000 and keeps that value unless sessionTimeOut(...)
     * overwrites it.
     */
    private long sessionTimeOut = 1000 * 60 * 30L;
    private int appKey;//appid
    private boolean useTcp;//是否使用TCP协议传输
    private String appVersion;//版本信息
    private String appVersionCode;

    /**
     * Static and public, so calling debug(...) on any instance changes it for all instances, and
     * any caller can also assign it directly.
     */
    public static boolean DEBUG = false;


    public TrackConfig(){

    }

    /**
     * Writes the shared static flag rather than instance state, and returns this only so calls can
     * be chained.
     */
    public TrackConfig debug(boolean debug){
        DEBUG = debug;
        return this;
    }
    /** 服务器地址 **/
    public TrackConfig host(String host) {
        this.host = host;
        return this;
    }
    /** 服务器端口 **/
    public TrackConfig hostPort(String hostPort) {
        this.hostPort = hostPort;
        return this;
    }

    public TrackConfig appKey(int appKey) {
        this.appKey = appKey;
        return this;
    }

    public TrackConfig useTcp(boolean useTcp) {
        this.useTcp = useTcp;
        return this;
    }

    public TrackConfig sessionTimeOut(long sessionTimeOut)
    {
        this.sessionTimeOut = sessionTimeOut;
        return this;
    }

    public TrackConfig appVersion(String appVersion){
        this.appVersion = appVersion;
        return this;
    }

    public TrackConfig appVersionCode(String appVersionCode){
        this.appVersionCode = appVersionCode;
        return this;
    }

    public TrackConfig basicData(IBasicData iBasicData){
        this.iBasicData = iBasicData;
        return this;
    }


    public String getHost() {
        return host;
    }

    public String getHostPort() {
        return hostPort;
    }

    public IBasicData getBasicData() {
        return iBasicData;
    }

    public int getAppKey() {
        return appKey;
    }

    public boolean getUseTcp() {
        return useTcp;
    }

    public long getSessionTimeOut() {
        return sessionTimeOut;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public String toString() {
        // Reads the static DEBUG, so the text shows the latest debug(...) call made on any
        // instance, not one tied to this object.
        return "TrackConfig{" +
                "debug='"+DEBUG+"'"+
                "host='" + host + '\'' +
                ", hostPort='" + hostPort + '\'' +
                ", sessionTimeOut=" + sessionTimeOut +
                ", appKey=" + appKey +
                ", useTcp=" + useTcp +
                ", appVersion='" + appVersion + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                '}';
    }

    /**
     * Fixed constants that no builder method sets and that toString() leaves out.
     */
    public static final String PROJECT_PLATFORM = "2";//安卓

    public static final String PLATFORM = "android";
}
