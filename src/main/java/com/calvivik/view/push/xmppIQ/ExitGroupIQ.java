/*
 * Builds a group-namespace IQ whose JSON body asks for "exitGroup" on one groupId. The query text
 * is built once in the constructor and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class ExitGroupIQ extends IQ {
    private String xmlString;
    /**
     * 退出群聊
     * @param groupId 群id
     */
    public ExitGroupIQ(String groupId) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("method","exitGroup");
            // A null groupId is left out by putOpt, leaving only the method key, as in
            // {"method":"exitGroup"}.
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
