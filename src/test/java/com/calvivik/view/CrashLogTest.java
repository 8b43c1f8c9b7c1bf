/*
 * Robolectric test of the crash-log viewer. It writes one crash file into the crash module's
 * folder, signs in and opens the viewer through the hidden row on the Me tab. It then taps the
 * listed entry and checks that the started intent carries the file's text, and finally deletes the
 * entry and checks the file is gone. A fresh harness is started before the test and closed after
 * it.
 */
package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalin.module.crash_module.AppUtils;
import com.lorsalin.module.crash_module.data.CrashFileImpl;
import com.lorsalin.module.crash_module.module.CrashActivity;
import com.lorsalin.module.crash_module.module.FileDetailActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crash-log viewer: Me tab -> the crash row (hidden in this build; its click still opens it) ->
 * CrashActivity lists the crash files of the app, a tap opens the text in FileDetailActivity, delete removes
 * the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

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
	public void crashFileIsListedShownAndDeleted() throws Exception {
		// The folder comes from the same CrashFileImpl, built with the app's name, so the viewer
		// scans where the file is written; mkdirs because it may not exist yet.
		File dir = new CrashFileImpl(AppUtils.getAppName(h.app), h.app).getDir();
		dir.mkdirs();
		File crash = new File(dir, "crash-1.txt");
		Files.write(crash.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));

		MainActivity main = h.signIn("alice", "alice123");
		View me = h.tab(main, "4").getView();
		View row = me.findViewById(R.id.crash_layout);
		// The row is GONE, but performClick still runs its click listener.
		assertEquals(View.GONE, row.getVisibility());
		row.performClick();
		CrashActivity viewer = h.follow(CrashActivity.class, 5000);

		RecyclerView list = viewer.findViewById(com.lorsalin.module.crash_module.R.id.rv_crash);
		// One item: the single planted crash file.
		assertEquals(1, list.getAdapter().getItemCount());
		// RecyclerView creates no child views until it is measured and laid out, so getChildAt(0)
		// would be null without these two calls.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		View item = list.getChildAt(0);
		item.findViewById(com.lorsalin.module.crash_module.R.id.ll_content).performClick();
		Intent detail = h.nextStarted(2000);
		assertNotNull(detail);
		assertEquals(FileDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("bundleFile").contains("boom"));

		item.findViewById(com.lorsalin.module.crash_module.R.id.btn_delete).performClick();
		// Checked straight after the click, so the delete must act on the file synchronously.
		assertTrue(!crash.exists());
	}
}
