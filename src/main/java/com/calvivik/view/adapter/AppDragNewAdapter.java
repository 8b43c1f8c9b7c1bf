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
 * <p>
 * Description:拖动效果小图标的适配器
 * </p>
 */
public class AppDragNewAdapter extends BaseDynamicGridAdapter implements
		View.OnClickListener {
	
	/**
	 * Caches the child views of one cell so recycled cells skip findViewById.
	 */
	class Holder {
		ImageView image;
		TextView lable;
		TextView unread;
		ImageView grid_item_edit;
	}

	private DisplayMetrics dm;
	private DynamicGridView gridView;
	private int unreadResSize;
	/**
	 * 是否删除模式
	 */
	public boolean isDelMode;

	public int editImageResid = R.drawable.grid_item_del;

	public boolean isAddMode;

	public boolean isShowInApp;

	public AppDragNewAdapter(Context context, List<?> objs,
			DynamicGridView gridView, int columnCount) {
		super(context, objs, columnCount);
		// mContext comes from the super constructor and must be an Activity.
		dm = ActivityUtil.getDisplayMetrics((Activity) mContext);
		this.gridView = gridView;
		unreadResSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.create_offset_heith);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.app_grid_item, null);
			holder = new Holder();
			// Divider lines are turned on only at inflate time; recycled cells keep them.
			convertView.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.line_right).setVisibility(View.VISIBLE);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.lable = (TextView) convertView.findViewById(R.id.lable);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.grid_item_edit = (ImageView) convertView.findViewById(R.id.grid_item_edit);
			int width = dm.widthPixels / 4;
			// Width is a quarter of the screen and height is a fifth taller, e.g. 1080 px gives
			// 270×324.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width + (width / 5));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MenuItem item = (MenuItem) getItem(position);
		holder.grid_item_edit.setOnClickListener(this);
		// The position is stored as a string tag. onClick parses it back and ignores anything
		// outside 0..getCount()-1.
		holder.grid_item_edit.setTag("" + position);
		// Every visual property is reset on each bind, because recycled cells carry the previous
		// item's state.
		convertView.setBackgroundResource(R.drawable.work_center_item_bg);
		holder.image.setVisibility(View.VISIBLE);
		holder.lable.setVisibility(View.VISIBLE);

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
			String iconUrl = "";
			try {
				iconUrl = Constants.serverAdd.substring(0, Constants.serverAdd
					.indexOf("/client.do")) + item.iconname;
			} catch (Exception e) {
				e.printStackTrace();
			}
			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			ImageLoader.getInstance(mContext).DisplayImage(iconUrl, holder.image, false,deaalutImageResId);
		}

		ViewGroup.LayoutParams params = holder.unread.getLayoutParams();
		if ("0".equals(item.unread) || ActivityUtil.isNull(item.unread)) {
			params.width = unreadResSize;
			params.height = unreadResSize;
			holder.unread.setMinWidth(0);
			holder.unread.setMinHeight(0);
			holder.unread.setVisibility(View.INVISIBLE);
			holder.unread.setText("");
		} else if (Constants.config.appshowsizeorpoint == true) {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(item.unread);
			holder.unread
					.setMinWidth(mContext.getResources().getDimensionPixelSize(
							R.dimen.work_center_bottom_tipdiv));
			holder.unread
					.setMinHeight(mContext.getResources().getDimensionPixelSize(
							R.dimen.work_center_offset));
			
		} else {		
			params.width = unreadResSize;
			params.height = unreadResSize;
			holder.unread.setMinWidth(0);
			holder.unread.setMinHeight(0);
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText("");
		}
		holder.unread.setLayoutParams(params);

		holder.grid_item_edit.setImageResource(editImageResid);

		// The edit icon shows in delete mode except on "more", and in add mode except on "add". It
		// never shows for an item with no component.
		boolean condition = ((isDelMode && !"more".equals(item.component) && !ActivityUtil.isNull(item.component)) || (isAddMode && !"add".equals(item.component) && !ActivityUtil
				.isNull(item.component)));
		if (condition) {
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
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			int num = NumberUtils.toInt(obj.toString(), -1);
			if (num < 0 || num >= getCount()) {
				return;
			}

			List<Object> items = getItems();
			MenuItem item = (MenuItem) items.get(num);
			items.remove(item);
			notifyDataSetChanged();
			
			// These file keys carry no group suffix, so one SHOW and one HIDE list are shared by
			// all items.
			if (isShowInApp) {
				ObjectToFile.writeObject(items, "SHOW_APP_DATA");
				List<MenuItem> items2 = (ArrayList<MenuItem>) ObjectToFile
						.readObject("HIDE_APP_DATA");
				if (items2 == null) {
					items2 = new ArrayList<MenuItem>();
				}
				items2.add(items2.size(), item);
				ObjectToFile.writeObject(items2, "HIDE_APP_DATA");
			} else {
				ObjectToFile.writeObject(items, "HIDE_APP_DATA");
				List<MenuItem> items2 = (ArrayList<MenuItem>) ObjectToFile
						.readObject("SHOW_APP_DATA");
				if (items2 == null) {
					items2 = new ArrayList<MenuItem>();
				}
				// The item is inserted before the last entry, e.g. [a, b, more] plus x gives [a,
				// b, x, more].
				items2.add(items2.size()-1, item);
				ObjectToFile.writeObject(items2, "SHOW_APP_DATA");
				// These two flags are set only when an item moves back to the shown list. Each is
				// committed separately.
				EMobileApplication.mPref.edit().putBoolean("notifyAppAdapterData", true).commit();
				EMobileApplication.mPref.edit().putBoolean("showAppDataChange", true).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
