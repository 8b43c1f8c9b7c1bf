package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsalin.lib.update.R;
import com.lorsalin.lib.update.UpdateActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * After login MainActivity checks for an update (UpdateHelper): the gray-release config (Gaea) puts the
 * user on AMS, the version check is signed with the gateway secret from the settings, the offered release
 * is shown in UpdateActivity, downloaded, checked against its MD5 and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFromMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AppHarness h;
	private JsonObject release;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		JsonObject gateway = h.server.store.getAsJsonObject("gateway");
		// Percent 0 leaves only the listed users on AMS; the last test swaps the list to bob so
		// that alice falls outside it.
		gateway.getAsJsonObject("gaea").addProperty("luckypartnerapi.oa.android.config",
				"{\"ams\":{\"percent\":0,\"users\":[\"alice\"]}}");
		// Any fixed content works here; the bytes are only the payload that is downloaded and
		// checked.
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		Files.write(new File(tmp.getRoot(), "lk_oa8.4.3.apk").toPath(), apk);
		System.setProperty("emserver.packageDir", tmp.getRoot().getPath());
		release = gateway.getAsJsonObject("release");
		release.addProperty("versionName", "8.4.3");
		release.addProperty("msg", "8.4.3: fixes");
		release.addProperty("downloadUrl", "/resource/ams/package/lk_oa8.4.3.apk");
		// Without this grant the install step would stop at the unknown-sources permission instead
		// of starting the installer intent.
		shadowOf(h.app.getPackageManager()).setCanRequestPackageInstalls(true);
	}

	@After
	public void tearDown() {
		System.clearProperty("emserver.packageDir");
		h.close();
	}

	/**
	 * Returns the first shown dialog that is still showing and holds the upgrade info view, or
	 * null when there is none.
	 */
	private static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_upgrade_info) != null) {
				return d;
			}
		}
		return null;
	}

	private UpdateActivity updateOffered() {
		h.signIn("alice", "alice123");
		return h.follow(UpdateActivity.class, 20000);
	}

	private Dialog offered() {
		updateOffered();
		Dialog d = updateDialog();
		assertNotNull(d);
		assertEquals("8.4.3: fixes", ((TextView) d.findViewById(R.id.tv_upgrade_info)).getText().toString());
		d.findViewById(R.id.update_btn).performClick();
		// Waits up to 15 seconds for the download to finish; the install row only becomes visible
		// after it.
		assertTrue("downloaded", h.until(() -> d.findViewById(R.id.install_ly).getVisibility() == android.view.View.VISIBLE, 15000));
		return d;
	}

	@Test
	public void offeredReleaseIsDownloadedAndInstalled() {
		Dialog d = offered();
		d.findViewById(R.id.install_now).performClick();
		Intent install = h.nextStarted(2000);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadNotMatchingItsMd5IsNotInstalled() {
		// With an md5 on the release that the download must match, pressing install only gives the
		// failure toast.
		release.addProperty("md5", "00000000000000000000000000000000");
		Dialog d = offered();
		d.findViewById(R.id.install_now).performClick();
		assertEquals(h.app.getString(R.string.download_failure_msg), ShadowToast.getTextOfLatestToast());
		// Drains every started intent, waiting 500 ms for the first and then 200 ms each, so that
		// no VIEW intent slips through.
		for (Intent i = h.nextStarted(500); i != null; i = h.nextStarted(200)) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
	}

	@Test
	public void userOutsideTheGrayReleaseGetsTheOldVersionCheck() {
		h.server.store.getAsJsonObject("gateway").getAsJsonObject("gaea").addProperty(
				"luckypartnerapi.oa.android.config", "{\"ams\":{\"percent\":0,\"users\":[\"bob\"]}}");
		release.addProperty("version", 843); // oaStart compares the version code, AMS the version name
		release.addProperty("msg", "843 by oaStart");
		updateOffered();
		Dialog d = updateDialog();
		assertEquals("843 by oaStart", ((TextView) d.findViewById(R.id.tv_upgrade_info)).getText().toString());
		// False here shows that the offer came through the older oaStart check and not through
		// AMS.
		assertFalse(com.talrivex.ams.UpdateHelper.amsEnabled);
	}
}
