/*
 * Face-capture screen built on the face detection activity. On creation it applies the app's
 * chosen language, clears images left from earlier runs, and sets up the back confirmation and the
 * upload and retake buttons. When detection finishes with an OK status, the camera stops and a
 * bottom bar offers upload or retake. Upload turns mBmpStr into a file and sends it to the server
 * off the UI thread. The caller always gets RESULT_OK, and the "isSuccess" extra tells it whether
 * the upload went through. The quit dialog is created once and shared by the back button and the
 * back key. errmsg is written by the background task and read by its result callback.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LocalManageUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public class BaiduFaceDetectActivity extends FaceDetectActivity {
	private TextView complete_text;
	private View collection_bottom;
	private TextView re_collection;
	private String errmsg;
	private AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Strings fetched from here on follow the app-selected locale rather than the system one.
		setApplicationLanguage(this);

		try {
			// Upload writes its images under the same "bdcollectionface" folder name, and a failed
			// upload does not delete its file. Clearing the folder here removes such leftovers.
			// Only files directly inside the folder are deleted, and any error is printed and
			// ignored.
			String path = Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/cache/file/bdcollectionface/";
			File file = new File(path);
			if(file.exists()){
				File[] listFiles = file.listFiles();
				if(listFiles != null){
					for (int i = 0; i < listFiles.length; i++) {
						if(listFiles[i]!=null){
							listFiles[i].delete();
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// With collectionFaceHideBack set, the button is hidden, and onKeyDown also swallows the
		// back key, so the user cannot leave this screen without finishing.
		if (Constants.config!=null && Constants.config.collectionFaceHideBack){
			findViewById(R.id.face_back).setVisibility(View.GONE);
		}else {
			findViewById(R.id.face_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is built on first use and kept. Whichever of this listener or
					// onKeyDown builds it first, the other reuses it.
					if(dialog == null){
						dialog = new AlertDialog(BaiduFaceDetectActivity.this);
						dialog.builder();
						dialog.setMsg(getApplication().getString(R.string.quit_face_collection));
						dialog.setTitle(getApplication().getString(R.string.tip));
						dialog.setCancelable(false);
						dialog.setNegativeButton(getApplication().getString(R.string.update_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
						dialog.setPositiveButton(getApplication().getString(R.string.sure) , new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// A confirmed quit still returns RESULT_OK, so the caller must
								// check "isSuccess", not the result code.
								intent.putExtra("isSuccess", false);
								setResult(RESULT_OK, intent);
								finish();
							}
						 });
					}
					dialog.show();
				}
			});
		}

		collection_bottom = findViewById(R.id.collection_bottom);
		complete_text = (TextView) findViewById(R.id.complete_text);
		re_collection = (TextView) findViewById(R.id.re_collection);
		complete_text.setText(getApplication().getString(R.string.upload));
		re_collection.setText(getApplication().getString(R.string.recordings));
		complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty mBmpStr means there is no image to send, for example just after a
				// retake cleared it.
				if(StringUtil.isEmpty(mBmpStr)){
					ActivityUtil.DisplayToast(BaiduFaceDetectActivity.this, getApplication().getString(R.string.face_connection_error));
				}else{
					EMobileTask.doAsync(BaiduFaceDetectActivity.this, null, getApplication().getResources().getString(R.string.uploading), new Callable<Boolean>(){
						@Override
						public Boolean call() throws Exception {
							try{
								// A millisecond timestamp is used as the file name, so each upload
								// gets its own file.
								String path = ActivityUtil.getPathFromBase64(BaiduFaceDetectActivity.this, mBmpStr, "bdcollectionface", System.currentTimeMillis()+".png");
								JSONObject collectionFace = EMobileHttpClientData.collectionFace(path, new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

									@Override
									public void transferred(long num) {
									}
								}));
								JSONObject jsonObject1 = collectionFace.getJSONObject("result");
								String attribute = ActivityUtil.getDataFromJson(jsonObject1, "status");
								// Only status "1" counts as success, and only then is the
								// temporary file deleted.
								if("1".equals(attribute)){
									File file = new File(path);
									file.delete();
									return true;
								}
								// This message is set when the server answers with another
								// status, and also when an exception occurs.
								errmsg = getApplication().getString(R.string.no_wifi_or_server_error);
							}catch (Exception e){
								e.printStackTrace();
								errmsg = getApplication().getString(R.string.no_wifi_or_server_error);
							}
							return false;
						}
					}, new Callback<Boolean>(){

						public void onCallback(Boolean result) {
							boolean ret = result;
							if(ret){
								ActivityUtil.DisplayToast(BaiduFaceDetectActivity.this, getApplication().getResources().getString(R.string.upload_success));
								Intent intent = new Intent();
								intent.putExtra("isSuccess", true);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								// On a false result, errmsg was already set by the background call
								// before it returned.
								ActivityUtil.DisplayToast(BaiduFaceDetectActivity.this, errmsg);
							}
						}
					}, new Callback<Exception>(){

						public void onCallback(Exception result) {
							// Reached when the async task reports an exception instead of a
							// result.
							ExceptionWorkAndToast.ExceptionToast(BaiduFaceDetectActivity.this, result);
						}
					}, false, true);
				}
			}
		});
		re_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retake clears the captured image, hides the bar and resumes the camera preview
				// that pause stopped.
				mBmpStr = "";
				collection_bottom.setVisibility(View.GONE);
				startPreview();
			}
		});


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(Constants.config!=null){
                if(Constants.config.collectionFaceHideBack){
                    // Returning true consumes the key, so the activity stays open.
                    return true;
                }
            }
			if(dialog == null){
				dialog = new AlertDialog(this);
				dialog.builder();
				dialog.setMsg(getApplication().getString(R.string.quit_face_collection));
				dialog.setTitle(getApplication().getString(R.string.tip));
				dialog.setCancelable(false);
				dialog.setNegativeButton(getApplication().getString(R.string.update_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.setPositiveButton(getApplication().getString(R.string.sure) , new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("isSuccess", false);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			dialog.show();
			// The back key is always consumed here. The screen closes only through the dialog's
			// positive button.
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 切换语言
	 * @param context
	 */
	public static void setApplicationLanguage(Context context){
		// Changes the shared application resources, not just this activity's. The locale comes
		// from LocalManageUtil for the application object.
		Resources resources = context.getApplicationContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		Locale locale = LocalManageUtil.getSetLanguageLocale(EMobileApplication.mApplication);
		config.locale = locale;
		// On Android N and later, the locale is also set as the default LocaleList, on the
		// configuration's locale list and as the JVM default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
			context.getApplicationContext().createConfigurationContext(config);
			Locale.setDefault(locale);
		}
		// This runs on every API level and applies the new configuration to the resources.
		resources.updateConfiguration(config, dm);
	}

    /**
     * Only an OK status with mIsCompletion set stops detection and shows the upload or retake bar.
     * A remind-code timeout ends the screen with isSuccess false. Any other status is left to the
     * parent's handling.
     */
    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
	    super.onDetectCompletion(status,message,base64ImageCropMap,base64ImageSrcMap);
		if(status == FaceStatusNewEnum.OK && mIsCompletion) {
			pause();
			collection_bottom.setVisibility(View.VISIBLE);
		}else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout){
			ActivityUtil.DisplayToast(this, getApplication().getResources().getString(R.string.liveness_detection_failed_timeout));
			Intent intent = new Intent();
			intent.putExtra("isSuccess", false);
			setResult(RESULT_OK, intent);
			finish();
		}
    }

	private void pause() {
		// Resets the detection strategy, unregisters the volume receiver and drops the reference
		// to it, and clears mIsCompletion before stopping the preview. This keeps a finished
		// capture from being reported twice.
		if (mIDetectStrategy != null) {
			mIDetectStrategy.reset();
		}
		VolumeUtils.unRegisterVolumeReceiver(BaiduFaceDetectActivity.this, mVolumeReceiver);
		mVolumeReceiver = null;
		mIsCompletion = false;
		stopPreview();
	}

	private void showMessageDialog() {
		onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}



}
