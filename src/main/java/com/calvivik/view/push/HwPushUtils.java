/*
 * Bridges the HMS push kit to the app. It reads the extras of an intent opened from a push
 * notification and, when they carry a push link or a target id, builds a PushAction that it hands
 * to PushActionManager and marks as front, ready to be started there. The two token methods each
 * run on a new background thread. Each reads the app id from the AGConnect services configuration
 * under "client/app_id" and requests or deletes the HCM token for it, and results and failures are
 * only logged.
 */
package com.calvivik.view.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calvivik.view.util.LogUtils;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.util.Set;

public class HwPushUtils {

    public static final String TAG = "HwPush";

    /**
     * 获取初始化时携带的pushMessage，并交给PushActionManager
     */
    public static void getHwPushIntentData(Intent intent) {
        // Any exception while reading the intent is caught and printed, so a malformed
        // notification never reaches the caller.
        try {
            LogUtils.showErrorLog(TAG, "start getHwPushIntentData");

            if (intent != null) {
                String msgId = intent.getStringExtra("_push_msgid");
                String cmdType = intent.getStringExtra("_push_cmd_type");
                // A missing notification id reads as -1.
                int notifyId = intent.getIntExtra("_push_notifyid", -1);

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    LogUtils.showErrorLog(TAG, "receive data from bundle = " + bundle.toString());

                    // Only these two keys mark the extras as a push to act on; any other intent is
                    // only logged.
                    if (bundle.containsKey("push_link") || bundle.containsKey("targetId")) {
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            // Keys containing "_push_notifyid" hold an int, so they are read with
                            // getInt and turned into text; every other key is read as a string.
                            boolean isInt = key.contains("_push_notifyid");
                            String content = "";

                            // A value of an unexpected type must not stop the loop; on failure
                            // content stays "" and the key is still logged.
                            try {
                                content = isInt ? content + bundle.getInt(key) : bundle.getString(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtils.showErrorLog(TAG, "receive data from push, key = " + key + ", content = " + content);
                        }

                        String push_link = bundle.getString("push_link", "");
                        PushAction action = new PushAction();
                        action.setTargetId(bundle.getString("targetId", ""));
                        action.setTargetType(bundle.getString("targetType", ""));
                        action.setPush_link(push_link);

                        // init runs first because it calls clearAction, which resets the front
                        // flag; setting front afterwards leaves the action ready for
                        // startPushAction.
                        PushActionManager.getInstance().init(action);
                        PushActionManager.getInstance().setFront(true);
                        LogUtils.showErrorLog(TAG, "PushActionManager init " + action.toString());
                    }
                }
                LogUtils.showErrorLog(TAG, "receive data from push, msgId = " + msgId + ", cmd = " + cmdType + ", notifyId = " + notifyId);
            } else {
                LogUtils.showErrorLog(TAG, "intent is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getToken(final Context context) {
        Log.i(TAG, "get token: begin");
        // 需要创建新线程调用getToken方法。同步调用，返回token
        new Thread() {
            @Override
            public void run() {
                // The token call blocks, hence the new thread; any exception, including a missing
                // config value, is logged rather than thrown.
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    // With scope "HCM" the token comes back synchronously; an empty result is
                    // simply not logged as success.
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    HmsMessaging.getInstance(context).setAutoInitEnabled(true);
                    if(!TextUtils.isEmpty(token)) {
                        Log.i(TAG,"get token: success");
                    }
                } catch(Exception e) {
                    Log.i(TAG,"getToken failed, " + e);
                }
            }
        }.start();
    }

    //注销设备token
    public static void deleteToken(final Context context) {
        //需要异步线程中被调用。
        new Thread() {
            @Override
            public void run() {
                // Only ApiException is caught here.
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                    Log.i(TAG, "deleteToken success.");
                } catch (ApiException e) {
                    Log.e(TAG, "deleteToken failed." + e);
                }
            }
        }.start();
    }

}
