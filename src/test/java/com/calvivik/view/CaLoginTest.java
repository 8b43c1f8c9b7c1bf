package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.demo.DlgWait;
import cn.com.talvevo.pnxclient.demo.InterFaceWait;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import emserver.CaGateway;

/**
 * The store's config turns CA on (isUsingCA); LoginActivity sends a user without a certificate to
 * CAApplyCertActivity, which enrols at the CA gateway stand-in; the next login signs the gateway's challenge
 * with that certificate before the server login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaLoginTest.ShadowDlgWait.class)
public class CaLoginTest {

	/**
	 * DlgWait blocks the UI thread in a nested Looper.loop() until its work ends, which Robolectric's paused
	 * main looper cannot run; here the work runs on its thread and ShowWait returns at once.
	 */
	@Implements(DlgWait.class)
	public static class ShadowDlgWait {
		/**
		 * Replaces the real ShowWait: title and body are ignored and no dialog is shown.
		 */
		@Implementation
		public void ShowWait(Context context, String title, String body, InterFaceWait work) {
			// WaitFucn runs on a new background thread, so the tests poll for its results with
			// h.until or h.pump instead of expecting them when ShowWait returns.
			new Thread(work::WaitFucn).start();
		}
	}

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; setUp points the key store
	 * into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new harness for each test; its server's store holds the config object that the tests edit.
	 */
	private AppHarness h;
	/**
	 * The tests count the entries in its sessions collection to see how many signed challenges the
	 * gateway accepted.
	 */
	private CaGateway ca;

	@Before
	public void setUp() throws Exception {
		PNXConfigConstant.CACHEDIR = tmp.getRoot().getPath(); // the key store of this test only
		h = AppHarness.start();
		// Built with port 0 and the harness's STORE file; the port the app must call is read back
		// with ca.port().
		ca = new CaGateway(0, new File(AppHarness.STORE)).start();
		JsonObject config = h.server.store.getAsJsonObject("config");
		// The flag is the string "1"; the one-time-code test sets it back to "0" to log in without
		// CA.
		config.addProperty("isUsingCA", "1");
		// Sends the app's CA calls to this gateway's port.
		config.addProperty("caServerAddress", "http://127.0.0.1:" + ca.port());
	}

	@After
	public void tearDown() {
		// Stops the gateway before the harness closes, the reverse of the start order in setUp.
		ca.stop();
		h.close();
	}

	/**
	 * Opens the key store the same way the tests do before requestCert ("STORAGEAREA" with an
	 * empty second argument), then lists its certificates, so a test can see what enrolment
	 * stored.
	 */
	private List<CertEntry> certs() throws Exception {
		PNXClientContext ctx = PNXClientContext.getInstance(h.app);
		ctx.initKeyStore("STORAGEAREA", "");
		return ctx.createCertSupport().getCertList();
	}

	private LoginActivity login() {
		return h.toLogin();
	}

	/**
	 * Waits up to 15 s for the first started activity and up to 5 s for each later one. Every
	 * intent that is not MainActivity is skipped. Returns true only if MainActivity starts before
	 * a wait returns null.
	 */
	private boolean opensMain() {
		Intent i = h.nextStarted(15000);
		while (i != null && !MainActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = h.nextStarted(5000);
		}
		return i != null;
	}

	@Test
	public void loginPasswordModeEnrolsThenSignsTheChallenge() throws Exception {
		// With caUsageMode "1" only the user name is typed on the enrolment screen below, and no
		// certificate password; the enrolment test without this flag finds a password field
		// instead.
		h.server.store.getAsJsonObject("config").addProperty("caUsageMode", "1");
		LoginActivity login = login();
		h.fireLogin(login, "alice", "alice123");
		// The user has no certificate yet, so this login leads to CAApplyCertActivity.
		CAApplyCertActivity apply = h.follow(CAApplyCertActivity.class, 15000);
		((EditText) apply.findViewById(R.id.ca_username)).setText("alice");
		apply.findViewById(R.id.ca_apply_cert).performClick();
		h.until(apply::isFinishing, 15000);
		// If enrolment fails the screen stays open, and the latest toast becomes the assertion
		// message.
		assertTrue(ShadowToast.getTextOfLatestToast(), apply.isFinishing());
		List<CertEntry> certs = certs();
		assertEquals(1, certs.size());
		assertTrue(certs.get(0).getSubject(), certs.get(0).getSubject().contains("CN=alice"));

		// Baseline taken before the second login, so the check below counts only the session that
		// login adds.
		int sessions = ca.sessions.size();
		h.fireLogin(login, "alice", "alice123");
		assertTrue("the app went on to MainActivity", opensMain());
		assertEquals("the gateway accepted one signed challenge", sessions + 1, ca.sessions.size());
	}

	@Test
	public void wrongPasswordStopsAtTheCertificate() throws Exception {
		h.server.store.getAsJsonObject("config").addProperty("caUsageMode", "1");
		PNXClientContext ctx = PNXClientContext.getInstance(h.app);
		ctx.initKeyStore("STORAGEAREA", "");
		CertSupport cs = ctx.createCertSupport();
		// Enrols directly with the login password, skipping the enrolment screen.
		assertTrue(cs.requestCert("alice", "alice123", "http://127.0.0.1:" + ca.port()));

		LoginActivity login = login();
		h.fireLogin(login, "alice", "wrong");
		h.pump(3000);
		// After 3 s of pumping, the queued intents are drained with 100 ms waits, and none may be
		// MainActivity.
		for (Intent i = h.nextStarted(100); i != null; i = h.nextStarted(100)) {
			assertFalse(MainActivity.class.getName().equals(i.getComponent().getClassName()));
		}
		// No session means the gateway never accepted a signed challenge for the wrong password.
		assertTrue(ca.sessions.isEmpty());
	}

	@Test
	public void enrolmentIsRefusedForAnUnknownCodeAndNeedsAPassword() throws Exception {
		LoginActivity login = login();
		h.fireLogin(login, "alice", "alice123");
		CAApplyCertActivity apply = h.follow(CAApplyCertActivity.class, 15000);
		EditText pass = apply.findViewById(R.id.ca_password);
		// caUsageMode is not set in this test, so the password field shows.
		assertEquals("without caUsageMode the user sets the certificate password", android.view.View.VISIBLE,
				pass.getVisibility());
		((EditText) apply.findViewById(R.id.ca_username)).setText("nobody");
		apply.findViewById(R.id.ca_apply_cert).performClick();
		// The first click, with the password still empty, only brings the please-input-password
		// toast.
		assertEquals(apply.getString(R.string.please_input_ca_password), ShadowToast.getTextOfLatestToast());

		pass.setText("secret1");
		apply.findViewById(R.id.ca_apply_cert).performClick();
		h.pump(1500);
		// The gateway's refusal of an unknown user keeps the screen open, shows its message in a
		// toast and leaves the key store empty.
		assertFalse(apply.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("unknown user nobody"));
		assertTrue(certs().isEmpty());
	}

	@Test
	public void certificateDialogLogsInWhenThePasswordIsNotTheLoginPassword() throws Exception {
		PNXClientContext ctx = PNXClientContext.getInstance(h.app);
		ctx.initKeyStore("STORAGEAREA", "");
		// The certificate password certpw1 is not the login password alice123, so the login brings
		// up the certificate password dialog.
		assertTrue(ctx.createCertSupport().requestCert("alice", "certpw1", "http://127.0.0.1:" + ca.port()));

		LoginActivity login = login();
		h.fireLogin(login, "alice", "alice123");
		h.pump(1500);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("the certificate password dialog", d);
		assertEquals("the certificate's user (OU)", "alice", ((EditText) d.findViewById(R.id.ca_username)).getText().toString());
		((EditText) d.findViewById(R.id.ca_password)).setText("certpw1");
		// ca_renzheng submits the dialog with the typed certificate password.
		d.findViewById(R.id.ca_renzheng).performClick();
		assertTrue(opensMain());
	}

	@Test
	public void certificateScreenShowsTheCertificateAndChangesItsPassword() throws Exception {
		PNXClientContext ctx = PNXClientContext.getInstance(h.app);
		ctx.initKeyStore("STORAGEAREA", "");
		String addr = "http://127.0.0.1:" + ca.port();
		assertTrue(ctx.createCertSupport().requestCert("alice", "certpw1", addr));
		// Static app state is set by hand, because the screen is launched directly and no login
		// runs in this test.
		com.calvivik.view.util.Constants.config = new com.calvivik.view.bean.Config();
		com.calvivik.view.util.Constants.serverAdd = "http://127.0.0.1:" + h.server.port() + "/client.do";

		CASettinActivity screen = h.launch(CASettinActivity.class,
				new Intent(h.app, CASettinActivity.class).putExtra("isFromApp", true));
		android.widget.TextView owner = screen.findViewById(R.id.cert_owner);
		h.until(() -> "alice".equals(owner.getText().toString()), 5000);
		assertEquals("alice", owner.getText().toString());
		// The test only requires that the value for "12" sorts after the value for "11".
		assertTrue(screen.getCertInfo("12").compareTo(screen.getCertInfo("11")) > 0);

		// modifyCertPass returns reply text: returnCode -1 for a wrong old password, 0 once the
		// password has changed.
		assertTrue(screen.modifyCertPass("wrong", "certpw2").contains("\"returnCode\":-1"));
		assertTrue(screen.modifyCertPass("certpw1", "certpw2").contains("\"returnCode\":0"));
		String alias = certs().get(0).getAilas();
		// Logging in with certpw2 shows the new password took effect on the stored certificate.
		assertTrue(ctx.createAuthAskSupport().authLogin(addr, alias, "certpw2"));
	}

	@Test
	public void otpScreenShowsTheCodeOfTheLoggedInUser() {
		// CA is off, so the login goes straight to MainActivity.
		h.server.store.getAsJsonObject("config").addProperty("isUsingCA", "0");
		LoginActivity login = login();
		h.fireLogin(login, "alice", "alice123");
		assertTrue(opensMain());
		RenZhengActivity otp = h.launch(RenZhengActivity.class, new Intent(h.app, RenZhengActivity.class));
		android.widget.TextView code = otp.findViewById(R.id.text_lingpai);
		h.until(() -> code.getText().toString().matches("\\d{6}"), 5000);
		assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{6}"));
		// The login left an access token in Constants.
		assertTrue(com.calvivik.view.util.StringUtil.isNotEmpty(com.calvivik.view.util.Constants.access_token));
	}

	/**
	 * The certificate dialog's VPN button opens the Sangfor SSL login, its address from the start's setting (the
	 * VPN gateway stand-in): a wrong password is refused, the right one logs in, and the next start logs in to
	 * the VPN again with what was saved (WelcomeActivity's VPN branch).
	 */
	@Test
	public void vpnLoginFromTheCertificateDialog() throws Exception {
		PNXClientContext ctx = PNXClientContext.getInstance(h.app);
		ctx.initKeyStore("STORAGEAREA", "");
		assertTrue(ctx.createCertSupport().requestCert("alice", "certpw1", "http://127.0.0.1:" + ca.port()));
		LoginActivity login = login();
		h.fireLogin(login, "alice", "alice123");
		h.pump(1500);
		// The button sits on the certificate password dialog raised by the login above.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.vpn_login_ca).performClick();
		VPNLoginActivity vpn = h.follow(VPNLoginActivity.class, 2000);
		// Uses a default of true, so the check passes only if the extra is present and false.
		assertFalse(vpn.getIntent().getBooleanExtra("vpnisok", true));
		EditText address = vpn.findViewById(R.id.vpn_ip);
		assertEquals("127.0.0.1:" + h.vpn.port(), address.getText().toString());

		address.setText("");
		vpn.findViewById(R.id.vpn_login).performClick();
		// An empty address is refused with a toast.
		assertEquals(vpn.getString(R.string.please_input_vpn_serverAdd), ShadowToast.getTextOfLatestToast());
		address.setText("127.0.0.1:" + h.vpn.port());
		((EditText) vpn.findViewById(R.id.vpn_name)).setText("alice");
		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alice123");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(h.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("wrong VPN user name or password"), 10000));
		assertFalse(vpn.isFinishing());
		assertFalse(EMobileApplication.mPref.getBoolean("isusevpn", false));

		((EditText) vpn.findViewById(R.id.vpn_password)).setText("alicevpn1");
		vpn.findViewById(R.id.vpn_login).performClick();
		assertTrue(h.until(vpn::isFinishing, 10000));
		assertTrue(EMobileApplication.mPref.getBoolean("isusevpn", false));
		assertEquals(1, h.vpn.sessions.size());

		// Replays an app start; the saved VPN setting makes the start log in to the VPN again,
		// which adds a second session.
		h.resetProcessState();
		h.toLogin();
		assertEquals("the start logged in to the VPN first", 2, h.vpn.sessions.size());
	}
}
