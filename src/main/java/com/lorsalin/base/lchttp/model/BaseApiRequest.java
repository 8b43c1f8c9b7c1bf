/*
 * Describes one API call with its client-side settings, and converts a response into its payload
 * as an RxJava Function whose apply method a concrete subclass supplies. The subclass also gives
 * the Observable for a Retrofit instance, the user id and its own error handling, while this base
 * keeps timeouts, progress, toast and error flags, cache level, listener and context.
 * getRequsetParams turns the subclass's own fields into the encrypted, signed parameter map and
 * stamps eventId as it goes. ProgressSubscriber reads the listener, context and URL path when it
 * reports results.
 */
package com.lorsalin.base.lchttp.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.cache.Level;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.lorsalin.base.lchttp.util.HttpSignUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public abstract class BaseApiRequest<T> implements Function<BaseResponse<T>, T>, Serializable {
    /**
     * 默认超时时间
     */
    private int connectionTime = 15;

    private boolean showProgress;
    private boolean showToast;
    private boolean handleError;  // 是否处理异常
    private boolean cancel;

    private HttpOnNextListener listener;
    private Context mContext;
    /**
     * Field names to leave out of the request map; null or empty excludes nothing.
     */
    private ArrayList<String> noInRequestFields;

    // 缓存相关
    private Level mLevel = Level.NO_LOAD_NO_CACHE;
    /**
     * Null until getRequsetParams runs, then the millisecond time of its latest call.
     */
    private String eventId;
    private int readTimeOut = 15;
    private int writeTimeOut = 15;


    /**
     * Progress and toast start on and cancel starts off; handleError keeps its false default and
     * the cache level starts at NO_LOAD_NO_CACHE.
     */
    public BaseApiRequest(HttpOnNextListener listener, Context context) {
        setListener(listener);
        setShowProgress(true);
        setShowToast(true);
        setCancel(false);
        setContext(context);
    }

    public abstract Observable getObservable(Retrofit retrofit);

    public abstract String getUid();

    public abstract void onError(Throwable e);

    /**
     * Works in this order: reflect the subclass's fields, add appversion (replacing any field of
     * that name), serialize to JSON, encrypt into q, then sign cid, uid and q with sign type 1.
     * The returned map has exactly the keys cid, uid, q and sign.
     */
    public HashMap<String, String> getRequsetParams() {
        Map<String, Object> map = getKeyAndValue(this);
        map.put("appversion", HttpManager.getInstance().getAppVersion());
        String json = JSON.toJSONString(map);
        String q = HttpAesCrypto.encrypt(json);

        HashMap<String, String> params = new HashMap<>(8);
        String cid = HttpManager.getInstance().getCid();
        eventId = String.valueOf(System.currentTimeMillis());
        params.put("cid", cid);
        String uid = getUid();
        try {
            params.put("uid", uid);
            params.put("q", q);
        } catch (Exception e) {
            Log.e("BaseApiRequest", "getRequsetParams: " + e.getMessage());
        }
        String sign = HttpSignUtils.getSign(cid, uid, q, 1);
        params.put("sign", sign);
        return params;
    }

    /**
     * Empty by default, so NetListener reports from ProgressSubscriber carry an empty path unless
     * a subclass overrides this.
     */
    public String getUrlPath() {
        return "";
    }

    /**
     * 使用反射
     * 将子类的所有的属性转为键值对
     */
    public Map<String, Object> getKeyAndValue(Object obj) {
        // getDeclaredFields sees only the fields declared by obj's runtime class, static ones
        // included, so when obj is a subclass instance its inherited fields, such as this class's
        // settings, are left out.
        Map<String, Object> deleteValue = new HashMap<>(8);


        Class userCla = obj.getClass();


        /* 得到类中的所有属性集合 */


        Field[] fs = userCla.getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            // Needed to read private fields; without it f.get throws IllegalAccessException and
            // the field is skipped.
            f.setAccessible(true); // 设置些属性是可以访问的
            Object val = new Object();
            try {
                val = f.get(obj);
                // 得到此属性的值

                // 放入key和value，过滤noInRequestFields内的
                String key = f.getName();
                boolean isNoUse = false;
                // Exact, case-sensitive match against the excluded names: excluding "page" drops a
                // field named page but keeps one named Page.
                if (noInRequestFields != null && noInRequestFields.size() > 0) {
                    for (int j = 0; j < noInRequestFields.size(); j++) {
                        if (noInRequestFields.get(j).equals(key)) {
                            isNoUse = true;
                            break;
                        }
                    }
                }
                if (!isNoUse) {
                    deleteValue.put(key, val);
                }
            } catch (IllegalArgumentException ex) {
                // A field that cannot be read is logged and left out, and the loop goes on to the
                // next one.
                Log.e("BaseApiRequest", "IllegalArgumentException getKeyAndValue: " + ex.getMessage());
            } catch (IllegalAccessException ex) {
                Log.e("BaseApiRequest", "IllegalAccessException getKeyAndValue: " + ex.getMessage());
            }
        }
        return deleteValue;
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(int connectionTime) {
        this.connectionTime = connectionTime;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }


    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public HttpOnNextListener getListener() {
        return listener;
    }

    public void setListener(HttpOnNextListener listener) {
        this.listener = listener;
    }

    public void setNoInRequestFields(ArrayList<String> noInRequestFields) {
        this.noInRequestFields = noInRequestFields;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isHandleError() {
        return handleError;
    }

    public void setHandleError(boolean handleError) {
        this.handleError = handleError;
    }

    @NonNull
    public Level getLevel() {
        return mLevel;
    }

    public String getEventId() {
        return eventId;
    }

    public void setLevel(Level level) {
        mLevel = level;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getWriteTimeOut() {
        return writeTimeOut;
    }

    public void setWriteTimeOut(int writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }
}
