/*
 * Builds a group-namespace IQ whose JSON body asks for "setGroupIcon" with groupId and
 * groupIconUrl. The query text is fixed in the constructor and returned unchanged by
 * getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 修改群头像
 *
 */
public class ChangeGroupIconIQ extends IQ {
    private String xmlString;

    public ChangeGroupIconIQ(String groupId,String iconUrl) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");

        //内容
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("method","setGroupIcon");
            jsonObject.putOpt("groupId", groupId);
            // putOpt leaves out a null URL, so the body then holds only the method and group id.
            jsonObject.putOpt("groupIconUrl", iconUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is inserted as JSON text without XML escaping.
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
