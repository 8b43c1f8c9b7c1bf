/*
 * Describes the request for the key list: the listener and context go to the base class, and
 * getObservable builds the Retrofit call against a URL joined from the partner base URL and a
 * fixed path.
 */
package com.talrivex.gaea;

import android.content.Context;

import com.talrivex.env.DomainConfig;
import com.talrivex.lkhttp.BaseHttpRequest;
import com.talrivex.lkhttp.LKApiStore;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.lib.update.URLJoiner;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class GaeaRequestBean extends BaseHttpRequest {

    public List<String> keys = new ArrayList<>();

    public GaeaRequestBean(HttpOnNextListener listener, Context tag) {
        super(listener, tag);

    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        LKApiStore lkApiStore = retrofit.create(LKApiStore.class);

        // The two literals concatenate to "resource/partnerapi/base/listGaea" before joining.
        String url = URLJoiner.joinURL(DomainConfig.getPartnerBaseURL(), "resource/partner" +
                "api/base/listGaea");

        return lkApiStore.getGaeaRequestBean(url, getRequsetParams());
    }
}
