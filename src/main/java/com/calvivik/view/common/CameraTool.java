/*
 * Starts the camera, the gallery picker and the system crop activity from one Activity, and turns
 * their results into a file path that getCachePath returns. A caller sets the crop options, calls
 * takePicture or getPictureFromGallery, then forwards the Activity's onActivityResult arguments
 * here. With crop on, a good result first starts a crop, and the crop's own result later replaces
 * the path. captureFile is shared state: it is the camera's output file and, once a crop starts,
 * the crop's output file.
 */
package com.calvivik.view.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照（请求码 1130）/ 从相册选图（1131）/ 裁剪（1132），结果图片路径从 getCachePath() 取。
 */
public class CameraTool {

	public static final int REQUEST_TAKE_PICTURE = 1130;
	public static final int REQUEST_GALLERY = 1131;
	public static final int REQUEST_CROP = 1132;

	/**
	 * One shared instance; getInstance swaps in the Activity passed on each call, and later
	 * intents are started from that Activity.
	 */
	private static CameraTool instance;

	private Activity activity;
	private boolean crop = false;
	private int cropWidth = 320;
	private int cropHeight = 320;
	private boolean useTimeName = false;
	private File captureFile;
	private String cachePath;
	/**
	 * Holds the request code of the last takePicture call, so camera results sent under a custom
	 * code are still recognised.
	 */
	private int takeRequestCode = REQUEST_TAKE_PICTURE;

	private CameraTool(Activity activity) {
		this.activity = activity;
	}

	public static CameraTool getInstance(Activity activity) {
		if (instance == null) {
			instance = new CameraTool(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void setCrop(boolean crop, int width, int height) {
		this.crop = crop;
		this.cropWidth = width;
		this.cropHeight = height;
	}

	public void setUseTimeName(boolean useTimeName) {
		this.useTimeName = useTimeName;
	}

	private File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.calvivik.view/image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File newFile() {
		// The timestamp form only changes once per second; the other form uses camera_ plus the
		// epoch milliseconds.
		String name = useTimeName
				? new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg"
				: "camera_" + System.currentTimeMillis() + ".jpg";
		return new File(dir(), name);
	}

	/** 拍照要写入的文件（file:// 地址，调用方用 getPath() 当文件路径写入） */
	public Uri getCaptrueUri() {
		// The current capture file is reused, so repeated calls return the same URI; a new file is
		// made only when none exists yet.
		if (captureFile == null) {
			captureFile = newFile();
		}
		return Uri.fromFile(captureFile);
	}

	/** 交给相机应用写入的地址（FileProvider 地址，取不到时为 file:// 地址） */
	private Uri captureOutputUri() {
		// Called first so captureFile is set before FileProvider reads it.
		Uri file = getCaptrueUri();
		try {
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", captureFile);
		} catch (Exception e) {
			return file;
		}
	}

	public void takePicture() {
		takePicture(REQUEST_TAKE_PICTURE);
	}

	/** 拍照，结果按 requestCode 回到页面；页面再交给 onActivityResult */
	public void takePicture(int requestCode) {
		takeRequestCode = requestCode;
		// Each shot gets a new file and cachePath is cleared, so a path from an earlier result is
		// never read back.
		captureFile = newFile();
		cachePath = null;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureOutputUri());
		// Grants the camera app write access to the content URI it was given.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public void getPictureFromGallery() {
		cachePath = null;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** 处理拍照 / 选图 / 裁剪的返回，结果放进 cachePath（失败或取消时为 null） */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result clears cachePath, whatever the request code.
		if (resultCode != Activity.RESULT_OK) {
			cachePath = null;
			return;
		}
		String path = null;
		// The standard code is accepted even after takeRequestCode changed, and a path is set only
		// if the camera actually wrote the file.
		if (requestCode == REQUEST_TAKE_PICTURE || requestCode == takeRequestCode) {
			if (captureFile != null && captureFile.exists()) {
				path = captureFile.getAbsolutePath();
			}
		} else if (requestCode == REQUEST_GALLERY) {
			path = data == null ? null : pathOf(data.getData());
		} else if (requestCode == REQUEST_CROP) {
			// A crop result returns before the crop check, so it never starts another crop.
			path = captureFile != null && captureFile.exists() ? captureFile.getAbsolutePath() : null;
			cachePath = path;
			return;
		}
		// With crop on, a found image goes to the crop activity, while cachePath holds the
		// uncropped path until the crop result replaces it.
		if (path != null && crop && requestCode != REQUEST_CROP) {
			startCrop(path);
		}
		cachePath = path;
	}

	private void startCrop(String path) {
		try {
			// captureFile switches to this new output only if some activity handles the crop
			// intent. Otherwise nothing starts and the uncropped path stays.
			File out = newFile();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			intent.putExtra("crop", "true");
			// Asks for a square crop scaled to cropWidth by cropHeight, 320 by 320 unless setCrop
			// changed them.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", cropWidth);
			intent.putExtra("outputY", cropHeight);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
			if (!activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
				captureFile = out;
				activity.startActivityForResult(intent, REQUEST_CROP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public String getCachePath() {
		return cachePath;
	}
}
