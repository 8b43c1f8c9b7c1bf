/*
 * Loads bitmaps for ImageViews off the UI thread. DisplayImage checks the memory cache, then
 * submits loadBitmap to a four-thread pool. loadBitmap reads a local path, the FileCache file or
 * the network, and the result is posted back through a main-looper Handler. imageViews remembers
 * the last URL asked for each view, so a late result for a reused view is dropped. The shared
 * instance comes from getInstance.
 */
package com.calvivik.view.AsynImage.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.http.EMobileHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络 / 本地图片：先查内存缓存，再查磁盘缓存，最后用应用的 http 客户端（带会话）下载。
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static ImageLoader instance;

	private final Context context;
	private final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity currActivity;

	public interface OnLoadedSuccessListener {
		void onLoaded();
	}

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.fileCache = new FileCache(this.context);
	}

	/**
	 * The first call fixes the instance and its context, falling back to the application object
	 * when that context is null; later calls only update currActivity when given an Activity.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context != null ? context : EMobileApplication.mApplication);
		}
		if (context instanceof Activity) {
			instance.currActivity = (Activity) context;
		}
		return instance;
	}

	public Activity getCurrActivity() {
		return currActivity;
	}

	public FileCache getFileCache() {
		return fileCache;
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void clearDiscCache() {
		fileCache.clear();
	}

	public void DisplayImage(String url, ImageView imageView, boolean isSliding) {
		DisplayImage(url, imageView, isSliding, 0, 0, false, null);
	}

	public void DisplayImage(String url, ImageView imageView, boolean isSliding, int defaultResId) {
		DisplayImage(url, imageView, isSliding, defaultResId, 0, false, null);
	}

	/** requiredSize：解码时边长不小于它（0 为原图） */
	public void DisplayImage(String url, ImageView imageView, boolean isSliding, int defaultResId, int requiredSize,
			boolean noCache) {
		DisplayImage(url, imageView, isSliding, defaultResId, requiredSize, noCache, null);
	}

	public void DisplayImage(String url, ImageView imageView, boolean isSliding, OnLoadedSuccessListener listener,
			boolean noCache) {
		DisplayImage(url, imageView, isSliding, 0, 0, noCache, listener);
	}

	/** 富文本消息里的图片，同 DisplayImage */
	public void RichTxtDisplayImage(String url, ImageView imageView, boolean isSliding) {
		DisplayImage(url, imageView, isSliding, 0, 0, false, null);
	}

	private void DisplayImage(final String url, final ImageView imageView, boolean isSliding, final int defaultResId,
			final int requiredSize, final boolean noCache, final OnLoadedSuccessListener listener) {
		if (imageView == null) {
			return;
		}
		// Recorded before any early return, so an older load still running for this view sees the
		// new URL and leaves the view alone; null is stored as "".
		imageViews.put(imageView, url == null ? "" : url);
		// noCache skips only the memory lookup on read; a loaded bitmap is still put into
		// memoryCache and the download still lands in the disk cache.
		Bitmap cached = noCache ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoaded();
			}
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		// While isSliding is true, only a memory hit or the default image is shown and no load
		// starts.
		if (url == null || url.length() == 0 || isSliding) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, requiredSize, noCache);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main looper; if the view was given another URL meanwhile,
						// this result is discarded but stays in the memory cache.
						if (!url.equals(imageViews.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							if (listener != null) {
								listener.onLoaded();
							}
						}
					}
				});
			}
		});
	}

	/** 只加载到缓存，完成后回调 */
	public void LoadImage(final String url, final OnLoadedSuccessListener listener, boolean useCache) {
		if (url == null) {
			return;
		}
		// With useCache false the image is loaded again even when cached; the listener fires only
		// when a bitmap was obtained.
		if (useCache && memoryCache.get(url) != null) {
			if (listener != null) {
				listener.onLoaded();
			}
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url, 0, false);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
					if (listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoaded();
							}
						});
					}
				}
			}
		});
	}

	/** 同步取图（内存 → 磁盘 → 网络），不要在主线程调用网络图片 */
	public Bitmap getBitmap(String url, boolean noCache) {
		// Runs loadBitmap on the calling thread, so a network URL blocks the caller for the whole
		// download.
		Bitmap b = noCache ? null : memoryCache.get(url);
		if (b != null) {
			return b;
		}
		b = loadBitmap(url, 0, noCache);
		if (b != null) {
			memoryCache.put(url, b);
		}
		return b;
	}

	private Bitmap loadBitmap(String url, int requiredSize, boolean noCache) {
		if (url == null) {
			return null;
		}
		try {
			String local = null;
			if (url.startsWith("file://")) {
				local = url.replaceFirst("^file://+", "/");
			} else if (url.startsWith("/") && new File(url).exists()) {
				local = url;
			}
			if (local != null) {
				return decode(new File(local), requiredSize);
			}
			File file = fileCache.getFile(url);
			// An empty or undecodable cache file falls through to a fresh download, which
			// overwrites it.
			if (!noCache && file.exists() && file.length() > 0) {
				Bitmap b = decode(file, requiredSize);
				if (b != null) {
					return b;
				}
			}
			// A relative path, an absolute path that does not exist, or any non-http scheme ends
			// here with null.
			if (!url.startsWith("http")) {
				return null;
			}
			EMobileHttpClient client = EMobileApplication.mClient != null ? EMobileApplication.mClient
					: EMobileHttpClient.getInstance(context);
			InputStream in = client.getStream(url);
			if (in == null) {
				return null;
			}
			// The download goes to the cache file first and is decoded from there, so the bitmap
			// matches what later disk-cache reads will find.
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return decode(file, requiredSize);
		} catch (Throwable e) {
			// Catching Throwable also turns an OutOfMemoryError while decoding into a logged null
			// result.
			Log.w(TAG, "load " + url + " failed: " + e);
			return null;
		}
	}

	/** 解码本地图片；scaled 为 true 时缩到边长约 200 像素（缩略图） */
	public Bitmap decodeFile(File file, boolean scaled) {
		if (file == null || !file.exists()) {
			return null;
		}
		return decode(file, scaled ? 200 : 0);
	}

	private Bitmap decode(File file, int requiredSize) {
		if (requiredSize <= 0) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		int scale = 1;
		// The scale doubles while both sides stay at least requiredSize after halving: 1600×1200
		// with 200 gives 2, then 4 (400×300), and stops because 150 < 200.
		while (o.outWidth / scale / 2 >= requiredSize && o.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), o2);
	}
}
