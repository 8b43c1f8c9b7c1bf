/*
 * Checks where taps lead from outside the app and from the Apps grid. A JPush message becomes a
 * notification, and tapping it goes through the notifying service, then the splash and main
 * screens, to a flow screen. Three tiles are each resolved to their target intent. The started
 * helper reads the harness's started intents in order and skips unrelated ones, so earlier starts
 * do not break the match. Tear-down clears the push action manager's pending action, so no test
 * sees an action left by another.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.calvivik.view.JPush.JPushReceiver;
import com.calvivik.view.push.PushActionManager;
import com.calvivik.view.service.NotifyingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** A JPush tap opens its target; Apps tiles attendance (-1003), Ding (-1002), third-party app (-4). */
@RunWith(RobolectricTestRunner.class)
public class PushAndAppTilesTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
		PushActionManager.getInstance().clearAction();
	}

	/** A flow push tapped: NotifyingService -> Welcome -> Main, which opens the flow of the push's detail id. */
	@Test
	public void jpushTapOpensItsFlow() {
		// Signs in and then finishes the main screen, so the push path has to start a fresh one.
		h.signIn("alice", "alice123").finish();
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"1\",\"detail\":\"7001\",\"scope\":\"1\"}")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "Leave request to approve")
				.putExtra(JPushInterface.EXTRA_TITLE, "Workflow");
		// Calls the receiver directly with a received-message intent; detail 7001 in the extra is
		// the id the flow screen must receive later.
		new JPushReceiver().onReceive(h.app, push);
		NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent is a pending intent, and nothing sends it by itself
		// here, so its saved intent is used to build the service and run create and startCommand.
		Robolectric.buildService(NotifyingService.class, shadowOf(n.contentIntent).getSavedIntent()).create().startCommand(0, 1);
		AppHarness.playSplashVideo(h.follow(WelcomeActivity.class, 5000));
		h.follow(MainActivity.class, 15000);
		Intent flow = started(MainFlowActivity.class.getName(), null);
		assertEquals("7001", flow.getStringExtra("detailid"));
		assertTrue(flow.getStringExtra("url"), flow.getStringExtra("url").contains("method=getpage&detailid=7001"));
		// The pending action must be used up once the flow opens; null here shows it was not left
		// behind for a later screen.
		assertNull(PushActionManager.getInstance().getPushAction());
	}

	/** Attendance tile: the server's check-in buttons (checkin getStatus) are set up -> the attendance screen. */
	@Test
	public void attendanceTileOpensRegistration() {
		MainActivity main = h.signIn("alice", "alice123");
		Intent reg = started(RegistrationActivity.class.getName(), h.tile(main, "Attendance"));
		// The bitwise test requires FLAG_ACTIVITY_CLEAR_TOP and ignores any other flags the intent
		// carries.
		assertTrue((reg.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Ding tile opens the DING list. */
	@Test
	public void dingTileOpensDing() {
		MainActivity main = h.signIn("alice", "alice123");
		Intent ding = h.tile(main, "Ding");
		assertEquals(DingActivity.class.getName(), ding.getComponent().getClassName());
		assertTrue(AppHarness.texts(h.launch(DingActivity.class, ding).getWindow().getDecorView()).contains("DING"));
	}

	/** Third-party app tile: getAppToken, then the installed app is launched with the server's loginid/stamp/token. */
	@Test
	public void thirdPartyTileLaunchesTheAppWithAToken() {
		// Registers an installed package with a MAIN/LAUNCHER activity, so the tile finds a
		// launchable app for that package.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.partner.expenses";
		shadowOf(h.app.getPackageManager()).installPackage(pi);
		ComponentName c = new ComponentName("com.partner.expenses", "com.partner.expenses.Main");
		shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(c, f);
		} catch (Exception e) {
			// The shadow call declares a checked exception; rethrowing it as AssertionError fails
			// the test without adding throws to the method.
			throw new AssertionError(e);
		}
		MainActivity main = h.signIn("alice", "alice123");
		Intent app = started("com.partner.expenses.Main", h.tile(main, "Expenses"));
		assertEquals("alice", app.getStringExtra("loginId"));
		assertFalse(app.getStringExtra("stamp").isEmpty());
		// Only the token's length is checked, 64 characters; its value is not compared.
		assertEquals(64, app.getStringExtra("token").length());
	}

	/** The first started intent for the given class, from first (the one already taken, or null) on; others skipped. */
	private Intent started(String cls, Intent first) {
		// With no first intent, the helper waits up to 20000 ms for each started intent. When none
		// are left, i is null and assertNotNull fails naming the class.
		Intent i = first != null ? first : h.nextStarted(20000);
		// Intents with no component, such as implicit ones, are skipped as well as those for other
		// classes.
		while (i != null && (i.getComponent() == null || !cls.equals(i.getComponent().getClassName()))) {
			i = h.nextStarted(20000);
		}
		assertNotNull("not started: " + cls, i);
		return i;
	}
}
