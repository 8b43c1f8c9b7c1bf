/*
 * Image view that paints a filled circle inside a thin grey ring and draws its image on top only
 * while selected. The three-argument constructor reads the circle color from the ColorTextView
 * styleable, and the shorter constructors chain into it. setSelected records the flag that onDraw
 * checks and requests a redraw.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvivik.view.R;

public class CicleDrawImageView extends ImageView {

    private boolean isSelected;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * This field is public, so callers can change the fill after construction; the styled
     * attribute read in the constructor replaces this default when present.
     */
    public int cicleColor = Color.parseColor("#E4F2D9");

    private int bgColor = Color.parseColor("#d8d8d8");


    public CicleDrawImageView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        //在构造函数中，将我们自定义的属性取出来
        //读取自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorTextView, defStyleAttr, 0);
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

    /**
     * Chains to the two-argument constructor, which chains to the three-argument one, so the
     * styled attributes are read in every case.
     */
    public CicleDrawImageView(Context context) {
        this(context, null);
        paint.setAntiAlias(true);
    }

    public CicleDrawImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        // Radius is half the shorter side. A 100x60 view gives 30, so the grey disc spans the
        // height and the colored disc at radius 28 leaves a 2-pixel grey ring.
        int radius = width > height ? height/2 : width/2;
        paint.setColor(bgColor);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setColor(cicleColor);
        canvas.drawCircle(width / 2, height / 2, radius -2, paint);
        // The image is drawn over the circles only when selected; otherwise only the circles
        // appear.
        if (isSelected)
            super.onDraw(canvas);
    }

    /**
     * Stores the flag for onDraw and invalidates so the change shows on the next frame.
     */
    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        invalidate();
    }
}
