/*
 * Lets the user handwrite over a WebView and export the strokes as an image. While writing mode is
 * on, touches are consumed: each finished stroke is painted into an offscreen bitmap and kept with
 * its Paint in mPathList. Undo and clear rebuild that bitmap from the list. A double tap opens a
 * dialog, and the entered text is drawn in red at the tap point on every frame. The bitmap and its
 * canvas are created on the first onDraw in writing mode, so stroke, undo, clear and save calls
 * rely on that draw having happened. savePicture composites the strokes onto white, shrinks them
 * and writes a PNG.
 */
package com.calvivik.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于手写意见本的WebView 同时支持意见文本的添加 支持意见外观的简单修饰 支持将书写的意见保存为图片
 * 除了意见书写的功能外还支持webview的一般功能
 */
public class WrittingWebView extends WebView {

	private static final String TAG = "HandWritingView";
	/**
	 * A move shorter than this many pixels on both axes adds nothing to the stroke.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private int mWidth;
	private int mHeight;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private DrawPath mDrawPath; // 绘制路径
	private Paint mPaint, mBitmapPaint;
	private float mX, mY;
	private int  paintSize;
	private int paintColor;
	private BaseActivity baseActivity;
	private InputMethodManager inputManager;//键盘管理器
	private String textContent;// 文本内容
	private float textX = 0, textY = 0;// 文本位置
	/**
	 * Each entry keeps the Path and the Paint it was drawn with, so replays keep every stroke's
	 * own colour and width.
	 */
	public List<DrawPath> mPathList; // 保存书写的所有路径
	private boolean isWritting = true;// 是否是书写状态
	
	private int clickCount;// 点击的次数
	private int firstClick;// 第一次点击
	private int secondClick;// 第二次点击

	public WrittingWebView(Context context) {
		super(context);
		// The context is cast to BaseActivity; it is used for the keyboard service, the dialog and
		// the focused view.
		baseActivity = (BaseActivity) context;
		init();
	}

	public WrittingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseActivity = (BaseActivity) context;
		init();

	}

	public WrittingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseActivity = (BaseActivity) context;
		init();
	}

	private void init() {
		inputManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mPathList = new ArrayList<DrawPath>();
		paintColor = Color.BLACK;
		paintSize = 5;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// 不在书写状态下 直接返回
		if (!isWritting) {
			return;
		}
		// The overlay is sized once, from the first draw, and later size changes do not resize it.
		if (mWidth == 0 && mHeight == 0) {
			Log.i(TAG, "Running onDraw" + "width : " + getWidth() + "," + "height : " + getHeight());
			mWidth = getWidth();
			mHeight = getHeight();
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		// 画路径
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if (mPath != null) {
			// Finished strokes come from mBitmap; the stroke in progress is drawn over them from mPath.
			canvas.drawPath(mPath, mPaint);
		}
		// 画文字
		if (textX != 0 && textY != 0) {
			if (textContent != null && !"".equals(textContent)) {
				Paint textPaint = new Paint();
				textPaint.setColor(Color.RED);
				canvas.drawText(textContent, textX, textY, textPaint);
			}
		}

	}

	/**
	 * TOuch 事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 不在书写状态下 直接交给webview处理
		if (!isWritting) {
			return super.onTouchEvent(event);
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every press starts a stroke, including the presses that make up a double tap.
			onTouchStart(x, y);
			
			//连续点击事件，双击时添加文字
			clickCount++;
			// Two presses form a pair. If the second comes under 1000 ms after the first, for
			// example at 0 and 600 ms, the dialog opens. At 0 and 1500 ms the text is removed
			// instead. The counters reset either way, so the next press starts a new pair.
			if (clickCount == 1) {
				firstClick = (int) System.currentTimeMillis();
			}else if (clickCount == 2) {
				secondClick = (int) System.currentTimeMillis();
	               
				if (secondClick - firstClick < 1000) {
					// 双击了屏幕
					textContent = "";// 清空内容
					AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
					builder.setTitle(getResources().getString(R.string.edit_hint));
					View rView = LayoutInflater.from(baseActivity).inflate(R.layout.writ_webview_content,null);
					builder.setView(rView);
					final EditText writText = (EditText) rView.findViewById(R.id.writ_content);
					
					builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							hideInput();
							textContent = writText.getText().toString();
							if (textContent != null && !"".equals(textContent)) {
								invalidate();// 仅当有内容时才重绘
							}

						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideInput();
						}
					});
					builder.show();
					
					// 确定文字位置
					textX = x;
					textY = y;
				}else {
					// 取消文字的绘制功能 在界面没有文字
					textContent = "";
					textX = 0;
					textY = 0;
				}
				clickCount = 0;
				firstClick = 0;
				secondClick = 0;
			}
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

		// Consuming every event in writing mode keeps the WebView from scrolling or clicking under
		// the pen.
		return true;
	}
	
	/**
     * 隐藏键盘
     */
    private void hideInput(){

        // 隐藏键盘
        View focusView = baseActivity.getCurrentFocus();
        if (focusView != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),0);
        }
    }
    
	

	private void onTouchStart(float x, float y) {
		// 画笔未创建或颜色、尺寸改变时 初始化画笔
		if (mPaint == null || mPaint.getColor() != paintColor || mPaint.getStrokeWidth() != paintSize) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true); // 是否抗锯齿
			mPaint.setStyle(Paint.Style.STROKE); // 绘画笔触风格
			mPaint.setStrokeJoin(Paint.Join.ROUND); // 连接处样式
			mPaint.setStrokeCap(Paint.Cap.ROUND); // 尖端样式
			mPaint.setStrokeWidth(paintSize); // 笔宽
			mPaint.setColor(paintColor); // 笔的颜色
		}
		// 每次落笔时 初始画笔路径
		if (mPath == null) {
			mPath = new Path();
		}
		// 每次落笔时 初始化绘画的信息
		if (mDrawPath == null) {
			mDrawPath = new DrawPath();
		}
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void onTouchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint is the end point, which
			// smooths the line. From (10,10) to (20,10), the curve ends at (15,10). A move to
			// (13,10) is under tolerance and is skipped.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void onTouchUp(float x, float y) {
		// The stroke is painted into the bitmap before the empty check; a tap that never passed
		// the tolerance leaves only a moveTo, counts as empty and is not kept for undo.
		mCanvas.drawPath(mPath, mPaint);
		if (!mPath.isEmpty()) {
			mDrawPath.paint = mPaint;
			mDrawPath.path = mPath;
			savePath(mDrawPath); // 保存路径
		}
		// Clearing mPath stops onDraw from drawing a live stroke over the bitmap.
		mPath = null;
		mDrawPath = null;
	}

	/**
	 * 保存路径
	 * @param drawPath
	 */
	private void savePath(DrawPath drawPath) {
		mPathList.add(drawPath);
	}

	/**
	 * 删除最后一条路径
	 */
	private void deletePath() {
		// Callers check that the list is non-empty first, since removing index -1 would throw.
		mPathList.remove(mPathList.size() - 1);
	}

	/**
	 * 清除当前画布上的所有路径
	 */
	public void emptyWall() {
		if (mPathList != null && mPathList.size() > 0) {
			mPathList.clear();
			redrawOnBitmap();
		}
	}

	/**
	 * 设置画笔颜色
	 * @param paintColor
	 */
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}

	/**
	 * 设置画笔尺寸
	 * @param paintSize
	 */
	public void setPaintSize(int paintSize) {
		this.paintSize = paintSize;
	}

	/**
	 * 撤销一次写字
	 */
	public void revocation() {
		if (mPathList != null && mPathList.size() > 0) {
			deletePath();
			redrawOnBitmap();
		}
	}

	/**
	 * 撤销的时候重绘界面
	 */
	private void redrawOnBitmap() {
		// A fresh transparent bitmap replaces the old one, and every saved stroke is replayed with
		// its own paint.
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		for (DrawPath dp : mPathList) {
			mCanvas.drawPath(dp.path, dp.paint);
		}
		invalidate();
	}

	/**
	 * 将写字板覆盖层转为图片后保存到本地
	 * @param dir 保存的路径
	 * @param fileName 保存的文件名
	 * @return
	 */
	public File savePicture(String dir, String fileName) {

		// dir is taken relative to the external storage root, and ".png" is appended to the file
		// name.
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/";
		String imagePath = "";
		if (dir != null && !"".equals(dir)) {
			imagePath = path + dir;
		} else {
			imagePath = path + "Android/data/com.calvivik.view/image/";
		}
		if (fileName == null || "".equals(fileName)) {
			fileName = "handwrite";
		}

		File file = new File(imagePath);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}

		FileOutputStream fos = null;

		try {
			File f = new File(imagePath, fileName + ".png");
			fos = new FileOutputStream(f);
			// RGB_565 has no alpha, so the white fill becomes the background behind the strokes.
			Bitmap writingPicture = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(writingPicture);// 在writingPicture图片上绘制
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mBitmap, 0, 0, null);// 把写字覆盖图层放到writingPicture图片上

			// A 0.65 scale turns a 1000x800 overlay into 650x520. PNG compression ignores the
			// quality value of 50.
			Bitmap tempBitmap = WrittingWebView.zoomBitmap(writingPicture, 0.65f);// 缩放截图
			tempBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);// 写入文件

			fos.flush();
			fos.close();
			writingPicture.recycle();// 回收图片
			return f;
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		// Reached only when opening or writing the file fails.
		return null;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		 
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		// The matrix scales the whole bitmap, and filtering smooths the resized pixels.
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
		return resizeBitmap;
	}

	// =============书写状态相关的方法
	/**
	 * 返回webview是否为书写状态
	 * @return
	 */
	public boolean isWritting() {
		return isWritting;
	}

	/**
	 * 设置是否是书写状态
	 * @param isWrittingStatus
	 */
	public void setWritting(boolean isWrittingStatus) {
		// When off, onDraw shows only the page and touches go to the WebView; the strokes stay in
		// the bitmap.
		isWritting = isWrittingStatus;
	}

	/**
	 * 描述画笔绘制路径信息的类
	 */
	private class DrawPath {
		public Path path;// 路径
		public Paint paint;// 画笔
	}

}
