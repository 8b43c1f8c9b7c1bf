package com.calvivik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.blog.SelectOnePictureActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.voice.VoiceChatViewActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import emserver.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

/** Messaging media, message actions and the voice call, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MessagingMediaActionsTest {

	private static final String ALICE = "101|emstub";
	private static final String BOB = "102|emstub";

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

	/**
	 * "+" -> picture -> take a photo -> preview -> send: the IM stand-in uploads it to the IM file server and
	 * bob gets its remote URI (no local path); the same picture from bob shows as a thumbnail in alice's chat and
	 * opens full size (ImagePagerActivity downloads it).
	 */
	@Test
	public void photoIsUploadedAndPictureFromBobOpens() throws Exception {
		ConversationActivity c = chatWithBob("send a photo");
		AppHarness.plugin(c, c.getString(R.string.picture));
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.shoot_pic).performClick();
		IntentForResult camera = startedForResult(c, MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(CameraTool.getInstance(c).getCaptrueUri().getPath()); // the camera app writes it
		Files.write(photo.toPath(), "JPEG-photo-bytes".getBytes("UTF-8"));
		shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult preview = startedForResult(c, SelectOnePictureActivity.class.getName());
		SelectOnePictureActivity p = h.launch(SelectOnePictureActivity.class, preview.intent);
		p.findViewById(R.id.sure).performClick();
		shadowOf(c).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		assertTrue("sent", h.until(() -> sent("RC:ImgMsg") != null, 10000));
		JSONObject content = new JSONObject(sent("RC:ImgMsg").get("content").getAsString());
		String url = content.getString("imageUri");
		assertTrue(url, url.startsWith("http://127.0.0.1:" + h.server.port() + "/rongfile/"));
		assertFalse("no local path travels", content.has("localPath") || content.has("thumUri"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), h.server.uploads.get(url.substring(url.lastIndexOf('/') + 1)).data);

		im.deliver(BOB, ALICE, 1, "RC:ImgMsg", content.toString(), 0, "m-img");
		assertTrue(h.until(() -> views(rows(c), R.id.fl_image_content).size() == 2, 5000));
		Message picture = received(ImageMessage.class);
		assertTrue("thumbnail saved", new File(((ImageMessage) picture.getContent()).getThumUri().getPath()).exists());
		views(rows(c), R.id.fl_image_content).get(1).performClick();
		ImagePagerActivity pager = h.follow(ImagePagerActivity.class, 5000);
		File cached = com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(pager).getFileCache().getFile(url);
		assertTrue("downloaded from the IM file server", h.until(() -> cached.length() > 0, 10000));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));
	}

	/**
	 * Voice: a clip held and recorded in the input bar goes to bob inline (base64, no local path); a clip from
	 * bob is kept as a file that alice's chat plays when tapped.
	 */
	@Test
	public void voiceClipTravelsInlineAndBobsPlays() throws Exception {
		ConversationActivity c = chatWithBob("say it");
		c.findViewById(R.id.new_input_voice).performClick();
		io.rong.imkit.widget.InputView input = AppHarness.find(c.getWindow().getDecorView(), io.rong.imkit.widget.InputView.class);
		View hold = input.input_voice_layout.getChildAt(0);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		Object pager = input.getTag().getClass().getField("inputVoicePager").get(input.getTag());
		java.lang.reflect.Field file = pager.getClass().getDeclaredField("file");
		file.setAccessible(true);
		Files.write(((File) file.get(pager)).toPath(), "AMR-said".getBytes("UTF-8")); // what the microphone recorded
		Thread.sleep(1100);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue("sent", h.until(() -> sent("RC:VcMsg") != null, 5000));
		JSONObject content = new JSONObject(sent("RC:VcMsg").get("content").getAsString());
		assertEquals("AMR-said", new String(android.util.Base64.decode(content.getString("content"), 0), "UTF-8"));
		assertFalse("no local path travels", content.has("uri"));

		List<Object> played = new ArrayList<Object>();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		im.deliver(BOB, ALICE, 1, "RC:VcMsg", "{\"content\":\"QU1SLWNsaXA=\",\"duration\":3,\"extra\":\"{\\\"msg_id\\\":\\\"m-v\\\"}\"}", 0, "m-v");
		assertTrue(h.until(() -> views(rows(c), R.id.rc_voice_unread).size() == 2, 5000));
		android.net.Uri clip = ((VoiceMessage) received(VoiceMessage.class).getContent()).getUri();
		assertEquals("AMR-clip", new String(Files.readAllBytes(new File(clip.getPath()).toPath()), "UTF-8"));
		ViewGroup all = rows(c);
		views(all.getChildAt(all.getChildCount() - 1), R.id.rc_img).get(0).performClick();
		assertTrue("played", played.contains(org.robolectric.shadows.util.DataSource.toDataSource(c, clip)));
	}

	/** Voice: a clip from bob that carries no extra (as another client sends it) shows in alice's chat and plays. */
	@Test
	public void voiceClipWithoutExtraShowsAndPlays() {
		ConversationActivity c = chatWithBob("listen");
		List<Object> played = new ArrayList<Object>();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		im.deliver(BOB, ALICE, 1, "RC:VcMsg", "{\"content\":\"QU1SLWNsaXA=\",\"duration\":3}", 0, "m-v");
		assertTrue(h.until(() -> views(rows(c), R.id.rc_voice_unread).size() == 1, 5000));
		ViewGroup all = rows(c);
		views(all.getChildAt(all.getChildCount() - 1), R.id.rc_img).get(0).performClick();
		android.net.Uri clip = ((VoiceMessage) received(VoiceMessage.class).getContent()).getUri();
		assertTrue("played", played.contains(org.robolectric.shadows.util.DataSource.toDataSource(c, clip)));
	}

	/**
	 * Delete and resend: a received text deleted from its long-press menu leaves the chat; a text sent while
	 * the IM link is down fails with a warning mark, and tapping the mark sends it again once connected.
	 */
	@Test
	public void deletedMessageLeavesAndFailedOneIsResent() {
		ConversationActivity c = chatWithBob("delete me");
		text(c, "delete me").performLongClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_delete_msg).performClick();
		assertTrue(h.until(() -> !AppHarness.texts(c.getWindow().getDecorView()).contains("delete me"), 5000));
		assertTrue(history().isEmpty());

		RongIMClient.getInstance().disconnect();
		send(c, "are you there?");
		assertTrue("failed", h.until(() -> history().size() == 1
				&& history().get(0).getSentStatus() == Message.SentStatus.FAILED, 5000));
		main.connectRongIM(ALICE + ":0-expired"); // the app's reconnect (fetches a fresh token)
		assertTrue(h.until(() -> im.isOnline(ALICE), 10000));
		assertTrue("warning mark", h.until(() -> text(c, "!") != null, 5000));
		text(c, "!").performClick();
		assertTrue("resent", h.until(() -> im.messages(ALICE, BOB).stream()
				.anyMatch(m -> m.get("content").getAsString().contains("are you there?")), 5000));
		assertTrue(h.until(() -> history().size() == 1 && history().get(0).getSentStatus() == Message.SentStatus.SENT, 5000));
	}

	/**
	 * Withdraw: bob's withdraw notice replaces his text in alice's chat and store (no new message); a text alice
	 * sent is withdrawn from its long-press menu within 3 minutes: her chat shows the notice in its place and bob
	 * gets the withdraw notice naming the message.
	 */
	@Test
	public void sentTextIsWithdrawn() throws Exception {
		ConversationActivity c = chatWithBob("hi");
		assertTrue(h.until(() -> text(c, "hi") != null, 5000));
		im.deliver(BOB, ALICE, 1, "RC:InfoNtf", "{\"message\":\"You withdrew a message\",\"extra\":"
				+ "\"{\\\"notiType\\\":\\\"noti_withdraw\\\",\\\"withdrawId\\\":\\\"m-0\\\"}\"}", 0, "m-1");
		String notice = ActivityUtil.getUserNameByRYID(BOB) + c.getString(R.string.someone_withdrew_message);
		assertTrue("his text replaced", h.until(() -> text(c, notice) != null && text(c, "hi") == null, 5000));
		assertTrue(received(io.rong.message.InformationNotificationMessage.class).getUId().equals("m-0"));
		assertEquals(1, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, BOB, -1, 9).size());
		assertTrue(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, BOB).getLatestMessage()
				instanceof io.rong.message.InformationNotificationMessage);

		send(c, "wrong chat, sorry");
		assertTrue(h.until(() -> sent("RC:TxtMsg") != null && text(c, "wrong chat, sorry") != null, 5000));
		String msgId = new JSONObject(new JSONObject(sent("RC:TxtMsg").get("content").getAsString()).getString("extra"))
				.getString("msg_id");
		text(c, "wrong chat, sorry").performLongClick();
		View menu = shadowOf(h.app).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_withdraw).getVisibility());
		menu.findViewById(R.id.bt_withdraw_bt).performClick();
		assertTrue("told to bob", h.until(() -> sent("RC:InfoNtf") != null, 5000));
		assertTrue(sent("RC:InfoNtf").get("content").getAsString().contains("\\\"withdrawId\\\":\\\"" + msgId));
		assertTrue("receivers know it as a withdraw", sent("RC:InfoNtf").get("content").getAsString().contains("noti_withdraw"));
		assertTrue(h.until(() -> !AppHarness.texts(c.getWindow().getDecorView()).contains("wrong chat, sorry")
				&& text(c, c.getString(R.string.withdrew_message)) != null, 5000));
		assertTrue(history().stream().noneMatch(m -> m.getContent() instanceof io.rong.message.TextMessage
				&& ((io.rong.message.TextMessage) m.getContent()).getContent().contains("wrong chat")));
	}

	/** Shake: "+" -> Shake sends a shake message to bob (shown in the chat); a second one within 10 s is refused. */
	@Test
	public void shakeReachesBobOnceInTenSeconds() {
		ConversationActivity c = chatWithBob("wake up");
		AppHarness.plugin(c, c.getString(R.string.shake));
		assertTrue(h.until(() -> sent("FW:CustomMsg") != null, 5000));
		assertTrue(sent("FW:CustomMsg").get("content").getAsString().contains("receiverids"));
		assertTrue("shown", h.until(() -> !views(rows(c), R.id.tv_shake_tip).isEmpty(), 5000));
		AppHarness.plugin(c, c.getString(R.string.shake));
		h.pump(300);
		assertEquals("休息会再发吧!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, im.messages(ALICE, BOB).stream().filter(m -> "FW:CustomMsg".equals(m.get("objectName").getAsString())).count());
	}

	/**
	 * "+" -> voice call opens the call screen calling bob (he is told the call started), the signalling
	 * channel is joined; cancelling ends the call and leaves the call record in the chat.
	 */
	@Test
	public void voiceCallRingsAndIsCancelled() {
		ConversationActivity c = chatWithBob("call me");
		AppHarness.plugin(c, "语音通话");
		VoiceChatViewActivity call = h.follow(VoiceChatViewActivity.class, 5000);
		assertEquals(View.VISIBLE, call.findViewById(R.id.ll_user_send).getVisibility());
		assertTrue(h.until(() -> bobGot("[语音通话] 发起语音沟通"), 5000));
		call.findViewById(R.id.bt_voice_cancel).performClick();
		assertTrue(call.isFinishing());
		assertTrue(h.until(() -> bobGot("[语音通话] 对方已取消呼叫") && bobGot("[语音通话] 已取消"), 5000));
	}

	/**
	 * Locations: bob's shared place shows as a row of its name that opens the map at it; "+" -> Location opens the
	 * map at alice's fix (nearby places from the map web service, here the server stand-in) and sends her place.
	 */
	@Test
	public void locationIsOpenedAndShared() {
		ConversationActivity c = chatWithBob("where are you?");
		im.deliver(BOB, ALICE, 1, "RC:LBSMsg", "{\"latitude\":31.2304,\"longitude\":121.4737,\"poi\":\"People's Square\"}", 0, null);
		assertTrue(h.until(() -> text(rows(c), "People's Square") != null, 5000));
		((View) text(rows(c), "People's Square").getParent()).performClick();
		RongIMLocationActivity shown = h.follow(RongIMLocationActivity.class, 5000);
		assertEquals("People's Square", ((io.rong.message.LocationMessage) shown.getIntent().getParcelableExtra("location")).getPoi());
		shown.finish();

		// the device's fix (the location stand-in's setting) and the map web service
		h.app.getSharedPreferences("location_stand_in", android.content.Context.MODE_PRIVATE).edit().putString("latitude", "31.2397")
				.putString("longitude", "121.4998").putString("address", "Lujiazui Ring Road 1, Shanghai").commit();
		EMobileApplication.mPref.edit().putString("amapWebApi", "http://127.0.0.1:" + h.server.port()).commit();
		AppHarness.plugin(c, c.getString(R.string.location));
		RongIMLocationActivity pick = h.follow(RongIMLocationActivity.class, 5000);
		assertTrue(h.until(() -> AppHarness.texts(pick.getWindow().getDecorView()).contains("Lujiazui Green"), 10000));
		pick.findViewById(R.id.send).performClick();
		assertTrue(h.until(() -> sent("RC:LBSMsg") != null, 5000));
		assertTrue(sent("RC:LBSMsg").get("content").getAsString().contains("Lujiazui Ring Road 1"));
	}

	/** A picture from bob without a thumbnail, forwarded from its long-press menu to carol, reaches her with its picture. */
	@Test
	public void pictureWithoutThumbnailIsForwardedWithItsPicture() throws Exception {
		ConversationActivity c = chatWithBob("a picture follows");
		im.deliver("103|emstub", ALICE, 1, "RC:TxtMsg", "{\"content\":\"hi from carol\"}", 0, null);
		String url = "http://127.0.0.1:" + h.server.port() + "/rongfile/plan.jpg";
		im.deliver(BOB, ALICE, 1, "RC:ImgMsg", "{\"imageUri\":\"" + url + "\"}", 0, "m-img");
		assertTrue(h.until(() -> c.findViewById(R.id.fl_image_content) != null, 5000));
		c.findViewById(R.id.fl_image_content).performLongClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_resend_msg).performClick();
		Intent resend = h.nextStarted(5000);
		assertEquals(ResendListActivity.class.getName(), resend.getComponent().getClassName());
		forwardTo(h.launch(ResendListActivity.class, resend), "Carol");
		assertTrue(h.until(() -> im.messages(ALICE, "103|emstub").toString().contains("RC:ImgMsg"), 5000));
		JsonObject forwarded = im.messages(ALICE, "103|emstub").stream().filter(m -> "RC:ImgMsg".equals(m.get("objectName").getAsString())).findFirst().get();
		assertEquals(url, new JSONObject(forwarded.get("content").getAsString()).optString("imageUri"));
	}

	/** A person card sent to bob while the IM server is away fails: the loading dialog closes and says so. */
	@Test
	public void cardNotSentClosesLoadingAndSaysSo() {
		chatWithBob("who handles travel?");
		im.stop(); // the app connects again without the IM server: sends to others fail
		RongIMClient.getInstance().disconnect();
		main.connectRongIM(ALICE + ":0-offline");
		assertTrue(h.until(ActivityUtil::isWeiXinConnect, 10000));
		com.calvivik.view.bean.ContactItem carol = new com.calvivik.view.bean.ContactItem();
		carol.id = "103";
		carol.lastname = "Carol Wang";
		ResendListActivity r = h.launch(ResendListActivity.class, new Intent(h.app, ResendListActivity.class).putExtra("userInfoCard", carol));
		android.app.Dialog loading = forwardTo(r, "Bob");
		assertTrue("closed", h.until(() -> !loading.isShowing(), 5000));
		assertEquals(r.getString(R.string.Send_failed), ShadowToast.getTextOfLatestToast());
	}

	/** An empty file shared from another app to bob is refused with "send failed"; the loading dialog closes. */
	@Test
	public void emptySharedFileIsRefused() throws Exception {
		chatWithBob("share it");
		File empty = File.createTempFile("notes", ".txt");
		ResendListActivity r = h.launch(ResendListActivity.class, new Intent(h.app, ResendListActivity.class)
				.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(empty)));
		android.app.Dialog loading = forwardTo(r, "Bob");
		assertEquals(r.getString(R.string.Send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
	}

	/** A picture the annotation screen hands over (isImageDircetSend), sent to bob: the loading dialog closes with the screen. */
	@Test
	public void annotatedPictureIsSentAndScreenCloses() throws Exception {
		chatWithBob("mark it up");
		File picture = new File(h.app.getFilesDir(), "marked.jpg");
		Files.write(picture.toPath(), "JPEG-photo-bytes".getBytes("UTF-8"));
		ResendListActivity r = h.launch(ResendListActivity.class, new Intent(h.app, ResendListActivity.class)
				.putExtra("imagePath", picture.getPath()).putExtra("isImageDircetSend", true));
		android.app.Dialog loading = forwardTo(r, "Bob");
		assertTrue("sent", h.until(() -> sent("RC:ImgMsg") != null, 10000));
		assertFalse(loading.isShowing());
		assertTrue(r.isFinishing());
	}

	/** Bob's flow share forwarded back to him, which the server will not let alice share: she is told, the loading dialog closes. */
	@Test
	public void refusedShareForwardClosesLoading() {
		ConversationActivity c = chatWithBob("a flow follows");
		im.deliver(BOB, ALICE, 1, "FW:CustomShareMsg", "{\"content\":\"Leave request - Erin Sun\",\"extra\":"
				+ "\"{\\\"shareid\\\":\\\"5004\\\",\\\"sharetype\\\":\\\"workflow\\\"}\"}", 0, "m-share");
		assertTrue(h.until(() -> c.findViewById(R.id.custom_flow_msg) != null, 5000));
		c.findViewById(R.id.custom_flow_msg).performLongClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_resend_msg).performClick();
		android.app.Dialog loading = forwardTo(h.launch(ResendListActivity.class, h.nextStarted(5000)), "Bob");
		assertTrue(h.until(() -> c.getString(R.string.share_faile).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(loading.isShowing());
	}

	// ---- helpers ----

	/** On the resend screen: taps the conversation showing this name and confirms; returns the first dialog shown then. */
	private android.app.Dialog forwardTo(ResendListActivity r, String name) {
		ListView convs = r.findViewById(R.id.lv_conversation);
		assertTrue(h.until(() -> convs.getAdapter() != null && AppHarness.texts(convs).contains(name), 5000));
		for (int i = 0; i < convs.getChildCount(); i++) {
			if (AppHarness.texts(convs.getChildAt(i)).contains(name)) {
				convs.getChildAt(i).performClick();
			}
		}
		android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		CalendarJobsTest.clickable(sure.getWindow().getDecorView(), r.getString(R.string.sure)).performClick();
		return org.robolectric.shadows.ShadowDialog.getShownDialogs().get(shown);
	}

	/** Signs alice in; bob's text opens her chat with him from the Messages tab. */
	private ConversationActivity chatWithBob(String text) {
		main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline(ALICE), 10000));
		im.deliver(BOB, ALICE, 1, "RC:TxtMsg", "{\"content\":\"" + text + "\",\"extra\":\"{\\\"msg_id\\\":\\\"m-0\\\"}\"}", 0, "m-0");
		return h.launch(ConversationActivity.class, h.chat(main, text));
	}


	private static void send(ConversationActivity c, String text) {
		((EditText) c.findViewById(android.R.id.edit)).setText(text);
		c.findViewById(android.R.id.button1).performClick();
	}

	/** The shown text view with exactly this text, or null. */
	private static TextView text(Activity a, String text) {
		for (TextView t : views(a.getWindow().getDecorView(), TextView.class)) {
			if (t.isShown() && text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** The text view under root with exactly this text, or null. */
	private static TextView text(View root, String text) {
		for (TextView t : views(root, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** The chat's message rows as its list renders them (the open "+" panel leaves the list no room on screen). */
	private static ViewGroup rows(ConversationActivity c) {
		ListView list = c.findViewById(R.id.rc_list);
		android.widget.LinearLayout all = new android.widget.LinearLayout(c);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.addView(list.getAdapter().getView(i, null, list));
		}
		return all;
	}

	private static List<View> views(View root, int id) {
		List<View> r = new ArrayList<View>();
		for (View v : views(root, View.class)) {
			if (v.getId() == id) {
				r.add(v);
			}
		}
		return r;
	}

	private static <V> List<V> views(View root, Class<V> type) {
		List<V> r = new ArrayList<V>();
		if (type.isInstance(root)) {
			r.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				r.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return r;
	}

	/** The last message alice sent bob of this type, as the IM server keeps it. */
	private JsonObject sent(String objectName) {
		JsonObject last = null;
		for (JsonObject m : im.messages(ALICE, BOB)) {
			if (ALICE.equals(m.get("from").getAsString()) && objectName.equals(m.get("objectName").getAsString())) {
				last = m;
			}
		}
		return last;
	}

	private boolean bobGot(String text) {
		return im.messages(ALICE, BOB).stream().anyMatch(m -> ALICE.equals(m.get("from").getAsString())
				&& m.get("content").getAsString().contains(text));
	}

	/** alice's messages sent to bob, in her IM store. */
	private static List<Message> history() {
		List<Message> r = new ArrayList<Message>();
		for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, BOB, -1, Integer.MAX_VALUE)) {
			if (m.getMessageDirection() == Message.MessageDirection.SEND) {
				r.add(m);
			}
		}
		return r;
	}

	private static Message received(Class<?> type) {
		for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, BOB, -1, Integer.MAX_VALUE)) {
			if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && type.isInstance(m.getContent())) {
				return m;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " from bob");
	}

	/** The activity the screen started for a result: by class name or intent action. */
	private static IntentForResult startedForResult(Activity a, String classOrAction) {
		IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (classOrAction.equals(r.intent.getAction()) || (r.intent.getComponent() != null
					&& classOrAction.equals(r.intent.getComponent().getClassName()))) {
				return r;
			}
		}
		throw new AssertionError(classOrAction + " was not started for a result");
	}
}
