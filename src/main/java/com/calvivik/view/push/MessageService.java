/*
 * Runs the app's XMPP session through Smack and reports it to the RongIM client and event bus.
 * start() closes any old connection, then loginEmessage() starts a thread whose loginXmpp()
 * connects, registers packetListener and connectionListener, and logs in with up to five attempts.
 * connectionListener turns Smack connection events into RongIM ConnectionStatus updates, and
 * packetListener receives every packet: credential failures, IQ results, presence, discussion
 * notices and chat messages. Chat bodies are JSON; resetXmpp2RYMsg and setJson2Content turn them
 * into RongIM Message objects, initMsgData persists them, and the result goes to the listener
 * given to setOnReciveMessageListener. Work that needs the handler's thread is queued to mHandler
 * under what codes 1 to 5, and both setters are used without null checks on the login and receive
 * paths, so they should be called before start().
 */
package com.calvivik.view.push;

import static com.calvivik.view.EMobileApplication.mApplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.rongmessage.CancelCloudShareMessage;
import com.calvivik.view.rongmessage.ClearUnReadCountMessage;
import com.calvivik.view.rongmessage.CommonNotifyMsg;
import com.calvivik.view.rongmessage.CommonTypeMessage;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.rongmessage.MsgStatusTagMessage;
import com.calvivik.view.rongmessage.QuiteDiscussionMsg;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.rongmessage.ShakeMessage;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.rongmessage.SystemMessage;
import com.calvivik.view.rongmessage.VoteInfomationNotifyMessage;
import com.calvivik.view.rongmessage.VoteMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.MessageDatabaseManager.OnReceiveMessageListener;
import com.calvivik.view.sqlite.RongIM_DBHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ActivityUtil.ConnectCallBack;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.NewRichContentMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event.OnPCLoginMessageEvent;
import io.rong.imkit.model.Event.OnReceiveMessageLeftEvent;
import io.rong.imkit.model.Event.QuitDiscussionEvent;
import io.rong.imkit.model.Event.refreshGroupIconEvent;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

    /**
     * Created on the first getInstance() call; every caller shares this one object, its handler,
     * its listeners and the login thread reference.
     */
    private static MessageService instance;
    /**
     * Gets onSuccess with the "id|ryudid" user id when login completes, or onFail with
     * RC_CONN_NOT_AUTHRORIZED after an XMPPException. start() checks it for null, but loginXmpp
     * and handler case 1 call it directly.
     */
    private ConnectCallBack connectCallBack;
    /**
     * Worker running loginXmpp. start() and loginEmessage() start no second login while it is
     * alive, and destoryLoginThread() only drops the reference without stopping it.
     */
    private Thread thread;
    /**
     * Gets every converted chat message and its pending count at the end of packetListener,
     * including control messages, and is called there without a null check.
     */
    private OnReceiveMessageListener receiverListener;
    /**
     * Set to true by handler case 1 after a successful login; nothing in this class sets it back
     * to false.
     */
    private boolean hasConnectedOnce;

    static {
        // Loading the Smack reconnection manager by name runs its static initializer when this
        // class loads, before any connection is created here; a failure is only logged.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the server-reported count of messages still pending, or -1 if absent.
     */
    private int requestMessageLeft(org.jivesoftware.smack.packet.Message message) {
        // Starts at -1 so that a missing count reads as absent. If the packet has no urn:xmpp:time
        // extension, the cast value is null and the getValue call throws; the catch keeps -1.
        // Example: left="3" returns 3, while left="x" fails parseInt and returns -1.
        int times = -1;
        try {
            DefaultPacketExtension extension = (DefaultPacketExtension) message
                    .getExtension("time", "urn:xmpp:time");

            String left = extension.getValue("left");
            if (StringUtil.isNotEmpty(left)) {
                times = Integer.parseInt(left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return times;
    }

    public void setHasConnectedOnce(boolean hasConnectedOnce) {
        this.hasConnectedOnce = hasConnectedOnce;
    }

    public boolean hasConnectedOnce() {
        return hasConnectedOnce;
    }

    /**
     * Creates the singleton on first use without locking; later calls return the same object, so
     * anything set through the setters stays for the life of the process.
     */
    public static MessageService getInstance() {
        if (instance == null) {
            instance = new MessageService();
        }
        return instance;
    }

    /**
     * Only clears the reference: a running login keeps going, but the thread checks in start() and
     * loginEmessage() then see no thread and may start another. Handler case 5 calls this before a
     * new token is requested.
     */
    public void destoryLoginThread() {
        try {
            if (thread != null) {
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(String username, String password) {
        Log.e("??????", "start()");
        // Already connected and logged in as this user: success is reported at once with the
        // "id|ryudid" id (id 42 and ryudid abc give "42|abc") and no new connection is made.
        if (XmppConnection.isConnected() && XmppConnection.isLogin(username)) {
            if (connectCallBack != null) {
                connectCallBack.onSuccess(Constants.contactItem.id
                        + "|"
                        + EMobileApplication.mPref.getString("ryudid", ""));
            }
        } else {
            // A login starts only when both credentials are non-null and no login thread is alive;
            // otherwise the call does nothing.
            if (username != null && password != null && (thread == null || !thread.isAlive())) {
                Log.e("?????", "AsyncTask()");
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        // The old connection is closed off the main thread, and onPostExecute then
                        // calls loginEmessage on the main thread, so the close finishes before the
                        // new login begins.
                        XmppConnection.closeConnection();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        loginEmessage(username, password);
                        super.onPostExecute(result);
                    }

                }.execute();
            }
        }
    }

    /**
     * Synchronized so two callers cannot both pass the checks below and start two login threads.
     * It returns early when the current connection is already connected or a login thread is still
     * alive.
     */
    private synchronized void loginEmessage(final String username, final String password) {
        XMPPTCPConnection conn = XmppConnection.getConnection();
        if (conn != null && conn.isConnected()) {
            return;
        }
        if (thread != null && thread.isAlive()) {
            return;
        }
        final String loginID = username;
        // CONNECTING goes to the RongIM status listener and the event bus before the thread
        // starts, so listeners see the connecting state during the attempts.
        RongIMClient.getInstance().mStatusListener
                .onStatusChange(ConnectionStatus.CONNECTING);
        RongContext.getInstance().getEventBus()
                .post(ConnectionStatus.CONNECTING);
        // The login runs on its own thread because connect() and login() block on the network.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                loginXmpp(loginID, password);
            }
        });
        thread.start();
    }

    /**
     * Makes up to five attempts. times counts failed attempts and flag records that login()
     * returned without throwing. Returns true only when the connection is authenticated, after
     * posting handler message 1.
     */
    private boolean loginXmpp(String username, String password) {
        int times = 0;
        int flag = 0;
        while (times < 5) {
            // Checked before every attempt, so a logout during the retries stops the loop:
            // isLoginOut true or hasLogined false returns false without changing the connection
            // status.
            if (EMobileApplication.mPref.getBoolean("isLoginOut", false) || !EMobileApplication.mPref.getBoolean("hasLogined", false)) {
                return false;
            }
            try {

                final XMPPTCPConnection connection = XmppConnection.getConnection();

                // SmackAndroidInject is called just before and just after SmackAndroid.init on
                // every attempt, so its hooks run around the library's Android setup.
                SmackAndroidInject.getInstance().injectBeforeInit();

                SmackAndroid smackAndroid = SmackAndroid.init(EMobileApplication.mApplication.
                        getApplicationContext());

                SmackAndroidInject.getInstance().injectAfterInit(smackAndroid,
                        EMobileApplication.mApplication.getApplicationContext());

                // The packet listener is registered before connect() with a filter that accepts
                // every packet, so packets sent right after connecting or logging in also reach
                // packetListener, which does all the routing.
                connection.addPacketListener(packetListener,
                        new PacketFilter() {

                            @Override
                            public boolean accept(Packet packet) {
                                return true;
                            }
                        });
                connection.connect();
                // The connection listener is attached only after connect() reports a live
                // connection.
                if (connection.isConnected()) {
                    connection.addConnectionListener(connectionListener);
                }
                // Logs in with the fixed resource "mobile"; packetListener tells this account's PC
                // session apart by the "/pc" resource in presence packets.
                connection.login(username, password, "mobile");
                // Setting times to 5 ends the loop even if the connection turns out not to be
                // authenticated, and flag = 1 stops the DISCONNECTED broadcast after the loop.
                times = 5;
                flag = 1;
                if (connection.isAuthenticated()) {
                    mHandler.sendEmptyMessage(1);
                    return true;
                }
            } catch (XMPPException e) {
                // An XMPPException counts as one failed attempt. The callback is told the
                // connection is not authorized, the connection is closed, and the thread waits one
                // second before the next try.
                times++;
                e.printStackTrace();
                connectCallBack.onFail(ErrorCode.RC_CONN_NOT_AUTHRORIZED);
                Log.e("xmpplogin", e.getMessage());
                XmppConnection.closeConnectionWithThread();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // Unlike other XMPP errors, a SASL not-authorized error ends the retries at once,
                // because further attempts would use the same credentials.
                if (e.getMessage() != null && e.getMessage().contains("SASLError using PLAIN: not-authorized")) {
                    // the cached credentials were rejected: drop them and request a new token
                    String cachePwd = EMobileApplication.mPref.getString("ryudid", "");
                    if (StringUtil.isNotEmpty(cachePwd)) {
                        EMobileApplication.mPref.edit().putString(cachePwd, "").commit();
                    }
                    // Message 5 is handled on the handler's thread, where it posts CONNECTING and
                    // asks MainActivity for a new token.
                    mHandler.sendEmptyMessage(5);
                    return false;
                }
            } catch (Exception e) {
                // Any other exception also counts as one attempt and waits one second, but does
                // not call connectCallBack. Five such failures in a row add up to about five
                // seconds of sleeping before giving up.
                times++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            Log.e("times", times + "");
        }
        try {
            // DISCONNECTED is broadcast only when no attempt got through login() and the
            // connection is down. A loop that was stopped by logout or by a SASL failure returns
            // earlier and never gets here.
            if (flag == 0 && !XmppConnection.getConnection().isConnected()) {
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(ConnectionStatus.DISCONNECTED);
                RongContext.getInstance().getEventBus()
                        .post(ConnectionStatus.DISCONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Each handled Smack connection event becomes a RongIM ConnectionStatus, sent both to
     * mStatusListener and to the event bus. OnPCLoginMessageEvent("false") resets the PC-login
     * state when the link is lost.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void connectionClosed() {
            Log.e("xmpp", "来自连接监听,conn正常关闭！");
            // A clean close detaches both listeners from the connection, so the next loginXmpp
            // registers them again.
            XmppConnection.getConnection().removePacketListener(packetListener);
            XmppConnection.getConnection().removeConnectionListener(this);
            // The broadcast is skipped when the status is already DISCONNECTED, so listeners are
            // not told twice.
            if (RongIMClient.getInstance().getCurrentConnectionStatus() != ConnectionStatus.DISCONNECTED) {
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(ConnectionStatus.DISCONNECTED);
                RongContext.getInstance().getEventBus()
                        .post(ConnectionStatus.DISCONNECTED);
                RongContext.getInstance().getEventBus()
                        .post(new OnPCLoginMessageEvent("false"));
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.e("xmpp", "非正常关闭异常:" + e.getMessage());
            // A message containing "conflict" means the same account took over the stream
            // elsewhere: the connection is closed and KICKED_OFFLINE_BY_OTHER_CLIENT is reported.
            // A null message or a timeout is reported as DISCONNECTED. Any other error changes no
            // status here.
            if (e.getMessage() != null && e.getMessage().contains("conflict")) {
                XmppConnection.closeConnectionWithThread();
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                RongContext.getInstance().getEventBus()
                        .post(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);

                RongContext.getInstance().getEventBus()
                        .post(new OnPCLoginMessageEvent("false"));
            } else if (e.getMessage() == null || e.getMessage().contains("Connection timed out")) {
                Log.e("xmpp", " 连接超时:" + e.getMessage());
                if (RongIMClient.getInstance().getCurrentConnectionStatus() != ConnectionStatus.DISCONNECTED) {
                    RongIMClient.getInstance().mStatusListener
                            .onStatusChange(ConnectionStatus.DISCONNECTED);
                    RongContext.getInstance().getEventBus()
                            .post(ConnectionStatus.DISCONNECTED);
                    RongContext.getInstance().getEventBus()
                            .post(new OnPCLoginMessageEvent("false"));
                }
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.e("xmpp", "来自连接监听,conn重连中..." + seconds);
            // Compared with RongIM's current status, so repeated reconnect countdowns send
            // CONNECTING only once.
            if (ConnectionStatus.CONNECTING != RongIM
                    .getInstance().getCurrentConnectionStatus()) {
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(ConnectionStatus.CONNECTING);
                RongContext.getInstance().getEventBus()
                        .post(ConnectionStatus.CONNECTING);
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.e("xmpp", "来自连接监听,conn失败：" + e.getMessage());

            // Only the PC-login event is posted here; the connection status is left unchanged.
            if (RongIMClient.getInstance().getCurrentConnectionStatus() != ConnectionStatus.DISCONNECTED) {
                RongContext.getInstance().getEventBus()
                        .post(new OnPCLoginMessageEvent("false"));
            }
        }

        @Override
        public void reconnectionSuccessful() {
            Log.e("xmpp", "来自连接监听,conn重连成功");
            try {
                // After a reconnect, an available presence with priority 1 marks this session
                // online again. A failed send is only logged, and CONNECTED is still reported.
                Presence presence = new Presence(Presence.Type.available);
                presence.setPriority(1);
                XmppConnection.getConnection().sendPacket(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RongIMClient.getInstance().mStatusListener
                    .onStatusChange(ConnectionStatus.CONNECTED);
            RongContext.getInstance().getEventBus()
                    .post(ConnectionStatus.CONNECTED);
        }

        @Override
        public void connected(XMPPConnection connection) {
            Log.e("xmpp", "connected");
            try {

                Presence presence = new Presence(Presence.Type.available);
                presence.setPriority(1);
                connection.sendPacket(presence);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("xmpp connected", e.getMessage());
            }
            // connected fires once the socket is open, which can be before login. CONNECTED is
            // reported here only if the connection is also authenticated; otherwise
            // authenticated() reports it later.
            if (XmppConnection.getConnection().isConnected() && XmppConnection.getConnection().isAuthenticated()) {
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(ConnectionStatus.CONNECTED);
                RongContext.getInstance().getEventBus()
                        .post(ConnectionStatus.CONNECTED);
            }

        }

        @Override
        public void authenticated(XMPPConnection connection) {
            Log.e("xmpp", "authenticated");
            RongIMClient.getInstance().mStatusListener
                    .onStatusChange(ConnectionStatus.CONNECTED);
            RongContext.getInstance().getEventBus()
                    .post(ConnectionStatus.CONNECTED);
        }

    };

    /**
     * Handles every packet from the server, in this order: the SASL failure text, IQ results,
     * non-message packets such as presence, headline messages, then chat messages. Only chat
     * packets that get past the early returns reach the acknowledgement at the end.
     */
    protected final PacketListener packetListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) throws SmackException.NotConnectedException {
            try {
                // The SASL failure is recognized by comparing the packet's whole serialized XML
                // with one exact string, so any difference in whitespace or attribute order does
                // not match.
                if ("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>".equals(packet.toString())) {
                    String cacheKey = EMobileApplication.mPref.getString("ryudid", "");
                    if (StringUtil.isNotEmpty(cacheKey)) {
                        EMobileApplication.mPref.edit().putString(cacheKey, "").commit();
                    }
                    mHandler.sendEmptyMessage(5);
                    return;
                } else if (packet != null && packet instanceof IQ) {
                    try {
                        IQ iq = (IQ) packet;
                        // Only RESULT IQs are forwarded; other IQ types are dropped. The closing
                        // query tag is removed from the child element, which is then parsed as a
                        // JSONArray if it mentions onlineUsers or offlineUsers, and as a
                        // JSONObject otherwise. A JSONException drops the packet.
                        if (IQ.Type.RESULT.equals(iq.getType())) {
                            Message msg = new Message();
                            msg.what = 2;
                            if (iq.getChildElementXML() != null) {
                                String jsonregulstString = iq.getChildElementXML().toString()
                                        .replace("</query>", "");
                                if (jsonregulstString.contains("onlineUsers") || jsonregulstString.contains("offlineUsers")) {
                                    msg.obj = new JSONArray(jsonregulstString);
                                } else {
                                    msg.obj = new JSONObject(jsonregulstString);
                                }
                            }
                            // Handler case 2 passes the whole android Message, with the packet id
                            // under messageId, to XmppClient.operationMessageCallBackList.
                            Bundle bundle = new Bundle();
                            bundle.putString("messageId", packet.getPacketID());
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (packet == null || !(packet instanceof org.jivesoftware.smack.packet.Message) || packet.getPacketID() == null) {

                    // Reached by non-message packets and by messages without a packet id. Only
                    // Presence is processed, and every path here returns without an
                    // acknowledgement.
                    if (packet != null && packet instanceof Presence) {

                        Presence presence = (Presence) packet;

                        Presence.Type type = presence.getType();
                        String from = presence.getFrom();
                        SharedPreferences mPref = EMobileApplication.mPref;
                        // ryudid is lowercased before it is looked for in the sender JID, and the
                        // match also needs the "/pc" resource, so only this same account's PC
                        // session is recognized.
                        String ryUdid = mPref.getString("ryudid", "").toLowerCase();
                        // presence of the same account logged in on the PC client
                        if (StringUtil.isNotEmpty(from) && Constants.contactItem != null && from.contains(Constants.contactItem.id + "|" + ryUdid) && from.contains("/pc")) {
                            // PC offline sets pushStatus to "1", which lets packetListener raise
                            // notifications again. PC online takes pushStatus from the push_Status
                            // object file, or "0" if that is empty or unreadable, and "0"
                            // suppresses notifications further down.
                            if (Presence.Type.unavailable == type) {
                                RongContext.getInstance().getEventBus()
                                        .post(new OnPCLoginMessageEvent("false"));
                                EMobileApplication.mPref.edit().putString("pushStatus", "1").commit();
                            } else if (Presence.Type.available == type) {
                                String open = "";
                                try {
                                    open = (String) ObjectToFile.readObject("push_Status");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (StringUtil.isEmpty(open)) {
                                    EMobileApplication.mPref.edit().putString("pushStatus", "0").commit();
                                } else {
                                    EMobileApplication.mPref.edit().putString("pushStatus", open).commit();
                                }
                                RongContext.getInstance().getEventBus()
                                        .post(new OnPCLoginMessageEvent("true"));
                            }
                        } else {
                            // Other presence matters only while a ConversationActivity is in front
                            // and the sender JID starts with that activity's conversation id in
                            // lower case. Then the JSON status listing onlineUsers or offlineUsers
                            // goes to ActivityUtil.initOnlineStatusData.
                            Activity currActivity = AppClose.getInstance().getCurrActivity();
                            if (currActivity != null && (currActivity instanceof ConversationActivity)) {
                                String currentConversationId = ((ConversationActivity) currActivity).currentConversationId;
                                if (StringUtil.isNotEmpty(currentConversationId) && from.startsWith(currentConversationId.toLowerCase())) {
                                    String status = presence.getStatus();
                                    if (Presence.Type.unavailable == type) {
                                        if (StringUtil.isNotEmpty(status) && status.contains("offlineUsers")) {
                                            JSONArray jsonArray = new JSONArray(status);
                                            ActivityUtil.initOnlineStatusData(jsonArray);
                                        }
                                    } else if (Presence.Type.available == type) {
                                        if (StringUtil.isNotEmpty(status) && status.contains("onlineUsers")) {
                                            JSONArray jsonArray = new JSONArray(status);
                                            ActivityUtil.initOnlineStatusData(jsonArray);
                                        }
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                    return;
                }
                // Headline messages update the stored send time of the message named by their
                // extra.msg_id, and the packet goes to the XmppClient callbacks through handler
                // case 2. They return before the acknowledgement.
                if (org.jivesoftware.smack.packet.Message.Type.headline.equals(((org.jivesoftware.smack.packet.Message) packet).getType())) {
                    try {
                        updateMessageSendSuccessTime((org.jivesoftware.smack.packet.Message) packet);
                        Message msg = new Message();
                        msg.obj = packet;
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("messageId", packet.getPacketID());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("headline", e.toString());
                    }
                    return;
                } else if (!org.jivesoftware.smack.packet.Message.Type.chat.equals(((org.jivesoftware.smack.packet.Message) packet).getType())) {
                    // Message types other than headline and chat are ignored and not acknowledged.
                    return;
                }

                // A chat packet without a body skips all processing but still reaches the
                // acknowledgement below.
                if (((org.jivesoftware.smack.packet.Message) packet).getBody() != null) {
                    try {
                        // needPush decides whether a notification or sound may follow. dizNtfFlag
                        // marks that this user was removed from a discussion, so the message is
                        // not persisted. fakeId holds the discussion notice code.
                        String fakeId = null;
                        boolean needPush = true;
                        boolean dizNtfFlag = false;
                        JSONObject json = new JSONObject(((org.jivesoftware.smack.packet.Message) packet).getBody());
                        String objectName = ActivityUtil.getDataFromJson(json, "objectName");

                        // Discussion notices update local discussion data and never raise a
                        // notification. Notices from @auxiliaryservice skip these updates. The
                        // discussion id is the part of the sender JID after the first "/", and the
                        // JSON extension field is the operand for each code.
                        if (true == "RC:DizNtf".equals(objectName)) {
                            needPush = false;
                            if (!((org.jivesoftware.smack.packet.Message) packet).getFrom().contains(
                                    "@auxiliaryservice")) {
                                fakeId = ActivityUtil.getDataFromJson(json, "type");
                                String targetUId = ActivityUtil.getStringFromArray(
                                        ((org.jivesoftware.smack.packet.Message) packet).getFrom().split("/"), 1);

                                String operator = ActivityUtil.getDataFromJson(json,
                                        "extension");
                                // Code 1 adds members. For a discussion already known locally,
                                // each comma-separated id is normalized and added, so "a,b" adds
                                // two members. For an unknown discussion, the conversation and
                                // discussion rows are created from the JSON.
                                if ("1".equals(fakeId)) {
                                    if (MessageDatabaseManager.getInstance()
                                            .searchConversationByTargetId(targetUId)) {
                                        List<String> members = new ArrayList<String>();
                                        if (operator.contains(",")) {
                                            String[] ids = operator.split(",");
                                            for (int i = 0; i < ids.length; i++) {
                                                members.add(ActivityUtil.getRYUserId(ids[i]));
                                            }
                                        } else {
                                            members.add(ActivityUtil.getRYUserId(operator));
                                        }
                                        MessageDatabaseManager.getInstance().addGroupMember(
                                                targetUId, members);
                                    } else {
                                        String creater = ActivityUtil.getDataFromJson(json,
                                                "operator");
                                        if (creater.contains(Constants.contactItem.id
                                                + "|")) {
                                            MessageDatabaseManager.getInstance()
                                                    .insertConversationAndDiscussionTable(json, targetUId);
                                        } else {
                                            MessageDatabaseManager.getInstance()
                                                    .insertConversationAndDiscussionTable(json, targetUId);
                                        }
                                    }

                                } else if ("2".equals(fakeId)) {
                                    // Code 2 removes the member named in extension from the local
                                    // member list.
                                    MessageDatabaseManager.getInstance().deleteGroupMember(
                                            targetUId, ActivityUtil.getRYUserId(operator));
                                } else if ("3".equals(fakeId)) {
                                    // Code 3 renames the discussion: extension is the new title,
                                    // written to the local tables and to RongIM's discussion info
                                    // cache. A cache failure is only logged.
                                    MessageDatabaseManager.getInstance()
                                            .setGroupAndConversationTitle(operator, targetUId);
                                    try {
                                        RongUserInfoManager.getInstance().setDiscussionInfo(
                                                new Discussion(targetUId, operator));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if ("4".equals(fakeId)) {
                                    // Code 4 removes a member. When the removed id equals this
                                    // user's "id|ryudid", the conversation is deleted,
                                    // QuitDiscussionEvent is posted and dizNtfFlag stops the
                                    // notice from being persisted. Otherwise only that member is
                                    // removed.
                                    String kickOperator = ActivityUtil.getRYUserId(operator);
                                    String flag = Constants.contactItem.id + "|"
                                            + EMobileApplication.mPref.getString("ryudid", "");

                                    if (flag.equals(kickOperator)) {
                                        // the current user was removed from the discussion
                                        MessageDatabaseManager.getInstance()
                                                .removeConversation(Conversation.ConversationType.DISCUSSION, targetUId);
                                        try {
                                            RongContext.getInstance().getEventBus()
                                                    .post(new QuitDiscussionEvent(targetUId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dizNtfFlag = true;
                                    } else {
                                        MessageDatabaseManager.getInstance()
                                                .deleteGroupMember(targetUId, kickOperator);
                                    }
                                } else if (("6").equals(fakeId)) {

                                    // Code 6 sets the discussion admin. Any "@host" part is cut
                                    // off first, so "12|ab@server" becomes "12|ab" before
                                    // getRYUserId normalizes it.
                                    try {
                                        String tempAdminId = operator;
                                        if (operator.contains("@")) {
                                            tempAdminId = operator.substring(0, operator.indexOf("@"));
                                        }
                                        MessageDatabaseManager.getInstance().updateGroupAdminById(
                                                targetUId, ActivityUtil.getRYUserId(tempAdminId));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (("7").equals(fakeId)) {
                                    // Code 7 records an icon value. The discussion_icon file holds
                                    // a list of single-entry maps from discussion id to value; the
                                    // matching entry is overwritten or a new one is added, and the
                                    // file is rewritten. refreshGroupIconEvent is posted even if
                                    // the file update threw.
                                    try {

                                        List<Map<String, String>> discussionListIconList =
                                                (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                                        if (discussionListIconList != null) {
                                            boolean flag = false;
                                            for (Map<String, String> iconMap : discussionListIconList) {
                                                if (iconMap.containsKey(targetUId)) {
                                                    flag = true;
                                                    iconMap.put(targetUId, operator);
                                                    ObjectToFile.writeObject(discussionListIconList, "discussion_icon");
                                                    break;
                                                }
                                            }
                                            if (!flag) {
                                                Map<String, String> iconMap = new HashMap<>();
                                                iconMap.put(targetUId, operator);
                                                discussionListIconList.add(iconMap);
                                                ObjectToFile.writeObject(discussionListIconList, "discussion_icon");
                                            }
                                        } else {
                                            List<Map<String, String>> tempList = new ArrayList<>();
                                            Map<String, String> iconMap = new HashMap<>();
                                            iconMap.put(targetUId, operator);
                                            tempList.add(iconMap);
                                            ObjectToFile.writeObject(tempList, "discussion_icon");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    RongContext.getInstance().getEventBus().post(
                                            new refreshGroupIconEvent(targetUId, Conversation.ConversationType.DISCUSSION));
                                }
                            }
                        } else if (((org.jivesoftware.smack.packet.Message) packet).getFrom() == null
                                || !((org.jivesoftware.smack.packet.Message) packet).getFrom().contains("confirm.")) {
                            // These FW control types never raise a notification. FW:CloseMsg logs
                            // out through the first BaseActivity found when extra.kick is "true",
                            // and in every case returns from processPacket here, before
                            // persistence and before the final acknowledgement.
                            if ("FW:CountMsg".equals(objectName)
                                    || "FW:CMDMsg".equals(objectName)
                                    || "FW:ClearUnreadCount".equals(objectName)
                                    || "FW:InfoNtf".equals(objectName)
                                    || "FW:SyncQuitGroup".equals(objectName)
                                    || "FW:CloseMsg".equals(objectName)) {
                                needPush = false;
                                if ("FW:CloseMsg".equals(objectName)) {
                                    try {
                                        String extraJson = ActivityUtil.getDataFromJson(json,
                                                "extra");
                                        JSONObject extraObj = new JSONObject(extraJson);
                                        String kickStr = ActivityUtil.getDataFromJson(extraObj, "kick");

                                        if (StringUtil.isNotEmpty(kickStr) && kickStr.equals("true")) {
                                            ArrayList<Activity> activitys = AppClose.getInstance().getActivitys();
                                            if (activitys != null && !activitys.isEmpty()) {
                                                for (Activity activity : activitys) {
                                                    if (activity instanceof BaseActivity) {
                                                        ((BaseActivity) activity).loginOut();
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                        } else {
                            // Packets whose sender contains "confirm." skip the control-type check
                            // and only have needPush cleared.
                            needPush = false;
                        }

                        // Read before conversion; -1 means the server gave no count of remaining
                        // messages.
                        int leftMsgCount = requestMessageLeft((org.jivesoftware.smack.packet.Message) packet);

                        // Conversion does not throw: on a parse error it returns a partly filled
                        // Message, and a null target id makes the next steps throw into the catch
                        // below.
                        io.rong.imlib.model.Message message = resetXmpp2RYMsg((org.jivesoftware.smack.packet.Message) packet);

                        String targetId = message.getTargetId();
                        String packetId = ((org.jivesoftware.smack.packet.Message) packet).getPacketID();

                        // drop packets already handled, keeping the id cache bounded
                        List<String> cacheList = EMobileApplication.CacheMessageId;
                        // The auxiliary suffix keeps ids from the auxiliary service apart from
                        // ordinary ids with the same packet id. A repeated id is acknowledged
                        // again and dropped. If the server reports zero remaining, the
                        // end-of-batch event is still posted.
                        if (StringUtil.isNotEmpty(packetId)) {
                            try {
                                if (targetId.contains("@auxiliaryservice")) {
                                    packetId = packetId + "@auxiliaryservice";
                                }
                                if (cacheList.contains(packetId)) {
                                    XmppClient.getInstance().sendSureMessage(packet.getFrom(),
                                            packet.getPacketID());
                                    if (RongContext.getInstance() != null && leftMsgCount == 0) {
                                        RongContext.getInstance().getEventBus()
                                                .post(new OnReceiveMessageLeftEvent(null,
                                                        leftMsgCount));
                                    }
                                    return;
                                } else {
                                    cacheList.add(packetId);
                                    // The id cache is capped at 1000 by removing the oldest entry:
                                    // adding the 1001st id makes the size 1001, index 0 is
                                    // removed, and 1000 ids remain.
                                    if (cacheList.size() > 1000) {
                                        cacheList.remove(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Control types are not passed to initMsgData. FW:SysMsg is in this list
                        // but not in the needPush list above, so it can still raise a notification
                        // below.
                        if ("FW:CountMsg".equals(objectName)
                                || "FW:CMDMsg".equals(objectName)
                                || "FW:SyncQuitGroup".equals(objectName)
                                || "FW:InfoNtf".equals(objectName)
                                || "FW:SysMsg".equals(objectName)
                                || "FW:ClearUnreadCount".equals(objectName)) {

                            // An unread-clear command carries the conversation id in content, and
                            // clear_all_unread_msg is skipped here. The posted event carries the
                            // message, with a missing count (-1) reported as 0.
                            if ("FW:ClearUnreadCount".equals(objectName)) {
                                String content = ((ClearUnReadCountMessage) message.getContent()).getContent();
                                if (!"clear_all_unread_msg".equals(content)) {
                                    String rydudid = EMobileApplication.mPref.getString(
                                            "ryudid", "");
                                    ConversationType type;
                                    if (content.contains("|" + rydudid) || content
                                            .contains(rydudid + "|")) {
                                        type = ConversationType.PRIVATE;
                                    } else if (content.contains("@auxiliaryservice")) {
                                        type = ConversationType.PRIVATE;
                                    } else {
                                        type = ConversationType.DISCUSSION;
                                    }
                                    MessageDatabaseManager.getInstance()
                                            .clearMessagesUnreadStatus(content);
                                    if (RongContext.getInstance() != null) {
                                        if (leftMsgCount == -1) {
                                            leftMsgCount = 0;
                                        }
                                        RongContext.getInstance().getEventBus()
                                                .post(new OnReceiveMessageLeftEvent(message,
                                                        leftMsgCount));
                                    }
                                }
                            } else if (RongContext.getInstance() != null) {
                                // Other control types post a null-message event only when the
                                // server reports exactly 0 remaining.
                                if (leftMsgCount == 0) {
                                    RongContext.getInstance().getEventBus()
                                            .post(new OnReceiveMessageLeftEvent(null, leftMsgCount));
                                }
                            }
                        } else if (!dizNtfFlag) {
                            // Ordinary messages go to initMsgData, whose return value becomes the
                            // message id, and are then announced with -1 reported as 0. A notice
                            // that removed this user from a discussion gets neither.
                            String extraJson = ActivityUtil.getDataFromJson(json,
                                    "extra");
                            message.setMessageId(initMsgData(message, extraJson));

                            if (leftMsgCount == -1) {
                                leftMsgCount = 0;
                            }
                            if (RongContext.getInstance() != null) {
                                RongContext
                                        .getInstance()
                                        .getEventBus()
                                        .post(new OnReceiveMessageLeftEvent(message, leftMsgCount));
                            }
                        }

                        // pushStatus defaults to "1"; "0", which is set while the PC client is
                        // online, suppresses both the sound and the notification.
                        String status = EMobileApplication.mPref.getString(
                                "pushStatus", "1");
                        if (needPush && !status.equals("0")) {
                            // In the foreground, only a sound and screen wake are used, and only
                            // when the screen is off. In the background, a notification built from
                            // the packet is shown if the conversation's notification setting
                            // allows it.
                            if (PushManager.getInstance().isRunningForground(
                                    mApplication.getApplicationContext())) {
                                PowerManager pm = (PowerManager) mApplication
                                        .getApplicationContext().getSystemService(
                                                Context.POWER_SERVICE);
                                if (!pm.isScreenOn()) {
                                    Message msg = new Message();
                                    msg.what = 4;
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                if (MessageDatabaseManager.getInstance().getConversationNotificationStatus(
                                        message.getTargetId(), message.getConversationType())) {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = parsePushMsgFromJson((org.jivesoftware.smack.packet.Message) packet);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }

                        // Every chat message that gets this far reaches the listener, control
                        // messages and discussion notices included. An exception anywhere in this
                        // block is logged and control still falls through to the acknowledgement.
                        receiverListener.onReceived(message, leftMsgCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Only an exception outside the inner block leaves without acknowledging the
                // packet.
                e.printStackTrace();
                return;
            }
            // acknowledge the chat packet to the server
            try {
                // The sender JID and packet id are passed to sendSureMessage; a failure is only
                // logged.
                XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * creates the singleton. Codes: 1 login done, 2 XmppClient callback, 3 notification text, 4
     * sound and wake, 5 new token.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Runs only if the connection is still up when the message is handled. It
                    // marks hasConnectedOnce, reports success, announces availability with
                    // priority 1, and registers the push type.
                    XMPPConnection conn = XmppConnection.getConnection();
                    if (conn.isConnected()) {
                        setHasConnectedOnce(true);
                        try {

                            connectCallBack.onSuccess(Constants.contactItem.id + "|"
                                    + EMobileApplication.mPref.getString(
                                    "ryudid", ""));
                            Presence pre = new Presence(Presence.Type.available);
                            pre.setPriority(1);
                            conn.sendPacket(pre);

                            // A failed registration is retried once; the retry passes a null
                            // callback, so a second failure is not retried.
                            XmppClient.getInstance().registPushType(mApplication.getApplicationContext(), new OnMessageSendStatueCallBack() {
                                @Override
                                public void onFailed(String messageId, Object status) {
                                    XmppClient.getInstance().registPushType(mApplication.getApplicationContext(), null);
                                }

                                @Override
                                public void onScuccess(String messageId, Object status) {

                                }
                            });
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                    break;
                case 2:
                    XmppClient.getInstance().operationMessageCallBackList(2, message);
                    break;
                case 3:
                    // A null obj is skipped, but an empty summary string from parsePushMsgFromJson
                    // is still passed to pushMessage.
                    if (message.obj == null) {
                        break;
                    }
                    PushManager pushManager = PushManager.getInstance();
                    pushManager.pushMessage(mApplication.getApplicationContext(), message.obj.toString());
                    break;
                case 4:
                    try {
                        // Plays the default notification sound; any failure, such as no ringtone
                        // being returned, is only logged.
                        Uri notification = RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager
                                .getRingtone(
                                        mApplication.getApplicationContext(),
                                        notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
                        // ON_AFTER_RELEASE keeps it on for a short time after the immediate
                        // release, so no lock stays held.
                        PowerManager mPowerManager = (PowerManager) mApplication
                                .getApplicationContext().getSystemService(
                                        Context.POWER_SERVICE);
                        if (!mPowerManager.isScreenOn()) {
                            PowerManager.WakeLock mWakeLock = mPowerManager
                                    .newWakeLock(
                                            (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                                    | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                                    | PowerManager.ON_AFTER_RELEASE),
                                            "bright");
                            mWakeLock.acquire();
                            mWakeLock.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Posts CONNECTING and asks the first MainActivity in the activity list for a
                    // new token with the stored ryudid. If no MainActivity is open, no token is
                    // requested.
                    destoryLoginThread();
                    RongContext.getInstance().getEventBus()
                            .post(ConnectionStatus.CONNECTING);
                    ArrayList<Activity> activitys = AppClose.getInstance().getActivitys();
                    if (activitys != null && !activitys.isEmpty()) {
                        for (Activity activity : activitys) {
                            if (activity instanceof MainActivity) {
                                SharedPreferences mPref = EMobileApplication.mPref;
                                String pwd = mPref.getString("ryudid", "");
                                LogUtil.i("MessageService", "getConnectToken");
                                ((MainActivity) activity).getConnectToken(mPref, pwd);
                                break;
                            }
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Creates a local conversation for an unknown target when needed, then passes the message to
     * MessageOperate unless its notice type says otherwise. Returns MessageOperate's result, which
     * the caller uses as the message id, or 0 when the message was not passed on.
     */
    private int initMsgData(io.rong.imlib.model.Message message, String extra) {

        int leftCount = 0;
        ConversationType type = message.getConversationType();
        JSONObject extraJsonObject = null;
        // Discussion notices are left out because packetListener already created or changed their
        // discussion rows.
        if (!message.getObjectName().equals("RC:DizNtf")
                && !MessageDatabaseManager.getInstance().searchConversationByTargetId(
                message.getTargetId())) {
            String targetUId = message.getTargetId();
            // A new private conversation gets an RCT_CONVERSATION row: the title is the sender's
            // name from extra, it is not pinned, and it is stamped with the current time.
            // getCoverInstall picks which database holds the table, and the insert runs in a
            // non-exclusive transaction.
            if (type == ConversationType.PRIVATE) {
                String conversationTitle = "";
                if (type == ConversationType.PRIVATE) {
                    conversationTitle = ActivityUtil.getNameByRYID(targetUId, extra);
                }
                Map<String, String> conversationValue = new HashMap<String, String>();
                conversationValue.put("category_id", type.getValue() + "");
                conversationValue.put("conversation_title", conversationTitle);
                conversationValue.put("is_top", "0");
                conversationValue.put("target_id", targetUId);
                conversationValue.put("last_time", Long.toString(System.currentTimeMillis()));
                if (ActivityUtil.getCoverInstall() == true) {
                    RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase()
                            .beginTransactionNonExclusive();
                    RongIM_DBHelper.getRongIM_DBHelper().insert(
                            "RCT_CONVERSATION", conversationValue);
                    RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase()
                            .setTransactionSuccessful();
                    RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().endTransaction();
                } else {
                    EM_DBHelper.getEMDBHelper().getSQLDatabase()
                            .beginTransactionNonExclusive();
                    EM_DBHelper.getEMDBHelper().insert(
                            "RCT_CONVERSATION", conversationValue);
                    EM_DBHelper.getEMDBHelper().getSQLDatabase()
                            .setTransactionSuccessful();
                    EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                }
                // A notification-status row is added for the new private conversation.
                MessageDatabaseManager.getInstance().insertConversationNotifyStatus(type,
                        targetUId);
            } else {
                // For a discussion, requestDiscussionToLocation is called with the target id
                // instead.
                MessageDatabaseManager.getInstance()
                        .requestDiscussionToLocation(targetUId, null);
            }
        }
        // Without extra, the message always goes straight to MessageOperate.
        if (StringUtil.isNotEmpty(extra)) {
            try {
                JSONObject extraInfo = new JSONObject(extra);
                MessageContent mc = message.getContent();
                // Vote notices: noti_vote is passed on only when this user sent or shared the
                // vote, noti_voteDeadline is always passed on, and any other type returns 0.
                if (mc instanceof VoteInfomationNotifyMessage) {
                    String noti_type = ActivityUtil.getDataFromJson(extraInfo, "notiType");
                    if ("noti_vote".equals(noti_type)) {
                        String sender = ActivityUtil.getDataFromJson(extraInfo, "senderid");
                        String sharer = ActivityUtil.getDataFromJson(extraInfo, "sharer");
                        if (!sender.equals(Constants.contactItem.id)
                                && !sharer.equals(Constants.contactItem.id)) {
                            return leftCount;
                        } else {
                            return MessageDatabaseManager.getInstance().MessageOperate(
                                    message, type.getValue() + "");
                        }

                    } else if ("noti_voteDeadline".equals(noti_type)) {
                        leftCount = MessageDatabaseManager.getInstance().MessageOperate(
                                message, type.getValue() + "");
                    }
                    return leftCount;
                } else if (mc instanceof InformationNotificationMessage) {
                    // A noti_withdraw notice rewrites its own text and updates the withdrawn
                    // message by withdrawId instead of being passed to MessageOperate. Other
                    // information notices are passed on normally.
                    String targetId = message.getSenderUserId();
                    InformationNotificationMessage content = (InformationNotificationMessage) mc;
                    String messageStr = content.getMessage();
                    extraJsonObject = new JSONObject(extra);
                    String notiType = ActivityUtil.getDataFromJson(extraJsonObject,
                            "notiType");
                    if (StringUtil.isNotEmpty(notiType) && notiType.equals("noti_withdraw")) {
                        String rydudid = EMobileApplication.mPref.getString(
                                "ryudid", "");
                        String result;
                        // The text depends on who withdrew: this user; a sender in a private
                        // conversation whose target ends in "|private", shown as "***"; or anyone
                        // else, named by their looked-up user name.
                        if (targetId.equals(Constants.contactItem.id + "|" + rydudid)) {
                            result = RongContext.getInstance().getString(R.string.withdrew_message);
                        } else if (message.getTargetId().endsWith("|private") && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            result = "\"***\"" + RongContext.getInstance().getString(R.string.someone_withdrew_message);
                        } else {
                            result = ActivityUtil.getUserNameByRYID(targetId) + RongContext.getInstance().getString(R.string.someone_withdrew_message);
                        }
                        content.setMessage(result);
                        MessageDatabaseManager.getInstance().updateMessageForWithDraw(content,
                                ActivityUtil.getStringFromJsonStr(content.getExtra(), "withdrawId")
                                , message.getTargetId());
                    } else {
                        return MessageDatabaseManager.getInstance().MessageOperate(
                                message, type.getValue() + "");
                    }
                } else {
                    return MessageDatabaseManager.getInstance().MessageOperate(
                            message, type.getValue() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return leftCount;
            }
            // Reached only after a withdraw notice. Its extra JSON is written to a log file named
            // with a timestamp and millisecond value under the app's files directory, but only
            // when external storage is mounted. Any failure is ignored, and 0 is returned.
            try {
                String logPath = mApplication.getFilesDir().getPath()
                        + File.separator + "weaverlogcat" + File.separator + "messagedatamanager" + File.separator;

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                long andline = System.currentTimeMillis();
                String fileName = "crash-" + df.format(new Date()) + "-" + andline + ".log";
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    File dir = new File(logPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(logPath + fileName);
                    try {
                        fos.write(extraJsonObject.toString().getBytes());
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            leftCount = MessageDatabaseManager.getInstance()
                    .MessageOperate(message, type.getValue() + "");
        }
        return leftCount;
    }

    /**
     * Builds the one-line notification text: a sender prefix, with the discussion title for group
     * senders, then a short form of the content chosen by objectName. Returns "" for types it does
     * not summarize, and the text built so far if any step throws.
     */
    private String parsePushMsgFromJson(org.jivesoftware.smack.packet.Message msg) {
        StringBuffer buf = new StringBuffer();
        try {
            String pushContent = "";
            String fromId = msg.getFrom();
            JSONObject json = new JSONObject(msg.getBody());
            String objectName = ActivityUtil.getDataFromJson(json, "objectName");
            boolean flag = false;
            String targetId = "";
            // A group sender JID is cut at "@group" to keep the sender part, and flag marks the
            // discussion case.
            if (fromId.contains("@group")) {
                String[] ids = fromId.split("@group");
                fromId = ids[0];
                flag = true;
            }
            // The name is looked up by the sender id up to the first "|", with single quotes
            // doubled for SQL, so "123|abc@host" queries ID '123'. A sender without "|" throws
            // here and the result is an empty string.
            String sql = "select Name from HrmResource where ID ='"
                    + fromId.substring(0, fromId.indexOf("|")).replace("'", "''") + "'";
            Log.d("sql", sql);
            ArrayList<Map<String, String>> supervisor = EM_DBHelper.getEMDBHelper().queryBySql(sql);
            String fromName = "";
            if (!supervisor.isEmpty()) {
                fromName = supervisor.get(0).get("Name");
            }

            // Discussion senders get "Name(Title):", or "Name:" when the title is empty; private
            // senders get "Name:" only if a name was found.
            if (flag) {
                targetId = ActivityUtil.getStringFromArray(
                        msg.getFrom().split("/"), 1);
                String conversationTitle = MessageDatabaseManager.getInstance()
                        .getConversionByTargetID(targetId, "2")
                        .getConversationTitle();
                if (StringUtil.isEmpty(conversationTitle)) {
                    buf.append(fromName + ":");
                } else {
                    buf.append(fromName + "(" + conversationTitle
                            + "):");
                }
            } else {
                if (!StringUtil.isEmpty(fromName)) {
                    buf.append(fromName + ":");
                }
            }
            if ("RC:ImgMsg".equals(objectName)) {
                buf.append("[" + mApplication.getApplicationContext().getString(R.string.picture) + "]");
            } else if ("RC:LBSMsg".equals(objectName)) {
                buf.append("[" + mApplication.getApplicationContext().getString(R.string.location) + "]");
            } else if ("RC:VcMsg".equals(objectName)) {
                buf.append("[" + mApplication.getApplicationContext().getString(R.string.speech) + "]");
            } else if ("FW:PersonCardMsg".equals(objectName)) {
                // A person card adds the card owner's name. If the id is not found, get(0) throws
                // on the empty result, and the catch returns the text built so far without a
                // closing bracket.
                buf.append("[" + mApplication.getApplicationContext().getString(R.string.Personnel_card));
                String extra = ActivityUtil.getDataFromJson(json, "extra");
                JSONObject jo = new JSONObject(extra);
                String hrmCardid = ActivityUtil.getDataFromJson(jo, "hrmCardid");
                String sql2 = "select Name from HrmResource where ID ='"
                        + String.valueOf(hrmCardid).replace("'", "''") + "'";
                ArrayList<Map<String, String>> supervisorT = EM_DBHelper.getEMDBHelper().queryBySql(sql2);
                String hrmCardidName = supervisorT.get(0).get("Name");
                if (!StringUtil.isEmpty(hrmCardidName)) {
                    buf.append(":" + hrmCardidName);
                }
                buf.append("]");
            } else if ("FW:attachmentMsg".equals(objectName)) {

                buf.append("[" + mApplication.getApplicationContext().getString(R.string.appendix) + "]");
            } else if ("FW:CustomShareMsg".equals(objectName)) {
                buf.append("[" + mApplication.getApplicationContext().getString(R.string.doc_share_text));
                String extra = ActivityUtil.getDataFromJson(json, "extra");
                JSONObject jo = new JSONObject(extra);
                // The share label follows extra.sharetype: workflow and doc each get their own
                // label, and other values get none.
                if ("workflow".equals(ActivityUtil.getDataFromJson(jo, "sharetype"))) {
                    buf.append(mApplication.getApplicationContext().getString(R.string.flow) + ":");
                } else if ("doc".equals(ActivityUtil.getDataFromJson(jo, "sharetype"))) {
                    buf.append(mApplication.getApplicationContext().getString(R.string.news_or_doc) + ":");
                }
                pushContent = ActivityUtil.getDataFromJson(json, "content");
                buf.append(pushContent + "]");
            } else if ("FW:CustomShareMsgVote".equals(objectName)) {
                // Vote shares use literal Chinese text here rather than string resources.
                buf.append("[系统");
                String extra = ActivityUtil.getDataFromJson(json, "extra");
                JSONObject jo = new JSONObject(extra);
                buf.append("投票:");
                pushContent = ActivityUtil.getDataFromJson(json, "content");
                buf.append(pushContent + "]");
            } else if ("FW:CustomMsg".equals(objectName)) {

                pushContent = ActivityUtil.getDataFromJson(json, "content");
                buf.append(pushContent);
                buf.append(mApplication.getApplicationContext().getString(R.string.shake_you));

            } else if (true == "FW:richTextMsg".equals(objectName)) {

                buf.append(mApplication.getApplicationContext().getString(R.string.rc_message_content_rich_text));
                pushContent = ActivityUtil.getDataFromJson(json, "content");
                buf.append(pushContent);
            } else if ("RC:TxtMsg".equals(objectName)) {
                pushContent = ActivityUtil.getDataFromJson(json, "content");
                buf.append(pushContent);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Maps objectName to the matching RongIM or app message class and copies content and extra
     * from the JSON. Returns null for unknown names or when parsing throws, and resetXmpp2RYMsg
     * turns null into an unknown-message notice.
     */
    private MessageContent setJson2Content(String objectName, JSONObject json) {
        MessageContent content = null;
        try {
            String extra = ActivityUtil.getDataFromJson(json, "extra");
            if (true == "RC:TxtMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                TextMessage textMessage = new TextMessage(msgContent);
                textMessage.setExtra(extra);
                content = textMessage;
            } else if (true == "RC:ImgMsg".equals(objectName)) {
                ImageMessage imgMessage = new ImageMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                String imageUrl = ActivityUtil.getDataFromJson(json,
                        "imageUri");
                // The remote URL comes from imageUri, or from extra.imgUrl when that is empty; an
                // empty extra then throws and the result is null. The base64 content is saved as a
                // new local .jpg named by the current millisecond and used as the thumbnail.
                if (StringUtil.isEmpty(imageUrl)) {
                    JSONObject obj = new JSONObject(extra);
                    if (obj.has("imgUrl")) {
                        imageUrl = obj.optString("imgUrl");
                    }
                }
                imgMessage.setBase64(msgContent);
                Uri local = Uri.parse("file:///" + ActivityUtil
                        .getPathFromBase64(RongContext.getInstance(), msgContent,
                                System.currentTimeMillis() + ".jpg"));
                imgMessage.setRemoteUri(Uri.parse(imageUrl));
                imgMessage.setThumUri(local);
                imgMessage.setExtra(extra);
                content = imgMessage;
            } else if (true == "RC:LBSMsg".equals(objectName)) {
                String latitude = ActivityUtil.getDataFromJson(json,
                        "latitude");
                String longitude = ActivityUtil.getDataFromJson(json,
                        "longitude");
                String poi = ActivityUtil.getDataFromJson(json, "poi");
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                String filePath = ActivityUtil.getPathFromBase64(RongContext.getInstance(),
                        msgContent, System.currentTimeMillis() + ".jpg");

                // latitude and longitude must parse as doubles, or the content becomes null. The
                // base64 snapshot in content is saved as a local image for the location preview.
                LocationMessage locationMessage = LocationMessage.obtain(
                        Double.parseDouble(latitude), Double.parseDouble(longitude), poi,
                        Uri.parse("file:///" + filePath));
                locationMessage.setExtra(extra);
                locationMessage.setBase64(msgContent);
                content = locationMessage;
            } else if (true == "RC:VcMsg".equals(objectName)) {
                String duration = ActivityUtil.getDataFromJson(json, "duration");
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                // The base64 audio is written to a new local .arm file, and duration must parse as
                // an int or the content becomes null.
                VoiceMessage voiceMessage = VoiceMessage.obtain(
                        Uri.parse("file:///"
                                + ActivityUtil.getPathFromBase64(RongContext.getInstance(),
                                msgContent, System.currentTimeMillis() + ".arm")),
                        Integer.parseInt(duration));
                voiceMessage.setBase64(msgContent);
                voiceMessage.setExtra(extra);
                content = voiceMessage;
            } else if (true == "FW:attachmentMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                AttachmentDownLoadMsg downLoadMsg = new AttachmentDownLoadMsg();
                downLoadMsg.setContent(msgContent);
                downLoadMsg.setExtra(extra);
                content = downLoadMsg;
            } else if (true == "FW:CustomShareMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                CustomShareMessage shareMessage = new CustomShareMessage();
                shareMessage.setContent(msgContent);
                shareMessage.setExtra(extra);
                content = shareMessage;
            } else if (true == "FW:CustomShareMsgVote".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                VoteMessage voteMessage = new VoteMessage();
                voteMessage.setContent(msgContent);
                voteMessage.setExtra(extra);
                content = voteMessage;
            } else if (true == "FW:CustomMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                ShakeMessage customMessage = new ShakeMessage();
                customMessage.setContent(msgContent);
                customMessage.setExtra(extra);
                content = customMessage;
            } else if (true == "FW:PersonCardMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                ShareUserInfoCardMsg customMessage = new ShareUserInfoCardMsg();
                customMessage.setContent(msgContent);
                customMessage.setExtra(extra);
                content = customMessage;
            } else if (true == "RC:DizNtf".equals(objectName)) {

                // Discussion notices take the normalized operator and the extension text, in which
                // the lowercase ryudid is replaced by the stored spelling: with ryudid "AbC",
                // "abc" in extension becomes "AbC". type must parse as an int.
                String type = ActivityUtil.getDataFromJson(json, "type");
                String operator = ActivityUtil.getDataFromJson(json, "operator");
                String extension = ActivityUtil.getDataFromJson(json, "extension");
                operator = ActivityUtil.getRYUserId(operator);
                String rydudid = EMobileApplication.mPref.getString(
                        "ryudid", "");
                DiscussionNotificationMessage notificationMessage = new DiscussionNotificationMessage();
                notificationMessage.setExtension(extension.replace(rydudid.toLowerCase(),
                        EMobileApplication.mPref.getString("ryudid", "")));
                notificationMessage.setOperator(operator);
                notificationMessage.setType(Integer.parseInt(type));
                notificationMessage.setHasReceived(true);
                content = notificationMessage;
            } else if (true == "FW:CountMsg".equals(objectName)) {
                // FW:CountMsg copies only content; no extra is set.
                MsgStatusTagMessage tagMessage = new MsgStatusTagMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                tagMessage.setContent(msgContent);
                content = tagMessage;
            } else if (true == "RC:PublicNoticeMsg".equals(objectName)) {
                RCPublicNoticeMessage publicNotice = new RCPublicNoticeMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                publicNotice.setContent(msgContent);
                publicNotice.setExtra(extra);
                content = publicNotice;
            } else if (true == "FW:CMDMsg".equals(objectName)) {
                CommonNotifyMsg cmdMsg = new CommonNotifyMsg();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                cmdMsg.setContent(msgContent);
                cmdMsg.setExtra(extra);
                content = cmdMsg;
            } else if (true == "FW:SyncQuitGroup".equals(objectName)) {
                QuiteDiscussionMsg quiteDiscussionMsg = new QuiteDiscussionMsg();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                quiteDiscussionMsg.setContent(msgContent);
                quiteDiscussionMsg.setExtra(extra);
                content = quiteDiscussionMsg;
            } else if (true == "FW:ClearUnreadCount".equals(objectName)) {
                ClearUnReadCountMessage clearUnReadCount = new ClearUnReadCountMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                clearUnReadCount.setContent(msgContent);
                clearUnReadCount.setExtra(extra);
                content = clearUnReadCount;
            } else if (true == "FW:richTextMsg".equals(objectName)) {
                NewRichContentMessage newRichContentMessage = new NewRichContentMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                newRichContentMessage.setContent(msgContent);
                newRichContentMessage.setExtra(extra);
                content = newRichContentMessage;
            } else if (true == "RC:InfoNtf".equals(objectName)) {
                // RC:InfoNtf starts with empty text; initMsgData fills it in for withdraw notices.
                InformationNotificationMessage informationNotificationMessage = new InformationNotificationMessage(
                        "");
                informationNotificationMessage.setExtra(extra);
                content = informationNotificationMessage;
            } else if (true == "RC:InfoNtfVote".equals(objectName)) {
                VoteInfomationNotifyMessage informationNotificationMessage = new VoteInfomationNotifyMessage(
                        "");
                informationNotificationMessage.setExtra(extra);
                content = informationNotificationMessage;
            } else if (true == "FW:InfoNtf".equals(objectName)) {
                CommonTypeMessage commonTypeMessage = new CommonTypeMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                commonTypeMessage.setContent(msgContent);
                commonTypeMessage.setExtra(extra);
                content = commonTypeMessage;
            } else if (true == "FW:CancelCloudMsg".equals(objectName)) {
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                CancelCloudShareMessage cancelMessage = new CancelCloudShareMessage();
                cancelMessage.setContent(msgContent);
                cancelMessage.setExtra(extra);
                content = cancelMessage;
            } else if (true == "FW:SysMsg".equals(objectName)) {
                SystemMessage systemMessage = new SystemMessage();
                String msgContent = ActivityUtil.getDataFromJson(json, "content");
                systemMessage.setContent(msgContent);
                systemMessage.setExtra(extra);
                content = systemMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Turns a Smack chat message into a RongIM Message: content from setJson2Content, then target,
     * sender and conversation type from the form of the sender JID, then the sent time. On any
     * exception, the partly filled object is returned.
     */
    private io.rong.imlib.model.Message resetXmpp2RYMsg(org.jivesoftware.smack.packet.Message message) {
        io.rong.imlib.model.Message messageResult = new io.rong.imlib.model.Message();

        try {

            JSONObject json = new JSONObject(message.getBody());
            String targetId;
            String senderId;
            ConversationType type = ConversationType.PRIVATE;
            String objectName = ActivityUtil.getDataFromJson(json, "objectName");
            MessageContent content = setJson2Content(objectName, json);
            // Unknown types become an information notice with the unknown-message text, so they
            // still flow through storage and display.
            if (content == null) {
                content = new InformationNotificationMessage(EMobileApplication.mApplication.getString(
                        R.string.rc_message_unknown));
                objectName = "RC:InfoNtf";
            }
            String fromId = message.getFrom();
            // Discussion senders: the target is the part after "/", and the sender is the JSON
            // operator for discussion notices or else the JID's local part, normalized with
            // getRYUserId.
            if (fromId != null && fromId.contains("@group")) {
                targetId = ActivityUtil.getStringFromArray(fromId.split("/"), 1);
                type = ConversationType.DISCUSSION;
                if (objectName.equals("RC:DizNtf")) {
                    senderId = ActivityUtil.getDataFromJson(json, "operator");
                } else {
                    senderId = ActivityUtil.getStringFromArray(fromId.split("@"), 0);
                }
                senderId = ActivityUtil.getRYUserId(senderId);
            } else if (fromId != null && fromId.contains("@confirm")) {
                // Confirm senders: @confirm.group means a discussion; anything else is a private
                // chat with a normalized target. If the sender is this user, the direction becomes
                // SEND.
                targetId = ActivityUtil.getStringFromArray(fromId.split("/"), 1);
                senderId = ActivityUtil.getStringFromArray(fromId.split("@"), 0);
                if (fromId.contains("@confirm.group")) {
                    type = ConversationType.DISCUSSION;
                } else {
                    type = ConversationType.PRIVATE;
                    targetId = ActivityUtil.getRYUserId(targetId);
                }
                senderId = ActivityUtil.getRYUserId(senderId);
                // a confirmation of a message sent by the current user
                if (senderId.contains(Constants.contactItem.id + "|")) {
                    messageResult.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
                }
            } else if (StringUtil.isNotEmpty(fromId) && fromId.contains("@auxiliaryservice")) {
                // Auxiliary service JIDs are split on "|". The target is the second field plus
                // "@auxiliaryservice", and the sender is the second-to-last field, cut to its part
                // after "/" (or else the JID's part after the first "/") except for discussion
                // notices.
                String[] users = fromId.split("\\|");
                targetId = users[1] + "@auxiliaryservice";
                type = ConversationType.PRIVATE;
                senderId = users[users.length - 2];
                if (!"RC:DizNtf".equals(objectName)) {
                    if (senderId.contains("/")) {
                        senderId = senderId.split("/")[1];
                    } else {
                        senderId = fromId.split("/")[1];
                    }
                }
            } else {
                // Plain private JIDs: the local part is both target and sender. Ids containing any
                // of the listed markers are kept as they are, and all others are normalized with
                // getRYUserId.
                targetId = ActivityUtil.getStringFromArray(fromId.split("@"), 0);
                if (!targetId.contains("|wf")
                        && !targetId.contains("|schedus")
                        && !targetId.contains("|mails")
                        && !targetId.contains("|meetting")
                        && !targetId.contains("|ding")
                        && !targetId.contains("|notice")
                        && !targetId.contains("|doc")
                        && !targetId.contains("SysNotice|")
                        && !targetId.contains("|sysnotice")) {
                    targetId = ActivityUtil.getRYUserId(targetId);
                }
                senderId = targetId;
            }

            String extra = ActivityUtil.getDataFromJson(json, "extra");
            // When extra mentions isPrivate and the hasMiliao config is on, "|private" is added to
            // the target; initMsgData checks for this suffix when building withdraw text.
            if (StringUtil.isNotEmpty(extra) && extra.contains("isPrivate") && Constants.config.hasMiliao) {
                targetId = targetId + "|private";
            }
            messageResult.setTargetId(targetId);
            messageResult.setObjectName(objectName);
            messageResult.setContent(content);
            messageResult.setReceivedTime(System.currentTimeMillis());
            DefaultPacketExtension extension = (DefaultPacketExtension) message
                    .getExtension("time", "urn:xmpp:time");

            DelayInformation timeExtension = (DelayInformation) message
                    .getExtension("delay", "urn:xmpp:delay");
            // Sent time comes from, in order of preference: the urn:xmpp:time stamp, then the
            // delay stamp, then the JSON sendTime taken as a long, then the current time.
            if (extension != null) {
                if (extension.getNames().contains(("stamp"))) {
                    String time = extension.getValue("stamp");
                    // The pattern matches the Z as literal text, so the stamp is read in the
                    // device time zone before eight hours (28,800,000 ms) are added.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // server stamp is shifted by eight hours
                    long timeLong = simpleDateFormat.parse(time).getTime() + 1000L * 60L * 60L * 8L;
                    messageResult.setSentTime(timeLong);
                } else if (timeExtension != null) {
                    Date sendDate = timeExtension.getStamp();
                    if (sendDate != null) {
                        messageResult.setSentTime(sendDate.getTime());
                    } else if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "sendTime"))) {
                        messageResult.setSentTime(Long.parseLong(ActivityUtil.getDataFromJson(json, "sendTime")));
                    } else {
                        messageResult.setSentTime(System.currentTimeMillis());
                    }

                } else if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "sendTime"))) {
                    messageResult.setSentTime(Long.parseLong(ActivityUtil.getDataFromJson(json, "sendTime")));
                } else {
                    messageResult.setSentTime(System.currentTimeMillis());
                }
            } else if (timeExtension != null) {
                Date sendDate = timeExtension.getStamp();
                if (sendDate != null) {
                    messageResult.setSentTime(sendDate.getTime());
                } else if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "sendTime"))) {
                    messageResult.setSentTime(Long.parseLong(ActivityUtil.getDataFromJson(json, "sendTime")));
                } else {
                    messageResult.setSentTime(System.currentTimeMillis());
                }
            } else if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "sendTime"))) {
                messageResult.setSentTime(Long.parseLong(ActivityUtil.getDataFromJson(json, "sendTime")));
            } else {
                messageResult.setSentTime(System.currentTimeMillis());
            }
            messageResult.setConversationType(type);
            messageResult.setSenderUserId(senderId);
            // Stays RECEIVE unless the confirm branch set SEND.
            if (messageResult.getMessageDirection() == null) {
                messageResult.setMessageDirection(
                        io.rong.imlib.model.Message.MessageDirection.RECEIVE);
            }
            // Every converted message starts with ReceivedStatus flag 0.
            messageResult.setReceivedStatus(new io.rong.imlib.model.Message.ReceivedStatus(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageResult;
    }

    /**
     * Used for headline packets: control types are skipped, and other messages with an
     * extra.msg_id and a time stamp get their stored send time set to the stamp plus eight hours,
     * as in resetXmpp2RYMsg.
     */
    private void updateMessageSendSuccessTime(org.jivesoftware.smack.packet.Message message) {
        try {
            JSONObject json;
            json = new JSONObject(message.getBody());
            String objectName = ActivityUtil.getDataFromJson(json, "objectName");
            if ("FW:ClearUnreadCount".equals(objectName)
                    || "FW:CountMsg".equals(objectName)
                    || "FW:CMDMsg".equals(objectName)
                    || "FW:SyncQuitGroup".equals(objectName)
                    || "FW:InfoNtf".equals(objectName)
                    || "FW:SysMsg".equals(objectName)) {
                return;
            } else {
                String extra = ActivityUtil.getDataFromJson(json, "extra");
                JSONObject extraObj = new JSONObject(extra);
                String msg_id = ActivityUtil.getDataFromJson(extraObj, "msg_id");
                if (StringUtil.isEmpty(msg_id)) {
                    return;
                }
                DefaultPacketExtension extension = (DefaultPacketExtension) message
                        .getExtension("time", "urn:xmpp:time");
                if (extension != null && extension.getNames().contains(
                        ("stamp"))) {
                    String time = extension.getValue("stamp");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    long timeLong = simpleDateFormat.parse(time).getTime() + 1000L * 60L * 60L * 8L;
                    MessageDatabaseManager.getInstance().updateMessageSendTime(timeLong, msg_id, objectName);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Should be set before start(), because loginXmpp and handler case 1 call it without null
     * checks.
     */
    public void setConnectCallBack(ConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
    }

    /**
     * Should be set before messages arrive, because packetListener calls it without a null check.
     */
    public void setOnReciveMessageListener(OnReceiveMessageListener listener) {
        this.receiverListener = listener;
    }
}
