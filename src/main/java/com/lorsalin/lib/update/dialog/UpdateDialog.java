/*
 * Drives a staged app-update dialog: a prompt with download, web and close buttons, then a
 * progress stage, a failure stage with retry, and an install stage. Button presses go through
 * onClick to an IBtnClickListener. The boolean from its download method decides whether the dialog
 * moves to the progress stage. The owner then switches stages with setNumProgress, setFailStatus
 * and setInstallStatus. Drawables come from an UpdateViewBean, where positive IDs override the
 * layout or built-in defaults. The isStore flag chooses between two layouts and changes which
 * buttons the failure stage offers.
 */
package com.lorsalin.lib.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.event.EventTrack;
import com.lorsalin.lib.update.R;
import com.lorsalin.lib.update.model.UpdateViewBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private UpdateViewBean mUpdateViewBean;

    /**
     * Last text passed to setDialogContent. setInstallStatus puts it back after setFailStatus has
     * replaced the content with the failure message.
     */
    private String updateContent;

    /**
     * Chooses the layout in findView, and in setFailStatus decides between showing the web button
     * and hiding the whole install row.
     */
    private boolean isStore = false;

    private ImageView mCloseBtn;
    private ImageView mTitleBg;
    private TextView mContent;
    private TextView mDownLoadBtn;
    private View installLy;
    private TextView installNow;
    private TextView goTOWeb;
    private RelativeLayout mDownLoadLayout;
    private ProgressBar mProgressBar;
    private TextView mPercentTxt;

    private IBtnClickListener mClickListener;

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("UpdateDialog.java", UpdateDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.lorsalin.lib.update.dialog.UpdateDialog", "android.view.View", "v", "", "void"),
                156);
    }

    /**
     * A null bean becomes a default UpdateViewBean. isStore is stored and also passed to findView,
     * so the layout choice and the later failure-stage behaviour agree.
     */
    public UpdateDialog(Activity context, @Nullable UpdateViewBean updateViewBean, boolean isStore) {
        super(context, R.style.UpdateDialogStyle);
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        if (updateViewBean == null) {
            mUpdateViewBean = new UpdateViewBean();
        } else {
            mUpdateViewBean = updateViewBean;
        }
        this.isStore = isStore;
        mActivity = context;
        findView(isStore);
        initView();
        initListener();
    }

    /**
     * Both layouts must contain every ID looked up below, with the view types these casts assume,
     * or the casts and later calls fail.
     */
    private void findView(boolean isStore) {
        if (isStore) {
            setContentView(R.layout.update_luckystore_dialog_layout);
        } else {
            setContentView(R.layout.update_dialog_layout);
        }
        mCloseBtn = (ImageView) findViewById(R.id.dismiss_btn);
        mTitleBg = (ImageView) findViewById(R.id.titlt_bg);
        mContent = (TextView) findViewById(R.id.tv_upgrade_info);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDownLoadBtn = (TextView) findViewById(R.id.update_btn);
        installLy = (View) findViewById(R.id.install_ly);
        installNow = (TextView) findViewById(R.id.install_now);
        goTOWeb = (TextView) findViewById(R.id.go_to_web);
        mDownLoadLayout = (RelativeLayout) findViewById(R.id.down_layout);
        mProgressBar =(ProgressBar) findViewById(R.id.num_progress);
        mPercentTxt = (TextView) findViewById(R.id.tv_percent);
    }

    private void initView() {
        // The progress drawable is resolved through the Activity because setProgressDrawable takes
        // a Drawable rather than a resource ID.
        if(mUpdateViewBean.progressBarDrawable > 0){
            mProgressBar.setProgressDrawable(ContextCompat
                    .getDrawable(mActivity,mUpdateViewBean.progressBarDrawable));
        }

        if (mUpdateViewBean.closeImgDrawable > 0) {
            mCloseBtn.setImageResource(mUpdateViewBean.closeImgDrawable);
        }

        // titleDrawable follows setDialogTitle's rule: positive shows the custom image, zero shows
        // update_title, negative hides the title.
        setDialogTitle(mUpdateViewBean.titleDrawable, R.drawable.update_title);

        if (mUpdateViewBean.downloadDrawable > 0) {
            mDownLoadBtn.setBackgroundResource(mUpdateViewBean.downloadDrawable);
        }

        if (mUpdateViewBean.installNowDrawable > 0) {
            installNow.setBackgroundResource(mUpdateViewBean.installNowDrawable);
        }

        if (mUpdateViewBean.goTOWebDrawable > 0) {
            goTOWeb.setBackgroundResource(mUpdateViewBean.goTOWebDrawable);
        }
    }

    private void initListener() {
        mCloseBtn.setOnClickListener(this);
        mDownLoadBtn.setOnClickListener(this);
        installNow.setOnClickListener(this);
        goTOWeb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The JoinPoint is reported in finally, so every click is tracked whichever branch runs.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint,  this, this, v);
        try {
            int id = v.getId();
            // A true result from download means the listener started an in-dialog download. The
            // prompt, web button and text are hidden, the progress area and the updating title are
            // shown, and the close button is hidden. A false result, for example when a browser
            // was opened instead, leaves the prompt unchanged.
            if (id == R.id.update_btn) {  // 确定，下载最新app
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mClickListener != null) {
                        if (mClickListener.download(v)) {
                            mDownLoadBtn.setVisibility(View.GONE);
                            goTOWeb.setVisibility(View.GONE);
                            mContent.setVisibility(View.GONE);
                            mDownLoadLayout.setVisibility(View.VISIBLE);
                            setDialogTitle(mUpdateViewBean.updatingTitleDrawable, R.drawable.update_updating_title);
                            setCloseBtnVisible(View.GONE);
                        }
                    }
                }
            } else if (id == R.id.dismiss_btn) {  // 下次提醒
                if (mActivity != null && !mActivity.isFinishing()) {
                    dismiss();
                    if (mClickListener != null) {
                        mClickListener.close(v);
                    }
                }
            } else if (id == R.id.install_now) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mClickListener != null) {
                        mClickListener.install(v);
                    }
                }
            } else if (id == R.id.go_to_web) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mClickListener != null) {
                        mClickListener.goToWeb(v);
                    }
                }
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(joinPoint);
        }
    }

    /**
     * Null or empty info keeps the layout's default text but is still stored. A later
     * setInstallStatus will then set that empty value.
     */
    public void setDialogContent(String info) {
        updateContent = info;
        if (!TextUtils.isEmpty(info)) {
            mContent.setText(info);
            mContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 不显示传负数，显示默认标题传 0，显示自定义 title，传 drawable ID
     *
     * @param titleRes 自定义标题 drawable ID
     * @param title    默认标题 drawable ID
     */
    public void setDialogTitle(@DrawableRes int titleRes, @DrawableRes int title) {
        // Example: setDialogTitle(-1, x) hides the title, (0, R.drawable.update_title) shows the
        // default, and (R.drawable.foo, x) shows foo.
        if (titleRes > 0) {
            mTitleBg.setVisibility(View.VISIBLE);
            mTitleBg.setBackgroundResource(titleRes);
        } else if (titleRes == 0) {
            mTitleBg.setVisibility(View.VISIBLE);
            mTitleBg.setBackgroundResource(title);
        } else {
            mTitleBg.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the failure stage. The download button returns as a retry button using the
     * bean's retry drawable or update_retry_update_btn, and the error text is centred and
     * recoloured. With isForce true the close button stays hidden, so retry is the only way
     * forward.
     */
    public void setFailStatus(boolean isForce) {
        mDownLoadBtn.setVisibility(View.VISIBLE);
        if (mUpdateViewBean.retryUpdateDrawable > 0) {
            mDownLoadBtn.setBackgroundResource(mUpdateViewBean.retryUpdateDrawable);
        } else {
            mDownLoadBtn.setBackgroundResource(R.drawable.update_retry_update_btn);
        }
        mContent.setVisibility(View.VISIBLE);
        mContent.setText("升级失败，请查看网络，或重新尝试");
        mContent.setGravity(Gravity.CENTER);
        mContent.setTextColor(ContextCompat.getColor(mActivity, R.color.update_cl_e96957));
        mDownLoadLayout.setVisibility(View.GONE);
        // The store layout offers the web button and hides only install-now; the other layout
        // hides the entire install row.
        if (isStore) {
            goTOWeb.setVisibility(View.VISIBLE);
            installNow.setVisibility(View.GONE);
        } else {
            installLy.setVisibility(View.GONE);
        }
        setDialogTitle(mUpdateViewBean.updateFailTitleDrawable, R.drawable.update_fail_title);
        setCloseBtnVisible(isForce ? View.GONE : View.VISIBLE);
    }

    /**
     * Install stage: hides the download button and progress area and shows the install row with
     * both buttons. It restores the saved content text, grey colour and start alignment, undoing
     * every content change setFailStatus made. Close-button visibility is left as it was.
     */
    public void setInstallStatus() {
        mDownLoadBtn.setVisibility(View.GONE);
        installLy.setVisibility(View.VISIBLE);
        installNow.setVisibility(View.VISIBLE);
        goTOWeb.setVisibility(View.VISIBLE);
        mDownLoadLayout.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        mContent.setText(updateContent);
        mContent.setTextColor(ContextCompat.getColor(mActivity, R.color.update_cl_666666));
        mContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * The value goes to the bar unchanged and to the label with a literal percent sign ("%%"), so
     * 42 becomes "42%". No clamping is done here.
     */
    public void setNumProgress(int Progress) {
        mProgressBar.setProgress(Progress);
        mPercentTxt.setText(String.format("%s%%", String.valueOf(Progress)));
    }

    /**
     * Expects a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setCloseBtnVisible(int visible) {
        mCloseBtn.setVisibility(visible);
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
        /**
         * Return true only if a download was started in the dialog; that switches it to the
         * progress stage.
         */
        boolean download(View view);
        void install(View view);
        void goToWeb(View view);
        void close(View view);
    }

}
