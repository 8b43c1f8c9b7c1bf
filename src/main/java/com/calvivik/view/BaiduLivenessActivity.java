/*
 * Runs a face liveness check on top of the SDK's FaceLivenessActivity, then uploads two captured
 * images and asks the server to verify the face, returning the outcome to the caller through
 * setResult. onCreate applies the app's chosen language, relabels the header, wires the back
 * button to a confirm-exit dialog, and reads the type and the failure counters from the launching
 * Intent. When the SDK reports a completed pass, handleResult works in the background: it picks
 * one crop and one source image, uploads both, and posts their keys to the faceanalyse method. A
 * callback then builds the result Intent and finishes. Timeouts and user cancellation also finish
 * with isSuccess false, and the failure counts go back out so the caller can carry them into the
 * next launch.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LocalManageUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduLivenessActivity extends FaceLivenessActivity {

    /**
     * Sent unchanged as the "type" parameter of the faceanalyse request; it is "0" when the
     * launching Intent has no such extra.
     */
    private String type;
    // 失败次数
    private int vertifyFailedCount;
    /**
     * Read from the Intent and raised only on a liveness timeout, so the caller can count timeouts
     * across launches.
     */
    private int liveFailedCount;
    /**
     * When false, verification errors are never shown as a toast, whatever the failure count.
     */
    private boolean shouldTipFailMessage = true;
    /**
     * Built lazily once and shared by the header back button and the hardware back key, so
     * whichever path runs first fixes its content; both build the same dialog.
     */
    private AlertDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header texts below are read through getApplication().getResources(), which this call
        // has just switched to the chosen locale.
        setApplicationLanguage(this);
        TextView back_text = (TextView) mRootView.findViewById(com.baidu.idl.face.platform.ui.R.id.back_text);
        back_text.setText(getApplication().getResources().getString(com.baidu.idl.face.platform.ui.R.string.baidu_back));
        TextView tv_title = (TextView) mRootView.findViewById(com.baidu.idl.face.platform.ui.R.id.tv_title);
        tv_title.setText(getApplication().getResources().getString(com.baidu.idl.face.platform.ui.R.string.baidu_face_verification));
        // Confirming exit returns RESULT_OK with isSuccess false and isCancle true, so the caller
        // tells a cancel from a failed check by the isCancle extra, not by the result code.
        findViewById(com.baidu.idl.face.platform.ui.R.id.face_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog == null){
                    dialog = new AlertDialog(BaiduLivenessActivity.this);
                    dialog.builder();
                    dialog.setMsg(BaiduLivenessActivity.this.getApplication().getString(R.string.exit));
                    dialog.setTitle(getApplication().getString(R.string.tip));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getApplication().getString(R.string.pop_clean), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    dialog.setPositiveButton(getApplication().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.putExtra("isSuccess", false);
                            intent.putExtra("isCancle", true);
                            BaiduLivenessActivity.this.setResult(Activity.RESULT_OK, intent);
                            BaiduLivenessActivity.this.finish();
                        }
                    });
                }
                dialog.show();
            }
        });
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (type == null) {
            type = "0";
        }
        // All three extras default when absent: the tip flag to true and both counters to 0.
        shouldTipFailMessage = intent.getBooleanExtra("shouldTipFailMessage", true);
        vertifyFailedCount = intent.getIntExtra("vertifyFailedCount", 0);
        liveFailedCount = intent.getIntExtra("liveFailedCount", 0);
    }

    /**
     * 设置应用当前语言
     */
    public static void setApplicationLanguage(Context context) {
        // Changes the application-level Resources rather than this activity's own, so only strings
        // looked up through the application follow the locale from LocalManageUtil.
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = LocalManageUtil.getSetLanguageLocale(EMobileApplication.mApplication);
        config.locale = locale;
        // From API 24 the locale is also set as the default LocaleList and as the JVM default
        // Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            context.getApplicationContext().createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        // Runs on every API level and is the step that applies config, with its new locale, to the
        // application resources.
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLiveness) {
        // The superclass handles the event first; only an OK status with mIsCompletion set starts
        // verification, and statuses other than OK and timeout leave the activity open.
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap,
                currentLiveness);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            // Stops the camera preview, when a camera exists, before the verification starts.
            if (mCamera != null) {
                mCamera.stopPreview();
            }
            handleResult(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            ActivityUtil.DisplayToast(this, getApplication().getResources().getString(R.string.liveness_detection_failed_timeout));
            Intent intent = new Intent();
            // Pre-increment, so the returned count includes this timeout: a launch with
            // liveFailedCount 1 returns 2.
            intent.putExtra("liveFailedCount", ++liveFailedCount);
            intent.putExtra("isSuccess", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void handleResult(final HashMap<String, ImageInfo> mapCrops, final HashMap<String, ImageInfo> mapSrc) {
        // The Callable returns "" on success or an error message otherwise; the first Callback
        // turns that string into the result, and the second handles an Exception.
        EMobileTask.doAsync(this, null, getApplication().getString(R.string.in_verification), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // 按 key 中第三段的数值降序排列
                Comparator<Map.Entry<String, ImageInfo>> comparator = new Comparator<Map.Entry<java.lang.String, ImageInfo>>() {
                    @Override
                    public int compare(Map.Entry<String, ImageInfo> x, Map.Entry<String, ImageInfo> y) {
                        String[] xParams = x.getKey().split("_");
                        String xIndex = xParams[2];
                        String[] yParams = y.getKey().split("_");
                        String yIndex = yParams[2];
                        return Float.valueOf(yIndex).compareTo(Float.valueOf(xIndex));
                    }
                };
                // Stays "" when the map is null or empty, and is still passed to the upload below.
                String cropImage = "";
                if (mapCrops != null && mapCrops.size() > 0) {
                    Set<Map.Entry<String, ImageInfo>> set = mapCrops.entrySet();
                    List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(set);
                    Collections.sort(list, comparator);
                    ImageInfo imageInfo = list.get(0).getValue();
                    String base64ImageCrop = imageInfo.getBase64();
                    // The chosen image's base64 text goes to ActivityUtil.getPathFromBase64 with a
                    // folder and file name, and its return value is what gets uploaded.
                    cropImage = ActivityUtil.getPathFromBase64(BaiduLivenessActivity.this, base64ImageCrop, "bdcollectionface", "imageCrop.png");
                }
                String srcImage = "";
                if (mapSrc != null && mapSrc.size() > 0) {
                    Set<Map.Entry<String, ImageInfo>> set = mapSrc.entrySet();
                    List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(set);
                    Collections.sort(list, comparator);
                    ImageInfo imageInfo = list.get(0).getValue();
                    String base64ImageSrc = imageInfo.getBase64();
                    srcImage = ActivityUtil.getPathFromBase64(BaiduLivenessActivity.this, base64ImageSrc, "bdcollectionface", "imageSrcMap.png");
                }

                // The progress listeners ignore their counts; the entities exist only to be handed
                // to the upload calls.
                CustomMultipartEntity customMultipartEntityForData1 = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {

                    }
                });
                CustomMultipartEntity customMultipartEntityForData2 = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });
                String key1;
                String key2;
                // The source image is uploaded first and its key becomes uploadKeyEnv; the crop's
                // key becomes uploadKey. Each response must hold an "upload" array whose first
                // object carries uploadKey, or a JSON exception lands in the catch.
                try {
                    JSONObject jsonObject1 = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), srcImage, BaiduLivenessActivity.this, customMultipartEntityForData1);
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("upload");
                    JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                    key1 = ActivityUtil.getDataFromJson(jsonObject2, "uploadKey");

                    JSONObject jsonObject3 = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), cropImage, BaiduLivenessActivity.this, customMultipartEntityForData2);
                    JSONArray jsonArray2 = jsonObject3.getJSONArray("upload");
                    JSONObject jsonObject4 = jsonArray2.getJSONObject(0);
                    key2 = ActivityUtil.getDataFromJson(jsonObject4, "uploadKey");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Set straight to 2 rather than incremented, so the callback's "greater than
                    // 1" check shows the toast at once when tips are enabled.
                    vertifyFailedCount = 2;
                    return BaiduLivenessActivity.this.getApplication().getString(R.string.image_upload_failure);
                }
                // An empty key is treated like an upload exception: same count and same message.
                if (StringUtil.isEmpty(key2) || StringUtil.isEmpty(key1)) {
                    vertifyFailedCount = 2;
                    return BaiduLivenessActivity.this.getApplication().getString(R.string.image_upload_failure);
                } else {
                    // delta carries the current time in milliseconds as a decimal string.
                    JSONObject json = EMobileHttpClient.getInstance(BaiduLivenessActivity.this).postAndGetJson(Constants.serverAdd + "?method=faceanalyse",
                            new BasicNameValuePair("uploadKey", key2),
                            new BasicNameValuePair("uploadKeyEnv", key1),
                            new BasicNameValuePair("delta", System.currentTimeMillis() + ""),
                            new BasicNameValuePair("type", type));
                    // A null reply or one without "result" raises the failure count by one.
                    if (json == null || !json.has("result")) {
                        vertifyFailedCount++;
                        return BaiduLivenessActivity.this.getApplication().getString(R.string.failed_to_get_data_form_server);
                    }

                    JSONObject result = json.getJSONObject("result");

                    // Only a status of exactly "1" counts as a pass; the empty return value is
                    // what the callback reads as success.
                    if ("1".equals(ActivityUtil.getDataFromJson(result, "status"))) {
                        return "";
                    } else {
                        vertifyFailedCount++;
                        String errorMsg = ActivityUtil.getDataFromJson(result, "description");

                        // The server's description is shown when present, else a generic failure
                        // text.
                        return StringUtil.isEmpty(errorMsg) ? BaiduLivenessActivity.this.getApplication().getString(R.string.face_verification_failed) : errorMsg;
                    }
                }
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String errorMsg) {
                Intent intent = new Intent();
                // The success Intent carries no vertifyFailedCount. On failure the count is
                // returned, and a toast appears only past one failure: starting from 0, a first
                // rejection gives 1 and stays silent, while a second gives 2 and shows the
                // message.
                if (StringUtil.isEmpty(errorMsg)) {
                    intent.putExtra("isSuccess", true);
                } else {
                    intent.putExtra("vertifyFailedCount", vertifyFailedCount);
                    intent.putExtra("isSuccess", false);
                    if(vertifyFailedCount>1 && shouldTipFailMessage){
                        ActivityUtil.DisplayToast(BaiduLivenessActivity.this, errorMsg);
                    }
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // After the exception toast the result is a plain failure with neither counter
                // attached.
                ExceptionWorkAndToast.ExceptionToast(BaiduLivenessActivity.this,e);
                Intent intent = new Intent();
                intent.putExtra("isSuccess", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, false, true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same confirm dialog and returns true, so the superclass never
        // receives it; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(dialog == null){
                dialog = new AlertDialog(this);
                dialog.builder();
                dialog.setMsg(BaiduLivenessActivity.this.getApplication().getString(R.string.exit));
                dialog.setTitle(getApplication().getString(R.string.tip));
                dialog.setCancelable(false);
                dialog.setNegativeButton(getApplication().getString(R.string.pop_clean), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                dialog.setPositiveButton(getApplication().getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("isCancle", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }
                });
            }
            dialog.show();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every path in this class sets its result before calling finish, so the caller always
        // receives an Intent with isSuccess.
        super.finish();
    }
}
