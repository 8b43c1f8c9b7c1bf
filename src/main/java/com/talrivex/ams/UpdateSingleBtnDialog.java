/*
 * A single-button prompt dialog built from a fixed layout. Callers set the title, message, button
 * text or color and a confirm listener before showing it. A click on the confirm button dismisses
 * the dialog when its context is a live Activity, then notifies the listener. Each click is
 * wrapped in an AspectJ join point made from a static part built once at class load, and
 * EventTrack's click aspect is told in a finally block.
 */
package com.talrivex.ams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvivik.view.R;
import com.lorsalin.event.EventTrack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 应用升级单按钮提示框
 */
public class UpdateSingleBtnDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private TextView mTitle;
    private TextView mMsgTv;
    private Button mConfirmBtn;
    private OnDiaLogBtnClickListener mListener;

    public UpdateSingleBtnDialog(Context context) {
        super(context, R.style.UpdatePermissionDialogStyle);
        this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        this.mContext = context;
        initView();
        initListener();
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
    }

    private void initView() {
        this.setContentView(R.layout.update_single_btn_dialog_layout);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        mTitle = (TextView) this.findViewById(R.id.tv_update_permission_title);
        mMsgTv = (TextView) this.findViewById(R.id.tv_update_permission_message);
        mConfirmBtn = (Button) this.findViewById(R.id.btn_update_permission_confirm);
    }

    @Override
    public void onClick(View v) {
        // The join point captures this dialog and the clicked view for the tracking aspect, which
        // is called in finally even if the listener throws.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        try {
            if (v.getId() == R.id.btn_update_permission_confirm) {
                // Dismissal needs a live Activity context; otherwise the dialog stays open, but
                // the listener is still called.
                if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    if (this.isShowing()) {
                        this.dismiss();
                    }
                }
                if (mListener != null) {
                    mListener.confirm(v);
                }
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(point);
        }
    }

    /**
     * A null or empty title hides the title view instead of showing blank text.
     */
    public void setDialogTitle(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            mTitle.setText(txt);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text is ignored, so the message already shown stays.
     */
    public void setDialogMsg(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            mMsgTv.setText(txt);
        }
    }

    public void setBtnText(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            mConfirmBtn.setText(txt);
        }
    }

    public void setBtnTextColor(int color) {
        mConfirmBtn.setTextColor(color);
    }

    public void setDiaLogBtnClickListener(OnDiaLogBtnClickListener listener) {
        mListener = listener;
    }

    public interface OnDiaLogBtnClickListener {
        void confirm(View view);
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("UpdateSingleBtnDialog.java", UpdateSingleBtnDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.talrivex.ams.UpdateSingleBtnDialog", "android.view.View", "v", "", "void"), 45);
    }

    /**
     * Declared after the static block but without an initializer, so the value set by
     * initJoinPoints during class loading is kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

}
