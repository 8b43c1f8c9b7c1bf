/*
 * Holds one lazily built client that configures the shared HttpManager once and then hands
 * requests to it. Setup sets the base URL, client id, version, three headers and the signing key
 * taken from EnvConfig.apiGateway. The cid is shared state on the manager, and each request call
 * overwrites the value left by the previous one.
 */
package com.talrivex.lkhttp;

import android.app.Activity;
import android.text.TextUtils;

import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;

import io.sentry.android.okhttp.SentryOkHttpInterceptor;

import java.util.ArrayList;

public class LKHttpClient {

    public static final String TAG = "HttpClient";
    private static final String KEY_HEADER = "X-LK-AKV";
    private static final String KEY_HEADER_X_LK_CID = "X-LK-CID";
    private static final String KEY_HEADER_X_LK_VER = "X-LK-VER";
    private final HttpManager mHttpmanager;

    /**
     * private 构造方法,保证外界不能直接通过构造器来构造实例
     */
    private LKHttpClient() {
        mHttpmanager = HttpManager.getInstance();
        mHttpmanager.setBaseUrl(DomainConfig.getSapiBaseURL());
        mHttpmanager.setCid("610100");
        mHttpmanager.setAppVersion(String.valueOf(842));
        // Passed as a lambda rather than a value, so getAkv runs whenever the manager invokes it,
        // not here.
        mHttpmanager.setHeader(KEY_HEADER, () -> EnvConfig.apiGateway.getAkv());
        mHttpmanager.setHeader(KEY_HEADER_X_LK_CID, () -> "610");
        mHttpmanager.setHeader(KEY_HEADER_X_LK_VER, () -> String.valueOf(842));
        // Unlike the akv header, the sign key is read only once, when the singleton is first
        // built.
        HttpAesCrypto.setSignKey(EnvConfig.apiGateway.getSecretKey());
        new ArrayList<>().add(new SentryOkHttpInterceptor());
        mHttpmanager.setLog(false);
        mHttpmanager.setNetworkListener(null);
    }

    /**
     * 提供一个全局的静态方法
     */
    public static LKHttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void httpDoRequest(BaseApiRequest request) {
        httpDoRequest(request, null);
    }

    public void httpDoRequest(BaseApiRequest request, String cidSuffix) {
        if (request.isShowProgress()) {
            boolean isActivity = request.getContext() instanceof Activity;
        }
        // A null or empty suffix falls back to 610100; for example, suffix "200" gives cid 610200.
        if (TextUtils.isEmpty(cidSuffix)) {
            mHttpmanager.setCid("610" + "100");
        } else {
            mHttpmanager.setCid("610" + cidSuffix);
        }
        mHttpmanager.doHttpDeal(request);
    }

    public void resetBaseUrl(String baseUrl) {
        // Changes the base URL on the shared manager for all later requests made through it.
        SingletonHolder.INSTANCE.mHttpmanager.setBaseUrl(baseUrl);
    }

    /**
     * 静态内部类，加载时并不会初始化其内部类属性
     * 为使用的时候才加载
     */
    private static class SingletonHolder {
        /**
         * 静态初始化器，由JVM来保证线程安全
         */
        private static final LKHttpClient INSTANCE = new LKHttpClient();
    }

}
