package com.calvivik.view;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @描述 打开设置密码找回方式页面
 */
@NBSInstrumented
class FindPassActivity$2 implements View.OnClickListener {
    /**
     * The outer page, used as the Context for the Intent and to start the web page.
     */
    final FindPassActivity activity;

    FindPassActivity$2(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Enter and exit bracket the whole handler, so the timed click includes startActivity.
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        // Same target as the change-password button; only the title extra differs.
        intent.setClass(activity,WebViewActivity.class);
        intent.putExtra("url",com.talrivex.env.DomainConfig.getPasswordServiceUrl());
        intent.putExtra("title","设置密码找回方式");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
