/*
 * Shows the static WorkCenterActivity.navItems list as work_center_left_item rows; the list passed
 * to the constructor is ignored, so the rows always follow whatever that field holds when they are
 * bound. Each row shows a label, an unread count, a highlight when hasSelected is set, a divider
 * where the group changes, and either a default icon or one loaded from the server.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

public class WorkCenterLeftAdapter extends BaseAdapter{
	private Context context;
	private ImageLoader imageLoader;
	public WorkCenterLeftAdapter(Context context, List<MenuItem> navItems) {
		super();
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return WorkCenterActivity.navItems == null ? 0 : WorkCenterActivity.navItems.size();
	}

	@Override
	public Object getItem(int position) {
		return WorkCenterActivity.navItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView == null){
			h = new Holder();
			convertView = View.inflate(context, R.layout.work_center_left_item, null);
			convertView.getLayoutParams();
			h.image = (ImageView) convertView.findViewById(R.id.image);
			h.lable = (TextView) convertView.findViewById(R.id.lable);
			h.unread = (TextView) convertView.findViewById(R.id.unread);
			h.bottom_line = (ImageView) convertView.findViewById(R.id.bottom_line);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		// Guards against navItems becoming null or shorter after getCount; the recycled view is
		// then returned unchanged.
		if(WorkCenterActivity.navItems == null || position >= WorkCenterActivity.navItems.size()){
			return convertView;
		}
		MenuItem item = WorkCenterActivity.navItems.get(position);
		h.lable.setText(item.lable);
		// The count is hidden for "0" and for whatever ActivityUtil.isNull treats as empty; any
		// other text is shown as it is.
		if("0".equals(item.unread) || ActivityUtil.isNull(item.unread)){
			h.unread.setVisibility(View.GONE);
		}else{
			h.unread.setVisibility(View.VISIBLE);
			h.unread.setText(item.unread);
		}
		// A divider shows only when the next item's group differs. For groups A, A, B it appears
		// under the second row; the last row and rows with a null group never get one.
		h.bottom_line.setVisibility(View.INVISIBLE);
		int nextPosition = position + 1;
		if(nextPosition < WorkCenterActivity.navItems.size() ){
			MenuItem nextItem = WorkCenterActivity.navItems.get(nextPosition);
			if(item.group != null && !item.group.equals(nextItem.group)){
				h.bottom_line.setVisibility(View.VISIBLE);
			}
		}
		if(item.hasSelected){
			convertView.setBackgroundResource(R.color.work_center_select_bg);
		}else{
			convertView.setBackgroundResource(R.color.transparent);
		}
		if(ActivityUtil.isNull(item.iconname)){
			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			h.image.setImageResource(deaalutImageResId);
		}else{
			// Keeps serverAdd up to "/client.do" and appends iconname, so "a/client.do" with
			// "/i.png" gives "a/i.png"; if serverAdd lacks "/client.do", indexOf returns -1 and
			// substring throws.
			String iconUrl = Constants.serverAdd.substring(0, Constants.serverAdd.indexOf("/client.do")) + item.iconname;
			imageLoader.DisplayImage(iconUrl, h.image, false, R.drawable.work_center_undo);
		}
		return convertView;
	}
	class Holder{
		ImageView image;
		TextView lable;
		TextView unread;
		ImageView bottom_line;
	}
	public List<MenuItem> getNavItems() {
		return WorkCenterActivity.navItems;
	}
}
