package com.calvivik.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * On some devices (MHA-AL00, MHA-TL00, LON-AL00) the in-app scanners can't use the camera, so
 * the scan is handed to an installed scanner app that answers the ZXing SCAN intent. Its result
 * comes back as request 2222, like the in-app scanners'.
 */
public class ScanUtils {

	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	public static final int REQUEST_CODE_SCAN = 2222;

	public static boolean isApkExits(Context context) {
		return isApkExits(context, true);
	}

	/**
	 * Starts the installed scanner app, if there is one.
	 *
	 * @param showTip tells the user when no scanner app is installed
	 * @return whether a scanner app was started
	 */
	public static boolean isApkExits(Context context, boolean showTip) {
		Intent intent = new Intent(SCAN_ACTION);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		PackageManager pm = context.getPackageManager();
		if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			if (showTip) {
				Toast.makeText(context, "未找到扫码应用，请先安装", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE_SCAN);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}
}
