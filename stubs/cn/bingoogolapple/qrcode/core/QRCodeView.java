// Stand-in for the camera scanner view of the BGAQRCode library (cn.bingoogolapple:bga-qrcode-core),
// which no registry serves. It holds the state the callers read (camera started, spotting, flashlight);
// startCamera opens the camera (android.hardware.Camera, no preview surface), and while spotting each
// preview frame goes to the decoder of the subclass (ZXingView: ZXing) on a worker thread; a text found
// reaches the Delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private boolean mCameraStarted;
    private boolean mSpotting;
    private boolean mScanRectShown;
    private boolean mFlashlightOpen;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                mCamera.startPreview();
            } catch (RuntimeException e) {
                mCamera = null;
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeOpenCameraError();
                }
                return;
            }
        }
        mCameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        mFlashlightOpen = false;
        mCameraStarted = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanRectShown = true;
    }

    public void hiddenScanRect() {
        mScanRectShown = false;
    }

    public void startSpot() {
        mSpotting = mCameraStarted;
        if (mSpotting) {
            if (mDecodeThread == null) {
                mDecodeThread = new HandlerThread("qrcode-decode");
                mDecodeThread.start();
            }
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mSpotting || data == null || mDecodeThread == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Handler(mDecodeThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String text = processData(data, size.width, size.height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onPostParseData(text);
                        } else if (mSpotting && mCamera != null) {
                            mCamera.setOneShotPreviewCallback(QRCodeView.this);
                        }
                    }
                });
            }
        });
    }

    /** The text of the code in one NV21 preview frame (landscape, as the camera gives it), or null. */
    protected abstract String processData(byte[] data, int width, int height);

    public void stopSpot() {
        mSpotting = false;
    }

    public void openFlashlight() {
        if (mCameraStarted) {
            mFlashlightOpen = true;
        }
    }

    public void closeFlashlight() {
        mFlashlightOpen = false;
    }

    public boolean getFlashlightState() {
        return mFlashlightOpen;
    }

    public boolean isCameraStarted() {
        return mCameraStarted;
    }

    public boolean isSpotting() {
        return mSpotting;
    }

    public boolean isScanRectShown() {
        return mScanRectShown;
    }

    public void onDestroy() {
        stopCamera();
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
        }
        mDelegate = null;
    }

    /**
     * A decoded text reaches the Delegate only while spotting, once, and spotting stops (the library
     * does the same).
     */
    protected void onPostParseData(String result) {
        if (!mSpotting || mDelegate == null || result == null) {
            return;
        }
        mSpotting = false;
        mDelegate.onScanQRCodeSuccess(result);
    }
}
