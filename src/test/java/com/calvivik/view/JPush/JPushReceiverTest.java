/*
 * Tests that a JPush custom message received while the signed-in app's MainActivity is closed
 * posts one notification. The notification's custom RemoteViews show the push title and message.
 * Its tap intent is a service intent that carries the extra's "detail" value. Running that intent
 * through NotifyingService leads back through WelcomeActivity to MainActivity.
 */
package com.calvivik.view.JPush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvivik.view.AppHarness;
import com.calvivik.view.MainActivity;
import com.calvivik.view.WelcomeActivity;
import com.calvivik.view.service.NotifyingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** A push message becomes a notification (its own view shows title and text) whose tap brings the signed-in app back. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	@Test
	public void tappedNotificationOpensTheApp() {
		MainActivity main = h.signIn("alice", "alice123");
		// MainActivity is finished first, so the tap path has to bring the app back rather than
		// find a screen already showing.
		main.finish();
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"1\",\"detail\":\"7001\",\"scope\":\"1\"}")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "Leave request to approve")
				.putExtra(JPushInterface.EXTRA_TITLE, "Workflow");
		new JPushReceiver().onReceive(h.app, push);
		NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Applying the RemoteViews inflates them into a real view, so the title and content
		// TextViews can be read.
		android.view.View custom = n.contentView.apply(h.app, new android.widget.FrameLayout(h.app));
		assertEquals("Workflow", ((android.widget.TextView) custom.findViewById(com.calvivik.view.R.id.title)).getText().toString());
		assertEquals("Leave request to approve", ((android.widget.TextView) custom.findViewById(com.calvivik.view.R.id.content)).getText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isServiceIntent());
		assertEquals("7001", tap.getStringExtra("detail"));
		// Robolectric does not fire the PendingIntent, so its saved intent is fed straight to
		// NotifyingService; the splash video must be played before the welcome screen moves on to
		// MainActivity.
		Robolectric.buildService(NotifyingService.class, tap).create().startCommand(0, 1);
		AppHarness.playSplashVideo(h.follow(WelcomeActivity.class, 5000));
		h.follow(MainActivity.class, 15000);
	}
}
