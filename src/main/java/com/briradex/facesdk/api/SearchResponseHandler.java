/*
 * Turns the HTTP reply to a face search into a call on the caller's ApiFace.Callback, using the
 * same code mapping as the identify handler. Code 0 parses the result, and 222210 reports the
 * registrations-exceeded string. Code 110 refreshes the token and retries through
 * SearchTokenRetryCallback. Any other code is reported with its error_msg.
 */
package com.briradex.facesdk.api;

import internal.core.network.http.HttpRequester;
import internal.core.network.http.ResourceStrings;
import internal.core.face.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponseHandler implements HttpRequester.RequestCallback {
    public final ApiFace apiFace;
    public final ApiFace.Callback callback;
    public final String uid;

    public SearchResponseHandler(ApiFace apiFace, ApiFace.Callback callback, String uid) {
        this.apiFace = apiFace;
        this.callback = callback;
        this.uid = uid;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response == null || response.length() == 0) {
            this.callback.onError("null respone");
            return;
        }
        Logger.log("Baidu  人脸搜索 =" + response.toString());
        // result is read as text and re-parsed, so it works whether the server nests it as an
        // object or encodes it as a string.
        if (response.optInt("error_code") == 0 && response.optString("result") != null) {
            try {
                JSONObject resultJson = new JSONObject(response.optString("result"));
                this.callback.onComplete(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (222210 == response.optInt("error_code")) {
            this.callback.onError(ResourceStrings.getString(this.apiFace.context, "pl_face_number_registrations_exceeded_maximum"));
        } else if (110 == response.optInt("error_code")) {
            // Example: with accessTokenCount at 4 a refresh still runs and the count becomes 5, so
            // the next 110 on this ApiFace goes to onError.
            if (this.apiFace.accessTokenCount <= 4) {
                this.apiFace.accessTokenCount++;
                this.apiFace.getBaiduToken(new SearchTokenRetryCallback(this));
            } else {
                this.callback.onError("error_code:" + response.optInt("error_code") + ", error_msg:" + response.optString("error_msg"));
            }
        } else {
            this.callback.onError("error_code:" + response.optInt("error_code") + ", error_msg:" + response.optString("error_msg"));
        }
    }

    @Override
    public void onNetworkError() {
        this.callback.onError(ResourceStrings.getString(this.apiFace.context, "pl_network_error"));
    }
}
