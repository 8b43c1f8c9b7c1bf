/*
 * Shows the same picked-image grid layout for MapSignFeedBackActivity, whose selectedMap is keyed
 * by the strings in keyList. getCount returns just the bitmap count, so every cell is an image and
 * no add-picture cell is counted. Deleting a cell removes the bitmap and its key at the same index
 * and, when the activity's map exists, the map entry too.
 */
package com.calvivik.view.blog.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvivik.view.MapSignFeedBackActivity;
import com.calvivik.view.R;

import java.util.ArrayList;
import java.util.List;

public class SignGridAdapter extends BaseAdapter {
	private MapSignFeedBackActivity activity;

	private List<Bitmap> datas = new ArrayList<Bitmap>();

	private List<String> keyList = new ArrayList<String>();

	/**
	 * Counting and binding are compared against maxSize, but both count branches give the same
	 * result.
	 */
	private int maxSize = 9;

	private boolean isShowDeleteIcon;

	public SignGridAdapter(MapSignFeedBackActivity activity) {
		this.activity = activity;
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
		// Both branches return the bitmap count, so cell count never depends on maxSize.
		if (datas == null) {
			return 0;
		} else {
			if (datas.size() >= maxSize) {
				return datas.size();
			} else {
				return datas.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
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
			view = LayoutInflater.from(activity).inflate(R.layout.blog_grid_item, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.blog_grid_item_imageView);
			viewHolder.ivDelete = (ImageView) view.findViewById(R.id.blog_grid_item_delete);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// At or above maxSize every position maps to a bitmap, with the delete icon shown only
		// when isShowDeleteIcon is set.
		if (datas.size() >= maxSize) {
			viewHolder.imageView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), datas.get(position)));
			if (isShowDeleteIcon) {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivDelete.setVisibility(View.GONE);
			}
		} else {
			if (position == datas.size()) {
				viewHolder.imageView.setBackgroundResource(R.drawable.blog_addpic_unfocused);
				viewHolder.ivDelete.setVisibility(View.GONE);
				if (position >= maxSize) {
					viewHolder.imageView.setVisibility(View.GONE);
				}

			} else {
				// Image cells use the bitmap at their own index and follow isShowDeleteIcon for
				// the delete icon.
				viewHolder.imageView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), datas
						.get(position)));
				if (isShowDeleteIcon) {
					viewHolder.ivDelete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivDelete.setVisibility(View.GONE);
				}
			}
		}

		// Rebound on every getView call, so the listener always holds the cell's current position.
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity's map may be null, so only the grid's own lists are trimmed then;
				// the key is read before keyList.remove.
				if (activity.selectedMap != null) {
					activity.selectedMap.remove(keyList.get(position));
				}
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
