/*
 * Takes an authentication credential passed in the launching Intent and Base64-encodes it. The
 * user can then send it to an application server: a URL built from the typed address, port and
 * service path is loaded into a WebView. onCreate reads the credential, init() wires the views,
 * and only after that is the Handler created that shows or hides the wait spinner. WebView
 * progress, link navigation and the send button all go through that Handler, with message 0 to
 * show the spinner and 1 to hide it.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.pnxclient.log.Log;

import java.net.URLEncoder;

/*
 * 访问应用服务器
 * 将sso返回的认证凭据提交给应用服务器
 */
public class RequestAppServer extends Activity {
	/**
	 * Assigned at the end of onCreate, after init(), so the WebView callbacks and loadurl check it
	 * for null before use.
	 */
	private Handler handler;
	// 等待窗口
	private ProgressDialog pdWait = null;
	private WebView wvWebApp;
	/**
	 * param holds the Base64 form of the credential and is sent as the xml query parameter.
	 */
	private String port, address, param;// port：端口，address：地址，param：要提交的数据
	private EditText app_address, app_port, app_server;
	private String server_name = "/serverDemo/demoServer";  //添加一个默认路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 屏幕方向随传感器变化
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// 加载布局
		setContentView(R.layout.webapp);

		MessageBox mb = new MessageBox();
		Intent item = getIntent();
		String authCredential = "";
		if (item != null) {
			Bundle ssoBundle = item
					.getBundleExtra("android.intent.extra.INTENT");
			// Without the bundle the activity shows a blocking message and then finishes, leaving
			// param null.
			if (ssoBundle == null) {
				mb.ShowDialog(RequestAppServer.this, "提示", "没有取得应用数据！");
				finish();
			} else {
				// The credential is encoded from getBytes(), which uses the platform default
				// charset.
				authCredential = ssoBundle.getString("authCredential");

				// 对认证凭据进行Base64编码
			    param = new String(Base64.encode(authCredential.getBytes()));

			}
		}
		
		// 初始化界面
		init();
		
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// 0 creates the wait dialog if needed and shows it; 1 dismisses it and clears
					// pdWait so the next 0 builds a fresh one.
					switch (msg.what) {
					case 0:
						// 打开等待窗口
						CreateProgressDialog();
						pdWait.show();
						break;
					case 1:
						if (pdWait != null) {
							// 关闭等待窗口
							pdWait.dismiss();
							pdWait = null;
						}
						break;
					}
				}
			}
		};
	}

	public void init() {
		final Button btnWebApp_return;
		btnWebApp_return = (Button) findViewById(R.id.btnWebApp_return);

		// 输入应用服务器的地址、端口以及服务名
		app_address = (EditText) findViewById(R.id.app_address);
		app_port = (EditText) findViewById(R.id.app_port);
		app_server = (EditText) findViewById(R.id.app_server);
		app_server.setText(server_name);
		
		Button btnWebApp_send = (Button) findViewById(R.id.btnWebApp_send);		

		wvWebApp = (WebView) findViewById(R.id.wvWebAPP);
		wvWebApp.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = wvWebApp.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 自适应
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(true);// 开启webview的缓存内容
		wvWebApp.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("fdwwebview", url);
				// 说明:重定向
				if (url.equalsIgnoreCase("about:blank")) {
					return true;
				}else{
					loadurl(url);
					return true;
				}
				
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, android.net.http.SslError error) {
				handler.cancel(); // 证书校验失败时停止加载
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});

		wvWebApp.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Every progress step below 100 sends 0 again, which reuses the existing pdWait
				// rather than building another.
				if (progress == 100) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
						Log.d("fdwwebview", "url加载完成");
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
				super.onProgressChanged(view, progress);
			}
		});

		// 等待窗口
		CreateProgressDialog();

		// 退出按钮监听
		btnWebApp_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnWebApp_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				address = app_address.getText().toString().trim();
				port = app_port.getText().toString().trim();
				String strtemp = app_server.getText().toString().trim();
				
				// An empty service field keeps the last non-empty value, starting from the default
				// path.
				if(strtemp.length() > 0){ server_name = strtemp; }		
				
				if(address.length() > 0 && port.length() > 0){
					String url = "http://"+address+":"+port+"/"+server_name+"?xml="+URLEncoder.encode(param);
					loadurl(url);
				}
			}
		});
	}

	public void loadurl(String url) {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
		Log.d("fdwwebview", "loadur:" + url);
		wvWebApp.loadUrl(url);
	}
	
	/**
	 * 创建等待窗口
	 */
	private void CreateProgressDialog() {
		// Returning early keeps a single wait dialog until message 1 clears pdWait.
		if (pdWait != null) {
			return;
		}
		pdWait = new ProgressDialog(this);

		pdWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdWait.setMessage("数据载入中，请稍候！");
		// Being cancelable lets the user back out; that stops the WebView load and sends 1 so
		// pdWait is released.
		pdWait.setCancelable(true);
		pdWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				wvWebApp.stopLoading();
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
}
