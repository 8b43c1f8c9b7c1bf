package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrivex.env.DomainConfig;

import emserver.MonitorServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the setting "monitor_enabled" EMobileApplication.onCreate lets LuckyTrack (which installs
 * LuckyError's crash handler) towards the monitor host of the settings; page events and an uncaught crash go
 * over the Netty socket to the monitor stand-in, and the crash still reaches the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStartTest {

	private MonitorServer monitor;
	private Thread.UncaughtExceptionHandler before;

	@Before
	public void setUp() {
		monitor = new MonitorServer(0).start();
		before = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		monitor.stop();
	}

	@Test
	public void pagesAndCrashReachTheMonitor() throws Exception {
		AtomicReference<Throwable> chained = new AtomicReference<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.set(e));
		EMobileApplication app = (EMobileApplication) org.robolectric.RuntimeEnvironment.getApplication();
		EMobileApplication.mPref.edit().putBoolean("monitor_enabled", true).putString("url_monitor", "http://127.0.0.1")
				.putInt("monitor_port", monitor.port()).commit();
		assertEquals("127.0.0.1", DomainConfig.getMonitorDomain());
		// a fresh process: LuckyTrack builds its transfer once per process (at the application's start,
		// before this test could turn monitoring on)
		for (String f : new String[] { "instance", "transfer" }) {
			java.lang.reflect.Field field = com.lorsalin.track.lib.LuckyTrack.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		app.onCreate(); // the application's start, now with monitoring on

		AppHarness h = AppHarness.start();
		try {
			com.calvivik.view.util.Constants.config = new com.calvivik.view.bean.Config();
			org.robolectric.android.controller.ActivityController<LoginActivity> login = org.robolectric.Robolectric
					.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
			h.pump(500);
			assertTrue("page events wait in the cache while the app is in front", monitor.messages.isEmpty());
			login.pause().stop(); // the app goes to the background: the cache is flushed and posted
			assertTrue("page events arrive", h.until(() -> monitor.messages.stream()
					.anyMatch(m -> m.contains(LoginActivity.class.getName())), 15000));
			int pages = monitor.messages.size();

			RuntimeException crash = new IllegalStateException("boom-4711");
			Thread t = new Thread(() -> {
				throw crash;
			});
			t.start();
			t.join();
			assertSame("the crash goes on to the handler installed before", crash, chained.get());
			assertTrue("the crash report arrives", h.until(() -> monitor.messages.size() > pages
					&& monitor.messages.stream().anyMatch(m -> m.contains("boom-4711")), 15000));
		} finally {
			h.close();
		}
	}
}
