package com.dravavik.headimgclip;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ClipPictureActivity$2 implements View.OnClickListener {
    final ClipPictureActivity activity;

    ClipPictureActivity$2(ClipPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The saveBitmap call sits between the instrumentation enter and exit calls so the whole
        // save is recorded as one click action.
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        activity.saveBitmap();
        NBSActionInstrumentation.onClickEventExit();
    }
}
