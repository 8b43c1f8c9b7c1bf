/*
 * Shows the secret chats: private conversations from RongIM whose target id ends with "|private".
 * refresh rebuilds the whole list on each resume and on each message event that the RongContext
 * event bus delivers. The bus registration in onCreate is paired with the unregister in onDestroy.
 * A tap opens that conversation as a private chat titled 密聊.
 */
package com.calvivik.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.adapter.MiConversationListAdapter;
import com.calvivik.view.base.BaseActivity;

import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 密聊会话列表
 * The secret ("mi") chats: the private conversations whose target id ends with "|private". A tap opens the chat;
 * the list follows new and read messages.
 */
public class MiConversationListActivity extends BaseActivity {

	/**
	 * Holds only the filtered conversations, so a list position indexes this filtered set and not
	 * the full conversation list.
	 */
	private MiConversationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.parseColor("#2c8ded"));
		TextView back = new TextView(this);
		back.setText("<");
		back.setTextColor(Color.WHITE);
		back.setTextSize(20);
		back.setPadding(30, 20, 30, 20);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("密聊");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		titleBar.addView(back);
		titleBar.addView(title);
		root.addView(titleBar);

		ListView list = new ListView(this);
		adapter = new MiConversationListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation c = (UIConversation) adapter.getItem(position);
				RongIM.getInstance().startConversation(MiConversationListActivity.this, Conversation.ConversationType.PRIVATE,
						c.getConversationTargetId(), "密聊");
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		// If the context is not available yet, no events are received and the list updates only in
		// onResume.
		if (RongContext.getInstance() != null) {
			RongContext.getInstance().getEventBus().register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// Cleared before each rebuild so that repeated events never duplicate rows.
		adapter.removeAll();
		List<Conversation> list = RongIM.getInstance().getConversationList(Conversation.ConversationType.PRIVATE);
		if (list != null) {
			for (Conversation c : list) {
				// Conversations with a null target id are skipped, as are any whose id lacks the
				// "|private" suffix.
				if (c.getTargetId() != null && c.getTargetId().endsWith("|private")) {
					adapter.add(UIConversation.obtain(c, false));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handlers named onEventMainThread are delivered on the main thread, which lets refresh update
	 * the adapter directly.
	 */
	public void onEventMainThread(Event.OnReceiveMessageEvent event) {
		refresh();
	}

	/**
	 * A posted Message object also triggers a full rebuild.
	 */
	public void onEventMainThread(Message message) {
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the bus stops calling into a destroyed screen.
		if (RongContext.getInstance() != null) {
			RongContext.getInstance().getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
