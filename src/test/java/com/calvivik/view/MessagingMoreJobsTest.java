package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emserver.ImServer;
import io.rong.imlib.RongIMClient;

/** More messaging jobs from the app's start, against the server and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagingMoreJobsTest {

	private AppHarness h;
	private ImServer im;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		im = h.im();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Vote: a vote bob posted in a discussion shows in alice's chat with its theme (VoteMessageProvider);
	 * tapping it checks its status on the server (validateStatus.jsp) and opens its page; "+" -> Vote opens the
	 * group's vote page (WebViewActivity, request 12345).
	 */
	@Test
	public void postedVoteIsShownAndOpensItsPage() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.discussion("102|emstub", "d-3", "Lunch", java.util.Arrays.asList("102|emstub", "101|emstub", "103|emstub"));
		JsonObject vote = new JsonObject();
		vote.addProperty("votingid", "v-1");
		vote.addProperty("groupid", "d-3");
		vote.addProperty("theme", "Where do we eat?");
		vote.addProperty("status", "1");
		synchronized (h.server.store) {
			h.server.array("groupVotes").add(vote);
		}
		im.deliver("102|emstub", "d-3", 2, "FW:CustomShareMsgVote", "{\"content\":\"Where do we eat?\",\"extra\":\""
				+ "{\\\"shareid\\\":\\\"v-1\\\",\\\"sharetype\\\":\\\"vote\\\",\\\"voteDeadline\\\":\\\"2026-12-20 18:00\\\","
				+ "\\\"msg_id\\\":\\\"m-7\\\"}\"}", 0, "m-7");
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "Lunch"));
		TextView theme = (TextView) c.findViewById(R.id.custom_vote_msg);
		assertNotNull("the vote is rendered by VoteMessageProvider", theme);
		assertEquals("Where do we eat?", theme.getText().toString());

		while (shadowOf(h.app).getNextStartedActivity() != null) {
		}
		theme.performClick(); // the bubble, its detail row and its theme text all open the vote
		final Intent[] page = new Intent[1];
		h.until(() -> {
			Intent i = shadowOf(h.app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName())) {
				page[0] = i;
			}
			return page[0] != null;
		}, 8000);
		assertNotNull("the vote's page is opened", page[0]);
		assertTrue(page[0].getStringExtra("url"), page[0].getStringExtra("url").endsWith(
				"/mobile/plugin/voting/groupchatvote/index.jsp?groupid=d-3#/votedetail?votingid=v-1"));

		AppHarness.plugin(c, c.getString(R.string.tou_piao));
		org.robolectric.shadows.ShadowActivity.IntentForResult create = null, r;
		while ((r = shadowOf(c).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() != null && WebViewActivity.class.getName().equals(r.intent.getComponent().getClassName())
					&& r.requestCode == 12345) {
				create = r;
			}
		}
		assertNotNull("+ -> Vote opens the group's vote page", create);
		assertEquals(12345, create.requestCode);
		assertTrue(create.intent.getStringExtra("url").endsWith("/mobile/plugin/voting/groupchatvote/index.jsp?groupid=d-3"));
	}

	/**
	 * Vote created and cast: "+" -> Vote opens the group's vote page; its script creates the vote (vote.jsp) and
	 * hands it to the app (voteCreated: result 5678), which sends it into the chat; the vote shown there opens its
	 * detail page, whose script casts alice's choice.
	 */
	@Test
	public void voteCreatedAndCastInAGroupChat() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.discussion("102|emstub", "d-3", "Lunch", java.util.Arrays.asList("102|emstub", "101|emstub", "103|emstub"));
		im.deliver("102|emstub", "d-3", 2, "RC:TxtMsg", "{\"content\":\"Lunch plans?\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "Lunch plans?"));
		AppHarness.plugin(c, c.getString(R.string.tou_piao));
		org.robolectric.shadows.ShadowActivity.IntentForResult create = null, r;
		while ((r = shadowOf(c).getNextStartedActivityForResult()) != null) {
			if (r.requestCode == 12345) {
				create = r;
			}
		}
		WebViewActivity page = h.launch(WebViewActivity.class, create.intent);
		android.webkit.WebView web = AppHarness.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(get(url).contains("TalrivexVoteComponent.voteCreated"));
		// what the page's script does: create the vote, then hand it to the app
		String vote = url.substring(0, url.indexOf("index.jsp")) + "vote.jsp";
		String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		JsonObject made = post(vote, "operation=create&groupid=d-3&theme=Where+to+eat%3F&options=Noodles%0APizza&endtime="
				+ java.net.URLEncoder.encode(end, "UTF-8"));
		assertEquals(made.toString(), "1", made.get("result").getAsString());
		String id = made.get("votingid").getAsString();
		((WebViewActivity.VoteComponent) shadowOf(web).getJavascriptInterface("TalrivexVoteComponent")).voteCreated(id,
				made.get("theme").getAsString(), made.get("endtime").getAsString());
		assertTrue(page.isFinishing());
		shadowOf(c).receiveResult(create.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue("sent into the chat", h.until(() -> im.messages("101|emstub", "d-3").stream().anyMatch(m -> "FW:CustomShareMsgVote"
				.equals(m.get("objectName").getAsString()) && m.get("content").getAsString().contains("\\\"shareid\\\":\\\"" + id + "\\\"")), 5000));

		ListView rows = MessagingShareDingTest.messages(c);
		assertTrue(h.until(() -> voteTheme(rows) != null, 5000));
		while (shadowOf(h.app).getNextStartedActivity() != null) {
		}
		voteTheme(rows).performClick();
		WebViewActivity detail = h.follow(WebViewActivity.class, 8000);
		assertTrue(detail.getUrl(), detail.getUrl().contains("#/votedetail?votingid=" + id));
		// the detail page's script casts the choice
		JsonObject cast = post(vote, "operation=cast&votingid=" + id + "&optionid=2");
		assertEquals(cast.toString(), "2", cast.get("myvote").getAsString());
		assertEquals(1, cast.getAsJsonArray("options").get(1).getAsJsonObject().get("count").getAsInt());
		assertEquals("[\"101\"]", h.server.array("groupVotes").get(0).getAsJsonObject().getAsJsonArray("options")
				.get(1).getAsJsonObject().get("voters").toString());
	}

	/** The theme text of a vote row the chat's message list draws (VoteMessageProvider), or null. */
	private static TextView voteTheme(ListView rows) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			if (row != null && row.findViewById(R.id.custom_vote_msg) != null) {
				return (TextView) row.findViewById(R.id.custom_vote_msg);
			}
		}
		return null;
	}

	private String get(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** A call of the vote page's script (form body, with the page's sessionkey). */
	private JsonObject post(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write((form + "&sessionkey=" + com.calvivik.view.util.Constants.sessionKey).getBytes("UTF-8"));
		try (java.io.InputStream in = c.getInputStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return com.google.gson.JsonParser.parseString(s.next()).getAsJsonObject();
		}
	}

	/**
	 * Broadcast: Messages "+" -> "Broadcast" (quick entry -1006) -> SendBraodCaseActivity; receivers picked in the
	 * people picker come back through SelectedOrder; "send" posts SocialMobileOperation.jsp sendBroadcast, which the
	 * server keeps, and the screen closes.
	 */
	@Test
	public void broadcastToPickedPeopleReachesTheServer() {
		SendBraodCaseActivity b = broadcastToBobAndCarol();
		b.findViewById(R.id.sure).performClick();
		assertTrue("kept by the server", h.until(() -> h.server.store.has("broadcasts")
				&& h.server.store.getAsJsonArray("broadcasts").size() == 1, 5000));
		JsonObject sent = h.server.store.getAsJsonArray("broadcasts").get(0).getAsJsonObject();
		assertEquals("101", sent.get("sender").getAsString());
		assertEquals("Office closed on Monday", sent.get("plaintext").getAsString());
		assertEquals(2, sent.getAsJsonArray("receivers").size());
		assertTrue(h.until(b::isFinishing, 5000));
	}

	/** Broadcast: receivers picked and then all removed on the member screen are not sent the broadcast. */
	@Test
	public void broadcastWithAllReceiversRemovedIsNotSent() {
		SendBraodCaseActivity b = broadcastToBobAndCarol();
		// the receivers' strip opens the member screen; both are removed there, then its back returns the rest (none)
		b.findViewById(R.id.rl_ding_work_content).performClick();
		ShowDiscussionMemberActivity members = h.follow(ShowDiscussionMemberActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView list = members.findViewById(R.id.list_view);
		assertTrue(h.until(() -> row(list, "Bob Li") >= 0 && row(list, "Carol Wang") >= 0, 5000));
		list.getAdapter().getView(row(list, "Bob Li"), null, list).findViewById(R.id.bt_delete).performClick();
		list.getAdapter().getView(row(list, "Carol Wang"), null, list).findViewById(R.id.bt_delete).performClick();
		members.findViewById(R.id.top_back).performClick();
		shadowOf(b).receiveResult(new Intent(b, ShowDiscussionMemberActivity.class), shadowOf(members).getResultCode(),
				shadowOf(members).getResultIntent());
		assertEquals(android.view.View.GONE, b.findViewById(R.id.rl_ding_work_content).getVisibility());
		b.findViewById(R.id.sure).performClick();
		h.pump(1000);
		assertTrue("nothing kept by the server", !h.server.store.has("broadcasts") || h.server.store.getAsJsonArray("broadcasts").size() == 0);
		assertTrue(!b.isFinishing());
	}

	/** Broadcast: a picked picture that fails to upload (its file gone since) fails the send; nothing goes without it. */
	@Test
	public void broadcastWhosePictureFailsIsNotSent() {
		SendBraodCaseActivity b = broadcastToBobAndCarol();
		b.onTakenPictureSend(java.util.Arrays.asList(new java.io.File(h.app.getCacheDir(), "gone.jpg").getPath()), 0);
		b.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> b.getString(R.string.Send_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue("nothing kept by the server", !h.server.store.has("broadcasts") || h.server.store.getAsJsonArray("broadcasts").size() == 0);
		assertTrue(!b.isFinishing());
	}

	/** Messages "+" -> Broadcast: a text, and Bob and Carol picked as receivers; the screen shows them. */
	private SendBraodCaseActivity broadcastToBobAndCarol() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		com.valberen.view.fragment.MessageListFragment messages = (com.valberen.view.fragment.MessageListFragment) h.tab(main, "1");
		messages.getView().findViewById(R.id.create_layout).performClick();
		ListView menu = (ListView) shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		int entry = -1;
		for (int i = 0; i < EMobileApplication.qList.size(); i++) {
			if ("-1006".equals(EMobileApplication.qList.get(i).module)) {
				entry = i;
			}
		}
		assertTrue("the broadcast entry is offered", entry >= 0);
		menu.performItemClick(null, entry, 0);
		SendBraodCaseActivity b = h.follow(SendBraodCaseActivity.class, 5000);
		((android.widget.EditText) b.findViewById(R.id.content_edit)).setText("Office closed on Monday");
		b.findViewById(R.id.rl_receiver).performClick();
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		com.valberen.view.fragment.AddressFragment people = (com.valberen.view.fragment.AddressFragment)
				picker.getSupportFragmentManager().getFragments().get(0);
		people.doOtherClick(com.calvivik.view.sqlite.SQLTransaction.getInstance().queryPersonByLoginID("bob"));
		people.doOtherClick(com.calvivik.view.sqlite.SQLTransaction.getInstance().queryPersonByLoginID("carol"));
		people.getView().findViewById(R.id.select_sure).performClick(); // the picker's confirm
		assertTrue(picker.isFinishing());
		b.onResume(); // the broadcast screen is shown again
		assertTrue(h.until(() -> b.findViewById(R.id.rl_ding_work_content).getVisibility() == android.view.View.VISIBLE, 5000));
		return b;
	}

	/**
	 * Notification setting: a workflow reminder conversation ("wf|" sender) opens WorkMessageDetailActivity from the
	 * Messages list; its menu -> CustomChatSettingActivity; switching "do not disturb" on stores the conversation's
	 * notification status in the IM client.
	 */
	@Test
	public void workMessageCanBeMuted() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("wf|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"Leave request to approve\","
				+ "\"extra\":\"{\\\"para\\\":{\\\"wftypename\\\":\\\"Leave\\\"}}\"}", 0, null);
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> list.getChildCount() == 1, 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		WorkMessageDetailActivity detail = h.follow(WorkMessageDetailActivity.class, 5000);
		assertEquals("wf|emstub", detail.getIntent().getStringExtra("targetId"));
		detail.findViewById(R.id.menu_layout).performClick();
		CustomChatSettingActivity setting = h.follow(CustomChatSettingActivity.class, 5000);
		android.widget.ToggleButton toggle = (android.widget.ToggleButton) setting.findViewById(R.id.toggle);
		h.pump(200);
		assertTrue("notifying by default", toggle.isChecked());
		toggle.performClick();
		assertTrue(h.until(() -> RongIMClient.getInstance().getConversationNotificationStatus(
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "wf|emstub").getValue() == 0, 5000));
	}

	/**
	 * A discussion's settings open its member list (ShowDiscussionMemberActivity); the read status of a
	 * message sent there opens its read detail, whose "not read" column opens MoreReadDetailActivity.
	 */
	@Test
	public void discussionMembersAndReadDetailOpen() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		im.discussion("102|emstub", "d-4", "Team", java.util.Arrays.asList("102|emstub", "101|emstub", "103|emstub"));
		im.deliver("102|emstub", "d-4", 2, "RC:TxtMsg", "{\"content\":\"hello team\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "hello team"));
		c.findViewById(R.id.menu_layout).performClick();
		ConversationSettingActivity settings = h.follow(ConversationSettingActivity.class, 5000);
		assertTrue(h.until(() -> settings.findViewById(R.id.rl_discussion_content) != null, 5000));
		settings.findViewById(R.id.rl_discussion_content).performClick();
		ShowDiscussionMemberActivity members = h.follow(ShowDiscussionMemberActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView memberList = members.findViewById(R.id.list_view);
		assertTrue(h.until(() -> row(memberList, "Bob Li") >= 0 && row(memberList, "Carol Wang") >= 0, 5000));

		((android.widget.EditText) c.findViewById(android.R.id.edit)).setText("see you at ten");
		c.findViewById(android.R.id.button1).performClick();
		ListView chat = c.findViewById(R.id.rc_list);
		assertTrue(h.until(() -> chat.getAdapter().getCount() == 2 && !com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper()
				.queryBySql("select * from MsgReadStatus where conversation_id = 'd-4'").isEmpty(), 5000));
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.tv_readstatus).performClick();
		MsgReadDetailActivity detail = h.follow(MsgReadDetailActivity.class, 5000);
		DocBlogStart.listShowing(detail.getWindow().getDecorView(), TextView.class, "2人未读").performClick();
		MoreReadDetailActivity unread = h.follow(MoreReadDetailActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView people = unread.findViewById(R.id.list_view);
		assertTrue(h.until(() -> row(people, "Bob Li") >= 0 && row(people, "Carol Wang") >= 0, 5000));
	}

	/** The list position of the person with this name, or -1. */
	private static int row(com.calvivik.view.widget.SwipeListView list, String name) {
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			Object o = list.getAdapter().getItem(p);
			if (o instanceof java.util.Map && name.equals(((java.util.Map<?, ?>) o).get("Name"))) {
				return p;
			}
		}
		return -1;
	}
}
