/*
 * Adapts a list of ListCondition entries into rows that show each name, styled by whether the
 * adapter serves a parent list and whether the item is selected. selecItemFromPosition sets the
 * shared isSelected flags so that only one entry is marked, then asks the list to redraw. getView
 * then picks colors and indicator visibility from those flags.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.ListCondition;

import java.util.ArrayList;
import java.util.List;

public class ListConditionAdapter extends BaseAdapter {
	private List<ListCondition> list;
	private Context context;
	private boolean isParent;

	/**
	 * @param context
	 * @param list   集合
	 * @param isParent  是否为父级列表，控制背景颜色
	 */
	public ListConditionAdapter(Context context, List<ListCondition> list,
			boolean isParent) {
		super();
		this.list = list;
		// A null list becomes an empty one, so later calls can read list without failing.
		if (this.list == null) {
			this.list = new ArrayList<ListCondition>();
		}
		this.context = context;
		this.isParent = isParent;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than an exception.
		if (list != null && position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		// A row view is inflated once and its children are cached in a Hodler set as its tag, and
		// recycled views reuse that Hodler.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = View.inflate(context, R.layout.list_condition_item,
					null);
			hodler.textview = (TextView) convertView
					.findViewById(R.id.textview);
			hodler.line = convertView.findViewById(R.id.line);
			hodler.right_image = convertView
					.findViewById(R.id.right_image);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		ListCondition item = list.get(position);

		// Every branch sets the background, the line and right_image visibility, so a recycled row
		// carries no styling from its previous item.
		if (isParent) {
			hodler.line.setVisibility(View.INVISIBLE);
			if (item.isSelected) {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				hodler.right_image.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.pop_bg_grey));
				hodler.right_image.setVisibility(View.VISIBLE);
			}
		} else {
			hodler.line.setVisibility(View.VISIBLE);
			hodler.right_image.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		if (item.isSelected) {
			hodler.line.setBackgroundColor(context.getResources().getColor(
					R.color.blue));
			hodler.textview.setTextColor(context.getResources().getColor(
					R.color.blue));
		} else {
			hodler.line.setBackgroundColor(context.getResources().getColor(
					R.color.line_gre));
			hodler.textview.setTextColor(context.getResources().getColor(
					R.color.pop_text));
		}
		hodler.textview.setText(item.name);
		return convertView;
	}

	class Hodler {
		TextView textview;
		View line, right_image;
	}

	public void selecItemFromPosition(int position) {
		// At most one item ends up selected. A position at or beyond size does nothing, while a
		// negative one such as -1 passes the check, matches no index and clears every selection.
		if (list != null && position < list.size()) {

			for (int i = 0; i < list.size(); i++) {
				ListCondition item = list.get(i);
				if (i == position) {
					item.isSelected = true;
				} else {
					item.isSelected = false;
				}
			}
			notifyDataSetChanged();
			
		}
	}

}
