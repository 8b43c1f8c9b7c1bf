/*
 * Bridges a token refresh back to the identify request: on success it reruns uidToBaiduSearchFace
 * with the handler's uid and callback, and on failure it forwards the message to that callback.
 */
package com.briradex.facesdk.api;

import org.json.JSONObject;

public class IdentifyTokenRetryCallback implements ApiFace.Callback {
    public final IdentifyResponseHandler responseHandler;

    public IdentifyTokenRetryCallback(IdentifyResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onComplete(JSONObject json) {
        this.responseHandler.apiFace.uidToBaiduSearchFace(responseHandler.uid, responseHandler.callback);
    }

    @Override
    public void onError(String errorMessage) {
        this.responseHandler.callback.onError(errorMessage);
    }
}
