/*
 * Builds an XMPP IQ whose child element is an empty query in an unregister namespace. It carries
 * nothing but that namespace and a fresh packet id.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;

public class UnRegisterPushIQ extends IQ {
    private String xmlString;

    public UnRegisterPushIQ() {
        setPacketID(StringUtil.getUid());
        xmlString = "<query xmlns=\"http://zalmevel.com.cn/pushUnregister\">";

        xmlString += "</query>";

        toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return this.xmlString;
    }
}
