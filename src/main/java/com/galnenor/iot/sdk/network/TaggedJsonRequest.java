/*
 * Extends Volley's JSON object request so that each parsed response carries the caller's tag under
 * the key "tag". When a token is given, it sends a Cookie header built from the utility's token
 * prefix and that token. It also turns network failures into localized messages. VolleyRequestUtil
 * builds each instance and supplies both the token prefix and the context whose resources hold the
 * error strings. On failure, the RequestErrorListener is told through onRequestError with the same
 * tag that the responses carry.
 */
package com.galnenor.iot.sdk.network;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnenor.iot.sdk.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TaggedJsonRequest extends JsonObjectRequest {


    final String token;
    final RequestErrorListener listener;
    final String tag;
    /**
     * Supplies tokenParam for the Cookie header and the context used to look up error strings.
     */
    final VolleyRequestUtil requestUtil;



    TaggedJsonRequest(VolleyRequestUtil requestUtil, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String token, String tag, RequestErrorListener requestErrorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.requestUtil = requestUtil;
        this.token = token;
        this.tag = tag;
        this.listener = requestErrorListener;

    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // put overwrites the "tag" key already set in parseNetworkResponse with the same value; a
        // null response is passed on unchanged.
        if(response != null){
            try {
                response.put("tag", tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.deliverResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With a non-empty token, the returned map replaces the default headers and holds only the
        // Cookie. For example, prefix "client_token=" and token "abc" give "client_token=abc".
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Cookie", requestUtil.tokenParam + token);
            return map;
        }
        return super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        Log.e("VolleyRequestUtil", "parseNetworkError: error= "+volleyError );
        Resources resources = requestUtil.context.getResources();
        // The first matching type wins. NoConnectionError is a subclass of NetworkError in Volley,
        // so it must be tested before it. Any error that matches none of these types gets the
        // generic string.
        String msg = volleyError instanceof TimeoutError?resources.getString(R.string.error_timeout):
                volleyError instanceof NoConnectionError?resources.getString(R.string.error_no_connection):
                        volleyError instanceof AuthFailureError?resources.getString(R.string.error_auth_failure):
                                volleyError instanceof ServerError?resources.getString(R.string.error_server):
                                        volleyError instanceof NetworkError?resources.getString(R.string.error_network):
                                                volleyError instanceof ParseError?resources.getString(R.string.error_parse):
                                                        resources.getString(R.string.error_other);
        // This runs in Volley's parse step on its network thread, before the error listener gets
        // the error, which is returned unchanged.
        listener.onRequestError(tag,msg);
        return volleyError;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if(response != null){
            try {
                // Decodes the body with the charset from the response headers, falling back to
                // UTF-8. It is parsed as a JSON object so the tag can be added before the cache
                // headers are attached.
                String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"utf-8"));
                JSONObject json = new JSONObject(jsonStr);
                json.put("tag",tag);
                return Response.success(json,HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the response is null or when decoding or JSON parsing throws.
        return null;
    }
}
