/*
 * Adds a voice-call plugin to the chat input's extension panel, with its icon and title supplied
 * by the two obtain methods. A click reads the target id from the hosting activity's intent URI,
 * looks up that user's portrait, and starts a voice call through VoiceUtils.
 */
package com.calvivik.view.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.calvivik.view.R;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.UserInfo;

public class SwVoiceInputProvider extends InputProvider.ExtendProvider {

	private Activity context;

	public SwVoiceInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		// The activity is captured here, so onPluginClick relies on obtainPluginDrawable having
		// run first with an Activity context.
		this.context = (Activity) context;
		return context.getResources().getDrawable(R.drawable.rc_ic_voicecall);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "语音通话";
	}

	@Override
	public void onPluginClick(View view) {
		String targetId = context.getIntent().getData().getQueryParameter("targetId");
		String uuid = StringUtil.getUUID();
		String title = context.getIntent().getData().getQueryParameter("title");
		String userName = getCurrentConversation().getConversationTitle();// 传入的是会话名称，也就是名称，不是id
		UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
		Uri headImageUri = userInfo == null ? null : userInfo.getPortraitUri();
		// targetId must hold an integer before a '|', so "42|x" gives 42, and anything else
		// throws.
		int userId = Integer.parseInt(targetId.substring(0, targetId.indexOf("|")));
		String imageUrl = headImageUri == null ? null : headImageUri.toString();
		VoiceUtils.sendVoiceActivity(context, userName, uuid, userId, imageUrl, false);
	}
}
