/*
 * Shows one web page inside a tab of the main activity and lets the page script and the native
 * screen work together. The page URL comes from the launching intent and is loaded in
 * doAfterSessionKeyOk or reLoginedCallback, not directly in _onCreate. ListWebViewClient routes
 * each link. Phone, sms and mail links go to system apps, home.do and login.do links switch tab or
 * log in again, links to the app's own hosts stay in the view, and other links open externally.
 * Page and Java share values through three script interfaces: jsinterface is a key/value store the
 * title buttons read after asking the page to fill it, mobileInterface exposes location and GPS
 * state, and showhtml receives the body HTML after each page load. For module "11" with the
 * opengps setting "1", a Baidu LocationClient is started in onResume and stopped in onPause, and
 * it keeps lat and lng current.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ContentTypeToExtension;
import com.calvivik.view.util.DownLoadFile;
import com.calvivik.view.util.JavascriptInterface;
import com.calvivik.view.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainWebView extends BaseLoginedActivity {
	
	private WebView webView;
	/**
	 * Page title from the intent; null or empty hides the whole top bar.
	 */
	private String lable;
	/**
	 * Loaded after the session key check and again after relogin; its host also counts as an own
	 * host in isOwnPage.
	 */
	private String url;// 地址
	private String scopeid;
	private String moduleid;
	private TextView percent;
	private LinearLayout mLoadingLayout;
	private ProgressDialog progressDialog;
	/**
	 * Set to MainActivity.mainActivity in _onCreate and used as the Context for the alert dialogs.
	 */
	public Context mainWebView = null;
	private Button contactsMode;
	private View leftTitleBtn;
	/**
	 * Set to false when a page load fails.
	 */
	boolean isOK = true;
	private RelativeLayout topRelative;

	private LocationClient locationClient;
	private MobileLocationListener locationListener;
	private LocationManager locationManager; // GPS服务
	/**
	 * Last received fix; both stay 0.0 until the location listener gets a non-null location.
	 */
	private double lat, lng;

	/**
	 * Key/value store shared with page script; the title buttons and doJavaScript clear, request
	 * and read keys through it.
	 */
	JavascriptInterface js;

	/**
	 * Last progress value reported by ListWebChromeClient, from 0 to 100.
	 */
	int laststatus = 0;

	/**
	 * The layout is set before super._onCreate. If the base check fails the method returns false
	 * and no view is bound or configured.
	 */
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		// 添加acv至list中
		AppClose.getInstance().Add(this);
		Log.i("wcstest", "MainwebView _onCreate.................");
		mainWebView = MainActivity.mainActivity;
		this.setContentView(R.layout.main_webview);
		// Created on the thread running _onCreate, so the Handler it receives uses that thread's
		// looper.
		js = new JavascriptInterface(new Handler());
		if (super._onCreate(savedInstanceState)) {
			topRelative = (RelativeLayout) findViewById(R.id.top);
			percent = (TextView) findViewById(R.id.current_percent);
			leftTitleBtn = (View) findViewById(R.id.btn_webview_top_leftBtn);
			contactsMode = (Button) findViewById(R.id.btn_webview_top_rightBtn);
			Intent intent = getIntent();
			url = intent.getStringExtra("url");
			moduleid = intent.getStringExtra("moduleid");
			scopeid = intent.getStringExtra("scopeid");
			lable = intent.getStringExtra("title");

			if (lable == null || "".equals(lable)) {
				topRelative.setVisibility(View.GONE);
			} else {
				TextView labTV = (TextView) findViewById(R.id.webviewtitle);
				labTV.setText(lable);
			}

			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
			webView = (WebView) findViewById(R.id.main_webview);

			// Network images stay blocked until onPageFinished unblocks them.
			webView.getSettings().setBlockNetworkImage(true);
			// 为WebView添加自定义UA
			try {
				// If getVersionName throws, the exception is caught and the WebView keeps its
				// default user agent.
				webView.getSettings().setUserAgentString(
						"E-Mobile/" + getVersionName()
								+ " (Linux;U;Android 2.2.1;"
								+ "zh-CN;Nexus One Build.FRG83) "
								+ "AppleWebKit/553.1"
								+ "(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			} catch (Exception e) {
				e.printStackTrace();
			}

			webView.setBackgroundColor(0);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// With preload "1" cached copies are used when present; with any other value every
			// load goes to the network.
			if ("1".equals(Constants.config.preload)) {
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}

			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setLoadsImagesAutomatically(true);

			webView.setWebViewClient(new ListWebViewClient());
			webView.setWebChromeClient(new ListWebChromeClient());
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			webView.setDownloadListener(null);
			// The names given here are the window objects that page script calls, e.g.
			// window.jsinterface.set(key, value).
			webView.addJavascriptInterface(js, "jsinterface");
			webView.addJavascriptInterface(new MobileInterface(),
					"mobileInterface");
			webView.addJavascriptInterface(new WebViweFinishDo(), "showhtml");

			// action bar
			if (moduleid.equals("6")) {
				contactsMode.setVisibility(View.VISIBLE);
				leftTitleBtn.setVisibility(View.INVISIBLE);
				contactsMode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 需要跳转到应用模式列表
						MainActivity.mTabHost.setCurrentTabByTag("ModuleTabActivity");
						((ModuleTabActivity)MainActivity.mainActivity.getLocalActivityManager().getActivity("ModuleTabActivity")).mHost.setCurrentTabByTag(moduleid+scopeid);
					}
				});
			} else {
				leftTitleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String doLeftInfo="";
						// The page's doLeftButton() result is stored under "doLeftButton" and read
						// after a 200 ms wait. Null, empty or "BACK" goes to the home tab.
						// "undefined" with history goes back one page. Any other value with
						// history does nothing, leaving the action to the page, and without
						// history it goes home.
						webView.loadUrl("javascript:window.jsinterface.set('doLeftButton',window.doLeftButton())");
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						doLeftInfo=js.get("doLeftButton");
						if (doLeftInfo==null || doLeftInfo.equals("")|| doLeftInfo.equals("BACK")) {
							
							// 回到首页标签
							MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
							mLoadingLayout.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							
						}else{
							if(webView.canGoBack() && !doLeftInfo.equals("undefined")){
								
							}else
							if(doLeftInfo.equals("undefined")&&webView.canGoBack()){
								webView.goBack();
							}else
							{
								MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
								mLoadingLayout.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				
				contactsMode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String doRifhtInfo="";
						// Goes to the home tab only when the page returns null, empty or "BACK",
						// or when there is no history; otherwise the page's own doRightButton
						// handles the tap.
						webView.loadUrl("javascript:window.jsinterface.set('doRightButton',window.doRightButton())");
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}		
						doRifhtInfo=js.get("doRightButton");
						if (doRifhtInfo==null || doRifhtInfo.equals("") || doRifhtInfo.equals("BACK") || !webView.canGoBack()) {
							MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
							mLoadingLayout.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			
			// 开启Gps定位服务
			if (moduleid.equals("11")) {
				if ("1".equals(Constants.config.opengps)) {
					initGps();					
				}
			}
			// Implemented in the base class; the page URL is loaded later from
			// doAfterSessionKeyOk.
			isSessionKeyOk();

			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates restart on every resume, but only while ModuleTabActivity.isOpenGps is
		// set; openGPS prompts for settings if the GPS provider is off.
		if ("11".equals(moduleid) && "1".equals(Constants.config.opengps) && ModuleTabActivity.isOpenGps) {
			locationClient.start();		
			openGPS();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop whenever the screen is paused and are started again in onResume.
		if (moduleid.equals("11") && "1".equals(Constants.config.opengps)) {
			locationClient.stop();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moduleid.equals("11") && Constants.config.opengps.equals("1")) {
			this.locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * Runs when a page reaches 100% progress. The four button keys are cleared first so values
	 * from an earlier page are not read. The right button is shown only when the page's
	 * getRightButton() returns "flag,label" with flag "1"; for example "1,Save" shows a button
	 * labelled Save.
	 */
	public void doJavaScript(){
		contactsMode.setVisibility(View.INVISIBLE);
		js.set("getLeftButton",null);
		js.set("getRightButton",null);
		js.set("doRightButton",null);
		js.set("doLeftButton",null);
		webView.loadUrl("javascript:window.jsinterface.set('getLeftButton',window.getLeftButton())");
		webView.loadUrl("javascript:window.jsinterface.set('getRightButton',window.getRightButton())");
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		String strRight=js.get("getRightButton");
		String[] s_array=null;
		if(strRight!=null){
			s_array=strRight.split(",");
		}
		
		if(s_array!=null&&s_array.length>0){
			if(s_array[0].equals("1")){
				contactsMode.setText(s_array[1]);
				contactsMode.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fetches a file on a new thread and opens it with an app that handles its type. The outcome
	 * goes to handler under "downtip": "serverError" for an empty result, "ok" once an app
	 * started, or the saved path when no app could open it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, final String contentType,
				long contentLength) {

			Log.i("tag", "url=" + url);
			Log.i("tag", "userAgent=" + userAgent);
			Log.i("tag", "contentDisposition=" + contentDisposition);
			Log.i("tag", "mimetype=" + contentType);
			Log.i("tag", "contentLength=" + contentLength);

			// 加载对话框
			progressDialog = ProgressDialog.show(MainWebView.this.getParent(),
					null, mR.getString(R.string.downloading), true);

			// Session and scope parameters are appended, e.g. url "…/f" becomes
			// "…/f?thumbnail=0&sessionkey=K&moduleid=M&scope=S".
			final String downLoadPath = url + "?thumbnail=0&sessionkey="
					+ Constants.sessionKey + "&moduleid=" + moduleid + "&scope="
					+ scopeid;
			new Thread() {
				public void run() {

					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					DownLoadFile df = new DownLoadFile();
					// The content type is turned into a file extension for the saved file; the
					// returned path, or null/empty on failure, decides the branch below.
					String result = df.downloadFileByHttpClient(downLoadPath,
							ContentTypeToExtension.TranContentType(contentType));

					if (result == null || "".equals(result)) {
						b.putString("downtip", "serverError");
						msg.setData(b);
					} else if (result.endsWith("html")) {
						try {
							startActivity(df.getHtmlFileIntent(result,
									contentType));
							b.putString("downtip", "ok");
						} catch (ActivityNotFoundException e) {
							b.putString("downtip", result);
						}
						msg.setData(b);
					} else {
						try {
							startActivity(df.getFileIntent(result, contentType));
							b.putString("downtip", "ok");
						} catch (ActivityNotFoundException e) {
							b.putString("downtip", result);
						}

						msg.setData(b);
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Receives download outcomes on the thread that created the activity. "ok" needs no action,
	 * "serverError" and "error" show toasts, and any other value is a saved path that the user can
	 * reopen by choosing a file type. Every outcome dismisses the progress dialog and shows the
	 * web view again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			String downTip = msg.getData().getString("downtip");

			if (downTip.equals("ok")) {

			} else {

				if (downTip.equals("serverError")) {
					DisplayToast(mR.getString(R.string.download_fail_try_again));
				} else if (downTip.equals("error")) {
					DisplayToast(mR.getString(R.string.file_format_error));
				} else {
					AlertDialog.Builder builder_suffix = new AlertDialog.Builder(
							mainWebView);
					builder_suffix
							.setTitle(mR.getString(R.string.choose_file_style));
					// The list index picks the MIME type below; several entries share one, e.g.
					// index 1 "docx" and 4 "doc" both give application/msword, and 5 "xls" and 6
					// "xlsx" give application/vnd.ms-excel.
					final String[] filestyle = { "pdf", "docx", "rar", "zip",
							"doc", "xls", "xlsx", "ppt", "gif", "png", "jpg",
							"txt", "chm", "html" };
					builder_suffix.setSingleChoiceItems(filestyle, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String filePath = downTip;
									// 通过选择的类型来判断，打开啥类型的文件

									String suffixFile = null;
									if (which == 0) {
										suffixFile = "application/pdf";
									} else if (which == 1) {
										suffixFile = "application/msword";
									} else if (which == 2) {
										suffixFile = "application/x-rar-compressed";
									} else if (which == 3) {
										suffixFile = "application/zip";
									} else if (which == 4) {
										suffixFile = "application/msword";
									} else if (which == 5) {
										suffixFile = "application/vnd.ms-excel";
									} else if (which == 6) {
										suffixFile = "application/vnd.ms-excel";
									} else if (which == 7) {
										suffixFile = "application/vnd.ms-powerpoint";
									} else if (which == 8) {
										suffixFile = "image/gif";
									} else if (which == 9) {
										suffixFile = "image/png";
									} else if (which == 10) {
										suffixFile = "image/jpeg";
									} else if (which == 11) {
										suffixFile = "text/plain";
									} else if (which == 12) {
										suffixFile = "application/x-chm";
									} else if (which == 13) {
										suffixFile = "text/html";
									}

									Message msgl = handler.obtainMessage();
									Bundle bl = new Bundle();
									DownLoadFile df = new DownLoadFile();
									String s = filePath;
									String htmlSuffix = "text/html";
									// The text/html choice opens through getHtmlFileIntent; every
									// other choice uses getFileIntent with the chosen MIME type.
									if (htmlSuffix.equals(suffixFile)) {
										try {
											s = filePath;
											startActivity(df.getHtmlFileIntent(
													s, suffixFile));
											bl.putString("downtip", "ok");
										} catch (ActivityNotFoundException e) {
											bl.putString("downtip", "error");
										}

									} else {
										try {
											s = filePath;
											startActivity(df.getFileIntent(s,
													suffixFile));
											bl.putString("downtip", "ok");
										} catch (ActivityNotFoundException e) {
											bl.putString("downtip", "error");
										}
									}
									msgl.setData(bl);
									dialog.dismiss();
								}
							});
					builder_suffix.show();
				}
			}
			progressDialog.dismiss();
			mLoadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

		}
	};

	/**
	 * Shows the loading layout with a percentage such as "(45%)" while a page loads. At 100 it
	 * hides the layout, reads the page's button settings through doJavaScript (except module "6")
	 * and focuses the view.
	 */
	class ListWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			laststatus = progress;
			if (100 == progress) {
				if (!moduleid.equals("6")) {
					doJavaScript();					
				}
				mLoadingLayout.setVisibility(View.GONE);
				webView.requestFocus();
			} else {
				percent.setText("(" + progress + "%)");
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			webView.setVisibility(View.VISIBLE);
		}

		/**
		 * alert() is confirmed at once with no dialog, so page script continues without showing
		 * the message.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			result.confirm();
			return true;
		}

		/**
		 * confirm() in the page gets true from OK and false from Cancel; returning true tells the
		 * WebView that this client handles the dialog.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(mainWebView).setTitle("提示")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).create().show();
			return true;
		}
	}

	class ListWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError sslError) {
			// 默认处理：证书错误时取消加载
			super.onReceivedSslError(view, sslErrorHandler, sslError);
		}

		/**
		 * On a load error both the view and the loading layout are hidden, a toast is shown, and
		 * all activities in MainActivity's local activity manager are removed.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mLoadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			DisplayToast(mR.getString(R.string.load_fail_try_again));
			isOK = false;
			MainActivity.mainActivity.getLocalActivityManager().removeAllActivities();			

		}

		// 拦截对googleapis.com的请求，返回空响应
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
         // A substring match, so ".googleapis.com" anywhere in the URL, including its query, is
         // intercepted.
         if(url.contains(".googleapis.com")){
           WebResourceResponse response = new WebResourceResponse(null,null,null);
           return response;
         }
	      return super.shouldInterceptRequest(view, url);
	    }
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true in every branch, so the WebView never navigates by itself; own pages
			// are loaded explicitly in the isOwnPage branch. Branches are tested in order with
			// substring checks, so "tel:" wins over later patterns.
			if (url.equals("about:blank")) {
				return true;
			} else if (url.contains("tel:")) {
				String tempStr = StringUtil.getFilterNum(url);
				// When getFilterNum leaves nothing, the link is ignored and no dialer opens.
				if (tempStr.length() == 0) {
					return true;
				}
				Uri uri = Uri.parse("tel:" + tempStr);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);

				if (ActivityUtil.isExistIntentCanResponse(intent,
						MainWebView.this)) {
					startActivity(intent);
				}

			} else if (url.contains("sms:")) {
				// Every "sms" in the URL becomes "smsto", e.g. "sms:123" becomes "smsto:123", the
				// scheme ACTION_SENDTO handles.
				Uri uri = Uri.parse(url.replace("sms", "smsto"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				if (ActivityUtil.isExistIntentCanResponse(it, MainWebView.this)) {
					startActivity(it);
				}
			} else if (url.contains("mailto:")) {

				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				if (ActivityUtil.isExistIntentCanResponse(it, MainWebView.this)) {
					startActivity(it);
				}

			} else if (url.indexOf("home.do") != -1) {
				// 找到"home.do"表示直接回首页
				MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
				
			} else if (url.indexOf("login.do") != -1) {
				// reLogin comes from the base class; after it succeeds, reLoginedCallback reloads
				// the starting URL.
				reLogin();
				return true;
			} else if (isOwnPage(url)) {
				view.loadUrl(url);
			} else {
				// Pages of other sites open in the browser, away from this view's script interfaces.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (ActivityUtil.isExistIntentCanResponse(it, MainWebView.this)) {
					startActivity(it);
				}
			}
			return true;
		}

		/** Whether url is on the app's server or on the host of the page this screen was opened with. */
		private boolean isOwnPage(String url) {
			// Hosts are compared without case. A URL with no host, such as a relative or script
			// URL, gives false and goes to the external ACTION_VIEW branch.
			String host = Uri.parse(url).getHost();
			return host != null && (host.equalsIgnoreCase(Uri.parse(Constants.serverAdd).getHost())
					|| host.equalsIgnoreCase(Uri.parse(MainWebView.this.url).getHost()));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Unblocks the images held back in _onCreate, then passes the finished page's body
			// HTML to showhtml.doFiinish.
			webView.getSettings().setBlockNetworkImage(false);  
			super.onPageFinished(view, url);
			String js_getHtml = "javascript:window.showhtml.doFiinish(document.body.innerHTML);";
			view.loadUrl(js_getHtml);
		}
	}

	/**
	 * Checks each finished page for session errors. A body containing the timeout JSON (with
	 * either comma form) turns off auto-login in preferences and opens LoginActivity. A body
	 * exactly equal to the wrapped error 005 text calls reLogin; any extra or missing character
	 * skips it.
	 */
	class WebViweFinishDo {

		public void doFiinish(String s) {
			if (s.contains("{\"error\":\"超时，请重新登录\"}")
					|| s.contains("{\"error\":\"超时,请重新登录\"}")) {
				SharedPreferences.Editor ed = EMobileApplication.mPref.edit();
				ed.putBoolean("autoLogin", false);
				ed.commit();
				Intent i = new Intent(MainWebView.this, LoginActivity.class);
				startActivity(i);
				return;
			}
			
			String s2 = "<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">{\"error\":\"错误: 当前用户信息无效，请重新登录(005)\",\"errorno\":\"005\"}</pre>";
			if(s2.equals(s)){
				reLogin();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press always switches to the home tab instead of going back in page
		// history; repeated events from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Methods page script calls through window.mobileInterface.
	 */
	private class MobileInterface {
		public String getLocation() {
			long now = 0;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				now = sdf.parse(sdf.format(new Date())).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Gives "lat,lng" text, "0.0,0.0" before the first fix.
			return lat + "," + lng;
		}

		/**
		 * Gets the LocationManager if initGps has not set it, posts openGPS to the UI thread
		 * because it builds a dialog, and returns -1 when the GPS provider is off, else 0. It
		 * returns before the user answers the dialog.
		 */
		public int chekGpsEnable() {
			if (locationManager == null) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openGPS();
				}
			});
			return (!locationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) ? -1
					: 0;
		}

		/**
		 * Opens ShowLocationActivity with the given id in the "discussid" extra and a left-push
		 * transition.
		 */
		public void showBlogLocation(String discussionid) {
			Intent itMap = new Intent(MainWebView.this.mainWebView,
					ShowLocationActivity.class);
			itMap.putExtra("discussid", discussionid);
			startActivity(itMap);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		/**
		 * The device API level as text, e.g. "19".
		 */
		public String getClientVersion() {
			return Build.VERSION.SDK_INT + "";
		}

	}

	// 初始化百度定位服务
	public void initGps() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationClient = new LocationClient(getApplication());
		locationListener = new MobileLocationListener();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
		option.disableCache(true); // 禁止启用缓存定位
		option.setPriority(1); // GPS优先
		// Configuring and registering does not start updates; locationClient.start() runs only in
		// onResume.
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
	}

	/**
	 * Null locations are ignored, so lat and lng keep the last good fix.
	 */
	class MobileLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}

		}

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

	}

	/**
	 * Needs locationManager already set by initGps or chekGpsEnable. When the GPS provider is off,
	 * the confirm button opens the system location settings and cancel only closes the dialog.
	 */
	private void openGPS() {
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mainWebView);
			dialog.setMessage(this.getString(R.string.gps_check_start));
			dialog.setTitle(this.getString(R.string.prompt));
			dialog.setPositiveButton(this.getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
							dialogInterface.dismiss();
						}
					});
			dialog.setNegativeButton(this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					});
			dialog.create().show();
		}
	}

	@Override
	public void doAfterSessionKeyOk() { // 获取SessionKey成功之后进行后续动作
		webViewLoadUrl(url);
	}
	
	private void webViewLoadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * After relogin the starting URL is reloaded, not the page that was showing.
	 */
	@Override
	public void reLoginedCallback() {
		webViewLoadUrl(url);
	}
}
