/*
 * AMS update check request. It follows the same two-step pattern as the older one. An instance
 * built from parameters holds the eight values, and an instance built from UpdateI copies them and
 * posts them through checkVersion4AMS. The coordinates are boxed, so they can be null only in the
 * copying form.
 */
package com.lorsalin.lib.update.model;

import android.content.Context;

import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.lib.update.UpdateI;
import com.lorsalin.lib.update.http.BaseHttpRequest;
import com.lorsalin.lib.update.http.UpdateApiStore;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;

import io.reactivex.Observable;

import retrofit2.Retrofit;

/**
 * AMS升级检查(ams/version/client): 应用标识, 版本, 位置, 包名, 设备id, 工号, 渠道.
 * 调用方用参数构造, Update用(listener, context, updateI)把它们变成请求.
 */
public class UpdateRequestBean4AMS extends BaseHttpRequest<UpdateResponse4AMS> {

    public String appCode;
    public String appVersion;
    /**
     * Boxed Double. The parameter constructor fills these from primitives, so there they are never
     * null, while copying from an absent request leaves them null.
     */
    public Double latitude;
    public Double longitude;
    public String packageName;
    public String deviceId;
    public String empId;
    public String channel;

    public UpdateRequestBean4AMS(String appCode, String appVersion, double latitude, double longitude,
                                 String packageName, String deviceId, String empId, String channel) {
        // No listener, context or UpdateI, so this instance holds values for
        // UpdateI.getRequest4AMS and its getUrlPath would give "".
        super(null, null, null);
        this.appCode = appCode;
        this.appVersion = appVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.empId = empId;
        this.channel = channel;
    }

    public UpdateRequestBean4AMS(HttpOnNextListener listener, Context context, UpdateI updateI) {
        super(listener, context, updateI);
        // Fields are copied one by one. A field added to this class must also be copied here, or
        // the sending instance leaves it null.
        UpdateRequestBean4AMS request = updateI.getRequest4AMS();
        if (request != null) {
            this.appCode = request.appCode;
            this.appVersion = request.appVersion;
            this.latitude = request.latitude;
            this.longitude = request.longitude;
            this.packageName = request.packageName;
            this.deviceId = request.deviceId;
            this.empId = request.empId;
            this.channel = request.channel;
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The only difference from the older request is the call to checkVersion4AMS, so the body
        // is parsed as UpdateResponse4AMS.
        return retrofit.create(UpdateApiStore.class).checkVersion4AMS(getUrlPath(), getRequsetParams());
    }
}
