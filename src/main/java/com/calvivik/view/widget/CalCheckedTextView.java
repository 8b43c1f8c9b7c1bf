/*
 * Draws a calendar day cell with up to four layers: a ring for today, a filled circle when
 * selected, the inherited text, and a small schedule dot. Each layer is sized from the cell's
 * width and height.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CalCheckedTextView extends CheckedTextView{

	private boolean isCheckedCell;
	private boolean hasSchedule = false;
	private boolean isToday = false;
	/**
	 * This cell's own size, set from its first draw.
	 */
	private int height;
	private int width;
	public CalCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A zero size, as before layout, is read again on the next draw.
		if (height==0) {
			height = this.getHeight();
		}
		if (width==0) {
			width = this.getWidth();
		}
		// The draw order sets the layering: the selection circle sits under the text, and the dot
		// is drawn last so it shows over both.
		drawToday(canvas);
		drawChecked(canvas);
		super.onDraw(canvas);
		drawSchedule(canvas);
		
	}
	private void drawToday(Canvas canvas) {
		if (isToday) {
			Paint drawPaint = getDrawPaint("#017afd");
			drawPaint.setStrokeWidth(drawPaint.getStrokeWidth()+3);
			drawPaint.setStyle(Paint.Style.STROKE);
			// With height 40, the ring is centred at row 20 with radius 16.
			canvas.drawCircle(width/2, height/2, height/2-4, drawPaint);
		}
		
	}
	private void drawSchedule(Canvas canvas) {
		if (hasSchedule) {
			Paint drawPaint = getDrawPaint("#017afd");
			if (isCheckedCell) {
				// White keeps the dot visible on the blue selection circle.
				drawPaint.setColor(Color.parseColor("#ffffff"));
			}
			canvas.drawCircle(width/2, height-8, 3, drawPaint);
		}
	}
	private void drawChecked(Canvas canvas) {
		if (isCheckedCell) {
			canvas.drawCircle(width/2, height/2, height/2, getDrawPaint("#017afd"));
		}
	}
	private Paint getDrawPaint(String color) {
		Paint drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setColor(Color.parseColor(color));
		return drawPaint;
	}

	public boolean isCheckedCell() {
		return isCheckedCell;
	}
	public void setCheckedCell(boolean isCheckedCell) {
		this.isCheckedCell = isCheckedCell;
		invalidate();
	}

	public boolean isHasSchedule() {
		return hasSchedule;
	}
	public void setHasSchedule(boolean hasSchedule) {
		this.hasSchedule = hasSchedule;
	}
	public boolean isToday() {
		return isToday;
	}
	public void setToday(boolean isToday) {
		this.isToday = isToday;
		invalidate();
	}
	
	
	

}
