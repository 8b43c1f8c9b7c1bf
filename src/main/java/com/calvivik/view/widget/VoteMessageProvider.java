/*
 * Displays chat messages whose content is a VoteMessage in the RongIM conversation list, and sets
 * what happens when a user taps or long-presses them. newView inflates the bubble layout and
 * stores its child views in a ViewHolder kept as the view's tag. bindView parses the message's
 * extra JSON for msg_id, sharetype, voteDeadline and iconid. It fills the bubble and labels the
 * vote from a status cached by ObjectToFile under msg_id, then shows or hides the read-status row
 * depending on message direction. Tapping a vote asks the server for its status, caches status 0
 * or 3, and opens the vote page unless the vote was deleted. Long-pressing opens a popup whose
 * only visible action deletes the message.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.rongmessage.VoteMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.google.gson.Gson;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(messageContent = VoteMessage.class)
public class VoteMessageProvider extends IContainerItemProvider.MessageProvider<VoteMessage> {
    /**
     * Set in newView and used by bindView and every click handler, so newView must run before any
     * binding through this provider.
     */
    private  Context context;
    private  ViewHolder holder;
    private Gson gson=new Gson();
    /**
     * Holds the child views of one inflated bubble so bindView can reach them through the view tag
     * without calling findViewById again.
     */
    class ViewHolder {
        TextView tv_readstatus;
        RelativeLayout rl_vote_read_detail;
        LinearLayout rl_vote_parent;
        TextView tv_deadline_time;
        ImageView iv_vote_icon;
        TextView custom_vote_msg;
        TextView tv_vote_detail_msg;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.vote_message_layout, null);
        holder = new ViewHolder();
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.rl_vote_read_detail = (RelativeLayout) view.findViewById(R.id.rl_vote_read_detail);
        holder.rl_vote_parent = (LinearLayout) view.findViewById(R.id.rl_vote_parent);
        holder.tv_deadline_time = (TextView) view.findViewById(R.id.tv_deadline_time);
        holder.iv_vote_icon = (ImageView) view.findViewById(R.id.iv_vote_icon);
        holder.custom_vote_msg = (TextView) view.findViewById(R.id.custom_vote_msg);
        holder.tv_vote_detail_msg = (TextView) view.findViewById(R.id.tv_vote_detail_msg);
        // bindView casts getTag back to ViewHolder, so every view it binds must come from newView.
        view.setTag(holder);
        return view;
    }
    
    /*
     * bindView里配置自定义消息显示。
     */

    @Override
    public void bindView(View v, int position, VoteMessage content,final UIMessage message) {
    	ViewHolder holder = (ViewHolder) v.getTag();
    	JSONObject j2 = null;
    	String shareid=null;
    	String sharetype=null;
		String voteDeadline = null;
    	String jsonString=content.getExtra();
    	String template=content.getContent();
		String iconid = null;
    	 // If the JSONObject constructor throws, j2 stays null and the fallback below is used.
    	 // Fields read before the exception keep their values.
    	 try {
    		 j2=new JSONObject(jsonString);
    		 shareid=ActivityUtil.getDataFromJson(j2, "msg_id");
    		 sharetype=ActivityUtil.getDataFromJson(j2, "sharetype");
    		 voteDeadline = ActivityUtil.getDataFromJson(j2, "voteDeadline");
			 iconid=ActivityUtil.getDataFromJson(j2, "iconid");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	 //如果json格式不对，则默认显示原来内容
    	if(j2==null){
    		// This path returns before any vote text, read-status or listener setup, so the bubble
    		// shows only content.toString().
    		holder.rl_vote_parent.setVisibility(View.VISIBLE);
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            	holder.rl_vote_parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
            	holder.rl_vote_parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }
            holder.custom_vote_msg.setText(content.toString());
    		return;
    	}
        // Only vote shares get deadline, text, icon and status label. Other share types still go
        // through the read-status logic below.
        if(sharetype.equals("vote")){
            holder.tv_deadline_time.setText(context.getString(R.string.vote_close_time)+":"+voteDeadline);
            holder.custom_vote_msg.setText(template);

            // replace changes every occurrence of "client". For example, "<server>/client.do"
            // becomes "<server>/downloadpic.do?url=<iconid>&thumbnail=1".
            String url = Constants.serverAdd.replace("client", "downloadpic");
            url += "?url=" + iconid + "&thumbnail=1";
            ImageLoader.getInstance(context).DisplayImage(url, holder.iv_vote_icon, false, R.drawable.vote_theme_default);

			String string;
			try {
				// The value comes from setOnVoteMessageClickListener, which writes it under
				// msg_id. A read failure counts as no cached status.
				string = (String) ObjectToFile.readObject(shareid);
			} catch (Exception e) {
				e.printStackTrace();
				string = null;
			}
			// "0" shows the deleted label and "3" shows the ended label. Any other value, an empty
			// value or no cache shows the plain detail label.
			if (StringUtil.isNotEmpty(string)) {
				if ("0".equals(string)) {
					holder.tv_vote_detail_msg.setText(context.getString(R.string.vote_has_delete));
				} else if ("3".equals(string)) {
					holder.tv_vote_detail_msg.setText(context.getString(R.string.vote_has_over));
				} else {
					holder.tv_vote_detail_msg.setText(context.getString(R.string.vote_detail));
				}
			} else {
				holder.tv_vote_detail_msg.setText(context.getString(R.string.vote_detail));
			}
        }
    	
    	View ly_readstatus = null;
        try {
			// The read-status row is taken as the bubble's fourth ancestor in the list item. If
			// that walk throws, the variable stays null.
			ly_readstatus = (View)v.getParent().getParent().getParent().getParent();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The current user's chat id is built as "<contact id>|<ryudid>", and an empty stored
        // ryudid gives "<contact id>|". It is compared with the target id or sender id to detect
        // messages involving the user.
        String ryudidStr = EMobileApplication.mPref.getString("ryudid", "");
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
        	if (sharetype.equals("vote")){
        		holder.rl_vote_parent.setBackgroundResource(R.drawable.toupiao_right);
        	}
        	ly_readstatus.setVisibility(View.VISIBLE);
        	// A sent message whose target is the user's own id hides the read label. Otherwise
        	// setSendMsgReadStatus fills it, using the msg_id and the conversation.
        	if(message.getTargetId().equals(Constants.contactItem.id+"|"+ryudidStr)){
        		holder.tv_readstatus.setVisibility(View.GONE);
        	}else{
        		holder.tv_readstatus.setVisibility(View.VISIBLE);
        		ActivityUtil.setSendMsgReadStatus(context,holder.tv_readstatus,shareid,message.getConversationType(),message.getTargetId());
        	}
        } else {
        	ly_readstatus.setVisibility(View.GONE);
        	// For a received message sent by the user's own id, the row stays hidden and the
        	// method returns, so no listeners are set in this call.
        	if(message.getSenderUserId().equals(Constants.contactItem.id+"|"+ryudidStr)){
         	   ly_readstatus.setVisibility(View.GONE);
         	   return;
            } else {
         	   ly_readstatus.setVisibility(View.VISIBLE);
         	   if (sharetype.equals("vote")){
         		holder.rl_vote_parent.setBackgroundResource(R.drawable.toupiao_left);
         	    }
         	   holder.tv_readstatus.setVisibility(View.GONE);
         	   // The msg_id and sender id are passed to checkReciveMsgReadStatus while the read
         	   // label stays hidden.
         	   ActivityUtil.checkReciveMsgReadStatus(shareid, message.getSenderUserId());
            }
        }
        // Only discussion conversations react to this tap. The click re-parses the extra JSON to
        // get msg_id instead of using the value parsed during binding.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
					Intent intent = new Intent();
					try {
						JSONObject j2 = new JSONObject(content.getExtra());
						String shareid = ActivityUtil.getDataFromJson(j2, "msg_id");
						intent.putExtra("Msg_Only_UUID", shareid);
						intent.setClass(context, MsgReadDetailActivity.class);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
        // Tap and long-press handlers are attached on every bind, so they refer to the message and
        // template of this binding.
        if (sharetype.equals("vote")){
        	setVoteitemOnClick(holder.rl_vote_parent,holder.rl_vote_read_detail,holder.custom_vote_msg,content,message,template, holder.tv_vote_detail_msg);
        	setitemLongOnClick(holder.rl_vote_parent, holder.rl_vote_read_detail, holder.custom_vote_msg,jsonString,content,message);
        }

	}

	/**
     * 设置长按事件
     */

	private void setitemLongOnClick(View vote_linear,View details_linear,View template_content,final String jsonContent,final VoteMessage content,final UIMessage message) {
		// The same popup opens from the bubble, the read-detail area and the text view, so a long
		// press on any of them behaves the same.
		vote_linear.setOnLongClickListener(new View.OnLongClickListener(){

			 @Override
	         public boolean onLongClick(View view) {
				 setOnMessageLongClickListener(jsonContent,content,message);
	             // Returning true consumes the long press, so lifting the finger does not
	             // deliver the click that opens the vote.
	             return true;
				}
		  });
		details_linear.setOnLongClickListener(new View.OnLongClickListener(){

               @Override
               public boolean onLongClick(View view) {
            	   setOnMessageLongClickListener(jsonContent,content,message);
			        return true;
			  	}
	    });
		template_content.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
			  	setOnMessageLongClickListener(jsonContent,content,message);
			    return true;
		    }
	   });
	}



	@Override
	public Spannable getContentSummary(VoteMessage rbcontent) {
		String strdigest = null;
		String template=null;
		String contentSummary = null;
		if (rbcontent == null||rbcontent.getContent() == null) {
			return null;
		} else {
			String jsonString = rbcontent.getExtra();
			JSONObject j2 = null;
			String sharetype = null;
			try {
				j2 = new JSONObject(jsonString);
				template = rbcontent.getContent();
				sharetype= ActivityUtil.getDataFromJson(j2, "sharetype");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//默认投票前缀
			if ("vote".equals(sharetype)) {
				strdigest = "[" + EMobileApplication.mApplication.getString(R.string.tou_piao)+"] ";
			}
			// For content "Lunch?" with sharetype vote, the result is "[" + tou_piao string + "]
			// Lunch?". Otherwise it is just "Lunch?".
			contentSummary = (strdigest == null ? "" : strdigest) + rbcontent.getContent();
		}
		return new SpannableString(AndroidEmoji.ensure(contentSummary));

	}


	@Override
	public void onItemClick(View view, int position, final VoteMessage voteMessage, final UIMessage message) {

	}

    @Override
    public void onItemLongClick(View view, int position, VoteMessage messageContent, UIMessage uiMessage) {

    }




    /**
     * Gives the bubble, the read-detail area and the text the same tap action. tv_read_datail is
     * passed along so the status callback can update the label.
     */
    private void setVoteitemOnClick(View vote_item_linear, View vote_details_linear,View voteTemplate, final VoteMessage content, final UIMessage message,final String template,final TextView tv_read_datail) {
		//点击跳转的问题
		vote_item_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnVoteMessageClickListener(content, message,template, tv_read_datail);
			}


		});
		vote_details_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setOnVoteMessageClickListener(content, message,template, tv_read_datail);

			}
		});
		voteTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnVoteMessageClickListener(content, message,template, tv_read_datail);
			}
		});
   }


	 /**
	  * Three different keys are used. "shareid" is the vote id sent to the server, while "msg_id"
	  * is both the cache key and the database match value. Only vote shares go on to the status
	  * check.
	  */
	 private void setOnVoteMessageClickListener(final VoteMessage content, final UIMessage message,final String template,final TextView tv_read_datail){
		 Intent intent = new Intent();
		 String jsonString=content.getExtra();
		 JSONObject j2;//j2为投票的对象
		 j2 = null;
		 String msgId=null;
		 String sharetype=null;
		 String voteId=null;
		 try {
			 j2=new JSONObject(jsonString);
			 voteId=ActivityUtil.getDataFromJson(j2, "shareid");
			 sharetype=ActivityUtil.getDataFromJson(j2, "sharetype");
			 msgId=ActivityUtil.getDataFromJson(j2, "msg_id");
		 } catch (Exception e1) {
			 e1.printStackTrace();
		 }
		 // Final copies let the anonymous Callable and Callback capture these values.
		 final String votingId = voteId;
		 if("vote".equals(sharetype)){
			 final String groupid = message.getTargetId();
			 final String msg_id = msgId;
			 // doAsync gets a please-wait message, a Callable that asks the server for the status,
			 // a Callback that receives the result, and an exception Callback that does nothing.
			 EMobileTask.doAsync(context, null, context.getString(R.string.please_wait_a_moment),
					 new Callable<String>() {
						 @Override
						 public String call() throws Exception {
							 // "/client.do" is removed before the path is added, so
							 // "<server>/client.do" becomes
							 // "<server>/mobile/plugin/voting/groupchatvote/validateStatus.jsp?votingid=<shareid>".
							 String shareUrl = Constants.serverAdd.replace("/client.do", "");
							 shareUrl += "/mobile/plugin/voting/groupchatvote/validateStatus.jsp?votingid=" + votingId;
							 JSONObject json = EMobileHttpClient.getInstance(context).getAndGetJson(shareUrl);
							 if (json != null) {
								 String votestatus = ActivityUtil.getDataFromJson(json, "votestatus");
								 //投票已经被删除了
								if("0".equals(votestatus)){
									// Inside a transaction, this deletes PushblicNotic rows whose
									// extra3 equals msg_id. Single quotes are doubled so the id
									// stays inside the SQL string literal. Afterwards "0" is
									// cached.
									EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive(); //开启事务
									EM_DBHelper.getEMDBHelper().delete("PushblicNotic","extra3 = '" + String.valueOf(msg_id).replace("'", "''") + "'");
									EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
									EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
									ObjectToFile.writeObject("0", msg_id);
								}else if("3".equals(votestatus)){
									// Only 0 and 3 are cached. Any other status leaves the earlier
									// cached value in place.
									ObjectToFile.writeObject("3", msg_id);
								}
								 return votestatus;
							 }
							 // With no JSON response the result is null, which the callback treats
							 // like an open vote and opens the page.
							 return null;
						 }
					 },
					 new Callback<String>() {

						 @Override
						 public void onCallback(String votestatus) {
							//投票已经被删除了
							if("0".equals(votestatus)){
								// A deleted vote only shows a toast and updates the label. Every
								// other result, null included, opens the web page, and status 3
								// also switches the label to ended.
								Toast.makeText(context, context.getString(R.string.this_vote_is_delete), Toast.LENGTH_SHORT).show();
								tv_read_datail.setText(context.getString(R.string.vote_has_delete));
							}else {
								//投票状态已经结束
								if("3".equals(votestatus)){
									tv_read_datail.setText(context.getString(R.string.vote_has_over));
								}
								String shareUrl = Constants.serverAdd.replace("/client.do", "");
								// For example, target "g1" and vote "42" give
								// "<server>/mobile/plugin/voting/groupchatvote/index.jsp?groupid=g1#/votedetail?votingid=42".
								shareUrl += "/mobile/plugin/voting/groupchatvote/index.jsp?groupid=" + groupid + "#/votedetail?votingid=" + votingId;
								// The activity class is set using RongContext's instance, but the
								// intent is started from the captured context.
								intent.setClass(RongContext.getInstance(), WebViewActivity.class);
								intent.putExtra("url", shareUrl);
								intent.putExtra("title", context.getString(R.string.vote_infomation));
								context.startActivity(intent);
							}
						 }
					 }, new Callback<Exception>() {
						 @Override
						 public void onCallback(Exception e) {}
					 }, false, true);
		 }
	 }


	/**
     * 长按消息会话的事件
     */

	private void setOnMessageLongClickListener(final String jsonObject, final VoteMessage content, final UIMessage message) {

		// The popup fills the screen and takes focus. Tapping anywhere on its root view dismisses
		// it.
		View contextview = View.inflate(context, R.layout.rong_conversation_popup, null);
		final PopupWindow pop = new PopupWindow(contextview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		contextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// On older Android versions, a PopupWindow closes on outside touches only if it has a
		// background drawable.
		pop.setBackgroundDrawable(new BitmapDrawable());


		// Every action row except delete is hidden, along with its separator line, so delete is
		// the only choice.
		contextview.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
		contextview.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
		contextview.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
		contextview.findViewById(R.id.ll_copy).setVisibility(View.GONE);

		contextview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
		contextview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
		contextview.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
		contextview.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
		contextview.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
		contextview.findViewById(R.id.ll_cloudshare).setVisibility(View.GONE);
		contextview.findViewById(R.id.ll_collection).setVisibility(View.GONE);
		contextview.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

		View bt_delete_msg = contextview.findViewById(R.id.bt_delete_msg);
		bt_delete_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// deleteMessages takes an array of ids. A one-element array removes only this
				// message.
				int[] messageIds = new int[1];
				messageIds[0] = message.getMessageId();
				RongIM.getInstance().deleteMessages(messageIds);
				pop.dismiss();
			}
		});

		// After the popup is shown, the soft keyboard is hidden. This needs context to be a
		// ConversationActivity that has a focused view to supply the window token.
		pop.showAtLocation(contextview, Gravity.CENTER, 0, 0);
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
