/*
 * Radio button that draws a grey bottom line; when checked, the line rises to a peak of width 2 ×
 * rageLength centred under the label.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonForGoup extends RadioButton {
    private Paint paint = new Paint(); // 抗锯齿画笔
    private final int rageLength = 20; // 波峰和波谷宽度

    public RadioButtonForGoup(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn after the normal button drawing, so they sit on top of it.
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#D1D2D4"));
        // For a 200 × 60 view: flat to (80,59), up to (100,40), down to (120,59), then flat to
        // (200,59).
        if (isChecked()) {
            canvas.drawLine(0, getHeight() - 1, getWidth() / 2 - rageLength, getHeight() - 1, paint);
            canvas.drawLine(getWidth() / 2 - rageLength, getHeight() - 1, getWidth() / 2, getHeight() - rageLength, paint);
            canvas.drawLine(getWidth() / 2, getHeight() - rageLength, getWidth() / 2 + rageLength, getHeight() - 1,
                    paint);
            canvas.drawLine(getWidth() / 2 + rageLength, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        } else {
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
        }
    }
}
