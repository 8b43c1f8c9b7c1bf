/*
 * Starts the liveness detection screens and sends the face verification request. Both start
 * methods run the same steps on a new background thread. They read the cached license expiry, and
 * when it is not positive they fetch a license over the network, keyed by the device UUID string,
 * and check again. Only a positive result opens the screen; otherwise a toast reports the failure.
 * verifyFace does not use the license step: it encrypts the ID card fields with the app token,
 * posts them with the image as a multipart request, and decrypts the reply before handing a
 * VerifyResult to the listener.
 */
package com.lorvalix.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.lorvalix.live.security.AESCryptor;
import com.lorvalix.live.util.ConUtil;
import com.lorvalix.live.util.HttpUtil;
import com.lorvalix.live.util.ViewUtil;
import com.lorvalix.live.vo.VerifyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测封装类
 */

public class LiveHelper {

    /**
     * Every request URL is formed from this base, a slash and the method name.
     */
    private static final String BASE_URL = "https://api.faceid.example/faceid/api";

    /**
     * 启动活体检测（该方法需要Activity重写onActivityResult方法获取活体检测结果）
     *
     * @param requestCode 请求码
     */
    public static void startLiveActivityForResult(final Activity activity, final int requestCode) {
        // Passing -1 means no cameraId extra is sent, since only 0 and 1 are forwarded. The empty
        // action list adds no actionTypeList extra.
        startLiveActivityForResult(activity, -1, requestCode);
    }

    /**
     * 启动活体检测（该方法需要Activity重写onActivityResult方法获取活体检测结果）
     *
     * @param cameraId 摄像头id，仅为0或1时传给检测界面
     * @param requestCode 请求码
     */
    public static void startLiveActivityForResult(final Activity activity, final int cameraId, final int requestCode, final ActionType... actionType) {

        // The license check may go to the network, so it runs off the caller's thread, and the
        // activity is then started from this worker thread.
        new Thread() {
            @Override
            public void run() {
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(activity.getApplicationContext());

                long expireTime = licenseManager.checkCachedLicense();
                // Any expiry value of zero or below is treated as no usable license and triggers
                // the network step.
                if (expireTime > 0) {
                    openActivity(activity, cameraId, requestCode, actionType);
                } else {
                    ViewUtil.showToast(activity.getApplicationContext(), "正在进行网络授权");
                    Manager manager = new Manager(activity.getApplicationContext());
                    manager.registerLicenseManager(licenseManager);
                    // The cache is checked again right after this call to choose between opening
                    // the screen and showing the failure toast.
                    manager.takeLicenseFromNetwork(ConUtil.getUUIDString(activity.getApplicationContext()));
                    if (licenseManager.checkCachedLicense() > 0) {
                        openActivity(activity, cameraId, requestCode, actionType);
                    } else {
                        ViewUtil.showToast(activity.getApplicationContext(), "网络授权失败,请重试");
                    }
                }
            }
        }.start();
    }

    private static void openActivity(Activity activity, int cameraId,
                                     int requestCode, ActionType... actionType) {
        Intent intent = new Intent(activity, LivenessActivity.class);
        // A cameraId of 2 or -1, for example, leaves the extra out entirely.
        if (cameraId == 0 || cameraId == 1)
            intent.putExtra("cameraId", cameraId);
        // Action types are sent as their int codes in the given order, so BLINK, MOUTH becomes [1,
        // 2]. An empty varargs array sends nothing.
        if (actionType != null && actionType.length != 0) {
            ArrayList<Integer> list = new ArrayList<Integer>(actionType.length);
            for (ActionType type : actionType) {
                list.add(type.getValue());
            }
            intent.putIntegerArrayListExtra("actionTypeList", list);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static void openLiveAndCheckActivity(Activity activity, int cameraId,
                                                 String IDCardName, String IdCardNo,
                                                 OnVerifyListener mListener, ActionType... actionType) {
        Intent intent = new Intent(activity, LivenessAndCheckActivity.class);
        if (cameraId == 0 || cameraId == 1)
            intent.putExtra("cameraId", cameraId);
        // The listener is handed over through a static field rather than the intent, so a later
        // call replaces the listener of an earlier one.
        LivenessAndCheckActivity.mListener = mListener;
        intent.putExtra("IDCardName", IDCardName);
        intent.putExtra("IDCardNo", IdCardNo);
        if (actionType != null && actionType.length != 0) {
            ArrayList<Integer> list = new ArrayList<Integer>(actionType.length);
            for (ActionType type : actionType) {
                list.add(type.getValue());
            }
            intent.putIntegerArrayListExtra("actionTypeList", list);
        }
        // The screen is started without a request code, so outcomes reach the caller through the
        // listener instead of onActivityResult.
        activity.startActivity(intent);
    }

    /**
     * 启动活体检测+身份验证
     *
     * @param cameraId    摄像头id，仅为0或1时传给检测界面
     * @param IDCardName  身份证名称
     * @param IdCardNo    身份证号码
     * @param mListener   检测和验证监听器
     * @param actionType  活体检测动作顺序列表
     */
    public static void startLiveAndCheckActivity(final Activity activity, final int cameraId,
                                                 final String IDCardName, final String IdCardNo,
                                                 final OnVerifyListener mListener, final ActionType... actionType) {
        // Runs the same license check as startLiveActivityForResult and differs only in which
        // screen it opens.
        new Thread() {
            @Override
            public void run() {
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(activity.getApplicationContext());

                long expireTime = licenseManager.checkCachedLicense();
                if (expireTime > 0) {
                    openLiveAndCheckActivity(activity, cameraId, IDCardName, IdCardNo, mListener, actionType);
                } else {
                    ViewUtil.showToast(activity.getApplicationContext(), "正在进行网络授权");
                    Manager manager = new Manager(activity.getApplicationContext());
                    manager.registerLicenseManager(licenseManager);
                    manager.takeLicenseFromNetwork(ConUtil.getUUIDString(activity.getApplicationContext()));
                    if (licenseManager.checkCachedLicense() > 0) {
                        openLiveAndCheckActivity(activity, cameraId, IDCardName, IdCardNo, mListener, actionType);
                    } else {
                        ViewUtil.showToast(activity.getApplicationContext(), "网络授权失败,请重试");
                    }
                }
            }
        }.start();
    }

    /**
     * 上传图片和身份证信息进行人脸验证
     *
     * @param appId      应用id
     * @param appToken   加密密钥
     * @param image      图片数据
     * @param IDCardName 身份证名称
     * @param IdCardNo   身份证号码
     * @param listener   网络回调
     */
    public static void verifyFace(final String appId,
                                  final String appToken,
                                  final byte[] image,
                                  final String IDCardName,
                                  final String IdCardNo,
                                  final LiveListener<VerifyResult> listener) {
        String url = String.format("%s/%s", BASE_URL, "verifyFace");
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // The image bytes are written to a temporary .jpg file so they can be attached as a
            // file part of the multipart request.
            File file = File.createTempFile("image", ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(image);
            fileOutputStream.close();
            JSONObject reqParamsJson = new JSONObject();
            reqParamsJson.put("method", "verifyFace");
            reqParamsJson.put("idcard_name", IDCardName);
            reqParamsJson.put("idcard_number", IdCardNo);
            // Only the method name and the ID card fields are encrypted, with appToken as the key,
            // and they travel as q. The appid and the image are sent in plain form beside it.
            String q = new AESCryptor(appToken).encrypt(reqParamsJson.toString());
            params.put("q", q);
            params.put("appid", appId);
            params.put("image", file);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.HttpListener httpListener = new HttpUtil.HttpListener() {

            @Override
            public void onSuccess(String response) {
                Log.d("Live", "response:" + response);
                VerifyResult result = new VerifyResult();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when code is missing, so such a reply is handled as a
                    // non-success code.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    result.setMsg(msg);
                    result.setCode(code);
                    // Only code 1 carries an encrypted content field. Any other code still reaches
                    // onSuccess, with just code and msg set.
                    if (code == 1) {
                        String content = jsonObject.getString("content");
                        // The reply is decrypted with the same appToken that was used to encrypt
                        // the request.
                        content = new AESCryptor(appToken).decrypt(content);
                        Log.d("Live", "content:" + content);
                        JSONObject contentJson = new JSONObject(content);
                        // A missing verify_result field reads as false.
                        boolean verify_result = contentJson.optBoolean("verify_result");
                        result.setResult(verify_result);
                    }
                    if (listener != null)
                        listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onError(e);
                }
            }

            @Override
            public void onError(java.lang.Exception e) {
                if (listener != null)
                    listener.onError(e);
            }
        };
        // The headers from getHeader send the platform, device and OS release with every request.
        HttpUtil.multiPost(url, getHeader(), params, httpListener);
    }

    private static Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ua", "android");
        // Build.DEVICE gives the device's name and VERSION.RELEASE gives the Android release
        // string, such as "11".
        map.put("device", android.os.Build.DEVICE);
        map.put("version", android.os.Build.VERSION.RELEASE);
        return map;
    }

    /**
     * Each constant maps to the int code put into actionTypeList. The codes are not consecutive:
     * they jump from 4 to 7.
     */
    public enum ActionType {

        NONE(0),

        BLINK(1),

        MOUTH(2),

        POS_YAW(3),

        POS_PITCH(4),

        POS_YAW_LEFT(7),

        POS_YAW_RIGHT(8);

        private int mInterVal = -1;

        ActionType(int interVal) {
            mInterVal = interVal;
        }

        public int getValue() {
            return mInterVal;
        }

    }

    public interface OnVerifyListener {
        /**
         * The success callback receives both the liveness result and the server's verification
         * result, while the failure callback gets an error message together with the liveness
         * result.
         */
        void onVerifySucess(Activity activity, LiveResult result, VerifyResult verifyResult);
        void onVerifyFail(Activity activity, String errorMsg, LiveResult result);
    }
}
