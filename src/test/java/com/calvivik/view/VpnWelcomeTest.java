package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sangfor.ssl.SangforAuth;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the setting "isusevpn" the launcher logs in to the Sangfor VPN (saved vpnIP, user, password)
 * before anything else. With the saved gateway unreachable the VPN stand-in reports RESULT_VPN_INIT_FAIL; the
 * app only logs that result, so it stays on the splash under its "VPN login" wait dialog and opens no other screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnWelcomeTest {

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
	public void refusedVpnKeepsTheAppOnTheSplash() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		EMobileApplication.mPref.edit().putBoolean("isusevpn", true).putString("vpnIP", "https://127.0.0.1:" + closed)
				.putString("vpnusername", "alice").putString("vpnpassword", "alice123").commit();

		WelcomeActivity welcome = h.welcome();
		assertTrue(h.until(() -> SangforAuth.getInstance().vpnGeterr().startsWith("cannot reach VPN gateway"), 10000));
		h.pump(500);

		assertEquals("127.0.0.1", welcome.vpnIP);
		assertEquals(closed, welcome.vpnPort);
		assertFalse(SangforAuth.getInstance().vpnQueryStatus() == SangforAuth.VPN_STATUS_ONLINE);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertNotNull(wait);
		assertTrue("the VPN wait dialog stays up", wait.isShowing());
		assertNull("no login or main screen is opened", h.nextStarted(1000));
		assertFalse(welcome.isFinishing());
	}
}
