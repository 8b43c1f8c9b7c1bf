/*
 * Writes plain text to the system clipboard and reads the first clip item back as text.
 */
package com.calvivik.view.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板的复制与粘贴。
 */
public class CopyOrPaste {

	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", content));
		}
	}

	public static String paste(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Never returns null: a missing clipboard service, no clip, no items, or a first item
		// without text all give an empty string.
		if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
			return "";
		}
		CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
		return text == null ? "" : text.toString();
	}
}
