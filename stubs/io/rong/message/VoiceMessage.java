// Stand-in for the IM cloud SDK message io.rong.message.VoiceMessage, objectName RC:VcMsg (vendor SDK served by no registry).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String base64;
    private String extra;

    public VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            base64 = json.has("content") ? json.optString("content") : null;
            duration = json.optInt("duration");
            extra = json.has("extra") ? json.optString("extra") : null;
            if (json.has("uri")) {
                uri = Uri.parse(json.optString("uri"));
            }
        } catch (Exception e) {
            base64 = null;
        }
    }

    public VoiceMessage(Parcel in) {
        extra = ParcelUtils.readFromParcel(in);
        String s = ParcelUtils.readFromParcel(in);
        uri = s == null ? null : Uri.parse(s);
        duration = in.readInt();
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getBase64() { return base64; }
    public void setBase64(String base64) { this.base64 = base64; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    /**
     * As in the other messages, this stub never writes or reads the "user" key, which the SDK
     * class writes when sender user info is set and reads back when decoding.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (base64 != null) {
                json.put("content", base64);
            }
            if (uri != null) {
                json.put("uri", uri.toString());
            }
            json.put("duration", duration);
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
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, uri == null ? null : uri.toString());
        dest.writeInt(duration);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in);
        }

        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
