package com.calvivik.view.widget;

import android.graphics.Color;

/**
 * 手写板(逐字手写 FingerView 与涂鸦 GriffitiView)共用的当前画笔：颜色和粗细
 */
public class FingerMatrix {

	/** 当前画笔颜色 */
	public static int colorValue = Color.BLACK;

	/** 当前画笔粗细(像素) */
	public static int penSizeValue = 8;

	private FingerMatrix() {
	}
}
