/*
 * Shows a server page in a WebView and lets the user open files that the page offers for download.
 * Each download starts a background thread that fetches the file through DownLoadFile and tries to
 * launch a viewer for it. The thread reports back through the shared handler with a "downtip"
 * string: "ok", "serverError", or the saved path when no viewer was found. For a path, the handler
 * asks the user to pick a file type, renames the file with that type's extension and retries the
 * viewer, posting a fresh result to the same handler. The progress dialog created by the listener
 * is cancelled by the handler on each message.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ContentTypeToExtension;
import com.calvivik.view.util.DownLoadFile;

import java.io.File;

public class WebViewDialogActivity extends Activity {
	
	private WebView webView;
	/**
	 * Assigned in onDownloadStart; the handler cancels it for each message it receives, including
	 * the follow-up sent after a file type is chosen.
	 */
	private ProgressDialog progressDialog;
	private Resources mR;
	
	/**
	 * A Handler built with no looper argument binds to the thread that constructs the activity.
	 * Results posted from the download thread are therefore handled on the UI thread, where toasts
	 * and dialogs can be shown. Because dispatchMessage is overridden, every message lands here
	 * rather than in handleMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			String downtip = msg.getData().getString("downtip");
			if (downtip == null) {
				DisplayToast(mR.getString(R.string.download_fail_try_again));
			} else {
				// Any downtip other than "ok", "serverError" and "error" is the path of a
				// downloaded file for which no viewer app was found.
				if (!downtip.equals("ok")) {
					if (downtip.equals("serverError")) {
						DisplayToast(mR.getString(R.string.download_fail_try_again));
					} else if(downtip.equals("error")){
						DisplayToast(mR.getString(R.string.file_format_error));
					} else {
						new AlertDialog.Builder(WebViewDialogActivity.this)
							.setTitle(mR.getString(R.string.choose_file_style))
							.setSingleChoiceItems(
								new String[] {
										"1:docx", "2:xlsx", "3:doc",
										"4:xls", "5:ppt", "6:pptx",
										"7:pdf", "8:html", "9:txt",
										"10:png", "11:jpg", "12:gif",
										"13:chm","14:zip","15:rar"}, 0,
								new DialogInterface.OnClickListener() {
									
									// The position follows the labels: picking "7:pdf" gives which
									// 6, so mimeType becomes application/pdf.
									public void onClick(DialogInterface dialog, int which) {
										
										String fielPath = downtip;
										String mimeType = null;
										
										if (which == 0) {
											mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
										} else if (which == 1) {
											mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
										} else if (which == 2) {
											mimeType = "application/msword";
										} else if (which == 3) {
											mimeType = "application/vnd.ms-excel";
										} else if (which == 4) {
											mimeType = "application/vnd.ms-powerpoint";
										} else if (which == 5) {
											mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
										} else if (which == 6) {
											mimeType = "application/pdf";
										} else if (which == 7) {
											mimeType = "text/html";
										} else if (which == 8) {
											mimeType = "text/plain";
										} else if (which == 9) {
											mimeType = "image/png";
										} else if (which == 10) {
											mimeType = "image/jpeg";
										} else if (which == 11) {
											mimeType = "image/gif";
										}else if (which == 12) {
											mimeType = "application/x-chm";
										}else if (which == 13) {
											mimeType = "application/zip";
										}else if (which == 14) {
											mimeType = "application/x-rar-compressed";
										}
										Message msg = handler.obtainMessage();
										Bundle bundle = new Bundle();
										DownLoadFile d = new DownLoadFile();
										/** 给下载的文件加上所选类型的扩展名 */
										File file = new File(fielPath);
										// The extension mapped from the chosen type is appended to
										// the downloaded file's name, so the viewer intent points
										// at a name matching that type; ddd rebuilds the same new
										// path.
										file.renameTo(new File(fielPath+ ContentTypeToExtension.TranContentType(mimeType)));
										String ddd = fielPath + ContentTypeToExtension.TranContentType(mimeType);
										
										if (mimeType == "text/html") {
											try {
												startActivity(d.getHtmlFileIntent(ddd, mimeType));
												bundle.putString("downtip", "ok");
											} catch (ActivityNotFoundException e) {
												bundle.putString("downtip", "error");
											}
										}else{
											try {
												startActivity(d.getFileIntent(ddd,mimeType));
												bundle.putString("downtip", "ok");
											} catch (ActivityNotFoundException e) {
												bundle.putString("downtip", "error");
											}
										}
										// The result goes back through this same handler. "error"
										// shows the format toast, "ok" shows nothing, and either
										// way the progress dialog is cancelled again.
										msg.setData(bundle);
										handler.sendMessage(msg);
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
			progressDialog.cancel();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mR = getResources();
		setContentView(R.layout.webview_dialog);
		Button close = (Button) findViewById(R.id.pop_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewDialogActivity.this.finish();
			}
		});
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);// 可以使用插件
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setWebViewClient(new WebViewClient() {
			// webView.loadUrl 加上此句话后不跳到浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}
		});
		
		String url = getIntent().getStringExtra("url");
		if (url != null && !"".equals(url)) {
			// The server address, with any "/client.do" segment removed, is the base for the
			// relative url extra. An address ending in /client.do therefore yields its parent path
			// followed by the extra.
			webView.loadUrl(Constants.serverAdd.replace("/client.do", "")+url);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	 public void DisplayToast(String str) {
	        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
	        toast.show();
	}
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, final String mimetype, long contentLength) {
			
			
			Log.i("tag", "url="+url);//网站文件地址
			Log.i("tag", "userAgent="+userAgent);//浏览器
			Log.i("tag", "contentDisposition="+contentDisposition);//根据 contentDisposition 可以获取到文件名
			Log.i("tag", "mimetype="+mimetype);//根据mimetype 可以获取到文件类型
			Log.i("tag", "contentLength="+contentLength);//大小
			
			// The indeterminate dialog stays up until the handler processes the thread's result.
			progressDialog = ProgressDialog.show(
					WebViewDialogActivity.this, null, "正在下载", true);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					DownLoadFile d = new DownLoadFile();
					// The extension derived from the reported MIME type is passed along with the
					// url. A null or empty returned path is treated as a failed download.
					String fielPath = d.downloadFileByHttpClient(url, ContentTypeToExtension.TranContentType(mimetype));
					if (fielPath == null||"".equals(fielPath)) {
						bundle.putString("downtip", "serverError");
						msg.setData(bundle);
					} else {
						// Paths ending in "html" use the HTML viewer intent and all others use the
						// generic file intent. When no app can handle the intent, the path itself
						// is sent so the handler can ask for a file type.
						if (fielPath.endsWith("html")) {
							try {
								startActivity(d.getHtmlFileIntent(fielPath,
										mimetype));
								bundle.putString("downtip", "ok");
							} catch (ActivityNotFoundException e) {
								bundle.putString("downtip", fielPath);
							}
						} else {
							try {
								startActivity(d.getFileIntent(fielPath,
										mimetype));
								bundle.putString("downtip", "ok");
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								bundle.putString("downtip", fielPath);
							}
						}
						msg.setData(bundle);
					}
					// Sent in every branch, so the handler always runs and cancels the progress
					// dialog.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
}
