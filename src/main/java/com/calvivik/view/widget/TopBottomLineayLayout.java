/*
 * Draws a light grey line along both the top and bottom edges of a LinearLayout, over its
 * background and under its children.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TopBottomLineayLayout extends LinearLayout {

    private Paint paint = new Paint();
    
    public TopBottomLineayLayout(Context context, AttributeSet attrs) {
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
        // Lines sit 2 px in from each edge, so the 2.2 px stroke, centred on y, stays fully
        // inside.
        int h = 2;
        canvas.drawLine(0, h, getWidth(), h, paint);
        canvas.drawLine(0, getHeight() - h, getWidth(), getHeight() - h, paint);
    }
}
