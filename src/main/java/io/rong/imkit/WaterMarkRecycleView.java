/*
 * A list view with empty-view switching that, once a Watermark is set, has WaterUtil.drawWater
 * paint it over the whole view size on each draw. The drawing happens before or after the normal
 * list drawing depending on isWaterOnTop. The constructors prepare the text paint, rotation
 * matrix, date string and line offset, and setWatermark swaps the offset to a second resource.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import io.rong.imkit.io.rong.imkit.weaverwater.WaterUtil;
import io.rong.imkit.io.rong.imkit.weaverwater.Watermark;

import java.util.Calendar;

public class WaterMarkRecycleView extends RecycleViewListView {
    private Watermark watermark;
    private TextPaint paint = new TextPaint();
    public Matrix matrix = new Matrix();

    /**
     * offsetTop, lineOffice and density_val are passed unchanged to WaterUtil.drawWater on every
     * draw.
     */
    private int offsetTop = 30;
    private int lineOffice = 220;
    private String waterMarkContent = "";//水印内容
    private boolean shouldOffetRight = true;
    private String time = "";
    private int density_val = 180;
    public boolean isShowWaterMark;
    private int water_line_offset;
    /**
     * Left at the default false, so unless isWaterOnTop(true) is called the watermark is painted
     * first and the list draws over it.
     */
    private boolean isWaterOnTop;

    public WaterMarkRecycleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//去除锯齿
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));

        matrix.setRotate(-15);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; no field is zero-padded.
        time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        water_line_offset = context.getResources().getDimensionPixelSize(R.dimen.water_line_offset);
    }

    /**
     * Inflation constructor; it repeats the single-argument setup, so any change must be made in
     * both.
     */
    public WaterMarkRecycleView(Context context, AttributeSet attrs){
        super(context,attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//去除锯齿
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));

        matrix.setRotate(-15);
        Calendar c = Calendar.getInstance();
        time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        water_line_offset = context.getResources().getDimensionPixelSize(R.dimen.water_line_offset);
    }

    public void setWaterMartContent(String content) {
        // Null and empty input both store an empty string, so the field is never null.
        if (content != null && !"".equals(content)) {
            waterMarkContent = content;
        } else {
            waterMarkContent = "";
        }
    }




    @Override
    public void draw(Canvas canvas) {
        if(watermark!= null){
            // super.draw paints the list and its items; calling it first keeps the watermark
            // visible above them.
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
            // A non-null watermark switches to the second offset resource; setting null keeps the
            // previous offset.
            water_line_offset = getResources().getDimensionPixelSize(R.dimen.water_line_offset2);
        }
    }

    /**
     * Only stores the flag; the new order is used from the next draw pass.
     */
    public void isWaterOnTop(boolean isWaterOnTop){
        this.isWaterOnTop = isWaterOnTop;
    }
}
