/*
 * Plays a tapped push the way the launcher delivers it: sign in, then a launcher intent carrying
 * the push extras goes through WelcomeActivity and its splash video to MainActivity. Each test
 * then follows the next started activity and checks what it was given. Each test gets a fresh
 * harness that is closed afterwards. The PushActionManager singleton's pending action is cleared
 * at the end so one test's push cannot carry over into the next.
 */
package com.calvivik.view.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvivik.view.AppHarness;
import com.calvivik.view.FlowActivity;
import com.calvivik.view.MainActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Huawei push tapped while signed in opens the page its push_link names, once Main is up. */
@RunWith(RobolectricTestRunner.class)
public class PushActionManagerTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
		// PushActionManager is a singleton that outlives the harness, so its state is reset by
		// hand here.
		PushActionManager.getInstance().clearAction();
	}

	@Test
	public void pushLinkOpensItsPageAfterMain() {
		h.signIn("alice", "alice123").finish();
		// An empty targetId with a push_link JSON holding module, a relative url and an alert.
		Intent tap = h.launcherIntent().putExtra("targetId", "")
				.putExtra("push_link", "{\"module\":\"5\",\"url\":\"/client.do?method=getpage&module=5&scope=1\",\"alert\":\"Quarterly review\"}");
		AppHarness.playSplashVideo(h.launch(WelcomeActivity.class, tap));
		h.follow(MainActivity.class, 15000);
		WebViewActivity page = h.follow(WebViewActivity.class, 5000);
		assertEquals("http://127.0.0.1:" + h.server.port() + "/client.do?method=getpage&module=5&scope=1",
				page.getIntent().getStringExtra("url"));
		assertEquals("Quarterly review", page.getIntent().getStringExtra("title"));
		// The action is null once its page has opened, so a push is acted on only once.
		assertNull(PushActionManager.getInstance().getPushAction());
	}

	/** A workflow push (module 1) opens its flow; the form page the server answers is that flow's. */
	@Test
	public void workflowPushOpensItsFlowPage() throws Exception {
		h.signIn("alice", "alice123").finish();
		Intent tap = h.launcherIntent().putExtra("targetId", "").putExtra("push_link", "{\"module\":\"1\",\"detail\":\"5001\"}");
		AppHarness.playSplashVideo(h.launch(WelcomeActivity.class, tap));
		h.follow(MainActivity.class, 15000);
		MainFlowActivity flow = h.follow(MainFlowActivity.class, 5000);
		// The flow screen's "first" tab holds the form intent. Launching it directly and fetching
		// the WebView's last loaded URL through the app's HTTP client shows the page the server
		// returns for detail 5001.
		Intent form = shadowOf(shadowOf(flow.getTabHost()).getSpecByTag("first")).getContentAsIntent();
		android.webkit.WebView web = AppHarness.find(h.launch(FlowActivity.class, form).getWindow().getDecorView(), android.webkit.WebView.class);
		String page = com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("Leave request - Bob Li") && page.contains("setFlowInfo("));
	}

	/** A chat push (a user id, type 1) opens the private conversation with that user's IM id once Main is up. */
	@Test
	public void chatPushOpensTheConversation() {
		h.signIn("alice", "alice123").finish();
		// The expected targetId joins the pushed user id 102 and the IM id from the server's
		// stored "im" data with "|".
		String target = "102|" + h.server.store.getAsJsonObject("im").get("ryudid").getAsString();
		Intent tap = h.launcherIntent().putExtra("targetId", "102").putExtra("targetType", "1");
		AppHarness.playSplashVideo(h.launch(WelcomeActivity.class, tap));
		h.follow(MainActivity.class, 15000);
		Intent chat = h.nextStarted(5000);
		// Other activities may start first, so intents are skipped until an ACTION_VIEW one
		// arrives; null means none came within a 5 s wait.
		while (chat != null && !Intent.ACTION_VIEW.equals(chat.getAction())) {
			chat = h.nextStarted(5000);
		}
		assertNotNull(chat);
		assertTrue(chat.getDataString(), chat.getData().getPath().endsWith("/conversation/private"));
		assertEquals(target, chat.getData().getQueryParameter("targetId"));
	}
}
