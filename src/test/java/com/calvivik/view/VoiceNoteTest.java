package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

/**
 * Voice note of a flow sign-off: VoiceActivity (as SelectPicPopupWindow opens it, flag
 * "record") records from the microphone (Robolectric's AudioRecord) to raw PCM; stop encodes it to MP3 with
 * the native "mp3lame" library (the LAME-based replacement, build/mp3lame.sh); OK closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

	@Test
	public void recordAndEncode() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			MainActivity main = h.signIn("alice", "alice123");
			File dir = new File(h.app.getExternalFilesDir(null), "record");
			dir.mkdirs();
			String path = new File(dir, "record.mp3").getPath();
			VoiceActivity v = h.launch(VoiceActivity.class, new Intent(main, VoiceActivity.class)
					.putExtra("flag", "record").putExtra("currentRecordPath", path));
			v.findViewById(R.id.audio_record_startstop).performClick();
			Thread.sleep(300);
			v.findViewById(R.id.audio_record_startstop).performClick();
			File mp3 = new File(path);
			assertTrue(h.until(() -> mp3.length() > 0, 10000));
			byte[] head = new byte[3];
			try (FileInputStream in = new FileInputStream(mp3)) {
				assertEquals(3, in.read(head));
			}
			// an MPEG audio frame (sync bits) or an ID3 tag
			assertTrue((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0 || new String(head, "ISO-8859-1").equals("ID3"));
			v.findViewById(R.id.audio_record_sure).performClick();
			assertTrue(v.isFinishing());
			assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(v).getResultCode());
		}
	}
}
