/*
 * Robolectric tests of two chat features that draw on pictures, run with native graphics so that
 * strokes and PNG output are real. Each test signs alice in, has the ImServer stub deliver bob's
 * text and opens the chat. One test draws on HandWritingActivity's board and checks that the
 * picture path it leaves in shared preferences is sent to bob as an image message when the chat
 * resumes. The other picks a picture served by the Gallery provider, draws a stroke on it in
 * AnnotationWithZoneActivity and counts dark pixels in the saved file. Symbolic links made during
 * a test are recorded in links and deleted after it.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import emserver.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's drawing-board plugin opens HandWritingActivity; the saved drawing goes back to the chat. A
 * picture picked in the chat's "+" -> Picture strip is annotated and saved.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real paths and PNG/JPEG output
public class DocPadFromChatTest {

	/**
	 * A fresh harness comes from setUp for each test and is closed in tearDown.
	 */
	private AppHarness h;
	/**
	 * The harness's chat server stub, used to deliver bob's message and to read what the client
	 * sends to him.
	 */
	private ImServer im;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		im = h.im();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Filled by lowerCaseLinks during a test and emptied of files by removeLinks after it.
	 */
	private final java.util.List<java.nio.file.Path> links = new java.util.ArrayList<>();

	/**
	 * Walks real from its root one element at a time while building a parallel lower-cased path;
	 * real must be absolute, because getRoot of a relative path is null. For /tmp/Foo/Bar it links
	 * /tmp/foo to /tmp/Foo, then /tmp/foo/bar to /tmp/Foo/Bar.
	 */
	private void lowerCaseLinks(java.nio.file.Path real) {
		java.nio.file.Path lower = real.getRoot();
		java.nio.file.Path actual = real.getRoot();
		for (java.nio.file.Path part : real) {
			actual = actual.resolve(part);
			java.nio.file.Path l = lower.resolve(part.toString().toLowerCase());
			// Elements already in lower case resolve to existing files and are skipped, so only
			// names with capitals get links.
			if (!java.nio.file.Files.exists(l)) {
				try {
					links.add(java.nio.file.Files.createSymbolicLink(l, actual));
				} catch (java.io.IOException e) {
					// A link that cannot be made fails the test instead of propagating a checked
					// exception.
					throw new AssertionError(e);
				}
			}
			// Later elements are resolved under the lower-cased path, so each new link sits inside
			// the target of the one before it.
			lower = l;
		}
	}

	/**
	 * Runs after each test along with tearDown; deleteIfExists removes a link itself, not the
	 * directory it points to.
	 */
	@After
	public void removeLinks() throws Exception {
		for (java.nio.file.Path l : links) {
			java.nio.file.Files.deleteIfExists(l);
		}
	}

	/** Signs alice in; bob's text opens her chat with him from the Messages tab. */
	private ConversationActivity chatWithBob() {
		MainActivity main = h.signIn("alice", "alice123");
		// Waits until the stub reports the signed-in client online, so that the delivery below
		// does not happen before the client connects.
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		// A text from bob whose extra carries msg_id m-9; h.chat then opens the conversation whose
		// row shows "draw it".
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"draw it\",\"extra\":\"{\\\"msg_id\\\":\\\"m-9\\\"}\"}", 0, "m-9");
		return h.launch(ConversationActivity.class, h.chat(main, "draw it"));
	}


	@Test
	public void drawingBoardSavesPictureForTheChat() {
		ConversationActivity c = chatWithBob();
		// Opens the drawing-board entry of the chat's plugin panel.
		AppHarness.plugin(c, c.getString(R.string.drawing_board));
		HandWritingActivity w = h.follow(HandWritingActivity.class, 5000);
		// The extra is a string, so it is compared as the text "true".
		assertEquals("true", w.getIntent().getStringExtra("IsConversationTag"));
		View board = w.findViewById(R.id.graffitiView); // the pad opens on the drawing board (paint_writing)
		// Lets layout settle so that the board has a size before the assertion and the first draw.
		h.pump(200);
		assertTrue("board " + board.getVisibility() + " " + board.getWidth() + "x" + board.getHeight() + " root "
				+ w.getWindow().getDecorView().getHeight(), board.getHeight() > 0);
		// the board makes its canvas on its first frame (Robolectric draws no frames by itself)
		board.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, board.getWidth()),
				Math.max(1, board.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
		// A down, move and up sequence from (20,20) to (80,60) makes one stroke on the board.
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
		// the code hands the chat the lower-cased path of the picture: a device's shared storage ignores case, the test's
		// temp dir (robolectric-DocPadFromChatTest...) does not -> model it with lower-case links along the path
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.calvivik.view/image");
		// The directory must exist before its path can be linked element by element.
		dir.mkdirs();
		lowerCaseLinks(dir.toPath());
		w.findViewById(R.id.save).performClick();
		assertTrue(w.isFinishing());
		// The pad leaves the saved picture's path under HandImgFilePath, and the chat reads it
		// from there.
		String path = com.calvivik.view.EMobileApplication.mPref.getString("HandImgFilePath", "");
		assertFalse("the picture's path handed to the chat", path.isEmpty());
		assertTrue(path + " " + new java.io.File(path).exists(), new java.io.File(path).length() > 0);
		// back in the chat: its onResume sends the picture
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(c);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
		assertTrue("an image message to bob", h.until(() -> im.messages("101|emstub", "102|emstub").stream()
				.anyMatch(m -> "RC:ImgMsg".equals(m.get("objectName").getAsString())), 10000));
		// Once the picture is sent, the stored path is emptied.
		assertEquals("", com.calvivik.view.EMobileApplication.mPref.getString("HandImgFilePath", ""));
	}

	/** "+" -> Picture -> a gallery picture -> edit: a stroke drawn on the annotation screen is saved into the picture. */
	@Test
	public void pictureAnnotationSavesAStroke() throws Exception {
		// A plain white 64x48 PNG, so any dark pixel found after saving can only come from the
		// stroke.
		java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/white.png");
		picture.getParentFile().mkdirs();
		android.graphics.Bitmap white = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		white.eraseColor(android.graphics.Color.WHITE);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			white.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers Gallery under the media authority so that the picture strip's query finds this
		// one file.
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.path = picture.getPath();
		ConversationActivity c = chatWithBob();
		AppHarness.plugin(c, c.getString(R.string.picture));
		View pop = shadowOf(h.app).getLatestPopupWindow().getContentView();
		android.widget.AdapterView<?> strip = pop.findViewById(R.id.image_list);
		// The strip fills asynchronously; this waits until its adapter holds exactly the one
		// picture.
		assertTrue(h.until(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 1, 5000));
		strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
		pop.findViewById(R.id.edit_pic).performClick();
		// Other activities may have been started for result first, so intents are skipped until
		// the annotation screen's intent.
		org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(c).getNextStartedActivityForResult();
		while (!AnnotationWithZoneActivity.class.getName().equals(edit.intent.getComponent().getClassName())) {
			edit = shadowOf(c).getNextStartedActivityForResult();
		}
		AnnotationWithZoneActivity a = h.launch(AnnotationWithZoneActivity.class, edit.intent);
		// a finger stroke across the middle of the picture, where the window shows it
		int[] at = new int[2];
		// The palette's window position plus the centre of the drawn bitmap's bounds gives the
		// middle of the picture on screen. The stroke runs 40 px across and 20 px down on either
		// side of that point.
		a.findViewById(R.id.palette).getLocationInWindow(at);
		float x = at[0] + (a.getBgBitmap_left() + a.getBgBitmap_right()) / 2, y = at[1] + (a.getBgBitmap_top() + a.getBgBitmap_bottom()) / 2;
		View window = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y - 20, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		// The file that save wrote, read from the screen's PATH field.
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(AnnotationWithZoneActivity.PATH);
		int dark = 0;
		// Counts pixels whose red or green channel is below 128. White is 255 in both channels, so
		// any count above zero comes from the stroke.
		for (int px = 0; px < saved.getWidth(); px++) {
			for (int py = 0; py < saved.getHeight(); py++) {
				dark += android.graphics.Color.red(saved.getPixel(px, py)) < 128 || android.graphics.Color.green(saved.getPixel(px, py)) < 128 ? 1 : 0;
			}
		}
		assertTrue("the stroke is in the saved picture", dark > 0);
	}

	/** The device's media store, holding one picture. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * The single picture that every query returns; the test sets it before opening the chat.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// Projection, selection and order are ignored: every query yields one row whose DATA
			// column holds path.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
