// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// Limits detection to a region of the frame (the circle on screen).
package com.baidu.aip.face;

import android.graphics.RectF;

public class DetectRegionProcessor implements FaceProcessor {
    private RectF detectedRect;

    public void setDetectedRect(RectF rect) {
        detectedRect = rect == null ? null : new RectF(rect);
    }

    public RectF getDetectedRect() {
        return detectedRect;
    }
}
