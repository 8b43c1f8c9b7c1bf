// Stand-in for the IM cloud UI kit entry io.rong.imkit.RongIM (vendor SDK served by no registry): wraps
// RongIMClient, keeps the kit's listeners and opens the chat screens through rong:// URIs.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean userInfoCached;
    private static LocationProvider locationProvider;

    private OnSendMessageListener sendMessageListener;
    private ConversationBehaviorListener conversationBehaviorListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            public boolean onReceived(Message message, int left) {
                RongContext ctx = RongContext.getInstance();
                if (ctx != null) {
                    ctx.getEventBus().post(new Event.OnReceiveMessageEvent(message, left));
                }
                INSTANCE.notifyUnreadCount();
                return false;
            }
        });
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> cls) {
        RongIMClient.registerMessageType(cls);
    }

    public static void registerMessageTemplate(io.rong.imkit.widget.provider.IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void registerConversationTemplate(io.rong.imkit.widget.provider.IContainerItemProvider.ConversationProvider<UIConversation> provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        RongContext.getInstance().setPrimaryInputProvider(provider);
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.getInstance().resetInputExtensionProvider(type, providers);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        // The cache flag is only stored and nothing here reads it, while the kit caches the user
        // info the provider returns when the flag is true.
        userInfoCached = isCacheUserInfo;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        INSTANCE.conversationBehaviorListener = listener;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * isReceivePush is ignored, so this call does the same as disconnect(); in the SDK it decides
     * whether push messages still arrive after disconnecting.
     */
    public void disconnect(boolean isReceivePush) {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void refreshUserInfoCache(UserInfo info) {
        RongUserInfoManager.getInstance().setUserInfo(info);
    }

    public void refreshDiscussionCache(Discussion d) {
        RongUserInfoManager.getInstance().setDiscussionInfo(d);
    }

    /**
     * This flag and the unread-message flag below are only stored and read back by their getters;
     * in the kit they turn on the new-message and unread-message indicators of the conversation
     * screen.
     */
    public void enableNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    public boolean isNewComingMessageIconEnabled() {
        return newComingMessageIcon;
    }

    public boolean isUnreadMessageIconEnabled() {
        return unreadMessageIcon;
    }

    // ------------------------------------------------------------------ sending

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                               RongIMClient.SendMessageCallback callback) {
        return sendMessage(type, targetId, content, pushContent, pushData, callback, null);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                               RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
        return sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
    }

    public Message sendMessage(Message message, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
                               RongIMClient.ResultCallback<Message> resultCallback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return null;
        }
        Message sent = RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            public void onSuccess(Integer id) {
                afterSend(m, null);
                if (callback != null) callback.onSuccess(id);
            }

            public void onError(Integer id, RongIMClient.ErrorCode e) {
                afterSend(m, e);
                if (callback != null) callback.onError(id, e);
            }
        }, resultCallback);
        postSent(sent);
        return sent;
    }

    public Message sendMessage(Message message, String pushContent, String pushData, final io.rong.imlib.IRongCallback.ISendMessageCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return null;
        }
        Message sent = RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new io.rong.imlib.IRongCallback.ISendMessageCallback() {
            public void onAttached(Message msg) {
                if (callback != null) callback.onAttached(msg);
            }

            public void onSuccess(Message msg) {
                afterSend(msg, null);
                if (callback != null) callback.onSuccess(msg);
            }

            public void onError(Message msg, RongIMClient.ErrorCode e) {
                afterSend(msg, e);
                if (callback != null) callback.onError(msg, e);
            }
        });
        postSent(sent);
        return sent;
    }

    private Message beforeSend(Message message) {
        if (sendMessageListener != null) {
            return sendMessageListener.onSend(message);
        }
        return message;
    }

    private void afterSend(Message m, RongIMClient.ErrorCode e) {
        if (sendMessageListener != null) {
            SentMessageErrorCode code = null;
            if (e == RongIMClient.ErrorCode.NOT_IN_DISCUSSION) {
                code = SentMessageErrorCode.NOT_IN_DISCUSSION;
            } else if (e != null) {
                code = SentMessageErrorCode.UNKNOWN;
            }
            sendMessageListener.onSent(m, code);
        }
        RongContext ctx = RongContext.getInstance();
        if (ctx != null) {
            ctx.getEventBus().post(m);
        }
    }

    private void postSent(Message m) {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null && m != null) {
            ctx.getEventBus().post(m);
        }
    }

    // ------------------------------------------------------------------ store (delegates to RongIMClient)

    public List<Conversation> getConversationList() {
        return RongIMClient.getInstance().getConversationList();
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return RongIMClient.getInstance().getConversationList(types);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getConversation(type, targetId);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean r = RongIMClient.getInstance().removeConversation(type, targetId);
        postConversationRemoved(type, targetId);
        return r;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
        postConversationRemoved(type, targetId);
    }

    private void postConversationRemoved(Conversation.ConversationType type, String targetId) {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null) {
            ctx.getEventBus().post(new Event.ConversationRemoveEvent(type, targetId));
        }
        notifyUnreadCount();
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean r = RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        postUnread(type, targetId);
        return r;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
        postUnread(type, targetId);
    }

    public void clearMessagesUnreadStatusForPrivate(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatusForPrivate(type, targetId, callback);
        postUnread(type, targetId);
    }

    public void clearMessagesUnreadStatusForNotCare(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatusForNotCare(type, targetId, callback);
        postUnread(type, targetId);
    }

    private void postUnread(Conversation.ConversationType type, String targetId) {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null) {
            ctx.getEventBus().post(new Event.ConversationUnreadEvent(type, targetId));
        }
        notifyUnreadCount();
    }

    public int getTotalUnreadCount() {
        return RongIMClient.getInstance().getTotalUnreadCount();
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
        notifyUnreadCount();
    }

    void notifyUnreadCount() {
        if (unreadCountListener != null) {
            int n = unreadCountTypes == null || unreadCountTypes.length == 0 ? getTotalUnreadCount()
                    : RongIMClient.getInstance().getUnreadCount(unreadCountTypes);
            unreadCountListener.onMessageIncreased(n);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public boolean deleteMessages(int[] messageIds) {
        boolean r = RongIMClient.getInstance().deleteMessages(messageIds);
        postDeleted(messageIds);
        return r;
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
        postDeleted(messageIds);
    }

    private void postDeleted(int[] ids) {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null && ids != null) {
            ctx.getEventBus().post(new Event.MessageDeleteEvent(ids));
        }
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        return RongIMClient.getInstance().setMessageReceivedStatus(messageId, status);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, status, callback);
    }

    public boolean saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content) {
        return RongIMClient.getInstance().saveTextMessageDraft(type, targetId, content);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().saveTextMessageDraft(type, targetId, content, callback);
    }

    // ------------------------------------------------------------------ discussions

    public void createDiscussion(String name, List<String> userIds, RongIMClient.CreateDiscussionCallback callback) {
        RongIMClient.getInstance().createDiscussion(name, userIds, callback);
    }

    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        RongIMClient.getInstance().getDiscussion(discussionId, callback);
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addMemberToDiscussion(discussionId, userIds, callback);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeMemberFromDiscussion(discussionId, userId, callback);
    }

    public void quitDiscussion(String discussionId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitDiscussion(discussionId, callback);
    }

    public void setDiscussionName(String discussionId, String name, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().setDiscussionName(discussionId, name, callback);
    }

    // ------------------------------------------------------------------ screens

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || targetId == null) {
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    /** Creates a discussion of the given users and opens it. */
    public void createDiscussionChat(final Context context, List<String> targetUserIds, final String title) {
        createDiscussion(title, targetUserIds, new RongIMClient.CreateDiscussionCallback() {
            public void onSuccess(String discussionId) {
                startDiscussionChat(context, discussionId, title);
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    public void startConversationList(Context context) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ listener types

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode code);
    }

    public enum SentMessageErrorCode {
        UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), NOT_IN_CHATROOM(23406), REJECTED_BY_BLACKLIST(405);

        private final int code;

        SentMessageErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }
}
