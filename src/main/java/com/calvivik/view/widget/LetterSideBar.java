package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index beside a contact list. Touching or sliding over it reports the letter
 * under the finger to the OnTouchingLetterChangedListener, which scrolls the list there.
 */
public class LetterSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterSideBar(Context context) {
		this(context, null);
	}

	public LetterSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				context.getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A narrow strip unless the layout fixes the width.
		int want = (int) (paint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(want, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		float singleHeight = height / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff037bff : 0xff666666);
			paint.setFakeBoldText(i == choose);
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY() - getPaddingTop();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int index = height <= 0 ? -1 : (int) (y / height * LETTERS.length);
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				choose = -1;
				invalidate();
				break;
			default:
				setBackgroundColor(0x22000000);
				if (index != choose && index >= 0 && index < LETTERS.length) {
					choose = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
					invalidate();
				}
				break;
		}
		return true;
	}
}
