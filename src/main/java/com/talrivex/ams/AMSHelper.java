/*
 * Decides whether the native AMS path is enabled for this user and device. install requests remote
 * config through GaeaManager and parses its "ams" object into an AMSConfigBean. Once the result
 * arrives it calls doCheckUpdate, which runs checkIsGray and reports isNativeGray to the listener.
 * A user whose stored username is in the whitelist is enabled; otherwise a hash of the device id
 * is checked against the configured percentage. The single instance holds configBean and
 * isNativeGray between calls.
 */
package com.talrivex.ams;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calvivik.view.EMobileApplication;
import com.talrivex.gaea.GaeaManager;
import com.talrivex.utils.LKDeviceIdUtil;
import com.lorsalin.utils.app.ToastUtil;

public class AMSHelper {

    private static volatile AMSHelper instance = null;

    private AMSConfigBean configBean;

    public boolean isNativeGray = false;

    private AMSHelper() {
    }

    private static String TAG = "AMSHelper";

    public interface OnAmsEnabledListener {
        void onAmsNativeEnabled(boolean enabled);
    }

    public static AMSHelper getInstance() {
        if (instance == null) {
            synchronized (AMSHelper.class) {
                if (instance == null) {
                    instance = new AMSHelper();
                }
            }
        }
        return instance;
    }

    public void install(final OnAmsEnabledListener listener, final Context context) {
        // Cleared first so that a null result or a parse failure leaves no old config behind, and
        // checkIsGray then reports false.
        configBean = null;
        GaeaManager.getInstance().requestGaeaData("luckypartnerapi.oa.android.config", context, new GaeaManager.OnGaeaRequestListener() {
            @Override
            public void result(String result) {
                try {
                    Log.d(TAG, "request data: " + result);
                    if (result != null) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        JSONObject amsObject = jsonObject.getJSONObject("ams");
                        configBean = amsObject.toJavaObject(AMSConfigBean.class);
                        Log.d(TAG, "configBean: " + configBean);
                    }
                } catch (Exception e) {
                    ToastUtil.showLongMsg(context, "AMS配置解析失败: " + e.getMessage());
                }
                // Runs outside the try, so the listener is told even when parsing failed,
                // including when the "ams" object is missing.
                doCheckUpdate(listener);
            }
        });
    }

    private void doCheckUpdate(OnAmsEnabledListener listener) {
        checkIsGray();
        if (listener != null) {
            listener.onAmsNativeEnabled(isNativeGray);
        }
    }

    private void checkIsGray() {
        isNativeGray = false;
        if (configBean == null) {
            return;
        }

        String empId = EMobileApplication.mPref.getString(
                "username", "");
        if (configBean.users != null
                && configBean.users.contains(empId)) {
            isNativeGray = true;
        }

        String deviceId = LKDeviceIdUtil.getDeviceId(EMobileApplication.mApplication);
        // Without a device id the percentage check is skipped, but a whitelist match set above
        // still stands.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        int hash = deviceId.hashCode();
        // Maps the hash into 1..99 and compares it with percent. Example: hash -1234 gives 1234 %
        // 99 = 46, plus 1 is 47, so a percent of 30 leaves it off. Hash 100 gives 2, which turns
        // it on.
        if (!isNativeGray && (Math.abs(hash) % 99 + 1) <= configBean.percent) {
            isNativeGray = true;
        }
        Log.d("AMSHelper", "isNativeGray: " + isNativeGray);
    }


}
