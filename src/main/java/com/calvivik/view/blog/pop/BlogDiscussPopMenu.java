/*
 * Shows a small popup under a comment with two buttons, each opening WriteCommentActivity for the
 * stored blog and comment author. The constructor stores the blog, comment, request code, module
 * and scope ids, then builds the popup. showAsDropDown places it beside the anchor. The shared
 * click listener builds the Intent from the stored fields and dismisses the popup.
 */
package com.calvivik.view.blog.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calvivik.view.R;
import com.calvivik.view.blog.WriteCommentActivity;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.common.DensityUtil;

/**
 * 评论下的弹窗
 */
public class BlogDiscussPopMenu {

	private Context mContext;
	private PopupWindow popupWindow;
	//评论信息
	private DiscussInfo discussInfo;
	//博客信息
	private BlogInfo blogInfo;
	//启动页面类型
	private int requestCode;

	//模块id
	private String moduleid;
	//范围id
	private String scopeid;

	/**
	 * Both buttons share this listener; the view id picks the screen title and the CommentType
	 * extra, "0" for the discuss button and "1" for the private one.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blog_discuss_pop_menu_discuss:
				startToWriteCommentActivity(mContext.getString(R.string.blog_write_comments), "0");
				break;
			case R.id.blog_discuss_pop_menu_private:
				startToWriteCommentActivity(mContext.getString(R.string.blog_write_private_rating), "1");
			default:
				break;
			}
		}
		// The Relatedid extra is the comment author's user id from discussInfo, so discussInfo
		// must be non-null; FLAG_ACTIVITY_CLEAR_TOP reuses a WriteCommentActivity already in the
		// task and clears the activities above it, rather than stacking a new one.
		private void startToWriteCommentActivity(String title, String commentType){
			Intent intent = new Intent(mContext, WriteCommentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("RequestCode", requestCode);
			intent.putExtra("TITLE", title);
			intent.putExtra("NAME", discussInfo.getName());
			intent.putExtra("Relatedid",discussInfo.getUserId());
			intent.putExtra("CommentType", commentType);
			intent.putExtra("BlogInfo", blogInfo);
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scopeid);
			mContext.startActivity(intent);
			popupWindow.dismiss();
		}
	};

	public BlogDiscussPopMenu(Context mContext, DiscussInfo discussInfo, BlogInfo blogInfo, int requestCode, String moduleid, String scopeid) {
		this.mContext = mContext;
		this.discussInfo = discussInfo;
		this.blogInfo = blogInfo;
		this.requestCode = requestCode;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.blog_discuss_pop_menu, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, here fully transparent, is set because PopupWindow needs one,
		// along with setOutsideTouchable, for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		contentView.findViewById(R.id.blog_discuss_pop_menu_discuss).setOnClickListener(listener);
		contentView.findViewById(R.id.blog_discuss_pop_menu_private).setOnClickListener(listener);
	}

	public void showAsDropDown(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// With NO_GRAVITY the offsets are screen coordinates: x is the anchor's left edge minus 80
		// dp, y is its bottom edge; e.g. an anchor at (500, 300) that is 40 px tall, where 80 dp
		// is 160 px, gives (340, 340).
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				location[0] - DensityUtil.dip2px(mContext, 80), location[1] + v.getHeight());
	}
}
