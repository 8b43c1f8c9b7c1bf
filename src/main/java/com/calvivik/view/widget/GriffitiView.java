/*
 * Finger-drawing surface that stores each stroke as a Path with its own Paint in mPaintList and
 * mirrors strokes onto an off-screen bitmap. Touch down starts a stroke, moves extend it with
 * smoothed curves, and touch up burns it into the bitmap and keeps it. Undo and clear rebuild the
 * bitmap from the list, and savePicture exports it as a scaled PNG. The bitmap exists only after
 * the first onDraw.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.util.HandSighManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GriffitiView extends View {

	private Context mContext;
	/**
	 * Strokes in drawing order; the last entry is the one revocation removes.
	 */
	public List<DrawPath> mPaintList;
	private int paintColor;
	private int paintSize;
	private int mWidth;
	private int mHeight;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	public Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private DrawPath mDrawPath;

	private float mX, mY;
	/**
	 * Minimum movement in pixels on either axis before a move extends the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	// 用于存储页数与手写板列表值的对应关系
	public Map<Integer, List<DrawPath>> pageDatas = new LinkedHashMap<Integer, List<DrawPath>>();
	// 保存正文的书写数据
	private HandSighManager manager = HandSighManager.getInstance();
	public int manyCurIndex;

	public class DrawPath {
		public Path path;
		public Paint paint;
	}

	public GriffitiView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public GriffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GriffitiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init() {
		mPaintList = new ArrayList<DrawPath>();
		// Replaces the empty map with the HandSighManager singleton's map; page 0's strokes are
		// copied into a new list, so adding or removing strokes here leaves the stored list
		// unchanged.
		pageDatas = manager.getGriffitiDatas();
		if (pageDatas.get(0) != null) {
			mPaintList.addAll(pageDatas.get(0));
		}
		paintColor = FingerMatrix.colorValue;
		paintSize = FingerMatrix.penSizeValue;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on the first draw, once the size is known: allocates the backing bitmap and replays
		// any preloaded strokes into it.
		if (mWidth == 0 && mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
			mBitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);

			for (DrawPath path : mPaintList) {
				mCanvas.drawPath(path.path, path.paint);
			}
		}
		if (mPaintList != null) {

			// The screen is drawn from the stroke list, then the unfinished stroke on top.
			for (DrawPath path : mPaintList) {
				canvas.drawPath(path.path, path.paint);
			}
		}
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}

	}

	private void onTouchStart(float x, float y) {
		// A new Paint per stroke keeps earlier strokes from being restyled when the colour or size
		// changes.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(FingerMatrix.penSizeValue);
		mPaint.setColor(FingerMatrix.colorValue);
		mPath = new Path();
		mDrawPath = new DrawPath();

		mPath.moveTo(x, y);
		mX = x;
		mY = y;

	}

	private void onTouchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// From (10,10), a move to (12,13) is ignored and the anchor stays; a move to (20,14) adds
		// a curve controlled by (10,10) ending at the midpoint (15,12).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

	}

	private void onTouchUp(float x, float y) {

		// Needs mCanvas from the first onDraw. A tap with no movement leaves an empty path, which
		// is not stored.
		mCanvas.drawPath(mPath, mPaint);
		if (!mPath.isEmpty()) {
			mDrawPath.paint = mPaint;
			mDrawPath.path = mPath;
			savePath(mDrawPath);

		}
		// Clearing mPath stops onDraw painting the finished stroke a second time.
		mPath = null;// 重新置空 已经保存

	}

	private void savePath(DrawPath dp) {
		mPaintList.add(dp); // 每次画笔完成后保存每一笔画
	}

	private void deletePath() {
		mPaintList.remove(mPaintList.size() - 1); // 撤销 最后一笔画笔
	}

	public void emptyAll() {
		if (mPaintList != null && mPaintList.size() > 0) {

			mPaintList.clear();
			redrawOnBitmap();
		}
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setPaintSize(int size) {
		paintSize = size;
	}

	public void revocation() {
		// Skipped on an empty list, so repeated undo never removes at index -1.
		if (mPaintList != null && mPaintList.size() > 0) {
			deletePath();
			redrawOnBitmap();
		}
	}

	private void redrawOnBitmap() {
		// Removed strokes cannot be erased from the old bitmap, so a fresh one is built and every
		// remaining stroke is replayed.
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		for (DrawPath path : mPaintList) {
			mCanvas.drawPath(path.path, path.paint);
		}
		invalidate();
	}

	public Bitmap getbitmap() {
		return mBitmap;
	}

	/**
	 * 
	 * @param dir
	 *            自定义目录
	 * @param filename
	 *            自定义文件名
	 * @return 成功返回文件路径,否则返回null
	 */
	public File savePicture(String dir, String filename) {
		String sdRoot = Environment.getExternalStorageDirectory().toString()
				+ "/";
		String savedir = sdRoot + dir;
		// A null or empty dir falls back to the app's image folder on external storage; a null or
		// empty name becomes handwrite.
		if (dir == null || "".equals(dir)) {
			savedir = sdRoot + "Android/data/com.calvivik.view/image/";
		}
		if (filename == null || "".equals(filename)) {
			filename = "handwrite";
		}
		File f = new File(savedir);
		if (!f.exists()) {
			f.mkdirs();
		}
		try {
			File file = new File(savedir, filename + ".png");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// Flattens the transparent drawing onto white without alpha, then scales by 0.65: a
			// 400×300 view is written as a 260×195 PNG. Any exception returns null.
			Bitmap destBitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(destBitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			zoomBitmap(destBitmap, (float) 0.65)
					.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			destBitmap.recycle();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 点击事件的监听 什么时候手指按下 移动 抬起
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchStart(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(x, y);
			invalidate();
			break;
		default:
			break;
		}

		// Consuming every event keeps the following MOVE and UP actions coming to this view.
		return true;
	}

	/**
	 * 把图片按比例进行缩小和放大
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scal) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scal, scal);
		// 得到新的图片
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	public List<DrawPath> getmPaintList() {
		return mPaintList;
	}

	public void setmPaintList(List<DrawPath> mPaintList) {
		this.mPaintList = mPaintList;
	}
	
	public boolean isDrawEmpty(){
		// True when at least one stroke is stored.
		return !mPaintList.isEmpty();
	}
}
