/*
 * Shows the stored message history of one group chat as a scrolling list, with each row rendered
 * as text, picture, voice clip or map location. onCreate reads the group from the launching
 * intent, loads its messages from SQLTransaction into dataList, and ChatAdapter turns each message
 * map into a row. Tapping a voice row plays it through the single shared MediaPlayer while a
 * VoiceRunnable swaps the speaker icon every 500 ms on mHandler, using the shared playVU frame
 * counter. Links, double-taps, pictures and map rows open other activities with the message
 * content as extras.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.util.CommonUtil;
import com.calvivik.view.base.WeChatBaseActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.common.FaceConversionUtil;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DailogActivity;
import com.calvivik.view.util.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class WeChatHistoryGroupActivity extends WeChatBaseActivity{
	
	private ListView chatListView;
	/**
	 * Message rows as key/value maps (content, content_type, create_type, create_date, Name,
	 * HeaderURL, content_big_img); the adapter reads it by position, so it must only change on the
	 * UI thread followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> dataList;
	private ChatAdapter chatAdapter;
	private LayoutInflater mInflater;
	/**
	 * 群组
	 */
	private ChatGroupBean chatGroupBean;
	/**
	 * 聊天对象ID号
	 */
	private String contactLoginId;
	/**
	 * At most one clip plays at a time: the voice click handler releases this player before
	 * creating the next one.
	 */
	private MediaPlayer  player;
	/**
	 *消息来源方式0：发送，1：接受 
	 */
	private final String RECEIVE = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		this.setContentView(R.layout.we_chat_history_group);
		
		// The launching intent must carry a ChatGroupBean under "room"; without it the next line
		// fails on null.
		chatGroupBean=(ChatGroupBean) this.getIntent().getSerializableExtra("room");		
		contactLoginId = chatGroupBean.getGroupId();
		//获取群组成员
		SQLTransaction.getInstance().queryMembersByGroupID(contactLoginId);
		TextView textView = (TextView)findViewById(R.id.text_wechat_top_middle);
		if (chatGroupBean.getSubject()!=null && chatGroupBean.getSubject().trim().length() > 0) {
			textView.setText(chatGroupBean.getSubject().trim());
		} else {
			// When the subject is blank, the title is the part of the group name before the first
			// "|||". A name without that separator is shown whole.
			textView.setText(StringUtils.substringBefore(chatGroupBean.getGroupName(), "|||"));
		}		

		mInflater = LayoutInflater.from(this);
		
		findViewById(R.id.btn_wechat_top_leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatHistoryGroupActivity.this.finish();
				WeChatHistoryGroupActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		chatListView = (ListView)findViewById(R.id.wechat_list);
		
		dataList = new ArrayList<Map<String, String>>();
		chatAdapter  = new ChatAdapter();
		chatListView.setAdapter(chatAdapter);
		
		// The whole history for this group is loaded at once and appended, then the list jumps to
		// the newest row.
		dataList.addAll(SQLTransaction.getInstance().getContent(contactLoginId, -1, Constants.lowerUser()));
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(dataList.size() - 1);//定位到最后
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, so the exit uses the same slide-right
		// animation as the top-left button; repeated key events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// A clip that is still playing is stopped and released so audio does not outlive the
		// screen.
		if(player!=null && player.isPlaying()){
			player.stop();
			player.release();
			player = null;
		}
		
		// Drops any pending icon-animation frames so no VoiceRunnable touches row views after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Values of a row's content_type, matched in the getView switch.
	 */
	private final int TYPE_TEXT = 0;
	private final int TYPE_PIC = 1;
	private final int TYPE_VOICE = 2;
	private final int TYPE_MAP = 3;
	/**
	 * Replaces the URLSpans that autolinking creates, so a tapped link opens the in-app
	 * WebViewActivity instead of a generic view intent.
	 */
	class MyURLSpan extends ClickableSpan {
        private String mUrl = "";
        public MyURLSpan(Context context, String url) {
            mUrl = url;
        }
        /** 链接的绘制样式 */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.linkColor = Color.BLUE;
        }
        /** 点击时触发事件 */
        @Override
        public void onClick(View widget) {
            showWebViewUrl(mUrl);
        }
    }
	private void showWebViewUrl(String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Animates one voice row's speaker icon. Each call to updatePlayerVUM shows frame playVU (0,
	 * 1, 2), advances it with wrap-around, and reposts the runnable after 500 ms, giving a loop
	 * until removeRun is called.
	 */
	class VoiceRunnable implements Runnable{
		
		/**
		 * Set by updatePlayerVUM; run() reposts through this reference, so the first call must
		 * pass the runnable itself or later posts would carry null.
		 */
		VoiceRunnable voiceRun;
		final  ImageView view;
		final boolean isComeMsg;
		public VoiceRunnable(ImageView view,boolean isComeMsg){
			this.view = view;
			this.isComeMsg = isComeMsg;
		}
		@Override
		public void run() {
			updatePlayerVUM(voiceRun);
		}
		
		public void updatePlayerVUM(VoiceRunnable voiceRun) {
			this.voiceRun = voiceRun;
			// Incoming rows use the chat_accept frames and outgoing rows the chat_sound frames,
			// matching the resting icons set in getView.
			if(isComeMsg){
				
				if (playVU == 0) {
					view.setImageResource(R.drawable.chat_accept0);
				}else if (playVU == 1) {
					view.setImageResource(R.drawable.chat_accept1);

				}else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_accept2);
				}

			}else{
				if (playVU == 0) {
					view.setImageResource( R.drawable.chat_sound0);
				}else if (playVU == 1) {
					view.setImageResource( R.drawable.chat_sound1);

				}else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_sound2);
				}
			}
			playVU++;
			// Keeps playVU in 0..2, for example 2 becomes 3 and is reset to 0; the counter is
			// shared by every VoiceRunnable, so a new clip starts from whatever frame the last one
			// reached.
			if(playVU > 2){
				playVU = 0;
			}
			
			mHandler.postDelayed(voiceRun, 500);
		}
		
		/**
		 * Cancels the pending frame and restores the resting icon (frame 3) for this row's
		 * direction.
		 */
		public void removeRun(VoiceRunnable voiceRun){
			mHandler.removeCallbacks(voiceRun);
			if (isComeMsg) {
				view.setImageResource( R.drawable.chat_accept3);
			}else{
				view.setImageResource( R.drawable.chat_sound3 );
			}
		}
	}
	
	/**
	 * Current animation frame, shared across all voice rows.
	 */
	private int playVU = 0;
	/**
	 * Created on the activity's thread, so posted frames run on the UI thread and can change image
	 * views.
	 */
	private final Handler mHandler = new Handler(); 
	private class ChatAdapter extends BaseAdapter{
		private VoiceRunnable voiceRunnable;
		private final int  TYPE_FROM;
		private final int  TYPE_TO;
		
		public ChatAdapter(){
			this.TYPE_FROM = 0;
			this.TYPE_TO = 1;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Two row layouts, from and to, so ListView recycles a convertView only into a row of the
		 * same direction.
		 */
		public int getViewTypeCount(){
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			//  0：发送，1：接受
			if(RECEIVE.endsWith(dataList.get(position).get("create_type"))){
				return TYPE_FROM;
			}else{
				return TYPE_TO;
			}
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ChatHolder holder;
			View chatView;
			// A new row is inflated for its direction and all child views are looked up once and
			// cached in a ChatHolder tag; a recycled row reuses that holder.
			if(convertView == null){
				holder = new ChatHolder();
				switch( getItemViewType(position) ){
					case 0://TYPE_FROM
						chatView = mInflater.inflate( R.layout.chat_from_item_xmpp, null);
						holder.headPic = (ImageView)chatView.findViewById(R.id.chat_from_image);
						holder.picLayout = (LinearLayout)chatView.findViewById(R.id.pic_layout);
						holder.contentPic= (ImageView)chatView.findViewById(R.id.content_pic);
						holder.contentVoice = (ImageView)chatView.findViewById(R.id.content_voice);
						holder.contentText = (TextView)chatView.findViewById(R.id.content_text);
						holder.createDate = (TextView)chatView.findViewById(R.id.tv_time);
						holder.voiceLayout = (LinearLayout)chatView.findViewById(R.id.voice_layout);
						holder.leftPlayTime =(TextView)chatView.findViewById(R.id.left_play_time);
						holder.rightPlayTime =(TextView)chatView.findViewById(R.id.right_play_time);
						holder.personName = (TextView)chatView.findViewById(R.id.person_name);
						holder.mapView = chatView.findViewById(R.id.chat_position);
						holder.locationInfo = (TextView) chatView.findViewById(R.id.chatting_location_info);
						break;
					case 1://TYPE_TO
						chatView = mInflater.inflate(R.layout.chat_to_item_xmpp, null);
						holder.headPic = (ImageView)chatView.findViewById(R.id.chat_to_image);
						holder.picLayout = (LinearLayout)chatView.findViewById(R.id.pic_layout);
						holder.contentPic= (ImageView)chatView.findViewById(R.id.content_pic);
						holder.contentVoice = (ImageView)chatView.findViewById(R.id.content_voice);
						holder.contentText = (TextView)chatView.findViewById(R.id.content_text);
						holder.createDate = (TextView)chatView.findViewById(R.id.tv_time);
						holder.voiceLayout = (LinearLayout)chatView.findViewById(R.id.voice_layout);
						holder.leftPlayTime =(TextView)chatView.findViewById(R.id.left_play_time);
						holder.rightPlayTime =(TextView)chatView.findViewById(R.id.right_play_time);
						holder.personName = (TextView)chatView.findViewById(R.id.person_name);
						holder.mapView = chatView.findViewById(R.id.chat_position);
						holder.locationInfo = (TextView) chatView.findViewById(R.id.chatting_location_info);
						break;
					// getItemViewType only returns 0 or 1, so this branch is not reached in the
					// shown code.
					default:
						chatView = convertView;
						break;
				}
				chatView.setTag(holder);
			}else{
				chatView = convertView;
				holder = (ChatHolder)chatView.getTag();
			}
			holder.createDate.setVisibility(View.VISIBLE);
			holder.createDate.setText(dataList.get(position).get("create_date"));
			String headUrl=dataList.get( position) .get( "HeaderURL"); 
			//显示头像
			if(!StringUtils.isBlank(headUrl)){
				// A non-blank header path becomes a thumbnail request: the server address with
				// "client" replaced by "downloadpic", plus the path as the url parameter and
				// thumbnail=1.
				headUrl = Constants.serverAdd.replace("client","downloadpic")+"?url="+headUrl+"&thumbnail=1";
				ImageLoader.getInstance(WeChatHistoryGroupActivity.this).DisplayImage(headUrl,holder.headPic, false);


			}else{
				holder.headPic.setImageResource(R.drawable.widget_dface_loading);
			}
			
			holder.personName.setText( dataList.get( position).get( "Name"));		
			// content_type must hold an integer string; anything unparseable throws
			// NumberFormatException. Each case shows its own view and hides the other three,
			// because a recycled row keeps the visibility from its last use.
			switch(Integer.parseInt(dataList.get(position).get("content_type"))){//0文本,1图片,2语音，3地图
				case TYPE_TEXT:
					if(getItemViewType(position) == TYPE_FROM){
						holder.contentText.setTextColor(Color.BLACK);
					}else{
						holder.contentText.setTextColor(Color.WHITE);
					}
					// With the web-URL mask, setText marks links with URLSpans, which the loop
					// below reads after emoji conversion.
					holder.contentText.setAutoLinkMask(Linkify.WEB_URLS);
					final String contentString = dataList.get(position).get("content").toString();
					holder.contentText.setText(FaceConversionUtil.getInstace().getExpressionString(WeChatHistoryGroupActivity.this,contentString));
					holder.contentText.setVisibility(View.VISIBLE);
					
		            CharSequence text = holder.contentText.getText(); 
			         SpannableStringBuilder style = SpannableStringBuilder.valueOf(text); 
			         URLSpan[] urlSpans = style.getSpans(0, text.length(), URLSpan.class); 
			         if (urlSpans != null && urlSpans.length > 0) { 
			        	 for( URLSpan urlSpan : urlSpans){ 
					          int start =  style.getSpanStart(urlSpan);; 
					          int end = style.getSpanEnd(urlSpan); 
					          style.removeSpan(urlSpan); 
					          // Each URLSpan is removed and a MyURLSpan set over the same start
					          // and end, so the link covers the same characters but opens in-app.
					          style.setSpan(new MyURLSpan(WeChatHistoryGroupActivity.this, urlSpan.getURL().toString()), start, end,
					            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			         	} 
			         } 
			         holder.contentText.setText(style); 
					// Double-tap detection: two ACTION_DOWN events less than 1000 ms apart open
					// the full text. For example, downs at t and t+400 open it, while downs at t
					// and t+1500 do not; either way the counter resets after the second down.
					// Returning false leaves the touch to the TextView so link clicks still work.
					holder.contentText.setOnTouchListener(new View.OnTouchListener() {
						int count = 0;
						int firClick = 0;
						int secClick = 0;
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								++count;
								if (count == 1) {
					                firClick = (int) System.currentTimeMillis();
					                
						        }else if (count == 2) {
						        	secClick = (int) System.currentTimeMillis();
						        	if (secClick - firClick < 1000) {
						        		showLargeContent(contentString);
							        }
						        	
						        	count = 0;  
					                firClick = 0;  
					                secClick = 0;  
						        }

							}
							
							return false;
						}
					});
					holder.picLayout.setVisibility(View.GONE);
                    holder.mapView.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.GONE);
					break;
				case TYPE_PIC:
					holder.contentPic.setImageResource(R.drawable.sms_default);
					
					final String imagePath = dataList.get(position).get("content").toString();
					// The row shows a thumbnail built from the stored image path and screen info;
					// a tap opens the full picture.
					holder.contentPic.setImageDrawable(ImageUtils.getThumbNailDrawable(screenInfo, imagePath));
					holder.contentPic.setOnClickListener(new ShowLargePicListener(position));
					holder.picLayout.setVisibility(View.VISIBLE);
					holder.mapView.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
					break;
				case TYPE_VOICE:
					String voicePath = dataList.get(position).get("content");
					// The clip path is kept on the icon view's tag, where VoiceOnclickListener
					// reads it on click.
					holder.contentVoice.setTag(voicePath);
					
					int len = CommonUtil.Mp3PlayTime(WeChatHistoryGroupActivity.this, voicePath);
					// Displayed length is len/10 plus 0.5, rounded: len 23 gives round(2.8) = 3,
					// and len 0 still gives round(0.5) = 1.
					final int voiceLen = Math.round((len/10f) + (float)0.5);
					if(getItemViewType(position) == TYPE_FROM){
						holder.leftPlayTime.setText("");
						holder.rightPlayTime.setText(voiceLen + "'");
						// Padding grows with len on the side away from the avatar, so longer clips
						// get a wider bubble.
						holder.contentVoice.setPadding(0,0,len,0);
						holder.contentVoice.setImageResource(R.drawable.chat_accept3);
						holder.contentVoice.setOnClickListener(new VoiceOnclickListener(true));
					} else {
						holder.leftPlayTime.setText(voiceLen + "'");
						holder.rightPlayTime.setText("");
						holder.contentVoice.setPadding(len, 0, 0, 0);
						holder.contentVoice.setImageResource(R.drawable.chat_sound3);
						holder.contentVoice.setOnClickListener(new VoiceOnclickListener(false));
					}
					holder.voiceLayout.setVisibility(View.VISIBLE);
					holder.contentText.setVisibility(View.GONE);
					holder.mapView.setVisibility(View.GONE);
					holder.picLayout.setVisibility(View.GONE);
					break;
				case TYPE_MAP:
					holder.locationInfo.setText(dataList.get(position).get("content"));
					holder.mapView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String latlng = dataList.get(position).get("content_big_img");
							String[] tmp = latlng.split(",");
							if(tmp == null || tmp.length != 2) {
								return;
							}
							Intent intent = new Intent(WeChatHistoryGroupActivity.this,PickOrShowMapActvity.class);
							intent.putExtra("lat", NumberUtils.toDouble(tmp[0]));
							intent.putExtra("lon", NumberUtils.toDouble(tmp[1]));
							intent.putExtra("addr", dataList.get(position).get("content"));
							startActivity(intent);
						}
					});
                    holder.mapView.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.picLayout.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.GONE);
					break;
				// An unknown content_type leaves the row's views as the recycled row had them.
				default:

					break;
			}
			
			return chatView;
		}

		/**
		 * Opens ShowLargeContentActivity with the raw message text, before emoji conversion.
		 */
		public void showLargeContent(String contentString) {
			Intent intent = new Intent(WeChatHistoryGroupActivity.this, ShowLargeContentActivity.class);
			intent.putExtra("content", contentString);
			startActivity(intent);	
		}
		
		/**
		 * Holds the row position rather than the path, so the content is read from dataList at
		 * click time.
		 */
		private class ShowLargePicListener implements View.OnClickListener {
			int index=0;
			public ShowLargePicListener(int index) {
				this.index = index;
			}
			@Override
			public void onClick(View v) {
				Map dataMap=dataList.get( index);
				Intent intent = new Intent();
				
				intent.putExtra( "content", (String) dataMap.get("content"));
				// DailogActivity receives the image content with create_type fixed to "1".
				intent.putExtra( "create_type", "1");
				intent.setClass(WeChatHistoryGroupActivity.this, DailogActivity.class);
				WeChatHistoryGroupActivity.this.startActivity(intent);	
			}
		}
		
		private class VoiceOnclickListener implements View.OnClickListener{
			boolean isComeMsg ;
			public VoiceOnclickListener(boolean Mence){
				isComeMsg = Mence;
			}
			@Override
			public void onClick(View v) {
				// The tag was set to the clip path in getView; an untagged view does nothing.
				String voiceUrl = (String)v.getTag();
				if(voiceUrl == null){
					return ;
				}
				// Stops the previous row's animation before the new one starts, so only one
				// speaker icon animates.
				if(voiceRunnable != null){
					voiceRunnable.removeRun(voiceRunnable);
				}
				voiceRunnable = new VoiceRunnable((ImageView) v,isComeMsg);
				Uri uri = Uri.parse(voiceUrl);
				// Releases the previous player before creating another, so tapping a second clip
				// cuts off the first.
				if(player != null){
					if(player.isPlaying()){
						player.stop();
					}
					player.release();
					player = null;
				}
				if(uri != null){
					// MediaPlayer.create returns null when the clip cannot be prepared; the call
					// to start then throws and the catch below shows a playback-error toast.
					player = MediaPlayer.create(WeChatHistoryGroupActivity.this, uri);
					try {
						player.start();
						// Passing the runnable to itself stores the reference its later
						// self-reposts need.
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						// When playback ends, the animation stops and the icon returns to its
						// resting frame.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								voiceRunnable.removeRun(voiceRunnable);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(WeChatHistoryGroupActivity.this, "播放异常！", Toast.LENGTH_LONG).show();
					}
				}
			}
			
		}
		
		/**
		 * Caches one row's child views; both layouts fill the same fields, and each getView branch
		 * shows or hides them for the row's content type.
		 */
		private class ChatHolder{
							   
			public  ImageView headPic;
			public  TextView contentText;
			public	ImageView contentPic;
			public	ImageView contentVoice;
			public  TextView createDate;
			public	LinearLayout voiceLayout;
			public  TextView leftPlayTime;
			public 	TextView rightPlayTime;
			public TextView personName;
			public	LinearLayout picLayout;
				   
			public  View mapView;
			public TextView locationInfo;

		}
		
	}
}
