/*
 * Older update check request carrying version and empId. The caller fills one instance with
 * values. A second instance, built from an UpdateI, copies them and posts them through
 * checkVersion to the UpdateI address.
 */
package com.lorsalin.lib.update.model;

import android.content.Context;

import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.lib.update.UpdateI;
import com.lorsalin.lib.update.http.BaseHttpRequest;
import com.lorsalin.lib.update.http.UpdateApiStore;
import com.lorsalin.lib.update.http.api.UpdateResponse;

import io.reactivex.Observable;

import retrofit2.Retrofit;

/**
 * 旧版升级检查(oaStart): 当前版本号与工号.
 * 调用方用(version, empId)给出参数, Update用(listener, context, updateI)把它们变成请求.
 */
public class UpdateRequestBean extends BaseHttpRequest<UpdateResponse> {

    /**
     * 当前版本号
     */
    public Integer version;
    /**
     * 工号
     */
    public String empId;

    public UpdateRequestBean(int version, String empId) {
        // With null listener, context and UpdateI, this instance only carries values, and its
        // getUrlPath would return "".
        super(null, null, null);
        this.version = version;
        this.empId = empId;
    }

    public UpdateRequestBean(HttpOnNextListener listener, Context context, UpdateI updateI) {
        super(listener, context, updateI);
        // Copies both values from the bean held by UpdateI. If it holds none, version and empId
        // stay null.
        UpdateRequestBean request = updateI.getRequest();
        if (request != null) {
            this.version = request.version;
            this.empId = request.empId;
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Posts to the UpdateI address with the base request's parameter map, and the body is
        // parsed as UpdateResponse.
        return retrofit.create(UpdateApiStore.class).checkVersion(getUrlPath(), getRequsetParams());
    }
}
