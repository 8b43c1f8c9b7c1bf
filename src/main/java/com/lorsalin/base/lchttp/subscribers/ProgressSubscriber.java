/*
 * Bridges an RxJava request stream to the request's HttpOnNextListener and an optional
 * HttpManager.NetListener. onSubscribe keeps the Disposable and, when a NetListener exists,
 * records the start time and reports the start. onNext passes the value to the listener and then
 * reports success with the elapsed milliseconds. onError notifies the request, reports the failure
 * and hands the listener an ApiException, and onCancelProgress disposes the stream, relying on
 * onSubscribe having run first.
 */
package com.lorsalin.base.lchttp.subscribers;

import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.dns.DNSManager;
import com.lorsalin.base.lchttp.exception.APIExceptionConst;
import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.httpenum.CodeEnum;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.util.HttpLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ProgressSubscriber<T> implements Observer<T> {

    private HttpOnNextListener mSubscriberOnNextListener;
    private BaseApiRequest baseApiRequest;

    private HttpManager.NetListener mNetListener;
    private Disposable mDisposable;

    private long requestStartTime;
    //是否显示进度,默认显示
    private boolean showPorgress = true;

    /**
     * The business listener is read from the request once, here, so a later setListener on the
     * request does not reach this subscriber.
     */
    public ProgressSubscriber(BaseApiRequest api, HttpManager.NetListener netListener) {
        this.baseApiRequest = api;
        this.mSubscriberOnNextListener = api.getListener();
        this.mNetListener = netListener;
    }

    @Override
    public void onError(Throwable e) {
        // Anything thrown while handling the error, callbacks included, is logged and swallowed so
        // it does not propagate out of the Rx error path.
        if (e != null) {
            try {
                errorDo(e);
            } catch (Throwable throwable) {
                HttpLog.wtf(throwable);
            }
        }
    }

    private void errorDo(Throwable e) {
        // The request hears of the error first, then the NetListener, and the business listener
        // last.
        baseApiRequest.onError(e);

        if (mNetListener != null) {
            mNetListener.requestFail(baseApiRequest.getUrlPath(), System.currentTimeMillis() - requestStartTime, e);
        }
        if (e instanceof ApiException) { //业务异常
            ApiException httpException = (ApiException) e;
            // A response code equal to CodeEnum.JSON_EXCE's triggers DNSManager.initHosts with the
            // request's context before reporting.
            if (httpException.getOutputCode() == CodeEnum.JSON_EXCE.mCode) {
                DNSManager.initHosts(baseApiRequest.getContext());
            }
            String eventId = String.valueOf(System.currentTimeMillis());
            if (mNetListener != null) {
                mNetListener.busiException(false, "busi_error", null, eventId, httpException.getMsg(), eventId);
            }
            HttpLog.d(httpException.getMsg());

        } else {
            HttpLog.wtf(e);

            if (mNetListener != null) {
                mNetListener.networkException("network_error", e);
            }

            //系统异常
            CodeEnum codeEnum = CodeEnum.switchEnum(e.getClass().getSimpleName());
            e = new ApiException(APIExceptionConst.NETWORK_OTHER_ERROR, codeEnum.mDesc, null, codeEnum.mCode, e.toString());
        }

        if (mSubscriberOnNextListener != null) {
            //回调给业务使用
            mSubscriberOnNextListener.onError(e);
        }

    }

    @Override
    public void onSubscribe(Disposable d) {
        this.mDisposable = d;
        if (mNetListener != null) {
            requestStartTime = System.currentTimeMillis();
            mNetListener.requestStart(baseApiRequest.getUrlPath());
        }
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            // A throwing business callback is logged so that the success report below still runs.
            try {
                mSubscriberOnNextListener.onNext(t);
            } catch (Exception e) {
                HttpLog.wtf(e);
            }
        }

        if (mNetListener != null) {
            mNetListener.requestSuccess(baseApiRequest.getUrlPath(), System.currentTimeMillis() - requestStartTime);
        }
    }

    @Override
    public void onComplete() {

    }

    public void onCancelProgress() {
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
