/*
 * Fetches one configuration value by key from a remote list service and hands it to a caller's
 * listener. requestGaeaData wraps an HttpOnNextListener into a GaeaRequestBean that asks for a
 * single key, then passes the bean to LKHttpClient. When the response arrives, the listener scans
 * the returned list and reports the value of the matching entry. It reports null when the list is
 * absent or empty, when no entry matches, or when the request fails.
 */
package com.talrivex.gaea;

import android.content.Context;
import android.util.Log;

import com.talrivex.lkhttp.LKHttpClient;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;

import java.util.Iterator;

/**
 * 获取gaea数据
 *
 */

public class GaeaManager {

    public interface OnGaeaRequestListener {
        void result(String value);
    }

    private GaeaManager() { }

    public static GaeaManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is only initialised on the first getInstance call, so the instance is
     * created lazily and JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final GaeaManager INSTANCE = new GaeaManager();
    }


    public void requestGaeaData(String key, Context context, OnGaeaRequestListener listener) {
        HttpOnNextListener ret = new HttpOnNextListener<GaeaRespond>() {
            @Override
            public void onNext(GaeaRespond result) {
                Log.d("GaeaManager", "onNext: "+result);

                String ret = null;
                if (result != null && result.dataList != null && !result.dataList.isEmpty()) {
                    // The first entry whose key matches wins; later entries with the same key are
                    // ignored.
                    for (GaeaRespond.Data data : result.dataList) {
                        if (key.equals(data.key)) {
                            ret = data.value;
                            break;
                        }
                    }
                }

                if (listener != null) {
                    listener.result(ret);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.result(null);
                }
            }
        };

        GaeaRequestBean gaeaRequestBean = new GaeaRequestBean(ret,context);
        gaeaRequestBean.keys.add(key);

        LKHttpClient.getInstance().httpDoRequest(gaeaRequestBean,"900");
    }
}
