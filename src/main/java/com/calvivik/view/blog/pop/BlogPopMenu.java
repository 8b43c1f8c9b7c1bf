/*
 * Shows a list of named groups, each with an optional count, in a popup at the top of the screen
 * just below the status bar. It also flips the arrow on a title TextView between up and down as
 * the popup opens and closes. The constructor measures one row to size the popup, capped at half
 * the screen height. onItemClick records the chosen row in current, tells the listener and
 * dismisses. PopAdapter reads the same itemList the caller passed in, so changes made through
 * addItems or getItemList appear after adapterDataChanged.
 */
package com.calvivik.view.blog.pop;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.common.DensityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示群组的弹窗类
 */
public class BlogPopMenu implements AdapterView.OnItemClickListener {
	private ArrayList<Map<String, String>> itemList;
	private Context context;
	private BlogPopMenuOnItemClickListener listener;
	private LayoutInflater inflater;
	private ListView listView;
	private Button groupSetting;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row shows as selected before any
	 * click, and clicking it does not call the listener.
	 */
	private int current = 0;
	
	private TextView titleTextView;
	
	private PopupWindow popupWindow;
	private PopAdapter popAdapter;
	private int statusBarHeight;
	
	/**
	 * context must be an Activity, since it is cast to read the screen size and the window's
	 * visible frame.
	 */
	public BlogPopMenu(Context context,  ArrayList<Map<String, String>> itemList, TextView titleTextView) {
		this.context = context;
		this.titleTextView = titleTextView;
		this.itemList = itemList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.blog_pop_menu, null);
		listView = (ListView) contentView.findViewById(R.id.listView);
		groupSetting = (Button) contentView.findViewById(R.id.button);
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(this);
		
		// Measured with UNSPECIFIED, a ListView reports about one row's height, which the height
		// calculation below multiplies by the item count.
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		contentView.findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ScreenInfo screenInfo = new ScreenInfo((Activity)context);
		// 获取状态栏高度
        Rect rectgle= new Rect();
        Window window= ((Activity)context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The top of the window's visible frame gives the status bar height; it can be 0 before
        // the window is laid out, hence the fallback that reads the platform's internal
        // status_bar_height dimension by reflection.
        statusBarHeight = rectgle.top;
        if(statusBarHeight == 0){
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        }
		// Height is row height × item count + 32 dp + status bar, capped at half the screen; e.g.
		// 5 rows of 100 px, 64 px for 32 dp and a 50 px bar give 614, under 960 on a 1920 px
		// screen, so it is used unchanged.
		int realHeight = listView.getMeasuredHeight() * itemList.size() + DensityUtil.dip2px(context, 32) + statusBarHeight;
		int size = realHeight;
		if(realHeight >= screenInfo.getHeightPixels() /2){
			size = screenInfo.getHeightPixels()/2;
		}
		popupWindow = new PopupWindow(contentView, screenInfo.getWidthPixels() - DensityUtil.dip2px(context, 120), size);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		// Closing by outside touch or back key also comes through here, so the arrow is reset
		// however the popup closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleTextView.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Picking the row that is already current only dismisses; current changes only when a
		// listener is set, so without one the highlight stays put.
		if(current != position){
			if(listener != null){
				listener.onItemClick(position);
				current = position;
			}
			if(popAdapter != null){
				popAdapter.notifyDataSetChanged();
			}
		}
		dismiss();
	}

	public void setBlogPopMenuOnItemClickListener(BlogPopMenuOnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Appends to the list the adapter reads, but the popup height was fixed in the constructor and
	 * the adapter is not notified here; adapterDataChanged refreshes the rows.
	 */
	public void addItems(ArrayList<Map<String, String>> itemList){
		this.itemList.addAll(itemList);
	}
	
	public void showAsDropDown(View parent){
		// Placed at top centre and moved down by statusBarHeight so it starts just below the
		// status bar.
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
		popupWindow.update();
		if(popAdapter != null){
			popAdapter.notifyDataSetChanged();
		}
		Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(null, null, drawable, null);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
		Drawable drawable = context.getResources().getDrawable(R.drawable.navigationbar_arrow_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(null, null, drawable, null);
	}
	
	/**
	 * 数据改变后刷新列表
	 */
	public void adapterDataChanged(){
		popAdapter.notifyDataSetChanged();
	}
	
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				holder.groupCount = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A row whose name contains the fixed escaped text is labelled from the all and
			// attention string resources instead of its raw name; each row needs a non-null "name"
			// value, or contains throws.
			if(itemList.get(position).get("name").contains("\u5168\u90e8\u5173\u6ce8")){
				holder.groupItem.setText((context.getString(R.string.all) + " " + context.getString(R.string.attention)));
			}else{
				holder.groupItem.setText(itemList.get(position).get("name"));
			}
			

			// A blank or missing count clears the count view, because a recycled row view still
			// holds the text of an earlier row.
			if(!StringUtils.isBlank(itemList.get(position).get("count"))){
				holder.groupCount.setText(("(" + itemList.get(position).get("count") + ")"));
			}else{
				holder.groupCount.setText("");
			}
			
			
			// Colours are set in both branches for the same reason: convertView may come from a
			// row that was highlighted before.
			if(current == position){
				holder.groupItem.setTextColor(Color.WHITE);
				holder.groupCount.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(Color.parseColor("#017bfd"));
			}else{
				holder.groupCount.setTextColor(Color.parseColor("#505050"));
				holder.groupItem.setTextColor(Color.parseColor("#505050"));
				convertView.setBackgroundColor(Color.parseColor("#ebebeb"));
			}
			return convertView;
		}
		
		private final class ViewHolder{
			TextView groupItem, groupCount;
		}
	}
	
	public interface BlogPopMenuOnItemClickListener{
		public void onItemClick(int position);
	}

	/**
	 * 获取数据
	 * @return
	 */
	public ArrayList<Map<String, String>> getItemList() {
		// Returns the list field itself, so changes made through it affect the adapter directly.
		return itemList;
	}
}
