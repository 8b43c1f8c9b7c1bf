package com.calvivik.view;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @描述 打开修改密码页面
 */
@NBSInstrumented
class FindPassActivity$1 implements View.OnClickListener {
    /**
     * The outer page, used as the Context for the Intent and to start the web page.
     */
    final FindPassActivity activity;

    FindPassActivity$1(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Enter and exit bracket the whole handler, so the timed click includes startActivity.
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        // Opens the given address in WebViewActivity, with the title passed as an extra.
        intent.setClass(activity,WebViewActivity.class);
        intent.putExtra("url",com.talrivex.env.DomainConfig.getPasswordServiceUrl());
        intent.putExtra("title","修改密码");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
