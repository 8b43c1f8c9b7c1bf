/*
 * Hosts a chat screen for private and discussion conversations built on the RongIM conversation
 * fragment, and stamps outgoing messages with tracking data. onCreate checks the session,
 * registers broadcast receivers and installs a send listener. Its onSend writes a fresh msg_id,
 * receiver ids and countids into each message's extra JSON, and setSaveData stores a matching
 * MsgReadStatus row. initData then reads target and type from the intent URI. onResume and
 * onActivityResult pick up work left by other screens in preferences, static fields and result
 * intents, sending images, video, files, cards, shares and votes, while onDestroy unregisters what
 * onCreate registered.
 */
package com.calvivik.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.PublicNoticeInfo;
import com.calvivik.view.blog.SelectOnePictureActivity;
import com.calvivik.view.blog.SelectPictureActivity;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.blog.photo.ImageItem;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.rongmessage.CancelCloudShareMessage;
import com.calvivik.view.rongmessage.ClearUnReadCountMessage;
import com.calvivik.view.rongmessage.CommonNotifyMsg;
import com.calvivik.view.rongmessage.CommonTypeMessage;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.rongmessage.MsgStatusTagMessage;
import com.calvivik.view.rongmessage.QuiteDiscussionMsg;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.rongmessage.ShakeMessage;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.rongmessage.VoteInfomationNotifyMessage;
import com.calvivik.view.rongmessage.VoteMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.task.NewCallable;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.FileUtils;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.NewRichContentMessage;
import com.google.gson.Gson;
import com.lorsalin.event.EventTrack;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天会话界面
 */

public class ConversationActivity extends BaseActivity implements RongIM.ConversationBehaviorListener, TextWatcher, OnClickListener {

	/**
	 * Request code for the ding-work screen; when that screen returns result code 5555,
	 * onActivityResult redraws the message list.
	 */
	private static final int DING_WORK_REQUEST = 101;
	/**
	 * Stays true except right after a portrait long press: onUserPortraitLongClick sets it false,
	 * so the next portrait click is swallowed once by onUserPortraitClick, which sets it back to
	 * true instead of opening the profile.
	 */
	private boolean IsHeadLongPress = true;
	private String inputEditStr = "";
	/**
	 * True while the notice banner is visible; touching the message list or tapping the notice
	 * icon hides it. It also picks which notices initUnreadNoticeData loads: true loads only
	 * unread ones, false loads all of them.
	 */
	private boolean isShowPop = false;
	/**
	 * 目标id
	 */
	private String targetId;
	/**
	 * Set to targetId only for private chats when the openfire module is on, and reset to null in
	 * onDestroy; it is public so other code can see which private chat is open.
	 */
	public String currentConversationId;
	/**
	 * Value of the "targetIds" query parameter. When the intent has no targetId, the menu listener
	 * and several send paths fall back to reading targetId from the first fragment's URI.
	 */
	private String targetIds;
	public PopupWindow picPopWondow;// 选择图片控件
	/**
	 * The three receivers below are created and registered in onCreate and unregistered in
	 * onDestroy; each stays null if onCreate returned before reaching it, and onDestroy skips null
	 * ones.
	 */
	private UnReadCountBroadeCast unReadCountReciver;// 未读消息接收器
	private DingUpdateBroadeCast dingUpdateReciver;// 钉消息数据变化接受器
	private ShakeMsgBroadCast shakeBroadReciver;// 摇一摇接受器
	/*会话的标题*/
	private String chattitle;
	/**
	 * 会话类型。
	 */
	private Conversation.ConversationType mConversationType;
	/**
	 * Member ids of the current conversation used for read-status rows, filled by setSaveData: the
	 * single target for private chats, the discussion's member list otherwise.
	 */
	private List<String> memberIdList;
	/**
	 * Message list view inside the conversation fragment; invalidateViews on it redraws the rows
	 * after read-status or ding data change.
	 */
	private ListView mList;
	private TextView title;
	private ImageView iv_notice;
	private RelativeLayout unRead_Notice_Page;
	private ViewPager vp_unread_notice;
	/**
	 * Mirrors the "HasUnreadNotice" preference; read in initData and by the new-notice receiver,
	 * and cleared in preferences when a notice page is opened.
	 */
	private boolean hasUnreadNotice;
	private EditSuccessBroadCastReceiver Editreceiver;
	private newNoticeBroadcastReceiver receiver;
	private TextView top_back;
	/**
	 * Primary text input provider taken from RongContext in onCreate; this activity is attached to
	 * it as the text watcher.
	 */
	private TextInputProvider textInputProvider;
	/**
	 * Online-status label, hidden at start and filled in by onEventMainThread for the open private
	 * chat.
	 */
	private TextView tv_user_status;
	/**
	 * Static join-point descriptor for this class's onClick; onClick wraps it in a JoinPoint and
	 * hands it to EventTrack after the handler body.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0 = null;

	static {
		ajc$preClinit();
	}

	/**
	 * Fills the descriptor from a factory keyed by this source file and class, describing a public
	 * void onClick(View) method; it runs once, from the static initialiser above.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("ConversationActivity.java",ConversationActivity.class);
		ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick", "com.calvivik.view.ConversationActivity","android.view.View", "view", "", "void"),1571);
	}

	/**
	 * Order matters here: session check first, then receivers and the send listener, then either a
	 * redirect or the layout, views, initData and fragment wiring, since initData writes into the
	 * title view found just before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// With no session key the user is sent to the welcome screen and this activity finishes;
		// the early return means no receiver is registered, so onDestroy finds their fields null.
		if (ActivityUtil.isNull(Constants.sessionKey)) {
			Intent sintent = new Intent();
			sintent.setClass(this, WelcomeActivity.class);
			sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sintent);
			finish();
			return;
		}

		// One DingUpdateBroadeCast instance is registered for both the "Ding_Updata_tag" and
		// "Msg_Read_Status_Change" actions, so either broadcast just redraws the message list.
		IntentFilter loadMoreIntentFilter = new IntentFilter(
				"Ding_Updata_tag");
		dingUpdateReciver = new DingUpdateBroadeCast();
		registerReceiver(dingUpdateReciver, loadMoreIntentFilter);

		loadMoreIntentFilter = new IntentFilter(
				"Msg_Read_Status_Change");
		if (dingUpdateReciver == null)
			dingUpdateReciver = new DingUpdateBroadeCast();
		registerReceiver(dingUpdateReciver, loadMoreIntentFilter);

		// "com.rongim.unreadNum" broadcasts carry the total unread count shown as the back-button
		// badge.
		IntentFilter readIntentFilter = new IntentFilter(
				"com.rongim.unreadNum");
		unReadCountReciver = new UnReadCountBroadeCast();
		registerReceiver(unReadCountReciver, readIntentFilter);

		// "Shake_Msg_Borad" broadcasts make the screen shake when they name this conversation.
		IntentFilter shakeIntentFilter = new IntentFilter(
				"Shake_Msg_Borad");
		shakeBroadReciver = new ShakeMsgBroadCast();
		registerReceiver(shakeBroadReciver, shakeIntentFilter);
		// The listener is set on the RongIM singleton, so it sees messages sent through RongIM,
		// including those sent by this class's background tasks. onSend runs before sending and
		// may rewrite the content's extra; the message it returns is what gets sent.
		RongIM.getInstance().setSendMessageListener(
				new RongIM.OnSendMessageListener() {
					@Override
					public Message onSend(Message message) {
						MessageContent messageContent = message.getContent();
						Conversation.ConversationType conversationType=message.getConversationType();
						String targetid=message.getTargetId();
						// Status, notify, clear-unread, quit-discussion and common-type messages
						// are control traffic: they go out untouched, with no msg_id and no
						// read-status row.
						if (messageContent instanceof MsgStatusTagMessage
								|| messageContent instanceof CommonNotifyMsg
								|| messageContent instanceof ClearUnReadCountMessage
								|| messageContent instanceof QuiteDiscussionMsg
								|| messageContent instanceof CommonTypeMessage) {
							return message;
						}else{
							String m_reciver_ids=null;
							// A private target id has the form "userId|suffix", and only the part
							// before the first '|' names the receiver; "123|x" gives "123". The id
							// must contain '|', since substring with index -1 throws.
							if (conversationType==Conversation.ConversationType.PRIVATE) {//单聊
								String sender_id=message.getTargetId();
								m_reciver_ids=sender_id.substring(0, sender_id.indexOf("|"));
							}else{
								// Doubling single quotes keeps the target id inside the quoted SQL
								// literal built on the next line; a null target is concatenated as
								// the text null.
								String safeTargetId = targetid == null ? null : targetid.replace("'", "''");
								// Rows come back in ascending recodeId order, so the last element
								// is the newest read-status row for this discussion; its stored
								// receiver list is reused for the message being sent.
								String sql = "select msg_reciver_ids from MsgReadStatus where conversation_id = '"+safeTargetId+"'"+" order by recodeId asc";
								ArrayList<Map<String, String>> data=EM_DBHelper.getEMDBHelper().queryBySql(sql);
								if (data!=null&&data.size()>0) {
									Map<String, String> item = data.get(data.size() - 1);
									String sender_ids = item.get("msg_reciver_ids");
									// msg_reciver_ids holds a JSON array written by setSaveData;
									// each "id|suffix" entry is cut at '|' and the sender's own id
									// is appended. Example: ["12|r","34|r"] with own id 7 gives
									// "12,34,7". With no stored row the receiver ids stay null.
									List<String> readIdlist= new Gson().fromJson(sender_ids, List.class);
									StringBuffer sb=new StringBuffer();
									for (String sId : readIdlist) {
										sb.append(sId.substring(0, sId.indexOf("|"))).append(",");
									}
									m_reciver_ids=sb.append(Constants.contactItem.id).toString();//群聊
								}
							}

							// Text only gets an extra when the target is an ordinary chat; a null
							// target or one carrying any of the listed work-notice markers, such
							// as "wf|" or "|mails", is sent untouched.
							if (messageContent instanceof TextMessage) {// 文本消息
								// 过滤工作通知消息
								if (targetid == null
										|| targetid.contains("wf|")
										|| targetid.contains("|schedus")
										|| targetid.contains("|mails")
										|| targetid.contains("|meetting")
										|| targetid.contains("|ding")
										|| targetid.contains("|notice")
										|| targetid.contains("|doc")
										|| targetid.contains("SysNotice|")
										|| targetid
												.contains("|sysnotice")) {
									return message;
								}else {
									TextMessage textMessage = (TextMessage) messageContent;
									String result = "";
									// A fresh UUID per message becomes msg_id in the extra and
									// msg_only_uuid in the MsgReadStatus row written by
									// setSaveData, which ties the sent message to its local row;
									// withdrawal later reads msg_id back from the extra.
									String msg_uuid_id = StringUtil.getUUID();
									// countIds is application-wide state; its entries are joined
									// with commas, so an empty collection gives "". It is cleared
									// when the user leaves by the back key or the back button.
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									// 消息中@标识的处理
									if (textMessage.getContent().contains("@") && conversationType == Conversation.ConversationType.DISCUSSION) {

										// Only discussion text containing '@' carries
										// msg_at_userid, taken from atSb, the comma-separated ids
										// collected by portrait long presses and the member
										// picker; onSent empties atSb afterwards. The true flag
										// makes setJsonStr add the bubble colour, which only text
										// messages get.
										result = setJsonStr(msg_uuid_id,  atSb.toString(), m_reciver_ids,true, countids);

									} else {

										result = setJsonStr(msg_uuid_id, null, m_reciver_ids,true,  countids);

									}
									((TextMessage) message.getContent()).setExtra(result);

									// The read-status row is written on a background task; the
									// message is returned and sent without waiting for it.
									setSaveData(msg_uuid_id,targetid, conversationType);
								}
							}else if (messageContent instanceof ImageMessage) {// 图片消息
								ImageMessage imageMessage = (ImageMessage) message.getContent();
								String msg_uuid_id = StringUtil.getUUID();
								Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
								String countids=StringUtils.join(ids, ",");
								String json = setJsonStr(msg_uuid_id, null, m_reciver_ids, false, countids);
								// A remote image adds its URL under "imgUrl" on top of the
								// setJsonStr fields; if that JSON step fails, the extra is left as
								// it was before this branch.
								if (imageMessage.getRemoteUri() != null) {
									try {
										JSONObject j_json = new JSONObject(json);
										j_json.put("imgUrl", imageMessage.getRemoteUri().toString());
										((ImageMessage) message.getContent()).setExtra(j_json.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else {
									((ImageMessage) message.getContent()).setExtra(json);
								}
								setSaveData(msg_uuid_id,targetid, conversationType);
							}else if (messageContent instanceof RCPublicNoticeMessage) {// 公告消息处理
								RCPublicNoticeMessage noticeMessage = (RCPublicNoticeMessage) message.getContent();
								String msg_uuid_id = StringUtil.getUUID();
								Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
								String countids=StringUtils.join(ids, ",");
								String json = setJsonStr(msg_uuid_id, null,m_reciver_ids,false,  countids);
								((RCPublicNoticeMessage) message.getContent()).setExtra(json);
								setSaveData(msg_uuid_id,targetid, conversationType);
							}else if (messageContent instanceof CustomShareMessage) {// 自定义cardid分享处理
								// Share, card, attachment, rich-content and shake messages already
								// carry their own extra JSON, so these branches parse it and add
								// msg_id, receiverids and countids rather than replacing it. If
								// the extra isn't valid JSON, the error is printed, the extra
								// stays unchanged, and setSaveData still runs.
								CustomShareMessage customShareMessage = (CustomShareMessage) messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = customShareMessage.getExtra();// 获取自定义消息体中的扩展字段

								JSONObject j_json = null;
								try {
									j_json = new JSONObject(json);
									j_json.put("msg_id", msg_uuid_id);
									j_json.put("receiverids",m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									j_json.put("countids",countids);

									// isPrivate "1" marks sends from a micro-chat, a private
									// target ending in "|private", matching what setJsonStr writes
									// for text.
									if (isMiConversation==true) {
										j_json.put("isPrivate",  "1");
									}
									((CustomShareMessage) message.getContent()).setExtra(j_json.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id,targetid, conversationType);
							}else if (messageContent instanceof VoteMessage) {// 自定义投票信息处理
								// A vote is also stored in the local PushblicNotic table with
								// extral "1", the flag the notice banner reads to label a row as a
								// vote rather than a notice; the insert runs on a background task
								// and its result is ignored.
								final VoteMessage cusMsg = (VoteMessage) messageContent;
								final String msg_uuid_id = StringUtil.getUUID();
								String json = cusMsg.getExtra();// 获取自定义消息体中的扩展字段

								JSONObject j_json = null;
								try {
									j_json = new JSONObject(json);
									j_json.put("msg_id", msg_uuid_id);
									j_json.put("receiverids", m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									j_json.put("countids",countids);
									((VoteMessage) message.getContent()).setExtra(j_json.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								EMobileTask.doAsync(
										ConversationActivity.this,
										null,
										null,
										new Callable<Boolean>() {

											@Override
											public Boolean call()
													throws Exception {
												// The "yyyy-MM-dd HH:mm:ss" format matches the
												// notice rows, which setNoticeAndVoteData later
												// compares through CalUtil.date2TimeStamp.
												String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
														.format(new Date(System
																.currentTimeMillis()));
												String sendId = Constants.contactItem.id;
												Map<String, String> datamap = new HashMap<String, String>();
												datamap.put("sendTime",
														sendTime);
												datamap.put("msgContent",
														cusMsg.getContent());
												datamap.put(
														"conversationId",
														message.getTargetId());
												datamap.put("sendId", sendId);
												datamap.put("userId",
														Constants.contactItem.id);
												datamap.put("extral", "1");
												// 消息的唯一id
												datamap.put("extra3", msg_uuid_id);
												// The insert runs inside a non-exclusive transaction
												// on the shared database, the same pattern used
												// below for notices and read-status rows.
												EM_DBHelper
														.getEMDBHelper()
														.getSQLDatabase()
														.beginTransactionNonExclusive();
												EM_DBHelper
														.getEMDBHelper()
														.insert("PushblicNotic",
																datamap);
												EM_DBHelper
														.getEMDBHelper()
														.getSQLDatabase()
														.setTransactionSuccessful();
												EM_DBHelper
														.getEMDBHelper()
														.getSQLDatabase()
														.endTransaction();
												return null;
											}
										},
										new com.calvivik.view.task.Callback<Boolean>() {

											@Override
											public void onCallback(
													Boolean pCallbackValue) {

											}
										});
								setSaveData(msg_uuid_id,targetid, conversationType);
							}else if (messageContent instanceof ShareUserInfoCardMsg) {// 人员卡片扩展
								ShareUserInfoCardMsg userInfoCardMsg = (ShareUserInfoCardMsg) messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = userInfoCardMsg.getExtra();// 获取自定义消息体中的扩展字段
								JSONObject j_json = null;
								try {
									j_json = new JSONObject(json);
									j_json.put("msg_id", msg_uuid_id);
									j_json.put("receiverids", m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									j_json.put("countids",countids);
									if (isMiConversation==true) {
										j_json.put("isPrivate","1");
									}
									((ShareUserInfoCardMsg) message.getContent()).setExtra(j_json.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof AttachmentDownLoadMsg) {// 附件消息
								AttachmentDownLoadMsg downLoadMsg = (AttachmentDownLoadMsg) messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = downLoadMsg.getExtra();// 获取信息的扩展内容
								JSONObject jsonMObject = null;
								try {
									jsonMObject = new JSONObject(json);
									jsonMObject.put("msg_id", msg_uuid_id);
									jsonMObject.put("receiverids",m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									jsonMObject.put("countids",countids);
									if (isMiConversation==true) {
										jsonMObject.put("isPrivate","1");
									}
									((AttachmentDownLoadMsg) message.getContent()).setExtra(jsonMObject.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof VoiceMessage) {// 语音消息
								String msg_uuid_id = StringUtil.getUUID();
								try {
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									String extraJson=setJsonStr(msg_uuid_id,null,m_reciver_ids, false,countids);
									((VoiceMessage) message.getContent()).setExtra(extraJson);
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof NewRichContentMessage) {
								NewRichContentMessage richContentMessage = (NewRichContentMessage) messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = richContentMessage.getExtra();// 获取信息的扩展内容
								JSONObject jsonMObject = null;
								try {
									jsonMObject = new JSONObject(json);
									jsonMObject.put("msg_id", msg_uuid_id);
									jsonMObject.put("receiverids",m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									jsonMObject.put("countids",countids);
									((NewRichContentMessage) message.getContent()).setExtra(jsonMObject.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof LocationMessage) {// 位置信息
								String msg_uuid_id = StringUtil.getUUID();
								try {
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									String extraJson=setJsonStr(msg_uuid_id,null, m_reciver_ids, false,countids);
									((LocationMessage) message.getContent()).setExtra(extraJson);
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof ShakeMessage) { // 发送抖动消息
								ShakeMessage shakeMsg=(ShakeMessage)messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = shakeMsg.getExtra();// 获取信息的扩展内容
								JSONObject jsonMObject = null;
								try {
									jsonMObject = new JSONObject(json);
									jsonMObject.put("msg_id", msg_uuid_id);
									jsonMObject.put("receiverids", m_reciver_ids);
									Object[] ids = EMobileApplication.mApplication1.countIds.toArray();
									String countids=StringUtils.join(ids, ",");
									jsonMObject.put("countids",countids);
									((ShakeMessage) message.getContent()).setExtra(jsonMObject.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								setSaveData(msg_uuid_id, targetid, conversationType);
							}else if (messageContent instanceof InformationNotificationMessage) {// 在线插件需要添加msgid的支持
								InformationNotificationMessage informationMessage=(InformationNotificationMessage)messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = informationMessage.getExtra();// 获取信息的扩展内容
								JSONObject j_json = null;
								try {
									j_json=new JSONObject(json);
									j_json.put("msg_id", msg_uuid_id);
									if (isMiConversation==true) {
										j_json.put("isPrivate","1");
									}
									informationMessage.setExtra(j_json.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if (messageContent instanceof VoteInfomationNotifyMessage) {// 在线插件需要添加msgid的支持
								VoteInfomationNotifyMessage voteInfMsg=(VoteInfomationNotifyMessage)messageContent;
								String msg_uuid_id = StringUtil.getUUID();
								String json = voteInfMsg.getExtra();// 获取信息的扩展内容
								JSONObject j_json = null;
								try {
									j_json=new JSONObject(json);
									j_json.put("msg_id", msg_uuid_id);
									voteInfMsg.setExtra(j_json.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Every branch, including types not matched above, returns the same
						// message object, so unmatched content is sent as is.
						return message;
					}

					// After each discussion send, atSb is emptied so the next message doesn't
					// repeat earlier mentions; private sends leave it alone. The boolean returned
					// is handed back to the library.
					@Override
					public boolean onSent(Message message,
                                          RongIM.SentMessageErrorCode sentMessageErrorCode) {
						if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
							atSb.delete(0, atSb.length());
						}
						return false;
					}
				});

		// When the push-bar flag is set, the main activity is started by its class name under this
		// package and this one finishes; the receivers and send listener set above stay in place
		// until onDestroy.
		if (Constants.pushShouldShowInPushBar) {
			Intent mainIntent = new Intent();
			mainIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mainIntent);
			finish();
		} else {
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			setContentView(R.layout.conversation);

			tv_user_status=(TextView)findViewById(R.id.tv_user_status);
			tv_user_status.setVisibility(View.GONE);

			// The list is looked up inside the fragment's android.R.id.list container, so it
			// exists only once setContentView has inflated the fragment layout.
			mList = (ListView) findViewById(android.R.id.list).findViewById(R.id.rc_list);
			try {
				mList.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Every touch-down on the list asks the input provider to hide its bottom
						// panel; failures there are printed and ignored.
						if (event.getAction() ==MotionEvent.ACTION_DOWN) {
							try {
								TextInputProvider inputprovider = ((TextInputProvider)RongContext.getInstance().getPrimaryInputProvider());
								//隐藏表情ui
								inputprovider.hideBottom(ConversationActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// While the notice banner shows, the touch only closes it and is consumed,
						// so the list's own handling of that event is skipped.
						if (isShowPop) { // 如果公告显示开启，提示隐藏
							unRead_Notice_Page.setVisibility(View.GONE);
							isShowPop = false;
							return true;
						} else {
							return false;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Online-status events come through the library's event bus only with the openfire
				// module on; onDestroy undoes this registration under the same condition.
				if (Constants.config != null && Constants.config.isOpenfireModule) {
					RongContext.getInstance().getEventBus().registerSticky(this);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			top_back = (TextView) findViewById(R.id.top_back);
			int unReadCount = 0;
			// The back-button badge shows the library's total unread count only when
			// isWeiXinConnect holds and the target isn't a micro-chat; otherwise it shows 0.
			if (ActivityUtil.isWeiXinConnect()) {
				targetId = intent.getData().getQueryParameter("targetId");
				if (StringUtil.isNotEmpty(targetId) && !targetId.endsWith("|private")) {
					unReadCount = RongIM.getInstance().getTotalUnreadCount();
				}
			}
			ActivityUtil.setUnReadUI(unReadCount, top_back, this);
			top_back.setOnClickListener(this);
			title = (TextView) findViewById(R.id.title);
			View view = findViewById(R.id.menu_layout);
			ImageView menu = (ImageView) findViewById(R.id.menu);
			view.setVisibility(View.VISIBLE);
			iv_notice = (ImageView) findViewById(R.id.iv_notice);
			ImageView iv_call = (ImageView) findViewById(R.id.iv_call);
			unRead_Notice_Page = (RelativeLayout) findViewById(R.id.rl_unread_notice);
			// initData sets targetId, mConversationType, isMiConversation and the title text, and
			// everything below depends on them.
			initData(intent);
			// Micro-chats hide title, menu and call; other private chats show a person menu and
			// the call button; every other type registers the title-edit and new-notice receivers
			// and shows the notice icon.
			if (mConversationType == Conversation.ConversationType.PRIVATE) {
				if (isMiConversation == true) {
					title.setVisibility(View.INVISIBLE);
					menu.setVisibility(View.INVISIBLE);
					iv_call.setVisibility(View.INVISIBLE);
				} else {
					title.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
					menu.setImageResource(R.drawable.person_normal);
					iv_call.setVisibility(View.VISIBLE);
					iv_call.setOnClickListener(this);
				}
			} else {
				IntentFilter editFilter = new IntentFilter(
						"Edit_Discussion_Title_Success");
				Editreceiver = new EditSuccessBroadCastReceiver();
				registerReceiver(Editreceiver, editFilter);

				IntentFilter intentFilter = new IntentFilter("Recevier_new_notice");
				receiver = new newNoticeBroadcastReceiver();
				registerReceiver(receiver, intentFilter);
				title.setVisibility(View.VISIBLE);
				menu.setVisibility(View.VISIBLE);
				menu.setImageResource(R.drawable.menu_qun_normal);
				iv_notice.setVisibility(View.VISIBLE);
				iv_notice.setOnClickListener(this);
			}

			// The behaviour listener is set on RongIM, so message and portrait clicks are routed
			// to this activity's onMessageClick, onMessageLongClick and portrait methods.
			RongIM.getInstance().setConversationBehaviorListener(this);
			view.setOnClickListener(new MenuOnClickListener());

			// The layout must hold a ConversationFragment with a MessageListFragment child, or the
			// casts and calls here fail.
			ConversationFragment mConversationFragment = (ConversationFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fr_fragment);
			MessageListFragment messageListFragment = (MessageListFragment) mConversationFragment.getChildFragmentManager()
					.findFragmentById(android.R.id.list);
			// Tapping a failed message's warning icon resends it: the old message is deleted first
			// and, only if that reports true, a new one is sent. Images go through
			// sendImageMessage using the local file or else the thumbnail; other content is
			// wrapped in a new Message with the same target and type, and its send results are
			// ignored.
			messageListFragment.getAdapter().setOnItemHandlerListener(
					new MessageListAdapter.OnItemHandlerListener() {
						@Override
						public void onWarningViewClick(int position,
                                                       final Message message, View v) {
							if (message == null
									|| message.getContent() == null) {
								return;
							}
							final MessageContent content = message.getContent();

							RongIM.getInstance().deleteMessages(
									new int[]{message.getMessageId()},
									new ResultCallback<Boolean>() {
										@Override
										public void onSuccess(Boolean notUsed) {
											if (notUsed) {
												if (content instanceof ImageMessage) {
													ImageMessage imageContent = (ImageMessage) content;
													if (imageContent
															.getLocalUri() != null) {
														ActivityUtil
																.sendImageMessage(
																		imageContent
																				.getLocalUri()
																				.getPath(),
																		mConversationType,
																		targetId,
																		ConversationActivity.this,false);
													} else if (imageContent
															.getThumUri() != null) {
														ActivityUtil
																.sendImageMessage(
																		imageContent
																				.getThumUri()
																				.getPath(),
																		mConversationType,
																		targetId,
																		ConversationActivity.this,false);
													}
												} else {
													Message resendMessage = Message
															.obtain(
																	message.getTargetId(),
																	message.getConversationType(),
																	message.getContent());
													RongIM.getInstance()
															.sendMessage(
																	resendMessage,
																	null,
																	null,
																	new IRongCallback.ISendMessageCallback() {

																		@Override
																		public void onAttached(
																				Message message) {

																		}

																		@Override
																		public void onSuccess(
																				Message message) {

																		}

																		@Override
																		public void onError(
																				Message message,
																				RongIMClient.ErrorCode errorCode) {

																		}
																	});
												}
											}
										}

										@Override
										public void onError(
												ErrorCode errorCode) {

										}
									});

						}
					});
			// The library's text input provider is made primary and given this activity as its
			// TextWatcher, which is how beforeTextChanged and afterTextChanged see every edit for
			// @-mention handling.
			if (RongContext.getInstance() != null) {
				textInputProvider = (TextInputProvider) RongContext
						.getInstance().getPrimaryInputProvider();
				RongIM.setPrimaryInputProvider(textInputProvider);
				textInputProvider.setEditTextChangedListener(this);
			}
		}
	}

	/**
	 * Writes the bitmap to the photo folder from getFilePath under the current time in
	 * milliseconds, compressed as JPEG at quality 20, and returns its absolute path, or null if
	 * the file can't be written.
	 */
	public String saveBitmap(Bitmap bitmap) {
		try {
			File file = new File(this.getFilePath() + "/", System.currentTimeMillis() + ".png");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies a raw resource to "<resid>_rong.png" in the photo folder once and returns the cached
	 * file on later calls; it streams in 8 KB chunks and returns null on any failure.
	 */
	public File getFileFromDrawable(int resid) {
		try {
			File file = new File(this.getFilePath() + "/", resid + "_rong.png");
			if (file.exists()) {
				return file;
			}
			InputStream is = this.getApplicationContext().getResources().openRawResource(resid);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
				System.out.println("4");
			}
			fos.close();
			is.close();
			return file;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the app's folder on external storage when it is mounted, else a folder under the
	 * internal files directory; mkdirs runs on each call and leaves an existing folder as it is.
	 */
	public String getFilePath() {
		String bef = Environment.MEDIA_MOUNTED;
		String sdPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(bef);

		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().toString();
		}
		if (sdPath == null) {
			File f2 = new File(this.getFilesDir().getPath() + "data/blog/photo");
			f2.mkdirs();
			return this.getFilesDir().getPath() + "data/blog/photo";
		}
		String path = sdPath + "/Android/data/com.calvivik.view/blog/photo";
		File file = new File(sdPath + "/Android/data/com.calvivik.view/blog/photo");
		file.mkdirs();
		return path;
	}

	/**
	 * The intent's data URI supplies everything: query parameters targetId, targetIds and title,
	 * and the last path segment, upper-cased, as the conversation type. Example: a URI ending in
	 * "/discussion?targetId=88" gives DISCUSSION. A segment that isn't a ConversationType name
	 * makes valueOf throw.
	 */
	private void initData(Intent intent) {
		targetId = intent.getData().getQueryParameter("targetId");
		targetIds = intent.getData().getQueryParameter("targetIds");

		// 是否是微聊会话
		if (StringUtil.isNotEmpty(targetId) && targetId.endsWith("|private")) {
			// Private targets ending in "|private" are micro-chats; the flag changes the extra
			// JSON, hides menus, stops profile opening and makes online-status events be ignored.
			isMiConversation = true;
		} else {
			isMiConversation = false;
		}
		Log.e("test88", "initData isMiCon = " + isMiConversation);

		// With neither targetId nor targetIds present, the type stays null.
		if (targetId != null) {
			mConversationType = Conversation.ConversationType.valueOf(
					intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		} else if (targetIds != null) {
			mConversationType = Conversation.ConversationType.valueOf(
					intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		}

		if (mConversationType != null) {
			// currentConversationId is only set for private chats with the openfire module on.
			if(mConversationType==Conversation.ConversationType.PRIVATE){
				if(Constants.config != null && Constants.config.isOpenfireModule){
					currentConversationId = targetId;
				}
			}
		}

		// Without a title parameter, a private chat shows the contact name found by the id before
		// the first '|', and every other type shows the generic group name.
		chattitle = intent.getData().getQueryParameter("title");
		if (StringUtil.isEmpty(chattitle)) {

			if (Conversation.ConversationType.PRIVATE == mConversationType) {
				int index = targetId.indexOf("|");
				String strID = targetId.substring(0, index);
				chattitle = SQLTransaction.getInstance()
						.queryNameByID(strID);
			} else if (Conversation.ConversationType.DISCUSSION == mConversationType) {
				chattitle = getString(R.string.wexin_group_discussion_group);
			} else {
				String unnameGroup = getString(R.string.wexin_group_discussion_group);
				chattitle = unnameGroup;
			}
		}
		title.setText(chattitle);

		// For a discussion, a set "HasUnreadNotice" flag opens the banner at start; isShowPop is
		// set before loading so only unread notices are fetched.
		if (Conversation.ConversationType.DISCUSSION == mConversationType
				&& targetId != null) {
			hasUnreadNotice = EMobileApplication.mPref.getBoolean(
					"HasUnreadNotice", false);
			if (hasUnreadNotice) {
				isShowPop = true;
				initUnreadNoticeData();
			}
		}
	}

	/**
	 * Builds a title from comma-separated "id|suffix" targets by looking each id up and joining
	 * the names with commas. Example: "1|r,2|r" gives "Ann,Bob" if those are the stored names.
	 * Every part must contain '|'.
	 */
	private void setDiscussionName(String targetId) {
		StringBuilder sb = new StringBuilder();
		String[] ids = targetId.split(",");
		for (int i = 0; i < ids.length; i++) {
			int index = ids[i].indexOf("|");
			String strID = ids[i].substring(0, index);
			String name = SQLTransaction.getInstance().queryNameByID(strID);
			sb.append(name);
			if (i < ids.length - 1) {
				sb.append(",");
			}
		}
		title.setText(sb);
	}

	/**
	 * The back key clears the ActivityUtil map and the shared countIds before finishing with the
	 * slide-out animation, then still passes the event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityUtil.ClearMapInstance();
			EMobileApplication.mApplication1.countIds.clear(); // 消息置空

			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Location messages open the location screen; image messages return true so the click counts
	 * as handled here; everything else returns false.
	 */
	@Override
	public boolean onMessageClick(Context context, View arg1,
                                  Message message) {
		if (message.getContent() instanceof LocationMessage) {
			Intent intent = new Intent(context, RongIMLocationActivity.class);
			intent.putExtra("location", message.getContent());
			context.startActivity(intent);
		} else if (message.getContent() instanceof ImageMessage) {

			return true;
		}
		return false;
	}

	/**
	 * 微聊会话中要显示的长按菜单
	 * 
	 * @param context
	 * @param message
	 */
	private void setMiliaoMessageLongClick(final Context context,
                                           final Message message) {

		// 显示自定义长按视图
		final MessageContent messageContent = message.getContent();

		// A micro-chat long press shows the shared popup layout with collection, voice-to-text,
		// ding, copy, resend and delete hidden; withdrawal of a recent location message is handled
		// below.
		View pop_layout = View.inflate(this, R.layout.rong_conversation_popup, null);
		final PopupWindow pop = new PopupWindow(pop_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The popup fills the screen, so a tap anywhere on its layout outside a button dismisses
		// it.
		pop_layout.setOnClickListener(new OnClickListener() {
			private static JoinPoint.StaticPart ajc$tjp_0 = null;

			static {
				ajc$preClinit();
			}

			private static void ajc$preClinit() {
				Factory factory = new Factory("ConversationActivity.java",ConversationActivity.class);
				ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick", "com.calvivik.view.ConversationActivity$5","android.view.View", "v", "", "void"),885);
			}

			@Override
			public void onClick(View v) {
				// The JoinPoint is built before the body, and the finally block reports it to
				// EventTrack even when the body returns early or throws.
				JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this,v);
				try {
					if (pop != null) {
						pop.dismiss();
					}
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
			}
		});
		pop.setOutsideTouchable(true); // 设置在pop以外的地方能够获取焦点,这样pop以外的地方点击事件就会无效。
		pop.setFocusable(true); // 响应touchListener事件
		pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		// 隐藏touch收藏信息
		pop_layout.findViewById(R.id.ll_collection).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

		pop_layout.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_ding_line).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.ll_copy).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
		pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
		// 判断消息体的内容格式
		if (messageContent instanceof LocationMessage && Constants.config.hasWithDraw) {
			// Withdrawal here covers location messages when the config allows it, and only the
			// user's own messages sent within the last 3 * 60 * 1000 = 180000 ms. Example: a
			// message sent 120000 ms ago shows the button; one sent 200000 ms ago hides it.
			final LocationMessage locationMessage = (LocationMessage) messageContent;

			if (message.getMessageDirection() == MessageDirection.SEND) {
				long messageTime = message.getSentTime();
				// 消息3分钟内，则出现撤回按钮
				if (System.currentTimeMillis() - messageTime > 3 * 60 * 1000) {
					pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					// 撤回信息分割线
					pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				} else {
					pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
					// 撤回信息分割线
					pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
				}
			} else {
				pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				// 撤回信息分割线
				pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
			}

			pop_layout.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new OnClickListener() {
				private static JoinPoint.StaticPart ajc$tjp_0 = null;

				static {
					ajc$preClinit();
				}

				private static void ajc$preClinit() {
					Factory factory = new Factory("ConversationActivity.java",ConversationActivity.class);
					ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick",	"com.calvivik.view.ConversationActivity$6","android.view.View", "v", "", "void"),927);
				}

				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this,v);
					try {
						pop.dismiss(); // 隐藏pop
						String sendId = null;
						try {
							// The msg_id written by onSend is read back from the extra; a missing
							// or literal "null" value means there is nothing to withdraw, so no
							// notice is sent.
							String json = locationMessage.getExtra();
							JSONObject object = new JSONObject(json);
							sendId = ActivityUtil.getDataFromJson(object, "msg_id");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (StringUtil.isEmpty(sendId) || "null".equals(sendId)) {
							return;
						}
						// 构建新的InformationNotificationMessage对象
						final InformationNotificationMessage informationMessage = InformationNotificationMessage.obtain(getString(R.string.withdrew_message));
						// The replacement notice carries the withdrawn message's msg_id in its
						// extra, built by ActivityUtil.setJsonStr.
						informationMessage.setExtra(ActivityUtil.setJsonStr(sendId));

						// The local message is rewritten only after the notification is sent, so
						// a failed send leaves both sides with the message; the user is told.
						// 将InformationNotificationMessage发送出去，覆盖掉原来的消息
						ActivityUtil.sendWithdraw(ConversationActivity.this, message.getConversationType(), message.getTargetId(), informationMessage, sendId, message.getMessageId());
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});

		}

		// The popup is centred over the conversation root, and an active soft keyboard is hidden
		// so it doesn't cover the menu.
		pop.showAtLocation((View) findViewById(R.id.ll_conversation), Gravity.CENTER, 0, 0);
		InputMethodManager inputview = (InputMethodManager) context
				.getSystemService(INPUT_METHOD_SERVICE);
		if (inputview.isActive()) {
			inputview.hideSoftInputFromWindow(((ConversationActivity) context)
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * 显示自定义长按事件视图
	 * 
	 * @param context
	 * @param message
	 */
	@Override
	public boolean onMessageLongClick(final Context context, View arg1, final Message message) {

		// isDestroyed exists only from API 17, hence the version check; a finishing or destroyed
		// activity shows no popup.
		if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()))
			return  true;

		final MessageContent messageContent = message.getContent();
		// These types get no custom menu; returning true claims the long press without showing
		// anything.
		if (messageContent instanceof RCPublicNoticeMessage
				|| messageContent instanceof TextMessage
				|| messageContent instanceof CustomShareMessage
				|| messageContent instanceof VoteMessage|| messageContent instanceof VoiceMessage|| messageContent instanceof InformationNotificationMessage
				|| messageContent instanceof VoteInfomationNotifyMessage
				|| messageContent instanceof DiscussionNotificationMessage) { // 公告消息设置为无自定义长按
			return true;
		}

		// 微聊会话
		if (message.getTargetId().endsWith("|private") && message.getConversationType()== Conversation.ConversationType.PRIVATE) {
			// Private targets ending in "|private" use the reduced micro-chat menu.
			setMiliaoMessageLongClick(context, message);
			return true;
		}else{

			// 显示自定义长按视图
			View pop_layout = View.inflate(this, R.layout.rong_conversation_popup, null);
			// Ordinary conversations get the full popup with delete and resend wired up; the
			// checks below hide or enable items by content type.
			final PopupWindow pop = new PopupWindow(pop_layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
			pop_layout.setOnClickListener(new OnClickListener() {
				private static JoinPoint.StaticPart ajc$tjp_0 = null;

				static {
					ajc$preClinit();
				}

				private static void ajc$preClinit() {
					Factory factory = new Factory("ConversationActivity.java",ConversationActivity.class);
					ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick", "com.calvivik.view.ConversationActivity$7","android.view.View", "v", "", "void"),996);
				}

				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this,v);
					try {
						if (pop != null) {
							pop.dismiss();
						}
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});
			pop.setOutsideTouchable(true); // 设置在pop以外的地方能够获取焦点,这样pop以外的地方点击事件就会无效。
			pop.setFocusable(true); // 响应touchListener事件
			pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景

			// 隐藏语音转文字，设置删除按钮
			pop_layout.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
			pop_layout.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
			// Delete removes the message by its id through RongIM, then closes the popup.
			pop_layout.findViewById(R.id.bt_delete_msg).setOnClickListener(new OnClickListener() {
						private static JoinPoint.StaticPart ajc$tjp_0 = null;

						static {
							ajc$preClinit();
						}

						private static void ajc$preClinit() {
							Factory factory = new Factory("ConversationActivity.java",ConversationActivity.class);
							ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick","com.calvivik.view.ConversationActivity$8", "android.view.View", "view", "", "void"),1011);
						}

						@Override
						public void onClick(View view) {
							JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this,view);
							try {
								int id[] = { message.getMessageId() };
								RongIM.getInstance().deleteMessages(id); // 删除消息
								pop.dismiss();
							} finally {
								EventTrack.aspectOf().onClickAspectj(joinPoint);
							}
						}
					});

			// 判断消息体的内容格式
			if (messageContent instanceof ImageMessage || messageContent instanceof LocationMessage||messageContent instanceof ShakeMessage||messageContent instanceof AttachmentDownLoadMsg) {
				// Images, locations, shakes and attachments have no copy or withdraw entry.
				pop_layout.findViewById(R.id.ll_copy).setVisibility(View.GONE); // 隐藏复制
				pop_layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
				// 撤回信息分割线
				pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
			}
			// Only location and attachment messages can be saved as favourites, and only when the
			// favourite feature is on in the config.
			if(messageContent instanceof LocationMessage||messageContent instanceof AttachmentDownLoadMsg){
				View favlayout=pop_layout.findViewById(R.id.ll_collection);
				if(Constants.config.favourite){
					favlayout.setVisibility(View.VISIBLE);
					pop_layout.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);

					pop_layout.findViewById(R.id.bt_collection_bt).setOnClickListener(new OnClickListener() {
								private static JoinPoint.StaticPart ajc$tjp_0 = null;

								static {
									ajc$preClinit();
								}

								private static void ajc$preClinit() {
									Factory factory = new Factory(
											"ConversationActivity.java",
											ConversationActivity.class);
									ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick","com.calvivik.view.ConversationActivity$9", "android.view.View", "v", "", "void"),1032);
								}

								@Override
								public void onClick(View v) {
									JoinPoint joinPoint = Factory.makeJP(
											ajc$tjp_0, this, this, v);
									try {
										// Both kinds send favtype "6", the sender id cut at '|',
										// the send time in milliseconds as text and a small JSON
										// extra. A location without a map image returns early, and
										// the popup stays open.
										final Map favouriteData = new HashMap<String, String>();
										if(messageContent instanceof LocationMessage){
											LocationMessage loca=(LocationMessage) messageContent;
											String sendId=message.getSenderUserId();
											sendId=sendId.substring(0, sendId.indexOf("|"));
											Uri uri=loca.getImgUri();

											if(uri==null){
												return;
											}
											String img=ActivityUtil.imageToBase64(uri.getPath());
											// The extra is built by hand, e.g.
											// {"latitude":"31.2","longitude":"121.5"}, with the
											// coordinates as quoted strings.
											String extra="{" +
													"\"latitude\":" + "\"" + loca.getLat() + "\""
													+ "," + "\"longitude\":" + "\""+ loca.getLng() + "\"" + "}";
											favouriteData.put("content",loca.getPoi());
											favouriteData.put("favid","");
											favouriteData.put("favtype","6");
											favouriteData.put("msgobjname",message.getObjectName());
											favouriteData.put("senderid",sendId);
											favouriteData.put("sendtime",message.getSentTime()+"");
											favouriteData.put("extra",extra);
											favouriteData.put("contentHtml",img);
										}else if(messageContent instanceof AttachmentDownLoadMsg){
											AttachmentDownLoadMsg downLoadMsg = (AttachmentDownLoadMsg) messageContent;
											try {
												String sendId=message.getSenderUserId();
												sendId=sendId.substring(0, sendId.indexOf("|"));
												// The attachment's extra supplies fileid, fileSize
												// and fileType; a parse error is printed and the
												// upload still runs with whatever fields were put
												// before it.
												JSONObject jsonMObject=new JSONObject(downLoadMsg.getExtra());
												String fileid=ActivityUtil.getDataFromJson(jsonMObject, "fileid");
												String fileSize=ActivityUtil.getDataFromJson(jsonMObject, "fileSize");
												String fileType=ActivityUtil.getDataFromJson(jsonMObject, "fileType");
												String extra="{\"filesize\":"+"\""+fileSize+"\""+","+"\"filetype\":" + "\"" + fileType + "\"" + "}";
												favouriteData.put("content", downLoadMsg.getContent());
												favouriteData.put("favid",fileid);
												favouriteData.put("favtype", "6");
												favouriteData.put("msgobjname",message.getObjectName());
												favouriteData.put("senderid",sendId);
												favouriteData.put("sendtime",message.getSentTime()+"");
												favouriteData.put("extra",extra);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}else{
											return;
										}
										// The upload runs off the main thread with a progress
										// message; success or failure shows a toast, and the popup
										// closes in both callbacks and in the exception callback.
										EMobileTask.doAsync(ConversationActivity.this, null,
												ConversationActivity.this.getString(R.string.doc_net_request), new Callable<Boolean>() {
													@Override
													public Boolean call()
															throws Exception {
														return ActivityUtil
																.UpCollectionMsgData(
																		favouriteData,
																		Constants.contactItem.id);
													}
												},
												new Callback<Boolean>() {
													@Override
													public void onCallback(
															Boolean pCallbackValue) {
														if (pCallbackValue ) {
															Toast.makeText(
																	ConversationActivity.this,ConversationActivity.this.getString(
																			R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(
																	ConversationActivity.this,ConversationActivity.this.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
														}
														pop.dismiss();
													}
												}, new Callback<Exception>() {
													@Override
													public void onCallback(
															Exception e) {
														Toast.makeText(
																ConversationActivity.this,ConversationActivity.this.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
														pop.dismiss();
													}
												}, false, true);
									} finally {
										EventTrack.aspectOf().onClickAspectj(joinPoint);
									}
								}
							});
				}else{
					favlayout.setVisibility(View.GONE);
					pop_layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
				}

			}
			// Shake and cancel-cloud-share messages can't be resent or copied.
			if(messageContent instanceof ShakeMessage||messageContent instanceof CancelCloudShareMessage){
				pop_layout.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
				pop_layout.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
				pop_layout.findViewById(R.id.ll_copy).setVisibility(View.GONE);
				pop_layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
			}
			// 判断消息体的内容格式
			if (messageContent instanceof LocationMessage && Constants.config.hasWithDraw) {
				// Same withdrawal rule as the micro-chat menu: location only, own message, at most
				// 180000 ms old.
				final LocationMessage locationMessage = (LocationMessage) messageContent;
				if (message.getMessageDirection() == MessageDirection.SEND) {
					long messageTime = message.getSentTime();
					// 消息3分钟内，则出现撤回按钮
					if (System.currentTimeMillis() - messageTime > 3 * 60 * 1000) {
						pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
						// 撤回信息分割线
						pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
					} else {
						pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
						// 撤回信息分割线
						pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
					}
				} else {
					pop_layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					// 撤回信息分割线
					pop_layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				}
				pop_layout.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new OnClickListener() {
							private static JoinPoint.StaticPart ajc$tjp_0 = null;

							static {
								ajc$preClinit();
							}

							private static void ajc$preClinit() {
								Factory factory = new Factory(
										"ConversationActivity.java",
										ConversationActivity.class);
								ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick","com.calvivik.view.ConversationActivity$10", "android.view.View", "v", "", "void"),1139);
							}

							@Override
							public void onClick(View v) {
								JoinPoint joinPoint = Factory.makeJP(
										ajc$tjp_0, this, this, v);
								try {
									pop.dismiss(); // 隐藏pop
									String sendId = null;
									try {
										String json = locationMessage.getExtra();
										JSONObject object = new JSONObject(json);
										sendId = ActivityUtil.getDataFromJson(object, "msg_id");
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									if (StringUtil.isEmpty(sendId) || "null".equals(sendId)) {
										return;
									}
									// 构建新的InformationNotificationMessage对象
									final InformationNotificationMessage informationMessage = InformationNotificationMessage.obtain(getString(R.string.withdrew_message));
									informationMessage.setExtra(ActivityUtil.setJsonStr(sendId));


									// 将InformationNotificationMessage发送出去，覆盖掉原来的消息
									ActivityUtil.sendWithdraw(ConversationActivity.this, message.getConversationType(), message.getTargetId(), informationMessage, sendId, message.getMessageId());
								} finally {
									EventTrack.aspectOf().onClickAspectj(joinPoint);
								}
							}
						});

			}


			// Resend opens the resend list screen with the message content in the "content_msg"
			// extra, then closes the popup.
			pop_layout.findViewById(R.id.bt_resend_msg).setOnClickListener(
					new OnClickListener() {
						private static JoinPoint.StaticPart ajc$tjp_0 = null;

						static {
							ajc$preClinit();
						}

						private static void ajc$preClinit() {
							Factory factory = new Factory(
									"ConversationActivity.java",
									ConversationActivity.class);
							ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick","com.calvivik.view.ConversationActivity$11","android.view.View", "view", "", "void"),1180);
						}

						@Override
						public void onClick(View view) {
							JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0,this, this, view);
							try {
								Intent intent = new Intent();
								intent.setClass(context, ResendListActivity.class);
								intent.putExtra("content_msg",messageContent);
								ConversationActivity.this.startActivity(intent);

								pop.dismiss();
							} finally {
								EventTrack
										.aspectOf()
										.onClickAspectj(
												joinPoint);
							}
						}
					});

			pop.showAtLocation((View) findViewById(R.id.ll_conversation),Gravity.CENTER, 0, 0);
			InputMethodManager inputview = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			if (inputview.isActive()) {
				inputview.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		// Long presses are always reported as handled.
		return true;
	}

	@Override
	public boolean onMessageLinkClick(Context arg0, String arg1) {
		// Returning false leaves link handling to the library.
		return false;
	}

	@Override
	public boolean onUserPortraitClick(Context context,
                                       Conversation.ConversationType conversationType,
                                       UserInfo userInfo) {
		try {
			// Micro-chats never open a profile.
			if (isMiConversation) {
				return false;
			}
			// A click right after a long press only resets the flag; otherwise the profile of the
			// id before the first '|' opens with the slide-in animation. Errors are printed, and
			// the method still returns false.
			if (IsHeadLongPress) { // 短按头像显示点击事件
					String Id = userInfo.getUserId();
					String strID = Id.substring(0, Id.indexOf("|"));
					Intent intent = new Intent(context, WorkCenterMainUserInfo.class);
					intent.putExtra("userId", strID);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

			} else {
				IsHeadLongPress = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 会话界面，长按头像为@处理。
	 */
	@Override
	public boolean onUserPortraitLongClick(Context context,
			Conversation.ConversationType conversationType, UserInfo userInfo) {

		// In a discussion, long-pressing an avatar appends "@name " to the text typed so far, e.g.
		// "hi " becomes "hi @Ann ".
		TextInputProvider textInputProvider = (TextInputProvider) RongContext.getInstance()
				.getPrimaryInputProvider();
		if (conversationType == Conversation.ConversationType.DISCUSSION) {
			String str = userInfo.getName();
			textInputProvider.setEditTextContent(inputEditStr + "@" + str + " ");
		}
		// 手动清空inputEStr
		inputEditStr = "";
		// Marks the long press so onUserPortraitClick ignores the next click.
		IsHeadLongPress = false;
		if (conversationType == Conversation.ConversationType.DISCUSSION) {

			// The user id before '|' is added to atSb, comma-separated, e.g. "12" becomes "12,34";
			// "@name" goes to atList so afterTextChanged can later delete the mention as one unit.
			String id = userInfo.getUserId();
			String atmsg_userid = id.substring(0, id.indexOf("|"));
			if (atSb.length() > 0) {
				atSb.append("," + atmsg_userid);
			} else {
				atSb.append(atmsg_userid);
			}

			atList.add("@" + userInfo.getName());

		}

		return false;
	}

	/**
	 * Clears the open-conversation id and dismisses any progress dialog; with openfire on it also
	 * resets the micro-chat flag, drops the sticky status event and leaves the event bus.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentConversationId=null;
		dismissProgrssDialog();
		try {
			if (Constants.config != null && Constants.config.isOpenfireModule) {
				isMiConversation=false;
				RongContext.getInstance().getEventBus().removeStickyEvent(Event.setUserOnlineStatusEvent.class);
				RongContext.getInstance().getEventBus().unregister(this);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			// Each receiver is unregistered only if it was created; the title-edit and new-notice
			// receivers exist only for non-private chats.
			if (Editreceiver != null)
				unregisterReceiver(Editreceiver);
			if (receiver != null)
				unregisterReceiver(receiver);
			if (dingUpdateReciver != null)
				unregisterReceiver(dingUpdateReciver);
			if (unReadCountReciver != null)
				unregisterReceiver(unReadCountReciver);
			if (shakeBroadReciver!=null)
				unregisterReceiver(shakeBroadReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the length and whether the text ended in a space before each edit, only in
	 * discussions; afterTextChanged compares these to spot a backspace right after a completed
	 * mention.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		try {
			if (s == null
					|| mConversationType != Conversation.ConversationType.DISCUSSION) {
				return;
			} else {
				beforeTextSize = s.toString().length();
				isNullEndBeforDelete = s.toString().endsWith(" ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Every edit updates inputEditStr, private chats included, but only non-private chats go
		// on to mention handling.
		inputEditStr = s.toString();

		if (mConversationType == Conversation.ConversationType.PRIVATE) {
			return;
		} else {
			try {
				String tempStr = s.toString();
				afterTextSize = ("" + s).length();
				// Deletion case: the text got shorter, contains '@', and ended in a space before.
				// The piece from the last '@' to the end is checked against atList and removed
				// whole. Example: "hi @Ann " minus its space is "hi @Ann"; the piece "@Ann" is
				// listed, so the text becomes "hi ".
				if (afterTextSize < beforeTextSize && tempStr.contains("@")
						&& isNullEndBeforDelete == true) {

					int startindex = tempStr.lastIndexOf("@");
					int endindex = tempStr.length();
					String atString = inputEditStr.substring(startindex,
							endindex);

					if (atList.contains(atString)) {
						Editable eEditable = s.replace(startindex, endindex,
								"");
						// 重新设置文本内容为删除之后的文本
						String textContent = eEditable.toString();
						TextInputProvider inputprovider = ((TextInputProvider) RongContext
								.getInstance().getPrimaryInputProvider());
						// The cleaned text is pushed back through the input provider, and the
						// mention is dropped from atList so it isn't matched again.
						inputprovider.setEditTextContent(textContent);
						atList.remove(atString);
					}

				} else if (afterTextSize > beforeTextSize
						&& tempStr.endsWith("@")) {
					// Typing a trailing '@' opens the member picker; a negative request code means
					// no result comes back here, so the choice returns through preferences read in
					// onResume.
					Intent intent = new Intent(ConversationActivity.this,
							ShowDiscussionMemberActivity.class);
					intent.putExtra("IsFrom@", "true");
					intent.putExtra("targetId", targetId);
					startActivityForResult(intent, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	// 定义标签
	private final static int SHARE_TO_MSG = 1;

	/**
	 * onResume drains hand-offs left by other screens: picked @ members, a single image path, a
	 * video, a picture selection, person cards and workflow or document shares, clearing each
	 * marker so it is handled once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences sp = EMobileApplication.mPref;
		boolean selectFlowOrDoc = sp
				.getBoolean("SelectFlowOrDoc", false); // 是否选择了工作流或文档
		String isAtMember = sp.getString("IsAtMember", "");
		// 从成员列表选择@成员后返回
		if (mConversationType == Conversation.ConversationType.DISCUSSION && "0".equals(isAtMember)) {
			// "0" in IsAtMember means the picker returned a member; it is set to "1" at once so
			// the member is added only once.
			View currentFocus = getCurrentFocus();
			String inputStr;
			if (currentFocus != null && currentFocus instanceof EditText) {
				inputStr = ((EditText) currentFocus).getEditableText().toString();
			} else {
				inputStr = "";
			}
			mPref.edit().putString("IsAtMember", "1").commit();
			String atName = sp.getString("AtName", "");
			String atMemberId = sp.getString("IsAtMemberId", "");
			TextInputProvider inputprovider = (TextInputProvider) RongContext.getInstance()
					.getPrimaryInputProvider();
			// atList gets "@" plus the name with spaces removed, the text is saved as a draft and
			// shown, and the member id joins atSb; IsAtMemberId is then cleared.
			atList.add("@" + atName.replace(" ", ""));
			RongIM.getInstance().saveTextMessageDraft(mConversationType, targetId, inputStr + atName);
			inputprovider.setEditTextContent(inputStr + atName);
			if (atSb.length() > 0) {
				atSb.append("," + atMemberId);
			} else {
				atSb.append(atMemberId);
			}
			sp.edit().putString("IsAtMemberId", "").commit();
		}
		try {
			// HandImgFilePath holds one image path for sending; it is cleared after the attempt,
			// successful or not.
			String handImgFilePath = sp.getString("HandImgFilePath", "");
			if (!ActivityUtil.isNull(handImgFilePath)) {
				// A discussion opened without targetId takes it from the first fragment's URI,
				// which must be a UriFragment.
				if (mConversationType == Conversation.ConversationType.DISCUSSION && targetId == null) {
					UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
					fragment.getUri();
					targetId = fragment.getUri().getQueryParameter("targetId");
				}
				if (!ActivityUtil.sendImageMessage(handImgFilePath, mConversationType, targetId, this, false)) {
					DisplayToast(getString(R.string.Send_failed));
				}
				sp.edit().putString("HandImgFilePath", "").commit();
			}
			// 发送选择的视频
			if (SelectPictureActivity.seletedVideoFile != null) {
				// The video picked in SelectPictureActivity sits in a static field; it is uploaded
				// through sendVideo and the field is nulled so it goes out once.
				ImageItem videoItem = SelectPictureActivity.seletedVideoFile;
				if (picPopWondow != null) {
					picPopWondow.dismiss();
				}
				sendVideo(videoItem.imagePath);
				SelectPictureActivity.seletedVideoFile = null;
			}
			// 发送选择的图片
			LinkedHashMap<String, Bitmap> selectedMap = Bimp.selectedMap;
			// Bimp.selectedMap holds picked images keyed by path. The background task collects the
			// keys and clears the map; one image goes to the preview screen, while two or more are
			// sent at once. Example: three picks are sent directly and the callback gets false.
			if (selectedMap != null && selectedMap.size() > 0) {
				if (picPopWondow != null) {
					picPopWondow.dismiss();
				}
				if (mConversationType == Conversation.ConversationType.DISCUSSION && targetId == null) {
					UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
					fragment.getUri();
					targetId = fragment.getUri().getQueryParameter("targetId");
				}
				final Iterator<Map.Entry<String, Bitmap>> iterator = selectedMap.entrySet().iterator();
				final ArrayList<String> pathList = new ArrayList<String>();
				EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						while (iterator.hasNext()) {
							String key = iterator.next().getKey();
							pathList.add(key);
						}
						Bimp.selectedMap.clear();
						// 只有一张图片时进入单图预览
						if (pathList.size() == 1) {
							return true;
						}
						ActivityUtil.sendImageMessage(pathList, mConversationType, targetId, ConversationActivity.this, false);
						return false;
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean pCallbackValue) {
						// A single pick opens SelectOnePictureActivity with request 1010, whose
						// result onActivityResult turns into the actual send.
						if (pCallbackValue) {
							Intent intent = new Intent(ConversationActivity.this, SelectOnePictureActivity.class);
							intent.putStringArrayListExtra("Urilist", pathList);
							startActivityForResult(intent, 1010);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// operationStatus "0" means people were picked for card sharing; with no flow or document
		// share pending, the picks are copied into RecentBrowse, the selection is reset and one
		// card per person is sent.
		if ("0".equals(sp.getString("operationStatus", "2"))) {
			if(!selectFlowOrDoc){ 
				sp.edit().putString("operationStatus", "2").commit();
				EMobileTask
						.doAsync(
								this,
								null,
								getString(R.string.is_sharing),
								new Callable<ArrayList<Map<String,String>>>() {

									@Override
									public ArrayList<Map<String,String>> call()
											throws Exception {

										ArrayList<Map<String,String>>selectedOrder=SQLTransaction.getInstance().selectedList("SelectedOrder");

										if (selectedOrder!=null ) {
											EM_DBHelper
													.getEMDBHelper()
													.getSQLDatabase()
													.beginTransactionNonExclusive();
											try {
												for (Map<String,String> temp : selectedOrder) {
													// recodeId is dropped so the insert into
													// RecentBrowse doesn't carry the source row's id;
													// each ID is deleted first so it appears once.
													temp.remove("recodeId");
													// 先删掉之前的存储，再添加
													EM_DBHelper
															.getEMDBHelper()
															.delete("RecentBrowse",
																	"ID="
																			+ temp.get("ID"));
													EM_DBHelper
															.getEMDBHelper()
															.insert("RecentBrowse",
																	temp);
												}
												EM_DBHelper
														.getEMDBHelper()
														.getSQLDatabase()
														.setTransactionSuccessful();
											} finally {
												EM_DBHelper
														.getEMDBHelper()
														.getSQLDatabase()
														.endTransaction();
											}
											sp.edit().putBoolean("shouldUpdeRecent", true).commit();
										}

										SQLTransaction.getInstance()
												.resetPeopleUnseletect();
										return selectedOrder;
									}
								},
								new Callback<ArrayList<Map<String,String>>>() {

									@Override
									public void onCallback(
											ArrayList<Map<String,String>> ptempContactItems) {
										if (ptempContactItems != null
												&& !ptempContactItems
														.isEmpty()) {

											if (targetId == null) {
												UriFragment fragment = (UriFragment) getSupportFragmentManager()
														.getFragments().get(0);
												Uri uri = fragment.getUri();
												targetId = fragment.getUri()
														.getQueryParameter(
																"targetId");
											}
											// Each card has the person's name as content and
											// {"hrmCardid":"<id>"} as extra; sends are spaced 100
											// ms apart and their results are ignored.
											for (final Map<String,String> item : ptempContactItems) {
												ShareUserInfoCardMsg item_messag = new ShareUserInfoCardMsg();

												// 扩展字段保存id
												String item_id = item.get("ID");
												StringBuffer cardJson = new StringBuffer();
												cardJson.append("{\"hrmCardid\":\""
														+ item_id + "\"}");
												String item_id_name = SQLTransaction
														.getInstance()
														.queryNameByID(item_id);
												item_messag
														.setContent(item_id_name);
												item_messag.setExtra(cardJson
														.toString());
												String pushContent = getString(R.string.Personnel_card);
												RongIM.getInstance()
														.sendMessage(
																mConversationType,
																targetId,
																item_messag,
																pushContent,
																null,
																new RongIMClient.SendMessageCallback() {
																	@Override
																	public void onError(
                                                                            Integer s,
                                                                            ErrorCode code) {

																	}

																	@Override
																	public void onSuccess(
                                                                            Integer s) {

																	}
																},
																new ResultCallback<Message>() {

                                                                    @Override
                                                                    public void onSuccess(Message s) {
                                                                    }

                                                                    @Override
                                                                    public void onError(ErrorCode code) {

                                                                    }

                                                                });
												try {
													Thread.sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										} else {
											ActivityUtil.DisplayToast(ConversationActivity.this, getResources().getString(
													R.string.no_selected_people));
										}
									}
								},
								new Callback<Exception>() {

									@Override
									public void onCallback(Exception e) {

									}
								}, false, true);
			}
		}
		// Reset on every resume, so a "0" is acted on at most once.
		sp.edit().putString("operationStatus", "2").commit();

		// With a flow or document pick pending, SelectFlowMsg chooses workflow (true) or document
		// (false) sharing; the list is handed to addShareMsgRecord, cleared, and both flags reset.
		if(selectFlowOrDoc){// 选择了工作流或者文档
			boolean myFlag=sp.getBoolean("SelectFlowMsg", false); // 是否为工作流
			final ArrayList<Map<String,String>> selectOrders=EMobileApplication.mApplication1.getSelectedList();
			if(selectOrders != null && selectOrders.size() > 0){
				addShareMsgRecord(myFlag, selectOrders);
				EMobileApplication.mApplication1.setSelectedList(null);
			}
			if(myFlag==true){
				sp.edit().putBoolean("SelectFlowMsg", false).commit();
			} 
			sp.edit().putBoolean("SelectFlowOrDoc", false).commit();
		}
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
		try {
			// Handles the back button, call button and notice icon; the back path mirrors
			// onKeyDown's cleanup and also hides the keyboard.
			switch (v.getId()) {
				case R.id.top_back:
					final InputMethodManager imm;
					try {
						ActivityUtil.ClearMapInstance();
						EMobileApplication.mApplication1.countIds.clear(); // 消息置空

						imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null && imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				case R.id.iv_call:
					// Calls the contact's "mobile" number looked up by the id before '|'; with no
					// stored person nothing happens.
					int startindex = targetId.indexOf("|");
					String strID = targetId.substring(0, startindex);
					List<String> array = new ArrayList<String>();
					array.add(strID);
					ArrayList<Map<String, String>> list = SQLTransaction
							.getInstance().queryPersonByID(array);
					if (list != null && list.size() > 0)
						ActivityUtil
								.callTel(
										this,
										list.get(0).get("mobile"),
										getResources()
												.getString(R.string.no_cellphone));
					break;
				case R.id.iv_notice:
					// An open banner is closed, and if it had shown unread notices their read
					// status is updated; a closed one loses its red dot and opens with all
					// notices, since isShowPop is false.
					if (isShowPop) { // 如果公告显示开启，提示隐藏
						unRead_Notice_Page.setVisibility(View.GONE);
						isShowPop = false;
						if(unreadTag){
                            SQLTransaction.getInstance().UpdateReadStatus(targetId, null, "0");
							unreadTag=false;
						}
					} else {
						if (isRedTip) {
							Drawable drawable = getResources().getDrawable(
									R.drawable.new_notice);
							iv_notice.setImageDrawable(drawable);
							isRedTip = false;
						}
						initUnreadNoticeData();
					}
					break;
			}
		} finally {
			EventTrack.aspectOf().onClickAspectj(joinPoint);
		}
	}

	/**
	 * Dispatches on request code; several branches return after handling, while the ding, file,
	 * customer and vote checks are independent of each other.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 图片预览返回后发送图片
		if (requestCode == 1010 && resultCode == RESULT_OK && data != null) {
			// The preview screen returns the chosen paths and the original-size flag; sending runs
			// in the background.
			final ArrayList<String> imageLists = data.getStringArrayListExtra("Urilist");
			final boolean isPictureOriginal = data.getBooleanExtra("isPictureOriginal", false);
			EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					ActivityUtil.sendImageMessage(imageLists, mConversationType, targetId, ConversationActivity.this, isPictureOriginal);
					return null;
				}
			}, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean pCallbackValue) {
				}
			});
			return;
		}
		// Request 187 makes the input provider reload its phrase data.
		if (resultCode == RESULT_OK && requestCode == 187) {
			if (RongContext.getInstance() != null) {
				((TextInputProvider) RongContext.getInstance().getPrimaryInputProvider()).loadPhaseData();
			}
			return;
		}
		// 发布群公告
		if (requestCode == 1111 && resultCode == RESULT_CANCELED) {
			// A new group notice comes back as a cancelled result carrying "Notice_Input_str". It
			// is sent as a notice message; on success it is posted to the server's addgroupnotice
			// operation and stored in PushblicNotic so the banner lists it.
			if (data != null) {
				final String noticeStr = data.getStringExtra("Notice_Input_str");
				RCPublicNoticeMessage noticeMessage = new RCPublicNoticeMessage();
				noticeMessage.setContent(noticeStr);
				if (targetId == null) {
					UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
					fragment.getUri();
					targetId = fragment.getUri().getQueryParameter("targetId");
				}
				RongIM.getInstance().sendMessage(mConversationType, targetId, noticeMessage, getString(R.string.notice), null,
						new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(Integer integer) {
								final String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date(System.currentTimeMillis()));
								final String sendId = Constants.contactItem.id;
								EMobileTask.doAsync(ConversationActivity.this, null, null, new Callable<JSONObject>() {
									@Override
									public JSONObject call() throws Exception {
										JSONObject result = new JSONObject();
										EMobileHttpClient client = EMobileApplication.mClient;
										// The server URL is the configured address with
										// "/client.do" removed, plus the plugin path.
										String url = Constants.serverAdd.replace("/client.do", "")
												+ "/mobile/plugin/rong/postjson.jsp";
										BasicNameValuePair operation = new BasicNameValuePair("operation", "addgroupnotice");
										BasicNameValuePair targetIdPair = new BasicNameValuePair("targetid", targetId);
										BasicNameValuePair sendIdPair = new BasicNameValuePair("sendid", sendId);
										BasicNameValuePair contentPair = new BasicNameValuePair("content", noticeStr);
										BasicNameValuePair datePair = new BasicNameValuePair("date", sendTime);
										try {
											result = client.postAndGetJson(getClass().getSimpleName(), url, operation, targetIdPair,
													sendIdPair, contentPair, datePair);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return result;
									}
								}, new com.calvivik.view.task.Callback<JSONObject>() {
									@Override
									public void onCallback(JSONObject pCallbackValue) {
									}
								});
								// The local copy has no extral value, so the banner labels it a
								// notice rather than a vote.
								Map<String, String> datamap = new HashMap<String, String>();
								datamap.put("sendTime", sendTime);
								datamap.put("msgContent", noticeStr);
								datamap.put("conversationId", targetId);
								datamap.put("sendId", sendId);
								datamap.put("userId", Constants.contactItem.id);
								EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
								EM_DBHelper.getEMDBHelper().insert("PushblicNotic", datamap);
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
							}

							@Override
							public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
							}
						}, new ResultCallback<Message>() {
							@Override
							public void onError(ErrorCode errorCode) {
							}

							@Override
							public void onSuccess(Message message) {
							}
						});
			}
			return;
		}
		// 拍照返回
		if (resultCode == RESULT_OK && (requestCode == 1131 || requestCode == 1130)) {
			// Camera results (1130 or 1131) go through CameraTool, and the cached photo goes
			// through the same preview screen as picked images.
			CameraTool cameraTool = CameraTool.getInstance(this);
			cameraTool.onActivityResult(requestCode, resultCode, data);
			String cachePath = cameraTool.getCachePath();
			ArrayList<String> pathList = new ArrayList<String>();
			pathList.add(cachePath);
			Intent intent = new Intent(this, SelectOnePictureActivity.class);
			intent.putStringArrayListExtra("Urilist", pathList);
			startActivityForResult(intent, 1010);
			return;
		}
		if (requestCode == DING_WORK_REQUEST && resultCode == 5555) {
			if (mList != null) {
				mList.invalidateViews();
			}
		}
		// 选择文件后上传并发送附件
		if (requestCode == ActivityUtil.REQUEST_CODE_FILE && data != null) {
			// A picked file is uploaded, registered through sendChatPhotoRequest, and sent as an
			// attachment whose extra is {"fileid":"...","fileSize":"<bytes>"}. A file of length 0
			// stops here with a toast.
			try {
				final String path = FileUtils.getPath(this, data.getData());
				if (new File(path).length() == 0) {
					ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.share_faile));
					return;
				}
				EMobileTask.doAsyncProgress(this, null, getString(R.string.uploading), new NewCallable<String>() {
					@Override
					public String call(CustomMultipartEntity customMultipartEntity) throws Exception {
						try {
							JSONObject json = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), path, ConversationActivity.this, customMultipartEntity);
							JSONArray jsonArray = json.getJSONArray("upload");
							if (jsonArray.length() >= 1) {
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String uploadKey = ActivityUtil.getDataFromJson(jsonObject, "uploadKey");
								String fileName = ActivityUtil.getDataFromJson(jsonObject, "fileName");
								JSONObject jsonObject1 = EMobileHttpClientData.sendChatPhotoRequest(mConversationType, Constants.contactItem.id, fileName, uploadKey, targetId, EMobileApplication.currentConversationMembers);
								String result = JSonUtil.getString(jsonObject1, "result");
								if ("success".equals(result)) {
									String mailfileid = JSonUtil.getString(jsonObject1, "imagefileid");
									if (!StringUtil.isEmpty(mailfileid)) {
										String fileid = "{\"fileid\":" + "\"" + mailfileid + "\"" + ",\"fileSize\":\"" + new File(path).length() + "\"}";
										return fileid;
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
					public void onCallback(String uploadKey) {
						// A null key means the upload or registration failed, so only the failure
						// toast shows.
						if (StringUtil.isEmpty(uploadKey)) {
							ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.upload_failure));
							return;
						}
						AttachmentDownLoadMsg content = new AttachmentDownLoadMsg();
						content.setContent(FileUtils.getFileName(path));
						content.setExtra(uploadKey);
						RongIM.getInstance().sendMessage(mConversationType, targetId, content, getString(R.string.appendix), null, new RongIMClient.SendMessageCallback() {
									@Override
									public void onSuccess(Integer integer) {
										ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.send_success));
									}

									@Override
									public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
									}
								},
								new ResultCallback<Message>() {
									@Override
									public void onSuccess(Message message) {
									}

									@Override
									public void onError(ErrorCode errorCode) {
									}
								});
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
					}
				}, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 分享客户
		if (requestCode == 2345) {
			// Customer sharing: for each selected customer the server is asked to grant access to
			// the conversation's members, and only a trimmed "1" reply leads to a share message
			// with sharetype "crm"; other replies toast on the UI thread.
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			final ArrayList<Map<String, String>> selectedList = EMobileApplication.mApplication1.getSelectedList();
			EMobileTask.doAsync(this, null, getString(R.string.is_sharing), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					if (selectedList != null) {
						final Gson gson = new Gson();
						if (mConversationType == Conversation.ConversationType.DISCUSSION) {
							// For discussions the member list arrives in a callback, so the
							// per-customer requests run on a new thread started from it.
							RongIM.getInstance().getDiscussion(targetId, new ResultCallback<Discussion>() {
								@Override
								public void onSuccess(Discussion discussion) {
									final StringBuilder userids = new StringBuilder();
									List<String> memberUserIds = ActivityUtil.getMemberUserIds(discussion.getMemberIdList(),
											discussion.getCreatorId());
									for (int i = 0; i < memberUserIds.size(); i++) {
										userids.append(memberUserIds.get(i));
										if (i < memberUserIds.size() - 1) {
											userids.append(",");
										}
									}
									final EMobileHttpClient httpClient = EMobileHttpClient.getInstance(ConversationActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											for (Map<String, String> item : selectedList) {
												CustomShareMessage shareMessage = new CustomShareMessage();
												shareMessage.setContent(item.get("show1"));
												Map<String, String> extraMap = new HashMap<String, String>();
												extraMap.put("shareid", item.get("id"));
												extraMap.put("sharetype", "crm");
												shareMessage.setExtra(gson.toJson(extraMap));
												String url = Constants.serverAdd.replace("client.do", "")
														+ "mobile/plugin/crm/CrmServiceForMobile.jsp?cid="
														+ item.get("id") + "&uid=" + userids.toString();
												try {
													String result = httpClient.get(url);
													if (StringUtil.isNotEmpty(result.trim()) && "1".equals(result.trim())) {
														RongIM.getInstance().sendMessage(mConversationType, targetId, shareMessage, null,
																null, new RongIMClient.SendMessageCallback() {
																	@Override
																	public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
																	}

																	@Override
																	public void onSuccess(Integer integer) {
																	}
																});
														continue;
													}
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															DisplayToast("添加权限失败！");
														}
													});
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}).start();
								}

								@Override
								public void onError(ErrorCode errorCode) {
								}
							});
						} else {
							// For private chats the only grantee is the peer id before '|'.
							int startindex = targetId.indexOf("|");
							String strID = targetId.substring(0, startindex);
							EMobileHttpClient httpClient = EMobileHttpClient.getInstance(ConversationActivity.this);
							for (Map<String, String> item : selectedList) {
								CustomShareMessage shareMessage = new CustomShareMessage();
								shareMessage.setContent(item.get("show1"));
								Map<String, String> extraMap = new HashMap<String, String>();
								extraMap.put("shareid", item.get("id"));
								extraMap.put("sharetype", "crm");
								shareMessage.setExtra(gson.toJson(extraMap));
								String url = Constants.serverAdd.replace("client.do", "")
										+ "mobile/plugin/crm/CrmServiceForMobile.jsp?cid=" + item.get("id")
										+ "&uid=" + strID;
								try {
									String result = httpClient.get(url);
									if (StringUtil.isNotEmpty(result.trim()) && "1".equals(result.trim())) {
										RongIM.getInstance().sendMessage(mConversationType, targetId, shareMessage, null, null,
												new RongIMClient.SendMessageCallback() {
													@Override
													public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
													}

													@Override
													public void onSuccess(Integer integer) {
													}
												});
										continue;
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DisplayToast("添加权限失败！");
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The shared selection is cleared once the requests have been started.
						EMobileApplication.mApplication1.setSelectedList(null);
					}
					return null;
				}
			}, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean pCallbackValue) {
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception e) {
				}
			}, false, true);
		}
		// 创建投票后发送投票消息
		if (data != null && requestCode == 12345 && resultCode == 5678) {
			// A created vote (request 12345, result 5678) is sent as a vote message with id,
			// deadline, icon and share title in its extra; onSend then adds msg_id and stores it
			// as a vote notice. A failed send shows a toast.
			String voteid = data.getStringExtra("voteid");
			String theme = data.getStringExtra("theme");
			String endtime = data.getStringExtra("endtime");
			String imageid = data.getStringExtra("imageid");
			String sharetitle = data.getStringExtra("sharetitle");
			VoteMessage voteMessage = new VoteMessage();
			voteMessage.setContent(theme);
			try {
				JSONObject j_json = new JSONObject();
				j_json.put("shareid", voteid);
				j_json.put("sharetype", "vote");
				j_json.put("voteDeadline", endtime);
				j_json.put("iconid", imageid);
				j_json.put("sharetitle", sharetitle);
				voteMessage.setExtra(j_json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			RongIM.getInstance().sendMessage(mConversationType, targetId, voteMessage, "", "", new RongIMClient.SendMessageCallback() {
				@Override
				public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					DisplayToast("创建投票失败");
				}

				@Override
				public void onSuccess(Integer integer) {
				}
			});
		}
	}

	private class UnReadCountBroadeCast extends BroadcastReceiver {

		/**
		 * Updates the back-button badge from "totalUnreadCount", except in micro-chats.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (StringUtil.isNotEmpty(targetId)
					&& !targetId.endsWith("|private")) {
				int unReadCount = intent.getIntExtra("totalUnreadCount", 0);
				if (top_back != null) {
					ActivityUtil.setUnReadUI(unReadCount, top_back, ConversationActivity.this);
				}
			}
		}

	}

	// 自定义dingwork接受器
	public class DingUpdateBroadeCast extends BroadcastReceiver {

		/**
		 * Redraws rows for ding or read-status changes; mList is null if onCreate redirected
		 * before finding it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mList != null){
				mList.invalidateViews();
			}
		}

	}

	class newNoticeBroadcastReceiver extends BroadcastReceiver {

		/**
		 * A red icon flags new notices; isRedTip lets the notice click restore the normal icon.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			hasUnreadNotice = EMobileApplication.mPref.getBoolean(
					"HasUnreadNotice", false);

			if (hasUnreadNotice) {// 有新通知的时候显示图标
				Drawable drawable = getResources().getDrawable(
						R.drawable.new_notice_red);
				iv_notice.setImageDrawable(drawable);
				isRedTip = true;
			}
		}

	}

	private class ShakeMsgBroadCast extends BroadcastReceiver{

		/**
		 * Shakes the screen only for broadcasts naming this conversation; with a status bar the
		 * animation runs on group, otherwise on the conversation root.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String s_targetId = intent.getStringExtra("shake_targetId");
					if (StringUtil.isNotEmpty(s_targetId) && s_targetId.equals(targetId)){
						Animation animation= AnimationUtils.loadAnimation(ConversationActivity.this, R.anim.cycleanim);
						if (canUseStatueBar()) {
							group.startAnimation(animation);
						} else {
							findViewById(R.id.ll_conversation).startAnimation(animation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 广播接收器
	class EditSuccessBroadCastReceiver extends BroadcastReceiver {
		/**
		 * The new title is also stored in chattitle, so the settings screen opened from the menu
		 * gets the updated name.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// 修改成功后的标题
			String newTitle = intent.getStringExtra("newTitle");
			chattitle = newTitle;
			// 设置标题
			title.setText(newTitle);
		}
	}

	/**
	 * Opens conversation settings through a conversationSetting URI under the app's package,
	 * carrying the type as a path segment and targetId and title as query parameters.
	 */
	private class MenuOnClickListener implements OnClickListener {
		private static JoinPoint.StaticPart ajc$tjp_0 = null;

		static {
			ajc$preClinit();
		}

		private static void ajc$preClinit() {
			Factory factory = new Factory("ConversationActivity.java",MenuOnClickListener.class);
			ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1","onClick", "com.calvivik.view.ConversationActivity$MenuOnClickListener","android.view.View", "v", "", "void"),2863);
		}

		@Override
		public void onClick(View v) {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this,v);
			try {

				if (!TextUtils.isEmpty(targetId)) {
					Uri uri = Uri.parse(
							"ecology://"
									+ getApplicationInfo().packageName)
							.buildUpon()
							.appendPath("conversationSetting")
							.appendPath(mConversationType.getName())
							.appendQueryParameter("targetId", targetId)
							.appendQueryParameter("title", chattitle)
							.build();

					Intent intent = new Intent(ConversationActivity.this,
							ConversationSettingActivity.class);

					intent.setData(uri);
					startActivity(intent);
				} else if (!TextUtils.isEmpty(targetIds)) {


					// Without targetId, the id is read from the first fragment's URI; if it is
					// still empty, the toast reports the create failure.
					UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
					Uri uri = fragment.getUri();
					targetId = fragment.getUri().getQueryParameter("targetId");

					if (!TextUtils.isEmpty(targetId)) {
						Uri uri1 = Uri.parse(
								"ecology://"
										+ getApplicationInfo().packageName)
								.buildUpon()
								.appendPath("conversationSetting")
								.appendPath(mConversationType.getName())
								.appendQueryParameter("targetId", targetId)
								.appendQueryParameter("title", chattitle)
								.build();

						Intent intent = new Intent(ConversationActivity.this,
								ConversationSettingActivity.class);

						intent.setData(uri1);
						startActivity(intent);


					} else {
						ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.create_failure));
					}
				}
			} finally {
				EventTrack.aspectOf().onClickAspectj(joinPoint);
			}
		}

	}

	/**
	 * Whether local vote rows exist for this conversation; set by initUnreadNoticeData's
	 * background task and passed to the notice history screen.
	 */
	private boolean hasVoteData = false;

	/**
	 * 新公告提示数据请求及界面显示
	 */
	private void initUnreadNoticeData() {
		// Returns early only when the banner is flagged open but no unread notice is flagged.
		if (!hasUnreadNotice && isShowPop) {
			return;
		}
		vp_unread_notice = (ViewPager) findViewById(R.id.vp_unread_notice); // 公告条目
		final LinearLayout ll_unread_img_tip = (LinearLayout) findViewById(R.id.ll_unread_img_tip); // 位置条目
		// Old indicator dots are removed because each load rebuilds pages and dots from scratch.
		ll_unread_img_tip.removeAllViews();
		final List<View> views = new ArrayList<View>(); // 公告页面集合
		final List<PublicNoticeInfo> ListNotices = new ArrayList<PublicNoticeInfo>(); // 公告
		EMobileTask.doAsync(this, null, null, new Callable<ArrayList<Map<String, String>>>() {

					@Override
					public ArrayList<Map<String, String>> call()
							throws Exception {
						// Background part: decides hasVoteData, then with the banner closed
						// updates read status and loads all notices, or with it open loads unread
						// ones (status "0"), sets unreadTag and updates read status. Both paths
						// merge votes in through setNoticeAndVoteData.
						ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
						// 获取投票信
						ArrayList<Map<String, String>> voteData = SQLTransaction.getInstance().getVoteData(targetId);
						// 根据是否有投票记录设置查看历史文件的时候，投票这个按钮是否可点
						if (voteData != null && voteData.size()>0) {
							hasVoteData=true;
						}else {
							hasVoteData=false;
						}
						if (!isShowPop) {
							SQLTransaction.getInstance().UpdateReadStatus(
									targetId, null, "0");
							// 获取全部公告
							ArrayList<Map<String, String>> noticeData = SQLTransaction
									.getInstance().getPublicNoticeData(targetId);
							setNoticeAndVoteData(targetId, voteData, noticeData,
									resultList);
						} else {
							// 获取未读取公告信息
							ArrayList<Map<String, String>> unreadData = SQLTransaction
									.getInstance().queryUnreadPublicNotice(
											targetId, "0");
							setNoticeAndVoteData(targetId, voteData, unreadData,
									resultList);
							unreadTag=true;
							// 在设置数据表
							SQLTransaction.getInstance().UpdateReadStatus(
									targetId, null, "0");

						}
						return resultList;
					}
				},
				new Callback<ArrayList<Map<String, String>>>() {

					@Override
					public void onCallback(
							ArrayList<Map<String, String>> result) {
						if (null == result && result.size() == 0) {
							return;
						}

						// 设置数据
						for (Map<String, String> item : result) {
							// Each row becomes a PublicNoticeInfo: text, sender, formatted date,
							// row id, and extral as the vote flag.
							PublicNoticeInfo pubNotice = new PublicNoticeInfo();
							pubNotice.content = item.get("msgContent");
							pubNotice.sendId = item.get("sendId");
							pubNotice.sendTime = CalUtil.getYMData(item
									.get("sendTime"));
							pubNotice.noticeId = item.get("recodeId");
							pubNotice.extra1tag = item.get("extral");
							ListNotices.add(pubNotice);
						}
						if (ListNotices.size() > 0) {
							// 创建公告
							if (ListNotices.size() <= 5) {
								// Up to five rows give one page each; above five, the first six
								// become pages. Example: eight rows give six pages.
								for (int i = 0; i < ListNotices.size(); i++) {

									View view = View
											.inflate(
													ConversationActivity.this,
													R.layout.notice_viewpager_item,
													null);
									TextView title = (TextView) view
											.findViewById(R.id.title);
									TextView tv_style = (TextView) view
											.findViewById(R.id.tv_style);
									PublicNoticeInfo pni = ListNotices.get(i);
									// extra1tag "1" labels the page as a vote, anything else as a
									// notice.
									if ("1".equals(pni.extra1tag)) {
										tv_style.setText(getString(R.string.tou_piao));
									} else {
										tv_style.setText(getString(R.string.notice));
									}
									// 获取正文信息
									title.setText(ListNotices.get(i).content
											.toString());
									// Web links in the notice text become clickable.
									title.setAutoLinkMask(Linkify.WEB_URLS);
									title.setMovementMethod(LinkMovementMethod
											.getInstance());
									TextView user_time = (TextView) view
											.findViewById(R.id.user_time);
									user_time.setText(SQLTransaction
											.getInstance()
											.queryNameByID(
													ListNotices.get(i).sendId)
											+ " "
											+ getResources().getString(
													R.string.published_in)
											+ "  "
											+ CalUtil
													.transTimeStr(ListNotices
															.get(i).sendTime));

									views.add(view);
								}
							} else {// 条目超过5条，只显示前6条
								for (int i = 0; i < 6; i++) {
									View view = View
											.inflate(
													ConversationActivity.this,
													R.layout.notice_viewpager_item,
													null);
									TextView title = (TextView) view
											.findViewById(R.id.title);
									TextView tv_style = (TextView) view
											.findViewById(R.id.tv_style);
									PublicNoticeInfo pni = ListNotices.get(i);
									if ("1".equals(pni.extra1tag)) {
										tv_style.setText(getString(R.string.tou_piao));
									} else {
										tv_style.setText(getString(R.string.notice));
									}

									// 获取正文信息
									title.setText(ListNotices.get(i).content
											.toString());
									title.setAutoLinkMask(Linkify.WEB_URLS);
									title.setMovementMethod(LinkMovementMethod
											.getInstance());
									TextView user_time = (TextView) view
											.findViewById(R.id.user_time);
									user_time.setText(SQLTransaction
											.getInstance()
											.queryNameByID(
													ListNotices.get(i).sendId)
											+ " "
											+ getResources().getString(
													R.string.published_in)
											+ "  "
											+ CalUtil
													.transTimeStr(ListNotices
															.get(i).sendTime));

									views.add(view);
								}

							}

							// 创建位置
							WindowManager.LayoutParams params = new WindowManager.LayoutParams(
									20,
									WindowManager.LayoutParams.WRAP_CONTENT);

							// One indicator dot per page, the first marked selected.
							for (int i = 0; i < views.size(); i++) {
								ImageView img_tip = new ImageView(
										ConversationActivity.this);
								img_tip.setLayoutParams(params);
								if (i == 0) {
									img_tip.setImageResource(R.drawable.notice_img_tip_select);
								} else {
									img_tip.setImageResource(R.drawable.notice_img_tip_unselect);
								}
								ll_unread_img_tip.addView(img_tip);
							}

							vp_unread_notice
									.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

										@Override
										public void onPageScrollStateChanged(
                                                int arg0) {

										}

										@Override
										public void onPageScrolled(int arg0,
                                                                   float arg1, int arg2) {

										}

										@Override
										public void onPageSelected(
                                                int position) {
											// Moves the selected dot to the shown page; after an
											// unread load, each page change updates the read
											// status again.
											for (int i = 0; i < ll_unread_img_tip
													.getChildCount(); i++) {
												if (i == position) {
													((ImageView) ll_unread_img_tip
															.getChildAt(position))
															.setImageResource(R.drawable.notice_img_tip_select);
												} else {
													((ImageView) ll_unread_img_tip
															.getChildAt(i))
															.setImageResource(R.drawable.notice_img_tip_unselect);
												}
											}
											if(unreadTag){
												// 在设置数据表
												SQLTransaction.getInstance().UpdateReadStatus(targetId, null, "0");
											}

										}
									});

							// Pages are prebuilt views; instantiateItem adds one to the pager and
							// wires its body and title to the history screen, and destroyItem
							// removes it.
							vp_unread_notice.setAdapter(new PagerAdapter() {

								@Override
								public boolean isViewFromObject(View arg0,
										Object arg1) {
									return arg0 == arg1;
								}

								@Override
								public int getCount() {
									return views.size();
								}

								@Override
								public void destroyItem(ViewGroup container,
										int position, Object object) {
									container.removeView(views.get(position));
								}

								@Override
								public Object instantiateItem(
										ViewGroup container, final int position) {
									container.addView(views.get(position));
									views.get(position).findViewById(R.id.rl_notice_parent)
											.setOnClickListener(
													new OnClickListener() {
														private static JoinPoint.StaticPart ajc$tjp_0 = null;

														static {
															ajc$preClinit();
														}

														private static void ajc$preClinit() {
															Factory factory = new Factory(
																	"ConversationActivity.java",
																	ConversationActivity.class);
															ajc$tjp_0 = factory
																	.makeSJP("method-execution",
																				factory.makeMethodSig("1",
																						"onClick",
																						"com.calvivik.view.ConversationActivity$29$2$1",
																						"android.view.View",
																						"v", "", "void"), 2237);
														}

														@Override
														public void onClick(
                                                                View v) {
															JoinPoint joinPoint = Factory
																	.makeJP(
																			ajc$tjp_0,
																			this,
																			this, v);
															try {
																// Opening a page clears the unread-notice flag and
																// starts the history screen with the page position,
																// target, category "6", tab index 1 for votes or 0
																// for notices, and hasVoteData.
																EMobileApplication.mPref
																		.edit()
																		.putBoolean(
																				"HasUnreadNotice",
                                                                                false)
																		.commit();
																Intent intent = new Intent(
																		ConversationActivity.this,
																		NoticeAndVoteMessageActivity.class);
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																intent.putExtra(
																		"position",
																		position);
																intent.putExtra(
																		"targetId",
																		targetId);
																intent.putExtra(
																		"categoryId",
																		"6");
																intent.putExtra(
																		"title",
																		getString(R.string.Historical_announcement));
																if ("1".equals(ListNotices.get(
																		position).extra1tag)) {
																	intent.putExtra(
																			"index",
                                                                            1);
																} else {
																	intent.putExtra(
																			"index",
                                                                            0);
																}
																intent.putExtra("hasVoteData", hasVoteData);
																startActivity(intent);
															} finally {
																EventTrack
																		.aspectOf()
																		.onClickAspectj(
																				joinPoint);
															}
														}
													});
									// The title gets the same listener as the page body.
									views.get(position).findViewById(R.id.title)
											.setOnClickListener(
													new OnClickListener() {

														private static JoinPoint.StaticPart ajc$tjp_0 = null;

														static {
															ajc$preClinit();
														}

														private static void ajc$preClinit() {
															Factory factory = new Factory(
																	"ConversationActivity.java",
																	ConversationActivity.class);
															ajc$tjp_0 = factory
																	.makeSJP("method-execution",
																				factory.makeMethodSig("1",
																						"onClick",
																						"com.calvivik.view.ConversationActivity$29$2$2",
																						"android.view.View",
																						"v", "", "void"), 2261);
														}

														@Override
														public void onClick(
                                                                View v) {
															JoinPoint joinPoint = Factory
																	.makeJP(
																			ajc$tjp_0,
																			this,
																			this, v);
															try {
																EMobileApplication.mPref
																		.edit()
																		.putBoolean(
																				"HasUnreadNotice",
                                                                                false)
																		.commit();
																Intent intent = new Intent(
																		ConversationActivity.this,
																		NoticeAndVoteMessageActivity.class);
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																intent.putExtra(
																		"position",
																		position);
																intent.putExtra(
																		"targetId",
																		targetId);
																intent.putExtra(
																		"categoryId",
																		"6");
																intent.putExtra(
																		"title",
																		getString(R.string.Historical_announcement));
																if ("1".equals(ListNotices.get(
																		position).extra1tag)) {
																	intent.putExtra(
																			"index",
                                                                            1);
																} else {
																	intent.putExtra(
																			"index",
                                                                            0);
																}
																intent.putExtra("hasVoteData", hasVoteData);
																startActivity(intent);
															} finally {
																EventTrack
																		.aspectOf()
																		.onClickAspectj(
																				joinPoint);
															}
														}
													});
									return views.get(position);
								}

							});
							unRead_Notice_Page.setVisibility(View.VISIBLE);
							isShowPop = true;
						} else { // 没有公告的情况
							// No rows: a user-opened banner (isShowPop false) shows one "no
							// announcement" page, while an automatic open just hides the banner.
							unRead_Notice_Page.setVisibility(View.GONE);
							if (!isShowPop) {
								View child = View.inflate(
										ConversationActivity.this,
										R.layout.notice_history_tip_layout,
										null);
								TextView tv_history_tip = (TextView) child
										.findViewById(R.id.tv_history_tip);
								tv_history_tip
										.setText(R.string.no_announcement_msg);
								views.add(child);
								vp_unread_notice
										.setAdapter(new PagerAdapter() {

											@Override
											public boolean isViewFromObject(
                                                    View arg0, Object arg1) {
												return arg0 == arg1;
											}

											@Override
											public int getCount() {
												return views.size();
											}

											@Override
											public void destroyItem(
                                                    ViewGroup container,
                                                    int position, Object object) {
												container
														.removeView(views
																.get(position));
											}

											@Override
											public Object instantiateItem(
                                                    ViewGroup container,
                                                    int position) {
												container.addView(views
														.get(position));
												return views.get(position);
											}

										});
								unRead_Notice_Page.setVisibility(View.VISIBLE);
								isShowPop = true;
							} else {
								unRead_Notice_Page.setVisibility(View.GONE);
								isShowPop = false;
							}
						}
					}
				});
	}

	/**
	 * 设置公告投票混合数据，以发布时间倒排展示。
	 * 
	 * @param targetId
	 * @param voteData
	 * @param noticeData
	 * @param resultList
	 */
	private void setNoticeAndVoteData(String targetId,
			ArrayList<Map<String, String>> voteData,
			ArrayList<Map<String, String>> noticeData,
			ArrayList<Map<String, String>> resultList) {
		// Merges votes and notices into at most six entries. With five or more notices, only the
		// first five are walked and the newest vote is inserted once before the first notice not
		// newer than it. Example: notices at 50,40,30,20,10 and vote 35 give 50,40,vote,30,20,10.
		if (voteData.size() > 0 && noticeData.size() > 0) {
			if (noticeData.size() >= 5) {
				Map<String, String> voteMap = voteData.get(0);
				String voteTime = voteMap.get("sendTime");
				for (int i = 0; i < 5; i++) {
					Map<String, String> noticeMap = noticeData.get(i);
					String noticeTime = noticeMap.get("sendTime");
					noticeTime = CalUtil.date2TimeStamp(noticeTime);
					String voteStamp = CalUtil.date2TimeStamp(voteTime);
					if (Integer.parseInt(noticeTime) > Integer
							.parseInt(voteStamp)) {
						resultList.add(noticeMap);
					} else {
						if (resultList.contains(voteMap)) {
							resultList.add(noticeMap);
						} else {
							resultList.add(voteMap);
							resultList.add(noticeMap);
						}
					}
				}

			} else {
				// Fewer than five notices leave 6 - n slots for votes. Example: 3 notices and 5
				// votes add the first 3 votes; the result is then sorted newest first.
				int temp = 6 - noticeData.size();
				if (voteData.size() > temp) {
					resultList.addAll(noticeData);
					for (int i = 0; i < temp; i++) {
						resultList.add(voteData.get(i));
					}
				} else {
					resultList.addAll(noticeData);
					resultList.addAll(voteData);
				}
				Collections.sort(resultList,
						new Comparator<Map<String, String>>() {
							// Times that don't parse count as 0, so those rows sort last.
							int getTime(Map<String, String> map) {
								try {
									String sendTime = map.get("sendTime");
									sendTime = CalUtil.date2TimeStamp(sendTime);
									int t = Integer.parseInt(sendTime);
									return t;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return 0;
							}

							@Override
							public int compare(Map<String, String> map1,
									Map<String, String> map2) {
								if (getTime(map2) > getTime(map1)) {
									return 1;
								}
								if (getTime(map2) < getTime(map1)) {
									return -1;
								}
								return 0;
							}
						});
			}
		} else if (voteData.size() > 0) {
			// With only one kind present, its rows are added in stored order and not sorted.
			resultList.addAll(voteData);
		} else if (noticeData.size() > 0) {
			resultList.addAll(noticeData);
		}
	}

	/**
	 * Writes the MsgReadStatus row for a sent message on a background task. The row keeps
	 * conversation_id, msg_only_uuid, msg_send_id and msg_reciver_ids, a JSON array of the
	 * receivers' full ids.
	 */
	public void setSaveData(final String msg_uuid_id,final String targetid,final ConversationType conversationType){

		EMobileTask.doAsync(ConversationActivity.this, null, null, new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				// A private chat's only receiver is the target itself.
				if (conversationType== Conversation.ConversationType.PRIVATE) {
					memberIdList=new ArrayList<String>();
					memberIdList.add(targetid);
				} else {
					// 获取讨论列表
					RongIM.getInstance().getDiscussion(targetid,new ResultCallback<Discussion>() {
						// For discussions the members arrive in this callback, which drops the
						// sender's own "id|ryudid" entry and writes its own row. Example:
						// ["7|r","12|r"] with own id 7 and ryudid "r" stores ["12|r"].
						@Override
						public void onSuccess(Discussion discussion) {
							memberIdList= discussion.getMemberIdList();
							Gson gs=new Gson();
							String ryudid = EMobileApplication.mPref.getString("ryudid", "");
							memberIdList.remove(Constants.contactItem.id+"|"+ryudid);
							String sender_ids=gs.toJson(memberIdList);
							Map<String, String> p_Map=new HashMap<String, String>();
							p_Map.put("conversation_id",targetid);
							p_Map.put("msg_only_uuid",msg_uuid_id);
							p_Map.put("msg_send_id", Constants.contactItem.id);
							p_Map.put("msg_reciver_ids",sender_ids);
							EM_DBHelper
									.getEMDBHelper()
									.getSQLDatabase()
									.beginTransactionNonExclusive();
							EM_DBHelper.getEMDBHelper().insert("MsgReadStatus", p_Map);
							EM_DBHelper
									.getEMDBHelper()
									.getSQLDatabase()
									.setTransactionSuccessful();
							EM_DBHelper
									.getEMDBHelper()
									.getSQLDatabase()
									.endTransaction();

							if(mList!=null){
								mList.invalidateViews();//刷新消息列表
							}
						}
						@Override
						public void onError(ErrorCode errorCode) {
						}
					});
				}

				// The code below runs at once with whatever memberIdList holds at this point; null
				// returns false and writes nothing here.
				if (memberIdList == null) {
					return false;
				}

				Gson gs=new Gson();
				String ryudid = EMobileApplication.mPref.getString("ryudid", "");
				if (conversationType== Conversation.ConversationType.DISCUSSION) {
					memberIdList.remove(Constants.contactItem.id+"|"+ryudid);
				}
				String sender_ids=gs.toJson(memberIdList);
				Map<String, String> p_Map=new HashMap<String, String>();
				p_Map.put("conversation_id",targetid);
				p_Map.put("msg_only_uuid",msg_uuid_id);
				p_Map.put("msg_send_id", Constants.contactItem.id);
				p_Map.put("msg_reciver_ids",sender_ids);
				EM_DBHelper
						.getEMDBHelper()
						.getSQLDatabase()
						.beginTransactionNonExclusive();
				EM_DBHelper.getEMDBHelper().insert("MsgReadStatus", p_Map);
				EM_DBHelper
						.getEMDBHelper()
						.getSQLDatabase()
						.setTransactionSuccessful();
				EM_DBHelper
						.getEMDBHelper()
						.getSQLDatabase()
						.endTransaction();
				return  true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				// True means a row was written, so the list redraws to show read state.
				if(pCallbackValue&&mList!=null){
					mList.invalidateViews();//刷新消息列表
				}
			}
		});
	}

	/**
	 * Builds the extra JSON by string concatenation in one of eight shapes: micro-chat adds
	 * "isPrivate":"1", isCustShareMsg adds "bubblecolor", and a non-empty msg_at_userid adds that
	 * key. receiverids and countids are always present, and a null value is written as the text
	 * null. Example: {"msg_id":"u1","receiverids":"12,7","countids":""}.
	 */
	public String setJsonStr(String msg_uuid_id, String msg_at_userid,String m_reciver_ids,boolean isCustShareMsg,String countids) {

		String bubbleColor = "";
		try {
			SharedPreferences sp = EMobileApplication.mPref;
			// The bubble-colour key is prefixed with the server and user string, so each account
			// keeps its own; a read failure leaves it "".
			bubbleColor = sp.getString(ActivityUtil.getServerAndUserString() + "bubblecolor", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer json = new StringBuffer();
		if (StringUtil.isEmpty(msg_at_userid)) {
			if (isMiConversation) { // 微聊会话

				if (isCustShareMsg) { // 附带气泡颜色
					json.append("{\"msg_id\":"
							+ "\""
							+ msg_uuid_id
							+ "\""
							+ ","
							+ "\"isPrivate\":\"1\","
							+ "\"bubblecolor\":\""
							+ bubbleColor
							+ "\","
							+ "\"receiverids\":\""
							+ m_reciver_ids
							+ "\""
							+ ","
							+"\"countids\":\"" + countids  + "\""
							+ "}");
				} else {
					json.append("{\"msg_id\":"
							+ "\""
							+ msg_uuid_id
							+ "\""
							+ ","
							+ "\"isPrivate\":\"1\","
							+"\"receiverids\":\""
							+ m_reciver_ids
							+ "\""
							+",\"countids\":\"" + countids  + "\""
							+ "}");
				}

			} else { // 非微聊会话

				if (isCustShareMsg) { // 附带气泡颜色
					json.append("{\"msg_id\":" + "\"" + msg_uuid_id + "\""
							+ ",\"bubblecolor\":\""
							+ bubbleColor
							+ "\","
							+"\"receiverids\":\""
							+ m_reciver_ids
							+ "\""
							+",\"countids\":\"" + countids  + "\""
							+ "}");
				} else {

					json.append("{\"msg_id\":" + "\"" + msg_uuid_id + "\""+"," +"\"receiverids\":\""+ m_reciver_ids	+ "\"" +",\"countids\":\"" + countids  + "\""+ "}");
				}

			}

		} else {
			if (isMiConversation) {
				if (isCustShareMsg) { // 附带气泡颜色
					json.append("{\"msg_id\":"
							+ ""
							+ "\""
							+ msg_uuid_id
							+ "\""
							+ ","
							+ "\"isPrivate\":\"1\","
							+ "\"bubblecolor\":\""
							+ bubbleColor
							+ "\","
							+"\"msg_at_userid\":"
							+ "\""
							+ msg_at_userid
							+ "\""
							+ ","
							+ "\"receiverids\":\""
							+ m_reciver_ids
							+"\",\"countids\":\"" + countids  + "\""
							+ "}");
				} else {
					json.append("{\"msg_id\":" + "\"" + msg_uuid_id + "\"" + ","
							+ "\"isPrivate\":\"1\","
							+"\"msg_at_userid\":" + "\"" + msg_at_userid + "\""
							+",\"receiverids\":\"" + m_reciver_ids + "\""+",\"countids\":\"" + countids  + "\"" + "}");
				}
			} else {
				if (isCustShareMsg) { // 附带气泡颜色
					json.append("{\"msg_id\":" + "\"" + msg_uuid_id + "\""
							+ ",\"bubblecolor\":\""
							+ bubbleColor
							+ "\","
							+"\"msg_at_userid\":"
							+ "\""
							+ msg_at_userid
							+ "\""
							+ ","
							+"\"receiverids\":\""
							+ m_reciver_ids
							+ "\""
							+",\"countids\":\"" + countids  + "\""
							+ "}");
				} else {
					json.append("{\"msg_id\":" + "\"" + msg_uuid_id + "\""
							+","
							+"\"msg_at_userid\":"
							+ "\""
							+ msg_at_userid
							+ "\""
							+ ",\"receiverids\":\"" + m_reciver_ids +"\"" + ",\"countids\":\"" + countids  + "\"" + "}");
				}
			}
		}

		return json.toString();
	}

	/**
	 * Shares picked workflows (flag true) or documents (false): a background pass asks for share
	 * permission per item and builds messages for the granted ones, then the callback sends them.
	 */
	@SuppressWarnings("unchecked")
	public void addShareMsgRecord(final boolean selectFlowOrDoc,final ArrayList<Map<String, String>> selectOrders){
		EMobileTask.doAsync(this, null,getString(R.string.is_sharing), new Callable<List<CustomShareMessage>>() {


			@Override
			public List<CustomShareMessage> call() throws Exception {
				List<CustomShareMessage> shareMessages=new ArrayList<CustomShareMessage>();
				// For discussions the receivers are all member ids and the share target is the
				// discussion; for private chats they are the sender's and peer's ids, and the
				// share target stays null.
				String receiverIds = null;
				String shareTargetId = null;
				// 获取接收者
				if(selectFlowOrDoc){


					if (mConversationType == Conversation.ConversationType.DISCUSSION) {
						final String targetid=targetId;
						shareTargetId = targetid;
						// The member list arrives in an async callback, which this waits for. If the
						// lookup failed, receiverIds stays null.
						String userids = ActivityUtil.discussionMemberIds(targetid);
						if (StringUtil.isNotEmpty(userids)) {
							receiverIds = userids;
						}

					} else {
						int startindex = targetId.indexOf("|");
						 String strID = targetId.substring(0, startindex);
						receiverIds = Constants.contactItem.id + "," + strID;
					}
		
					// Each item's "id" becomes shareid in the extra and its "show1" becomes the
					// message text.
					for(int i=0;i<selectOrders.size();i++) {
                        final Map<String, String> item= selectOrders.get(i);
						String requsetID = item.get("id");
						String requestTitle = item.get("show1");
						CustomShareMessage workflowShareMessage = new CustomShareMessage();

						// "0" requests workflow permission and "1" document permission;
						// canShareMsg holds only the latest answer.
						canShareMsg = ActivityUtil.setSharePermissionRequest(
								"0", requsetID, shareTargetId, receiverIds); // "1"表示文档权限，"0表示工作流
						// 扩展字段保存id
						StringBuffer sb = new StringBuffer();
						sb.append("{" + "\"shareid\":\"" + requsetID
								+ "\",\"sharetype\":\"workflow\"}");
						workflowShareMessage.setContent(requestTitle);
						workflowShareMessage.setExtra(sb.toString());
						// A denied item posts a failure toast through the handler: no number when
						// only one item was picked, otherwise its 1-based place, e.g. the second
						// item gives "2".
						if (canShareMsg) {
                            shareMessages.add(workflowShareMessage);
						} else {
							if (selectOrders.size() == 1) {
                                setUIProgressToast(null); // 分享失败
							} else {
                                setUIProgressToast("" + (i+1)); // 第i+1个分享失败
							}
						}
					}
				} else { 

					if (mConversationType == Conversation.ConversationType.DISCUSSION) {
						final String targetid=targetId;
						shareTargetId = targetid;
						String userids = ActivityUtil.discussionMemberIds(targetid);
						if (StringUtil.isNotEmpty(userids)) {
							receiverIds = userids;
						}

		} else {
						int startindex = targetId.indexOf("|");
						String strID = targetId.substring(0, startindex);
						receiverIds = Constants.contactItem.id + "," + strID;
					}
					for(int i=0;i<selectOrders.size();i++) {
                        final Map<String, String> item= selectOrders.get(i);
						String requsetID = item.get("id");
						String requestTitle = item.get("show1");
						CustomShareMessage workflowShareMessage = new CustomShareMessage();

						canShareMsg = ActivityUtil.setSharePermissionRequest(
								"1", requsetID, shareTargetId, receiverIds); // "1"表示文档权限，"0表示工作流
						// 扩展字段保存id
						StringBuffer sb = new StringBuffer();
						sb.append("{" + "\"shareid\":\"" + requsetID
								+ "\",\"sharetype\":\"doc\"}");
						workflowShareMessage.setContent(requestTitle);
						workflowShareMessage.setExtra(sb.toString());
						if (canShareMsg) {
                            shareMessages.add(workflowShareMessage);
						} else {
							if (selectOrders.size() == 1) {
                                setUIProgressToast(null); // 分享失败
							} else {
                                setUIProgressToast("" + (i + 1)); // 第i+1个分享失败
							}
						}

					}
				}
				return shareMessages;
			}
		}, new Callback<List<CustomShareMessage>>() {
			@Override
			public void onCallback(final List<CustomShareMessage> pCallbackValue) {
				// Sends go through the lower-level RongIM client with the push text "[分享消息]"; with
				// several messages, each toast names the message's place among the granted ones,
				// which can differ from its place in the original pick.
				for (final CustomShareMessage customShareMessage : pCallbackValue) {
					RongIM.getInstance().getRongIMClient().sendMessage(mConversationType, targetId, customShareMessage,
							"[分享消息]", null,
							new SendMessageCallback() {
                                @Override
                                public void onSuccess(Integer s) {
                                    String text = getString(R.string.doc_share_success);
                                    // 存在多个分享时显示具体的第几个分享
                                    if (pCallbackValue.size() > 1) {
                                        int index = pCallbackValue
                                                .indexOf(customShareMessage) + 1;
                                        text = String
                                                .format(
                                                        getString(R.string.share_index_success),
                                                        index);
                                    }
                                    DisplayToast(text);
                                }

                                @Override
                                public void onError(Integer s, ErrorCode code) {
                                    String text = getString(R.string.share_faile);
                                    // 存在多个分享时显示具体的第几个分享
                                    if (pCallbackValue.size() > 1) {
                                        int index = pCallbackValue
                                                .indexOf(customShareMessage) + 1;
                                        text = String
                                                .format(
                                                        getString(R.string.share_index_failed),
                                                        index);
                                    }
                                    DisplayToast(text);
                                }
                            }, new ResultCallback<Message>() {

                                @Override
                                public void onSuccess(Message s) {
                                }

                                @Override
                                public void onError(ErrorCode code) {

                                }
                            });
				}
			}
		},	new Callback<Exception>() {

					@Override
					public void onCallback(Exception e) {

					}
				}, false, true);
	}

	// 多文档分享或者工作流，分享是否成功的提示处理消息
	private void setUIProgressToast(String postion) {
		// Called from the background pass, so the toast is posted to the handler, created on the
		// main thread, instead of being shown directly.
		android.os.Message message = android.os.Message.obtain();
		message.what = SHARE_TO_MSG;
		message.obj = postion;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// A null or empty position shows the generic failure; otherwise the position fills the
			// share_index_failed format.
			switch (msg.what) {
			case SHARE_TO_MSG:
				String postion = (String) msg.obj;
				if (StringUtil.isEmpty(postion)) {
					DisplayToast(getString(R.string.share_faile));
				} else {
					try {
						String text = String.format(
								getString(R.string.share_index_failed),
								postion);
						DisplayToast(text);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
			}
		};
	};
	/**
	 * Comma-separated user ids mentioned in the draft, read by onSend for discussion text and
	 * emptied by onSent.
	 */
	private StringBuffer atSb = new StringBuffer();
	private boolean canShareMsg = false;
	private int starttime = 0;
	/**
	 * Text length before and after the latest edit, compared in afterTextChanged to tell deletion
	 * from insertion.
	 */
	private int beforeTextSize = 0;
	private int afterTextSize = 0;
	/**
	 * Whether the text ended in a space before the latest edit, needed to treat a backspace as
	 * removing a whole mention.
	 */
	private boolean isNullEndBeforDelete = false;
	private List<String> atList = new ArrayList<String>();
	/**
	 * Set by initData; micro-chat mode changes the extra JSON, the menus and portrait clicks.
	 */
	private boolean isMiConversation=false;
	/**
	 * True after the banner loaded unread notices; page changes and closing the banner then update
	 * read status.
	 */
	private boolean unreadTag = false;
	/**
	 * True while the notice icon shows the red new-notice image.
	 */
	private boolean isRedTip = false;

	public String getTargetId(){
		return targetId;
	}
	/**
	 * Same upload-then-register flow as file attachments, plus setVideopath so the message keeps
	 * the local video path; an empty file stops with a toast.
	 */
	private void sendVideo(final String path){
		try{
		if (new File(path).length() == 0) {
			ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.share_faile));
			return;
		}
		EMobileTask.doAsyncProgress(this, null, getString(R.string.uploading), new NewCallable<String>() {
				@Override
				public String call(CustomMultipartEntity customMultipartEntity) throws Exception {
					try {
						JSONObject json = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), path, ConversationActivity.this, customMultipartEntity);
						JSONArray jsonArray = json.getJSONArray("upload");
						if (jsonArray.length() >= 1) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String uploadKey = ActivityUtil.getDataFromJson(jsonObject, "uploadKey");
							String fileName = ActivityUtil.getDataFromJson(jsonObject, "fileName");
							JSONObject jsonObject1 = EMobileHttpClientData.sendChatPhotoRequest(mConversationType, Constants.contactItem.id, fileName, uploadKey, targetId, EMobileApplication.currentConversationMembers);
							String result = JSonUtil.getString(jsonObject1, "result");
							if ("success".equals(result)) {
								String mailfileid = JSonUtil.getString(jsonObject1, "imagefileid");
								if (!StringUtil.isEmpty(mailfileid)) {
									String fileid = "{\"fileid\":" + "\"" + mailfileid + "\"" + ",\"fileSize\":\"" + new File(path).length() + "\"}";
									return fileid;
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}, new com.calvivik.view.task.Callback<String>() {
				@Override
				public void onCallback(String uploadKey) {
						if (StringUtil.isEmpty(uploadKey)) {
							ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.upload_failure));
							return;
						}
						AttachmentDownLoadMsg content = new AttachmentDownLoadMsg();
						content.setContent(FileUtils.getFileName(path));
						content.setExtra(uploadKey);
						content.setVideopath(path);
						RongIM.getInstance().sendMessage(mConversationType, targetId, content, getString(R.string.appendix), null, new RongIMClient.SendMessageCallback() {
									@Override
									public void onSuccess(Integer integer) {
										ActivityUtil.DisplayToast(ConversationActivity.this, getString(R.string.send_success));
									}

									@Override
									public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
									}
								},
								new ResultCallback<Message>() {
									@Override
									public void onSuccess(Message message) {
									}

									@Override
									public void onError(ErrorCode errorCode) {

									}
								});

				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception e) {
				}

			}, false);}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Handles online-status events from the event bus, ignoring micro-chats. ids and statusTypes
	 * are parallel lists; each id plus "|" plus ryudid is compared with targetId, e.g. id "12"
	 * with ryudid "r" matches "12|r". An exception hides the label.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(Event.setUserOnlineStatusEvent event) {
		// targetId can still be empty when the event arrives, so it is read from the intent again.
		if(StringUtil.isEmpty(targetId)) {
			targetId = getIntent().getData().getQueryParameter("targetId");
		}
		if (targetId.endsWith("|private")) {
			return;
		}
		List<String> ids = event.getUserIds();
		List<Constants.onlineStatusType> statusTypes = event.getStatusTypes();
		String ryudid = EMobileApplication.mPref.getString("ryudid", "");
		try {
			for (int i = 0; i < ids.size(); i++) {
				String targetid = ids.get(i) + "|" + ryudid;
				if (targetId.equals(targetid)){
					Constants.onlineStatusType status = statusTypes.get(i);
					if (tv_user_status != null) {
						tv_user_status.setVisibility(View.VISIBLE);
						if (status == Constants.onlineStatusType.ONLINE)
							tv_user_status.setText(getString(R.string.user_status_online));
						else if (status == Constants.onlineStatusType.OFFLINE)
							tv_user_status.setText(getString(R.string.user_status_offline));
						else if (status == Constants.onlineStatusType.AWAY)
							tv_user_status.setText(getString(R.string.user_status_away));
						else if (status == Constants.onlineStatusType.BUSY)
							tv_user_status.setText(getString(R.string.user_status_busy));
						}
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			if (tv_user_status != null) {
				tv_user_status.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Updates only the title view, not chattitle, and does nothing once the activity is finishing
	 * or destroyed.
	 */
	public void refreshChatTitle(String title) {
		if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
			return;
		}
		if (this.title != null) {
			this.title.setText(title);
		}
	}
}
