/*
 * Runs a face capture screen: the camera preview feeds frames to a liveness Detector, whose
 * per-frame callback checks the phone is upright, screens eye and mouth occlusion, and asks a
 * FaceQualityManager for quality errors, turning the first error into a throttled prompt. The
 * first frame with no quality errors stops the preview, saves a cropped image to the cache
 * directory and shows a bar to retake or upload it. When the detector reports every action step
 * passed, the best and environment images are saved and uploaded, then sent with the detector's
 * delta for analysis while a wave view animates progress. Results go back to the caller as an
 * isSuccess extra.
 */
package com.megvii.livenesslib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.WaveView;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.megvii.livenessdetection.Detector.DetectionListener;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.FaceQualityManager.FaceQualityErrorType;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.lorvalix.live.util.ConUtil;
import com.lorvalix.live.util.DialogUtil;
import com.lorvalix.live.util.FaceQualityUtil;
import com.megvii.livenesslib.util.ICamera;
import com.megvii.livenesslib.util.IDetection;
import com.megvii.livenesslib.util.IFile;
import com.megvii.livenesslib.util.Screen;
import com.megvii.livenesslib.util.SensorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own preview callback, detector listener, texture listener and close-button
 * click handler, so all of these callbacks share the fields below.
 */
public class CollectionLivenessActivity extends BaseFaceActivity implements Camera.PreviewCallback,DetectionListener, SurfaceTextureListener, OnClickListener  {
	private ICamera mICamera;
	private Detector mDetector;
	private Handler mainHandler;
	/**
	 * Index into mIDetection.mDetectionSteps. onDetectionSuccess raises it by one, and once it
	 * reaches the list size the session counts as passed.
	 */
	private int mCurStep = 0;
	private boolean mHasSurface = false;
    private DialogUtil mDialogUtil;
	private IFile mIFile;
	/**
	 * Throttle for prompt text. faceOcclusion raises it once per upright frame, and a prompt is
	 * written only when it exceeds 10, after which it goes back to 0. A message can therefore
	 * change at most once every 11 frames.
	 */
	private int mFailFrame = 0;
	private RelativeLayout rootView;
    private FaceMask mFaceMask;
    private IDetection mIDetection;
    private TextView promptText;
	private TextureView camerapreview;
	private ProgressBar mProgressBar;
    private LinearLayout timeOutLinear;
    private TextView timeOutText;
    private boolean isHandleStart;
    private View headViewLinear;
    private SensorUtil sensorUtil;
    /**
     * Failure counts arrive in the launching intent (default 0) and are sent back in the result,
     * so the caller carries them across launches.
     */
    private int vertifyFailedCount;
    private int liveFailedCount;
    private TextView loading;
	private WaveView waveView;
	private AnimatorSet mAnimatorSet;
	private View loading_layout;
	/**
	 * Paths of the best and environment images written by onDetectionSuccess. Both upload
	 * callbacks in handleResult delete them.
	 */
	String filePath = "";
	String env_filePath = "";
	/**
	 * Current wave water level, starting at 0.2. The progress handler only ever raises it, up to
	 * 1.0.
	 */
	float degress = 0.2f;
    private TextView person_msg;
    /**
     * Set from openCamera in onResume and cleared in onPause. faceInfoChecker and handleResult
     * call stopPreview on it.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_collection_layout);
        faceQualityUtil = new FaceQualityUtil();
		// The loop stops at the first front-facing camera. If it runs out, i equals the camera
		// count: the flag turns false and a toast is shown. An exception while scanning leaves the
		// flag true.
		try{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int i = 0;
			for (; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					break;
				}
			}
			if (i == Camera.getNumberOfCameras()) {
				hasFontCammer = false;
				ActivityUtil.DisplayToast(this, getString(R.string.open_cammer_failed));
			}
		}catch (Exception e){
			e.printStackTrace();
			hasFontCammer = true;
		}
        //初始化控件
		init();
        initData();
    }

	@Override
	public void onClick(View v) {
		// The dialog is built once and reused. The same field is also built in onKeyDown, so the
		// buttons of whichever method builds it first stay in place for both.
		if (dialog == null) {
			dialog = new AlertDialog(this);
			dialog.builder();
			dialog.setMsg(getString(R.string.quit_face_collection));
			dialog.setTitle(getString(R.string.tip));
			dialog.setCancelable(false);
			dialog.setNegativeButton(getString(R.string.update_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			dialog.setPositiveButton(getString(R.string.sure), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// loginOut is taken only when config exists and all three flags are set.
					// Otherwise the caller gets RESULT_OK with isSuccess false.
					if (Constants.config!=null&&Constants.config.shouldFaceVertify&&Constants.config.forceopen&&Constants.config.faceStatusEdit){
						loginOut();
					}else {
						Intent intent=new Intent();
						intent.putExtra("isSuccess",false);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
			});
		}
		dialog.show();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		person_msg = (TextView) findViewById(R.id.person_msg);
		try{
			// With subcom and dept both non-empty, the label reads subcom/dept/lastname. Otherwise
			// the first two are joined with no separator, e.g. subcom "A" and dept "" give
			// "A/lastname". An exception, such as a missing contactItem, is caught, and the label
			// keeps its layout text.
			if (StringUtil.isNotEmpty(Constants.contactItem.subcom)&&StringUtil.isNotEmpty(Constants.contactItem.dept)){
				person_msg.setText(Constants.contactItem.subcom + "/" + Constants.contactItem.dept + "/" + Constants.contactItem.lastname);
			}else{
				person_msg.setText(Constants.contactItem.subcom + Constants.contactItem.dept+ "/" + Constants.contactItem.lastname);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		collection_bottom = findViewById(R.id.collection_bottom);
		re_collection = findViewById(R.id.re_collection);
		re_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retake: clearing hasCollectionImage lets faceInfoChecker capture again. The bar
				// is hidden and the preview restarts on the same texture. actionDetect is called
				// again because faceInfoChecker stopped the preview.
				try {
					promptText.setText("");
					hasCollectionImage = false;
					collection_bottom.setVisibility(View.GONE);
					mICamera.startPreview(camerapreview
							.getSurfaceTexture());
					mICamera.actionDetect(CollectionLivenessActivity.this);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		complete_text = findViewById(R.id.complete_text);
		complete_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload runs in the background through EMobileTask. The callable returns true
				// only when result.status equals "1". Any exception inside is swallowed and gives
				// false, and the finally block deletes the captured file whatever the outcome.
				promptText.setText(R.string.uploading_face);
				EMobileTask.doAsync(CollectionLivenessActivity.this, null, getString(R.string.uploading), new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try {
							//请求参数设置
							CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
								}
							});
							JSONObject jsonObject = EMobileHttpClientData.collectionFace(collectionFilePath, customMultipartEntity);
							JSONObject json = jsonObject.getJSONObject("result");
							String status = ActivityUtil.getDataFromJson(json, "status");
							// Comparing from the literal side means a null status simply counts as
							// failure.
							if ("1".equals(status)) {
								return true;
							}
						}catch (Exception e){
						}finally {
							try {
								new File(collectionFilePath).delete();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						return false;
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						if (result){
							promptText.setText(R.string.upload_success);
							ActivityUtil.DisplayToast(CollectionLivenessActivity.this, getString(R.string.upload_success));
							finish();
						}else {
							promptText.setText(R.string.upload_failure);
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {
						// Reached only for errors the task itself reports, since the callable
						// catches its own exceptions.
						promptText.setText(R.string.upload_failure);
						ExceptionWorkAndToast.ExceptionToast(CollectionLivenessActivity.this, result);
					}
				},false,true);
			}
		});

        Intent intent=getIntent();
        // Both counts default to 0 when the caller did not send them.
        vertifyFailedCount=intent.getIntExtra("vertifyFailedCount",0);
        liveFailedCount=intent.getIntExtra("liveFailedCount",0);

        loading_layout = findViewById(R.id.loading_layout);
        loading = (TextView) findViewById(R.id.loading);
        waveView = (WaveView) findViewById(R.id.waveView);

        List<Animator> animators = new ArrayList<Animator>();


        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                waveView, "waveShiftRatio", 0f, 1f);
        // The wave shift goes from 0 to 1 every 1000 ms and repeats forever. The linear
        // interpolator keeps the wave moving at a steady speed.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);


        // animatorSet
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
		waveView.setShowWave(true);
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
        //关闭按钮初始化
		if (Constants.config != null && Constants.config.collectionFaceHideBack){
			findViewById(R.id.close).setVisibility(View.INVISIBLE);
		}else {
			findViewById(R.id.close).setOnClickListener(this);
		}
		/**
		 * 加速传感器对象初始化
		 */
		sensorUtil = new SensorUtil(this);
		//获取屏幕大小
		Screen.initialize(this);
        // session:用于标注本次活体检测的序列号，可根据需要进行人工查错
        mSession = ConUtil.getFormatterTime(System.currentTimeMillis());
        // onPause clears every runnable posted to this handler.
        mainHandler = new Handler();
        mIFile = new IFile();
        mDialogUtil = new DialogUtil(this);
        rootView = (RelativeLayout) findViewById(R.id.liveness_layout_rootRel);
        mIDetection = new IDetection(this, rootView);
        mFaceMask = (FaceMask) findViewById(R.id.liveness_layout_facemask);

        mICamera = new ICamera();

        promptText = (TextView) findViewById(R.id.liveness_layout_promptText);
        camerapreview = (TextureView) findViewById(R.id.liveness_layout_textureview);
        // The preview starts only once onSurfaceTextureAvailable fires for this view.
        camerapreview.setSurfaceTextureListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.liveness_layout_progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);

        headViewLinear = findViewById(R.id.liveness_layout_bottom_tips_head);
        headViewLinear.setVisibility(View.VISIBLE);
        timeOutLinear = (LinearLayout) findViewById(R.id.detection_step_timeoutLinear);
        timeOutText = (TextView) findViewById(R.id.detection_step_timeout);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so default back handling never closes this screen. Quitting
		// goes through the confirmation dialog only.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Constants.config != null && Constants.config.collectionFaceHideBack) {

			}else {
				if (dialog == null) {
					dialog = new AlertDialog(this);
					dialog.builder();
					dialog.setMsg(getString(R.string.quit_face_collection));
					dialog.setTitle(getString(R.string.tip));
					dialog.setCancelable(false);
					dialog.setNegativeButton(getString(R.string.update_cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					dialog.setPositiveButton(getString(R.string.sure), new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.putExtra("isSuccess",false);
							setResult(RESULT_OK,intent);
							finish();
						}
					});
				}
				dialog.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean canUseStatueBar() {
		return false;
	}

	/**
	 * 释放摄像头资源
	 */
	private void freeCameraResource() {
		try {
			if (null != mCamera){
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
     * 活体检测的入口
     */
    private void initData() {
        mIDetection.viewsInit();
        // Detection timeout set to 20000 ms.
        DetectionConfig config = new DetectionConfig.Builder().setDetectionTimeout(20000).build();
        
        mDetector = new Detector(CollectionLivenessActivity.this, config);
        // If model loading fails, a dialog is shown, but setup continues with the same detector.
        if (!mDetector.init(CollectionLivenessActivity.this, ConUtil.readModel(CollectionLivenessActivity.this), "")) {
            mDialogUtil.showDialog(getString(R.string.check_failed));
        }
        // animationInit runs on a worker thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIDetection.animationInit();
            }
        }).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		isHandleStart = false;
		//打开摄像头
		mCamera = mICamera.openCamera(CollectionLivenessActivity.this);
		if (mCamera != null) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				if (hasFontCammer) {
					Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
				} else {
					Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
				}
				// The face mask is told whether the camera info reports a front-facing camera.
				mFaceMask.setFrontal(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

				// Preview and mask get the same layout params, so the overlay lines up with the
				// image.
				RelativeLayout.LayoutParams params = mICamera.getLayoutParam();
				camerapreview.setLayoutParams(params);
				mFaceMask.setLayoutParams(params);
				// 创建人脸质量判断器
				mFaceQualityManager = new FaceQualityManager(0.5f, 0.5f);
				mFaceQualityManager.faceMaxSizeRatioThreshold = 0.5f;
				mIDetection.mCurShowIndex = -1;

				// The preview height is kept for faceQualityUtil.getBestImage when cropping the
				// captured face.
				cammerHeight = params.height;
		}else {
			mDialogUtil.showDialog(getString(R.string.open_cammer_failed));
		}
    }

	/**
     * 检测开始处理
     */
    private void handleStart() {
        if (isHandleStart) {
            return;
        }
        isHandleStart = true;
        Animation leftAnimation = AnimationUtils.loadAnimation(this, R.anim.liveness_rightin);
        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.liveness_leftout);
        headViewLinear.startAnimation(rightAnimation);
        mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
        mIDetection.mAnimViews[0].startAnimation(leftAnimation);
        rightAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                timeOutLinear.setVisibility(View.VISIBLE);
            }
        });
        mainHandler.post(mTimeoutRunnable);
        try {
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("imgs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDetecteSession() {
        if (mICamera.mCamera == null) {
            return;
        }
        mProgressBar.setVisibility(View.INVISIBLE);

        mIDetection.detectionTypeInit();
        mCurStep = 0;
        mDetector.reset();
        mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
    }

	private JSONObject jsonObject;
	/**
	 * Formatted timestamp from init, used as the failure-log key.
	 */
	private String mSession;

	@Override
	public void onPreviewFrame(byte[] imageData, Camera camera) {
		// The preview size is read on every frame. Rotation is 360 minus the camera angle for the
		// front camera and 180 minus it otherwise: an angle of 90 gives 270 for front and 90 for
		// back.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (hasFontCammer) {
			mDetector.doDetection(imageData, size.width, size.height, 360 - mICamera.getCameraAngle(this));
		} else {
			mDetector.doDetection(imageData, size.width, size.height, 180 - mICamera.getCameraAngle(this));
		}
	}

	private void getEnvFile() {
		byte[] imageEnv;
		try {
			FaceIDDataStruct data = mDetector.getFaceIDDataStruct();
			HashMap<String, Object> images = (HashMap<String, Object>) data.images;
			imageEnv = (byte[]) images.get("image_env");
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}

		try {
			String postfix = "_image_env.png";
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			long time = System.currentTimeMillis();
			String fileName = "crash-" + dateFormat.format(new Date()) + "-" + time + postfix;
			String mResolver = getFaceImageDir();
			env_filePath = mResolver + fileName;
			File path = new File(mResolver);
			if (!path.exists()) {
				path.mkdirs();
			}
			FileOutputStream outStream = new FileOutputStream(env_filePath);
			outStream.write(imageEnv);
			outStream.close();
		} catch (Exception e) {
		}

	}

	private String getFaceImageDir() {
		// Path under the app cache directory ending in a separator, so file names are appended
		// directly, e.g. <cache>/rlsb/ plus the file name.
		return getCacheDir().getPath() + File.separator + "rlsb" + File.separator;
	}

    /**
     * Detector delta from the last success, sent with both upload keys to faceanalyse.
     */
    private String delta = "";

	@Override
	public DetectionType onDetectionSuccess(DetectionFrame detectionFrame) {
        FaceIDDataStruct data = mDetector.getFaceIDDataStruct();
        HashMap<String, Object> images = (HashMap<String, Object>) data.images;
        delta = data.delta;
        byte[] imageBestData = (byte[]) images.get("image_best");
		try {
			String postfix = ".png";
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			long time = System.currentTimeMillis();
			// Names take the form crash-, then the yyyy-MM-dd-HH-mm-ss time, a dash, the epoch
			// millis and the suffix. The environment image uses the _image_env.png suffix, so both
			// files stay distinct even within the same millisecond.
			String fileName = "crash-" + dateFormat.format(new Date()) + "-" + time + postfix;
			String mResolver = getFaceImageDir();
			filePath = mResolver + fileName;
			File path = new File(mResolver);
			if (!path.exists()) {
				path.mkdirs();
			}
			FileOutputStream outStream = new FileOutputStream(filePath);
			outStream.write(imageBestData);
			outStream.close();
		} catch (Exception e) {
		}

		byte[] imageEnvData =null;
		try {
			imageEnvData = (byte[]) images.get("image_env");

			try {
				String postfix = "_image_env.png";
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				long time = System.currentTimeMillis();
				String fileName = "crash-" + dateFormat.format(new Date()) + "-" + time + postfix;
				String mResolver = getFaceImageDir();
				env_filePath = mResolver + fileName;
				File path = new File(mResolver);
				if (!path.exists()) {
					path.mkdirs();
				}
				FileOutputStream outStream = new FileOutputStream(env_filePath);
				outStream.write(imageEnvData);
				outStream.close();
			} catch (Exception e) {
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		mCurStep++;
		// The face info is cleared so the mask drops the previous step's face before the next step
		// begins.
		mFaceMask.setFaceInfo(null);
		// After the last step, handleResult starts verification. Otherwise the prompt switches to
		// the next step with an interval of 10.
		if (mCurStep >= mIDetection.mDetectionSteps.size()) {
			mProgressBar.setVisibility(View.INVISIBLE);
			// change ui
			handleResult(R.string.verify_success, true);
		} else {
			changeType(mIDetection.mDetectionSteps.get(mCurStep), 10);
		}

		// The returned type sets what the detector checks next: DONE after the last step,
		// otherwise the step just shown.
		return (mCurStep >= mIDetection.mDetectionSteps.size()) ? DetectionType.DONE : mIDetection.mDetectionSteps.get(mCurStep);
	}

    @Override
    public void onDetectionFailed(final DetectionFailedType failedType) {
        // The failure name is logged under mSession on a worker thread, so file I/O stays off this
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIFile.saveLog(mSession, failedType.name());
            }
        }).start();
        int resourceId = 0;
        switch (failedType) {
        case ACTIONBLEND: // 动作不连贯
            resourceId = R.string.liveness_detection_failed_action_blend;
            break;
        case NOTVIDEO: // 不是相机拿到的数据
            resourceId = R.string.liveness_detection_failed_not_video;
            break;
        case TIMEOUT: // 检测超时
            resourceId = R.string.liveness_detection_failed_timeout;
            break;
        // Every failure type not listed gets the generic message.
        default:
            resourceId = R.string.liveness_detection_failed;
            break;
        }
        // Every failure ends the screen through handleResult with success false.
        handleResult(resourceId, false);
    }

    //每帧检测回调
    @Override
    public void onFrameDetected(long remainTime, DetectionFrame detectionFrame) {
		//判定当前手机是否为竖屏
		if(sensorUtil.isVertical()){
			//判断人脸状态
			faceOcclusion(detectionFrame);
			//显示剩余时间
			handleNotPass(remainTime);
			// The mask draws the current frame's face after the checks and the countdown update.
			mFaceMask.setFaceInfo(detectionFrame);
		}else {
			promptText.setText(R.string.hold_phone);
		}
    }
	private FaceQualityManager mFaceQualityManager;
	/**
	 * Occlusion is checked before quality. A score above 0.5 on either eye, or on the mouth,
	 * returns early, so that frame never reaches the quality manager. For example,
	 * eyeLeftOcclusion 0.7 shows the eye prompt once the counter passes 10.
	 */
	private void faceOcclusion(DetectionFrame detectionFrame) {
		mFailFrame++;
		if (detectionFrame != null) {
			FaceInfo faceInfo = detectionFrame.getFaceInfo();
			if(faceInfo!=null){
				if (faceInfo.eyeLeftOcclusion>0.5 || faceInfo.eyeRightOcclusion>0.5){
					//眼睛有遮挡
					if(mFailFrame > 10) {
						mFailFrame = 0;
						promptText.setText(R.string.cover_with_out_hand);
					}
					return;
				}
				if (faceInfo.mouthOcclusion>0.5){
					//嘴有遮挡
					if(mFailFrame > 10) {
						mFailFrame = 0;
						promptText.setText(R.string.cover_with_out_mouse);
					}
					return;
				}
			}
		}
		// feedFrame runs even when the frame or its face info is null, and its error list drives
		// faceInfoChecker.
		faceInfoChecker(mFaceQualityManager.feedFrame(detectionFrame), detectionFrame);
	}

	public void faceInfoChecker(List<FaceQualityErrorType> errorTypes, DetectionFrame detectionFrame) {
		// A null or empty error list means the face passed. Capture happens only once until the
		// retake button clears hasCollectionImage.
		if ((errorTypes == null) || (errorTypes.size() == 0)) {
			//到证件照采集界面
			if (!hasCollectionImage){
				hasCollectionImage = true;
				// Stopping the preview halts frame delivery, so detection pauses while the user
				// chooses retake or upload.
				mCamera.stopPreview();
				collection_bottom.setVisibility(View.VISIBLE);
				try {
					faceQualityUtil.faceQuality(detectionFrame);
					//裁剪图片
					faceQualityUtil.getBestImage(cammerHeight);
					byte[] collectionImage = faceQualityUtil.dataFull;

					String postfix = "_image_env.png";
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					long time = System.currentTimeMillis();
					String fileName = "crash-" + dateFormat.format(new Date()) + "-" + time + postfix;
					String mResolver = getFaceImageDir();
					collectionFilePath = mResolver + fileName;
					File path = new File(mResolver);
					if (!path.exists()) {
						path.mkdirs();
					}
					FileOutputStream outStream = new FileOutputStream(collectionFilePath);
					outStream.write(collectionImage);
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            return;
        }
		String promptMessage = "";
		// Only the first error drives the prompt. Three position errors share one message, and a
		// type not listed leaves the message empty.
		FaceQualityErrorType mainQualityErrorType = errorTypes.get(0);
		if (mainQualityErrorType == FaceQualityErrorType.FACE_NOT_FOUND) {
			promptMessage = getString(R.string.see_your_face);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_POS_DEVIATED) {
			promptMessage = getString(R.string.see_your_face);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_NONINTEGRITY) {
			promptMessage = getString(R.string.see_your_face);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_TOO_DARK) {
			promptMessage = getString(R.string.lighter);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_TOO_BRIGHT) {
			promptMessage = getString(R.string.dark);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_TOO_SMALL) {
			promptMessage = getString(R.string.closer);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_TOO_LARGE) {
			promptMessage = getString(R.string.away);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_TOO_BLURRY) {
			promptMessage = getString(R.string.Backlight);
		} else if (mainQualityErrorType == FaceQualityErrorType.FACE_OUT_OF_RECT) {
			promptMessage = getString(R.string.center);
		}
		// Uses the same counter as the occlusion prompts, so all prompt kinds share one throttle.
		if(mFailFrame > 10) {
			mFailFrame = 0;
			promptText.setText(promptMessage);
		}
	}

	/**
	 * On failure, liveFailedCount is raised and returned with isSuccess false, and the screen
	 * finishes. A toast appears only once the count exceeds 3, e.g. on the call where the incoming
	 * count was 3. On success, the preview stops, the wave shows at level 0.2, and verification
	 * runs in the background.
	 */
	private void handleResult(int resourceId, boolean success) {
        final String msg = getResources().getString(resourceId);
		if (!success){
			Intent intent=new Intent();
			intent.putExtra("liveFailedCount",++liveFailedCount);
			intent.putExtra("isSuccess",false);
			setResult(RESULT_OK,intent);
			finish();
			if (liveFailedCount>3){
				ActivityUtil.DisplayToast(CollectionLivenessActivity.this,msg);
			}
        } else {
			mCamera.stopPreview();
			waveView.setVisibility(View.VISIBLE);
			waveView.setWaterLevelRatio(degress);
			loading_layout.setVisibility(View.VISIBLE);
			loading.setText(R.string.in_verification);
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Message 101 shows lastname (or nothing) before the welcome text. Any other
					// message carries a ratio string. An unparsable string becomes 0, which is
					// below 0.2 and ignored. A value such as "0.35" is accepted only if it lies
					// between the current level and 1.0, so the wave never goes down.
					if (msg.what == 101) {
						String pformat = (Constants.contactItem != null && !StringUtil.isEmpty(Constants.contactItem.lastname)) ? Constants.contactItem.lastname : "";
						String s = pformat + " " + getString(R.string.welcome_back);
						loading.setText(s);
					} else {
						String promt = msg.obj.toString();
						float tx = NumberUtils.toFloat(promt, 0.0f);
						if (tx >= degress && tx <= 1.0f)
						{
							degress = tx;
							waveView.setWaterLevelRatio(degress);
						}
					}
				}
			};
			// The callable returns an empty string on success, or otherwise the message to show.
			// The environment image is uploaded first, then the best image, and each upload
			// response gives the uploadKey of its first upload entry.
			EMobileTask.doAsync(CollectionLivenessActivity.this, null, null, new Callable<String>() {
				@Override
				public String call() throws Exception {
					//获取uploadkey
					String uploadKeyEnv = "", uploadKeyFile = "";
					CustomMultipartEntity customMultipartEntityenv = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
					CustomMultipartEntity customMultipartEntitybest = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
					try {
						uploadKeyEnv = ActivityUtil.getDataFromJson(EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), env_filePath, CollectionLivenessActivity.this, customMultipartEntityenv).getJSONArray("upload").getJSONObject(0), "uploadKey");
						uploadKeyFile = ActivityUtil.getDataFromJson(EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), filePath, CollectionLivenessActivity.this, customMultipartEntitybest).getJSONArray("upload").getJSONObject(0), "uploadKey");
					}catch (Exception e){
						e.printStackTrace();
						// Setting the count to 2 makes the result callback show the upload-failure
						// toast, since it toasts when the count exceeds 1.
						vertifyFailedCount = 2;
						return getString(R.string.image_upload_failure);
					}
					try {
						// Empty keys fail without touching vertifyFailedCount.
						if (StringUtil.isEmpty(uploadKeyFile) || StringUtil.isEmpty(uploadKeyEnv)){
							return getString(R.string.image_upload_failure);
						}
						//配置传递参数
						JSONObject jsonObject = EMobileHttpClient.getInstance(CollectionLivenessActivity.this).postAndGetJson(
								Constants.serverAdd + "?method=faceanalyse",
								new BasicNameValuePair("uploadKey", uploadKeyFile),
								new BasicNameValuePair("uploadKeyEnv", uploadKeyEnv),
								new BasicNameValuePair("delta", delta));
						if (jsonObject == null) {
							return getString(R.string.failed_to_get_data_form_server);
						}
						if (jsonObject != null && jsonObject.has("result")){
							JSONObject json = jsonObject.getJSONObject("result");
							String status = ActivityUtil.getDataFromJson(json, "status");
							// A status other than "1" counts one verification failure and returns
							// the server description, or a default when it is empty.
							if (!"1".equals(status)){
								vertifyFailedCount++;
								String description = ActivityUtil.getDataFromJson(json, "description");
								return StringUtil.isEmpty(description)?getString(R.string.face_verification_failed):description;
							}else{
								// Animates the wave from 0.2 in 0.01 steps with an 8 ms sleep
								// between them, about 80 messages and roughly 0.65 s. A last value
								// slightly above 1.0 from float drift is rejected by the handler.
								float pro = 0.2f;
								while (pro <= 1.0f)
								{
									pro += 0.01;
									Message msge = new Message();
									msge.what = 100;
									msge.obj = pro + "";
									handler.sendMessage(msge);
									Thread.sleep(8);
								}
								Message msgee = new Message();
								msgee.what = 101;
								handler.sendMessage(msgee);
								// The 600 ms pause keeps the welcome text visible before the
								// callback finishes the screen.
								Thread.sleep(600);
								return "";
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						// Rethrown exceptions reach the exception callback below, which finishes
						// without setting a result.
						throw e;
					}
					// Reached when the response has no result key.
					return getString(R.string.face_verification_failed);
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String result) {
					try {
						// Both image files are deleted before the result is built, whether
						// verification passed or not.
						new File(filePath).delete();
					}catch (Exception e){
						e.printStackTrace();
					}
					try {
						new File(env_filePath).delete();
					}catch (Exception e){
						e.printStackTrace();
					}
					Intent intent=new Intent();
					if ("".equals(result)){
						intent.putExtra("isSuccess",true);
					}else {
						intent.putExtra("isSuccess",false);
						intent.putExtra("vertifyFailedCount",vertifyFailedCount);
						// The message shows as a toast only when the count exceeds 1, e.g. after
						// an upload exception set it to 2.
						if (vertifyFailedCount>1){
							ActivityUtil.DisplayToast(CollectionLivenessActivity.this,result);
						}
					}
					setResult(RESULT_OK,intent);
					finish();
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception result) {
					try {
						new File(filePath).delete();
					}catch (Exception e){
						e.printStackTrace();
					}
					try {
						new File(env_filePath).delete();
					}catch (Exception e){
						e.printStackTrace();
					}
					ExceptionWorkAndToast.ExceptionToast(CollectionLivenessActivity.this, result);
					finish();
				}
			});
        }
    }

	public void changeType(DetectionType type, long interval) {
		// Clearing the face info keeps the mask from drawing the previous frame's face over the
		// new step.
		mIDetection.changeType(type, interval);
		mFaceMask.setFaceInfo(null);
	}

    //显示剩余时间
    public void handleNotPass(final long timeout) {
        // Only positive remaining times are shown, in whole seconds by integer division: 19500 ms
        // shows "19". Posting through mainHandler means onPause can drop pending updates.
        if(timeout > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    timeOutText.setText("" + (timeout / 1000));
                }
            });
        }
    }

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// The listener is attached only here, so detector callbacks cannot start before the
		// preview surface exists.
		mHasSurface = true;
		doPreview();
		mDetector.setDetectionListener(this);
		mICamera.actionDetect(CollectionLivenessActivity.this);
    }

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mHasSurface = false;
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
    
    private void doPreview() {
        // Without a surface there is nothing to draw to, so the call does nothing.
        if (!mHasSurface) {
            return;
        }
            try {
                mICamera.startPreview(camerapreview.getSurfaceTexture());
            } catch (Exception e) {
				e.printStackTrace();
				ActivityUtil.DisplayToast(CollectionLivenessActivity.this, "打开相机失败");
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending countdown updates are dropped before the camera closes.
        mainHandler.removeCallbacksAndMessages(null);
		mICamera.closeCamera();
		mCamera = null;
		// Unless collectionFaceHideBack is set, leaving the screen ends it with isSuccess false.
		if (Constants.config != null && Constants.config.collectionFaceHideBack){

		}else {
			Intent intent=new Intent();
			intent.putExtra("isSuccess",false);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDetector is released only if initData created it.
        if(mDetector != null) {
            mDetector.release();
        }
        mDialogUtil.onDestory();
        mIDetection.onDestroy();
		sensorUtil.release();
    }

	private FaceQualityUtil faceQualityUtil;
	private int cammerHeight;
	private boolean hasCollectionImage;
	private View re_collection;
	private View complete_text;
	private View collection_bottom;
	/**
	 * Stays true unless the scan in onCreate finds no front camera. Chooses the rotation formula
	 * in onPreviewFrame.
	 */
	private boolean hasFontCammer = true;//标识是否有前置摄像头，默认为有

	/**
	 * Path of the captured face image from faceInfoChecker, which the upload task deletes
	 * afterwards.
	 */
	private String collectionFilePath;

	private AlertDialog dialog;

	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			initDetecteSession();
			if(mIDetection.mDetectionSteps != null) {
				changeType(mIDetection.mDetectionSteps.get(0), 10);
			}
		}
	};
}
