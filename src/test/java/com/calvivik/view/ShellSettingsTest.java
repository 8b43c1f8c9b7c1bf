/*
 * Drives the settings screens end to end: each test signs in, reaches a screen through the Me tab
 * or the settings hub, acts on it, and checks both the client and the server. On the client it
 * checks Constants, preferences, the local databases and the text shown. On the server it checks
 * the store, the sessions and the device records. A new AppHarness is started before each test and
 * closed after it. Several tests change the server's config or user records before or during the
 * flow, so that the client's reaction shows. The post helper calls server endpoints directly to
 * get a token or to check a password outside the app.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.LockPatternUtils;
import com.calvivik.view.widget.LockPatternView;
import com.google.gson.JsonElement;

import emserver.EMobileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Settings hub (push blacklist, clear data, HR re-sync, about), account switch, gesture lock, change password, language. */
@RunWith(RobolectricTestRunner.class)
public class ShellSettingsTest {

	/**
	 * Reset by setUp for each test and closed in tearDown.
	 */
	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Opens settings from the Me tab's setting row, then returns the WorkCenterSettingActivity
	 * that this click starts.
	 */
	private WorkCenterSettingActivity settings(MainActivity main) {
		Fragment me = h.tab(main, "4");
		me.getView().findViewById(R.id.setting_layout).performClick();
		return h.follow(WorkCenterSettingActivity.class, 5000);
	}

	/** Settings -> flow push: the server's push blacklist is loaded and saved back through syncData. */
	@Test
	public void pushBlacklistRoundTrip() {
		MainActivity main = h.signIn("alice", "alice123");
		com.google.gson.JsonArray black = new com.google.gson.JsonArray();
		black.add("11");
		black.add("12");
		// The blacklist is stored under user id 101, the signed-in contact, with the two flow ids
		// 11 and 12.
		h.server.store.getAsJsonObject("pushBlacklist").add("101", black);
		settings(main).findViewById(R.id.flow_push_set).performClick();
		PushSetActivity push = h.follow(PushSetActivity.class, 5000);
		android.widget.ListView list = (android.widget.ListView) push.findViewById(R.id.list_view);
		assertTrue(h.until(() -> list.getAdapter() != null, 10000));
		// The adapter exposes the loaded blacklist as getUnPushsId; matching both ids in order
		// shows the server's list reached the screen.
		assertEquals(Arrays.asList("11", "12"), ((com.calvivik.view.adapter.PushAdaper) list.getAdapter()).getUnPushsId());
		// The entry is removed before saving, so has("101") turns true only when the client's save
		// has arrived.
		h.server.store.getAsJsonObject("pushBlacklist").remove("101");
		push.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> h.server.store.getAsJsonObject("pushBlacklist").has("101"), 10000));
		// The saved array must equal the original, so the round trip lost or added no id.
		assertEquals(black, h.server.store.getAsJsonObject("pushBlacklist").get("101"));
	}

	/** Settings -> clear all data: gesture lock off, server session ended, local databases wiped, login page. */
	@Test
	public void clearAllDataLogsOutAndWipes() {
		MainActivity main = h.signIn("alice", "alice123");
		// The key is copied before the clear, so the later session check uses the key of the
		// session being ended, whatever Constants holds afterwards.
		final String key = Constants.sessionKey;
		new LockPatternUtils(main).saveLockPattern(LockPatternUtils.stringToPattern("0125"));
		java.io.File dbs = new java.io.File(main.getApplicationInfo().dataDir, "databases");
		// At least one database must exist first; otherwise the final empty count would prove
		// nothing.
		assertTrue(dbs.list().length > 0);
		settings(main).findViewById(R.id.clear_layout).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		String ok = main.getString(R.string.lockpattern_confirm_button_text);
		// The dialog's buttons are found by their label text rather than by id: every TextView
		// whose text equals the confirm label is clicked.
		for (android.widget.TextView b : views(d.getWindow().getDecorView(), android.widget.TextView.class)) {
			if (ok.contentEquals(b.getText())) {
				b.performClick();
			}
		}
		h.follow(LoginActivity.class, 5000);
		assertTrue(h.until(() -> !h.server.sessions.containsKey(key), 5000));
		assertFalse(new LockPatternUtils(main).savedPatternExists());
		assertEquals(0, dbs.list().length);
	}

	/**
	 * Walks the view tree depth first, adding the root itself when it matches and then each
	 * child's matches in child order; a plain View yields at most itself.
	 */
	private static <V> List<V> views(android.view.View v, Class<V> type) {
		List<V> out = new java.util.ArrayList<V>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((android.view.ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	/** Settings -> HR re-sync: the local directory becomes the server's (renamed kept, departed dropped). */
	@Test
	public void hrResyncReplacesTheDirectory() {
		MainActivity main = h.signIn("alice", "alice123");
		WorkCenterSettingActivity set = settings(main);
		// The test waits until the first sync has stored user 102 under its server name and stored
		// user 103 at all, so the re-sync starts from a full directory.
		assertTrue(h.until(() -> "Bob Li".equals(hrName("102")) && hrName("103") != null, 10000));
		// One user is renamed and another is given status 5; the re-sync must keep the first under
		// the new name and drop the second.
		h.server.user("bob").addProperty("lastname", "Robert Li");
		h.server.user("carol").addProperty("status", "5");
		set.findViewById(R.id.syn_human_resourse).performClick();
		assertTrue(h.until(() -> "Robert Li".equals(hrName("102")), 10000));
		assertNull(hrName("103"));
	}

	/**
	 * Reads the name stored for an HR id, or null when no row matches; the cursor is closed by
	 * try-with-resources.
	 */
	private static String hrName(String id) {
		try (android.database.Cursor c = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase()
				.rawQuery("select Name from HrmResource where ID = ?", new String[] { id })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Settings -> About: the server's version and the device id the login sent. */
	@Test
	public void aboutShowsServerVersionAndDeviceId() {
		MainActivity main = h.signIn("alice", "alice123");
		settings(main).findViewById(R.id.about_layout).performClick();
		WorkCenterAboutActivity about = h.follow(WorkCenterAboutActivity.class, 5000);
		String shown = AppHarness.texts(about.getWindow().getDecorView());
		// The udid is taken from the first device record the login stored on the server.
		String udid = h.server.array("devices").get(0).getAsJsonObject().get("udid").getAsString();
		// An empty udid would make the contains check pass for any text, so it must be non-empty.
		assertFalse(udid.isEmpty());
		assertTrue(shown, shown.contains(h.server.store.getAsJsonObject("config").get("version").getAsString()));
		assertTrue(shown, shown.contains(udid));
	}

	/** With config hasNewCal, Settings -> calendar sync names the device calendar both directions use. */
	@Test
	public void calendarSyncNamesTheDeviceCalendar() {
		// The flag is set before signing in, ahead of anything the client loads at login.
		h.server.store.getAsJsonObject("config").addProperty("hasNewCal", "1");
		MainActivity main = h.signIn("alice", "alice123");
		CalendarJobsTest.deviceCalendar(h, "Work");
		settings(main).findViewById(R.id.cal_syn_layout).performClick();
		NewWorkCenterCalSynActivity sync = h.follow(NewWorkCenterCalSynActivity.class, 5000);
		android.widget.TextView toPhone = sync.findViewById(R.id.to_phone_cal_account_text);
		android.widget.TextView toEmobile = sync.findViewById(R.id.to_emobile_account_text);
		// The phone-side label is polled until it shows the device calendar; the other label is
		// then read once.
		assertTrue(h.until(() -> "Work".contentEquals(toPhone.getText()), 5000));
		assertEquals("Work", toEmobile.getText().toString());
	}

	/** Me tab -> account switch -> the linked HR account: the session continues as it, Main restarts. */
	@Test
	public void switchToLinkedAccount() {
		MainActivity main = h.signIn("alice", "alice123");
		Fragment me = h.tab(main, "4");
		me.getView().findViewById(R.id.zhucong_setting).performClick();
		WorkCenterChangeAccountActivity acc = h.follow(WorkCenterChangeAccountActivity.class, 5000);
		android.widget.ListView list = (android.widget.ListView) acc.findViewById(R.id.listview);
		assertTrue(h.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		// The linked account has userid 111; the row holding it is chosen, whatever the adapter
		// order.
		int pos = "111".equals(((com.calvivik.view.bean.Account) list.getAdapter().getItem(0)).userid) ? 0 : 1;
		list.performItemClick(null, pos, pos);
		MainActivity again = h.follow(MainActivity.class, 10000);
		assertTrue(again.getIntent().getBooleanExtra("isFromAccountChange", false));
		assertEquals("111", Constants.contactItem.id);
		// The server session now belongs to the linked login and the contact id is 111, so the
		// switch reached both sides.
		assertEquals("alice.hr", h.server.sessions.get(Constants.sessionKey));
	}

	/** With "more accounts" on, the account screen switches the linked accounts' items into view (SetUser.jsp). */
	@Test
	public void accountSettingShowsLinkedAccounts() {
		h.server.store.getAsJsonObject("config").addProperty("moreaccount", "1");
		MainActivity main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(R.id.zhucong_setting).performClick();
		AcountSettingActivity acc = h.follow(AcountSettingActivity.class, 5000);
		assertTrue(h.until(() -> acc.findViewById(R.id.main_layout).getVisibility() == android.view.View.VISIBLE, 10000));
		acc.findViewById(R.id.all_online).performClick();
		// The server flag belongtoshow is polled until the click has set it to 1, before the check
		// mark is checked.
		assertTrue(h.until(() -> "1".equals(EMobileServer.str(h.server.user("alice"), "belongtoshow")), 10000));
		assertTrue(h.until(() -> acc.findViewById(R.id.all_online_image).getVisibility() == android.view.View.VISIBLE, 5000));
	}

	/** Me tab -> account setting with the session gone: the loader goes away and the user is told (guards the load's error path). */
	@Test
	public void accountSettingLoadFailureStopsTheLoader() {
		h.server.store.getAsJsonObject("config").addProperty("moreaccount", "1");
		MainActivity main = h.signIn("alice", "alice123");
		android.view.View row = h.tab(main, "4").getView().findViewById(R.id.zhucong_setting);
		// The session is closed after the row is found but before the click, so the account
		// screen's load runs without a session.
		h.server.closeSession(Constants.sessionKey);
		row.performClick();
		AcountSettingActivity acc = h.follow(AcountSettingActivity.class, 5000);
		assertTrue(h.until(() -> acc.findViewById(R.id.loading).getVisibility() == android.view.View.GONE, 10000));
		assertEquals(acc.getString(R.string.flow_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Settings -> safety -> gesture lock (rows tapped as a finger does) drawn twice; on return the app locks, five wrong patterns log out. */
	@Test
	public void gestureLockLogsOutAfterFiveWrongPatterns() {
		MainActivity main = h.signIn("alice", "alice123");
		AppHarness.tap(settings(main).findViewById(R.id.lock_layout));
		AppHarness.tap(h.follow(SafeSetingActivity.class, 5000).findViewById(R.id.lock_layout));
		AppHarness.tap(h.follow(WorkCenterLockActivity.class, 5000).findViewById(R.id.lock_image_layout));
		CreateGesturePasswordActivity draw = h.follow(CreateGesturePasswordActivity.class, 5000);
		// The same pattern is drawn twice, first to set it and then to confirm it; the pause lets
		// the screen move between the two steps.
		draw.onPatternDetected(LockPatternUtils.stringToPattern("0125"));
		h.pump(500);
		draw.onPatternDetected(LockPatternUtils.stringToPattern("0125"));
		assertTrue(new LockPatternUtils(main).savedPatternExists());
		main.moveTaskToBack(true);
		settings(main); // the next screen that comes to the front locks
		WelcomeActivity lock = h.follow(WelcomeActivity.class, 5000);
		assertTrue(lock.getIntent().getBooleanExtra("isLockMode", false));
		List<LockPatternView.Cell> wrong = LockPatternUtils.stringToPattern("3678");
		// Five wrong patterns trigger the logout, one more than the three used in ShellRulesTest.
		for (int i = 0; i < 5; i++) {
			lock.onPatternDetected(wrong);
		}
		h.follow(LoginActivity.class, 5000);
		// Both defaults are true, so each check passes only if the logout stored false.
		assertFalse(EMobileApplication.mPref.getBoolean("isOpenLocked", true));
		assertFalse(EMobileApplication.mPref.getBoolean("hasLogined", true));
	}

	/** Settings -> change password: the signed page of the SSO token opens and its new password holds. */
	@Test
	public void changePasswordPage() throws Exception {
		LoginActivity login = h.toLogin();
		// The token comes from posting the credentials to check.do directly, then goes into
		// fireLogin together with the credentials.
		String token = post("/unionauth/check.do", "loginid=alice&password=alice123").get("modifyPassToken").getAsString();
		AppHarness.loginComponent(login).fireLogin("alice", "alice123", token);
		MainActivity main = h.follow(MainActivity.class, 20000);
		h.pump(1000);
		settings(main).findViewById(R.id.modify_password_layout).performClick();
		ModifyPasswordActivity page = h.follow(ModifyPasswordActivity.class, 5000);
		WebView web = AppHarness.find(page.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The signed page URL must answer 200 before its query is reused.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		// The query string, from '?' on, is carried over so that the password change is sent with
		// the page's own signature.
		String q = url.substring(url.indexOf('?'));
		assertEquals("1", post("/unionauth/doModifyPwd.do" + q, "oldpassword=alice123&newpassword=alice456").get("result").getAsString());
		// the page's script then calls fireLogout
		((ModifyPasswordActivity.ModifyPW) shadowOf(web).getJavascriptInterface("TalrivexLoginComponent")).fireLogout();
		h.follow(LoginActivity.class, 10000);
		// Logging in with the new password returns result 1, so the change held on the server.
		assertEquals("1", post("/unionauth/check.do", "loginid=alice&password=alice456").get("result").getAsString());
	}

	/** The language screen logs in again with the chosen locale and restarts Main. */
	@Test
	public void changeLanguageLogsInWithLocale() {
		MainActivity main = h.signIn("alice", "alice123");
		ChangeLanguageActivity.enter(main);
		ChangeLanguageActivity lang = h.follow(ChangeLanguageActivity.class, 5000);
		int en = -1;
		// Child names in group 0 are scanned for one containing english, ignoring case; the last
		// match wins, and -1 stays if none matches.
		for (int i = 0; i < lang.languageListAdapter.getChildrenCount(0); i++) {
			if (String.valueOf(lang.languageListAdapter.getChild(0, i)).toLowerCase().contains("english")) {
				en = i;
			}
		}
		assertTrue(en >= 0);
		assertTrue(lang.onChildClick(null, null, 0, en, en));
		h.follow(MainActivity.class, 15000);
		boolean found = false;
		// Any device record with language en is enough; the OR keeps a match once found, whatever
		// the record order.
		for (JsonElement d : h.server.array("devices")) {
			found |= "en".equals(d.getAsJsonObject().get("language").getAsString());
		}
		assertTrue(found);
	}

	/**
	 * Posts a form body to a server path and parses the whole reply as one JSON object. The \A
	 * delimiter makes next() return the full stream, and next() throws if the body is empty.
	 */
	private com.google.gson.JsonObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + h.server.port() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return com.google.gson.JsonParser.parseString(s.next()).getAsJsonObject();
		}
	}
}
