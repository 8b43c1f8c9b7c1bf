// Stand-in for the IM cloud SDK message io.rong.message.DiscussionNotificationMessage, objectName RC:DizNtf (vendor SDK served by no registry).
// type: 1 add members, 2 quit, 3 rename, 4 remove members, 5 invite setting (and the app's own 6, 7).
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends MessageContent {
    private int type;
    private String extension;
    private String operator;
    private boolean hasReceived;
    private String extra;

    public DiscussionNotificationMessage() {
    }

    public DiscussionNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            type = json.optInt("type");
            extension = json.optString("extension", null);
            operator = json.optString("operator", null);
            extra = json.has("extra") ? json.optString("extra") : null;
        } catch (Exception e) {
            extension = null;
        }
    }

    public DiscussionNotificationMessage(Parcel in) {
        extension = ParcelUtils.readFromParcel(in);
        operator = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        type = in.readInt();
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public boolean isHasReceived() { return hasReceived; }
    public void setHasReceived(boolean hasReceived) { this.hasReceived = hasReceived; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (extension != null) {
                json.put("extension", extension);
            }
            if (operator != null) {
                json.put("operator", operator);
            }
            if (extra != null) {
                json.put("extra", extra);
            }
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, extension);
        ParcelUtils.writeToParcel(dest, operator);
        ParcelUtils.writeToParcel(dest, extra);
        dest.writeInt(type);
    }

    public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
        public DiscussionNotificationMessage createFromParcel(Parcel in) {
            return new DiscussionNotificationMessage(in);
        }

        public DiscussionNotificationMessage[] newArray(int size) {
            return new DiscussionNotificationMessage[size];
        }
    };
}
