/*
 * Fetches one level of the organization tree under parentId from the server as a single RxJava
 * emission. The JSON reply is parsed with fastjson. A zero or missing error number emits the bean
 * and completes, and any other value emits a FlowableException carrying the server's error number
 * and message.
 */
package com.calvivik.view.rx;

import com.alibaba.fastjson.JSON;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.HrmOrganization;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.common.FlowableException;
import com.calvivik.view.common.constant.HrmOrganizationCache;
import com.calvivik.view.util.Constants;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * @ClassName: HrmOrganizationFlowable
 * @Description:订阅部门信息，下载完，传给订阅者
 */

public class HrmOrganizationFlowable implements FlowableOnSubscribe<HrmResponseBean<HrmOrganization>> {
    private String parentId = "";

    public HrmOrganizationFlowable(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void subscribe(FlowableEmitter<HrmResponseBean<HrmOrganization>> emitter) throws Exception {
        // For example, with parentId "d5" this builds
        // serverAdd?method=getOrganization&pid=d5&sessionkey=<key>, with both values appended as
        // they are.
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.serverAdd).append("?method=getOrganization")
                .append("&pid=").append(parentId)
                .append("&sessionkey=").append(Constants.sessionKey);


        // This is a blocking HTTP GET, so the subscription is expected to run on a background
        // scheduler.
        String response = EMobileApplication.mClient.get(sb.toString());

        HrmOrganizationCache.ResponseBean bean = JSON.parseObject(response, HrmOrganizationCache.ResponseBean.class);
        // A non-numeric errorno makes Integer.valueOf throw. That exception leaves subscribe, and
        // the Flowable delivers it as an error.
        if (bean.getErrorno() == null || Integer.valueOf(bean.getErrorno()) == 0) {
            emitter.onNext(bean);
            emitter.onComplete();
        } else
            emitter.onError(new FlowableException(bean.getErrorno(), bean.getError()));
    }
}
