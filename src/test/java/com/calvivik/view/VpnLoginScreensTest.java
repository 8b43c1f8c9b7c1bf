/*
 * Drives both VPN login screens against the harness's VPN gateway, first with a wrong password and
 * then with the right one on the same screen. A refusal must leave the screen open, close the wait
 * dialog and store a negative VPN state. Success must finish the screen and store the VPN state in
 * EMobileApplication.mPref.
 */
package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Sangfor UEM and TopSec VPN login screens (no launcher in the code: opened directly), their address
 * from the start's settings (the VPN gateway stand-in). A wrong password is refused: the wait dialog closes,
 * the gateway's reason is toasted and the screen stays; the right one logs in: the screen closes and the VPN
 * state is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginScreensTest {

	/**
	 * Each test gets a fresh harness, closed in tearDown, so the stored preferences start over.
	 */
	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Polls up to 10 s for the latest toast to hold the gateway's refusal. String.valueOf turns a
	 * missing toast into "null" rather than throwing.
	 */
	private boolean refused() {
		return h.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("wrong VPN user name or password"), 10000);
	}

	@Test
	public void sangforLoginRightAndWrongPassword() {
		SanForVPNLoginActivity vpn = h.launch(SanForVPNLoginActivity.class, new Intent(h.app, SanForVPNLoginActivity.class));
		assertEquals("127.0.0.1:" + h.vpn.port(), ((EditText) vpn.findViewById(R.id.vpn_ip)).getText().toString());
		((EditText) vpn.findViewById(R.id.vpn_name)).setText("alice");
		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alice123");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), refused());
		assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(vpn.isFinishing());
		// The default is true, so this passes only if the refusal explicitly stored vpnstatus as
		// false.
		assertFalse(EMobileApplication.mPref.getBoolean("vpnstatus", true));
		assertFalse(EMobileApplication.mPref.getBoolean("isusevpn", false));

		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alicevpn1");
		vpn.findViewById(R.id.vpn_login).performClick();
		// Login is asynchronous, so the test waits up to 10 s for the screen to finish.
		assertTrue(h.until(vpn::isFinishing, 10000));
		assertTrue(EMobileApplication.mPref.getBoolean("vpnstatus", false));
		assertTrue(EMobileApplication.mPref.getBoolean("isusevpn", false));
	}

	@Test
	public void topVpnLoginRightAndWrongPassword() {
		TopVPNLoginActivity vpn = h.launch(TopVPNLoginActivity.class, new Intent(h.app, TopVPNLoginActivity.class));
		assertEquals("127.0.0.1:" + h.vpn.port(), ((EditText) vpn.findViewById(R.id.vpn_ip)).getText().toString());
		((EditText) vpn.findViewById(R.id.vpn_name)).setText("alice");
		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alice123");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), refused());
		assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(vpn.isFinishing());
		// Keys for this screen come from the TopVPNInfo enum values rather than literals.
		assertFalse(EMobileApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false));

		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alicevpn1");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(h.until(vpn::isFinishing, 10000));
		assertTrue(EMobileApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false));
		// A successful login also stores the user name that was typed.
		assertEquals("alice", EMobileApplication.mPref.getString(TopVPNLoginActivity.TopVPNInfo.VPN_USER_NAME.getValue(), ""));
	}
}
