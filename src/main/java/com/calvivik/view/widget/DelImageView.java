/*
 * An ImageView that, while its delete flag is set, paints a round close badge over the top-right
 * corner of its image. The delete flag and a separate long-press flag are plain state that callers
 * set and read. The view handles no touches itself.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DelImageView extends ImageView{

	private Bitmap close;
	private Paint paint;
	private boolean hasDel;
	private Context context;
	private boolean isLongPress;
	/**
	 * 是否是添加图片
	 */
	public boolean isAddPhoto;
	
	public DelImageView(Context context) {
		super(context);
		paint = new Paint();
		hasDel = false;
		this.context = context;
		isLongPress = false;
		paint.setAntiAlias(true);
	}
	
	public DelImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		paint = new Paint();
		hasDel = false;
		this.context = context;
		isLongPress = false;
		paint.setAntiAlias(true);
	}
	
	public boolean isLongPress() {
		return isLongPress;
	}

	public void setLongPress(boolean isLongPress) {
		this.isLongPress = isLongPress;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// With the flag off, the view draws exactly like a plain ImageView.
		if(!hasDel) return ;
		
		// delete badge: white ring, dark disc and a rotated cross in the top-right corner
		int centerX = getWidth()-17;
		int centerY = 17;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(centerX, centerY, 20, paint);
		paint.setColor(Color.parseColor("#43433F"));
		canvas.drawCircle(centerX, centerY, 17, paint);
		paint.setColor(Color.WHITE);
		// The save/restore pair keeps the 45-degree rotation from affecting any later drawing on
		// this canvas.
		canvas.save();
	    canvas.rotate(45, centerX, centerY);
		// The horizontal stroke runs from centerX-10 to centerX+9 and the vertical one from
		// centerY-9 to centerY+10; once rotated, they form an X.
		canvas.drawLine(getWidth()-35+8,centerY,getWidth()-8,centerY,paint);
		canvas.drawLine(centerX,8,centerX,27,paint);
		canvas.restore();
	}
	
	/**
	 * This does not invalidate the view, so the badge appears or disappears on the next draw.
	 */
	public void setHasDel(boolean hasDel) {
		this.hasDel = hasDel;
	}
	
	public boolean isHasDel() {
		return hasDel;
	}
	
	public interface onCloseListener{
		/**
		 * 设置图片删除回调
		 * @param view
		 */
		void setOnCloseListener(View view);
	}
	
	public interface onContentListener{
		void setOnContentListener(View view);
	}
	
}
