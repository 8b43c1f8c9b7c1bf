/*
 * Shows a PaintWriting view sized to the screen and forwards the activity's touch events to it, so
 * a press starts a stroke, moves extend it and a release ends it.
 */
package com.calvivik.view;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.widget.PaintWriting;

public class Test extends FragmentActivity{

	private PaintWriting paintWriting;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenInfo si = new ScreenInfo(this);
		// The view receives the screen size in pixels as a Point of width and height.
		paintWriting = new PaintWriting(this, new Point(si.getWidthPixels(), si.getHeightPixels()));
		paintWriting.init();
		setContentView(paintWriting);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float mX = event.getX();
		float mY = event.getY();
		// Only the down, move and up actions reach the view; others, such as cancel, are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			paintWriting.touch_start(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			paintWriting.touch_up();
			break;
		case MotionEvent.ACTION_MOVE:
			paintWriting.touch_move(mX, mY);
			break;
		}
		event.getAction();
		event.getActionMasked();
		// The return value is the default activity handling, not whether the view used the event.
		return super.onTouchEvent(event);
	}
}
