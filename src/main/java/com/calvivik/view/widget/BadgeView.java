package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small red count badge shown over the top-right corner of a target view (a tab button, say).
 * It is drawn in the overlay of the target's parent, so the target keeps its place in its
 * parent (a RadioGroup keeps working); it follows the target when that is laid out again.
 * show() and hide() toggle it; the text is set as on any TextView.
 */
public class BadgeView extends TextView {

	private View target;
	private boolean isShown;
	private final View.OnLayoutChangeListener relayout = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			if (isShown) {
				position();
			}
		}
	};

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		init();
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	private void init() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xfff43530);
		bg.setCornerRadius(dp(10));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(dp(5), 0, dp(5), 0);
		setMinWidth(dp(18));
		setSingleLine(true);
		setVisibility(View.GONE);
	}

	public View getTarget() {
		return target;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (isShown) {
			position();
		}
	}

	/** Places the badge at the target's top-right corner, in the parent's coordinates. */
	private void position() {
		if (target == null) {
			return;
		}
		int h = dp(18);
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		int w = Math.max(getMeasuredWidth(), h);
		int right = target.getRight() - dp(2);
		int top = target.getTop() + dp(2);
		layout(right - w, top, right, top + h);
	}

	public void show() {
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			setVisibility(View.VISIBLE);
			isShown = true;
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		setVisibility(View.VISIBLE);
		if (!isShown) {
			parent.getOverlay().add(this);
			target.addOnLayoutChangeListener(relayout);
		}
		isShown = true;
		position();
		parent.invalidate();
	}

	public void hide() {
		if (isShown && target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			parent.getOverlay().remove(this);
			target.removeOnLayoutChangeListener(relayout);
			parent.invalidate();
		}
		setVisibility(View.GONE);
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
		} else {
			show();
		}
	}

	/** Whether the badge is showing (show() called, hide() not since). */
	public boolean isBadgeShown() {
		return isShown;
	}
}
