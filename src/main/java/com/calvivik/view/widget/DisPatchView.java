/*
 * A RelativeLayout that hides the soft keyboard on every touch-down inside it. The touch is then
 * dispatched normally, so children still receive it. The context passed to any constructor must be
 * an Activity, because init casts it. The keyboard is hidden using the Activity's currently
 * focused view.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

/**
 * 当用户触摸到非当前焦点及输入框的时候使输入法消失
 *
 */
public class DisPatchView extends RelativeLayout{
	
	private Activity mActivity;
	private InputMethodManager imm;

	public DisPatchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DisPatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DisPatchView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.mActivity = (Activity) context;
		imm = (InputMethodManager) (mActivity).getSystemService(Context.INPUT_METHOD_SERVICE); 
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down is checked, so a drag or release does not trigger hiding again.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mActivity.getCurrentFocus() != null) {
				CloseSoftInput(mActivity.getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 收缩输入法
	 * @param v
	 */
	protected void CloseSoftInput(View v) {
		// Hiding needs a view attached to a window. HIDE_NOT_ALWAYS leaves the keyboard up if it
		// was shown with SHOW_FORCED.
		if (v != null && v.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
