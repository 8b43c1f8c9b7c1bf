// Stand-in for the IM cloud UI kit model io.rong.imkit.model.UIMessage (vendor SDK served by no registry):
// a message as the list shows it, with its sender's info and an upload progress. State changes go to the
// stored message too.
package io.rong.imkit.model;

import android.os.Parcel;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIMessage extends Message {
    private Message message;
    private UserInfo userInfo;
    private int progress;
    private boolean isListening;

    private UIMessage(Message m) {
        super(m);
        this.message = m;
    }

    protected UIMessage(Parcel in) {
        super(in);
        this.message = this;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    /** The stored message this row shows. */
    public Message getMessage() {
        return message;
    }

    @Override
    public void setContent(MessageContent c) {
        super.setContent(c);
        if (message != null && message != this) {
            message.setContent(c);
        }
    }

    @Override
    public void setSentStatus(SentStatus s) {
        super.setSentStatus(s);
        if (message != null && message != this) {
            message.setSentStatus(s);
        }
    }

    @Override
    public void setReceivedStatus(ReceivedStatus s) {
        super.setReceivedStatus(s);
        if (message != null && message != this) {
            message.setReceivedStatus(s);
        }
    }

    @Override
    public void setExtra(String extra) {
        super.setExtra(extra);
        if (message != null && message != this) {
            message.setExtra(extra);
        }
    }

    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo info) { this.userInfo = info; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isListening() { return isListening; }
    public void setListening(boolean listening) { isListening = listening; }

    public static final Creator<UIMessage> CREATOR = new Creator<UIMessage>() {
        public UIMessage createFromParcel(Parcel in) {
            return new UIMessage(in);
        }

        public UIMessage[] newArray(int size) {
            return new UIMessage[size];
        }
    };
}
