/*
 * Feeds a GridView of picked images, with an optional trailing add-picture cell and a delete
 * button on each image. datas holds the bitmaps, and keyList holds their keys in Bimp.selectedMap
 * at the same indexes. The caller supplies both lists through setDatas and setKeyList and must
 * keep them the same length. Deleting a cell removes the entry from all three and redraws the
 * grid.
 */
package com.calvivik.view.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvivik.view.DocCreateActivity;
import com.calvivik.view.R;
import com.calvivik.view.blog.WriteBlogActivity;
import com.calvivik.view.blog.photo.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 博客模块内容发布界面GridView适配器
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;

	private List<Bitmap> datas = new ArrayList<Bitmap>();

	private List<String> keyList = new ArrayList<String>();

	/**
	 * Once the bitmap count reaches maxSize, getCount stops adding the add-picture cell.
	 */
	private int maxSize = 9;

	/**
	 * Applies only to image cells; the add-picture cell always hides its delete icon.
	 */
	private boolean isShowDeleteIcon;

	public GridAdapter(Context context) {
		mContext = context;
	}

	public List<String> getKeyList() {
		return keyList;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isShowDeleteIcon() {
		return isShowDeleteIcon;
	}

	public void setShowDeleteIcon(boolean isShowDeleteIcon) {
		this.isShowDeleteIcon = isShowDeleteIcon;
	}

	public void setDatas(List<Bitmap> datas) {
		this.datas = datas;
	}

	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}

	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		} else {
			// Example with maxSize 9: three bitmaps in WriteBlogActivity or DocCreateActivity give
			// 4 cells, and index 3 is the add cell; in any other context they give 3 cells; nine
			// bitmaps give 9 cells with no add cell.
			if (datas.size() >= maxSize) {
				return datas.size();
			} else {
				if (mContext instanceof WriteBlogActivity) {
					return datas.size() + 1;
				} else if (mContext instanceof DocCreateActivity) {
					return datas.size() + 1;
				} else {
					return datas.size();
				}
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Cells are bound by position directly from datas, so no item or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.blog_grid_item, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.blog_grid_item_imageView);
			viewHolder.ivDelete = (ImageView) view.findViewById(R.id.blog_grid_item_delete);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// At capacity every position maps to a bitmap.
		if (datas.size() >= maxSize) {
			viewHolder.imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), datas.get(position)));
			if (isShowDeleteIcon) {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivDelete.setVisibility(View.GONE);
			}
		} else {
			// The add cell sits at index datas.size(), one past the last bitmap.
			if (position == datas.size()) {
				viewHolder.imageView.setBackgroundResource(R.drawable.blog_addpic_unfocused);
				viewHolder.ivDelete.setVisibility(View.GONE);
				if (position >= maxSize) {
					viewHolder.imageView.setVisibility(View.GONE);
				}

			} else {
				viewHolder.imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), datas
						.get(position)));
				if (isShowDeleteIcon) {
					viewHolder.ivDelete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivDelete.setVisibility(View.GONE);
				}
			}
		}

		// The listener is set again on every bind, so a recycled cell deletes its current position
		// rather than the one it was first built for.
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key is read before keyList.remove, and datas and keyList drop the same
				// index, so they stay aligned.
				Bimp.selectedMap.remove(keyList.get(position));
				datas.remove(position);
				keyList.remove(position);
				notifyDataSetChanged();
			}
		});

		return view;
	}

	class ViewHolder {
		ImageView imageView;

		ImageView ivDelete;
	}
}
