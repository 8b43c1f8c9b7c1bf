package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calvivik.view.dialog.UpdateDialogFragment;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings -> "check update" (BaseActivity.checkVersion) asks the legacy upgrade service (the setting
 * "url_update", here the server stand-in) and shows UpdateDialogFragment: an upgrade when the offered version
 * differs from the installed one, "up to date" when it is the same.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUpdateTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private WorkCenterSettingActivity settings;

	/**
	 * The release is changed before sign-in, so the app's check reads the new version; settings is
	 * kept in the field so a test can go on to call downLoadFun on the same screen.
	 */
	private boolean offered(String versionName) throws Exception {
		JsonObject release = h.server.store.getAsJsonObject("gateway").getAsJsonObject("release");
		release.addProperty("versionName", versionName);
		MainActivity main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(R.id.setting_layout).performClick();
		settings = h.follow(WorkCenterSettingActivity.class, 5000);
		settings.findViewById(R.id.checkUpdateLayout).performClick();
		// The result of until is ignored; the lookup and instanceof assert below fail if no dialog
		// appeared in time.
		h.until(() -> settings.getSupportFragmentManager().findFragmentByTag("jayne") != null, 10000);
		Fragment f = settings.getSupportFragmentManager().findFragmentByTag("jayne");
		assertTrue(f instanceof UpdateDialogFragment);
		Field isUpdate = UpdateDialogFragment.class.getDeclaredField("isUpdate");
		isUpdate.setAccessible(true);
		return isUpdate.getBoolean(f);
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		assertTrue(offered("8.4.3"));
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		assertEquals(false, offered(BuildConfig.VERSION_NAME));
	}

	@Test
	public void packageWithoutTheAppsSignatureIsNotInstalled() throws Exception {
		java.io.File packages = java.nio.file.Files.createTempDirectory("packages").toFile();
		// 4096 zero bytes under the offered package's name, so the file carries no signature of
		// the app.
		java.nio.file.Files.write(new java.io.File(packages, "lk_oa8.4.3.apk").toPath(), new byte[4096]);
		System.setProperty("emserver.packageDir", packages.getPath());
		try {
			h.server.store.getAsJsonObject("gateway").getAsJsonObject("release").addProperty("downloadUrl",
					"/resource/ams/package/lk_oa8.4.3.apk");
			assertTrue(offered("8.4.3"));
			settings.downLoadFun(); // the dialog's "upgrade"
			java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
					"Android/data/com.calvivik.view/download/update.apk");
			h.until(() -> settings.getString(R.string.download_fail)
					.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals(settings.getString(R.string.download_fail),
					org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertTrue("the refused package is deleted", !apk.exists());
			// Drains every queued started intent, waiting up to 200 ms for each, and checks that
			// none is ACTION_VIEW for the refused file.
			for (Intent i = h.nextStarted(200); i != null; i = h.nextStarted(200)) {
				assertTrue(!Intent.ACTION_VIEW.equals(i.getAction()));
			}
		} finally {
			// Cleared in finally so later tests do not inherit the temporary package directory.
			System.clearProperty("emserver.packageDir");
		}
	}
}
