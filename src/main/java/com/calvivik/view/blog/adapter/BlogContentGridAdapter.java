/*
 * Fills a grid with one fixed-height ImageView per file id string. Each cell shows a placeholder,
 * then hands a thumbnail download URL to the shared ImageLoader. The URL is built from the
 * configured server address and the id. getCount treats a null list as empty, but getItem and
 * getView index the list directly.
 */
package com.calvivik.view.blog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

/**
 * 微博正文中的图片网格：每格按文件 id 显示服务器上该图片的缩略图
 */
public class BlogContentGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> fileIds;
	private final ImageLoader mImageLoader;

	public BlogContentGridAdapter(Context context, List<String> fileIds) {
		this.mContext = context;
		this.fileIds = fileIds;
		this.mImageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return fileIds == null ? 0 : fileIds.size();
	}

	@Override
	public Object getItem(int position) {
		return fileIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only a recycled ImageView is reused; anything else is replaced with a new cell.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			// Cell height is 60dp converted to pixels, and the width fills the grid column.
			int size = DensityUtil.dip2px(mContext, 60);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String fileId = fileIds.get(position);
		// replace() swaps every occurrence of "client" in the server address for "downloadpic";
		// the thumbnail flag and the file id are then appended as query parameters.
		String url = Constants.serverAdd.replace("client", "downloadpic") + "?thumbnail=1&fileid=" + fileId;
		// The placeholder is set before loading so a recycled cell does not keep the image of the
		// item it showed before.
		imageView.setImageResource(R.drawable.blog_photo_failure);
		mImageLoader.DisplayImage(url, imageView, false);
		return imageView;
	}
}
