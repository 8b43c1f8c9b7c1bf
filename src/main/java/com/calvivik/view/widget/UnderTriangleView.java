/*
 * Fills a triangular path in the create_bg color, sized from the view's current width and height
 * on each draw.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calvivik.view.R;

public class UnderTriangleView extends View {
	
	private Paint paint = new Paint();

	@SuppressWarnings("deprecation")
	public UnderTriangleView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		// This call replaces the white set just above, so the fill is create_bg.
		paint.setColor(getResources().getColor(R.color.create_bg));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));// 抗锯齿

		int w = getWidth();
		int h = getHeight();
		
		Path path = new Path(); 
		
		// For a 40 by 10 view the vertices are (0, -10), (20, 0) and (40, -10), so only the tip
		// lies on the top edge.
		path.moveTo(0, -h); 
		path.lineTo(w/2, 0); 
		path.lineTo(w, -h);  
		path.close();
		canvas.drawPath(path, paint);
		
	}
	
}
