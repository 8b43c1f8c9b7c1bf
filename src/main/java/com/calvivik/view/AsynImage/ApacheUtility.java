/*
 * Loads images through the application's shared EMobileHttpClient, returning either an in-memory
 * stream or a decoded Bitmap, with an optional local file checked first.
 */
package com.calvivik.view.AsynImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.http.EMobileHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 通过应用的 HTTP 客户端(带登录会话)读取服务器上的图片
 */
public class ApacheUtility {

	/**
	 * 读取图片内容
	 * @param url 图片地址
	 * @return 图片内容；请求失败时为 null
	 */
	public static InputStream GetImageByUrl(String url) {
		EMobileHttpClient client = EMobileApplication.mClient;
		// With no shared client yet, or no address, the method returns null without making a
		// request.
		if (client == null || url == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = client.getStream(url);
			if (in == null) {
				return null;
			}
			// 读完后释放连接，返回内存中的副本
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Once getStream has returned a stream, it is closed on every path, including read
			// failures, because the caller only receives the byte copy.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取图片：本地目录中已有同名文件时直接读文件，否则从服务器读取
	 * @param url 图片地址
	 * @param filePath 本地缓存目录
	 * @param fileName 本地缓存文件名
	 * @return 图片；读取失败时为 null
	 */
	public static Bitmap GetBitmapByUrl(String url, String filePath, String fileName) {
		if (filePath != null && fileName != null) {
			File file = new File(filePath, fileName);
			if (file.isFile()) {
				Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A file that exists but does not decode falls through to the network load; the
				// downloaded image is not written to filePath here.
				if (cached != null) {
					return cached;
				}
			}
		}
		InputStream in = GetImageByUrl(url);
		if (in == null) {
			return null;
		}
		return BitmapFactory.decodeStream(in);
	}
}
