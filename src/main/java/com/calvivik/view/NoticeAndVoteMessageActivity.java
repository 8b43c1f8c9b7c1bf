/*
 * Builds its whole screen in code: a title bar with a back arrow, two equal-width tabs and a list
 * that fills the remaining height. Both tabs share one string list and one adapter, and show
 * reloads that list from SQLTransaction for the chosen tab, recolours the tabs and notifies the
 * adapter, so switching tabs never creates new views. The starting tab comes from the intent, and
 * only the notices tab writes back to the database.
 */
package com.calvivik.view;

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
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群公告与投票
 * The notices (tab 0) and votes (tab 1) of a discussion, read from the local PushblicNotic table that the main
 * screen fills. Extras: targetId (the discussion), title, index (the tab to open). Opening the notices tab
 * marks them read.
 */
public class NoticeAndVoteMessageActivity extends BaseActivity {

	/**
	 * Null when the intent lacks the extra; show then leaves the list empty and writes nothing to
	 * the database.
	 */
	private String targetId;
	private TextView tabNotice;
	private TextView tabVote;
	/**
	 * This list is handed to the ArrayAdapter itself, so show changes it in place and then
	 * notifies the adapter instead of making a new adapter.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetId = getIntent().getStringExtra("targetId");
		String title = getIntent().getStringExtra("title");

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
		TextView titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setText(title == null ? "" : title);
		titleBar.addView(back);
		titleBar.addView(titleView);
		root.addView(titleBar);

		LinearLayout tabs = new LinearLayout(this);
		tabNotice = tab("公告");
		tabVote = tab("投票");
		tabs.addView(tabNotice, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		tabs.addView(tabVote, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(tabs);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		// Height 0 with weight 1 lets the list take all the height left under the title bar and
		// the tabs.
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		tabNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(0);
			}
		});
		tabVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(1);
			}
		});
		// Any index other than 1, including a missing extra (default 0), opens the notices tab.
		show(getIntent().getIntExtra("index", 0) == 1 ? 1 : 0);
	}

	private TextView tab(String text) {
		TextView t = new TextView(this);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 24, 0, 24);
		return t;
	}

	private void show(int index) {
		tabNotice.setTextColor(index == 0 ? Color.parseColor("#2c8ded") : Color.GRAY);
		tabVote.setTextColor(index == 1 ? Color.parseColor("#2c8ded") : Color.GRAY);
		// Cleared even when targetId is null, so switching tabs never leaves the other tab's rows
		// showing.
		rows.clear();
		if (targetId != null) {
			ArrayList<Map<String, String>> data = index == 0 ? SQLTransaction.getInstance().getPublicNoticeData(targetId)
					: SQLTransaction.getInstance().getVoteData(targetId);
			if (data != null) {
				for (Map<String, String> item : data) {
					String sender = ActivityUtil.getUserNameByRYID(item.get("sendId"));
					// Each row has two lines: sendTime "10:05", a sender resolving to "A" and
					// content "hi" give "10:05  A" over "hi". A sender that resolves to null
					// leaves only the time and two spaces.
					rows.add(item.get("sendTime") + "  " + (sender == null ? "" : sender) + "\n" + item.get("msgContent"));
				}
			}
			if (index == 0) {
				// Runs after the rows have been copied into the list; the votes tab never reaches
				// this call.
				SQLTransaction.getInstance().UpdateReadStatus(targetId, null, "1");
			}
		}
		adapter.notifyDataSetChanged();
	}
}
