/*
 * An immutable progress snapshot, emitted by SingleDownloader once before reading and again after
 * each buffer written.
 */
package com.lorsalin.lib.downloader;

/**
 * 下载进度: 已下载字节数/总字节数(未知时为-1)
 */
public class ProgressBean {
    private final String url;
    private final long currentPosition;
    private final long contentLength;

    public ProgressBean(String url, long currentPosition, long contentLength) {
        this.url = url;
        this.currentPosition = currentPosition;
        this.contentLength = contentLength;
    }

    public String getUrl() {
        return url;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        // An unknown (-1) or zero length never reports done; 500 of 500 bytes does.
        return contentLength > 0 && currentPosition >= contentLength;
    }

    @Override
    public String toString() {
        return "ProgressBean{url='" + url + "', currentPosition=" + currentPosition + ", contentLength=" + contentLength + "}";
    }
}
