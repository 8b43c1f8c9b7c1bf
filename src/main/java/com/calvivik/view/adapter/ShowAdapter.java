/*
 * Binds a list of ShowData entries to list rows, each showing an image resource and a title. Rows
 * are inflated once and then recycled, with a Holder kept in the view tag so later bindings skip
 * the view lookups.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;

import java.util.List;

public class ShowAdapter extends BaseAdapter {
	private Activity activity;
	private List<ShowData  > mData;

	public ShowAdapter(Activity activity, List<ShowData> data) {
		this.activity = activity;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mData != null) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.create_list_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
			// Rows get full width and a fixed height read from the height_list dimension, since
			// the view was inflated without a parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getResources()
					.getDimensionPixelSize(R.dimen.height_list)));
		} else {
			holder = (Holder) convertView.getTag();
		}

		ShowData show= mData.get(position);
		if (show != null) {
			holder.image.setImageResource(show.getResId());
			holder.text.setText(show.getTitle());
		}
		return convertView;
	}

	class Holder {
		ImageView image;
		TextView text;
	}
}
