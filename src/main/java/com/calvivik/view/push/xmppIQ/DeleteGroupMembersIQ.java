/*
 * Builds a group-namespace IQ asking for "deleteGroupUsers" with groupId and a members array. The
 * query text is fixed in the constructor, and getChildElementXML returns it unchanged.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteGroupMembersIQ extends IQ {
    private String xmlString;
    /**
     * 删除群成员IQ
     * @param groupId 群id
     * @param members 需删除成员id列表
     */
    public DeleteGroupMembersIQ(String groupId, List<String> members) {
        // A fresh packet id from StringUtil.getUid for every request.
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("groupId", groupId);
            // Each listed id becomes an element of the JSON array, e.g. ["u3"]; a null groupId is
            // left out by putOpt.
            jsonObject.putOpt("members", new JSONArray(members));
            jsonObject.putOpt("method","deleteGroupUsers");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inserted as raw JSON without XML escaping.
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
