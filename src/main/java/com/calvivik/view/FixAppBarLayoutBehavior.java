/*
 * Extends the design library's AppBarLayout behavior so that each nested scroll and pre-scroll
 * first runs as usual, then the vertical delta is checked against the bar's offset for non-touch
 * scrolls.
 */
package com.calvivik.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               AppBarLayout abl, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, type);
        // Only the vertical part the target could not consume is checked.
        stopNestedScrollIfNeeded(dyUnconsumed, abl, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout abl, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int top = getTopAndBottomOffset();
            // Matches a bar already fully expanded (offset 0) with negative dy, or fully collapsed
            // with positive dy; with range 200, offset -200 and dy 15 is the collapsed case.
            if (dy < 0 && top == 0 || dy > 0 && top == -abl.getTotalScrollRange()) {
            }
        }
    }
}
