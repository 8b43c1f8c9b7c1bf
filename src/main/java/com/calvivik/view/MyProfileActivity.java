/*
 * Hosts a server web page for the profile record and warns the user when a load stalls. onCreate
 * sets up the WebView, builds the page address and starts the first load through loadUrl. It then
 * installs a client that sends every navigation back through loadUrl and marks the page finished.
 * Each loadUrl call starts an eight-second wait; when the wait returns, the shared isPageFinish
 * flag decides whether showNetWorkError offers to leave. onDestroy clears the cache and destroys
 * the WebView before the base teardown.
 */
package com.calvivik.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.AlertDialog;

import java.util.concurrent.Callable;

public class MyProfileActivity extends BaseActivity{
	
	private WebView mWebView;
	/**
	 * Gates the timeout check in loadUrl.
	 */
	private boolean shoudTipTimeOut;
	/**
	 * Set by the WebView client and read by the timeout callback. Nothing resets it, so once any
	 * page has finished, later timeouts show no dialog.
	 */
	private boolean isPageFinish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		mWebView = ((WebView) findViewById(R.id.webviewlg));
        WebSettings localWebSettings = this.mWebView.getSettings();
        // Strips "client.do" from the configured server address so the JSP path is appended to the
        // same base.
        String homeUrl = Constants.serverAdd.replace("client.do", "") + "mobile/plugin/dch/arc/Record.jsp";
        // A string built by concatenation is never null, so this always enables the timeout check.
        if(homeUrl != null)shoudTipTimeOut = true;
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setSavePassword(false);
        localWebSettings.setSaveFormData(false);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrl(homeUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            	// Returning true tells the WebView the app handled the navigation. Loading through
            	// loadUrl also starts a fresh timeout wait for the new page.
            	loadUrl(s);
                return true;
            }
            
            @Override
			public void onPageFinished(WebView view, String url) {
				isPageFinish = true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
        });
       
	}
	
	/**
	 * Loads the address and, when enabled, schedules the check that shows the network dialog if no
	 * page has finished by the end of the wait.
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
		if (shoudTipTimeOut) {
			// Warn about a network problem if the page has not finished loading after 8 seconds
			EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The task does no work besides waiting 8000 ms; the success callback then
					// inspects the flag.
					Thread.sleep(8000L);
					return true;
				}
			}, new  com.calvivik.view.task.Callback<Boolean>() {
				@Override
				public void onCallback(Boolean result) {
					if (isPageFinish == false) {
						showNetWorkError();
					}
				}
			}, new  com.calvivik.view.task.Callback<Exception>() {
				@Override
				public void onCallback(Exception pCallbackValue) {
					// ignore
				}
			});
		}
	}
	
	private void showNetWorkError(){
		// The wait can end after the user has left. The check skips the dialog on a finishing
		// activity, and on a destroyed one where the API level (17 or above) provides isDestroyed.
		if(isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed()))return;
		AlertDialog a = new AlertDialog(this).builder();
		a.setTitle("提示");
		a.setMsg("网络可能连接超时或异常");
		// The "Exit" button closes this activity; the "Cancel" button below runs an empty
		// listener.
		a.setPositiveButton("退出", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		a.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		a.show();
	}
	
	@Override
	protected void onDestroy() {
		// The cache is cleared and the view destroyed while it still exists, before the base class
		// tears down the activity.
		mWebView.clearCache(true);
		mWebView.destroy();
		super.onDestroy();
	}

}
