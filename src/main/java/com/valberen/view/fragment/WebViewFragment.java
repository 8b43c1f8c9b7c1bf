/*
 * Hosts one WebView under a thin progress bar, both built in code. The page address comes from the
 * "url" argument and is always loaded through loadUrl: on creation when isLoadInCreate is set,
 * otherwise on first selection or when the activity asks. Tel, mailto and sms links and downloads
 * go to another app when one can handle them, and Back walks the page history first.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calvivik.view.WebViewActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.js.TalrivexApp;
import com.calvivik.view.util.ActivityUtil;

/**
 * 底部导航里的网页标签（导航 id 不是 1–4 时）：加载导航项的 url。
 */
public class WebViewFragment extends BaseFragment {

	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private boolean loaded = false;

	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments url stays null, and loadUrl ignores it until a real address is
			// given.
			url = bundle.getString("url");
		}
		FrameLayout root = new FrameLayout(getActivity());
		webView = new WebView(getActivity());
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density)));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.addJavascriptInterface(new TalrivexApp(), TalrivexApp.JS_NAME);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps these schemes out of the WebView even when no app opens
				// them; every other url loads in place.
				if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (ActivityUtil.isExistIntentCanResponse(viewIntent, getActivity())) {
					getActivity().startActivity(viewIntent);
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
				// The bar hides at 100 percent and shows again when a new load reports lower
				// progress.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (ActivityUtil.isExistIntentCanResponse(viewIntent, getActivity())) {
					getActivity().startActivity(viewIntent);
				}
			}
		});
		if (isLoadInCreate) {
			loadUrl(url);
		}
		return root;
	}

	@Override
	public void setSelected(boolean selected) {
		// Loads only on the first selection; later selections keep the current page.
		if (selected && !loaded && webView != null) {
			loadUrl(url);
		}
	}

	@Override
	public void doWorkByActivity() {
		if (!loaded && webView != null) {
			loadUrl(url);
		}
	}

	/** 加载地址（相对地址接在服务器地址后面） */
	public void loadUrl(String url) {
		// webView is null before onCreateView and after onDestroyView, so calls then are ignored
		// and loaded is left unchanged.
		if (webView == null || url == null) {
			return;
		}
		this.url = url;
		ActivityUtil.asyCookies();
		webView.loadUrl(WebViewActivity.buildUrl(url));
		// loaded is set when loading starts, not when it finishes, so setSelected and
		// doWorkByActivity do not load again afterwards.
		loaded = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
}
