/*
 * Static helpers for device state and media. They report whether external storage is mounted and
 * which root directory to use, whether any network is connected, and the screen size from the
 * default display. They also show a short toast and measure an audio clip's length. Each call
 * queries Environment or a system service afresh; the class holds no state beyond its log field.
 */
package com.calvivik.view.AsynImage.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import org.apache.commons.lang3.math.NumberUtils;

public class CommonUtil {
	private static final CommonLog log = LogFactory.createLog();
	

	/**
	 * 检查SD卡是否存在
	 */
	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts; read-only mounts and every other state return false.
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}

	/**
	 * 获取保存图片的目录
	 */
	public static String getRootFilePath() {
		// Falls back to the internal data directory when no external storage is mounted.
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()	+ "/Android/data/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */

	public static boolean checkNetState(Context context) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Stops at the first network in CONNECTED state; a null manager or a null list
				// leaves the result false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			}
		}
		return netstate;
	}

	public static void showToask(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context mContext) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context mContext) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 返回Mp3文件时长，单位为0.1秒
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static int Mp3PlayTime(Context context, String url) 
	{
		MediaPlayer player = null;
		Uri uri;
		try {
			uri = Uri.parse(url);
			if (uri == null)
				return 0;
			// MediaPlayer.create returns null when the source cannot be opened; the resulting
			// exception is caught below and 0 is returned.
			player = MediaPlayer.create(context, uri);
			// 毫秒换算为0.1秒
			String time = (player.getDuration() / 100) + "";
			// toInt returns the default 0 if the text does not parse as an int.
			return NumberUtils.toInt(time, 0);
		} catch (Exception e) {
				e.printStackTrace();
		} finally {
			if (player != null) {
				// Released on every path, including after an exception, so the player's native
				// resources are freed.
				player.release();
			}
		}
		return 0;
	}
}
