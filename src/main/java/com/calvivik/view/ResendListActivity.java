/*
 * Lets the user pick a private or discussion conversation and forwards a payload into it through
 * the RongIM client. onCreate checks the login state and reads the launching intent to decide the
 * payload: a single message, a shared file record, a contact card, a list of saved messages, or a
 * shared web link or stream. initData or setAllRichMsgData then loads conversations on a
 * background task, and initView binds them to MyAdapter. Tapping a row opens one of two ShowDialog
 * variants, whose confirm handler converts the payload and sends it, some kinds after a server
 * request or upload. The fields content, conversationList, allConversationList and ConSb are
 * shared by the loaders, the search filter, onResume and the dialogs.
 */
package com.calvivik.view;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.rongmessage.VoteMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.task.NewCallable;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.FileUtils;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.NewRichContentMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.CreateDiscussionCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResendListActivity extends BaseActivity implements OnClickListener, TextWatcher {

	/**
	 * Bound in initView; onTextChanged and onResume use it afterwards, so they rely on initView
	 * having run once.
	 */
	private ListView lv_conversation;
	/*储存所有Conversation的数据*/
	private List<Conversation> conversationList = new ArrayList<Conversation>();
	// Every conversation of the last load and those added since; the search filters these.
	private List<Conversation> allConversationList = new ArrayList<Conversation>();
	/**
	 * Wraps conversationList itself rather than a copy, so clearing or refilling that list and
	 * then calling notifyDataSetChanged changes what the list shows.
	 */
	private MyAdapter adapter;
	/**
	 * The payload the dialogs send. It is set from the "content_msg" extra or by setDataToRichMsg
	 * for web shares, and the confirm handlers overwrite it with the converted message before
	 * sending. Whether it is non-null decides which ShowDialog overload a row tap opens.
	 */
	private MessageContent content;
	/**
	 * Stream URI from Intent.EXTRA_STREAM, either top-level or inside the nested
	 * "share_form_brower" bundle. When it is set, web text parsing is skipped and the confirm
	 * handler uploads the file it points to and sends it as an attachment.
	 */
	private Uri vcarduri;
	/*判断是否是转发名片*/
	private boolean isUserCard = false;
	/**
	 * Contact sent as a card when isUserCard is set. Its lastname becomes the message content and
	 * its id goes into the card's extra JSON.
	 */
	private ContactItem userInfo;
	/*判断当前转发的是否为文件*/
	private boolean shareFujian;
	/**
	 * fileName, docfileid and filesize come from a "shareFujian" launch and are packed into an
	 * AttachmentDownLoadMsg; docfileid is also posted to the server by sendFunjian before that
	 * message is sent.
	 */
	private String fileName;
	private String docfileid;
	private String filesize;
	/**
	 * Comma-joined names of the people picked in the selector, built in onResume. It is shown as
	 * the dialog message for an untitled conversation and used as a new discussion's title; cancel
	 * and a failed connection check empty it.
	 */
	private StringBuilder ConSb = new StringBuilder();
	/**
	 * When true, the confirm handler sends the file at imagePath as an image message, checked
	 * before every other payload except a shared file.
	 */
	private boolean isImageDircetSend;
	private String imagePath;
	/**
	 * Set for attachment messages and shared files; together with the server's canOpennetworkdisp
	 * flag it makes initView show the upload-to-disk row.
	 */
	private boolean isAttach = false;
	/**
	 * File id appended to the network disk page URL by uploadToYun. It stays null if an
	 * attachment's extra has no "fileid" or fails to parse.
	 */
	private String AttachDataId = null;
	/**
	 * Handle of the latest conversation load, cancelled in onDestroy. Each initData or
	 * setAllRichMsgData call replaces it.
	 */
	private AsyncTask asyncTask;
	/*收藏列表传过来的信息*/
	private ArrayList<MessageContent> collectionMsgData;

	/** 取汉字拼音的首字母
	 * @param src 要转换的字符
	 * @return 拼音首字母组成的字符串 */
	public static String getPinYinHeadChar(String src) {
		// For each character, PinyinHelper returns its readings if it is a Chinese character and
		// null otherwise. The first letter of the first reading is kept, and other characters are
		// copied unchanged. Example: "项目组" gives "xmz" and "A组" gives "Az". An empty string gives
		// "", and a null src throws NullPointerException at src.length().
		String convert = "";
		for (int j = 0; j < src.length(); j++) {
			char word = src.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				// A reading such as "zu3" starts with a lowercase letter, so Chinese characters
				// always contribute lowercase letters while Latin characters keep their case.
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		AsyncImageView userinfo_icon;
		TextView tv_name,round_text;
		ImageView botttom_line;
	}
	/** 加载网络图片
	 * @param urlpath 图片地址
	 * @return 图片
	 * @throws Exception */
	public static Bitmap getImage(String urlpath) throws Exception {
		// Opens one connection only to read header field 0, the HTTP status line, then opens a
		// second stream with url.openStream to decode the body. A status line without "200"
		// becomes an Exception carrying that line, and an IOException is rethrown as a plain
		// Exception that keeps only its message.
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			String status = conn.getHeaderField(0);
			if (status.indexOf("200") < 0) {
				throw new Exception("图片文件不存在或路径错误，错误代码：" + status);
			}
			InputStream inputStream = url.openStream();
			// BitmapFactory.decodeStream returns null if the body is not a decodable image, so
			// callers can get null without an exception.
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resend_list);
		Intent intent_brower = getIntent();
		// A directly shared stream sits in the top-level extras. One that passed through the login
		// flow sits in the nested "share_form_brower" bundle, which is tried next; its absence is
		// only logged.
		vcarduri = (Uri) intent_brower.getExtras().get(Intent.EXTRA_STREAM);	
		if(vcarduri == null){
			try {
				Bundle bwbundle = intent_brower.getBundleExtra("share_form_brower");
				vcarduri = (Uri) bwbundle.get(Intent.EXTRA_STREAM);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/*网页分享需要判断的类型*/
		isImageDircetSend = intent_brower.getBooleanExtra("isImageDircetSend", false);
		// Only read by the confirm handler when isImageDircetSend is true.
		imagePath = intent_brower.getStringExtra("imagePath");
		final Intent intent = intent_brower;
		// A missing "hasLogined" preference counts as not logged in.
		boolean hasLogined = EMobileApplication.mPref.getBoolean("hasLogined",
				false);
		boolean launchAppAlive = true;

		// isRunning captures launchAppAlive before the navItems check, so it is still true when
		// that check clears launchAppAlive; this captured value is what setAllRichMsgData
		// receives.
		final boolean isRunning = launchAppAlive;
		// A null navItems counts as both logged out and app not running, which sends the user
		// through WelcomeActivity instead of LoginActivity.
		if (EMobileApplication.navItems == null) {
			hasLogined = false;
			launchAppAlive = false;
		}
		if (!hasLogined) {
			// When logged out, pending notifications are cleared and the activity ends before any
			// list is loaded.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			Intent loginIntent;
			if (launchAppAlive) {
				loginIntent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP reuses a LoginActivity already in the task instead of stacking another
				// one above it.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				loginIntent = new Intent(this, WelcomeActivity.class);
			}
			// All extras are forwarded under "share_form_brower" so that after login this activity
			// can be reopened with the nested bundle that the second EXTRA_STREAM lookup and
			// setAllRichMsgData read.
			loginIntent.putExtra("share_form_brower", intent.getExtras());
			startActivity(loginIntent);
			finish();
			return;
		}
		// 转发单条消息，代表该消息已经被接收，可以直接再发送
		if (intent.hasExtra("content_msg")) {
			// A forwarded message was already received, so it can be sent again as it is, except
			// for the conversions done in the confirm handlers.
			content = intent.getParcelableExtra("content_msg");
			/*如果是附件消息则取出fileid，用于网络磁盘上传*/
			if(content instanceof AttachmentDownLoadMsg){
				// Setting isAttach here lets initView offer the upload-to-disk row for this
				// attachment.
				isAttach = true;
				try {					
					// The attachment's extra is a JSON string. If it fails to parse, AttachDataId
					// stays null while isAttach remains true.
					JSONObject json = new JSONObject(((AttachmentDownLoadMsg) content).getExtra());
					AttachDataId = ActivityUtil.getDataFromJson(json, "fileid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Leaves content non-null, so row taps use the two-argument ShowDialog.
			isUserCard = false;
		}
		else if(intent.hasExtra("shareFujian")){
			// The shared file is later rebuilt as an attachment message from these three values,
			// not taken from content.
			shareFujian = intent.getBooleanExtra("shareFujian", false);
			fileName = intent.getStringExtra("fileName");
			docfileid = intent.getStringExtra("docfileid");
			filesize = intent.getStringExtra("filesize");
			/*重复分享文件的时候开启网络上传*/
			isAttach = true;
			// Reusing docfileid as the disk upload id lets uploadToYun open the disk page for the
			// shared file.
			AttachDataId = docfileid;
		}
		else if (intent.hasExtra("userInfoCard")) {
			// content stays null here, so the three-argument ShowDialog handles the card.
			userInfo = (ContactItem) intent.getSerializableExtra("userInfoCard");
			isUserCard = true;
			/*转发收藏的消息，多选，单选*/
		}else if (intent.hasExtra("list_msg_data")) {
			// When this list is non-null, both confirm handlers send each item in turn and ignore
			// the single-payload path.
			collectionMsgData = intent.getParcelableArrayListExtra("list_msg_data");
		}else if (Intent.ACTION_SEND.equals(intent.getAction()) || intent.hasExtra("share_form_brower")) {
			// Only this branch loads through setAllRichMsgData, which builds the rich message and
			// loads conversations in one background task. Returning here keeps initData from
			// starting a second load. Because the extras are tested in this order, an intent
			// carrying several of them is handled by the first match.
			setAllRichMsgData(intent, hasLogined, isRunning);
			return;
		}
		// Reached for every other launch, including one with none of the recognised extras, where
		// content stays null.
		initData();
	}
	/**
	 * Runs in one background task. It first builds content from shared text when no stream URI was
	 * found, then loads conversations the same way initData does. initView runs from both the
	 * success and the error callback, so the list appears either way.
	 */
	private void setAllRichMsgData(final Intent intent,final boolean hasLogined,final boolean isRunning){
		// Extras are captured on the main thread before the task starts.
		final Bundle webBundle = intent.getExtras();
		asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null,null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// hasLogined is true on every call, because onCreate returns before reaching here
				// when it is false. This branch reads text saved in the nested bundle by the login
				// redirect.
				if (intent.hasExtra("share_form_brower") && hasLogined) {
					if(vcarduri == null){
						Bundle bwbundle = intent.getBundleExtra("share_form_brower");
						String subject = bwbundle.getString(Intent.EXTRA_SUBJECT);
						String text_url = bwbundle.getString(Intent.EXTRA_TEXT);
						String url = ActivityUtil.getUrlfromString(text_url);
						// When the whole text is the URL, the title is the subject, or the URL
						// itself when there is no subject.
						if(StringUtil.isNotEmpty(url) && url.equals(text_url)){
							if(StringUtil.isEmpty(subject))
								setDataToRichMsg(text_url, text_url);
							else
								setDataToRichMsg(text_url, subject);
						}else if(StringUtil.isNotEmpty(url) && !url.equals(text_url)){
							if(StringUtil.isEmpty(subject)){
								String replaceUrl = text_url.replaceAll(url, "");
								setDataToRichMsg(url, replaceUrl);
							}else
								setDataToRichMsg(url, subject);
						}else{
							// When no URL is found, the raw text is passed as the link and the
							// subject, possibly empty, as the title.
							setDataToRichMsg(text_url, subject);
						}
					}
				}else{
					// A direct ACTION_SEND reads the top-level extras and builds the message only
					// when the app was running and a session key exists.
					Bundle bundle = webBundle;
					if (hasLogined) {
						if (isRunning && StringUtil.isNotEmpty(Constants.sessionKey)) {
							if(vcarduri == null){
								String subject = webBundle.getString(Intent.EXTRA_SUBJECT);
								String text_url = bundle.getString(Intent.EXTRA_TEXT);
								String url = ActivityUtil.getUrlfromString(text_url);
								if(StringUtil.isNotEmpty(url) && url.equals(text_url)){
									if(StringUtil.isEmpty(subject))
										setDataToRichMsg(text_url, text_url);
									else
										setDataToRichMsg(text_url, subject);
								}else if(StringUtil.isNotEmpty(url) && !url.equals(text_url)){
									if(StringUtil.isEmpty(subject)){
										String replaceUrl = text_url.replaceAll(url, "");
										setDataToRichMsg(url, replaceUrl);
									}else
										setDataToRichMsg(url, subject);
								}else{
									setDataToRichMsg(text_url, subject);
								}
							}
						}
					}
				}
				// Conversation loading matches initData; the comments there describe the
				// filtering.
				try {
					if(ActivityUtil.isWeiXinConnect()){
						List<Conversation> conversationList = null;
						if (Constants.config != null && Constants.config.isOpenfireModule) 
						{
							conversationList = MessageDatabaseManager.getInstance().getPriAndDisConversationListForResend();
							
						}else{
							Conversation.ConversationType[] mConversationTypes = {
									Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.PRIVATE };
							conversationList = RongIM.getInstance().getConversationList(mConversationTypes);
						}
						
						// Runs on the background thread before initView builds the adapter, so the
						// shown list is filled only once.
						ResendListActivity.this.conversationList.clear();
						if(conversationList != null){
							for (final Conversation conversation : conversationList) {
								String targetid = conversation.getTargetId();
								if(targetid.contains("wf|")||targetid.contains("|schedus")||targetid.contains("|mails")||
										targetid.contains("|meetting")||targetid.contains("|ding")||targetid.contains("|notice")||targetid.contains("|doc")){
									continue;
								}
								if(targetid.contains("SysNotice|") || targetid.contains("|sysnotice"))
									continue;
								// Private titles are resolved synchronously from local data.
								// Discussion titles come from the IM client, which the load
								// waits for, so those conversations are added in their place
								// only if getDiscussion succeeds, before the list is shown.
								if (StringUtil.isEmpty(conversation.getConversationTitle())) {
									ConversationType conversationType = conversation.getConversationType();
									if (conversationType == ConversationType.PRIVATE) {
										conversation.setConversationTitle(ActivityUtil.getNameByRYID(conversation.getTargetId(), null));
										ResendListActivity.this.conversationList.add(conversation);
									} else if (conversationType == ConversationType.DISCUSSION) {
										Discussion discussion = ActivityUtil.discussion(conversation.getTargetId());
										if (discussion != null) {
											conversation.setConversationTitle(discussion.getName());
											ResendListActivity.this.conversationList.add(conversation);
										}
									}
									continue;
								}
								ResendListActivity.this.conversationList.add(conversation);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				initView();
			}
		},new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				initView();
			}
		});
	}
	/**
	 * Loads private and discussion conversations on a background task and hands off to initView on
	 * the main thread. onCreate calls it, and onTextChanged calls it again when the search field
	 * is emptied. Each call replaces asyncTask.
	 */
	private void initData() {
		asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null,null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					// When ActivityUtil.isWeiXinConnect is false, conversationList is left as it
					// was, which is empty on the first load.
					if(ActivityUtil.isWeiXinConnect()){
						List<Conversation> conversationList = null;
						// A null Constants.config selects the RongIM path.
						if (Constants.config != null && Constants.config.isOpenfireModule) 
						{
							conversationList = MessageDatabaseManager.getInstance().getPriAndDisConversationListForResend();
							
						}else{
							Conversation.ConversationType[] mConversationTypes = {
									Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.PRIVATE };
							conversationList = RongIM.getInstance().getConversationList(mConversationTypes);
						}
						
						// The shared list is emptied before refilling, so a reload never
						// duplicates rows.
						ResendListActivity.this.conversationList.clear();
						if(conversationList != null){
							for (final Conversation conversation : conversationList) {
								String targetid = conversation.getTargetId();
								// Targets containing any of these marker substrings are skipped,
								// wherever the marker appears in the id. For example, "12|mails"
								// is dropped while "12|abc" is kept.
								if(targetid.contains("wf|")||targetid.contains("|schedus")||targetid.contains("|mails")||
										targetid.contains("|meetting")||targetid.contains("|ding")||targetid.contains("|notice")||targetid.contains("|doc")){
									continue;
								}
								// System notice targets are dropped in the same way.
								if(targetid.contains("SysNotice|") || targetid.contains("|sysnotice"))
									continue;
								// Private titles are resolved synchronously. Discussion titles
								// come from the IM client, which the load waits for, and those
								// conversations are added only when it succeeds.
								if (StringUtil.isEmpty(conversation.getConversationTitle())) {
									ConversationType conversationType = conversation.getConversationType();
									if (conversationType == ConversationType.PRIVATE) {
										conversation.setConversationTitle(ActivityUtil.getNameByRYID(conversation.getTargetId(), null));
										ResendListActivity.this.conversationList.add(conversation);
									} else if (conversationType == ConversationType.DISCUSSION) {
										Discussion discussion = ActivityUtil.discussion(conversation.getTargetId());
										if (discussion != null) {
											conversation.setConversationTitle(discussion.getName());
											ResendListActivity.this.conversationList.add(conversation);
										}
									}
									continue;
								}
								// A conversation that already has a title is added as it is,
								// whatever its type.
								ResendListActivity.this.conversationList.add(conversation);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				// Both outcomes build the view, so the loading indicator is always hidden.
				initView();
			}
		},new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				initView();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the load, but a callback can still arrive afterwards, which
		// is why initView checks whether the activity is finishing or destroyed.
		try {
			if(asyncTask!=null){
				asyncTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	private void initView() {
		// The load finishes asynchronously and may land after the activity closed. isDestroyed
		// exists only from API 17, so it is checked only on those versions.
		if(isFinishing() || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())){
			return;
		}
		findViewById(R.id.loading).setVisibility(View.GONE);
		lv_conversation = (ListView) findViewById(R.id.lv_conversation);
		findViewById(R.id.top_back).setOnClickListener(this);
		((EditText) findViewById(R.id.condition_text)).addTextChangedListener(this);
		((TextView) findViewById(R.id.tv_new_member)).setOnClickListener(this);
		// The search source is a separate copy, while the adapter shares conversationList.
		// Filtering narrows conversationList and always reads from this copy.
		allConversationList = new ArrayList<Conversation>(conversationList);
		adapter = new MyAdapter(conversationList);
		lv_conversation.setAdapter(adapter);
		// The upload row appears only when the server config allows the network disk and the
		// payload is an attachment or shared file.
		if (Constants.config.canOpennetworkdisp && isAttach) {
			View upload = findViewById(R.id.upload_to_yun);
			upload.setVisibility(View.VISIBLE);
			upload.setOnClickListener(this);
			findViewById(R.id.upload_to_yun_line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * List adapter over the list it is given. It keeps that reference, so changes to the list
	 * appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		List<Conversation> conversationList;

		private MyAdapter(List<Conversation> conversationList) {
			this.conversationList = conversationList;
		}

		public int getCount() {
			return conversationList.size();
		}

		public Object getItem(int position) {
			return conversationList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id; the list has no stable ids.
			return position;
		}

		
		/**
		 * Binds one row. Discussions show their title and a group avatar, and other conversations
		 * show a name and face from the local database. A tap opens the confirm dialog for that
		 * row's conversation.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(ResendListActivity.this, R.layout.resend_list_item, null);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.userinfo_icon = (AsyncImageView) view.findViewById(R.id.ri_icon);
				holder.botttom_line = (ImageView) view.findViewById(R.id.botttom_line);
				holder.round_text = (TextView) view.findViewById(R.id.round_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			final Conversation conversation = conversationList.get(position);
			final ConversationType conversationType = conversation.getConversationType();
			
			// Discussion rows take their name from the conversation title set while loading.
			if (conversationType == ConversationType.DISCUSSION) {
				String  conversationTitle = conversation.getConversationTitle();
				String conversationId = conversation.getTargetId();
				holder.tv_name.setText(conversationTitle);
				/*openfire模式下从本地缓存读取群头像*/
				if (Constants.config != null && Constants.config.isOpenfireModule) {
					holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					try {
						// The "discussion_icon" cache is a list of maps from target id to image
						// path, read from file on every bind. The first map with a non-empty entry
						// wins.
						List<Map<String,String>> list = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
						if(list != null && list.size() > 0){
							boolean b=false;
							for(Map<String, String> map : list){
								if(map.containsKey(conversationId) && StringUtil.isNotEmpty(map.get(conversationId))){
									String iconUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url="+ map.get(conversation.getTargetId())+"&thumbnail=1";
									holder.userinfo_icon.setAvatar(iconUrl,R.drawable.rc_default_discussion_portrait);
									b = true;
									break;
								}
							}
							if(b==false){
								holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
							}
						}else{
							holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					} catch (Exception e) {
						e.printStackTrace();
						holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
				}else{
					holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
				}
			}else{
				// Other rows first show the loading face, then look up name and face by the id
				// part before the first "|".
				holder.userinfo_icon.setAvatar(null, R.drawable.widget_dface_loading);
				String targetId = conversation.getTargetId();
				if(StringUtil.isNotEmpty(targetId) && targetId.contains("|")){
					// Example: target "1024|abc" gives the lookup id "1024".
					String substring = targetId.substring(0, targetId.indexOf("|"));
					String name = SQLTransaction.getInstance().queryNameByID(substring);
					holder.tv_name.setText(name);
					String faceUrl = SQLTransaction.getInstance().queryFaceUrlByID(substring);	
					// Without a face URL, the icon is hidden and round_text shows the last two
					// characters of the name, so "ABC" shows "BC". Names of two characters or
					// fewer are shown whole.
					if(faceUrl == null || StringUtil.isEmpty(faceUrl)){
						holder.userinfo_icon.setAvatar(null, R.drawable.widget_dface_loading);
						holder.userinfo_icon.setVisibility(View.GONE);
						final String roundName = name.length() > 2 ? name.substring(name.length() - 2, name.length()) : name; 
						holder.round_text.setText(roundName);
						holder.round_text.setVisibility(View.VISIBLE);
					}else{
						// round_text is hidden and the icon shown again, because a recycled row
						// may still carry the other state.
						holder.round_text.setVisibility(View.GONE);
						holder.userinfo_icon.setAvatar(null, R.drawable.widget_dface_loading);
						holder.userinfo_icon.setVisibility(View.VISIBLE);
						String iconUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url="+ faceUrl + "&thumbnail=1";
						holder.userinfo_icon.setAvatar(iconUrl,R.drawable.widget_dface_loading);
					}
					
				}
				
			}

			// A listener is attached on every bind so a recycled row points at its current
			// conversation. A non-null content selects the two-argument dialog.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (content != null) {
						ShowDialog(conversationType, conversation);
					} else {
						ShowDialog(ResendListActivity.this, conversationType, conversation);
					}
				}
			});
			// The last row's divider runs full width; the others are inset by padding_default.
			if (position == conversationList.size() - 1) {
				holder.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				holder.botttom_line.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
			}
			return view;
		}
	}

	/**
	 * The selector opened by tv_new_member reports back through the "operationStatus" preference,
	 * which onResume reads.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back: {
			this.finish();
			break;
		}
		case R.id.tv_new_member: {
			startActivity(new Intent(this, ChatSelectPeopleActivity.class));
			break;
		}
		case R.id.upload_to_yun://开启网络磁盘上传
			uploadToYun();
			break;
		
		}
	}
	/**
	 * 上传到云磁盘
	 */
	private void uploadToYun(){
		Intent intent = new Intent(ResendListActivity.this,WebViewActivity.class);
		String baseUrl = Constants.serverAdd.replace("/client.do", "")
				+ "/mobile/plugin/networkdisk/list.jsp?viewType=PrivateCategory&imagefileid=";
		intent.putExtra("url", baseUrl+AttachDataId);
		startActivity(intent);
	}

	/** 弹出确认发送的对话框
	 * @param conversationType
	 * @param conversation */
	private void ShowDialog(final ConversationType conversationType, final Conversation conversation) {

		// The title says whether a card or an ordinary message is being sent.
		AlertDialog dialog = new AlertDialog(this).builder();

		String title = isUserCard ? ResendListActivity.this.getResources().getString(R.string.send_a_business_card_to) + ":"
				: ResendListActivity.this.getResources().getString(R.string.sure_to_send_to) + ":";
		dialog.setTitle(title);
		String msg = "";
		// An untitled private conversation shows the name found for the id before "|". Another
		// untitled one, such as a discussion just created from the selector, shows the ConSb
		// names.
		if (conversationType == ConversationType.PRIVATE && StringUtil.isEmpty(conversation.getConversationTitle())) {
			String targetId = conversation.getTargetId();
			String na = targetId.substring(0, targetId.indexOf("|"));
			String username = SQLTransaction.getInstance().queryNameByID(na);
			msg = username;
		} else {
			if (StringUtil.isEmpty(conversation.getConversationTitle())) {
				if (ConSb.toString().contains(Constants.contactItem.lastname)) {
					if(ConSb.toString().startsWith(Constants.contactItem.lastname))
						ConSb.toString().replace(Constants.contactItem.lastname, "");
					else
						ConSb.toString().replace("," + Constants.contactItem.lastname, "");
					
				}
				msg = ConSb.toString();
			} else {
				msg = conversation.getConversationTitle();
			}
		}
		dialog.setMsg(msg);
		// The connection is checked first. Then either the saved-message list is sent item by
		// item, or the single payload is converted and sent by kind.
		dialog.setPositiveButton(getString(R.string.sure), new OnClickListener() {
			public void onClick(View v) {
				// Clearing ConSb here keeps a failed attempt's names out of the next selection.
				if (ActivityUtil.isWeiXinConnect() == false) {
					DisplayToast(getString(R.string.wexin_exception));
					ConSb.delete(0, ConSb.length());
				} else if(collectionMsgData != null){//用户没选择好友，从收藏列表跳进来的
					// The loading dialog covers the loop and is dismissed when it ends, or at an
					// image item.
					final Dialog loadingDialog = ActivityUtil.createLoadingDialog(ResendListActivity.this, getString(R.string.being_processed_please_wait));
					loadingDialog.show();
					for (MessageContent content : collectionMsgData) {
						String notice = "";
						// Notice messages are resent as plain text of their content.
						if(content instanceof RCPublicNoticeMessage){
							String newContent = ((RCPublicNoticeMessage) content).getContent();
							ResendListActivity.this.content = new TextMessage(newContent);
						}
						else if(content instanceof ShareUserInfoCardMsg){
							// A saved card's content holds the person id. The new card shows the
							// name looked up for it and carries {"hrmCardid":"<id>"} as its extra.
							ResendListActivity.this.content = new ShareUserInfoCardMsg();
							String id = ((ShareUserInfoCardMsg) content).getContent();
							((ShareUserInfoCardMsg) ResendListActivity.this.content).setContent(SQLTransaction.getInstance().queryNameByID(id));
							StringBuffer sb = new StringBuffer();
							sb.append("{\"hrmCardid\":\"" + id + "\"}");
							((ShareUserInfoCardMsg) ResendListActivity.this.content).setExtra(sb.toString());
							notice = "人事卡片消息";
						}else if(content instanceof ImageMessage){
							// An image goes to ActivityUtil.setResendImageMsgCode with a thumbnail
							// path rebuilt by getPathFromBase64. The handler then returns and
							// closes the activity, so items after it in the list are not reached.
							ResendListActivity.this.content = content; 
							notice = getString(R.string.picture);
							String pathFromBase64 = ActivityUtil.getPathFromBase64(ResendListActivity.this, ((ImageMessage)ResendListActivity.this.content).getThumUri().toString(), "RCImgMsg" + ((ImageMessage)ResendListActivity.this.content).getLocalUri().toString());
							Uri uri  =  Uri.parse("file:///"+pathFromBase64);
							ImageMessage mImageMessage = ImageMessage.obtain();
							mImageMessage.setLocalUri(((ImageMessage)ResendListActivity.this.content).getLocalUri());
							mImageMessage.setThumUri(uri);
							// A missing remote URI falls back to the local URI.
							mImageMessage.setRemoteUri(((ImageMessage)ResendListActivity.this.content).getRemoteUri() == null? ((ImageMessage)ResendListActivity.this.content).getLocalUri():((ImageMessage)ResendListActivity.this.content).getRemoteUri());
							ResendListActivity.this.content = mImageMessage;
							ActivityUtil.setResendImageMsgCode(ResendListActivity.this, conversation.getTargetId(),conversation.getConversationType(),mImageMessage);
							loadingDialog.dismiss();
							ResendListActivity.this.finish();
							return;
						}
						else if(content instanceof TextMessage){
							ResendListActivity.this.content = content; 
						}
						else if(content instanceof CustomShareMessage){
							// A share message is rebuilt: content is copied only for "workflow"
							// and "doc" share types, and the extra becomes
							// {"shareid":..,"sharetype":..}. Example: id "42" and type "doc" give
							// {"shareid":"42","sharetype":"doc"}.
							CustomShareMessage customShare = (CustomShareMessage) content;
							String shareType = customShare.getShareType();
							String shareid = customShare.getShareId();
							String shareContent = customShare.getContent();
							ResendListActivity.this.content = new CustomShareMessage();
							if(shareType.equals("workflow")){
								((CustomShareMessage) ResendListActivity.this.content).setContent(shareContent);
							}
							else if(shareType.equals("doc")){
								((CustomShareMessage) ResendListActivity.this.content).setContent(shareContent);
							}
							StringBuffer extra = new StringBuffer().append("{\"shareid\":\""+shareid+"\",\"sharetype\":\""+shareType+"\"}");
							((CustomShareMessage) ResendListActivity.this.content).setExtra(extra.toString());
						}else if(content instanceof VoteMessage){
							// Vote messages are rebuilt the same way, but their content is always
							// copied.
							VoteMessage votemsg = (VoteMessage) content;
							String shareType = votemsg.getShareType();
							String shareid = votemsg.getShareId();
							String voteContent = votemsg.getContent();
							ResendListActivity.this.content = new VoteMessage();
							((VoteMessage) ResendListActivity.this.content).setContent(voteContent);
							StringBuffer extra = new StringBuffer().append("{\"shareid\":\""+shareid+"\",\"sharetype\":\""+shareType+"\"}");
							((VoteMessage) ResendListActivity.this.content).setExtra(extra.toString());
						}else{
							// Any other type is sent unchanged.
							ResendListActivity.this.content = content;
						}
						// Sends are fired with empty callbacks and not awaited, so the loop
						// finishes and the activity closes while the client is still delivering.
						RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(), ResendListActivity.this.content, notice, null, new SendMessageCallback() {
							@Override
							public void onSuccess(Integer message_id) {
							}
							@Override
							public void onError(Integer message_id, ErrorCode errorCode) {

							}
						}, new ResultCallback<Message>() {
							@Override
							public void onSuccess(Message message) {

							}
							@Override
							public void onError(ErrorCode e) {}
						});
					}
					loadingDialog.dismiss();
					ResendListActivity.this.finish();
				}
				else{
					// The single-payload path converts step by step, and later steps can replace
					// content again.
					if(content instanceof RCPublicNoticeMessage){
						String newContent = ((RCPublicNoticeMessage) content).getContent();
						content = new TextMessage(newContent);
					}
					String notice = "";
					// The card replaces whatever content held, using the fixed card notice text.
					if (isUserCard) {
						notice = "人事卡片消息";
						content = new ShareUserInfoCardMsg();
						((ShareUserInfoCardMsg) content).setContent(userInfo.lastname);
						StringBuffer sb = new StringBuffer();
						sb.append("{\"hrmCardid\":\"" + userInfo.id + "\"}");
						((ShareUserInfoCardMsg) content).setExtra(sb.toString());
					}
					// A shared file is sent only after the server accepts the share in
					// sendFunjian. For a private chat the resource ids are the receiver and the
					// user; target "77|x" and own id "5" give "77,5".
					if (shareFujian) {
						notice = getString(R.string.appendix);
						AttachmentDownLoadMsg attachmentDownLoadMsg = new AttachmentDownLoadMsg();
						attachmentDownLoadMsg.setContent(fileName);
						StringBuffer sb = new StringBuffer();
						sb.append("{\"fileid\":\"" + docfileid + "\",\"fileSize\":\""+filesize+"\"}");
						attachmentDownLoadMsg.setExtra(sb.toString());
						content = attachmentDownLoadMsg;
						if (conversationType == ConversationType.PRIVATE) {
							String[] targetIdSplit = conversation.getTargetId().split("\\|");
							String resourceids = ActivityUtil.getStringFromArray(targetIdSplit, 0) + "," + Constants.contactItem.id;
							sendFunjian(conversation,resourceids);
						} else if (conversationType == ConversationType.DISCUSSION) {
							
							// For a discussion, member ids are fetched from RongIM, cut before "|"
							// and joined with commas, so ["3|a","9|a"] gives "3,9". A failed
							// lookup does nothing and no message is sent.
							RongIM.getInstance().getDiscussion(conversation.getTargetId(), new ResultCallback<Discussion>() {
								@Override
								public void onSuccess(Discussion discussion) {
									List<String> memberIdList = discussion.getMemberIdList();
									if (discussion != null) {
										String resourceids = "";
										for (int i = 0; i < memberIdList.size(); i++) {
											String id = ActivityUtil.getStringFromArray(memberIdList.get(i).split("\\|"), 0);
											if (i == memberIdList.size() - 1) {
												resourceids += id;
											} else {
												resourceids += id + ",";
											}
										}
										sendFunjian(conversation,resourceids);
									}
								}

								@Override
								public void onError(ErrorCode e) {

								}
							});
						}
						
					} else {
						// This loading dialog is dismissed by whichever branch below ends the
						// flow.
						final Dialog dialog = ActivityUtil.createLoadingDialog(ResendListActivity.this, getString(R.string.being_processed_please_wait));
						dialog.show();
						// A direct image share sends the file at imagePath and closes the activity
						// at once, without waiting for delivery.
						if(isImageDircetSend){
							ActivityUtil.sendImageMessage(imagePath, conversation.getConversationType(), conversation.getTargetId(), ResendListActivity.this, false);							
							dialog.dismiss();
							ResendListActivity.this.finish();
						}else if(content instanceof ImageMessage){

							// Resending an image reads the thumbnail file and Base64-encodes it
							// with NO_WRAP, so the thumbnail travels inside the new message.
							notice = getString(R.string.picture);
							Uri uri  = ((ImageMessage) content).getThumUri();
							ImageMessage mImageMessage = ImageMessage.obtain();
							if(uri != null){
								byte[] byte2 = FileUtils.file2byte(new File(uri.getPath()));
								String str2 = Base64.encodeToString(byte2, Base64.NO_WRAP);
								mImageMessage.setBase64(str2);
								if(uri.getPath().startsWith("file://"))
									mImageMessage.setThumUri(uri);
								else 
									mImageMessage.setThumUri(Uri.parse("file://" + uri.getPath()));
							}
							mImageMessage.setRemoteUri(((ImageMessage)content).getRemoteUri() == null? ((ImageMessage)content).getLocalUri():((ImageMessage)content).getRemoteUri());
							// Sending goes through ActivityUtil.setResendImageMsgCode, after which
							// the activity closes.
							ActivityUtil.setResendImageMsgCode(ResendListActivity.this, conversation.getTargetId(),conversation.getConversationType(), mImageMessage);
							dialog.dismiss();
							ResendListActivity.this.finish();
							return;
						}else if(content instanceof CustomShareMessage){// 公文共享
							// Share messages go through ResendCloudMessage, which grants access
							// first and dismisses this dialog itself; the activity stays open.
							ResendCloudMessage((CustomShareMessage)content, conversation.getTargetId(), conversationType, dialog);
						}else if(vcarduri != null){
							try {
								// The stream URI is resolved to a file path and URL-decoded as
								// UTF-8, so "%20" becomes a space.
								String decode = URLDecoder.decode(FileUtils.getPath(ResendListActivity.this, vcarduri),"UTF-8");
								File file = new File(decode);
								// A file of length zero, which includes a missing one, and any
								// file under the app's own data directory is refused with a
								// failure toast.
								if(file.length() == 0 || isInsideAppDataDir(file)){
									dialog.dismiss();
									ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.Send_failed));
									return;
								}
								// The upload runs in the background with progress:
								// uploadImageForRong first, then sendChatPhotoRequest with the
								// returned uploadKey and fileName. The result is the attachment
								// extra, for example {"fileid":"88","fileSize":"2048"}, or null on
								// any failure.
								EMobileTask.doAsyncProgress(ResendListActivity.this, null, getString(R.string.uploading), new NewCallable<String>() {
									@Override
									public String call(CustomMultipartEntity builder) throws Exception {
										try {
											JSONObject json =  EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), decode, ResendListActivity.this, builder);
											JSONArray upload = json.getJSONArray("upload");
											if(upload.length() >= 1){
												JSONObject jsonObject = upload.getJSONObject(0);
												String uploadKey = ActivityUtil.getDataFromJson(jsonObject, "uploadKey");
												String fileName = ActivityUtil.getDataFromJson(jsonObject, "fileName");
												JSONObject sendPhotoRequest = EMobileHttpClientData.sendChatPhotoRequest(Constants.contactItem.id, fileName, uploadKey);
												if("success".equals(JSonUtil.getString(sendPhotoRequest, "result"))){
													String imagefileid = JSonUtil.getString(sendPhotoRequest, "imagefileid");
													if(!StringUtil.isEmpty(imagefileid)){
														return "{\"fileid\":\""+imagefileid+"\",\"fileSize\":\""+new File(decode).length()+"\"}";
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										return null;
									}
								}, new Callback<String>() {
									@Override
									public void onCallback(String result) {
										// An empty result means the upload failed; the toast is
										// shown and the activity stays open for another try.
										if(StringUtil.isEmpty(result)){
											dialog.dismiss();
											ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.upload_failure));
											return;
										}
										// The attachment's content is the file name taken from the
										// decoded path.
										AttachmentDownLoadMsg mAttachmentDownLoadMsg = new AttachmentDownLoadMsg();
										mAttachmentDownLoadMsg.setContent(FileUtils.getFileName(decode));
										mAttachmentDownLoadMsg.setExtra(result);
										RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(), mAttachmentDownLoadMsg, getString(R.string.appendix), null, new SendMessageCallback() {
											@Override
											public void onSuccess(Integer message_id) {
												// Success and failure both close the activity after
												// the toast.
												DisplayToast(getString(R.string.send_success));
												dialog.dismiss();
												ResendListActivity.this.finish();
											}
											@Override
											public void onError(Integer message_id,ErrorCode errorCode) {
												dialog.dismiss();
												DisplayToast(getString(R.string.Send_failed));
												ResendListActivity.this.finish();
											}
										}, new ResultCallback<Message>() {
											@Override
											public void onSuccess(Message message) {
											}
											@Override
											public void onError(ErrorCode e) {
											}
										});

									}
								},new Callback<Exception>() {
									@Override
									public void onCallback(Exception result) {
										
									}
								}, false);
							} catch (Exception e) {
								e.printStackTrace();
								dialog.dismiss();
								ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.Send_failed));
							}
						}
						else {
							// Every other payload, such as text, a card, a rich link or a
							// forwarded attachment, is sent as it is. A delivery error closes the
							// activity after a failure toast.
							RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(),
									content, notice, null, new SendMessageCallback() {
								@Override
								public void onSuccess(Integer message_id) {
									dialog.dismiss();
									ResendListActivity.this.finish();
								}
								@Override
								public void onError(Integer message_id,ErrorCode errorCode) {
									dialog.dismiss();
									DisplayToast(getString(R.string.Send_failed));
									ResendListActivity.this.finish();
								}
							}, new ResultCallback<Message>() {
								@Override
								public void onSuccess(Message message) {}
								@Override
								public void onError(ErrorCode e) {
									dialog.dismiss();
									DisplayToast(getString(R.string.Send_failed));
									ResendListActivity.this.finish();
								}
							});
						}

					}
				}
			}

			// Asks the server to share docfileid with the given resource ids. Only a "status" of
			// exactly "1" sends the attachment message held in content; any other value shows the
			// no-permission toast. After a successful send the activity closes, and a send error
			// leaves it open.
			private void sendFunjian(final Conversation conversation,final String resourceids) {
				EMobileTask.doAsync(ResendListActivity.this, null, getString(R.string.doc_net_request), new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						String[] targetIdSplit = conversation.getTargetId().split("\\|");
						String targetId = ActivityUtil.getStringFromArray(targetIdSplit, 0);
						String url = Constants.serverAdd.replace("/client.do", "")+ "/mobile/plugin/social/SocialMobileOperation.jsp";
						NameValuePair operation = new BasicNameValuePair("operation", "doShareIMFile");
						NameValuePair shareid = new BasicNameValuePair("shareid", Constants.contactItem.id);
						NameValuePair targetid = new BasicNameValuePair("targetid", targetId);
						NameValuePair fileid = new BasicNameValuePair("fileid", docfileid);
						NameValuePair resourceidsParame = new BasicNameValuePair("resourceids", resourceids);
						// The user's id goes as shareid and the receiver's id before "|" as
						// targetid.
						JSONObject json = EMobileApplication.mClient.postAndGetJson("sendFunjian", url, operation, shareid,targetid,fileid,resourceidsParame);
						String status = ActivityUtil.getDataFromJson(json, "status");
						if ("1".equals(status)) {
							return true;
						} else {
							return false;
						}
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						if (result) {
							RongIM.getInstance().sendMessage(conversationType,
									conversation.getTargetId(), content, ResendListActivity.this.getString(R.string.appendix),
									null, new SendMessageCallback() {
								@Override
								public void onSuccess(Integer message_id) {
									ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.doc_share_success));
									ResendListActivity.this.finish();
								}
								@Override
								public void onError(Integer message_id, ErrorCode errorCode) {
								}
							}, new ResultCallback<Message>() {
								@Override
								public void onSuccess(Message message) {
										
								}
								@Override
								public void onError(ErrorCode e) {
								}
							});
						} else {
							ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.no_share_permissions));
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {}
				}, false, true);
			}
		});
		// Cancelling empties ConSb so the next selection starts from no names.
		dialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			public void onClick(View v) {
				ConSb.delete(0, ConSb.length());
			}
		});
		dialog.show();
	}
	private void ShowDialog(final Context context, final ConversationType conversationType, final Conversation conversation) {

		// Context is used only by the extra-data call in the saved-message loop; the dialog itself
		// is built on this activity.
		AlertDialog dialog = new AlertDialog(this).builder();
		String title = isUserCard ? ResendListActivity.this.getResources().getString(R.string.send_a_business_card_to) + ":"
				: ResendListActivity.this.getResources().getString(R.string.sure_to_send_to) + ":";
		dialog.setTitle(title);
		String msg = "";
		if (conversationType == ConversationType.PRIVATE && StringUtil.isEmpty(conversation.getConversationTitle())) {
			String targetId = conversation.getTargetId();
			String na = targetId.substring(0, targetId.indexOf("|"));
			String username = SQLTransaction.getInstance().queryNameByID(na);
			msg = username;
		} else {
			if (StringUtil.isEmpty(conversation.getConversationTitle())) {
				if (ConSb.toString().contains(Constants.contactItem.lastname)) {
					if(ConSb.toString().startsWith(Constants.contactItem.lastname))
						ConSb.toString().replace(Constants.contactItem.lastname, "");
					else
						ConSb.toString().replace("," + Constants.contactItem.lastname, "");

				}
				msg = ConSb.toString();
			} else {
				msg = conversation.getConversationTitle();
			}
		}
		dialog.setMsg(msg);
		dialog.setPositiveButton(getString(R.string.sure), new OnClickListener() {
			public void onClick(View v) {
				if (ActivityUtil.isWeiXinConnect() == false) {
					DisplayToast(getString(R.string.wexin_exception));
					ConSb.delete(0, ConSb.length());
				} else if(collectionMsgData != null){//用户没选择好友，从收藏列表跳进来的
					final Dialog loadingDialog = ActivityUtil.createLoadingDialog(ResendListActivity.this, getString(R.string.being_processed_please_wait));
					loadingDialog.show();
					for (MessageContent content : collectionMsgData) {
						String notice = "";
						if(content instanceof RCPublicNoticeMessage){
							String newContent = ((RCPublicNoticeMessage) content).getContent();
							ResendListActivity.this.content = new TextMessage(newContent);
						}
						else if(content instanceof ShareUserInfoCardMsg){
							ResendListActivity.this.content = new ShareUserInfoCardMsg();
							String id = ((ShareUserInfoCardMsg) content).getContent();
							((ShareUserInfoCardMsg) ResendListActivity.this.content).setContent(SQLTransaction.getInstance().queryNameByID(id));
							StringBuffer sb = new StringBuffer();
							sb.append("{\"hrmCardid\":\"" + id + "\"}");
							((ShareUserInfoCardMsg) ResendListActivity.this.content).setExtra(sb.toString());
							notice = "人事卡片消息";
						}else if(content instanceof ImageMessage){
							ResendListActivity.this.content = content; 
							notice = getString(R.string.picture);
							String pathFromBase64 = ActivityUtil.getPathFromBase64(ResendListActivity.this, ((ImageMessage)ResendListActivity.this.content).getThumUri().toString(), "RCImgMsg" + ((ImageMessage)ResendListActivity.this.content).getLocalUri().toString());
							Uri uri  =  Uri.parse("file:///"+pathFromBase64);
							ImageMessage mImageMessage = ImageMessage.obtain();
							mImageMessage.setLocalUri(((ImageMessage)ResendListActivity.this.content).getLocalUri());
							mImageMessage.setThumUri(uri);
							mImageMessage.setRemoteUri(((ImageMessage)ResendListActivity.this.content).getRemoteUri() == null? ((ImageMessage)ResendListActivity.this.content).getLocalUri():((ImageMessage)ResendListActivity.this.content).getRemoteUri());
							ResendListActivity.this.content = mImageMessage;
							ActivityUtil.setResendImageMsgCode(ResendListActivity.this, conversation.getTargetId(),conversation.getConversationType(),mImageMessage);
							loadingDialog.dismiss();
							ResendListActivity.this.finish();
							return;
						}
						else if(content instanceof TextMessage){
							ResendListActivity.this.content = content; 
						}
						else if(content instanceof CustomShareMessage){
							CustomShareMessage customShare = (CustomShareMessage) content;
							String shareType = customShare.getShareType();
							String shareid = customShare.getShareId();
							String shareContent = customShare.getContent();
							ResendListActivity.this.content = new CustomShareMessage();
							if(shareType.equals("workflow")){
								((CustomShareMessage) ResendListActivity.this.content).setContent(shareContent);
							}
							else if(shareType.equals("doc")){
								((CustomShareMessage) ResendListActivity.this.content).setContent(shareContent);
							}
							StringBuffer extra = new StringBuffer().append("{\"shareid\":\""+shareid+"\",\"sharetype\":\""+shareType+"\"}");
							((CustomShareMessage) ResendListActivity.this.content).setExtra(extra.toString());
						}else if(content instanceof VoteMessage){
							VoteMessage votemsg = (VoteMessage) content;
							String shareType = votemsg.getShareType();
							String shareid = votemsg.getShareId();
							String voteContent = votemsg.getContent();
							ResendListActivity.this.content = new VoteMessage();
							((VoteMessage) ResendListActivity.this.content).setContent(voteContent);
							StringBuffer extra = new StringBuffer().append("{\"shareid\":\""+shareid+"\",\"sharetype\":\""+shareType+"\"}");
							((VoteMessage) ResendListActivity.this.content).setExtra(extra.toString());
						}else{
							ResendListActivity.this.content = content;
						}
						// Location messages skip the extra-data step and are sent as they are.
						if(!(content instanceof LocationMessage))
							ActivityUtil.setExtraDataForNotInitSendListener(context,ResendListActivity.this.content,conversation.getTargetId(),conversationType);
						RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(), ResendListActivity.this.content, notice, null, new SendMessageCallback() {
							@Override
							public void onSuccess(Integer message_id) {
							}
							@Override
							public void onError(Integer message_id, ErrorCode errorCode) {

							}
						}, new ResultCallback<Message>() {
							@Override
							public void onSuccess(Message message) {

							}
							@Override
							public void onError(ErrorCode e) {}
						});
					}
					loadingDialog.dismiss();
					ResendListActivity.this.finish();
				}
				else{
					if(content instanceof RCPublicNoticeMessage){
						String newContent = ((RCPublicNoticeMessage) content).getContent();
						content = new TextMessage(newContent);
					}
					String notice = "";
					if (isUserCard) {
						notice = "人事卡片消息";
						content = new ShareUserInfoCardMsg();
						((ShareUserInfoCardMsg) content).setContent(userInfo.lastname);
						StringBuffer sb = new StringBuffer();
						sb.append("{\"hrmCardid\":\"" + userInfo.id + "\"}");
						((ShareUserInfoCardMsg) content).setExtra(sb.toString());
					}
					if (shareFujian) {
						notice = getString(R.string.appendix);
						AttachmentDownLoadMsg attachmentDownLoadMsg = new AttachmentDownLoadMsg();
						attachmentDownLoadMsg.setContent(fileName);
						StringBuffer sb = new StringBuffer();
						sb.append("{\"fileid\":\"" + docfileid + "\",\"fileSize\":\""+filesize+"\"}");
						attachmentDownLoadMsg.setExtra(sb.toString());
						content = attachmentDownLoadMsg;
						if (conversationType == ConversationType.PRIVATE) {
							String[] targetIdSplit = conversation.getTargetId().split("\\|");
							String resourceids = ActivityUtil.getStringFromArray(targetIdSplit, 0) + "," + Constants.contactItem.id;
							sendFunjian(conversation,resourceids);
						} else if (conversationType == ConversationType.DISCUSSION) {

							RongIM.getInstance().getDiscussion(conversation.getTargetId(), new ResultCallback<Discussion>() {
								@Override
								public void onSuccess(Discussion discussion) {
									List<String> memberIdList = discussion.getMemberIdList();
									if (discussion != null) {
										String resourceids = "";
										for (int i = 0; i < memberIdList.size(); i++) {
											String id = ActivityUtil.getStringFromArray(memberIdList.get(i).split("\\|"), 0);
											if (i == memberIdList.size() - 1) {
												resourceids += id;
											} else {
												resourceids += id + ",";
											}
										}
										sendFunjian(conversation,resourceids);
									}
								}

								@Override
								public void onError(ErrorCode e) {

								}
							});
						}

					} else {
						final Dialog dialog = ActivityUtil.createLoadingDialog(ResendListActivity.this, getString(R.string.being_processed_please_wait));
						dialog.show();
						if(isImageDircetSend){
							ActivityUtil.sendImageMessage(imagePath, conversation.getConversationType(), conversation.getTargetId(), ResendListActivity.this, false);							
							dialog.dismiss();
							ResendListActivity.this.finish();
						}else if(content instanceof ImageMessage){

							notice = getString(R.string.picture);
							// As in the two-argument dialog, the thumbnail is read only when its URI is set.
							Uri uri  = ((ImageMessage) content).getThumUri();
							ImageMessage mImageMessage = ImageMessage.obtain();
							if(uri != null){
								byte[] byte2 = FileUtils.file2byte(new File(uri.getPath()));
								String str2 = Base64.encodeToString(byte2, Base64.NO_WRAP);
								mImageMessage.setBase64(str2);
								mImageMessage.setThumUri(Uri.parse("file://" + uri.getPath()));
							}
							mImageMessage.setRemoteUri(((ImageMessage)content).getRemoteUri() == null? ((ImageMessage)content).getLocalUri():((ImageMessage)content).getRemoteUri());
							ActivityUtil.setResendImageMsgCode(ResendListActivity.this, conversation.getTargetId(),conversation.getConversationType(), mImageMessage);
							dialog.dismiss();
							ResendListActivity.this.finish();
							return;
						}else if(content instanceof CustomShareMessage){// 公文共享
							ResendCloudMessage((CustomShareMessage)content, conversation.getTargetId(), conversationType, dialog);
						}else if(vcarduri != null){
							try {
								// The path is resolved and checked here, on the main thread,
								// before the upload task starts.
								final String decode = URLDecoder.decode(FileUtils.getPath(ResendListActivity.this, vcarduri),"UTF-8");
								File file = new File(decode);
								if(file.length() == 0 || isInsideAppDataDir(file)){
									dialog.dismiss();
									ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.Send_failed));
									return;
								}
								EMobileTask.doAsyncProgress(ResendListActivity.this, null, getString(R.string.uploading), new NewCallable<String>() {
									@Override
									public String call(CustomMultipartEntity builder) throws Exception {
										try {
											JSONObject json =  EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), decode, ResendListActivity.this, builder);
											JSONArray upload = json.getJSONArray("upload");
											if(upload.length() >= 1){
												JSONObject jsonObject = upload.getJSONObject(0);
												String uploadKey = ActivityUtil.getDataFromJson(jsonObject, "uploadKey");
												String fileName = ActivityUtil.getDataFromJson(jsonObject, "fileName");
												JSONObject sendPhotoRequest = EMobileHttpClientData.sendChatPhotoRequest(Constants.contactItem.id, fileName, uploadKey);
												if("success".equals(JSonUtil.getString(sendPhotoRequest, "result"))){
													String imagefileid = JSonUtil.getString(sendPhotoRequest, "imagefileid");
													if(!StringUtil.isEmpty(imagefileid)){
														return "{\"fileid\":\""+imagefileid+"\",\"fileSize\":\""+new File(decode).length()+"\"}";
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										return null;
									}
								}, new Callback<String>() {
									@Override
									public void onCallback(String result) {
										if(StringUtil.isEmpty(result)){
											dialog.dismiss();
											ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.upload_failure));
											return;
										}
										AttachmentDownLoadMsg mAttachmentDownLoadMsg = new AttachmentDownLoadMsg();
										mAttachmentDownLoadMsg.setContent(FileUtils.getFileName(decode));
										mAttachmentDownLoadMsg.setExtra(result);
										RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(), mAttachmentDownLoadMsg, getString(R.string.appendix), null, new SendMessageCallback() {
											@Override
											public void onSuccess(Integer message_id) {
												DisplayToast(getString(R.string.send_success));
												dialog.dismiss();
												ResendListActivity.this.finish();
											}
											@Override
											public void onError(Integer message_id,ErrorCode errorCode) {
												dialog.dismiss();
												DisplayToast(getString(R.string.Send_failed));
												ResendListActivity.this.finish();
											}
										}, new ResultCallback<Message>() {
											@Override
											public void onSuccess(Message message) {

											}
											@Override
											public void onError(ErrorCode e) {
											}
										});

									}
								},new Callback<Exception>() {
									@Override
									public void onCallback(Exception result) {}
								}, false);
							} catch (Exception e) {
								e.printStackTrace();
								dialog.dismiss();
								ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.Send_failed));
							}
						}
						else {
							RongIM.getInstance().sendMessage(conversationType, conversation.getTargetId(),
									content, notice, null, new SendMessageCallback() {
								@Override
								public void onSuccess(Integer message_id) {
									dialog.dismiss();
									ResendListActivity.this.finish();
								}
								@Override
								public void onError(Integer message_id,ErrorCode errorCode) {
									dialog.dismiss();
									DisplayToast(getString(R.string.Send_failed));
									ResendListActivity.this.finish();
								}
							}, new ResultCallback<Message>() {
								@Override
								public void onSuccess(Message message) 
								{

								}
								@Override
								public void onError(ErrorCode e) {
									dialog.dismiss();
									DisplayToast(getString(R.string.Send_failed));
									ResendListActivity.this.finish();
								}
							});
						}

					}
				}
			}

			private void sendFunjian(final Conversation conversation,final String resourceids) {
				EMobileTask.doAsync(ResendListActivity.this, null, getString(R.string.doc_net_request), new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						String[] targetIdSplit = conversation.getTargetId().split("\\|");
						String targetId = ActivityUtil.getStringFromArray(targetIdSplit, 0);
						String url = Constants.serverAdd.replace("/client.do", "")+ "/mobile/plugin/social/SocialMobileOperation.jsp";
						NameValuePair operation = new BasicNameValuePair("operation", "doShareIMFile");
						NameValuePair shareid = new BasicNameValuePair("shareid", Constants.contactItem.id);
						NameValuePair targetid = new BasicNameValuePair("targetid", targetId);
						NameValuePair fileid = new BasicNameValuePair("fileid", docfileid);
						NameValuePair resourceidsParame = new BasicNameValuePair("resourceids", resourceids);
						JSONObject json = EMobileApplication.mClient.postAndGetJson("sendFunjian", url, operation, shareid,targetid,fileid,resourceidsParame);
						String status = ActivityUtil.getDataFromJson(json, "status");
						if ("1".equals(status)) {
							return true;
						} else {
							return false;
						}
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						if (result) {
							RongIM.getInstance().sendMessage(conversationType,
									conversation.getTargetId(), content, ResendListActivity.this.getString(R.string.appendix),
									null, new SendMessageCallback() {
								@Override
								public void onSuccess(Integer message_id) {
									ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.doc_share_success));
									ResendListActivity.this.finish();
								}
								@Override
								public void onError(Integer message_id, ErrorCode errorCode) {
								}
							}, new ResultCallback<Message>() {
								@Override
								public void onSuccess(Message message) {

								}
								@Override
								public void onError(ErrorCode e) {
								}
							});
						} else {
							ActivityUtil.DisplayToast(ResendListActivity.this, getString(R.string.no_share_permissions));
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {}
				}, false, true);
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			public void onClick(View v) {
				ConSb.delete(0,ConSb.length());
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 选择好友后返回
		if ("0".equals(EMobileApplication.mPref.getString("operationStatus", "2"))) {
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			// The selector sets "operationStatus" to "0" when people were chosen. Resetting it to
			// "2" first means a later resume does not repeat this flow.
			EMobileTask.doAsync(ResendListActivity.this, null, "创建微信中", new Callable<ArrayList<Map<String, String>>>() {
				@Override
				public ArrayList<Map<String, String>> call() throws Exception {
					// Picked rows are read from "SelectedOrder" and moved into RecentBrowse in one
					// transaction, then enriched by getNewUserInfoData.
					ArrayList<Map<String, String>> list = SQLTransaction.getInstance().selectedList("SelectedOrder");
					if (list != null) {
						// If an exception skips setTransactionSuccessful, endTransaction rolls the
						// writes back.
						EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
						try {
							for (Map<String, String> itemMap : list) {
								itemMap.remove("recodeId");
								// The row with the same ID is deleted first, so inserting again
								// leaves one row per person.
								EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID=" + itemMap.get("ID"));
								// 插入最近浏览表
								EM_DBHelper.getEMDBHelper().insert("RecentBrowse", itemMap);
							}
							EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
						} finally {
							EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
						}
						
						EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
						list = ActivityUtil.getNewUserInfoData(list, true);
					}

					return list;
				}
			}, new Callback<ArrayList<Map<String, String>>>() {
				@Override
				public void onCallback(ArrayList<Map<String, String>> result) {
					if (result != null && !result.isEmpty()) 					
					{
						// Picking only yourself is refused, with no dialog.
						if(result.size() == 1 && result.get(0).get("loginid").equals(Constants.user))
						{
							Toast.makeText(ResendListActivity.this, ResendListActivity.this.getResources().getString(R.string.can_not_forward_their_own), Toast.LENGTH_SHORT).show();
							EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
							return;
						}
						boolean isExist = false;
						// The user's contact is restored from the "userInfo_dat" file when it was
						// lost, since it is needed to find and drop the user below.
						if (Constants.contactItem == null) {
							Object userInfo_dat = ObjectToFile.readObject("userInfo_dat");
							if (userInfo_dat != null) {
								Constants.contactItem = (ContactItem) userInfo_dat;
							}
						}
						
						// The user is removed from the picks. The loop breaks right after the
						// removal, which keeps the for-each from continuing over a changed list.
						for (Map<String, String> map : result) {
							String userid = map.get("ID");
							if (Constants.contactItem != null && userid.equals(Constants.contactItem.id)) {
								result.remove(map);
								break;
							}
						}
						// Each pick becomes "<ID>|<ryudid>", the target id form used by
						// conversations, and names are joined, so picks A and B give ConSb "A,B".
						String ryudid = EMobileApplication.mPref.getString("ryudid", "");
						List<String> userIdList = new ArrayList<String>();
						for (int i = 0; i < result.size(); i++) {
							String id = result.get(i).get("ID");
							String userId = id + "|" + ryudid;
							String name = result.get(i).get("Name");
							userIdList.add(userId);
							ConSb.append(name);
							if(i < result.size() - 1)//判断是否是最后一个，如果不是则加上逗号
								ConSb.append(",");
						}

						// 如果是单个人则判断与其是否已经创建对话
						if (userIdList.size() == 1) {
							// Only the currently shown list is searched, which may be a search
							// result.
							String userId = userIdList.get(0);
							for (Conversation conversation : conversationList) {
								if (conversation.getTargetId().equals(userId)) {
									isExist = true;
									break;
								}
							}
							Conversation conversation = new Conversation();
							// A known conversation is not added again. Either way a fresh
							// Conversation with ConSb as title is handed to the dialog.
							if (isExist) {
								conversation.setConversationType(Conversation.ConversationType.PRIVATE);
								conversation.setTargetId(userId);
								conversation.setConversationTitle(ConSb.toString());

							} else {
								conversation.setConversationType(Conversation.ConversationType.PRIVATE);
								conversation.setTargetId(userIdList.get(0));
								conversation.setConversationTitle(ConSb.toString());
								// A new chat is put at the top of both the shown list and the
								// search source.
								conversationList.add(0, conversation);
								allConversationList.add(0, conversation);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									lv_conversation.invalidate();
								}
							}
							// ShowDialog runs even though content may be set; this path always
							// uses the three-argument overload.
							ShowDialog(ResendListActivity.this, Conversation.ConversationType.PRIVATE, conversation);
						} else {
							// 如果是多个人则创建群
							if (ActivityUtil.isWeiXinConnect() && Constants.config.showCreateGroup) {
								RongIM.getInstance().createDiscussion(ConSb.toString()
										,userIdList, new CreateDiscussionCallback() {

									@Override
									public void onSuccess(String discussionId) {
									 	if (ConSb.toString().contains(Constants.contactItem.lastname)) {
									 		if(ConSb.toString().startsWith(Constants.contactItem.lastname))
									 			ConSb.toString().replace(Constants.contactItem.lastname, "");
									 		else
									 			ConSb.toString().replace("," + Constants.contactItem.lastname, "");
										}
										Conversation conversation = Conversation.obtain(ConversationType.DISCUSSION, discussionId,
												ConSb.toString());
										// The new discussion goes at the top of both lists, then
										// the confirm dialog opens for it. onError does nothing,
										// and ConSb keeps the names.
										conversationList.add(0, conversation);
										allConversationList.add(0, conversation);
										adapter.notifyDataSetChanged();
										ShowDialog(ResendListActivity.this, Conversation.ConversationType.DISCUSSION, conversation);
									}

									@Override
									public void onError(ErrorCode errorCode) {}

								});	
							} else {
								// Names are cleared and the toast says whether the connection or
								// the config blocked the group.
								ConSb.delete(0, ConSb.length());
								if (ActivityUtil.isWeiXinConnect() == false) {
									DisplayToast(getString(R.string.wexin_connecting));
								} else {
									DisplayToast(getString(R.string.no_create_group));
								}
							}

						}
					}
					else {
						ActivityUtil.DisplayToast(ResendListActivity.this, getResources().getString(R.string.no_selected_people));
					}
				}
			},new Callback<Exception>() {
				@Override
				public void onCallback(Exception result) {}
			} ,false, true);
		}
		// Reset on every resume, so a stale "0" cannot start the selection flow later.
		EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/** 根据输入的文字过滤信息列表
	 * @param s
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters the shown conversations against allConversationList on each keystroke. The query
		// is trimmed but not lower-cased.
		try {
			String condition = s.toString().trim();
			List<Conversation> filterList = null;
			// An empty query swaps in an empty adapter and reloads everything through initData.
			if (s == null || condition.length() <=0) {
				MyAdapter emptyAdapter = new MyAdapter(new ArrayList<Conversation>());
				lv_conversation.setAdapter(emptyAdapter);
				initData();
				return;
			}
			// Filtering starts from the full copy, not from the current shown list.
			filterList = new ArrayList<Conversation>();
			filterList.clear();
			for (Conversation conversation : allConversationList) {
				ConversationType conversationType = conversation.getConversationType();
				// Byte length equals character length when every character encodes to one byte in
				// the default charset, which is true for ASCII input. That input is matched
				// against pinyin; other input is matched against names.
				if (condition.getBytes().length == condition.length()) {
					if (conversationType == ConversationType.DISCUSSION) {
						// Discussion titles match on their pinyin initials; "项目组" becomes "xmz",
						// so "mz" matches but "MZ" does not.
						if (getPinYinHeadChar(conversation.getConversationTitle()).contains(condition)) {
							filterList.add(conversation);
						}
					} else {
						String targetId = conversation.getTargetId();
						String substring = targetId.substring(0, targetId.indexOf("|"));
						List<String> highShow = new ArrayList<String>();
						highShow.add(substring);
						// One id is queried, and its first row's PYName is lower-cased and
						// matched.
						List<Map<String, String>> queryPersonByID = SQLTransaction.getInstance().queryPersonByID(highShow);
						String pyName = queryPersonByID.get(0).get("PYName");
						if (pyName.toLowerCase().contains(condition)) {
							filterList.add(conversation);
						}
					}

				} else {
					// Non-ASCII queries match as substrings of the discussion title or of the
					// person's stored name.
					if (conversationType == ConversationType.DISCUSSION) {
						if (conversation.getConversationTitle().contains(condition)) {
							filterList.add(conversation);
						}
					} else {
						String targetId = conversation.getTargetId();
						String userName = SQLTransaction.getInstance().queryNameByID(targetId.substring(0, targetId.indexOf("|")));
						if (userName.contains(condition)) {
							filterList.add(conversation);
						}
					}

				}

			}
			// Matches of the full list replace the shared list in place, so a shorter query shows
			// again what a longer one left out. Emptying the field reloads both lists.
			conversationList.clear();
			// The shared list is refilled in place, so the existing adapter shows the matches.
			conversationList.addAll(filterList);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送网页信息
	 * @param text_url
	 * @param subject
	 */
	private void setDataToRichMsg(String text_url,String subject)
	{
		// Runs on the background thread, because it downloads the page HTML. The first image
		// source found becomes the preview.
		try {
			List<String> imageUrlList = ActivityUtil.getImageUrl(ActivityUtil.getHTML(text_url));
			List<String> imageSrcList = ActivityUtil.getImageSrc(imageUrlList);
			String imagerul = null;
			if(imageSrcList != null && imageSrcList.size() > 0){
				imagerul = imageSrcList.get(0);
			}
			StringBuffer sb = new StringBuffer();
			// The extra is {"url":..,"image":"null","imageurl":..}. Concatenating null writes the
			// text "null", so a page without images gives "imageurl":"null".
			sb.append("{\"url\":\""+text_url+"\",\"image\":\""+null+"\",\"imageurl\":\""+imagerul+"\"}");
			NewRichContentMessage newMsg =  new NewRichContentMessage();
			newMsg.setContent(subject);
			newMsg.setExtra(sb.toString());
			// On any failure content keeps its earlier value.
			content = newMsg; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 异步获取分享网页的图片，生成富文本消息
	 * @param text_url
	 * @param subject */
	private void initRichMsgData(final String text_url,final String subject) {

		// Same result as setDataToRichMsg, but the page is fetched in a background task and
		// content is set in the main-thread callback.
		EMobileTask.doAsync(ResendListActivity.this, null, getString(R.string.being_loading), new Callable<String>() {

			@Override
			public String call() throws Exception {
				try {
					List<String> imageUrlList = ActivityUtil.getImageUrl(ActivityUtil.getHTML(text_url));
					List<String> imageSrcList = ActivityUtil.getImageSrc(imageUrlList);
					if(imageSrcList != null && imageSrcList.size() > 0){
						return imageSrcList.get(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}, new Callback<String>() {
			@Override
			public void onCallback(String result) {
				StringBuffer sb = new StringBuffer();
				sb.append("{\"url\":\""+text_url+"\",\"image\":\""+null+"\",\"imageurl\":\""+result+"\"}");
				NewRichContentMessage newMsg =  new NewRichContentMessage();
				newMsg.setContent(subject);
				newMsg.setExtra(sb.toString());
				content = newMsg; 
			}
		},new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {}
		},false, true);

	}
	/**
	 * Canonical paths resolve ".." and symbolic links, so "/data/data/pkg/../pkg/x" counts as
	 * inside. Appending the separator keeps a sibling such as "/data/data/pkg2" from matching by
	 * prefix.
	 */
	private boolean isInsideAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When a path cannot be resolved, the file is treated as inside and refused.
			return true;
		}
	}
	/**
	 * 转发网盘、文档或流程的分享消息，文档和流程先设置共享权限
	 * @param msg
	 * @param targetid
	 * @param type
	 * @param loaddialog
	 */
	private void ResendCloudMessage(final CustomShareMessage msg, final String targetid, final ConversationType type, final Dialog loaddialog){
		// Grants the receivers access to the shared item in a background task. Only a response
		// with "flag" set to "1" sends msg. Every outcome dismisses loaddialog; none closes the
		// activity.
		EMobileTask.doAsync(ResendListActivity.this, null, getString(R.string.is_sharing), new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				String userids = "";
				String groupids = "";
				String folderid = "";
				String fileid = "";
				String url =  Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/shareDiskFileOrFolder.jsp";
				// A private target shares with the user id before "|", and a discussion shares
				// with its whole target id as the group.
				if (type == ConversationType.PRIVATE) {
					int indexOf = targetid.indexOf("|");
					userids = targetid.substring(0, indexOf);
				}else{
					groupids = targetid;
				}
				String shareid = null;
				String shareType = null;
				try {
					String extra = msg.getExtra();
					JSONObject json = new JSONObject(extra);
					shareType = ActivityUtil.getDataFromJson(json, "sharetype");
					shareid = ActivityUtil.getDataFromJson(json, "shareid");
					// The share type decides the request fields: "pdoc" sends a file id, "folder"
					// a folder id, "workflow" moves its id into fileid, and "doc" is finished in
					// the permission branch.
					if("pdoc".equals(shareType)){
						fileid = shareid;
					}else if("folder".equals(shareType)){
						folderid = shareid;
						shareid= "";
					}else if("workflow".equals(shareType)){
						fileid = shareid;
						shareid = "";
					}else if("doc".equals(shareType)){
						fileid = "";
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Documents and workflows take a permission request instead of the disk share,
				// with type "1" for a document and "0" for a workflow.
				if("doc".equals(shareType) || "workflow".equals(shareType)){
					boolean flag;
					String permissionType = "0";
					if("doc".equals(shareType)){
						permissionType = "1";
						fileid = shareid;
						shareid= "";
					}
					if(type == ConversationType.DISCUSSION){
						// ActivityUtil.discussionMemberIds waits for getDiscussion's callback; a
						// failed lookup gives an empty member list.
						final String grupId = targetid;
						// getDiscussion answers through a callback, which this waits for. If the lookup
						// failed, the member list is empty.
						flag = ActivityUtil.setSharePermissionRequest(permissionType,fileid,grupId,ActivityUtil.discussionMemberIds(grupId));
					}
					else{
						String userid = targetid;
						int indexOf = userid.indexOf("|");
						String na = userid.substring(0, indexOf);
						// A private chat grants access to the user and the receiver, so own id "5"
						// and target "77|x" give "5,77".
						flag = ActivityUtil.setSharePermissionRequest(permissionType,fileid,null,Constants.contactItem.id + "," + na);
					}
					if("doc".equals(shareType)){
						JSONObject json = new JSONObject();
						if(flag){
							json.put("flag", "1");
						}else{
							json.put("flag", "0");
						}
						// The result is wrapped as {"flag":"1"} or {"flag":"0"} so the callback
						// reads it like a server response.
						return json;
					}
					if("workflow".equals(shareType)){
						JSONObject json = new JSONObject();
						if(flag){
							json.put("flag", "1");
						}else{
							json.put("flag", "0");
						}
						return json;
					}
					return null;
				}
				// "pdoc", "folder" and other types post all four fields to the disk share page;
				// unused fields go as empty strings.
				NameValuePair useridsParame = new BasicNameValuePair("userids", userids);
				NameValuePair groupidsParame = new BasicNameValuePair("groupids", groupids);
				NameValuePair folderidParame = new BasicNameValuePair("folderid", folderid);
				NameValuePair fileidParame = new BasicNameValuePair("fileid", fileid);
				return EMobileHttpClient.getInstance(ResendListActivity.this).postAndGetJson("ResendCloudMessage", url, useridsParame,groupidsParame,folderidParame,fileidParame);
			}

		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject json) {
				// Success sends the original message with no push notice; a missing or other
				// "flag" shows the share-failed toast.
				if(json != null){
					String status = ActivityUtil.getDataFromJson(json, "flag");
					if(StringUtil.isNotEmpty(status) && "1".equals(status)){
						RongIM.getInstance().sendMessage(type, targetid,
								msg, null,null, new SendMessageCallback() {
							@Override
							public void onSuccess(Integer message_id) {
								loaddialog.dismiss();
								DisplayToast(getString(R.string.doc_share_success));
							}
							@Override
							public void onError(Integer message_id,ErrorCode errorCode) {
								loaddialog.dismiss();
								DisplayToast(getString(R.string.share_faile));
							}
						});
					}
					else{
						loaddialog.dismiss();
						DisplayToast(getString(R.string.share_faile));
					}
				}else{
					loaddialog.dismiss();
					DisplayToast(getString(R.string.share_faile));
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				// Exceptions from the request are shown through ExceptionWorkAndToast after the
				// dialog closes.
				loaddialog.dismiss();
				ExceptionWorkAndToast.ExceptionToast(ResendListActivity.this, result);
			}
		});
	}
	
}
