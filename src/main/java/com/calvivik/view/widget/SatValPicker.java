package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 饱和度 / 明度选择框：当前色相下，横向为饱和度（0–1），纵向为明度（1–0）。点选或拖动时把颜色和它的 HEX 值
 * 交给监听。
 */
public class SatValPicker extends View {

	public interface OnColorSelectedListener {
		void onColorSelected(int color, String synchronousHexValue);
	}

	private OnColorSelectedListener listener;
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap box;
	private float hue;
	private float saturation = 1f;
	private float value = 1f;
	private boolean canUpdateHexVal = true;

	public SatValPicker(Context context) {
		this(context, null);
	}

	public SatValPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(4);
		markerPaint.setColor(Color.WHITE);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	public boolean isCanUpdateHexVal() {
		return canUpdateHexVal;
	}

	public void setCanUpdateHexVal(boolean canUpdateHexVal) {
		this.canUpdateHexVal = canUpdateHexVal;
	}

	/** A new hue: redraw the box and report the color at the marker. */
	public void refreshSatValPicker(float hue) {
		this.hue = hue;
		box = null;
		invalidate();
		notifyColor();
	}

	/** Moves the marker; notify reports the color too. */
	public void setSaturationAndValue(float saturation, float value, boolean notify) {
		this.saturation = clamp(saturation);
		this.value = clamp(value);
		invalidate();
		if (notify) {
			notifyColor();
		}
	}

	public int getColor() {
		return Color.HSVToColor(new float[]{hue, saturation, value});
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}

	private void notifyColor() {
		if (listener != null) {
			int color = getColor();
			listener.onColorSelected(color, String.format("#%06X", 0xFFFFFF & color));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : w * 2 / 3;
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (box == null || box.getWidth() != w || box.getHeight() != h) {
			int bw = Math.max(1, w / 4);
			int bh = Math.max(1, h / 4);
			Bitmap small = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			float[] hsv = new float[]{hue, 0, 0};
			for (int x = 0; x < bw; x++) {
				for (int y = 0; y < bh; y++) {
					hsv[1] = x / (float) (bw - 1 == 0 ? 1 : bw - 1);
					hsv[2] = 1f - y / (float) (bh - 1 == 0 ? 1 : bh - 1);
					small.setPixel(x, y, Color.HSVToColor(hsv));
				}
			}
			box = Bitmap.createScaledBitmap(small, w, h, true);
		}
		canvas.drawBitmap(box, 0, 0, null);
		canvas.drawCircle(saturation * w, (1f - value) * h, 12, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				setSaturationAndValue(event.getX() / Math.max(1, getWidth()), 1f - event.getY() / Math.max(1, getHeight()), true);
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
