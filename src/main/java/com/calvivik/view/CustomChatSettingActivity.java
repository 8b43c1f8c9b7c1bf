/*
 * Shows settings for a private conversation with targetId: its title, the peer's portrait and a
 * do-not-disturb toggle. With the Openfire module, the toggle's state is read from
 * MessageDatabaseManager. Otherwise it comes from RongIM asynchronously, and the result reaches
 * the toggle through the handler. Each toggle change is written to RongIM and, with the Openfire
 * module, to the local database as well.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 会话设置页面
 */
public class CustomChatSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView tv_chat;
	// 对方id
	private String targetId;
	// 聊天标题
	private String title;
	// 头像
	private AsyncImageView async_img;
	// 消息免打扰
	private ToggleButton toggle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_chat_setting_layout);
		Intent intent= getIntent();
		targetId=intent.getStringExtra("targetId");
		title=intent.getStringExtra("title");
		initView();
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		//返回按钮
		((TextView)findViewById(R.id.top_back)).setOnClickListener(this);
		//标题
		((TextView)findViewById(R.id.title)).setText(getString(R.string.change_pen));
		async_img = (AsyncImageView)findViewById(R.id.async_img);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		tv_chat.setText(title);
		// 消息免打扰
		toggle = (ToggleButton)findViewById(R.id.toggle);
		// This local boolean shadows the toggle field, so the lines below use this.toggle for the
		// view.
		boolean toggle = getToggle();
		this.toggle.setChecked(toggle);
		this.toggle.setOnCheckedChangeListener(this);
		// 获取用户信息
		UserInfo userInfo = EMobileApplication.mApplication1.setRongIMUser(targetId);
		async_img.setResource(userInfo.getPortraitUri());
	}
	
	/**
	 * 获取消息免打扰开关状态
	 */
	private boolean getToggle(){
		// With the Openfire module, the status is read synchronously from the local database.
		if(Constants.config.isOpenfireModule) {
			return  MessageDatabaseManager.getInstance().getConversationNotificationStatus(targetId, Conversation.ConversationType.PRIVATE);
		}
		// Otherwise the query runs asynchronously and true is returned at once, so the toggle
		// starts checked. The handler corrects it on success, and on error it stays checked.
		RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE,
				targetId,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(final Conversation.ConversationNotificationStatus conversationNotificationStatus) {
						Message message = Message.obtain();
						message.what = 1;
						// The value goes through handler, which is created on the main thread, so
						// the toggle is changed on that thread.
						message.obj = conversationNotificationStatus.getValue();
						handler.sendMessage(message);
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
		return true;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.top_back){
			finish();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A value of 1 checks the toggle and anything else unchecks it. Any state change
				// fires onCheckedChanged, which writes the same status back.
				int s = (Integer) msg.obj;
					if(toggle!=null)
				toggle.setChecked(s==1);
				break;
			}
		};
	};
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With the Openfire module, the status is also stored in the local database getToggle reads.
		if(Constants.config.isOpenfireModule) {
			MessageDatabaseManager.getInstance().setConversationNotificationStatus(targetId, Conversation.ConversationType.PRIVATE, isChecked);
		}
		// RongIM is always updated, even with the Openfire module. Checked maps to 1, matching the
		// handler's s == 1 test. Both callbacks ignore the outcome.
		RongIM.getInstance().setConversationNotificationStatus(
				Conversation.ConversationType.PRIVATE,
				targetId,
				Conversation.ConversationNotificationStatus
						.setValue(isChecked ? 1 : 0),
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					public void onSuccess(
							Conversation.ConversationNotificationStatus status) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}
	
}
