/*
 * Renders ListCondition items as text rows with an underline, using the same layout as the
 * department adapter. The highlight is fixed to row 0 by position, and getView never reads the
 * isSelected flag. In parent mode, chosen by the constructor's third argument, the underline is
 * hidden and row 0 gets a white background while the other rows are grey. A null list becomes an
 * empty one at construction.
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

public class NumberListConditionAdapter extends BaseAdapter {

	private List<ListCondition> list;
	private Context context;
	private boolean isParent;

	public NumberListConditionAdapter(Context context, List<ListCondition> list, boolean shouldShowRightImage) {
		this.list = list;
		if(this.list == null){
			this.list = new ArrayList<ListCondition>();
		}
		this.context = context;
		this.isParent = shouldShowRightImage;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// This returns null only for an empty list; other positions go straight to list.get.
		return list != null && !list.isEmpty() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is kept in the row's tag, so a recycled row reuses its looked-up views.
		Hodler hodler;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_condition_item,
					null);
			hodler = new Hodler();
			hodler.textview = (TextView) convertView.findViewById(R.id.textview);
			hodler.line = convertView.findViewById(R.id.line);
			hodler.right_image = convertView.findViewById(R.id.right_image);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		ListCondition number = list.get(position);
		if (isParent) {
			hodler.line.setVisibility(View.INVISIBLE);
			// Styling depends on position 0, not on the item's isSelected flag, so row 0 always
			// looks selected.
			if (position == 0) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				hodler.right_image.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.pop_bg_grey));
				hodler.right_image.setVisibility(View.GONE);
			}
		} else {
			hodler.line.setVisibility(View.VISIBLE);
			hodler.right_image.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		// Row 0 gets blue text and underline in both modes, and every other row gets the plain
		// colours.
		if (position == 0) {
			hodler.line.setBackgroundColor(context.getResources().getColor(R.color.blue));
			hodler.textview.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			hodler.line.setBackgroundColor(context.getResources().getColor(R.color.line_gre));
			hodler.textview.setTextColor(context.getResources().getColor(R.color.pop_text));
		}
		hodler.textview.setText(number.name);
		return convertView;
	}

	class Hodler {
		TextView textview;
		View line;
		View right_image;
	}
	
	/**
	 * 根据条件选择条目
	 * @param position 要选中的位置
	 */
	public void selecItemFromPosition(int position){
		// This rewrites the isSelected flags and redraws, but getView styles by position, so the
		// highlighted row on screen stays row 0.
		if(list != null && position < list.size()){
			for(int i = 0 ; i < list.size(); i++){
				ListCondition listCondition = list.get(i);
				if(i == position){
					listCondition.isSelected = true;
				}else{
					listCondition.isSelected = false;
				}
			}
			notifyDataSetChanged();
		}
	}
}
