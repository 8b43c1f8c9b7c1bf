/*
 * Adds an entry to the RongIM chat input's extension panel that opens a private conversation with
 * the current chat's target. obtainPluginDrawable caches the host activity, and onPluginClick
 * later reads that activity's intent to build the new conversation.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class MiConversationExtendProvider extends InputProvider.ExtendProvider {

    public MiConversationExtendProvider(RongContext context) {
        super(context);
    }

    ConversationActivity activity;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // The cast means this provider only works inside ConversationActivity, and because
        // onPluginClick reads this cached field, the drawable must be requested before any click.
        activity = (ConversationActivity) context;
        return context.getResources().getDrawable(R.drawable.miliao_icon);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.mi_liao_title);
    }

    @Override
    public void onPluginClick(View view) {

        // The targetId query parameter is suffixed, so "abc" opens conversation "abc|private",
        // titled with the fixed string passed last.
        String targetId = this.activity.getIntent().getData().getQueryParameter("targetId");
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, targetId+ "|private", "密聊");

    }
}
