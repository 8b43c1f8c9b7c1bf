/*
 * start() wraps the work in a cold Observable on RxJava's io scheduler: it registers with
 * DownloadManager, runs download, then unregisters in a finally block. A start for a URL already
 * registered completes at once with no progress. The call field is written on the io thread and
 * read by cancel from any thread.
 */
package com.lorsalin.lib.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 单文件下载: 先写入"文件名.tmp", 完成后改名为目标文件; 已有的临时文件按Range断点续传.
 * 下载中的任务登记在DownloadManager中, 同一地址同时只下载一次.
 */
public class SingleDownloader {

    private static final int BUFFER_SIZE = 8 * 1024;

    private final OkHttpClient client;
    private final String url;
    private final String path;
    private final String name;
    private volatile Call call;

    public SingleDownloader(OkHttpClient client, String url, String path, String name) {
        // A null client is replaced by a new OkHttpClient with default settings.
        this.client = client == null ? new OkHttpClient() : client;
        this.url = url;
        this.path = path;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * 开始下载, 在io线程上发出进度, 完成时onComplete
     */
    public Observable<ProgressBean> start() {
        return Observable.create((ObservableEmitter<ProgressBean> emitter) -> {
            // A duplicate URL completes without any progress items.
            if (!DownloadManager.register(this)) {
                emitter.onComplete();
                return;
            }
            try {
                download(emitter);
                // A cancel through DownloadManager makes the call throw, which arrives here as
                // onError unless the subscriber has already disposed.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            } finally {
                DownloadManager.unregister(this);
            }
        }).subscribeOn(Schedulers.io());
    }

    private void download(ObservableEmitter<ProgressBean> emitter) throws IOException {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir " + path);
        }
        File target = new File(dir, name);
        File temp = new File(dir, name + DownloadManager.TEMP_SUFFIX);
        // The size of an existing temp file is the resume offset.
        long downloaded = temp.exists() ? temp.length() : 0;

        Request.Builder builder = new Request.Builder().url(url);
        if (downloaded > 0) {
            // For 1000 bytes on disk, this asks for "bytes=1000-".
            builder.header("Range", "bytes=" + downloaded + "-");
        }
        call = client.newCall(builder.build());
        Response response = call.execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("download failed, http code " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("download failed, empty body");
            }
            // Only a 206 reply appends; any other success code sends the full body, so the temp
            // file is rewritten from the start.
            boolean append = downloaded > 0 && response.code() == 206;
            if (!append) {
                downloaded = 0;
            }
            long length = body.contentLength();
            // Adds the bytes already on disk to the remaining length: 1000 kept plus 4000 sent
            // gives 5000; an unknown length stays -1.
            long total = length < 0 ? -1 : length + downloaded;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                emitter.onNext(new ProgressBean(url, downloaded, total));
                while ((read = in.read(buffer)) != -1) {
                    if (emitter.isDisposed()) {
                        // Disposal leaves the temp file in place and skips the rename, so the next
                        // start resumes from it.
                        return;
                    }
                    out.write(buffer, 0, read);
                    downloaded += read;
                    emitter.onNext(new ProgressBean(url, downloaded, total));
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
        } finally {
            response.close();
        }
        // The old target is deleted first because File.renameTo need not overwrite an existing
        // file.
        if (target.exists() && !target.delete()) {
            throw new IOException("can not replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("can not rename " + temp + " to " + target);
        }
    }
}
