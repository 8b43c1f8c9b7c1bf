/*
 * Builds an empty query IQ whose namespace depends on method: "login" selects the isOnline
 * namespace and "close" selects sessionClose.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;

public class PCLoginMsgIQ extends IQ {
    private String xmlString;

    /**
     * PC端登录状态IQ
     *
     * @param method 方法名(login:登录,close:关闭)
     */
    public PCLoginMsgIQ(String method) {
        this.setPacketID(StringUtil.getUid());

        StringBuilder xml=new StringBuilder();
            // For any other method no opening element is appended, so the text is only "</query>".
            if("login".equals(method)){
                xml.append("<query xmlns=\"http://zalmevel.com.cn/isOnline\">");
            }else if("close".equals(method)){
                xml.append("<query xmlns=\"http://zalmevel.com.cn/sessionClose\">");
            }

        xml.append("</query>");
        xmlString = xml.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
