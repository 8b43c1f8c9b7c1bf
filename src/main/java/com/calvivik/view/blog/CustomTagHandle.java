/*
 * Handles the HTML tags that Html.fromHtml passes to a TagHandler. When a tag opens, it drops a
 * zero-width marker span at the current end of the text. When the tag closes, it replaces the
 * latest marker of that kind with a real span covering the text in between. Strike tags get a
 * StrikethroughSpan, and li items get a BulletSpan, with newLine keeping each item on its own
 * line.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * 评论内容(HTML)中 Html.fromHtml 不认识的标签的处理：
 * del / s / strike 显示删除线；ul / ol 列表中的 li 各占一行并带圆点。
 */
public class CustomTagHandle implements Html.TagHandler {

	private final Context mContext;

	public CustomTagHandle(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String lower = tag.toLowerCase();
		if ("del".equals(lower) || "s".equals(lower) || "strike".equals(lower)) {
			if (opening) {
				start(output, new StrikeMark());
			} else {
				end(output, StrikeMark.class, new StrikethroughSpan());
			}
		} else if ("li".equals(lower)) {
			if (opening) {
				newLine(output);
				start(output, new ListItemMark());
			} else {
				// BulletSpan(10) leaves a 10-pixel gap between the bullet and the text.
				end(output, ListItemMark.class, new BulletSpan(10));
				newLine(output);
			}
		} else if ("ul".equals(lower) || "ol".equals(lower)) {
			newLine(output);
		}
	}

	private static void newLine(Editable output) {
		// Adds a newline only to non-empty text that doesn't already end in one, so adjacent list
		// tags add no blank lines.
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}

	private static void start(Editable output, Object mark) {
		int len = output.length();
		output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
	}

	private static void end(Editable output, Class<?> kind, Object span) {
		int len = output.length();
		Object mark = getLast(output, kind);
		if (mark == null) {
			return;
		}
		int where = output.getSpanStart(mark);
		output.removeSpan(mark);
		// An empty element such as <del></del> leaves where equal to len, and no span is set.
		if (where != len) {
			output.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static Object getLast(Editable text, Class<?> kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);
		if (objs.length == 0) {
			return null;
		}
		// Scans from the end of the returned spans and takes the first one still flagged
		// SPAN_MARK_MARK as the open marker.
		for (int i = objs.length; i > 0; i--) {
			if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
				return objs[i - 1];
			}
		}
		return null;
	}

	private static class StrikeMark {
	}

	private static class ListItemMark {
	}
}
