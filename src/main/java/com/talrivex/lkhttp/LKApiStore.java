/*
 * Retrofit service in which both calls POST the map as form-encoded fields to a full URL given per
 * call. Each call returns an RxJava Observable of one BaseResponse wrapping its typed result.
 */
package com.talrivex.lkhttp;

import com.talrivex.bean.QueryEhrEmpInfoRespond;
import com.talrivex.gaea.GaeaRespond;
import com.lorsalin.base.lchttp.model.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

//基本的请求参数，都是post
public interface LKApiStore {

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<GaeaRespond>> getGaeaRequestBean(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<QueryEhrEmpInfoRespond>> getQueryEhrEmpSupInfo(@Url String url, @FieldMap Map<String, String> map);

}
