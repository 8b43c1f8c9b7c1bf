/*
 * Builds an XMPP IQ whose child element is a group-namespace query element wrapping a JSON body
 * that asks the server to delete the given group, with a fresh packet id from StringUtil.getUid().
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 解散群组的Xmpp请求
 */
public class DisbandGroupIQ extends IQ {
    private String xmlString;

    public DisbandGroupIQ(String groupid)
    {
        super();
        setPacketID(StringUtil.getUid());
        StringBuilder sb = new StringBuilder();
        sb.append( "<query xmlns=\"http://zalmevel.com.cn/group\">");

        JSONObject obj = new JSONObject();
        try {
            // putOpt skips null values, so a null groupid leaves groupId out of the body.
            obj.putOpt("method", "deleteGroup");
            obj.putOpt("groupId", groupid);
        }catch(Exception e){
            e.printStackTrace();
        }
        sb.append(obj.toString());

        sb.append("</query>");
        xmlString = sb.toString();
        toXML();
    }
    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
