/*
 * Builds the app's cache directory paths. It puts them under external storage's Android/data
 * folder when external storage is mounted, and under the data directory's data folder otherwise.
 * Each getter checks the mount state again on every call. Only the mounted forms end in a slash.
 */
package com.calvivik.view.AsynImage.util;

import android.os.Environment;

public class FileManager {

	public static  String getSaveFilePath() {
		if (hasSDCard()) {
			return getRootFilePath() + "com.calvivik.view/cache/files/";
		} else {
			return getRootFilePath() + "com.calvivik.view/cache/files";
		}
	}
	
	public static  String getCompresssSaveFilePath() {
		if (hasSDCard()) {
			return getRootFilePath() + "com.calvivik.view/cache/CompressFiles/";
		} else {
			return getRootFilePath() + "com.calvivik.view/cache/CompressFiles";
		}
	}
	
	/**
	 * 判断是否有外部存储设备sdcard
	 * 
	 * @return true | false
	 */
	public static boolean hasSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The same mount check chooses the root here, so a path built from this root matches the
	 * branch the caller took.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
