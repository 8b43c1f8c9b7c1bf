package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valberen.view.fragment.AppFragment;
import com.valberen.view.fragment.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The start: splash and session restore, login, main screen tabs, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** No saved login -> the splash opens LoginActivity; after a login, a new process goes straight to MainActivity. */
	@Test
	public void splashRoutesByTheSavedLogin() {
		LoginActivity login = h.toLogin();
		assertFalse(login.isFinishing());
		h.login(login, "alice", "alice123");
		String firstSession = Constants.sessionKey;

		h.resetProcessState();
		assertNull(Constants.contactItem);
		h.welcome();
		MainActivity main = h.follow(MainActivity.class, 15000);
		assertTrue(main.getIntent().getBooleanExtra("isFromWelcome", false));
		// restored from what the login saved, and the session re-opened on the server by the silent re-login
		assertEquals("alice", Constants.contactItem.loginid);
		assertEquals("Messages", Constants.navList.get(0).displayname);
		assertTrue(h.until(() -> h.server.sessions.containsKey(Constants.sessionKey), 5000));
		assertEquals(firstSession, Constants.sessionKey);
	}

	/** The login names a welcome banner; the next start downloads it, the one after shows it with a skip button. */
	@Test
	public void splashShowsTheServersBannerOnceDownloaded() {
		h.signIn("alice", "alice123");
		h.resetProcessState();
		h.welcome();
		h.follow(MainActivity.class, 15000);
		String banner = EMobileApplication.mPref.getString("welcomebgimg", "");
		assertTrue(banner, banner.endsWith("/downloadpic.do?url=/pictures/welcome"));
		assertTrue(h.until(() -> banner.equals(EMobileApplication.mPref.getString("currwelcomebgimg", "")), 5000));

		h.resetProcessState();
		WelcomeActivity w = h.launch(WelcomeActivity.class, h.launcherIntent());
		assertEquals(View.GONE, w.findViewById(R.id.videoView).getVisibility());
		View skip = w.findViewById(R.id.ll_skip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		h.follow(MainActivity.class, 15000);
	}

	/** A good password opens MainActivity and saves what the rest of the app reads. */
	@Test
	public void goodPasswordOpensMainAndSavesTheLogin() {
		MainActivity main = h.signIn("alice", "alice123");
		assertFalse(main.isFinishing());
		assertEquals("alice", h.server.sessions.get(Constants.sessionKey));
		assertEquals("alice", Constants.contactItem.loginid);
		assertEquals("alice", EMobileApplication.mPref.getString("username", ""));
		assertTrue(EMobileApplication.mPref.getBoolean("hasLogined", false));
		assertFalse(EMobileApplication.mPref.getBoolean("isLoginOut", true));
		assertEquals("sso-alice", EMobileApplication.mApplication1.getModifyPassToken());
		List<?> modules = (List<?>) ObjectToFile.readObject(ObjectToFile.Nav_Item_FileName);
		assertEquals(h.server.store.getAsJsonArray("modules").size(), modules.size());
		assertEquals(EMobileApplication.navItems.size(), modules.size());
	}

	/** A wrong password shows the server's error on the login screen, which stays. */
	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() {
		LoginActivity login = h.toLogin();
		h.fireLogin(login, "alice", "nope");
		assertTrue(h.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));
		h.pump(500);
		assertNull(h.nextStarted(0));
		assertFalse(login.isFinishing());
		assertNull(h.server.sessions.values().stream().filter("alice"::equals).findAny().orElse(null));
	}

	/** When the server asks for a dynamic password (bob), the login screen asks for the SMS code and logs in with it. */
	@Test
	public void dynamicPasswordBranch() {
		LoginActivity login = h.toLogin();
		h.fireLogin(login, "bob", "bob123");
		assertTrue(h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sad_btn) != null, 10000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.please_enter_the_dynamic_password),
				((TextView) d.findViewById(R.id.title)).getText().toString());
		String code = lastSms("bob").replaceAll("\\D*(\\d{6}).*", "$1");
		((EditText) d.findViewById(R.id.sad_editText)).setText(code);
		d.findViewById(R.id.sad_btn).performClick();
		h.follow(MainActivity.class, 15000);
		assertEquals("bob", h.server.sessions.get(Constants.sessionKey));
	}

	/** When the server asks for a captcha (dave), the dialog shows the server's picture and the typed code logs in. */
	@Test
	public void captchaBranch() {
		LoginActivity login = h.toLogin();
		h.fireLogin(login, "dave", "dave123");
		assertTrue(h.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sad_btn) != null, 10000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.please_enter_the_verification_code),
				((TextView) d.findViewById(R.id.title)).getText().toString());
		// the picture comes through the app's client, in the login's server session: the code is kept there
		String[] code = new String[1];
		assertTrue(h.until(() -> (code[0] = (String) h.server.sessionData.values().stream().map(m -> m.get("captcha"))
				.filter(c -> c != null).findFirst().orElse(null)) != null, 10000));
		((EditText) d.findViewById(R.id.sad_editText)).setText(code[0].toLowerCase());
		d.findViewById(R.id.sad_btn).performClick();
		h.follow(MainActivity.class, 15000);
		assertEquals("dave", h.server.sessions.get(Constants.sessionKey));
	}

	/** The bottom tabs are the login's navs; the Apps tab shows the server's unread count on a module. */
	@Test
	public void mainTabsAndUnreadCounts() {
		MainActivity main = h.signIn("alice", "alice123");
		String tabs = AppHarness.texts(main.findViewById(R.id.layout_one)) + AppHarness.texts(main.findViewById(R.id.layout_two))
				+ AppHarness.texts(main.findViewById(R.id.layout_three)) + AppHarness.texts(main.findViewById(R.id.layout_four));
		for (JsonElement nav : h.server.store.getAsJsonArray("navs")) {
			assertTrue(tabs, tabs.contains(nav.getAsJsonObject().get("displayname").getAsString()));
		}
		assertEquals(View.GONE, main.findViewById(R.id.layout_five).getVisibility());

		assertTrue(h.tab(main, "2") instanceof AppFragment);
		MenuItem workflow = EMobileApplication.navItems.stream().filter(m -> "Workflow".equals(m.lable)).findFirst().get();
		String expected = serverCount(workflow.counturl);
		assertTrue("alice has workflows to do in the store", Integer.parseInt(expected) > 0);
		assertTrue(h.until(() -> expected.equals(workflow.unread), 10000));
		// and its tile shows the badge
		View tile = h.tileView(main, "Workflow");
		assertEquals(View.VISIBLE, tile.findViewById(R.id.unread).getVisibility());
		assertTrue(h.tab(main, "4") instanceof MyFragment);
	}

	/** Settings -> log out: the server session ends, the saved login is cleared, the login screen opens. */
	@Test
	public void logoutFromSettings() {
		MainActivity main = h.signIn("alice", "alice123");
		String session = Constants.sessionKey;
		MyFragment me = (MyFragment) h.tab(main, "4");
		me.getView().findViewById(R.id.setting_layout).performClick();
		WorkCenterSettingActivity settings = h.follow(WorkCenterSettingActivity.class, 5000);
		settings.findViewById(R.id.logout).performClick();
		h.follow(LoginActivity.class, 10000);
		assertFalse(h.server.sessions.containsKey(session));
		assertTrue(EMobileApplication.mPref.getBoolean("isLoginOut", false));
		assertFalse(EMobileApplication.mPref.getBoolean("hasLogined", true));
		assertEquals("", EMobileApplication.mApplication1.getPassWord());
		assertNull(EMobileApplication.navItems);
		assertTrue(main.isFinishing());
		// no auto-login on the login screen, and the next start of the app asks for a login again
		assertNull(h.nextStarted(1000));
		h.resetProcessState();
		h.welcome();
		h.follow(LoginActivity.class, 15000);
	}

	private String lastSms(String loginid) {
		String id = h.server.user(loginid).get("id").getAsString();
		String text = null;
		for (JsonElement e : h.server.store.getAsJsonArray("sms")) {
			JsonObject o = e.getAsJsonObject();
			if (id.equals(o.get("userid").getAsString())) {
				text = o.get("text").getAsString();
			}
		}
		assertNotNull("no SMS to " + loginid, text);
		return text;
	}

	/** What the server answers for a module's count url in this session. */
	private String serverCount(String counturl) {
		try (InputStream in = new URL("http://127.0.0.1:" + h.server.port() + counturl + "&sessionkey=" + Constants.sessionKey).openStream()) {
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("count").getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
