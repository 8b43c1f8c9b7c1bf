/*
 * Hosts one WebView under a title bar and a thin progress bar built in code, and loads the
 * intent's url after buildUrl has made it absolute. Pages can call into the app through two
 * JavaScript bridges, and the vote bridge ends the screen with a result. Phone, mail and SMS links
 * and downloads go to other apps through ACTION_VIEW when one can answer; every other link stays
 * in the WebView. The back key steps back through page history before it closes the screen, and
 * onDestroy releases the WebView.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.js.TalrivexApp;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

/**
 * 通用网页容器。extras：url（相对地址接在服务器地址后）、title、moduleid、scopeid，
 * 流程页还带 tableName、billid、isNewWorkFlow。
 */
public class WebViewActivity extends BaseActivity {

	/** 网页里正在录音的文件路径（AudioRecordActivity 录完后清空） */
	public static String currentRecordPath;

	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private String url;
	private String title;
	public String moduleid;
	public String scopeid;
	public String tableName;
	public String billid;
	public boolean isNewWorkFlow;

	/** 相对地址接到服务器地址后面；指向本服务器且没有 sessionkey 时补上 */
	public static String buildUrl(String url) {
		if (url == null) {
			return "";
		}
		// The /client.do part is stripped from the server address to get the site root, so a
		// relative path is joined to the root and not to the client endpoint.
		String base = Constants.serverAdd == null ? "" : Constants.serverAdd.replace("/client.do", "");
		String full = url;
		// Only urls without an http, https, file or javascript scheme count as relative. A slash
		// is inserted when the path lacks one, so "a.jsp" and "/a.jsp" give the same result.
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")
				&& !url.startsWith("javascript:")) {
			full = base + (url.startsWith("/") ? "" : "/") + url;
		}
		// The key is added only to urls under the site root that have none yet. It is joined with
		// & when a query exists and with ? otherwise, so root+"/a.jsp?x=1" becomes
		// root+"/a.jsp?x=1&sessionkey=" plus the key.
		if (StringUtil.isNotEmpty(base) && full.startsWith(base) && !full.contains("sessionkey=")
				&& StringUtil.isNotEmpty(Constants.sessionKey)) {
			full = full + (full.contains("?") ? "&" : "?") + "sessionkey=" + Constants.sessionKey;
		}
		return full;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		super.returnedOnCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");
		tableName = intent.getStringExtra("tableName");
		billid = intent.getStringExtra("billid");
		isNewWorkFlow = intent.getBooleanExtra("isNewWorkFlow", false);

		// Sizes below are dp times density: 48dp is 96px at density 2.
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		FrameLayout head = new FrameLayout(this);
		// Falls back to a fixed blue when no config is loaded.
		head.setBackgroundColor(Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd"));
		TextView back = new TextView(this);
		back.setText("\u2039");
		back.setTextSize(28);
		back.setTextColor(Color.WHITE);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head.addView(back, new FrameLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.START | Gravity.CENTER_VERTICAL));
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		titleView.setText(title == null ? "" : title);
		head.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// The horizontal style with max 100 matches the 0 to 100 progress that WebChromeClient
		// reports.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * density)));

		webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// Both bridges are reachable from whatever page this WebView loads, under their JS_NAME
		// globals.
		webView.addJavascriptInterface(new TalrivexApp(), TalrivexApp.JS_NAME);
		webView.addJavascriptInterface(new VoteComponent(), VoteComponent.JS_NAME);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for these schemes stops the WebView from loading them even when
				// no app answers. Returning false lets the WebView load every other url itself.
				if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (ActivityUtil.isExistIntentCanResponse(viewIntent, WebViewActivity.this)) {
					WebViewActivity.this.startActivity(viewIntent);
				}
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once a page reaches 100 and shows again when the next load reports
				// less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The page title is used only when the intent gave none, and titles starting with
				// http, such as a bare url, are ignored.
				if (TextUtils.isEmpty(title) && pageTitle != null && !pageTitle.startsWith("http")) {
					titleView.setText(pageTitle);
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Nothing is saved here: the download url is offered to any app that can view it,
				// and the tap does nothing if no app can.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (ActivityUtil.isExistIntentCanResponse(viewIntent, WebViewActivity.this)) {
					WebViewActivity.this.startActivity(viewIntent);
				}
			}
		});
		// Called before loadUrl so that whatever it prepares is in place for the first request.
		ActivityUtil.asyCookies();
		webView.loadUrl(buildUrl(url));
		return true;
	}

	/**
	 * 群投票页（/mobile/plugin/voting/groupchatvote/index.jsp，会话 "+" -> 投票以请求码 12345 打开）的脚本在投票建好后调
	 * voteCreated：本页以结果 5678 结束，带回 voteid、theme、endtime（ConversationActivity 据此发投票消息）。
	 */
	public class VoteComponent {
		/**
		 * The JavaScript global name through which pages reach this bridge.
		 */
		public static final String JS_NAME = "TalrivexVoteComponent";

		@JavascriptInterface
		public void voteCreated(final String voteid, final String theme, final String endtime) {
			// Bridge methods are called on a WebView background thread, so setting the result and
			// finishing are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Result code 5678 is used instead of RESULT_OK, and the three strings are put
					// exactly as received, null included.
					setResult(5678, new Intent().putExtra("voteid", voteid).putExtra("theme", theme).putExtra("endtime", endtime));
					finish();
				}
			});
		}
	}

	/** 当前加载的地址 */
	public String getUrl() {
		// Before returnedOnCreate builds the WebView, or after onDestroy clears it, this returns
		// the intent's raw url and not the one buildUrl made.
		return webView == null ? url : webView.getUrl();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen only when the WebView has no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after destroy sends later getUrl and onKeyDown calls down their null
		// branches.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
