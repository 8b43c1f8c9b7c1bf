/*
 * Renders chat bubbles for share messages whose extra JSON carries sharetype, shareid and msg_id,
 * and turns taps and long presses on them into screen launches, popup menus and server calls.
 * newView inflates the row and stores a ViewHolder as the view's tag. bindView reads that tag,
 * parses the extra, picks labels, visibility and the left or right bubble drawable from sharetype
 * and message direction, then attaches listeners. Taps go through setOnMessageClickListener to an
 * activity chosen by sharetype; long presses open a popup built by setOnMessageLongClickListener,
 * or by setMiliaoMessageLongClick when the target id ends with "|private". The context saved in
 * newView is used by every later method, and each click handler passes a join point to EventTrack
 * in a finally block.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.rongmessage.CommonTypeMessage;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.google.gson.Gson;
import com.lorsalin.event.EventTrack;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag binds this provider to CustomShareMessage content, so the IM kit uses it to draw and
 * summarise those messages.
 */
@ProviderTag(messageContent = CustomShareMessage.class)
public class CustomShareMsgProvider extends IContainerItemProvider.MessageProvider<CustomShareMessage> {

	/**
	 * Set on every newView call and read by bindView, the popups and every Intent; it stays null
	 * until newView has run once, and the popups cast it to ConversationActivity.
	 */
	private Context context;
	/**
	 * Holds the ViewHolder made by the latest newView call; bindView declares its own local holder
	 * read from each row's tag instead.
	 */
	private ViewHolder holder;
	private Gson gson = new Gson();
	/**
	 * Caches the child views of one inflated row so that binding a recycled row needs no
	 * findViewById lookups.
	 */
	class ViewHolder {
		View parent;
		TextView tv_msg_type;
		TextView message;
		TextView tv_readstatus;
		RelativeLayout rl_read_detail;
		LinearLayout ll_task_content;
		TextView task_title;
		TextView task_time;
		TextView task_create;
		ImageView line;
		
		TextView tv_mileft_time; //左边msgtime
		TextView tv_miright_time; //右边msgtime
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		// With a null root the inflated view takes no layout params from group; the list that
		// hosts the row attaches it later.
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_flow_msg_layout, null);

		holder = new ViewHolder();
		holder.parent = view.findViewById(R.id.rl_parent);
		holder.tv_msg_type = (TextView) view.findViewById(R.id.tv_msg_type);
		holder.message = (TextView) view.findViewById(R.id.custom_flow_msg);
		holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
		holder.rl_read_detail = (RelativeLayout) view.findViewById(R.id.rl_read_detail);
		holder.ll_task_content = (LinearLayout) view.findViewById(R.id.ll_task_content);
		holder.task_title = (TextView) view.findViewById(R.id.task_title);
		holder.task_time = (TextView) view.findViewById(R.id.task_time);
		holder.task_create = (TextView) view.findViewById(R.id.task_create);
		holder.line = (ImageView) view.findViewById(R.id.line);
		
		holder.tv_mileft_time = (TextView) view.findViewById(R.id.tv_mileft_time);
		holder.tv_miright_time = (TextView) view.findViewById(R.id.tv_miright_time);
		
		// bindView gets the holder back from this tag, which is how a recycled row finds its own
		// child views.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View v, int position, final CustomShareMessage content,
			final UIMessage message) {
		// Uses the holder stored on this exact view, because recycled rows are bound many times
		// and the holder field may belong to another row.
		ViewHolder holder = (ViewHolder) v.getTag();
		
		final String extra = content.getExtra();
		final String content_text = content.getContent();
		JSONObject json = null;
		String msg_id = null;
		String shareType = null;
		// Any parse failure leaves json null, and the fallback below checks for that; msg_id and
		// shareType keep whatever was read before the failure.
		try {
			json = new JSONObject(extra);
			msg_id = ActivityUtil.getDataFromJson(json, "msg_id");
			ActivityUtil.getDataFromJson(json, "shareid");
			shareType = ActivityUtil.getDataFromJson(json, "sharetype");
			ActivityUtil.getDataFromJson(json, "sendtime");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Bubbles whose extra is not valid JSON get a plain left or right bubble with the
		// content's toString text, and the method returns before any listener is attached.
		if (json == null) {
			if (message.getMessageDirection() == Message.MessageDirection.SEND) {
				holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);

			} else {
				holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
			}
			holder.message.setText(content.toString());
			return;
		}

		// isPrivate is true only for target ids ending in "|private", for example "1024|private";
		// it is handed to both read-status helpers further down.
		String targetId = message.getTargetId();
		boolean isPrivate = false;
		if (StringUtil.isNotEmpty(targetId)) {
			if (targetId.endsWith("|private")) {
				isPrivate = true;
			}
		}

		// Both time labels start hidden on every bind; the read-status helpers below may show one
		// of them again.
		holder.tv_mileft_time.setVisibility(View.GONE);
		holder.tv_miright_time.setVisibility(View.GONE);
		// Each sharetype branch sets the visibility of the text, the task block, the separator and
		// the read-detail area explicitly, because a recycled row still carries whatever state its
		// previous message left.
		if (shareType.equals("doc")) {
			holder.message.setVisibility(View.VISIBLE);
			holder.ll_task_content.setVisibility(View.GONE);

			holder.line.setVisibility(View.VISIBLE);
			holder.rl_read_detail.setVisibility(View.VISIBLE);
			holder.tv_msg_type.setText(context.getResources().getString(R.string.news_or_doc));
			holder.message.setText(content_text);
			holder.tv_msg_type.setPadding(0, 0, 0, 0);
		} else if (shareType.equals("workflow")) {
			holder.message.setVisibility(View.VISIBLE);
			holder.ll_task_content.setVisibility(View.GONE);

			holder.line.setVisibility(View.VISIBLE);
			holder.rl_read_detail.setVisibility(View.VISIBLE);
			holder.tv_msg_type.setText(
					context.getResources().getString(R.string.flow));
			holder.message.setText(content_text);
			holder.tv_msg_type.setPadding(0, 0, 0, 0);
		} else if (shareType.equals("task")) {
			holder.message.setVisibility(View.GONE);
			holder.ll_task_content.setVisibility(View.VISIBLE);

			holder.line.setVisibility(View.GONE);
			holder.rl_read_detail.setVisibility(View.GONE);
			
			// The sender id is cut at its first "|", so "42|abc" gives "42"; that part is the key
			// used to look up the creator's name in the local database.
			String id = message.getSenderUserId();
			String sid = id.substring(0, id.indexOf("|"));
			holder.tv_msg_type.setText(context.getString(R.string.msg_task));
			holder.task_title.setText("任务标题：" + content_text);
			// The creation time comes from the message's sent time in milliseconds, passed to
			// CalUtil.getformatData as a string.
			holder.task_time.setText(
					context.getString(R.string.creation_time) + "："
							+ CalUtil.getformatData(
									"" + message.getSentTime()));
			String createName = SQLTransaction.getInstance().queryNameByID(
					sid);
			holder.task_create.setText(
					context.getString(R.string.creator) + "：" + createName);
			holder.tv_msg_type.setPadding(0, 0, 0, 0);
		} else if (shareType.equals("pdoc") || shareType.equals("folder")) {
			holder.message.setVisibility(View.VISIBLE);
			holder.ll_task_content.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.rl_read_detail.setVisibility(View.VISIBLE);
			if (shareType.equals("pdoc")) {
				holder.tv_msg_type.setText(
						context.getResources().getString(R.string.cloud_file));
			} else {
				holder.tv_msg_type.setText(
						context.getResources().getString(R.string.cloud_floder));
			}
			
			holder.tv_msg_type.setPadding(0, 0, 0, 0);
			holder.message.setText(content_text);
			
			
		} else if (shareType.equals("crm")) {
			holder.message.setVisibility(View.VISIBLE);
			holder.ll_task_content.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.rl_read_detail.setVisibility(View.VISIBLE);
			if (shareType.equals("crm")) {
				holder.tv_msg_type.setText(context.getString(R.string.customer));
				// The customer label is the only one given a left padding of 10 pixels; the other
				// branches reset padding to zero so that a recycled row does not keep it.
				holder.tv_msg_type.setPadding(10, 0, 0, 0);
			}
			holder.message.setText(content_text);
		}

		View parent = null;
		try {
			// Walks four levels up from the row to reach the container whose visibility is toggled
			// below; if the hierarchy is shallower the exception is caught and parent becomes
			// null.
			parent = (View) v.getParent().getParent().getParent().getParent();
		} catch (Exception e) {
			e.printStackTrace();
			parent = null;
		}

		// ryudid comes from preferences with an empty default; joined to the contact id as
		// "id|ryudid" it forms the user id compared against the target and sender ids below.
		String ryudid = EMobileApplication.mPref.getString("ryudid", "");

		// Sent messages use the right-hand drawable that matches the sharetype and always keep
		// their container visible.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) { // 右边
			if (shareType.equals("doc")) {
				holder.parent.setBackgroundResource(R.drawable.doc_right);
			} else if (shareType.equals("workflow")) {
				holder.parent.setBackgroundResource(R.drawable.liucheng_right);
			} else if (shareType.equals("task")) {
				holder.parent.setBackgroundResource(R.drawable.task_right);
			} else if (shareType.equals("pdoc") || shareType.equals("folder")) {
				holder.parent.setBackgroundResource(R.drawable.doc_right);
			} else if (shareType.equals("crm")) {
				holder.parent.setBackgroundResource(R.drawable.customer_right);
			}
			parent.setVisibility(View.VISIBLE);

			// When the target id equals the current user's own "id|ryudid", read status is hidden;
			// otherwise the helper fills the read label and the time labels for this msg_id.
			if (message.getTargetId().equals(
					Constants.contactItem.id + "|" + ryudid)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {

				holder.tv_readstatus.setVisibility(View.VISIBLE);

				ActivityUtil.setSendMsgReadStatusContainsMiliao(content,
						context, holder.tv_readstatus, msg_id,
						message.getConversationType(), message.getTargetId(),
						isPrivate, holder.tv_miright_time, holder.tv_mileft_time,
						message.getMessageId());
			}

		} else { // 左边
			// Received bubbles start hidden; a message whose sender is the current user's own id
			// stays hidden and returns before any listener is attached.
			parent.setVisibility(View.GONE);
			if (message.getSenderUserId()
					.equals(Constants.contactItem.id + "|" + ryudid)) {
				parent.setVisibility(View.GONE);
				return;
			} else {
				parent.setVisibility(View.VISIBLE);
				if (shareType.equals("doc")) {
					holder.parent.setBackgroundResource(R.drawable.doc_left);
				} else if (shareType.equals("workflow")) {
					holder.parent.setBackgroundResource(R.drawable.liucheng_left);
				} else if (shareType.equals("task")) {
					holder.parent.setBackgroundResource(R.drawable.task_left);
				} else if (shareType.equals("pdoc") || shareType.equals("folder")) {
					holder.parent.setBackgroundResource(R.drawable.doc_left);
				} else if (shareType.equals("crm")) {
					holder.parent.setBackgroundResource(R.drawable.customer_left);
				}
			}

			// Read status is never shown on received bubbles; the helper only checks the receive
			// state and may set the time labels.
			holder.tv_readstatus.setVisibility(View.GONE);
			ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content,
					msg_id, message.getSenderUserId(),
					holder.tv_miright_time,
					holder.tv_mileft_time, isPrivate,
					message.getMessageId());
		}
		
		// The read-status tap does something only in DISCUSSION conversations, where it opens the
		// read-detail screen for the msg_id parsed from the extra; other types only record the
		// click.
		holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击埋点，在方法结束后上报
				JoinPoint joinPoint = Factory.makeJP(READ_STATUS_CLICK_JP, this, this, arg0);
				// The finally block reports the click to EventTrack even when the body throws.
				try {

					if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {

						Intent intent = new Intent();
						try {
							JSONObject json = new JSONObject(content.getExtra());
							String info = ActivityUtil.getDataFromJson(json, "msg_id");

							intent.putExtra("Msg_Only_UUID", info);
							intent.setClass(context, MsgReadDetailActivity.class);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
				
			}
		});

		// A tap on the task block opens the task detail page in WebViewActivity; the URL is the
		// server address with "client.do" removed plus the task page path and the encoded shareid.
		holder.ll_task_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				JoinPoint joinPoint = Factory.makeJP(TASK_CONTENT_CLICK_JP, this, this, v);
				 try {
					 	JSONObject json;
						try {
							json = new JSONObject(extra);
							String taskid = ActivityUtil.getDataFromJson(json, "shareid");
							String title = ActivityUtil.getDataFromJson(json, "sharetitle");
							Intent intent = new Intent();
							intent.putExtra("detailid", taskid);
							intent.putExtra("title", title);
							intent.putExtra("isUnread", true);
							// CLEAR_TOP brings back an existing instance of the web screen instead
							// of stacking a new one on top of it.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("url", Constants.serverAdd.replace("client.do", "") + "/mobile/plugin/task/taskDetail.jsp?taskId=" + encodeParam(taskid));
							intent.setClass(context, WebViewActivity.class);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
			}
		});

		// The bubble, its text and its read-detail area all route to the same handler, so a tap
		// anywhere on the bubble opens the same target.
		holder.parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JoinPoint joinPoint = Factory.makeJP(PARENT_CLICK_JP, this, this, arg0);
				 try {
						setOnMessageClickListener(content, message, content_text);
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
			}
		});
		
		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JoinPoint joinPoint = Factory.makeJP(MESSAGE_CLICK_JP, this, this, arg0);
				 try {
						setOnMessageClickListener(content, message, content_text);
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
			}
		});
		
		holder.rl_read_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JoinPoint joinPoint = Factory.makeJP(READ_DETAIL_CLICK_JP, this, this, arg0);
				 try {
						setOnMessageClickListener(content, message, content_text);
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}
			}
		});

		// Returning true consumes the long press, so no click is delivered when the finger lifts.
		holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setOnMessageLongClickListener(extra, content, message);
				return true;
			}
		});
		
		
		// Clickable children consume their own touches, so each one needs the long-press listener
		// too; otherwise a long press on the text or read-detail area would not open the menu.
		holder.rl_read_detail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setOnMessageLongClickListener(extra, content, message);
				return true;
			}
		});
		
		
		holder.message.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setOnMessageLongClickListener(extra, content, message);
				return true;
			}
		});
	}

	/**
	 * Re-parses the extra instead of reusing bindView's values, and replaces content_title with
	 * the message content. It builds one Intent per sharetype and starts it at the end; every
	 * failure is caught and printed, so a bad message opens nothing and does not crash the list.
	 */
	private void setOnMessageClickListener(CustomShareMessage content, UIMessage message, String content_title) {

		try {
			Intent intent = new Intent();
			String path = null;
			String shareid=null;
			String shareType = null;
			try {
				String extra = content.getExtra();
				JSONObject json = new JSONObject(extra);
				shareid = ActivityUtil.getDataFromJson(json, "shareid");
				content_title = content.getContent();
				shareType = ActivityUtil.getDataFromJson(json, "sharetype");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The getpage URL carries the session key and the encoded shareid; only the workflow
			// branch uses it.
			String htmlPath = Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey+"&detailid="+encodeParam(shareid);
			if (shareType.equals("doc")) {
				// Documents open as a web page when the server config reports hasWebDoc; otherwise
				// they open in the native DocDetailActivity, which receives the UIMessage and the
				// document id.
				if (Constants.config!= null && Constants.config.hasWebDoc) {					
					path = Constants.serverAdd.replace("/client.do", "")+"/mobile/plugin/networkdisk/docDetail.jsp?docid="+encodeParam(shareid);
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url", path);
				} else {					
					intent.setClass(context, DocDetailActivity.class);
					intent.putExtra("Share_Msg", message);
					intent.putExtra("documentid", shareid);
				}
			} else if (shareType.equals("workflow")) {
				
				intent.setClass(context, MainFlowActivity.class);

				// The flow URL is added only when the extra is non-empty; an empty sender id shows
				// a toast and returns without starting anything.
				if (!StringUtil.isEmpty(content.getExtra())) {
					String id = message.getSenderUserId();
					try {
						if (StringUtil.isEmpty(id)) {
							ActivityUtil.DisplayToast(context, context.getString(R.string.not_find_people_id));
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String sid = id.substring(0, id.indexOf("|"));
					// Discussion shares add the group target id as sharegroupid, so the page is
					// opened with both the sharer and the group.
					if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
						intent.putExtra("url",
								htmlPath + "&isfromchatshare=1&sharer=" + sid+"&sharegroupid="+message.getTargetId());
					} else {
						intent.putExtra("url",
								htmlPath + "&isfromchatshare=1&sharer=" + sid);
					}
				}
				intent.putExtra("title", content_title);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if ("folder".equals(shareType)) {
				String type = "myshare";
				String targetid = message.getTargetId();
				if(message.getMessageDirection() != Message.MessageDirection.SEND){
					type = "shareme";
				}
				if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
					EMobileApplication.mPref.getString("ryudid", "");
					targetid = targetid.substring(0, targetid.indexOf("|"));
				}
				
				String url = Constants.serverAdd.replace("/client.do", "")+"/mobile/plugin/networkdisk/list.jsp?type="+type+"&shareid="+encodeParam(shareid)+"&targetid="+targetid;
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("url", url);
			} else if ("pdoc".equals(shareType)) {
				try {
					// Decoding first means a title stored percent-encoded is encoded only once in
					// the filename parameter; if decoding fails the raw title is kept.
					content_title =  URLDecoder.decode(content_title,"utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String targetid = message.getTargetId();

				if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
					EMobileApplication.mPref.getString("ryudid", "");
					targetid = targetid.substring(0, targetid.indexOf("|"));
				} 
				// Downloads go to the same server with "/client.do" replaced by "/download.do";
				// shareid becomes the url parameter and the title becomes the filename.
				String url = Constants.serverAdd.replace("/client.do", "/download.do")+"?url="+encodeParam(shareid)+"&filename="+encodeParam(content_title);
				intent.setClass(context, DownLoadActivity.class);
				intent.putExtra("cloud_doc", true);
				intent.putExtra("url", url);
			} else if ("crm".equals(shareType)) {
				// The customer page is reached through the CRM index page, with the customer page
				// path and encoded id placed after the "#".
				String url = Constants.serverAdd.replace("client.do", "")+"mobilemode/apps/e-cology/crm/index.jsp"
						+"#"+"/mobilemode/apps/e-cology/crm/customer.jsp?id="+encodeParam(shareid);
				String title =context.getString(R.string.customer); 
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Builds the long-press popup for targets ending in "|private". It hides the collection,
	 * voice-to-text, ding, copy, resend and delete rows, and it calls showAtLocation only for sent
	 * messages when withdraw is enabled.
	 */
	private void setMiliaoMessageLongClick(final String extra_text, final CustomShareMessage content, final UIMessage message) {
		try {
			new JSONObject(extra_text);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			View layout = View.inflate(context, R.layout.rong_conversation_popup, null);
			// The popup covers the whole screen; a tap on its background dismisses it.
			final PopupWindow pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(MILIAO_POPUP_CLICK_JP, this, this, v);
					  try {
							if (pop != null) {
								pop.dismiss();
							}
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			// A non-null background lets the PopupWindow dismiss itself on outside touches and on
			// back presses.
			pop.setBackgroundDrawable(new BitmapDrawable());

			layout.findViewById(R.id.ll_collection).setVisibility(View.GONE);
			layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

			layout.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);

			layout.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
			layout.findViewById(R.id.before_ding_line).setVisibility(View.GONE);

			layout.findViewById(R.id.ll_copy).setVisibility(View.GONE);
			layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);

			layout.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);

			layout.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
			layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);

			if (Constants.config.hasWithDraw) {
				if (message.getMessageDirection() == Message.MessageDirection.SEND) {
					long sendTime = message.getSentTime();
					long nowTime = System.currentTimeMillis();
					
					// The withdraw window is 3 * 60 * 1000 = 180000 ms, checked when the popup
					// opens: a message sent 120000 ms ago shows Withdraw, one sent 240000 ms ago
					// hides it.
					if (nowTime - sendTime > 3 * 60 * 1000) {
						layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
						layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
					} else {
						layout.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
						layout.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
					}

					View resetButton = layout.findViewById(R.id.bt_withdraw_bt);
					resetButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JoinPoint joinPoint = Factory.makeJP(MILIAO_WITHDRAW_CLICK_JP, this, this, v);
							  try {
									pop.dismiss();
									String msg_id = null;
									try {
										String extra = content.getExtra();
										JSONObject json = new JSONObject(extra);
										msg_id = ActivityUtil.getDataFromJson(json, "msg_id");
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// A missing msg_id, or the literal text "null", sends no
									// withdraw notice.
									if (StringUtil.isEmpty(msg_id) || "null".equals(msg_id)) {
										return;
									}
									// The notice text comes from resources, and its extra is built
									// from msg_id by ActivityUtil.setJsonStr.
									final InformationNotificationMessage informationMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
									informationMessage.setExtra(ActivityUtil.setJsonStr(msg_id));
									
									// The notice is sent first, and the local store is updated
									// only after the send succeeds.
									ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), informationMessage, msg_id, message.getMessageId());
							} finally {
								EventTrack.aspectOf().onClickAspectj(joinPoint);
							}
						}
					});

					pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Hides the soft keyboard so it does not cover the menu; this needs the
					// current focus of the hosting ConversationActivity.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				}
			} else {
				layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long-press menu for non-private conversations. It always offers resend; cloud-share appears
	 * only for pdoc and folder; withdraw and collection depend on config flags, direction and
	 * sharetype. Private targets go to setMiliaoMessageLongClick instead.
	 */
	private void setOnMessageLongClickListener(final String extra_text, final CustomShareMessage content, final UIMessage message) {
		if (message.getTargetId().endsWith("|private")) {
			setMiliaoMessageLongClick(extra_text, content, message);
			return;
		}
		JSONObject json = null;
		String shareType = null;
		try {
			// If parsing fails shareType stays null; every later check uses "pdoc".equals style,
			// so a null type takes the non-cloud branches.
			json = new JSONObject(extra_text);
			shareType = ActivityUtil.getDataFromJson(json, "sharetype");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		try {
			final Message.MessageDirection direction = message.getMessageDirection();	
			View layout = View.inflate(context, R.layout.rong_conversation_popup, null);
			final PopupWindow pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(POPUP_CLICK_JP, this, this, v);
					  try {
							if (pop != null) {
								pop.dismiss();
							}
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());

			layout.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);

			layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_copy).setVisibility(View.GONE);

			if ("pdoc".equals(shareType) || "folder".equals(shareType)) {
				layout.findViewById(R.id.before_resend_line).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.ll_resend_layout).setVisibility(View.VISIBLE);
				
				layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				
				layout.findViewById(R.id.before_cloudshare_line).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.ll_cloudshare).setVisibility(View.VISIBLE);
				Button buttonCloudShare = (Button) layout.findViewById(R.id.bt_cloudshare_bt);
				
				// The same button cancels the share on sent messages and saves to the user's cloud
				// on received ones; cloudShareMessageClick picks the action from direction.
				if (direction == Message.MessageDirection.SEND) {
					buttonCloudShare.setText(context.getString(R.string.cancel_share));
				} else {
					buttonCloudShare.setText(context.getString(R.string.save_cloud));
				}
				buttonCloudShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						JoinPoint joinPoint = Factory.makeJP(CLOUD_SHARE_CLICK_JP, this, this, arg0);
						  try {
								String msg_id = null;
								String json_shareid = null;
								String json_sharetype = null;
								String receiverIds = null;
								try {
									String extra = content.getExtra();
									JSONObject json = new JSONObject(extra);
									msg_id = ActivityUtil.getDataFromJson(json, "msg_id");
									json_shareid = ActivityUtil.getDataFromJson(json, "shareid");
									json_sharetype = ActivityUtil.getDataFromJson(json, "sharetype");
									receiverIds = ActivityUtil.getDataFromJson(json, "receiverids");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								String id = message.getTargetId();
								Conversation.ConversationType type = message.getConversationType();
								// In private chats the id sent as the share recipient is the
								// target id cut at its first "|".
								if (Conversation.ConversationType.PRIVATE == type){
									id = id.substring(0, id.indexOf("|"));
								}
								// The server call and the cancel notice use msgId from the extra,
								// not the local message id that is passed first.
								cloudShareMessageClick("" + message.getMessageId(), receiverIds, content.getContent(), direction,
										json_sharetype, json_shareid, id, pop,msg_id,type,message.getTargetId());
						} finally {
							EventTrack.aspectOf().onClickAspectj(joinPoint);
						}
					}
				});			
			} else {		
				layout.findViewById(R.id.before_resend_line).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.ll_resend_layout).setVisibility(View.VISIBLE);
				
				layout.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
				
				layout.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
				layout.findViewById(R.id.ll_cloudshare).setVisibility(View.GONE);
			}
			
			// Opens ResendListActivity with the message content as an extra, then closes the
			// popup.
			View copyButton = layout.findViewById(R.id.bt_resend_msg);
			copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(RESEND_CLICK_JP, this, this, v);
					  try {
							Intent intent = new Intent();	
							intent.setClass(context, ResendListActivity.class);
							intent.putExtra("content_msg", content);
							context.startActivity(intent);
							pop.dismiss();
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});		
			View deleteButton = layout.findViewById(R.id.bt_delete_msg);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JoinPoint joinPoint = Factory.makeJP(DELETE_CLICK_JP, this, this, view);
					  try {
							// deleteMessages takes an array of ids, so the one local id is wrapped
							// in an array of length one.
							int[] messageIds = new int[1];
							messageIds[0] = message.getMessageId();

							RongIM.getInstance().deleteMessages(messageIds);
							pop.dismiss();
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});
			
			// Withdraw shows only when the config flag is on, the message was sent by this user,
			// the type is not pdoc or folder, and fewer than 180000 ms have passed since sending;
			// every other case hides it.
			if (Constants.config.hasWithDraw) {
				if (message.getMessageDirection() == Message.MessageDirection.SEND) {

					if ("pdoc".equals(shareType) || "folder".equals(shareType)) {
						layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
						layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
					} else {
						long sendTime = message.getSentTime();
						long nowTime = System.currentTimeMillis();
						
						if (nowTime - sendTime > 3 * 60 * 1000) {
							layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
							layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
						} else {
							layout.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
							layout.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
						}
					}
				} else {
					layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				}
			} else {
				layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
			}
			
			// The withdraw listener is attached even when its row is hidden; the msg_id checks
			// inside still guard the send.
			View resetButton = layout.findViewById(R.id.bt_withdraw_bt);
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JoinPoint joinPoint = Factory.makeJP(WITHDRAW_CLICK_JP, this, this, v);
					  try {
							pop.dismiss();
							String msg_id = null;
							try {
								String extra = content.getExtra();
								JSONObject json = new JSONObject(extra);
								msg_id =  ActivityUtil.getDataFromJson(json, "msg_id");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// A missing msg_id, or the text "null", stops here with the popup
							// already dismissed.
							if (StringUtil.isEmpty(msg_id) || "null".equals(msg_id)) {
								return;
							}
							final InformationNotificationMessage informationMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
							informationMessage.setExtra(ActivityUtil.setJsonStr(msg_id));
							
							ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), informationMessage, msg_id, message.getMessageId());
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
				}
			});

			// Collection needs the favourite config flag and is hidden for cloud files and
			// folders; the button listener is attached whenever the flag is on.
			View collectionView = layout.findViewById(R.id.ll_collection);
		
			if (Constants.config.favourite) {					
				if ("pdoc".equals(shareType) || "folder".equals(shareType)) {					
					layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
					collectionView.setVisibility(View.GONE);
				} else {				
					collectionView.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
				}
				View collectionButton = layout.findViewById(R.id.bt_collection_bt);
				collectionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JoinPoint joinPoint = Factory.makeJP(COLLECTION_CLICK_JP, this, this, v);
						  try {

							String id = message.getSenderUserId();
							
							// The sender id is cut at its first "|", for example "42|abc" becomes
							// "42", and sent as senderid.
							String sid = id.substring(0, id.indexOf("|"));
							
							final Map<String, String> mapData = new HashMap<String, String>();
							try {
								JSONObject json = new JSONObject(content.getExtra());
								String contentStr = content.getContent();
								mapData.put("content", contentStr);
								String shareId = ActivityUtil.getDataFromJson(json, "shareid");
								mapData.put("favid", shareId);
								// favtype is the fixed string "6" for these shares; msgobjname
								// joins the message object name and the sharetype with "_".
								mapData.put("favtype", "6");
								mapData.put("msgobjname", message.getObjectName()+"_"+ActivityUtil.getDataFromJson(json, "sharetype"));
								mapData.put("senderid", sid);
								mapData.put("sendtime", "" + message.getSentTime());
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The upload runs through EMobileTask.doAsync with a progress text;
							// the Boolean result picks the success or failure toast, and only that
							// callback closes the popup.
							EMobileTask.doAsync(context, null, context.getString(R.string.doc_net_request), new Callable<Boolean>(){
								@Override
								public Boolean call() throws Exception {
									return ActivityUtil.UpCollectionMsgData(mapData,Constants.contactItem.id);
								}
							}, new Callback<Boolean>(){
								@Override
								public void onCallback(Boolean b) {
									if (b) {
										Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
									}							
									pop.dismiss();
								}
							}, new Callback<Exception>() {
								@Override
								public void onCallback(Exception t) {

								}
							},false,true);
					} finally {
						EventTrack.aspectOf().onClickAspectj(joinPoint);
					}
					}
				});						
			} else {
				collectionView.setVisibility(View.GONE);
				layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
			}
			
			pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Sent shares are cancelled on the server. On flag "1" the local row is updated, a cancel
	 * notice is sent and a refresh event is posted; any other reply shows the failure toast.
	 * Received shares open the save-to-cloud web page instead. Both paths dismiss the popup.
	 */
	private void cloudShareMessageClick(final String msg_id,final String receiverIds,final String title, final Message.MessageDirection direction, 
			final String type,final String fileId,final String toShareUserId,final PopupWindow pop,final String msgId,
			final Conversation.ConversationType type2,final String targetId) {
		if (direction == Message.MessageDirection.SEND) {
			EMobileTask.doAsync(context, null, "网络请求中", new Callable<JSONObject>(){
				@Override
				public JSONObject call() throws Exception {
					EMobileHttpClient conn = EMobileHttpClient.getInstance(context);
					String urlString2 = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/getDataList.jsp";
		
					BasicNameValuePair method = new BasicNameValuePair("method",
							"deleteShareObj");
					BasicNameValuePair idsName;
					// The server takes the id as fileids for a pdoc and as folderids for any other
					// type.
					if ("pdoc".equals(type)) {
						idsName = new BasicNameValuePair("fileids",fileId);
					} else {
						idsName = new BasicNameValuePair("folderids",fileId);
					}
					BasicNameValuePair toShareName = new BasicNameValuePair("toSharerid",toShareUserId);
					BasicNameValuePair msgIdName = new BasicNameValuePair("mgsId",msgId);
					JSONObject ja = null;
					// Network or parse errors are caught here and return null, which the callback
					// reports as a failed cancel.
					try {
						ja = conn.postAndGetJson("cloudShareMessageClick", urlString2, method,idsName, toShareName,msgIdName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ja;
				}

			}, new Callback<JSONObject>() {

				@Override
				public void onCallback(JSONObject message) {
					if (message != null) {
						String flag = ActivityUtil.getDataFromJson(message, "flag");
						// Only a flag of exactly "1" counts as success; a missing flag or any
						// other value shows the failure toast.
						if ("1".equals(flag)) {
							Gson gson = new Gson();
							Map<String, String> map = new HashMap<String, String>();
							map.put("cancelShareId", msgId);
							map.put("notiType", "cancelShare");
							// The extra is a JSON object with cancelShareId set to msgId and
							// notiType set to "cancelShare".
							String extraStr = gson.toJson(map);

							final CommonTypeMessage messages = new CommonTypeMessage();
							messages.setContent("");
							messages.setExtra(extraStr);

							// The local database is updated before the notice is sent, and both
							// send callbacks are empty, so the success toast does not wait for the
							// send result.
							MessageDatabaseManager.getInstance().updateMessageForCommonTypeMsg(msgId);
							
							RongIM.getInstance().sendMessage(type2, targetId, messages, null, null, new RongIMClient.SendMessageCallback() {
								@Override
								public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
								}

								@Override
								public void onSuccess(Integer integer) {

								}
							});
							// Posting the refresh event on the kit's event bus lets an open
							// conversation redraw the cancelled message.
							RongContext.getInstance().getEventBus().post(new Event.OnRefreshCloudMessageEvent(messages));
							ActivityUtil.DisplayToast(context, context.getString(R.string.cancel_share_ok));
							
						} else {
							ActivityUtil.DisplayToast(context, context.getString(R.string.cancel_share_fail));
						}
					} else {
						ActivityUtil.DisplayToast(context, context.getString(R.string.cancel_share_fail));
					}
					pop.dismiss();
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception t) {
					ActivityUtil.DisplayToast(context, context.getString(R.string.cancel_share_fail));
					pop.dismiss();
				}
			}, false, true);
		} else {
			Intent intent = new Intent();
			// The save page takes the id as imagefolderid by default, or as imagefileid when the
			// type is pdoc.
			String folderid = "imagefolderid";
			if ("pdoc".equals(type)) {
				folderid = "imagefileid";
			} 
			// The title parameter is a fixed value that is already percent-encoded, so it is
			// concatenated without encodeParam.
			String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/list.jsp?operateType=saveFromMsg"
					+"&viewType=PrivateCategory"+
					"&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&"+folderid+"="+encodeParam(fileId);
			intent.putExtra("url", url);
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);
			pop.dismiss();
		}
	}

	/**
	 * Builds the conversation-list preview as "[label]:" plus the message content. It returns null
	 * when the message or its content is null. Each label is read from the application's
	 * resources, with a hard-coded fallback if that lookup throws; for example, sharetype "task"
	 * with content "Q3 plan" gives the task label in brackets followed by ":Q3 plan".
	 */
	@Override
	public Spannable getContentSummary(CustomShareMessage message) {
		
		if (message == null || message.getContent() == null ) {
			return null;
		}
		String extra = message.getExtra();
		JSONObject json = null;
		String title = null;
		String shareType = null;
		try {
			json = new JSONObject(extra);
			title = message.getContent();
			shareType = ActivityUtil.getDataFromJson(json, "sharetype");
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		String type_str = null;
		if ("doc".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.news_or_doc) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[新闻/文档]:";
			}	
		} else if ("workflow".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.flow) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[流程]:";
			}
		} else if ("task".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.msg_task) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[任务]:";
			}
		} else if ("pdoc".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.cloud_file) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[云盘文件]:";
			}
		} else if ("folder".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.cloud_floder) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[云盘目录]:";
			}
		} else if ("crm".equals(shareType)) {
			try {
				type_str = "[" + EMobileApplication.mApplication.getString(R.string.customer) + "]:";
			} catch (Exception e) {
				e.printStackTrace();
				type_str = "[客户]:";
			}
		}
		// The text goes through AndroidEmoji.ensure before wrapping, so emoji in the title show in
		// the preview.
		Spannable span = new SpannableString(AndroidEmoji.ensure(type_str+title));
			
		return span;
	}
	
	// 点击埋点所用的连接点描述
	private static final JoinPoint.StaticPart ITEM_CLICK_JP;
	private static final JoinPoint.StaticPart READ_STATUS_CLICK_JP;
	private static final JoinPoint.StaticPart TASK_CONTENT_CLICK_JP;
	private static final JoinPoint.StaticPart PARENT_CLICK_JP;
	private static final JoinPoint.StaticPart MESSAGE_CLICK_JP;
	private static final JoinPoint.StaticPart READ_DETAIL_CLICK_JP;
	private static final JoinPoint.StaticPart MILIAO_POPUP_CLICK_JP;
	private static final JoinPoint.StaticPart MILIAO_WITHDRAW_CLICK_JP;
	private static final JoinPoint.StaticPart POPUP_CLICK_JP;
	private static final JoinPoint.StaticPart CLOUD_SHARE_CLICK_JP;
	private static final JoinPoint.StaticPart RESEND_CLICK_JP;
	private static final JoinPoint.StaticPart DELETE_CLICK_JP;
	private static final JoinPoint.StaticPart WITHDRAW_CLICK_JP;
	private static final JoinPoint.StaticPart COLLECTION_CLICK_JP;

	static {
		// Each static part is built once when the class loads; the click handlers combine it with
		// this and the clicked view through Factory.makeJP.
		Factory factory = new Factory("CustomShareMsgProvider.java", CustomShareMsgProvider.class);
		ITEM_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick", "com.calvivik.view.widget.CustomShareMsgProvider",
						"android.view.View:int:com.calvivik.view.rongmessage.CustomShareMessage:io.rong.imkit.model.UIMessage",
						"arg0:arg1:arg2:arg3", "", "void"), 902);
		READ_STATUS_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$1",
						"android.view.View", "view", "", "void"), 269);
		TASK_CONTENT_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$2",
						"android.view.View", "v", "", "void"), 292);
		PARENT_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$3",
						"android.view.View", "v", "", "void"), 314);
		MESSAGE_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$4",
						"android.view.View", "v", "", "void"), 322);
		READ_DETAIL_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$5",
						"android.view.View", "v", "", "void"), 329);
		MILIAO_POPUP_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$9",
						"android.view.View", "v", "", "void"), 487);
		MILIAO_WITHDRAW_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$10",
						"android.view.View", "v", "", "void"), 534);
		POPUP_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$11",
						"android.view.View", "v", "", "void"), 606);
		CLOUD_SHARE_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$12",
						"android.view.View", "v", "", "void"), 634);
		RESEND_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$13",
						"android.view.View", "v", "", "void"), 672);
		DELETE_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$14",
						"android.view.View", "view", "", "void"), 685);
		WITHDRAW_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$15",
						"android.view.View", "v", "", "void"), 720);
		COLLECTION_CLICK_JP = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.widget.CustomShareMsgProvider$16",
						"android.view.View", "v", "", "void"), 768);
	}

	/**
	 * Percent-encodes a URL parameter as UTF-8 and passes null through as null; URLEncoder turns
	 * spaces into "+", so "a b&c" becomes "a+b%26c". Java always supports UTF-8, so the catch
	 * branch returning the raw value is not reached in practice.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Left empty because bindView puts long-press listeners on the bubble and its children, and
	 * those handle the long presses.
	 */
	@Override
	public void onItemLongClick(View view, int position, CustomShareMessage content, UIMessage message) {

	}

	// 仅做点击埋点
	@Override
	public void onItemClick(View view, int position, CustomShareMessage content,
			UIMessage message) {
		// The position is boxed through Conversions.intObject so that all four arguments fit in
		// the Object array the join point carries.
		JoinPoint joinPoint = Factory.makeJP(ITEM_CLICK_JP, this, this, new Object[]{view, Conversions.intObject(position), content, message});
		EventTrack.aspectOf().onItemClickAspectj(joinPoint);
	}
}
