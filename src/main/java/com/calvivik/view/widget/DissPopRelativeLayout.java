package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Root layout of a full-screen popup: a tap outside the content view closes the popup.
 */
public class DissPopRelativeLayout extends RelativeLayout {

	private View contentView;
	private PopupWindow pop;
	private final Rect rect = new Rect();

	public DissPopRelativeLayout(Context context) {
		super(context);
	}

	public DissPopRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DissPopRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The part of the popup that taps do not close it on. */
	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void setPop(PopupWindow pop) {
		this.pop = pop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && pop != null && pop.isShowing()) {
			boolean inside = false;
			if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
				contentView.getHitRect(rect);
				View p = (View) contentView.getParent();
				// Hit rect is in the parent's coordinates; bring it to this layout's.
				while (p != null && p != this && p.getParent() instanceof View) {
					rect.offset(p.getLeft(), p.getTop());
					p = (View) p.getParent();
				}
				inside = rect.contains((int) event.getX(), (int) event.getY());
			}
			if (!inside) {
				pop.dismiss();
			}
			return true;
		}
		return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}
}
