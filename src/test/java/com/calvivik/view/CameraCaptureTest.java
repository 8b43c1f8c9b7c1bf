/*
 * Feeds JCameraView a known solid picture through its static setCameraPicture, then taps the
 * shutter. The capture completes synchronously: right after capture() the activity is finishing
 * and the photo's path is in Bimp.selectedMap.
 */
package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvivik.view.blog.photo.Bimp;
import com.cjt2325.cameralibrary.JCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Photo capture: JCameraRecordActivity (no launcher in the app) with the camera stand-in
 * seeing a picture; the shutter tap -> the photo saved as a JPEG file and handed back in Bimp.selectedMap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCaptureTest {

	@After
	public void tearDown() {
		// The picture is static state, so it is cleared to keep it out of later tests.
		JCameraView.setCameraPicture(null);
	}

	@Test
	public void shutterSavesThePhoto() {
		try (AppHarness h = AppHarness.start()) {
			MainActivity main = h.signIn("alice", "alice123");
			Bitmap seen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			seen.eraseColor(Color.rgb(200, 30, 30));
			JCameraView.setCameraPicture(seen);
			JCameraRecordActivity a = h.launch(JCameraRecordActivity.class, new Intent(main, JCameraRecordActivity.class));
			AppHarness.find(a.getWindow().getDecorView(), JCameraView.class).capture();
			assertTrue(a.isFinishing());
			// Exactly one entry, keyed by the saved file's path.
			assertEquals(1, Bimp.selectedMap.size());
			File photo = new File(Bimp.selectedMap.keySet().iterator().next());
			assertTrue(photo + " saved", photo.length() > 0);
			Bitmap back = android.graphics.BitmapFactory.decodeFile(photo.getPath());
			assertEquals(64, back.getWidth());
			// Red is compared within 8 because JPEG compression shifts colours a little; a width
			// of 64 shows the picture kept its size.
			assertEquals(200, Color.red(back.getPixel(10, 10)), 8);
		}
	}
}
