// Stand-in for the IM cloud UI kit model io.rong.imkit.model.UIConversation (vendor SDK served by no registry).
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** A conversation as the list shows it. */
public class UIConversation {
    private String conversationTitle;
    private Uri portrait;
    private Spannable conversationContent;
    private MessageContent messageContent;
    private long conversationTime;
    private int unReadMessageCount;
    private boolean isTop;
    private Conversation.ConversationType conversationType;
    private Message.SentStatus sentStatus;
    private String targetId;
    private String senderId;
    private boolean isGathered;
    private boolean notificationBlockStatus;
    private String draft;
    private int latestMessageId;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;
    private String extra;

    public enum UnreadRemindType {
        NO_REMIND, REMIND_ONLY, REMIND_WITH_COUNTING
    }

    public static UIConversation obtain(Conversation c, boolean gathered) {
        UIConversation u = new UIConversation();
        u.conversationTitle = c.getConversationTitle();
        u.portrait = c.getPortraitUrl() == null ? null : Uri.parse(c.getPortraitUrl());
        u.messageContent = c.getLatestMessage();
        u.conversationTime = Math.max(c.getSentTime(), c.getReceivedTime());
        u.unReadMessageCount = c.getUnreadMessageCount();
        u.isTop = c.isTop();
        u.conversationType = c.getConversationType();
        u.sentStatus = c.getSentStatus();
        u.targetId = c.getTargetId();
        u.senderId = c.getSenderUserId();
        u.isGathered = gathered;
        u.notificationBlockStatus = c.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        u.draft = c.getDraft();
        u.latestMessageId = c.getLatestMessageId();
        u.conversationContent = new SpannableString(summaryOf(c.getLatestMessage()));
        return u;
    }

    /**
     * Only text messages and information notices get a summary in this stub; any other content,
     * and null, gives an empty string. The kit instead asks the provider registered for the
     * message type for its content summary, so images, voice and other types also get a line in
     * the conversation list.
     */
    static String summaryOf(MessageContent content) {
        if (content instanceof io.rong.message.TextMessage) {
            String s = ((io.rong.message.TextMessage) content).getContent();
            return s == null ? "" : s;
        }
        if (content instanceof io.rong.message.InformationNotificationMessage) {
            String s = ((io.rong.message.InformationNotificationMessage) content).getMessage();
            return s == null ? "" : s;
        }
        return "";
    }

    public String getUIConversationTitle() { return conversationTitle; }
    public void setUIConversationTitle(String t) { conversationTitle = t; }
    public String getConversationTitle() { return conversationTitle; }
    public Uri getIconUrl() { return portrait; }
    public void setIconUrl(Uri uri) { portrait = uri; }
    public Spannable getConversationContent() { return conversationContent; }
    public void setConversationContent(Spannable s) { conversationContent = s; }
    public MessageContent getMessageContent() { return messageContent; }
    public void setMessageContent(MessageContent c) { messageContent = c; }
    public long getUIConversationTime() { return conversationTime; }
    public void setUIConversationTime(long t) { conversationTime = t; }
    public int getUnReadMessageCount() { return unReadMessageCount; }
    public void setUnReadMessageCount(int n) { unReadMessageCount = n; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(Conversation.ConversationType t) { conversationType = t; }
    public Message.SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(Message.SentStatus s) { sentStatus = s; }
    public String getConversationTargetId() { return targetId; }
    public void setConversationTargetId(String id) { targetId = id; }
    public String getConversationSenderId() { return senderId; }
    public void setConversationSenderId(String id) { senderId = id; }
    public boolean getConversationGatherState() { return isGathered; }
    public void setConversationGatherState(boolean g) { isGathered = g; }
    public boolean getNotificationBlockStatus() { return notificationBlockStatus; }
    public void setNotificationBlockStatus(boolean b) { notificationBlockStatus = b; }
    public String getDraft() { return draft; }
    public void setDraft(String d) { draft = d; }
    public int getLatestMessageId() { return latestMessageId; }
    public void setLatestMessageId(int id) { latestMessageId = id; }
    public UnreadRemindType getUnReadType() { return unreadType; }
    public void setUnReadType(UnreadRemindType t) { unreadType = t; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
