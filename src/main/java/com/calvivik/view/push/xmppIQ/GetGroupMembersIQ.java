/*
 * Builds a group-namespace IQ whose JSON body holds only groupId, with no method key. The query
 * text is fixed at construction and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 获取群组成员
 *
 */
public class GetGroupMembersIQ extends IQ {
    private String xmlString;

    public GetGroupMembersIQ(String groupId) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            // With a null groupId, putOpt adds nothing and the body is {}.
            jsonObject.putOpt("groupId", groupId);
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
