/*
 * Shows a single-line field prefilled with the current name, plus a save button. save trims the
 * input and rejects an empty name or target id with a toast. It then renames through one of two
 * channels, chosen by the config's Openfire flag. On success, done returns the new name and target
 * id and closes.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 修改讨论组名称
 * Extras: discussion_title (the current name), targetId. Saving renames the discussion (over XMPP in Openfire
 * mode, else through the IM client) and returns result code 8080 with extra "newTitle".
 */
public class DiscussionTitleActivity extends BaseActivity {

	private static final int RESULT_TITLE_CHANGED = 8080;
	private EditText edit;
	private String targetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetId = getIntent().getStringExtra("targetId");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.parseColor("#2c8ded"));
		TextView back = new TextView(this);
		back.setText("<");
		back.setTextColor(Color.WHITE);
		back.setTextSize(20);
		back.setPadding(30, 20, 30, 20);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("讨论组名称");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		TextView save = new TextView(this);
		save.setText("保存");
		save.setTextColor(Color.WHITE);
		save.setPadding(30, 20, 30, 20);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		titleBar.addView(back);
		titleBar.addView(title, titleParams);
		titleBar.addView(save);
		root.addView(titleBar);

		edit = new EditText(this);
		edit.setSingleLine(true);
		String current = getIntent().getStringExtra("discussion_title");
		edit.setText(current == null ? "" : current);
		// Puts the cursor after the prefilled text.
		edit.setSelection(edit.getText().length());
		root.addView(edit);
		setContentView(root);
	}

	private void save() {
		// Trimmed, so "  Team  " is saved as "Team", and a name of only spaces counts as empty.
		final String name = edit.getText().toString().trim();
		// Both rename calls need both values; if either is missing, the same empty-name toast is
		// shown.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(targetId)) {
			DisplayToast("名称不能为空");
			return;
		}
		// Without a loaded config the IM client path is taken.
		if (Constants.config != null && Constants.config.isOpenfireModule) {
			XmppClient.getInstance().changeGroupName(targetId, name, new OnMessageSendStatueCallBack() {
				@Override
				public void onScuccess(String messageId, Object bean) {
					// On the Openfire path the local group and conversation titles are updated
					// here, before the screen closes.
					MessageDatabaseManager.getInstance().setGroupAndConversationTitle(name, targetId);
					// The XMPP callback is wrapped in runOnUiThread so the result and finish run
					// on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							done(name);
						}
					});
				}

				@Override
				public void onFailed(String messageId, Object bean) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DisplayToast(getString(R.string.cal_failed));
						}
					});
				}
			});
		} else {
			// This branch updates no local title table and calls done straight from the callback.
			RongIM.getInstance().setDiscussionName(targetId, name, new RongIMClient.OperationCallback() {
				@Override
				public void onSuccess() {
					done(name);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					DisplayToast(getString(R.string.cal_failed));
				}
			});
		}
	}

	/**
	 * Sends back the trimmed name as "newTitle" along with the target id, then closes.
	 */
	private void done(String name) {
		Intent data = new Intent();
		data.putExtra("newTitle", name);
		data.putExtra("targetId", targetId);
		setResult(RESULT_TITLE_CHANGED, data);
		finish();
	}
}
