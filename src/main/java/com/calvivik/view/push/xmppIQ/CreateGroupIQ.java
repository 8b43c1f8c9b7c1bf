/*
 * Builds a group-namespace IQ asking for "createGroup" with groupName and a members array; no
 * groupId is sent. The JSON body is XML-escaped before being wrapped in the query, and the result
 * is fixed at construction and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建群聊
 *
 */
public class CreateGroupIQ extends IQ {
    private String xmlString;

    public CreateGroupIQ(String groupName, List<String> members) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("groupName", groupName);
            // putOpt leaves out a null group name; a list ["u1","u2"] becomes
            // "members":["u1","u2"].
            jsonObject.putOpt("members", new JSONArray(members));
            jsonObject.putOpt("method","createGroup");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Escaping covers the whole JSON text, e.g. a name "R&D" is sent as "R&amp;D".
        xml.append(escapeXml(jsonObject.toString()));

        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
