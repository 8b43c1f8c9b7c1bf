/*
 * An OkHttp interceptor that logs each request and response through HttpLog at a chosen level of
 * detail. BASIC logs the request line and the status line with elapsed time, HEADERS adds every
 * header, and BODY adds both bodies, with the response body pretty-printed by JsonUtil. NONE
 * passes the request through untouched. The level is volatile, so a change made on another thread
 * is seen by the calls that follow.
 */
package com.lorsalin.base.lchttp;

import com.lorsalin.base.lchttp.util.HttpLog;
import com.lorsalin.base.lchttp.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 请求日志, 按Level输出(经HttpLog, 未开启日志时不输出)
 */
public class LogInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile Level level = Level.NONE;

    public LogInterceptor setLevel(Level level) {
        // Null is stored as NONE so intercept never compares against null.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        HttpLog.d("--> " + request.method() + " " + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is written into a memory buffer so it can be read as text. The request sent
            // on still carries the same body object, which is written again when the call goes
            // out.
            requestBody.writeTo(buffer);
            HttpLog.d(buffer.readString(charset(requestBody.contentType())));
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            HttpLog.d("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        HttpLog.d("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null) {
            BufferedSource source = responseBody.source();
            // Pulls the whole response into the source's buffer. Reading from a clone leaves that
            // buffer intact, so the caller can still consume the body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            HttpLog.d(JsonUtil.formatJson(buffer.clone().readString(charset(responseBody.contentType()))));
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            HttpLog.d(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charset(MediaType contentType) {
        // Falls back to UTF-8 when there is no content type or the content type names no charset.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        return charset == null ? UTF8 : charset;
    }
}
