/*
 * Builds a group-namespace IQ whose JSON body asks for the "changeGroupAdmin" method on groupId.
 * The query text is fixed in the constructor and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class ChangeGroupAdminIQ extends IQ {
    private String xmlString;
    /**
     * 修改群组管理员
     * @param groupId
     * @param userId
     */
    public ChangeGroupAdminIQ(String groupId,String userId) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("method","changeGroupAdmin");
            jsonObject.putOpt("groupId", groupId);
            // "admins" carries the single userId string, not an array; a null id drops the key.
            jsonObject.putOpt("admins", userId);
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
