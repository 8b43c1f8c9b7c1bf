/*
 * Grid adapter for reordering the app center by group. Each tile shows an icon, label, unread
 * badge and delete button. A delete tap moves the tile between per-group shown and hidden lists,
 * saved through ObjectToFile under SHOW_APP_DATA or HIDE_APP_DATA with the item's group appended.
 * onClick also sets a per-group preference flag and, when restoring, adds the group to
 * EMobileApplication.modifyGroupsIDs. getView puts each position in the button's tag for onClick
 * to read.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * app中心分组整理用Adapter
 * 
 */
public class AppDragAdapter2 extends BaseDynamicGridAdapter implements
        View.OnClickListener {

	/** 是否显示在app中 */
	public boolean isShowInApp;
	/** 删除按钮图片 */
	public int editImageResid = R.drawable.grid_item_del;
	private DynamicGridView gridView;
	/**
	 * mContext is set by the superclass constructor before this initializer runs, and it must be
	 * an Activity for the cast.
	 */
	private DisplayMetrics dm = ActivityUtil
	        .getDisplayMetrics((Activity) mContext);
	/** 拖动结束删除 */
	public boolean isDelMode;
	/** 拖动结束添加 */
	public boolean isAddMode;
	private int unreadResSize;
	/**
	 * Holds the constructor's list under an unchecked cast; onClick works on getItems() instead.
	 */
	private List<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Overwritten on every getView call, so it holds the group of whichever item was bound last.
	 */
	public String group;

	public AppDragAdapter2(Context context, List<?> items,
	        DynamicGridView gridView, int padding) {
		super(context, items, padding);
		this.gridView = gridView;
		this.items = (List<MenuItem>) items;
		unreadResSize = mContext.getResources().getDimensionPixelSize(
		        R.dimen.create_offset_heith);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.app_grid_item, null);
			holder = new Holder();

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.lable = (TextView) convertView.findViewById(R.id.lable);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.grid_item_edit = (ImageView) convertView
			        .findViewById(R.id.grid_item_edit);

			int width = dm.widthPixels / 4;// 屏幕4分之1作为长度
			// Tiles here are square: 1080 px wide gives 270 × 270.
			int height = width;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			convertView.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MenuItem item = (MenuItem) getItem(position);

		holder.grid_item_edit.setOnClickListener(this);
		holder.grid_item_edit.setTag(position + "");

		// 白色背景
		convertView.setBackgroundResource(R.drawable.work_center_item_bg);

		// 设置显示图标
		holder.image.setVisibility(View.VISIBLE);
		holder.lable.setVisibility(View.VISIBLE);
		group = item.group;

		if (ActivityUtil.isNull(item.iconname)) {
			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			if (deaalutImageResId == -1) {
				holder.image.setVisibility(View.INVISIBLE);
				holder.image.setImageResource(R.drawable.work_center_undo);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(deaalutImageResId);
			}
		} else {
			holder.image.setVisibility(View.VISIBLE);

			String url = null;
			try {
				// The icon URL is the server address up to "/client.do" plus iconname; if the
				// marker is missing, substring throws and the URL becomes empty.
				url = Constants.serverAdd.substring(0,
				        Constants.serverAdd.indexOf("/client.do"))
				        + item.iconname;
			} catch (Exception e) {
				e.printStackTrace();
				url = "";
			}

			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			ImageLoader.getInstance(mContext).DisplayImage(url, holder.image,
			        false, deaalutImageResId);
		}

		ViewGroup.LayoutParams params = holder.unread.getLayoutParams();
		if (!"0".equals(item.unread) && !ActivityUtil.isNull(item.unread)) {
			// Components "-3" and "-5" always show the number, even when appshowsizeorpoint asks
			// for dots.
			if (Constants.config.appshowsizeorpoint
			        || "-3".equals(item.component)
			        || "-5".equals(item.component)) {

				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.unread.setVisibility(View.VISIBLE);
				holder.unread.setText(item.unread);
				holder.unread.setMinWidth(mContext.getResources()
				        .getDimensionPixelSize(
				                R.dimen.work_center_bottom_tipdiv));
				holder.unread.setMinHeight(mContext.getResources()
				        .getDimensionPixelSize(R.dimen.work_center_offset));
			} else {
				// 显示为红点
				params.width = unreadResSize;
				params.height = unreadResSize;
				holder.unread.setMinWidth(0);
				holder.unread.setMinHeight(0);
				holder.unread.setVisibility(View.VISIBLE);
				holder.unread.setText("");
			}
		} else {
			// Every badge field is reset because a recycled view may hold the last item's badge.
			params.width = unreadResSize;
			params.height = unreadResSize;
			holder.unread.setMinWidth(0);
			holder.unread.setMinHeight(0);
			holder.unread.setVisibility(View.INVISIBLE);
			holder.unread.setText("");
		}

		holder.unread.setLayoutParams(params);

		holder.grid_item_edit.setImageResource(editImageResid);

		// In delete mode every item except "more" gets the button, and in add mode every item
		// except "add"; an empty component never shows it.
		boolean isShowEdit = (isDelMode && !"more".equals(item.component) && !ActivityUtil
		        .isNull(item.component))
		        || (isAddMode && !"add".equals(item.component) && !ActivityUtil
		                .isNull(item.component));

		if (isShowEdit) {
			holder.grid_item_edit.setVisibility(View.VISIBLE);
		} else {
			holder.grid_item_edit.setVisibility(View.INVISIBLE);
		}

		holder.lable.setText(item.lable);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getTag() != null) {

				int position = NumberUtils.toInt(v.getTag().toString(), -1);
				if (position >= 0 && position < getCount()) {
					@SuppressWarnings("unchecked")
					List<Object> item = getItems();
					Object obj = item.get(position);
					MenuItem menuItem = (MenuItem) obj;

					// Removing first means the saved lists below no longer contain the tapped
					// item.
					item.remove(obj);// 删除
					notifyDataSetChanged();

					// The per-group change flag is committed before the lists are written, so it
					// is set even if a later write throws.
					EMobileApplication.mPref.edit()
					        .putBoolean("SHOW_APP_DATA" + menuItem.group, true)
					        .commit();
					// For a shown list, the remainder becomes this group's shown data and the item
					// is appended to its hidden data.
					if (isShowInApp) {
						ObjectToFile.writeObject(item, "SHOW_APP_DATA"
						        + menuItem.group);
						@SuppressWarnings("unchecked")
						ArrayList<MenuItem> array = (ArrayList<MenuItem>) ObjectToFile
						        .readObject("HIDE_APP_DATA" + menuItem.group);
						if (array == null) {
							array = new ArrayList<MenuItem>();
						}
						array.add(array.size(), menuItem);
						ObjectToFile.writeObject(array,
						        "HIDE_APP_DATA" + menuItem.group);
					} else {
						// Only remaining items whose group equals the removed item's group are
						// saved as the hidden list. An item with a null group throws in equals, is
						// caught, and is skipped. An empty list is saved as it is.
						List<MenuItem> array = new ArrayList<MenuItem>();

						if (item.size() != 0) {
							for (int i = 0; i < item.size(); i++) {
								try {
									MenuItem en = (MenuItem) item.get(i);
									if (en.group.equals(menuItem.group)) {
										array.add(en);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							ObjectToFile.writeObject(array,
							        "HIDE_APP_DATA" + menuItem.group);
						} else {
							ObjectToFile.writeObject(item,
							        "HIDE_APP_DATA" + menuItem.group);

						}
						@SuppressWarnings("unchecked")
						ArrayList<MenuItem> array2 = (ArrayList<MenuItem>) ObjectToFile
						        .readObject("SHOW_APP_DATA" + menuItem.group);
						if (array2 == null) {
							array2 = new ArrayList<MenuItem>();
						}
						// The restored item is appended at the end of the group's shown list,
						// which starts empty if nothing was read.
						array2.add(array2.size(), menuItem);
						ObjectToFile.writeObject(array2,
						        "SHOW_APP_DATA" + menuItem.group);

						// The group is recorded in the application-wide set of groups changed
						// here.
						EMobileApplication.modifyGroupsIDs.add(menuItem.group);

					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, and any earlier removal or writes are not undone.
			e.printStackTrace();
		}
	}

	/**
	 * View holder kept in each convertView's tag so recycled tiles reuse their child views.
	 */
	class Holder {
		ImageView image;
		ImageView grid_item_edit;
		TextView lable;
		TextView unread;
	}
}
