/*
 * Downloads a file through a lazily built, shared Retrofit client and writes it to a path on disk.
 * downloadFile queues the request. On a response, SaveTask reads the whole body and calls
 * saveBytesToFile on a background thread, then reports success or failure to the optional
 * DownloadCallback on the UI thread. Network failures go straight to downloadFail without any file
 * being touched.
 */
package com.calvivik.view.retrofit;

import android.os.AsyncTask;

import com.calvivik.view.util.FileUtils;
import com.talrivex.env.DomainConfig;

import io.sentry.android.okhttp.SentryOkHttpInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpHelper {

    public interface DownloadCallback {
        void downloadSucess();

        void downloadFail();
    }

    /**
     * volatile makes the double-checked null test in getRetrofit see a fully built instance when
     * another thread created it.
     */
    private volatile static Retrofit retrofit2;

    /**
     * The client is built at most once per process. It retries on connection failure, allows 15 s
     * to connect and 20 s per read, and each request passes through the Sentry OkHttp interceptor.
     */
    private static Retrofit getRetrofit() {
        if (retrofit2 == null) {
            synchronized (HttpHelper.class) {
                if (retrofit2 == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS);


                    OkHttpClient mClient = clientBuilder.addInterceptor(new SentryOkHttpInterceptor()).build();
                    // Retrofit requires a base URL even though down takes its target from @Url. An
                    // absolute URL passed there replaces this base, while a relative one is
                    // resolved against it.
                    retrofit2 = new Retrofit.Builder().baseUrl(DomainConfig.getOaApiUrl()).client(mClient).build();
                }
            }
        }
        return retrofit2;
    }

    /**
     * 下载文件并保存到 filePath
     */
    public static void downloadFile(String url, final String filePath, final DownloadCallback callback) {

        FileDownloadService service = getRetrofit().create(FileDownloadService.class);
        Call<ResponseBody> download = service.down(url);
        download.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Retrofit calls onResponse for every HTTP status. For a non-2xx reply, body() is
                // null, so SaveTask returns false and the caller gets downloadFail. Saving is
                // moved to an AsyncTask because on Android this callback runs on the main thread.
                new SaveTask(response, callback).execute(filePath);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called for network or I/O errors before any response arrives. The callback may
                // be null, in which case the failure is silently dropped.
                if (callback != null)
                    callback.downloadFail();
            }
        });
    }

    static public class SaveTask extends AsyncTask<String, Void, Boolean> {
        private Response<ResponseBody> response;
        private DownloadCallback mCallBack;

        private SaveTask(Response<ResponseBody> response, DownloadCallback callback) {
            this.response = response;
            mCallBack = callback;
        }

        @Override
        protected Boolean doInBackground(String... filePath) {
            try {
                ResponseBody body = response.body();
                if (body == null)
                    return false;
                return saveBytesToFile(body.bytes(), filePath[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (mCallBack != null) {
                if (aBoolean)
                    mCallBack.downloadSucess();
                else
                    mCallBack.downloadFail();
            }
        }
    }

    /**
     * 把字节写入 fileName 指定的文件，成功返回 true
     */
    public static boolean saveBytesToFile(byte[] buffer, String fileName) {

        FileOutputStream out = null;
        File file = new File(fileName);
        // Missing parent directories are created first, so a path such as a/b/c.pdf works even if
        // a/b does not exist yet.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Any existing file at the path is deleted before writing, so the new download fully
        // replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            out = new FileOutputStream(fileName);
            out.write(buffer);
            out.flush();
            // FileUtils.folderScan is only given the path after the bytes have been flushed, and
            // it is skipped if the write throws.
            FileUtils.folderScan(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path. An error while closing is only logged and does
            // not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

}
