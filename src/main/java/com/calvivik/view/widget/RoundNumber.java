package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.util.Constants;

/**
 * Red unread badge with a number ("99+" and the like). Touching it hands the drag to a
 * ClickListener (MainActivity moves a BounceCircle with it to clear all unread messages):
 * onDown when pressed, onMove with the finger's screen position (minus the top bar) and
 * onUp when released.
 */
public class RoundNumber extends View {

	public interface ClickListener {
		void onDown(RoundNumber r);

		void onMove(float x, float y);

		void onUp(String data, int width);
	}

	private String message = "";
	private ClickListener clickListener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float baseTextSize;

	public RoundNumber(Context context) {
		this(context, null);
	}

	public RoundNumber(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		circlePaint.setColor(0xfff43530);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				context.getResources().getDisplayMetrics());
		textPaint.setTextSize(baseTextSize);
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
		invalidate();
	}

	public String getMessage() {
		return message;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(baseTextSize);
		int want = (int) (baseTextSize * 1.8f);
		int h = resolveSize(want, heightMeasureSpec);
		int w = resolveSize(Math.max(want, (int) textPaint.measureText(message) + want / 2), widthMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float r = Math.min(w, h) / 2f;
		rect.set(0, h / 2f - r, w, h / 2f + r);
		canvas.drawRoundRect(rect, r, r, circlePaint);
		float size = baseTextSize;
		textPaint.setTextSize(size);
		// Long numbers shrink to fit the badge.
		while (size > 6 && textPaint.measureText(message) > w - r * 0.4f) {
			size -= 1;
			textPaint.setTextSize(size);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(message, w / 2f, baseline, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				clickListener.onDown(this);
				return true;
			case MotionEvent.ACTION_MOVE:
				clickListener.onMove(event.getRawX(), event.getRawY() - Constants.TopBarHeight);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				clickListener.onUp(message, getWidth());
				return true;
			default:
				return true;
		}
	}
}
