/*
 * Draws the drawable as a circle filling the centred square of the padded area. onDraw turns the
 * drawable into a bitmap, scales it so its shorter side covers the square, centres it, and paints
 * the circle through a bitmap shader. Nothing is drawn when there is no drawable or no room.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to a circle (avatars), scaled to cover the view.
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size are rendered at the content size, and at least 1×1 so
		// that createBitmap accepts the dimensions.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(dw, 1), Math.max(dh, 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
		drawable.draw(c);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		float size = Math.min(w, h);
		// The larger factor makes the bitmap cover the square: a 200×100 bitmap in an 80-pixel
		// square gets max(0.4, 0.8) = 0.8, becoming 160×80, and postTranslate shifts it by (80 -
		// 160) / 2 = -40 horizontally.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(left + (size - bitmap.getWidth() * scale) / 2f,
				top + (size - bitmap.getHeight() * scale) / 2f);
		// The scaled bitmap covers the whole square, so the circle only samples inside it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
	}
}
