// Part of the stand-in for the IM cloud SDK (vendor SDK served by no registry), the vendor's fork: in the app's
// Openfire mode (Constants.config.isOpenfireModule) the SDK does not reach the IM cloud but hands on to the app's
// XMPP side. connect: the app's push.MessageService logs in as "<id>|<ryudid>" (the user id its callbacks and
// presence checks use) with the token of client.do?method=getopenfiretoken as password; its connect callback
// answers the kit's ConnectCallback, and each message it has stored (MessageDatabaseManager, RCT_MESSAGE) is
// kept by the kit too and told to the kit's receive listeners. send: push.xmpp.XmppClient (chat to
// <id>@<domain>, a discussion to <gid>@group.<domain>); the message counts as sent when the server's receipt
// (a headline with the packet id) comes back, and fails when none comes within XmppClient's timeout.
package io.rong.imlib;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.push.MessageService;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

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
                final Message in = c.store(message, message.getMessageDirection() == null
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
        } else if (m.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            XmppClient.getInstance().sendMulMessage(m.getTargetId(), m.getContent(), result);
        } else {
            XmppClient.getInstance().sendSingleMessage(m.getTargetId(), m.getContent(), result);
        }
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
