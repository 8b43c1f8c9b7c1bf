/*
 * OkHttp interceptor that adds headers to every outgoing request. On each call it asks every
 * IHeaderValue for its current value and keeps only non-empty ones. It sets them on a copy of the
 * request and passes that copy down the chain, so values can change between requests.
 */
package com.lorsalin.base.lchttp.header;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    /**
     * The constructor overwrites this initial map; a null map is accepted and adds no headers.
     */
    private Map<String, IHeaderValue> mHeaderValueMap = new ArrayMap<>();

    public HeaderInterceptor(Map<String, IHeaderValue> headerValueMap) {
        mHeaderValueMap = headerValueMap;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        Map<String, String> headerMap = new ArrayMap<>();
        if (mHeaderValueMap != null) {
            for (Map.Entry<String, IHeaderValue> entry : mHeaderValueMap.entrySet()) {
                String hValue = entry.getValue().getHeader();
                // Null or empty values are skipped, so an existing header with that name stays
                // unchanged.
                if (!TextUtils.isEmpty(hValue)) {
                    headerMap.put(entry.getKey(), hValue);
                }
            }
        }
        // Headers built here replace same-named ones; the original request's other headers are kept.
        for (Map.Entry<String, String> h : headerMap.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        Request request = builder.build();
        return chain.proceed(request);
    }
}
