/*
 * Stand-in for me.xiaopan.sketch.SketchImageView (the "Sketch" image library, not on Maven Central):
 * an ImageView that loads an image from a URI (file path, file://, content://) in the background,
 * optionally zoomable (pinch/double-tap) and with large images read downsampled.
 */
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvivik.view.photobrowse.PhotoViewAttacher;

import java.io.InputStream;

/**
 * Every displayImage call decodes the image again, with no memory or disk cache, unlike Sketch,
 * which caches loaded images.
 */
public class SketchImageView extends ImageView {

	/** Longest side when huge-image mode reads a downsampled copy */
	private static final int HUGE_LIMIT = 2048;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PhotoViewAttacher attacher;
	private boolean zoomEnabled;
	private boolean hugeImageEnabled;
	private String uri;

	public SketchImageView(Context context) {
		super(context);
	}

	public SketchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
		if (enabled && attacher == null) {
			attacher = new PhotoViewAttacher(this);
		}
		if (attacher != null) {
			attacher.update();
		}
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setHugeImageEnabled(boolean enabled) {
		hugeImageEnabled = enabled;
	}

	/** Loads the image at uri in the background and shows it */
	public void displayImage(final String imageUri) {
		this.uri = imageUri;
		if (imageUri == null) {
			setImageDrawable(null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(imageUri);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageUri.equals(uri) && bitmap != null) {
							setImageBitmap(bitmap);
							if (attacher != null) {
								attacher.update();
							}
						}
					}
				});
			}
		}, "sketch-load").start();
	}

	private Bitmap decode(String imageUri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			read(imageUri, bounds);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int sample = 1;
			int limit = hugeImageEnabled ? HUGE_LIMIT : HUGE_LIMIT / 2;
			while (bounds.outWidth / sample > limit || bounds.outHeight / sample > limit) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			return read(imageUri, opts);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap read(String imageUri, BitmapFactory.Options opts) throws Exception {
		if (imageUri.startsWith("content://") || imageUri.startsWith("android.resource://")) {
			InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(imageUri));
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		String path = imageUri.startsWith("file://") ? Uri.parse(imageUri).getPath() : imageUri;
		return BitmapFactory.decodeFile(path, opts);
	}
}
