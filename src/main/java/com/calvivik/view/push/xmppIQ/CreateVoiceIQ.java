/*
 * Builds a push IQ whose child element is a query element. The query wraps a JSON object holding
 * the alert text and the selected user ids as userList.
 */
package com.calvivik.view.push.xmppIQ;

import com.calvivik.view.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 语音通话推送提醒
 * 
 *
 */
public class CreateVoiceIQ extends IQ {

	private String xmlString;
	
	public CreateVoiceIQ(String alert, List<String> selectIds){
		
		this.setPacketID(StringUtil.getUid());
		StringBuilder sb=new StringBuilder(); 
		
		sb.append("<query xmlns=\"http://vendor.example/pushKitMessage\">");
		JSONObject jsob = new JSONObject();
		try {
			jsob.putOpt("alert", alert);
			JSONArray ja = new JSONArray(selectIds);
			jsob.putOpt("userList", ja);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If putOpt throws, the exception is logged and whatever was added up to then is still
		// serialized.
		sb.append(jsob.toString());
		sb.append("</query>");
		
		xmlString = sb.toString();
		
		this.toXML();
	}
	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}

}
