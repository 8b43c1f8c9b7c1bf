/*
 * Shows a full-width bottom sheet with options to share a link to WeChat chat or Moments, to copy
 * the link, or to cancel. The share fields come from the constructor, and every option closes the
 * sheet after its action.
 */
package com.calvivik.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.util.ShareUtil;
import com.lorsalin.lib.social.internal.PlatformType;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private final String TAG = "SHARE_DIALOG";
    private TextView tvWechat;
    private TextView tvWechatMoments;
    private Activity mActivity;
    private TextView tvCancel;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String imgUrl;

    public ShareDialog(Activity activity, String title, String content, String url, String logo, String perms) {
        // The bottom dialog style is paired with the gravity and width set in onCreate.
        super(activity, R.style.DialogStyleBottom);
        this.mActivity = activity;
        this.shareTitle = title;
        this.shareContent = content;
        this.shareUrl = url;
        this.imgUrl = logo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        //设置显示在底部
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the full width of the default display.
        lp.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); //宽度设为屏幕宽度
        window.setAttributes(lp);
        tvWechat = findViewById(R.id.tvWechat);
        tvWechatMoments = findViewById(R.id.tvWechatMoments);
        tvCancel = findViewById(R.id.tvCancel);
        tvWechat.setOnClickListener(this);
        tvWechatMoments.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The copy-link view gets its listener without being kept in a field.
        findViewById(R.id.tvCopyLink).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both WeChat options pass the same URL, image, title and text. Only the platform type
            // differs, chat here and timeline below.
            case R.id.tvWechat:
                ShareUtil.shareToWX(mActivity, PlatformType.WX, shareUrl, imgUrl, shareTitle, shareContent);
                dismiss();
                break;
            case R.id.tvWechatMoments:
                ShareUtil.shareToWX(mActivity, PlatformType.WX_TIMELINE, shareUrl, imgUrl, shareTitle, shareContent);
                dismiss();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvCopyLink:
                // Puts only the share URL on the clipboard.
                ShareUtil.copyToClipboard(mActivity, shareUrl);
                dismiss();
                break;
        }
    }
}
