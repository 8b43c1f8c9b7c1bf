/*
 * Stores face SDK credentials and license data in PreferenceStore, sets up the Baidu face tracker,
 * and opens FaceDetectActivity to run detection. from(context) builds an instance whose setters
 * chain. init initialises the SDK and tunes the tracker, and the detectFace overloads open the
 * activity. Title, type, foreground and push time live only on this instance and travel to the
 * activity as intent extras. Results come back through a callback that is either held in a static
 * field or handed to the activity.
 */
package com.briradex.facesdk.utils;

import internal.core.face.FaceSdkInitializer;
import internal.core.face.util.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.aip.FaceSDKManager;
import com.baidu.idl.facesdk.FaceTracker;
import com.briradex.facesdk.OnFaceDetectCallBack;
import com.briradex.facesdk.OnFaceIdentifyCallBack;
import com.briradex.facesdk.ui.FaceDetectActivity;

public class FaceDetectSDK {
    public Context context;
    public String title;
    public String jpushBeginTime;
    public boolean foreground;
    public FaceType type;
    /**
     * Static, so the latest detectFace(OnFaceDetectCallBack) call replaces the callback for every
     * instance, and it outlives the instance that set it.
     */
    public static OnFaceDetectCallBack mOnFaceDetectCallBack;

    public FaceDetectSDK(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on each call, so values set with setTitle and the other field setters
     * do not carry over between from() calls, while PreferenceStore values do.
     */
    public static FaceDetectSDK from(Context context) {
        return new FaceDetectSDK(context);
    }

    /**
     * These setters write the same config_ keys that FaceDetectConfig reads, so a value set here
     * is visible through its getters.
     */
    public FaceDetectSDK setFaceId(String faceId){
        PreferenceStore.put("config_faceid",faceId);
        return this;
    }
    public FaceDetectSDK setApiKey(String apiKey){
        PreferenceStore.put("config_apikey",apiKey);
        return this;
    }
    public FaceDetectSDK setClientId(String clientId){
        PreferenceStore.put("config_client_id",clientId);
        return this;
    }
    public FaceDetectSDK setClientSecret(String clientSecret){
        PreferenceStore.put("config_client_secret",clientSecret);
        return this;
    }
    public FaceDetectSDK setAppKey(String appKey){
        PreferenceStore.put("config_app_key",appKey);
        return this;
    }
    public FaceDetectSDK setSecretKey(String secretKey){
        PreferenceStore.put("config_secretkey",secretKey);
        return this;
    }
    public FaceDetectSDK setGroupId(String groupId){
        PreferenceStore.put("config_groupid",groupId);
        return this;
    }
    public FaceDetectSDK setUserId(String userId){
        PreferenceStore.put("config_userid",userId);
        return this;
    }
    public FaceDetectSDK setDomain(String domain){
        PreferenceStore.put("config_domain",domain);
        return this;
    }
    public FaceDetectSDK setBaiduLicenseId(String baiduLicenseId){
        PreferenceStore.put("config_baidulicenseid",baiduLicenseId);
        return this;
    }
    public FaceDetectSDK setBaiduLicenseFilename(String baiduLicenseFilename){
        PreferenceStore.put("config_baidulicensefilename",baiduLicenseFilename);
        return this;
    }

    public FaceDetectSDK setTitle(String title) {
        this.title = title;
        return this;
    }

    public FaceDetectSDK setForeground(boolean foreground) {
        this.foreground = foreground;
        return this;
    }

    public FaceDetectSDK setJPushBeginTime(String jpushBeginTime) {
        this.jpushBeginTime = jpushBeginTime;
        return this;
    }

    public FaceDetectSDK setType(FaceType type) {
        this.type = type;
        return this;
    }

    /**
     * The callback is handed to FaceDetectActivity before the context check, so it is already set
     * even when the call then throws for a null context.
     */
    public void detectFace(OnFaceIdentifyCallBack faceIdentifyCallBack) {
        Intent intent = new Intent();
        FaceDetectActivity.setIdentifyCallBack(faceIdentifyCallBack);
        intent.putExtra("title", title);
        // FaceType is an enum and therefore Serializable, which lets it travel as an extra; a null
        // type is sent as null.
        intent.putExtra("type", type);
        intent.putExtra("jpush_begin_time",jpushBeginTime);
        intent.putExtra("foreground",foreground);
        if (context == null) {
            throw new IllegalArgumentException("you must call from() first");
        }
        // NEW_TASK allows starting from a non-Activity context such as the application; SINGLE_TOP
        // reuses the activity if it is already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, FaceDetectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike the identify overload, this checks both arguments first and sends no jpush_begin_time
     * extra.
     */
    public void detectFace(OnFaceDetectCallBack callBack) {
        if (callBack == null) {
            throw new NullPointerException(" onFaceDetectCallBack is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("you must call from() first");
        }
        mOnFaceDetectCallBack = callBack;
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("foreground",foreground);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, FaceDetectActivity.class);
        context.startActivity(intent);
    }

    private String formPreferences(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    private void toPreferences(Context context, String key, String val) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * Steps run in this order: the internal initializer runs only when context is set, then the
     * license name and id are saved, then FaceSDKManager is initialised. Only after that is the
     * tracker configured, because setFaceConfig fetches it from the manager.
     */
    public void init(String licenseID, String licenseName) {
        if (context != null) {
            FaceSdkInitializer.init(context, null);
        }
        setBaiduLicenseFilename(licenseName);
        setBaiduLicenseId(licenseID);
        // 初始化
        FaceSDKManager.getInstance().init(context, licenseID, licenseName);
        setFaceConfig();
    }

    private void setFaceConfig() {
        FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(context);
        // 设置模糊度阀值
        tracker.set_blur_thr(0.5f);
        // 设置光照阀值
        tracker.set_illum_thr(40f);
        // 设置裁剪人脸大小
        tracker.set_cropFaceSize(100);
        // 设置人脸姿态角阀值
        tracker.set_eulur_angle_thr(45, 45, 45);
        // 设置get五官和脸框信息阀值
        tracker.set_min_face_size(100);// 检测最小人脸
        tracker.set_notFace_thr(0.6f);// 人脸置信阀值
        // 设置遮挡比例阀值
        tracker.set_occlu_thr(0.5f);// 遮挡
        tracker.set_isCheckQuality(true);//设置开启质量检测
        tracker.set_isVerifyLive(true); //设置开启活体检测
    }
}
