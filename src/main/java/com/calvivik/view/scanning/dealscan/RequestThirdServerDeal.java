/*
 * Requests the URL passed as the fourth argument through the app's HTTP client in an async task,
 * then reports the outcome with a toast and finishes the activity.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;
import android.text.TextUtils;

import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.scanning.IScanDeal;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 请求 action_setting 中给出的第三方服务地址，并提示请求结果。
 */

public class RequestThirdServerDeal implements IScanDeal {

    @Override
    public void deal(final Activity activity, String mQrResult, String server, final String mTargetUrl, int mCameraType) {
        // With no URL the method returns at once, without a toast and without finishing the
        // activity.
        if (TextUtils.isEmpty(mTargetUrl)) {
            return;
        }
        EMobileTask.doAsync(activity, null, "", new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return EMobileHttpClient.getInstance(activity).getAndGetJson(mTargetUrl);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                    // The returned JSON is not inspected: any response delivered here counts as
                    // success.
                    ActivityUtil.DisplayToast(activity, "服务请求成功");
                    activity.finish();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Failures are shown as a toast and the activity is finished, the same ending as
                // success.
                ExceptionWorkAndToast.ExceptionToast(activity, e);
                activity.finish();
            }
        });
    }


}
