/*
 * Builds an XMPP IQ whose child element is a query in a user push-setting namespace. The query
 * carries a one-field JSON object holding isPush exactly as the caller passed it.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SetAppPushIQ extends IQ {
    private String xmlString;

    public SetAppPushIQ(String isPush) {
        setPacketID(StringUtil.getUid());
        xmlString = "<query xmlns=\"http://zalmevel.com.cn/userpushSetting\">";

        JSONObject object = new JSONObject();
        try {
            // isPush is stored as the given string and is not converted, so "true" stays "true". A
            // null value is dropped by putOpt and gives {}.
            object.putOpt("isPush", isPush);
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
