package cn.com.talvevo.pnxclient.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import emserver.CaGateway;

/**
 * The PKI client demo, its own app beside ours (nothing in our app opens it). Its start screen picks the
 * soft key store, its tabs request a certificate from the CA gateway stand-in and list it in the manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PnxDemoTest.ShadowDlgWait.class, PnxDemoTest.ShadowMessageBox.class })
public class PnxDemoTest {

	/** DlgWait's nested Looper.loop() can't run on Robolectric's paused looper: the work runs on its thread, awaited. */
	@Implements(DlgWait.class)
	public static class ShadowDlgWait {
		@Implementation
		public void ShowWait(Context context, String title, String body, InterFaceWait work) throws Exception {
			Thread t = new Thread(work::WaitFucn);
			t.start();
			t.join();
		}
	}

	/** MessageBox's dialog is shown as the code builds it; the call returns without the nested loop. */
	@Implements(MessageBox.class)
	public static class ShadowMessageBox {
		@RealObject
		MessageBox real;

		@Implementation
		public void ShowDialog(Context context, String title, String msg) {
			ReflectionHelpers.callInstanceMethod(real, "CreateWindow", ClassParameter.from(Context.class, context),
					ClassParameter.from(String.class, title), ClassParameter.from(String.class, msg));
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CaGateway ca;

	@Before
	public void setUp() throws Exception {
		PNXConfigConstant.CACHEDIR = tmp.getRoot().getPath(); // a fresh key store (statics outlive tests)
		PNXClientContext.getInstance(RuntimeEnvironment.getApplication()).initKeyStore("STORAGEAREA", "");
		ca = new CaGateway(0, new File("stubs/emserver/store.json")).start();
	}

	@After
	public void tearDown() {
		ca.stop();
	}

	private static boolean until(java.util.function.BooleanSupplier cond, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Robolectric's TabHost keeps the tab specs but starts no tab content: the tab's own intent is built here. */
	private static <T extends android.app.Activity> T tab(TabHost tabs, String tag, Class<T> cls) {
		android.content.Intent i = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The start screen (soft key store), then alice's certificate requested on its first tab; the tabs. */
	private TabHost requestCertificate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.confirm_btn).performClick(); // soft key store (checked by default)
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = main.findViewById(R.id.tabhost);
		RequestCertActivity request = tab(tabs, "certRequest", RequestCertActivity.class);

		((EditText) request.findViewById(R.id.credential)).setText("alice");
		((EditText) request.findViewById(R.id.gatewayIp)).setText("http://127.0.0.1:" + ca.port());
		((EditText) request.findViewById(R.id.certProtectPWD)).setText("certpw1");
		request.findViewById(R.id.RequestCert_BTN).performClick();
		assertEquals("申请证书成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return tabs;
	}

	@Test
	public void requestedCertificateIsListedInTheManager() throws Exception {
		TabHost tabs = requestCertificate();
		CertManagerActivity manager = tab(tabs, "certManager", CertManagerActivity.class);
		Spinner list = manager.findViewById(R.id.CertList2);
		assertTrue("the manager lists the certificate",
				until(() -> list.getSelectedItem() != null && ((SelectCertItem) list.getSelectedItem()).getCertEntry() != null, 5000));
		assertTrue(((SelectCertItem) list.getSelectedItem()).getSubject().contains("CN=alice"));
		assertEquals(1, list.getCount());
	}

	/**
	 * The identity tab logs in at the gateway with the certificate; the gateway answers the user's applications,
	 * and the access tab opens a local proxy to the first of them.
	 */
	@Test
	public void certificateLoginGivesTheUsersApps() throws Exception {
		TabHost tabs = requestCertificate();
		AuthLoginActivity auth = tab(tabs, "authlogin", AuthLoginActivity.class);
		Spinner certs = auth.findViewById(R.id.CertList4);
		assertTrue(until(() -> certs.getSelectedItem() != null && ((SelectCertItem) certs.getSelectedItem()).getCertEntry() != null, 5000));
		((EditText) auth.findViewById(R.id.gatewayIp)).setText("http://127.0.0.1:" + ca.port());
		((EditText) auth.findViewById(R.id.certPWD)).setText("certpw1");
		auth.findViewById(R.id.authlogin_BTN).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("身份认证成功！", ((TextView) auth.findViewById(R.id.resultMsg)).getText().toString());
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (cn.com.talvevo.pnxclient.pojo.AppInfo a : PNXClientContext.getInstance(auth).createAuthAskSupport()
				.getAuthResult().getAppInfos()) {
			names.add(a.getAppName());
		}
		assertEquals(java.util.Arrays.asList("OA", "Mail"), names);

		AcessAppActivity access = tab(tabs, "accessApp", AcessAppActivity.class);
		((EditText) access.findViewById(R.id.appServerAddress)).setText("127.0.0.1");
		((EditText) access.findViewById(R.id.appServerPort)).setText("0"); // a free port
		access.findViewById(R.id.accessApp_BTN).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String url = ((EditText) access.findViewById(R.id.proxyurl_edit)).getText().toString();
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:[1-9][0-9]*/login/Login\\.jsp"));
	}

	/** The identity tab's login with no certificate in the store says so (guards the worker against a missing entry). */
	@Test
	public void loginWithoutACertificateSaysSo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.confirm_btn).performClick(); // soft key store, nothing requested
		shadowOf(Looper.getMainLooper()).idle();
		AuthLoginActivity auth = tab(main.findViewById(R.id.tabhost), "authlogin", AuthLoginActivity.class);
		Spinner certs = auth.findViewById(R.id.CertList4);
		assertTrue(until(() -> certs.getSelectedItem() != null, 5000));
		((EditText) auth.findViewById(R.id.gatewayIp)).setText("http://127.0.0.1:" + ca.port());
		auth.findViewById(R.id.authlogin_BTN).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有可用的证书！", ((TextView) auth.findViewById(R.id.resultMsg)).getText().toString());
	}
}
