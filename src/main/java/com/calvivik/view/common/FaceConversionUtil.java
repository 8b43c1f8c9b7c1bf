package com.calvivik.view.common;

import android.content.Context;
import android.text.SpannableString;

/**
 * 旧版微信的表情：表情在文字里写作“[名称]”。这里没有表情图片资源，表情按它的文字显示。
 */
public class FaceConversionUtil {
	private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

	public static FaceConversionUtil getInstace() {
		return INSTANCE;
	}

	/** The text for a chat bubble; face codes stay as their "[name]" text. */
	public SpannableString getExpressionString(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}

	/** The plain text of a message (for the recent list and notifications): face codes kept as "[name]". */
	public StringBuffer getExpressionToString(String text) {
		return new StringBuffer(text == null ? "" : text);
	}
}
