package com.calvivik.view.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的网格适配器：相邻且 getHeaderId 相同的项属于同一组，组头由 getHeaderView 提供
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/** 该位置的项所属分组的 id */
	long getHeaderId(int position);

	/** 该位置的项所属分组的组头 View */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
