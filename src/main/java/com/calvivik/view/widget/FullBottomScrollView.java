/*
 * ScrollView with two switches and a touch hook: one flag stops it taking gestures from its
 * children, another makes the next draw jump to the bottom, and an optional listener sees each
 * touch event the view handles.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FullBottomScrollView extends ScrollView {

    public boolean isShouldChileScroll() {
        return this.shouldChileScroll;
    }

	private boolean shouldChileScroll;

	public void setShouldChileScroll(boolean shouldChileScroll) {
		this.shouldChileScroll = shouldChileScroll;
	}

	public FullBottomScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While true the view never intercepts, so a scrollable child keeps the whole gesture;
		// callers must clear it to restore normal scrolling.
		if (shouldChileScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One-shot: the flag is cleared after a single jump, so setNeedToBottom(true) is needed
		// again for each scroll to the end.
		if (isNeedToBottom) {
			fullScroll(ScrollView.FOCUS_DOWN);
			isNeedToBottom = false;
		}
	}

	private boolean isNeedToBottom;

	public void setNeedToBottom(boolean needToBottom) {
		isNeedToBottom = needToBottom;
	}

    private setOnClickScrollListener clickScrollListener;

    public setOnClickScrollListener getClickScrollListener() {
        return clickScrollListener;
    }

    public void setClickScrollListener(setOnClickScrollListener clickScrollListener) {
        this.clickScrollListener = clickScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if (clickScrollListener != null) {
            // The listener runs before the normal scroll handling, which still decides the return
            // value.
            clickScrollListener.onClickScrollListener(ev);
        }
        return super.onTouchEvent(ev);
    }

    public interface setOnClickScrollListener {
        void onClickScrollListener(MotionEvent ev);
    }
}
