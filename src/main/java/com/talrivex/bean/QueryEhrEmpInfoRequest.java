/*
 * Builds the lookup request for an employee's supplementary record: the constructor turns off the
 * progress display and the toast, and getObservable creates the API interface from the given
 * Retrofit and calls it with the joined address and the base class's request parameters.
 */
package com.talrivex.bean;

import android.content.Context;

import com.talrivex.env.DomainConfig;
import com.talrivex.lkhttp.BaseHttpRequest;
import com.talrivex.lkhttp.LKApiStore;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.lib.update.URLJoiner;

import io.reactivex.Observable;

import retrofit2.Retrofit;

/**
 * 按工号查询员工补充信息; empNo作为请求参数加密发送
 */
public class QueryEhrEmpInfoRequest extends BaseHttpRequest<QueryEhrEmpInfoRespond> {

    public String empNo;

    public QueryEhrEmpInfoRequest(HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(false);
        setShowToast(false);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        LKApiStore lkApiStore = retrofit.create(LKApiStore.class);
        String url = URLJoiner.joinURL(DomainConfig.getSapiBaseURL(), "resource/ehr/emp/querySupInfo");
        return lkApiStore.getQueryEhrEmpSupInfo(url, getRequsetParams());
    }
}
