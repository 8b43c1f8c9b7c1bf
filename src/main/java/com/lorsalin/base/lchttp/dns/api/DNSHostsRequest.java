/*
 * Request handed to HttpDnsI.doDnsHttp that posts the request parameters through DnsStore to the
 * hosts endpoint. It unwraps the response content only on success and throws ApiException
 * otherwise.
 */
package com.lorsalin.base.lchttp.dns.api;

import android.content.Context;

import com.lorsalin.base.lchttp.HttpDnsI;
import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.model.BaseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.Retrofit;

public class DNSHostsRequest<T> extends BaseApiRequest<T> {
    private HttpDnsI mHttpI;

    public DNSHostsRequest(HttpOnNextListener listener, Context context, HttpDnsI httpI) {
        super(listener, context);
        mHttpI = httpI;
        // Excludes the HttpDnsI field by name so it is not turned into a request parameter.
        ArrayList<String> noRequestFields = new ArrayList<>();
        noRequestFields.add("mHttpI");
        setNoInRequestFields(noRequestFields);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(DnsStore.class).getHosts(getRequsetParams());
    }

    @Override
    public String getUid() {
        return mHttpI.getUid();
    }

    @Override
    public T apply(BaseResponse<T> httpResult) throws Exception {
        // A code of 1 means success; any other code becomes an ApiException carrying the code,
        // message and busiCode.
        if (httpResult.getCode() != 1) {
            throw new ApiException(httpResult.getCode(), httpResult.getMsg(), httpResult.getBusiCode());
        }
        return httpResult.getContent();
    }

    @Override
    public void onError(Throwable e) {
    }
}
