package com.talrivex.lkm.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.AppHarness;
import com.calvivik.view.MainActivity;
import com.calvivik.view.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * After login MainActivity asks the gateway for the employee (querySupInfo, signed with the setting
 * "agw_secret", which the start gives the app from the store) and lays the "name / login id" watermark over its
 * window.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private static WatermarkDrawable mark(MainActivity main) {
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		View last = decor.getChildAt(decor.getChildCount() - 1);
		return last.getBackground() instanceof WatermarkDrawable ? (WatermarkDrawable) last.getBackground() : null;
	}

	@Test
	public void mainWindowCarriesTheUsersWatermark() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> mark(main) != null, 10000));
		assertEquals(Constants.contactItem.lastname, mark(main).mText);
		assertEquals("alice", mark(main).mText2);
		assertFalse(ShadowToast.showedToast("gateway key not configured"));
	}
}
