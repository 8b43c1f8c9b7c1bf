// Part of the stand-in for the IM cloud SDK (vendor SDK served by no registry), the vendor's fork: in the app's
// Openfire mode (Constants.config.isOpenfireModule) the SDK does not reach the IM cloud but hands on to the app's
// XMPP side. connect: the app's push.MessageService logs in as "<id>|<ryudid>" (the user id its callbacks and
// presence checks use) with the token of client.do?method=getopenfiretoken as password; its connect callback
// answers the kit's ConnectCallback, and each message it has stored (MessageDatabaseManager, RCT_MESSAGE) is
// kept by the kit too and told to the kit's receive listeners. send: push.xmpp.XmppClient (chat to
// <id>@<domain>, a discussion to <gid>@group.<domain>), the message stored in RCT_MESSAGE as well; it counts as
// sent when the server's receipt (a headline with the packet id) comes back, and fails when none comes within
// XmppClient's timeout.
package io.rong.imlib;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.push.MessageService;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import org.json.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

final class OpenfireLink {
    private OpenfireLink() {
    }

    /** The app's server settings say Openfire mode. */
    static boolean isOn() {
        return Constants.config != null && Constants.config.isOpenfireModule;
    }

    static void connect(final RongIMClient c, String token, final RongIMClient.ConnectCallback callback) {
        String ryudid = EMobileApplication.mPref == null ? "" : EMobileApplication.mPref.getString("ryudid", "");
        final String user = Constants.contactItem == null ? null : Constants.contactItem.id + "|" + ryudid;
        if (token == null || token.length() == 0 || user == null) {
            c.setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            c.post(new Runnable() {
                public void run() {
                    if (callback != null) callback.onTokenIncorrect();
                }
            });
            return;
        }
        c.openStore(RongIMClient.storageDir + "/" + user);
        MessageService service = MessageService.getInstance();
        service.setConnectCallBack(new ActivityUtil.ConnectCallBack() {
            public void onSuccess(final String userId) {
                c.currentUserId = userId;
                c.setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                c.post(new Runnable() {
                    public void run() {
                        if (callback != null) callback.onSuccess(userId);
                    }
                });
            }

            public void onFail(final RongIMClient.ErrorCode errorCode) {
                // MessageService reports a refused login (SASL not-authorized) this way
                c.setStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                c.post(new Runnable() {
                    public void run() {
                        if (callback != null) callback.onTokenIncorrect();
                    }
                });
            }
        });
        service.setOnReciveMessageListener(new MessageDatabaseManager.OnReceiveMessageListener() {
            public void onReceived(Message message, final int left) {
                // id 0: MessageService did not store it (a withdraw notice, which replaced the withdrawn message; the
                // FW: commands...): the kit does not keep it either, its listeners reload what is kept
                final Message in = message.getMessageId() <= 0 ? message : c.store(message, message.getMessageDirection() == null
                        ? Message.MessageDirection.RECEIVE : message.getMessageDirection(), message.getSenderUserId());
                c.post(new Runnable() {
                    public void run() {
                        c.dispatchReceived(in, left);
                    }
                });
            }
        });
        service.start(user, token);
    }

    static void send(final RongIMClient c, final Message m, final RongIMClient.SendMessageCallback callback,
                     final IRongCallback.ISendMessageCallback cb2) {
        OnMessageSendStatueCallBack result = new OnMessageSendStatueCallBack() {
            public void onScuccess(String messageId, Object bean) {
                done(c, m, true, null, callback, cb2);
            }

            public void onFailed(String messageId, Object bean) {
                done(c, m, false, RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT, callback, cb2);
            }
        };
        if (!XmppConnection.isConnected()) {
            done(c, m, false, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE, callback, cb2);
            return;
        }
        keepSent(m);
        if (m.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            XmppClient.getInstance().sendMulMessage(m.getTargetId(), m.getContent(), result);
        } else {
            XmppClient.getInstance().sendSingleMessage(m.getTargetId(), m.getContent(), result);
        }
    }

    /**
     * A sent message is stored as the received ones are (RCT_MESSAGE, direction SEND), its uid being the msg_id the
     * app's send listener put into its extra: MessageService.updateMessageSendSuccessTime finds it by that id when
     * the server's receipt comes. Left out: what the kit does not keep either (commands such as read receipts) and a
     * withdraw notice, which the app sends only to pass it on and deletes right after (ConversationActivity).
     */
    private static void keepSent(Message m) {
        if ((RongIMClient.flagOf(m) & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        try {
            JSONObject extra = new JSONObject(new JSONObject(new String(m.getContent().encode(), "UTF-8")).optString("extra"));
            if (m.getContent() instanceof InformationNotificationMessage && extra.has("withdrawId")) {
                return;
            }
            if (extra.optString("msg_id").length() > 0) {
                m.setUId(extra.optString("msg_id"));
            }
        } catch (Exception e) {
            // no JSON extra (e.g. messages to work-notification targets): the kit's uid stays
        }
        MessageDatabaseManager.getInstance().MessageOperate(m, Integer.toString(m.getConversationType().getValue()));
    }

    private static void done(RongIMClient c, final Message m, final boolean ok, final RongIMClient.ErrorCode err,
                             final RongIMClient.SendMessageCallback callback, final IRongCallback.ISendMessageCallback cb2) {
        m.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        c.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    if (ok) callback.onSuccess(m.getMessageId());
                    else callback.onError(m.getMessageId(), err);
                }
                if (cb2 != null) {
                    if (ok) cb2.onSuccess(m);
                    else cb2.onError(m, err);
                }
            }
        });
    }
}
