package com.lorsalin.base.lchttp.dns.api;

import com.lorsalin.base.lchttp.dns.mode.DNSHostBean;
import com.lorsalin.base.lchttp.model.BaseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @name Retrofit+Rxjava Post请求接口
 */
public interface DnsStore {
    /**
     * post请求
     *
     * @param params 请求参数
     * @return
     */
    @FormUrlEncoded
    @POST("/resource/m/sys/base/hosts")
    Observable<BaseResponse<ArrayList<DNSHostBean>>> getHosts(@FieldMap Map<String, String> params);
}
