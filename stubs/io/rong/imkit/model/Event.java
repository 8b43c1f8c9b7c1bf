// Stand-in for the IM cloud UI kit events io.rong.imkit.model.Event (vendor SDK served by no registry),
// with the events the app's fork posts on RongContext's EventBus.
package io.rong.imkit.model;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class Event {

    /** A message arrived; left = how many are still to come in this batch. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() { return message; }
        public int getLeft() { return left; }
    }

    /** Fork: a message arrived over the Openfire path (message null: only the count changed). */
    public static class OnReceiveMessageLeftEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageLeftEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() { return message; }
        public int getLeft() { return left; }
    }

    /** Fork: replace the shown message messageId by content (withdrawn, updated). */
    public static class OnRefreshMessageListEvent {
        private final MessageContent content;
        private final String messageId;

        public OnRefreshMessageListEvent(MessageContent content, String messageId) {
            this.content = content;
            this.messageId = messageId;
        }

        public MessageContent getContent() { return content; }
        public String getMessageId() { return messageId; }
    }

    /** Fork: a cloud share was cancelled; content describes it. */
    public static class OnRefreshCloudMessageEvent {
        private final MessageContent content;

        public OnRefreshCloudMessageEvent(MessageContent content) {
            this.content = content;
        }

        public MessageContent getContent() { return content; }
    }

    /** Fork: cloud files were picked for the user / conversation. */
    public static class OnActivityCloudShareCallbackEvent {
        private final String user;
        private final String conversationId;
        private final String jsonDoc;
        private final String jsonFolder;

        public OnActivityCloudShareCallbackEvent(String user, String conversationId, String jsonDoc, String jsonFolder) {
            this.user = user;
            this.conversationId = conversationId;
            this.jsonDoc = jsonDoc;
            this.jsonFolder = jsonFolder;
        }

        public String getUser() { return user; }
        public String getConversationId() { return conversationId; }
        public String getJsonDoc() { return jsonDoc; }
        public String getJsonFolder() { return jsonFolder; }
    }

    public static class OnFragmentCloudShareCallbackEvent extends OnActivityCloudShareCallbackEvent {
        public OnFragmentCloudShareCallbackEvent(String user, String conversationId, String jsonDoc, String jsonFolder) {
            super(user, conversationId, jsonDoc, jsonFolder);
        }
    }

    /** Fork: the user's PC client logged in ("true") or out ("false"). */
    public static class OnPCLoginMessageEvent {
        private final String isLogin;

        public OnPCLoginMessageEvent(String isLogin) {
            this.isLogin = isLogin;
        }

        public String getIsLogin() { return isLogin; }
    }

    public static class OnClearAllUnreadMessageEvent {
    }

    public static class clearNotifyStatusCacheEvent {
    }

    public static class onRefreshListView {
    }

    /** Fork: jump the conversation list to the next unread conversation (index of the tap). */
    public static class navToUnreadConversationEvent {
        private final int index;

        public navToUnreadConversationEvent(int index) {
            this.index = index;
        }

        public int getIndex() { return index; }
    }

    /** Fork: the user left (or was removed from) a discussion. */
    public static class QuitDiscussionEvent {
        private final String discussionId;

        public QuitDiscussionEvent(String discussionId) {
            this.discussionId = discussionId;
        }

        public String getDiscussionId() { return discussionId; }
    }

    /** Fork: a discussion's icon changed. */
    public static class refreshGroupIconEvent {
        private final String targetId;
        private final Conversation.ConversationType conversationType;

        public refreshGroupIconEvent(String targetId, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.conversationType = type;
        }

        public String getTargetId() { return targetId; }
        public Conversation.ConversationType getConversationType() { return conversationType; }
    }

    /** Fork: online state of users; statusTypes matches userIds by index (the app's own status type). */
    public static class setUserOnlineStatusEvent {
        private final List<String> userIds;
        private final List<?> statusTypes;

        public setUserOnlineStatusEvent(List<String> userIds, List<?> statusTypes) {
            this.userIds = userIds == null ? new ArrayList<String>() : userIds;
            this.statusTypes = statusTypes == null ? new ArrayList<Object>() : statusTypes;
        }

        public List<String> getUserIds() { return userIds; }

        @SuppressWarnings("unchecked")
        public <T> List<T> getStatusTypes() { return (List<T>) statusTypes; }
    }

    public static class MessageListenedEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final int messageId;

        public MessageListenedEvent(Conversation.ConversationType type, String targetId, int messageId) {
            this.conversationType = type;
            this.targetId = targetId;
            this.messageId = messageId;
        }

        public Conversation.ConversationType getConversationType() { return conversationType; }
        public String getTargetId() { return targetId; }
        public int getMessageId() { return messageId; }
    }

    public static class PlayAudioEvent {
        public MessageContent content;
        public boolean continuously;
        public boolean hasRead;

        public static PlayAudioEvent obtain(MessageContent content, boolean continuously, boolean hasRead) {
            PlayAudioEvent e = new PlayAudioEvent();
            e.content = content;
            e.continuously = continuously;
            e.hasRead = hasRead;
            return e;
        }
    }

    public static class VoiceInputOperationEvent {
        public static final int STATUS_DEFAULT = -1;
        public static final int STATUS_INPUTING = 0;
        public static final int STATUS_INPUT_COMPLETE = 1;
        private final int status;

        public VoiceInputOperationEvent(int status) {
            this.status = status;
        }

        public static VoiceInputOperationEvent obtain(int status) {
            return new VoiceInputOperationEvent(status);
        }

        public int getStatus() { return status; }
    }

    /** The text of a conversation's draft changed. */
    public static class DraftEvent {
        private final Draft draft;

        public DraftEvent(Draft draft) {
            this.draft = draft;
        }

        public Draft getDraft() { return draft; }
    }

    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... ids) {
            this.messageIds = ids;
        }

        public int[] getMessageIds() { return messageIds; }
    }

    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() { return type; }
        public String getTargetId() { return targetId; }
    }

    public static class ConversationUnreadEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() { return type; }
        public String getTargetId() { return targetId; }
    }
}
