/*
 * Builds an IQ in the status namespace whose body is the text of the user-id list. The body is
 * fixed at construction and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetUserOnLineStatusIQ extends IQ {
    private String xmlString;

    public GetUserOnLineStatusIQ(List<String> userIds) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/status\">");

        //内容
        xml.append(userIds.toString());
        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
