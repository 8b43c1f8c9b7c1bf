/*
 * Has no layout of its own. onCreate hands off to the system capture screen, and onActivityResult
 * turns that screen's answer into this screen's result and then finishes. The planned file path
 * survives recreation through the saved state, so a restored instance does not launch capture
 * again and just waits for the result.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 小视频录制
 * Records a short video with the device's camera (through the system capture screen) into the app's cache and
 * returns its file Uri as the result data. Without a camera the result is RESULT_CANCELED.
 */
public class VideoRecordActivity extends Activity {
	private static final int REQUEST_CAPTURE = 1;
	/**
	 * Passed as EXTRA_DURATION_LIMIT, which is in seconds, so recordings are capped at ten
	 * seconds.
	 */
	private static final int MAX_SECONDS = 10;
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("videoFile");
			videoFile = path == null ? null : new File(path);
			return;
		}
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
		Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		// Quality 0 asks the capture app for low quality, which keeps the files small.
		capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		try {
			startActivityForResult(capture, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoFile != null) {
			outState.putString("videoFile", videoFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			// Prefers the Uri returned by the capture app; when it returns none, this falls back
			// to the Uri of the planned file.
			Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(videoFile);
			Intent result = new Intent();
			result.setData(uri);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
