package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;

import com.calvivik.view.sqlite.SQLTransaction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valberen.view.fragment.AddressFragment;
import com.valberen.view.fragment.MessageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import emserver.ImServer;
import io.rong.imlib.RongIMClient;

/** Messaging jobs from the app's start, against the server and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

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

	/** After login MainActivity fetches a token (gettoken) and connects IM with it. */
	@Test
	public void loginConnectsImWithTheServersToken() {
		h.signIn("alice", "alice123");
		assertTrue("IM connected", h.until(() -> im.isOnline("101|emstub"), 10000));
		assertTrue(h.until(() -> RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
				== RongIMClient.getInstance().getCurrentConnectionStatus(), 5000));
	}

	/**
	 * A text bob sends while alice is signed in shows in her Messages tab with an unread badge; opening
	 * it (as the list routes it) and sending a reply from the chat screen's input bar reaches the IM server.
	 */
	@Test
	public void receivedTextIsListedWithBadgeAndReplyReachesTheServer() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"hello alice\"}", 0, null);
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertNotNull(list);
		assertTrue(h.until(() -> AppHarness.texts(list).contains("hello alice"), 5000));
		assertEquals("1", main.getUnreadCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = h.nextStarted(5000);
		assertNotNull("a chat was opened", chat);
		assertEquals(ConversationActivity.class.getName(), h.app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity c = h.launch(ConversationActivity.class, chat);
		EditText edit = (EditText) c.findViewById(android.R.id.edit);
		edit.setText("hi bob");
		c.findViewById(android.R.id.button1).performClick();
		assertTrue("stored by the IM server", h.until(() -> im.messages("101|emstub", "102|emstub").size() == 2, 5000));
		JsonObject reply = im.messages("101|emstub", "102|emstub").get(1);
		assertEquals("101|emstub", reply.get("from").getAsString());
		assertTrue(reply.get("content").getAsString().contains("hi bob"));
	}

	/**
	 * Messages tab "+" -> "New chat" -> the people picker; picking bob and carol and confirming creates a
	 * discussion of the three, which the IM server learns, and opens its chat screen.
	 */
	@Test
	public void pickingTwoPeopleStartsADiscussion() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		MessageListFragment messages = (MessageListFragment) h.tab(main, "1");
		messages.getView().findViewById(R.id.create_layout).performClick();
		PopupWindow pop = shadowOf(h.app).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.listview);
		int chat = -1;
		for (int i = 0; i < EMobileApplication.qList.size(); i++) {
			if ("12".equals(EMobileApplication.qList.get(i).module)) {
				chat = i;
			}
		}
		menu.performItemClick(null, chat, 0);
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		AddressFragment people = (AddressFragment) picker.getSupportFragmentManager().getFragments().get(0);
		people.doOtherClick(SQLTransaction.getInstance().queryPersonByLoginID("bob"));
		people.doOtherClick(SQLTransaction.getInstance().queryPersonByLoginID("carol"));
		people.getView().findViewById(R.id.select_sure).performClick(); // the picker's confirm
		assertTrue(picker.isFinishing());

		messages.onResume(); // the tab is shown again
		Intent chatScreen = h.nextStarted(5000);
		assertNotNull(chatScreen);
		assertTrue(chatScreen.getData().toString().contains("/conversation/discussion"));
		String id = chatScreen.getData().getQueryParameter("targetId");
		assertTrue(h.until(() -> im.discussion(id) != null, 5000));
		JsonArray members = im.discussion(id).getAsJsonArray("members");
		assertEquals(3, members.size());
		assertTrue(members.toString().contains("102|emstub") && members.toString().contains("103|emstub"));
	}

	/**
	 * Picks in the picker's "everyone" list hold: two people tapped as soon as the list shows, then a moment's
	 * wait (the list's refresh of rows it finds stale), confirm -> a discussion of the three, not a private chat.
	 */
	@Test
	public void picksInTheEveryoneListHoldAndStartADiscussion() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		MessageListFragment messages = (MessageListFragment) h.tab(main, "1");
		messages.getView().findViewById(R.id.create_layout).performClick();
		ListView menu = (ListView) shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		for (int i = 0; i < EMobileApplication.qList.size(); i++) {
			if ("12".equals(EMobileApplication.qList.get(i).module)) {
				menu.performItemClick(null, i, 0);
			}
		}
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		ContactsJobsTest.category(picker, R.string.all_person);
		AddressDeatilActivity everyone = h.follow(AddressDeatilActivity.class, 5000);
		com.calvivik.view.widget.SwipeListView list = everyone.findViewById(R.id.userListView);
		assertTrue(h.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 10000));
		ContactsJobsTest.tap(list, "Bob Li");
		ContactsJobsTest.tap(list, "Carol Wang");
		h.pump(2000);
		assertEquals(2, com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper()
				.queryBySql("select ID from HrmResource where selected = '1' and SelectedOrder != ''").size());
		everyone.findViewById(R.id.select_sure).performClick(); // the picker's confirm
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		assertTrue(h.until(picker::isFinishing, 5000));
		messages.onResume(); // the tab is shown again
		Intent chatScreen = h.nextStarted(5000);
		assertTrue(chatScreen.getData().toString(), chatScreen.getData().toString().contains("/conversation/discussion"));
	}

	/** Unread counting: the badge sums the conversations' unread messages and drops by those of a chat opened. */
	@Test
	public void badgeCountsUnreadAndOpeningAChatClearsItsShare() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"one\"}", 0, null);
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"two\"}", 0, null);
		im.deliver("103|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"from carol\"}", 0, null);
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> "3".equals(main.getUnreadCount()) && list.getChildCount() == 2, 5000));
		int bob = AppHarness.texts(list.getChildAt(0)).contains("two") ? 0 : 1;
		list.performItemClick(list.getChildAt(bob), bob, 0);
		h.launch(ConversationActivity.class, h.nextStarted(5000));
		assertTrue(h.until(() -> "1".equals(main.getUnreadCount()), 5000));
	}

	/** A token the IM server refuses makes the app fetch a new one from gettoken and connect with that. */
	@Test
	public void refusedTokenIsReplacedByAFreshOne() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		RongIMClient.getInstance().disconnect();
		assertTrue(h.until(() -> !im.isOnline("101|emstub"), 5000));
		main.connectRongIM("101|emstub:0-forged");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		// the server counts her online when it answers; the client takes CONNECTED just after
		assertTrue(h.until(() -> RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
				== RongIMClient.getInstance().getCurrentConnectionStatus(), 5000));
	}

	/**
	 * Two users: a text bob sends from his chat is reported read when alice sees it: the server records her for
	 * its msg_id (the app's name for it, not the IM uid) and bob gets her receipt (FW:CountMsg) naming it.
	 */
	@Test
	public void shownMessageIsReportedRead() {
		h.server.user("bob").remove("dynapass"); // bob signs in with his password alone here
		MainActivity bobs = h.signIn("bob", "bob123");
		assertTrue(h.until(() -> im.isOnline("102|emstub"), 10000));
		im.deliver("101|emstub", "102|emstub", 1, "RC:TxtMsg", "{\"content\":\"ping\"}", 0, null);
		send(h.launch(ConversationActivity.class, h.chat(bobs, "ping")), "read me");
		assertTrue(h.until(() -> im.messages("102|emstub", "101|emstub").size() == 2, 5000));
		String msgId = msgId(im.messages("102|emstub", "101|emstub").get(1));
		h.tab(bobs, "4").getView().findViewById(R.id.setting_layout).performClick();
		h.follow(WorkCenterSettingActivity.class, 5000).findViewById(R.id.logout).performClick();

		MainActivity main = h.login(h.follow(LoginActivity.class, 10000), "alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		h.launch(ConversationActivity.class, h.chat(main, "read me"));
		assertTrue("setmsgread", h.until(() -> h.server.store.has("imReads") && h.server.store.getAsJsonArray("imReads").toString()
				.contains("{\"msg_id\":\"" + msgId + "\",\"sender\":\"102|emstub\",\"readers\":[\"101|emstub\"]}"), 5000));
		assertTrue("receipt to bob", h.until(() -> im.messages("101|emstub", "102|emstub").stream()
				.anyMatch(m -> "FW:CountMsg".equals(m.get("objectName").getAsString()) && m.get("content").getAsString().contains(msgId)), 5000));
	}

	/** Sender: alice's text in a discussion shows "2人未读"; bob's receipt for it (FW:CountMsg) makes it "1人未读". */
	@Test
	public void membersReceiptLowersTheUnreadCount() {
		ConversationActivity c = h.launch(ConversationActivity.class, discussionChat("102|emstub", "d-7", "ready?"));
		send(c, "yes, go");
		assertTrue(h.until(() -> AppHarness.texts(c.getWindow().getDecorView()).contains("2人未读"), 5000));
		String msgId = msgId(im.messages("d-7", null).get(1));
		im.deliver("102|emstub", "101|emstub", 1, "FW:CountMsg", "{\"content\":\"" + msgId + "\",\"extra\":\"{\\\"msg_id\\\":\\\""
				+ msgId + "\\\",\\\"readerId\\\":\\\"102|emstub\\\"}\"}", 0, null);
		assertTrue(h.until(() -> AppHarness.texts(c.getWindow().getDecorView()).contains("1人未读"), 5000));
	}

	/** @ mention: "@" typed in a discussion opens its members; the one picked goes into the text and the sent message names him. */
	@Test
	public void typedAtMentionsThePickedMember() {
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
				discussionChat("102|emstub", "d-4", "who takes it?")).setup();
		EditText edit = (EditText) chat.get().findViewById(android.R.id.edit);
		edit.requestFocus();
		shadowOf(chat.get()).setCurrentFocus(edit); // Robolectric's activity does not follow the window's focus
		edit.setText("Thanks ");
		edit.append("@");
		ShowDiscussionMemberActivity members = h.follow(ShowDiscussionMemberActivity.class, 5000);
		chat.pause();
		com.calvivik.view.widget.SwipeListView list = AppHarness.find(members.getWindow().getDecorView(), com.calvivik.view.widget.SwipeListView.class);
		assertTrue(h.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 5000));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof java.util.Map && "102".equals(((java.util.Map<?, ?>) row).get("ID"))) {
				list.getSwipeListViewListener().onClickFrontView(i);
			}
		}
		assertTrue(members.isFinishing());
		chat.resume();
		assertEquals("Thanks @Bob Li ", edit.getText().toString());
		chat.get().findViewById(android.R.id.button1).performClick();
		assertTrue(h.until(() -> im.messages("d-4", null).size() == 2, 5000));
		assertTrue(im.messages("d-4", null).get(1).get("content").getAsString().contains("msg_at_userid\\\":\\\"102"));
	}

	/** Discussion members: after alice wrote in it, its settings count all three; adding dave keeps everyone on the IM server. */
	@Test
	public void addedMemberJoinsEveryoneAlreadyIn() {
		ConversationActivity c = h.launch(ConversationActivity.class, discussionChat("101|emstub", "d-5", "agenda?"));
		send(c, "see the plan");
		assertTrue(h.until(() -> AppHarness.texts(c.getWindow().getDecorView()).contains("2人未读"), 5000));
		c.findViewById(R.id.menu_layout).performClick();
		ActivityController<ConversationSettingActivity> settings = Robolectric.buildActivity(ConversationSettingActivity.class,
				h.nextStarted(5000)).setup();
		android.widget.TextView total = (android.widget.TextView) settings.get().findViewById(R.id.tv_discussion_total);
		assertTrue(h.until(() -> ("3 " + c.getString(R.string.person)).equals(total.getText().toString()), 5000));
		settings.get().findViewById(R.id.tv_add_member).performClick();
		ChatSelectPeopleActivity picker = h.follow(ChatSelectPeopleActivity.class, 5000);
		settings.pause();
		AddressFragment people = (AddressFragment) picker.getSupportFragmentManager().getFragments().get(0);
		people.doOtherClick(SQLTransaction.getInstance().queryPersonByLoginID("dave"));
		people.getView().findViewById(R.id.select_sure).performClick(); // the picker's confirm
		settings.resume();
		assertTrue(h.until(() -> im.discussion("d-5").getAsJsonArray("members").size() == 4, 5000));
		assertTrue(im.discussion("d-5").getAsJsonArray("members").toString().contains("101|emstub"));
	}

	/** Discussion name: settings -> name -> saved; the IM server keeps it and passes it on to the other members. */
	@Test
	public void renamedDiscussionReachesTheOtherMembers() {
		ConversationActivity c = h.launch(ConversationActivity.class, discussionChat("102|emstub", "d-6", "name it"));
		AppHarness.tap(c.findViewById(R.id.menu_layout));
		ConversationSettingActivity settings = h.follow(ConversationSettingActivity.class, 5000);
		assertTrue(h.until(() -> settings.findViewById(R.id.rl_discussion_title) != null, 5000));
		AppHarness.tap(settings.findViewById(R.id.rl_discussion_title));
		DiscussionTitleActivity title = h.follow(DiscussionTitleActivity.class, 5000);
		AppHarness.find(title.getWindow().getDecorView(), EditText.class).setText("Release crew");
		AppHarness.tap(textView(title.getWindow().getDecorView(), "保存"));
		assertTrue(h.until(() -> "Release crew".equals(im.discussion("d-6").get("name").getAsString()), 5000));
		// bob and carol are not connected: they get it when they connect
		assertTrue(h.server.store.getAsJsonArray("imPending").toString().contains("\"name\":\"Release crew\""));
		assertTrue(h.server.store.getAsJsonArray("imPending").toString().contains("\"for\":\"103|emstub\""));
	}

	/** Phrases: the input bar's phrase panel lists the user's phrases from the server; one picked goes on a new line. */
	@Test
	public void pickedPhraseIsAppendedOnANewLine() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"ok?\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "ok?"));
		EditText edit = (EditText) c.findViewById(android.R.id.edit);
		edit.setText("Thanks");
		c.findViewById(R.id.new_input_phase).performClick();
		ListView phrases = (ListView) AppHarness.find(c.getWindow().getDecorView(), io.rong.imkit.widget.InputView.class)
				.getPhaseLayoutVisibility().findViewById(R.id.rc_list);
		assertTrue(h.until(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 1, 5000));
		phrases.performItemClick(null, 0, 0);
		assertEquals("Thanks\nAgreed, please go ahead.", edit.getText().toString());
	}

	/** Quit: a discussion's settings screen "delete and quit" takes the user out of it on the IM server. */
	@Test
	public void quittingADiscussionLeavesItOnTheServer() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.discussion("102|emstub", "d-1", "Project", java.util.Arrays.asList("102|emstub", "101|emstub", "103|emstub"));
		im.deliver("102|emstub", "d-1", 2, "RC:TxtMsg", "{\"content\":\"kick-off\"}", 0, null);
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> AppHarness.texts(list).contains("kick-off"), 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ConversationActivity chat = h.launch(ConversationActivity.class, h.nextStarted(5000));
		chat.findViewById(R.id.menu_layout).performClick();
		ConversationSettingActivity settings = h.follow(ConversationSettingActivity.class, 5000);
		assertTrue(h.until(() -> settings.findViewById(R.id.de_fr_delete) != null, 5000));
		settings.findViewById(R.id.de_fr_delete).performClick();
		assertTrue(h.until(() -> !im.discussion("d-1").getAsJsonArray("members").toString().contains("101|emstub"), 5000));
		assertEquals(2, im.discussion("d-1").getAsJsonArray("members").size());
	}

	/** The chat's message list fills the screen above the input bar, and the bar's send button, tapped, sends. */
	@Test
	public void chatListShowsTheMessagesAndTheInputBarSends() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"hello alice\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "hello alice"));
		ListView rows = (ListView) c.findViewById(android.R.id.list).findViewById(R.id.rc_list);
		assertTrue("list height " + rows.getHeight(), rows.getHeight() > c.getWindow().getDecorView().getHeight() / 2);
		((EditText) c.findViewById(android.R.id.edit)).setText("hi bob");
		AppHarness.tap(c.findViewById(android.R.id.button1));
		assertTrue(h.until(() -> im.messages("101|emstub", "102|emstub").size() == 2, 5000));
		assertTrue(h.until(() -> textView(rows, "hi bob") != null && textView(rows, "hi bob").isShown(), 5000));
		assertTrue(textView(rows, "hello alice").isShown());
		assertTrue(textView(rows, "hi bob").getCurrentTextColor() != android.graphics.Color.WHITE);
	}

	/** The first shown TextView under v whose text is text, or null. */
	private static android.widget.TextView textView(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) && v.isShown()) {
			return (android.widget.TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.widget.TextView t = textView(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** File: "+" -> File -> a file chosen is uploaded, saved by the server and sent as an attachment message. */
	@Test
	public void chosenFileIsUploadedAndSentAsAttachment() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"send the plan\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "send the plan"));
		AppHarness.plugin(c, c.getString(R.string.file));
		org.robolectric.shadows.ShadowActivity.IntentForResult chooser = startedForResult(c, com.calvivik.view.filechooser.FileChooserActivity.class);
		java.io.File plan = new java.io.File(c.getFilesDir(), "plan.txt");
		java.nio.file.Files.write(plan.toPath(), "Q1 plan".getBytes("UTF-8"));
		shadowOf(c).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(plan)));
		assertTrue("sent", h.until(() -> im.messages("101|emstub", "102|emstub").stream()
				.anyMatch(m -> "FW:attachmentMsg".equals(m.get("objectName").getAsString())), 10000));
		JsonObject sent = im.messages("101|emstub", "102|emstub").stream()
				.filter(m -> "FW:attachmentMsg".equals(m.get("objectName").getAsString())).findFirst().get();
		JsonArray files = h.server.store.getAsJsonObject("docs").getAsJsonArray("files");
		JsonObject file = files.get(files.size() - 1).getAsJsonObject();
		assertEquals("plan.txt", file.get("name").getAsString());
		assertTrue(sent.get("content").getAsString().contains("\\\"fileid\\\":\\\"" + file.get("fileid").getAsString()));
		assertEquals("Q1 plan", new String(h.server.uploads.get(file.get("upload").getAsString()).data, "UTF-8"));
	}

	/** Notice: in a discussion she created, "+" -> Notice -> the edit screen's text is sent to the group and kept by the server. */
	@Test
	public void creatorsNoticeReachesGroupAndServer() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.discussion("101|emstub", "d-2", "Team", java.util.Arrays.asList("101|emstub", "102|emstub", "103|emstub"));
		im.deliver("102|emstub", "d-2", 2, "RC:TxtMsg", "{\"content\":\"hello team\"}", 0, null);
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> AppHarness.texts(list).contains("hello team"), 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ConversationActivity c = h.launch(ConversationActivity.class, h.nextStarted(5000));
		AppHarness.plugin(c, c.getString(R.string.notice));
		h.pump(300); // the plugin checks the discussion's creator in a callback
		org.robolectric.shadows.ShadowActivity.IntentForResult edit = startedForResult(c, NewNoticeEditActivity.class);
		NewNoticeEditActivity notice = h.launch(NewNoticeEditActivity.class, edit.intent);
		((EditText) notice.findViewById(R.id.input_edittext)).setText("Release on Friday");
		notice.findViewById(R.id.iv_save).performClick();
		assertTrue(notice.isFinishing());
		shadowOf(c).receiveResult(edit.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
		assertTrue("sent to the group", h.until(() -> im.messages("d-2", null).stream()
				.anyMatch(m -> "RC:PublicNoticeMsg".equals(m.get("objectName").getAsString())
						&& m.get("content").getAsString().contains("Release on Friday")), 5000));
		assertTrue("kept by the server", h.until(() -> h.server.store.has("groupNotices")
				&& h.server.store.getAsJsonArray("groupNotices").toString().contains("Release on Friday"), 5000));
	}

	/** Long-press a received text -> collect; the favourite is kept by the server and listed under Me -> favourites with the day it was collected. */
	@Test
	public void collectedMessageIsListedInFavourites() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg",
				"{\"content\":\"save this\",\"extra\":\"{\\\"msg_id\\\":\\\"m-3\\\"}\"}", 0, "m-3");
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "save this"));
		android.widget.TextView text = (android.widget.TextView) c.findViewById(R.id.tv_ding_txt);
		assertEquals("save this", text.getText().toString());
		text.performLongClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_collection_bt).performClick();
		assertTrue("kept", h.until(() -> h.server.store.has("favourites")
				&& h.server.store.getAsJsonArray("favourites").toString().contains("save this"), 5000));

		h.tab(main, "4").getView().findViewById(R.id.my_collection).performClick();
		MsgCollectionActivity favs = h.follow(MsgCollectionActivity.class, 5000);
		assertTrue(h.until(() -> AppHarness.texts(favs.getWindow().getDecorView()).contains("save this"), 5000));
		// the day it was collected: "Today" on its row, the date on its detail screen
		assertTrue(AppHarness.texts(favs.getWindow().getDecorView()).contains("|" + favs.getString(R.string.today) + "|"));
		ListView rows = favs.findViewById(R.id.list_view);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			if (AppHarness.texts(row).contains("save this")) {
				row.findViewById(R.id.front).performClick();
			}
		}
		FavoriteItemDetailActivity detail = h.follow(FavoriteItemDetailActivity.class, 5000);
		assertEquals(com.calvivik.view.util.CalUtil.getCurrDateStr(),
				((android.widget.TextView) detail.findViewById(R.id.tv_collection_time)).getText().toString());
	}

	/** A Ding bob sent on his message shows on it in alice's chat; tapping "confirm" confirms it on the server. */
	@Test
	public void dingOnAMessageIsConfirmedFromTheChat() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper()
				.queryBySql("select * from DingWork where messageId = 'm-6001'").isEmpty(), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"Please approve the leave request today\","
				+ "\"extra\":\"{\\\"msg_id\\\":\\\"m-6001\\\"}\"}", 0, "m-6001");
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "Please approve the leave request today"));
		android.widget.TextView confirm = (android.widget.TextView) c.findViewById(R.id.tv_unsave);
		assertEquals(c.getString(R.string.is_confirmed), confirm.getText().toString());
		confirm.performClick();
		assertTrue(h.until(() -> h.server.store.getAsJsonArray("dings").get(0).toString()
				.contains("{\"userid\":\"101\",\"confirm\":\"true\"}"), 5000));
	}

	/** alice signed in, in a discussion (made by creator: alice, bob, carol) where bob wrote text: the chat screen's intent. */
	private Intent discussionChat(String creator, String id, String text) {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub") && !com.calvivik.view.util.ActivityUtil.isHResouceFirstNotLoaded(), 10000));
		im.discussion(creator, id, "Team", java.util.Arrays.asList("101|emstub", "102|emstub", "103|emstub"));
		im.deliver("102|emstub", id, 2, "RC:TxtMsg", "{\"content\":\"" + text + "\"}", 0, null);
		return h.chat(main, text);
	}

	private static void send(ConversationActivity c, String text) {
		((EditText) c.findViewById(android.R.id.edit)).setText(text);
		c.findViewById(android.R.id.button1).performClick();
	}

	/** The msg_id the sender's app put into a kept message's extra. */
	private static String msgId(JsonObject m) {
		JsonObject content = com.google.gson.JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
		return com.google.gson.JsonParser.parseString(content.get("extra").getAsString()).getAsJsonObject().get("msg_id").getAsString();
	}

	/** The activity the screen started for a result, of this class (the chat's own start is queued before it). */
	private static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(android.app.Activity a, Class<?> cls) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
				return r;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started for a result");
	}
}
