/*
 * Holds the shared set of chosen images, ordered by path in the order they were added, and a
 * decoder that loads an image downsampled by a power of two. revitionImageSize reads the file
 * twice: once for its size only, then again to decode it with the chosen sample. The map is static
 * and not synchronized, so all callers share one instance.
 */
package com.calvivik.view.blog.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * 已选图片的公共存放处(路径 -> 缩略后的图片)，以及按尺寸缩小读取图片的工具。
 * 选图、拍照、写微博、回复、批注等界面共用 selectedMap，按选择顺序保存。
 */
public class Bimp {

	/** 缩小后图片宽高的上限 */
	public static final int MAX_SIZE = 1000;

	/** 已选择的图片：key 为图片路径，value 为缩小后的图片 */
	public static LinkedHashMap<String, Bitmap> selectedMap = new LinkedHashMap<String, Bitmap>();

	/**
	 * 读取图片并按 2 的倍数缩小，直到宽高都不超过 MAX_SIZE
	 * @param path 图片文件路径
	 * @return 缩小后的图片，文件不是图片时为 null
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// A missing file makes FileInputStream throw, and that exception reaches the caller as the
		// declared IOException.
		File file = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// Finds the smallest i for which both sides shifted right by i are at most MAX_SIZE. For
		// 3000x2000: i=1 gives 1500x1000, which fails; i=2 gives 750x500, which passes, so the
		// sample is 4. Sizes that cannot be read are not positive, so the loop stops at i = 0.
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= MAX_SIZE) && (options.outHeight >> i <= MAX_SIZE)) {
				break;
			}
			i += 1;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		// 2^i, which is always a power of two that the decoder accepts.
		decode.inSampleSize = (int) Math.pow(2.0D, i);
		in = new BufferedInputStream(new FileInputStream(file));
		try {
			return BitmapFactory.decodeStream(in, null, decode);
		} finally {
			in.close();
		}
	}

	/** 清空已选择的图片 */
	public static void clearDatas() {
		selectedMap.clear();
	}
}
