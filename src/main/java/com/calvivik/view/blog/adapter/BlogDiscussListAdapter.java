/*
 * Shows the comments on one blog entry as list rows, each with its author, a formatted creation
 * date and time, an avatar and HTML content whose links can be tapped. Tapping a row's discuss
 * area opens a BlogDiscussPopMenu for that comment, with the blog entry, request code, moduleid
 * and scopeid. A delete control is shown only on the last row, and only when that comment is under
 * ten minutes old and was written by the current contact. Deleting asks for confirmation through
 * showDialog, which calls the server on a background thread. The status is then handed to
 * runOnUiThread, which on success removes the last comment, refreshes and broadcasts its id.
 */
package com.calvivik.view.blog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.blog.CustomTagHandle;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.blog.pop.BlogDiscussPopMenu;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BlogDiscussListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DiscussInfo> mDatas;
	private ImageLoader mImageLoader;
	private String moduleid;
	private String scopeid;
	private BlogInfo blogInfo;
	/**
	 * Used only to hand on to the pop-up menu.
	 */
	private int requestCode;

	public BlogDiscussListAdapter(Context context, String moduleid,
			String scopeid, List<DiscussInfo> datas, BlogInfo info,
			int requestCode) {
		this.mContext = context;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.mDatas = datas;
		mImageLoader = ImageLoader.getInstance(context);
		this.blogInfo = info;
		this.requestCode = requestCode;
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
		return mDatas == null ? arg0 : mDatas.get(arg0);
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.blog_discuss_list_item, null);
			vh.ivIcon = (ImageView) convertView
					.findViewById(R.id.blog_discuss_list_item_iv_icon);
			vh.tvName = (TextView) convertView
					.findViewById(R.id.blog_discuss_list_item_tv_name);
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.blog_discuss_list_item_tv_time);
			vh.tvContext = (TextView) convertView
					.findViewById(R.id.blog_discuss_list_item_tv_content);
			vh.llDiscuss = (LinearLayout) convertView
					.findViewById(R.id.blog_discuss_list_item_ll_discusslayout);
			vh.llDelete = (LinearLayout) convertView
					.findViewById(R.id.blog_discuss_list_item_ll_delete);
			convertView.setTag(vh); // 设置tag，用于说明它的界面和它的数据挂接
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final DiscussInfo info = mDatas.get(arg0);
		String name = info.getName();
		vh.tvName.setText(name);
		// The date is split on "-" and each part goes through Integer.valueOf, so a part such as
		// "05" shows as 5. The parts are then joined with year, month and day characters and
		// followed by the time. A null date, fewer than three parts or a part that is not a number
		// throws, and the error is ignored, leaving the time text unset.
		try {
			String date = info.getCreateDate();
			String[] dateArr = date.split("-");
			date = Integer.valueOf(dateArr[0]) + "年"
					+ Integer.valueOf(dateArr[1]) + "月"
					+ Integer.valueOf(dateArr[2]) + "日" + " "
					+ info.getCreateTime();
			// Comment type "1" adds the private-rating label in parentheses.
			if (info.getCommentType().equals("1")) {
				// 私有（评级）
				date += "("
						+ mContext.getString(R.string.blog_private_rating)
						+ ")";
			}
			vh.tvTime.setText(date);
		} catch (Exception e) {
		}

		if (info.getImageUrl() != null) {
			String url = Constants.serverAdd.replace("client", "downloadpic")
					+ "?url=" + info.getImageUrl() + "&thumbnail=1";
			mImageLoader.DisplayImage(url, vh.ivIcon, false);
		} else {
			vh.ivIcon.setImageResource(R.drawable.widget_dface_loading);
		}
		// The tag handler acts as the image getter for img tags in the HTML. A null content
		// becomes the text "null" through the concatenation.
		CustomTagHandle imageGetter = new CustomTagHandle(mContext);
		Spanned html = Html.fromHtml(info.getContent() + "", null, imageGetter);
		vh.tvContext.setText(html);
		vh.tvContext.setClickable(true);
		// Without a movement method, links in the HTML would not react to taps.
		vh.tvContext.setMovementMethod(LinkMovementMethod.getInstance());
		vh.llDiscuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BlogDiscussPopMenu(mContext, info, blogInfo, requestCode,
						moduleid, scopeid).showAsDropDown(v);
			}
		});

		// Only the last row can show delete, which is why a successful delete removes the last
		// item. GONE in the other branches also resets rows that are recycled.
		if (arg0 == mDatas.size() - 1
				&& showDeleteIcon(info.getCreateDate() + " "
						+ info.getCreateTime())) {
			if (info.getUserId().equals(Constants.contactItem.id)) {
				vh.llDelete.setVisibility(View.VISIBLE);
			} else {
				vh.llDelete.setVisibility(View.GONE);
			}
		} else {
			vh.llDelete.setVisibility(View.GONE);
		}

		vh.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(mContext.getString(R.string.prompt),
						mContext.getString(R.string.is_delete_dis), info);
			}
		});

		return convertView;
	}

	// 更新ui
	private void runOnUiThread(final String status) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Status "1" means success; "-1" and "-2" each show their own message, and any
				// other value, including "", shows the failure message.
				if (status.equals("1")) {
					ActivityUtil.DisplayToast(mContext,
							mContext.getString(R.string.delete_success));
					// The empty check keeps remove from throwing when the list has already
					// emptied.
					if (mDatas.size() > 0) {
						// The removed comment's id goes in the 401 broadcast so listeners can drop
						// the same comment.
						String discussId = mDatas.remove(mDatas.size() - 1// 点击删除评论之后，从评论中删除那条评论
								)// 如果删除成功,移除最后一条评论
								.getId();
						BlogDiscussListAdapter.this.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.setAction("com.calvivik.view.blog.broadcast");
						intent.putExtra("RequestCode", 401);
						intent.putExtra("ID", discussId);
						mContext.sendBroadcast(intent);

					}
				} else if (status.equals("-1")) {
					ActivityUtil.DisplayToast(mContext,
							mContext.getString(R.string.new_comment));
				} else if (status.equals("-2")) {
					ActivityUtil.DisplayToast(mContext,
							mContext.getString(R.string.more_than_ten_mins));
				} else {
					ActivityUtil.DisplayToast(mContext,
							mContext.getString(R.string.delete_failed));
				}
			}
		});
	}

	class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvContext;
		public LinearLayout llDiscuss;
		public LinearLayout llDelete;
	}

	/**
	 * Builds a confirm dialog; cancel has no listener and only closes the dialog.
	 */
	private void showDialog(final String title, final String detail,
			final DiscussInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(detail);
		builder.setNegativeButton(mContext.getResources().getString(
				R.string.cancel), null);
		builder.setPositiveButton(
				mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server call runs on a new thread, and its result goes back through
						// runOnUiThread.
						new Thread(new Runnable() {
							public void run() {
								try {
									String discussantId = info
											.getDiscussantId();
									// A missing or empty discussant id is sent as "0".
									if (discussantId == null
											|| discussantId.equals("")) {
										discussantId = "0";
									}
									String result = EMobileHttpClientData
											.deleteBlogComment(
													Constants.contactItem.id,
													moduleid, scopeid,
													info.getId(), discussantId)
											.getString("status");

									// Any exception, such as a failed request or a missing status
									// field, is reported as "" and so ends in the failure message.
									runOnUiThread(result);
								} catch (Exception ex) {
									runOnUiThread("");
								}
							}
						}).start();
					}
				});
		builder.create().show();
	}

	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" text and returns true when it is less than 600000 ms (ten
	 * minutes) before now. For example, 540000 ms old gives true and 660000 ms old gives false. A
	 * time in the future gives a negative difference and also returns true. Text that fails to
	 * parse returns false.
	 */
	private boolean showDeleteIcon(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date sysDate = Calendar.getInstance().getTime();
			Date date = sdf.parse(strDate);
			if (sysDate.getTime() - date.getTime() < 600000)
				// 刚刚发表的日志或者评论，10分钟之内可以删除
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	
}
