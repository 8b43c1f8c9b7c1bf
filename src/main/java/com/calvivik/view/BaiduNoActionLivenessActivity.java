/*
 * Runs a face-capture screen on top of FaceDetectActivity, verifies the captured face with the
 * server and returns the outcome to the calling activity through setResult. onCreate reads the
 * verification type, the toast switch and two failure counters from the launching intent.
 * onDetectCompletion passes the captured image maps to handleResult, or on a detect timeout
 * finishes with liveFailedCount raised by one. handleResult picks the highest-scoring image from
 * each map, uploads both, posts their upload keys to the faceanalyse method and finishes with
 * isSuccess and vertifyFailedCount. The title-bar back button and the hardware back key share one
 * exit dialog, built on first use, that finishes with isCancle set.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BaiduNoActionLivenessActivity extends FaceDetectActivity {

	/**
	 * Built on the first back press from either the title-bar button or the back key, then reused,
	 * so both paths show the same dialog instance.
	 */
	private AlertDialog dialog;

	private String errmsg;

	private boolean shouldTipFailMessage=true;
	/**
	 * Sent unchanged as the "type" form field of the faceanalyse request.
	 */
	private String type;

	/**
	 * Taken from the caller and returned in the result intent on failure; handleResult sets it to
	 * 2 on an upload failure and adds one on a server rejection or a missing result, so the caller
	 * can pass a running count into the next launch.
	 */
	private int vertifyFailedCount;
	/**
	 * Returned only on a detect timeout, and then raised by one.
	 */
	private int liveFailedCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(com.baidu.idl.face.platform.ui.R.id.face_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog == null) {
							dialog = new AlertDialog(
									BaiduNoActionLivenessActivity.this);
							dialog.builder();
							dialog.setMsg(getApplication().getString(
									R.string.exit));
							dialog.setTitle(getApplication().getString(
									R.string.tip));
							dialog.setCancelable(false);
							dialog.setNegativeButton(
											getApplication().getString(
													R.string.pop_clean),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
												}
											});
							dialog.setPositiveButton(
											getApplication().getString(
													R.string.sure),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent1 = new Intent();
													intent1.putExtra(
															"isSuccess", false);
													intent1.putExtra(
															"isCancle", true);
													// Cancelling still reports RESULT_OK, so the caller
													// tells cancel from failure by the isCancle extra,
													// not by the result code.
													setResult(RESULT_OK,
															intent1);
													BaiduNoActionLivenessActivity.this
															.finish();
												}
											});
						}
						dialog.show();
					}
				});

		((TextView) mRootView.findViewById(com.baidu.idl.face.platform.ui.R.id.tv_title)).setText(getApplication()
				.getResources().getString(com.baidu.idl.face.platform.ui.R.string.baidu_face_verification));

		Intent intent=getIntent();
		type=intent.getStringExtra("type");

		if(type==null){
			type="0";
		}

		// When false, verification failure messages are never toasted.
		shouldTipFailMessage=intent.getBooleanExtra("shouldTipFailMessage", true);

		vertifyFailedCount=intent.getIntExtra("vertifyFailedCount", 0);

		liveFailedCount=intent.getIntExtra("liveFailedCount",0);
	}

	private void handleResult(HashMap<String, ImageInfo> cropMap,
			HashMap<String, ImageInfo> srcMap) {
		// The work runs through EMobileTask.doAsync with a progress message; the Callable returns
		// an empty string on success or a failure message, and the first callback turns that into
		// the result intent.
		EMobileTask.doAsync(this,null, getApplication().getString(R.string.in_verification) ,
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						// 按 key 中第三段的分数从高到低排序
						Comparator<Map.Entry<String, ImageInfo>> comparator=new Comparator<Map.Entry<String,ImageInfo>>() {
							@Override
							public int compare(Map.Entry<String, ImageInfo> o1,Map.Entry<String, ImageInfo> o2) {
								// The third underscore-separated part of each key is parsed as a
								// score, and score2.compareTo(score1) sorts high to low, so a key
								// ending "_0.93" sorts before one ending "_0.71"; a key with fewer
								// than three parts or a non-numeric part throws out of call().
								String remin1 = o1.getKey().split("_")[2];
								Float score1 = Float.valueOf(remin1);
								String remin2 = o2.getKey().split("_")[2];
								Float score2 = Float.valueOf(remin2);
								return score2
										.compareTo(score1);
							}
						};
						String cropBase64="";
						if (cropMap != null && cropMap.size() > 0) {
							List<Map.Entry<String, ImageInfo>> cropList = new ArrayList<Map.Entry<String, ImageInfo>>(
									cropMap.entrySet());
							Collections.sort(cropList, comparator);
							// Index 0 is the highest-scoring image; its base64 is replaced by what
							// getPathFromBase64 returns for it, and that value is what gets
							// uploaded.
							cropBase64=cropList.get(0).getValue().getBase64();
							cropBase64=ActivityUtil.getPathFromBase64(BaiduNoActionLivenessActivity.this,cropBase64,"bdcollectionface","imageCrop.png");
						}

						// A null or empty map leaves envBase64 as an empty string, and it is still
						// passed to the upload.
						String envBase64="";
						if (srcMap != null && srcMap.size() > 0) {
							List<Map.Entry<String, ImageInfo>> srcList = new ArrayList<Map.Entry<String, ImageInfo>>(
									srcMap.entrySet());
							Collections.sort(srcList, comparator);
							envBase64=srcList.get(0).getValue().getBase64();
							envBase64=ActivityUtil.getPathFromBase64(BaiduNoActionLivenessActivity.this,envBase64,"bdcollectionface","imageSrcMap.png");
						}

						String cropKey = "";
						String envKey = "";
						// Progress reports are ignored; each upload gets its own entity.
						CustomMultipartEntity entity1 = new CustomMultipartEntity(
								new CustomMultipartEntity.ProgressListener() {
									@Override
									public void transferred(long progress) {
									}
								});
						CustomMultipartEntity entity2 = new CustomMultipartEntity(
								new CustomMultipartEntity.ProgressListener() {
									@Override
									public void transferred(long progress) {
									}
								});
						try {
							// The source image is uploaded before the crop; each response's first
							// "upload" element carries the uploadKey.
							JSONObject upResult = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(),
									envBase64, BaiduNoActionLivenessActivity.this,entity1);

							JSONObject photo = upResult
									.getJSONArray("upload").getJSONObject(0);

							envKey = ActivityUtil.getDataFromJson(
									photo, "uploadKey");
							upResult = EMobileHttpClientData.uploadImageForRong(StringUtil.getUid(), cropBase64,BaiduNoActionLivenessActivity.this,entity2);

							photo = upResult
									.getJSONArray("upload").getJSONObject(0);

							cropKey = ActivityUtil.getDataFromJson(
									photo, "uploadKey");
						} catch (Exception e1) {

							e1.printStackTrace();
							// An upload failure sets the count to 2 instead of adding one, which
							// is above the toast threshold of 1 in the callback, so the message is
							// toasted whenever shouldTipFailMessage is true.
							vertifyFailedCount = 2;
							return getApplication().getString(
									R.string.image_upload_failure);
						}

						// An upload that returns no key is treated the same as an upload
						// exception.
						if (StringUtil.isEmpty(cropKey)
								|| StringUtil.isEmpty(envKey)) {
							vertifyFailedCount = 2;
							return getApplication().getString(
									R.string.image_upload_failure);
						}

						JSONObject json = null;
						String url = Constants.serverAdd
								+ "?method=faceanalyse";
						EMobileHttpClient ehttp = EMobileHttpClient
								.getInstance(BaiduNoActionLivenessActivity.this);

						// delta carries the current time in milliseconds.
						json = ehttp
								.postAndGetJson(
										url,
										new BasicNameValuePair("uploadKey",
												cropKey),
										new BasicNameValuePair("uploadKeyEnv",
												envKey),
										new BasicNameValuePair("delta",""+System.currentTimeMillis()),
										new BasicNameValuePair("type", type)
										);
					
						if (json != null && json.has("result")) {
							JSONObject jsonObject = json
									.getJSONObject("result");
							String status = ActivityUtil.getDataFromJson(
									jsonObject, "status");
							// Only status "1" passes; the empty return is what the callback reads
							// as success.
							if ("1".equals(status)) {
								return "";
							} else {
								// A rejection adds one to the count and returns the server's
								// description, or a generic message when that is empty.
								vertifyFailedCount++;
								String ret = ActivityUtil.getDataFromJson(
										jsonObject, "description");
								if (StringUtil.isEmpty(ret)) {
									return getApplication()
											.getString(
													R.string.face_verification_failed);
								} else {
									return ret;
								}
							}
						} else {
							vertifyFailedCount++;
							return getApplication()
									.getString(
											R.string.failed_to_get_data_form_server);
						}
					}
				}, new Callback<String>() {
					@Override
					public void onCallback(String errorMsg) {
						Intent intent1 = new Intent();
						if (StringUtil.isEmpty(errorMsg)) {
							intent1.putExtra("isSuccess", true);
						} else {
							intent1.putExtra("vertifyFailedCount",
									vertifyFailedCount);
							intent1.putExtra("isSuccess", false);
							// The toast needs a count above 1: a caller passing 0 gets 1 after one
							// rejection and sees no toast, while a caller passing 1 gets 2 and
							// sees it.
							if (vertifyFailedCount > 1&&shouldTipFailMessage) {
								ActivityUtil.DisplayToast(BaiduNoActionLivenessActivity.this, errorMsg);
							}
						}

						setResult(RESULT_OK, intent1);
						finish();
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception exception) {
						// On an exception the result intent carries no vertifyFailedCount.
						ExceptionWorkAndToast.ExceptionToast(
								BaiduNoActionLivenessActivity.this, exception);
						Intent intent1 = new Intent();
						intent1.putExtra("isSuccess", false);
						setResult(RESULT_OK, intent1);
						finish();
					}
				},false, true);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 人脸采集隐藏返回键
			if (Constants.config != null && Constants.config.collectionFaceHideBack) {
				return true;
			}
			if (dialog == null) {
				dialog = new AlertDialog(BaiduNoActionLivenessActivity.this);
				dialog.builder();
				dialog.setMsg(getApplication().getString(
						R.string.exit));
				dialog.setTitle(getApplication().getString(R.string.tip));
				dialog.setCancelable(false);
				dialog.setNegativeButton(
						getApplication().getString(R.string.pop_clean),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton(
						getApplication().getString(R.string.sure),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent1 = new Intent();
								intent1.putExtra("isSuccess", false);
								intent1.putExtra("isCancle", true);
								setResult(RESULT_OK, intent1);
								BaiduNoActionLivenessActivity.this.finish();
							}
						});
			}
			dialog.show();
			// Returning true keeps the superclass from handling the back key.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDetectCompletion(FaceStatusNewEnum status, String message,
			HashMap<String, ImageInfo> base64ImageCropMap,
			HashMap<String, ImageInfo> base64ImageSrcMap) {
		super.onDetectCompletion(status, message, base64ImageCropMap,
				base64ImageSrcMap);

		// 检测成功且已完成时，上传图片进行验证
		if (status == FaceStatusNewEnum.OK && mIsCompletion) {
			if (mCamera != null) {
				// The camera preview is stopped before verification starts.
				mCamera.stopPreview();
			}

			handleResult(base64ImageCropMap, base64ImageSrcMap);

		}
		else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout){//超时
			ActivityUtil.DisplayToast(this,getApplication().getResources().getString(R.string.label_auth_checkfacefail));
			Intent intent = new Intent();
			// The pre-increment puts the raised value in the intent, so 2 passed in comes back as
			// 3; this toast ignores shouldTipFailMessage.
			intent.putExtra("liveFailedCount",++liveFailedCount);
			intent.putExtra("isSuccess", false);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	private void pause() {
		if (mIDetectStrategy != null) {
			mIDetectStrategy.reset();
		}
		VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver);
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
