/*
 * Draws a filled triangular arrow on top of a RelativeLayout's children, using offset, half-width
 * and color values read from resources. After super.draw, the apex sits at the padding distance
 * from the right edge and the base lies below it. Padding and arrow height default to half the
 * width and the full height on the first draw.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvivik.view.R;

public class PopLayout extends RelativeLayout {

	private Paint paint;
	private int offset = 0;
	private int arrowHeith = 0;
	private int norrowLeftPadding;
	private int centerHalfWidth = 0;
	
	
	
	public PopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		offset = context.getResources().getDimensionPixelSize(R.dimen.pop_offset);
		centerHalfWidth = context.getResources().getDimensionPixelSize(R.dimen.center_half);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.pop_color));
		paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.pop_line_size));
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The draw filter adds anti-alias and bitmap filtering to everything drawn on this canvas,
		// including the children.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		super.draw(canvas);
		
		// A padding of 0 means none was set, so the apex goes to the horizontal center.
		if(norrowLeftPadding == 0) {
			norrowLeftPadding = getWidth() / 2;
		}
		// The height is cached on the first draw, so later size changes do not move the base.
		if(arrowHeith == 0){
			arrowHeith = getHeight();
		}
		
		Path path = new Path();
		// With width 400, centerHalfWidth 20, offset 10 and height 30, the points are (180,40),
		// (200,10) and (220,40).
		path.moveTo(getWidth() - norrowLeftPadding - centerHalfWidth, offset + arrowHeith);
		path.lineTo(getWidth() - norrowLeftPadding, offset);
		path.lineTo(getWidth() - norrowLeftPadding + centerHalfWidth, offset + arrowHeith);
		path.close();
		canvas.drawPath(path, paint);
	}
	
	/**
	 * The padding is measured from the right edge. Passing 0 returns the arrow to the center on
	 * the next draw.
	 */
	public void setNorrowLeftPadding(int norrowLeftPadding) {
		this.norrowLeftPadding = norrowLeftPadding;
	}
	
	
	 
}
