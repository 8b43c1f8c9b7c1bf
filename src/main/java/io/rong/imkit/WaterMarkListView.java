/*
 * Draws a tiled watermark after the list's normal child drawing on every frame. The paint and the
 * date text are fixed at construction. The content changes only through setWaterMartContent, which
 * requests a redraw. WaterUtil does the tiling, using the spacing fields here and a line offset
 * read from resources.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ListView;

import io.rong.imkit.io.rong.imkit.weaverwater.WaterUtil;
import io.rong.imkit.io.rong.imkit.weaverwater.Watermark;

import java.util.Calendar;

/**
 * ListView that paints a watermark (content and date) over its rows once isShowWaterMark is set.
 */
public class WaterMarkListView extends ListView {
    /**
     * Public field with no setter, so a change shows only on the next redraw.
     */
    public boolean isShowWaterMark;
    private String waterMarkContent = "";//水印内容
    private final TextPaint paint = new TextPaint();
    /**
     * Built once, so a view that lives past midnight keeps its original date. Month and day are
     * not zero-padded.
     */
    private final String time;
    /**
     * Passed to WaterUtil as the top offset, the row spacing and the gap between columns, in
     * pixels.
     */
    private int offsetTop = 30;
    private int lineOffice = 220;
    private int density_val = 180;

    public WaterMarkListView(Context context) {
        this(context, null);
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // An eight-digit color string is ARGB, so the first pair sets the text's partial
        // transparency.
        paint.setColor(Color.parseColor("#ddd8d8d8"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rc_conversation_item_data_size));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Null is stored as "", so the field is never null.
     */
    public void setWaterMartContent(String content) {
        waterMarkContent = content == null ? "" : content;
        // Requests a redraw so that dispatchDraw picks up the new text.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the watermark lands on top of the rows.
        super.dispatchDraw(canvas);
        // Empty content draws nothing, even when the flag is set.
        if (isShowWaterMark && waterMarkContent.length() > 0) {
            // A new Watermark is built on every draw. rotate is passed as true, so WaterUtil tilts
            // the text by -15 degrees around the view's center.
            WaterUtil.drawWater(canvas, paint, new Watermark(waterMarkContent, time), getWidth(), getHeight(), true,
                    offsetTop, lineOffice, density_val, getResources().getDimensionPixelSize(R.dimen.water_line_offset));
        }
    }
}
