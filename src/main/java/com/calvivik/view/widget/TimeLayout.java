/*
 * Draws a timeline marker: a grey vertical line at x = 10 over the full height, and a circle of
 * radius 10 on it in the colour from setCircleColor.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvivik.view.R;

/**
 * 时间流图标控件
 * 
 */
public class TimeLayout extends RelativeLayout {

	public TimeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);

	}

	public void setCircleColor(int color){
		circleClor = color;
	}
	/**
	 * 颜色
	 */
	private int circleClor = Color.parseColor("#bfbebf");
	/**
	 * 图片高度／2
	 */
	private int pic_high;
	/**
	 * 上边控件的高度
	 */
	private int top_off;

	private Paint paint;
	private Context context;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// The circle's y is the first child's height plus half the cal_item drawable's height;
			// 0 means not yet measured, so each value is retried on every draw until nonzero, and
			// with fewer than two children the circle stays at y = 0.
			if(getChildCount()>=2){
				if (top_off == 0)
					top_off = getChildAt(0).getHeight();
				if (pic_high == 0) {
					Bitmap b_pic = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cal_item);
					pic_high = b_pic.getHeight() / 2;
					b_pic.recycle();
				}
			}
			paint.setColor(Color.parseColor("#808080"));
			canvas.drawLine(10, 0, 10, getHeight(), paint);
			paint.setColor(circleClor);
			canvas.drawCircle(10, top_off + pic_high, 10,paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
