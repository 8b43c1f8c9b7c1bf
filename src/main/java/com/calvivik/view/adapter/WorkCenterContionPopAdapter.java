/*
 * Inflates one contion_pop_item row per WorkCenterBean, reusing views through the Hodler in each
 * view's tag, with the bean's name as the text. A selected bean gets the blue colour and a visible
 * right image. Other beans get the pop_text colour, with the image hidden but its space kept.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.WorkCenterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a WorkCenterPopWindow: each condition's name, blue with a check mark when it is the
 * selected one. The selection flag lives on the caller's WorkCenterBean items.
 */
public class WorkCenterContionPopAdapter extends BaseAdapter {
	private Context context;
	private List<WorkCenterBean> list;

	public WorkCenterContionPopAdapter(Context context, List<WorkCenterBean> list) {
		this.context = context;
		this.list = list;
		// A null list becomes an empty one, so the popup shows no rows instead of failing.
		if (this.list == null) {
			this.list = new ArrayList<WorkCenterBean>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = View.inflate(context, R.layout.contion_pop_item, null);
			hodler.textview = (TextView) convertView.findViewById(R.id.textview);
			hodler.right_image = convertView.findViewById(R.id.right_image);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		WorkCenterBean item = list.get(position);
		hodler.textview.setText(item.getName());
		// Both branches reset the colour and the image, because a recycled row may come from a
		// selected item.
		if (item.isSelected()) {
			hodler.textview.setTextColor(context.getResources().getColor(R.color.blue));
			hodler.right_image.setVisibility(View.VISIBLE);
		} else {
			hodler.textview.setTextColor(context.getResources().getColor(R.color.pop_text));
			hodler.right_image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row's text and check image, so a reused row skips findViewById.
	 */
	class Hodler {
		TextView textview;
		View right_image;
	}
}
