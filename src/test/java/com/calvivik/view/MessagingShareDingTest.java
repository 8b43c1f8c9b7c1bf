package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emserver.ImServer;

/** Shares into a chat and Ding create / reply, against the server and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagingShareDingTest {

	private AppHarness h;
	private ImServer im;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		im = h.im();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** Alice signed in, bob's text in her Messages tab; opening it gives the chat screen. */
	private ConversationActivity chatWithBob(String text) {
		main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"" + text + "\"}", 0, null);
		return openBobsChat();
	}

	private ConversationActivity openBobsChat() {
		return h.launch(ConversationActivity.class, h.chat(main, "Bob Li"));
	}

	private JsonObject sentToBob(String objectName, String text) {
		return im.messages("101|emstub", "102|emstub").stream().filter(m -> objectName.equals(m.get("objectName").getAsString())
				&& m.get("content").getAsString().contains(text)).findFirst().orElse(null);
	}

	/** The chat screen's message list (the kit's MessageListFragment). */
	static ListView messages(ConversationActivity c) {
		for (View v : views(c.getWindow().getDecorView(), R.id.rc_list)) {
			if (((ListView) v).getAdapter() instanceof io.rong.imkit.widget.adapter.MessageListAdapter) {
				return (ListView) v;
			}
		}
		return null;
	}

	/** Every message row of the chat screen as its provider draws it. */
	private static String shown(ConversationActivity c) {
		ListView list = messages(c);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(AppHarness.texts(list.getAdapter().getView(i, null, list)));
		}
		return b.toString();
	}

	/**
	 * From a document: the detail's menu "share" opens ShareActivity; picking bob's conversation and
	 * confirming grants him the document (setsharepermission) and sends it to him as FW:CustomShareMsg,
	 * which the chat shows through CustomShareMsgProvider.
	 */
	@Test
	public void documentSharedFromItsScreenReachesTheChat() {
		ConversationActivity c = chatWithBob("send me the policy");
		ShareActivity share = shareTravelPolicy();
		ListView recent = share.findViewById(R.id.recent_chat_listview);
		assertTrue(h.until(() -> recent.getChildCount() == 1, 5000));
		assertTrue(AppHarness.texts(recent).contains("Bob"));
		recent.getChildAt(0).performClick();
		android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		CalendarJobsTest.clickable(sure.getWindow().getDecorView(), share.getString(R.string.sure)).performClick();
		assertTrue("sent to bob", h.until(() -> sentToBob("FW:CustomShareMsg", "Travel expense policy") != null, 10000));
		assertTrue(sentToBob("FW:CustomShareMsg", "Travel expense policy").get("content").getAsString().contains("\\\"shareid\\\":\\\"1001\\\""));
		assertTrue(h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").get(0).getAsJsonObject()
				.getAsJsonArray("shared").toString().contains("\"102\""));
		assertTrue(h.until(share::isFinishing, 5000));
		assertTrue(shown(c), h.until(() -> shown(c).contains("Travel expense policy|"), 5000));
		assertTrue(shown(c).contains(c.getString(R.string.news_or_doc)));
	}

	/** The share screen's search shortened by a letter ("li", then "l") lists again the conversations it matches. */
	@Test
	public void shareSearchShortenedListsMatchesAgain() {
		ShareActivity share = shareWithBobAndCarol();
		ListView recent = share.findViewById(R.id.recent_chat_listview);
		EditText search = share.findViewById(R.id.condition_text);
		search.setText("li"); // Bob Li
		assertEquals(1, recent.getAdapter().getCount());
		search.setText("l"); // Bob Li and Carol Wang
		assertEquals(2, recent.getAdapter().getCount());
	}

	/** The share screen's search emptied reloads the list in the background; the rows shown meanwhile stay as the list knows them. */
	@Test
	public void shareSearchEmptiedReloadsTheList() throws Exception {
		ShareActivity share = shareWithBobAndCarol();
		ListView recent = share.findViewById(R.id.recent_chat_listview);
		EditText search = share.findViewById(R.id.condition_text);
		search.setText("li"); // Bob Li
		search.setText("");
		Thread.sleep(500); // the reload runs, the main thread (which lays the list out) waits
		assertEquals("rows changed without the list told", recent.getCount(), recent.getAdapter().getCount());
		assertTrue(h.until(() -> recent.getAdapter().getCount() == 2, 5000));
	}

	/** Alice's share screen for the travel policy, listing her chats with bob and carol. */
	private ShareActivity shareWithBobAndCarol() {
		chatWithBob("send me the policy");
		im.deliver("103|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"me too\"}", 0, null);
		ShareActivity share = shareTravelPolicy();
		ListView recent = share.findViewById(R.id.recent_chat_listview);
		assertTrue(h.until(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2, 5000));
		return share;
	}

	/**
	 * From the chat: "+" -> Flow opens ListFlowRongActivity; the picked flow is sent, when the chat is shown
	 * again, as FW:CustomShareMsg of sharetype workflow after bob is granted it.
	 */
	@Test
	public void flowPickedInTheChatIsSentAsShare() {
		ConversationActivity c = chatWithBob("which request?");
		AppHarness.plugin(c, c.getString(R.string.flow));
		ListFlowRongActivity pick = h.follow(ListFlowRongActivity.class, 5000);
		ListView rows = AppHarness.find(pick.getWindow().getDecorView(), ListView.class);
		assertTrue(h.until(() -> AppHarness.texts(rows).contains("Change request - Alice Chen"), 10000));
		int at = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (String.valueOf(rows.getAdapter().getItem(i)).contains("Change request - Alice Chen")) {
				at = i;
			}
		}
		rows.performItemClick(rows.getChildAt(at - rows.getFirstVisiblePosition()), at, at);
		pick.findViewById(R.id.sure).performClick();
		assertTrue(pick.isFinishing());
		c.onResume(); // the chat is shown again
		assertTrue("sent to bob", h.until(() -> sentToBob("FW:CustomShareMsg", "Change request - Alice Chen") != null, 10000));
		String content = sentToBob("FW:CustomShareMsg", "Change request - Alice Chen").get("content").getAsString();
		assertTrue(content, content.contains("\\\"shareid\\\":\\\"5003\\\"") && content.contains("workflow"));
		assertTrue(h.server.array("workflows").get(2).getAsJsonObject().getAsJsonArray("shared").toString().contains("\"102\""));
		ConversationActivity again = openBobsChat(); // the lib client's send is not posted to the open chat: its history has it
		assertTrue(shown(again), shown(again).contains("Change request - Alice Chen|"));
	}

	/**
	 * Card: "+" -> Card opens the people picker; carol picked and confirmed is sent to bob, when the chat is
	 * shown again, as her card (FW:PersonCardMsg), drawn by ShareUserInfoCardMsgProvider.
	 */
	@Test
	public void personCardPickedInTheChatIsSent() {
		ConversationActivity c = chatWithBob("who handles travel?");
		AppHarness.plugin(c, c.getString(R.string.user_info_card));
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		com.valberen.view.fragment.AddressFragment people = (com.valberen.view.fragment.AddressFragment) picker.getSupportFragmentManager().getFragments().get(0);
		people.doOtherClick(com.calvivik.view.sqlite.SQLTransaction.getInstance().queryPersonByLoginID("carol"));
		people.getView().findViewById(R.id.select_sure).performClick(); // the picker's confirm
		assertTrue(picker.isFinishing());
		c.onResume(); // the chat is shown again
		assertTrue("sent to bob", h.until(() -> sentToBob("FW:PersonCardMsg", "Carol") != null, 10000));
		assertTrue(sentToBob("FW:PersonCardMsg", "Carol").get("content").getAsString().contains("\\\"hrmCardid\\\":\\\"103\\\""));
		ConversationActivity again = openBobsChat();
		assertTrue(shown(again), shown(again).contains("Carol Wang|Engineer|")); // name and title from the card provider
	}

	/** A network-disk file alice shared with bob (FW:CancelCloudMsg), tapped in the chat, downloads under its whole name. */
	@Test
	public void sharedCloudFileOpensUnderItsWholeName() {
		chatWithBob("send me the minutes");
		io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "102|emstub",
				com.calvivik.view.rongmessage.CancelCloudShareMessage.obtain("Q1 & Q2 minutes.txt", "{\"shareid\":\"7\",\"sharetype\":\"pdoc\"}"), null, null, null);
		ConversationActivity c = openBobsChat();
		ListView list = messages(c);
		View file = null;
		for (int i = 0; i < list.getAdapter().getCount() && file == null; i++) {
			file = CalendarJobsTest.clickable(list.getAdapter().getView(i, null, list), "Q1 & Q2 minutes.txt");
		}
		file.performClick();
		DownLoadActivity d = h.follow(DownLoadActivity.class, 5000);
		assertEquals("Q1 & Q2 minutes.txt", ((android.widget.TextView) d.findViewById(R.id.file_name)).getText().toString());
	}

	/**
	 * Create: long-press her own text in the chat -> "Ding" -> AddDingWorkActivity with the receivers who
	 * have not read it (bob) -> confirm creates the ding (ding/postjson.jsp create) for that message; back in
	 * the chat the message shows it unconfirmed.
	 */
	@Test
	public void dingCreatedOnASentMessage() {
		ConversationActivity c = chatWithBob("hello");
		((EditText) c.findViewById(android.R.id.edit)).setText("Report due at five");
		c.findViewById(android.R.id.button1).performClick();
		assertTrue(h.until(() -> sentToBob("RC:TxtMsg", "Report due at five") != null, 5000));
		assertTrue(shown(c), h.until(() -> shown(c).contains("Report due at five"), 5000));
		android.widget.TextView own = null;
		for (android.widget.TextView t : texts(messages(c))) {
			if ("Report due at five".equals(t.getText().toString())) {
				own = t;
			}
		}
		own.performLongClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_ding_work).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult add = null;
		while ((add = shadowOf(c).getNextStartedActivityForResult()) != null
				&& !AddDingWorkActivity.class.getName().equals(add.intent.getComponent().getClassName())) {
		}
		AddDingWorkActivity ding = h.launch(AddDingWorkActivity.class, add.intent);
		assertTrue(AppHarness.texts(ding.getWindow().getDecorView()).contains("1" + ding.getString(R.string.person) + "|Bob Li|"));
		ding.findViewById(R.id.sure).performClick();
		assertTrue(h.until(ding::isFinishing, 10000));
		JsonObject created = h.server.array("dings").get(1).getAsJsonObject();
		assertEquals("Report due at five", created.get("content").getAsString());
		assertEquals("102|emstub", created.get("scopeid").getAsString());
		String msgId = created.get("messageid").getAsString(); // the message's own uuid (its extra's msg_id)
		assertTrue(!msgId.isEmpty() && sentToBob("RC:TxtMsg", "Report due at five").get("content").getAsString().contains(msgId));
		assertEquals("[{\"userid\":\"102\",\"confirm\":\"false\"}]", created.get("dingRecivers").toString());
		shadowOf(c).receiveResult(add.intent, shadowOf(ding).getResultCode(), shadowOf(ding).getResultIntent());
		assertTrue(h.until(() -> shown(c).contains("1" + c.getString(R.string.unconfirmed)), 5000));
	}

	/** Create from the Ding list: Apps -> Ding -> "+" -> content and a receiver picked -> confirm creates the ding. */
	@Test
	public void dingCreatedFromTheDingList() {
		main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		DingActivity list = h.launch(DingActivity.class, h.tile(main, "Ding"));
		CalendarJobsTest.clickable(list.getWindow().getDecorView(), "+").performClick();
		AddDingWorkActivity add = h.follow(AddDingWorkActivity.class, 5000);
		((EditText) add.findViewById(R.id.input_edittext)).setText("Team photo at three");
		add.findViewById(R.id.rl_receiver).performClick();
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		com.valberen.view.fragment.AddressFragment people = (com.valberen.view.fragment.AddressFragment) picker.getSupportFragmentManager().getFragments().get(0);
		people.doOtherClick(com.calvivik.view.sqlite.SQLTransaction.getInstance().queryPersonByLoginID("bob"));
		people.getView().findViewById(R.id.select_sure).performClick(); // the picker's confirm
		assertTrue(picker.isFinishing());
		add.onResume(); // shown again
		assertTrue(h.until(() -> AppHarness.texts(add.getWindow().getDecorView()).contains("1" + add.getString(R.string.person) + "|Bob Li|"), 5000));
		add.findViewById(R.id.sure).performClick();
		assertTrue(h.until(add::isFinishing, 10000));
		JsonObject created = h.server.array("dings").get(1).getAsJsonObject();
		assertEquals("Team photo at three", created.get("content").getAsString());
		assertEquals("101", created.get("sendid").getAsString());
		assertEquals("[{\"userid\":\"102\",\"confirm\":\"false\"}]", created.get("dingRecivers").toString());
	}

	/** Reply: Apps -> Ding lists bob's ding; its reply screen (DingDeatilActivity -> DingReplyEditActivity) posts addreplay. */
	@Test
	public void dingRepliedFromTheDingList() {
		DingDeatilActivity detail = bobsDingDetail();
		CalendarJobsTest.clickable(detail.getWindow().getDecorView(), "回复").performClick();
		DingReplyEditActivity edit = h.follow(DingReplyEditActivity.class, 5000);
		((EditText) edit.findViewById(R.id.input_edittext)).setText("On it");
		edit.findViewById(R.id.iv_save).performClick();
		assertTrue(h.until(edit::isFinishing, 10000));
		assertTrue(h.server.array("dings").get(0).toString(), h.server.array("dings").get(0).getAsJsonObject()
				.getAsJsonArray("dingReplys").toString().contains("\"content\":\"On it\""));
		detail.onResume(); // shown again
		assertTrue(AppHarness.texts(detail.getWindow().getDecorView()), h.until(() -> AppHarness.texts(detail.getWindow().getDecorView()).contains("On it"), 3000));
	}

	/** A reply whose answer lists a receiver without its confirm state keeps the ding's local rows. */
	@Test
	public void dingReplyAnswerMissingAKeyKeepsTheDing() {
		DingDeatilActivity detail = bobsDingDetail();
		JsonObject carol = new JsonObject();
		carol.addProperty("userid", "103");
		h.server.array("dings").get(0).getAsJsonObject().getAsJsonArray("dingRecivers").add(carol);
		CalendarJobsTest.clickable(detail.getWindow().getDecorView(), "回复").performClick();
		DingReplyEditActivity edit = h.follow(DingReplyEditActivity.class, 5000);
		((EditText) edit.findViewById(R.id.input_edittext)).setText("On it");
		edit.findViewById(R.id.iv_save).performClick();
		assertTrue(h.until(() -> h.server.array("dings").get(0).toString().contains("On it"), 10000));
		assertFalse("the ding's rows were lost", h.until(() -> com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper()
				.queryBySql("select * from DingWork where messageId = 'm-6001'").isEmpty(), 3000));
	}

	/** Alice signed in, Apps -> Ding -> bob's ding's reply state opens its detail screen. */
	private DingDeatilActivity bobsDingDetail() {
		main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> !com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper()
				.queryBySql("select * from DingWork where messageId = 'm-6001'").isEmpty(), 10000));
		DingActivity list = h.launch(DingActivity.class, h.tile(main, "Ding"));
		h.pump(300);
		View reply = null;
		for (View v : views(list.getWindow().getDecorView(), R.id.list_view)) { // the pages' lists
			ListView rows = (ListView) v;
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				View row = rows.getAdapter().getView(i, null, rows);
				if (row != null && AppHarness.texts(row).contains("Please approve the leave request today")) {
					reply = row.findViewById(R.id.reply_state_layout);
				}
			}
		}
		reply.performClick();
		return h.follow(DingDeatilActivity.class, 5000);
	}

	/** Document 1001 (the travel policy): its detail's menu "share" opens the share screen. */
	private ShareActivity shareTravelPolicy() {
		DocDetailActivity d = h.launch(DocDetailActivity.class, new Intent(h.app, DocDetailActivity.class).putExtra("documentid", "1001"));
		assertTrue(h.until(() -> ((ViewGroup) d.findViewById(R.id.content_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(d);
		d.findViewById(R.id.menu).performClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.doc_share).performClick();
		return h.follow(ShareActivity.class, 5000);
	}

	private static java.util.List<android.widget.TextView> texts(View v) {
		java.util.List<android.widget.TextView> out = new java.util.ArrayList<>();
		if (v instanceof android.widget.TextView) {
			out.add((android.widget.TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static java.util.List<View> views(View v, int id) {
		java.util.List<View> out = new java.util.ArrayList<>();
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}
}
