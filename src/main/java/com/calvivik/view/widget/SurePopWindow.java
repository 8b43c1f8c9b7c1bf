/*
 * Shows a full-screen popup from the select_clear layout, whose clear_all text displays the given
 * content and passes its clicks to the caller's listener.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 确定清楚
 */
public class SurePopWindow {

	private PopupWindow window;
	private View view;
	
	public SurePopWindow(Context context,String content,View.OnClickListener listener) {
		view = View.inflate(context, R.layout.select_clear, null);
		TextView textView = (TextView) view.findViewById(R.id.clear_all);
		textView.setText(content);
		textView.setOnClickListener(listener);
		
		// With MATCH_PARENT in both dimensions the popup covers the screen, and making it
		// focusable lets it take key input.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		// 动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
	}
	
	public void showPop() {
		// The VdsAgent call gets the same window, anchor, gravity and offsets right after the
		// popup is shown at the bottom.
		if (window != null && view != null) {
			window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			VdsAgent.showAtLocation(window, view, Gravity.BOTTOM, 0, 0);
		}
	}

}
