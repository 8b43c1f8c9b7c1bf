package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvivik.view.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the server stand-in, then the app from the manifest's launcher (through
 * EMobileApplication) to the login screen, a sign-in as the SSO page does it (fireLogin), and the main
 * screen; a PNG of each screen reached goes to -Dscreens (default target/screens).
 * mvn -o test -Dtest=StartRun -Dscreens=target/screens [-Duser=alice -Dpassword=alice123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
		System.out.println("server stand-in on http://127.0.0.1:" + h.server.port());
	}

	@After
	public void tearDown() {
		h.close();
	}

	@Test
	public void launcherToMainScreen() {
		File dir = new File(System.getProperty("screens", "target/screens"));
		String user = System.getProperty("user", "alice");
		String password = System.getProperty("password", user + "123");

		Intent launcher = h.launcherIntent();
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		assertTrue(h.app instanceof EMobileApplication);
		WelcomeActivity welcome = h.launch(WelcomeActivity.class, launcher);
		save(welcome, dir, "1-welcome", true);
		AppHarness.playSplashVideo(welcome);

		LoginActivity login = h.follow(LoginActivity.class, 15000);
		h.pump(500);
		// the login form is the server's SSO page in the WebView (Robolectric draws no HTML): check the page
		// the WebView loads is the stand-in's, whose script signs in through fireLogin
		android.webkit.WebView web = AppHarness.find(login.getWindow().getDecorView(), android.webkit.WebView.class);
		String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/unionauth/goto_unionauth.do"));
		String page = get("http://127.0.0.1:" + h.server.port() + "/unionauth/goto_unionauth.do");
		assertTrue(page, page.contains("TalrivexLoginComponent.fireLogin"));
		save(login, dir, "2-login", false);

		h.fireLogin(login, user, password);
		MainActivity main = h.follow(MainActivity.class, 20000);
		h.pump(3000);
		assertEquals(user, h.server.sessions.get(Constants.sessionKey));
		save(main, dir, "3-main", true);
	}

	private static String get(String url) {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void save(Activity a, File dir, String name, boolean drawn) {
		File f = AppHarness.screenshot(a, dir, name);
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(f);
			java.util.Set<Integer> colors = new java.util.HashSet<Integer>();
			for (int y = 0; y < img.getHeight(); y += 4) {
				for (int x = 0; x < img.getWidth(); x += 4) {
					colors.add(img.getRGB(x, y));
				}
			}
			assertTrue(f + " shows nothing", !drawn || colors.size() > 1);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		System.out.println(a.getClass().getSimpleName() + " -> " + f.getAbsolutePath());
	}
}
