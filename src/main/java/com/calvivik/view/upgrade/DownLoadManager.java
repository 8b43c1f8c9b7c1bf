/*
 * Streams an HTTP response body into update.apk in the app's external download directory,
 * replacing any earlier file. Progress is reported to an optional Handler as each 8 KB read is
 * written.
 */
package com.calvivik.view.upgrade;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.calvivik.view.EMobileApplication;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 下载安装包到 Android/data/com.calvivik.view/download/，过程中给 handler 发
 * what=1（arg1 为百分比，obj 为"已下载/总大小"）。
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, Handler handler) throws Exception {
		HttpEntity entity = EMobileApplication.mClient.getHttpEntity(path);
		long total = entity.getContentLength();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.calvivik.view/download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "update.apk");
		InputStream is = entity.getContent();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			long done = 0;
			int lastPercent = -1;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				done += len;
				// An unknown length (zero or negative) sends no progress. Otherwise a message is
				// sent only when the whole percentage changes; for example, 3 MB of 10 MB sends 30
				// once.
				if (handler != null && total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						Message msg = handler.obtainMessage(1, percent, 0, size(done) + "/" + size(total));
						handler.sendMessage(msg);
					}
				}
			}
		} finally {
			fos.close();
			is.close();
		}
		return file;
	}

	private static String size(long bytes) {
		// Converts bytes to megabytes with two decimals; for example, 1572864 becomes 1.50M.
		return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
	}
}
