/*
 * Builds an XMPP IQ whose child element is a query in its own namespace carrying a one-field JSON
 * object with the given type. Each instance gets a fresh packet id from StringUtil.getUid.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SecondaryAccountIQ extends IQ {
    private String xmlString;

    public SecondaryAccountIQ(String type) {
        setPacketID(StringUtil.getUid());
        xmlString = "<query xmlns=\"http://zalmevel.com.cn/auxiliaryaccount\">";

        JSONObject object = new JSONObject();
        try {
            // A null type is skipped by putOpt, which leaves an empty JSON object {} inside the
            // query.
            object.putOpt("type", type);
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
