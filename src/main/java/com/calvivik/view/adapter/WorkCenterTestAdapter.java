/*
 * Shows WorkCenterListItem entries as rows, each with a title and a checkbox image, and toggles an
 * item's checked flag when its image is tapped. The set_layout view is shown when any item becomes
 * checked and hidden once the last checked item is cleared. The list then redraws through
 * notifyDataSetChanged.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.WorkCenterListItem;

import java.util.List;

public class WorkCenterTestAdapter extends WorkCenterBaseAdapter{

	
	private Context context;
	private List<WorkCenterListItem> list;
	private View set_layout;

	public WorkCenterTestAdapter(Context context, List<WorkCenterListItem> datas,
			View setLayout) {
		super(datas);
		this.context = context;
		this.list = datas;
		// Assigns the data to both this class's field and the base class field, so both refer to
		// the same list.
		super.list = datas;
		this.set_layout = setLayout;
	}

	@Override
	public View getView(final int currIndex, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.center_work_item, null);
			holder = new Holder();
			holder.check_image = (ImageView) convertView.findViewById(R.id.check_image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(currIndex).getTitle());
		if(list.get(currIndex).isChecked()){
			holder.check_image.setImageResource(R.drawable.check_box_selected);
		}else{
			holder.check_image.setImageResource(R.drawable.check_box_unselected);
		}
		// The listener is made again on every bind, so it always captures the row's current
		// currIndex.
		holder.check_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.get(currIndex).isChecked()){//已经选中则：1.更新数据，2.判断set_layout能否取消显示，3.notify
					list.get(currIndex).setChecked(false);
					
					// Scans all items after the uncheck and hides set_layout only when none is
					// still checked; unchecking one of two checked items leaves it visible.
					boolean hasChecked = false;
					for(WorkCenterListItem it:list){
						if(it.isChecked()){
							hasChecked=true;
							break;
						}
					}
					if(!hasChecked&&set_layout!=null){
						set_layout.setVisibility(View.INVISIBLE);
					}
				}else{
					list.get(currIndex).setChecked(true);
					if(set_layout!=null&&set_layout.getVisibility()!=View.VISIBLE){
						set_layout.setVisibility(View.VISIBLE);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class Holder{
		TextView title;
		ImageView check_image;
	}
}
