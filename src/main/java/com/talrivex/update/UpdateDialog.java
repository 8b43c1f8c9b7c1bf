/*
 * Shows a centred update prompt with scrollable release notes, a version label, update and cancel
 * buttons, and a progress row kept hidden until a download starts. Button taps are forwarded to an
 * onBtnClickListener set by the caller, which does the real download or close work; the dialog
 * itself only changes its own views. Progress is pushed in from outside through setNumProgress and
 * downloaded, while progress-bar callbacks are relayed to the OnDownLoadFinishListener. Without a
 * click listener, an update tap does nothing and a cancel tap only dismisses.
 */
package com.talrivex.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;
import com.talrivex.update.numprogressbar.OnProgressBarListener;

/**
 * 提示版本更新对话框
 */

public class UpdateDialog extends Dialog implements View.OnClickListener, OnProgressBarListener {
    private ProgressBar progress;
    private TextView tv_progress_num;
    private LinearLayout progress_layout;
    private TextView mTitle;
    private TextView mContent;
    private TextView mVersion;
    private TextView mUpdateBtn;
    private TextView mCancelBtn;
    private onBtnClickListener mClickListener;
    private OnDownLoadFinishListener mListener;
    public static final int mNotificationId = 111;
    private Activity mActivity;
    private PendingIntent pendingIntent = null;

    public UpdateDialog(Activity activity) {
        super(activity, R.style.UpdateDialogStyle);
        // Must run before setContentView in initView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        mActivity = activity;
        initView();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.version_update_dialog_layout);
        mTitle = (TextView) findViewById(com.lorsalin.error.R.id.title);
        mContent = (TextView) findViewById(R.id.tv_upgrade_info);
        mVersion = (TextView) findViewById(R.id.tv_upgrade_version);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mUpdateBtn = (TextView) findViewById(R.id.update_sure_btn);
        mCancelBtn = (TextView) findViewById(R.id.update_cancel_btn);
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_progress_num = (TextView) findViewById(R.id.tv_progress_num);
        progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
        // INVISIBLE rather than GONE keeps the row's space, so the dialog does not resize when the
        // row appears at download start.
        progress_layout.setVisibility(View.INVISIBLE);
        getWindow().setGravity(Gravity.CENTER);
    }

    private void initListener() {
        mUpdateBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_sure_btn:
                try {
                    // Nothing happens once the activity is finishing; without a listener the tap
                    // is ignored and the progress row stays hidden.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (mClickListener != null) {
                            mClickListener.download(v);
                            progress_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.update_cancel_btn:
                try {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        // Dismisses first, then notifies, so the listener's close work runs with
                        // the dialog already gone.
                        dismiss();
                        if (mClickListener != null) {
                            mClickListener.close(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProgressChange(int current, int max) {
        if (null != mListener)
            mListener.downProgressFinish(current, max);

    }

    public void setDialogTitle(String title) {
        // The title from the layout is kept.
    }

    public void setDialogContent(String content) {
        if (!TextUtils.isEmpty(content))
            mContent.setText(content);
    }

    public void setDialogVersion(String version) {
        if (!TextUtils.isEmpty(version))
            mVersion.setText(version);
    }

    public void setNumProgress(int num) {
        progress.setProgress(num);
        // At 0 the percentage label keeps its previous text; at 35 it shows 35%. The button is
        // relabelled on every call.
        if(num > 0) {
            tv_progress_num.setText(num + "%");
        }
        mUpdateBtn.setText("下载中");
    }

    /**
     * Only relabels the button; the progress bar and row are left as they are.
     */
    public void downloaded() {
        mUpdateBtn.setText("下载完成");
    }

    /**
     * Takes a View visibility constant: View.VISIBLE, INVISIBLE or GONE.
     */
    public void setCloseBtnVisible(int visible) {
        mCancelBtn.setVisibility(visible);
    }

    /**
     * Button callbacks: download runs before the progress row is shown, close after the dialog is
     * dismissed.
     */
    public interface onBtnClickListener {

        void download(View view);

        void close(View view);
    }

    public void setOnDownLoadFinishListener(OnDownLoadFinishListener listener) {
        mListener = listener;
    }

    public void setonBtnClickListener(onBtnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Receives the current and max values relayed from onProgressChange.
     */
    public interface OnDownLoadFinishListener {
        void downProgressFinish(int current, int max);
    }
}
