/*
 * Lets the user pick which scanner opens for QR scanning, and saves that choice under the
 * "scan_style" key of the application-wide preferences. onCreate reads the saved value and marks
 * the matching row with its check image. Tapping a row that is not already marked moves the mark
 * and saves the new value. The static helpers read and write the same key, so chooseScanActivity,
 * called from other screens, starts HWScanActivity or ScanActivity according to the last saved
 * choice.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.scan.HWScanActivity;
import cn.bingoogolapple.qrcode.zxingdemo.ScanActivity;
import com.calvivik.view.util.ActivityUtil;

public class ChooseScanStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the values saved to preferences. getScanStyle lowercases what it reads, so equals
     * compares against these lowercase constants.
     */
    public static final String ZBAR = "zbar";
    public static final String ZXING = "zxing";
    public static final String HWSCAN = "hwscan";
    private String scanStyle = "";

    protected void onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_scan_style);
        // The value is read once here and initData uses this copy. Later taps write to preferences
        // directly and do not update this field.
        scanStyle = getScanStyle();
        initView();
        initData();
    }

    private View rl_scan_zbar;
    private View rl_scan_zxing;
    private View rl_scan_hw;
    private ImageView img_scan_zxing;
    private ImageView img_scan_zbr;
    private ImageView img_scan_hw;

    private void initView() {
        findViewById(R.id.top_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.scan_mode_selection));
        rl_scan_zxing = findViewById(R.id.rl_scan_zxing);
        rl_scan_zxing.setOnClickListener(this);
        rl_scan_hw = findViewById(R.id.rl_scan_hw);
        rl_scan_hw.setOnClickListener(this);
        img_scan_zbr = (ImageView) findViewById(R.id.img_scan_zbr);
        img_scan_zxing = (ImageView) findViewById(R.id.img_scan_zxing);
        img_scan_hw = (ImageView) findViewById(R.id.img_scan_hw);
    }

    private void initData() {
        // An empty value means no choice was ever saved. The default then depends on the device:
        // the Huawei scanner on Huawei phones, ZXing otherwise. chooseScanActivity applies the
        // same fallback.
        if (TextUtils.isEmpty(scanStyle)) {
            if (ActivityUtil.isHuaWeiPhone())
                showHwView();
            else
                showZxingView();
        } else {
            // A saved zbar value calls none of the show methods. Any other non-empty value marks
            // hwscan if it matches, and zxing otherwise.
            if (!ZBAR.equals(scanStyle)) {
                if (HWSCAN.equals(scanStyle)) {
                    showHwView();
                } else {
                    showZxingView();
                }
            }
        }
    }

    /**
     * Each show method leaves exactly one of the three check images visible. onClick tests that
     * visibility to tell which row is already selected.
     */
    private void showZxingView() {
        img_scan_zbr.setVisibility(View.GONE);
        img_scan_zxing.setVisibility(View.VISIBLE);
        img_scan_hw.setVisibility(View.GONE);
    }

    private void showZbarView() {
        img_scan_zbr.setVisibility(View.VISIBLE);
        img_scan_zxing.setVisibility(View.GONE);
        img_scan_hw.setVisibility(View.GONE);
    }

    private void showHwView() {
        img_scan_zbr.setVisibility(View.GONE);
        img_scan_zxing.setVisibility(View.GONE);
        img_scan_hw.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.top_back) {
            finish();
        } else if (i == R.id.rl_scan_zbar) {
            // The visibility check skips the preference write when the tapped row is already the
            // selected one.
            if (img_scan_zbr.getVisibility() != View.VISIBLE) {
                showZbarView();
                setZbarScan();
            }
        } else if (i == R.id.rl_scan_zxing) {
            if (img_scan_zxing.getVisibility() != View.VISIBLE) {
                showZxingView();
                setZxingScan();
            }
        } else if (i == R.id.rl_scan_hw) {
            if (img_scan_hw.getVisibility() != View.VISIBLE) {
                showHwView();
                setHwScan();
            }
        }
    }

    /**
     * 二维码扫描选择跳转界面
     *
     * @param activity
     * @param intent
     * @param RequestCode
     */
    public static void chooseScanActivity(Activity activity, Intent intent, int RequestCode) {
        // Any exception while choosing or starting the scanner is printed and swallowed.
        try {
            // A null intent is replaced with an empty one, so callers may pass null when they need
            // no extras.
            if (intent == null)
                intent = new Intent();
            String scanStyle = ChooseScanStyleActivity.getScanStyle();
            if (TextUtils.isEmpty(scanStyle)) {
                if (ActivityUtil.isHuaWeiPhone()) {
                    intent.setClass(activity, HWScanActivity.class);
                } else {
                    intent.setClass(activity, ScanActivity.class);
                }
            } else {
                // Only hwscan selects the Huawei scanner; zbar, zxing or any other saved value
                // opens ScanActivity. For example, a saved "HWSCAN" is lowercased by getScanStyle
                // to "hwscan" and picks HWScanActivity.
                if (ChooseScanStyleActivity.HWSCAN.equals(scanStyle)) {
                    intent.setClass(activity, HWScanActivity.class);
                } else {
                    intent.setClass(activity, ScanActivity.class);
                }
            }
            activity.startActivityForResult(intent, RequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否选择了ZBAR扫码
     */
    public static boolean isZbar() {
        return ZBAR.equals(getScanStyle());
    }

    /**
     * 获取保存的扫码样式
     *
     * @return ZBAR/ZXING/HWSCAN
     */
    public static String getScanStyle() {
        // A missing key yields the empty string, which callers treat as no saved choice.
        String scanStyle = EMobileApplication.mPref.getString("scan_style", "");
        return scanStyle.toLowerCase();
    }

    /**
     * 设置ZBAR扫码样式
     */
    public static void setZbarScan() {
        // apply saves in the background but updates the in-memory preferences at once, so a
        // following getScanStyle already sees the new value.
        EMobileApplication.mPref.edit().putString("scan_style", ZBAR).apply();
    }

    /**
     * 设置ZXING扫码样式
     */
    public static void setZxingScan() {
        EMobileApplication.mPref.edit().putString("scan_style", ZXING).apply();
    }

    /**
     * 设置HWSCAN扫码样式
     */
    public static void setHwScan() {
        EMobileApplication.mPref.edit().putString("scan_style", HWSCAN).apply();
    }
}
