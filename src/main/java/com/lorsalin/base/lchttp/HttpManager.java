/*
 * Keeps process-wide HTTP settings in a lazily created singleton and sends every request through
 * one Retrofit instance. That instance is built on the first doHttpDeal from the fields set at
 * that moment and from that first request's timeouts. Base URL, sync mode, cache, custom
 * interceptors and log level therefore count only if set before that first call. Each request then
 * gets its own ProgressSubscriber, a main-thread observer, the request's own mapping and retries.
 * The constructor replaces the global RxJava error handler and the default uncaught exception
 * handler.
 */
package com.lorsalin.base.lchttp;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.lorsalin.base.lchttp.converter.DecodeConverterFactory;
import com.lorsalin.base.lchttp.header.HeaderInterceptor;
import com.lorsalin.base.lchttp.header.IHeaderValue;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.subscribers.ProgressSubscriber;
import com.lorsalin.base.lchttp.util.HttpLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * http请求中心
 */
public class HttpManager {
    /**
     * baseUrl
     */
    private String baseUrl;

    /**
     * 客户端状态维持
     */
    private String cid;

    /**
     * 版本
     */
    private String appVersion;

    /**
     * 签名秘钥
     */
    private String signKey;

    /**
     * 单例
     */
    private static volatile HttpManager INSTANCE;

    /**
     * 头
     */
    private Map<String,IHeaderValue> mHeaderValueMap=new ArrayMap<>();

    /**
     * Passed to HttpDNS once when the client is built, but read afresh by the event listener
     * factory and by each new ProgressSubscriber.
     */
    NetListener mNetworkListener;
    /**
     * Its entries are added after the header and log interceptors, so they see each request after
     * those have run.
     */
    private ArrayList<Interceptor> interceptors =new ArrayList<>();
    /**
     * retrofit
     */
    private Retrofit retrofit;
    /**
     * okhttpclient
     */
    private OkHttpClient httpClient;

    /**
     * 默认请求1次
     */
    private int retryTime=1;


    /**
     * 0 means unset and is replaced by CACHE_SIZE at build time, so setCache(file) alone gives
     * 10*1024*1024 = 10485760 bytes.
     */
    private int cacheSize;
    /**
     * cache file
     */
    private File cacheFile;
    private boolean openCache;

    /**
     * 开启转同步
     */
    private boolean isSync;

    private static int CACHE_SIZE = 10*1024 * 1024;
    // 链接最大空闲数
    private static final int MAX_IDLE_CONNECTIONS = 5;
    // 链接存活时间
    private static final long KEEP_ALIVE_DURATION = 60;
    // 请求最大并发数
    private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 32;
    // 每个host最大请求数
    private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 4;


    /**
     * The flag is stored as isSync: true selects RxJava2CallAdapterFactory.create(), false selects
     * createAsync().
     */
    public void setAsync(boolean isSync) {
        this.isSync = isSync;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(@NonNull String appVersion) {
        this.appVersion = appVersion;
    }


    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Does nothing; the cache is enabled only through the File overloads.
     */
    @Deprecated
    public void setCache(boolean openCache) {
    }



    public void setCache(@NonNull File cacheFile, int cacheSize) {
        this.cacheFile = cacheFile;
        this.cacheSize = cacheSize;
    }

    /**
     * Leaves cacheSize unchanged, so the default applies if no size was ever set.
     */
    public void setCache(@NonNull File cacheFile) {
        this.cacheFile = cacheFile;
    }

    @Deprecated
    public void setCacheFile(File cacheFile) {
    }

    /**
     * Keeps the caller's list itself, not its elements, and that list must be final before the
     * first request.
     */
    public void setInterceptors(ArrayList<Interceptor> intercepters) {
        interceptors =intercepters;
    }

    /**
     * @param listener setNetworkListener
     */
    public void setNetworkListener(NetListener listener) {
        this.mNetworkListener = listener;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public int getRetryTime() {
        return retryTime;
    }

    /**
     * @param retryTime 0为不重连
     */
    public void setRetryTime(@IntRange(from = 0) int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * @param baseUrl 设置通用baseUrl
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    /**
     * 获取当前的日志设置状态
     */
    public boolean isLog() {
        return HttpLog.isIsLog();
    }

    /**
     * 开启log
     *
     */
    public void setLog(boolean isLog) {
        HttpLog.setIsLog(isLog);
    }

    /**
     * 设置单个key请求头
     *
     */
    public void setHeader(String name, IHeaderValue value) {
        mHeaderValueMap.put(name, value);
    }

    /**
     * 设置一批请求头
     */
    public void setHeaders(Map<String,IHeaderValue> map) {
      mHeaderValueMap.putAll(map);
    }

    /**
     * 获取instance
     *
     * @return
     */
    public static HttpManager getInstance() {
        // The volatile field and the second check inside the lock let only one instance be built,
        // even when the first calls run concurrently.
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The constructor runs once, so the crash handler wraps whatever default handler existed at
     * first use.
     */
    private HttpManager() {
        RxJavaPlugins.setErrorHandler(WTF_RUNNABLE);
        Thread.setDefaultUncaughtExceptionHandler(new CrashUncaughtExceptionHandler());
    }

    public void doHttpDeal(BaseApiRequest request) {
        // Built once under the class lock, so this request's timeouts apply to the client used by
        // all later requests.
        if (retrofit == null) {
            synchronized (HttpManager.class) {
                if (retrofit == null) {
                    RxJava2CallAdapterFactory adapterFactory;
                    if (isSync) {
                        adapterFactory = RxJava2CallAdapterFactory.create();
                    } else {
                        adapterFactory = RxJava2CallAdapterFactory.createAsync();
                    }
                    httpClient = getOkHttpClient(request);
                    retrofit = new Retrofit.Builder()
                            .client(httpClient)
                            .addConverterFactory(DecodeConverterFactory.create()).addCallAdapterFactory(adapterFactory)
                            .baseUrl(baseUrl).build();
                }
            }
        }

        ProgressSubscriber subscriber = new ProgressSubscriber(request,mNetworkListener);
        // The observable comes from the shared retrofit; results move to the main thread, the
        // request maps them, and failures go through RetryWithDelay.
        Observable observable = request.getObservable(retrofit)
                .observeOn(AndroidSchedulers.mainThread())
                .map(request)
                .retryWhen(new RetryWithDelay(retryTime, 3000));

        // The listener receives the observable before it is subscribed.
        HttpOnNextListener listener = request.getListener();
        if(listener!=null){
            listener.onNext(observable);
        }
        // Subscribing starts the call.
        observable.subscribe(subscriber);
    }

    @NonNull
    private OkHttpClient getOkHttpClient(BaseApiRequest request) {
        // Keeps up to 5 idle connections for 60 seconds; the dispatcher runs at most 32 calls at
        // once and 4 per host, and queues the rest.
        ConnectionPool pool = new ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.SECONDS);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectionPool(pool);
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(DEFAULT_MAX_TOTAL_CONNECTIONS);
        dispatcher.setMaxRequestsPerHost(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
        httpClientBuilder.dispatcher(dispatcher);
        httpClientBuilder.connectTimeout(request.getConnectionTime(), TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(request.getReadTimeOut(), TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(request.getWriteTimeOut(), TimeUnit.SECONDS);
        // Application interceptors run in the order added, so logging sees the headers added here
        // and custom interceptors run last.
        httpClientBuilder.addInterceptor(new HeaderInterceptor(mHeaderValueMap));
        LogInterceptor interceptor = new LogInterceptor();

        // 日志级别
        if(isLog()) {
            interceptor.setLevel(LogInterceptor.Level.BODY);
        }
        else {
            interceptor.setLevel(LogInterceptor.Level.NONE);
        }
        httpClientBuilder.addInterceptor(interceptor);

        // add interceptor
        for (Interceptor element : interceptors) {
            httpClientBuilder.addInterceptor(element);
        }

        // Each call gets a new EventListenerImpl built with whatever listener is set at that
        // moment.
        httpClientBuilder.eventListenerFactory(new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new EventListenerImpl(mNetworkListener);
            }
        });

        httpClientBuilder.dns(new HttpDNS(mNetworkListener));
        // The disk cache is added only when a cache file was set before the build.
        if (cacheFile != null) {
            this.cacheSize = this.cacheSize == 0 ? CACHE_SIZE : cacheSize;
            httpClientBuilder.cache(new Cache(cacheFile, this.cacheSize));
        }
        return httpClientBuilder.build();
    }

   /**
    * Does nothing, though the crash handler calls it on every uncaught exception.
    */
   @Deprecated
    public void removeAndCloseCache() {
    }

    /**
     * Installed as RxJava's global error handler, so errors routed there are logged instead of
     * rethrown.
     */
    private static final Consumer<Throwable> WTF_RUNNABLE = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            HttpLog.wtf(throwable);
        }
    };

    /**
     * HttpDNS calls dns with "-1" as domain_ip when it falls back to the system resolver, and
     * always with "" for isCdn.
     */
    public interface NetListener {
        void requestSuccess(String taskId, long life_time); // 业务成功回调

        void busiException(boolean isSuccess, String taskId, Throwable err, String msg, Object object,String url); // 业务异常回调

        void requestFail(String taskId, long life_time, Throwable un_err); // 接口请求异常回调

        void requestStart(String taskId); // 接口请求开始回调

        void dns(String url, String domain_ip, String localIp, String isCdn);

        void network(EventListenerImpl.NetWorkModel tracerModel);

        void networkException(String host,Throwable throwable); // 网络异常回调
    }

}
