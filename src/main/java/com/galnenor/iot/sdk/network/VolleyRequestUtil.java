/*
 * Process-wide holder of a Volley queue that posts JSON bodies through TaggedJsonRequest to a base
 * URL read from shared preferences. The first getInstance call fixes the context and the queue;
 * later calls return that instance and ignore their arguments. Before adding a new request, each
 * send clears the queue's cache and cancels requests with the same tag.
 */
package com.galnenor.iot.sdk.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class VolleyRequestUtil {
    private static VolleyRequestUtil instance;

     /**
      * Cookie name prefix that TaggedJsonRequest puts in front of the token.
      */
     String tokenParam;

    private final String logTag = "VolleyRequestUtil";
    private final String algorithm = "AES";
    private final String transformation = "AES/CBC/NoPadding";
    private final String iv = "0000000000000000";
    private RequestQueue requestQueue;

    Context context;

    /**
     * Per-attempt timeout, in milliseconds, used by the retry policy.
     */
    private  static int timeoutMs = 20000;

    private VolleyRequestUtil(Context context, RequestQueue requestQueue){
        this.context = context;
        this.requestQueue = requestQueue;
        tokenParam = "client_token=";
    }


    /**
     * Double-checked creation under the class lock; the arguments of any call after the first have
     * no effect.
     */
    public static VolleyRequestUtil getInstance(Context context, RequestQueue requestQueue){
        if(instance == null){
            synchronized (VolleyRequestUtil.class){
                if(instance == null){
                    instance = new VolleyRequestUtil(context,requestQueue);
                }
            }
        }
        return instance;
    }

    public void sendRequest(String path, String tag, String token, JSONObject body, Response.Listener<JSONObject> listener, RequestErrorListener requestErrorListener){
        // Cancelling by tag means a new request supersedes any pending request that has the same
        // tag.
        requestQueue.getCache().clear();
        requestQueue.cancelAll(tag);
        // secretKey is only derived when token is non-null and at least 8 characters long.
        String secretKey = (token != null && token.length() >= 8) ? token.substring(0,8)+token.substring(token.length()-8,token.length()) : null;
        // The path is appended to the "base_url" preference as is, so one of the two must supply
        // the separating slash.
        String url2 = context.getSharedPreferences("mmc_sdk_sp", Context.MODE_PRIVATE).getString("base_url", null);

        // A missing or empty preference shows a short toast and falls back to a fixed test base
        // URL.
        if(TextUtils.isEmpty(url2)){
            Toast.makeText(context.getApplicationContext(), "未获取到设置的URL，使用默认的测试URL",
                    Toast.LENGTH_SHORT).show();
            url2 = "http://iottest.example";
        }
        JsonObjectRequest request = new TaggedJsonRequest(this, Request.Method.POST, url2+path, body, listener,requestErrorListener,token,tag, requestErrorListener);
        request.setTag(tag);
        // Zero retries and a backoff multiplier of 1 give each request a single attempt of 20000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,1.0f));
        requestQueue.add(request);
    }

}
