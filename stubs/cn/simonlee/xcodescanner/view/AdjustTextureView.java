// Stand-in for the XCodeScanner library (cn.simonlee.xcodescanner, camera plus native ZBar decoder),
// which no registry serves.
// A TextureView that turns the camera frame to fit the view.
package cn.simonlee.xcodescanner.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdjustTextureView extends TextureView {

    public AdjustTextureView(Context context) {
        super(context);
    }

    public AdjustTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the frame (frameWidth x frameHeight, turned by frameDegree) to cover the view
     * without distortion.
     */
    public void setImageFrameMatrix(int frameWidth, int frameHeight, int frameDegree) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (frameWidth <= 0 || frameHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        boolean turned = frameDegree % 180 != 0;
        float imageWidth = turned ? frameHeight : frameWidth;
        float imageHeight = turned ? frameWidth : frameHeight;
        float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(imageWidth * scale / viewWidth, imageHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
