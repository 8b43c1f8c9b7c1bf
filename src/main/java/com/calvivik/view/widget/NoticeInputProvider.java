/*
 * Adds a notice plugin to the conversation input panel that only the discussion's creator can use.
 * obtainPluginDrawable captures the ConversationActivity and resolves targetId from its intent
 * URI. onPluginClick then loads that discussion and either opens NewNoticeEditActivity for a
 * result or shows a refusal toast.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.NewNoticeEditActivity;
import com.calvivik.view.R;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

public class NoticeInputProvider extends InputProvider.ExtendProvider {
    private ConversationActivity context;
	/**
	 * Discussion id set in obtainPluginDrawable; it stays null if the URI has neither targetId nor
	 * targetIds.
	 */
	private String targetId;

	public NoticeInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
	    this.context=(ConversationActivity)context;
        Intent intent = this.context.getIntent();
        String targetId = intent.getData().getQueryParameter("targetId");
        String targetIds = intent.getData().getQueryParameter("targetIds");
        if (!StringUtil.isEmpty(targetId)) {
            this.targetId=targetId;
        }else if(!StringUtil.isEmpty(targetIds)){
            UriFragment fragment = (UriFragment) this.context.getSupportFragmentManager().getFragments().get(0);
            fragment.getUri();
            this.targetId = fragment.getUri().getQueryParameter("targetId");
        }
		return context.getResources().getDrawable(R.drawable.rc_ic_notice);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getResources().getString(R.string.notice);
	}

	@Override
	public void onPluginClick(View view) {
	    RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                String creatorId = discussion.getCreatorId();
                // Only the part of the creator id before the first | is compared with the
                // signed-in contact's id.
                creatorId = creatorId.substring(0,creatorId.indexOf("|"));
                //判断是不是创建人
                if (creatorId.equals(Constants.contactItem.id)) {
                    Intent intent = new Intent(context, NewNoticeEditActivity.class);
                    // The result comes back to ConversationActivity's onActivityResult under
                    // request code 1111.
                    context.startActivityForResult(intent, 1111);
                }else{
                    context.DisplayToast(context.getString(R.string.can_not_send_notice));
                    return;
                }
            }
            // A failure to load the discussion is ignored, so the click then has no visible
            // effect.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
	}
}
