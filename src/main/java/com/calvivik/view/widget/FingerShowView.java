package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 逐字手写的显示区：把手写板写好的字(每字一张图片，高度相同)从左到右排成行，放不下时换行，
 * 末尾画闪烁的光标。共三页，当前页的字在 bitmaps 中(与手写板、界面共用同一个列表)，各页保存在 pageDatas。
 * loop() 把当前页排好画到一张图片上，getBitmap/getxLocation/getyLocation/getLines 取排版结果，用于保存。
 */
public class FingerShowView extends View {

	/** 行高：与手写板生成的字图高度、换行时补的空白条高度相同 */
	public static final int LINE_HEIGHT = 80;
	/** 是否画光标(保存图片时关闭) */
	public static boolean isDrawCursor = true;

	/** 当前页的字 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/** 各页的字：页号 -> 字 */
	public Map<Integer, List<Bitmap>> pageDatas = new LinkedHashMap<Integer, List<Bitmap>>();
	/** 当前页号(0..2) */
	public int manyCurIndex;
	/** 为 true 时不绘制(bitmaps 正在被替换) */
	public boolean stopDraw;
	/** 刚从后一页翻回 */
	public boolean isClickToBack;
	/** 当前页已写满，不能再写 */
	public boolean cannotDraw;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint cursorPaint = new Paint();
	private Bitmap bitmap;
	private int xLocation;
	private int yLocation;
	private int lines;

	public FingerShowView(Context context) {
		super(context);
		init();
	}

	public FingerShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FingerShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		cursorPaint.setColor(Color.BLACK);
		cursorPaint.setStrokeWidth(3);
	}

	/** 恢复保存的字(如旋转屏幕后) */
	public void setBitmaps(ArrayList<Bitmap> saved) {
		if (saved != null) {
			bitmaps.clear();
			bitmaps.addAll(saved);
			invalidate();
		}
	}

	/** 使用调用方的列表作为当前页(与手写板共用) */
	public void setDataBitmaps(List<Bitmap> list) {
		if (list != null) {
			bitmaps = list;
		}
		invalidate();
	}

	/** 排版宽度 */
	public int getbitmapWidth() {
		if (getWidth() > 0) {
			return getWidth();
		}
		return getResources().getDisplayMetrics().widthPixels;
	}

	private int layoutHeight() {
		if (getHeight() > 0) {
			return getHeight();
		}
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** 把当前页排版并画到 getBitmap() 返回的图片上 */
	public void loop() {
		int width = getbitmapWidth();
		int height = Math.max(LINE_HEIGHT, layoutHeight());
		if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);
		layout(canvas, width, height);
	}

	/** 按行排版；canvas 为 null 时只计算位置 */
	private void layout(Canvas canvas, int width, int height) {
		int x = 0;
		int y = 0;
		int lineCount = bitmaps.isEmpty() ? 0 : 1;
		List<Bitmap> list = new ArrayList<Bitmap>(bitmaps);
		for (Bitmap b : list) {
			if (b == null || b.isRecycled()) {
				continue;
			}
			if (x > 0 && x + b.getWidth() > width) {
				x = 0;
				y += LINE_HEIGHT;
				lineCount++;
			}
			if (canvas != null && y < height) {
				canvas.drawBitmap(b, x, y, paint);
			}
			x += b.getWidth();
			if (x >= width) {
				// 一行写满(或换行的空白条)：下一字从新行开始
				x = 0;
				y += LINE_HEIGHT;
				lineCount++;
			}
		}
		xLocation = x;
		yLocation = bitmaps.isEmpty() ? 0 : (x == 0 ? y : y + LINE_HEIGHT);
		lines = lineCount;
		cannotDraw = y + LINE_HEIGHT > height;
	}

	public Bitmap getBitmap() {
		if (bitmap == null) {
			loop();
		}
		return bitmap;
	}

	/** 最后一个字之后的横坐标 */
	public int getxLocation() {
		return xLocation;
	}

	/** 已写内容的底部 */
	public int getyLocation() {
		return yLocation;
	}

	/** 行数 */
	public int getLines() {
		return lines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (stopDraw) {
			return;
		}
		isClickToBack = false;
		layout(canvas, getbitmapWidth(), layoutHeight());
		if (isDrawCursor) {
			// 光标每半秒闪一次
			boolean visible = (SystemClock.uptimeMillis() / 500) % 2 == 0;
			if (visible) {
				int cy = xLocation == 0 ? yLocation : yLocation - LINE_HEIGHT;
				canvas.drawLine(xLocation + 2, cy + 8, xLocation + 2, cy + LINE_HEIGHT - 8, cursorPaint);
			}
			postInvalidateDelayed(500);
		}
	}
}
