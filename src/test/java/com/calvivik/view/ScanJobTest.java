package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.scanning.ScanningActivity;
import com.calvivik.view.util.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsalin.base.scanner.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;

import cn.bingoogolapple.qrcode.zxingdemo.QrCodeScanActivity;

/**
 * Scanning: the Me tab's scan button -> the camera scanner (a generated QR code handed to
 * the camera as a preview frame, decoded by ScannerView/ZXing) -> WorkCenterQRScanActvitiy -> PC login
 * on the server stand-in; the result routes; the server-driven scan (ScanningActivity -> DealFactory).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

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
	 * A landscape NV21 preview frame (w x hgt) whose portrait view (hgt wide) shows a QR code of text in the
	 * square at left/top of the given size, as the scanner turns frames: portrait P(hgt-1-y, x) = frame(x, y).
	 */
	static byte[] qrFrame(String text, int w, int hgt, int left, int top, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
				Collections.singletonMap(EncodeHintType.MARGIN, 1));
		byte[] frame = new byte[w * hgt * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < hgt; y++) {
			for (int x = 0; x < w; x++) {
				int px = hgt - 1 - y - left, py = x - top;
				if (px >= 0 && px < size && py >= 0 && py < size && m.get(px, py)) {
					frame[x + y * w] = 0;
				}
			}
		}
		return frame;
	}

	/** The camera sees the code inside the scan frame: the scanner's surface comes up, the camera delivers a frame. */
	void showToCamera(Activity a, String text) throws Exception {
		ScannerView sv = AppHarness.find(a.getWindow().getDecorView(), ScannerView.class);
		SurfaceView surface = AppHarness.find(sv, SurfaceView.class);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		Field f = ScannerView.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(sv);
		assertNotNull("the scanner opened the camera", camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		Field ff = ScannerView.class.getDeclaredField("mViewfinderView");
		ff.setAccessible(true);
		Object finder = ff.get(sv);
		java.lang.reflect.Method getFrame = finder.getClass().getDeclaredMethod("getFrame");
		getFrame.setAccessible(true);
		android.graphics.Rect r = (android.graphics.Rect) getFrame.invoke(finder);
		// the frame in preview pixels (the portrait preview is size.height wide)
		int left = r.left * size.height / sv.getWidth(), top = r.top * size.width / sv.getHeight();
		int side = Math.min(r.width() * size.height / sv.getWidth(), r.height() * size.width / sv.getHeight());
		shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height, left, top, side));
	}

	static String get(String url) throws Exception {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
			return r.readLine();
		}
	}

	@Test
	public void meTabScanLogsThePcIn() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		String base = "http://127.0.0.1:" + h.server.port();
		String code = get(base + "/login/qrcodekey.do");
		android.support.v4.app.Fragment me = h.tab(main, "4");
		me.getView().findViewById(R.id.scan_layout).performClick();
		Intent scan = h.nextStarted(5000);
		assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());
		QrCodeScanActivity scanner = h.launch(QrCodeScanActivity.class, scan);
		showToCamera(scanner, code);
		assertTrue("the code was decoded", h.until(scanner::isFinishing, 10000));
		assertEquals(code, shadowOf(scanner).getResultIntent().getAction());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		WorkCenterQRScanActvitiy result = h.follow(WorkCenterQRScanActvitiy.class, 5000);
		assertEquals(View.VISIBLE, result.findViewById(R.id.login_layout).getVisibility());
		result.findViewById(R.id.pc_login).performClick();
		assertTrue(h.until(result::isFinishing, 10000));
		assertEquals(result.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		String key = code.substring("ecologylogin:".length());
		assertTrue(get(base + "/login/qrcodestate.do?key=" + key).contains("\"loginid\":\"alice\""));
		// the same key a second time is refused
		WorkCenterQRScanActvitiy again = h.launch(WorkCenterQRScanActvitiy.class,
				new Intent(main, WorkCenterQRScanActvitiy.class).putExtra("qr", code));
		again.findViewById(R.id.pc_login).performClick();
		assertTrue(h.until(again::isFinishing, 10000));
		assertEquals(again.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesTabScanOpensTheResult() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		android.support.v4.app.Fragment messages = h.tab(main, "1");
		// "+" -> the quick menu, whose first entry is Scan
		messages.getView().findViewById(R.id.create_layout).performClick();
		android.widget.ListView menu = AppHarness.find(shadowOf(h.app).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
		assertEquals(main.getString(R.string.scan), ((com.calvivik.view.bean.QuickNews) menu.getAdapter().getItem(0)).label);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent scan = h.nextStarted(5000);
		while (scan != null && scan.getComponent() == null) {
			scan = h.nextStarted(2000);
		}
		assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());
		QrCodeScanActivity scanner = h.launch(QrCodeScanActivity.class, scan);
		showToCamera(scanner, "/mobile/plugin/task/index.jsp?taskid=7");
		assertTrue(h.until(scanner::isFinishing, 10000));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		WorkCenterQRScanActvitiy result = h.follow(WorkCenterQRScanActvitiy.class, 5000);
		assertTrue(result.isFinishing());
		assertEquals("http://127.0.0.1:" + h.server.port() + "/mobile/plugin/task/index.jsp?taskid=7",
				h.follow(WebViewActivity.class, 5000).getIntent().getStringExtra("url"));
	}

	private WorkCenterQRScanActvitiy result(String qr) {
		return h.launch(WorkCenterQRScanActvitiy.class,
				new Intent(h.app, WorkCenterQRScanActvitiy.class).putExtra("qr", qr));
	}

	@Test
	public void scanResultRoutes() {
		Constants.serverAdd = "http://127.0.0.1:" + h.server.port() + "/client.do";
		// vCard -> the card screen with the parsed person
		WorkCenterQRScanActvitiy card = result("BEGIN:VCARD\nVERSION:3.0\nN:Zhang San\nEMAIL:zs@example.com\n"
				+ "TEL;CELL:13800000000\nTITLE:Engineer\nEND:VCARD");
		Intent i = shadowOf(card).getNextStartedActivity();
		assertEquals(ScanPersonMsgActivity.class.getName(), i.getComponent().getClassName());
		com.calvivik.view.bean.ContactItem person = (com.calvivik.view.bean.ContactItem) i.getSerializableExtra("data");
		assertEquals("Zhang San", person.lastname);
		assertEquals("zs@example.com", person.email);
		assertEquals("13800000000", person.mobile);
		// a plugin page of the server -> the web view on the server's address
		WorkCenterQRScanActvitiy page = result("/mobile/plugin/sign/index.jsp");
		i = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + h.server.port() + "/mobile/plugin/sign/index.jsp", i.getStringExtra("url"));
		// other text is shown; "open in browser" only takes a whole URL
		WorkCenterQRScanActvitiy text = result("just some text.");
		assertEquals("just some text.", ((TextView) text.findViewById(R.id.link_addr)).getText().toString());
		assertEquals(View.VISIBLE, text.findViewById(R.id.edit_layout).getVisibility());
		text.findViewById(R.id.open_in_explorer).performClick();
		assertNull(shadowOf(text).getNextStartedActivity());
		assertEquals(text.getString(R.string.not_valid_url), ShadowToast.getTextOfLatestToast());
		WorkCenterQRScanActvitiy url = result("https://example.com/a?b=1");
		url.findViewById(R.id.open_in_explorer).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(url).getNextStartedActivity().getAction());
	}

	private ScanningActivity serverScan(MainActivity main, String code) throws Exception {
		ScanningActivity s = h.launch(ScanningActivity.class, new Intent(main, ScanningActivity.class));
		showToCamera(s, code);
		h.pump(1500);
		return s;
	}

	@Test
	public void serverDrivenScanActions() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		String page = "http://127.0.0.1:" + h.server.port() + "/mobile/plugin/x.jsp";
		// rule 1: an address of the server -> opened in the web view
		ScanningActivity s = serverScan(main, page);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(page, i.getStringExtra("url"));
		assertTrue(s.isFinishing());
		// no rule -> client default: the text is shown on the scan screen
		s = serverScan(main, "hello 123");
		assertTrue(AppHarness.texts(s.getWindow().getDecorView()).contains("hello 123"));
		// close_scan 2 -> result 123: the caller opens the scanner again
		s = serverScan(main, "asset:A-7");
		assertEquals(ScanningActivity.RESULT_SCAN_AGAIN, shadowOf(s).getResultCode());
		// not logged in: the error reply falls back to the client default
		h.server.sessions.clear();
		s = serverScan(main, "card:zs");
		assertTrue(AppHarness.texts(s.getWindow().getDecorView()).contains("card:zs"));
	}
}
