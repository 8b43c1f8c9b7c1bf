/*
 * Displays image messages in the Rong IM conversation list in place of the kit's default image
 * item provider. newView inflates the row layout and caches its child views in a ViewHolder stored
 * as the view's tag. bindView then tints the bubble by message direction, hides or shows the whole
 * row, hands read-status display to ActivityUtil, shows upload progress and wires the click
 * handlers. A long click builds a full-screen popup from one shared layout, trimmed one way for
 * targets ending in "|private" and another way for all other targets. The context field is set in
 * newView and read by bindView and the popup builders, so newView must run before bindView.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ImagePagerActivity;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The annotation binds this provider to ImageMessage content, so the kit routes every ImageMessage
 * row here.
 */
@ProviderTag(messageContent = ImageMessage.class)
public class NewImageMessageProvider extends ImageMessageItemProvider {
	/**
	 * Holds the context from the latest newView call; the click listeners, popups, toasts and
	 * activity starts all use it.
	 */
	private Context context;

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		// Passing a null parent means the layout root's own layout_* attributes are not applied
		// when the row is inflated.
		View v = LayoutInflater.from(context).inflate(
				R.layout.rc_item_image_message, null);
		ViewHolder holder = new ViewHolder();
		holder.message = (TextView) v.findViewById(R.id.rc_msg);
		holder.img = (AsyncImageView) v.findViewById(R.id.rc_img);
		holder.tv_readstatus = (TextView) v.findViewById(R.id.tv_readstatus);
		holder.fl_image_content = (FrameLayout) v.findViewById(R.id.fl_image_content);
		holder.tv_mileft_time = (TextView) v.findViewById(R.id.tv_mileft_time);
		holder.tv_miright_time = (TextView) v.findViewById(R.id.tv_miright_time);
		// bindView reads the holder back from this tag, so recycled rows skip repeated
		// findViewById lookups.
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View v, int position, final ImageMessage content, final UIMessage message) {
		View root=null;
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.tv_readstatus.setVisibility(View.GONE);
		// Defaults to "" when unset. Joined as Constants.contactItem.id + "|" + ryudid, it forms
		// the current user's own IM id, which is compared below against the target and sender ids.
		String ryudid = EMobileApplication.mPref.getString("ryudid", "");
		final String targetId=message.getTargetId();
		// True only for a non-empty target that ends in "|private". For example, "abc|private"
		// gives true, while "abc" and null give false.
		final   boolean isPrivate=StringUtil.isNotEmpty(targetId)&&targetId.endsWith("|private") ? true : false;
		holder.tv_mileft_time.setVisibility(View.GONE);
		holder.tv_miright_time.setVisibility(View.GONE);
		// The bubble resource must be set before tinting, because setMessageViewBackground mutates
		// whatever background the view currently has. Sent messages get the right bubble tinted
		// light blue, and received messages get the left bubble tinted near-white.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.fl_image_content.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
			setMessageViewBackground(holder.fl_image_content,  "#a1d3ff");
		} else {
			holder.fl_image_content.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
			setMessageViewBackground(holder.fl_image_content,  "#f8f8f8");
		}

		String uuid = null;
		// root is assigned before the JSON parse, so an extra that is not valid JSON still leaves
		// root set. In that case uuid stays null and is passed on as null.
		try {
			// the whole message row sits four levels above the item view
			root=(View) v.getParent().getParent().getParent().getParent();
			JSONObject jb  = new JSONObject(content.getExtra());
			uuid = ActivityUtil.getDataFromJson(jb, "msg_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For a sent message the row is always visible. The read-status label is hidden only when
		// the target is the user's own id, and every other target has its status filled in by
		// ActivityUtil.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			root.setVisibility(View.VISIBLE);
			holder.tv_readstatus.setVisibility(View.VISIBLE);
			if (message.getTargetId().equals(Constants.contactItem.id + "|" + ryudid)) {
				holder.tv_readstatus.setVisibility(View.GONE);
			} else {
				holder.tv_readstatus.setVisibility(View.VISIBLE);
				ActivityUtil.setSendMsgReadStatusContainsMiliao(content, context, holder.tv_readstatus, uuid, message.getConversationType(), message.getTargetId(),isPrivate,holder.tv_miright_time,holder.tv_mileft_time,message.getMessageId());
			}

		} else {
			// A received message starts hidden. If the sender is the user's own id, the row stays
			// hidden and the early return skips the thumbnail, the progress text and every
			// listener below.
			root.setVisibility(View.GONE);
			holder.tv_readstatus.setVisibility(View.GONE);
			if (message.getSenderUserId().equals(Constants.contactItem.id + "|" + ryudid)) {
				root.setVisibility(View.GONE);
				return;
			} else {
				root.setVisibility(View.VISIBLE);
				ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content, uuid, message.getSenderUserId(),holder.tv_miright_time,holder.tv_mileft_time,isPrivate,message.getMessageId());
			}
		}

		holder.img.setResource(content.getThumUri());

		// Progress text is shown only while the status is SENDING and progress is below 100. At 0
		// it shows the fixed waiting text, at 45 it shows "45%", and at 100 or any other status it
		// is hidden.
		int progress = message.getProgress();
		Message.SentStatus sentStatus = message.getSentStatus();
		if (Message.SentStatus.SENDING.equals(sentStatus) && progress < 100) {
            if (progress == 0) {
                holder.message.setText("等待中");
            } else {
                holder.message.setText(progress + "%");
            }
			holder.message.setVisibility(View.VISIBLE);
		} else {
			holder.message.setVisibility(View.GONE);
		}
		// The label acts only in DISCUSSION conversations, where it opens the read-detail screen
		// keyed by the extra's msg_id. If the extra fails to parse, the exception is printed and
		// nothing opens.
		holder.tv_readstatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (message.getConversationType()== Conversation.ConversationType.DISCUSSION) {
					Intent intent=new Intent();
					try {
						intent.putExtra("Msg_Only_UUID",ActivityUtil.getDataFromJson(new JSONObject(content.getExtra()), "msg_id"));
						intent.setClass(context,MsgReadDetailActivity.class);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The pager receives the target, the conversation type and this UIMessage itself as the
		// message to start from.
		holder.fl_image_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ImagePagerActivity.class);
				intent.putExtra("targetId",message.getTargetId());
				intent.putExtra("conversationType",message.getConversationType());
				intent.putExtra("currMessage",message);
				context.startActivity(intent);
			}
		});
		final String finalTargetId = targetId;
		// Returning true consumes the long press, so no click is delivered afterwards. The
		// "|private" suffix decides which popup variant is built.
		holder.fl_image_content.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (finalTargetId.endsWith("|private")){
					setMiliaoImageLongClick(message, content);
				}else {
					setImageLongClick(message, content);
				}
				return true;
			}
		});
	}

	/**
	 * Builds the popup variant for targets ending in "|private". It hides the collection,
	 * voice-to-text, ding, copy, resend and delete entries along with their separators, so
	 * withdraw is the only entry this method can make visible.
	 */
	private void setMiliaoImageLongClick(final UIMessage message, final ImageMessage content) {
		View view = View.inflate(context, R.layout.rong_conversation_popup,
				null);
		// The popup is focusable and fills the screen. A tap on its root view, outside any button,
		// dismisses it.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		view.findViewById(R.id.ll_collection).setVisibility(View.GONE);
		view.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

		view.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
		view.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);

		view.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
		view.findViewById(R.id.before_ding_line).setVisibility(View.GONE);

		view.findViewById(R.id.ll_copy).setVisibility(View.GONE);
		view.findViewById(R.id.before_delete_line).setVisibility(View.GONE);

		view.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
		view.findViewById(R.id.before_resend_line).setVisibility(View.GONE);

		view.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);

		view.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
		view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);

		// Withdraw is offered only when the config flag is on, the message was sent by this user
		// and it is at most 3*60*1000 = 180000 ms old. For example, a message sent 120000 ms ago
		// shows the entry, and one sent 240000 ms ago hides it. The age is checked when the popup
		// opens, not when the button is pressed.
		if (Constants.config.hasWithDraw){
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				long sentTime =message.getSentTime();
				long now = System.currentTimeMillis();
				if (now-sentTime>3*60*1000){
					view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				}else{
					view.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
					view.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
				}

			}else {
				view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
			}
		}else {
			view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
			view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
		}

		view.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before any checks run. A missing msg_id, or the literal string
				// "null", then aborts silently without sending anything.
				pop.dismiss();
				String uuid = null;
				try {
					JSONObject jb  = new JSONObject(content.getExtra());
					uuid = ActivityUtil.getDataFromJson(jb, "msg_id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(StringUtil.isEmpty(uuid)|| "null".equals(uuid)){
					return;
				}

				final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
				infoMessage.setExtra(ActivityUtil.setJsonStr(uuid));
				// The notification is sent first. The local database is updated only after the
				// send succeeded; on error the user is told.
				ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), infoMessage, uuid, message.getMessageId());
			}
		});


		// The popup is shown first, then the soft keyboard is hidden if it is active. The cast
		// requires context to be a ConversationActivity that has a focused view.
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);

		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Builds the popup variant for all other targets. Voice-to-text and copy are always hidden
	 * here. Cloud share depends on canOpennetworkdisp, delete and resend are always wired,
	 * withdraw follows the same age rule as the private variant, and collection depends on the
	 * favourite flag.
	 */
	private void setImageLongClick(final Message message,
								   final ImageMessage content) {
		View view = View.inflate(context, R.layout.rong_conversation_popup,
				null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		view.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
		view.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
		view.findViewById(R.id.ll_copy).setVisibility(View.GONE);
		view.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
		if (Constants.config==null||!Constants.config.canOpennetworkdisp ){
			// cloud share stays hidden
		}else {
			view.findViewById(R.id.before_cloudshare_line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_cloudshare).setVisibility(View.VISIBLE);
			Button btn_cloudshare = (Button) view.findViewById(R.id.bt_cloudshare_bt);
			btn_cloudshare.setText(context.getString(R.string.save_cloud));
			btn_cloudshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extra's imgUrl value becomes the imagefileid parameter. The page URL is
					// built by removing "/client.do" from Constants.serverAdd and appending the
					// disk plugin path.
					String fileid = ActivityUtil.getStringFromJsonStr(content.getExtra(),"imgUrl");
					Intent intent = new Intent();
					intent.putExtra("url",Constants.serverAdd.replace("/client.do", "")+"/mobile/plugin/networkdisk/list.jsp?operateType=saveFromMsg&viewType=PrivateCategory&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&imagefileid="+fileid);
					intent.setClass(context,WebViewActivity.class);
					context.startActivity(intent);
					pop.dismiss();
				}
			});
		}
		view.findViewById(R.id.bt_delete_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// deleteMessages takes an array of ids, so the single id is wrapped in a
				// one-element array.
				int[] messageId={message.getMessageId()};
				RongIM.getInstance().deleteMessages(messageId);
				pop.dismiss();
			}
		});
		view.findViewById(R.id.bt_resend_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, ResendListActivity.class);
				// The resend screen receives the ImageMessage content rather than the message id.
				intent.putExtra("content_msg", content);
				context.startActivity(intent);
				pop.dismiss();
			}
		});
		if (Constants.config.hasWithDraw){
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				long sentTime =message.getSentTime();
				long now = System.currentTimeMillis();
				if (now-sentTime>3*60*1000){
					view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
					view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
				}else{
					view.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
					view.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
				}

			}else {
				view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
				view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
			}
		}else {
			view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
			view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
		}

		view.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				String uuid = null;
				try {
					JSONObject jb  = new JSONObject(content.getExtra());
					uuid = ActivityUtil.getDataFromJson(jb, "msg_id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(StringUtil.isEmpty(uuid)|| "null".equals(uuid)){
					return;
				}

				final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
				infoMessage.setExtra(ActivityUtil.setJsonStr(uuid));
				ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), infoMessage, uuid, message.getMessageId());
			}
		});

		View collectionLayout = view.findViewById(R.id.ll_collection);
		if (Constants.config.favourite) {
			collectionLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);

			View btn_collection = view.findViewById(R.id.bt_collection_bt);
			btn_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The collection upload sends the base64 thumbnail and the sender id cut at
					// its first "|", so "u12|abc" becomes "u12". The sender id must contain "|",
					// because substring(0, -1) would throw.
					final Map<String, String> mapData = new HashMap<String, String>();
					String imageData = ActivityUtil.imageToBase64(content.getThumUri().getPath());
					String senderId=message.getSenderUserId();
					senderId = senderId.substring(0,senderId.indexOf("|"));
					// favid is a numeric file id, taken as is or from the remote uri's fileid parameter
					final String favid;
					// A local uri is used as favid when it is all digits with no leading zero,
					// such as "4521". Otherwise the remote uri is tried: it is kept if numeric, a
					// uri containing "fileid" yields the text after its last "=" (for example,
					// "...fileid=4521" gives "4521"), and anything else yields null.
					if (content.getLocalUri()!=null) {
						if (content.getLocalUri().toString().matches("^([1-9][0-9]*)$")){
							favid =  content.getLocalUri().toString();
						}else {
							if (content.getRemoteUri()!=null) {
								String fileId = content.getRemoteUri().toString();
								if (!fileId.matches("^([1-9][0-9]*)$")){
									if (fileId.contains("fileid")){
										try {
											fileId = fileId.substring(fileId.lastIndexOf("=")+1,fileId.length());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else {
										fileId = null;
									}
								}
								favid = fileId;
							}else {
								favid = null;
							}
						}
					}else {
						if (content.getRemoteUri()!=null) {
							String fileId = content.getRemoteUri().toString();
							if (!fileId.matches("^([1-9][0-9]*)$")){
								if (fileId.contains("fileid")){
									try {
										fileId = fileId.substring(fileId.lastIndexOf("=")+1,fileId.length());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else {
									fileId = null;
								}
							}
							favid = fileId;
						}else {
							favid = null;
						}
					}
					mapData.put("content",imageData);
					mapData.put("favid",favid);
					mapData.put("favtype","6");
					mapData.put("msgobjname",message.getObjectName());
					mapData.put("senderid",senderId);
					mapData.put("sendtime",""+message.getSentTime());

					// The Callable performs the upload. The Boolean callback shows a success or
					// failure toast, and the Exception callback shows the failure toast. Both
					// callbacks dismiss the popup, so it stays open while the request runs.
					EMobileTask.doAsync(context,null,
							context.getString(R.string.doc_net_request),
							new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									return ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
								}
							}, new Callback<Boolean>() {
								@Override
								public void onCallback(Boolean result) {
									if (result) {
										Toast.makeText(context,context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
									}
									pop.dismiss();
								}
							}, new Callback<Exception>() {
								@Override
								public void onCallback(Exception e) {
									Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
									pop.dismiss();
								}
							}, false, true);
				}
			});
		} else {
			collectionLayout.setVisibility(View.GONE);
			view.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
		}

		pop.showAtLocation(view, Gravity.CENTER, 0, 0);

		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The conversation-list summary is the same fixed resource string for every image, whatever
	 * the message data holds.
	 */
	@Override
	public Spannable getContentSummary(ImageMessage data) {
		return new SpannableString(RongContext.getInstance().getResources()
				.getString(R.string.rc_message_content_image));
	}
	/**
	 * Caches one row's child views. It is created in newView and read back from the view's tag in
	 * bindView.
	 */
	class ViewHolder {
		TextView message;
		AsyncImageView img;
		TextView tv_readstatus;
		FrameLayout fl_image_content;

		/**
		 * Both time labels are hidden at the start of bindView, then passed to ActivityUtil, which
		 * decides what they show.
		 */
		TextView tv_mileft_time;
		TextView tv_miright_time;
	}

	/**
	 * Tints the background of the view with the given color.
	 *
	 * @param view      the view whose background is tinted
	 * @param colorCode color string accepted by Color.parseColor, e.g. #66CD00 or red
	 */
	private void setMessageViewBackground(View view, String colorCode) {
		// mutate() gives this view its own drawable state, so tinting does not recolour other
		// views using the same bubble resource. setBackground exists only from API 16, so older
		// devices use setBackgroundDrawable instead. A bad color string or a null background is
		// caught and printed, and the background is left untinted.
		try {
			Drawable original = view.getBackground();
			Drawable mutated = original.mutate();
			if (Build.VERSION.SDK_INT >= 16) {
				view.setBackground(tintDrawable(mutated, ColorStateList.valueOf(Color.parseColor(colorCode))));
			} else {
				view.setBackgroundDrawable(tintDrawable(mutated, ColorStateList.valueOf(Color.parseColor(colorCode))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Wraps the drawable and applies the tint list to the wrapper. Callers must use the returned
	 * wrapper, as setMessageViewBackground does, rather than the drawable they passed in.
	 */
	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}

}
