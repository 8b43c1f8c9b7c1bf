/*
 * Builds a plain-text message from title, content and url and sends it to a share screen of the
 * app in WX_PACKAGE, falling back to a package-only SEND intent when that screen cannot be
 * started. Also copies text to the clipboard.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorsalin.lib.social.internal.PlatformType;

/**
 * 分享：用系统分享把链接发到微信好友 / 朋友圈，或复制到剪贴板。
 */
public class ShareUtil {

	private static final String WX_PACKAGE = "com.tencent.mm";

	public static void shareToWX(Activity activity, PlatformType type, String url, String imgUrl, String title,
			String content) {
		// Without the package, the user gets a toast and nothing is sent.
		if (!ActivityUtil.checkPackage(WX_PACKAGE, activity)) {
			Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each present part is joined with newlines; e.g. title "A", empty content and url "u"
		// give "A\nu".
		StringBuilder text = new StringBuilder();
		if (!ActivityUtil.isNull(title)) {
			text.append(title).append('\n');
		}
		if (!ActivityUtil.isNull(content)) {
			text.append(content).append('\n');
		}
		if (!ActivityUtil.isNull(url)) {
			text.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// Only WX_TIMELINE selects the timeline screen; any other type, null included, goes to the
		// chat share screen.
		if (type == PlatformType.WX_TIMELINE) {
			intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		} else {
			intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
		}
		// An explicit component that the installed app lacks throws here; the fallback lets the
		// app pick its own SEND activity, and does nothing when none resolves.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			intent.setComponent(null);
			intent.setPackage(WX_PACKAGE);
			if (ActivityUtil.isExistIntentCanResponse(intent, activity)) {
				activity.startActivity(intent);
			}
		}
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			// Null text is copied as ""; the toast shows only when the clipboard service is
			// available.
			cm.setPrimaryClip(ClipData.newPlainText("link", text == null ? "" : text));
			Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
		}
	}
}
