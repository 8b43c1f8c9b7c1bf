/*
 * Binds a list of AttentionInfo entries to rows showing an avatar, a name, a job title, a sub name
 * and a department. addAll appends entries to the held list and redraws. getView reuses rows
 * through a ViewHolder kept in the view tag, and gives each row a click listener for that row's
 * entry. Tapping the current user's own entry sends two refresh broadcasts and may close the
 * hosting activity. Tapping anyone else's entry opens OthersBlogActivity for that user, passing on
 * moduleid and scopeid.
 */
package com.calvivik.view.blog.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.blog.BlogActivityUtil;
import com.calvivik.view.blog.BlogAttentionMeActivity;
import com.calvivik.view.blog.OthersBlogActivity;
import com.calvivik.view.blog.common.AttentionInfo;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class BlogAttentionMeAdapter extends SwipeBaseAdapter {
	private Context mContext;
	private List<AttentionInfo> mDatas;
	private ImageLoader mImageLoader;
	/**
	 * moduleid and scopeid are never read here except to pass them to OthersBlogActivity.
	 */
	private String moduleid;
	private String scopeid;
	
	public BlogAttentionMeAdapter(Context context, String moduleid,String scopeid,List<AttentionInfo> datas) {
		this.mContext = context;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.mDatas = datas;
		mImageLoader=ImageLoader.getInstance(context);
	}

	@Override
	public void addAll(List datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<AttentionInfo>();
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public Object getItem(int arg0) {
		// With no list, the position itself is returned as the item.
		return mDatas == null ? arg0 : mDatas.get(arg0);
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder vh = null;
		// Rows are inflated and their child views looked up only once; recycled rows take the
		// cached holder from their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.blog_attention_me_item, null);
			vh.ivIcon = (ImageView) convertView
					.findViewById(R.id.blog_my_blog_view_my_attention_item_iv_icon);
			vh.tvName = (TextView) convertView
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_name);
			vh.tvJobTitle = (TextView) convertView
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_jobTitle);
			vh.tvSubName = (TextView) convertView
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_subName);
			vh.tvDepartment = (TextView) convertView
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_deptName);
			convertView.setTag(vh); // 设置tag，用于说明它的界面和它的数据挂接
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final AttentionInfo attentionInfo = mDatas.get(arg0);
		if (attentionInfo.getImageUrl()!=null) {
			// Every "client" in the server address is replaced by "downloadpic", and the image
			// path and a thumbnail flag are added as query parameters.
			String url=Constants.serverAdd.replace("client", "downloadpic")+"?url="+attentionInfo.getImageUrl()+"&thumbnail=1";
			// The base class's sliding state is passed to the loader with the URL.
			mImageLoader.DisplayImage(url,vh.ivIcon,isSliding());
		}else{
			// The placeholder is also needed so a recycled row does not keep the avatar of the
			// entry it showed before.
			vh.ivIcon.setImageResource(R.drawable.widget_dface_loading);
		}
		
		vh.tvName.setText(attentionInfo.getUserName());
		// Adding an empty string turns any value, null included, into its string form.
		vh.tvJobTitle.setText(""+attentionInfo.getJobTitle());
		vh.tvSubName.setText(""+attentionInfo.getSubName());
		vh.tvDepartment.setText(""+attentionInfo.getDeptName());
		
		// A new listener is set on every bind, so it holds this row's entry and not that of a
		// recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An entry whose user id matches the logged-in contact is the user's own.
				if (attentionInfo.getUserId().equals(Constants.contactItem.id)) {
					Intent intent = new Intent();
					intent.setAction("com.calvivik.view.blog.broadcast");
					// Both broadcasts carry request code 701.
					intent.putExtra("RequestCode", 701);
					mContext.sendBroadcast(intent);
					
					Intent refreshInent = new Intent("com.calvivik.view.updatalistformWebView");
					refreshInent.putExtra("RequestCode", 701);
					mContext.sendBroadcast(refreshInent);
					
					// The activity is closed only when the adapter lives in one of these two
					// activities.
					if (mContext instanceof OthersBlogActivity || mContext instanceof BlogAttentionMeActivity) {
						BlogActivityUtil.getInstance().closeActivity();
					}
				}else {
					Intent intent = new Intent(mContext,
							OthersBlogActivity.class);
					intent.putExtra("userName", attentionInfo.getUserName());
					intent.putExtra("userId", attentionInfo.getUserId());
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", scopeid);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}



/**
 * Holds the child views that were found when the row was inflated.
 */
class ViewHolder {
	public ImageView ivIcon;
	public TextView tvName;
	public TextView tvJobTitle;
	public TextView tvSubName;
	public TextView tvDepartment;
}
	
}
