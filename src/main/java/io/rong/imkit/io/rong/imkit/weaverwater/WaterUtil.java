package io.rong.imkit.io.rong.imkit.weaverwater;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 水印绘制: tiles the watermark's lines over the whole view, in rows lineOffice apart and columns density_val
 * apart, every other row shifted by half a column, the text turned by -15 degrees when rotate is set.
 */
public class WaterUtil {

    public static void drawWater(Canvas canvas, Paint paint, Watermark watermark, int width, int height, boolean rotate,
                                 int offsetTop, int lineOffice, int density_val, int water_line_offset) {
        if (canvas == null || watermark == null || watermark.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        String[] lines = watermark.getLines();
        float textWidth = 0;
        for (String l : lines) {
            if (l != null) {
                textWidth = Math.max(textWidth, paint.measureText(l));
            }
        }
        float lineHeight = paint.getTextSize() + Math.max(water_line_offset, 0);
        int columnStep = (int) Math.max(textWidth + density_val, 1);
        int rowStep = Math.max(lineOffice, 1);
        canvas.save();
        if (rotate) {
            canvas.rotate(-15, width / 2f, height / 2f);
        }
        int row = 0;
        // The rotated tiles must also cover the corners, so the grid reaches beyond the view.
        for (int y = offsetTop - height / 2; y < height * 3 / 2; y += rowStep, row++) {
            int shift = (row % 2 == 0) ? 0 : columnStep / 2;
            for (int x = -width / 2 - shift; x < width * 3 / 2; x += columnStep) {
                float ly = y;
                for (String l : lines) {
                    if (l != null) {
                        canvas.drawText(l, x, ly, paint);
                    }
                    ly += lineHeight;
                }
            }
        }
        canvas.restore();
    }
}
