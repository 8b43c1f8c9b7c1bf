/*
 * Robolectric tests that sign in as alice, wait for the contacts sync to fill the local type
 * tables, then drive the push-settings tree, the new-schedule screen and the chat's document
 * picker. Each test gets a fresh AppHarness from setUp and closes it in tearDown. Assertions read
 * both the screens and the harness's fake server store, so a test passes only when the UI and the
 * saved data agree.
 */
package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.view.fragment.MyFragment;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * More calendar and workflow checks: the local type tables WorkFlowType / WorkPlanType, filled by
 * the contacts sync after login (syncData workflowtype / workplantype, as TableConstant.HR_TABLE_NAMES groups them).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTypeTablesTest {

	/**
	 * Created anew for each test; it holds the fake server (h.server) that the schedule lookup
	 * reads.
	 */
	private AppHarness h;
	private MainActivity main;

	@Before
	public void setUp() {
		h = AppHarness.start();
		main = h.signIn("alice", "alice123");
		// Every test reads tables filled by this sync, so setUp blocks until the first-load flag
		// clears and fails after 15 seconds.
		assertTrue("contacts sync done", h.until(() -> !ActivityUtil.isHResouceFirstNotLoaded(), 15000));
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** Me -> settings -> flow push settings: the tree holds the server's workflow types. */
	@Test
	public void pushSettingsTreeListsTheServersFlowTypes() {
		// Tab "4" is the Me tab, whose settings row leads on to the push settings.
		MyFragment me = (MyFragment) h.tab(main, "4");
		me.getView().findViewById(R.id.setting_layout).performClick();
		WorkCenterSettingActivity settings = h.follow(WorkCenterSettingActivity.class, 5000);
		settings.findViewById(R.id.flow_push_set).performClick();
		PushSetActivity push = h.follow(PushSetActivity.class, 5000);
		ListView list = push.findViewById(R.id.list_view);
		// The tree's adapter is set asynchronously, so the wait covers both a null adapter and
		// rows that are not loaded yet.
		assertTrue(h.until(() -> list.getAdapter() != null && AppHarness.texts(list).contains("Administration"), 10000));
		assertTrue(AppHarness.texts(list), AppHarness.texts(list).contains("Engineering"));
		// The local WorkFlowType table must hold five rows, checked straight in the database
		// rather than through the tree.
		assertEquals(5, EM_DBHelper.getEMDBHelper().queryPushSet("WorkFlowType", null, null, null, null).size());
	}

	/** A new schedule takes the first synced schedule type (WorkPlanType), and is saved with it. */
	@Test
	public void newScheduleGetsTheSyncedDefaultType() {
		// Seeds a "Team weekly" schedule for today, so the calendar has a day row whose "+" can be
		// clicked.
		CalendarJobsTest.teamWeeklyToday(h);
		Intent tile = h.tile(main, "4");
		CalActivity cal = h.launch(CalActivity.class, tile);
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly"), 15000));
		// the day row's "+"
		((android.view.ViewGroup) CalendarJobsTest.clickable(cal.getWindow().getDecorView(), "Team weekly").getParent().getParent())
				.findViewById(R.id.add_image).performClick();
		// The "+" only starts an intent, and isAdd marks it as a new schedule, not an edit.
		Intent create = h.nextStarted(5000);
		assertTrue(create.getBooleanExtra("isAdd", false));
		AddCalActivity add = h.launch(AddCalActivity.class, create);
		assertTrue(AppHarness.texts(add.getWindow().getDecorView()), AppHarness.texts(add.getWindow().getDecorView()).contains("Routine"));
		// Three schedule types were synced, and the form shows the first, "Routine", as its
		// default.
		assertEquals(3, EM_DBHelper.getEMDBHelper().queryCalType("", null).size());
		CalendarJobsTest.type(add.findViewById(R.id.cal_title), "Site visit");
		add.findViewById(R.id.begin_time).performClick();
		// Sets the begin-time dialog opened by the click above to 14:00; the end time below
		// becomes 15:00.
		pick(14, 0);
		add.findViewById(R.id.end_time).performClick();
		pick(15, 0);
		add.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> schedule("Site visit") != null, 10000));
		// The saved schedule carries scheduletype "0", the value taken from the default type.
		assertEquals("0", schedule("Site visit").get("scheduletype").getAsString());
	}

	/** The chat's document provider opens ListDocRongActivity; a ticked document is the selection on confirm. */
	@Test
	public void pickDocumentToSend() {
		ListDocRongActivity pick = openDocumentPicker();
		assertTrue(h.until(() -> AppHarness.texts(pick.getWindow().getDecorView()).contains("Travel expense policy"), 10000));
		CalendarJobsTest.clickable(pick.getWindow().getDecorView(), "Travel expense policy").performClick();
		// Lets the tick take effect before the confirm button reads the selection.
		h.pump(200);
		pick.findViewById(R.id.sure).performClick();
		// The picker hands its selection back through the application object, so the first entry
		// must be the ticked document, id 1001.
		assertEquals("1001", EMobileApplication.mApplication1.getSelectedList().get(0).get("id"));
	}

	/** The chat's document plugin opens the document picker, ListDocRongActivity. */
	private ListDocRongActivity openDocumentPicker() {
		com.calvivik.view.widget.DocMsgInputProvider doc = new com.calvivik.view.widget.DocMsgInputProvider(io.rong.imkit.RongContext.getInstance());
		// Called before the click, in the same order the chat panel uses.
		doc.obtainPluginDrawable(main); // the chat's "+" panel shows the plugin first
		doc.onPluginClick(null);
		Intent started = h.nextStarted(5000);
		assertEquals(ListDocRongActivity.class.getName(), started.getComponent().getClassName());
		ListDocRongActivity pick = h.launch(ListDocRongActivity.class, started);
		return pick;
	}

	/** The document picker's search with a two-word keyword leaves only the documents it matches. */
	@Test
	public void pickDocumentSearchesTwoWords() {
		ListDocRongActivity pick = openDocumentPicker();
		assertTrue(h.until(() -> !pick.getSupportFragmentManager().getFragments().isEmpty(), 10000));
		// Only the first tab's view is watched; the search must narrow this list.
		android.view.View all = pick.getSupportFragmentManager().getFragments().get(0).getView(); // first tab: column "Tech docs"
		assertTrue(h.until(() -> AppHarness.texts(all).contains("Build server guide"), 10000));
		CalendarJobsTest.type(pick.filterEditText, "expense policy");
		// The search runs on the editor's search action; typing alone does not filter.
		pick.filterEditText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppHarness.texts(all), h.until(() -> !AppHarness.texts(all).contains("Build server guide"), 10000));
	}

	/**
	 * Works on the most recent dialog, so it must be called right after the click that opens the
	 * time picker.
	 */
	private void pick(int hour, int minute) {
		android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		h.pump(100);
	}

	/**
	 * Scans the server's stored schedules by title and returns null when none matches, which lets
	 * until() poll until the save arrives.
	 */
	private com.google.gson.JsonObject schedule(String title) {
		for (com.google.gson.JsonElement e : h.server.array("schedules")) {
			if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
