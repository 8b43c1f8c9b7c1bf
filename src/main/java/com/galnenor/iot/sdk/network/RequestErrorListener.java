/*
 * Error callback for tagged requests, given the request's tag and a readable message.
 */
package com.galnenor.iot.sdk.network;

import com.android.volley.Response;

public interface RequestErrorListener extends Response.ErrorListener {
    void onRequestError(String tag, String msg);
}
