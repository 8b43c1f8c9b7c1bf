/*
 * Shows one person's blog entries by reusing every row that BlogDiscussMineAdapter builds. It only
 * post-processes each returned row to show or hide the private-rating view according to
 * isCurrentUser.
 */
package com.calvivik.view.blog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.R;
import com.calvivik.view.blog.common.BlogInfo;

import java.util.List;

/**
 * 某一个人的微博列表(我的微博、他人的微博)。列表项与 BlogDiscussMineAdapter 相同；
 * 看自己的微博时(isCurrentUser，默认)不显示“私有评分”按钮，看他人的微博时显示。
 */
public class BlogMyBlogAdapter extends BlogDiscussMineAdapter {

	private boolean isCurrentUser = true;

	/**
	 * The parent constructor's last argument is passed as null.
	 */
	public BlogMyBlogAdapter(Context mContext, String moduleid, String scopeid, List<BlogInfo> mDatas) {
		super(mContext, moduleid, scopeid, mDatas, null);
	}

	/** 列表是否为当前用户自己的微博 */
	public void setIsCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
		// Rebinds the visible rows so they pick up the new visibility at once.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View privateRating = view.findViewById(R.id.blog_main_page_view_item_tv_private_rating);
		// Rows whose layout has no private-rating view are returned unchanged.
		if (privateRating != null) {
			privateRating.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
		}
		return view;
	}
}
