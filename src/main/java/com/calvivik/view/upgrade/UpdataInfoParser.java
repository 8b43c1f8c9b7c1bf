/*
 * Builds an UpdataInfo from an update-check response. JSON is used when the trimmed text starts
 * with '{'. Otherwise the version, url and description elements are read from XML.
 */
package com.calvivik.view.upgrade;

import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析升级服务的返回：JSON {"version","url","log"/"description"}，或 XML
 * &lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt;。
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(String text, Resources resources) throws Exception {
		UpdataInfo info = new UpdataInfo();
		String t = text == null ? "" : text.trim();
		if (t.startsWith("{")) {
			JSONObject json = new JSONObject(t);
			info.setVersion(json.optString("version", ""));
			info.setUrl(json.optString("url", ""));
			// A description key wins even when it is empty. log is used only when description is
			// absent, and if both are missing the value is an empty string.
			info.setDescription(json.has("description") ? json.optString("description") : json.optString("log", ""));
			return info;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(t));
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			// Tag names match at any depth, and a repeated tag overwrites the earlier value.
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		// Only the XML path requires a version. JSON without one yields an empty string instead of
		// an exception.
		if (info.getVersion() == null) {
			throw new IllegalArgumentException("no version in update info");
		}
		return info;
	}
}
