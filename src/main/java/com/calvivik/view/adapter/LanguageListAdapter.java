/*
 * Backs an ExpandableListView with one fixed group. The group header is a 10dp grey spacer bar,
 * and the group's children are the entries of list. Each child row is built in code: the name
 * above the English name, with a blue check at the right. Every group call ignores groupPosition,
 * and child lookups go straight to list by childPosition. Rows are reused through the Holder kept
 * in each row's tag.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Language list of ChangeLanguageActivity: a single group whose children are the languages.
 * Each child map holds "name" (shown), "enname" (shown under it) and "flag" ("1" for the
 * language in use, which gets a check mark).
 */
public class LanguageListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<Map<String, String>> list;

	public LanguageListAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Converts dp to whole pixels using the display density, truncating the result. At density
	 * 2.0, dp(15) gives 30.
	 */
	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group. With an empty or null list, the spacer still shows
		// and getChildrenCount returns 0.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The spacer carries no data, so a recycled view is returned unchanged.
		if (convertView == null) {
			convertView = new View(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(10)));
			convertView.setBackgroundColor(0xfff2f2f2);
		}
		return convertView;
	}

	/**
	 * Caches the three text views of a child row, so a recycled row needs no lookups.
	 */
	static class Holder {
		TextView name;
		TextView enname;
		TextView check;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(15), dp(10), dp(15), dp(10));
			row.setBackgroundColor(Color.WHITE);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder = new Holder();
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setTextColor(Color.BLACK);
			holder.enname = new TextView(context);
			holder.enname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.enname.setTextColor(Color.GRAY);
			texts.addView(holder.name);
			texts.addView(holder.enname);
			// Zero width with weight 1 lets the text column take all the space the check leaves,
			// which pushes the check to the right edge.
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.check = new TextView(context);
			holder.check.setText("\u2713");
			holder.check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.check.setTextColor(0xff037bff);
			row.addView(holder.check);
			row.setTag(holder);
			convertView = row;
		} else {
			// Only rows built above carry a Holder tag, so convertView must come from this method.
			holder = (Holder) convertView.getTag();
		}
		Map<String, String> item = list.get(childPosition);
		holder.name.setText(item.get("name"));
		String enname = item.get("enname");
		holder.enname.setText(enname == null ? "" : enname);
		// A missing or empty English name hides the second line (GONE), so the row shrinks to one
		// line.
		holder.enname.setVisibility(enname == null || enname.length() == 0 ? View.GONE : View.VISIBLE);
		// INVISIBLE rather than GONE keeps the check's width reserved, so names line up on every
		// row. Only the exact string "1" shows the check.
		holder.check.setVisibility("1".equals(item.get("flag")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
