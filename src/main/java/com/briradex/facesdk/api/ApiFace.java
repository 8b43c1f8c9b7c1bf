/*
 * Calls a cloud face-recognition REST service using the values in FaceDetectConfig. A token
 * request stores the access token in the config, and the register, verify and search calls post a
 * Base64 image form to URLs that carry that token. Every request runs asynchronously through
 * HttpRequester and reports through the caller's Callback. The three face calls pass this ApiFace
 * to their response handler. A token must be in the config before the face calls can succeed,
 * because url() reads it at call time.
 */
package com.briradex.facesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.briradex.facesdk.utils.FaceDetectConfig;

import internal.core.network.http.HttpRequester;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸云接口（百度人脸识别 v3 协议）：取 access_token、人脸注册、按用户比对、人脸搜索。
 * 服务地址取 FaceDetectConfig.getDomain()（配置项），不写死地址；token 过期（error_code 110）时
 * 各 ResponseHandler 通过 getBaiduToken 刷新后重试，accessTokenCount 限制刷新次数。
 */
public class ApiFace {

    public interface Callback {
        void onComplete(JSONObject json);

        void onError(String errorMessage);
    }

    public final Context context;
    public final FaceDetectConfig config;
    /**
     * Within these methods only setAccessTokenCount changes this counter; it is public, so code
     * holding this ApiFace can read or change it directly.
     */
    public int accessTokenCount = 0;

    public ApiFace(Context context, FaceDetectConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setAccessTokenCount(int accessTokenCount) {
        this.accessTokenCount = accessTokenCount;
    }

    private String baseUrl() {
        String domain = config.getDomain();
        if (domain == null) {
            return "";
        }
        // Drops one trailing slash so the paths below, which start with '/', do not join into
        // '//'; a null domain gives "" and leaves a bare path.
        return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
    }

    /**
     * 用 client_id / client_secret 取 access_token，成功后存入配置再回调。
     */
    public void getBaiduToken(final Callback callback) {
        String url = baseUrl() + "/oauth/2.0/token?grant_type=client_credentials&client_id="
                + encode(config.getClientId()) + "&client_secret=" + encode(config.getClientSecret());
        HttpRequester.get(url, new HttpRequester.RequestCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns "" for a missing key, so a reply without access_token becomes
                // an error message built from the error and error_description fields.
                String token = response.optString("access_token");
                if (TextUtils.isEmpty(token)) {
                    callback.onError("error:" + response.optString("error") + ", error_description:"
                            + response.optString("error_description"));
                    return;
                }
                // The token is stored before onComplete so any face call made from the callback
                // already builds its URL with the new token.
                config.setBaiDuAccessToken(token);
                callback.onComplete(response);
            }

            @Override
            public void onNetworkError() {
                callback.onError(internal.core.network.http.ResourceStrings.getString(context, "pl_network_error"));
            }
        });
    }

    /**
     * 人脸注册：把图片注册到配置的分组和用户下。
     */
    public void addFaceReg(String image, Callback callback) {
        Map<String, String> form = imageForm(image);
        form.put("group_id", config.getGroupId());
        form.put("user_id", config.getUserId());
        form.put("action_type", "REPLACE");
        HttpRequester.post(url("/rest/2.0/face/v3/faceset/user/add"), form,
                new RegisterResponseHandler(this, callback, config.getUserId()));
    }

    /**
     * 按用户比对：在配置的分组中只与配置的用户比对（人脸验证）。
     */
    public void uidToBaiduSearchFace(String image, Callback callback) {
        Map<String, String> form = imageForm(image);
        form.put("group_id_list", config.getGroupId());
        form.put("user_id", config.getUserId());
        HttpRequester.post(url("/rest/2.0/face/v3/search"), form, new IdentifyResponseHandler(this, callback, image));
    }

    /**
     * 人脸搜索：在配置的分组中找最相似的用户。
     */
    public void searchFaceByJianke(String image, Callback callback) {
        Map<String, String> form = imageForm(image);
        form.put("group_id_list", config.getGroupId());
        form.put("max_user_num", "1");
        HttpRequester.post(url("/rest/2.0/face/v3/search"), form, new SearchResponseHandler(this, callback, image));
    }

    private String url(String path) {
        // The token is read on each call and URL-encoded; encode turns a null token into an empty
        // value rather than failing.
        return baseUrl() + path + "?access_token=" + encode(config.getBaiDuAccessToken());
    }

    private static Map<String, String> imageForm(String image) {
        // A fresh map per request, so the fields each caller adds afterwards never leak into
        // another request.
        Map<String, String> form = new HashMap<String, String>();
        form.put("image", image);
        form.put("image_type", "BASE64");
        form.put("quality_control", "NORMAL");
        form.put("liveness_control", "LOW");
        return form;
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
