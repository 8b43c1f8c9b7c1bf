/*
 * Draws one light grey line along the top of a LinearLayout, inset from both sides, over its
 * background.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TopDashBottomLineayLayout extends LinearLayout {

    private Paint paint = new Paint();
    
    public TopDashBottomLineayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#c5c5c5"));
        float strokeWidth=2.2f;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = 2;
        // With a width of 100, the line runs from x = 6 to x = 94 at y = 2.
        int w = 6;
        canvas.drawLine(w, h, getWidth() - w, h, paint);
        
    }
}
