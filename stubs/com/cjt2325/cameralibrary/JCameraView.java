// Stand-in for the CameraView library (com.cjt2325.cameralibrary), which no registry serves.
// The camera is a device: this view shows no preview and captures nothing by itself. It keeps the
// settings the caller makes; onResume() reports onError() to the ErrorListener when the app lacks
// the CAMERA permission (or RECORD_AUDIO, through AudioPermissionError(), when video is on).
// What the camera sees is a picture handed to setCameraPicture (by a test or a run); capture() is the
// user's tap on the shutter: while resumed, it hands that picture to captureSuccess.
// Short video: what the camera records is a clip file handed to setCameraVideo; record() is the user
// holding the shutter: while resumed (and video is on), the clip is written into the save-video path
// as a new .mp4 and recordSuccess gets its path and the picture (if any) as first frame.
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

    private static android.graphics.Bitmap cameraPicture;

    /** The picture the camera stand-in sees; null: nothing (a tap then captures nothing). */
    public static void setCameraPicture(android.graphics.Bitmap picture) {
        cameraPicture = picture;
    }

    /** The shutter tap (photo), as the library's capture button does it. */
    public void capture() {
        if (resumed && cameraPicture != null && jCameraListener != null
                && features != BUTTON_STATE_ONLY_RECORDER) {
            jCameraListener.captureSuccess(cameraPicture.copy(cameraPicture.getConfig(), false));
        }
    }

    private static java.io.File cameraVideo;

    /** The clip the camera stand-in records; null: nothing (holding the shutter records nothing). */
    public static void setCameraVideo(java.io.File clip) {
        cameraVideo = clip;
    }

    /** Holding the shutter (video), as the library's capture button does it. */
    public void record() {
        if (!resumed || cameraVideo == null || jCameraListener == null || features == BUTTON_STATE_ONLY_CAPTURE
                || saveVideoPath == null) {
            return;
        }
        java.io.File dir = new java.io.File(saveVideoPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        java.io.File out = new java.io.File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try (java.io.InputStream in = new java.io.FileInputStream(cameraVideo);
             java.io.OutputStream os = new java.io.FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        } catch (java.io.IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        android.graphics.Bitmap first = cameraPicture == null ? null
                : cameraPicture.copy(cameraPicture.getConfig(), false);
        jCameraListener.recordSuccess(out.getAbsolutePath(), first);
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
