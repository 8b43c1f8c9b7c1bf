/*
 * Uploads one crash file as multipart form data to a URL set at run time. It uses a single OkHttp
 * client on a lazily created singleton. Every outcome, including early rejection, is reported
 * through HttpResponseCallBack on the main thread via one Handler. A call to setUploadUrl must
 * come before uploadFile, since an empty URL reports failure.
 */
package com.lorsalin.module.crash_module.data.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 崩溃日志上传: multipart/form-data, 文件字段为"file"; 返回json即成功.
 * 上传地址由setUploadUrl设置, 未设置时直接失败. 回调在主线程.
 */
public class RequestManager {

    public interface HttpResponseCallBack {
        void onSuccess(JSONObject response);

        void onFailure();
    }

    /**
     * Every uploaded file part is labeled text/plain UTF-8, whatever its content.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile RequestManager instance;

    /**
     * One client serves all uploads: 15 s to connect, 30 s each for read and write.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so callbacks run on the main thread even though OkHttp calls back
     * on its own worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so a URL set on one thread is seen by uploads started from another.
     */
    private volatile String mUploadUrl;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void setUploadUrl(String uploadUrl) {
        mUploadUrl = uploadUrl;
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }

    public void uploadFile(String path, final HttpResponseCallBack callBack) {
        File file = path == null ? null : new File(path);
        // An empty URL, a null path, or a path that is missing or a directory fails at once. The
        // failure still goes through the handler, so the callback always arrives later on the main
        // thread.
        if (TextUtils.isEmpty(mUploadUrl) || file == null || !file.isFile()) {
            postFailure(callBack);
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(TEXT, file))
                .build();
        Request request = new Request.Builder().url(mUploadUrl).post(body).build();
        // enqueue runs the call on OkHttp's dispatcher threads, so this method returns before the
        // upload finishes.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status or a missing body counts as failure.
                    if (!response.isSuccessful() || response.body() == null) {
                        postFailure(callBack);
                        return;
                    }
                    // The body must parse as a JSON object. A body like "ok" or a JSON array
                    // throws, and the catch reports failure.
                    final JSONObject json = new JSONObject(response.body().string());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(json);
                            }
                        }
                    });
                } catch (Exception e) {
                    postFailure(callBack);
                } finally {
                    // Runs on every path, including the early return above, so the response is
                    // always closed.
                    response.close();
                }
            }
        });
    }

    /**
     * A null callback is tolerated. The posted runnable then does nothing.
     */
    private void postFailure(final HttpResponseCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }
}
