package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.sqlite.MessageDatabaseManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import emserver.Prosody;
import io.rong.imlib.RongIMClient;

/** Messaging in Openfire/XMPP mode: the app's XMPP side against Prosody, bob being a Smack client of the test. */
@RunWith(RobolectricTestRunner.class)
public class XmppModeJobTest {

	private AppHarness h;
	private Prosody xmpp;
	private XMPPTCPConnection bob;
	private final List<Message> bobGot = new CopyOnWriteArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		xmpp = Prosody.start(h.server, 0).enableOpenfireMode();
	}

	@After
	public void tearDown() throws Exception {
		if (bob != null && bob.isConnected()) {
			bob.disconnect();
		}
		XmppConnection.closeConnection();
		RongIMClient.getInstance().logout();
		xmpp.stop();
		h.close();
	}

	/**
	 * Login -> getopenfiretoken -> the app's XMPP connection is authenticated as alice; bob's chat message is
	 * stored (RCT_MESSAGE / RCT_CONVERSATION) and listed in the Messages tab; a reply from the chat screen
	 * reaches bob over XMPP and is stored too (under the msg_id of its extra); bob's withdraw notice replaces
	 * his message in alice's store and chat.
	 */
	@Test
	public void loginConnectsOverXmppAndChatsWithBob() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue("alice logged in on prosody: " + xmpp.log(), h.until(() -> XmppConnection.isLogin("101|emstub"), 20000));
		assertTrue(h.until(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, 5000));

		bob = login("102|emstub", Prosody.password(h.server, "102|emstub"), "test");
		Message hello = new Message("101|emstub@" + xmpp.domain(), Message.Type.chat);
		hello.setBody(new JSONObject().put("content", "hello over xmpp").put("objectName", "RC:TxtMsg")
				.put("extra", "{\"msg_id\":\"bob-1\"}").put("sendTime", System.currentTimeMillis()).toString());
		bob.sendPacket(hello);

		assertTrue("stored by the app", h.until(() -> MessageDatabaseManager.getInstance()
				.getConversionByTargetID("102|emstub", "1").getUnreadMessageCount() == 1, 10000));
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertNotNull(list);
		assertTrue(h.until(() -> AppHarness.texts(list).contains("hello over xmpp"), 5000));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = h.nextStarted(5000);
		assertNotNull("a chat was opened", chat);
		ConversationActivity c = h.launch(ConversationActivity.class, chat);
		((EditText) c.findViewById(android.R.id.edit)).setText("hi bob");
		c.findViewById(android.R.id.button1).performClick();
		assertTrue("bob got the reply", h.until(() -> bobGot.stream().anyMatch(m -> m.getBody().contains("RC:TxtMsg")), 10000));
		Message got = bobGot.stream().filter(m -> m.getBody().contains("RC:TxtMsg")).findFirst().get();
		JSONObject body = new JSONObject(got.getBody());
		assertEquals("hi bob", body.getString("content"));
		assertTrue(got.getFrom().startsWith("101|emstub@" + xmpp.domain()));
		io.rong.imlib.model.Message reply = stored().get(1);
		assertEquals("stored under its msg_id", new JSONObject(body.getString("extra")).getString("msg_id"), reply.getUId());
		assertEquals(io.rong.imlib.model.Message.MessageDirection.SEND, reply.getMessageDirection());
		assertEquals("hi bob", ((io.rong.message.TextMessage) reply.getContent()).getContent());

		// bob withdraws his text: the notice replaces alice's copy (store and chat)
		assertTrue(rows(c).contains("hello over xmpp"));
		Message withdraw = new Message("101|emstub@" + xmpp.domain(), Message.Type.chat);
		withdraw.setBody(new JSONObject().put("objectName", "RC:InfoNtf").put("sendTime", System.currentTimeMillis())
				.put("extra", "{\"notiType\":\"noti_withdraw\",\"withdrawId\":\"bob-1\"}").toString());
		bob.sendPacket(withdraw);
		assertTrue(h.until(() -> "RC:InfoNtf".equals(stored().get(0).getObjectName()), 10000));
		assertEquals(2, stored().size());
		assertEquals("the notice is not kept besides", 2, RongIMClient.getInstance().getHistoryMessages(
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "102|emstub", -1, 9).size());
		assertTrue(h.until(() -> !rows(c).contains("hello over xmpp") && rows(c).contains(c.getString(R.string.someone_withdrew_message)), 5000));
	}

	/** The texts of the chat's message rows (all of them: the screen shows only the last ones). */
	private static String rows(ConversationActivity c) {
		ListView list = c.findViewById(R.id.rc_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(AppHarness.texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return sb.toString();
	}

	/** alice's messages with bob in RCT_MESSAGE, oldest first. */
	private static List<io.rong.imlib.model.Message> stored() {
		return MessageDatabaseManager.getInstance().getMessageAfterId("102|emstub", "0");
	}

	/**
	 * As far as the Openfire path goes: the legacy 1:1 chat screen (no route leads to it) uses the same
	 * connection; its text reaches bob's legacy account ("bob", resource mobile) in the legacy wire format
	 * (Base64 of a TextFlow, "|[|(time)|]|", a time) and is kept in MessageRecord.
	 */
	@Test
	public void legacyChatScreenSendsOverTheSameConnection() throws Exception {
		h.signIn("alice", "alice123");
		assertTrue(h.until(() -> XmppConnection.isLogin("101|emstub"), 20000));
		bob = login("bob", "bob123", "mobile");

		WeChatPersonActivity c = h.launch(WeChatPersonActivity.class,
				new Intent(h.app, WeChatPersonActivity.class).putExtra("loginid", "bob"));
		((EditText) c.findViewById(R.id.et_sendmessage)).setText("legacy hello");
		c.findViewById(R.id.btn_send).performClick();
		assertTrue("bob got it", h.until(() -> !bobGot.isEmpty(), 10000));
		String[] body = bobGot.get(0).getBody().split("\\|\\[\\|\\(time\\)\\|\\]\\|");
		assertEquals(2, body.length);
		assertTrue(new String(Base64.getMimeDecoder().decode(body[0]), "UTF-8").contains("<span>legacy hello</span>"));
		assertEquals(1, com.calvivik.view.sqlite.SQLTransaction.getInstance().getContent("bob", 5,
				com.calvivik.view.util.Constants.lowerUser()).size());
	}

	private XMPPTCPConnection login(String user, String password, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.port(), xmpp.domain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.connect();
		c.login(user, password, resource);
		c.addPacketListener(p -> bobGot.add((Message) p), p -> p instanceof Message && ((Message) p).getType() == Message.Type.chat);
		return c;
	}
}
