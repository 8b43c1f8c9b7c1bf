/*
 * Shows a PopupWindow built from the popmenu layout, whose ListView draws itemList through the
 * inner PopAdapter. Tapping an entry stores its index in current, redraws the list so the
 * highlight moves, passes the index to the OnItemClickListener and closes the menu. The title
 * view's right-hand drawable shows the up arrow from showAsDropDown() and the down arrow after any
 * dismissal, including an outside touch, through the window's dismiss listener. The popup's size
 * is computed once in the constructor, while the adapter reads itemList each time it draws.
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

import java.util.ArrayList;

/**
 * Drop-down of plain text entries under the title (the flow tabs: form, chart, state, documents;
 * or the calendar's my / subordinate / all). The chosen entry is highlighted; the title's arrow
 * points up while the menu is open.
 */
public class AttachmentPopMenu implements AdapterView.OnItemClickListener {

	private ArrayList<String> itemList;
	private Context context;
	private TextView titleTextView;
	private PopupWindow popupWindow;
	private PopAdapter popAdapter;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Index of the highlighted entry; it starts at 0, so the first entry is highlighted before any
	 * choice.
	 */
	private int current = 0;
	/**
	 * Used both in the height estimate and as the popup's vertical offset.
	 */
	private int statusBarHeight;

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	public AttachmentPopMenu(Context context, TextView titleTextView, ArrayList<String> itemList) {
		this.context = context;
		this.titleTextView = titleTextView;
		// A null list becomes an empty one so that the adapter and the height estimate still work;
		// a given list is kept as it is, so later changes show in the adapter.
		this.itemList = itemList == null ? new ArrayList<String>() : itemList;
		inflater = LayoutInflater.from(context);
		View menu = inflater.inflate(R.layout.popmenu, null);
		ListView listView = (ListView) menu.findViewById(R.id.listView);
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(this);
		// The ListView is measured with unspecified size, and its measured height serves as the
		// per-entry height in the estimate below.
		listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		View topView = menu.findViewById(R.id.top_view);
		// The layout may omit top_view; when present, tapping it closes the menu.
		if (topView != null) {
			topView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// The window's visible frame top gives the status bar height. It is 0 when the frame is
		// not laid out yet or the context is not an Activity, and then the platform's
		// status_bar_height dimension is used.
		if (context instanceof Activity) {
			Rect frame = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}
		if (statusBarHeight == 0) {
			int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(id);
			}
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Example at density 3: 32dp is 96 pixels. With 150-pixel rows, 4 entries and a 72-pixel
		// status bar, the height is 768, under half of a 1920 screen. With 10 entries it would be
		// 1668 and is capped at 960.
		int popupHeight = dip2px(32) + listView.getMeasuredHeight() * this.itemList.size() + statusBarHeight;
		if (popupHeight >= screenHeight / 2) {
			popupHeight = screenHeight / 2;
		}
		// The width is the screen width less 120dp, for example 1080 − 360 = 720 at density 3.
		popupWindow = new PopupWindow(menu, screenWidth - dip2px(120), popupHeight);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// With outside touch enabled, a non-null background drawable is what lets a touch outside
		// the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Covers dismissals that bypass dismiss(), such as an outside touch or the back
				// key.
				setArrow(R.drawable.navigationbar_arrow_down);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		current = position;
		popAdapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onItemClick(position);
		}
		dismiss();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View parent) {
		// parent only supplies the window; the popup is centred horizontally and placed just below
		// the status bar.
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
		popupWindow.update();
		setArrow(R.drawable.navigationbar_arrow_up);
	}

	public void dismiss() {
		popupWindow.dismiss();
		// The dismiss listener sets the same arrow again, so both paths end with the down arrow.
		setArrow(R.drawable.navigationbar_arrow_down);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	private int dip2px(float dp) {
		// Rounds to the nearest pixel; 32dp at density 1.33 is 42.56, plus 0.5, truncated to 43.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void setArrow(int drawableId) {
		// Nothing to update when no title view was given.
		if (titleTextView == null) {
			return;
		}
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// setCompoundDrawables() draws with the drawable's bounds, so they are set to its minimum
		// size first; the arrow replaces any other compound drawables on the title.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(null, null, drawable, null);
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
			// Rows are recycled, so both branches below set text colour and background,
			// overwriting a reused row's old highlight.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pomenu_item, null);
			}
			TextView item = (TextView) convertView.findViewById(R.id.textView);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			item.setText(itemList.get(position));
			// The count field of the row layout is always cleared here.
			count.setText("");
			if (current == position) {
				item.setTextColor(0xffffffff);
				convertView.setBackgroundColor(Color.parseColor("#017bfd"));
			} else {
				item.setTextColor(Color.parseColor("#505050"));
				convertView.setBackgroundColor(Color.parseColor("#ebebeb"));
			}
			return convertView;
		}
	}
}
