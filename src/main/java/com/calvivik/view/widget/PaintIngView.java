/*
 * Finger-drawing canvas that keeps finished strokes in an offscreen ARGB bitmap and draws the
 * stroke in progress on top of it. Touch events build a Path smoothed with quadratic curves, and
 * on release the path is painted into the bitmap and recorded in the static savePath list. undo
 * and the resize path rebuild the bitmap by replaying savePath in order. The bitmap and both lists
 * exist only after a measure pass with a nonzero size, so touches and onDraw depend on that pass.
 * The listener receives savePath after touches, redo and the first sizing.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PaintIngView extends View {

    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private Path mPath;
    /**
     * Both stroke lists are static, so every instance shares them and each new first measure
     * replaces them.
     */
    private static List<DrawPath> savePath;
    private static List<DrawPath> deletePath;
    private DrawPath dp;
    private int currentColor = Color.BLACK;
    private int currentSize = 10;
    private float mX;
    private float mY;
    private final float TOUCH_TOLERANCE = 4;  //触摸点的误差
    private int screenWidth;
    private int screenHeight;
    private DrawLisenter mDrawLisenter;

    public interface DrawLisenter{
        void onDraw(List<DrawPath> path);
    }

    public PaintIngView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes a fresh transparent bitmap at the last measured size and resets mPaint to the current
     * size and color. Any earlier bitmap content is dropped.
     */
    public void initCanvas() {
        setPaintStyle();
        //创建一个画布
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        //将创建的画布加载到画笔上面
        mBitmapCanvas = new Canvas(mBitmap);
        mBitmapCanvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(screenWidth, screenHeight);
        // The first measure pass with a real size makes a new empty bitmap and empties both stroke
        // lists. Later passes keep the drawing and rebuild the bitmap only if the size changed.
        if (screenWidth > 0 && screenHeight > 0) {
            if (mBitmap != null) {
                if (mBitmap.getWidth() != screenWidth || mBitmap.getHeight() != screenHeight) {
                    redrawOnBitmap();
                }
                return;
            }
            initCanvas();
            savePath = new ArrayList<DrawPath>();
            deletePath = new ArrayList<DrawPath>();
            if (mDrawLisenter != null) {
                mDrawLisenter.onDraw(savePath);
            }
        }
    }

    /**
     * A new Paint object is created each time, so strokes recorded earlier keep their own width.
     */
    private void setPaintStyle() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(currentSize);
        mPaint.setDither(true);
        mPaint.setColor(currentColor);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //对view进行赋值
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mPath != null) {
            //实时的显示
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void touchStart(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Moves shorter than 4 px on both axes are ignored and mX/mY stay put, so small moves add up
     * until one axis passes the tolerance. From (0,0) to (10,2), the curve uses (0,0) as control
     * point and ends at the midpoint (5,1).
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * The line to the last touched point finishes the curve, which otherwise ends at the previous
     * midpoint.
     */
    private void touchUp() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mBitmapCanvas.drawPath(mPath, mPaint);
        // dp holds the path together with the paint that was current at ACTION_DOWN, so later
        // replays keep that stroke's width.
        savePath.add(dp);
        // kill this so we don't double draw
        mPath = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new Path and DrawPath that share the current mPaint.
                mPath = new Path();
                dp = new DrawPath();
                dp.path = mPath;
                dp.paint = mPaint;
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
            default:
                break;
        }

        if (mDrawLisenter != null) {
            mDrawLisenter.onDraw(savePath);
        }

        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    /**
     * Scales the bitmap to 300x120 and writes it as PNG to a temp file whose prefix is the
     * timestamp. If createTempFile fails, the method returns null.
     */
    public File getFile() {
        File mFile = null;
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String date1 = dateformat1.format(new Date(System.currentTimeMillis()));
        String name = date1 + "paint.png";//日期格式可以再改
        try {
            mFile = File.createTempFile(date1 + "paint", ".png");
            FileOutputStream fos = new FileOutputStream(mFile);
            Bitmap realImage = BitmapUtils.zoomBitmap(mBitmap, 300, 120);
            realImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFile;
    }




    /**
     * Clears every saved stroke and repaints an empty bitmap. deletePath is left untouched.
     */
    public void redo() {
        //重做的实现
        if (savePath != null && savePath.size() > 0) {
            savePath.clear();
            redrawOnBitmap();
        }
        if (mDrawLisenter != null) {
            mDrawLisenter.onDraw(savePath);
        }
    }

    /**
     * Moves the newest stroke to deletePath and replays the remaining strokes. Unlike redo, this
     * method does not notify the listener.
     */
    public void undo() {
        //撤销的实现
        if (savePath != null && savePath.size() > 0) {
            //调用初始化画布函数以清空画布
            DrawPath drawPath = savePath.get(savePath.size() - 1);
            deletePath.add(drawPath);
            savePath.remove(savePath.size() - 1);
            redrawOnBitmap();
        }
    }

    /**
     * Replaying in list order keeps later strokes drawn over earlier ones.
     */
    private void redrawOnBitmap() {
        initCanvas();
        Iterator<DrawPath> iterator = savePath.iterator();
        while (iterator.hasNext()) {
            DrawPath drawPath = iterator.next();
            mBitmapCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();// 刷新
    }

    /**
     * Only strokes started after this call use the new width.
     */
    public void selectPaintSize(int currentSize) {
        this.currentSize = currentSize;
        setPaintStyle();
    }


    public class DrawPath {
        public Path path;
        public Paint paint;
    }

    /**
     * Returns the live offscreen bitmap itself, not a copy.
     */
    public Bitmap get() {
        return mBitmap;
    }

    public void setDrawLisenter(DrawLisenter mDrawLisenter) {
        this.mDrawLisenter = mDrawLisenter;
    }
}
