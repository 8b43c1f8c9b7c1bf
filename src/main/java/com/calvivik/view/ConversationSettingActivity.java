/*
 * Builds a blue title bar in code, with a back arrow and the chat title, plus a container that
 * fills the rest of the screen. It then places the settings fragment in that container. The title
 * comes from the "title" query parameter of the intent data; without data the activity closes
 * right after setting its layout.
 */
package com.calvivik.view;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.valberen.view.fragment.ConversationSettingFragment;

/**
 * 聊天设置
 * Host of ConversationSettingFragment. Started from the chat screen with the data
 * ecology://<pkg>/conversationSetting/<type>?targetId=..&title=..; the fragment reads it from this activity's
 * intent. Results of the screens the fragment starts come back to it through the fragment manager.
 */
public class ConversationSettingActivity extends BaseActivity {

	private static final String FRAGMENT_TAG = "conversationSetting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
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
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		Uri data = getIntent().getData();
		String chatTitle = data == null ? null : data.getQueryParameter("title");
		title.setText(chatTitle == null ? "" : chatTitle);
		titleBar.addView(back);
		titleBar.addView(title);
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		// A height of 0 with weight 1 makes the container take all the space below the title bar.
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		// Without intent data the fragment is never added and the screen closes.
		if (data == null) {
			finish();
			return;
		}
		// Skips the add when the fragment manager already holds a fragment with this tag, such as
		// one restored after re-creation, so no second copy is stacked.
		if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), new ConversationSettingFragment(), FRAGMENT_TAG)
					.commit();
		}
	}
}
