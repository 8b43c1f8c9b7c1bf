/*
 * Builds a configurable scanning screen on ScannerView and hands the decoded text back to the
 * calling activity. Intent extras choose the scan mode and tip text, and also the title, whether
 * the album link shows and whether a manual-input row appears. A successful scan vibrates, then
 * returns RESULT_OK with the text as the Intent action and finishes. mIsFlashlightOpen is shared
 * by the flashlight click handler and the brightness callback, so the button stays visible while
 * the light is on.
 */
package cn.bingoogolapple.qrcode.zxingdemo;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.lorsalin.base.scanner.OnScanFailListener;
import com.lorsalin.base.scanner.OnScannerCompletionListener;
import com.lorsalin.base.scanner.ScanConfig;
import com.lorsalin.base.scanner.ScannerOptions;
import com.lorsalin.base.scanner.ScannerView;

public class QrCodeScanActivity extends BaseActivity {

    /**
     * Threshold for the value passed to blackNum: above 60 the flashlight button is hidden if the
     * light is off, and at or below 60 it is shown.
     */
    private static final int MIN_PHOTO_BRIGHTNESS = 60;

    private ScannerView mScannerView;
    private ImageView mFlashlightView;
    /**
     * Set only by the flashlight click handler and read by the brightness callback, so the button
     * is not hidden while the torch is lit.
     */
    private boolean mIsFlashlightOpen = false;


    /**
     * 0 -> 扫描二维码和条形码
     * 1 -> 扫描二维码
     * 2 -> 扫描条形码
     */
    public static final String CODE_MODE = "code_mode";

    /**
     * Values for the CODE_MODE extra; any other value falls through both checks in
     * initScanViewSetting and behaves like CODE_MODE_ALL.
     */
    public static final int CODE_MODE_ALL = 0;
    public static final int QR_CODE_MODE = 1;
    public static final int ONE_D_MODE = 2;
    // 内容
    public static final String CONTENT = "content";
    // 标题
    public static final String TITLE = "title";

    //隐藏相册或显示
    public static final String ALBUM_SHOW = "album_is_visible";

    // 扫一扫，原样回调给JS的字段
    public static final String WEBVIEW_JS_CALLBACK = "webview_js_callback";

    public static final String MATERIAL_TYPE = "materialType";

    public static final String MANUAL_INPUT_CALLBACK = "manual_input_callback";

    /**
     * Result code used when the user picks manual entry; the MANUAL_INPUT_CALLBACK extra is echoed
     * back instead of scan text.
     */
    public static final int RESULT_CODE_ANUAL_INPUT = 3;

    private String manualInputCallback;
    private LinearLayout llScanNum;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);

        mScannerView = (ScannerView) findViewById(R.id.qrcode_scanner_view);
        llScanNum = (LinearLayout) findViewById(R.id.llScanNum);
        mFlashlightView = (ImageView) findViewById(R.id.flashlight);

        // Each tap switches the torch, swaps the icon and flips the flag together, so the icon and
        // mIsFlashlightOpen stay in step.
        mFlashlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFlashlightOpen) {
                    mScannerView.toggleLight(false);
                    mFlashlightView.setImageResource(R.drawable.flashlight_off);
                    mIsFlashlightOpen = false;
                } else {
                    mScannerView.toggleLight(true);
                    mFlashlightView.setImageResource(R.drawable.flashlight_on);
                    mIsFlashlightOpen = true;
                }
            }
        });

        // Runs after mScannerView and mFlashlightView are looked up, because the listeners it
        // installs use both.
        initScanViewSetting();

        TextView back = (TextView) findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(com.lorsalin.error.R.id.title);
        String tag = getIntent().getStringExtra(TITLE);
        // A missing or empty TITLE extra falls back to the R.string.scan text.
        if (!TextUtils.isEmpty(tag)) {
            title.setText(tag);
        } else {
            title.setText(getResources().getString(R.string.scan));
        }

        manualInputCallback = getIntent().getStringExtra(MANUAL_INPUT_CALLBACK);
        // The manual-entry row is made visible and clickable only when the caller passes a
        // non-empty MANUAL_INPUT_CALLBACK.
        if (!TextUtils.isEmpty(manualInputCallback)) {
            llScanNum.setVisibility(View.VISIBLE);
            llScanNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(MANUAL_INPUT_CALLBACK, manualInputCallback);
                    setResult(RESULT_CODE_ANUAL_INPUT, intent);
                    finish();
                }
            });
        }

        TextView album = (TextView) findViewById(R.id.right_text);
        album.setText(getResources().getString(R.string.album));
        // The album link defaults to visible; only an explicit false in ALBUM_SHOW hides it.
        boolean isVisible = getIntent().getBooleanExtra(ALBUM_SHOW, true);
        if (isVisible) {
            album.setVisibility(View.VISIBLE);
        } else {
            album.setVisibility(View.GONE);
        }
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture picker with the isFromScanActivity flag; this activity stays
                // open and no result is awaited here.
                Intent intent = new Intent(QrCodeScanActivity.this, SelectPictureBucketActivity.class);
                intent.putExtra("isFromScanActivity", true);
                startActivity(intent);
            }
        });

    }

    /**
     *
     * 描述：初始化自定义扫描扫描界面
     *
     * @return void
     */

    private void initScanViewSetting() {
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setFrameCornerInside(true);
        // 设置文本字号大小
        builder.setTipTextSize(13);
        // 设置文本颜色
        builder.setTipTextColor(Color.WHITE);
        builder.setTipTextToFrameTop(true);
        // 设置文本与边框的距离
        builder.setTipTextToFrameMargin(42);
        // 设置激光扫描线的样式
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.mipmap.scan_line);

        // 设置扫码成功后的声音
        builder.setMediaResId(R.raw.di);
        // 框外的颜色
        builder.setFrameOutsideColor(getResources().getColor
                (R.color.black_in_50_percent));
        // 边框的颜色
        builder.setFrameStrokeColor(R.color.transparent);
        // 激光线的高度,单位为像素
        builder.setLaserLineHeight(1);
        // 边角的颜色
        builder.setFrameCornerColor(Color.BLUE);
        // 边框距顶部的距离
        builder.setFrameTopMargin(100);

        // 获取传进来的提示语
        String tipstr = null;
        tipstr = getIntent().getStringExtra(CONTENT);
        if (TextUtils.isEmpty(tipstr)) {
            tipstr = getString(R.string.scan_hint_format);
        }

        // tipstr is used as a format string whose argument is the code-type name; in mode 0 it
        // gets R.string.qr_or_bar_code.
        String tipText = String.format(tipstr, getString(R.string.qr_or_bar_code));

        int mode = getIntent().getIntExtra(CODE_MODE, CODE_MODE_ALL);
        // Mode 1 limits decoding to QR_CODE and mode 2 passes the ONE_D_MODE name; each also
        // redoes the tip with its own code-type word.
        if (mode == QR_CODE_MODE) {
            // 设置解析类型为二维码
            builder.setScanMode(BarcodeFormat.QR_CODE.name());
            tipText = String.format(tipstr, getString(R.string.qr_code));

        } else if (mode == ONE_D_MODE) {
            // 设置解析类型为条形码
            builder.setScanMode("ONE_D_MODE");
            tipText = String.format(tipstr, getString(R.string.bar_code));
        }
        // 设置提示的文字

        builder.setTipText(tipText);

        mScannerView.setScannerOptions(builder.build());

        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {

            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap bitmap) {
                String result = rawResult.getText();
                // An empty decode result is ignored, so the activity stays open and no result is
                // set.
                if (!TextUtils.isEmpty(result)) {
                    vibrate();
                    Intent intent = new Intent();
                    // The decoded text travels as the Intent action rather than as an extra, so
                    // the caller reads it with getAction().
                    intent.setAction(rawResult.getText());
                    // 把JS回调的内容取出帮回传回去
                    String webviewJsCallback = getIntent().getStringExtra(WEBVIEW_JS_CALLBACK);
                    if (!TextUtils.isEmpty(webviewJsCallback)) {
                        intent.putExtra(WEBVIEW_JS_CALLBACK, webviewJsCallback);
                    }
                    // 这个，需要 setResult
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // 启用亮度检测
        ScanConfig.detectBalckNum(true);

        mScannerView.setScanFailListener(new OnScanFailListener() {
            @Override
            public void blackNum(int num) {
                // Example: num 80 is above 60 and hides the button only if the torch is off, while
                // num 40 always shows it.
                if (num > MIN_PHOTO_BRIGHTNESS) {
                    // 表示当前亮度足够，隐藏闪光灯
                    if (!mIsFlashlightOpen) {
                        mFlashlightView.setVisibility(View.GONE);
                    }
                } else {
                    mFlashlightView.setVisibility(View.VISIBLE);
                }
                return;
            }
        });

    }

    /**
     * 扫码成功，震动
     */
    private void vibrate() {
        // getSystemService may return null, so the 200 ms vibration is skipped in that case.
        Vibrator vibrator = (Vibrator) this
                .getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    protected void onResume() {
        // Resume and pause are forwarded to the scanner view so it follows the activity's
        // foreground state.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

}
