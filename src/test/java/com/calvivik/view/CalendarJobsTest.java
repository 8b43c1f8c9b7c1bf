package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import emserver.EMobileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Calendar jobs: the Apps calendar tile (module 4) -> CalActivity/CalFragment and what opens from it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	private AppHarness h;
	private MainActivity main;

	@Before
	public void setUp() {
		h = AppHarness.start();
		main = h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	private CalActivity calendar() {
		teamWeeklyToday(h);
		Intent tile = h.tile(main, "4");
		assertEquals(CalActivity.class.getName(), tile.getComponent().getClassName());
		CalActivity cal = h.launch(CalActivity.class, tile);
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly"), 15000));
		return cal;
	}

	/** The innermost view under v whose shown texts contain text and which has a click listener. */
	static View clickable(View v, String text) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = clickable(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return v.hasOnClickListeners() && AppHarness.texts(v).contains(text) ? v : null;
	}

	/** Team weekly moved to today: the calendars' lists open at today, so an earlier day of the week is out of sight. */
	static void teamWeeklyToday(AppHarness h) {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		schedule(h, "Team weekly").addProperty("startdate", today + " 10:00:00");
		schedule(h, "Team weekly").addProperty("enddate", today + " 11:00:00");
	}

	JsonObject schedule(String title) {
		return schedule(h, title);
	}

	static JsonObject schedule(AppHarness h, String title) {
		for (JsonElement e : h.server.array("schedules")) {
			if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The month / week cards and the day list show the schedules of the ±1-year window. */
	@Test
	public void calendarTileListsSchedules() {
		CalActivity cal = calendar();
		assertTrue(AppHarness.texts(cal.getWindow().getDecorView()).contains("1:1 Bob"));
	}

	/** Pulling the day list down past its header and letting go reloads the schedules from the server. */
	@Test
	public void pullingTheDayListReloads() {
		CalActivity cal = calendar();
		schedule("Team weekly").addProperty("title", "Team weekly (moved)");
		com.calvivik.view.widget.RefreshableCalListView list = AppHarness.find(cal.getWindow().getDecorView(),
				com.calvivik.view.widget.RefreshableCalListView.class);
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 640; y += 40) { // a finger moves in steps; the list takes the gesture over from the row
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 50, 640, 0));
		assertTrue(list.isRefreshing());
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly (moved)"), 10000));
		assertFalse(list.isRefreshing());
	}

	/** Turned sideways, the calendar's wider day cells draw today's ring round their own centre. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void todayRingFitsTheCellAfterTurning() {
		drawn(today(h.launch(CalActivity.class, h.tile(main, "4")))); // the upright screen draws its cells first
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		com.calvivik.view.widget.CalCheckedTextView cell = today(h.launch(CalActivity.class, h.tile(main, "4")));
		android.graphics.Bitmap b = drawn(cell);
		int x = cell.getWidth() / 2, y = cell.getHeight() / 2, r = cell.getHeight() / 2 - 4;
		int blue = android.graphics.Color.parseColor("#017afd");
		assertEquals(blue, b.getPixel(x - r, y));
		assertEquals(blue, b.getPixel(x + r, y));
	}

	/** The shown day cell of today. */
	private static com.calvivik.view.widget.CalCheckedTextView today(View v) {
		if (v instanceof com.calvivik.view.widget.CalCheckedTextView && v.isShown()
				&& ((com.calvivik.view.widget.CalCheckedTextView) v).isToday()) {
			return (com.calvivik.view.widget.CalCheckedTextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				com.calvivik.view.widget.CalCheckedTextView c = today(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	private com.calvivik.view.widget.CalCheckedTextView today(CalActivity cal) {
		View d = cal.getWindow().getDecorView();
		assertTrue(h.until(() -> today(d) != null && today(d).getWidth() > 0, 15000));
		return today(d);
	}

	/** What the cell shows on the screen. */
	private static android.graphics.Bitmap drawn(View cell) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(cell.getWidth(), cell.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		cell.draw(new android.graphics.Canvas(b));
		return b;
	}

	/** With config hasNewCal: NewCalActivity's month / week / agenda views; a schedule edited in NewAddCalActivity. */
	@Test
	public void newCalendarShowsSchedules() {
		h.close();
		h = AppHarness.start();
		h.server.store.getAsJsonObject("config").addProperty("hasNewCal", "1");
		teamWeeklyToday(h);
		main = h.signIn("alice", "alice123");
		Intent tile = h.tile(main, "4");
		assertEquals(NewCalActivity.class.getName(), tile.getComponent().getClassName());
		NewCalActivity cal = h.launch(NewCalActivity.class, tile);
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly"), 15000));
		// An agenda row opens NewAddCalActivity, which loads and saves the schedule
		clickable(cal.getWindow().getDecorView(), "Team weekly").performClick();
		Intent open = h.nextStarted(5000);
		assertEquals(NewAddCalActivity.class.getName(), open.getComponent().getClassName());
		NewAddCalActivity edit = h.launch(NewAddCalActivity.class, open);
		EditText title = edit.findViewById(R.id.cal_title);
		assertTrue(h.until(() -> "Team weekly".equals(title.getText().toString()), 10000));
		type(title, "Team weekly (new UI)");
		edit.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> schedule("Team weekly (new UI)") != null, 10000));
	}

	/** A listed schedule opens, loads, is edited and saved; a new one is created from its day row. */
	@Test
	public void viewEditAndCreateSchedule() {
		CalActivity cal = calendar();
		clickable(cal.getWindow().getDecorView(), "Team weekly").performClick();
		Intent open = h.nextStarted(5000);
		assertEquals("7001", open.getStringExtra("detailid"));
		AddCalActivity edit = h.launch(AddCalActivity.class, open);
		EditText title = edit.findViewById(R.id.cal_title);
		assertTrue(h.until(() -> "Team weekly".equals(title.getText().toString()), 10000));
		type(title, "Team weekly (room 2)");
		edit.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> schedule("Team weekly (room 2)") != null, 10000));
		assertTrue(h.until(edit::isFinishing, 5000));
		shadowOf(cal).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly (room 2)"), 10000));

		// a new schedule from the day row's "+"
		View add = ((ViewGroup) clickable(cal.getWindow().getDecorView(), "Team weekly (room 2)").getParent().getParent())
				.findViewById(R.id.add_image);
		add.performClick();
		Intent create = h.nextStarted(5000);
		assertTrue(create.getBooleanExtra("isAdd", false));
		AddCalActivity add1 = h.launch(AddCalActivity.class, create);
		type(add1.findViewById(R.id.cal_title), "Dentist");
		add1.findViewById(R.id.begin_time).performClick();
		pick(8, 0);
		add1.findViewById(R.id.end_time).performClick();
		pick(9, 30);
		add1.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> schedule("Dentist") != null, 10000));
		assertTrue(schedule("Dentist").get("enddate").getAsString().endsWith("09:30:00"));
		assertTrue(h.until(add1::isFinishing, 5000));
		shadowOf(cal).receiveResult(create, shadowOf(add1).getResultCode(), shadowOf(add1).getResultIntent());
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Dentist"), 10000));
	}

	/** The creator finishes one schedule and deletes another from their detail screens. */
	@Test
	public void finishAndDeleteSchedule() {
		CalActivity cal = calendar();
		AddCalActivity one = open(cal, "1:1 Bob", "7002");
		one.findViewById(R.id.accomplish).performClick();
		confirm();
		assertTrue(h.until(() -> "1".equals(EMobileServer.str(schedule("1:1 Bob"), "status")), 10000));
		assertTrue(h.until(one::isFinishing, 5000));

		AddCalActivity team = open(cal, "Team weekly", "7001");
		team.findViewById(R.id.delete).performClick();
		confirm();
		assertTrue(h.until(() -> schedule("Team weekly") == null, 10000));
		assertTrue(h.until(team::isFinishing, 5000));
		shadowOf(cal).receiveResult(team.getIntent(), shadowOf(team).getResultCode(),
				shadowOf(team).getResultIntent());
		assertTrue(h.until(() -> !AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly"), 10000));
	}

	/** The schedule screen's back control closes it when no field has the focus (the keyboard hiding must not crash). */
	@Test
	public void scheduleBackWithoutFocusCloses() {
		CalActivity cal = calendar();
		clickable(cal.getWindow().getDecorView(), "1:1 Bob").performClick();
		Intent open = h.nextStarted(5000);
		assertEquals("7002", open.getStringExtra("detailid"));
		AddCalActivity a = h.launch(AddCalActivity.class, open);
		EditText field = a.findViewById(R.id.cal_title);
		assertTrue(h.until(() -> "1:1 Bob".equals(field.getText().toString()), 10000));
		assertNull(a.getCurrentFocus());
		AppHarness.tap(a.findViewById(R.id.top_back));
		assertTrue(a.isFinishing());
	}

	/**
	 * The calendar menu syncs both ways with the device calendar: the server's schedules become device
	 * events tied by their id, and a phone-only event becomes a server schedule (its id written back).
	 */
	@Test
	public void syncWithDeviceCalendar() {
		android.content.ContentResolver cr = deviceCalendar();
		java.util.Calendar at = java.util.Calendar.getInstance();
		at.add(java.util.Calendar.DAY_OF_MONTH, 1);
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("calendar_id", 1);
		v.put("title", "Dentist");
		v.put("dtstart", at.getTimeInMillis());
		v.put("dtend", at.getTimeInMillis() + 3600000L);
		cr.insert(android.provider.CalendarContract.Events.CONTENT_URI, v);

		CalActivity cal = calendar();
		sync(cal, 0); // server -> device
		assertTrue(h.until(() -> events().contains("Team weekly=7001") && events().contains("1:1 Bob=7002"), 10000));
		sync(cal, 1); // device -> server
		assertTrue(h.until(() -> schedule("Dentist") != null, 10000));
		String id = schedule("Dentist").get("id").getAsString();
		assertTrue(h.until(() -> events().contains("Dentist=" + id), 5000));
	}

	/** With config hasNewCal: NewCalActivity's menu "to the phone" (NewCalSynActivity: the first device calendar) puts the schedules there. */
	@Test
	public void newCalendarSyncsToTheDevice() {
		h.close();
		h = AppHarness.start();
		h.server.store.getAsJsonObject("config").addProperty("hasNewCal", "1");
		teamWeeklyToday(h);
		main = h.signIn("alice", "alice123");
		deviceCalendar();
		NewCalActivity cal = h.launch(NewCalActivity.class, h.tile(main, "4"));
		assertTrue(h.until(() -> AppHarness.texts(cal.getWindow().getDecorView()).contains("Team weekly"), 15000));
		cal.findViewById(R.id.menu).performClick();
		android.widget.ListView menu = AppHarness.find(shadowOf(h.app).getLatestPopupWindow().getContentView(),
				android.widget.ListView.class);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent open = h.nextStarted(5000);
		NewCalSynActivity set = h.launch(NewCalSynActivity.class, open);
		assertTrue(h.until(() -> "1".equals(set.set.loCalId), 5000));
		set.findViewById(R.id.sure).performClick();
		shadowOf(cal).receiveResult(open, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertTrue(h.until(() -> events().contains("Team weekly=7001") && events().contains("1:1 Bob=7002"), 10000));
	}

	/** The device's calendar provider with one calendar, "Phone", the app may write to. */
	private android.content.ContentResolver deviceCalendar() {
		return deviceCalendar(h, "Phone");
	}

	/** The device's calendar provider with one calendar of this name that the app may write to. */
	static android.content.ContentResolver deviceCalendar(AppHarness h, String name) {
		android.content.ContentResolver cr = h.app.getContentResolver();
		org.robolectric.Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar");
		shadowOf(h.app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("calendar_displayName", name);
		v.put("calendar_access_level", 700);
		cr.insert(android.provider.CalendarContract.Calendars.CONTENT_URI, v);
		return cr;
	}

	private void sync(CalActivity cal, int item) {
		cal.findViewById(R.id.menu_layout).performClick();
		android.widget.ListView menu = AppHarness.find(shadowOf(h.app).getLatestPopupWindow().getContentView(),
				android.widget.ListView.class);
		menu.performItemClick(menu.getChildAt(item), item, item);
		clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), h.app.getString(R.string.sure)).performClick();
		h.until(() -> !EMobileApplication.mPref.getBoolean("isSyingCal", false), 5000);
		h.pump(300);
	}

	/** title=server id of each device event */
	private String events() {
		StringBuilder sb = new StringBuilder();
		android.database.Cursor c = h.app.getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI,
				new String[] { "title", "customAppPackage" }, null, null, "_id");
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
		}
		c.close();
		return sb.toString();
	}

	private AddCalActivity open(CalActivity cal, String title, String id) {
		clickable(cal.getWindow().getDecorView(), title).performClick();
		Intent open = h.nextStarted(5000);
		assertEquals(id, open.getStringExtra("detailid"));
		AddCalActivity a = h.launch(AddCalActivity.class, open);
		EditText field = a.findViewById(R.id.cal_title);
		assertTrue(h.until(() -> title.equals(field.getText().toString()), 10000));
		// a device gives the first text field the focus when the window shows
		type(field, title);
		return a;
	}

	private void confirm() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Types into a field as the user does (the field has the focus). */
	static void type(EditText field, String text) {
		field.requestFocus();
		shadowOf((android.app.Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	private void pick(int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.pump(100);
	}
}
