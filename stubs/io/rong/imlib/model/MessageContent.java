// Stand-in for the IM cloud SDK class io.rong.imlib.model.MessageContent (vendor SDK served by no registry).
package io.rong.imlib.model;

import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/** Body of a message; each type encodes itself to JSON bytes and is named by its @MessageTag. */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        this.mentionedInfo = info;
    }

    /** The objectName of a content class, read from its @MessageTag. */
    public static String objectNameOf(Class<?> cls) {
        MessageTag tag = cls.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    public String getObjectName() {
        return objectNameOf(getClass());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Who the message mentions (@). */
    public static class MentionedInfo {
        private java.util.List<String> mentionedUserIdList;

        public MentionedInfo(java.util.List<String> ids) {
            this.mentionedUserIdList = ids;
        }

        public java.util.List<String> getMentionedUserIdList() {
            return mentionedUserIdList;
        }
    }
}
