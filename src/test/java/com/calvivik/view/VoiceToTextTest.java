package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.ListeningSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Speech to text: a chat voice message (a WAV file) opened in VoiceToTextActivity as the
 * voice bubble opens it: AudioDecode reads the audio, it is written to the recognizer; the speech cloud
 * stand-in answers what the test says (iat JSON) -> the text is shown and kept for that message, and the
 * next opening shows it without listening; without the cloud's answer the conversion fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceToTextTest {

	/** One second of a 440 Hz tone, 8 kHz 16-bit mono PCM in a WAV file. */
	static File wav() throws Exception {
		int n = 8000;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm.write(s & 0xff);
			pcm.write((s >> 8) & 0xff);
		}
		File f = File.createTempFile("voice", ".wav");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + pcm.size()));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(16000));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(pcm.size()));
			out.write(pcm.toByteArray());
		}
		return f;
	}

	private static Intent bubble(AppHarness h, File wav, String msgId) {
		return new Intent(h.app, VoiceToTextActivity.class).putExtra("voice_uri", Uri.fromFile(wav)).putExtra("msg_id", msgId);
	}

	@Test
	public void voiceMessageToText() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			h.signIn("alice", "alice123");
			File wav = wav();
			ListeningSession.say("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"明天\"}]},{\"cw\":[{\"w\":\"开会\"}]}]}");
			VoiceToTextActivity a = h.launch(VoiceToTextActivity.class, bubble(h, wav, "m-1"));
			TextView text = (TextView) a.findViewById(R.id.allreult);
			assertTrue(h.until(() -> "明天开会".equals(text.getText().toString()), 10000));
			// opened again: the kept text, no listening
			a = h.launch(VoiceToTextActivity.class, bubble(h, wav, "m-1"));
			assertEquals("明天开会", ((TextView) a.findViewById(R.id.allreult)).getText().toString());
			// another message, the cloud answers nothing: the conversion fails
			VoiceToTextActivity b = h.launch(VoiceToTextActivity.class, bubble(h, wav, "m-2"));
			assertTrue(h.until(() -> b.findViewById(R.id.ll_convert_faild).getVisibility() == View.VISIBLE, 10000));
		}
	}
}
