/*
 * Displays one server document: its metadata, attachments and rendered body, plus actions to
 * favourite, share, praise, comment on and delete it. When the config enables web documents,
 * onCreate hands the id to WebViewActivity and finishes. Otherwise it binds the header views, and
 * init fetches the document JSON in the background and builds a DocDetailBean. The bean then
 * drives initDataView, the attachment rows and the WebView that loads the document's view URL. The
 * first page finish switches the ViewSwitcher and enables the menu and praise controls. The menu
 * popup and the reply and comment screens change the shared detailBean, praise and favourite state
 * through separate AsyncTasks and onActivityResult.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.DocDetailBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.TouchyWebView;
import com.talrivex.utils.SentryUploadUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one document screen per id; every network call is built from Constants.serverAdd with the
 * "/client.do" suffix stripped before a plugin path is appended.
 */
public class DocDetailActivity extends BaseActivity implements OnClickListener {

	private LinearLayout content_layout;
	private TextView title, ownerName, readedSum, feedbackSum, directory, lastModifier, lastModifierData, creator, creatordate;
	private ImageView userinfoHeader, expandTool;
	private View detailLayout;
	private ViewSwitcher mSwitcher;
	private View share;
	private ImageView praise;
	/**
	 * Document id from the "documentid" extra; it is sent in every request this screen makes.
	 */
	private String documentid;
	/**
	 * Server "error" text saved by init and shown when the fetched document has an empty view URL.
	 */
	private String error;
	private PopupWindow menuPopupWindow;
	/**
	 * Null until init's onPostExecute accepts a result; the menu, favourite and praise handlers
	 * read it without a null check.
	 */
	private DocDetailBean detailBean;
	/**
	 * Each task field holds the running request so a new one, or onDestroy, can cancel the earlier
	 * one first.
	 */
	private AsyncTask<Void, Void, DocDetailBean> task;
	private Message share_Msg;
	private AsyncTask<Void, Void, Object> shareTask;
	private AsyncTask<Void, Void, String> deleteTask;
	private AsyncTask<Void, Void, String> favorTask;
	/**
	 * Set from the document JSON; the value "0" closes the screen and shows noshowmessage as a
	 * toast.
	 */
	public String ifmobileshow;
	public String noshowmessage;
	private TouchyWebView webView;
	/**
	 * Praise count equals the number of users in praiseInfo; it is then moved by one on each
	 * successful praise or unpraise.
	 */
	private int praise_sum;
	private boolean isPraiseed;

	private TextView praise_sum_text;
	private TextView collectTextView;
	/**
	 * Set when ShareActivity is launched so a second tap does nothing; onResume clears it when the
	 * screen returns.
	 */
	private boolean isToShare;
	private View topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Read before the web-document check because both paths need it.
		documentid = intent.getStringExtra("documentid");
		if (Constants.config != null && Constants.config.hasWebDoc) {
			Intent startintent = new Intent(DocDetailActivity.this, WebViewActivity.class);
			// For a server address ending in /client.do the suffix is removed, so document 42
			// becomes <server>/mobile/plugin/networkdisk/docDetail.jsp?docid=42, with
			// "&isFromNews=1" appended when the caller set isFromNews.
			String loadurl = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/docDetail.jsp?docid=" + documentid;
			startintent.putExtra("url", intent.getBooleanExtra("isFromNews", false) ? loadurl + "&isFromNews=1" : loadurl);
			startActivity(startintent);
			// The return stops the native layout from being built for a screen that is already
			// finishing.
			finish();
			return;
		}
		setContentView(R.layout.doc_detail_layout);
		// Clear the WebView cache and history before the document is shown
		try {
			WebView webview = new WebView(this);
			webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webview.clearCache(true);
			webview.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cookie sync manager instance is created before ActivityUtil.asyCookies runs.
		CookieSyncManager.createInstance(this);
		ActivityUtil.asyCookies();
		topBar = findViewById(R.id.we_chat_top);
		topBar.setBackgroundColor(Constants.config.navcolor);
		// A shared chat message, when present, changes the detail URL built in init to carry the
		// sharer and group.
		share_Msg = intent.getParcelableExtra("Share_Msg");
		findViewById(R.id.back).setOnClickListener(this);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		title = (TextView) findViewById(R.id.doc_detail_title);
		ownerName = (TextView) findViewById(R.id.owner_name);
		readedSum = (TextView) findViewById(R.id.readed_sum);
		feedbackSum = (TextView) findViewById(R.id.feedback_sum);
		feedbackSum.setOnClickListener(this);
		lastModifier = (TextView) findViewById(R.id.last_modifier);
		lastModifierData = (TextView) findViewById(R.id.last_modifier_data);
		creator = (TextView) findViewById(R.id.creator);
		creatordate = (TextView) findViewById(R.id.creator_date);
		directory = (TextView) findViewById(R.id.directory);
		userinfoHeader = (ImageView) findViewById(R.id.userinfo_icon);
		detailLayout = findViewById(R.id.create_detail_layout);
		expandTool = (ImageView) findViewById(R.id.expand_tool);
		expandTool.setOnClickListener(this);
		findViewById(R.id.feed_back_btn).setOnClickListener(this);
		mSwitcher = (ViewSwitcher) findViewById(R.id.detail_switcher);
		// Views are all bound before init runs, because its onPostExecute fills them.
		init();
	}

	/**
	 * 初始化Webview
	 */
	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// Builds the document WebView and adds it to content_layout; it runs only after detailBean
		// is set, since onPageFinished reads it.
		webView = new TouchyWebView(this);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		try {
			// Prefixes the default user agent with "packageName/versionName " so server pages can
			// recognise the app.
			webView.getSettings().setUserAgentString(getPackageName() + "/" + getVersionName() + " " + webView.getSettings().getUserAgentString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Below KitKat images load at once; from KitKat on network images are blocked until
		// onPageFinished unblocks them, so the text renders first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setBlockNetworkImage(false);
		} else
			webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		disableZoomController(webView);
		webView.getSettings().setPluginState(PluginState.ON);
		// Exposes WebViweFinishDo to page scripts as window.showhtml; both of its methods have
		// empty bodies.
		webView.addJavascriptInterface(new WebViweFinishDo(), "showhtml");
		webView.setWebViewClient(new WebViewClient() {
			// False until the first page finish, so the switcher animation and control setup run
			// once even when links load further pages.
			boolean isShowNext;

			@Override
			public void onPageFinished(WebView view, String url) {

				// Lifts the image block set during setup so images fetch after the page has
				// rendered.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
				if (!isShowNext) {
					isShowNext = !isShowNext;
					mSwitcher.setInAnimation(DocDetailActivity.this, R.anim.push_left_in);
					mSwitcher.setOutAnimation(DocDetailActivity.this, R.anim.push_left_out);
					mSwitcher.showNext();
					// The menu listener is attached only here, so createMenuPop cannot run before
					// the document page finishes loading.
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(DocDetailActivity.this);
					// Praise is revealed only when the document allows replies and the config has
					// praise enabled.
					if (detailBean != null && detailBean.isCanreply() && Constants.config.hasPraise) {
						praise.setVisibility(View.VISIBLE);
						praise.setOnClickListener(DocDetailActivity.this);
					}
				}
				// After every page finish, calls the page's own window.reloadData() and passes its
				// return value to the bridge.
				view.loadUrl("javascript:window.showhtml.reloadData(window.reloadData());");

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error; the error is reported
				// through SentryUploadUtil and any progress dialog is closed.
				handler.cancel();
				SentryUploadUtil.uploadSSLProblem("DocDetailActivity", error);
				dismissProgrssDialog();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Any request to a googleapis.com host gets an empty response in place of a
				// network fetch.
				if (url.contains(".googleapis.com")) {
					return new WebResourceResponse(null, null, null);
				} else
					return super.shouldInterceptRequest(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Branches are tested in this order, so a URL matching several patterns takes the
				// first. For workflow links the query after "?" supplies module, scope and
				// detailid, which are rebuilt into a getpage URL, e.g. module=5&scope=7&detailid=9
				// becomes "?method=getpage&sessionkey=<key>&module=5&scope=7&detailid=9".
				if (url.startsWith("http://emobile/workflow")) {

					int start = url.indexOf("?");
					url = url.substring(start + 1);
					String id = ActivityUtil.getRequestParameter(url, "module");
					String scopeId = ActivityUtil.getRequestParameter(url, "scope");
					String detailId = ActivityUtil.getRequestParameter(url, "detailid");
					Intent moduleIntent = new Intent();
					moduleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					moduleIntent.setClass(DocDetailActivity.this, MainFlowActivity.class);
					moduleIntent.putExtra("url", Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module=" + id + "&scope=" + scopeId
							+ "&detailid=" + detailId);
					moduleIntent.putExtra("moduleid", id);
					moduleIntent.putExtra("scopeid", scopeId);
					moduleIntent.putExtra("title", mR.getString(R.string.create_workflow_title));
					startActivity(moduleIntent);
					return true;
				} else if (url.contains("docs/docs/DocDsp.jsp?")) {
					int start = url.indexOf("?");
					String docurl = url.substring(start + 1);
					String docDetailId = ActivityUtil.getRequestParameter(docurl, "id");
					Intent detailIntent = new Intent(DocDetailActivity.this, DocDetailActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					detailIntent.putExtra("documentid", docDetailId);
					startActivity(detailIntent);
					return true;
				} else if (url.contains("workflow/request/ViewRequest.jsp?")) {
					int start = url.indexOf("?");
					url = url.substring(start + 1);
					String id = ActivityUtil.getRequestParameter(url, "requestid");
					Intent moduleIntent = new Intent();
					moduleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					moduleIntent.setClass(DocDetailActivity.this, MainFlowActivity.class);
					moduleIntent.putExtra("url", Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module=" + "&scope="
							+ "&detailid=" + id);
					moduleIntent.putExtra("moduleid", "");
					moduleIntent.putExtra("scopeid", "");
					moduleIntent.putExtra("title", getString(R.string.create_workflow_title));
					startActivity(moduleIntent);
					return true;
				} else if (url.contains("tel:")) {
					// Only the digits kept by StringUtil.getFilterNum are dialled; with none the
					// link is consumed and nothing opens. ACTION_DIAL shows the dialer and does
					// not place the call.
					String phone = StringUtil.getFilterNum(url);
					if (phone.length() == 0) {
						return true;
					}
					Uri uri = Uri.parse("tel:" + phone);
					Intent call = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(call);
					return true;
				} else if (url.contains("sms:")) {
					// Splitting on ":" takes the number and optional body, e.g.
					// "sms:12345:hi%20there" gives number "12345" and body "hi there" after URL
					// decoding.
					String temp[] = url.split(":");
					String phoneNumber = ActivityUtil.getStringFromArray(temp, 1);
					String phoneMessage = ActivityUtil.getStringFromArray(temp, 2);
					// Numbers rejected by PhoneNumberUtils.isGlobalPhoneNumber are dropped
					// silently, but the link is still consumed.
					if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
						Intent SMSintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
						if (StringUtil.isNotEmpty(phoneMessage)) {
							try {
								SMSintent.putExtra("sms_body", URLDecoder.decode(phoneMessage, "UTF-8"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						startActivity(SMSintent);
					}
					return true;
				} else if (url.contains("mailto:")) {
					Uri uri = Uri.parse(url);
					Intent email = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(email);
					return true;
				}
				// Reached by every other URL. Returning true keeps the system browser out, and
				// the URL is loaded in this WebView instead.
				view.loadUrl(url);

				return true;
			}

		});
		webView.setWebChromeClient(new ListWebChromeClient());
		// Index 0 places the WebView above the other children of content_layout.
		content_layout.addView(webView, 0);
	}

	/**
	 * Needs initWebView to have run, which addWebView guarantees before onPostExecute calls this.
	 */
	private void webViewLoadUrl(String url) {
		webView.loadUrl(url);
	}

	private void disableZoomController(WebView webView) {
		// From API 11 the on-screen zoom buttons are hidden while pinch zoom from
		// setBuiltInZoomControls stays on.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			getControlls();
		}

	}

	private void getControlls() {

	}

	class ListWebChromeClient extends WebChromeClient {

	}

	/**
	 * Fetches the document in the background, builds the bean, then fills the screen on the UI
	 * thread; any earlier fetch is cancelled first.
	 */
	private void init() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new AsyncTask<Void, Void, DocDetailBean>() {
			@Override
			protected DocDetailBean doInBackground(Void... params) {
				JSONObject jsonObj = null;
				try {
					String s = "getDocJSON.jsp";
					// With praise enabled the reply-aware endpoint is used, which also returns
					// praiseInfo.
					if (Constants.config.hasPraise) {
						s = "reply/getDocReplyJSONForData.jsp";

					}
					// Four shapes of URL: with no shared message, plain documentid; otherwise
					// isfromchatshare=1 and the sharer, taken as the sender id up to its first
					// "|". A discussion share also adds sharegroupid, and hasPraise adds
					// operation=doc.
					String url = share_Msg == null ? Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/" + s + "?operation=doc&documentid="
							+ documentid : share_Msg.getConversationType() == Conversation.ConversationType.DISCUSSION ? Constants.config.hasPraise ? Constants.serverAdd
							.replace("/client.do", "") + "/mobile/plugin/2/" + s + "?operation=doc&documentid=" + documentid + "&isfromchatshare=1" + "&sharer="
							+ share_Msg.getSenderUserId().substring(0, share_Msg.getSenderUserId().indexOf("|")) + "&sharegroupid=" + share_Msg.getTargetId()
							: Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/" + s + "?documentid=" + documentid + "&isfromchatshare=1"
									+ "&sharer=" + share_Msg.getSenderUserId().substring(0, share_Msg.getSenderUserId().indexOf("|")) + "&sharegroupid="
									+ share_Msg.getTargetId() : Constants.config.hasPraise ? Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/" + s
							+ "?operation=doc&documentid=" + documentid + "&isfromchatshare=1" + "&sharer="
							+ share_Msg.getSenderUserId().substring(0, share_Msg.getSenderUserId().indexOf("|")) : Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/"
							+ s + "?documentid=" + documentid + "&isfromchatshare=1" + "&sharer=" + share_Msg.getSenderUserId().substring(0, share_Msg.getSenderUserId().indexOf("|"));
					EMobileHttpClient client = EMobileHttpClient.getInstance(DocDetailActivity.this);
					jsonObj = client.getAndGetJson(url);
					// Kept for onPostExecute, which shows it when the view URL comes back empty.
					error = ActivityUtil.getDataFromJson(jsonObj, "error");

				} catch (Exception e) {
					// Any failure during the request shows a toast and finishes the screen on the
					// UI thread; jsonObj is still null unless the failure came after the response
					// was parsed.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DisplayToast(getString(R.string.failed_to_get_data_form_server));
							finish();
						}
					});
					e.printStackTrace();
				}

				if (jsonObj != null) {
					ifmobileshow = ActivityUtil.getDataFromJson(jsonObj, "ifmobileshow");
					noshowmessage = ActivityUtil.getDataFromJson(jsonObj, "noshowmessage");
					try {
						// A missing praiseInfo or users key throws and is caught, leaving
						// isPraiseed, praise_sum and userList as they were.
						JSONObject obj = jsonObj.getJSONObject("praiseInfo");
						if (obj != null) {
							isPraiseed = "1".equals(ActivityUtil.getDataFromJson(obj, "isPraise"));
							JSONArray array = obj.getJSONArray("users");
							praise_sum = array.length();
							// Cleared before filling so a repeated fetch does not duplicate user
							// ids.
							userList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject tempObj = array.getJSONObject(i);
								userList.add(ActivityUtil.getDataFromJson(tempObj, "userid"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONArray previewAttachmentArray = null;
					JSONArray attachmentListArray = null;
					DocDetailBean bean = new DocDetailBean();
					bean.setTitle(JSonUtil.getString(jsonObj, "docsubject"));
					// The flags are true only for the exact text "true".
					bean.setIsfavourite(JSonUtil.getString(jsonObj, "isfavourite").equals("true") ? true : false);
					bean.setCanreply(JSonUtil.getString(jsonObj, "canreply").equals("true") ? true : false);
					bean.setViewurl(JSonUtil.getString(jsonObj, "viewurl"));
					bean.setContenturl(JSonUtil.getString(jsonObj, "contenturl"));
					bean.setCreator(JSonUtil.getString(jsonObj, "doccreatername"));
					bean.setCreatedDate(JSonUtil.getString(jsonObj, "doccreatedate"));
					bean.setCreatedTime(JSonUtil.getString(jsonObj, "doccreatetime"));
					bean.setLastModifiedDate(JSonUtil.getString(jsonObj, "doclastmoddate"));
					bean.setLastModifiedTime(JSonUtil.getString(jsonObj, "doclastmodtime"));
					bean.setLastModifier(JSonUtil.getString(jsonObj, "doclastmodusername"));
					bean.setOwnerId(JSonUtil.getString(jsonObj, "ownerid"));
					bean.setOwnerName(JSonUtil.getString(jsonObj, "ownername"));
					bean.setReadedSum(JSonUtil.getString(jsonObj, "readcount"));
					bean.setFeedbackSum(JSonUtil.getString(jsonObj, "replaydoccount"));
					bean.setDirectory(JSonUtil.getString(jsonObj, "allparentname"));

					previewAttachmentArray = JSonUtil.getJSONArray(jsonObj, "contentlist");
					attachmentListArray = JSonUtil.getJSONArray(jsonObj, "attachmentlist");
					bean.setOwnerHeaderUrl(JSonUtil.getString(jsonObj, "ownerurl"));
					bean.setCandel(JSonUtil.getString(jsonObj, "candel"));
					// Preview content and attachments are merged into one list, previews first;
					// each map carries file_byte_size, file_size, file_name, file_type and
					// imagefileid.
					ArrayList<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
					if (null != previewAttachmentArray && previewAttachmentArray.length() > 0) {
						for (int i = 0; i < previewAttachmentArray.length(); i++) {
							JSONObject obj = null;
							try {
								obj = previewAttachmentArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (obj != null) {
								Map<String, String> item = new HashMap<String, String>();
								// Non-numeric sizes count as 0. Sizes use integer division:
								// 3,500,000 bytes gives 3500000/1024 = 3417, then 3417/1024 = 3,
								// so "3M"; 5000 bytes gives "4K"; 800 bytes stays "800".
								int size = NumberUtils.toInt(JSonUtil.getString(obj, "imagefilesize"), 0);
								item.put("file_byte_size", "" + size);
								if (size > 1024 * 1024) {
									item.put("file_size", (size / 1024) / 1024 + "M");
								} else if (size > 1024) {
									item.put("file_size", (size / 1024) + "K");
								} else {
									item.put("file_size", "" + size);
								}
								item.put("file_name", JSonUtil.getString(obj, "imagefilename"));
								item.put("file_type", JSonUtil.getString(obj, "docfiletype"));
								item.put("imagefileid", JSonUtil.getString(obj, "imagefileid"));
								itemList.add(item);
							}
						}
					}
					if (null != attachmentListArray && attachmentListArray.length() > 0) {
						for (int i = 0; i < attachmentListArray.length(); i++) {
							JSONObject obj = null;
							try {
								obj = attachmentListArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (obj != null) {
								Map<String, String> item = new HashMap<String, String>();
								// Same size formatting as for preview items.
								int size = NumberUtils.toInt(JSonUtil.getString(obj, "imagefilesize"), 0);
								item.put("file_byte_size", "" + size);
								if (size > 1024 * 1024) {
									item.put("file_size", (size / 1024) / 1024 + "M");
								} else if (size > 1024) {
									item.put("file_size", (size / 1024) + "K");
								} else {
									item.put("file_size", "" + size);
								}
								item.put("file_name", JSonUtil.getString(obj, "imagefilename"));
								item.put("file_type", JSonUtil.getString(obj, "docfiletype"));
								item.put("imagefileid", JSonUtil.getString(obj, "imagefileid"));
								itemList.add(item);
							}
						}
					}

					bean.setItems(itemList);

					return bean;
				} else if (jsonObj != null && jsonObj.length() == 2) {
					try {
						final String error = jsonObj.getString("error");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DisplayToast(error);
								finish();
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(DocDetailBean result) {
				// A "0" ifmobileshow closes the screen before the result is even checked.
				if ("0".equals(ifmobileshow)) {
					ActivityUtil.DisplayToast(DocDetailActivity.this, noshowmessage);
					finish();
					return;
				} else if (result != null) {
					// A bean without a view URL cannot be displayed, so the saved server error is
					// shown instead.
					if (StringUtil.isEmpty(result.getViewurl())) {
						ActivityUtil.DisplayToast(DocDetailActivity.this, error);
						finish();
						return;
					}
					detailBean = result;
					String url = Constants.serverAdd.replace("/client.do", "") + detailBean.getViewurl();
					// Without reply permission the bottom reply bar is removed.
					if (!detailBean.isCanreply()) {
						findViewById(R.id.bottom_layout).setVisibility(View.GONE);
					}
					initDataView();
					// Attachment rows are built only when the merged item list is non-empty; the
					// WebView is created either way.
					addWebView(detailBean.getItems() == null || detailBean.getItems().size() == 0);
					webViewLoadUrl(url);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * A true attemptload means there are no items, so only the WebView is created.
	 */
	private void addWebView(boolean attemptload) {

		if (!attemptload)
			addAttachmentViews((LinearLayout) findViewById(R.id.attach_layout));
		initWebView();
	}

	/**
	 * Copies the bean into the header views and sets praise, praise count and feedback count
	 * visibility from canreply and the praise config.
	 */
	private void initDataView() {
		share = findViewById(R.id.menu);

		praise = (ImageView) findViewById(R.id.praise);
		if (detailBean == null || !detailBean.isCanreply())
			praise.setVisibility(View.GONE);
		// The filled icon reflects the praise state read in init.
		if (isPraiseed)
			praise.setImageResource(R.drawable.praised_white);
		if (Constants.config.hasPraise && detailBean != null && detailBean.isCanreply()) {
			praise_sum_text = (TextView) findViewById(R.id.praise_sum);
			if (detailBean != null && detailBean.isCanreply()) {
				praise_sum_text.setVisibility(View.VISIBLE);
				// Shown as "(n)"; this bracket format is parsed back in onActivityResult case
				// 1003.
				praise_sum_text.setText("(" + praise_sum + ")");
				praise_sum_text.setOnClickListener(this);
			} else
				praise_sum_text.setVisibility(View.GONE);
		}
		if (detailBean == null || !detailBean.isCanreply())
			feedbackSum.setVisibility(View.GONE);
		title.setText(detailBean.getTitle());
		ownerName.setText(detailBean.getOwnerName());
		readedSum.setText("(" + detailBean.getReadedSum() + ")");
		feedbackSum.setText("(" + detailBean.getFeedbackSum() + ")");
		lastModifier.setText(detailBean.getLastModifier());
		lastModifierData.setText(detailBean.getLastModifiedDate() + " " + detailBean.getLastModifiedTime());
		creator.setText(detailBean.getCreator());
		creatordate.setText(detailBean.getCreatedDate() + " " + detailBean.getCreatedTime());
		directory.setText(detailBean.getDirectory());
		userinfoHeader.setImageResource(R.drawable.widget_dface_loading);
		if (null != detailBean.getOwnerHeaderUrl() && detailBean.getOwnerHeaderUrl().trim().length() > 0) {
			// The server address has "client" replaced with "downloadpic", so ".../client.do"
			// becomes ".../downloadpic.do?url=<owner url>&thumbnail=1", and ImageLoader fills the
			// header asynchronously over the placeholder.
			String downloadImgUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + detailBean.getOwnerHeaderUrl() + "&thumbnail=1";
			ImageLoader.getInstance(this).DisplayImage(downloadImgUrl, userinfoHeader, false);
		}

	}

	/**
	 * Adds a vertical list of one inflated row per item; the icon comes from
	 * ActivityUtil.getResoureID using the lower-cased file name.
	 */
	private void addAttachmentViews(LinearLayout layout) {
		LinearLayout attachmentLayout = new LinearLayout(this);
		attachmentLayout.setGravity(Gravity.BOTTOM);
		attachmentLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(attachmentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final ArrayList<Map<String, String>> items = detailBean.getItems();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				final Map<String, String> item = items.get(i);
				View child = LayoutInflater.from(DocDetailActivity.this).inflate(R.layout.doc_detail_item, null);
				ImageView imageviewIcon = (ImageView) child.findViewById(R.id.left_icon);
				imageviewIcon.setImageResource(ActivityUtil.getResoureID(item.get("file_name").trim().toLowerCase()));
				TextView title = (TextView) child.findViewById(R.id.doc_name);
				title.setText(item.get("file_name"));
				TextView size = (TextView) child.findViewById(R.id.doc_size);
				size.setText(item.get("file_size"));
				attachmentLayout.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				child.setOnClickListener(new OnClickListener() {

					// Opens DownLoadActivity with a download.do URL for the item's imagefileid;
					// the file name is URL-encoded with the platform default charset.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DocDetailActivity.this, DownLoadActivity.class);
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/download.do?fileid=" + item.get("imagefileid") + "&filename="
								+ URLEncoder.encode(item.get("file_name")));
						intent.putExtra("isContainSession", false);
						intent.putExtra("isFromDocDetail", true);
						intent.putExtra("docfileid", item.get("imagefileid"));
						// Passes the raw byte count, not the formatted "3M" text.
						intent.putExtra("filesize", item.get("file_byte_size"));
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (shareTask != null) {
			shareTask.cancel(true);
			shareTask = null;
		}
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds a fresh popup on every menu tap; the share item shows only when messaging, the bottom
	 * message button and inside sharing are all enabled.
	 */
	private void createMenuPop() {
		View popView = LayoutInflater.from(this).inflate(R.layout.doc_detail_menu_layout, null);
		LinearLayout doc_share = (LinearLayout) popView.findViewById(R.id.doc_share);
		if (Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton && !Constants.config.insideSharePermitted.equals("0")) {
			doc_share.setVisibility(View.VISIBLE);
		} else {
			doc_share.setVisibility(View.GONE);
		}
		menuPopupWindow = new PopupWindow(popView, getResources().getDimensionPixelSize(R.dimen.doc_detail_pop_width), LayoutParams.WRAP_CONTENT);
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.setTouchable(true);
		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popView.findViewById(R.id.doc_orginal).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();
				// Opens the original content only when the bean has a content URL.
				if (detailBean != null && !TextUtils.isEmpty(detailBean.getContenturl())) {
					String url = Constants.serverAdd.replace("/client.do", "") + detailBean.getContenturl();
					Intent intent = new Intent(DocDetailActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "");
					startActivity(intent);
				}
			}
		});

		popView.findViewById(R.id.doc_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While isToShare is set, repeated taps are ignored until onResume resets it.
				if (!isToShare) {
					if (!ActivityUtil.isWeiXinConnect())
						DisplayToast(getString(R.string.wexin_exception));
					else {
						menuPopupWindow.dismiss();
						// Clears earlier people selections and sets multi-select before
						// ShareActivity opens.
						SQLTransaction.getInstance().resetPeopleUnseletect();
						EMobileApplication.mPref.edit().putBoolean("isSingleSelecte", false).commit();
						isToShare = !isToShare;
						EMobileApplication.mPref.getInt("hrmbtnshow", 1);
						Intent intent = new Intent(DocDetailActivity.this, ShareActivity.class);
						intent.putExtra("title", detailBean.getTitle());
						intent.putExtra("documentid", documentid);
						intent.putExtra("share_msg_type", "CUSTOM_SHARE_MSG_TYPE_DOCUMENT");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});

		Drawable drawable;
		collectTextView = (TextView) popView.findViewById(R.id.doc_detail_pop_collect_text);
		// The icon reflects the current favourite state; favorite updates the same TextView after
		// a change.
		if (detailBean.isIsfavourite()) {
			drawable = getResources().getDrawable(R.drawable.doc_detail_collected);

		} else {
			drawable = getResources().getDrawable(R.drawable.doc_detail_uncollected);

		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		collectTextView.setCompoundDrawables(drawable, null, null, null);

		popView.findViewById(R.id.doc_favorite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();
				// With formfavourite, adding first asks for a folder in
				// CollectionDirectoryActivity and the choice returns via OPENCOLECTIONDIR;
				// removing skips that step with an empty favid.
				if (Constants.config.formfavourite) {
					if (detailBean.isIsfavourite()) {
						favorite(collectTextView, "");
					} else {
						Intent intent = new Intent(DocDetailActivity.this, CollectionDirectoryActivity.class);
						intent.putExtra("isFromDocOrFlowCollection", true);
						startActivityForResult(intent, OPENCOLECTIONDIR);
					}
				} else {
					favorite(collectTextView);
				}
			}
		});

		// The delete item is hidden unless candel is exactly "true".
		if (!"true".equals(detailBean.getCandel())) {
			popView.findViewById(R.id.doc_delete).setVisibility(View.GONE);
		} else {
			popView.findViewById(R.id.doc_delete).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuPopupWindow.dismiss();
					deleteDialog();
				}
			});
		}
		int[] location = new int[2];
		topBar.getLocationOnScreen(location);
		// Right-aligns the popup below the top bar: with an example screen width of 1080 and popup
		// width of 400, x is 680, and y is the bar's screen top plus the title height.
		int x = ActivityUtil.getDisplayMetrics(this).widthPixels
				- getResources().getDimensionPixelSize(R.dimen.doc_detail_pop_width);
		int y = location[1] + getResources().getDimensionPixelSize(R.dimen.chat_title_height);
		menuPopupWindow.showAtLocation(topBar, Gravity.NO_GRAVITY, x, y);
		menuPopupWindow.update();
	}

	@Override
	protected void onResume() {
		if (isToShare) {
			isToShare = !isToShare;
			String status = EMobileApplication.mPref.getString("operationStatus", "");
			if (status.equals("0")) {
			}
		}
		super.onResume();
	}

	/**
	 * Asks for confirmation; only the positive button calls deleteDocument.
	 */
	private void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_detelte_document_tip));
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteDocument();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns "success", the server's error text, or null when the request or parsing fails.
	 */
	private void deleteDocument() {
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		deleteTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				showProgrssDialog("", getResources().getString(R.string.please_waiting));
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/operDocJSON.jsp?documentid=" + documentid + "&operation=deletedoc";
				try {
					EMobileHttpClient client = EMobileHttpClient.getInstance(DocDetailActivity.this);
					JSONObject obj = client.getAndGetJson(url);
					// A response without a "result" key throws, and the catch path shows the
					// failure toast.
					if (obj.getString("result").equals("success")) {

						return obj.getString("result");
					}
					return obj.getString("error");
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DisplayToast(getString(R.string.failed_to_get_data_form_server));
						}
					});
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissProgrssDialog();
				if (result == null) {
					DisplayToast(getResources().getString(R.string.request_failed));
				} else if (result.equals("success")) {
					DisplayToast(getResources().getString(R.string.doc_delete_success));
					Intent intent = new Intent();
					intent.putExtra("documentid", documentid);
					// RESULT_OK with the documentid lets the caller drop the deleted document.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					DisplayToast(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.expand_tool:
			if (detailLayout.getVisibility() != View.VISIBLE) {
				expandTool.setImageResource(R.drawable.document_more_up);
				detailLayout.setVisibility(View.VISIBLE);
			} else {
				expandTool.setImageResource(R.drawable.document_more_down);
				detailLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.feed_back_btn:
			// Taps before the fetch finishes are ignored.
			if (detailBean == null)
				break;
			if (detailBean.isCanreply()) {
				Intent intent = new Intent(this, DocFeedBackActivity.class);
				intent.putExtra("id", documentid);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Constants.config.hasPraise) {
					intent.putExtra("isNewListFeedBack", true);
					intent.putExtra("documentid", documentid);
				}
				// Request 1000 lets onActivityResult refresh the reply count from replaydoccount.
				startActivityForResult(intent, 1000);
			} else DisplayToast(getResources().getString(R.string.no_permission_to_reply));
			break;
		case R.id.feedback_sum:
			Intent intent1 = new Intent(this, DocCommentActivity.class);
			// The praise-enabled config opens the newer comment screen; request 1003 brings back
			// the reply count and praise state.
			if (Constants.config.hasPraise)
				intent1 = new Intent(this, DocCommentNewActivity.class);
			intent1.putExtra("documentid", documentid);
			intent1.putExtra("isPraiseed", isPraiseed);
			if (detailBean != null && detailBean.isCanreply())
				intent1.putExtra("canreply", true);
			startActivityForResult(intent1, 1003);
			break;
		case R.id.menu:
			createMenuPop();
			break;
		case R.id.praise:
			praiseClick();
			break;
		case R.id.praise_sum: {
			Intent intent = new Intent(this, ShowDiscussionMemberActivity.class);
			// Shows the users who praised the document, as collected by init.
			intent.putStringArrayListExtra("users", userList);
			startActivity(intent);
			break;
		}
		}

	}

	/**
	 * JavaScript bridge registered as "showhtml"; page calls to its two methods do nothing.
	 */
	class WebViweFinishDo {
		@JavascriptInterface
		public void reloadData(String str) {
		}

		@JavascriptInterface
		public void doFiinish(String str) {
		}
	}

	private final int flags = 1;
	/**
	 * User ids from praiseInfo, filled on the background thread by init and read by the praise_sum
	 * click.
	 */
	private ArrayList<String> userList = new ArrayList<String>();
	/**
	 * Request code for the favourite folder picker.
	 */
	private final int OPENCOLECTIONDIR = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case OPENCOLECTIONDIR: {
				if (data != null) {
					String favid = "" + data.getStringExtra("favid");
					favorite(collectTextView, favid);
				}
			}
				break;
			case 1000:
				feedbackSum.setText("(" + data.getStringExtra("replaydoccount") + ")");
				break;
			case 1001:
				detailBean.setIsfavourite(data.getBooleanExtra("favorite", detailBean.isIsfavourite()));
				break;
			// When replaydoccount is absent, replayNum is added to the shown count: "(12)" with
			// replayNum 2 becomes "(14)".
			case 1003: {
				String replaydoccount = data.getStringExtra("replaydoccount");
				if (replaydoccount == null)
					replaydoccount = data.getIntExtra("replayNum", 0) + NumberUtils.toInt(feedbackSum.getText().toString().replace("(", "").replace(")", "").trim(), 0) + "";
				feedbackSum.setText("(" + replaydoccount + ")");
				if (Constants.config.hasPraise) {
					boolean isP = data.getBooleanExtra("isPraiseed", false);
					// The count moves by one only when the returned state differs from the current
					// one, so an unchanged state leaves it alone.
					if (isP != isPraiseed) {
						if (isP)
							praise_sum++;
						else
							praise_sum--;
						praise_sum_text.setText("(" + praise_sum + ")");
						isPraiseed = isP;
					}

					if (isPraiseed)
						praise.setImageResource(R.drawable.praised_white);
					else
						praise.setImageResource(R.drawable.praise_white);
				}

				break;
			}
			}

		}
	}

	/**
	 * Adds or removes the favourite depending on the current state; adding sends favtype=1 and the
	 * chosen folder favid.
	 */
	private void favorite(final TextView collectTextView, final String favid) {
		if (favorTask != null) {
			favorTask.cancel(true);
			favorTask = null;
		}
		favorTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgrssDialog("", getResources().getString(R.string.please_waiting));
			}

			@Override
			protected String doInBackground(Void... params) {
				// The URL is chosen from the state before the request, so the toggle in
				// onPostExecute matches what the server did.
				String url = detailBean.isIsfavourite() ? Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/operDocJSON.jsp?documentid=" + documentid
						+ "&operation=undocollect" : Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/operDocJSON.jsp?documentid=" + documentid
						+ "&operation=docollect&favobjid=" + documentid + "&favtype=1&favid=" + favid;
				try {
					EMobileHttpClient client = EMobileHttpClient.getInstance(DocDetailActivity.this);
					JSONObject obj = client.getAndGetJson(url);
					return obj.getString("result");

				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DisplayToast(getString(R.string.failed_to_get_data_form_server));
						}
					});
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissProgrssDialog();
				if (result == null) {
					DisplayToast(getResources().getString(R.string.request_failed));
				} else if (result.equals("success")) {
					// State flips only on "success"; any other result text is shown as a toast
					// unchanged.
					detailBean.setIsfavourite(!detailBean.isIsfavourite());
					if (detailBean.isIsfavourite()) {
						DisplayToast(getResources().getString(R.string.doc_favorite_success));

					} else {
						DisplayToast(getResources().getString(R.string.undo_favorite_success));
					}
					Drawable drawable;
					if (detailBean.isIsfavourite()) {
						drawable = getResources().getDrawable(R.drawable.doc_detail_collected);

					} else {
						drawable = getResources().getDrawable(R.drawable.doc_detail_uncollected);

					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					collectTextView.setCompoundDrawables(drawable, null, null, null);
				} else {
					DisplayToast(result);
				}
			}
		}.execute();
	}

	/**
	 * Same toggle without a folder; removing also sets MsgCollectionActivity.needfresh so that
	 * screen reloads.
	 */
	private void favorite(final TextView collectTextView) {
		if (favorTask != null) {
			favorTask.cancel(true);
			favorTask = null;
		}
		favorTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgrssDialog("", getResources().getString(R.string.please_waiting));
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = detailBean.isIsfavourite() ? Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/operDocJSON.jsp?documentid=" + documentid
						+ "&operation=undocollect" : Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/operDocJSON.jsp?documentid=" + documentid
						+ "&operation=docollect";
				try {
					EMobileHttpClient client = EMobileHttpClient.getInstance(DocDetailActivity.this);
					JSONObject obj = client.getAndGetJson(url);
					return obj.getString("result");

				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DisplayToast(getString(R.string.failed_to_get_data_form_server));
						}
					});
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissProgrssDialog();
				if (result == null) {
					DisplayToast(getResources().getString(R.string.request_failed));
				} else if (result.equals("success")) {
					detailBean.setIsfavourite(!detailBean.isIsfavourite());
					if (detailBean.isIsfavourite()) {
						DisplayToast(getResources().getString(R.string.doc_favorite_success));

					} else {
						DisplayToast(getResources().getString(R.string.undo_favorite_success));
						MsgCollectionActivity.needfresh = true;
					}
					Drawable drawable;
					if (detailBean.isIsfavourite()) {
						drawable = getResources().getDrawable(R.drawable.doc_detail_collected);

					} else {
						drawable = getResources().getDrawable(R.drawable.doc_detail_uncollected);

					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					collectTextView.setCompoundDrawables(drawable, null, null, null);
				} else {
					DisplayToast(result);
				}
			}
		}.execute();
	}

	/**
	 * Sends praise or unpraise for the document, using the documentid as replyid with replytype=0.
	 */
	private void praiseClick() {
		EMobileTask.doAsync(DocDetailActivity.this, null, getString(R.string.doc_net_request), new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				// The operation comes from the state before the request; the callback flips it
				// only on success.
				String operation = isPraiseed ? "unpraise" : "praise";
				String urlString = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/2/reply/operDocReplyJSON.jsp?operation=" + operation + "&replyid="
						+ documentid + "&replytype=0&documentid=" + documentid;
				EMobileHttpClient client = EMobileApplication.mClient;
				JSONObject object = client.getAndGetJson(urlString);
				String result = ActivityUtil.getDataFromJson(object, "result");
				// Any result other than "success" leaves state and count unchanged.
				if ("success".equals(result)) {
					return true;
				} else
					return false;
			}
		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean result) {
				// On success the count moves by one in the new state's direction, e.g. 4 becomes 5
				// on praise and 3 on unpraise.
				if (result) {
					isPraiseed = !isPraiseed;
					if (isPraiseed) {
						praise_sum++;
						praise.setImageResource(R.drawable.praised_white);
					} else {
						praise_sum--;
						praise.setImageResource(R.drawable.praise_white);
					}
					praise_sum_text.setText("(" + praise_sum + ")");
				}

			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception result) {

			}
		}, false, true);
	}
}
