/*
 * Shows the full list of one kind of search result. The activity receives the result maps, a
 * dataType and the search key through the launching Intent. dataType chooses the title and how
 * each row is bound: 1 for discussion groups, 2 for message hits grouped by conversation, 3 for
 * contacts. Only type 3 pages: its load-more listener fetches further pages with
 * HRMResourceCache.search and appends them to the same data list the adapter reads. Row clicks
 * open a discussion chat, a conversation, MessageSearchResultActivity or a contact page.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RoundImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageSearchMoreActivity extends BaseActivity implements
		View.OnClickListener {
	private List<Map<String, String>> data;
	private PullRefreshAndBottomLoadListView listview;
	private int dataType;
	private String key;
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_more_layout);
		Intent in = getIntent();
		// getCount reads data.size(), so the launching Intent must carry a "data" list.
		data = (List<Map<String, String>>) in.getSerializableExtra("data");
		// With the default 0, no title is set and rows bind only their divider lines.
		dataType = in.getIntExtra("dataType", 0);
		key = in.getStringExtra("key");
		initView();
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.top_back);
		back.setOnClickListener(this);
		listview = (PullRefreshAndBottomLoadListView) findViewById(R.id.listview);
		// Declared final so the load-more callback can call notifyDataSetChanged on it.
		final MessageMoreAdapter adapter = new MessageMoreAdapter();
		listview.setAdapter(adapter);
		TextView tv_title = (TextView) findViewById(R.id.title);
		if (1 == dataType) {
			tv_title.setText(getString(R.string.wei_xin_group));
		} else if (2 == dataType) {
			tv_title.setText(getString(R.string.discover_message));
		} else if(3 == dataType){
			tv_title.setText(R.string.contact);
			// This treats 20 entries as a full page: an initial list of 19 turns load-more off,
			// while 20 or more leaves it on.
			listview.setHasNext(data.size() < 20?false:true);
			listview.setOnLoadMoreListener(new PullRefreshAndBottomLoadListView.OnLoadMoreListener() {
				@Override
				public void loadMore() {
					// page is post-incremented, so the first load-more asks for page 1 and the
					// next for page 2. A failed request steps the counter back so the page is retried.
					HRMResourceCache.search(key, page++).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new CommonSubscriber<List<Map<String,String>>>(){
						@Override
						public void onNext(List<Map<String, String>> o) {
							// A page of 20 or more keeps load-more on; a page of 7, for example,
							// ends paging.
							listview.setHasNext(o.size() >= 20?true:false);
							listview.loadMoreCompleted(null);
							// Appending to the shared list and then notifying is what makes the
							// new rows appear.
							data.addAll(o);
							adapter.notifyDataSetChanged();
						}
						@Override
						protected void onFailure(String code, String errorMsg) {
							super.onFailure(code, errorMsg);
							page--;
							// The load-more state is ended on failure as it is on success, so the
							// list can ask again.
							listview.loadMoreCompleted(null);
							ActivityUtil.DisplayToast(MessageSearchMoreActivity.this, errorMsg);
						}
					});
				}
			});
		}
	}

	/**
	 * Reads the activity's data list directly, so items appended by load-more are counted as soon
	 * as notifyDataSetChanged is called.
	 */
	private class MessageMoreAdapter extends SwipeBaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids follow list order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are looked up once per inflated row and cached in a ViewHolder on the
			// view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MessageSearchMoreActivity.this,
						R.layout.search_more_msg_item, null);
				holder.async_icon = (AsyncImageView) convertView
						.findViewById(R.id.async_icon);
				holder.userinfo_icon=(RoundImageView)convertView.findViewById(R.id.userinfo_icon);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.view_end_line = convertView.findViewById(R.id.view_end_line);
				holder.view_line = convertView.findViewById(R.id.view_line);
				holder.ll_user_content=(LinearLayout)convertView.findViewById(R.id.ll_user_content);
				holder.tv_job=(TextView)convertView.findViewById(R.id.tv_job);
				holder.tv_partment=(TextView)convertView.findViewById(R.id.tv_partment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listeners created below can read the row's map.
			final Map<String, String> msg = data.get(position);
			if (1 == dataType) {
				final String groupId=msg.get("group_id");
				// Each branch sets the visibility of every view it uses, because a recycled row
				// keeps whatever state its last binding left.
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.async_icon.setVisibility(View.VISIBLE);
				holder.ll_user_content.setVisibility(View.GONE);
				// Only rows carrying contain_name show the second line: the search_contain label
				// and that name, passed with the blue color and the key to matcherSearchTitle.
				if (msg.containsKey("contain_name")) {
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(
							R.color.blue), getString(R.string.search_contain) + ":" + msg.get("contain_name"),key));
				}else{
					holder.tv_content.setVisibility(View.GONE);
				}
				holder.tv_count.setVisibility(View.VISIBLE);
				// Cached portraits are looked up only when a config exists and isOpenfireModule is
				// set; in every other case the default discussion portrait is used.
				if(Constants.config!=null&&Constants.config.isOpenfireModule){
					// The default is set first, so a recycled row never keeps another group's
					// portrait while the cache is read or after that read fails.
					holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					try {
						// cached discussion portraits, keyed by discussion id
						List<Map<String, String>> userline = (List<Map<String, String>>) ObjectToFile
								.readObject("discussion_icon");
						boolean flag=false;
						String url;
						if(userline!=null&&userline.size()>0){
							for (Map<String, String> map : userline) {
								// The first cached map holding a non-empty value for this group id
								// wins, and the loop stops there.
								if(map.containsKey(groupId)&&StringUtil.isNotEmpty(map.get(groupId))){
									// Every "client" in serverAdd becomes "downloadpic", and the
									// cached path and a thumbnail flag are appended; an address
									// ending in /client thus ends in
									// /downloadpic?url=<path>&thumbnail=1.
									url = Constants.serverAdd
											.replace("client", "downloadpic")
											+ "?url="
											+ map.get(groupId)+"&thumbnail=1";
									holder.async_icon.setAvatar(url, R.drawable.rc_default_discussion_portrait);
									flag=true;
									break;
								}
							}
							if(!flag){
								holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
							}
						}else{
							holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					} catch (Exception e) {
						e.printStackTrace();
						holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
				}else{
					holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
				}
				holder.tv_title.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(
						R.color.blue), msg.get("group_name"),key));
				// Member count is the number of newline-separated ids: "a\nb\nc" gives 3, and
				// since split drops trailing empty strings, "a\nb\n" gives 2.
				holder.tv_count.setText("("
						+ msg.get("member_ids").split("\n").length + getString(R.string.person)+ ")");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RongIM.getInstance().startDiscussionChat(
								MessageSearchMoreActivity.this,
								groupId,
								msg.get("group_name"));
					}
				});
			} else if (2 == dataType) {
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.async_icon.setVisibility(View.VISIBLE);
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_count.setVisibility(View.GONE);
				holder.ll_user_content.setVisibility(View.GONE);
				String title;
				String targetId = msg.get("target_id");
				// Category "1" is handled as a one-to-one chat, using the user's portrait and
				// name; every other category takes the discussion path, with the title read from
				// MessageDatabaseManager.
				if ("1".equals(msg.get("category_id"))) {
					UserInfo friend = EMobileApplication.mApplication1.setRongIMUser(targetId);
					holder.async_icon.setResource(friend.getPortraitUri());
					title = friend.getName();
				} else {
					if(Constants.config!=null&&Constants.config.isOpenfireModule){
						holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						try {
							List<Map<String, String>> userline = (List<Map<String, String>>) ObjectToFile
									.readObject("discussion_icon");
							boolean flag=false;
							String url;
							if(userline!=null&&userline.size()>0){
								for (Map<String, String> map : userline) {
									if(map.containsKey(targetId)&&StringUtil.isNotEmpty(map.get(targetId))){
										url = Constants.serverAdd
												.replace("client", "downloadpic")
												+ "?url="
												+ map.get(targetId)+"&thumbnail=1";
										holder.async_icon.setAvatar(url, R.drawable.rc_default_discussion_portrait);
										flag=true;
										break;
									}
								}
								if(!flag){
									holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
								}
							}else{
								holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
							}
						} catch (Exception e) {
							e.printStackTrace();
							holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					}else{
						holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
					title = MessageDatabaseManager.getInstance()
							.getConversationTitle(msg.get("target_id"));
				}
				holder.tv_title.setText(title);
				holder.tv_content.setVisibility(View.VISIBLE);
				// This count text is what remains when the single-hit branch cannot parse the
				// message JSON.
				holder.tv_content.setText(msg.get("count")
						+ getString(R.string.message_count));
				String count = msg.get("count");

				// With exactly one hit, the row shows that message and a click opens the
				// conversation at its send time; with any other count, a click opens
				// MessageSearchResultActivity to list the hits.
				if ("1".equals(count)) {
					setSingleItemClick(convertView, msg.get("target_id"),
							title, msg.get("content"), holder.tv_content,
							msg.get("category_id"), key,msg.get("send_time"));
				} else {
					holder.tv_content
							.setText(count
									+ getString(R.string.message_count));
					setItemOnClick(convertView, title,
							msg.get("target_id"), msg.get("count"),
							msg.get("category_id"), key);
				}
			} else if(3 == dataType){
				holder.userinfo_icon.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the group icon's space in the layout while the
				// round contact avatar is shown.
				holder.async_icon.setVisibility(View.INVISIBLE);
				holder.ll_user_content.setVisibility(View.VISIBLE);
				String url;
				// Uses the same downloadpic thumbnail address scheme as the portraits above, here
				// built from the contact's HeaderURL.
				url = Constants.serverAdd
						.replace("client", "downloadpic")
						+ "?url="
						+ msg.get("HeaderURL")+"&thumbnail=1";
				ImageLoader.getInstance(MessageSearchMoreActivity.this).DisplayImage(url, holder.userinfo_icon, false, R.drawable.widget_dface_loading);
				holder.tv_title.setText(ActivityUtil.matcherSearchTitle(
						getResources()
								.getColor(R.color.blue), msg.get("Name"), key));
				holder.tv_content.setText(msg.get("SubCompanyName"));
				holder.tv_job.setText(msg.get("title"));
				holder.tv_partment.setText(msg.get("DepartmentName"));
				holder.tv_count.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The contact's ID is passed to ActivityUtil.openAddress.
						ActivityUtil.openAddress(MessageSearchMoreActivity.this, msg.get("ID"));
					}
				});
			}
			// The last row shows the end line instead of the separator; after a load-more,
			// notifyDataSetChanged rebinds the previous last row so it gets a separator again.
			if (position == data.size() - 1) {
				holder.view_end_line.setVisibility(View.VISIBLE);
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_end_line.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one row. Contact rows are the only ones that show ll_user_content, tv_job
	 * and tv_partment.
	 */
	class ViewHolder {
		AsyncImageView async_icon;
		TextView tv_content;
		TextView tv_title;
		View view_end_line;
		View view_line;
		TextView  tv_count;
		LinearLayout ll_user_content;
		RoundImageView userinfo_icon;
		TextView tv_job;
		TextView tv_partment;
	}

	/**
	 * Only the back arrow is registered here; row clicks use their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the row's click listener with one that opens MessageSearchResultActivity. Every
	 * value, the count included, travels as a String extra.
	 */
	public void setItemOnClick(View convertView, final String title,
			final String target_id, final String count,
			final String category_id, final String key_word) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MessageSearchMoreActivity.this,
						MessageSearchResultActivity.class);
				in.putExtra("title", title);
				in.putExtra("targetId", target_id);
				in.putExtra("count", count);
				in.putExtra("category", category_id);
				in.putExtra("keyword", key_word);
				startActivity(in);
			}
		});

	}

	/**
	 * Takes the raw content as JSON and shows its "content" field passed with the blue color and
	 * the keyword to matcherSearchTitle. If parsing fails, the stack trace is printed and
	 * tv_content keeps the text already set on it, while the click listener is still attached.
	 */
	public void setSingleItemClick(View convertView, final String targetId,
			final String title, String content, TextView tv_content,
			final String category_id, final String keyword, final String sendtime) {
		try {
			content = ActivityUtil.getDataFromJson(new JSONObject(content),
					"content");
			tv_content.setText(ActivityUtil.matcherSearchTitle(getResources()
					.getColor(R.color.blue), content, keyword));
		} catch (Exception e) {
			e.printStackTrace();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Conversation.ConversationType type;
				// Only category "1" opens a private conversation; any other value, null included,
				// opens a discussion.
				if ("1".equals(category_id)) {
					type = Conversation.ConversationType.PRIVATE;
				} else {
					type = Conversation.ConversationType.DISCUSSION;
				}
				ActivityUtil.openConversation(MessageSearchMoreActivity.this,
						targetId, type, title,sendtime);
			}
		});
	}
}
