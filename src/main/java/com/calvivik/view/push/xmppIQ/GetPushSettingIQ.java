/*
 * Builds an IQ in the push-setting namespace whose JSON body carries targetType and targetId. The
 * query text is fixed in the constructor and returned unchanged by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 获取推送设置
 *
 */

public class GetPushSettingIQ extends IQ {

    private String xmlString;

    public GetPushSettingIQ(String targetType,String targetId) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/pushSetting\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            // putOpt leaves out null values, so missing arguments simply drop their keys.
            jsonObject.putOpt("targetType", targetType);
            jsonObject.putOpt("targetId", targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inserted without XML escaping.
        xml.append(jsonObject.toString());

        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
