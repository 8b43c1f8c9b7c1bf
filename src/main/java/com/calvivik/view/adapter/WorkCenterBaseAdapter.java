package com.calvivik.view.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the work-center list adapters: holds the rows' list; a subclass only builds the
 * row views.
 */
public abstract class WorkCenterBaseAdapter extends BaseAdapter {

	protected List list;

	public WorkCenterBaseAdapter(List list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
