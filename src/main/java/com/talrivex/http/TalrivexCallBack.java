/*
 * Result callback for OkHttpManager GET requests: raw body on success, throwable on failure.
 */
package com.talrivex.http;

public interface TalrivexCallBack {
    void onSuccess(String result);

    void onError(Throwable error);
}
