package chartlib.core.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

/**
 * Solid, dashed or dotted stroke.
 */
public enum LineStyle {
    SOLID, DASH, DOT;

    /** Sets the paint's path effect for this style. */
    public void applyTo(Paint paint) {
        PathEffect effect = null;
        float w = Math.max(1f, paint.getStrokeWidth());
        if (this == DASH) {
            effect = new DashPathEffect(new float[] { 6 * w, 4 * w }, 0);
        } else if (this == DOT) {
            effect = new DashPathEffect(new float[] { w, 2 * w }, 0);
        }
        paint.setPathEffect(effect);
    }
}
