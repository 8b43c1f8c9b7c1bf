/*
 * Walks the common-phrase lifecycle end to end from a chat. A delivered message creates a
 * conversation to open, and the input's phrase panel leads to the manager screen. Each add, edit
 * and delete goes through the fixture server before the list is checked. Robolectric does not hand
 * results back between activities by itself, so each child's result code and intent are passed to
 * its parent with receiveResult. That hand-off is what makes the manager, and then the chat panel,
 * show the changed phrases.
 */
package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import emserver.ImServer;

/** Common phrases, managed from where the code opens them: the chat input's phrase panel. */
@RunWith(RobolectricTestRunner.class)
public class PhrasesFromChatTest {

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

	/** Phrases are listed, added, edited and deleted (ManagerPhaseActiviy, AddOrEditPhaseActivity); the chat's panel reloads. */
	@Test
	public void commonPhrases() {
		MainActivity main = h.signIn("alice", "alice123");
		// Waits up to 10000 ms for the user's IM session before delivering, so the incoming
		// message has a session to arrive on.
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"ok?\"}", 0, null);
		// The conversation is picked by the message text it shows.
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "ok?"));
		c.findViewById(R.id.new_input_phase).performClick();
		android.widget.LinearLayout panel = AppHarness.find(c.getWindow().getDecorView(), io.rong.imkit.widget.InputView.class)
				.getPhaseLayoutVisibility();
		panel.findViewById(R.id.new_input_setting_phase).performClick();
		// The settings button's intent is captured rather than run, so the test launches the
		// manager itself and keeps this intent to hand back the manager's result at the end.
		Intent manage = h.nextStarted(3000);
		ManagerPhaseActiviy m = h.launch(ManagerPhaseActiviy.class, manage);
		assertTrue(h.until(() -> AppHarness.texts(m.getWindow().getDecorView()).contains("|Agreed|"), 10000));
		// add
		m.findViewById(R.id.bottom_layout).performClick();
		Intent add = h.nextStarted(3000);
		AddOrEditPhaseActivity e = h.launch(AddOrEditPhaseActivity.class, add);
		CalendarJobsTest.type(e.findViewById(R.id.input_edittext), "Please revise the amounts.");
		e.findViewById(R.id.sure).performClick();
		assertTrue(h.until(e::isFinishing, 10000));
		// The new phrase is expected only after this hand-off, so the wait that follows covers the
		// manager's reload.
		shadowOf(m).receiveResult(add, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertTrue(h.until(() -> AppHarness.texts(m.getWindow().getDecorView()).contains("Please revise the amounts."), 10000));
		// edit the first
		ListView list = m.findViewById(R.id.list_view);
		// Position 0 is the first row; its edit intent must carry isEidtMode true, which tells the
		// shared add-or-edit screen to edit instead of add.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent edit = h.nextStarted(3000);
		assertTrue(edit.getBooleanExtra("isEidtMode", false));
		AddOrEditPhaseActivity e2 = h.launch(AddOrEditPhaseActivity.class, edit);
		CalendarJobsTest.type(e2.findViewById(R.id.input_edittext), "Agreed.");
		e2.findViewById(R.id.sure).performClick();
		assertTrue(h.until(e2::isFinishing, 10000));
		shadowOf(m).receiveResult(edit, shadowOf(e2).getResultCode(), shadowOf(e2).getResultIntent());
		// The trailing separator makes the match end at the row's text, so only a row reading
		// exactly "Agreed." passes.
		assertTrue(h.until(() -> AppHarness.texts(m.getWindow().getDecorView()).contains("Agreed.|"), 10000));
		// delete it (long press, confirm)
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		CalendarJobsTest.clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		assertTrue(h.until(() -> !AppHarness.texts(m.getWindow().getDecorView()).contains("Agreed."), 10000));
		// One phrase was added and one deleted, so two left on the server means the fixture
		// started with two.
		assertEquals(2, h.server.array("phrases").size());
		// back in the chat, the panel lists what is left
		m.findViewById(R.id.top_back).performClick();
		shadowOf(c).receiveResult(manage, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		ListView phrases = panel.findViewById(R.id.rc_list);
		EditText edit2 = c.findViewById(android.R.id.edit);
		assertTrue(h.until(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 1
				&& AppHarness.texts(phrases).contains("Please revise the amounts."), 5000));
		// Clicking position 0 with a null view fills the chat input with that phrase, as the next
		// assertion checks.
		phrases.performItemClick(null, 0, 0);
		assertEquals("Please revise the amounts.", edit2.getText().toString());
	}
}
