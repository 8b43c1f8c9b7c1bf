/*
 * Maps each URL to a file in an images folder under the external cache dir, or under the internal
 * one when external is unavailable.
 */
package com.calvivik.view.AsynImage.cache;

import android.content.Context;

import java.io.File;

/**
 * 图片的磁盘缓存：文件名取地址的 hashCode。
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		cacheDir = new File(base, "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		// URLs with equal hash codes share a file, and a null URL maps to "0".
		return new File(cacheDir, String.valueOf(url == null ? 0 : url.hashCode()));
	}

	public String getSavePath(String url) {
		return getFile(url).getAbsolutePath();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
