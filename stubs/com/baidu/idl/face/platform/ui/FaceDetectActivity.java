// Stand-in for Baidu's face-platform SDK UI module (com.baidu.idl.face.platform.ui), which no
// registry serves. The SDK screen: a title bar and the camera preview, while the engine looks for a
// face. Camera and engine are a device here: the preview opens the front camera when there is one,
// and the engine finds no face, so after the detection time-out the screen reports
// DetectRemindCodeTimeout through onDetectCompletion, once, as the SDK does when no face shows up.
// A picture handed to the camera stand-in (setCameraPicture, e.g. by a test) is the frame the camera
// sees: the engine then takes it as the face and ends with OK, the picture as best crop and source image.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceDetectActivity extends Activity implements SurfaceHolder.Callback {

    /** Time the engine looks for a face before it gives up (ms). */
    public static final long DETECT_TIMEOUT = 15000;

    protected View mRootView;
    protected Camera mCamera;
    protected IDetectStrategy mIDetectStrategy;
    protected BroadcastReceiver mVolumeReceiver;
    protected boolean mIsCompletion = false;
    protected String mBmpStr;
    protected SurfaceView mSurfaceView;

    /** Time the engine takes on a frame that shows a face (ms). */
    public static final long DETECT_TIME = 1000;
    private static byte[] sCameraPicture;

    /** The picture (PNG/JPEG bytes) the camera stand-in delivers as its frames; null: an empty frame. */
    public static void setCameraPicture(byte[] picture) {
        sCameraPicture = picture;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFaceFound = new Runnable() {
        @Override
        public void run() {
            if (!mIsCompletion && sCameraPicture != null) {
                mHandler.removeCallbacks(mTimeout);
                HashMap<String, ImageInfo> crop = new HashMap<String, ImageInfo>();
                HashMap<String, ImageInfo> src = new HashMap<String, ImageInfo>();
                String base64 = android.util.Base64.encodeToString(sCameraPicture, android.util.Base64.NO_WRAP);
                crop.put("bestImage_0_95.0", new ImageInfo(base64));
                src.put("bestImage_0_95.0", new ImageInfo(base64));
                mBmpStr = base64;
                mIsCompletion = true;
                onEngineFace(crop, src);
            }
        }
    };
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mIsCompletion) {
                mIsCompletion = true;
                onEngineTimeout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(this).inflate(R.layout.bd_ocr_activity_face_detect, null);
        setContentView(mRootView);
        mSurfaceView = new SurfaceView(this);
        if (mRootView instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) mRootView).addView(mSurfaceView, 0);
        }
        mSurfaceView.getHolder().addCallback(this);
        mIDetectStrategy = new IDetectStrategy() {
            @Override
            public void reset() {
                mHandler.removeCallbacks(mTimeout);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    protected void startPreview() {
        if (mCamera == null) {
            try {
                int id = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        id = i;
                        break;
                    }
                }
                mCamera = Camera.open(id);
                if (mCamera != null) {
                    mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                mCamera = null;
            }
        }
        mIsCompletion = false;
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, DETECT_TIMEOUT);
        mHandler.removeCallbacks(mFaceFound);
        mHandler.postDelayed(mFaceFound, DETECT_TIME);
    }

    protected void stopPreview() {
        mHandler.removeCallbacks(mTimeout);
        mHandler.removeCallbacks(mFaceFound);
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception ignored) {
            }
            mCamera = null;
        }
    }

    void onEngineFace(HashMap<String, ImageInfo> crop, HashMap<String, ImageInfo> src) {
        onDetectCompletion(FaceStatusNewEnum.OK, "", crop, src);
    }

    void onEngineTimeout() {
        onDetectCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "检测超时",
                new HashMap<String, ImageInfo>(), new HashMap<String, ImageInfo>());
    }

    /**
     * Called when the engine ends a run: OK with the images taken, or the reason it failed.
     */
    public void onDetectCompletion(FaceStatusNewEnum status, String message,
                                   HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        stopPreview();
        super.onDestroy();
    }
}
