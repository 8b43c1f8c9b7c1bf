package com.calvivik.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Adapter of a DynamicGridView: holds the caller's list itself (not a copy), so changes made
 * through getItems() are what the grid shows, and reorders it when an item is dragged.
 * Item ids stay with the items while they move, so the grid can follow a dragged item.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	protected Context mContext;
	private List<Object> mItems;
	private int mColumnCount;
	private final IdentityHashMap<Object, Long> mIdMap = new IdentityHashMap<Object, Long>();
	private long nextStableId = 0;

	@SuppressWarnings("unchecked")
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.mContext = context;
		this.mColumnCount = columnCount;
		this.mItems = items == null ? new ArrayList<Object>() : (List<Object>) items;
	}

	public Context getContext() {
		return mContext;
	}

	/** The list shown, typed as the caller needs (the adapter holds the caller's own list). */
	@SuppressWarnings("unchecked")
	public <T> List<T> getItems() {
		return (List<T>) mItems;
	}

	public void set(List<?> items) {
		clear();
		add(items);
	}

	public void clear() {
		mItems.clear();
		mIdMap.clear();
		notifyDataSetChanged();
	}

	public void add(Object item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void add(int position, Object item) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void add(List<?> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		mItems.remove(item);
		mIdMap.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= mItems.size()) {
			return -1;
		}
		Object item = mItems.get(position);
		Long id = mIdMap.get(item);
		if (id == null) {
			id = nextStableId++;
			mIdMap.put(item, id);
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}

	public void setColumnCount(int columnCount) {
		this.mColumnCount = columnCount;
		notifyDataSetChanged();
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition < 0 || newPosition < 0 || originalPosition >= mItems.size()
				|| newPosition >= mItems.size() || originalPosition == newPosition) {
			return;
		}
		Object item = mItems.remove(originalPosition);
		mItems.add(newPosition, item);
		notifyDataSetChanged();
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}
}
