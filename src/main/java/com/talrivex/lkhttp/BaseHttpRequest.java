/*
 * Base for API requests that reduces a wrapped response to its content. apply and onError both
 * dismiss the progress display when one is shown. apply then returns the content, or, on a failure
 * code, optionally shows a long toast and throws.
 */
package com.talrivex.lkhttp;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.model.BaseResponse;

public abstract class BaseHttpRequest<T> extends BaseApiRequest<T> {

    public BaseHttpRequest(HttpOnNextListener listener, Context context) {
        super(listener, context);
    }

    @Override
    public void onError(Throwable e) {
        if (isShowProgress()) {
            dismissLoading();
        }
    }


    @Override
    public T apply(BaseResponse<T> response) {
        if(isShowProgress()) {
            dismissLoading();
        }
        // Only code 1 counts as success; any other value, such as 0 or a negative code, throws
        // ApiException with the code, message and business code.
        if (response.getCode() != 1) {
            if(isShowToast()){
                String message = response.getMsg();
                Toast.makeText(EMobileApplication.mApplication, message, Toast.LENGTH_LONG).show();
            }
            throw new ApiException(response.getCode(), response.getMsg(),response.getBusiCode());
        }
        return response.getContent();
    }

    public void dismissLoading(){
        boolean isActivity = getContext() instanceof Activity;
    }

    @Override
    public String getUid() {
        return "";
    }

}
