/*
 * Draws three circle bitmaps in a row near the bottom and highlights the one under the finger. On
 * down and move it reports that index to the listener, and on up it reports the last index and
 * then clears the selection. onDraw rebuilds the circle positions that touch handling tests
 * against, so a touch before the first draw matches nothing.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 页码选择器
 */
public class BottomSelectView extends View {

	private Bitmap bitmap;// 正常未选中的圆
	private Bitmap bitmap_focused;// 已经选中的圆
	private float bitmapWidth;
	private float bitmapHight;
	private int width ;
	private int height;

	/**
	 * Top-left corners of the circles as last drawn. They are rebuilt on every onDraw and
	 * hit-tested by downOrMove.
	 */
	private List<Point> points = new ArrayList<Point>(1);
	/**
	 * -1 means no circle is selected.
	 */
	private int currSelected = -1;
	private Context context;
	Paint paint = new Paint();
	private int count;
	private BottomSelectView.OnTouchBottomSelectListener onTouchBottomSelectListener;

	public BottomSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		this.init();
	}

	private void init() {
		this.bitmapWidth = this.bitmap.getWidth();
		this.bitmapHight = this.bitmap.getHeight();

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Size is taken from the first draw where it is non-zero and kept afterwards.
		if (this.width == 0)
		{
			this.width = getWidth();
		}
		if (this.height == 0)
		{
			this.height = getHeight();
		}

		float xCenter = this.width / 2F;
		// This is the top of the circles, two bitmap heights above the bottom edge.
		float yCenter = this.height - bitmapHight * 2;

		// The offsets -1.5, 0 and 1.5 bitmap widths place the circles. For example, width 300 and
		// bitmap width 20 give x = 120, 150 and 180, leaving half a width between circles.
		float fromX = -1.5F;
		this.points.clear();
		for(int i = 0 ;i<3;i++){
			float currX = xCenter + this.bitmapWidth * fromX;
			if (i == this.currSelected) 
				canvas.drawBitmap(this.bitmap_focused, currX, yCenter, this.paint);
			else 
				canvas.drawBitmap(this.bitmap, currX, yCenter, this.paint);
			this.points.add(new Point(currX, yCenter));
			fromX += 1.5F; 
		}
		
		

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Toast toast;
		float currX;
		int action = event.getAction();
		currX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			downOrMove(event, currX);
			
			break;
		case MotionEvent.ACTION_UP:
			// Up reports the last selection, which may be -1, and then clears it.
			if (this.onTouchBottomSelectListener != null) {
				this.onTouchBottomSelectListener.OnTouchBottomChanged(event, this.currSelected);
			}
			this.currSelected = -1;
			this.invalidate();
			toast = Toast.makeText(this.context, "up", 1000);
			toast.show();
			VdsAgent.showToast(toast);
			break;
		case MotionEvent.ACTION_MOVE:
			downOrMove(event, currX);
			break;
		}
		// Always returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	/**
	 * 按下或者移动时，设置状态
	 * @param currX
	 */
	private void downOrMove(MotionEvent event, float currX) {
		Toast toast;
		// Only x is tested, so a touch anywhere in a circle's column selects it. The first match
		// wins, and when nothing matches the previous selection stays.
		for (int i = 0; i < this.points.size(); i++) {
			float left = this.points.get(i).getX();
			if (currX >= left && currX <= left + this.bitmapWidth) {
				if (this.onTouchBottomSelectListener != null) {
					this.onTouchBottomSelectListener.OnTouchBottomChanged(event, i);
				}
				this.currSelected = i;
				this.invalidate();
				toast = Toast.makeText(this.context, "down_move_" + i, 1000);
				toast.show();
				VdsAgent.showToast(toast);
				break;
			}
		}
	}


	public void setCount(int count) {
		this.count = count;
	}

	class Point {
		float x;
		float y;

		private Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

	}
	
	public void setOnTouchBottomSelectListener(OnTouchBottomSelectListener onTouchBottomSelectListener)
	{
		this.onTouchBottomSelectListener = onTouchBottomSelectListener;
	}
	public interface OnTouchBottomSelectListener
	{
		void OnTouchBottomChanged(MotionEvent event, int currSelected);
	}
}
