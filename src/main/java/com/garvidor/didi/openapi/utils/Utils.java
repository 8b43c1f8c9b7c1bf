/*
 * Converts dp to whole pixels using the context's display density.
 */
package com.garvidor.didi.openapi.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class Utils {

    private Utils() {
    }

    /**
     * dp转px, 四舍五入
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 1dp at density
        // 1.5 gives 1.5 + 0.5 = 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
