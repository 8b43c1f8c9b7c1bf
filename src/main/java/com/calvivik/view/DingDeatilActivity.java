/*
 * Shows the replies to one DING as a plain text list, with a reply button at the bottom that opens
 * DingReplyEditActivity for the same id. The list is rebuilt from the local database in every
 * onResume, so a reply added in the editor shows up when the user comes back.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.DingWorkItem;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条 DING 的回复列表（extra "Reply_datas" 为 DING id），底部可以回复。
 */
public class DingDeatilActivity extends BaseActivity {

	private String dingId;
	private ArrayAdapter<String> adapter;
	private final List<String> rows = new ArrayList<String>();

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// Calls the base setup first, then builds the layout and always reports success.
		super.returnedOnCreate(savedInstanceState);
		dingId = getIntent().getStringExtra("Reply_datas");
		float density = getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd"));
		TextView back = new TextView(this);
		back.setText("\u2039");
		back.setTextSize(28);
		back.setTextColor(Color.WHITE);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = new TextView(this);
		title.setText("回复");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		head.addView(title);
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		ListView list = new ListView(this);
		// The adapter shows the rows list itself, so onResume only has to refill rows and notify.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		TextView reply = new TextView(this);
		reply.setText("回复");
		reply.setGravity(Gravity.CENTER);
		reply.setTextSize(16);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DingDeatilActivity.this, DingReplyEditActivity.class);
				// The editor takes the id under the key "dingID", not the "Reply_datas" key this
				// screen reads.
				intent.putExtra("dingID", dingId);
				startActivity(intent);
			}
		});
		root.addView(reply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		setContentView(root);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so each resume shows the query result once instead of appending to the old
		// rows.
		rows.clear();
		// With no id the list stays empty.
		if (dingId != null) {
			List<DingWorkItem.DingReplysItem> replys = SQLTransaction.getInstance().queryReplyDataByDingId(new DingWorkItem(), dingId);
			for (DingWorkItem.DingReplysItem item : replys) {
				// Each row is "name  time" above the content, with null parts as empty text. For
				// example, user A replying OK at 09:30 gives "A  09:30\nOK".
				rows.add((item.ReplyUserName == null ? "" : item.ReplyUserName) + "  " + (item.ReplyTime == null ? "" : item.ReplyTime)
						+ "\n" + (item.ReplyContent == null ? "" : item.ReplyContent));
			}
		}
		adapter.notifyDataSetChanged();
	}
}
