/*
 * Draws a vertical column of page dots stacked upward from near the bottom. The current page is
 * opaque and the others are drawn at alpha 153. Either setter triggers a redraw, and nothing is
 * drawn for a count of one or less.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvivik.view.R;

/**
 * 页面指示器，从底部向上竖向绘制圆点，当前页高亮
 *
 */
public class PagerIndexView extends View {
	
	private int count;
	private int currIndex;
	private Paint paint = new Paint();
	private int yoff = 40;
	private int currColor;
	private int color;
	private Context context;

	public PagerIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		currColor = context.getResources().getColor(R.color.white);
		color = context.getResources().getColor(R.color.grey6);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(count <= 1)return;
		int xoff = getWidth()/2;
		int height = this.getHeight() - 40;
		for (int i = count-1; i >= 0; i--) {
			// The shared paint is reset every pass; otherwise the highlight color would carry over
			// to later dots.
			paint.setColor(color);
			paint.setAlpha(153);
			if(i == currIndex){
				paint.setColor(currColor);
				paint.setAlpha(255);
			}
			// Dot i sits (count-i-1)*40 px above the baseline, which is 40 px above the bottom.
			// With count 3, i=2 is at the baseline and i=0 is 80 px higher. Each dot has a 7 px
			// radius.
			canvas.drawCircle(xoff, height-(count-i-1)*yoff, 7, paint);
		}
	}
	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
		invalidate();
	}
	public void setCount(int count) {
		this.count = count;
		invalidate();
	}
}
