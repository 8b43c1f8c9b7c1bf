/*
 * Robolectric tests of document screens, each started directly from an intent after alice signs
 * in. They cover the image annotation screen saving and forwarding a picture, the PDF signing
 * screen refusing to open without a licence key, and the long-text viewer. A harness from setUp
 * serves each test and is closed in tearDown. Results are read through Robolectric's shadows of
 * the activities, dialogs and started intents.
 */
package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Documents: image annotation, the PDF signing screen behind its licence, the text viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocSdkTest {

	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
	}

	private MainActivity main;

	private void signIn() {
		main = h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** An annotated picture is saved back to its file and handed back (send). */
	@Test
	public void annotationSavesPicture() throws Exception {
		signIn();
		File f = new File(h.app.getFilesDir(), "pic.png");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file is backdated by ten seconds, so a rewrite by send shows up as a later
		// modification time even with a coarse file clock.
		long before = f.lastModified();
		f.setLastModified(before - 10000);
		AnnotationWithZoneActivity a = h.launch(AnnotationWithZoneActivity.class,
				new Intent(h.app, AnnotationWithZoneActivity.class).putExtra("path", f.getPath()).putExtra("isFromConversation", true));
		// send must save the picture over the file at path and finish with RESULT_OK.
		a.findViewById(R.id.send).performClick();
		assertTrue(a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertTrue(f.lastModified() > before - 10000);
	}

	/** The menu's forward saves the picture and hands it to the resend screen. */
	@Test
	public void annotationForwards() throws Exception {
		signIn();
		File f = new File(h.app.getFilesDir(), "fwd.png");
		// The bitmap is left transparent; only the saved path is checked in this test.
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AnnotationWithZoneActivity a = h.launch(AnnotationWithZoneActivity.class,
				new Intent(h.app, AnnotationWithZoneActivity.class).putExtra("path", f.getPath()).putExtra("isFromConversation", true));
		// The menu button opens a dialog, and its forwarding row is found by its text.
		a.findViewById(R.id.menu).performClick();
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View row = DocBlogStart.listShowing(menu.getWindow().getDecorView(), android.widget.TextView.class, a.getString(R.string.forwarding));
		row.performClick();
		// Skips other started intents until ResendListActivity's, waiting up to 5 s; the result is
		// null if that intent never arrives.
		Intent resend = DocBlogStart.started(h, ResendListActivity.class, 5000);
		assertEquals(ResendListActivity.class.getName(), resend.getComponent().getClassName());
		assertEquals(f.getPath(), resend.getStringExtra("imagePath"));
	}

	/** The PDF signing screen opens nothing without a licence key that its engine can verify. */
	@Test
	public void pdfSigningStaysBehindLicence() {
		signIn();
		// demo_lic is empty and x.pdf is never written, so the screen is expected to show its
		// no-licence text instead of a document.
		IappPdfActivity p = h.launch(IappPdfActivity.class, new Intent(h.app, IappPdfActivity.class)
				.putExtra("demo_lic", "").putExtra("pdfPath", new File(h.app.getFilesDir(), "x.pdf").getPath()));
		assertTrue(AppHarness.texts(p.getWindow().getDecorView()).contains("no licence key"));
	}

	/** The long-text viewer shows the chat text it was given. */
	@Test
	public void largeContentShowsText() {
		signIn();
		ShowLargeContentActivity s = h.launch(ShowLargeContentActivity.class,
				new Intent(h.app, ShowLargeContentActivity.class).putExtra("content", "A long message"));
		// The text passed in the content extra must appear somewhere under the decor view.
		assertTrue(AppHarness.texts(s.getWindow().getDecorView()).contains("A long message"));
	}
}
