/*
 * Runs a camera liveness check. onCreate builds the views, loads the detector model and chooses
 * the action steps; onResume opens the camera, and once both the camera and the TextureView
 * surface exist, startPreview sends every preview frame to the Detector. Detector callbacks move
 * mCurStep through mIDetection.mDetectionSteps and update the prompt and face box; the last
 * success or any failure builds a LiveResult. finishWith returns it through setResult and closes
 * the screen, and subclasses may replace the layout and finishWith.
 */
package com.lorvalix.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalix.live.util.ConUtil;
import com.lorvalix.live.util.DialogUtil;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenesslib.FaceMask;
import com.megvii.livenesslib.util.ICamera;
import com.megvii.livenesslib.util.IDetection;
import com.megvii.livenesslib.util.Screen;
import com.megvii.livenesslib.util.SensorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活体检测界面：按顺序完成动作（眨眼、张嘴、摇头、点头），结果以 LiveResult（Intent 的
 * LiveResult.TAG）返回。code 为 LiveResult.RESULT_CODE_OK 时表示通过，images 为检测图片，
 * delta 为校验数据；失败时 code 为失败原因的字符串资源 id，msg 为其文字。
 * 可选参数：cameraId（0 后置，1 前置）、actionTypeList（LiveHelper.ActionType 的值）。
 */
public class LivenessActivity extends Activity implements Camera.PreviewCallback,
        Detector.DetectionListener, TextureView.SurfaceTextureListener {

    protected ICamera mICamera;
    protected Detector mDetector;
    protected IDetection mIDetection;
    protected DialogUtil mDialogUtil;
    protected FaceMask mFaceMask;
    protected TextView promptText;
    protected ProgressBar mProgressBar;
    protected TextureView camerapreview;
    private SensorUtil sensorUtil;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startPreview needs it
     * because the preview texture is unusable before that.
     */
    private boolean mHasSurface;
    /**
     * Index into mIDetection.mDetectionSteps of the action being checked, reset to 0 on each
     * startPreview.
     */
    private int mCurStep;
    /**
     * Lets finishWith deliver a result at most once per resume; cleared in onResume.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        Screen.initialize(this);
        sensorUtil = new SensorUtil(this);
        mDialogUtil = new DialogUtil(this);
        mICamera = new ICamera();
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.liveness_layout_rootRel);
        mIDetection = new IDetection(this, rootView);
        mFaceMask = (FaceMask) findViewById(R.id.liveness_layout_facemask);
        promptText = (TextView) findViewById(R.id.liveness_layout_promptText);
        mProgressBar = (ProgressBar) findViewById(R.id.liveness_layout_progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);
        camerapreview = (TextureView) findViewById(R.id.liveness_layout_textureview);
        camerapreview.setSurfaceTextureListener(this);
        View back = findViewById(R.id.ivBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mIDetection.viewsInit();
        // The detector is built with a detection timeout of 10000 ms, i.e. 10 s.
        DetectionConfig config = new DetectionConfig.Builder().setDetectionTimeout(10000).build();
        mDetector = new Detector(this, config);
        // readModel returns null when no model resource exists. On init failure the error dialog
        // is shown and onCreate returns before initSteps, so mDetectionSteps stays null and
        // startPreview never starts.
        if (!mDetector.init(this, ConUtil.readModel(this), "")) {
            mDialogUtil.showDialog(getString(R.string.lc_live_liveness_detection_failed));
            return;
        }
        initSteps();
        mIDetection.animationInit();
    }

    protected int getLayoutId() {
        return R.layout.lc_live_liveness_layout;
    }

    /**
     * 动作顺序：传入 actionTypeList 时按传入顺序，否则随机。
     */
    private void initSteps() {
        // The "actionTypeList" extra is matched against LiveHelper.ActionType values; unknown
        // values and NONE are dropped, and if nothing is left, the random default from
        // detectionTypeInit is used.
        ArrayList<Integer> list = getIntent().getIntegerArrayListExtra("actionTypeList");
        if (list == null || list.isEmpty()) {
            mIDetection.detectionTypeInit();
            return;
        }
        ArrayList<Detector.DetectionType> steps = new ArrayList<Detector.DetectionType>();
        for (Integer value : list) {
            // A null entry is looked up as 0, the same as any other value.
            Detector.DetectionType type = toDetectionType(value == null ? 0 : value);
            if (type != null) {
                steps.add(type);
            }
        }
        if (steps.isEmpty()) {
            mIDetection.detectionTypeInit();
        } else {
            mIDetection.mDetectionSteps = steps;
        }
    }

    private static Detector.DetectionType toDetectionType(int value) {
        for (LiveHelper.ActionType type : LiveHelper.ActionType.values()) {
            if (type.getValue() == value && type != LiveHelper.ActionType.NONE) {
                // The mapping goes by constant name, so each ActionType other than NONE needs a
                // Detector.DetectionType of the same name, or valueOf throws
                // IllegalArgumentException.
                return Detector.DetectionType.valueOf(type.name());
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        finished = false;
        // If the camera cannot be opened, the error dialog is shown and layout and preview are
        // skipped.
        Camera camera = mICamera.openCamera(this);
        if (camera == null) {
            mDialogUtil.showDialog(getString(R.string.lc_live_liveness_detection_failed));
            return;
        }
        // Preview and face mask get the same size, so the mask's face box, scaled by its own width
        // and height, lines up with the picture.
        RelativeLayout.LayoutParams params = mICamera.getLayoutParam();
        camerapreview.setLayoutParams(params);
        mFaceMask.setLayoutParams(params);
        mFaceMask.setFrontal(mICamera.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        startPreview();
    }

    private void startPreview() {
        // Called from both onResume and onSurfaceTextureAvailable; only the call that finds the
        // surface, an open camera and chosen steps all present starts the session.
        if (!mHasSurface || mICamera.mCamera == null || mIDetection.mDetectionSteps == null) {
            return;
        }
        mICamera.startPreview(camerapreview.getSurfaceTexture());
        mDetector.setDetectionListener(this);
        mICamera.actionDetect(this);
        // Every start restarts from the first step: counter and detector are reset, the detector
        // is switched to step 0, and its prompt is shown after a 10 ms delay.
        mCurStep = 0;
        mDetector.reset();
        mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
        mIDetection.changeType(mIDetection.mDetectionSteps.get(0), 10);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Example: a display angle of 90 from getCameraAngle sends 270 to the detector, and an
        // angle of 0 sends 360.
        mDetector.doDetection(data, size.width, size.height, 360 - mICamera.getCameraAngle(this));
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame detectionFrame) {
        // Example with three steps: passing index 0 or 1 returns the next type to check, and
        // passing index 2 makes mCurStep 3, which ends the session. The face box is cleared
        // between actions.
        mCurStep++;
        mFaceMask.setFaceInfo(null);
        if (mCurStep >= mIDetection.mDetectionSteps.size()) {
            mProgressBar.setVisibility(View.VISIBLE);
            onLivenessSuccess(mDetector.getFaceIDDataStruct());
            // Returned after the last step; the progress bar stays visible until the screen closes
            // or a subclass hides it.
            return Detector.DetectionType.DONE;
        }
        Detector.DetectionType next = mIDetection.mDetectionSteps.get(mCurStep);
        mIDetection.changeType(next, 10);
        return next;
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType failedType) {
        int resourceId;
        // Three failure kinds get their own message, and every other kind uses the general failure
        // text; the chosen string resource id also becomes result.code.
        switch (failedType) {
            case ACTIONBLEND:
                resourceId = R.string.lc_live_liveness_detection_failed_action_blend;
                break;
            case NOTVIDEO:
                resourceId = R.string.lc_live_liveness_detection_failed_not_video;
                break;
            case TIMEOUT:
                resourceId = R.string.lc_live_liveness_detection_failed_timeout;
                break;
            default:
                resourceId = R.string.lc_live_liveness_detection_failed;
                break;
        }
        LiveResult result = new LiveResult();
        result.code = resourceId;
        result.msg = getString(resourceId);
        onLivenessFailed(result);
    }

    @Override
    public void onFrameDetected(long remainTime, DetectionFrame detectionFrame) {
        // While the phone is not upright, only the orientation prompt is shown and the face box
        // keeps its last state.
        if (!sensorUtil.isVertical()) {
            promptText.setText(R.string.lc_live_meglive_phone_vertical);
            return;
        }
        // An empty prompt means a face was found; the mask is then redrawn from this frame, or
        // cleared when it has no face info.
        if (detectionFrame == null || detectionFrame.getFaceInfo() == null) {
            promptText.setText(R.string.lc_live_novalidframe);
        } else {
            promptText.setText("");
        }
        mFaceMask.setFaceInfo(detectionFrame);
    }

    /**
     * 活体检测通过：组装 LiveResult 返回。LivenessAndCheckActivity 在此基础上再做身份验证。
     */
    protected void onLivenessSuccess(FaceIDDataStruct data) {
        LiveResult result = new LiveResult();
        result.code = LiveResult.RESULT_CODE_OK;
        result.msg = getString(R.string.lc_live_verify_success);
        result.delta = data.delta;
        Map<String, byte[]> images = new HashMap<String, byte[]>();
        // Only byte[] values of the detector's image map are copied; entries of any other type are
        // skipped.
        for (Map.Entry<String, Object> entry : data.images.entrySet()) {
            if (entry.getValue() instanceof byte[]) {
                images.put(entry.getKey(), (byte[]) entry.getValue());
            }
        }
        result.images = images;
        finishWith(result);
    }

    protected void onLivenessFailed(LiveResult result) {
        finishWith(result);
    }

    protected void finishWith(LiveResult result) {
        // Failure and final success both lead here; the flag lets the first call win and ignores
        // later ones until the next onResume.
        if (finished) {
            return;
        }
        finished = true;
        Intent intent = new Intent();
        intent.putExtra(LiveResult.TAG, result);
        // RESULT_OK is used for both pass and failure, so callers must read the code of the
        // LiveResult extra to tell them apart.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface can become available before or after onResume opens the camera, so both try
        // to start the preview.
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mHasSurface = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is closed on every pause; onResume reopens it and, if the surface still
        // exists, restarts from the first step.
        mICamera.closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detector, dialog, step views and sensor are released here; the camera was already
        // closed in onPause.
        mDetector.release();
        mDialogUtil.onDestory();
        mIDetection.onDestroy();
        sensorUtil.release();
    }
}
