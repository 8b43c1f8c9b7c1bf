/*
 * Shared base for the update-check requests. The URL path and uid come from the UpdateI given at
 * construction, or "" when none was given. apply unwraps the response envelope. Subclasses add
 * getObservable and their own parameter fields, and onError only hands the error to UpdateLog.
 */
package com.lorsalin.lib.update.http;

import android.content.Context;

import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.model.BaseResponse;
import com.lorsalin.lib.update.UpdateI;
import com.lorsalin.lib.update.UpdateLog;

/**
 * 升级检查请求的基类: 地址与uid取自UpdateI, 只有code为1时返回content.
 * 子类自己声明的字段即请求参数(BaseApiRequest.getKeyAndValue只取子类的字段), 这里的字段不会发送.
 */
public abstract class BaseHttpRequest<T> extends BaseApiRequest<T> {

    /**
     * Marked transient, so Java serialization of the request skips it.
     */
    private transient UpdateI mUpdateI;

    public BaseHttpRequest(HttpOnNextListener listener, Context context, UpdateI updateI) {
        super(listener, context);
        mUpdateI = updateI;
    }

    protected UpdateI getUpdateI() {
        return mUpdateI;
    }

    @Override
    public String getUrlPath() {
        return mUpdateI == null ? "" : mUpdateI.requestUrl();
    }

    @Override
    public String getUid() {
        return mUpdateI == null ? "" : mUpdateI.getUid();
    }

    @Override
    public T apply(BaseResponse<T> response) throws Exception {
        // Any code other than 1 (for example 0) throws an ApiException carrying code, msg and
        // busiCode instead of returning content.
        if (response.getCode() != 1) {
            throw new ApiException(response.getCode(), response.getMsg(), response.getBusiCode());
        }
        return response.getContent();
    }

    @Override
    public void onError(Throwable e) {
        UpdateLog.wtf(e);
    }
}
