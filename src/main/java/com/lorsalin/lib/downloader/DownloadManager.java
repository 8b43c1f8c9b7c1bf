/*
 * Tracks running downloads in one static map, keyed by URL and shared by every DownloadManager and
 * SingleDownloader, and deletes finished or partial files in its directory. SingleDownloader adds
 * and removes itself; cancel here removes the entry first and then cancels the HTTP call.
 */
package com.lorsalin.lib.downloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * 下载任务管理: 记录正在下载的地址, 取消任务, 删除下载文件和临时文件
 */
public class DownloadManager {

    /**
     * Appended to the file name to mark a partial download that SingleDownloader writes and
     * resumes.
     */
    static final String TEMP_SUFFIX = ".tmp";

    /**
     * 正在下载的任务, 以下载地址为key
     */
    private static final Map<String, SingleDownloader> RUNNING = new ConcurrentHashMap<>();

    private final OkHttpClient client;
    private final String downloadPath;

    public DownloadManager(OkHttpClient client, String downloadPath) {
        this.client = client;
        this.downloadPath = downloadPath;
    }

    static boolean register(SingleDownloader downloader) {
        // Returns false when the URL is already running, so a second downloader for it does not
        // start.
        return RUNNING.putIfAbsent(downloader.getUrl(), downloader) == null;
    }

    static void unregister(SingleDownloader downloader) {
        // The two-argument remove deletes the entry only if it still maps to this downloader, so a
        // finishing task cannot evict a newer one registered for the same URL.
        RUNNING.remove(downloader.getUrl(), downloader);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 该地址是否正在下载
     */
    public boolean isExistInList(String url) {
        return url != null && RUNNING.containsKey(url);
    }

    public void cancel(String url) {
        if (url == null) {
            return;
        }
        SingleDownloader downloader = RUNNING.remove(url);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    public boolean deleteDownloadFile(String name) {
        return delete(name);
    }

    public boolean deleteTempFile(String name) {
        return name != null && delete(name + TEMP_SUFFIX);
    }

    private boolean delete(String name) {
        if (name == null || downloadPath == null) {
            return false;
        }
        File file = new File(downloadPath, name);
        return file.exists() && file.delete();
    }
}
