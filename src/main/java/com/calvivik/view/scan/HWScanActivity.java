/*
 * Scan screen with no layout of its own: onCreate launches the scanner through ScanUtil.startScan,
 * and onActivityResult turns its answer into this activity's result. On success the scanned text
 * goes back as the result Intent's action, together with the webview JS callback field copied from
 * the starting Intent. Any other outcome finishes with RESULT_CANCELED.
 */
package com.calvivik.view.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvivik.view.base.BaseActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * 华为统一扫码服务。打开华为扫码界面，结果与其它扫码界面一样以 RESULT_OK 返回，
 * 扫到的文字放在 Intent 的 action 里，JS 回调字段原样带回。
 */
public class HWScanActivity extends BaseActivity {

	public static final int REQUEST_CODE_SCAN = 0x01;
	// 扫一扫，原样回调给JS的字段
	public static final String WEBVIEW_JS_CALLBACK = "webview_js_callback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
				.setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).create();
		// When the scanner cannot be started, the activity finishes at once, because no result
		// would ever arrive.
		int ret = ScanUtil.startScan(this, REQUEST_CODE_SCAN, options);
		if (ret != ScanUtil.SUCCESS) {
			// 华为扫码服务不可用
			DisplayToast("打开相机出错");
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_SCAN) {
			return;
		}
		HmsScan hmsScan = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
		}
		// An empty scan value counts as a failure, so callers never get an empty action with
		// RESULT_OK.
		if (hmsScan != null && !TextUtils.isEmpty(hmsScan.getOriginalValue())) {
			Intent intent = new Intent();
			intent.setAction(hmsScan.getOriginalValue());
			String webviewJsCallback = getIntent().getStringExtra(WEBVIEW_JS_CALLBACK);
			if (!TextUtils.isEmpty(webviewJsCallback)) {
				intent.putExtra(WEBVIEW_JS_CALLBACK, webviewJsCallback);
			}
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
}
