// Stand-in for the camera scanner view of the BGAQRCode library (cn.bingoogolapple:bga-qrcode-core),
// which no registry serves. The camera is a device: this view holds the state the callers read
// (camera started, spotting, flashlight) and hands a decoded text to its Delegate; it opens no camera.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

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
        mCameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        mFlashlightOpen = false;
        mCameraStarted = false;
    }

    public void showScanRect() {
        mScanRectShown = true;
    }

    public void hiddenScanRect() {
        mScanRectShown = false;
    }

    public void startSpot() {
        mSpotting = mCameraStarted;
    }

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
        mDelegate = null;
    }

    /**
     * Decodes one frame's text as the library's decoder would hand it over; reaches the Delegate
     * only while spotting, once, and stops spotting (the library does the same).
     */
    protected void onPostParseData(String result) {
        if (!mSpotting || mDelegate == null || result == null) {
            return;
        }
        mSpotting = false;
        mDelegate.onScanQRCodeSuccess(result);
    }
}
