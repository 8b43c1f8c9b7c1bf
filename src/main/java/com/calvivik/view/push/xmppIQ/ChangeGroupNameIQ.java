/*
 * Builds a group-namespace IQ whose JSON body asks for "changeGroupName" with groupId and
 * groupName. The JSON is XML-escaped before it is wrapped in the query, so names containing markup
 * characters stay valid element text.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 修改群名称
 *
 */
public class ChangeGroupNameIQ extends IQ {
    private String xmlString;

    public ChangeGroupNameIQ(String groupId,String groupName) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("method","changeGroupName");
            jsonObject.putOpt("groupId", groupId);
            jsonObject.putOpt("groupName", groupName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Escaping is applied to the whole JSON text, so the receiver must unescape it before
        // parsing the JSON.
        xml.append(escapeXml(jsonObject.toString()));

        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

    private static String escapeXml(String s) {
        // "&" is replaced first so the entities added afterwards are not escaped twice: "A&B<C>"
        // becomes "A&amp;B&lt;C&gt;"; quotes are left alone, which is fine in element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
