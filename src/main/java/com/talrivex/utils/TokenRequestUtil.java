/*
 * Fetches a third-party free-login URL for the stored username. It reads the username, optionally
 * shows a ProgressDialog, builds a JSON request, encrypts and signs it into GET parameters, sends
 * it through OkHttpManager, then decrypts and parses the reply into FreeLoginTokenResponse. Every
 * failure goes through handleError, which dismisses the dialog when one is given and calls onError
 * with the caller's callbackURL. The callback may be null, in which case outcomes are dropped.
 */
package com.talrivex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvivik.view.EMobileApplication;
import com.google.gson.Gson;
import com.talrivex.bean.FreeLoginTokenResponse;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.http.TalrivexCallBack;
import com.talrivex.http.OkHttpManager;
import com.talrivex.http.security.HttpAesCrypto;
import com.talrivex.http.security.HttpSignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRequestUtil {

    private static final String TAG = "TokenRequestUtil";

    /**
     * onSuccess receives the login URL and whether it should open in the system browser; onError
     * echoes back the callbackURL that was passed in.
     */
    public interface TokenRequestCallback {
        void onSuccess(String loginUrl, boolean isExternalBrowser);
        void onError(String error, String callbackURL);
    }

    /**
     * 按公共逻辑请求第三方免登录token
     */
    public static void requestThirdFreeLoginToken(Context context,
                                                 String callbackURL,
                                                 TokenRequestCallback callback,
                                                 boolean showLoading) {
        // Uses "请求中" as the default loading text.
        requestThirdFreeLoginToken(context, callbackURL, callback, showLoading, "请求中");
    }

    /**
     * 按公共逻辑请求第三方免登录token（支持自定义 loading 文案）
     */
    public static void requestThirdFreeLoginToken(Context context,
                                                  String callbackURL,
                                                  TokenRequestCallback callback,
                                                  boolean showLoading,
                                                  String loadingMessage) {
        String userName = EMobileApplication.mPref.getString("username", "");
        Log.d(TAG, "userName: " + userName + "  callbackURL：" + callbackURL);
        // When the username is missing, no dialog is shown, no request is sent, and onError fires
        // at once.
        if (TextUtils.isEmpty(userName)) {
            if (callback != null) {
                callback.onError("员工工号空，无法获取token", callbackURL);
            }
            return;
        }
        ProgressDialog loadingDialog = null;
        if (showLoading) {
            // ProgressDialog needs a Context that can show windows, such as an Activity, whenever
            // showLoading is true.
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.show();
        }
        // The dialog, or null, travels with the request so that every outcome can dismiss it.
        executeTokenRequest(userName, callbackURL, callback, loadingDialog);
    }

    private static void executeTokenRequest(String userName,
                                         String callbackURL,
                                         TokenRequestCallback callback,
                                         ProgressDialog loadingDialog) {
        // Runs before any encryption or signing in this request.
        HttpAesCrypto.setSignKey(EnvConfig.apiGateway.getSecretKey());
        // Holds the three request params q, cid and sign.
        Map<String, String> params = new HashMap<>(4);
        try {
            // The request body is {"empNo": username, "callBackUrl": callbackURL}, sent encrypted
            // as q.
            JSONObject obj = new JSONObject();
            obj.put("empNo", userName);
            obj.put("callBackUrl", callbackURL);
            String request = obj.toString();
            params.put("q", HttpAesCrypto.encrypt(request));
            params.put("cid", "610100");
            // The sign covers the cid "610100", an empty string, the encrypted payload and 1.
            params.put("sign", HttpSignUtils.getSign("610100", "", HttpAesCrypto.encrypt(request), 1));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            handleError("参数加密失败：" + e.getMessage(), callbackURL, callback, loadingDialog);
            return;
        }
        String url = DomainConfig.getLuckyentWechatAPIURL() + "/resource/entwechat/thirdFreeLogin";
        OkHttpManager okHttpManager = OkHttpManager.getInstance();
        okHttpManager.get(params, url, "", new TalrivexCallBack() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed first, so the error paths below pass null instead of
                // dismissing it again.
                dismissLoading(loadingDialog);
                try {
                    String originData = HttpAesCrypto.decrypt(response);
                    FreeLoginTokenResponse loginTokenResponse = new Gson().fromJson(originData, FreeLoginTokenResponse.class);
                    Log.d(TAG, " onSuccess: " + loginTokenResponse);
                    // Success requires code == 1 and a non-null content; anything else reports the
                    // server msg, or "未知错误" when the reply parsed to null.
                    if (loginTokenResponse != null && loginTokenResponse.code == 1 && loginTokenResponse.content != null) {
                        String loginUrl = loginTokenResponse.content.loginUrl;
                        if (TextUtils.isEmpty(loginUrl)) {
                            handleError("跳转链接不能为空！", callbackURL, callback, null);
                        } else {
                            // A plain substring check: a URL containing the system-browser marker,
                            // such as "...&lkcoffee_client_use_system_browser=1", makes this true.
                            boolean useSystem = loginUrl.contains("lkcoffee_client_use_system_browser=1");
                            if (callback != null) {
                                callback.onSuccess(loginUrl, useSystem);
                            }
                        }
                    } else {
                        String msg = loginTokenResponse != null ? loginTokenResponse.msg : "未知错误";
                        handleError(msg, callbackURL, callback, null);
                    }
                } catch (Exception e) {
                    // Catches decrypt and JSON parsing errors, and also exceptions thrown from
                    // callback.onSuccess, which then also lead to onError.
                    handleError("转换异常：" + e.getMessage(), callbackURL, callback, null);
                }
            }

            @Override
            public void onError(Throwable t) {
                dismissLoading(loadingDialog);
                // Network failures are reported with a "请求异常：" prefix.
                handleError("请求异常：" + t.getMessage(), callbackURL, callback, null);
            }
        });
    }

    /**
     * Accepts a null dialog or callback, so every error path can call it.
     */
    private static void handleError(String error, String callbackURL, TokenRequestCallback callback, ProgressDialog loadingDialog) {
        dismissLoading(loadingDialog);
        if (callback != null) {
            callback.onError(error, callbackURL);
        }
    }

    private static void dismissLoading(ProgressDialog loadingDialog) {
        // The isShowing check skips dialogs that are already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
