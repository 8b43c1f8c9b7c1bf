/*
 * A RelativeLayout that, once a Watermark is set, has WaterUtil.drawWater paint it across the full
 * view size on every draw pass, over or under the normal content according to isWaterOnTop. The
 * constructors set up the text paint, rotation matrix, date string and line offset. setWatermark
 * then moves the offset to a second resource and asks for a redraw.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import io.rong.imkit.io.rong.imkit.weaverwater.WaterUtil;
import io.rong.imkit.io.rong.imkit.weaverwater.Watermark;

import java.util.Calendar;

public class WaterRelativelayout extends RelativeLayout {
    private Watermark watermark;
    private TextPaint paint = new TextPaint();
    public Matrix matrix = new Matrix();

    /**
     * offsetTop, lineOffice and density_val go unchanged to WaterUtil.drawWater on every draw.
     */
    private int offsetTop = 30;
    private int lineOffice = 220;
    private String waterMarkContent = "";//水印内容
    private boolean shouldOffetRight = true;
    private String time = "";
    private int density_val = 180;
    public boolean isShowWaterMark;
    private int water_line_offset;
    private boolean isWaterOnTop = true;//水印是否绘制在子控件之上

    public WaterRelativelayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//去除锯齿
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));

        matrix.setRotate(-15);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so a
        // single-digit day gives one digit.
        time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        water_line_offset = context.getResources().getDimensionPixelSize(R.dimen.water_line_offset);
        // Clears the will-not-draw flag that ViewGroups set by default; with it set, the framework
        // may skip draw and call dispatchDraw directly, bypassing the override.
        setWillNotDraw(false);
    }

    /**
     * Inflation constructor; it duplicates the single-argument setup, so both must be kept in
     * step.
     */
    public WaterRelativelayout(Context context, AttributeSet attrs){
        super(context,attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//去除锯齿
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));

        matrix.setRotate(-15);
        Calendar c = Calendar.getInstance();
        time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        water_line_offset = context.getResources().getDimensionPixelSize(R.dimen.water_line_offset);
        setWillNotDraw(false);
    }

    public void setWaterMartContent(String content) {
        // Null and empty content both end up as an empty string, so the field is never null.
        if (content != null && !"".equals(content)) {
            waterMarkContent = content;
        } else {
            waterMarkContent = "";
        }
    }


    @Override
    public void draw(Canvas canvas) {
        if(watermark!= null){
            // super.draw paints the background and children; running it first puts the watermark
            // on top, and running it last hides the watermark beneath them.
            if(isWaterOnTop){
                super.draw(canvas);
                WaterUtil.drawWater(canvas, paint, watermark, getWidth(), getHeight(), true, offsetTop, lineOffice, density_val, water_line_offset);
            }else{
                WaterUtil.drawWater(canvas, paint, watermark, getWidth(), getHeight(), true, offsetTop, lineOffice, density_val, water_line_offset);
                super.draw(canvas);
            }
        }else{
            super.draw(canvas);
        }
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if(this.watermark != null){
            // A non-null watermark selects the second offset resource; passing null leaves the
            // last offset in place.
            water_line_offset = getResources().getDimensionPixelSize(R.dimen.water_line_offset2);
        }
        invalidate();
    }

    /**
     * Only records the flag; the draw order changes on the next draw pass.
     */
    public void isWaterOnTop(boolean isWaterOnTop){
        this.isWaterOnTop = isWaterOnTop;
    }
}
