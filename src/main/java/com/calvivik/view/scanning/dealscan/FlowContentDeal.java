/*
 * Shows the scanned text in a prompt dialog that offers to copy it. Copy puts the text on the
 * system clipboard, shows a toast and finishes the activity; the other button only finishes it.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.calvivik.view.R;
import com.calvivik.view.scanning.IScanDeal;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.AlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FlowContentDeal implements IScanDeal {
    @Override
    public void deal(final Activity context, final String mQrResult, String server, String mTargetUrl, int mCameraType) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setTitle(context.getString(R.string.prompt));
        dialog.setMsg(mQrResult);
        dialog.setPositiveButton(context.getString(R.string.copy), new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The enter and exit hooks bracket the click work so it is measured as one action;
                // exit runs last, after finish.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, mQrResult));
                ActivityUtil.DisplayToast(context, context.getString(R.string.has_copy));
                context.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This button gets an empty label string, and its listener just closes the scanning
        // activity.
        dialog.setNegativeButton("", new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                context.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 设置点击AlertDialog外面即关闭AlertDialog
        dialog.setCancelable(true);
        dialog.show();
    }
}
