/*
 * Posts a form to the cloud config endpoint and hands the response body to a consumer.
 * requestCloudConfig builds the URL from DomainConfig and delegates to request, which builds and
 * logs the form. request then runs the blocking call inside an Observable on the io scheduler and
 * delivers the body to the consumer on the Android main thread. Failures are only logged.
 */
package com.talrivex.ams;

import android.util.Log;

import com.talrivex.env.DomainConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GaeaConfigRequest {

    private static String TAG = "GaeaConfigRequest";

    /**
     * 获取云配置
     *
     * @param params   params
     * @param consumer consumer
     * @return Disposable
     */
    public static Disposable requestCloudConfig(Map<String, String> params, Consumer<String> consumer) {
        String url = DomainConfig.getLKMUrl() + "/cfcenter/datasource";
        return request(url, params, consumer);
    }

    private static Disposable request(String url, Map<String, String> params, Consumer<String> consumer) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        FormBody.Builder builder = new FormBody.Builder();

        // Every key starting with "dskey_" is sent under the single name "dskey", so {dskey_a=x,
        // dskey_b=y} posts dskey=x and dskey=y as repeated fields. Other keys pass through
        // unchanged.
        for (String key : params.keySet()) {
            if (key.startsWith("dskey_")) {
                builder.add("dskey", params.get(key));
            } else {
                builder.add(key, params.get(key));
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();


        Log.d(TAG, "云配置网络请求:" + url);

        // Builds the form again only to log its encoded pairs joined by &, as in a=1&b=2.
        FormBody formBody = builder.build();
        int bodySize = formBody.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bodySize; i++) {
            stringBuilder.append(formBody.encodedName(i)).append("=").append(formBody.encodedValue(i));
            if (i != bodySize - 1) {
                stringBuilder.append("&");
            }
        }
        Log.d(TAG, "云配置网络请求参数: " + stringBuilder);

        // Subscribes at once. The returned Disposable lets the caller cancel delivery, and errors
        // go to the logging handler instead of the consumer.
        return Observable.create((ObservableEmitter<String> observable) -> {
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status becomes an error, so the consumer only ever receives bodies of
                // successful responses.
                if (!response.isSuccessful()) {
                    throw new Exception("cloud config response is not successful");
                }
                String body = response.body().string();
                Log.d(TAG, "返回参数: " + body);
                observable.onNext(body);
            } catch (Throwable e) {
                observable.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer,
                throwable -> Log.e(TAG, "云配置网络请求失败", throwable));
    }

}
