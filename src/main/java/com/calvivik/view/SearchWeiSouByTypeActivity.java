/*
 * Hosts a search screen for a single category: the category key and label arrive in the
 * "search_map" intent extra, set the hint and icon, and become the sType parameter of a server
 * search page loaded into a WebView when the user submits text. Clicks on result links are
 * intercepted by ListWebViewClient and routed to native screens by URL pattern, falling back to
 * WebViewActivity. ListWebChromeClient drives a progress bar, animating it up and then fading it
 * out, with isAnimStart shared between the fade and the progress callbacks so the fade starts once
 * per load.
 */
package com.calvivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.lorsalin.event.EventTrack;

import java.net.URLEncoder;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Acts as its own click, text-change and editor-action listener, so every input callback below
 * reads and writes the same fields.
 */
public class SearchWeiSouByTypeActivity extends BaseActivity implements View.OnClickListener,TextWatcher,TextView.OnEditorActionListener {
	private WebView weisou_webview;
	private Map<String,String> search_map;
	private String search_type;
	private EditText condition_text;
	private ImageView delete_btn;
	private ScaleAnimation scaleAnimation;
	private ProgressBar mProgressBar;
	/**
	 * Last progress the bar showed, used as the start value of the next increment animation.
	 */
	private int currentProgress;
	private boolean isloadAnimation = true;
	/**
	 * True while the fade-out animation runs, which keeps repeated 100% callbacks from starting a
	 * second fade.
	 */
	private boolean isAnimStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_by_type);
		setStatusBarColorBg(getResources().getColor(R.color.grey4));
		initView();
	}
	
	private void initView() {
		// Expects a map whose key is the search type code and whose value is the display label.
		search_map = (Map<String, String>)getIntent().getSerializableExtra("search_map");
		TextView tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		ImageView iv_back_one = (ImageView)findViewById(R.id.iv_back_one);
		ImageView iv_search_icon = (ImageView)findViewById(R.id.iv_search_icon);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		condition_text = (EditText)findViewById(R.id.condition_text);
		delete_btn = (ImageView)findViewById(R.id.delete_btn);
		scaleAnimation = new ScaleAnimation(0f, 0.8f, 1, 1);
		scaleAnimation.setDuration(2000);
		AccelerateDecelerateInterpolator accelerateDecelerateInterpolator =
				new AccelerateDecelerateInterpolator();
		scaleAnimation.setInterpolator(accelerateDecelerateInterpolator);
		weisou_webview = (WebView)findViewById(R.id.weisou_webview);
		tv_cancel.setOnClickListener(this);
		iv_back_one.setOnClickListener(this);
		condition_text.addTextChangedListener(this);
		condition_text.setOnEditorActionListener(this);
		// Each entry overwrites search_type, the hint and the icon, so with several entries the
		// last one iterated decides all three.
		for(String key:search_map.keySet()){
			search_type = search_map.get(key);
			condition_text.setHint(getString(R.string.search)+search_type);
			iv_search_icon.setImageResource(ActivityUtil.getWeiSouIconByType(key));
		}
		initWebView();
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		weisou_webview.setBackgroundColor(0);

		// Below API 19 network images are explicitly unblocked.
		if(Build.VERSION.SDK_INT <19){
			weisou_webview.getSettings().setBlockNetworkImage(false);
		}

		try {
			// Prefixes the default user agent with package name and version; if building it
			// throws, the stack trace is printed and the default agent stays.
			weisou_webview.getSettings().setUserAgentString(getPackageName()+"/"+getVersionName()+" "+weisou_webview.getSettings().getUserAgentString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		weisou_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		weisou_webview.getSettings().setDatabaseEnabled(true);
		weisou_webview.getSettings().setSavePassword(false);
		weisou_webview.getSettings().setUseWideViewPort(true);
		weisou_webview.getSettings().setLoadWithOverviewMode(true);
		weisou_webview.getSettings().setDomStorageEnabled(true);
		weisou_webview.getSettings().setJavaScriptEnabled(true);

		//开启cache：
		{
			weisou_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			weisou_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			weisou_webview.getSettings().setBuiltInZoomControls(true);
			weisou_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			weisou_webview.getSettings().setAppCacheMaxSize(1024*1024*8);
			String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			weisou_webview.getSettings().setAppCachePath(appCachePath);
			weisou_webview.getSettings().setAllowFileAccess(true);
			weisou_webview.getSettings().setAppCacheEnabled(true);
			weisou_webview.getSettings().setGeolocationEnabled(true);
		}

		// setDisplayZoomControls exists only from API 11, so the on-screen zoom buttons are hidden
		// just there while pinch zoom stays on.
		if(Build.VERSION.SDK_INT >= 11){
			weisou_webview.getSettings().setDisplayZoomControls(false);
		}
		weisou_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Both clients must be set here, since link routing and the progress bar depend entirely
		// on them.
		weisou_webview.setWebViewClient(new ListWebViewClient());
		weisou_webview.setWebChromeClient(new ListWebChromeClient());
	}
	
	/**
	 * Static description of onClick, built once when the class loads and paired with each click to
	 * form the event passed to EventTrack.
	 */
	private static final JoinPoint.StaticPart onClickJoinPoint;
	static {
		Factory factory = new Factory("SearchWeiSouByTypeActivity.java", SearchWeiSouByTypeActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.SearchWeiSouByTypeActivity", "android.view.View", "v", "", "void"), 232);
	}

	@Override
	public void onClick(View v) {
		// The join point is built before the switch so the finally block can report the click
		// whatever branch runs.
		JoinPoint makeJP = Factory.makeJP(onClickJoinPoint, this, this, v);	
		try{
			switch (v.getId()) {
			case R.id.iv_back_one:
				finish();
				break;
			case R.id.delete_btn:
				condition_text.setText("");
				delete_btn.setVisibility(View.INVISIBLE);
				break;
			case R.id.tv_cancel:
				finish();
				// Cancel leaves this screen and also asks AppClose to close the message search
				// screen, while the back icon closes only this one.
				AppClose.getInstance().closeMsgSearchActivity();
				break;
			default:
				break;
			}
		}finally{
			// Placed in finally so the click is tracked even if a branch throws.
			EventTrack.aspectOf().onClickAspectj(makeJP);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only input counts as empty, so it hides the clear button.
		String condition = s.toString().trim();
		if(StringUtil.isNotEmpty(condition)){
			delete_btn.setVisibility(View.VISIBLE);
			// The clear button's click listener is attached only here, once non-blank text first
			// appears.
			delete_btn.setOnClickListener(this);
		}else{
			delete_btn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard is hidden on any editor action, before checking whether the text is blank.
		String condition = v.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);  
		if (imm.isActive()) {  
		    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken() , 0);  
		}
		if(StringUtil.isNotEmpty(condition)){
			// 2 and 3 are the IME Go and Search actions; other actions such as Done do not start a
			// search.
			if(actionId==2||actionId==3){
				for(String type:search_map.keySet()){
					// The server address loses its "client.do" part so the search page resolves
					// against the same base; the query is URL-encoded and hideHead=1 is passed
					// along.
					String url = Constants.serverAdd.replace("client.do", "")+"mobile/plugin/fullsearch/list.jsp?sType="+type+"&sKey="+URLEncoder.encode(condition)+"&hideHead=1";
					weisou_webview.loadUrl(url);
				}
			}
		}
		// Returning false lets the editor keep its default action handling.
		return false;
	}
	
	private void startProgressAnimation(int newProgress) {
		// Animates from the bar's current value to the new one over 300 ms, so a jump from 30 to
		// 70 is shown as a smooth climb.
		ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	/**
	 * Fades the bar out over 1.5 s while filling the rest of it in step with the fade.
	 */
	private void startDismissAnimation(final int progress) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
		anim.setDuration(1500);  // 动画时间1.5秒
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				// Remaining distance to 100; with progress 80, halfway through the fade shows 80 +
				// 20 * 0.5 = 90.
				int offset = 100 - progress;
				mProgressBar.setProgress((int) (progress + offset * fraction));
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Resetting to 0 and hiding the bar means the next page start begins from an empty
				// bar, and clearing isAnimStart re-arms the fade.
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.GONE);
				isAnimStart = false;
			}

		});
		anim.start();
	}
	
	
	class ListWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for a null URL stops the WebView from loading anything.
			if(url==null) return true;

			if(url.contains("plugin/6/view.jsp?fromES=true")){
				Intent intent = new Intent(SearchWeiSouByTypeActivity.this, WorkCenterMainUserInfo.class);
				// Every matched pattern contains "?", so the substring keeps just the query string
				// for the detailid lookup.
				int len = url.indexOf("?");
				url = url.substring(len+1);
				String value = ActivityUtil.getRequestParameter(url,"detailid");
				intent.putExtra("userId", value);
				startActivity(intent);
				return true;
			}else if(url.contains("/plugin/1/view.jsp?fromES=true")){
				int len = url.indexOf("?");
				url = url.substring(len+1);
				Intent intent=new Intent();
				String value = ActivityUtil.getRequestParameter(url,"detailid");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.setClass( SearchWeiSouByTypeActivity.this,MainFlowActivity.class );
				// The workflow page is rebuilt against the server address with the current session
				// key instead of opening the clicked link.
				intent.putExtra( "url", Constants.serverAdd+ "?method=getpage&sessionkey="+Constants.sessionKey+"&detailid="+value);
				intent.putExtra( "title",mR.getString(R.string.create_workflow_title) );
				startActivity(intent);
				return true;
			}else if(url.contains("/plugin/2/view.jsp?fromES=true")){
				int len = url.indexOf("?");
				url = url.substring(len+1);
				String value = ActivityUtil.getRequestParameter(url,"detailid");
				Intent intent = new Intent(SearchWeiSouByTypeActivity.this, DocDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

				intent.putExtra("documentid", value);
				startActivity(intent);
				return true;
			}else if(url.contains("/plugin/4/view.jsp?fromES=true")){
				// Unlike the other branches, the full URL is passed to the parameter lookup here.
				String value = ActivityUtil.getRequestParameter(url,"detailid");
				Intent intent = new Intent();
				ActivityUtil.openAnSchudual(SearchWeiSouByTypeActivity.this,value,intent);
				return true;
			}else{
				// Any other link opens in WebViewActivity titled with the search label; because
				// every branch returns true, no link ever loads inside this WebView.
				Intent intent = new Intent();
				intent.putExtra("title", search_type);
				intent.putExtra("url", url);
				intent.putExtra("msg_search", true);
				intent.setClass(SearchWeiSouByTypeActivity.this, WebViewActivity.class);
				startActivity(intent);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Visibility and alpha are restored because the previous fade left the bar hidden and
			// transparent.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setAlpha(1.0f);
		}
	}

	class ListWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Taken from the bar each time so an increment animation starts from what is on
			// screen, even mid-animation.
			currentProgress = mProgressBar.getProgress();
			// Only the first callback at 100 starts the fade; later 100 callbacks during the fade
			// fall to the else branch and animate toward 100.
			if (newProgress >= 100 && !isAnimStart) {
				// 防止调用多次动画
				isAnimStart = true;
				mProgressBar.setProgress(newProgress);
				// 开启属性动画让进度条平滑消失
				startDismissAnimation(mProgressBar.getProgress());
			} else {
				// 开启属性动画让进度条平滑递增
				startProgressAnimation(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
