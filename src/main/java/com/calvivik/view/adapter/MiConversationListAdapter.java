package com.calvivik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.sqlite.SQLTransaction;
import com.lorsalin.event.EventTrack;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Conversation list adapter with its own backing list. None of the add, remove or clear methods
 * call notifyDataSetChanged, so callers must refresh the list themselves.
 */
public class MiConversationListAdapter extends SwipeBaseAdapter {
	List<UIConversation> mListData;

	// 删除按钮点击事件的埋点静态信息
	private static JoinPoint.StaticPart deleteClickStaticPart;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		// Static tracking descriptor for the delete button's click, built once at class load.
		Factory factory = new Factory("MiConversationListAdapter.java", MiConversationListAdapter.class);
		deleteClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.calvivik.view.adapter.MiConversationListAdapter$1",
						"android.view.View", "v", "", "void"), 125);
	}

	class ViewHolder {
		View layout;
		AsyncImageView userinfo_icon;
		TextView lastname;
		TextView subcom;
		TextView tv_time;
		ImageView rc_unread_message_icon_right;
		TextView rc_unread_message_right;
		Button bt_delete;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {

		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		UIConversation conversation = (UIConversation) getItem(position);
		// The row id is the conversation's hashCode, or 0 for a null entry. Distinct conversations
		// are not guaranteed distinct ids.
		return conversation == null ? 0 : conversation.hashCode();
	}

	LayoutInflater mInflater;
	Context mContext;

	public MiConversationListAdapter(Context context) {
		mContext = context;
		mListData = new ArrayList<UIConversation>();
		mInflater = LayoutInflater.from(mContext);
	}

	public void addCollection(Collection<UIConversation> collection) {
		mListData.addAll(collection);
	}

	public void addCollection(UIConversation... collection) {

		for (UIConversation data : collection)
			mListData.add(data);
	}

	public void add(UIConversation data) {

		mListData.add(data);
	}

	public void add(UIConversation data, int index) {

		mListData.add(index, data);
	}

	public void remove(int index) {

		mListData.remove(index);
	}

	public void removeAll() {

		mListData.clear();
	}

	public void clear() {

		mListData.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mi_conversation_item, null);
			viewHolder.layout = convertView
					.findViewById(R.id.rc_item_conversation);
			viewHolder.userinfo_icon = (AsyncImageView) convertView
					.findViewById(R.id.userinfo_icon);
			viewHolder.lastname = (TextView) convertView
					.findViewById(R.id.lastname);

			viewHolder.subcom = (TextView) convertView
					.findViewById(R.id.subcom);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.rc_unread_message_icon_right = (ImageView) convertView
					.findViewById(R.id.rc_unread_message_icon_right);
			viewHolder.rc_unread_message_right = (TextView) convertView
					.findViewById(R.id.rc_unread_message_right);
			viewHolder.bt_delete = (Button) convertView
					.findViewById(R.id.bt_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UIConversation data = mListData.get(position);

		final String conversationTargetId = data.getConversationTargetId();
		// The target id must contain "|". The part before the first "|" is the key for the local
		// people lookup. Without a "|", substring throws StringIndexOutOfBoundsException.
		String pk = conversationTargetId.substring(0,
				conversationTargetId.indexOf("|"));
		long time = data.getUIConversationTime();
		String conversationListFormatDate = RongDateUtils
				.getConversationListFormatDate(new Date(time));
		viewHolder.tv_time.setText(conversationListFormatDate);
		ArrayList<Map<String, String>> list = SQLTransaction.getInstance()
				.queryPeoplePositionById(pk);
		// Name, title, avatar and unread badge are set only when the lookup returns a non-null
		// first row.
		if (list != null && list.size() > 0) {
			Map<String, String> map = list.get(0);
			if (map != null) {
				viewHolder.lastname.setText(map.get("Name"));
				viewHolder.subcom.setText(map.get("title"));
				// Gathered conversations always show the default portrait instead of a per-user
				// icon.
				if (data.getConversationGatherState()) {
					viewHolder.userinfo_icon.setAvatar((String) null,
							R.drawable.rc_default_portrait);
				} else {
					if (data.getIconUrl() != null)
						viewHolder.userinfo_icon.setAvatar(data.getIconUrl()
								.toString(), R.drawable.rc_default_portrait);
					else
						viewHolder.userinfo_icon.setAvatar((String) null,
								R.drawable.rc_default_portrait);
				}
				if (data.getUnReadMessageCount() > 0) {
					viewHolder.rc_unread_message_icon_right
							.setVisibility(View.VISIBLE);
					if (data.getUnReadType().equals(
							UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
						viewHolder.rc_unread_message_right
								.setVisibility(View.VISIBLE);
						viewHolder.rc_unread_message_icon_right
								.setVisibility(View.VISIBLE);
						// Counts above 99 are shown as "..." to fit the badge.
						if (data.getUnReadMessageCount() > 99) {
							viewHolder.rc_unread_message_right.setText("...");
						} else {
							viewHolder.rc_unread_message_right.setText(Integer
									.toString(data.getUnReadMessageCount()));
						}
						viewHolder.rc_unread_message_icon_right
								.setImageResource(R.drawable.rc_unread_count_bg);
					} else {
						// Reminder types other than counting show the badge icon without a number.
						viewHolder.rc_unread_message_right
								.setVisibility(View.GONE);
						viewHolder.rc_unread_message_icon_right
								.setImageResource(R.drawable.rc_unread_remind_without_count);
					}
				} else {
					viewHolder.rc_unread_message_icon_right
							.setVisibility(View.GONE);
					viewHolder.rc_unread_message_right.setVisibility(View.GONE);
				}

			}
		}

		// A new listener is attached on every bind, so the captured target id always matches the
		// row currently shown.
		viewHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				JoinPoint joinPoint = Factory.makeJP(deleteClickStaticPart, this, this, view);
				try {
					// Asks the IM library to remove the private conversation. The adapter's own
					// list is not changed here.
					RongIM.getInstance().removeConversation(
							Conversation.ConversationType.PRIVATE,
							conversationTargetId);
				} finally {
					EventTrack.aspectOf().onClickAspectj(joinPoint);
				}

			}
		});

		return convertView;
	}

}
