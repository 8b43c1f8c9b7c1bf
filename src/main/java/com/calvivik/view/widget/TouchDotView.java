package com.calvivik.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 悬浮在窗口上的可拖动圆点(由 WindowManager 添加)：拖动时通过 onScrollTo 报告新的窗口位置，
 * 单击、双击、长按分别回调。圆点图片由调用方通过 getTouchDotImageView() 设置。
 */
public class TouchDotView extends FrameLayout {

	public interface OnTouchDotViewListener {
		/** 手指抬起，x、y 为圆点所在的窗口位置 */
		void onTouchUp(View dot, int x, int y);

		/** 拖动到新的窗口位置 */
		void onScrollTo(View dot, int x, int y);

		void onSingleTap(View dot);

		boolean onDoubleTap();

		void onLongPress();
	}

	private final ImageView dotImageView;
	private OnTouchDotViewListener listener;
	private final GestureDetector gestureDetector;
	private final int touchSlop;

	private float downRawX, downRawY;
	private int startX, startY;
	private int lastX, lastY;
	private boolean dragging;

	public TouchDotView(Context context) {
		super(context);
		dotImageView = new ImageView(context);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		addView(dotImageView, new LayoutParams(size, size));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null) {
					listener.onSingleTap(TouchDotView.this);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return listener != null && listener.onDoubleTap();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null && !dragging) {
					listener.onLongPress();
				}
			}
		});
	}

	public ImageView getTouchDotImageView() {
		return dotImageView;
	}

	public void setOnTouchDotViewListener(OnTouchDotViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			int[] location = new int[2];
			getLocationOnScreen(location);
			startX = location[0];
			startY = location[1];
			lastX = startX;
			lastY = startY;
			dragging = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
				dragging = true;
			}
			if (dragging) {
				lastX = (int) (startX + dx);
				lastY = (int) (startY + dy);
				if (listener != null) {
					listener.onScrollTo(this, lastX, lastY);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onTouchUp(this, lastX, lastY);
			}
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
