/*
 * Builds an XMPP IQ whose child element is an empty query in a server-function namespace. It has
 * no payload apart from the namespace and a new packet id.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;

public class requestGroupPerssmionIQ extends IQ {
    private String xmlString;

    public requestGroupPerssmionIQ() {
        setPacketID(StringUtil.getUid());
        xmlString = "<query xmlns=\"http://zalmevel.com.cn/serverFun\">";

        xmlString += "</query>";

        toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return this.xmlString;
    }
}
