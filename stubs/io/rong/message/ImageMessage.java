// Stand-in for the IM cloud SDK message io.rong.message.ImageMessage, objectName RC:ImgMsg (vendor SDK served by no registry).
// setBase64/getBase64 carry the image inline (the Openfire transport sends it that way).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private boolean isFull;
    private String base64;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            if (json.has("imageUri")) {
                remoteUri = Uri.parse(json.optString("imageUri"));
            }
            if (json.has("localPath")) {
                localUri = Uri.parse(json.optString("localPath"));
            }
            if (json.has("thumUri")) {
                thumUri = Uri.parse(json.optString("thumUri"));
            }
            base64 = json.has("content") ? json.optString("content") : null;
            extra = json.has("extra") ? json.optString("extra") : null;
            isFull = json.optBoolean("full", false);
        } catch (Exception e) {
            base64 = null;
        }
    }

    public ImageMessage(Parcel in) {
        extra = ParcelUtils.readFromParcel(in);
        String s = ParcelUtils.readFromParcel(in);
        thumUri = s == null ? null : Uri.parse(s);
        s = ParcelUtils.readFromParcel(in);
        localUri = s == null ? null : Uri.parse(s);
        s = ParcelUtils.readFromParcel(in);
        remoteUri = s == null ? null : Uri.parse(s);
        isFull = in.readInt() == 1;
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        return m;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = obtain(thumUri, localUri);
        m.isFull = isFull;
        return m;
    }

    public Uri getThumUri() { return thumUri; }
    public void setThumUri(Uri uri) { this.thumUri = uri; }
    public Uri getLocalUri() { return localUri; }
    public void setLocalUri(Uri uri) { this.localUri = uri; }
    public Uri getRemoteUri() { return remoteUri; }
    public void setRemoteUri(Uri uri) { this.remoteUri = uri; }
    public boolean isFull() { return isFull; }
    public void setIsFull(boolean full) { this.isFull = full; }
    public String getBase64() { return base64; }
    public void setBase64(String base64) { this.base64 = base64; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    /**
     * The UserInfo set on the message is not written, whereas the SDK's ImageMessage also writes
     * the sender under "user".
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (base64 != null) {
                json.put("content", base64);
            }
            if (remoteUri != null) {
                json.put("imageUri", remoteUri.toString());
            }
            if (localUri != null) {
                json.put("localPath", localUri.toString());
            }
            if (thumUri != null) {
                json.put("thumUri", thumUri.toString());
            }
            if (isFull) {
                json.put("full", true);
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
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, thumUri == null ? null : thumUri.toString());
        ParcelUtils.writeToParcel(dest, localUri == null ? null : localUri.toString());
        ParcelUtils.writeToParcel(dest, remoteUri == null ? null : remoteUri.toString());
        dest.writeInt(isFull ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in);
        }

        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
