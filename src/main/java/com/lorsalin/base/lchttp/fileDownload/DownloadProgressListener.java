package com.lorsalin.base.lchttp.fileDownload;

/**
 * 下载监听
 */
public interface DownloadProgressListener {

    /**
     * 更新进度
     *
     * @param bytesRead     当前下载了多少字节
     * @param contentLength 总共有多少字节
     * @param done          是否下载完成
     */
    void update(long bytesRead, long contentLength, boolean done);

    /**
     * 成功
     */
    void complete();
}
