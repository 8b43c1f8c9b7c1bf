/*
 * Builds a Smack IQ whose child element is a query in the group namespace wrapping a JSON body.
 * The body holds groupId, members and the method "addGroupUsers". The text is built once in the
 * constructor, and getChildElementXML returns it unchanged.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupMembersIQ extends IQ {
    private String xmlString;
    /**
     * 添加群成员IQ
     * @param groupId 群id
     * @param members 需添加成员id列表
     */
    public AddGroupMembersIQ(String groupId, List<String> members) {
        // Each packet gets its own id from StringUtil.getUid.
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("groupId", groupId);
            // A list ["u1","u2"] becomes the JSON array "members":["u1","u2"]; putOpt leaves out
            // any key whose value is null.
            jsonObject.putOpt("members", new JSONArray(members));
            jsonObject.putOpt("method","addGroupUsers");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON text is inserted as-is, with no XML escaping.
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
