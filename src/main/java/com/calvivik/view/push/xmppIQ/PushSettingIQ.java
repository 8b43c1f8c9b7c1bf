/*
 * Builds an XMPP IQ packet whose child element is a query in a push-setting namespace wrapping a
 * JSON object of target type, target id and push value. The XML string is fixed in the constructor
 * and returned as-is whenever Smack asks for the child element.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class PushSettingIQ extends IQ {
    private String xmlString;


    public PushSettingIQ(String targetType, String targetId, int pushValue) {
        setPacketID(StringUtil.getUid());
        xmlString = "<query xmlns=\"http://zalmevel.com.cn/pushSetting\">";

        JSONObject object = new JSONObject();
        try {
            // putOpt leaves out any key whose value is null, so a null targetType or targetId is
            // simply absent from the JSON.
            object.putOpt("targetType", targetType);
            object.putOpt("targetId", targetId);
            // The value is sent as a JSON string, so 3 becomes "3" rather than the number 3.
            object.putOpt("pushValue", pushValue + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        xmlString += object.toString();
        xmlString += "</query>";

        toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return this.xmlString;
    }
}
