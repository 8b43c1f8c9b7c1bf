/*
 * Screen that opens a local proxy to an application server and shows the application in an
 * embedded WebView. An access click closes any earlier proxy and creates a new one from the
 * entered address and port. It then joins the proxy address with the path of the selected
 * application's URL and loads the result. proxyUrl is the shared state: while it is non-empty a
 * proxy is open, and that proxy must be closed before it is replaced or the screen is destroyed.
 */
package cn.com.talvevo.pnxclient.demo;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class AcessAppActivity extends BaseActivity {

	private EditText etAppAddress,etAppPort,etProxyUrl;
	private WebView wvWebApp;
	private Button btAccessApp,btCreateProxySer,btCloseProxySer;
	private AuthAskSupport authAskSupport = null;
	/**
	 * proxyUrl holds the address returned by createProxyServer and is empty when no proxy is open;
	 * httpUrl is the last page address built, shown in the proxy field.
	 */
	private String proxyUrl,httpUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authAskSupport = PNXClientContext.getInstance(this).createAuthAskSupport();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.accessapp);
		etAppAddress = (EditText) findViewById(R.id.appServerAddress);
		etAppPort = (EditText) findViewById(R.id.appServerPort);
		etProxyUrl = (EditText) findViewById(R.id.proxyurl_edit);
		initWebView();
		btAccessApp = (Button) findViewById(R.id.accessApp_BTN);
		btAccessApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				// Stops when creation failed, after the error dialog has already been shown, or
				// when creation returned an empty address. If the joined address is empty, loading
				// is skipped but message 2 is still posted.
				if((!createProxyServer())
						||(CommonUtil.isEmpty(proxyUrl))){
					return;
				}else{
					httpUrl = joinHttpUrl();
					if(!CommonUtil.isEmpty(httpUrl)){
						loadurl(httpUrl);
					}
					handler.sendEmptyMessage(2);
					return;
				}
			}
		});
		
	}
	
	/**
	 * Returns true only when no PNXClientException occurred; a non-empty msg is the failure signal
	 * checked below.
	 */
	private boolean createProxyServer() {
		
		if(!CommonUtil.isEmpty(proxyUrl)){
			closeProxyServer();
		}
		// msg is cleared after the close because closeProxyServer also writes a success text into
		// it, which would otherwise be shown below as an error.
		msg="";
		proxyUrl="";
		
		String appAddress = etAppAddress.getText().toString().trim();
		
		String tmp = etAppPort.getText().toString().trim();
		// An empty port field is passed on as port 0.
		int appPort = (!CommonUtil.isEmpty(tmp))?Integer.parseInt(tmp):0;
		
		try {
			proxyUrl = authAskSupport.createProxyServer(appAddress, appPort);
		} catch (PNXClientException e) {
			e.printStackTrace();
			msg = e.getErrorDesc();
		}
		
		if(msg.length()>0){
			new MessageBox().ShowDialog(this, "提示", msg);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * A return value of 0 counts as closed and clears proxyUrl; any other value keeps it, so the
	 * next create or onDestroy tries again.
	 */
	private void closeProxyServer(){
		
		try {
			if(authAskSupport.closeProxyServer(proxyUrl) == 0){
				msg = "关闭服务["+proxyUrl+"]"+"成功！";
				proxyUrl="";
			}else{
				msg = "关闭服务["+proxyUrl+"]"+"失败！";
			}
		} catch (PNXClientException e) {
			e.printStackTrace();
			msg = e.getErrorDesc();
		}
		
		if(msg.length()>0){
			Log.d("closeProxyServer msg:", msg);
		}
	}
	
	private String joinHttpUrl(){
		AppInfo appInfo = authAskSupport.getSelectedAppInfo();
		if(appInfo != null){
			try {
				URL url = new URL(appInfo.getUrl());
				return "http://"+proxyUrl+url.getPath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private void initWebView()
    {
    	wvWebApp = (WebView) findViewById(R.id.appWebview);
    	wvWebApp.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
        WebSettings webSettings = wvWebApp.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true); 
        wvWebApp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d("fdwwebview", url);
            	// about:blank is swallowed; every other link is loaded in this same WebView, and
            	// returning true stops the default handling.
            	if (url.equalsIgnoreCase("about:blank") == true) {
    				return true;
    			}
            	loadurl(url);
                return true;
            } 
    		@Override
    		public void onReceivedSslError(WebView view,
    				SslErrorHandler handler, SslError error) {
    			// Pages with certificate errors are not loaded.
    			handler.cancel();
    		}
    		@Override
    		public void onLoadResource(WebView view, String url) {
    			super.onLoadResource(view, url);
    		}
    	});
        wvWebApp.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The proxy stays open while pages load. It is closed when the next access click
				// creates a new proxy, or when the screen is destroyed.
				super.onProgressChanged(view, newProgress);
			}
		});

    }
    
    @Override
    protected void onDestroy() {
        // Closes a proxy that is still open before the activity goes away.
        if(!CommonUtil.isEmpty(proxyUrl)){
            closeProxyServer();
        }
        super.onDestroy();
    }
    
    public void loadurl(String url)
    {
        Log.d("fdwwebview", "loadur:"+ url);
        wvWebApp.loadUrl(url);
    }
    
    @Override
	public void handlerShowMsg() {		
		etProxyUrl.setText(httpUrl);
	}
	
	@Override
	public void handlerRenderView() {
	}

	
}
