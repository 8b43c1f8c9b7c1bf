/*
 * Tests two ways of getting a video clip. In the first, the camera record activity is handed a
 * clip through the camera view's static hooks and must return a file URI to a byte-identical copy.
 * In the second, a chat plugin starts VideoRecordActivity, which asks the system camera for a
 * clip. The test plays that camera, forwards the recorder's result back to the conversation, and
 * checks that the upload and the sent attachment message match the clip. The camera hooks are
 * static and shared across tests, so tearDown resets them.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cjt2325.cameralibrary.JCameraView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import emserver.ImServer;
import io.rong.imlib.RongIMClient;

/**
 * Short video. JCameraRecordActivity (no launcher in the app): holding the shutter on the
 * camera stand-in (JCameraView.record, the clip given by the test) -> the clip saved under the activity's
 * video path -> RESULT_OK with its file URI. The chat's "+" -> 拍照 (NewVideoExtendProvider) ->
 * VideoRecordActivity -> the system camera app (ACTION_VIDEO_CAPTURE, 10 s limit; played by the test)
 * returns a clip -> the chat uploads it and sends it as an attachment message.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

	/**
	 * Runs after every test, pass or fail, so a later test never replays this test's clip or frame
	 * through the static camera hooks.
	 */
	@After
	public void tearDown() {
		JCameraView.setCameraVideo(null);
		JCameraView.setCameraPicture(null);
	}

	/**
	 * Each byte is (i * 31 + 7) cut to 8 bits, e.g. i=0 gives 7, i=1 gives 38 and i=9 gives 30, so
	 * a byte-for-byte comparison catches truncation or reordering, not just a wrong length.
	 */
	private static File clip(File dir, String name, int size) throws Exception {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31 + 7);
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void holdingTheShutterReturnsTheClip() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			MainActivity main = h.signIn("alice", "alice123");
			// The clip lives in the cache dir, outside the activity's video folder, so finding its
			// bytes under videorecord proves they were copied there.
			File recorded = clip(h.app.getCacheDir(), "camera.mp4", 4096);
			// The camera view also gets a picture to show, but only the clip is checked
			// afterwards.
			Bitmap seen = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			seen.eraseColor(Color.BLUE);
			JCameraView.setCameraPicture(seen);
			JCameraView.setCameraVideo(recorded);
			JCameraRecordActivity a = h.launch(JCameraRecordActivity.class, new Intent(main, JCameraRecordActivity.class));
			// record() is called on the view found in the window, and the asserts follow with no
			// pumping, so the activity must save and finish within this call.
			AppHarness.find(a.getWindow().getDecorView(), JCameraView.class).record();
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			Uri uri = shadowOf(a).getResultIntent().getData();
			assertEquals("file", uri.getScheme());
			File saved = new File(uri.getPath());
			// The path is the failure message, so a wrong folder is shown in full.
			assertTrue(saved.getPath(), saved.getParent().endsWith("/Android/data/com.calvivik.view/videorecord"));
			assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(saved.toPath()));
		}
	}

	@Test
	public void chatVideoIsRecordedAndSent() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			// Port 0 lets the IM server pick a free port, and the system property must be set
			// before signIn so the client connects to it.
			ImServer im = new ImServer(h.server, 0).start();
			System.setProperty("rong.im.port", String.valueOf(im.port()));
			try {
				MainActivity main = h.signIn("alice", "alice123");
				// The message is delivered only once the client is online, so the conversation
				// list gets the row that h.chat opens by its text.
				assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
				im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"show me the site\"}", 0, null);
				ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "show me the site"));
				AppHarness.plugin(c, c.getString(R.string.taking_pictures));
				// The conversation may start other activities for a result, and startedForResult
				// picks the one aimed at VideoRecordActivity.
				ShadowActivity.IntentForResult open = startedForResult(c, VideoRecordActivity.class);
				VideoRecordActivity rec = h.launch(VideoRecordActivity.class, open.intent);
				// the system camera app (a device): asked for a short clip, returns what it recorded
				ShadowActivity.IntentForResult capture = shadowOf(rec).getNextStartedActivityForResult();
				assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
				assertEquals(10, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
				// The clip has a different size and name from the first test's clip, and the
				// uploaded name must be site.mp4.
				File recorded = clip(c.getFilesDir(), "site.mp4", 2048);
				shadowOf(rec).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
				assertTrue(rec.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
				// back in the chat
				shadowOf(c).receiveResult(open.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
				// Upload and sending run asynchronously, so this polls up to 10 s for an
				// attachment message between the two IM ids.
				assertTrue("sent", h.until(() -> im.messages("101|emstub", "102|emstub").stream()
						.anyMatch(m -> "FW:attachmentMsg".equals(m.get("objectName").getAsString())), 10000));
				JsonObject sent = im.messages("101|emstub", "102|emstub").stream()
						.filter(m -> "FW:attachmentMsg".equals(m.get("objectName").getAsString())).findFirst().get();
				// The newest entry in the server's docs store, at index size - 1, is taken as this
				// upload.
				JsonArray files = h.server.store.getAsJsonObject("docs").getAsJsonArray("files");
				JsonObject file = files.get(files.size() - 1).getAsJsonObject();
				assertEquals("site.mp4", file.get("name").getAsString());
				// The message content holds JSON as an escaped string, hence the backslash-quoted
				// fileid match.
				assertTrue(sent.get("content").getAsString().contains("\\\"fileid\\\":\\\"" + file.get("fileid").getAsString()));
				assertTrue(Arrays.equals(Files.readAllBytes(recorded.toPath()), h.server.uploads.get(file.get("upload").getAsString()).data));
			} finally {
				// The finally block logs out and stops the IM server even when an assertion fails,
				// so the client singleton and the port do not carry into other tests.
				RongIMClient.getInstance().logout();
				im.stop();
			}
		}
	}

	/**
	 * Takes entries off the activity's queue of for-result starts until one's component class
	 * matches. Entries with no component, or another class, are consumed and lost, and an empty
	 * queue raises an AssertionError.
	 */
	private static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> cls) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
				return r;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started for a result");
	}
}
