/*
 * Shows the location of a discussion in a WebView that loads a server page built from the
 * discussion id in the launching intent. The layout is set and the id read before super._onCreate
 * runs, and the WebView and close button are set up only when that call returns true, which is
 * also what _onCreate returns.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.RemoteImageView;

public class ShowLocationActivity extends BaseLoginedActivity {
	public ShowLocationActivity locationActivity = null;
	
	private TextView EMobileVersion;  
	private TextView ok;
	private RemoteImageView logo;
	private String gps="";
	private String discussid = "";
	private String url = "";
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		locationActivity = this;
		setContentView(R.layout.location_webview);
		// May be null when the intent has no "discussid" extra; it is then appended to the URL as
		// the text "null".
		discussid=getIntent().getStringExtra("discussid");
		if (super._onCreate(savedInstanceState))
		{
			WebView wv = (WebView) findViewById(R.id.location_webview);
			WebViewClient client = new WebViewClient();
			wv.setWebViewClient(client);
			wv.setEnabled(true);
			WebSettings wvSettings = wv.getSettings();
			wvSettings.setSupportMultipleWindows(true);
			wvSettings.setJavaScriptEnabled(true);
			wvSettings.setLoadsImagesAutomatically(true);
			// No-cache mode makes each visit fetch the page again rather than show a stored copy.
			wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Keeps the server address up to "client.do", so "x/client.do" gives "x/"; the address
			// must contain "client.do", because otherwise indexOf returns -1 and substring throws.
			url = Constants.serverAdd.substring(0, Constants.serverAdd.indexOf("client.do"));
			url = url + "blog/showLocation.jsp?discussid="+discussid;
			wv.loadUrl(url);
			ok=(TextView)findViewById(R.id.btn_webview_top_leftBtn2);
			ok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {

					finish();
				}
			});
						
			return true;
		}
		return false;		
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if ((keyCode == KeyEvent.KEYCODE_BACK)   
	                && (event.getRepeatCount() == 0)) {  
	        	finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);          
	    }
}
