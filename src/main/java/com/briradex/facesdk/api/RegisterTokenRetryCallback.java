/*
 * Resumes registration after a token refresh: success reruns addFaceReg with the handler's userId
 * and callback, and a failed refresh passes its message to that callback's onError.
 */
package com.briradex.facesdk.api;

import org.json.JSONObject;

public class RegisterTokenRetryCallback implements ApiFace.Callback {
    public final RegisterResponseHandler responseHandler;

    public RegisterTokenRetryCallback(RegisterResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onComplete(JSONObject json) {
        this.responseHandler.apiFace.addFaceReg(responseHandler.userId, responseHandler.callback);
    }

    @Override
    public void onError(String errorMessage) {
        this.responseHandler.callback.onError(errorMessage);
    }
}
