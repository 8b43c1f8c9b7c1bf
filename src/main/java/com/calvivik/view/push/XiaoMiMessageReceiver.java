/*
 * Handles MiPush callbacks on top of the MiMessageReceiver base class. A tapped notification
 * starts NotifyingService. A successful register command stores its first argument in
 * PushManager.xiaoMiRegist, which PushRegisterIQ then sends. Errors in either callback are printed
 * and swallowed.
 */
package com.calvivik.view.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvivik.view.service.NotifyingService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.platform.MiMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends MiMessageReceiver {
    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        try{
            //用户点击跳转到App页面
            Intent intent = new Intent(context, NotifyingService.class);
            intent.setAction("com.calvivik.view.service.NotifyingService");
            // Overrides the click without calling super, so the base class's click handling does
            // not run.
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        try {
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            // Null when the command carries no arguments.
            String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
                    if ("register".equals(command)) {
                        // Only result code 0 updates the stored value; any other code leaves the
                        // previous value in place.
                        if (message.getResultCode() == 0L) {
                            PushManager.getInstance().xiaoMiRegist=cmdArg;
                            Log.e("小米！！！",cmdArg);
                        }
                    }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

}
