/*
 * Drives the Me tab of a signed-in MainActivity against the local server. The head picture tests
 * call the tab's onActivityResult with request code 3, with either a Bitmap in the data extra or a
 * file Uri. They then wait for the saved path in mPref or in the server's user record and compare
 * the bytes in server.pictures. A refused file and an ended session must both end in the
 * upload_failure toast. The other tests follow a click to ProfileDetailsActivity or
 * MyQrCodeActivity and read what is shown, decoding the QR bitmap with ZXing.
 */
package com.valberen.view.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: the signed-in user, a new head picture, the QR card. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	@Test
	public void meTabShowsUserAndUploadsHeadPicture() {
		MainActivity main = h.signIn("alice", "alice123");
		// Tab "4" is the Me tab.
		Fragment me = h.tab(main, "4");
		assertTrue(AppHarness.texts(me.getView()).contains("Alice Chen"));
		// the crop screen hands back the picture (request 3)
		Bitmap pic = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.BLUE);
		me.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", pic));
		// The upload finishes later, so the test waits up to 15 s for a saved path under the
		// user's /pictures/headpic/101 folder.
		assertTrue(h.until(() -> EMobileApplication.mPref.getString("userHeadpic", "").startsWith("/pictures/headpic/101"), 15000));
		// The saved path must be a key of the server's picture map, so the app keeps the path
		// under which the server stored the picture.
		assertTrue(h.server.pictures.containsKey(EMobileApplication.mPref.getString("userHeadpic", "")));
	}

	/** A file the server refuses as a head picture, then a good picture: the good one becomes the head picture. */
	@Test
	public void goodPictureAfterRefusedOneBecomesHeadPicture() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		Fragment me = h.tab(main, "4");
		java.io.File bad = new java.io.File(h.app.getFilesDir(), "notes.jpg");
		// Text bytes under a .jpg name give a file that the server refuses as a head picture.
		java.nio.file.Files.write(bad.toPath(), "no picture".getBytes());
		me.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(bad)));
		String fail = main.getString(com.calvivik.view.R.string.upload_failure);
		assertTrue(h.until(() -> fail.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
		java.io.File good = new java.io.File(h.app.getFilesDir(), "face.png");
		Bitmap pic = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.GREEN);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(good)) {
			// The PNG written here is the exact byte content that the server's copy is compared
			// with below.
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		me.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(good)));
		assertTrue(h.until(() -> headpic().startsWith("/pictures/headpic/101"), 15000));
		// The server's copy must equal the file byte for byte, so the app uploads the chosen file
		// unchanged.
		assertArrayEquals(java.nio.file.Files.readAllBytes(good.toPath()), h.server.pictures.get(headpic()));
	}

	/**
	 * Reads headpic from the server's user record rather than from the app's preferences.
	 */
	private String headpic() {
		return emserver.EMobileServer.str(h.server.user("alice"), "headpic");
	}

	/** The profile row opens the profile details, which show the server's card of the user (getuser). */
	@Test
	public void profileDetailsShowMobileAndEmail() {
		MainActivity main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(com.calvivik.view.R.id.person_layout).performClick();
		com.calvivik.view.ProfileDetailsActivity p = h.follow(com.calvivik.view.ProfileDetailsActivity.class, 5000);
		// The details load from the server, so the test waits for the mobile number before it
		// checks the phone and mail fields.
		assertTrue(h.until(() -> AppHarness.texts(p.getWindow().getDecorView()).contains("|13800000101|"), 10000));
		String shown = AppHarness.texts(p.getWindow().getDecorView());
		assertTrue(shown, shown.contains("|010-6000101|") && shown.contains("|alice@corp.test|"));
	}

	/** The card icon opens the QR card, whose code reads back as the user's vCard. */
	@Test
	public void qrCardCarriesTheUsersVcard() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(com.calvivik.view.R.id.person_card_image).performClick();
		com.calvivik.view.MyQrCodeActivity card = h.follow(com.calvivik.view.MyQrCodeActivity.class, 5000);
		Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) card
				.findViewById(com.calvivik.view.R.id.qr_image)).getDrawable()).getBitmap();
		// ZXing's RGBLuminanceSource takes the pixels as ARGB ints, one per pixel in row order.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns the luminance into black and white for the reader; decode throws
		// when it finds no code, which fails the test.
		String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))))
				.getText();
		assertTrue(text, text.startsWith("BEGIN:VCARD") && text.contains("N:Alice Chen") && text.contains("EMAIL:alice@"));
	}

	/** When the server has ended the session, the upload fails: a failure toast and the old picture stays. */
	@Test
	public void headPictureUploadFailsWithoutSession() {
		MainActivity main = h.signIn("alice", "alice123");
		Fragment me = h.tab(main, "4");
		String before = EMobileApplication.mPref.getString("userHeadpic", "");
		// Ends the app's current session on the server, so the upload that follows is refused.
		h.server.closeSession(com.calvivik.view.util.Constants.sessionKey);
		Bitmap pic = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		me.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", pic));
		String fail = main.getString(com.calvivik.view.R.string.upload_failure);
		assertTrue(h.until(() -> fail.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
		// The preference keeps its earlier value, so a failed upload does not change the stored
		// head picture.
		assertEquals(before, EMobileApplication.mPref.getString("userHeadpic", ""));
	}
}
