/*
 * Downloads one attachment, named by the launching intent's url extra, into a shared download
 * folder and then opens it with a viewer chosen from its content type and file extension.
 * returnedOnCreate empties that folder, and init works out the url, file name, content type and
 * extension before starting a DownLoadTask. The task streams the response to disk on a background
 * thread, reports progress, and posts a handler message carrying the content length. If the
 * download throws after a sessionkey was appended, the handler retries once with the original url.
 * onPostExecute enables the open button and routes the file to the built-in PDF viewer, an image,
 * audio or video viewer, an external office or OFD reader, an APK installer or a type-picker
 * dialog. onActivityResult maps those viewers' results to this activity's own result codes and
 * finishes.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ContentTypeToExtension;
import com.calvivik.view.util.DownLoadFile;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.FileUtils;
import com.calvivik.view.util.StringUtil;
import com.almetix.iappoffice.IAppOffice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.apache.http.cookie.Cookie;

public class DownLoadActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = DownLoadActivity.class.getSimpleName();

	private TextView fileNameText, progress_text, title;
	private ProgressBar progress;
	/**
	 * Current download task. finish cancels it, and the retry handler replaces it with a fresh
	 * task.
	 */
	private DownLoadTask tastk;
	private Button openButton;
	/**
	 * path is the absolute path of the downloaded file, set in onPostExecute; the type-picker
	 * dialog can extend it with a new suffix. extension is compared against "pdf" with no leading
	 * dot.
	 */
	private String path, extension, url, contentType, pdfName, cookieString, fileName;
	private View top_back;
	private ImageView type_image;
	/**
	 * Written by the background task and read on the UI thread in onPostExecute and
	 * onProgressUpdate; true only after at least one chunk was read without an exception.
	 */
	private boolean isDownSuccess = false;
	private boolean isOnlyReadMode;
	/**
	 * Handler message code that asks for one retry of the download without the appended
	 * sessionkey.
	 */
	private final int RelaodWithNotSessionKey = 1;// 再次加载
	// 如果url中没有sessionkey，则需要添加
	private String urlWithNotSessionKey;
	private boolean hasReload = false;// 保证只运行一次
	public boolean isEdit = false;
	public boolean isOpenByYZoffice = false;// 是否通过永中打开
	public boolean isOpenByWPS = false;// 是否通过WPS打开
	public boolean isOpenByIappOffice = false;// 是否通过金格打开
	/**
	 * One receiver instance, registered for every action in registerIntentFilters.
	 */
	protected GetReceiver getRec;

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// Layout and setup run only when the base class accepts creation. The folder is cleared
		// before init starts the download, so the new file is not removed with the old ones.
		if (super.returnedOnCreate(savedInstanceState)) {
			setContentView(R.layout.down_load);
			delteDirFiles();
			init();
			return true;
		} else {
			return false;
		}
	}

	private void init() {
		try {
			Intent intent = getIntent();
			// 默认为true：只读模式
			isOnlyReadMode = intent.getBooleanExtra("isOnlyReadMode", true);
			isEdit = intent.getBooleanExtra("isEdit", false);// 是否是可编辑模式
			isOpenByYZoffice = intent.getBooleanExtra("isOpenByYZoffice", false);
			isOpenByWPS = intent.getBooleanExtra("isOpenByWPS", false);
			isOpenByIappOffice = intent.getBooleanExtra("isOpenByIappOffice", false);
			pdfName = intent.getStringExtra("pdfName");
			url = intent.getStringExtra("url");

			// 增加cookie的处理
			cookieString = intent.getStringExtra("cookie");

			if (cookieString == null && intent.getBooleanExtra("isContainSession", true) && !url.contains("&sessionkey=")) {
				urlWithNotSessionKey = url;
				if (url.contains("?")) {
					url = url + "&sessionkey=" + Constants.sessionKey;
				} else {
					url = url + "?sessionkey=" + Constants.sessionKey;
				}
			}
			progress = (ProgressBar) findViewById(R.id.progress);
			openButton = (Button) findViewById(R.id.open);
			openButton.setOnClickListener(this);
			fileNameText = (TextView) findViewById(R.id.file_name);
			// The lowercase "filename" query parameter is tried first, then "fileName", then the
			// last path segment.
			fileName = ActivityUtil.getRequestParameterForUrl(url, "filename");
			if (StringUtil.isEmpty(fileName)) {
				fileName = ActivityUtil.getRequestParameterForUrl(url, "fileName");
			}
			if (TextUtils.isEmpty(fileName)) {
				if (!TextUtils.isEmpty(url)) {
					int index = url.lastIndexOf("/") + 1;
					if (url.contains("?")) {
						fileName = url.substring(index, url.indexOf("?"));
					} else {
						fileName = url.substring(index);
					}
				} else {
					Log.e(TAG, "init url==null");
				}
			}

			// With no usable name, init stops before any views are wired or the download starts,
			// so the screen stays empty.
			if (TextUtils.isEmpty(fileName)) {
				return;
			} else {
				try {
					// If UTF-8 decoding throws, the name is decoded as GBK instead; an exception
					// there escapes to the outer catch and stops init.
					fileName = URLDecoder.decode(fileName, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					fileName = URLDecoder.decode(fileName, "gbk");
				}
			}

			// An editable PDF is saved under a generated review_ name with a second-resolution
			// timestamp instead of the server's name.
			if (!isOnlyReadMode && fileName.toLowerCase().endsWith(".pdf")) {
				fileName = getPdfFileName();
			}

			fileNameText.setText(fileName);
			// Content type comes from the file name first and falls back to the mimetype extra. If
			// no extension can be found from either source, contentType is blanked, and openFile
			// then takes its OFD or type-picker path.
			contentType = ActivityUtil.fileType(fileName);

			if (ActivityUtil.isNull(contentType)) {
				contentType = intent.getStringExtra("mimetype");
			}
			
			extension = ActivityUtil.getFileExtension(fileName);

			if (ActivityUtil.isNull(extension)) {
				extension = ContentTypeToExtension.TranContentTypeWithNoPoint(contentType);
			}

			if (ActivityUtil.isNull(extension)) {
				contentType = "";
			}

			top_back = findViewById(R.id.top_back);
			top_back.setOnClickListener(this);
			progress_text = (TextView) findViewById(R.id.progress_text);
			title = (TextView) findViewById(R.id.title);
			title.setText(R.string.appendix);
			type_image = (ImageView) findViewById(R.id.type_image);
			type_image.setImageResource(ActivityUtil.getImageResIdByExtension(extension));
			
			// Started last because the task reads fileName, cookieString and urlWithNotSessionKey,
			// which are all set above.
			downLoadFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 下载文件
	 */
	private void downLoadFile() {
		// An empty url means no task is created, and the progress bar stays at zero.
		if (!ActivityUtil.isNull(url)) {
			tastk = new DownLoadTask();
			tastk.execute(new String[] { url, contentType });
		}
	}

	@Override
	public void finish() {
		// cancel(true) interrupts the background read and makes the platform skip onPostExecute,
		// so no viewer is launched after leaving.
		if (this.tastk != null) {
			this.tastk.cancel(true);
			this.tastk = null;
		}
		super.finish();
	}

	/**
	 * Deletes only the direct children of the download folder. File.delete fails on a non-empty
	 * subdirectory, and failures are ignored.
	 */
	private void delteDirFiles() {
		try {
			String path = Environment.getExternalStorageDirectory() + "/Android/data/com.calvivik.view/download/";
			File file = new File(path);
			if (!file.exists()) {
				return;
			}

			File[] files = file.listFiles();
			if (files == null) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i] == null) {
					continue;
				} else {
					files[i].delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * params[0] is the url to fetch and params[1] the content type. The result is the saved file's
	 * absolute path, null when no file object was made, or the sentinel "222" when a server
	 * message was already shown.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Intent intent = getIntent();
			// For cloud documents the url is first fetched as JSON. A non-empty msg is toasted and
			// ends the task with "222". Any exception here is ignored, and the normal download
			// follows.
			boolean cloudDoc = intent.getBooleanExtra("cloud_doc", false);
			if (cloudDoc) {
				try {
					org.json.JSONObject str = EMobileHttpClient.getInstance(DownLoadActivity.this).getAndGetJson(params[0]);
					String msg = ActivityUtil.getDataFromJson(str, "msg");
					if (StringUtil.isNotEmpty(msg)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DisplayToast(msg);
							}
						});
						return "222";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			File targetFile = null;

			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			URLConnection connection = null;
			InputStream iStream = null;
			try {

				URL url = new URL(params[0]);
				connection = url.openConnection();

				// The Cookie header is the intent's cookie string, if any, followed by every
				// cookie in the shared HTTP client's store, each as "name=value;". Example: extra
				// "a=1" plus stored b=2 gives "a=1;b=2;".
				List<Cookie> cookies = EMobileHttpClient.httpClient.getCookieStore().getCookies();
				String cookieStr = "";
				if (cookieString != null) {
					cookieStr += cookieString + ";";
				}
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String str = cookie.getName() + "=" + cookie.getValue() + ";";
					cookieStr += str;
				}

				connection.setRequestProperty("Cookie", cookieStr);
				connection.addRequestProperty("Accept-Encoding", "gzip");
				connection.addRequestProperty("Accept-Language",
						Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() + ",zh;q=0.5");

				connection.addRequestProperty("User-Agent", getPackageName() + "/" + getVersionName()
						+ " (Linux;U;Android 2.2.1;zh-CN;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

				connection.connect();
				boolean gzip = false;
				// Because gzip is requested, the body is unwrapped only when the server's
				// Content-Encoding actually mentions gzip.
				String encoding = connection.getHeaderField("Content-Encoding");
				if (encoding != null) {
					if (encoding.toLowerCase().contains("gzip")) {
						gzip = true;
					}
				}

				if (gzip) {
					iStream = new GZIPInputStream(connection.getInputStream());
				} else {
					iStream = connection.getInputStream();
				}

				File outDataPath = new File(
						Environment.getExternalStorageDirectory() + "/Android/data/com.calvivik.view/download/");
				if (!outDataPath.exists()) {
					outDataPath.mkdirs();
				}

				// A file of the same name from an earlier download in this session is overwritten.
				targetFile = new File(outDataPath, fileName);
				fos = new FileOutputStream(targetFile);
				bis = new BufferedInputStream(iStream);
				byte[] buffer = new byte[1024];
				int readSize = 0, currentSize = 0;
				// getContentLength is -1 when the server sends no length. Message 110 is posted
				// before reading, with that length and the url, so the handler can set up the
				// share menu while the download runs.
				int contentLength = connection.getContentLength();
				Message msg = Message.obtain();
				msg.what = 110;
				msg.arg1 = contentLength;
				msg.obj = params[0];
				handler.sendMessage(msg);
				// 读到过数据才算下载成功，下载过程中不改变成功标记
				boolean hasRead = false;
				while ((readSize = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, readSize);
					currentSize += readSize;
					if (contentLength > 0) {
						// Percent is computed only for a known length. Example: 512000 of 1024000
						// bytes gives 51200000 / 1024000 = 50.
						publishProgress(currentSize * 100 / contentLength);
					}
					hasRead = true;
				}
				// An empty body leaves isDownSuccess false, so onPostExecute records the path but
				// enables nothing.
				if (hasRead) {
					isDownSuccess = true;
				}
				try {
					fos.close();
					bis.close();
					if (iStream != null) {
						iStream.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				isDownSuccess = false;
				// The handler retries only when a sessionkey was appended, and only once, because
				// of hasReload.
				if (!ActivityUtil.isNull(urlWithNotSessionKey)) {
					handler.sendEmptyMessage(RelaodWithNotSessionKey);
				}
			} finally {
				try {
					// The streams are closed again here so they are also released on the exception
					// path; closing a stream that is already closed has no effect.
					if (fos != null) {
						fos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (iStream != null) {
						iStream.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			// The path is returned even after a failure once the File object exists. onPostExecute
			// then sets path but shows nothing, because isDownSuccess is false.
			if (targetFile != null) {
				return targetFile.getAbsolutePath();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work once the activity is leaving; isDestroyed exists only from API 17,
			// so older devices check isFinishing alone.
			if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
			} else {
				if (StringUtil.isEmpty(result)) {
					ActivityUtil.DisplayToast(DownLoadActivity.this,
							DownLoadActivity.this.getString(R.string.download_fail_try_again));
				} else {
					// "222" means the server message was already toasted, so nothing more is done.
					if ("222".equals(result)) {

					} else {
						path = result;
						if (isDownSuccess) {
							FileUtils.folderScan(path);
							progress.setProgress(100);
							progress_text.setText("100%");
							openButton.setClickable(true);
							openButton.setEnabled(true);
							openButton.setBackgroundResource(R.drawable.down_open_back_download_over);
							// An editable PDF opens at once in MuPDFActivity after the
							// overlay-permission check. A url with fromMobilemode=1 uses request
							// 1212 with readMode taken from edit=1; otherwise it uses request 1111
							// in edit mode. Any other file goes through openFile.
							if (!isOnlyReadMode && "pdf".equalsIgnoreCase(extension)) {
								boolean isCanOpen = checkFilePermission();
								if (isCanOpen) {
									Uri uri = Uri.parse(path);
									Intent intent = new Intent(DownLoadActivity.this, MuPDFActivity.class);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(uri);
									intent.putExtra("pdfPath", path);
									if (url.contains("fromMobilemode=1")) {
										if (url.contains("edit=1")) {
											intent.putExtra("readMode", false);
										} else {
											intent.putExtra("readMode", true);
										}
										startActivityForResult(intent, 1212);
									} else {
										intent.putExtra("readMode", false);
										startActivityForResult(intent, 1111);
									}
								} else {
									ActivityUtil.DisplayToast(DownLoadActivity.this,
											getResources().getString(R.string.xuan_fu_permission));
								}
							} else {
								openFile();
							}
							
							// The extra in-app PDF button appears only when extension equals "pdf"
							// exactly, in lowercase.
							if ("pdf".equals(extension)) {
								View pdfBtn = findViewById(R.id.open_pdf_with_emobile);
								pdfBtn.setVisibility(View.VISIBLE);
								pdfBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Same routing as the PDF branch of openIntent: read-only
										// mode starts the viewer without waiting for a result.
										if (!isOnlyReadMode && !checkFilePermission()) {
											ActivityUtil.DisplayToast(DownLoadActivity.this,
													getResources().getString(R.string.xuan_fu_permission));
											return;
										}
										Uri uri = Uri.parse(path);
										Intent intent = new Intent(DownLoadActivity.this, MuPDFActivity.class);
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(uri);
										intent.putExtra("pdfPath", path);
										if (url.contains("fromMobilemode=1")) {
											if (url.contains("edit=1")) {
												intent.putExtra("readMode", false);
											} else {
												intent.putExtra("readMode", true);
											}
											startActivityForResult(intent, 1212);
										} else if (isOnlyReadMode) {
											intent.putExtra("readMode", true);
											startActivity(intent);
										} else {
											intent.putExtra("readMode", false);
											startActivityForResult(intent, 1111);
										}
									}
								});
							}
						}
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Negative values are ignored, anything at or above 100 or after success shows 100,
			// and the bar never moves backwards. For example, a bar at 40 receiving 35 stays at
			// 40.
			if (values[0] < 0)
				return;
			if (values[0] >= 100 || isDownSuccess) {
				values[0] = 100;
			}
			if (values[0] < progress.getProgress()) {
				values[0] = progress.getProgress();
			}
			progress.setProgress(values[0]);
			progress_text.setText(values[0] + "%");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.open:
			// The open button hands a PDF to whatever external app resolves the DownLoadFile
			// intent, not to the in-app viewer, and shows the custom toast when none resolves.
			if ("pdf".equalsIgnoreCase(extension)) {
				Intent intent = new DownLoadFile().getFileIntent(this, path, "application/pdf");
				if (ActivityUtil.isExistIntentCanResponseWithNoTost(intent, this)) {
					startActivity(intent);
				} else {
					cannotOpenToast();
				}
			} else {
				openFile();
			}
			break;
		}
	}

	//打开文件
	private void openFile() {
		// With a known content type, the file goes straight to openIntent. Otherwise an OFD suffix
		// goes to the OFD reader with request 1001, and anything else reaches the type picker.
		if (path == null || "".equals(path)) {
			return;
		} else if (!ActivityUtil.isNull(contentType)) {
			openIntent(path, contentType);
		} else {

			if (path.endsWith("ofd") || path.endsWith("OFD")) {
				// 打开ofd文件
				if(ActivityUtil.checkPackage("com.suwell.ofdreader", DownLoadActivity.this)){
					try {
						Intent intent1 = new Intent("com.suwell.ofdreader.READER");
						intent1.putExtra("OFD_FILE_PATH", path);
						if (isEdit) {
							intent1.putExtra("OFD_FILE_EDIT", true);
						} else {
							intent1.putExtra("OFD_FILE_EDIT", false);
						}
						startActivityForResult(intent1, 1001);
					} catch (Exception e) {
						ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
					}
				}else{
					ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
				}
				return;
			}

			// This branch runs only when contentType is empty, so the check below fails and the
			// type-picker dialog is shown.
			Intent intent = new DownLoadFile().getFileIntent(this, path, contentType);

			if (!ActivityUtil.isNull(contentType) && ActivityUtil.isExistIntentCanResponseWithNoTost(intent, this)) {
				openIntent(path, contentType);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.choose_file_style))
						.setSingleChoiceItems(
								new String[] { "pdf", "docx", "rar", "zip", "doc", "xls", "xlsx", "ppt", "gif", "png",
										"jpg", "txt", "chm", "html", "cebx", "apk", "bmp", "tif","mp3","video"
									}, 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The choice index maps to a MIME type. For example, index
										// 6 ("xlsx") gives "application/vnd.ms-excel", and index
										// 15 gives the marker "apk", which openIntent treats as an
										// install.
										if (which == 0) {
											contentType = "application/pdf";
										} else if (which == 1) {
											contentType = "application/msword";
										} else if (which == 2) {
											contentType = "application/rar";
										} else if (which == 3) {
											contentType = "application/zip";
										} else if (which == 4) {
											contentType = "application/msword";
										} else if (which == 5) {
											contentType = "application/vnd.ms-excel";
										} else if (which == 6) {
											contentType = "application/vnd.ms-excel";
										} else if (which == 7) {
											contentType = "application/vnd.ms-powerpoint";
										} else if (which == 8) {
											contentType = "image/gif";
										} else if (which == 9) {
											contentType = "image/png";
										} else if (which == 10) {
											contentType = "image/jpeg";
										} else if (which == 11) {
											contentType = "text/plain";
										} else if (which == 12) {
											contentType = "application/x-chm";
										} else if (which == 13) {
											contentType = "text/html";
										} else if (which == 14) {
											contentType = "application/cebx";
										} else if (which == 15) {
											contentType = "apk";
										} else if (which == 16) {
											contentType = "image/bmp";
										} else if (which == 17) {
											contentType = "image/tif";
										} else if (which == 18) {
											contentType = "audio/*";
										} else if (which == 19) {
											contentType = "video/*";
										}
										// The file is renamed on disk with the suffix
										// ContentTypeToExtension gives for the chosen type, and
										// path is extended the same way so openIntent sees the new
										// name.
										File file = new File(path);
										file.renameTo(new File(
												path + ContentTypeToExtension.TranContentType(contentType)));
										path += ContentTypeToExtension.TranContentType(contentType);
										openIntent(path, contentType);
										contentType = "";// 增加该语句防止打开完一个文件后改变后缀还能再打开文档
									}
								})
						.show();
			}
		}
	}

	private void openIntent(String path, String contentType) {
		
		// Does nothing when either argument is empty, so callers must have a type before calling.
		if (ActivityUtil.isNull(path) || ActivityUtil.isNull(contentType)) {
			return;
		}
		if ("apk".equalsIgnoreCase(contentType)) {
			File apkFile = new File(path);
			
			try {
				installApk(apkFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return;
		}
		
		Intent intent = new DownLoadFile().getFileIntent(this, path, contentType);
		
		// Images go to ActivityUtil.openPicture, so the generic intent built above is unused on
		// that path.
		if (contentType != null && contentType.contains("image")) {
			ActivityUtil.openPicture(this, path);
		} else if (contentType != null && contentType.contains("pdf")) {// pdf,阅读
			if (!isOnlyReadMode && !checkFilePermission()) {
				ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.xuan_fu_permission));
				return;
			}
			Uri pdfuri = Uri.parse(path);
			Intent pdfIntent = new Intent(this, MuPDFActivity.class);
			pdfIntent.setAction(Intent.ACTION_VIEW);
			pdfIntent.setData(pdfuri);
			pdfIntent.putExtra("pdfPath", path);
			// 从手机模式打开的pdf文件,传递是否可编辑的信息
			if (url.contains("fromMobilemode=1")) {// 标识是从手机模式打开的附件
				if (url.contains("edit=1")) {
					pdfIntent.putExtra("readMode", false);
				} else {
					pdfIntent.putExtra("readMode", true);
				}
				startActivityForResult(pdfIntent, 1212);
			} else if (isOnlyReadMode) {
				pdfIntent.putExtra("readMode", true);
				startActivity(pdfIntent);
			} else {
				pdfIntent.putExtra("readMode", false);
				startActivityForResult(pdfIntent, 1111);
			}

		} else {
			// Suffix checks are case-sensitive. Audio and video get explicit VIEW intents with
			// file URIs. An office suffix with one of the three launcher flags set delegates and
			// returns; with none set it falls through to the generic intent.
			if (path.endsWith("m4a") || path.endsWith("mp3") || path.endsWith("mid") || path.endsWith("xmf")
					|| path.endsWith("ogg") || path.endsWith("wav")) {
				intent = getAudioFileIntent(path);
			} else if (path.endsWith("3gp") || path.endsWith("mp4")) {
				intent = getVideoFileIntent(path);
			} else if (path.endsWith("doc") || path.endsWith("docx") || path.endsWith("ppt") || path.endsWith("pptx")
					|| path.endsWith("xls") || path.endsWith("xlsx")) {
				if (isOpenByYZoffice) {// 通过永中打开office文件
					if (ActivityUtil.checkPackage("com.yozo.office", this)) {
						try {
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setClassName("com.yozo.office", "com.yozo.AppFrameActivity");
							intent1.putExtra("File_Name", path);
							intent1.putExtra("File_Path", path);
							intent1.putExtra("isNew", false);
							if (isEdit) {
								intent1.putExtra("Start_Type", -1);
							} else {
								intent1.putExtra("Start_Type", 0);
							}
							startActivityForResult(intent1, 226);
						} catch (Exception e) {
							ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.Please_install_the_office_YongZhong));
						}
					} else {
						ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.Please_install_the_office_YongZhong));
					}
					return;
				}
				if (isOpenByWPS) {// 通过WPS打开office文件

					openOfficeByWPS();

					return;
				}

				if (isOpenByIappOffice) {// 通过金格打开office文件

					if (StringUtil.isNotEmpty(Constants.iappCopyRight)) {
						openOfficeByIapp();
					} else {
						DisplayToast(getResources().getString(R.string.you_no_permission_to_sign_by_JinGe));
					}
					return;
				}
			} else if (path.endsWith("ofd") || path.endsWith("OFD")) {
				// 打开ofd文件
				if (ActivityUtil.checkPackage("com.suwell.ofdreader", this)) {
					try {
						Intent intent1 = new Intent("com.suwell.ofdreader.READER");
						intent1.putExtra("OFD_FILE_PATH", path);
						if (isEdit) {
							intent1.putExtra("OFD_FILE_EDIT", true);
						} else {
							intent1.putExtra("OFD_FILE_EDIT", false);
						}
						startActivityForResult(intent1, 1001);
					} catch (Exception e) {
						ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
					}
				} else {
					ActivityUtil.DisplayToast(DownLoadActivity.this, getResources().getString(R.string.please_install_an_editable_version_of_the_ofd_reader));
				}
				return;
			}

			// On Android N and later the file URI is replaced by a FileProvider content URI with a
			// read grant. setFlags replaces any flags set earlier, including CLEAR_TOP from the
			// audio and video intents.
			if (ActivityUtil.isExistIntentCanResponseWithNoTost(intent, this)) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android7.0文件安全
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri contentUri = FileProvider.getUriForFile(DownLoadActivity.this, "com.calvivik.view.fileProvider", new File(path));
						intent.setDataAndType(contentUri, contentType);
					}
					 startActivity(intent);

				} catch (Exception e) {
					ActivityUtil.DisplayToast(this, "调用系统应用打开失败");
				}

			} else {
				cannotOpenToast();
			}
		}
	}

	// 调起金格
	private void openOfficeByIapp() {

		// 记录wps打开的文件，用以判断是否是对此文件进行的签章
		EMobileApplication.mPref.edit().putString("iappofficepath", path).commit();

		// Receivers are registered before launching so the editor's save and close broadcasts
		// reach this activity. The open call runs in Mytask, off the main thread.
		registerIntentFilters();
		iappoffice = new IAppOffice(this);
		iappoffice.setCopyRight(Constants.iappCopyRight);
		iappoffice.init();
		if (iappoffice.isWPSInstalled()) {
			new Mytask(iappoffice, path).execute("");
		} else {
			DisplayToast(getResources().getString(R.string.please_install_a_customized_version_of_the_WPS_JingGe));
		}
	}

	/**
	 * Non-null only after openOfficeByIapp runs; onDestroy uninitializes it.
	 */
	private IAppOffice iappoffice;

	/**
	 * Eight separate filters, each with one action, are all bound to the same receiver instance.
	 */
	public void registerIntentFilters() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.almetix.iappoffice.back");

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.almetix.iappoffice.home");

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.almetix.iappoffice.save");

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.almetix.iappoffice.close");

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.almetix.notfind.office");

		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.almetix.iappoffice.save.pic");

		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("com.almetix.iappoffice.showHandwrite");

		IntentFilter filter7 = new IntentFilter();
		filter7.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

		getRec = new GetReceiver();
		registerReceiver(getRec, filter);
		registerReceiver(getRec, filter1);
		registerReceiver(getRec, filter2);
		registerReceiver(getRec, filter3);
		registerReceiver(getRec, filter4);
		registerReceiver(getRec, filter5);
		registerReceiver(getRec, filter6);
		registerReceiver(getRec, filter7);
	}

	/**
	 * Set by the save broadcast. It decides whether the close broadcast returns result 5566 with
	 * the file path.
	 */
	private boolean isIappSave = false;

	public class GetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Back and close broadcasts finish this activity. Close also returns the path under
			// result 5566 when a save was seen first. The other actions are only logged.
			if ("com.almetix.iappoffice.back".equals(intent.getAction())) {
				Log.d("bbb", "key back down");
				DownLoadActivity.this.finish();
			} else if ("com.almetix.iappoffice.home".equals(intent.getAction())) {
				Log.d("bbb", "key home down");
			} else if ("com.almetix.iappoffice.save".equals(intent.getAction())) {
				Log.d("bbb", "file save");
				isIappSave = true;
				//记录wps打开的文件，用以判断是否是对此文件进行的签章
				EMobileApplication.mPref.edit().putString("iappofficepath", path).commit();
			} else if ("com.almetix.iappoffice.close".equals(intent.getAction())) {
				Log.d("bbb", "file close");
				if (isIappSave) {
					Intent i = new Intent();
					i.putExtra("officePath", path);
					DownLoadActivity.this.setResult(5566, i);
				}
				DownLoadActivity.this.finish();
			} else if ("com.almetix.notfind.office".equals(intent.getAction())) {
				Log.d("bbb", "wps office not find");
			} else if ("com.almetix.iappoffice.save.pic".equals(intent.getAction())) {
				Log.d("bbb", "office save pic over");
			}
		}
	}

	/**
	 * Holds its own path copy but reads extension from the activity. It returns true even when
	 * opening throws.
	 */
	public class Mytask extends AsyncTask<String, Integer, Boolean> {
		private IAppOffice iappoffice;
		private String path;

		public Mytask(IAppOffice iappoffice, String path) {
			this.iappoffice = iappoffice;
			this.path = path;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The file type is passed with a leading dot, for example ".docx".
				iappoffice.setFileType("." + extension);
				iappoffice.setUserName(Constants.contactItem.lastname);
				iappoffice.setFileName(path);
				iappoffice.appOpen(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

	}

	private void openOfficeByWPS() {

		// 重置WPS保存标记
		EMobileApplication.mPref.edit().putBoolean("isWpsSave", false).commit();

		// The bundle asks the editor to send a save broadcast and not a close broadcast, and gives
		// the save path and reviser name.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("SendSaveBroad", true);// 是否发送保存广播特别注意WPS2014企业版不支持此选项
		bundle.putBoolean("SendCloseBroad", false);// 是否发送关闭广播
		bundle.putBoolean("ClearBuffer", false);// 是否清除wps内缓存特别注意WPS2014企业版不支持此选项
		bundle.putBoolean("ClearTrace", false);// 是否清除修订痕迹特别注意WPS2014企业版不支持此选项
		bundle.putBoolean("ClearFile", false);// 是否清除历史记录文件特别注意2014企业版不支持此选项
		bundle.putBoolean("AutoJump", false);// 是否自定义跳转qq等号码特别注意WPS2014企业版不支持此选项
		// 请确保你自己的包名com.ecology.view正确 不要修改
		bundle.putString("ThirdPackage", "com.calvivik.view");
		bundle.putString("SavePath", path);// 打开文档的路径
		bundle.putBoolean("CacheFileInvisible", false);// 是否不显示缓存文件清空按钮
		bundle.putBoolean("EnterReviseMode", false);// 进入修订模式
		bundle.putString("UserName", Constants.contactItem.lastname);// 修订状态显示的修订人名字，注意：第一次启动的时候设置，第二次启动以后可以不设

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The standard-edition package must be installed. A missing file is only toasted, and the
		// launch still goes ahead with request 226.
		if (ActivityUtil.checkPackage("cn.wps.moffice_eng", this)) {
			intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");// 标准版
			File file = new File(path);
			if (!file.exists()) {
				Toast.makeText(this, "文件打开失败，文件不存在", Toast.LENGTH_LONG).show();
			}
			Uri uri = Uri.fromFile(file);

			intent.setData(uri);
			intent.putExtras(bundle);
			try {
				startActivityForResult(intent, 226);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "文件打开失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.please_install_standard_version_of_WPS), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取音频文件的intent
	 */
	public Intent getAudioFileIntent(String param) {

		// Builds a VIEW intent with a file URI and the wildcard audio type, so any installed audio
		// player can match.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);

		intent.putExtra("configchange", 0);

		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "audio/*");
		return intent;
	}

	/**
	 * 获取视频文件的intent
	 */
	public Intent getVideoFileIntent(String param) {

		// Same as getAudioFileIntent but with the wildcard video type.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);

		intent.putExtra("configchange", 0);

		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "video/*");
		return intent;
	}

	/**
	 * 不能打开文件提示
	 */
	private void cannotOpenToast() {
		// A custom toast whose layout width is the screen width minus a dimension offset, placed
		// near the top.
		Toast toast = new Toast(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = View.inflate(this, R.layout.no_app_open, null);
		LinearLayout toast_layout = (LinearLayout) view.findViewById(R.id.toast_layout);
		LayoutParams params = toast_layout.getLayoutParams();
		params.width = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.work_center_offset);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.no_app_offset));
		toast.show();
	}

	/**
	 * Uses the device's default time zone, to the second, so two calls in the same second return
	 * the same name.
	 */
	public static String getPdfFileName() {
		String fileName;
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		fileName = "review_" + dateFormat.format(date) + ".pdf";
		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1111 from the editable PDF viewer. With a pdfName extra, the edited file is
		// uploaded and the resend list opens, with the edited marker prefixed only once. Otherwise
		// the path and upload key are passed back under 1111.
		if (requestCode == 1111 && resultCode == 1111) {// 查看pdf
			final String pdfPath = data.getStringExtra("pdfPath");
			final String uploadKey = data.getStringExtra("uploadKey");

			Intent intent = new Intent();
			intent.putExtra("pdfPath", pdfPath);
			intent.putExtra("uploadKey", uploadKey);

			if (StringUtil.isNotEmpty(pdfName)) {// 点击“我的电子签章”打开pdf，查看pdf文档动作完成后，进入重发列表。
				EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait),
						new Callable<HashMap<String, String>>() {

							@Override
							public HashMap<String, String> call() throws Exception {
								return ActivityUtil.upLoadPDF(pdfPath);
							}
						}, new Callback<HashMap<String, String>>() {

							@Override
							public void onCallback(HashMap<String, String> retMap) {
								if (retMap != null) {
									Intent intent = new Intent(DownLoadActivity.this, ResendListActivity.class);
									if (pdfName.startsWith("[已编辑]")) {
										intent.putExtra("fileName", pdfName);
									} else {
										intent.putExtra("fileName", "[已编辑]" + pdfName);
									}
									intent.putExtra("shareFujian", true);
									intent.putExtra("docfileid", retMap.get("fileId"));
									intent.putExtra("filesize", retMap.get("contentLength"));
									startActivity(intent);
									finish();
								}
							}
						}, new Callback<Exception>() {

							@Override
							public void onCallback(Exception ret) {
								ExceptionWorkAndToast.ExceptionToast(DownLoadActivity.this, ret);
							}
						}, false, true);
			} else {// 点击“附件打开”进入阅读，点击阅读页保存后，进入重发列表。
				setResult(1111, intent);
				finish();
				return;
			}
			
		} else if (requestCode == 226) {// office返回
			// Office editors report back here. A cancelled result with a known path returns 5566
			// with officePath, plus isOpenByWPS when that launcher was used; the activity finishes
			// in every case.
			Intent i = new Intent();
			if (StringUtil.isNotEmpty(path) && resultCode == RESULT_CANCELED) {
				i.putExtra("officePath", path);
				if (isOpenByWPS) {
					i.putExtra("isOpenByWPS", true);
				}
				setResult(5566, i);
			}
			finish();
			return;
		} else if (requestCode == 1001) { // 返回ofd
			// Returning from the OFD reader finishes only when path is set. Edit mode also returns
			// the path under 5566.
			if(StringUtil.isNotEmpty(path)){
				if(isEdit){
					Intent i = new Intent();
					i.putExtra("officePath", path);
					setResult(5566, i);
					finish();
				}else{
					finish();
				}
			}
			return;
		}
		
		// Results from a viewer opened with fromMobilemode=1 are passed back unchanged under 1212.
		if (requestCode == 1212 && resultCode == 1111) {// 查看pdf,从手机模式打开

			final String pdfPath = data.getStringExtra("pdfPath");
			final String uploadKey = data.getStringExtra("uploadKey");
			Intent intent = new Intent();
			intent.putExtra("pdfPath", pdfPath);
			intent.putExtra("uploadKey", uploadKey);
			setResult(1212, intent);
			finish();
			return;
		
		}else if (2222 == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//悬浮窗权限请求，先跳转到系统设置页面，用户返回后回调onActivityResult，重新判断状态后执行对应操作
			boolean aBoolean = Settings.canDrawOverlays(this);
			if (aBoolean) {
				openFile();
			} else{
				AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadActivity.this);
				builder.setTitle(getResources().getString(R.string.prompt));
				builder.setCancelable(false);
				builder.setMessage(getResources().getString(R.string.pdf_cannot_open));
				builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();
			}
		}
		// Reached only by branches that did not return above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Routed through finish so the running download is cancelled.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero means holding the key does not call finish again for each
		// auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 需要处理子线程中的ui操作，一定要用Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The failed task is replaced by one fetching the url without the sessionkey.
			// hasReload makes this happen at most once per activity.
			if (!hasReload && msg.what == RelaodWithNotSessionKey) {
				hasReload = true;
				if (tastk != null) {
					tastk.cancel(true);
					tastk = null;
				}
				tastk = new DownLoadTask();
				tastk.execute(new String[] { urlWithNotSessionKey, contentType });
			} else if (110 == msg.what) {
				// Share data comes from the intent's docfileid and filesize when opened from a
				// document detail. Otherwise it comes from the url's fileid parameter and the
				// content length, which may be "-1".
				if (getIntent().hasExtra("isFromDocDetail")) {
					String docfileid = getIntent().getStringExtra("docfileid");
					String filesize = getIntent().getStringExtra("filesize");
					setResendData(docfileid, filesize);
				} else {
					String strUrl = (String) msg.obj;
					int filesize = msg.arg1;
					String docfileid = ActivityUtil.getRequestParameterForUrl(strUrl, "fileid");
					setResendData(docfileid, "" + filesize);
				}
			}

		};
	};

	private void setResendData(final String docfileid, final String filesize) {
		RelativeLayout menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);
		ImageView light_switch = (ImageView) findViewById(R.id.menu);
		// The share menu appears only when the url lacks form_email=1, the config exists with both
		// message flags on, and inside sharing is not "0".
		if (!url.contains("form_email=1") && Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton && !"0".equals(Constants.config.insideSharePermitted)) {
			menu_layout.setVisibility(View.VISIBLE);
			light_switch.setImageResource(R.drawable.doc_detail_share_pressed);
			menu_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String	file2pdf=	ActivityUtil.getRequestParameterForUrl(url,"file2pdf");
					// With file2pdf=1 the last extension is cut from the fileName field itself, so
					// each click cuts again. For example, "a.b.pdf" becomes "a.b", then "a".
					if(StringUtil.isNotEmpty(file2pdf)&&"1".equals(file2pdf)){
						int i=fileName.lastIndexOf(".");
						if (i >= 0) {
							fileName=fileName.substring(0,i);
						}
					}
					Intent intent = new Intent(DownLoadActivity.this, ResendListActivity.class);
					intent.putExtra("shareFujian", true);
					intent.putExtra("fileName", fileName);
					intent.putExtra("docfileid", docfileid);
					intent.putExtra("filesize", filesize);

					startActivity(intent);

				}
			});
		} else {
			menu_layout.setVisibility(View.INVISIBLE);
		}
	}


	//判断是否有悬浮窗权限
	private boolean checkFilePermission() {
		// On API 23 and later, a missing overlay permission opens the settings screen with request
		// 2222 and returns false. Exceptions are treated as permission granted.
		try {
			if (Build.VERSION.SDK_INT >= 23) { //6.0以上判断权限
				boolean aBoolean = Settings.canDrawOverlays(this);
				if (!aBoolean) { //没权限的话需要先获取权限
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					startActivityForResult(intent, 2222);
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// iappoffice stays null unless the office launcher ran, so the call throws then and the
		// catch only logs it.
		try {
			iappoffice.unInit();
		} catch (Exception e) {
			Log.e(TAG, "e=" + e.toString());
		}
	}

}
