// Stand-in for the CameraView library (com.cjt2325.cameralibrary), which no registry serves.
// The camera is a device: this view shows no preview and captures nothing by itself. It keeps the
// settings the caller makes; onResume() reports onError() to the ErrorListener when the app lacks
// the CAMERA permission (or RECORD_AUDIO, through AudioPermissionError(), when video is on).
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    private String saveVideoPath;
    private int features = BUTTON_STATE_BOTH;
    private int mediaQuality;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private boolean resumed;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public void setFeatures(int state) {
        features = state;
    }

    public int getFeatures() {
        return features;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public JCameraListener getJCameraListener() {
        return jCameraListener;
    }

    public void onResume() {
        resumed = true;
        Context context = getContext();
        if (errorListener == null) {
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errorListener.onError();
        } else if (features != BUTTON_STATE_ONLY_CAPTURE
                && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            errorListener.AudioPermissionError();
        }
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
