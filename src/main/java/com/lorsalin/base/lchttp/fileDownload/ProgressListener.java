/*
 * Callback for transfer progress, failure and completion.
 */
package com.lorsalin.base.lchttp.fileDownload;

/**
 * 监听进度
 */
public interface ProgressListener {

    void update(long bytesRead, long contentLength, boolean done);

    void onError(Throwable e);

    void onComplete();
}
