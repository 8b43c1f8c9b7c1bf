package com.calvivik.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;

import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: one row per SheetItem and a cancel row.
 * Tapping a row closes the sheet and hands the item's index to the listener.
 */
public class IosDialog {

	private final Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;
	private boolean canceledOnTouchOutside = true;

	public IosDialog(Context context) {
		this.context = context;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	private GradientDrawable round() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		return bg;
	}

	public IosDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(8), 0, dp(8), dp(8));
		int width = context.getResources().getDisplayMetrics().widthPixels;
		root.setMinimumWidth(width);

		ScrollView scroll = new ScrollView(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundDrawable(round());
		scroll.addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancel = makeRow(context.getString(android.R.string.cancel), null);
		cancel.getPaint().setFakeBoldText(true);
		cancel.setBackgroundDrawable(round());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
		lp.topMargin = dp(8);
		root.addView(cancel, lp);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.x = 0;
			attrs.y = 0;
			attrs.width = width;
			window.setAttributes(attrs);
		}
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	private TextView makeRow(String text, String color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int c = 0xff037bff;
		if (color != null && color.length() > 0) {
			try {
				c = Color.parseColor(color);
			} catch (IllegalArgumentException ignored) {
			}
		}
		tv.setTextColor(c);
		tv.setClickable(true);
		return tv;
	}

	private void ensureBuilt() {
		if (dialog == null) {
			builder();
		}
	}

	public IosDialog setCancelable(boolean cancel) {
		ensureBuilt();
		dialog.setCancelable(cancel);
		return this;
	}

	public IosDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancel);
		}
		return this;
	}

	public IosDialog setSheetItems(List<SheetItem> items, final OnSheetMyItemClickListner listener) {
		ensureBuilt();
		itemsLayout.removeAllViews();
		if (items == null) {
			return this;
		}
		for (int i = 0; i < items.size(); i++) {
			final SheetItem item = items.get(i);
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xffdddddd);
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView row = makeRow(item.getName(), item.getColor());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClickItem(item.getIndex());
					}
				}
			});
			itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
		}
		return this;
	}

	public void show() {
		ensureBuilt();
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
