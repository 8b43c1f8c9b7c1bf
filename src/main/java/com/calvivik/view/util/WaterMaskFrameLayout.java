/*
 * FrameLayout that, while isShowWaterMark is true, tiles its canvas with the watermark text and,
 * beneath each copy, the date taken when the view was built. draw rotates the canvas about the
 * view's centre, paints rows that run past every edge so the tilted grid still reaches the
 * corners, alternates a leftward shift on every other row, then restores the canvas and calls
 * super.draw. Because the tiles are drawn first, the layout's background and children paint over
 * them.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvivik.view.R;

import java.util.Calendar;

/**
 * 水印
 */
public class WaterMaskFrameLayout extends FrameLayout {
    private TextPaint paint = new TextPaint();
    public Matrix matrix = new Matrix();

    // 距顶部距离
    private int offsetTop = 30;

    // 水印间距
    private int lineOffice = 220;

    // 水印内容
    private String waterMarkContent = "";
    //水印是否需要偏移，每显示完一行需要交替偏移
    private boolean shouldOffetRight = true;

    // 是否显示水印
    public boolean isShowWaterMark;

    /**
     * Set once in init as year-month-day with no zero padding, so March gives "3".
     */
    private String time = "";

    /**
     * Pixel gap between the bottom of the message and the date line, read from a dimension
     * resource.
     */
    private int water_line_offset;

    public WaterMaskFrameLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WaterMaskFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterMaskFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));
        matrix.setRotate(-15);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        time = year + "-" + month + "-" + day;

        water_line_offset = context.getResources().getDimensionPixelSize(R.dimen.water_line_offset);
        // Needed so the framework calls draw on this ViewGroup at all.
        setWillNotDraw(false);
    }

    public void setWaterMartContent(String str) {
        // Null and empty both store "", so waterMarkContent is never null and an empty watermark
        // still tiles the date alone.
        if (null != str && !"".equals(str)) {
            waterMarkContent = str;
        } else {
            waterMarkContent = "";
        }
    }


    @Override
    public void draw(Canvas canvas) {
        if (isShowWaterMark && waterMarkContent != null) {

            canvas.save();
            // Each pass restarts with an unshifted first row so the pattern is the same on every
            // redraw.
            try {
                //可能概率会有异常
                shouldOffetRight = true;
                float screenWidth = getWidth();
                float screenHeight = getHeight();

                // Turning by 345 degrees tilts the text 15 degrees upward to the right.
                canvas.rotate(345, screenWidth / 2, screenHeight / 2);


                Rect rectMsg = new Rect();
                Rect rectTime = new Rect();
                paint.getTextBounds(waterMarkContent, 0, waterMarkContent.length(), rectMsg);
                paint.getTextBounds(time, 0, time.length(), rectTime);

                // Rows every 220 px from y=30; for a height of 1000 that is y=30 to 2230, eleven
                // rows.
                for (int i = offsetTop; i <= getHeight() + 1250; i += lineOffice) {


                    // Step is half the width, at least 1 so a zero width still ends the loop; j is
                    // an int, so the step is truncated. Width 1080 gives j=-800,-260,280,820,1360.
                    for (int j = -800; j < screenWidth + (800); j += Math.max(1f, (screenWidth * 2 / 4f))) {

                        float msgWidth = paint.measureText(waterMarkContent);
                        float timeWidth = paint.measureText(time);
                        float offetRight = 0;

                        if (msgWidth > timeWidth) {

                            // Example: message 200 wide and date 100 wide give 50, moving the date
                            // left of the message's right edge.
                            offetRight = (msgWidth - timeWidth) / 2;
                        }
                        if (shouldOffetRight) {

                            canvas.drawText(waterMarkContent, j, i, paint);
                            // The date baseline sits one message height plus water_line_offset
                            // below the message baseline.
                            canvas.drawText(time, (rectMsg.width() + j - rectTime.width() - offetRight), rectMsg.height() + i + water_line_offset, paint);  //放在水印下面
                        } else {

                            // Alternate rows move 150 px left so copies are staggered rather than
                            // stacked in columns.
                            canvas.drawText(waterMarkContent, j - 150, i, paint);
                            canvas.drawText(time, (j - 150 + rectMsg.width() - rectTime.width() - offetRight), rectMsg.height() + i + water_line_offset, paint);  //放在水印下面


                        }
                    }

                    shouldOffetRight = !shouldOffetRight;
                }
            } catch (Exception e) {

                // A failure while tiling is only logged; the canvas is still restored and children
                // still drawn.
                e.printStackTrace();
            }


            // Undoes the rotation before super.draw, so children are drawn upright.
            canvas.restore();
        }
        super.draw(canvas);
    }


}
