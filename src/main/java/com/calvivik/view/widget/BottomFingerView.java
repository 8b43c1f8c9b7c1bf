/*
 * Replaces only the commit step of the FingerView handwriting pad; stroke capture, the size field,
 * guidePaint and the recorded strokes come from the parent. commit() gets the bounds of the
 * written character and scales the strokes by zone height over pad height. It places them at the
 * activity's cursor plus a gap, wrapping to the zone's left edge when they would pass zoneRight.
 * It then maps them into image coordinates, passes them to addBottomPath through the activity's
 * shared zonePaths list and moves the cursor past the character.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.util.DrawPath;

import java.util.List;

/**
 * 区域书写的底部手写板：在板上写一个字，停笔片刻后把这个字按区域高度缩小，
 * 放到图片上书写区域中光标所在的位置(AnnotationWithZoneActivity.addBottomPath)，光标随之右移；
 * 一行写满后自动换行。笔画的记录与绘制同逐字手写板 FingerView。
 */
public class BottomFingerView extends FingerView {

	/** 字与字之间的间隔(屏幕像素) */
	private static final float CHAR_GAP = 6;

	public BottomFingerView(Context context) {
		super(context);
		init();
	}

	public BottomFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Sets the pen size to 5, black ink, a 2-pixel guide line and a nearly opaque white
	 * background.
	 */
	private void init() {
		setSize(5);
		setColor(Color.BLACK);
		guidePaint.setStrokeWidth(2);
		setBackgroundColor(Color.argb(230, 255, 255, 255));
	}

	@Override
	protected float strokeWidth() {
		// Twice the pen size but at least 4; size 5 gives 10.
		return Math.max(size * 2, 4);
	}

	/** 把板上的字缩小后放到书写区域的光标处 */
	@Override
	protected void commit(RectF bounds) {
		// Does nothing unless hosted by an AnnotationWithZoneActivity, whose zone and cursor it
		// needs.
		if (!(getContext() instanceof AnnotationWithZoneActivity)) {
			return;
		}
		AnnotationWithZoneActivity activity = (AnnotationWithZoneActivity) getContext();
		float zoneHeight = activity.getZoneBottom() - activity.getZoneTop();
		// 按板高与区域高之比缩小，保持字在板上的上下位置
		float k = zoneHeight / getHeight();
		// Example: a 60-pixel zone on a 300-pixel pad gives k = 0.2, so a 200-wide character takes
		// 40, while a 10-wide dot (2) is raised to the pen size.
		float charWidth = Math.max(bounds.width() * k, size);
		float left = activity.getCursorX() + CHAR_GAP;
		if (left + charWidth > activity.getZoneRight()) {
			// When no further line is allowed, the cursor still returns to the zone's left edge,
			// so the character is written at the start of the current line.
			if (activity.canLineFeed()) {
				activity.lineFeed();
			}
			activity.setCursorX(activity.getZoneLeft());
			left = activity.getZoneLeft() + CHAR_GAP;
		}
		float top = activity.getZoneTop();
		// A zero touch scale is treated as 1 to avoid dividing by zero below.
		float scale = activity.getTouchScalse() == 0 ? 1 : activity.getTouchScalse();

		// 板坐标 -> 屏幕坐标 -> 图片坐标
		Matrix matrix = new Matrix();
		// The steps move the character's left edge to 0 (vertical position kept), scale by k,
		// place it at (left, zoneTop) on screen, subtract the bitmap's screen offset and divide by
		// the touch scale. For example, bounds.left ends at (left − bgLeft) / scale.
		matrix.postTranslate(-bounds.left, 0);
		matrix.postScale(k, k);
		matrix.postTranslate(left, top);
		matrix.postTranslate(-activity.getBgBitmap_left(), -activity.getBgBitmap_top());
		matrix.postScale(1 / scale, 1 / scale);

		List<DrawPath> zonePaths = activity.getZonePaths();
		// The activity's shared list is refilled while holding the activity's lock, then cleared
		// after addBottomPath so that it is empty between characters.
		synchronized (activity) {
			zonePaths.clear();
			for (Path p : strokes) {
				Path target = new Path();
				p.transform(matrix, target);
				DrawPath drawPath = new DrawPath();
				drawPath.path = target;
				zonePaths.add(drawPath);
			}
		}
		activity.addBottomPath(zonePaths);
		// The cursor moves to the character's right edge; the gap is added when the next character
		// is placed.
		activity.setCursorX(left + charWidth);
		zonePaths.clear();
	}
}
