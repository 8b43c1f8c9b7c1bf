/*
 * Binds RecentBean entries, each wrapping a map of string items, to recent_chat_item rows for
 * three kinds of conversation chosen by "contact_type": "0" for a person, "1" for a group and "2"
 * for a broadcast. Each bind sets the avatar layout, the title, the last message, the time and a
 * capped unread badge. Each row also has a right-hand part of a fixed width; tapping it deletes
 * that conversation's records through SQLTransaction and sends a broadcast with action
 * com.calvivik.view.WeXinMainActivity and packType 3. onItemClick is not attached to any view
 * here; the owner calls it to open the matching chat screen.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatBroastCastActivity;
import com.calvivik.view.WeChatGroupActivity;
import com.calvivik.view.WeChatPersonActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.bean.RecentBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DateUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class RecentAdapter extends BaseAdapter {
	
	/**
	 * Returns the live list, not a copy, so changes made to it show on the next redraw.
	 */
	public ArrayList<RecentBean> getDataList() {
		return dataList;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged; the caller must call it to redraw.
	 */
	public void setDataList(ArrayList<RecentBean> dataList) {
		this.dataList = dataList;
	}

	private ArrayList<RecentBean> dataList;
	private Activity mActivity;
	private LayoutInflater layoutInflater;
	private ImageLoader mImageLoader;
	/**
	 * Width in pixels given to each row's item_right on every bind; with 0, that part takes no
	 * width.
	 */
	private int mRightWidth = 0; 
	/**
	 * Set by setFlagBusy and passed to every ImageLoader.DisplayImage call.
	 */
	private boolean mBusy = false;
	public RecentAdapter(ArrayList<RecentBean> list, Activity activity,int rightWidth) {
		this.dataList = list;
		this.mActivity = activity;
		layoutInflater = LayoutInflater.from(activity);
		mImageLoader = ImageLoader.getInstance(activity);
		this.mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {			
		// A null list counts as empty, so the list shows no rows instead of failing in getCount.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.recent_chat_item,
					null);
			holder = new ViewHolder();
			holder.userFace1 = (ImageView) convertView
					.findViewById(R.id.head_image1);
			holder.userFace2 = (ImageView) convertView
					.findViewById(R.id.head_image2);
			holder.userFace3 = (ImageView) convertView
					.findViewById(R.id.head_image3);
			holder.userFace4 = (ImageView) convertView
					.findViewById(R.id.head_image4);
			holder.bottomHeadLayout = (LinearLayout) convertView.findViewById(R.id.bottom_header_layout);
			holder.firstTextView = (TextView) convertView
					.findViewById(R.id.first_textview);
			holder.secondeTextView = (TextView) convertView
					.findViewById(R.id.second_textview);
			holder.badgeTextView = (TextView) convertView.findViewById(R.id.badge_text);
			holder.describeTextView = (TextView) convertView
					.findViewById(R.id.describe_textview);
			holder.item_left = (View) convertView.findViewById (R.id.item_left);
			holder.item_right = (View) convertView.findViewById (R.id.item_right);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are set again on every bind, so a recycled row always gets a full-width
		// left part and a right part of mRightWidth.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		holder.item_left.setLayoutParams(lp);  
		LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
		holder.item_right.setLayoutParams(lp_right);  
	  
		
		final RecentBean bean = dataList.get(position);
		String formatCreateTime = DateUtil.dateFormat(bean.getItems().get("create_time"));
		holder.describeTextView.setText(formatCreateTime);
		
			if(bean.getItems().get("contact_type").equals("0")){//人员
				holder.userFace1.setImageResource(R.drawable.widget_dface_loading);
				holder.userFace1.setVisibility(View.VISIBLE);
				holder.userFace2.setVisibility(View.GONE);
				holder.bottomHeadLayout.setVisibility(View.GONE);
				holder.secondeTextView.setText(bean.getItems().get("Name"));
				if (bean.getItems().get("HeaderURL") != null && bean.getItems().get("HeaderURL").trim().length()>0) { // 更改头像
			
					// The same URL rule as the other adapters: every "client" in serverAdd becomes
					// "downloadpic", then "?url=<HeaderURL>&thumbnail=1" is appended.
					String headImageUrl = Constants.serverAdd.replace("client","downloadpic")
							+ "?url=" + bean.getItems().get("HeaderURL")
							+ "&thumbnail=1";
					mImageLoader.DisplayImage(headImageUrl, holder.userFace1, mBusy);
				}
			}else if(bean.getItems().get("contact_type").equals("1")){//多人组
				String subject = bean.getItems().get("subject");
				if(null==subject || subject.trim().length()==0){
					// Used when the subject is blank. group_name must contain "|||": "Team|||x"
					// gives "Team", while a name without it is shown whole.
					subject = StringUtils.substringBefore(bean.getItems().get("group_name"), "|||");
				}
				holder.secondeTextView.setText(subject);
				// The avatar arrangement for a group depends on how many head URLs the bean
				// carries.
				displayHeaders(holder, position);
			}else if(bean.getItems().get("contact_type").equals("2")){//广播
				holder.userFace1.setImageResource(R.drawable.recente_borastcast);
				holder.userFace1.setVisibility(View.VISIBLE);
				holder.userFace2.setVisibility(View.GONE);
				holder.bottomHeadLayout.setVisibility(View.GONE);
				holder.secondeTextView.setText(mActivity.getResources().getString(R.string.broadcast));
			}
			
			
			
			// Group and broadcast rows put the sender before the text, so from_name "Ann" and
			// last_message "hi" show "Ann:hi"; a blank message clears the line, so no lone "Ann:"
			// appears.
			if(bean.getItems().get("contact_type").equals("1")||bean.getItems().get("contact_type").equals("2")){
				if(!StringUtils.isBlank(bean.getItems().get("last_message"))){
					holder.firstTextView.setText(bean.getItems().get("from_name")+":"+bean.getItems().get("last_message"));
				}else{
					holder.firstTextView.setText("");
				}
			}else{
				holder.firstTextView.setText(bean.getItems().get("last_message"));
			}
			
			// Unparsable or missing counts become 0 and hide the badge; 150 shows "99+", while 7
			// shows the raw string "7".
			int badge = NumberUtils.toInt(bean.getItems().get("unread_num"),0);
			if(badge<=0){
				holder.badgeTextView.setVisibility(View.GONE);
			}else{
				if(badge>99){
					holder.badgeTextView.setText("99+");
					holder.badgeTextView.setVisibility(View.VISIBLE);
				}else{
					holder.badgeTextView.setText(bean.getItems().get("unread_num"));
					holder.badgeTextView.setVisibility(View.VISIBLE);
				}
			}
			
			// Rebound on every bind so the delete acts on this row's current position.
			holder.item_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemDelete(position);
					
				}
			});
		
		
		return convertView;
	}
	
	/**
	 * Zero URLs hide all avatars; one fills userFace1; two fill userFace3 and userFace4 in the
	 * bottom row; three or more fill userFace2, userFace3 and userFace4, and any URL after the
	 * third is ignored.
	 */
	private void displayHeaders(ViewHolder holder, int position) {
		ArrayList<String> list = dataList.get(position).getHeadUrls();
		switch (list.size()) {
			case 0:
				holder.userFace1.setVisibility(View.GONE);
				holder.userFace2.setVisibility(View.GONE);
				holder.bottomHeadLayout.setVisibility(View.GONE);
				break;
			case 1:
				holder.userFace1.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(list.get(0), holder.userFace1, mBusy);
				holder.userFace2.setVisibility(View.GONE);
				holder.bottomHeadLayout.setVisibility(View.GONE);
				break;
			case 2:
				holder.userFace1.setVisibility(View.GONE);
				holder.userFace2.setVisibility(View.GONE);
				holder.bottomHeadLayout.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(list.get(0), holder.userFace3, mBusy);
				mImageLoader.DisplayImage(list.get(1), holder.userFace4, mBusy);
				
				break;
			default:
				holder.userFace1.setVisibility(View.GONE);
				holder.userFace2.setVisibility(View.VISIBLE);
				holder.bottomHeadLayout.setVisibility(View.VISIBLE);
				mImageLoader.DisplayImage(list.get(0), holder.userFace2, mBusy);
				mImageLoader.DisplayImage(list.get(1), holder.userFace3, mBusy);
				mImageLoader.DisplayImage(list.get(2), holder.userFace4, mBusy);
				break;
		}
	}

	static class ViewHolder {
		public ImageView userFace1;
		public ImageView userFace2;
		public ImageView userFace3;
		public ImageView userFace4;
		public LinearLayout bottomHeadLayout;
		
		public TextView badgeTextView;
		public TextView firstTextView;
		public TextView describeTextView;
		public TextView secondeTextView;
		public View item_right;
		public View item_left;
	}
	
	/**
	 * Affects only later image loads; rows already on screen are not redrawn.
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	/**
	 * The record to delete depends on the type: loginid for a person, _id for a group, and the
	 * fixed id "notice" for a broadcast. The entry is not removed from dataList here, and no
	 * broadcast is sent for any other type.
	 */
	private void itemDelete(int position){
		RecentBean bean = dataList.get(position);
		Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
		intent.putExtra("packType", 3);
		if("0".equals(bean.getItems().get("contact_type"))){
			SQLTransaction.getInstance().deleteRecordByChatId(bean.getItems().get("loginid"));
			mActivity.sendBroadcast(intent);
		}else if("1".equals(bean.getItems().get("contact_type"))){
			SQLTransaction.getInstance().deleteRecordByChatId(bean.getItems().get("_id"));
			mActivity.sendBroadcast(intent);
		}else if("2".equals(bean.getItems().get("contact_type"))){
			SQLTransaction.getInstance().deleteRecordByChatId("notice");
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * Opens the chat screen for the type: a person gets loginid, a group gets a ChatGroupBean
	 * built from the item fields as the "room" extra, and a broadcast gets no extras. Any other
	 * type does nothing.
	 */
	public void onItemClick(int position){
		RecentBean bean = dataList.get(position);
		if("0".equals(bean.getItems().get("contact_type"))){
	    	Intent intent = new Intent(mActivity,WeChatPersonActivity.class);
	    	intent.putExtra("loginid", bean.getItems().get("loginid"));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		}else if("1".equals(bean.getItems().get("contact_type"))){
			Intent intent = new Intent(mActivity,WeChatGroupActivity.class);
			ChatGroupBean group = new ChatGroupBean();
			group.setGroupId(bean.getItems().get("_id"));
			group.setGroupName(bean.getItems().get("group_name"));
			group.setSubject(bean.getItems().get("subject"));
			group.setJointime(bean.getItems().get("join_time"));
			group.setType(bean.getItems().get("group_type"));
			intent.putExtra("room", group);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		}else if("2".equals(bean.getItems().get("contact_type"))){
			Intent intent = new Intent(mActivity,WeChatBroastCastActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
		}
		
	
	}
	
}
