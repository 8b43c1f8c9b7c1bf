/*
 * Binds a list of map search results to list rows, one text line per item. Each inflated row keeps
 * its TextView in a holder stored as the view's tag, so recycled rows skip the lookup.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.calvivik.view.R;

import java.util.List;

public class PoiListAdapter extends BaseAdapter{
	private List<PoiItem> list = null;
	private Context ctx = null;
	
	public PoiListAdapter(Context ctx,List<PoiItem> list){
		this.ctx = ctx;
		this.list = list;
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();

			convertView = View.inflate(ctx, R.layout.listview_item, null);
			holder.poititle = (TextView) convertView.findViewById(R.id.poititle);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		PoiItem p = list.get(position);
		
		// The row text is the four fields joined with no separator: city "A", district "B",
		// snippet "C" and title "D" show as "ABCD". A null field appears as the text "null",
		// because that is how string concatenation renders null.
		String area = p.getCityName() + p.getAdName() + p.getSnippet() + p.getTitle();
		
		holder.poititle.setText(area);
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView poititle;
	}

}
