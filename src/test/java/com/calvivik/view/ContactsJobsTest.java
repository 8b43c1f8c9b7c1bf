package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;

import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** Contacts jobs: HR directory download, contacts tab, organisation, person card, pickers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private static ArrayList<Map<String, String>> rows(String sql) {
		return EM_DBHelper.getEMDBHelper().queryBySql(sql);
	}

	/** After login MainActivity downloads the directory, departments and the user's groups into the local tables. */
	@Test
	public void hrDirectoryDownloadAfterLogin() {
		signedInWithDirectory();
		assertEquals("Bob Li", rows("select Name from HrmResource where ID = '102'").get(0).get("Name"));
		assertTrue(rows("select ID from HrmResource where ID = '105'").isEmpty());
		assertEquals(3, rows("select ID from HrmDepartment").size());
		assertEquals("Project Phoenix", rows("select Name from HrmGroup where UserID = '101'").get(0).get("Name"));
		assertEquals(2, rows("select UserID from HrmGroupMember where GroupID = '7'").size());
	}

	/** The app's start up to MainActivity, which loads the HR directory itself; the pickers wait for it. */
	private MainActivity signedInWithDirectory() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> !ActivityUtil.isHResouceFirstNotLoaded(), 15000));
		return main;
	}

	/** The contacts tab (menu id "3"), its categories grid built. */
	private MainActivity contactsTab() {
		MainActivity main = signedInWithDirectory();
		h.tab(main, "3");
		assertTrue(h.until(() -> main.findViewById(R.id.address_gridview) != null, 10000));
		return main;
	}

	private static String texts(android.app.Activity a) {
		return AppHarness.texts(a.getWindow().getDecorView());
	}

	/** Clicks the category tile of AddressFragment's grid with this label, as a finger would. */
	static void category(android.app.Activity a, int label) {
		android.widget.GridView grid = a.findViewById(R.id.address_gridview);
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (a.getString(label).equals(grid.getAdapter().getItem(p))) {
				grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
				return;
			}
		}
		throw new AssertionError("no category " + a.getString(label));
	}

	private ChatSelectPeopleActivity picker() {
		signedInWithDirectory();
		ChatSelectPeopleActivity picker = h.launch(ChatSelectPeopleActivity.class,
				new Intent(h.app, ChatSelectPeopleActivity.class).putExtra("title", "Pick"));
		h.pump(1000);
		return picker;
	}

	/** Taps the subordinates tile of a, once the list it opens shows the user's three reports. */
	private AddressDeatilActivity subordinates(android.app.Activity a) {
		category(a, R.string.subordinate);
		AddressDeatilActivity subs = h.follow(AddressDeatilActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		assertTrue(h.until(() -> names(list).size() == 3, 10000));
		return subs;
	}

	/** The people (maps) a list's adapter shows, and a tap on the row of the person with this name. */
	private static java.util.List<String> names(com.calvivik.view.widget.SwipeListView list) {
		java.util.List<String> names = new ArrayList<String>();
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			Object o = list.getAdapter().getItem(p);
			if (o instanceof Map) {
				names.add(String.valueOf(((Map<?, ?>) o).get("Name")));
			}
		}
		return names;
	}

	static void tap(com.calvivik.view.widget.SwipeListView list, String name) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object o = list.getAdapter().getItem(p);
			if (o instanceof Map && name.equals(((Map<?, ?>) o).get("Name"))) {
				list.getSwipeListViewListener().onClickFrontView(p);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static java.util.List<String> picked() {
		java.util.List<String> names = new ArrayList<String>();
		for (Map<String, String> r : rows("select Name from HrmResource where selected = '1' order by cast(SelectedOrder as integer)")) {
			names.add(r.get("Name"));
		}
		return names;
	}

	/** The picker's subordinates tile lists the user's reports (server); taps pick and unpick (local table). */
	@Test
	public void pickerSubordinatesSelect() {
		ChatSelectPeopleActivity picker = picker();
		AddressDeatilActivity subs = subordinates(picker);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		assertEquals(java.util.Arrays.asList("Bob Li", "Carol Wang", "Dave Zhao"), names(list));
		tap(list, "Carol Wang");
		tap(list, "Bob Li");
		tap(list, "Dave Zhao");
		h.pump(500);
		// picks are kept in the local table in the order made; a second tap takes one back
		assertEquals(java.util.Arrays.asList("Carol Wang", "Bob Li", "Dave Zhao"), picked());
		tap(list, "Bob Li");
		h.pump(300);
		assertEquals(java.util.Arrays.asList("Carol Wang", "Dave Zhao"), picked());
		assertTrue(texts(subs).contains("(2)"));
		// the order screen shows the picks in that order
		OrderSelectedPeopleActivity order = h.launch(OrderSelectedPeopleActivity.class, new Intent(h.app, OrderSelectedPeopleActivity.class));
		assertTrue(h.until(() -> texts(order).matches(".*Carol Wang.*Dave Zhao.*") && !texts(order).contains("Bob Li"), 5000));
	}

	/** The order screen confirmed while a filter is typed keeps every pick, in the order made and without clashing numbers. */
	@Test
	public void orderConfirmWithFilterKeepsEveryPick() {
		OrderSelectedPeopleActivity order = orderScreenWithThreePicks();
		((android.widget.EditText) order.findViewById(R.id.filter_edittext)).setText("Dave");
		h.pump(200);
		AppHarness.tap(order.findViewById(R.id.selectedButton));
		h.pump(300);
		assertTrue(order.isFinishing());
		assertEquals(java.util.Arrays.asList("Carol Wang", "Bob Li", "Dave Zhao"), picked());
		assertEquals(3, rows("select distinct SelectedOrder from HrmResource where selected = '1'").size());
	}

	/** The order screen: a row dragged to a new place keeps it when a filter is typed and cleared, and confirm stores that order. */
	@Test
	public void orderDragKeptAfterFilterCleared() {
		OrderSelectedPeopleActivity order = orderScreenWithThreePicks();
		drag(order.findViewById(R.id.dragSortListView), 0, 1);
		android.widget.EditText filter = order.findViewById(R.id.filter_edittext);
		filter.setText("Dave");
		h.pump(200);
		filter.setText("");
		h.pump(200);
		AppHarness.tap(order.findViewById(R.id.selectedButton));
		h.pump(300);
		assertEquals(java.util.Arrays.asList("Bob Li", "Carol Wang", "Dave Zhao"), picked());
	}

	/** The picker's subordinates with Carol Wang, Bob Li and Dave Zhao picked in that order, and the order screen its "selected (3)" button opens. */
	private OrderSelectedPeopleActivity orderScreenWithThreePicks() {
		ChatSelectPeopleActivity picker = picker();
		AddressDeatilActivity subs = subordinates(picker);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		tap(list, "Carol Wang");
		tap(list, "Bob Li");
		tap(list, "Dave Zhao");
		h.pump(500);
		subs.findViewById(R.id.right_text).performClick();
		return h.follow(OrderSelectedPeopleActivity.class, 5000);
	}

	/** Drags row from of a list of picks onto row to as a finger does: a long press lifts it, letting go over row to drops it. */
	private static void drag(android.widget.ListView list, int from, int to) {
		android.view.View a = list.getChildAt(from - list.getFirstVisiblePosition());
		android.view.View b = list.getChildAt(to - list.getFirstVisiblePosition());
		float x = a.getWidth() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
		long u = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_MOVE, x, b.getTop() + b.getHeight() / 2f, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u + 50, android.view.MotionEvent.ACTION_UP, x, b.getTop() + b.getHeight() / 2f, 0));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The forward picker's "selected" screen: a person deleted there and the phone's back key; the picker counts the one left. */
	@Test
	public void selectedPeopleBackKeyReturnsRemovals() {
		ForwardActivity fwd = forwardPickerWithBobAndCarol();
		android.widget.TextView count = fwd.findViewById(R.id.textview_num);
		assertEquals("2", count.getText().toString());
		fwd.findViewById(R.id.selectedButton).performClick();
		SelectedPeopleActivity sel = h.follow(SelectedPeopleActivity.class, 5000);
		android.widget.ListView picked = sel.findViewById(R.id.dragSortListView);
		assertEquals(2, picked.getAdapter().getCount());
		picked.getAdapter().getView(0, null, picked).findViewById(R.id.click_remove).performClick();
		h.pump(200);
		assertEquals(1, picked.getAdapter().getCount());
		// the back key as the window hands it to the activity (Robolectric's window takes the first key sent through it)
		sel.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(sel.isFinishing());
		org.robolectric.Shadows.shadowOf(fwd).receiveResult(sel.getIntent(), org.robolectric.Shadows.shadowOf(sel).getResultCode(), org.robolectric.Shadows.shadowOf(sel).getResultIntent());
		assertTrue(count.getText().toString(), h.until(() -> "1".equals(count.getText().toString()), 5000));
	}

	/** The forward picker's "selected" screen: a filter text shortened by one letter shows again the picks it matches. */
	@Test
	public void selectedPeopleShorterFilterShowsMatchesAgain() {
		ForwardActivity fwd = forwardPickerWithBobAndCarol();
		fwd.findViewById(R.id.selectedButton).performClick();
		SelectedPeopleActivity sel = h.follow(SelectedPeopleActivity.class, 5000);
		android.widget.ListView picked = sel.findViewById(R.id.dragSortListView);
		android.widget.EditText filter = sel.findViewById(R.id.filter_edittext);
		filter.setText("Bx");
		h.pump(100);
		assertEquals(0, picked.getAdapter().getCount());
		filter.setText("B");
		h.pump(100);
		assertEquals(1, picked.getAdapter().getCount());
		assertEquals("Bob Li", ((Map<?, ?>) picked.getAdapter().getItem(0)).get("Name"));
	}

	/** The "selected" screen as the HR pickers open it, confirmed while a filter is typed: every pick is stored in the order shown, the filtered one not put first. */
	@Test
	public void selectedPeopleConfirmWithFilterKeepsOrder() {
		forwardPickerWithBobAndCarol();
		SelectedPeopleActivity sel = h.launch(SelectedPeopleActivity.class, new Intent(h.app, SelectedPeopleActivity.class));
		((android.widget.EditText) sel.findViewById(R.id.filter_edittext)).setText("Carol");
		h.pump(100);
		sel.findViewById(R.id.comfirm).performClick();
		h.pump(300);
		assertEquals(java.util.Arrays.asList("Bob Li", "Carol Wang"), picked());
	}

	/** Signed in with the directory, the forward picker with Bob Li and Carol Wang picked. */
	private ForwardActivity forwardPickerWithBobAndCarol() {
		signedInWithDirectory();
		ForwardActivity fwd = h.launch(ForwardActivity.class, new Intent(h.app, ForwardActivity.class));
		android.widget.ListView all = fwd.findViewById(R.id.content_list);
		assertTrue(h.until(() -> all.getAdapter().getCount() > 2, 10000));
		for (int p = 0; p < all.getAdapter().getCount(); p++) {
			Object name = ((Map<?, ?>) all.getAdapter().getItem(p)).get("Name");
			if ("Bob Li".equals(name) || "Carol Wang".equals(name)) {
				all.getAdapter().getView(p, null, all).performClick();
			}
		}
		h.pump(300);
		return fwd;
	}

	/** The "select all" head row of the picker's subordinates list picks every report at once. */
	@Test
	public void pickerSelectAllRow() {
		ChatSelectPeopleActivity picker = picker();
		AddressDeatilActivity subs = subordinates(picker);
		assertTrue(h.until(() -> subs.findViewById(R.id.ll_select) != null, 10000));
		subs.findViewById(R.id.ll_select).performClick();
		h.pump(500);
		assertEquals(java.util.Arrays.asList("Bob Li", "Carol Wang", "Dave Zhao"), picked());
		assertTrue(texts(subs).contains("(3)"));
	}

	/** The contacts tab's organisation tile: the company, its subcompany, then a department's people. */
	@Test
	public void organisationTree() {
		MainActivity main = contactsTab();
		category(main, R.string.organization);
		AddressDeatilActivity org = h.follow(AddressDeatilActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView list = org.findViewById(R.id.userListView);
		assertTrue(h.until(() -> nodes(list).contains("Head Office"), 10000));
		assertEquals("Calvivik Corp", nodes(list).get(0));
		tapNode(list, "Head Office");
		assertTrue(h.until(() -> nodes(list).contains("Management"), 10000));
		tapNode(list, "Management");
		assertTrue(h.until(() -> nodes(list).containsAll(java.util.Arrays.asList("Engineering", "Human Resources", "Alice Chen ")), 10000));
	}

	private static java.util.List<String> nodes(com.calvivik.view.widget.SwipeListView list) {
		java.util.List<String> names = new ArrayList<String>();
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			Object o = list.getAdapter().getItem(p);
			if (o instanceof com.calvivik.view.bean.Node) {
				names.add(((com.calvivik.view.bean.Node) o).getText());
			}
		}
		return names;
	}

	private static void tapNode(com.calvivik.view.widget.SwipeListView list, String name) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object o = list.getAdapter().getItem(p);
			if (o instanceof com.calvivik.view.bean.Node && name.equals(((com.calvivik.view.bean.Node) o).getText())) {
				list.getSwipeListViewListener().onClickFrontView(p);
				return;
			}
		}
		throw new AssertionError("no node " + name);
	}

	/** Contacts tab -> subordinates -> a row opens the person card: details from the server, dial, save to the phone. */
	@Test
	public void personCard() {
		MainActivity main = contactsTab();
		AddressDeatilActivity subs = subordinates(main);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		tap(list, "Bob Li");
		WorkCenterMainUserInfo card = h.follow(WorkCenterMainUserInfo.class, 5000);
		assertTrue(h.until(() -> texts(card).contains("bob@corp.test") && texts(card).contains("13800000102"), 10000));
		String tel = h.server.userById("102").get("mobile").getAsString();
		Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + tel));
		android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
		dialer.activityInfo = new android.content.pm.ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "Dialer";
		org.robolectric.Shadows.shadowOf(h.app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		card.findViewById(R.id.short_number_layout).performClick();
		Intent started = h.nextStarted(2000);
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals("tel:" + tel, started.getDataString());
		// menu -> save to the phone's contacts (the host's provider; a plain one here)
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
		org.robolectric.Shadows.shadowOf(h.app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
		card.findViewById(R.id.menu).performClick();
		android.widget.ListView menu = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);
		assertTrue(phone.values.toString().contains("Bob Li"));
		assertTrue(phone.values.toString().contains(tel));
		assertTrue(phone.values.toString().contains("bob@corp.test"));
	}

	/** A person card's "Ding" opens the new Ding with the person; it goes out in the app unless SMS is chosen. */
	@Test
	public void dingFromACardGoesOutInTheApp() {
		MainActivity main = contactsTab();
		AddressDeatilActivity subs = subordinates(main);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		tap(list, "Bob Li");
		WorkCenterMainUserInfo card = h.follow(WorkCenterMainUserInfo.class, 5000);
		assertTrue(h.until(() -> texts(card).contains("bob@corp.test"), 10000));
		AppHarness.tap(card.findViewById(R.id.send_bing));
		AddDingWorkActivity ding = h.follow(AddDingWorkActivity.class, 5000);
		assertTrue(h.until(() -> texts(ding).contains("Bob Li"), 10000));
		assertEquals(ding.getString(R.string.in_application), ((android.widget.TextView) ding.findViewById(R.id.tv_remind_style)).getText().toString());
		((android.widget.EditText) ding.findViewById(R.id.input_edittext)).setText("Budget by noon");
		AppHarness.tap(ding.findViewById(R.id.sure));
		assertTrue(h.until(ding::isFinishing, 10000));
		com.google.gson.JsonArray dings = h.server.array("dings");
		com.google.gson.JsonObject sent = dings.get(dings.size() - 1).getAsJsonObject();
		assertEquals("Budget by noon", sent.get("content").getAsString());
		assertEquals("0", sent.get("noticetype").getAsString());
	}

	/** The phone's contacts provider (Robolectric has none): keeps what is inserted. */
	public static class PhoneContacts extends android.content.ContentProvider {
		final java.util.List<android.content.ContentValues> values = new ArrayList<android.content.ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			values.add(new android.content.ContentValues(v));
			return android.content.ContentUris.withAppendedId(uri, values.size());
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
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


	/** The contacts tab's search asks the server a page of 20 at a time; scrolling to the end loads the next page, then stops. */
	@Test
	public void searchPages() {
		for (int i = 1; i <= 25; i++) {
			com.google.gson.JsonObject u = h.server.userById("103").deepCopy();
			u.addProperty("id", String.valueOf(200 + i));
			u.addProperty("loginid", "temp" + i);
			u.addProperty("lastname", String.format("Temp %02d", i));
			u.addProperty("showorder", String.valueOf(10 + i));
			h.server.store.getAsJsonArray("users").add(u);
		}
		MainActivity main = contactsTab();
		com.calvivik.view.widget.SwipeListView list = main.findViewById(R.id.userListView);
		((android.widget.EditText) main.findViewById(R.id.condition_text)).setText("TEMP");
		assertTrue(h.until(() -> names(list).size() == 20, 10000));
		assertEquals("Temp 01", names(list).get(0));
		assertTrue(list.isHasNext());
		list.setSelection(list.getCount() - 1);
		h.pump(300);
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(h.until(() -> names(list).size() == 25, 10000));
		assertEquals("Temp 25", names(list).get(24));
		assertFalse(list.isHasNext());
	}


	/** A person opened from a category list shows in the contacts tab's recent list when the tab comes back. */
	@Test
	public void recentContacts() {
		MainActivity main = contactsTab();
		AddressDeatilActivity subs = subordinates(main);
		com.calvivik.view.widget.SwipeListView list = subs.findViewById(R.id.userListView);
		tap(list, "Bob Li");
		h.follow(WorkCenterMainUserInfo.class, 5000).finish();
		subs.finish();
		// back on the main screen: the system pauses and resumes it, and its onResume refreshes the tab
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		com.calvivik.view.widget.SwipeListView recent = main.findViewById(R.id.userListView);
		assertTrue(h.until(() -> names(recent).contains("Bob Li"), 10000));
	}


	/** A scanned business card (the screen the QR scan opens, see ScanJobTest) saved as a new phone contact. */
	@Test
	public void scannedCardToPhoneContacts() {
		h.signIn("alice", "alice123");
		com.calvivik.view.bean.ContactItem card = new com.calvivik.view.bean.ContactItem();
		card.lastname = "Zhang San";
		card.mobile = "13800000000";
		card.email = "zs@example.com";
		ScanPersonMsgActivity scan = h.launch(ScanPersonMsgActivity.class,
				new Intent(h.app, ScanPersonMsgActivity.class).putExtra("data", card));
		assertTrue(texts(scan).contains("Zhang San"));
		org.robolectric.Shadows.shadowOf(h.app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
		scan.findViewById(R.id.save).performClick();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View add = null;
		for (android.view.View v : sheet.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.TextView && scan.getString(R.string.add_new).equals(((android.widget.TextView) v).getText().toString())) {
				add = v;
			}
		}
		add.performClick();
		Intent insert = h.nextStarted(2000);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Zhang San", insert.getStringExtra("name"));
		assertEquals("13800000000", insert.getStringExtra("secondary_phone"));
		assertEquals("zs@example.com", insert.getStringExtra("email"));
	}

}
