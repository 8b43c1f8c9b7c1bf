/*
 * Builds each cell in code as a FrameLayout holding the channel's name and, in delete mode, a red
 * × at the top right. The adapter only reads the list it is given and never changes channelList
 * itself; removal is left to whoever handles the message. Delete mode is read from the preferences
 * on every getView, so the marks appear or vanish on the next redraw. channelName and
 * createItemText are shared with DragAdapterHide so that both grids look alike.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.ChannelItem;

import java.util.List;

/**
 * 栏目编辑弹窗中“显示的栏目”网格。处于删除状态(偏好 isSortDel 为 true)时每个栏目右上角显示删除标记，
 * 点击后通过 handler 发出 what=1、obj=位置 的消息，由栏目页把该栏目移到隐藏列表。
 */
public class DragAdapter extends BaseAdapter {

	/** 与栏目页约定的“隐藏该栏目”消息 */
	public static final int DELSHOW = 1;

	private final Fragment fragment;
	/**
	 * May be null; getCount then reports 0.
	 */
	private List<ChannelItem> channelList;
	private Handler handler;

	public DragAdapter(Fragment fragment, List<ChannelItem> channelList, Handler handler) {
		this.fragment = fragment;
		this.channelList = channelList;
		this.handler = handler;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}

	public void setChannelList(List<ChannelItem> channelList) {
		this.channelList = channelList;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever channels move.
		return position;
	}

	/** 栏目显示的名称：自定义栏目用名称本身，否则按字符串资源名取文字 */
	static String channelName(Context context, ChannelItem item) {
		// Custom channels, or a missing context, show the stored name unchanged.
		if (item.isCustom() || context == null) {
			return item.getName();
		}
		// Otherwise the name is looked up as a string resource in this package. getIdentifier
		// returns 0 when no such resource exists, and the raw name is shown instead.
		int id = context.getResources().getIdentifier(item.getName(), "string", context.getPackageName());
		return id == 0 ? item.getName() : context.getString(id);
	}

	static TextView createItemText(Context context) {
		TextView tv = new TextView(context);
		// 8dp of padding converted to pixels, which is 16px at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.DKGRAY);
		tv.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
		return tv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// A new cell is built on every call, so each redraw reflects the current delete mode.
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		TextView name = createItemText(context);
		// The fragment's activity is used for resource lookup when attached; otherwise the grid's
		// context is used.
		name.setText(channelName(fragment.getActivity() != null ? fragment.getActivity() : context, channelList.get(position)));
		layout.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// Missing preferences count as not being in delete mode.
		boolean deleteMode = EMobileApplication.mPref != null && EMobileApplication.mPref.getBoolean("isSortDel", false);
		if (deleteMode) {
			TextView delete = new TextView(context);
			delete.setText("×");
			delete.setTextColor(Color.RED);
			delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			delete.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			layout.addView(delete, params);
			View.OnClickListener onDelete = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a handler the tap does nothing; position is final, so the message
					// carries the index this cell was built for.
					if (handler != null) {
						Message msg = handler.obtainMessage(DELSHOW, Integer.valueOf(position));
						handler.sendMessage(msg);
					}
				}
			};
			delete.setOnClickListener(onDelete);
			// In delete mode, tapping the name sends the same message as tapping the ×.
			name.setOnClickListener(onDelete);
		}
		return layout;
	}
}
