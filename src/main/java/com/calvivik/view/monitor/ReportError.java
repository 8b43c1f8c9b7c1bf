/*
 * Parses a JSON response string. When it has a non-empty "errorno", it records a network tracking
 * event whose properties carry that value as busi_code and the "error" text as api_msg. Parse
 * failures are only printed.
 */
package com.calvivik.view.monitor;

import android.text.TextUtils;

import com.calvivik.view.util.JSonUtil;

import org.json.JSONObject;

public class ReportError {
	public static void report(String data) {
		try {
			JSONObject messageObject = new JSONObject(data);
			String error = JSonUtil.getString(messageObject, "errorno");
			if (!TextUtils.isEmpty(error)) {
				String errorMsg = JSonUtil.getString(messageObject, "error");
				StringBuilder prop = new StringBuilder();
				prop.append("{\"busi_code\":\"").append(error).append("\"")
						.append(",\"api_msg\":\"").append(errorMsg).append("\"}");
				AppTrack.eventAction(TrackEventCode.NETWORK,prop.toString());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
