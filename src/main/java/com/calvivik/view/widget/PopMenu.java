/*
 * Shows a dropdown list of map-backed items in a PopupWindow at the top of the screen, linked to a
 * title TextView whose right-hand arrow points up while the menu is open and down once it closes.
 * The constructor inflates the layout, attaches the adapter, measures a row, works out the
 * status-bar height and sizes the window from those values. A tapped row sends its position to the
 * listener, becomes the highlighted `current` row on the next bind, and closes the menu. The
 * caller's list is kept by reference and is changed by addItems and exposed by getItemList, so
 * adapterDataChanged must follow any change before the rows redraw.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.common.DensityUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@NBSInstrumented
public class PopMenu implements AdapterView.OnItemClickListener {

	private ArrayList<Map<String, String>> itemList;
	private PopAdapter popAdapter;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener listener;
	private ListView listView;
	private TextView titleTextView;
	private PopupWindow popupWindow;
	/**
	 * Index of the highlighted row; it starts at the first row and changes only in onItemClick.
	 */
	private int current = 0;
	/**
	 * Status-bar height in pixels, used for the popup height and as the vertical offset when
	 * shown.
	 */
	private int statusBarHeight;

	public PopMenu(Context context, TextView titleTextView, ArrayList<Map<String, String>> list) {
		this.context = context;
		this.titleTextView = titleTextView;
		this.itemList = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu = inflater.inflate(R.layout.popmenu, null);

		listView = (ListView) menu.findViewById(R.id.listView);
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(this);
		// Measures the list with no size limit so its measured height can act as a per-row height
		// estimate below.
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		View topView = menu.findViewById(R.id.top_view);
		// Tapping the top area of the layout closes the menu the same way as choosing nothing.
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				NBSActionInstrumentation.onClickEventEnter(v, this);
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 计算状态栏的高度
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top edge is the status-bar height; when it reports 0, the internal
		// resource below is tried instead.
		statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal status_bar_height dimension id by reflection; on
				// any failure the trace is printed and the height stays 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = ((Activity) context).getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 弹出菜单的高度
		int popupHeight = DensityUtil.dip2px(context, 32) + listView.getMeasuredHeight() * itemList.size() + statusBarHeight;
		// Caps the height at half the screen; e.g. 64 + 80 × 5 + 50 = 514 stays under 960 on a
		// 1920-pixel screen, but 64 + 80 × 20 + 50 = 1714 is cut to 960.
		if (popupHeight >= screenInfo.getHeightPixels() / 2) {
			popupHeight = screenInfo.getHeightPixels() / 2;
		}

		// Width is the screen width less DensityUtil's value for 120, so the centred menu leaves
		// equal margins on both sides.
		popupWindow = new PopupWindow(menu, screenInfo.getWidthPixels() - DensityUtil.dip2px(context, 120), popupHeight);
		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// The transparent background goes with outside-touchable, so taps outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置消失监听
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Covers closes that bypass dismiss(), such as outside taps, so the arrow always
			// returns to pointing down.
			@Override
			public void onDismiss() {
				Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				PopMenu.this.titleTextView.setCompoundDrawables(null, null, drawable, null);
			}

		});
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The selection is only recorded when a listener is set; the menu closes either way.
		if (listener != null) {
			listener.onItemClick(position);
			current = position;
		}

		dismiss();
		NBSActionInstrumentation.onItemClickExit();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 增加菜单项
	 */
	public void addItems(ArrayList<Map<String, String>> items) {
		// Appends to the caller's list; rows don't change until adapterDataChanged runs.
		itemList.addAll(items);
	}

	/**
	 * 显示菜单
	 */
	public void showAsDropDown(View parent) {
		// Despite the method name, the menu is placed at the top centre of the window, pushed down
		// by the status-bar height, rather than under the given view.
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
		VdsAgent.showAtLocation(popupWindow, parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
		// After showing, the arrow drawable is flipped to point up; dismiss() and the dismiss
		// listener flip it back.
		popupWindow.update();
		Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 关闭菜单
	 */
	public void dismiss() {
		popupWindow.dismiss();
		Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 适配器
	 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position, so ids shift if items are inserted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only once
			// per new row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				holder.groupCount = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.groupItem.setText(itemList.get(position).get("Name"));

			// A blank or missing "count" value clears the text, so a recycled row doesn't keep a
			// previous count.
			if (!StringUtils.isBlank(itemList.get(position).get("count"))) {
				holder.groupCount.setText("(" + itemList.get(position).get("count") + ")");
			} else {
				holder.groupCount.setText("");
			}

			// Both branches set colours because recycled rows may still carry the highlight from
			// another position.
			if (current == position) {
				holder.groupItem.setTextColor(0xffffffff);
				holder.groupCount.setTextColor(0xffffffff);
				convertView.setBackgroundColor(Color.parseColor("#017bfd"));
			} else {
				holder.groupCount.setTextColor(Color.parseColor("#505050"));
				holder.groupItem.setTextColor(Color.parseColor("#505050"));
				convertView.setBackgroundColor(Color.parseColor("#ebebeb"));
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem, groupCount;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Must be called after the shared item list changes so the ListView rebinds its rows.
	 */
	public void adapterDataChanged() {
		popAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy, so changes here affect the menu.
	 */
	public ArrayList<Map<String, String>> getItemList() {
		return itemList;
	}

}
