/*
 * Receives pass-through payloads and tokens from the HWReceiver push channel. onToken stores the
 * token in the PushManager singleton before handing it to the superclass. onPushMsg decodes the
 * bytes as UTF-8. Text that is not a JSON object is posted through the handler to
 * PushManager.pushMessageAppKilled and shown as a notification. JSON payloads reach the superclass
 * only when Constants.config.isOpenfireModule is false.
 */
package com.calvivik.view.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calvivik.view.util.Constants;

import io.rong.push.platform.HWReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends HWReceiver {
    /**
     * Set in onPushMsg just before a message is posted, so handleMessage uses the context of the
     * latest non-JSON payload.
     */
    private Context context;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is the decoded String posted by onPushMsg; a failure while showing the
                // notification is only printed.
                PushManager.getInstance().pushMessageAppKilled(context, msg.obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Read later by PushRegisterIQ when the client type is "5".
        PushManager.getInstance().huaWeiToken=token;
        super.onToken(context, token, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Stays true unless JSON parsing fails, so a payload whose decoding throws still goes to
        // the superclass.
        boolean isJson=true;
        try {
            String content=new String(msg,"UTF-8");
            // 非JSON内容直接作为通知弹出
            try {
                // Parsed only as a test and then discarded: "hello" fails here and is shown as a
                // notification, while "{\"a\":1}" passes.
                new JSONObject(content);
            }catch(JSONException e){
                isJson=false;
                e.printStackTrace();

                this.context=context;
                Message me = Message.obtain();
                me.obj = content;
                handler.sendMessage(me);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isJson&&!Constants.config.isOpenfireModule)
            super.onPushMsg(context, msg,bundle);
        // Every path returns false, whichever branch handled the payload.
        return false;
    }
}
