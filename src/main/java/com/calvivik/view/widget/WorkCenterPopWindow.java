package com.calvivik.view.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.R;

/**
 * Drop-down under a work-centre title: a list of conditions (my / subordinate / all ...) from the
 * given adapter, in the given layout, as wide as the given dimension. A tap is handed to the
 * listener set with setOnItemClickListener; closing it is reported to the onDismissListener.
 */
public class WorkCenterPopWindow extends PopupWindow {

	private Activity activity;
	private View contentView;
	private ListView listView;
	private BaseAdapter adapter;
	private TextView textView;
	private AdapterView.OnItemClickListener onItemClickListener;
	private onDismissListener dismissListener;

	public interface onDismissListener {
		public void onDismiss();
	}

	public WorkCenterPopWindow(Activity activity, BaseAdapter adapter, int layoutId, int widthDimenId) {
		super(View.inflate(activity, layoutId, null), activity.getResources().getDimensionPixelSize(widthDimenId),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.adapter = adapter;
		this.contentView = getContentView();
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);

		listView = (ListView) contentView.findViewById(R.id.poplist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * The title view the pop hangs under; its text shows the chosen condition.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getTextView() {
		return textView;
	}

	public ListView getListView() {
		return listView;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnDismissListener(onDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
