// Stand-in for the IM cloud SDK's Huawei push receiver io.rong.push.platform.HWReceiver (vendor SDK served by no
// registry). A broadcast with extra "token" is a token; one with extra "msg" (bytes) is a push message.
package io.rong.push.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HWReceiver extends BroadcastReceiver {
    private static String lastToken;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (intent.hasExtra("token")) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if (intent.hasExtra("msg")) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
        }
    }

    /** The device's push token; kept for the IM client. */
    public void onToken(Context context, String token, Bundle extras) {
        lastToken = token;
    }

    public static String getToken() {
        return lastToken;
    }

    /** A pass-through push message; the SDK itself shows nothing for it. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
