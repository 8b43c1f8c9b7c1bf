/*
 * A linear layout that paints a white zigzag of small triangles along its bottom edge.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class  BottomTriangleLinearLayout extends LinearLayout {
	/**三角形 的 间距**/
	private int size=12;
	private Paint paint ; 
	public BottomTriangleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(0xffffffff);
		// Each triangle is 14 px wide and 7 tall and starts every 12 px, so neighbours overlap by
		// 2. For example, width 40 gives starts 0, 12 and 24, with the last ending at 38.
		for(int i=0 ; i<=getWidth()-size ; i=i+size){
			Path path = new Path();  
			path.moveTo(i, getHeight());  
			path.lineTo(i+7, getHeight()-7);  
			path.lineTo( i+14, getHeight());
			path.close();  
			canvas.drawPath(path, paint);  
		}
	}
}
