/*
 * Base Flowable subscriber that requests a fixed number of items on subscribe and logs every
 * error, passing FlowableException errors on to onFailure as a code and a message.
 */
package com.calvivik.view.common;

import com.calvivik.view.util.LogUtil;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

public abstract class CommonSubscriber<T> implements FlowableSubscriber<T> {

    private static final String TAG = "CommonSubscriber";
    private long mRequest;

    protected CommonSubscriber() {
        // Without an argument, two items are requested.
        this(2L);
    }

    protected CommonSubscriber(long request) {
        mRequest = request;
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        subscription.request(mRequest);
    }

    @Override
    public void onError(Throwable t) {
        LogUtil.e(TAG, t.toString());
        // Only FlowableException carries a code, so other throwables are logged here and never
        // reach onFailure.
        if (t instanceof FlowableException) {
            FlowableException flowableException = (FlowableException) t;
            onFailure(flowableException.getCode(), flowableException.getMessage());
        }
    }

    protected void onFailure(String code, String message) {
        LogUtil.e(TAG, code + " -> " + message);
    }

    @Override
    public void onComplete() {

    }
}
