/*
 * Retrofit interface for the two update checks. Both post a form and differ only in how the
 * response body is parsed.
 */
package com.lorsalin.lib.update.http;

import com.lorsalin.base.lchttp.model.BaseResponse;
import com.lorsalin.lib.update.http.api.UpdateResponse;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 升级检查接口, 地址为UpdateI.requestUrl(相对网关地址), 参数为cid/uid/q/sign
 */
public interface UpdateApiStore {

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<UpdateResponse>> checkVersion(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<UpdateResponse4AMS>> checkVersion4AMS(@Url String url, @FieldMap Map<String, String> params);
}
