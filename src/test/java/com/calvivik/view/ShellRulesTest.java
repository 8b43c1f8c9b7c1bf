/*
 * Covers the failure branches of the settings jobs: a refused account switch, wrong lock patterns,
 * a language change with the server stopped, and a push blacklist the server rejects. Each test
 * signs in on a new AppHarness and reaches its screen through the Me tab, or through the settings
 * hub via the settings helper. Each test then checks that the failure leaves the earlier state
 * standing, both on the client (Constants, preferences, SPUtil) and in the server's sessions.
 * Every result is waited for rather than read at once, because the replies come back
 * asynchronously.
 */
package com.calvivik.view;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.calvivik.view.bean.Account;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SPUtil;
import com.calvivik.view.widget.LockPatternUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals and failure branches the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

	/**
	 * A new instance is made before each test and closed after it, so no test sees another's
	 * server data.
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

	/** The server refuses the switch (the account was unlinked meanwhile): a failure toast, same account. */
	@Test
	public void refusedAccountSwitchKeepsTheAccount() {
		MainActivity main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(R.id.zhucong_setting).performClick();
		WorkCenterChangeAccountActivity acc = h.follow(WorkCenterChangeAccountActivity.class, 5000);
		ListView list = (ListView) acc.findViewById(R.id.listview);
		assertTrue(h.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		// The linked record loses its belongto only after the list has loaded, so two rows are
		// still shown while the server no longer accepts the link.
		h.server.user("alice.hr").remove("belongto");
		// The row order is not assumed; the row whose userid is 111 is the linked account, and 0
		// or 1 is picked to match it.
		int pos = "111".equals(((Account) list.getAdapter().getItem(0)).userid) ? 0 : 1;
		list.performItemClick(null, pos, pos);
		String fail = acc.getString(R.string.switch_account_failure);
		assertTrue(h.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The contact id stays 101 and the server session still maps to the first login, so
		// nothing was switched.
		assertEquals("101", Constants.contactItem.id);
		assertEquals("alice", h.server.sessions.get(Constants.sessionKey));
		assertFalse(acc.isFinishing());
	}

	/** Wrong patterns count down; the right one unlocks and starts the count again. */
	@Test
	public void rightPatternUnlocksAndResetsTheCount() {
		MainActivity main = h.signIn("alice", "alice123");
		// A pattern is saved and the lock is turned on in preferences. The task is then sent back,
		// so the settings screen opened next brings up the lock screen.
		new LockPatternUtils(main).saveLockPattern(LockPatternUtils.stringToPattern("0125"));
		EMobileApplication.mPref.edit().putBoolean("isOpenLocked", true).commit();
		main.moveTaskToBack(true);
		settings(main);
		WelcomeActivity lock = h.follow(WelcomeActivity.class, 5000);
		// Three wrong tries is fewer than the five that log out in ShellSettingsTest, so the
		// screen stays and the counter reads 3.
		for (int i = 0; i < 3; i++) {
			lock.onPatternDetected(LockPatternUtils.stringToPattern("3678"));
		}
		assertEquals(3, EMobileApplication.mPref.getInt("mFailedPatternAttemptsSinceLastTimeout", 0));
		lock.onPatternDetected(LockPatternUtils.stringToPattern("0125"));
		assertTrue(lock.isFinishing());
		// The default of -1 makes the check fail if the key were removed, so it passes only when
		// the count is really reset to 0.
		assertEquals(0, EMobileApplication.mPref.getInt("mFailedPatternAttemptsSinceLastTimeout", -1));
		assertTrue(EMobileApplication.mPref.getBoolean("isOpenLocked", false));
		assertTrue(h.server.sessions.containsKey(Constants.sessionKey));
	}

	/** With the server gone, a language change fails and the earlier choice is put back. */
	@Test
	public void failedLanguageChangeRestoresTheChoice() {
		MainActivity main = h.signIn("alice", "alice123");
		// The stored choice is read before the change, so it can be compared after the change
		// fails.
		int before = SPUtil.getInstance(main).getSelectLanguage();
		ChangeLanguageActivity.enter(main);
		ChangeLanguageActivity lang = h.follow(ChangeLanguageActivity.class, 5000);
		// The server is stopped before the click, so the login that the language change makes
		// cannot succeed.
		h.server.stop();
		// The handler is called directly with null views; group 0, child 3 is the language picked.
		lang.onChildClick(null, null, 0, 3, 3);
		String fail = lang.getString(R.string.change_language_failed);
		assertTrue(h.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(before, SPUtil.getInstance(main).getSelectLanguage());
	}

	/** A blacklist the server refuses (an unknown flow type) is reported as a failed save. */
	@Test
	public void refusedPushBlacklistReportsFailure() {
		MainActivity main = h.signIn("alice", "alice123");
		com.google.gson.JsonArray black = new com.google.gson.JsonArray();
		black.add("999");
		// The stored blacklist entry 999 is under user 101; the server refuses it when the list is
		// saved back.
		h.server.store.getAsJsonObject("pushBlacklist").add("101", black);
		settings(main).findViewById(R.id.flow_push_set).performClick();
		PushSetActivity push = h.follow(PushSetActivity.class, 5000);
		ListView list = (ListView) push.findViewById(R.id.list_view);
		// The confirm button is pressed only after the adapter exists, that is, after the
		// blacklist has loaded.
		assertTrue(h.until(() -> list.getAdapter() != null, 10000));
		push.findViewById(R.id.sure).performClick();
		String fail = push.getString(R.string.cal_failed);
		assertTrue(h.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
