/*
 * Adds a voting entry to the extension panel that opens the group-chat vote page for the current
 * conversation in WebViewActivity. The hosting ConversationActivity is captured in
 * obtainPluginDrawable and later supplies the conversation ID from its launch intent, so the icon
 * must be requested before any click.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class DiscussionTouPiaoExtendProvider extends InputProvider.ExtendProvider {

	private ConversationActivity activity ;
	
	public DiscussionTouPiaoExtendProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		activity = (ConversationActivity)context;
		return context.getResources().getDrawable(R.drawable.tou_piao);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.tou_piao);
	}

	@Override
	public void onPluginClick(View view) {
		// The activity's intent data URI must carry a targetId query parameter, which becomes
		// groupid in the page URL.
		Uri uri = activity.getIntent().getData() ;
		String targetId = uri.getQueryParameter("targetId");

		Intent intent = new Intent(activity, WebViewActivity.class) ;
		// For example, targetId abc gives the server base without /client.do, followed by
		// /mobile/plugin/voting/groupchatvote/index.jsp?groupid=abc.
		intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/voting/groupchatvote/index.jsp?groupid=" + targetId);
		// The result returns to the conversation activity under request code 12345.
		activity.startActivityForResult(intent, 12345);
	}
}
