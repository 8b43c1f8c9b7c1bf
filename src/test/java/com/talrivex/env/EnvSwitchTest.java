package com.talrivex.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.calvivik.view.AppHarness;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.R;
import com.talrivex.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The environment switch: LoginActivity's "config" link (shown only when BuildConfig.ENV is not 99, the
 * production build) opens EnvManagerActivity; the traffic group is saved at once, the environment on commit,
 * which restarts the app through its launcher; the next start reads the new environment.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvSwitchTest {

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
	public void chosenEnvironmentIsSavedAndTheAppRestarts() {
		LoginActivity login = h.toLogin();
		View link = login.findViewById(R.id.tv_config);
		assertNotEquals("hidden in the production build", View.VISIBLE, link.getVisibility());
		link.performClick();
		EnvManagerActivity env = h.follow(EnvManagerActivity.class, 2000);

		((RadioGroup) env.findViewById(R.id.radioChannelGroup)).check(R.id.radio_channel_02);
		assertEquals(2, SharedUtil.getInt("X-Traffic-Group", 0));
		((RadioGroup) env.findViewById(R.id.radioGroup)).check(R.id.radio_test_03);
		assertEquals("nothing is saved before commit", EnvConfig.ENV_PROD, SharedUtil.getInt("env_rul", EnvConfig.ENV_PROD));
		env.findViewById(R.id.commit_bt).performClick();

		assertEquals(95, SharedUtil.getInt("env_rul", 0));
		Intent restart = h.nextStarted(1000);
		assertNotNull(restart);
		assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER) || restart.getComponent() != null);
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		EnvConfig.init(h.app);
		assertEquals(95, EnvConfig.envType);
		assertEquals(com.talrivex.lka.agw.AGWBridge.ENV.CHINA_TEST_03, EnvConfig.getAgwEnv(EnvConfig.envType));
	}
}
