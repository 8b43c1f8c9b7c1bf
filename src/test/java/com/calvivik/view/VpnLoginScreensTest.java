package com.calvivik.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * S4: the Sangfor and TopSec VPN login screens (no launcher in the code: opened directly). The VPN stand-ins
 * build no tunnel and refuse; each screen closes its wait dialog, toasts the reason and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginScreensTest {

	private AppHarness h;
	private int closed;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
	}

	@After
	public void tearDown() {
		h.close();
	}

	private boolean refused() {
		return h.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("cannot reach VPN gateway 127.0.0.1:" + closed), 10000);
	}

	@Test
	public void sangforLoginIsRefused() {
		SanForVPNLoginActivity vpn = h.launch(SanForVPNLoginActivity.class, new Intent(h.app, SanForVPNLoginActivity.class));
		((EditText) vpn.findViewById(R.id.vpn_ip)).setText("127.0.0.1:" + closed);
		((EditText) vpn.findViewById(R.id.vpn_name)).setText("alice");
		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alice123");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), refused());
		assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(vpn.isFinishing());
		assertFalse(EMobileApplication.mPref.getBoolean("vpnstatus", true));
		assertFalse(EMobileApplication.mPref.getBoolean("isusevpn", false));
	}

	@Test
	public void topVpnLoginIsRefused() {
		TopVPNLoginActivity vpn = h.launch(TopVPNLoginActivity.class, new Intent(h.app, TopVPNLoginActivity.class));
		((EditText) vpn.findViewById(R.id_2.vpn_ip)).setText("https://127.0.0.1:" + closed);
		((EditText) vpn.findViewById(R.id_2.vpn_name)).setText("alice");
		((EditText) vpn.findViewById(R.id_2.vpn_password)).setText("alice123");
		vpn.findViewById(R.id_2.vpn_login).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), refused());
		assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(vpn.isFinishing());
		assertFalse(EMobileApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false));
	}
}
