// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// Where the camera preview is shown, and how it is scaled.
package com.baidu.aip.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public enum ScaleType { FIT_WIDTH, FIT_HEIGHT, CROP_INSIDE }

    private ScaleType scaleType = ScaleType.CROP_INSIDE;
    private final TextureView textureView;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ScaleType type) { scaleType = type; requestLayout(); }
    public ScaleType getScaleType() { return scaleType; }
    public TextureView getTextureView() { return textureView; }
}
