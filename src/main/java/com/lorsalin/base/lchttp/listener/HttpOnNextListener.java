/*
 * Callback for one request's outcome: subclasses must handle the result, while errors are logged
 * by default and cancellation and Observable delivery do nothing.
 */
package com.lorsalin.base.lchttp.listener;

import com.lorsalin.base.lchttp.util.HttpLog;

import io.reactivex.Observable;

public abstract class HttpOnNextListener<T> {
    /**
     * 成功后的回调方法
     */
    public abstract void onNext(T data);

    /**
     * 失败或者错误方法
     */
    public void onError(Throwable e) {
        HttpLog.d(e.getMessage());
    }

    /**
     * 取消
     */
    public void onCancel() {
    }

    public void onNext(Observable e) {
    }
}
