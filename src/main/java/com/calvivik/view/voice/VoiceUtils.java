/*
 * Opens the voice-call screen in three ways that differ only in the send flag and the backTime
 * extra. It also stores the current call in mPref, posts call notices as text messages to the
 * peer's private conversation, and converts between chronometer text, seconds and chronometer
 * bases.
 */
package com.calvivik.view.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Chronometer;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * 语音通话（VoiceChatViewActivity）的辅助方法：打开通话界面、记录当前通话、通话结束后
 * 在单聊里发一条通话记录消息、计时转换。
 * 当前通话记在 mPref 的 swusername / swchannelID / swaccount / swimageurl / swchannelKey 中，
 * 悬浮球返回通话时从这里读取。
 */
public class VoiceUtils {

	/**
	 * 主动呼叫：打开通话界面并发起呼叫。
	 */
	public static void sendVoiceActivity(Context context, String userName, String channelName, int userId,
			String imageUrl, boolean isBack) {
		// send=true marks an outgoing call; backTime 0 means no running timer to resume.
		context.startActivity(voiceIntent(context, userName, channelName, userId, imageUrl, true, isBack, 0));
	}

	/**
	 * 收到呼叫邀请：打开通话界面等待接听。account 为对方的用户 id。
	 */
	public static void intentVoiceActivity(Context context, String userName, String channelName, String account,
			String imageUrl, boolean isBack) {
		// A non-numeric account becomes userId 0 through toInt.
		context.startActivity(voiceIntent(context, userName, channelName, toInt(account), imageUrl, false, isBack, 0));
	}

	/**
	 * 点击悬浮球回到正在进行的通话，backTime 为计时器的 base。
	 */
	public static void backVoiceActivity(Context context, String userName, String channelName, int userId,
			String imageUrl, boolean isBack, long backTime) {
		// backTime carries the chronometer base so the resumed screen continues the same count.
		Intent intent = voiceIntent(context, userName, channelName, userId, imageUrl, false, isBack, backTime);
		context.startActivity(intent);
	}

	/**
	 * All entry points share these extra keys, so the call screen reads one set of names.
	 */
	private static Intent voiceIntent(Context context, String userName, String channelName, int userId,
			String imageUrl, boolean send, boolean isBack, long backTime) {
		Intent intent = new Intent(context, VoiceChatViewActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("channelName", channelName);
		intent.putExtra("userId", userId);
		intent.putExtra("headImageUri", imageUrl);
		intent.putExtra("send", send);
		intent.putExtra("isBack", isBack);
		intent.putExtra("backTime", backTime);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * 记录当前通话的信息，供悬浮球返回通话时使用。
	 */
	public static void recordImformation(String userName, String channelName, int userId, String headImageUri,
			String channelKey) {
		// Nulls are stored as "" so readers always get a string; commit writes synchronously.
		EMobileApplication.mPref.edit()
				.putString("swusername", userName == null ? "" : userName)
				.putString("swchannelID", channelName == null ? "" : channelName)
				.putInt("swaccount", userId)
				.putString("swimageurl", headImageUri == null ? "" : headImageUri)
				.putString("swchannelKey", channelKey == null ? "" : channelKey)
				.commit();
	}

	/**
	 * 通话结束后在与对方的单聊里发一条通话记录："0" 表示未接通（已取消），否则为通话时长（秒）。
	 */
	public static void sendVoiceMessage(String userId, String time) {
		String content;
		// e.g. "65" gives "通话时长 01:05" and "3723" gives "1:02:03"; "0", a negative or non-numeric
		// time gives the cancelled text.
		int seconds = toInt(time);
		if (seconds <= 0) {
			content = "[语音通话] 已取消";
		} else {
			content = "[语音通话] 通话时长 " + formatSeconds(seconds);
		}
		sendText(userId, content);
	}

	/**
	 * 对方不在线等情况下发一条文字提示消息（如“发起语音沟通”“对方已取消呼叫”）。
	 */
	public static void sendOutlineVoice(String content, String userId) {
		// The prefix matches sendVoiceMessage so all call notices read alike.
		sendText(userId, "[语音通话] " + content);
	}

	private static void sendText(String userId, String content) {
		// With no user id or no IM client the notice is dropped silently.
		if (StringUtil.isEmpty(userId) || RongIM.getInstance() == null
				|| RongIM.getInstance().getRongIMClient() == null) {
			return;
		}
		// The target id joins the user id and the stored ryudid with "|", e.g. "42|" followed by
		// that value.
		String targetId = userId + "|" + EMobileApplication.mPref.getString("ryudid", "");
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
				TextMessage.obtain(content), null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer integer) {
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	/**
	 * 录音权限：已授权返回 true，否则发起申请并返回 false。
	 */
	public static boolean checkSelfPermission(Activity activity, String permission, int requestCode) {
		// false only means a request was started; the answer arrives in the Activity's
		// onRequestPermissionsResult with this requestCode.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
			return false;
		}
		return true;
	}

	/**
	 * 计时器显示的时长（如 "01:05" 或 "1:02:03"）换成秒数字符串，如 "65"。
	 */
	public static String getChronometerSeconds(Chronometer chronometer) {
		// e.g. a chronometer showing "01:05" gives "65".
		return String.valueOf(toSeconds(chronometer.getText().toString()));
	}

	/**
	 * 计时器显示的时长换成 Chronometer 的 base：让新计时器从同一时长接着走。
	 */
	public static long convertStrTimeToLong(String strTime) {
		// e.g. "01:05" gives now minus 65000 ms, so a chronometer started with this base shows
		// 01:05 right away.
		return SystemClock.elapsedRealtime() - toSeconds(strTime) * 1000L;
	}

	/**
	 * 对方的名字（本地通讯录），未知用户返回 null。
	 */
	public static String getUserName(Context context, String account) {
		if (StringUtil.isEmpty(account)) {
			return null;
		}
		String name = SQLTransaction.getInstance().queryNameByID(account);
		// An empty name or the text "null" is treated as unknown.
		return StringUtil.isEmpty(name) ? null : name;
	}

	/**
	 * 对方头像的地址（缩略图），没有头像时返回 ""。
	 */
	public static String getImageUrl(String account) {
		String header = SQLTransaction.getInstance().queryFaceUrlByID(account);
		if (StringUtil.isEmpty(header)) {
			return "";
		}
		// Every "client" in serverAdd is replaced, e.g. ".../client.do" becomes
		// ".../downloadpic.do?url=...&thumbnail=1".
		return Constants.serverAdd.replace("client", "downloadpic") + "?url=" + header + "&thumbnail=1";
	}

	private static int toSeconds(String strTime) {
		if (strTime == null) {
			return 0;
		}
		String[] parts = strTime.trim().split(":");
		int seconds = 0;
		for (String part : parts) {
			// Each part shifts the total by 60, e.g. "1:02:03" gives ((1*60)+2)*60+3 = 3723;
			// non-numeric parts count as 0.
			seconds = seconds * 60 + toInt(part.trim());
		}
		return seconds;
	}

	private static String formatSeconds(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		// Hours appear only when there is at least one, e.g. 65 gives "01:05" and 3723 gives
		// "1:02:03".
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	private static int toInt(String value) {
		try {
			// null becomes "", which fails to parse and so yields 0, as does any non-numeric text.
			return Integer.parseInt(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
