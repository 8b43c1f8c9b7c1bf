// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// Runs the tracker over the source's frames. The tracker is native and absent: start() runs and
// each poll reports "no face" (retCode 1, no FaceInfo) to the OnFaceDetectListener; no face is
// ever tracked, so OnTrackListener is never called.
package com.baidu.aip.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectManager {

    public interface OnFaceDetectListener {
        void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame);
    }

    private static final long POLL_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraImageSource imageSource;
    private OnFaceDetectListener onFaceDetectListener;
    private FaceFilter.OnTrackListener onTrackListener;
    private final List<FaceProcessor> preProcessors = new ArrayList<FaceProcessor>();
    private boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (onFaceDetectListener != null) {
                onFaceDetectListener.onDetectFace(1, null, null);
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public FaceDetectManager(Context context) {
    }

    public void setImageSource(CameraImageSource source) { imageSource = source; }
    public CameraImageSource getImageSource() { return imageSource; }
    public void setOnFaceDetectListener(OnFaceDetectListener listener) { onFaceDetectListener = listener; }
    public void setOnTrackListener(FaceFilter.OnTrackListener listener) { onTrackListener = listener; }

    public void addPreProcessor(FaceProcessor processor) {
        if (processor != null && !preProcessors.contains(processor)) {
            preProcessors.add(processor);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
    }

    public boolean isRunning() { return running; }
}
