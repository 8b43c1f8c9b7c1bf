/*
 * Sends GET requests through one shared OkHttp client and delivers results to a TalrivexCallBack
 * through a Handler. get builds the full query URL from a base, a path and parameters. originGet
 * adds the gateway header and enqueues the call asynchronously. OkHttp runs its callbacks on a
 * worker thread, so every outcome is posted to the handler and the callback runs on the thread the
 * handler is bound to.
 */
package com.talrivex.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.http.exception.NetErrorException;
import com.talrivex.http.security.HttpAesCrypto;
import com.talrivex.lka.agw.ApiGateway;

import io.sentry.android.okhttp.SentryOkHttpInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
    private static final String TAG = "OkHttpManager";

    private static OkHttpManager okHttpManager;

    /**
     * The constructor replaces this default client with a derived one that has 10-second connect,
     * read and write timeouts and the Sentry interceptor; newBuilder shares the original's
     * connection pool and dispatcher.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    private OkHttpManager() {
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new SentryOkHttpInterceptor())
                .build();

        // The no-argument Handler constructor binds to the Looper of the current thread, so the
        // first getInstance call must come from a thread with a Looper, otherwise Android throws a
        // RuntimeException; callbacks later run on that thread.
        handler = new MyHandler();

    }

    public static OkHttpManager getInstance() {

        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (okHttpManager == null) {
            synchronized (OkHttpManager.class) {
                if (okHttpManager == null) {
                    okHttpManager = new OkHttpManager();
                }
            }
        }

        return okHttpManager;
    }

    private MyHandler handler;

    /**
     * get方式
     *
     * @param params   请求参数
     * @param interUrl http://api.example/order/test
     * @param callBack 响应回调
     */
    public void get(Map<String, String> params, String currentUrl, String interUrl, TalrivexCallBack callBack) {

        StringBuilder requestUrl = new StringBuilder();
        // An empty or null currentUrl falls back to the union adapter URL. For example, params
        // {a=1, b=2} and interUrl "order/test" give "<base>order/test?a=1&b=2&" before trimming.
        // Pairs follow the map's iteration order and values are appended as given.
        requestUrl.append(TextUtils.isEmpty(currentUrl) ? DomainConfig.getUnionAdapterUrl() : currentUrl).append(interUrl).append("?");
        //拿到所有参数key
        Set<String> keys = params.keySet();
        for (String key : keys) {
            requestUrl.append(key).append("=").append(params.get(key)).append("&");
        }
        // Only a non-empty map has a trailing "&" to drop; with no params the URL ends in a bare
        // "?".
        if (params.size() > 0) {
            requestUrl.deleteCharAt(requestUrl.length() - 1);
        }
        originGet(requestUrl.toString(), callBack);
    }

    /**
     * get方式
     *
     * @param params   请求参数
     * @param interUrl http://api.example/order/test
     * @param callBack 响应回调
     */

    public void get(Map<String, String> params, String interUrl, TalrivexCallBack callBack) {
        get(params, null, interUrl, callBack);
    }

    /**
     * get方式
     *
     * @param interUrl 请求地址
     * @param callback 响应回调
     */
    private void originGet(String interUrl, final TalrivexCallBack callback) {

        Log.v(TAG, "originGet: " + interUrl);
        // The gateway is read from EnvConfig on every request, so its AKV header value reflects
        // the current environment.
        ApiGateway gateway = EnvConfig.apiGateway;


        Request request = new Request.Builder().url(interUrl)
                //添加网关要求的头部
                .addHeader("X-LK-AKV", gateway.getAkv())
                .build();

        // enqueue returns immediately; the OkHttp callbacks below run off the caller's thread,
        // hence each branch posts to handler.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(TAG, "onResponse: " + response.toString());
                if (response.isSuccessful()) {
                    try {
                        final String result = response.body().string();
                        Log.v(TAG, "onResponse: " + result);

                        // The decrypted text is only logged; the callback receives the raw body in
                        // result. A body that fails to read or decrypt falls into the catch below
                        // and is reported as a NetErrorException.
                        String decrypt = HttpAesCrypto.decrypt(result);
                        Log.v(TAG, "onResponse解析后: " + decrypt);

                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new NetErrorException("网络错误"));
                                }
                            });
                        }
                    } finally {
                        // The finally block closes the body on both the success path and the
                        // exception path.
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                } else {
                    // A non-2xx status produces the same NetErrorException message as a parse
                    // failure, so callers cannot tell the two apart.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new NetErrorException("网络错误"));
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Adds no message handling of its own; the class only uses post.
     */
    public static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
