package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import emserver.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D5: the chat's drawing-board plugin opens HandWritingActivity; the saved drawing goes back to the chat. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real paths and PNG/JPEG output
public class DocPadFromChatTest {

	private AppHarness h;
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

	private final java.util.List<java.nio.file.Path> links = new java.util.ArrayList<>();

	private void lowerCaseLinks(java.nio.file.Path real) {
		java.nio.file.Path lower = real.getRoot();
		java.nio.file.Path actual = real.getRoot();
		for (java.nio.file.Path part : real) {
			actual = actual.resolve(part);
			java.nio.file.Path l = lower.resolve(part.toString().toLowerCase());
			if (!java.nio.file.Files.exists(l)) {
				try {
					links.add(java.nio.file.Files.createSymbolicLink(l, actual));
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
			}
			lower = l;
		}
	}

	@After
	public void removeLinks() throws Exception {
		for (java.nio.file.Path l : links) {
			java.nio.file.Files.deleteIfExists(l);
		}
	}

	@Test
	public void drawingBoardSavesPictureForTheChat() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"draw it\",\"extra\":\"{\\\"msg_id\\\":\\\"m-9\\\"}\"}", 0, "m-9");
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> list.getChildCount() == 1, 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ConversationActivity c = h.launch(ConversationActivity.class, h.nextStarted(5000));
		c.findViewById(R.id.new_input_add).performClick();
		android.view.ViewGroup plugins = (android.view.ViewGroup) AppHarness.find(c.getWindow().getDecorView(),
				io.rong.imkit.widget.InputView.class).mPluginsLayout;
		boolean clicked = false;
		for (int i = 0; i < plugins.getChildCount(); i++) {
			if (AppHarness.texts(plugins.getChildAt(i)).equals(c.getString(R.string.drawing_board) + "|")) {
				plugins.getChildAt(i).performClick();
				clicked = true;
			}
		}
		assertTrue("the drawing-board plugin", clicked);
		HandWritingActivity w = h.follow(HandWritingActivity.class, 5000);
		assertEquals("true", w.getIntent().getStringExtra("IsConversationTag"));
		View board = w.findViewById(R.id.graffitiView); // the pad opens on the drawing board (paint_writing)
		h.pump(200);
		assertTrue("board " + board.getVisibility() + " " + board.getWidth() + "x" + board.getHeight() + " root "
				+ w.getWindow().getDecorView().getHeight(), board.getHeight() > 0);
		// the board makes its canvas on its first frame (Robolectric draws no frames by itself)
		board.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, board.getWidth()),
				Math.max(1, board.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
		// the code hands the chat the lower-cased path of the picture: a device's shared storage ignores case, the test's
		// temp dir (robolectric-DocPadFromChatTest...) does not -> model it with lower-case links along the path
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.calvivik.view/image");
		dir.mkdirs();
		lowerCaseLinks(dir.toPath());
		w.findViewById(R.id.save).performClick();
		assertTrue(w.isFinishing());
		String path = com.calvivik.view.EMobileApplication.mPref.getString("HandImgFilePath", "");
		assertFalse("the picture's path handed to the chat", path.isEmpty());
		assertTrue(path + " " + new java.io.File(path).exists(), new java.io.File(path).length() > 0);
		// back in the chat: its onResume sends the picture
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(c);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
		assertTrue("an image message to bob", h.until(() -> im.messages("101|emstub", "102|emstub").stream()
				.anyMatch(m -> "RC:ImgMsg".equals(m.get("objectName").getAsString())), 10000));
		assertEquals("", com.calvivik.view.EMobileApplication.mPref.getString("HandImgFilePath", ""));
	}
}
