/*
 * Scan screen that sends each decoded text to the server before acting on it. The scanner listener
 * passes non-empty text to onScanned, which records it in mQrResult and posts it with the session
 * key in an EMobileTask. parse turns the reply into a ScanResultBean, and deal runs with that
 * bean, or with null when the request throws. deal also decides the screen's result code, and
 * onResume/onPause keep the camera paused while a client default result is on screen.
 */
package com.calvivik.view.scanning;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.scanning.dealscan.ClientDefaultDeal;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.Constants;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.lorsalin.base.scanner.OnScannerCompletionListener;
import com.lorsalin.base.scanner.ScannerOptions;
import com.lorsalin.base.scanner.ScannerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 扫一扫（服务端处理）：扫到的内容交给服务端（method=scanqrcode），服务端返回
 * action_type 决定由哪个 IScanDeal 处理（DealFactory），close_scan 为 2 时以结果码 123
 * 返回，调用方会重新打开扫描界面。服务端不可用时按客户端默认方式（ClientDefaultDeal）处理。
 */
public class ScanningActivity extends BaseActivity implements View.OnClickListener {

    /** 不关闭扫描：调用方收到后重新打开扫描界面 */
    public static final int RESULT_SCAN_AGAIN = 123;

    private ScannerView mScannerView;
    /**
     * Result panel. While it is visible, onResume keeps the camera paused so a new scan does not
     * replace the result being shown.
     */
    private RelativeLayout mEditLayout;
    private TextView mTvLinkAddr;
    private Button mBtnOpenInBrowser;
    /**
     * Last scanned text, kept for the open-in-browser button whatever the server answers.
     */
    private String mQrResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);

        findViewById(R.id.top_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.scan));

        mEditLayout = (RelativeLayout) findViewById(R.id.rl_scan_result);
        mTvLinkAddr = (TextView) findViewById(R.id.tv_scan_result);
        mBtnOpenInBrowser = (Button) findViewById(R.id.btn_open_in_browser);
        mBtnOpenInBrowser.setOnClickListener(this);

        mScannerView = (ScannerView) findViewById(R.id.qrcode_scanner_view);
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setFrameCornerInside(true);
        builder.setTipTextColor(Color.WHITE);
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.mipmap.scan_line);
        builder.setMediaResId(R.raw.di);
        builder.setTipText(String.format(getString(R.string.scan_hint_format), getString(R.string.qr_or_bar_code)));
        mScannerView.setScannerOptions(builder.build());
        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap bitmap) {
                // Decodes with no text are dropped, so onScanned always gets a non-empty string.
                if (rawResult != null && !TextUtils.isEmpty(rawResult.getText())) {
                    onScanned(rawResult.getText());
                }
            }
        });
    }

    /**
     * 把扫描结果交给服务端，按返回的 action_type 处理。
     */
    void onScanned(final String result) {
        mQrResult = result;
        EMobileTask.doAsync(this, null, getString(R.string.loading), new Callable<ScanResultBean>() {
            @Override
            public ScanResultBean call() throws Exception {
                NameValuePair[] params = new NameValuePair[] {
                        new BasicNameValuePair("method", "scanqrcode"),
                        new BasicNameValuePair("sessionkey", Constants.sessionKey),
                        new BasicNameValuePair("qrcode", result) };
                JSONObject json = EMobileHttpClient.getInstance(ScanningActivity.this)
                        .postAndGetJson("scanqrcode", Constants.serverAdd, params);
                return parse(json);
            }
        }, new Callback<ScanResultBean>() {
            @Override
            public void onCallback(ScanResultBean bean) {
                deal(result, bean);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // 服务端不可用：客户端默认处理
                deal(result, null);
            }
        });
    }

    /**
     * Missing keys get defaults: errcode -1 counts as an error in deal, action_type is 0,
     * close_scan is 1 (not the scan-again value 2) and play_sound is 2 (no vibration, which needs
     * 1). For example, a reply of {"errcode":0} alone gives action type 0, no vibration and no
     * RESULT_SCAN_AGAIN.
     */
    static ScanResultBean parse(JSONObject json) {
        ScanResultBean bean = new ScanResultBean();
        bean.setErrcode(json.optInt("errcode", -1));
        bean.setErrmsg(json.optString("errmsg"));
        bean.setOperationLogId(json.optString("operationLogId"));
        bean.setAction_type(json.optInt("action_type", 0));
        bean.setAction_setting(json.optString("action_setting"));
        bean.setClose_scan(json.optInt("close_scan", 1));
        bean.setPlay_sound(json.optInt("play_sound", 2));
        return bean;
    }

    /**
     * Action type and setting stay 0 and "" when bean is null or errcode is non-zero, so a failed
     * or refused lookup still reaches a handler, with type 0. Only errcode 0 can vibrate or set
     * RESULT_SCAN_AGAIN. This method never finishes the activity itself.
     */
    private void deal(String result, ScanResultBean bean) {
        int actionType = 0;
        String actionSetting = "";
        if (bean != null) {
            if (bean.getErrcode() != 0) {
                // The server's message is shown only when it is present; an error with an empty
                // errmsg is handled silently.
                if (!TextUtils.isEmpty(bean.getErrmsg())) {
                    DisplayToast(bean.getErrmsg());
                }
            } else {
                actionType = bean.getAction_type();
                actionSetting = bean.getAction_setting();
                if (bean.getPlay_sound() == 1) {
                    vibrate();
                }
            }
            // 不关闭扫描：处理完后调用方重新打开扫描界面
            if (bean.getErrcode() == 0 && bean.getClose_scan() == 2) {
                setResult(RESULT_SCAN_AGAIN);
            }
        }
        // The client default handler draws into this screen's result panel, so it gets the views,
        // and the camera is paused so it cannot scan over the result.
        IScanDeal scanDeal = DealFactory.createDealAction(actionType);
        if (scanDeal instanceof ClientDefaultDeal) {
            ((ClientDefaultDeal) scanDeal).setView(mTvLinkAddr, mEditLayout, mBtnOpenInBrowser);
            mScannerView.onPause();
        }
        // The handler receives the raw scanned text, not the server's reply; only actionSetting
        // carries server data.
        scanDeal.deal(this, result, Constants.serverAdd, actionSetting, 0);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.btn_open_in_browser) {
            // Does nothing before the first scan; the raw scanned text is used as the URI.
            if (!TextUtils.isEmpty(mQrResult)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mQrResult));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera only when no result panel is shown, so coming back to this screen
        // after a client default result keeps the result on screen.
        if (mEditLayout.getVisibility() != View.VISIBLE) {
            mScannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        mScannerView.onPause();
        super.onPause();
    }
}
