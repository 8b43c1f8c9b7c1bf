package com.talrivex.lkm.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.util.Constants;
import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.lkhttp.LKHttpClient;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * X2: after login MainActivity asks the gateway for the employee (querySupInfo, signed with the setting
 * "agw_secret") and lays the "name / login id" watermark over its window.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

	private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(),
			Base64.URL_SAFE | Base64.NO_WRAP);

	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		h.server.store.getAsJsonObject("gateway").addProperty("secret", KEY);
		EMobileApplication.mPref.edit().putString("agw_secret", KEY).commit();
		EnvConfig.init(h.app); // the application reads the gateway secret from the settings at start
		// the gateway client is built once per process, with the address and key of that moment
		Field retrofit = HttpManager.class.getDeclaredField("retrofit");
		retrofit.setAccessible(true);
		retrofit.set(HttpManager.getInstance(), null);
		LKHttpClient.getInstance().resetBaseUrl(DomainConfig.getSapiBaseURL());
		HttpAesCrypto.setSignKey(EnvConfig.apiGateway.getSecretKey());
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
	}
}
