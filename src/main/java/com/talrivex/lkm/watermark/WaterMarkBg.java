/*
 * Drawable that tiles one text string over its bounds on a canvas rotated by angle. The text size
 * comes from a dimension resource, and the name type uses a darker tint than other types. Rows
 * step down the bounds and columns run from -w to w; every other row and the non-name type are
 * shifted.
 */
package com.talrivex.lkm.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WaterMarkBg extends Drawable{
    public static final float COUNT_X = 2f;
    public static final float COUNT_Y = 6f;
    public static final int WATER_MARK_TYPE_NAME = 1;
    public static final int WATER_MARK_TYPE_EMP = 2;
    private String  text;
    private int     angle;
    private int     dimenId;
    private int     type;
    private Context context;
    private Paint   paint = new Paint();

    public WaterMarkBg(Context context, String text, int angle, int dimenId,
            int type) {
        this.context = context;
        this.text = text;
        this.angle = angle;
        this.dimenId = dimenId;
        this.type = type;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Right and bottom are used as width and height, which match the size only when the bounds
        // start at 0,0.
        int w = getBounds().right;
        int h = getBounds().bottom;
        if (WATER_MARK_TYPE_NAME == type) {
            paint.setColor(Color.parseColor("#10000000"));
        } else {
            paint.setColor(Color.parseColor("#08000000"));
        }
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimensionPixelSize(dimenId));

        // The save and restore pair keeps the rotation from carrying over to later drawing on this
        // canvas.
        canvas.save();
        canvas.rotate(angle);
        // i is an int, so each step of h/6f is truncated. For h=1200, rows fall at 85, 285, 485
        // and so on up to 1285, which gives 7 rows. Odd p shifts a row right by w/10.
        for (int i = h / 2 / 7, p = 0; i <= h * 1.2; i += h / 6f, p++) {
            // 非姓名类型的水印每行额外向右偏移四分之一宽度
            for (float j = -w + p % 2 * w / 10 + (WATER_MARK_TYPE_NAME == type ? 0 : w / COUNT_X / 2); j < w;
                    j += w / COUNT_X) {
                // Non-name rows also drop by h/12, truncated to an int.
                canvas.drawText(text, j,
                        WATER_MARK_TYPE_NAME == type ? i : (i + (int) (h / COUNT_Y / 2)), paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
