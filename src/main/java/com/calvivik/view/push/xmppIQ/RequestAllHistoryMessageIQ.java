/*
 * Builds an XMPP IQ for a paged history search. A search-namespace query element wraps an
 * XML-escaped JSON body with target, sender, formatted end time, page size and number, and an
 * optional keyword; the text is fixed in the constructor and returned by getChildElementXML.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class RequestAllHistoryMessageIQ extends IQ {
    private String xmlString;

    public RequestAllHistoryMessageIQ(String targetType, String fromUserId, String targetId, long endTime, int pageSize,int pageNumber, String searchInfo)
    {
        super();
        setPacketID(StringUtil.getUid());
        StringBuilder sb = new StringBuilder();
        sb.append( "<query xmlns=\"http://zalmevel.com.cn/history/search\">");

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("targetType", targetType);
            obj.putOpt("fromUserId", fromUserId);
            obj.putOpt("targetId", targetId);
            // endTime is passed as its decimal string to ActivityUtil.getformatData, and that
            // result is what gets sent.
            obj.putOpt("endTime", ActivityUtil.getformatData(endTime+""));
            obj.putOpt("pageSize", pageSize);
            obj.putOpt("pageNumber", pageNumber);
            // The keyword key is sent only for a non-empty search text.
            if(StringUtil.isNotEmpty(searchInfo)){
                obj.putOpt("keyword", searchInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        sb.append(escapeXml(obj.toString()));

        sb.append("</query>");
        xmlString = sb.toString();
        toXML();
    }
    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

    /**
     * Ampersands are replaced first so the entities added for < and > are not escaped again; e.g.
     * "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
