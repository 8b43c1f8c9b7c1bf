/*
 * An RxJava retryWhen handler that resubscribes after a fixed delay when the failure is an
 * IOException, up to maxRetries times, and passes any other error straight down. The counter lives
 * on the instance and only ever increases, so all subscriptions that use one instance draw on the
 * same count.
 */
package com.lorsalin.base.lchttp;

import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.util.HttpLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 网络异常时延时重试; 业务异常(ApiException)不重试
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final long retryDelayMillis;
    private int retryCount;

    /**
     * @param maxRetries       最多重试次数, 0为不重试
     * @param retryDelayMillis 两次请求的间隔毫秒数
     */
    public RetryWithDelay(int maxRetries, long retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                // The count is incremented only for IOExceptions. For example, with maxRetries 2
                // the first and second failures retry and the third becomes an error; with
                // maxRetries 0 nothing is retried.
                if (!(throwable instanceof ApiException) && throwable instanceof IOException
                        && ++retryCount <= maxRetries) {
                    HttpLog.d("retry " + retryCount + " after " + retryDelayMillis + "ms: " + throwable);
                    // Each timer emission tells retryWhen to resubscribe once the delay has
                    // passed.
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
