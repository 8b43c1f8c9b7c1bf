/*
 * Builds an XMPP IQ requesting one page of history messages. A history-namespace query element
 * wraps a JSON body holding target type, sender, target, last time and page size, and
 * getChildElementXML returns that text exactly as built in the constructor.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 获取历史消息的Xmpp请求
 */
public class GetHistoryMessagesIQ extends IQ {
    private String xmlString;

    public GetHistoryMessagesIQ(String targetType, String fromUserId, String targetId, long lastTime, String pageSize)
    {
        super();
        setPacketID(StringUtil.getUid());
        StringBuilder sb = new StringBuilder();
        sb.append( "<query xmlns=\"http://zalmevel.com.cn/history\">");

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("targetType", targetType);
            obj.putOpt("fromUserId", fromUserId);
            obj.putOpt("targetId", targetId);
            // lastTime goes in as a JSON number and pageSize as the string passed; putOpt omits
            // any null string argument.
            obj.putOpt("lastTime", lastTime);
            obj.putOpt("pageSize", pageSize);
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
