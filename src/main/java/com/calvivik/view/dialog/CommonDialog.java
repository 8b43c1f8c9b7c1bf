/*
 * Shows a centered, non-cancelable confirmation dialog with a title, a message, an optional left
 * icon and one or two buttons. Text and the listener are captured in the constructor and bound to
 * views in onCreate, and each button dismisses the dialog before notifying the listener.
 */
package com.calvivik.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvivik.view.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private String mTitle;
    private String content;
    private String okBtnStr;
    private String cancelBtnStr;
    private OnClickListener mClickListener;
    private TextView tvContent;
    private TextView tvOk;
    private TextView tvCancel;
    private int picRes;
    private TextView mTitleTextView;

    public CommonDialog(Context context, String title, String content, int picres, String okBtnStr, String cancelBtnStr, OnClickListener listener) {
        // Uses the full-screen dialog theme. The window size is narrowed later in onCreate.
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mClickListener = listener;
        this.mTitle = title;
        this.content = content;
        this.okBtnStr = okBtnStr;
        this.cancelBtnStr = cancelBtnStr;
        this.picRes = picres;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% of the shorter screen side, so a 1080x1920 display gives 864 px. Using the
        // shorter side keeps the width the same in both orientations.
        lp.width = (int) ((d.getWidth() < d.getHeight() ? d.getWidth() : d.getHeight()) * 0.8);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        tvOk = findViewById(R.id.tvOk);
        tvCancel = findViewById(R.id.tv_cancel);
        mTitleTextView = findViewById(R.id.tv_title);
        // A null or empty title leaves whatever text the layout already holds.
        if (mTitle != null && !mTitle.isEmpty()) {
            mTitleTextView.setText(mTitle);
        }
        tvContent = findViewById(R.id.tvContent);
        tvContent.setText(content);

        tvOk.setText(okBtnStr);
        // An empty or null cancel label hides that button, leaving a single-button dialog.
        if (TextUtils.isEmpty(cancelBtnStr)) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancelBtnStr);
            tvCancel.setVisibility(View.VISIBLE);
        }
        // A resource ID of 0 means no icon. Otherwise the drawable is placed to the left of the
        // message at its intrinsic size.
        if (picRes != 0) {
            Drawable drawable = getContext().getResources().getDrawable(picRes);
            tvContent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // Back presses and outside taps cannot close the dialog, so one of the two buttons has to
        // be used.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                // The dialog is dismissed before the callback, so a listener that opens another
                // dialog does not stack on this one.
                dismiss();
                if (mClickListener != null) {
                    mClickListener.ok();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                if (mClickListener != null) {
                    mClickListener.cancel();
                }
                break;
        }
    }

    /**
     * Receives the confirm and cancel choices. Either is optional, because a null listener only
     * dismisses.
     */
    public interface OnClickListener {
        void ok();

        void cancel();
    }


}
