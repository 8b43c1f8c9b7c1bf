// Stand-in for Baidu's face-platform SDK and its UI module (com.baidu.idl.face.platform), which no
// registry serves.
// Volume keys receiver of the face screens (the SDK speaks its prompts).
package com.baidu.idl.face.platform.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

public class VolumeUtils {

    public static void unRegisterVolumeReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
