package com.calvivik.view;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @描述 返回按钮,关闭页面
 */
@NBSInstrumented
class FindPassActivity$4 implements View.OnClickListener {
    /**
     * The outer page that this click closes.
     */
    final FindPassActivity activity;

    FindPassActivity$4(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Enter and exit bracket the handler, so the timed click includes finish().
        VdsAgent.onClick(this, v);
        NBSActionInstrumentation.onClickEventEnter(v, this);
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
