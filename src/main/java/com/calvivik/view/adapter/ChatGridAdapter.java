/*
 * Fills a grid of group members from a list of string maps, one cell per map, and the map's
 * "loginid" picks the cell kind: "add" and "del" show a function button, "none" hides the face,
 * and any other value shows a member face with a name. The hosting Activity must implement
 * FuncItem. On every bind and click the adapter asks it whether edit mode is on and whether a
 * member is an admin, and it passes deletions and mode changes back to it. Tapping a face removes
 * the member in edit mode or opens that user's info screen otherwise, and the add button opens a
 * people picker.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.CommonGroupActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.HRAllActivity;
import com.calvivik.view.OrganizationActivity;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;

import java.util.List;
import java.util.Map;

public class ChatGridAdapter extends BaseAdapter{
	private FuncItem deleteItem;
	private List<Map<String, String>> data;
	private int textColor;
	private LayoutInflater inflater;
	private Activity mActivity;
	public ChatGridAdapter(List<Map<String, String>> data,Activity mActivity,String textcolor){
		this.data = data;
		this.mActivity = mActivity;
		inflater = mActivity.getLayoutInflater();
		// The Activity is also the callback target, so the cast throws ClassCastException if it
		// does not implement FuncItem.
		deleteItem =(FuncItem)mActivity;
		// A null color string falls back to white. Any other string goes to Color.parseColor,
		// which throws IllegalArgumentException on a format it cannot read.
		if(textcolor != null)
		{
		 textColor = Color.parseColor(textcolor);
		}else {
			textColor = Color.WHITE;
		}
	}
	@Override
	public int getCount() {
		return  data!=null?data.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return  data!=null?data.get(arg0):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		// Cell views are looked up once per inflated cell and kept in the tag, so a recycled cell
		// reuses them.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_grid_item,null);
			holder.headerImageView = (ImageView)convertView.findViewById(R.id.grid_item_image);
			holder.functButton = (ImageButton)convertView.findViewById(R.id.grid_item_func);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.grid_item_label);
			holder.deleteView=convertView.findViewById(R.id.deleteLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final Map<String, String> userMap = data.get(position);
		// The delete badge shows only in edit mode and only for non-admin members. The function
		// cells below hide it again, so "add" and "del" never show it, even in edit mode.
		if(deleteItem.isDelete())
		{
			if(deleteItem.isAdmin(userMap.get("loginid")))
			{
				holder.deleteView.setVisibility(View.GONE);
			}else
			{
				holder.deleteView.setVisibility(View.VISIBLE);
			}
		}else
		{
			holder.deleteView.setVisibility(View.GONE);
		}
		holder.nameTextView.setText(userMap.get("Name"));
		holder.nameTextView.setTextColor(textColor);
	
		if("add".equals(userMap.get("loginid"))){
			holder.functButton.setBackgroundResource(R.drawable.grid_add);
			holder.functButton.setVisibility(View.VISIBLE);
			holder.headerImageView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.GONE);
		}else if("del".equals(userMap.get("loginid"))){
			holder.functButton.setBackgroundResource(R.drawable.grid_del);
			holder.functButton.setVisibility(View.VISIBLE);
			holder.headerImageView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.GONE);
		}else if("none".equals(userMap.get("loginid"))){
			// A "none" cell sets the face INVISIBLE rather than GONE, so the empty cell still
			// takes up its space in the grid.
			holder.headerImageView.setVisibility(View.INVISIBLE);
			holder.deleteView.setVisibility(View.GONE);
		}else{
			holder.functButton.setVisibility(View.GONE);
			holder.headerImageView.setVisibility(View.VISIBLE);
			// For HeaderURL "a.png" the path is Constants.serverAdd with each "client" replaced by
			// "downloadpic", followed by "?url=a.png&thumbnail=1". A blank or missing URL shows
			// the placeholder face.
			if(userMap.get("HeaderURL")!=null&&userMap.get("HeaderURL").trim().length()>0){
				String realPath = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="+userMap.get("HeaderURL")+"&thumbnail=1";
				ImageLoader.getInstance(mActivity).DisplayImage(realPath, holder.headerImageView, false);
			}else{
				holder.headerImageView.setImageResource(R.drawable.widget_dface_loading);
			}
		}
		// Listeners are set again on every bind, so a recycled cell's handlers capture the userMap
		// of its current position.
		holder.headerImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In edit mode a tap on an admin's face does nothing. A tap on anyone else hands
				// their map to the deletion callback.
				if(deleteItem.isDelete())
				{
					if(!deleteItem.isAdmin(userMap.get("loginid")))
					deleteItem.viewPagerChange(userMap);
				}else
				{
				//跳转到指定用户信息
					Intent infoIntent = new Intent();
					infoIntent.putExtra("userId", userMap.get("ID"));
					infoIntent.setClass(mActivity, WorkCenterMainUserInfo.class);
					mActivity.startActivity(infoIntent);
				}
			}
		});
		holder.functButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(userMap.get("loginid").equals("add"))
				{
					// Before the picker opens, every person's selection is cleared in the database
					// and multi-select is stored in preferences.
					SQLTransaction.getInstance().resetPeopleUnseletect();
					EMobileApplication.mPref.edit().putBoolean("isSingleSelecte", false).commit();
					// The "hrmbtnshow" preference picks the picker: 0 opens HRAllActivity, 2 opens
					// OrganizationActivity, and any other value, including the default 1, opens
					// CommonGroupActivity.
					int shownumber = EMobileApplication.mPref.getInt("hrmbtnshow", 1);
					Intent hrAllIntent = null;
					if(shownumber == 0)
					{
						hrAllIntent = new Intent(mActivity,HRAllActivity.class);
					}else if(shownumber == 2)
					{
						hrAllIntent = new Intent(mActivity,OrganizationActivity.class);
					}else
					{
						hrAllIntent = new Intent(mActivity,CommonGroupActivity.class);
					}	
					mActivity.startActivity(hrAllIntent);
				}else if (userMap.get("loginid").equals("del"))
					deleteItem.changeMode();
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView headerImageView;
		public ImageButton functButton;
		public TextView nameTextView;
		public View deleteView;
	}
	/**
	 * Callbacks the hosting Activity provides. The adapter reads edit mode and admin status from
	 * it and sends member removal and edit-mode toggling back to it.
	 */
	public interface FuncItem
	{
		int getFunBtnCount();
		void viewPagerChange(Map<String, String > parMap);//删除人员
		boolean isAdmin(String loginid);//判断是否是管理员
		boolean isDelete();//判断是否处于编辑状态
		void changeMode();//改变编辑状态
	}
}
