/*
 * Shows the hidden channels with the same text cell and name lookup as DragAdapter, without delete
 * marks. No click listener is set here, so clicks go to the grid's own item listener. The list it
 * is given is only read, never changed.
 */
package com.calvivik.view.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivik.view.bean.ChannelItem;

import java.util.List;

/**
 * 栏目编辑弹窗中“隐藏的栏目”网格；点击某项由栏目页把它移回显示列表
 */
public class DragAdapterHide extends BaseAdapter {

	private final Fragment fragment;
	private List<ChannelItem> channelList;

	public DragAdapterHide(Fragment fragment, List<ChannelItem> channelList) {
		this.fragment = fragment;
		this.channelList = channelList;
	}

	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}

	public void setChannelList(List<ChannelItem> channelList) {
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when it is already a TextView, which every view this adapter returns
		// is.
		TextView name = convertView instanceof TextView ? (TextView) convertView : DragAdapter.createItemText(parent.getContext());
		name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Uses the fragment's activity for resource names when attached, and the grid's context
		// otherwise.
		name.setText(DragAdapter.channelName(fragment.getActivity() != null ? fragment.getActivity() : parent.getContext(), channelList.get(position)));
		return name;
	}
}
