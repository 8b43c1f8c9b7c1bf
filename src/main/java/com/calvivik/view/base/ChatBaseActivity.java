/*
 * Base for chat screens, where subclasses supply the five send operations and sendForwardMsg picks
 * one of them from a forwarded bundle's content_type. Each resume sets MessageService.isSendNotify
 * to false, and destroy sets it back to true only when the screen was launched with fromPush. The
 * class also opens the large-content viewer and closes the screen with a slide-right animation on
 * back.
 */
package com.calvivik.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvivik.view.R;
import com.calvivik.view.ShowLargeContentActivity;
import com.calvivik.view.dialog.IFavoriteCharacterDialogListener;
import com.calvivik.view.service.MessageService;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 该类作为通讯的父类
 */
public abstract class ChatBaseActivity extends WeChatBaseActivity implements IFavoriteCharacterDialogListener {
	//文字类型
	protected static final int TYPE_TEXT = 0;
	//图片类型
	protected static final int TYPE_PIC = 1;
	//语音类型
	protected static final int TYPE_VOICE = 2;
	//地图类型
	protected static final int TYPE_MAP = 3;
	//文档类型
	protected static final int TYPE_DOC = 4;

	//发送类型
	protected final String SEND = "1";
	//接收类型
	protected final String RECEIVE = "0";
	protected final int FRESH_COUNT=5;
	
	//目录路径
	private final String File_CHAT = "/Android/data/com.calvivik.view/chat/";
	private final String File_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/";
	private final String File_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/";
	
	public final String File_IMG_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/image/";
	public final String File_AUDIO_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/audio/";
			
	public final String File_IMG_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/image/";
	public final String File_AUDIO_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/audio/";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
   
    public abstract void send(String content);

    public abstract void sendImage(String filePath);
	
    public abstract void sendVoice(String filePath);
    
    public abstract void sendPosition(String longitude,String laltitude);
    
    public abstract void shareDoc(String docID,String modId);
    
	/**
	 * 转发消息的处理
	 * 
	 * @param bdl
	 */
	protected void sendForwardMsg(Bundle bdl){
		
		// A missing or non-numeric content_type becomes -1, which matches no case, so nothing is
		// sent; for example "2" routes to sendVoice.
		int type = NumberUtils.toInt(bdl.getString("content_type"), -1);
		
		switch (type) {

		case TYPE_TEXT:
			String content = bdl.getString("content");
			send(content);
			break;
		case TYPE_PIC:
			sendImage(bdl.getString("content"));
			break;
		case TYPE_VOICE:
			sendVoice(bdl.getString("content"));
			break;
		case TYPE_MAP:
			// The bundle's content and content_big_img fill sendPosition's longitude and laltitude
			// parameters, in that order.
			sendPosition(bdl.getString("content"),bdl.getString("content_big_img"));
			break;
		case TYPE_DOC:
			// Document forwards reuse the same two bundle keys, as docID and modId.
			shareDoc(bdl.getString("content"),bdl.getString("content_big_img"));
			break;
		default:
			break;
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so the flag is false whenever a chat screen has just come to the
		// front.
		MessageService.isSendNotify = false;
	}

	@Override
	protected void onDestroy() {
		// Only screens launched with fromPush set the flag back to true; otherwise it stays false
		// after the chat closes.
		if (getIntent().getBooleanExtra("fromPush", false)) {
			MessageService.isSendNotify = true;
		}
		super.onDestroy();
	}
	
	/**
	 * 跳转到大内容显示页面
	 * @param strContent
	 */
	public void showLargeContent(String strContent){
		Intent showBigIntent;
		showBigIntent = new Intent(this, ShowLargeContentActivity.class);
		showBigIntent.putExtra("content", strContent);
		startActivity(showBigIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here; auto-repeats from a held key
		// fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			// Called right after finish so that the closing transition uses the slide animations
			// rather than the default one.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
