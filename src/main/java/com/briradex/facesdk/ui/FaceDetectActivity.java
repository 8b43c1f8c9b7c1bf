/*
 * Runs a camera face-capture screen. initFromIntent checks permissions, binds the views, builds a
 * FaceDetectManager and wires its listeners. Each detection result drives size and head-pose
 * checks and on-screen tips. When the tracker reports a face that meets its criteria while the
 * face is in position, the crop is saved as a JPEG, Base64-encoded and sent through ApiFace,
 * either to register the face or to search for it, depending on the FaceType from the intent.
 * Outcomes go to both the static identifyCallBack and FaceDetectSDK.mOnFaceDetectCallBack. The
 * flags detectStopped, identifying and faceInPosition are shared by the detection callback, the
 * expiry Timer and UI runnables, and they gate which of these may act.
 */
package com.briradex.facesdk.ui;

import facekit.core.base.util.BitmapUtils;
import facekit.core.base.util.FileUtils;
import facekit.core.base.util.ResourceStrings;
import facekit.core.base.util.StorageUtils;
import facekit.core.base.display.BrightnessUtils;
import facekit.core.base.display.WaveHelper;
import facekit.core.app.window.style.FaceSdkInitializer;
import facekit.core.app.dialog.LoadingDialog;
import facekit.core.app.common.ContextUtils;
import facekit.core.app.common.Logger;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.CameraImageSource;
import com.baidu.aip.face.DetectRegionProcessor;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.aip.face.PreviewView;
import com.baidu.aip.face.camera.PermissionCallback;
import com.baidu.idl.facesdk.FaceInfo;
import com.briradex.facesdk.OnFaceIdentifyCallBack;
import com.briradex.facesdk.api.ApiFace;
import com.briradex.facesdk.utils.DateTimeUtils;
import com.briradex.facesdk.utils.FaceDetectConfig;
import com.briradex.facesdk.utils.FaceDetectSDK;
import com.briradex.facesdk.utils.FaceResult;
import com.briradex.facesdk.utils.FaceType;
import com.briradex.facesdk.widget.FaceRoundView;
import com.briradex.facesdk.widget.WaveView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActivity extends AppCompatActivity implements View.OnClickListener {
    public PreviewView previewView;
    public FaceRoundView faceRoundView;
    public FaceDetectManager detectManager;
    public TextView tipsView;
    /**
     * Set true in onDetectFace only when the size, pitch and yaw checks all pass. onTrack needs it
     * to start a request and clears it afterwards, so each request needs a fresh in-position
     * frame.
     */
    public boolean faceInPosition = false;
    /**
     * Set by pauseDetection, so resumeDetection restarts the detector only after an earlier stop
     * and not on the first onResume.
     */
    public boolean paused = false;
    /**
     * True from onTrack until a failure path clears it. While it is true, onDetectFace and onTrack
     * ignore frames, which keeps a single request in flight.
     */
    public boolean identifying = false;
    public long lastTipTime = 0;
    /**
     * face_id of the previous frame's first face. A different id hides the wave and the success
     * icon.
     */
    public int lastFaceId = -1;
    /**
     * Its crop rectangle is set by startFaceTracking from the round view's rect, and it is added
     * as a pre-processor in initDetectViews.
     */
    public DetectRegionProcessor regionProcessor = new DetectRegionProcessor();
    public FaceDetectConfig detectConfig;
    public ApiFace faceApi;
    public int screenWidth, screenHeight;
    /**
     * Static, so every instance shares it. setIdentifyCallBack writes it and also resets
     * restartFlag.
     */
    public static OnFaceIdentifyCallBack identifyCallBack;
    public FaceType faceType;
    public TextView errorMessageView;
    /**
     * Timestamp string that isBeginTimeExpiredNow parses with DateTimeUtils.getDate. The timeout
     * window counts from this value, and each re-identify or new intent resets it.
     */
    public String beginTime = "";
    public Button reIdentifyButton;
    public boolean expired;
    public ImageView titleBackView;
    public LinearLayout menuLayout;
    public TextView titleView;

    // 当前类的Intent
    public Intent currentIntent;
    public LocalBroadcastManager broadcastManager;
    /**
     * Registered in onCreate through broadcastManager and unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver;

    public WaveView waveView;
    public WaveHelper waveController;
    public LoadingDialog loadingDialog;
    public String tipText;
    /**
     * Once true, onDetectFace returns at once and the timer task does nothing. Only the
     * re-identify click and onNewIntent clear it.
     */
    public boolean detectStopped = false;
    /**
     * Path of the latest saved crop. processFace reads it back, and registerFace deletes it on
     * both outcomes.
     */
    public String facePhotoPath;
    /**
     * Limit measured from beginTime. 30 gives 30000 ms in isBeginTimeExpiredNow.
     */
    public int timeoutSeconds = 30;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Incremented by notifyIdentifyFailed, which shows 4 - failCount attempts left and ends the
     * session when it reaches 4.
     */
    public int failCount = 0;
    /**
     * Static. A value of 1, set by the refresh click, makes onDestroy start a new instance.
     * onCreate and setIdentifyCallBack put it back to 0, so the new instance does not relaunch
     * again.
     */
    public static int restartFlag;
    public ImageView successView;
    /**
     * showWaveCircle overwrites this before using it as the wave border colour.
     */
    public int waveColor = Color.parseColor("#28FFFFFF");
    public int waveBorderWidth = 0;
    /**
     * The timer sets it true when it first sees expiry, so showExpiredTip is requested only once.
     * It is also passed into the FaceResult given on cancel and to onReLogin.
     */
    public boolean resultFlag = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through ContextUtils before the activity reads any resources.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        Logger.log("FaceDetectActivity onStop");
        // super.onBackPressed finishes the activity first. Both listeners are still told of the
        // cancel afterwards, with the current resultFlag.
        super.onBackPressed();
        if (identifyCallBack != null) {
            identifyCallBack.onCancel(new FaceResult(resultFlag));
        }
        if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
            FaceDetectSDK.mOnFaceDetectCallBack.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are looked up by name at runtime through ResourceStrings, so clicks are matched
        // against getIdentifier results rather than compiled ids.
        if (v.getId() == ResourceStrings.getIdentifier(this, "id", "btnReIdentify")) {
            // A new beginTime restarts the timeout window. Clearing resultFlag and detectStopped
            // lets the timer and the detection listener act again.
            beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            this.resultFlag = false;
            detectStopped = false;
            faceRoundView.setStop(false);
            errorMessageView.setVisibility(View.VISIBLE);
            reIdentifyButton.setVisibility(View.GONE);
        } else if (v.getId() == ResourceStrings.getIdentifier(this, "id", "ivRefresh")) {
            Logger.log("luke click refresh");
            // With restartFlag at 1, onDestroy relaunches this activity with the same extras, so
            // the user gets a fresh instance.
            restartFlag = 1;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceStrings.getIdentifier(this, "layout", "activity_face_detected"));
        FaceSdkInitializer.prepareWindow(getWindow());
        FaceSdkInitializer.styleWindow(getWindow());
        Logger.log("FaceDetectActivity onCreate");
        // Cleared here so that a relaunched instance does not relaunch again when it is destroyed.
        restartFlag = 0;
        // The dialog is built once and reused by showLoading and dismissLoading. It is not
        // cancelable, so the user cannot dismiss it during a request.
        this.loadingDialog = LoadingDialog.create(this).cancelable(false).message("加载中...");

        currentIntent = getIntent();

        // initFromIntent may return early while permissions are requested.
        // onRequestPermissionsResult then calls it again with currentIntent.
        initFromIntent(currentIntent);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // broadcastManager must be assigned before this call, because registerFinishReceiver
        // registers through it.
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("FaceDetectActivity onDestroy");
        // Stopping the timer prevents its task from calling showExpiredTip after the activity is
        // gone.
        cancelTimers();
        dismissLoading();
        broadcastManager.unregisterReceiver(finishReceiver);
        if (restartFlag >= 1) {
            // The extras come from currentIntent, which onNewIntent may have replaced, so the
            // relaunch uses the latest request.
            startActivity(new Intent(this, FaceDetectActivity.class).putExtras(currentIntent.getExtras()));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The latest intent is kept so that the restart in onDestroy and the re-init after a
        // permission grant both use it.
        currentIntent = intent;
        String title = currentIntent.getStringExtra("title");
        faceType = (FaceType) intent.getSerializableExtra("type");
        titleView.setText(title);
        // Each branch reopens detection: it clears resultFlag and detectStopped and un-stops
        // faceRoundView.
        if (faceType == FaceType.FACE_AUTHORIZE) {
            findViewById(ResourceStrings.getIdentifier(this, "id", "ivRefresh")).setVisibility(View.VISIBLE);
            beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            reIdentifyButton.setVisibility(View.GONE);
            // Replaces the current time set just above with the begin time carried in the intent,
            // so the timeout counts from that time.
            beginTime = intent.getStringExtra("jpush_begin_time");
            errorMessageView.setText("");
            this.resultFlag = false;
            detectStopped = false;
            faceRoundView.setStop(false);
        } else if (faceType == FaceType.FACE_CHECK) {
            beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            this.resultFlag = false;
            detectStopped = false;
            faceRoundView.setStop(false);
            errorMessageView.setVisibility(View.VISIBLE);
            reIdentifyButton.setVisibility(View.GONE);
        } else {
            beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            this.resultFlag = false;
            detectStopped = false;
            faceRoundView.setStop(false);
            errorMessageView.setVisibility(View.VISIBLE);
            reIdentifyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("FaceDetectActivity onPause");
        // waveView and waveController are created together in showWaveCircle, so checking waveView
        // also guards waveController.
        if (waveView != null) {
            waveController.cancel();
            waveView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 检查权限
        if (requestCode == 10001) {
            // An empty result array leaves the activity as it is.
            if (grantResults.length > 0) {
                if (!allGranted(grantResults)) {
                    // A denial is reported to both listeners only for the authorize type. Every
                    // type then finishes the activity.
                    if (faceType == FaceType.FACE_AUTHORIZE) {
                        if (identifyCallBack != null) {
                            identifyCallBack.onCancel(new FaceResult(resultFlag));
                        }
                        if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                            FaceDetectSDK.mOnFaceDetectCallBack.onFailure(1, "用户拒绝同意拍照权限");
                        }
                    }
                    finish();
                } else {
                    // With everything granted, setup runs again and now passes the permission
                    // check.
                    initFromIntent(currentIntent);
                }
            }
        }
    }

    /**
     * Returns false at the first entry that is not granted, and true for an empty array. The
     * caller checks the length before calling.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.log("FaceDetectActivity onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("FaceDetectActivity onResume");
        // Restarts the detector only if pauseDetection stopped it. The first start comes from
        // startFaceTracking after layout.
        resumeDetection();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping detection here also hides the success icon and the wave.
        pauseDetection();
        Logger.log("FaceDetectActivity onStop");
    }

    /**
     * Wires a CameraImageSource into detectManager, installs the detection, tracking and
     * permission listeners, adds the region pre-processor, and sets scale and orientation.
     * detectManager must already exist; initFromIntent creates it just before calling this. The
     * detector is started later, in startFaceTracking, once faceRoundView has a laid-out rect.
     */
    public final void initDetectViews() {
        previewView = (PreviewView) findViewById(ResourceStrings.getIdentifier(this, "id",
                "preview_view"));
        faceRoundView = (FaceRoundView) findViewById(ResourceStrings.getIdentifier(this, "id", "rect_view"));
        CameraImageSource cameraImageSource = new CameraImageSource(this);
        cameraImageSource.setPreviewView(previewView);
        detectManager.setImageSource(cameraImageSource);
        detectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {

            @Override
            public void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame) {
                // Frames are ignored while detection is stopped or while a request is in flight.
                if (detectStopped) {
                    return;
                }
                if (identifying) {
                    return;
                }
                String str = "";
                boolean isSizeDone = false;
                boolean isPitchDone = false;
                boolean isYawDone = false;
                FaceInfo faceInfo = null;
                // Code 0 means a face was returned and is checked in detail. Each other listed
                // code maps straight to one tip string.
                if (retCode == 0) {
                    if (infos != null && infos[0] != null) {
                        faceInfo = infos[0];
                        if (faceInfo != null && frame != null) {
                            // 判断人脸宽度是否在画面宽度的0.4到0.9之间,过大或过小则给出提示
                            if ((faceInfo.mWidth) >= frame.getWidth() * 0.9) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_zoom_out");
                            } else if ((faceInfo.mWidth) <= frame.getWidth() * 0.4) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_zoom_in");
                            } else {
                                isSizeDone = true;
                            }

                        }
                        if (faceInfo != null) {
                            // 判断头部姿势的pitch,yaw是否在阀值内
                            if (faceInfo.headPose[0] >= 15) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_up");
                            } else if (faceInfo.headPose[0] <= -15) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_down");
                            } else {
                                isPitchDone = true;
                            }
                            if (faceInfo.headPose[1] >= 15) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_left");
                            } else if (faceInfo.headPose[1] <= -15) {
                                str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_right");
                            } else {
                                isYawDone = true;
                            }

                            // faceInPosition changes here only when a face was returned. For other
                            // codes it keeps its previous value until infos is null at the end of
                            // the method.
                            if (isSizeDone == true && isPitchDone == true && isYawDone == true) {
                                faceInPosition = true;
                            } else {
                                faceInPosition = false;
                            }

                        }
                    }
                } else if (retCode == 1) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_up");
                } else if (retCode == 2) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_down");
                } else if (retCode == 3) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_left");
                } else if (retCode == 4) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_head_right");
                } else if (retCode == 5) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_low_light");
                } else if (retCode == 6) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_face_in");
                } else if (retCode == 7) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_face_in");
                } else if (retCode == 10) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_keep");
                } else if (retCode == 11) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_occ_right_eye");
                } else if (retCode == 12) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_occ_left_eye");
                } else if (retCode == 13) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_occ_nose");
                } else if (retCode == 14) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_occ_mouth");
                } else if (retCode == 15) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_right_contour");
                } else if (retCode == 16) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_left_contour");
                } else if (retCode == 17) {
                    str = ResourceStrings.getString(FaceDetectActivity.this, "detect_chin_contour");
                }

                boolean isReset = false;

                if (infos != null && infos[0] != null) {
                    // A different face_id means a new face, so the success feedback shown for the
                    // previous one is withdrawn.
                    isReset = infos[0].face_id != lastFaceId;

                    // update lastFaceId;
                    lastFaceId = infos[0].face_id;
                } else {
                    isReset = true;
                }
                if (isReset) {
                    updateWaveVisibility(false);
                    updateSuccessVisibility(false);
                }

                if (!(faceInPosition && retCode == 0) && isReset) {
                    updateWaveVisibility(false);
                    updateSuccessVisibility(false);
                }
                // Codes 6, 7 and any negative code mark the face as missing on the round view.
                if (retCode == 6 || retCode == 7 || retCode < 0) {
                    faceRoundView.setFaceMissing(true);
                } else {
                    faceRoundView.setFaceMissing(false);
                }

                // tipText is a field, so the posted runnable shows the latest value at the time it
                // runs.
                tipText = str;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Tip changes are throttled to one per 1000 ms. The in-position branch
                        // below clears the text whatever the throttle says.
                        if (System.currentTimeMillis() - lastTipTime > 1000) {
                            tipsView.setText(tipText);
                            lastTipTime = System.currentTimeMillis();
                        }
                        // faceInPosition is read when the runnable runs, not when it is posted.
                        if (faceInPosition && retCode == 0) {
                            tipsView.setText("");
                            updateSuccessVisibility(true);
                            updateWaveVisibility(true);
                        }
                    }
                });
                // A null result clears faceInPosition after the UI update has been posted.
                if (infos == null) {
                    faceInPosition = false;
                }
            }
        });

        detectManager.setOnTrackListener(new FaceFilter.OnTrackListener() {

            @Override
            public void onTrack(FaceFilter.TrackedModel trackedModel) {
                // Both the tracker's own criteria and the pose and size checks must pass. Checking
                // and then setting identifying lets only one request start.
                if (trackedModel.meetCriteria() && faceInPosition) {
                    if (identifying) {
                        return;
                    }
                    identifying = true;
                    showLoading(ResourceStrings.getString(FaceDetectActivity.this, "pl_identification_progress"));
                    // processFace returns false only when saving or reading the crop fails, and it
                    // has already cleared identifying in that case. Otherwise the async ApiFace
                    // callbacks close the loading dialog.
                    boolean result = processFace(trackedModel);
                    if (!result) {
                        dismissLoading();
                    }
                    faceInPosition = false;
                }
            }
        });

        cameraImageSource.getCameraControl().setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                // Asks for CAMERA with request code 100 and returns true.
                ActivityCompat.requestPermissions(FaceDetectActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        // The round view's rect is valid only after layout. startFaceTracking therefore runs on
        // the first global layout, and the listener removes itself so tracking starts once.
        faceRoundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startFaceTracking();
                faceRoundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        cameraImageSource.getCameraControl().setPreviewView(previewView);
        detectManager.addPreProcessor(regionProcessor);


        // Portrait fits the preview to the width and landscape fits it to the height.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;
        if (isPortrait) {
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH);
        } else {
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT);
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // The camera display orientation follows the current screen rotation.
        cameraImageSource.getCameraControl().setDisplayOrientation(rotation);
        tipsView = (TextView) findViewById(ResourceStrings.getIdentifier(this, "id", "tvTips"));

        successView = (ImageView) findViewById(ResourceStrings.getIdentifier(this, "id", "ivSuccess"));

        successView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The success icon is centred horizontally on the round rect and vertically on its
                // top edge. The tag makes this happen once. Example: centerX 540, top 300 and
                // success_width 120 give margins of 480 left and 240 top.
                if (successView.getTag() == null) {
                    Rect rect = faceRoundView.getFaceRoundRect();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) successView.getLayoutParams();
                    int success_width = (int) getResources().getDimension(ResourceStrings.getIdentifier(FaceDetectActivity.this, "dimen", "success_width"));
                    layoutParams.setMargins(rect.centerX() - success_width / 2, rect.top - success_width / 2, 0, 0);
                    successView.setLayoutParams(layoutParams);
                    successView.setTag("setlayout");
                }
                successView.setVisibility(View.GONE);
                // Below API 16 only the older removeGlobalOnLayoutListener exists.
                if (Build.VERSION.SDK_INT < 16) {
                    successView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    successView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        configureFaceTracker();
    }

    /**
     * A local broadcast with this action stops detection, reports a cancel to both listeners and
     * finishes the activity. LocalBroadcastManager delivers only broadcasts sent within this app's
     * process.
     */
    public final void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_FINISH_CONFIRM_PATTERN_ACTIVITY");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "BROADCAST_FINISH_CONFIRM_PATTERN_ACTIVITY":
                        detectStopped = true;
                        faceRoundView.setStop(true);
                        if (identifyCallBack != null) {
                            identifyCallBack.onCancel(new FaceResult(resultFlag));
                        }
                        if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                            FaceDetectSDK.mOnFaceDetectCallBack.onCancel();
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * Derives the detection region in screen pixels from the round view's rect and two dimens,
     * gives it to regionProcessor, starts the detector and adds the wave view. screenWidth and
     * screenHeight must already be measured.
     */
    public final void startFaceTracking() {
        Rect rect = faceRoundView.getFaceRoundRect();
        int mHorizontalOffset = getResources().getDimensionPixelOffset(ResourceStrings.getIdentifier(this, "dimen",
                "preview_margin"));
        int mDetectDistance = getResources().getDimensionPixelOffset(ResourceStrings.getIdentifier(this, "dimen",
                "detect_out"));

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // Portrait example: screenWidth 1080, preview_margin 40, detect_out 20 and a rect 600
            // wide with top 400. preRectWidth = 1000 and dist = 200, so top = 400-200-40+20 = 180,
            // left = 20, right = 980, bottom = 1000+180-20 = 1160.
            int preRectWidth = screenWidth - mHorizontalOffset * 2;
            int dist = (preRectWidth - rect.width()) / 2;
            int top = rect.top - dist - mHorizontalOffset + mDetectDistance;
            int left = mDetectDistance;
            int right = preRectWidth - mDetectDistance;
            int bottom = preRectWidth + top - mDetectDistance;
            RectF newRect = new RectF(left, top, right, bottom);
            regionProcessor.setDetectedRect(newRect);

        } else {
            // Landscape takes a square as wide as the screen height, centred and then shifted
            // right by detect_out, at full height. For 1920x1080 with detect_out 20: left =
            // 960-540+20 = 440 and right = 1520.
            int dist = screenWidth / 2;
            int left = dist - screenHeight / 2 + mDetectDistance;
            int top = 0;
            int right = dist + screenHeight / 2 + mDetectDistance;
            int bottom = screenHeight;
            RectF newRect = new RectF(left, top, right, bottom);
            regionProcessor.setDetectedRect(newRect);
        }
        detectManager.start();

        showWaveCircle(rect);
    }

    public final void resumeDetection() {
        if (paused) {
            detectManager.start();
            paused = false;
        }
    }

    public final void pauseDetection() {
        // detectManager is still null when initFromIntent returned early for permissions, so
        // onStop must cope with that.
        if (detectManager == null) {
            return;
        }
        detectManager.stop();
        paused = true;
        updateSuccessVisibility(false);
        if (waveView != null) {
            waveView.setVisibility(View.GONE);
            waveController.cancel();
        }
    }

    /**
     * Posted to the UI thread because the timer thread calls it. Authorize shows the expiry text,
     * hides refresh and reports FaceResult(true, 2) plus onCancel. Other types swap the error text
     * for the re-identify button. Both paths stop detection, which also silences the timer task.
     */
    public final void showExpiredTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!detectStopped) {
                    if (faceType == FaceType.FACE_AUTHORIZE) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(ResourceStrings.getString(FaceDetectActivity.this,
                                "pl_login_confirmation_expired_please_try_login_again"));
                        findViewById(ResourceStrings.getIdentifier(FaceDetectActivity.this, "id", "ivRefresh")).setVisibility(View.GONE);
                        expired = true;
                        if (identifyCallBack != null) {
                            identifyCallBack.onCancel(new FaceResult(true, 2));
                        }
                        if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                            FaceDetectSDK.mOnFaceDetectCallBack.onCancel();
                        }
                    } else {
                        errorMessageView.setVisibility(View.GONE);
                        reIdentifyButton.setVisibility(View.VISIBLE);
                    }
                    detectStopped = true;
                    faceRoundView.setStop(true);
                }
            }
        });
    }

    public void cancelTimers() {
        // A cancelled Timer cannot be scheduled again. Both fields are nulled so startTimer builds
        // new objects, and calling this twice is harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public final void configureFaceTracker() {
        // Each call fetches the tracker from the FaceSDKManager singleton and applies a setting:
        // minimum face size 200, quality check on, Euler angle limits of 15, liveness check on, a
        // not-face threshold of 0.2 and an occlusion threshold of 0.1.
        FaceSDKManager.getInstance().getFaceTracker(this).set_min_face_size(200);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isCheckQuality(true);
        FaceSDKManager.getInstance().getFaceTracker(this).set_eulur_angle_thr(15, 15, 15);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isVerifyLive(true);
        FaceSDKManager.getInstance().getFaceTracker(this).set_notFace_thr(0.2f);
        FaceSDKManager.getInstance().getFaceTracker(this).set_occlu_thr(0.1f);
        ensureMinBrightness();
    }

    public final void ensureMinBrightness() {
        int brightness = BrightnessUtils.getBrightness(this);
        // Raises screen brightness to at least 200 and leaves higher values alone: 120 becomes
        // 200, 230 stays 230.
        if (brightness < 200) {
            BrightnessUtils.setBrightness(this, 200);
        }
    }

    /**
     * Must run before startFaceTracking reads screenWidth and screenHeight. initFromIntent calls
     * it before initDetectViews.
     */
    public final void measureScreen() {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    public final void startTimer() {
        // Cancelling first nulls both fields, so the checks below always create fresh objects.
        cancelTimers();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!detectStopped) {
                        if (isBeginTimeExpiredNow()) {
                            if (!resultFlag) {
                                resultFlag = true;
                                showExpiredTip();
                            }
                        }
                    }
                }
            };
        }
        if (timer != null && timerTask != null) {
            // The first run is after 500 ms, then one every 1000 ms. Once beginTime is older than
            // the timeout, resultFlag lets showExpiredTip be requested only once.
            timer.schedule(timerTask, 500, 1000);
        }
    }

    /**
     * Saves and reads back the crop, then sends it by faceType. FACE_SET registers it, FACE_SEARCH
     * uses searchFaceByJianke, and the check, authorize and no-password types use searchByUid. It
     * returns false only on the two local failures, after clearing identifying and showing a
     * toast.
     */
    public final boolean processFace(FaceFilter.TrackedModel trackedModel) {
        boolean saveResult = saveFacePhoto(trackedModel);
        if (!saveResult) {
            identifying = false;
            showToast(ResourceStrings.getString(this, "pl_face_information_saving_failed"));
            return false;
        }

        byte[] buff = FileUtils.readBytes(facePhotoPath);
        if (buff == null) {
            identifying = false;
            showToast(ResourceStrings.getString(this, "pl_face_collection_failure"));
            return false;
        }
        // NO_WRAP gives single-line Base64 with no line breaks inside the request string.
        String imgString = new String(Base64.encode(buff, Base64.NO_WRAP));
        if (faceType == FaceType.FACE_SET) {
            registerFace(imgString);
        } else if (faceType == FaceType.FACE_CHECK) {
            searchByUid(imgString);
        } else if (faceType == FaceType.FACE_AUTHORIZE) {
            searchByUid(imgString);
        } else if (faceType == FaceType.FACE_SEARCH) {
            // Each request path resets the ApiFace token count to 0 before sending.
            faceApi.setAccessTokenCount(0);
            faceApi.searchFaceByJianke(imgString, new ApiFace.Callback() {
                @Override
                public void onComplete(JSONObject object) {
                    // On success the dialog is closed, the cache is cleared, and the response's
                    // data field goes to the SDK listener. Each listener that is set is notified
                    // and followed by finish.
                    dismissLoading();
                    StorageUtils.clearCache();
                    String data = object.optString("data");
                    if (identifyCallBack != null) {
                        identifyCallBack.onConfirmed(faceType);
                        finish();
                    }
                    if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                        FaceDetectSDK.mOnFaceDetectCallBack.onSuccess(data);
                        finish();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    StorageUtils.clearCache();
                    // A non-empty server message is shown as it is, otherwise a generic
                    // search-failed string. Either way the failure is counted.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showIdentifyError(errorMessage);
                    } else {
                        showIdentifyError(ResourceStrings.getString(FaceDetectActivity.this, "pl_face_search_failed_please_try_again"));
                    }
                    notifyIdentifyFailed();
                }
            });
        } else if (faceType == FaceType.FACE_NO_PWD_AUTHORIZE) {
            searchByUid(imgString);
        }
        return true;
    }

    /**
     * Registers the encoded face. Both outcomes delete the saved crop. Success notifies the
     * listeners and finishes even when neither is set. Failure shows an error through
     * showIdentifyError but does not add to failCount.
     */
    public final void registerFace(String imgString) {
        faceApi.setAccessTokenCount(0);
        // 注册人脸
        faceApi.addFaceReg(imgString, new ApiFace.Callback() {
            @Override
            public void onComplete(JSONObject object) {
                FileUtils.delete(facePhotoPath);
                if (identifyCallBack != null) {
                    identifyCallBack.onConfirmed(faceType);
                    finish();
                }
                if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                    FaceDetectSDK.mOnFaceDetectCallBack.onSuccess("");
                }
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                FileUtils.delete(facePhotoPath);
                showIdentifyError(ResourceStrings.getString(FaceDetectActivity.this, "pl_face_registration_failed_please_try_again"));
            }
        });
    }

    /**
     * Crops the tracked face, writes it scaled to 200x200 into a JPEG with a random UUID name in
     * the face directory, and recycles the bitmap. It returns true only if the file exists and
     * reads back as non-empty.
     */
    public final boolean saveFacePhoto(FaceFilter.TrackedModel trackedModel) {
        boolean result = false;
        Bitmap bitmap = trackedModel.cropFace();
        facePhotoPath = StorageUtils.getFaceDir() + UUID.randomUUID().toString() + ".jpg";

        File file = new File(facePhotoPath);
        BitmapUtils.saveScaled(bitmap, file, 200, 200);
        // The bitmap is recycled only after it has been written; it cannot be drawn afterwards.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (file.exists()) {
            byte[] buffer = FileUtils.readBytes(facePhotoPath);
            if (buffer.length > 0) {
                result = true;
            }
            if (!result) {
                Log.d("fileSize", "file size >=-99");
            }

        }
        return result;
    }

    /**
     * Succeeds when any entry in user_list has a score of 80 or more, using the first such entry.
     * With scores [72, 85, 90] the 85 entry's user_id is chosen. An empty or missing list counts
     * as a failure.
     */
    public final void searchByUid(String imgString) {
        faceApi.setAccessTokenCount(0);
        faceApi.uidToBaiduSearchFace(imgString, new ApiFace.Callback() {
            @Override
            public void onComplete(JSONObject object) {
                dismissLoading();
                JSONArray userList = object.optJSONArray("user_list");
                if (userList == null || userList.length() == 0) {
                    showToast(ResourceStrings.getString(FaceDetectActivity.this, "pl_face_search_failed_please_try_again"));
                    notifyIdentifyFailed();
                    identifying = false;
                    return;
                }
                boolean hasUser = false;
                String userId = "";
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject user = userList.optJSONObject(i);
                    // Entries are checked in list order, and the loop stops at the first score
                    // that passes.
                    if (user.optDouble("score") >= 80) {
                        userId = user.optString("user_id");
                        hasUser = true;
                        break;
                    }
                }
                if (hasUser) {
                    if (identifyCallBack != null) {
                        identifyCallBack.onConfirmed(faceType);
                        finish();
                    }
                    if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                        FaceDetectSDK.mOnFaceDetectCallBack.onSuccess(userId);
                        finish();
                    }
                } else {
                    showToast(ResourceStrings.getString(FaceDetectActivity.this, "pl_face_search_failed_please_try_again"));
                    notifyIdentifyFailed();
                    identifying = false;
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A transport or server error counts toward failCount, just like a search that
                // returns no match.
                showIdentifyError(ResourceStrings.getString(FaceDetectActivity.this, "pl_face_search_failed_please_try_again"));
                notifyIdentifyFailed();
            }
        });
    }

    /**
     * identifying is cleared only after a 1000 ms delay, so frames in that second are still
     * ignored and a new attempt cannot start at once.
     */
    public final void showIdentifyError(String msg) {
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                identifying = false;
            }
        }, 1000);
        dismissLoading();
        showToast(msg);
    }

    /**
     * Returns true when now minus beginTime exceeds timeoutSeconds * 1000. With the default of 30,
     * 31000 ms gives true and 29000 ms gives false. A beginTime in the future gives a negative
     * difference and false.
     */
    public final boolean isBeginTimeExpiredNow() {
        boolean result = false;
        Date currentDate = Calendar.getInstance().getTime();
        Date paramDate = DateTimeUtils.getDate(beginTime);
        long diff = currentDate.getTime() - paramDate.getTime();
        if (diff > timeoutSeconds * 1000) {
            result = true;
        } else if (diff > 0) {
            result = false;
        }

        return result;
    }

    public final void showToast(final String msg) {
        Toast.makeText(FaceDetectActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posted to the UI thread, so ApiFace callbacks and listeners may call it from any thread.
     */
    public void dismissLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    if (loadingDialog.isDisplayed()) {
                        loadingDialog.close();
                    }
                }
            }
        });
    }

    /**
     * Closes a dialog that is already showing before showing it again with the new message.
     */
    public void showLoading(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.isDisplayed()) {
                    loadingDialog.close();
                }
                loadingDialog.message(message);
                loadingDialog.display();
            }
        });

    }

    /**
     * Static setter. Resetting restartFlag stops an instance from relaunching itself after a new
     * callback has been set.
     */
    public static void setIdentifyCallBack(OnFaceIdentifyCallBack identifyCallBackPrama) {
        FaceDetectActivity.identifyCallBack = identifyCallBackPrama;
        restartFlag = 0;
    }

    /**
     * Runs on the UI thread. Each call adds one failure and shows the attempts left: the first
     * failure shows 3. At 4, detection stops and both listeners get onReLogin and onFailure(2,
     * ...), then the activity finishes.
     */
    public final void notifyIdentifyFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                failCount += 1;
                errorMessageView.setText(getString(ResourceStrings.getIdentifier(FaceDetectActivity.this, "string", "face_detected_fail"), (4 - failCount)));

                if (failCount >= 4) {
                    if (faceType == FaceType.FACE_AUTHORIZE) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(ResourceStrings.getString(FaceDetectActivity.this,
                                "pl_login_confirmation_expired_please_try_login_again"));
                        if (waveView != null) {
                            waveController.cancel();
                            waveView.setVisibility(View.GONE);
                        }
                        detectStopped = true;
                        faceRoundView.setStop(true);
                        // Authorize reports only when the count equals 4, so later calls do not
                        // notify again.
                        if (failCount == 4) {
                            if (identifyCallBack != null) {
                                identifyCallBack.onReLogin(resultFlag);
                            }
                            if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                                FaceDetectSDK.mOnFaceDetectCallBack.onFailure(2, "人脸识别错误次数超过5次");
                            }
                            finish();
                        }
                    } else {
                        detectStopped = true;
                        faceRoundView.setStop(true);
                        if (identifyCallBack != null) {
                            identifyCallBack.onReLogin(resultFlag);
                        }
                        if (FaceDetectSDK.mOnFaceDetectCallBack != null) {
                            FaceDetectSDK.mOnFaceDetectCallBack.onFailure(2, "人脸识别错误次数超过5次");
                        }
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Adds a WaveView with the size of the rect, placed at its left and top through margins and
     * aligned to the parent's top-left corner. -1 is RelativeLayout.TRUE. It is created once, from
     * the one-shot layout listener through startFaceTracking.
     */
    public final void showWaveCircle(Rect rect) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ResourceStrings.getIdentifier(this, "id", "root_view"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(rect.width(), rect.height());
        layoutParams.setMargins(rect.left, rect.top, rect.left, rect.top);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        waveView = new WaveView(FaceDetectActivity.this);
        relativeLayout.addView(waveView, layoutParams);
        waveController = new WaveHelper(waveView);
        waveColor = Color.parseColor("#28f16d7a");
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3cFFFFFF"));
        waveView.setBorder(waveBorderWidth, waveColor);

    }

    public final void updateSuccessVisibility(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE keeps the icon's space, so the margins set in its
                // layout listener still hold.
                successView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public final void updateWaveVisibility(final boolean show) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Visibility and animation change together. The null check covers the time before
                // showWaveCircle has run.
                if (show) {
                    if (waveView != null) {
                        waveView.setVisibility(View.VISIBLE);
                        waveController.start();
                    }
                } else {
                    if (waveView != null) {
                        waveView.setVisibility(View.GONE);
                        waveController.cancel();
                    }
                }
            }
        });
    }

    @TargetApi(23)
    public boolean requestPermissionsIfNeeded(String[] permissions, int callbackId) {
        for (int i = 0; i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, callbackId);
                return false;
            }
        }
        return true;
    }

    public final void initFromIntent(Intent intent) {
        // From API 23 on, setup stops here until the permissions are granted. The rest then runs
        // on a later call from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            if (!requestPermissionsIfNeeded(permissions, 10001)) {
                return;
            }
        }

        detectConfig = new FaceDetectConfig(this);
        faceApi = new ApiFace(this, detectConfig);
        errorMessageView = (TextView) findViewById(ResourceStrings.getIdentifier(this, "id",
                "tvErrorMessage"));
        menuLayout = (LinearLayout) findViewById(ResourceStrings.getIdentifier(this, "id",
                "ll_menu"));
        reIdentifyButton = (Button) findViewById(ResourceStrings.getIdentifier(this, "id",
                "btnReIdentify"));
        findViewById(ResourceStrings.getIdentifier(this, "id",
                "ivRefresh")).setOnClickListener(this);
        titleBackView = (ImageView) findViewById(ResourceStrings.getIdentifier(this, "id",
                "ivTitleBack"));

        reIdentifyButton.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceStrings.getIdentifier(this, "id",
                "tvTitle"));
        errorMessageView.setText("");
        detectManager = new FaceDetectManager(this);

        // measureScreen must come before initDetectViews, because startFaceTracking uses the
        // measured size.
        measureScreen();
        initDetectViews();
        // 从Activity的intent中拿到需要传递的主题值
        String title = intent.getStringExtra("title");
        faceType = (FaceType) intent.getSerializableExtra("type");
        titleView.setText(title);

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceDetectActivity.this.onBackPressed();
            }
        });

        // FACE_SET hides the menu and starts no timer. The check, authorize and no-password types
        // show the menu, set beginTime and start the expiry timer. FACE_SEARCH leaves both
        // untouched.
        if (faceType == FaceType.FACE_SET) {
            menuLayout.setVisibility(View.GONE);
        } else if (faceType == FaceType.FACE_CHECK || faceType == FaceType.FACE_AUTHORIZE || faceType == FaceType.FACE_NO_PWD_AUTHORIZE) {
            menuLayout.setVisibility(View.VISIBLE);
            reIdentifyButton.setVisibility(View.GONE);
            if (faceType == FaceType.FACE_AUTHORIZE) {
                // Authorize takes its begin time from the intent extra; the other two use the
                // current time.
                beginTime = intent.getStringExtra("jpush_begin_time");
            } else if (faceType == FaceType.FACE_NO_PWD_AUTHORIZE) {
                beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            } else {
                beginTime = DateTimeUtils.Now.toString(DateTimeUtils.DateTimeType.ALL);
            }
            // A timer is started only when none exists yet.
            if (timer == null) {
                startTimer();
            }
        }
    }
}
