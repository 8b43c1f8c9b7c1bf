// Stand-in for org.jivesoftware.smack.SmackAndroid, the Android glue of aSmack/Smack 4.0 (the smack-android
// artifact of this Smack line is served by no registry; pom has Smack 4.0.7 core/tcp/extensions). It registers a
// connectivity receiver that refreshes dnsjava's resolver settings when the network changes. The field names
// (receiverRegistered, mConnectivityChangedReceiver) are the ones SmackAndroidInject sets by reflection.
package org.jivesoftware.smack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class SmackAndroid {
    private static SmackAndroid sSmackAndroid;
    private static boolean receiverRegistered = false;

    private BroadcastReceiver mConnectivityChangedReceiver;
    private Context mCtx;

    private SmackAndroid(Context ctx) {
        mCtx = ctx;
        mConnectivityChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ResolverConfig.refresh();
                Lookup.refreshDefault();
            }
        };
    }

    public static synchronized SmackAndroid init(Context ctx) {
        if (sSmackAndroid == null) {
            sSmackAndroid = new SmackAndroid(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        }
        sSmackAndroid.maybeRegisterReceiver();
        return sSmackAndroid;
    }

    private void maybeRegisterReceiver() {
        if (!receiverRegistered) {
            mCtx.registerReceiver(mConnectivityChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void onDestroy() {
        if (receiverRegistered) {
            try {
                mCtx.unregisterReceiver(mConnectivityChangedReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiverRegistered = false;
        }
    }
}
