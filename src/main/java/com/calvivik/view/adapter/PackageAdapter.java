/*
 * Shows PackageItem rows built in code with 10dp padding: the name in 16sp black above the package
 * name in grey. addAll keeps only the PackageItem elements of a raw list, appends them to items
 * and redraws.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.bean.PackageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PackageItem (label over package name) for TestListView; addAll appends a loaded page.
 */
public class PackageAdapter extends BaseAdapter {

	private final Context context;
	private final List<PackageItem> items;

	public PackageAdapter(Context context, List<PackageItem> items) {
		this.context = context;
		// A given list is kept and grown by addAll, so the caller sees the new items. A null list
		// starts empty.
		this.items = items == null ? new ArrayList<PackageItem>() : items;
	}

	public void addAll(List data) {
		if (data != null) {
			for (Object o : data) {
				if (o instanceof PackageItem) {
					items.add((PackageItem) o);
				}
			}
		}
		// Redraws even when data is null or holds no PackageItem.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		// Only rows built below are LinearLayouts here, so child 0 is the name and child 1 is the
		// package name.
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			TextView name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setTextColor(Color.BLACK);
			TextView pkg = new TextView(context);
			pkg.setTextColor(Color.GRAY);
			row.addView(name);
			row.addView(pkg);
		}
		PackageItem item = items.get(position);
		((TextView) row.getChildAt(0)).setText(item.getName());
		((TextView) row.getChildAt(1)).setText(item.getPackageName());
		return row;
	}
}
