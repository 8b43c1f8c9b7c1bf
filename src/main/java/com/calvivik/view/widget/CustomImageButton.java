/*
 * An image button that paints a centred text string over its image, with text, colour and size set
 * from code.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {
	private String _text="";
	private int _color=Color.parseColor("#ffffff");
	private float _textsize=23f;
	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * These setters do not invalidate, so changes show on the next redraw.
	 */
	public void setText(String text) {
		this._text = text;
	}
	
	public void setColor(int color) {
		this._color = color;
	}
	
	public void setTextSize(float textsize){
		this._textsize=textsize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint=new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2);
		paint.setColor(_color);
		paint.setTextSize(_textsize);
		// With CENTER alignment x is the horizontal middle. y is the text baseline, 8 px below the
		// vertical middle so the glyphs sit roughly centred. Both halves use integer division.
		canvas.drawText(_text, getWidth()/2, getHeight()/2+8, paint);
	}
}
