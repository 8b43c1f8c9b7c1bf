/*
 * Holds process-wide upload settings in one lazily created instance. DefaultMessageTransfer and
 * the posters read these settings when they build or send requests. Setters change only fields,
 * except setDebug, which also sets the global log level.
 */
package com.lorsalin.upload;

import android.content.Context;
import android.util.Log;

import com.lorsalin.upload.utils.LogUtil;

/**
 * 配置
 */
public class UploadOption {

    private static UploadOption instance;
    private boolean isDebug;
    private String host;
    /**
     * Kept as text. HttpMessagePoster leaves out the ":" separator when this is empty.
     */
    private String port;
    private String tokenId;
    private Context context;
    private int appKey;
    private boolean useTcp;

    private UploadOption(){
    }

    /**
     * 单例
     *
     * @return  单例对象
     */
    public static synchronized UploadOption getInstance() {
        // The class lock makes concurrent first calls create a single instance.
        if (instance == null) {
            instance = new UploadOption();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDebug(boolean isDebug){
        this.isDebug = isDebug;
        // Debug mode lowers logging to INFO. Otherwise logging is switched off through
        // LogUtil.LOG_LEVEL_NONE.
        LogUtil.LOG_LEVEL = isDebug ? Log.INFO : LogUtil.LOG_LEVEL_NONE;
    }

    public void setHost(String host){
        this.host = host;
    }

    public void setPort(String port){
        this.port = port;
    }

    public void setTokenId(String tokenId){
        this.tokenId = tokenId;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getTokenId() {
        return tokenId;
    }

    public int getAppKey() {
        return appKey;
    }

    public void setAppKey(int appKey) {
        this.appKey = appKey;
    }

    public boolean isUseTcp() {
        return useTcp;
    }

    public void setUseTcp(boolean useTcp) {
        this.useTcp = useTcp;
    }
}
