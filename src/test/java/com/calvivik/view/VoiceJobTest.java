package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.cloud.ListeningSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Voice assistant: the Apps tile -1001 -> VoiceRecognizeActivity -> the round button listens;
 * the speech cloud (stand-in) answers only what the test says: a CALL of a colleague found in the synced
 * contacts -> the dialer with the colleague's mobile; nothing said -> "please speak again".
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** The conversation rows (what was said and answered), from the list's adapter. */
	static String conversation(VoiceRecognizeActivity v) {
		android.widget.ListView list = AppHarness.find(v.getWindow().getDecorView(), android.widget.ListView.class);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((com.calvivik.view.bean.SpeechDemoBean) list.getAdapter().getItem(i)).getDetail()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void voiceTileCallsAColleague() {
		MainActivity main = h.signIn("alice", "alice123");
		Intent open = h.tile(main, "Voice");
		assertEquals(VoiceRecognizeActivity.class.getName(), open.getComponent().getClassName());
		VoiceRecognizeActivity voice = h.launch(VoiceRecognizeActivity.class, open);
		// a dialer on the phone
		android.content.ComponentName dialer = new android.content.ComponentName("phone", "phone.Dialer");
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_DIAL);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("tel");
		shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(dialer);
		try {
			shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// nothing said: the assistant asks again
		voice.findViewById(R.id.voiceinput_round_bg).performClick();
		h.pump(7000);
		assertTrue(conversation(voice), conversation(voice).contains(voice.getString(R.string.sorry_please_speak_again)));

		ListeningSession.say("{\"rc\":0,\"operation\":\"CALL\",\"service\":\"telephone\",\"text\":\"call Bob Li\","
				+ "\"semantic\":{\"slots\":{\"name\":\"Bob Li\"}}}");
		voice.findViewById(R.id.voiceinput_round_bg).performClick();
		Intent call = null;
		for (long end = System.currentTimeMillis() + 15000; call == null && System.currentTimeMillis() < end;) {
			Intent i = h.nextStarted(1000);
			if (i != null && Intent.ACTION_DIAL.equals(i.getAction())) {
				call = i;
			}
		}
		assertNotNull("the dialer was opened: " + conversation(voice), call);
		assertEquals("tel:13800000102", call.getDataString());
	}
}
