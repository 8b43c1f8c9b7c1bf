/*
 * Renders vote notification messages as centred items in a RongCloud conversation and builds their
 * one-line summaries. Both bindView and getContentSummary read the same keys from the message's
 * JSON extra and choose their text by notiType. A tap calls setVoteOnClick, which asks the server
 * for the vote's status in the background. Depending on that status, it either clears local
 * records and refreshes the list or opens the vote page in WebViewActivity. newView must run
 * before bindView or a click, because it stores the Context those methods use.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.rongmessage.VoteInfomationNotifyMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Portrait, progress and warning are switched off and the item is centred, so the vote notice
 * shows as a plain centred line rather than a chat bubble.
 */
@ProviderTag(messageContent = VoteInfomationNotifyMessage.class, showProgress = false, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false, showWarning = false)
public class VoteInfomationMsgProvider extends
		IContainerItemProvider.MessageProvider<VoteInfomationNotifyMessage> {
	/**
	 * Set in newView and used by bindView and setVoteOnClick for strings, toasts and starting
	 * activities; each newView call replaces it with the latest inflating context.
	 */
	private Context context;
	@Override
	public void bindView(View v, int position,
			VoteInfomationNotifyMessage content, final UIMessage uiMessage) {
		// The cast relies on newView having attached a ViewHolder as the tag.
		ViewHolder holder = (ViewHolder) v.getTag();
		// Views are recycled, so an earlier bind may have left the container GONE; it is made
		// visible again before the branches below decide.
		holder.ll_all_content.setVisibility(View.VISIBLE);
		final String extra = content.getExtra();
		String notiType = null;
		String sender = null;
		String fiter = null;
		String content_text = null;
		String share_title = null;
		// If parsing fails, every field stays null, so notiType matches neither branch and the
		// item is hidden.
		try {
			JSONObject jsonobject = new JSONObject(extra);
			notiType = ActivityUtil.getDataFromJson(jsonobject,"notiType");
			content_text = ActivityUtil.getDataFromJson(jsonobject,"content");
			sender = ActivityUtil.getDataFromJson(jsonobject,"senderid");
			fiter = ActivityUtil.getDataFromJson(jsonobject,"sharer");
			share_title = ActivityUtil.getDataFromJson(jsonobject,"sharetitle");
		} catch (Exception e) {
			e.printStackTrace();
		}
			if ("noti_vote".equals(notiType)) {
				
				holder.tv_whatdo.setText(context.getString(R.string.vote_in));
				holder.tv_whatdo.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
				holder.tv_operator.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
				holder.tv_votemsg.setTextColor(RongContext.getInstance().getResources().getColor(R.color.blue));
				// Case: the current user is the sharer and someone else sent the vote, so the
				// operator shows the sender's name looked up by id; when the current user is also
				// the sender, it shows "you".
				if(Constants.contactItem.id.equals(fiter)){//当前登陆人和发起人相同，群聊中出现投票信息
					String send_you = null;
					if(Constants.contactItem.id.equals(sender)){//当前登陆人就是发起人
						send_you = context.getString(R.string.you);
					}else{
						send_you = SQLTransaction.getInstance().queryNameByID(sender);
					}
					holder.tv_operator.setText(send_you);
					holder.tv_votemsg.setText(content_text);
					holder.tv_votemsg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setVoteOnClick(extra, uiMessage.getTargetId());
						}
					});
				}else if (Constants.contactItem.id.equals(sender)) {//自己发起的投票
					holder.tv_operator.setText(context.getString(R.string.you));
					holder.tv_votemsg.setText(content_text);
					holder.tv_votemsg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setVoteOnClick(extra, uiMessage.getTargetId());
						}
					});
				}else{
					holder.ll_all_content.setVisibility(View.GONE);
				}
			} else if ("noti_voteDeadline".equals(notiType)) {
				
				// In the deadline notice the blue, clickable part is the vote title in tv_whatdo,
				// whereas in the vote notice it is the content in tv_votemsg.
				holder.tv_operator.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
				holder.tv_whatdo.setTextColor(RongContext.getInstance().getResources().getColor(R.color.blue));
				holder.tv_votemsg.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
				holder.tv_operator.setText(context.getString(R.string.tou_piao));
				holder.tv_whatdo.setText(share_title);
				holder.tv_votemsg.setText(context.getString(R.string.vote_deadline));
				holder.tv_whatdo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							setVoteOnClick(extra,uiMessage.getTargetId());
					}
				});
			}else{
				// Any other notiType, including null, hides the whole item.
				holder.ll_all_content.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Reads shareid from the extra and runs the status check through EMobileTask.doAsync while a
	 * please-wait message is shown. The state string the check returns is handed to the first
	 * callback.
	 */
	private void setVoteOnClick(String extra,final String targetId) {
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(extra);
			final String shareID = ActivityUtil.getDataFromJson(jsonobject,"shareid");
			EMobileTask.doAsync(context, null, context.getString(R.string.please_wait_a_moment), new Callable<String>() {
				@Override
				public String call() throws Exception {
					// Removes the "/client.do" suffix from the server address so the plugin path
					// is appended to the server root.
					String path = Constants.serverAdd.replace("/client.do", "");
					String url = path+ "/mobile/plugin/voting/groupchatvote/validateStatus.jsp?votingid="+shareID;
					JSONObject json = EMobileHttpClient.getInstance(context).getAndGetJson(url);
					// A null response returns null. The callback treats null like any state other
					// than "0" or "3" and opens the vote page.
					if (null != json) {
						String state = ActivityUtil.getDataFromJson(json,"votestatus");
						String ID = ActivityUtil.getVoteMessageId(targetId, shareID);
						// For state "0", local PushblicNotic rows whose extra3 equals the message
						// ID are deleted inside a transaction, then "0" is written under that ID.
						// Both steps are skipped when the ID is empty.
						if ("0".equals(state)) {
							if (StringUtil.isNotEmpty(ID)) {
								EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
								EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("PushblicNotic", "extra3 = ?", new String[] { ID });
								// Marking the transaction successful before endTransaction is what
								// commits the delete.
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
								ObjectToFile.writeObject("0", ID);
							}
						}else if("3".equals(state)){
							// State "3" only writes the marker under the ID and touches no rows.
							ObjectToFile.writeObject("3", ID);
						}
						return state;
					}

					return null;

				}
			}, new Callback<String>() {

				@Override
				public void onCallback(String isCreate) {
					// Both "0" and "3" post a list refresh so the items re-render, but only "0"
					// shows the deleted toast.
					if ("0".equals(isCreate) || "3".equals(isCreate)) {
						if ("0".equals(isCreate)) {
							Toast.makeText(context, context.getString(R.string.this_vote_is_delete), Toast.LENGTH_SHORT).show();
						}
						try {
							RongContext.getInstance().getEventBus().post(new Event.onRefreshListView());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent();
						String path = Constants.serverAdd.replace("/client.do","");
						// The groupid is the conversation target, and the fragment routes the page
						// to the detail of this voting id.
						final String url = path+ "/mobile/plugin/voting/groupchatvote/index.jsp?groupid="+ targetId +"#/votedetail?votingid=" + shareID;
						intent.setClass(RongContext.getInstance(),WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title",context.getString(R.string.vote_infomation));
						// NEW_TASK lets startActivity run from a context that may not be an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				}
			}, new Callback<Exception>() {

				// Failures of the background call are swallowed here, so the user sees nothing on
				// error.
				@Override
				public void onCallback(Exception e) {

				}
			}, false, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the application context rather than the field, so it does not depend on newView having
	 * run. For the current user's own vote, "you" is joined to vote_in without a space. Other
	 * senders get their looked-up name followed by a space. Unlike bindView, the sharer is not
	 * checked here.
	 */
	@Override
	public Spannable getContentSummary(VoteInfomationNotifyMessage data) {
		try {
			JSONObject json = new JSONObject(data.getExtra());
			String content = ActivityUtil.getDataFromJson(json,"content");
			String sender = ActivityUtil.getDataFromJson(json,"senderid");
			String notiType = ActivityUtil.getDataFromJson(json,"notiType");
			String share_title = ActivityUtil.getDataFromJson(json,"sharetitle");
			if("noti_vote".equals(notiType)){
				if (Constants.contactItem.id.equals(sender)) {
					return new SpannableString(
							EMobileApplication.mApplication.getString(R.string.you)
									+ EMobileApplication.mApplication.getString(R.string.vote_in)
									+ " " + content);
				} else {
					String names = SQLTransaction.getInstance().queryNameByID(sender);
					return new SpannableString(names + " "
							+ EMobileApplication.mApplication.getString(R.string.vote_in)
							+ " " + content);
				}
			}else if("noti_voteDeadline".equals(notiType)){
				return new SpannableString(
						EMobileApplication.mApplication.getString(R.string.setting)
								+ EMobileApplication.mApplication.getString(R.string.tou_piao)
								+ " "+ share_title
								+" "+ EMobileApplication.mApplication.getString(R.string.vote_deadline));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unknown types and parse failures fall back to the message's plain text, or null when
		// that text is empty.
		if (data != null && !TextUtils.isEmpty(data.getMessage())) {
			return new SpannableString(data.getMessage());
		} else {
			return null;
		}
	}

	/**
	 * Taps are handled by the TextView listeners set in bindView, so item clicks do nothing.
	 */
	@Override
	public void onItemClick(View view, int position, VoteInfomationNotifyMessage content, UIMessage message) {

	}

	@Override
	public void onItemLongClick(View view, int position, VoteInfomationNotifyMessage content, UIMessage message) {

	}

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		// Inflated without a parent. The ViewHolder caches the three text fields and the container
		// so bindView avoids repeated lookups.
		View view = LayoutInflater.from(context).inflate(R.layout.item_vote_infomation_notify, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.tv_operator = (TextView) view.findViewById(R.id.tv_operator);
		mViewHolder.tv_whatdo= (TextView) view.findViewById(R.id.tv_whatdo);
		mViewHolder.tv_votemsg= (TextView) view.findViewById(R.id.tv_votemsg);
		mViewHolder.ll_all_content = (LinearLayout) view.findViewById(R.id.ll_all_content);
		view.setTag(mViewHolder);
		return view;
	}
	/**
	 * Per-view cache filled once in newView and read through the view's tag in bindView.
	 */
	class ViewHolder{
		TextView tv_operator;
		TextView tv_whatdo;
		TextView tv_votemsg;
		LinearLayout ll_all_content;

	}
}
