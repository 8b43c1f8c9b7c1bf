package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.calvivik.view.http.EMobileHttpClient;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads its picture from a url of the app's server. The download goes through
 * EMobileHttpClient, so it carries the login session (the captcha image of the login screen
 * depends on it). The default image shows until the download ends, and stays when it fails.
 * With cache on, decoded pictures are kept in memory by url.
 */
public class RemoteImageView extends ImageView {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);

	private int defaultImage;
	private String currentUrl;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImage(int resId) {
		this.defaultImage = resId;
		setImageResource(resId);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, false);
	}

	public void setImageUrl(final String url, final boolean cache) {
		currentUrl = url;
		if (url == null || url.length() == 0) {
			if (defaultImage != 0) {
				setImageResource(defaultImage);
			}
			return;
		}
		if (cache) {
			Bitmap hit = CACHE.get(url);
			if (hit != null) {
				setImageBitmap(hit);
				return;
			}
		}
		if (defaultImage != 0) {
			setImageResource(defaultImage);
		}
		final Context context = getContext();
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					in = EMobileHttpClient.getInstance(context.getApplicationContext()).getStream(url);
					if (in != null) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
				}
				if (bitmap == null) {
					return;
				}
				if (cache) {
					CACHE.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						// A newer url set while downloading wins.
						if (url.equals(currentUrl)) {
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	public String getImageUrl() {
		return currentUrl;
	}
}
