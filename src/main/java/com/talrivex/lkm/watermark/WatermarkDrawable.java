/*
 * Draws alternating rows of two watermark texts across a canvas rotated by mRotation. Rows are
 * laid out over a square whose side is the diagonal of the bounds. The public fields must be set
 * before draw runs. Even rows draw mText and odd rows draw mText2, with shifting indents.
 */
package com.talrivex.lkm.watermark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WatermarkDrawable extends Drawable {
    //独立变量提供给外部修改
    public String mText;//第一行显示的水印文字
    public String mText2;//第二行显示的水印文字
    public int mTextColor;
    public float mTextSize;
    public float mRotation;
    public int mTextSpace;//一行的水印间隔
    public int mLineSpace;//行距为对角线长度除以该值

    private Paint mPaint = new Paint();

    @Override
    public void draw(@NonNull Canvas canvas) {
        int w = getBounds().right;
        int h = getBounds().bottom;
        // For example, w=1080 and h=1920 give a diagonal of about 2202.9, which truncates to 2202.
        int width = (int) Math.sqrt(w * w + h * h);
        int height = width;
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(spToPx(mTextSize));
        mPaint.setAntiAlias(true);

        // mText and mText2 must be non-null here, because measureText is called on both.
        float text1Width = mPaint.measureText(mText);
        float text2Width = mPaint.measureText(mText2);

        // The gap between items is also treated as sp and scaled like the text size.
        int space = spToPx(mTextSpace);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.rotate(mRotation);
        int mLineCount = 0, mText2Count = 0;
        // mLineSpace must be positive; 0 throws ArithmeticException. For a diagonal of 2202 with
        // 12, the step is 183 and rows fall at 183 through 2196, which gives 12 rows.
        for (int line = 0, row = height / mLineSpace; row <= height; row += height / mLineSpace, line++) {
            float mColumn = -w;
            String mMarkText;
            if (line % 2 == 0) {
                //偶数行显示第一行文字，相邻偶数行交替缩进0和1个space
                mMarkText = mText;
                mColumn += (mLineCount++ % 2) * space;
            } else {
                //奇数行显示第二行文字
                mMarkText = mText2;
                //相邻奇数行交替缩进1个和2个space
                mColumn += (mText2Count++ % 2 + 1) * space;
            }
            // Each step adds the gap plus the measured width of this row's own text.
            for (; mColumn < w; mColumn += space + (line % 2 == 0 ? text1Width : text2Width)) {
                canvas.drawText(mMarkText, mColumn, row, mPaint);
            }
        }

        canvas.save();
        canvas.restore();
    }

    /**
     * sp转px
     */
    public static int spToPx(float sp) {
        // This uses the system display metrics, not an app context. The 0.5 rounds half up: 70 sp
        // at 2.625 gives 184.25, which becomes 184.
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent so content behind it stays visible.
        return PixelFormat.TRANSLUCENT;
    }
}
