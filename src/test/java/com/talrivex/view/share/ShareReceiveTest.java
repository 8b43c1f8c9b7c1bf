package com.talrivex.view.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvivik.view.AppHarness;
import com.calvivik.view.util.ActivityUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Share into the app: another app opens a file with VIEW (and a type); ShareReceiveActivity copies it into
 * the app's download folder under its own name and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
	public void viewedFileIsCopiedIntoTheDownloads() throws Exception {
		File shared = tmp.newFile("report.txt");
		byte[] text = "quarterly report".getBytes(StandardCharsets.UTF_8);
		Files.write(shared.toPath(), text);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "text/plain")
				.setClass(h.app, ShareReceiveActivity.class);
		ShareReceiveActivity screen = h.launch(ShareReceiveActivity.class, view);
		assertTrue(h.until(screen::isFinishing, 5000));
		// the name is the provider's display name; a plain file Uri has none, so it is saved as SHARED_FILE
		File[] copies = new File(ActivityUtil.getEmobileDownLoadFilePath(h.app)).listFiles();
		assertTrue(ShadowToast.getTextOfLatestToast(), copies != null && copies.length == 1);
		assertArrayEquals(text, Files.readAllBytes(copies[0].toPath()));
	}

	@Test
	public void deniedStorageClosesTheScreen() throws Exception {
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		shadowOf(h.app).denyPermissions(storage);
		File shared = tmp.newFile("report.txt");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "text/plain")
				.setClass(h.app, ShareReceiveActivity.class);
		ShareReceiveActivity screen = h.launch(ShareReceiveActivity.class, view);
		// the user answers the system's permission dialog with "Deny"
		screen.getFragmentManager().findFragmentByTag("AppPermissionFragment").onRequestPermissionsResult(
				AppPermission.PermissionFragment.REQUEST_CODE, storage,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(h.until(screen::isFinishing, 5000));
	}
}
