/*
 * Draws a circular progress indicator: a full background ring, then an arc from the top whose
 * sweep is progress divided by max of a full turn. setProgress clamps its value into 0..max and
 * redraws. startAnimProgress drives setProgress from a linear ValueAnimator and passes each
 * changed integer to the listener. Starting a new animation cancels the running one, and detaching
 * the view from its window cancels it too.
 */
package com.calvivik.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形进度条: 画一圈底色环和按进度走的弧; startAnimProgress 在给定时长内把进度从0匀速走到目标值,
 * 每变化一个整数值回调一次 OnAnimProgressListener.valueUpdate.
 */
public class CircleProgressView extends View {

	public interface OnAnimProgressListener {
		void valueUpdate(int value);
	}

	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF oval = new RectF();

	private int max = 100;

	private int progress = 0;

	private ValueAnimator animator;

	private OnAnimProgressListener listener;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The stroke is 4 dp in pixels; both paints share it so the arc lies exactly over the
		// background ring.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(stroke);
		bgPaint.setColor(Color.parseColor("#E5E5E5"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#2D8CF0"));
	}

	public void setOnAnimProgressListener(OnAnimProgressListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		// Zero or a negative max falls back to 100, which keeps the division by max in onDraw away
		// from zero.
		this.max = max <= 0 ? 100 : max;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	/**
	 * 在 duration 毫秒内把进度从0走到 target
	 */
	public void startAnimProgress(int target, int duration) {
		// Cancelling first keeps two animators from writing progress at the same time.
		if (animator != null) {
			animator.cancel();
		}
		// The end value is capped at max, so target 150 with max 100 animates from 0 to 100.
		animator = ValueAnimator.ofInt(0, Math.min(target, max));
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Each animator gets its own listener, and last starts at -1 so the first frame's
			// value, even 0, is reported.
			private int last = -1;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				setProgress(value);
				// Consecutive frames often yield the same integer; only a change reaches
				// valueUpdate.
				if (value != last) {
					last = value;
					if (listener != null) {
						listener.valueUpdate(value);
					}
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animator from updating a view that has left the screen.
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = progressPaint.getStrokeWidth();
		// The ring fits the smaller side of the content area; nothing is drawn unless that side is
		// wider than the stroke.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop()
				- getPaddingBottom());
		if (size <= stroke) {
			return;
		}
		// Centres the square in the content area and insets it by half the stroke so the stroke
		// stays inside; width 200, height 120, no padding, stroke 8 gives size 120, left 44, top
		// 4, oval 44..156 by 4..116.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(oval, 0, 360, false, bgPaint);
		// Starting at -90 degrees puts the arc's start at the top; it sweeps clockwise, so
		// progress 25 of 100 covers 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
	}
}
