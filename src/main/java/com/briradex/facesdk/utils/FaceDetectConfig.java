/*
 * Reads and writes the face SDK's settings as string entries in PreferenceStore under config_
 * keys. The values therefore live outside this object and are shared with FaceDetectSDK, whose
 * setters write the same keys. Setters return the object for chaining, and each getter returns
 * whatever the store holds for its key.
 */
package com.briradex.facesdk.utils;

import internal.core.face.util.PreferenceStore;

import android.content.Context;

public class FaceDetectConfig {
    public Context context;
    /**
     * Set to this in the constructor and returned by every setter to allow chained calls.
     */
    public FaceDetectConfig instance;

    public FaceDetectConfig(Context context){
        this.context = context;
        instance = this;
    }

    public String getApiKey(){
        return PreferenceStore.get("config_apikey");
    }

    /**
     * This class has no setter for the app key, client id, client secret or domain; FaceDetectSDK
     * writes those keys.
     */
    public String getAppKey() {
        return PreferenceStore.get("config_app_key");
    }

    public String getBaiDuAccessToken() {
        return PreferenceStore.get("config_bai_du_access_token");
    }

    public String getBaiduLicenseFilename() {
        return PreferenceStore.get("config_baidulicensefilename");
    }

    public String getBaiduLicenseId() {
        return PreferenceStore.get("config_baidulicenseid");
    }

    public String getClientId() {
        return PreferenceStore.get("config_client_id");
    }

    public String getClientSecret() {
        return PreferenceStore.get("config_client_secret");
    }

    public String getDomain() {
        return PreferenceStore.get("config_domain");
    }

    public String getFaceId() {
        return PreferenceStore.get("config_faceid");
    }

    public String getGroupId() {
        return PreferenceStore.get("config_groupid");
    }

    /**
     * Returned as the stored text; setMobileFaceTimeout saves an int as its decimal string, so 30
     * is read back as "30" and callers must parse it.
     */
    public String getMobileFaceTimeout() {
        return PreferenceStore.get("config_mobilefacetimeout");
    }

    public String getSecretKey() {
        return PreferenceStore.get("config_secretkey");
    }

    public String getUserId() {
        return PreferenceStore.get("config_userid");
    }

    /**
     * Each setter passes its argument straight to PreferenceStore.put with no checks.
     */
    public FaceDetectConfig setApiKey(String apiKey) {
        PreferenceStore.put("config_apikey", apiKey);
        return instance;
    }

    public FaceDetectConfig setBaiDuAccessToken(String baiDuAccessToke) {
        PreferenceStore.put("config_bai_du_access_token", baiDuAccessToke);
        return instance;
    }

    public FaceDetectConfig setBaiduLicenseFilename(String baiduLicenseFilename) {
        PreferenceStore.put("config_baidulicensefilename", baiduLicenseFilename);
        return instance;
    }

    public FaceDetectConfig setBaiduLicenseId(String baiduLicenseId) {
        PreferenceStore.put("config_baidulicenseid", baiduLicenseId);
        return instance;
    }

    public FaceDetectConfig setFaceId(String faceId) {
        PreferenceStore.put("config_faceid", faceId);
        return instance;
    }

    public FaceDetectConfig setGroupId(String groupId) {
        PreferenceStore.put("config_groupid", groupId);
        return instance;
    }

    public FaceDetectConfig setMobileFaceTimeout(int mobileFaceTimeout) {
        // String.valueOf turns the int into text, e.g. -1 becomes "-1"; zero or negative timeouts
        // are not rejected here.
        PreferenceStore.put("config_mobilefacetimeout",String.valueOf(mobileFaceTimeout));
        return instance;
    }

    public FaceDetectConfig setSecretKey(String secretKey) {
        PreferenceStore.put("config_secretkey", secretKey);
        return instance;
    }

    public FaceDetectConfig setUserId(String userId) {
        PreferenceStore.put("config_userid", userId);
        return instance;
    }
}
