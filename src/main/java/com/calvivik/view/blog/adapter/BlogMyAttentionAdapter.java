/*
 * Backs a swipe-capable list of followed users, where each row shows an avatar, name, job title,
 * sub name and department, plus a toggle that unfollows or refollows that user. getView fills rows
 * from the AttentionInfo list. Each toggle click sends a request on a new background thread, then
 * switches the row's icon and label on the UI thread only when the reply's status is "1". A row's
 * follow state lives in the toggle layout's String tag, "Cancel" or "Add", and getView resets it
 * to "Cancel" every time it binds the row. The Context must be an Activity, since replies are
 * posted back with runOnUiThread.
 */
package com.calvivik.view.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.blog.common.AttentionInfo;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 博客-我关注的人的适配器我关注的人的Item适配器
 *
 */
public class BlogMyAttentionAdapter extends SwipeBaseAdapter {


	private Context mContext;
	/**
	 * May be null until addAll creates it; the caller's list is kept by reference, so edits made
	 * outside show after notifyDataSetChanged.
	 */
	private List<AttentionInfo> attentionDatas;
	private ImageLoader mImageLoader;
	/**
	 * moduleid and scopeid are passed unchanged with every follow and unfollow request.
	 */
	private String moduleid;
	private String scopeid;

	public BlogMyAttentionAdapter(Context context, String moduleid, String scopeid,
								  List<AttentionInfo> attentionDatas) {
		this.mContext = context;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.attentionDatas = attentionDatas;
		mImageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public void addAll(List list) {
		// A null list from the constructor is created on first append, so adding a first page
		// still works.
		if (attentionDatas == null) {
			attentionDatas = new ArrayList<AttentionInfo>();
		}
		attentionDatas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		if (attentionDatas == null) {
			return 0;
		} else {
			return attentionDatas.size();
		}

	}

	@Override
	public Object getItem(int position) {
		if (attentionDatas == null) {
			return position;
		} else {
			return attentionDatas.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// A fresh row is inflated and its child views are looked up once into a holder stored as
		// the tag; recycled rows take the holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.blog_my_blog_view_my_attention_item, null);

			viewHolder.ivIcon = (ImageView) view.findViewById(R.id.blog_my_blog_view_my_attention_item_iv_icon);
			viewHolder.tvName = (TextView) view.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_name);
			viewHolder.tvJobTitle = (TextView) view
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_jobTitle);
			viewHolder.tvSubName = (TextView) view.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_subName);
			viewHolder.tvDepartment = (TextView) view
					.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_deptName);
			viewHolder.llCancelLayout = (LinearLayout) view
					.findViewById(R.id.blog_my_blog_view_my_attention_item_ll_cancelLayout);
			viewHolder.ivCancel = (ImageView) view.findViewById(R.id.blog_my_blog_view_my_attention_item_iv_cancel);
			viewHolder.tvCancel = (TextView) view.findViewById(R.id.blog_my_blog_view_my_attention_item_tv_text);
			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// attentionDatas is non-null here, because getCount returns 0 for a null list.
		final AttentionInfo attentionInfo = attentionDatas.get(position);
		if (attentionInfo.getImageUrl() != null) {
			String url;
			// Every "client" in the server address becomes "downloadpic", then the image path and
			// thumbnail=1 are appended as query parameters.
			url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + attentionInfo.getImageUrl()
					+ "&thumbnail=1";
			mImageLoader.DisplayImage(url, viewHolder.ivIcon, isSliding());
		} else {
			// Without an image path the row shows a placeholder, so a recycled row never keeps the
			// previous user's avatar.
			viewHolder.ivIcon.setImageResource(R.drawable.widget_dface_loading);
		}
		viewHolder.tvName.setText(attentionInfo.getUserName());
		// Concatenating with "" shows a null field as the text "null" instead of passing null to
		// setText.
		viewHolder.tvJobTitle.setText("" + attentionInfo.getJobTitle());
		viewHolder.tvSubName.setText("" + attentionInfo.getSubName());
		viewHolder.tvDepartment.setText("" + attentionInfo.getDeptName());
		// The toggle is reset to the unfollow look on every bind, because a recycled row may still
		// show the follow look.
		viewHolder.ivCancel.setImageResource(R.drawable.blog_cancel);
		viewHolder.tvCancel.setText(mContext.getResources().getString(R.string.cancel_the_attention));

		// 取消关注按钮的点击事件
		final LinearLayout llCancelLayout = viewHolder.llCancelLayout;
		final ImageView imageView = viewHolder.ivCancel;
		final TextView textView = viewHolder.tvCancel;
		// The tag is reset along with the look, so the first click on a freshly bound row always
		// sends an unfollow request.
		llCancelLayout.setTag("Cancel");
		llCancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is read on the UI thread when the click happens and captured as final
				// for the worker thread.
				final String tag = (String) v.getTag();//标志符
				new Thread(new Runnable() {
					public void run() {
						JSONObject result = null;
							try {
								if (tag.equals("Cancel")) {
									result = EMobileHttpClientData.sendCancelAttentionRequest(Constants.contactItem.id, moduleid, scopeid, attentionInfo.getUserId());
									// Only a reply with status "1" flips the tag and the look. A
									// null reply or another status changes nothing, and a missing
									// status throws inside the try, so that click has no visible
									// effect.
									if (result!=null&&result.getString("status").equals("1")) {
										//图标和文字变更为“关注”
										v.setTag("Add");
										((Activity) mContext).runOnUiThread(new Runnable() {
											public void run() {
												imageView.setImageResource(R.drawable.blog_add);
												textView.setText(mContext.getResources().getString(R.string.add_the_attention));
											}
										});
									}
								} else if (tag.equals("Add")) {
									// Refollow mirrors the unfollow branch and sets the tag back
									// to "Cancel" on success.
									result = EMobileHttpClientData.sendAddAttentionRequest(Constants.contactItem.id, moduleid, scopeid, attentionInfo.getUserId());
									if (result!=null&&result.getString("status").equals("1")) {
										//图标和文字变更为“取消关注”
										v.setTag("Cancel");
										((Activity) mContext).runOnUiThread(new Runnable() {
											public void run() {
												imageView.setImageResource(R.drawable.blog_cancel);
												textView.setText(mContext.getResources().getString(R.string.cancel_the_attention));
											}
										});
									}
								}
							} catch (Exception e) {
							}

					}
				}).start();
			}
		});

		return view;
	}

	class ViewHolder {

		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvJobTitle;
		public TextView tvSubName;
		public TextView tvDepartment;
		public LinearLayout llCancelLayout;
		public ImageView ivCancel;
		public TextView tvCancel;

	}
}
