/*
 * Loads images for album grids in two steps. It first checks an in-memory map of soft references,
 * keyed by the thumbnail path or, when there is none, the source path. On a miss, a shared pool of
 * three threads decodes the thumbnail file, then a scaled copy of the original, then a video
 * frame, stopping at the first that works. The result is cached and posted to the main thread. It
 * goes to the callback with sourcePath as its only parameter, or straight onto the view. On a
 * cache hit, the result is delivered immediately on the calling thread.
 */
package com.calvivik.view.blog.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册网格用的图片缓存：先读缩略图，没有缩略图时把原图缩小读取；读取在后台线程，
 * 读完在主线程通过 ImageCallback 交回(参数为原图路径，调用方据此判断 View 是否已被复用)。
 */
public class BitmapCache {

	/** 原图缩小读取时的目标边长 */
	private static final int THUMB_SIZE = 256;

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; get then
	 * returns null, and the image is decoded again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Results are posted through this handler so views are touched only on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so every cache instance shares the same three decoding threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * An empty path or a null bitmap is ignored.
	 */
	public void put(String path, Bitmap bmp) {
		if (!TextUtils.isEmpty(path) && bmp != null) {
			synchronized (imageCache) {
				imageCache.put(path, new SoftReference<Bitmap>(bmp));
			}
		}
	}

	private Bitmap get(String path) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(path);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * 显示图片
	 * @param iv 目标 View
	 * @param thumbPath 缩略图路径(可为空)
	 * @param sourcePath 原图路径
	 * @param callback 读取完成后的回调
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// Matches the order used when loading, where the thumbnail is tried first, so the same
		// image always uses the same key.
		final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		Bitmap cached = get(key);
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(iv, cached, sourcePath);
			} else if (iv != null) {
				iv.setImageBitmap(cached);
			}
			return;
		}
		// The view is cleared while loading so a recycled view does not keep its old bitmap. This
		// happens even when a callback is given.
		if (iv != null) {
			iv.setImageBitmap(null);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				// The thumbnail path may point to a file that no longer exists, so it is checked
				// before decoding.
				if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
					bmp = BitmapFactory.decodeFile(thumbPath);
				}
				if (bmp == null && !TextUtils.isEmpty(sourcePath)) {
					bmp = decodeScaled(sourcePath, THUMB_SIZE);
					if (bmp == null) {
						// 不是图片时按视频取一帧缩略图
						bmp = ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Video.Thumbnails.MINI_KIND);
					}
				}
				final Bitmap result = bmp;
				// When nothing could be decoded, nothing is cached and no callback runs, so the
				// view stays cleared.
				if (result == null) {
					return;
				}
				put(key, result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						} else if (iv != null) {
							iv.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** 按目标边长缩小读取图片 */
	static Bitmap decodeScaled(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Sizes that cannot be read mean the file is not a decodable image; the null return
		// triggers the video fallback in displayBmp.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, decode);
	}
}
