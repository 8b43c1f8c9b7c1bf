// Stand-in for the XCodeScanner library (cn.simonlee.xcodescanner, camera plus native ZBar decoder),
// which no registry serves.
// The camera is a device: a scanner only keeps the state the caller sets and tells its listener.
// openCamera() reports success at once with the preview size set (portrait, 90 degrees), or
// noCameraPermission() when the app lacks the CAMERA permission. No frame ever reaches the decoder.
package cn.simonlee.xcodescanner.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

public class OldCameraScanner implements CameraScanner {

    private CameraListener listener;
    private SurfaceTexture surfaceTexture;
    private int previewWidth;
    private int previewHeight;
    private final Rect frameRect = new Rect();
    private GraphicDecoder graphicDecoder;
    private boolean opened;
    private boolean flashOn;

    public OldCameraScanner(CameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void openCamera(Context context) {
        if (listener == null) {
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listener.noCameraPermission();
            return;
        }
        if (surfaceTexture == null) {
            listener.openCameraError();
            return;
        }
        opened = true;
        listener.openCameraSuccess(previewHeight, previewWidth, 90);
    }

    @Override
    public void closeCamera() {
        opened = false;
        flashOn = false;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setFrameRect(int left, int top, int right, int bottom) {
        frameRect.set(left, top, right, bottom);
    }

    @Override
    public void setGraphicDecoder(GraphicDecoder graphicDecoder) {
        this.graphicDecoder = graphicDecoder;
    }

    @Override
    public void openFlash() {
        flashOn = opened;
    }

    @Override
    public void closeFlash() {
        flashOn = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    @Override
    public void detach() {
        closeCamera();
        graphicDecoder = null;
        surfaceTexture = null;
        listener = null;
    }
}
