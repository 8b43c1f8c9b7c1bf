/*
 * Shows a one-button update notice whose title background, button background and message text can
 * each be overridden from a SysUpdateViewBean. A bean value that is not positive leaves the
 * layout's own look in place. The constructor inflates the layout, applies the bean and then wires
 * the button, in that order, because initView and initListener use the views that findView looks
 * up. Pressing the button dismisses the dialog and then calls the registered IBtnClickListener,
 * but only while the owning Activity exists and is not finishing. Every click is also reported to
 * EventTrack.
 */
package com.lorsalin.lib.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.event.EventTrack;
import com.lorsalin.lib.update.R;
import com.lorsalin.lib.update.model.SysUpdateViewBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SysUpdateDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private SysUpdateViewBean mUpdateViewBean;

    private TextView mContent;
    private ImageView mTitleBg;
    private TextView mUpdateBtn;

    private IBtnClickListener mClickListener;

    /**
     * Static join point descriptor for onClick, built once in the static block; each click wraps
     * it in a fresh JoinPoint for EventTrack.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SysUpdateDialog.java", SysUpdateDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.lorsalin.lib.update.dialog.SysUpdateDialog", "android.view.View", "v", "", "void"),
                88);
    }

    /**
     * A null bean is replaced by a default SysUpdateViewBean, so initView can read its fields
     * without null checks. The Activity is kept so onClick can check isFinishing.
     */
    public SysUpdateDialog(Activity context, @Nullable SysUpdateViewBean updateViewBean) {
        super(context, R.style.UpdateDialogStyle);
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        if (updateViewBean == null) {
            mUpdateViewBean = new SysUpdateViewBean();
        } else {
            mUpdateViewBean = updateViewBean;
        }
        mActivity = context;
        findView();
        initView();
        initListener();
    }

    private void findView() {
        setContentView(R.layout.sys_update_dialog_layout);
        mTitleBg = (ImageView) findViewById(R.id.titlt_bg);
        mContent = (TextView) findViewById(R.id.tv_upgrade_info);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mUpdateBtn = (TextView) findViewById(R.id.update_btn);
    }

    private void initView() {
        // Zero or negative resource IDs mean "keep the layout default"; only positive IDs are
        // applied.
        if (mUpdateViewBean.titleDrawable > 0) {
            mTitleBg.setBackgroundResource(mUpdateViewBean.titleDrawable);
        }

        if (mUpdateViewBean.okDrawable > 0) {
            mUpdateBtn.setBackgroundResource(mUpdateViewBean.okDrawable);
        }

        // contentString goes to the int overload of setText, so it is a string resource ID, not
        // literal text.
        if (mUpdateViewBean.contentString > 0) {
            mContent.setText(mUpdateViewBean.contentString);
        }
    }

    private void initListener() {
        mUpdateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The JoinPoint is built before the click logic and reported in finally, so tracking still
        // runs if the listener throws.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint,  this, this, v);
        try {
            if (v.getId() == R.id.update_btn) {
                // Nothing happens unless the host Activity is present and not finishing. The
                // dialog is dismissed before close runs, so the listener sees it already gone.
                if (mActivity != null && !mActivity.isFinishing()) {
                    dismiss();
                    if (mClickListener != null) {
                        mClickListener.close(v);
                    }
                }
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(joinPoint);
        }
    }

    /**
     * 设置监听
     */
    public void setonBtnClickListener(IBtnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * 监听回调接口
     */
    public interface IBtnClickListener {
        void close(View view);
    }

}
