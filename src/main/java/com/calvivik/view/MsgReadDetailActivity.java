/*
 * Splits the recipients of one sent message into read and unread, using its MsgReadStatus row.
 * load runs before the layout is built, because each column's header count and names are taken
 * from the lists at build time. The receiver ids come from msg_reciver_ids, and each one is placed
 * by whether it appears in has_read_user_ids. Both columns are parsed by ids, which accepts a JSON
 * array or a comma list. Tapping a header strips the "|" suffix from its ids and opens
 * MoreReadDetailActivity.
 */
package com.calvivik.view;

import android.content.Intent;
import android.database.Cursor;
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
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息已读详情
 * Who of a discussion has read a message sent by this user and who has not, from the MsgReadStatus row of the
 * message (extra "Msg_Only_UUID"). Tapping a column's header opens MoreReadDetailActivity with its people.
 */
public class MsgReadDetailActivity extends BaseActivity {

	/**
	 * Filled once by load, in the order of the receiver list, and never changed afterwards.
	 */
	private final ArrayList<String> readIds = new ArrayList<String>();
	private final ArrayList<String> unreadIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before column() is called below, which reads these lists only once.
		load(getIntent().getStringExtra("Msg_Only_UUID"));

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
		title.setText("消息接收人列表");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		titleBar.addView(back);
		titleBar.addView(title);
		root.addView(titleBar);

		LinearLayout columns = new LinearLayout(this);
		// Unread is on the left and read on the right, with equal widths.
		columns.addView(column(unreadIds.size() + "人未读", unreadIds, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		columns.addView(column(readIds.size() + "人已读", readIds, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	private View column(String header, final ArrayList<String> ids, final boolean hasRead) {
		LinearLayout col = new LinearLayout(this);
		col.setOrientation(LinearLayout.VERTICAL);
		TextView head = new TextView(this);
		head.setText(header);
		head.setGravity(Gravity.CENTER);
		head.setPadding(0, 24, 0, 24);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list screen looks people up by their HrmResource ID, without the "|<ryudid>" part.
				ArrayList<String> hrmIds = new ArrayList<String>();
				for (String id : ids) {
					// The split is on a literal "|" (escaped for the regex): "123|abc" gives
					// "123", and an id with no "|" is kept whole.
					hrmIds.add(id.split("\\|")[0]);
				}
				Intent intent = new Intent(MsgReadDetailActivity.this, MoreReadDetailActivity.class);
				intent.putStringArrayListExtra("more_read_detail", hrmIds);
				intent.putExtra("has_read", hasRead);
				startActivity(intent);
			}
		});
		List<String> names = new ArrayList<String>();
		for (String id : ids) {
			// Names are added in the same order as ids, so row n is id n.
			names.add(ActivityUtil.getUserNameByRYID(id));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		col.addView(head);
		col.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return col;
	}

	private void load(String uuid) {
		// With no uuid both lists stay empty and the headers read 0人未读 and 0人已读.
		if (ActivityUtil.isNull(uuid)) {
			return;
		}
		Cursor c = null;
		try {
			c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
					"select has_read_user_ids, msg_reciver_ids from MsgReadStatus where msg_only_uuid=?", new String[]{uuid});
			// Only the first matching row is used. With no row, both columns are empty.
			if (c.moveToFirst()) {
				List<String> readers = ids(c.getString(0));
				for (String id : ids(c.getString(1))) {
					// Each receiver goes to exactly one list. For example, receivers ["a","b"] and
					// readers ["b"] give unread [a] and read [b]. A receiver listed twice appears
					// twice.
					if (readers.contains(id)) {
						readIds.add(id);
					} else {
						unreadIds.add(id);
					}
				}
			}
		} catch (Exception e) {
			// A failure part-way through leaves whatever ids were already added.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns an empty list for a value that ActivityUtil.isNull rejects.
	 */
	private static List<String> ids(String json) {
		List<String> ids = new ArrayList<String>();
		if (ActivityUtil.isNull(json)) {
			return ids;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// optString also takes non-string items as text, so [12,"34"] gives "12" and "34".
				ids.add(array.optString(i));
			}
		} catch (Exception e) {
			// Used when the value is not a JSON array. For example, "12, 34" gives "12" and "34"
			// after trim, and pieces that isNull rejects are dropped.
			for (String id : json.split(",")) {
				if (!ActivityUtil.isNull(id)) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
