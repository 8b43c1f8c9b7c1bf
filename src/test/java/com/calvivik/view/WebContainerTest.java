/*
 * Opens the web dialog with a relative URL and checks that it loaded from the harness server. It
 * then fires the page's download listener and waits for a VIEW intent. The viewed content must
 * match what the server serves for that URL.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The web dialog loads a server page and a file link downloads and opens in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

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
	public void dialogDownloadsFileAndOpensIt() throws Exception {
		h.signIn("alice", "alice123");
		WebViewDialogActivity dlg = h.launch(WebViewDialogActivity.class,
				new Intent(h.app, WebViewDialogActivity.class).putExtra("url", "/downloadpic.do?url=/pictures/logo"));
		WebView web = AppHarness.find(dlg.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The relative url extra must be resolved against the harness server's address.
		assertEquals("http://127.0.0.1:" + h.server.port() + "/downloadpic.do?url=/pictures/logo", url);
		// The listener is called directly with the loaded URL, an image/png type and a length of
		// 0.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "test", "", "image/png", 0);
		Intent view = h.nextStarted(10000);
		// Other started intents are skipped until a VIEW arrives. A null ends the loop and fails
		// the assertion below.
		while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
			view = h.nextStarted(10000);
		}
		assertNotNull(view);
		byte[] served;
		// The URL is fetched again over HTTP to get the expected bytes.
		try (InputStream in = new URL(url).openStream()) {
			served = readAll(in);
		}
		try (InputStream in = h.app.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(served, readAll(in));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads in 8 KB chunks and stops when read returns 0 or -1.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
