package com.calvivik.view.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the pull-to-refresh / swipe lists (PullRefreshAndBottomLoadListView, SwipeListView).
 * Rows come from datas, which a subclass sets; the list tells the adapter when it is sliding
 * (scrolling or flinging) so rows can skip loading images until it stops, and hands it each
 * next page through addAll.
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {

	protected List datas;
	private boolean isSliding;

	public boolean isSliding() {
		return isSliding;
	}

	public void setSliding(boolean isSliding) {
		this.isSliding = isSliding;
	}

	/** The rows themselves (not a copy), e.g. for inserting replies after a row. */
	public List getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	/** Rows are identified by their position. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Appends a page loaded by the list's load-more to datas and redraws. */
	@SuppressWarnings("unchecked")
	public void addAll(List data) {
		if (data != null && !data.isEmpty()) {
			if (datas == null) {
				datas = new ArrayList();
			}
			datas.addAll(data);
		}
		notifyDataSetChanged();
	}
}
