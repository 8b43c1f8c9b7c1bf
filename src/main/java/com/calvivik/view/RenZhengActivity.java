/*
 * Shows an OTP code fetched from the server with a circular countdown, and lets the user scan a QR
 * code to authenticate. The OTP request and the QR authentication both post to the same JSP
 * endpoint built from Constants.serverAdd. Each sends the login id and both tokens held in
 * Constants, and each successful reply that carries two non-empty tokens overwrites those shared
 * tokens for the next request. getOtpCode runs once when the views are wired and again on each tap
 * of the countdown label. A scan result comes back through onActivityResult, which either
 * authenticates a token-bearing code or passes the text on to WorkCenterQRScanActvitiy.
 */
package com.calvivik.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxingdemo.ScanActivity;
import com.calvivik.view.scan.ZbarScanActivity;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ScanUtils;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.CircleProgressView;

import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RenZhengActivity extends BaseLoginedActivity {

	public RenZhengActivity settingActivity=null;
	private CircleProgressView circle_progress;
	private TextView tv_progress, scanlogin, facelogin, text_lingpai;

	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		settingActivity=this;
		setContentView(R.layout.activity_renzheng);
		// If the base class setup returns false, this method returns false before any listener is
		// attached or the first OTP request is sent.
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		inintView();
		return true;
	}

	private void inintView() {

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_lingpai = ((TextView) findViewById(R.id.text_lingpai));
		scanlogin = ((TextView) findViewById(R.id.scanlogin));
		scanlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns early when hasPermission reports the camera permission as missing; the
				// string resource is the message handed to it for that case.
				if (!ActivityUtil.hasPermission(RenZhengActivity.this, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission))) {
					return;
				}
				// Three specific Build.MODEL values are routed to ScanUtils.isApkExits instead of
				// the in-app scanners, and every other model starts one of the two scanner
				// activities.
				if (Build.MODEL.equals("MHA-AL00")) {
					ScanUtils.isApkExits(RenZhengActivity.this, false);
				} else if (Build.MODEL.equals("MHA-TL00")) {
					ScanUtils.isApkExits(RenZhengActivity.this, false);
				} else if (Build.MODEL.equals("LON-AL00")) {
					ScanUtils.isApkExits(RenZhengActivity.this, false);
				} else {
					Intent intent;
					// ChooseScanStyleActivity.isZbar() picks the scanner, and both scanners start
					// with REQUEST_CODE_SCAN so onActivityResult can recognise their result.
					boolean bf = ChooseScanStyleActivity.isZbar();
					if (bf) {
						intent = new Intent(RenZhengActivity.this, ZbarScanActivity.class);
					} else {
						intent = new Intent(RenZhengActivity.this, ScanActivity.class);
					}
					startActivityForResult(intent, ScanUtils.REQUEST_CODE_SCAN);
				}
			}
		});
		facelogin = ((TextView) findViewById(R.id.facelogin));
		facelogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceAuth();
			}
		});
		
		
		circle_progress = (CircleProgressView) findViewById(R.id.circle_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		// Tapping the countdown label requests a fresh code.
		tv_progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOtpCode();
			}
		});
		
		// The first code is fetched as soon as the views are ready.
		getOtpCode();
	}

	
	
	
	/**
	 * Requests a new code in the background and, on success, shows it and restarts the circular
	 * progress. A reply whose code is not "1" is toasted with its code and msg, a thrown exception
	 * gets a fixed toast, and a null reply is ignored.
	 */
	private void getOtpCode() {
		doAsync(new Callable<JSONObject>() {
			JSONObject locationResult;
			@Override
			public JSONObject call() throws Exception {

				// The "/client.do" suffix is removed from the server address and the JSP path is
				// appended, so the plugin endpoint sits beside the client endpoint.
				String url = Constants.serverAdd.replace("/client.do", "")
						+ "/mobile/plugin/hrm/hrmCAInterface.jsp";
				// Device id, device type, login id and both current tokens are posted with action
				// genOtp.
				locationResult = EMobileApplication.mClient
						.postAndGetJson(url,
								new BasicNameValuePair("action", 
										"genOtp"),
								new BasicNameValuePair("deviceid",
										getDeviceId_2()),
								new BasicNameValuePair("devicetype","android"),
								new BasicNameValuePair("loginid",Constants.user),
								new BasicNameValuePair("refresh_token",Constants.refresh_token),
								new BasicNameValuePair("access_token",Constants.access_token));
				return locationResult;
			}
			
		}, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject json) {
				if (json != null) {
					String code = ActivityUtil.getDataFromJson(json, "code");
					String msg = ActivityUtil.getDataFromJson(json, "msg");
					if(code.equals("1")){
						// Tokens are replaced only when both come back non-empty, so a reply
						// carrying just one leaves the stored pair unchanged.
						if(StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "refresh_token")) && StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "access_token"))){
							Constants.refresh_token = ActivityUtil.getDataFromJson(json, "refresh_token");
							Constants.access_token = ActivityUtil.getDataFromJson(json, "access_token");
						}
						String otpCode = ActivityUtil.getDataFromJson(json, "otpCode");
						text_lingpai.setText(otpCode);
						circle_progress.startAnimProgress(100, 100000);
						// A progress listener is set on every successful fetch.
						circle_progress.setOnAnimProgressListener(new CircleProgressView.OnAnimProgressListener() {
							
							
							
							@Override
							public void valueUpdate(int value) {
								
								// Values above 60 show the refresh label instead of a number: for
								// example, 75 shows the refresh text while 42 shows "42S".
								if (value > 60) {
									tv_progress.setText("刷新令牌");
								} else {
									tv_progress.setText(String.valueOf(value)+"S");
								}
								
							}
							
						});
					}else{
						ActivityUtil.DisplayToast(RenZhengActivity.this, "code: " + code+msg);
					}
				}
			}
			
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception e) {
				DisplayToast("获取otpCode异常");
			}

		}, false, "");

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only successful results from the scanner request are handled here; super still runs for
		// every result.
		if (requestCode == ScanUtils.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
			// The scanners return the decoded text in the intent's action string.
			final String qrResult = data.getAction();
			// Text containing tokenKey is treated as an authentication code, and anything else is
			// passed to WorkCenterQRScanActvitiy.
			if(StringUtil.isNotEmpty(qrResult) && (qrResult.contains("tokenKey") || qrResult.contains("tokenKey"))){
				doAsync(new Callable<JSONObject>() {
					JSONObject locationResult;
					@Override
					public JSONObject call() throws Exception {
						String qrcode_id="";
						String qrcode_type="";
						// The text is split on '&', and each piece containing tokenKey or
						// qrcode_type contributes the segment after its first '='. For
						// "tokenKey=ab&qrcode_type=2" that gives qrcode_id "ab" and qrcode_type
						// "2"; a key absent from the text leaves its value empty.
						String[] str1=qrResult.split("&");
						
						for (int i=0;i<str1.length;i++){
							String str2=str1[i];
							if (str2.contains("tokenKey")){
								qrcode_id = str2.split("=")[1];
							}
							if (str2.contains("qrcode_type")){
								qrcode_type = str2.split("=")[1];
							}
			           }
						String url = Constants.serverAdd.replace("/client.do", "")
								+ "/mobile/plugin/hrm/hrmCAInterface.jsp";
						// Posted with action qrcodeAuth: the scanned id and type travel with the
						// login id and the current tokens.
						locationResult = EMobileApplication.mClient
								.postAndGetJson(url,
										new BasicNameValuePair("action", 
												"qrcodeAuth"),
										new BasicNameValuePair("qrcode_id",qrcode_id),
										new BasicNameValuePair("qrcode_type",qrcode_type),
										new BasicNameValuePair("loginid",Constants.user),
										new BasicNameValuePair("refresh_token",Constants.refresh_token),
										new BasicNameValuePair("access_token",Constants.access_token));
						return locationResult;
					}
					
				}, new Callback<JSONObject>() {

					@Override
					public void onCallback(JSONObject json) {
						if (json != null) {
							String code = ActivityUtil.getDataFromJson(json, "code");
							String msg = ActivityUtil.getDataFromJson(json, "msg");
							if(code.equals("1")){
								// Same rule as the OTP reply: both tokens must be non-empty to
								// replace the stored pair.
								if(StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "refresh_token")) && StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "access_token"))){
									Constants.refresh_token = ActivityUtil.getDataFromJson(json, "refresh_token");
									Constants.access_token = ActivityUtil.getDataFromJson(json, "access_token");
								}
								ActivityUtil.DisplayToast(RenZhengActivity.this, "认证成功");
							}else{
								ActivityUtil.DisplayToast(RenZhengActivity.this, "code: " + code+msg);
							}
						}
					}
					
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception e) {
						ActivityUtil.DisplayToast(RenZhengActivity.this, "身份认证异常:"+e.toString());
					}

				}, false, "");
				
			}else{
				// Non-token text is forwarded under the "qr" extra; CLEAR_TOP clears any
				// activities above an existing instance of that screen.
				Intent intent = new Intent(this, WorkCenterQRScanActvitiy.class);
				intent.putExtra("qr", qrResult);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 3333);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity and is consumed, while repeats and other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
