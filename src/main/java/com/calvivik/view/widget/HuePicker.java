package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 色相条：0–360 度的 SeekBar，背景是色相渐变。setHue 把选中的色相交给监听。
 */
public class HuePicker extends SeekBar {

	public interface OnHuePickedListener {
		void onPicked(float h);
	}

	private OnHuePickedListener onHuePickedListener;

	public HuePicker(Context context) {
		this(context, null);
	}

	public HuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(360);
		int[] colors = new int[7];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
		}
		GradientDrawable hues = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		hues.setCornerRadius(8);
		setProgressDrawable(hues);
	}

	public void setOnHuePickedListener(OnHuePickedListener listener) {
		onHuePickedListener = listener;
	}

	/** The hue in degrees (0–360). */
	public void setHue(int hue) {
		if (onHuePickedListener != null) {
			onHuePickedListener.onPicked(Math.max(0, Math.min(360, hue)));
		}
	}
}
