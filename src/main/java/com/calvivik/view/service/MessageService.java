/*
 * Runs a background Android service that logs in to an XMPP server through the shared
 * XmppConnection and listens for packets. It turns those packets into database rows, broadcasts
 * and status-bar notifications. onStartCommand starts a login or a logout from intent extras;
 * loginXmpp attaches packetListener, connects and logs in, and mHandler message 1 then sends
 * presence and the initial queries. packetListener runs on the connection's thread and hands
 * parsed chat rows to mHandler as messages 1001 (person) and 1002 (group), which write
 * MessageRecord and notify the chat screen. Notifications point back at this service with a
 * "fromPush" intent, which opens the matching screen and cancels every notification recorded in
 * pushDatas.
 */
package com.calvivik.view.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.R;
import com.calvivik.view.WeChatBroastCastActivity;
import com.calvivik.view.WeChatGroupActivity;
import com.calvivik.view.WeChatPersonActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.bean.ShareFile;
import com.calvivik.view.common.FaceConversionUtil;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.xmpp.AccountUsersIQ;
import com.calvivik.view.xmpp.AuthorityIQ;
import com.calvivik.view.xmpp.BDPushIQ;
import com.calvivik.view.xmpp.BaseIq;
import com.calvivik.view.xmpp.ClientKeyIQ;
import com.calvivik.view.xmpp.GroupInfoIQ;
import com.calvivik.view.xmpp.QueryAccountIQ;
import com.calvivik.view.xmpp.QueryAuthorityIQ;
import com.calvivik.view.xmpp.QueryClientKeyIQ;
import com.calvivik.view.xmpp.QueryGroupIQ;
import com.calvivik.view.xmpp.QueryLoginIDByIDIQ;
import com.calvivik.view.xmpp.QuerySharedFileIQ;
import com.calvivik.view.xmpp.RequestGroupIQ;
import com.calvivik.view.xmpp.ShareFileInfoIQ;
import com.calvivik.view.xmpp.UserInfoIQ;
import com.calvivik.view.xmpp.UsersOnlineIQ;
import com.calvivik.view.xmpp.XmppConnection;
import com.calvivik.view.xmpp.XmppGroups;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.apache.commons.lang3.math.NumberUtils;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.Base64Encoder;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageService extends Service {
	static {
		try {
			// Loading the class by name runs its static initializer before any connection is
			// created; a failure is only printed and the service still loads.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static flag read only by showWeiXinNotification; while it is false, every notification is
	 * suppressed. It is assigned outside this class.
	 */
	public static boolean isSendNotify = true;// 应用是否到最上层，是否发送标题栏信息
	private String loginID, password;
	private Thread thread;
	private SharedPreferences preferences;
	/**
	 * True once a start intent carried a loginID, false after a start intent without one; a tapped
	 * notification goes to LoginActivity while it is false.
	 */
	private boolean isLogin;// 判断是否登陆。用于离线启动登陆界面
	/**
	 * Maps each notification id, as text, to the same id. showWeiXinNotification fills it, and a
	 * tapped notification empties it so all of them can be cancelled at once.
	 */
	private Map<String, Integer> pushDatas = new HashMap<String, Integer>(1);

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent after a successful login or reconnection: forgets the joined rooms, then
			// announces presence and asks the server for groups, authority, account users, client
			// key and push binding. The replies arrive in packetListener.
			case 1:
				// Clearing first means the GroupInfoIQ reply re-joins every listed room, since
				// case 4 there joins only rooms missing from XmppGroups.
				XmppGroups.getGroups().clear();
				// 重新获取群组
				XMPPConnection con = XmppConnection.getConnection();
				QueryGroupIQ groupIQ = new QueryGroupIQ();
				groupIQ.setType(Type.GET);
				QueryAuthorityIQ authorityIQ = new QueryAuthorityIQ();
				authorityIQ.setType(Type.GET);
				QueryAccountIQ accountIQ = new QueryAccountIQ();
				accountIQ.setType(Type.GET);
				QueryClientKeyIQ clientKeyIQ = new QueryClientKeyIQ();
				clientKeyIQ.setType(Type.GET);
				// Either preference may be absent, in which case BDPushIQ is built with null.
				@SuppressWarnings("deprecation")
				String BDUserId = preferences.getString("BDUserId", null);
				String BDChannelId = preferences.getString("BDChannelId", null);
				BDPushIQ bdPushIQ = new BDPushIQ(BDUserId, BDChannelId);
				Presence presence = new Presence(Presence.Type.available);
				presence.setPriority(50);
				// Nothing is sent while disconnected; a later reconnection sends message 1 again
				// through connectionListener.
				if (con.isConnected()) {
					try {
						con.sendPacket(presence);
						con.sendPacket(groupIQ);
						con.sendPacket(authorityIQ);
						con.sendPacket(accountIQ);
						con.sendPacket(clientKeyIQ);
						con.sendPacket(bdPushIQ);

					} catch (NotConnectedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case 2:
				Intent i = new Intent("com.calvivik.view.WeXinMainActivity.conflict");
				sendBroadcast(i);

				Toast.makeText(MessageService.this,
						getResources().getString(R.string.wexin_login_on_other_device), Toast.LENGTH_LONG).show();

				break;
			case 1001:
				// 解析好的消息记录
				ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) msg.obj;

				// Message 1001 carries person-chat rows built by filterHtml, parserAmapPosition or
				// parserDocument; each row is inserted as it is.
				for (int index = 0; index < data.size(); index++) {
					SQLTransaction.getInstance().insert("MessageRecord", data.get(index));
				}
				// An empty list stores nothing and broadcasts nothing. The chat screen gets the
				// first row's contact_id, which all rows of one message share.
				if (data.size() > 0) {
					Intent intent = new Intent("com.calvivik.view.WeChatActivity");
					intent.putExtra("loginid", data.get(0).get("contact_id"));
					intent.putExtra("data", data);
					sendBroadcast(intent);
				}
				break;
			// Same as 1001 for group rows; contact_id here is the room id, sent as groupId.
			case 1002:
				// 解析好的消息记录
				ArrayList<Map<String, String>> data1 = (ArrayList<Map<String, String>>) msg.obj;
				for (int index = 0; index < data1.size(); index++) {
					SQLTransaction.getInstance().insert("MessageRecord", data1.get(index));
				}
				if (data1.size() > 0) {
					Intent group = new Intent("com.calvivik.view.WeChatGroupActivity");
					group.putExtra("groupId", data1.get(0).get("contact_id"));
					group.putExtra("data", data1);
					sendBroadcast(group);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reacts to connection lifecycle events; loginXmpp adds it only after connect succeeds.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
			Log.e("xmpp", "来自连接监听,conn重连成功");
			// A restored session needs presence and group state again, so the same startup step as
			// a fresh login runs.
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.e("xmpp", "来自连接监听,conn失败：" + e.getMessage());
		}

		@Override
		public void reconnectingIn(int arg0) {
			Log.e("xmpp", "来自连接监听,conn重连中..." + arg0);
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			Log.e("xmpp", "非正常关闭异常:" + arg0.getMessage());
			// Only an error message containing "conflict" closes the connection; "Connection timed
			// out" and every other error are just logged.
			if (arg0.getMessage() != null && arg0.getMessage().contains("conflict")) {
				XmppConnection.closeConnectionWithThread();
			} else if (arg0.getMessage() != null && arg0.getMessage().contains("Connection timed out")) {
				Log.e("xmpp", " 连接超时:" + arg0.getMessage());
			}
		}

		@Override
		public void connectionClosed() {
			Log.e("xmpp", "来自连接监听,conn正常关闭");

			// A normal close detaches both listeners from the shared connection; loginXmpp adds
			// them again on the next login.
			XmppConnection.getConnection().removePacketListener(packetListener);
			XmppConnection.getConnection().removeConnectionListener(this);
		}

		@Override
		public void connected(XMPPConnection arg0) {
			Log.e("xmpp", "connected");
		}

		@Override
		public void authenticated(XMPPConnection arg0) {
			Log.e("xmpp", "authenticated");
		}
	};

	/**
	 * Receives every packet accepted by the filter in loginXmpp, on the connection's packet
	 * thread, and branches by packet class and, within BaseIq, by getIqType.
	 */
	private final PacketListener packetListener = new PacketListener() {
		public void processPacket(Packet packet) {
			if (packet instanceof Presence) {
				Presence p = (Presence) packet;
				// Error presences are ignored, as are presences whose from and to share the same
				// name part, i.e. the user's own account.
				if (p.getType() == Presence.Type.error) {
					return;
				} else if (StringUtils.parseName(p.getFrom()).equals(StringUtils.parseName(p.getTo()))) {
					return;
				} else if (p.getFrom().contains("conference.")) {
					String roomId = StringUtils.parseName(p.getFrom());
					// Unavailable from a room is handled as leaving it: the group is hidden, its
					// recent entry removed, its MultiUserChat dropped, the main list refreshed
					// (packType 4) and an open group screen for that room told to finish.
					if (p.getType() == Presence.Type.unavailable) {
						SQLTransaction.getInstance().updateGroupIsShow("0", roomId);
						SQLTransaction.getInstance().deleteRecentByGroupID(roomId);
						XmppGroups.getGroups().removeMuChat(roomId);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 4);
						MessageService.this.sendBroadcast(intent);
						Intent i = new Intent("com.calvivik.view.WeChatGroupActivity.finish");
						i.putExtra("groupId", roomId);
						sendBroadcast(i);
					} else {
						Collection<PacketExtension> pes = p.getExtensions();
						// A room presence without extensions triggers a fresh group query, whose
						// GroupInfoIQ reply is handled in case 4 below; presences carrying
						// extensions are ignored.
						if (pes == null || pes.size() == 0) {
							QueryGroupIQ q = new QueryGroupIQ();
							q.setType(Type.GET);
							try {
								XmppConnection.getConnection().sendPacket(q);
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (packet instanceof BaseIq) {
				BaseIq iq = (BaseIq) packet;
				// Only iqType values 0, 1 and 4 are handled; any other BaseIq is dropped.
				switch (iq.getIqType()) {
				case 0:// 在线用户
					UsersOnlineIQ onlineIQ = (UsersOnlineIQ) iq;
					// An empty online list is not broadcast.
					if (onlineIQ.getOnlineUserIDs().size() > 0) {
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", iq.getIqType());
						intent.putExtra("userIDs", onlineIQ.getOnlineUserIDs());
						MessageService.this.sendBroadcast(intent);
					}
					break;
				case 1:// 单人

					UserInfoIQ userIQ = (UserInfoIQ) iq;
					HashMap<String, String> userProperties = userIQ.getUserProperties();
					Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
					intent.putExtra("packType", iq.getIqType());
					intent.putExtra("userInfo", userProperties);
					MessageService.this.sendBroadcast(intent);
					// Stores a preference whose key is the user's "id" property and whose value is
					// its "loginid"; commit writes synchronously on the packet thread.
					preferences.edit().putString(userProperties.get("id"), userProperties.get("loginid")).commit();
					break;
				case 4:// 群组

					GroupInfoIQ infoIQ = (GroupInfoIQ) iq;
					// Resets the shown flag with a null group id before the list is rewritten;
					// every group in the reply is then reinserted with is_show "1".
					SQLTransaction.getInstance().updateGroupIsShow("0", null);
					// The deletes and inserts for all groups run in one non-exclusive transaction,
					// committed after the loop by setTransactionSuccessful and endTransaction.
					EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
					// Each group's ChatGroup row and member rows are deleted and rebuilt, so a
					// repeated reply replaces them rather than duplicating them.
					for (ChatGroupBean b : infoIQ.getGroupList()) {
						EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("ChatGroup", "_id = ?",
								new String[] { b.getGroupId() });
						EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("ChatGroupPerson", "group_id = ?",
								new String[] { b.getGroupId() });

						Map<String, String> data = new HashMap<String, String>();
						data.put("_id", b.getGroupId());
						data.put("group_name", b.getGroupName());
						data.put("join_time", b.getJointime());
						data.put("subject", b.getSubject());
						data.put("group_type", b.getType());
						data.put("is_show", "1");
						EM_DBHelper.getEMDBHelper().insert("ChatGroup", data);

						if (b.getUsers() != null) {
							for (int index = 0; index < b.getUsers().size(); index++) {
								Map<String, String> data1 = new HashMap<String, String>();
								data1.put("person_id", b.getUsers().get(index));
								data1.put("group_id", b.getGroupId());
								EM_DBHelper.getEMDBHelper().insert("ChatGroupPerson", data1);
							}
						}

						// Sent once per group in the reply, so listeners receive as many
						// broadcasts as there are groups.
						Intent intent3 = new Intent("com.calvivik.view.RoomMembersActivity");
						MessageService.this.sendBroadcast(intent3);

						// 判断聊天群组里是否有，进行状态的更新
						if (XmppGroups.getGroups().getMuChatByID(b.getGroupId()) == null) {
							// 相应的MultiUserChat对象不存在，则去主动监听；
							MultiUserChat groupChat = new MultiUserChat(XmppConnection.getConnection(),
									b.getGroupId() + "@conference." + XmppConnection.SERVER_DOMAIN);
							// Room history is requested from the group's join time;
							// NumberUtils.toLong returns 0 for a missing or non-numeric value,
							// which asks for history since the epoch.
							DiscussionHistory history = new DiscussionHistory();
							history.setSince(new Date(NumberUtils.toLong(b.getJointime(), 0)));
							try {
								// Joins with nickname loginID + "||mobile" and waits up to 5000
								// ms; only a successful join is recorded in XmppGroups, so a room
								// that failed is tried again on the next group reply.
								groupChat.join(loginID + "||mobile", null, history, 5000);
								XmppGroups.getGroups().putMuChat(b.getGroupId(), groupChat);
							} catch (XMPPException e) {
								Log.e("room", e.getMessage());
								e.printStackTrace();
							} catch (NoResponseException e) {
								e.printStackTrace();
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						} else {
							// Rooms already joined only get their shown flag set back to "1".
							SQLTransaction.getInstance().updateGroupIsShow("1", b.getGroupId());
						}
					}
					EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
					EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
					Intent intent1 = new Intent("com.calvivik.view.WeXinMainActivity");
					intent1.putExtra("packType", 4);
					MessageService.this.sendBroadcast(intent1);
					break;
				default:
					break;
				}
			} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				// Person messages (normal or chat type) carry a body of Base64 text, the marker
				// "|[|(time)|]|" and a time string.
				if (message.getType() == org.jivesoftware.smack.packet.Message.Type.normal
						|| message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
					String fromID = StringUtils.parseName(message.getFrom());
					String toID = StringUtils.parseName(message.getTo());
					String msg = message.getBody();
					// For a body X + marker + Y, m is X and dateString is Y, because the marker is
					// 12 characters long; a body without the marker makes indexOf return -1 and
					// substring throw.
					String m = msg.substring(0, msg.indexOf("|[|(time)|]|"));
					String dateString = msg.substring(msg.indexOf("|[|(time)|]|") + 12);

					msg = Base64Encoder.getInstance().decode(m);
					// Dispatches on the decoded payload's first tag. Image and voice go to
					// StringUtil.XmlParser; text, notice, location and document are parsed here,
					// posted to mHandler as 1001, and the main list is told to refresh with
					// packType 3. Any other payload is dropped.
					if (msg.startsWith("<img") || msg.startsWith("<voice")) {// 富媒体信息
						StringUtil.XmlParser(msg);
						return;
					} else if (msg.startsWith("<TextFlow")) {
						// 文本消息
						filterHtml(msg, fromID, dateString, mHandler, 1001, toID, toID, "0", null);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						return;
					} else if (msg.startsWith("<notice")) {
						// A notice is stored under contact id "notice" with loginType "2", and the
						// sender's display name comes from the local contacts table.
						String fromName = SQLTransaction.getInstance().queryNameByLoginID(fromID);
						filterHtml(msg, "notice", dateString, mHandler, 1001, fromID, toID, "2", fromName);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						return;
					} else if (msg.startsWith("<Map")) {
						parserAmapPosition(msg, fromID, dateString, mHandler, 1001, toID, toID, "0", null);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						return;
					} else if (msg.startsWith("<Doc")) {
						parserDocument(msg, fromID, dateString, mHandler, 1001, toID, toID, "0", null);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						return;
					}
				} else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
					// 来自群聊的消息
					String fromID = StringUtils.parseName(message.getFrom());
					// In group chat the JID's name part is the room id and its resource is the
					// sender's nickname; stripping "||mobile" turns a mobile nickname back into a
					// login id, so "user1||mobile" becomes "user1".
					String senderLoginId = StringUtils.parseResource(message.getFrom());
					String toID = StringUtils.parseName(message.getTo());
					senderLoginId = senderLoginId.replace("||mobile", "");
					String subject = message.getSubject();
					// A missing body becomes "", so every startsWith check below simply fails.
					String msg = org.apache.commons.lang3.StringUtils.defaultString(message.getBody(), "");

					// A non-blank subject is a room subject change: it is saved, the main list
					// refreshed (packType 4), and a subjectChange broadcast carries the room and
					// new subject; no message record is written.
					if (subject != null && subject.trim().length() > 0) {
						SQLTransaction.getInstance().updateSubjectByGroupID(subject, fromID);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 4);
						MessageService.this.sendBroadcast(intent);
						intent = new Intent("com.calvivik.view.subjectChange");
						intent.putExtra("roomID", fromID);
						intent.putExtra("subject", subject);
						MessageService.this.sendBroadcast(intent);
						return;
					}

					// A file-update notice only triggers a shared-file query for the room; the
					// ShareFileInfoIQ reply is handled further down.
					if (msg.startsWith("<fileupdate")) {// 如果包文为共享文件更新，则向服务器发送请求
						QuerySharedFileIQ iq = new QuerySharedFileIQ(fromID);
						try {
							XmppConnection.getConnection().sendPacket(iq);
						} catch (NotConnectedException e) {
							e.printStackTrace();
						}
						return;
					}

					// 如果消息发送者是本人的话，不处理
					if (senderLoginId.equals(toID)) {
						// Skips a message whose sender nickname equals the receiving user's name
						// part.
						return;
					}

					// Messages from rooms this service has not joined are ignored.
					MultiUserChat muc = XmppGroups.getGroups().getMuChatByID(fromID);
					if (muc == null) {
						return;
					}

					// 排除自己
					if (senderLoginId == null || senderLoginId.trim().length() == 0
							|| senderLoginId.trim().equals(loginID)
							|| senderLoginId.trim().equals(loginID + "||mobile")) {
						// Also skips a blank sender and the user's own loginID, with or without
						// the "||mobile" suffix.
						return;
					}

					if (msg.startsWith("<img") || msg.startsWith("<voice")) {// 富媒体信息
						StringUtil.XmlParser(msg);
						return;
					} else if (msg.startsWith("<TextFlow")) {
						// 文本消息
						DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
						// A delayed message, such as a room history replay, keeps its original
						// send time from the jabber:x:delay stamp; a live message uses the current
						// time.
						Date sentDate;
						if (inf != null) {
							sentDate = inf.getStamp();
						} else {
							sentDate = new Date();
						}
						// dateString is local time for storage and display; reDateString is the
						// same instant in UTC ISO form, used to ask the server for later group
						// messages.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						DateFormat reDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
						reDf.setTimeZone(TimeZone.getTimeZone("UTC"));
						String dateString = df.format(sentDate);
						String reDateString = reDf.format(sentDate);
						// The sender's display name comes from the contacts table's "Name",
						// falling back to the login id.
						Map<String, String> person = SQLTransaction.getInstance().queryPersonByLoginID(senderLoginId);
						String fromName = senderLoginId;
						if (person != null) {
							fromName = person.get("Name");
						}
						// Group rows use the room as contact id, the sender as from_login_id and
						// loginType "1", and go to mHandler as 1002.
						filterHtml(msg, fromID, dateString, mHandler, 1002, senderLoginId, toID, "1", fromName);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						// 获取未到达的离线消息
						RequestGroupIQ groupIQ = new RequestGroupIQ(reDateString, fromID);
						// After each stored text message the server is asked for group messages
						// after its time; nothing is sent while disconnected.
						XMPPConnection con = XmppConnection.getConnection();
						if (con.isConnected()) {
							try {
								con.sendPacket(groupIQ);
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
						return;
					} else if (msg.startsWith("<Map")) {
						// 位置消息
						DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
						// The location branch repeats the text branch's timing, name lookup and
						// follow-up request, parsing through parserAmapPosition.
						Date sentDate;
						if (inf != null) {
							sentDate = inf.getStamp();
						} else {
							sentDate = new Date();
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						DateFormat reDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
						reDf.setTimeZone(TimeZone.getTimeZone("UTC"));
						String dateString = df.format(sentDate);
						String reDateString = reDf.format(sentDate);
						Map<String, String> person = SQLTransaction.getInstance().queryPersonByLoginID(senderLoginId);
						String fromName = senderLoginId;
						if (person != null) {
							fromName = person.get("Name");
						}
						parserAmapPosition(msg, fromID, dateString, mHandler, 1002, senderLoginId, toID, "1", fromName);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						// 获取未到达的离线消息
						RequestGroupIQ groupIQ = new RequestGroupIQ(reDateString, fromID);
						XMPPConnection con = XmppConnection.getConnection();
						if (con.isConnected()) {
							try {
								con.sendPacket(groupIQ);
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
						return;
					} else if (msg.startsWith("<Doc")) {
						// 文档消息
						DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
						// The document branch does the same through parserDocument.
						Date sentDate;
						if (inf != null) {
							sentDate = inf.getStamp();
						} else {
							sentDate = new Date();
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						DateFormat reDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
						reDf.setTimeZone(TimeZone.getTimeZone("UTC"));
						String dateString = df.format(sentDate);
						String reDateString = reDf.format(sentDate);
						Map<String, String> person = SQLTransaction.getInstance().queryPersonByLoginID(senderLoginId);
						String fromName = senderLoginId;
						if (person != null) {
							fromName = person.get("Name");
						}
						parserDocument(msg, fromID, dateString, mHandler, 1002, senderLoginId, toID, "1", fromName);
						Intent intent = new Intent("com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						sendBroadcast(intent);
						// 获取未到达的离线消息
						RequestGroupIQ groupIQ = new RequestGroupIQ(reDateString, fromID);
						XMPPConnection con = XmppConnection.getConnection();
						if (con.isConnected()) {
							try {
								con.sendPacket(groupIQ);
							} catch (NotConnectedException e) {
								e.printStackTrace();
							}
						}
						return;
					}
				}
			} else if (packet instanceof AuthorityIQ) {
				// These branches follow the BaseIq branch in the else-if chain, so they are
				// reached only for packets that are not BaseIq instances; this one stores the
				// authority flag under cast_authority.
				AuthorityIQ iq = (AuthorityIQ) packet;
				preferences.edit().putBoolean("cast_authority", iq.isAuthoritiy()).commit();
			} else if (packet instanceof ShareFileInfoIQ) {
				// 获取共享文件的列表的回调
				ShareFileInfoIQ infoIQ = (ShareFileInfoIQ) packet;
				ArrayList<ShareFile> list = infoIQ.getShareArrayList();
				String roomID = infoIQ.getGroupID();
				// The room's stored share list is replaced: all its GroupShareFile rows are
				// deleted, then one row per reported file is inserted, so an empty list just
				// clears the room.
				EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("GroupShareFile", "group_id = ?",
						new String[] { roomID });
				for (ShareFile sf : list) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("group_id", roomID);
					data.put("create_time", sf.getCreateTime());
					data.put("file_id", sf.getFileID());
					data.put("file_name", sf.getFileName());
					data.put("file_size", sf.getFileSize());
					data.put("file_uploader_name", sf.getFileUpLoaderName());
					data.put("login_id", sf.getLoginID());
					EM_DBHelper.getEMDBHelper().insert("GroupShareFile", data);
				}
				// The broadcast carries the file count and the room id.
				Intent intent = new Intent("com.calvivik.view.shareFileInfo");
				intent.putExtra("size", list.size());
				intent.putExtra("roomID", roomID);
				sendBroadcast(intent);
			} else if (packet instanceof ClientKeyIQ) {
				ClientKeyIQ iq = (ClientKeyIQ) packet;
				// Stores the client key under subPassWord.
				preferences.edit().putString("subPassWord", iq.getClientKey()).commit();
			} else if (packet instanceof AccountUsersIQ) {
				AccountUsersIQ userIQ = (AccountUsersIQ) packet;
				// Each reported user id gets its own QueryLoginIDByIDIQ; a send failure skips only
				// that id.
				Iterator<String> it = userIQ.getOnlineUserIDs().iterator();
				while (it.hasNext()) {
					QueryLoginIDByIDIQ iq = new QueryLoginIDByIDIQ(it.next());
					iq.setType(Type.GET);
					try {
						XmppConnection.getConnection().sendPacket(iq);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Runs on every connectivity change, but only when a connection object exists.
			XMPPTCPConnection smackConnection = XmppConnection.getConnection();
			if (smackConnection != null) {
				ConnectivityManager conManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conManager != null) {
					// If any network reports CONNECTED the connection is reconnected; if none
					// does, or there is no ConnectivityManager, it is closed.
					NetworkInfo[] allNetworkInfo = conManager.getAllNetworkInfo();
					for (int index = 0; index < allNetworkInfo.length; index++) {
						NetworkInfo.State state = allNetworkInfo[index].getState();

						if (NetworkInfo.State.CONNECTED == state) {
							XmppConnection.reconnect();
							return;
						}
					}
				}
				XmppConnection.closeConnection();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Shared preferences come from the application object rather than being opened here.
		preferences = EMobileApplication.mPref;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for the service's whole life and unregistered in onDestroy.
		registerReceiver(connectionReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts a sticky service, does nothing here, so no
		// login starts until a new start command arrives.
		if (intent == null)
			return Service.START_STICKY;

		// Start from a tapped notification: the same intent, with its loginid, type or room
		// extras, is forwarded to a chat screen chosen by type, or to LoginActivity when not
		// logged in.
		if (intent.getBooleanExtra("fromPush", false)) {
			if (isLogin) {
				switch (intent.getIntExtra("type", -1)) {
				case 0:
					intent.setClass(this, WeChatPersonActivity.class);
					break;
				case 1:
					intent.setClass(this, WeChatGroupActivity.class);
					break;
				case 2:
					intent.setClass(this, WeChatBroastCastActivity.class);
					break;
				default:
					break;
				}
			} else {
				intent.setClass(this, LoginActivity.class);
			}
			// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which
			// showWeiXinNotification already set on this intent.
			startActivity(intent);
			// Tapping any one notification cancels all recorded ones and forgets their ids.
			if (pushDatas != null && !pushDatas.isEmpty()) {
				NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

				for (Entry<String, Integer> item : pushDatas.entrySet()) {
					nm.cancel(item.getValue());
				}
				pushDatas.clear();
			}
			return super.onStartCommand(intent, flags, startId);
		}

		// A loginID extra means log in; its absence means log out.
		if (intent.getStringExtra("loginID") != null) {
			isLogin = true;
			// Login ids are lowercased, so "User1" and "user1" are one account here.
			loginID = org.apache.commons.lang3.StringUtils.lowerCase(intent.getStringExtra("loginID"));
			// Already logged in as this id: nothing more happens.
			if (XmppConnection.isLogin(loginID)) {
				return super.onStartCommand(intent, flags, startId);
			}

			password = intent.getStringExtra("password");
			// The lowercased id is saved under Constants.contactItem.id.
			preferences.edit().putString(Constants.contactItem.id, loginID).commit();

			// The old connection is closed on a background thread, and only afterwards does
			// onPostExecute, on the main thread, start the new login, so login begins after the
			// close has returned.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					XmppConnection.closeConnection();
					return null;
				}

				protected void onPostExecute(Void result) {
					loginEmessage(loginID, password);

					super.onPostExecute(result);
				};
			}.execute();

		} else {
			// Logout clears isLogin and closes the connection through closeConnectionWithThread.
			isLogin = false;
			Log.e("startcommond", "断开");
			XmppConnection.closeConnectionWithThread();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * synchronized keeps two callers from both seeing no live thread and starting two login
	 * threads. It returns at once if already connected or if a login thread is still running.
	 */
	private synchronized void loginEmessage(final String loginID, final String password) {
		XMPPTCPConnection con = XmppConnection.getConnection();
		if (con != null) {
			if (con.isConnected()) {
				return;
			}
		}

		if (thread != null) {
			if (thread.isAlive())
				return;
		}
		// Login runs off the main thread because connect and login block on the network.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loginXmpp(loginID, password);
			}
		});

		thread.start();
	}

	/**
	 * 登陆
	 */
	private void loginXmpp(String loginID, String password) {
		// Up to five attempts; success sets count to 5 to leave the loop. For example, failures on
		// attempts 1 and 2 and success on 3 log "times" as 1, 2, 5.
		int count = 0;
		while (count < 5) {
			try {
				// 获取链接实体
				XMPPConnection con = XmppConnection.getConnection();
				// 初始化asmack
				SmackAndroid.init(getApplicationContext());
				
				// The listener is attached before connect so packets arriving during login reach
				// it; the filter accepts BaseIq, Presence, Message and the listed IQ classes and
				// rejects the rest. It is added again on each attempt.
				con.addPacketListener(packetListener, new PacketFilter() {

					@Override
					public boolean accept(Packet packet) {
						if (packet instanceof BaseIq) {
							return true;
						} else if (packet instanceof org.jivesoftware.smack.packet.Presence) {
							return true;
						} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
							return true;
						} else if (packet instanceof GroupInfoIQ) {
							return true;
						} else if (packet instanceof AuthorityIQ) {
							return true;
						} else if (packet instanceof ShareFileInfoIQ) {
							return true;
						} else if (packet instanceof ClientKeyIQ) {
							return true;
						} else if (packet instanceof AccountUsersIQ) {
							return true;
						}
						return false;
					}
				});

				con.connect();

				// The connection listener is added only when connect actually connected.
				if (con.isConnected()) {// 链接成功,设置链接监听
					con.addConnectionListener(connectionListener);
				}
				con.login(loginID, password, "mobile");

				// Only an authenticated login runs the startup step in mHandler; a login that
				// returns without authenticating still ends the loop, with no retry.
				if (con.isAuthenticated()) {// 登陆成功
					mHandler.sendEmptyMessage(1);
				}

				count = 5;
			} catch (XMPPException e) {
				count++;
				e.printStackTrace();
				Log.e("xmpplogin", e.getMessage());
				// After an XMPP error the connection is closed and the next attempt follows after
				// one second; other exceptions wait one second but leave the connection as it is.
				XmppConnection.closeConnectionWithThread();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				count++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();

			}
			Log.e("times", "" + count);
		}
	}

	/**
	 * 解析消息记录
	 */
	@SuppressWarnings("unused")
	private void filterHtml(String url, String fromID, String dateString, Handler handler, int type,
			String fromLoginID, String toLoginID, String loginType, String fromName) {
		// The chat currently open; comparing it with fromID gives the flag passed to each
		// recent-contact update.
		String currentChatID = EMobileApplication.mApplication.getChatToLoginId();
		// Ensures one notification per message: whichever image, text or voice part comes first
		// produces it.
		boolean isFirst = true;
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(url));
			boolean isFinsh = false;
			// Collects span texts, joined by newlines, into the single text row written at the
			// closing TextFlow tag.
			StringBuffer sb = null;
			// Stops at the closing TextFlow tag; rows reach the handler with image and voice rows
			// in document order and the text row last.
			while (!isFinsh) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {

					// Each image becomes one row with content_type "1" and updates the
					// recent-contact entry with a fixed image label.
					if (parser.getName().equals("img")) {
						SQLTransaction.getInstance().inserOrUpdateRecentContact(fromID, loginType, "[图片]",
								fromID.equals(currentChatID), fromName, dateString, toLoginID);
						if (isFirst) {
							isFirst = !isFirst;
							showWeiXinNotification("[图片]", fromID, loginType);
						}

						// 解析后续信息
						Map<String, String> _data = new HashMap<String, String>();
						_data.put("content_type", "1");
						_data.put("create_type", "0");
						_data.put("contact_id", fromID);
						_data.put("receive_login_id", toLoginID);
						_data.put("from_login_id", fromLoginID);
						_data.put("create_date", dateString);
						String s = parser.getAttributeValue("", "source");
						// The stored path keeps only the part of source after its last backslash:
						// source "dir\pic.png" gives "pic.png", and a source without a backslash
						// is used whole since lastIndexOf returns -1.
						_data.put("content", Environment.getExternalStorageDirectory()
								+ "/Android/data/com.calvivik.view/receive/"
								+ s.substring(s.lastIndexOf("\\") + 1));
						data.add(_data);
					} else if (parser.getName().equals("span")) {
						// Blank spans add nothing and raise no notification.
						String content = parser.nextText();
						if (content.trim().length() > 0) {
							// The notification shows the text after getExpressionToString, while
							// the stored row keeps the raw text.
							StringBuffer sbf = FaceConversionUtil.getInstace().getExpressionToString(content);
							if (sb == null) {
								sb = new StringBuffer();
								sb.append(content);
							} else {
								sb.append("\n" + content);
							}
							if (isFirst) {
								isFirst = !isFirst;
								showWeiXinNotification(sbf.toString(), fromID, loginType);
							}
						}
					} else if (parser.getName().equals("voice")) {
						// Voice is handled like an image but with content_type "2".
						SQLTransaction.getInstance().inserOrUpdateRecentContact(fromID, loginType, "[语音]",
								fromID.equals(currentChatID), fromName, dateString, toLoginID);
						if (isFirst) {
							isFirst = !isFirst;
							showWeiXinNotification("[语音]", fromID, loginType);
						}
						Map<String, String> _data = new HashMap<String, String>();
						_data.put("content_type", "2");
						_data.put("from_login_id", fromLoginID);
						_data.put("create_type", "0");
						_data.put("contact_id", fromID);
						_data.put("receive_login_id", toLoginID);
						_data.put("from_login_id", fromLoginID);
						_data.put("create_date", dateString);

						String s = parser.getAttributeValue("", "source");
						_data.put("content", Environment.getExternalStorageDirectory()
								+ "/Android/data/com.calvivik.view/receive/"
								+ s.substring(s.lastIndexOf("\\") + 1));
						data.add(_data);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("TextFlow")) {
						// With no span text no text row is added, and the recent-contact entry
						// keeps the label of the last image or voice.
						if (sb != null) {
							SQLTransaction.getInstance().inserOrUpdateRecentContact(fromID, loginType,
									FaceConversionUtil.getInstace().getExpressionToString(sb.toString()).toString(),
									fromID.equals(currentChatID), fromName, dateString, toLoginID);
							Map<String, String> _data = new HashMap<String, String>();
							_data.put("content_type", "0");
							_data.put("create_type", "0");
							_data.put("contact_id", fromID);
							_data.put("receive_login_id", toLoginID);
							_data.put("from_login_id", fromLoginID);
							_data.put("create_date", dateString);
							_data.put("content", sb.toString());
							data.add(_data);
						}
						// The list is posted even when empty; mHandler then stores nothing and
						// sends no broadcast.
						if (handler != null) {
							Message msg = new Message();
							msg.what = type;
							msg.obj = data;
							handler.sendMessage(msg);
						}
						isFinsh = true;
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析位置消息
	 */
	public void parserAmapPosition(String url, String fromID, String dateString, Handler handler, int type,
			String fromLoginID, String toLoginID, String loginType, String fromName) {

		// Builds a single location row with content_type "3": address becomes content and latLon
		// becomes content_big_img.
		String currentChatID = EMobileApplication.mApplication.getChatToLoginId();

		Map<String, String> _data = new HashMap<String, String>();
		_data.put("content_type", "3");
		_data.put("from_login_id", fromLoginID);
		_data.put("create_type", "0");
		_data.put("contact_id", fromID);
		_data.put("receive_login_id", toLoginID);
		_data.put("create_date", dateString);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(url));
			boolean isFinsh = false;
			while (!isFinsh) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("address")) {
						String s = parser.nextText();
						_data.put("content", s);
					} else if (parser.getName().equals("latLon")) {
						String s = parser.nextText();
						_data.put("content_big_img", s);
					}
				} else {
					if (eventType == XmlPullParser.END_TAG) {
						// At the closing Map tag the recent contact is updated, a notification
						// shown and the one-row list posted; a missing address or latLon leaves
						// that key absent from the row.
						if (parser.getName().equals("Map")) {
							SQLTransaction.getInstance().inserOrUpdateRecentContact(fromID, loginType, "[位置]",
									fromID.equals(currentChatID), fromName, dateString, toLoginID);

							showWeiXinNotification("[位置]", fromID, loginType);

							if (handler != null) {
								Message msg = new Message();
								msg.what = type;
								ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
								data.add(_data);
								msg.obj = data;
								handler.sendMessage(msg);
							}
							isFinsh = true;
						}
					}
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void parserDocument(String url, String fromID, String dateString, Handler handler, int type,
			String fromLoginID, String toLoginID, String loginType, String fromName) {
		String currentChatID = EMobileApplication.mApplication.getChatToLoginId();

		Map<String, String> _data = new HashMap<String, String>();
		// Works like parserAmapPosition but for documents: content_type "4", docName into content
		// and docId into content_big_img, finished at the closing Doc tag.
		_data.put("content_type", "4");
		_data.put("from_login_id", fromLoginID);
		_data.put("create_type", "0");
		_data.put("contact_id", fromID);
		_data.put("receive_login_id", toLoginID);
		_data.put("create_date", dateString);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(url));
			boolean isFinsh = false;
			while (!isFinsh) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("docName")) {
						String s = parser.nextText();
						_data.put("content", s);
					} else if (parser.getName().equals("docId")) {
						String s = parser.nextText();
						_data.put("content_big_img", s);
					}
				} else {
					if (eventType == XmlPullParser.END_TAG) {
						if (parser.getName().equals("Doc")) {
							SQLTransaction.getInstance().inserOrUpdateRecentContact(fromID, loginType, "[文档]",
									fromID.equals(currentChatID), fromName, dateString, toLoginID);

							showWeiXinNotification("[文档]", fromID, loginType);

							if (handler != null) {
								Message msg = new Message();
								msg.what = type;
								ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
								data.add(_data);
								msg.obj = data;
								handler.sendMessage(msg);
							}
							isFinsh = true;
						}
					}
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示标题最新信息
	 */
	private void showWeiXinNotification(String message, String fromID, String type) {
		// Three gates, each of which suppresses the notification: the global isSendNotify flag, a
		// per-contact "notice" + fromID preference and the "noticeAll" preference; both
		// preferences default to true.
		if (!MessageService.isSendNotify)
			return;

		if (!MessageService.this.preferences.getBoolean("notice" + fromID, true))
			return;
		if (!MessageService.this.preferences.getBoolean("noticeAll", true))
			return;

		// 获取系统通知管理器对象
		NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		if(Build.VERSION.SDK_INT>=17){
			notification.icon = R.drawable.notify;
		}
		
		// The tap intent targets this service with fromPush set and carries what onStartCommand
		// needs to open the chat: type 0 with loginid, type 1 with the room as a ChatGroupBean,
		// type 2 for notices.
		Intent intent = new Intent();
		if ("0".equals(type)) {
			Map<String, String> itemValues = SQLTransaction.getInstance().queryPersonByLoginID(fromID);
			intent.putExtra("loginid", fromID);
			intent.putExtra("type", 0);
			notification.tickerText = (itemValues != null ? itemValues.get("Name") : fromID) + getString(R.string.get_one_message);
		} else if ("1".equals(type)) {
			// The room bean is rebuilt from the stored ChatGroup row for fromID.
			Map<String, String> groupValues = SQLTransaction.getInstance().queryGroupByGroupID(fromID);
			intent.putExtra("type", 1);
			ChatGroupBean bean = new ChatGroupBean();
			bean.setGroupId(groupValues.get("_id"));
			bean.setGroupName(groupValues.get("group_name"));
			bean.setSubject(groupValues.get("subject"));
			bean.setJointime(groupValues.get("join_time"));
			bean.setType(groupValues.get("group_type"));
			intent.putExtra("room", bean);
			notification.tickerText = groupValues.get("subject") + getResources().getString(R.string.get_one_message);
		} else if ("2".equals(type)) {
			notification.tickerText = getResources().getString(R.string.get_one_broadcast);
			intent.putExtra("type", 2);
		}
		intent.putExtra("fromPush", true);
		intent.setClass(this, MessageService.class);
		// FLAG_ACTIVITY_NEW_TASK is what lets onStartCommand start an activity from this service
		// with the same intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The current time in milliseconds, truncated to int, serves as both notification id and
		// PendingIntent request code. Distinct request codes keep separate PendingIntents, so
		// under FLAG_UPDATE_CURRENT each notification keeps its own extras instead of overwriting
		// earlier ones.
		int notificationID = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getService(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Recorded so a later tap can cancel this notification along with the others.
		pushDatas.put(String.valueOf(notificationID), notificationID);

		NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		// Notification.Builder.build() exists from API 16; older versions use getNotification()
		// with the same icon, text, auto-cancel, tap intent and default sound, vibration and
		// lights.
		if(Build.VERSION.SDK_INT>=16){
			Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
				    .setSmallIcon(R.drawable.icon)
					.setTicker(message)
				    .setContentTitle("E-Mobile")
				    .setContentText(message)
				    .setAutoCancel(true)
				    .setContentIntent(pendingIntent)
				    .setDefaults(Notification.DEFAULT_ALL);
			
			manager.notify(notificationID, mBuilder.build());		
	    }else{
	    	Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
	    	mBuilder.setSmallIcon(R.drawable.icon);
	    	mBuilder.setTicker(message);
			mBuilder.setContentTitle("E-Mobile");
			mBuilder.setContentText(message);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			manager.notify(notificationID, mBuilder.getNotification());
	    }
	}
}
