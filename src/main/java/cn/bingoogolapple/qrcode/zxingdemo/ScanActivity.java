/*
 * Alternative scan screen built on ZXingView, with the activity registered as its
 * QRCodeView.Delegate. Camera, scan frame and detection start in onStart and stop in onStop, and
 * onDestroy releases the view. Success, camera-error and ambient-brightness callbacks arrive
 * through the delegate. A successful scan returns the text as the Intent action, echoing any JS
 * callback extra. mIsFlashlightOpen is shared between the flashlight click handler and the
 * brightness callback.
 */
package cn.bingoogolapple.qrcode.zxingdemo;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ZXingView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.util.ActivityUtil;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;
    private ImageView mFlashlightView;
    private boolean mIsFlashlightOpen = false;

    //隐藏相册或显示
    public static final String ALBUM_SHOW = "album_is_visible";
    // 扫一扫，原样回调给JS的字段
    public static final String WEBVIEW_JS_CALLBACK = "webview_js_callback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scan);

        TextView back = (TextView) findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(com.lorsalin.error.R.id.title);
        title.setText(getResources().getString(R.string.scan));

        TextView album = (TextView) findViewById(R.id.right_text);
        album.setText(getResources().getString(R.string.album));
        // Made visible here, then overridden by the ALBUM_SHOW check below.
        album.setVisibility(View.VISIBLE);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        // The delegate is registered before onStart starts the camera, so every callback reaches
        // this activity.
        mQRCodeView.setDelegate(this);


        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanActivity.this, SelectPictureBucketActivity.class);
                intent.putExtra("isFromScanActivity", true);
                startActivity(intent);
            }
        });

        boolean isVisible = getIntent().getBooleanExtra(ALBUM_SHOW, true);
        if (isVisible) {
            album.setVisibility(View.VISIBLE);
        } else {
            album.setVisibility(View.GONE);
        }

        // The flag is seeded from the view's reported torch state rather than assumed off.
        mIsFlashlightOpen = mQRCodeView.getFlashlightState();
        mFlashlightView = (ImageView) findViewById(R.id.flashlight);
        mFlashlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFlashlightOpen) {
                    mQRCodeView.closeFlashlight();
                    mFlashlightView.setImageResource(R.drawable.flashlight_off);
                    mIsFlashlightOpen = false;
                } else {
                    mQRCodeView.openFlashlight();
                    mFlashlightView.setImageResource(R.drawable.flashlight_on);
                    mIsFlashlightOpen = true;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Order is camera first, then scan rectangle, then detection; onStart runs again after
        // each onStop, so scanning restarts on return.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // The button is hidden on stop; the brightness callback shows it again once the restarted
        // camera reports darkness.
        mFlashlightView.setVisibility(View.GONE);
        mQRCodeView.stopCamera();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();

        super.onDestroy();
    }

    /**
     * 扫码成功，震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Intent intent = new Intent();
        // The caller reads the decoded text with getAction(), matching QrCodeScanActivity's result
        // format.
        intent.setAction(result);
        // 把JS回调的内容取出帮回传回去
        String webviewJsCallback = getIntent().getStringExtra(WEBVIEW_JS_CALLBACK);
        // The JS callback value is copied back unchanged so the web side can match the reply to
        // its request.
        if (!TextUtils.isEmpty(webviewJsCallback)) {
            intent.putExtra(WEBVIEW_JS_CALLBACK, webviewJsCallback);
        }
        // 这个，需要 setResult
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The error only shows a toast; the activity stays open without a result.
        ActivityUtil.DisplayToast(this, "打开相机出错");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 环境过暗时显示闪光灯按钮，闪光灯未打开时亮度足够则隐藏
        if (isDark) {
            mFlashlightView.setVisibility(View.VISIBLE);
            // When dark, the button is shown with the off icon; when bright it is hidden only if
            // the torch is off.
            mFlashlightView.setImageResource(R.drawable.flashlight_off);
        } else {
            if (!mIsFlashlightOpen) {
                mFlashlightView.setVisibility(View.GONE);
                mFlashlightView.setImageResource(R.drawable.flashlight_on);
            }
        }
    }
}
