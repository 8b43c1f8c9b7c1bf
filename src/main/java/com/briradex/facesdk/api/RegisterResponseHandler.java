/*
 * Handles the HTTP reply to a face-registration request, checking error codes before any parsing
 * and returning early on each failure, so only error_code 0 reaches the result parse. On 110 it
 * asks ApiFace for a new token through a RegisterTokenRetryCallback, which calls addFaceReg again
 * with the same userId and callback.
 */
package com.briradex.facesdk.api;

import internal.core.network.http.HttpRequester;
import internal.core.network.http.ResourceStrings;
import internal.core.face.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseHandler implements HttpRequester.RequestCallback {
    public final ApiFace apiFace;
    public final ApiFace.Callback callback;
    public final String userId;

    public RegisterResponseHandler(ApiFace apiFace, ApiFace.Callback callback, String userId) {
        this.apiFace = apiFace;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The log comes before the null check, so a missing reply is logged as the text null.
        Logger.log("Baidu 人脸注册 =" + response);
        if (response == null || response.length() == 0) {
            this.callback.onError("null respone");
            return;
        }
        // 222210 reports the registrations-exceeded message and returns without parsing the result.
        if (222210 == response.optInt("error_code")) {
            this.callback.onError(ResourceStrings.getString(this.apiFace.context, "pl_face_number_registrations_exceeded_maximum"));
            return;
        } else if (110 == response.optInt("error_code")) {
            // The refresh budget is the accessTokenCount shared on ApiFace, so refreshes spent by
            // the identify or search handlers count against registration too.
            if (this.apiFace.accessTokenCount <= 4) {
                this.apiFace.accessTokenCount++;
                this.apiFace.getBaiduToken(new RegisterTokenRetryCallback(this));
            } else {
                this.callback.onError("error_code:" + response.optInt("error_code") + ", error_msg:" + response.optString("error_msg"));
            }
            // On 110 nothing is parsed; the outcome is left to the retry, or reported once the budget is spent.
            return;
        } else if (response.optInt("error_code") != 0 || response.optString("result") == null) {
            this.callback.onError("error_code:" + response.optInt("error_code") + ", error_msg:" + response.optString("error_msg"));
            return;
        }
        // 成功时解析 result
        try {
            // optString returns the result as text, whether it was sent as a nested object or as a
            // string, and it is parsed back into a JSONObject.
            JSONObject resultJson = new JSONObject(response.optString("result"));
            this.callback.onComplete(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkError() {
        this.callback.onError(ResourceStrings.getString(this.apiFace.context, "pl_network_error"));
    }
}
