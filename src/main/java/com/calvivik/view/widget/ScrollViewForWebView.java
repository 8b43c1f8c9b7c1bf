/*
 * ScrollView with fading edges turned off, set up the same way by all three constructors.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewForWebView extends ScrollView {

    public ScrollViewForWebView(Context context) {
        super(context, null);
        init(context);
    }

    public ScrollViewForWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollViewForWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by every constructor so XML-inflated and code-built instances behave alike.
     */
    private void init(Context context) {
        // 去除边缘渐隐效果
        setFadingEdgeLength(0);
    }

    /**
     * Passes straight through to ScrollView, so scroll extent is unchanged.
     */
    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }
}
