/*
 * Opens the server's change-password page in an in-app WebView and lets that page log the user
 * out. The URL carries the modify-password token, the current time in milliseconds, and an MD5
 * signature of the two joined. Script on the page calls ModifyPW.fireLogout to end the session.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.AppClose;
import com.talrivex.env.DomainConfig;
import com.talrivex.utils.StringUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity{

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		super.returnedOnCreate(savedInstanceState);
		initView();
		return true;
	}

	/**
	 * 初始化视图
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void initView() {
		setContentView(R.layout.activity_login2);

		findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.authorized_login_system);

		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView loginWebView = (WebView) findViewById(R.id.login_webview);
		loginWebView.setWebChromeClient(new WebChromeClient());
		loginWebView.setWebViewClient(new WebViewClient());

		WebSettings webSettings = loginWebView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		// Stops the WebView from saving passwords typed into the page.
		webSettings.setSavePassword(false);
		
		// The page calls this object under the name "TalrivexLoginComponent", so the name must match
		// the page's script.
		loginWebView.addJavascriptInterface(new ModifyPW(), "TalrivexLoginComponent");

		String token = EMobileApplication.mApplication1.getModifyPassToken();
		long stamp = System.currentTimeMillis();

		// The signature input is the token followed directly by the timestamp digits. For example,
		// token "abc" at stamp 1000 gives md5("abc1000"), and the same stamp is also sent in the
		// URL.
		String tokenMD5 = token + stamp;
		String signatureToken = StringUtil.md5(tokenMD5);

		String baseUrl = DomainConfig.getBaseUrl();
		String url = baseUrl + "/unionauth/modifyPwd.do?";
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(url);
		// Parameters are appended without URL encoding, in the order signatureToken, stamp, token.
		stringBuilder.append("signatureToken=").append(signatureToken).append("&")
				.append("stamp=").append(stamp).append("&")
				.append("token=").append(token);

		loginWebView.loadUrl(stringBuilder.toString());
	}

	/**
	 * Bridge object the page's script reaches through the interface name registered above.
	 */
	public class ModifyPW{
		@JavascriptInterface
		public void fireLogout(){
			// Logs out through loginOut, then closes the work-center settings screen through
			// AppClose.
			loginOut();
			AppClose.getInstance().closeWorkCenterSettingActivity();
		}
	}
	
}
