/*
 * Renders MenuItem tiles for a DynamicGridView as square cells a quarter of the screen wide, each
 * with an icon, a label, an unread badge and an edit badge. Tile data lives in the list returned
 * by getItems(), which notifyData refills and onClick shrinks. Tapping an edit badge removes that
 * tile and moves it between two per-group lists persisted through ObjectToFile under
 * "SHOW_APP_DATA" and "HIDE_APP_DATA" keys, with isShowInApp deciding the direction.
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
 * <p>
 * Description:拖动效果小图标的适配器
 * </p>
 */
public class AppDragAdapter3 extends AppDragAdapter2 implements
		View.OnClickListener {
	/**
	 * View holder cached in each cell's tag so that getView skips findViewById when a cell is
	 * reused.
	 */
	class Holder {
		ImageView image;
		TextView lable;
		TextView unread;
		ImageView grid_item_edit;
	}

	private DynamicGridView gridView;
	/**
	 * Fixed badge size in pixels, taken from create_offset_heith and used for both the hidden
	 * badge and the plain dot.
	 */
	private int unreadResSize;
	/**
	 * 是否删除模式
	 */
	public boolean isDelMode;

	/**
	 * Drawable for the edit badge, applied on every getView call, so a change takes effect on the
	 * next refresh.
	 */
	public int editImageResid = R.drawable.grid_item_del;

	/**
	 * Field initialisers run after the superclass constructor, so mContext is already set here and
	 * must be an Activity for this cast to succeed.
	 */
	private DisplayMetrics dm = ActivityUtil.getDisplayMetrics((Activity) mContext);
	private List<MenuItem> items = new ArrayList<MenuItem>();

	/**
	 * Overwritten in getView with the group of the last tile rendered.
	 */
	public String group;

	public boolean isAddMode;

	/**
	 * Sets the direction of a move in onClick: true moves a removed tile into the hidden list,
	 * false into the shown list.
	 */
	public boolean isShowInApp;

	public AppDragAdapter3(Context context, List<?> objs,
			DynamicGridView gridView, int columnCount) {
		super(context, objs, gridView, columnCount);
		this.gridView = gridView;
		this.items = (List<MenuItem>) objs;
		unreadResSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.create_offset_heith);
	}

	/**
	 * 数据显示
	 * 
	 * @param objs
	 */
	public void notifyData(List<?> objs) {
		// The adapter's own list is refilled in place rather than replaced, then the grid is told
		// to redraw.
		List<Object> item = getItems();
		item.clear();
		item.addAll(objs);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		MenuItem item = (MenuItem) getItem(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.app_grid_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.lable = (TextView) convertView.findViewById(R.id.lable);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.grid_item_edit = (ImageView) convertView.findViewById(R.id.grid_item_edit);
			// Cells are square at a quarter of the screen width, so on a 1080-pixel-wide screen
			// each cell is 270 by 270.
			int width = dm.widthPixels / 4;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.grid_item_edit.setOnClickListener(this);
		// The position is stored as a string tag so onClick can tell which tile's badge was
		// tapped.
		holder.grid_item_edit.setTag("" + position);
		convertView.setBackgroundResource(R.drawable.work_center_item_bg);
		// Visibility is reset because a recycled cell may still carry state from another tile.
		holder.image.setVisibility(View.VISIBLE);
		holder.lable.setVisibility(View.VISIBLE);
		group = item.group;
		if (ActivityUtil.isNull(item.iconname)) {
			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			// A result of -1 means no default icon exists, so the image is hidden with a
			// placeholder set behind it.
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
				// The icon path is appended to the server address cut just before "/client.do". If
				// that marker is absent, substring throws, the exception is caught, and the loader
				// receives the url's initial value.
				iconUrl = Constants.serverAdd.substring(0, Constants.serverAdd
					.indexOf("/client.do")) + item.iconname;
			} catch (Exception e) {
				e.printStackTrace();
			}
			int deaalutImageResId = ActivityUtil.getDeaalutImageResId(item);
			ImageLoader.getInstance(mContext).DisplayImage(iconUrl, holder.image, false,deaalutImageResId);
		}

		ViewGroup.LayoutParams params = holder.unread.getLayoutParams();
		// There are three badge states. A "0" or missing count hides the badge at the fixed size.
		// The size-or-point setting, or component "-3" or "-5", shows the count text with minimum
		// dimensions. Any other count shows an empty dot at the fixed size.
		if ("0".equals(item.unread) || ActivityUtil.isNull(item.unread)) {
			params.width = unreadResSize;
			params.height = unreadResSize;
			// Minimum sizes are cleared because a recycled cell may have had them set by the
			// count-text branch.
			holder.unread.setMinWidth(0);
			holder.unread.setMinHeight(0);			
			holder.unread.setVisibility(View.INVISIBLE);
			holder.unread.setText("");
		} else if (Constants.config.appshowsizeorpoint == true
				|| "-3".equals(item.component)|| "-5".equals(item.component)) {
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

		// The edit badge shows in delete mode for tiles other than "more" and in add mode for
		// tiles other than "add"; tiles with no component never show it.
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
			// A non-numeric tag becomes -1 and, like a position past the end, is ignored.
			int num = NumberUtils.toInt(obj.toString(), -1);
			if (num < 0 || num >= getCount()) {
				return;
			}
			
			List<Object> items = getItems();
			MenuItem item = (MenuItem) items.get(num);
			// The tile leaves the live list before the persisted lists are written, so items
			// afterwards holds only the remaining tiles.
			items.remove(item);
			notifyDataSetChanged();
			
			// A per-group preference flag is set to true in both branches.
			EMobileApplication.mPref.edit().putBoolean("SHOW_APP_DATA"+ item.group, true).commit();
			if (isShowInApp) {
				// The remaining list is saved as the shown list, and the removed tile is appended
				// to the end of the hidden list, which starts empty when nothing is stored.
				ObjectToFile.writeObject(items, "SHOW_APP_DATA"+ item.group);
				List<MenuItem> items2 = (ArrayList<MenuItem>) ObjectToFile
						.readObject("HIDE_APP_DATA"+ item.group);
				if (items2 == null) {
					items2 = new ArrayList<MenuItem>();
				}
				items2.add(items2.size(), item);
				ObjectToFile.writeObject(items2, "HIDE_APP_DATA"+ item.group);
			} else {
				// The hidden list is rebuilt from the remaining tiles of the removed tile's group,
				// and a tile whose check throws is skipped; an empty live list is saved as is.
				List<MenuItem> HIDEitems = new ArrayList<MenuItem>();
				if (items.size()!=0) {
				 for (int i = 0; i < items.size(); i++) {
				   try {
					MenuItem itemHIDE = (MenuItem) items.get(i);
					if (itemHIDE.group.equals(item.group)) {
						HIDEitems.add(itemHIDE);
					}
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				 }
				 ObjectToFile.writeObject(HIDEitems, "HIDE_APP_DATA"+ item.group);
				}else{
				 ObjectToFile.writeObject(items, "HIDE_APP_DATA"+ item.group);
				}
				// The removed tile is appended to the shown list, which starts empty when nothing
				// is stored, and its group is recorded in modifyGroupsIDs.
				List<MenuItem> items2 = (ArrayList<MenuItem>) ObjectToFile .readObject("SHOW_APP_DATA"+ item.group);
				if (items2 == null) {
					items2 = new ArrayList<MenuItem>();
				}
				items2.add(items2.size(), item);
				ObjectToFile.writeObject(items2, "SHOW_APP_DATA"+ item.group);
				EMobileApplication.modifyGroupsIDs.add(item.group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
