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

/**
 * iOS-style segmented control: a row of joined buttons of which one is selected. The segments'
 * texts come from android:text in the layout, split at '|' (e.g. "Grid|List"), or from
 * setText. Tapping a segment selects it and tells the OnSegmentControlClickListener its index.
 */
public class SegmentControl extends View {

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private String[] mTexts = new String[0];
	private int mCurrentIndex = 0;
	private int mColor = 0xff037bff;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mCornerRadius;
	private OnSegmentControlClickListener mListener;

	public SegmentControl(Context context) {
		this(context, null);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SegmentControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mCornerRadius = 4 * density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(Math.max(1, density));
		mFillPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		if (attrs != null) {
			String text = null;
			int resId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
			if (resId != 0) {
				text = context.getString(resId);
			} else {
				text = attrs.getAttributeValue(ANDROID_NS, "text");
			}
			if (text != null) {
				setText(text.split("\\|"));
			}
			int colorRes = attrs.getAttributeResourceValue(ANDROID_NS, "textColor", 0);
			if (colorRes != 0) {
				mColor = context.getResources().getColor(colorRes);
			}
		}
		setClickable(true);
	}

	public void setText(String... texts) {
		mTexts = texts == null ? new String[0] : texts;
		if (mCurrentIndex >= mTexts.length) {
			mCurrentIndex = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setColors(int color) {
		mColor = color;
		invalidate();
	}

	public void setSelectedIndex(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	public int getSelectedIndex() {
		return mCurrentIndex;
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		float maxText = 0;
		for (String t : mTexts) {
			maxText = Math.max(maxText, mTextPaint.measureText(t));
		}
		int wantW = (int) ((maxText + 24 * density) * Math.max(mTexts.length, 1));
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int wantH = (int) (fm.descent - fm.ascent + 12 * density);
		setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mTexts.length;
		if (n == 0) {
			return;
		}
		float half = mBorderPaint.getStrokeWidth() / 2;
		float w = getWidth();
		float h = getHeight();
		float segW = (w - 2 * half) / n;
		mBorderPaint.setColor(mColor);
		mFillPaint.setColor(mColor);
		// Selected segment filled.
		float left = half + segW * mCurrentIndex;
		mRect.set(left, half, left + segW, h - half);
		canvas.save();
		canvas.clipRect(mRect);
		mRect.set(half, half, w - half, h - half);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFillPaint);
		canvas.restore();
		// Outline and separators.
		mRect.set(half, half, w - half, h - half);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
		for (int i = 1; i < n; i++) {
			float x = half + segW * i;
			canvas.drawLine(x, half, x, h - half, mBorderPaint);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float baseline = h / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < n; i++) {
			mTextPaint.setColor(i == mCurrentIndex ? Color.WHITE : mColor);
			canvas.drawText(mTexts[i], half + segW * i + segW / 2, baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTexts.length == 0 || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				int index = (int) (event.getX() / (getWidth() / (float) mTexts.length));
				index = Math.max(0, Math.min(mTexts.length - 1, index));
				if (index != mCurrentIndex) {
					mCurrentIndex = index;
					invalidate();
					if (mListener != null) {
						mListener.onSegmentControlClick(index);
					}
				}
				return true;
			default:
				return true;
		}
	}
}
