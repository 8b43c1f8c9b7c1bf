package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Face: the face check at login (config shouldFaceVertify): tip -> BaiduLivenessActivity
 * (the camera stand-in shows a picture) -> two uploads -> faceanalyse on the server stand-in -> MainActivity,
 * or the "compare failed" retry dialog; face enrolment (BaiduFaceDetectActivity -> collectionface).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobTest {

	private AppHarness h;

	@After
	public void tearDown() {
		FaceDetectActivity.setCameraPicture(null);
		if (h != null) {
			h.close();
		}
	}

	/** A camera picture: a light face-like oval on a dark ground; another person: the oval elsewhere. */
	static byte[] face(boolean other) throws Exception {
		BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 40, 60));
		g.fillRect(0, 0, 240, 320);
		g.setColor(new Color(230, 200, 170));
		if (other) {
			g.fillOval(0, 180, 120, 140);
			g.fillOval(150, 0, 90, 120);
		} else {
			g.fillOval(50, 60, 140, 190);
			g.setColor(Color.BLACK);
			g.fillOval(85, 120, 20, 12);
			g.fillOval(135, 120, 20, 12);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The server stand-in with face checks on and alice's face enrolled. */
	private void startWithFaceCheck() throws Exception {
		JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(new File(AppHarness.STORE).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		store.getAsJsonObject("config").addProperty("shouldFaceVertify", "1");
		store.getAsJsonObject("face").addProperty("alice", Long.toHexString(emserver.DeviceMethods.faceHash(face(false))));
		File f = File.createTempFile("store", ".json");
		Files.write(f.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
		h = AppHarness.start(f);
	}

	/** Login up to the face tip; OK opens the liveness screen, which ends with the camera picture's check. */
	private Intent faceCheck(LoginActivity login, byte[] picture) {
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the face tip is shown", tip);
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent open = h.nextStarted(5000);
		assertEquals(BaiduLivenessActivity.class.getName(), open.getComponent().getClassName());
		FaceDetectActivity.setCameraPicture(picture);
		BaiduLivenessActivity live = h.launch(BaiduLivenessActivity.class, open);
		assertTrue("the check ended", h.until(live::isFinishing, 15000));
		shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(live).getResultIntent());
		return shadowOf(live).getResultIntent();
	}

	@Test
	public void loginWithFaceCheck() throws Exception {
		startWithFaceCheck();
		LoginActivity login = h.toLogin();
		h.fireLogin(login, "alice", "alice123");
		h.pump(2000);
		// another face: refused; the first failure offers a retry
		Intent r = faceCheck(login, face(true));
		assertFalse(r.getBooleanExtra("isSuccess", true));
		assertEquals(1, r.getIntExtra("vertifyFailedCount", 0));
		assertTrue(AppHarness.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(login.getString(R.string.face_compare_failed)));
		// the enrolled face: the login goes on to the main screen
		h.fireLogin(login, "alice", "alice123");
		h.pump(2000);
		r = faceCheck(login, face(false));
		assertTrue(r.getBooleanExtra("isSuccess", false));
		assertNotNull(h.follow(MainActivity.class, 15000));
	}

	@Test
	public void livenessWithoutAFaceTimesOut() throws Exception {
		startWithFaceCheck();
		LoginActivity login = h.toLogin();
		h.fireLogin(login, "alice", "alice123");
		h.pump(2000);
		Intent r = faceCheck(login, null);
		assertFalse(r.getBooleanExtra("isSuccess", true));
		assertEquals(1, r.getIntExtra("liveFailedCount", 0));
	}

	@Test
	public void enrolment() throws Exception {
		h = AppHarness.start();
		MainActivity main = h.signIn("alice", "alice123");
		FaceDetectActivity.setCameraPicture(face(false));
		BaiduFaceDetectActivity enrol = h.launch(BaiduFaceDetectActivity.class, new Intent(main, BaiduFaceDetectActivity.class));
		h.pump(1500);
		enrol.findViewById(R.id.complete_text).performClick();
		assertTrue(h.until(enrol::isFinishing, 10000));
		assertTrue(shadowOf(enrol).getResultIntent().getBooleanExtra("isSuccess", false));
		assertEquals(Long.toHexString(emserver.DeviceMethods.faceHash(face(false))),
				h.server.store.getAsJsonObject("face").get("alice").getAsString());
	}
}
