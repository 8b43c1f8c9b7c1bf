package com.dravavik.headimgclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Head-image clip: nothing in the app opens ClipPictureActivity (it is joined to its host only by its
 * manifest entry), so it is started as a caller would, with extra "path"; the user drags the picture and
 * taps 确定; the screen hands back RESULT_OK with the path of the clipped square.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipPictureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void draggedPictureIsClippedToTheFrame() throws Exception {
        // 600x300: green | red 300x300 | green; fitted, the square frame shows just the red middle
        Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(150, 0, 450, 300, red);
        File file = tmp.newFile("head.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent().putExtra(ClipPictureActivity.EXTRA_PATH, file.getAbsolutePath());
        ClipPictureActivity screen = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // drag right by a quarter of the frame: a quarter of the picture's green left part comes in
        float quarter = Math.min(screen.srcPic.getWidth(), screen.srcPic.getHeight()) * 0.8f / 4f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + quarter, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100 + quarter, 200, 0));

        TextView ok = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.srcPic.getParent())
                .getChildAt(2)).getChildAt(1);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap clip = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertEquals(300, clip.getWidth());
        assertEquals(300, clip.getHeight());
        assertEquals(Color.GREEN, clip.getPixel(30, 150));
        assertEquals(Color.RED, clip.getPixel(120, 150));
        assertEquals(Color.RED, clip.getPixel(290, 150));
    }
}
