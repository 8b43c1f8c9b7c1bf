/*
 * Shows a list of workflow entries, each a map with "name" and "id", as rows that can be tapped or
 * removed. Tapping a name builds a creation URL from the server address and opens
 * `MainFlowActivity` on it. In edit mode each row shows a remove control. Removing an entry
 * deletes it from the list, redraws the rows and saves the whole list with `ObjectToFile` under
 * "SHOW_DRAG_FLOW_CREATE". The adapter itself handles clicks for both the name and the remove
 * control.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.R;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlowDragAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Replaced by the constructor with the caller's list, so `getDragList` and removals work on
	 * that same object.
	 */
	private ArrayList<Map<String, String>> dragList = new ArrayList<Map<String, String>>();
	private Activity activity;
	private RotateAnimation mRotateAnimation;
	private RotateAnimation mReverseRotateAnimation;
	/**
	 * Public and read only while rows are bound, so after changing it the rows must be rebound
	 * before the remove controls appear or disappear.
	 */
	public boolean isEditMode;
	
	public FlowDragAdapter(Activity activity,ArrayList<Map<String, String>> list) {
		this.activity = activity;
		dragList = list;
		mRotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
		        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setDuration(500);
		
		mReverseRotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
		        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseRotateAnimation.setFillAfter(true);
		mReverseRotateAnimation.setDuration(500);
	}

	@Override
	public int getCount() {
		return dragList.size();
	}

	@Override
	public Object getItem(int position) {
		return dragList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when an entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.flow_drag_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			holder.offset_line = convertView.findViewById(R.id.offset_line);
			holder.click_remove = convertView.findViewById(R.id.click_remove);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = dragList.get(position);
		
		holder.textView.setText(map.get("name"));
		// The row's map goes into the view's tag so the shared `onClick` can tell which entry was
		// tapped.
		holder.textView.setTag(map);
		holder.textView.setOnClickListener(this);
		
		// Only the last row shows the offset line; the other rows hide it and still keep its
		// space.
		if(position == getCount() - 1) {
			holder.offset_line.setVisibility(View.VISIBLE);
		}else {
			holder.offset_line.setVisibility(View.INVISIBLE);
		}
		
		holder.click_remove.setTag(map);
		holder.click_remove.setOnClickListener(this);
		if(isEditMode) {
			holder.click_remove.setVisibility(View.VISIBLE);
		}else {
			holder.click_remove.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private final class ViewHolder {
		public TextView textView;
		public View click_remove;
		public View offset_line;
	}

	public ArrayList<Map<String, String>> getDragList() {
		return dragList;
	}
	@Override
	public void onClick(View v) {
		try {
			// Any view other than the name text is treated as the remove control.
			if(v.getId() == R.id.textview) {
				Map<String,String> map = (HashMap<String,String>)v.getTag();
				String workflowId = map.get("id");
				if(!ActivityUtil.isNull(workflowId)){
					// For example, an address "a/client.do" and id "12" give
					// "a/mobile/plugin/1/view.jsp?workflowid=12&method=create".
					String url = Constants.serverAdd.replace("/client.do","") + "/mobile/plugin/1/view.jsp?workflowid="+workflowId+"&method=create";
					Intent i = new Intent();
					i.setClass(activity,MainFlowActivity.class);
					i.putExtra("url", url);
					i.putExtra("isNewWorkFlow", true);
					activity.startActivity(i);
				}
			}else {
				// The tag holds the same map instance that was bound in `getView`, so this matches
				// the tapped entry.
				dragList.remove(v.getTag());
				notifyDataSetChanged();
				// Writes the list to storage after each removal so the shortened list is kept.
				ObjectToFile.writeObject(dragList, "SHOW_DRAG_FLOW_CREATE");
			}
			
		} catch (Exception e) {
			// Any exception is printed and the click is otherwise ignored.
			e.printStackTrace();
		}
	}
}
