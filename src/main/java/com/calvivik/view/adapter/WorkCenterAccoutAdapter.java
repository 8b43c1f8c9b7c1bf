/*
 * Shows one row per account: name, job title, department with an optional subcompany, a marker for
 * the current account, and an avatar loaded asynchronously from the server. It uses the standard
 * holder pattern and keeps the caller's list by reference, so any change to that list needs a
 * notifyDataSetChanged.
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
import com.calvivik.view.bean.Account;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

public class WorkCenterAccoutAdapter extends BaseAdapter{
	private List<Account> list;
	private Context context;
	private ImageLoader imageLoader;
	
	public WorkCenterAccoutAdapter(Context context,List<Account> list) {
		super();
		this.context = context;
		this.list = list;
		// Uses the ImageLoader returned by getInstance rather than building its own.
		imageLoader = ImageLoader.getInstance(context);

	}

	@Override
	public int getCount() {
		// The list must not be null, since every count and lookup reads it directly.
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
		Hodler hodler;
		//判断是否有缓存
		if (convertView == null){ 
			// 如果没有缓存，动态加载布局

			convertView = View.inflate(context, R.layout.work_center_accont_item, null);
			//实例化内部的控件
			hodler = new Hodler();
			hodler.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.depart_sub = (TextView) convertView.findViewById(R.id.depart_sub);
			hodler.ischecked = (View) convertView.findViewById(R.id.ischecked);
			hodler.jobtitle = (TextView) convertView.findViewById(R.id.jobtitle);
			hodler.bottom_line = convertView.findViewById(R.id.bottom_line);
			//将hodler绑定在convertView上
			convertView.setTag(hodler);
		} 
		// 如果有缓存，就直接拿缓存
		else {
			hodler = (Hodler) convertView.getTag();
		}
		Account account = list.get(position);
		hodler.name.setText(account.username);
		hodler.jobtitle.setText(account.jobtitle);
		String departSub = account.dept;
		// A subcompany is appended after a slash. For example, dept "Sales" with subcom "East"
		// shows "Sales/East".
		if(!ActivityUtil.isNull(account.subcom)){
			String subcom = "/"+account.subcom;
			departSub += subcom;
		}
		hodler.depart_sub.setText(departSub);
		// Only the string "1" marks the current account. INVISIBLE keeps the marker's space so the
		// rows stay aligned.
		if("1".equals(account.iscur)){
			hodler.ischecked.setVisibility(View.VISIBLE);
		}else{
			hodler.ischecked.setVisibility(View.INVISIBLE);
		}
		// With no picture set, no load is started, and a recycled row keeps the image it had
		// before.
		if (!ActivityUtil.isNull(account.headerpic)) {
			// Every "client" in the server address becomes "downloadpic", and the picture path is
			// added unencoded as the url query parameter.
			String tempUrl = Constants.serverAdd.replace("client", "downloadpic");
			String url = tempUrl+"?url="+account.headerpic;
			imageLoader.DisplayImage(url, hodler.head_img,false,R.drawable.widget_dface_loading);
		}
		// The last row's divider runs full width; every other divider is indented by
		// work_center_offset.
		if(position==list.size()-1){
			hodler.bottom_line.setPadding(0,0,0,0);
		}else{
			int offset = context.getResources().getDimensionPixelSize(R.dimen.work_center_offset);
			hodler.bottom_line.setPadding(offset,0,0,0);
		}
		return convertView;
	}
	class Hodler{
		View bottom_line;
		ImageView head_img;
		TextView name;
		TextView depart_sub;
		View ischecked;
		TextView jobtitle;
	}
}
