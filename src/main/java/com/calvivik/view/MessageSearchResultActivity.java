/*
 * Shows the messages of one conversation that match a search keyword, and opens the matching chat
 * when a row is tapped. The intent extras supply the conversation id, type, title, hit count and
 * keyword. The rows come from ActivityUtil.getSingleSearchMsgData and sit under a header row that
 * shows the count and keyword. The adapter and the click listener both read the fields set in
 * initView, so initView must run before the list is shown or tapped. Tapping a match loads the
 * messages from that one onward into EMobileApplication.searchMsgs and sets the "click_search"
 * preference before the chat is started.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能: 搜索消息结果
 */
public class MessageSearchResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Conversation id from the intent. In a private chat, its substrings decide whether a tap
	 * opens a work-message screen instead of the chat.
	 */
	private String targetId;
	private String keyword;
	/**
	 * Search hits, one map per message, read by keys such as "content", "send_time" and
	 * "receive_time". Adapter index i is ListView position i + 1 because of the header row.
	 */
	private List<Map<String, String>> searchMsgData;
	private Conversation.ConversationType conversationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_search_result);
		initView();
	}

	private void initView() {
		Intent data = getIntent();
		targetId = data.getStringExtra("targetId");
		String count = data.getStringExtra("count");
		keyword = data.getStringExtra("keyword");
		// "category" must hold an integer string. A missing or non-numeric extra makes parseInt
		// throw, and onCreate fails.
		int typeValue = Integer.parseInt(data.getStringExtra("category"));
		conversationType = Conversation.ConversationType.setValue(typeValue);
		String headTitle = data.getStringExtra("title");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(headTitle);
		findViewById(R.id.top_back).setOnClickListener(this);

		// Loaded once here. The adapter and the click listener both index into this same list.
		searchMsgData = ActivityUtil.getSingleSearchMsgData(keyword, targetId);

		ListView listview = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, so it takes ListView position 0 and every result
		// row is shifted down by one.
		listview.addHeaderView(initHeadView(count, keyword));
		listview.setAdapter(new MessageAdapter(headTitle));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Private chats are checked for system-message ids first. Every other conversation
				// type goes to the discussion branch at the end.
				if (Conversation.ConversationType.PRIVATE == conversationType) {
					// 工作流等系统消息的私聊
					if (targetId.contains("wf|") || targetId.contains("|schedus") || targetId.contains("|mails")
							|| targetId.contains("|meetting") || targetId.contains("|notice")
							|| targetId.contains("|doc") || targetId.contains("SysNotice|")
							|| targetId.contains("|ding") || targetId.contains("|sysnotice")) {
						// For these ids the tapped row is not used. Every row opens the same
						// screen, chosen by the substring chain below.
						Intent intent = new Intent(MessageSearchResultActivity.this, WorkMessageDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String categoryId = "";
						String title = "";
						// The first match in this chain wins. For example, an id containing both
						// "wf|" and "|notice" gets category "1".
						if (targetId.contains("wf|")) {
							categoryId = "1";
							try {
								// For "wf|" ids the title is the "wftypename" field of the "para"
								// object in the latest message's extra JSON. Any failure here is
								// caught, title stays empty, and the screen still opens.
								Conversation conversation = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE,
										targetId);
								if (conversation.getLatestMessage() instanceof TextMessage) {
									TextMessage message = (TextMessage) conversation.getLatestMessage();
									String extra = message.getExtra();
									JSONObject json = new JSONObject(extra);
									JSONObject serJson = (JSONObject) json.get("para");
									title = ActivityUtil.getDataFromJson(serJson, "wftypename");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (targetId.contains("|schedus")) {
							categoryId = "2";
							title = getString(R.string.schedule);
						} else if (targetId.contains("|mails")) {
							categoryId = "4";
							title = getString(R.string.address_email);
						} else if (targetId.contains("|meetting")) {
							categoryId = "3";
							title = getString(R.string.meeting);
						} else if (targetId.contains("|notice")) {
							categoryId = "7";
							title = headTitle;
							// Falls back to the reminder string when the header title is empty.
							if (!StringUtil.isNotEmpty(title)) {
								title = getString(R.string.remind);
							}
						} else if (targetId.contains("|doc")) {
							categoryId = "8";
							title = getString(R.string.document);
						} else if (targetId.contains("SysNotice|")) {
							categoryId = "9";
							title = getString(R.string.system_notice);
						} else if (targetId.contains("|ding")) {
				    		// "|ding" ids open their own screen with only the targetId. They
				    		// return before the shared extras below are added.
				    		Intent intentDing = new Intent(MessageSearchResultActivity.this, DingActivity.class);
				    		intentDing.putExtra("targetId", targetId);
				    		startActivity(intentDing);
				    		return;
						} else if (targetId.contains("|sysnotice")) {
							categoryId = "10";
							title = getString(R.string.system_notice);
						}

						intent.putExtra("targetId", targetId);
						intent.putExtra("categoryId", categoryId);
						intent.putExtra("title", title);
						intent.putExtra("from_msg_center", true);
						startActivity(intent);
					} else if (position != 0) {
						//点的是“消息”，更多消息也要把点击的这条消息显示出来
						Map<String, String> message = searchMsgData.get(position - 1);
						// The key passed to getMessageAfterId is the message's send_time, although
						// the variable is named message_id.
						String message_id = message.get("send_time");
						List<Message> msgs = MessageDatabaseManager.getInstance().getMessageAfterId(targetId, message_id);
						
						// The previous list object is emptied in place before the field points at
						// the new one.
						if (EMobileApplication.searchMsgs != null) {
							EMobileApplication.searchMsgs.clear();
						}
						EMobileApplication.searchMsgs = msgs;
						// commit writes the flag synchronously, so it is stored before the chat is
						// started.
						EMobileApplication.mPref.edit().putString("click_search", "1").commit();
						
						RongIM.getInstance().startConversation(MessageSearchResultActivity.this, conversationType,
								targetId, headTitle);
					}
				} else if (position != 0) {
					//群组聊天，点击某个item，更多消息也要把点击的这条消息显示出来
					Map<String, String> message = searchMsgData.get(position - 1);
					// Same lookup as the private branch, but it opens a discussion chat for any
					// non-private type.
					String message_id = message.get("send_time");
					List<Message> msgs = MessageDatabaseManager.getInstance().getMessageAfterId(targetId, message_id);
					
					if (EMobileApplication.searchMsgs != null) {
						EMobileApplication.searchMsgs.clear();
					}
					EMobileApplication.searchMsgs = msgs;
					EMobileApplication.mPref.edit().putString("click_search", "1").commit();
					
					RongIM.getInstance().startDiscussionChat(MessageSearchResultActivity.this, targetId, headTitle);
				}
			}
		});
	}

	/**
	 * 消息结果头部信息
	 */
	private View initHeadView(String count, String keyword) {
		View headView = View.inflate(this, R.layout.search_result_head, null);

		TextView tv_count = (TextView) headView.findViewById(R.id.tv_count);
		TextView tv_keyword = (TextView) headView.findViewById(R.id.tv_keyword);

		String countStr = getResources().getString(R.string.total_msg_search);
		// total_msg_search is a format string that takes the count string as its argument.
		tv_count.setText(String.format(countStr, count));
		tv_keyword.setText("\"" + keyword + "\"");

		// Padding values are raw pixels, not dp.
		headView.setPadding(10, 17, 0, 15);
		return headView;
	}

	/**
	 * 消息结果适配器
	 */
	class MessageAdapter extends BaseAdapter {
		private String headTitle;

		public MessageAdapter(String headTitle) {
			this.headTitle = headTitle;
		}

		@Override
		public int getCount() {
			// The header is not counted here; ListView adds it on its own.
			return searchMsgData.size();
		}

		@Override
		public Object getItem(int position) {
			return searchMsgData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated, and its child views are cached in a ViewHolder tag, only when
			// convertView is null. Otherwise the recycled row is refilled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MessageSearchResultActivity.this, R.layout.search_result_item, null);
				holder.chatIcon = (AsyncImageView) convertView.findViewById(R.id.async_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.messageTip = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取消息详情，包括消息类型等
			Map<String, String> message = searchMsgData.get(position);

			String content = message.get("content");
			try {
				// The stored content is JSON, and its "content" field is the text shown with the
				// keyword in blue. If parsing fails, the exception is caught and a recycled row
				// keeps its earlier text and time.
				JSONObject conJson = new JSONObject(content);
				String tip = ActivityUtil.getDataFromJson(conJson, "content");
				holder.title.setText(headTitle);
				holder.messageTip.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), tip, keyword));

				if (Conversation.ConversationType.PRIVATE == conversationType) {
					// Private chats show the portrait of the user returned by setRongIMUser for
					// targetId.
					UserInfo userInfo = EMobileApplication.mApplication1.setRongIMUser(targetId);
					holder.chatIcon.setResource(userInfo.getPortraitUri());
				} else {
					if (Constants.config != null && Constants.config.isOpenfireModule) {
						// The default portrait is set first, so a recycled row never keeps another
						// discussion's icon while the cache is read.
						holder.chatIcon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						// 群聊从本地缓存里取头像
						try {
							// The cache "discussion_icon" holds maps from discussion id to picture
							// path. The first map with a non-empty entry for targetId supplies the
							// icon.
							List<Map<String, String>> iconList = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
							if (iconList != null && iconList.size() > 0) {
								boolean isIcon = false;
								for(Map<String, String> m : iconList){
    						    	if(m.containsKey(targetId) && StringUtil.isNotEmpty(m.get(targetId))){
    						    		isIcon = true;
    						    		// Every "client" in the server address becomes
    						    		// "downloadpic", and the path is passed as the url
    						    		// parameter with thumbnail=1.
    						    		String disucssionIcon = Constants.serverAdd.replace("client", "downloadpic") + "?url="
    						    				+ m.get(targetId) + "&thumbnail=1";
    						    		
    						    		holder.chatIcon.setAvatar(disucssionIcon, R.drawable.rc_default_discussion_portrait);
    						    		break;
    						    	}
    						    }
								if (!isIcon) {
									holder.chatIcon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
								}
							} else {
								holder.chatIcon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
							}
						} catch (Exception e) {
							e.printStackTrace();
							holder.chatIcon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					} else {
						holder.chatIcon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
				}

				String msgdir = message.get("message_direction");
				String send_time = message.get("send_time");
				// Falls back to receive_time when send_time is empty. The value is epoch
				// milliseconds; a non-numeric one throws and leaves the time text unchanged.
				if (StringUtil.isEmpty(send_time)) {
					send_time = message.get("receive_time");
				}
				long time = Long.parseLong(send_time);

				String formatTime = RongDateUtils.getConversationListFormatDate(new Date(time));
				holder.tv_time.setText(formatTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		AsyncImageView chatIcon;
		TextView title;
		TextView messageTip;
		TextView tv_time;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.top_back) {
			finish();
		}
	}

}
