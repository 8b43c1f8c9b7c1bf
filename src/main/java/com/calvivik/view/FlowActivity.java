/*
 * Hosts the request's form page in a WebView and links it with MainFlowActivity's shared bottom
 * bar. returnedOnCreate reads the extras, registers FlowInterface as window.emobileFlow and loads
 * the page, which starts with the bar hidden. The page reports its info through setFlowInfo, and
 * applyFlowInfo then refills the operations, phrase, addresses and attachments and rewires the
 * bar. A tap on the bar opens the sign panel or the operation grid, and the chosen operation
 * reaches clickOperition, which injects scripts into the page. The page's flowFinished callback
 * closes the flow on success. The static fields are shared with the other tabs and outlive each
 * instance.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Attachment;
import com.calvivik.view.bean.OperationBean;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.MonitorPopWindow;
import com.calvivik.view.widget.SelectPicPopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 流程表单: the first tab of MainFlowActivity. It shows the request's form page (the getpage url)
 * in a web view. The page describes itself through the "emobileFlow" script object: its operations
 * (submit, return, forward...), the chart and node-state addresses used by the other tabs, its
 * common phrase and its attachments. The first operation and "more" are shown in MainFlowActivity's
 * bottom bar; an operation runs the page's own function (window.showhtml.doFiinish(window.callback))
 * after the opinion typed in the sign panel is handed to the page, and the page reports the result
 * back with flowFinished.
 */
public class FlowActivity extends BaseActivity {

	/** 录音、手写签名的本地文件（打开下一个流程前由 MainFlowActivity 清空） */
	public static String currentRecordPath;
	public static String currentSignPath;
	/** 节点状态页、流程图的地址（相对服务器根）：表单页加载后由页面告知 */
	public static String satueUrl;
	/**
	 * Both addresses are static, and an extra replaces them only when it is non-empty. Otherwise
	 * the value left by an earlier form stays until this page reports its own.
	 */
	public static String pictureUrl;
	/** 表单页已加载并告知了操作 */
	public static boolean isLoaded;

	public static final String JS_NAME = "emobileFlow";

	public String url;
	public String title;
	public String moduleid;
	public String scopeid;
	public String detailid;
	public String belongtouserid;
	public String f_weaver_belongto_usertype;
	/**
	 * Filled from the "isNewWorkFlow" extra, which defaults to false.
	 */
	public boolean isNewWorkFlow;
	/** 要随操作一起上传的文件：key（"sign" 手写签名、"sing" 录音...）→ 本地路径 */
	public Map<String, String> upLoad = new HashMap<String, String>();
	/**
	 * Cleared together with upLoad when an operation succeeds.
	 */
	public String handSignImagePath;
	/** 操作完成后从列表里去掉此流程（删除类操作） */
	public boolean shouldRemoveItemAfterDoFlow;

	private WebView webView;
	/**
	 * Replaced as a whole on each setFlowInfo. It stays empty until the page reports, and while it
	 * is empty the bar stays hidden and neither popup opens.
	 */
	private ArrayList<OperationBean> operations = new ArrayList<OperationBean>();
	/**
	 * Read only when the sign panel is first built.
	 */
	private String phrase = "";
	private SelectPicPopupWindow signWindow;
	/**
	 * The page's calls into FlowInterface arrive on a WebView thread, so they are posted to this
	 * main-looper handler before any view is touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		super.returnedOnCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");
		detailid = intent.getStringExtra("detailid");
		belongtouserid = intent.getStringExtra("belongtouserid");
		f_weaver_belongto_usertype = intent.getStringExtra("f_weaver_belongto_usertype");
		isNewWorkFlow = intent.getBooleanExtra("isNewWorkFlow", false);
		if (StringUtil.isNotEmpty(intent.getStringExtra("satueUrl"))) {
			satueUrl = intent.getStringExtra("satueUrl");
		}
		if (StringUtil.isNotEmpty(intent.getStringExtra("pictureUrl"))) {
			pictureUrl = intent.getStringExtra("pictureUrl");
		}
		// Reset for each new form so the other tabs can tell that this page has not reported yet.
		isLoaded = false;

		FrameLayout root = new FrameLayout(this);
		webView = new WebView(this);
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Only methods marked @JavascriptInterface are callable from the page as
		// emobileFlow.setFlowInfo and emobileFlow.flowFinished.
		webView.addJavascriptInterface(new FlowInterface(), JS_NAME);
		webView.setWebViewClient(new WebViewClient());
		ActivityUtil.asyCookies();
		webView.loadUrl(WebViewActivity.buildUrl(url));
		// operations is still empty here, so this call hides the bar until the page calls
		// setFlowInfo.
		showOperationBar();
		return true;
	}

	/** 在表单页里执行一段脚本（"javascript:..."）或打开一个地址 */
	public void loadUrl(String script) {
		// webView is null after onDestroy, so late script calls are ignored.
		if (webView != null) {
			webView.loadUrl(script);
		}
	}

	public void hideOrShowSoftInput(boolean show, View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null || view == null) {
			return;
		}
		if (show) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 执行一个操作: the opinion in the sign panel and the files to upload are handed to the page
	 * first, then the page's function named by callback runs. Type "4" (a forward with a key) also
	 * tells the page which forward operation was chosen.
	 */
	public void clickOperition(String callback, String type, String key) {
		// Without a callback name nothing is sent to the page, not even the remark.
		if (StringUtil.isEmpty(callback)) {
			return;
		}
		// The remark stays "" if the sign panel was never opened.
		String remark = "";
		if (signWindow != null && signWindow.getSignContent() != null) {
			remark = signWindow.getSignContent().getText().toString();
		}
		// Turns the upload map into a JSON object literal, for example {"sign":"/path/a.png"}.
		JSONObject files = new JSONObject(upLoad);
		// The && chain stops quietly when the page has no setRemark. JSONObject.quote turns the
		// opinion into a valid script string, so ok "yes" becomes "ok \"yes\"".
		loadUrl("javascript:window.showhtml && window.showhtml.setRemark && window.showhtml.setRemark("
				+ JSONObject.quote(remark) + "," + files.toString() + ");");
		if ("4".equals(type) && StringUtil.isNotEmpty(key)) {
			loadUrl("javascript:window.showhtml && window.showhtml.setForwardKey && window.showhtml.setForwardKey("
					+ JSONObject.quote(key) + ");");
		}
		// The three scripts are queued in order: remark, optional forward key, then the operation.
		// The callback name is inserted unquoted as a property of window.
		loadUrl("javascript:window.showhtml.doFiinish(window." + callback + ");");
	}

	/** 所有操作的九宫格 */
	public void showAllOperation() {
		if (operations.isEmpty()) {
			return;
		}
		new MonitorPopWindow(this, operations).showPop();
	}

	/** 签批面板：意见、常用语、签名、录音和前两个操作 */
	private void showSignWindow() {
		if (operations.isEmpty()) {
			return;
		}
		// The panel is built once and reused. Later opens only pass it the current operations.
		if (signWindow == null) {
			View view = View.inflate(this, R.layout.flow_sign_pop, null);
			signWindow = new SelectPicPopupWindow(this, view, operations, phrase, 0);
			signWindow.setWebView(webView);
		} else {
			signWindow.setOperations(operations);
		}
		signWindow.showAtLocation(webView, android.view.Gravity.BOTTOM, 0, 0);
	}

	/** 底部操作栏（MainFlowActivity 的公共控件）：第一个操作名、更多 */
	private void showOperationBar() {
		// Nothing is done until MainFlowActivity has set its bar.
		if (MainFlowActivity.bottom_operation == null) {
			return;
		}
		if (operations.isEmpty()) {
			MainFlowActivity.bottom_operation.setVisibility(View.GONE);
			return;
		}
		MainFlowActivity.bottom_operation.setVisibility(View.VISIBLE);
		if (MainFlowActivity.first_operation_botton != null) {
			MainFlowActivity.first_operation_botton.setText(operations.get(0).getName());
			MainFlowActivity.first_operation_botton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignWindow();
				}
			});
		}
		if (MainFlowActivity.flow_operation_more != null) {
			// "More" is shown only when there are two or more operations. With one operation, only
			// the first button is visible.
			MainFlowActivity.flow_operation_more.setVisibility(operations.size() > 1 ? View.VISIBLE : View.GONE);
			MainFlowActivity.flow_operation_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAllOperation();
				}
			});
		}
	}

	/** 表单页的信息：{"satueUrl","pictureUrl","phrase","operations":[{name,type,callback,forwardoperationkey}],
	 * "attachments":[Attachment 字段]} */
	private void applyFlowInfo(JSONObject info) {
		// The has() checks mean an omitted key keeps the old address, while a key present with an
		// empty value sets "".
		if (info.has("satueUrl")) {
			satueUrl = info.optString("satueUrl");
			// the node-state tab (ProcessStateActivity) reads the same address when the list gave none
			if (StringUtil.isEmpty(ProcessStateActivity.process_state_url)) {
				ProcessStateActivity.process_state_url = satueUrl;
			}
		}
		if (info.has("pictureUrl")) {
			pictureUrl = info.optString("pictureUrl");
		}
		phrase = info.optString("phrase", "");
		// Cleared first, so repeated reports from the page replace the list instead of appending
		// to it.
		operations.clear();
		JSONArray array = info.optJSONArray("operations");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Entries that are not objects are skipped.
				if (o == null) {
					continue;
				}
				OperationBean bean = new OperationBean();
				bean.setName(o.optString("name"));
				bean.setType(o.optString("type"));
				bean.setCallback(o.optString("callback"));
				bean.setForwardoperationkey(o.optString("forwardoperationkey"));
				operations.add(bean);
			}
		}
		JSONArray attachments = info.optJSONArray("attachments");
		if (attachments != null) {
			// The attachment list is replaced only when the key is present. Without it, the
			// previous list stays.
			MainFlowActivity.clearAttachmentsListData();
			for (int i = 0; i < attachments.length(); i++) {
				JSONObject a = attachments.optJSONObject(i);
				if (a != null) {
					Attachment attachment = new Attachment();
					attachment.setFileTitle(a.optString("fileTitle"));
					attachment.setFiletype(a.optString("filetype"));
					attachment.setFileUrl(a.optString("fileUrl"));
					attachment.setFileAuthor(a.optString("fileAuthor"));
					attachment.setFileCreatetime(a.optString("fileCreatetime"));
					MainFlowActivity.addAttachmentsListData(attachment);
				}
			}
			MainFlowActivity.registerHeadMenuListener();
		}
		// Set even when no operations arrived. In that case the bar is hidden again below.
		isLoaded = true;
		showOperationBar();
	}

	/** 操作结束: success closes the flow (the list refreshes on return), otherwise the message is shown */
	private void flowFinished(boolean success, String message) {
		// The message is shown on both success and failure. Only success closes the flow.
		if (StringUtil.isNotEmpty(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		if (success) {
			// Cleared so that files recorded for this form are not sent with a later operation.
			upLoad.clear();
			handSignImagePath = null;
			Intent data = new Intent();
			data.putExtra("shouldRemoveItem", shouldRemoveItemAfterDoFlow);
			data.putExtra("detailid", detailid);
			// When this screen is embedded as a tab, the result and the finish go to the hosting
			// activity, because its caller is the one that receives the result.
			Activity parent = getParent();
			if (parent != null) {
				parent.setResult(RESULT_OK, data);
				parent.finish();
			} else {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/** 表单页调用的接口（window.emobileFlow） */
	public class FlowInterface {
		@JavascriptInterface
		public void setFlowInfo(final String json) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// A malformed report is printed and ignored, leaving the earlier
						// operations and addresses in place.
						applyFlowInfo(new JSONObject(json));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void flowFinished(final boolean success, final String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The call is qualified with the outer class, so it reaches the activity's
					// method and not this interface method.
					FlowActivity.this.flowFinished(success, message);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// An open popup is dismissed first, because it is anchored to this activity's window.
		if (signWindow != null && signWindow.isShowing()) {
			signWindow.dismiss();
		}
		if (webView != null) {
			// Nulled after destroy so that loadUrl's null check catches later calls.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
