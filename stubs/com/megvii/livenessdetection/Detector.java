// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// The detection engine is native code, absent here: this one takes frames and finds no face in
// them. Each frame is reported through onFrameDetected (with no FaceInfo) and a step that runs past
// the configured timeout fails with TIMEOUT, as the SDK does when no face shows up. init() needs
// the model bytes (an empty or missing model fails, as in the SDK).
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

public class Detector {

    public enum DetectionType {
        NONE, DONE, AIMLESS, BLINK, MOUTH, POS_PITCH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT,
        POS_PITCH_UP, POS_PITCH_DOWN
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, MASK, FACENOTCONTINUOUS, TOOMANYFACELOST, FACELOSTNOTCONTINUOUS,
        TOOMONOTONOUS, FACENOTFOUND
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame detectionFrame);

        void onDetectionFailed(DetectionFailedType failedType);

        void onFrameDetected(long remainTime, DetectionFrame detectionFrame);
    }

    private final DetectionConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private boolean initialized;
    private long stepStart;
    private final FaceIDDataStruct dataStruct = new FaceIDDataStruct();

    public Detector(Context context, DetectionConfig config) {
        this.config = config == null ? new DetectionConfig.Builder().build() : config;
    }

    public boolean init(Context context, byte[] model, String licence) {
        initialized = model != null && model.length > 0;
        return initialized;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        type = DetectionType.NONE;
        stepStart = 0;
        dataStruct.delta = "";
        dataStruct.images.clear();
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        stepStart = System.currentTimeMillis();
    }

    public DetectionType getCurDetectType() {
        return type;
    }

    /**
     * Looks at one NV21 frame. Returns false when the engine is not running a step.
     */
    public synchronized boolean doDetection(byte[] data, int width, int height, int rotation) {
        if (!initialized || type == DetectionType.NONE || type == DetectionType.DONE || listener == null) {
            return false;
        }
        final DetectionFrame frame = new DetectionFrame(data, width, height, rotation, null);
        final long remain = config.timeout - (System.currentTimeMillis() - stepStart);
        final DetectionListener l = listener;
        if (remain <= 0) {
            type = DetectionType.DONE;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDetectionFailed(DetectionFailedType.TIMEOUT);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onFrameDetected(remain, frame);
                }
            });
        }
        return true;
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        return dataStruct;
    }

    public void release() {
        initialized = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
