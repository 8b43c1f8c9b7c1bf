package com.calvivik.view;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @描述 打开找回密码页面
 */
@NBSInstrumented
class FindPassActivity$3 implements View.OnClickListener {
    /**
     * The outer page, used as the Context for the Intent and to start the web page.
     */
    final FindPassActivity activity;

    FindPassActivity$3(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Enter and exit bracket the handler so the click timing covers startActivity.
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        intent.setClass(activity,WebViewActivity.class);
        // This page is under an unlogged path, so it opens without a login session.
        intent.putExtra("url",com.talrivex.env.DomainConfig.getSsoUrl() + "/iam/mobile/unlogged/forgotPwd.do");
        intent.putExtra("title","找回密码");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
