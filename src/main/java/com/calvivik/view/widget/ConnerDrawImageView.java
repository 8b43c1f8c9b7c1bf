/*
 * Image view that paints itself as a solid rounded rectangle in cicleColor over its full bounds.
 * Color handling matches the circle variant: the three-argument constructor reads the color
 * attribute from the ColorTextView styleable, and the shorter constructors chain into it.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvivik.view.R;

public class ConnerDrawImageView extends ImageView {

    private boolean isSelected;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Public fill color; the styled attribute replaces this default when present.
     */
    public int cicleColor = Color.parseColor("#E4F2D9");

    private int bgColor = Color.parseColor("#d8d8d8");


    public ConnerDrawImageView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        //在构造函数中，将我们自定义的属性取出来
        //读取自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorTextView, defStyleAttr, 0);
        // Only the attribute matched by the case below is read; all other indices are skipped.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // 圆形颜色属性的索引
                case 3:
                    cicleColor = a.getColor(attr, Color.parseColor("#d8d8d8"));
                    break;
            }
        }
        a.recycle();
    }

    public ConnerDrawImageView(Context context) {
        this(context, null);
        paint.setAntiAlias(true);
    }

    public ConnerDrawImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(cicleColor);
        // Corners use a 30-pixel radius in both directions. super.onDraw is not called, so the
        // image drawable is not painted.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 30, 30, paint);
    }

    /**
     * Stores the flag and invalidates to redraw; onDraw paints the same shape whether or not the
     * view is selected.
     */
    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        invalidate();
    }
}
