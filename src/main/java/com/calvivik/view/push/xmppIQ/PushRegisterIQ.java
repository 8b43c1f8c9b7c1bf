/*
 * Builds the push registration IQ. getClientType returns "4" when ActivityUtil.isXiaoMiPhone is
 * true, else "5" when isHuaWeiPhone is true, else "3". getToken then picks the id that matches
 * that type. Both values go into a JSON body inside a pushRegister query, which is fixed at
 * construction.
 */
package com.calvivik.view.push.xmppIQ;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvivik.view.push.PushManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 推送注册
 *
 */

public class PushRegisterIQ extends IQ {
    private String xmlString;

    public PushRegisterIQ(Context context) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/pushRegister\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            String type=getClientType();
            jsonObject.putOpt("type", type);
            // A null token is left out by putOpt, so the body then carries only the type.
            jsonObject.putOpt("token", getToken(context,type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the JSON body at error level on every construction.
        Log.e("华为IQ",jsonObject.toString());
        xml.append(jsonObject.toString());

        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }


    private String getClientType() {
        if(ActivityUtil.isXiaoMiPhone()){
            return "4";
        }else if(ActivityUtil.isHuaWeiPhone()){
            return "5";
        }
        return "3";
    }

    private String getToken(Context context, String type) {
        if("4".equals(type)){
            // Uses the id stored by XiaoMiMessageReceiver when there is one, and falls back to
            // MiPushClient.getRegId when it is empty.
            String token=PushManager.getInstance().xiaoMiRegist;
            if(StringUtil.isEmpty(token))
                token= MiPushClient.getRegId(context);
            return token;
        }else if("5".equals(type))
            return PushManager.getInstance().huaWeiToken;
        // Type "3" uses the JPush registration id.
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
