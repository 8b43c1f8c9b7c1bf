/*
 * A WebView that forwards scroll changes and reports, on each touch event, whether the user is
 * pulling upward past the content bottom. The host must supply the content and visible heights
 * through the two setters. onTouchEvent weighs those heights together with a touch-down counter
 * and an event counter, then calls onWebViewBottom with true or false. Every path ends in
 * WebView's own touch handling.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 监听滑动到底部的WebView，到底部时通过ScrollInterface回调通知
 *
 */
public class BottomListenerWebView extends WebView {
	
	public ScrollInterface mScrollInterface;
	
	private int downCount = 0;
	private int slingCount;
	float currY;
	float webViewContentHeight;
	float webViewCurrentHeight;

	public BottomListenerWebView(Context context) {
		super(context);
	}

	public BottomListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BottomListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mScrollInterface != null)
			mScrollInterface.onSChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downCount stops growing at 3, so both bottom checks need at least two touch-downs since
		// creation.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			currY = ev.getY();
			if(downCount <= 2)
				downCount++;
		}
		if(mScrollInterface != null){
			
			// With three or more counted events, a visible height of zero and the finger above its
			// down position, bottom is reported. Returning here skips the increment, so slingCount
			// stays at 3.
			if(downCount >= 2 && slingCount >= 3 && webViewCurrentHeight == 0 && ev.getY() < currY){
				slingCount = 3;
				mScrollInterface.onWebViewBottom(true);
				return super.onTouchEvent(ev);
			}else if(downCount >= 2 && ev != null && ev.getAction() == MotionEvent.ACTION_MOVE && webViewContentHeight!=0 && webViewCurrentHeight!=0 && ((int)webViewContentHeight == (int)webViewCurrentHeight) && ev.getY() < currY){
				mScrollInterface.onWebViewBottom(true);
			}else{
				mScrollInterface.onWebViewBottom(false);
			}
			// slingCount counts only events seen while a listener is set.
			slingCount++;
		}
		return super.onTouchEvent(ev);
	}
	
	public interface ScrollInterface{
		public void onSChanged(int l, int t, int oldl, int oldt);
		public void onWebViewBottom(boolean isBottom);
	}
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface){
		this.mScrollInterface = scrollInterface;
	}

	public void setWebViewContentHeight(float webViewContentHeight) {
		this.webViewContentHeight = webViewContentHeight;
	}

	public void setWebViewCurrentHeight(float webViewCurrentHeight) {
		this.webViewCurrentHeight = webViewCurrentHeight;
	}
}
