/*
 * Shows a read-only history of messages exchanged with one contact, whose login id arrives as the
 * "loginid" intent extra. onCreate looks the contact up, builds the list through initView, fills
 * dataList from the database and scrolls to the newest row. ChatAdapter draws each row map by
 * direction ("create_type") and content kind ("content_type"): text, picture, voice or location.
 * Voice playback shares one activity-wide MediaPlayer and a VoiceRunnable that cycles the speaker
 * icon every 500 ms through mHandler, with the frame index kept in playVU. Links inside text
 * become spans that open WebViewActivity, and taps on pictures, locations and double-tapped text
 * start other activities.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.calvivik.view.common.FaceConversionUtil;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DailogActivity;
import com.calvivik.view.util.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 和通讯录联系人聊天记录
 */
public class WeChatContactHistoryActivity extends WeChatBaseActivity {

	/** 文本内容 */
	private final int TYPE_TEXT = 0;
	/** 图片类型 */
	private final int TYPE_PIC = 1;
	/** 语音类型 */
	private final int TYPE_VOICE = 2;
	/**
	 * content_type value for location rows, whose "content" holds the address text and whose
	 * "content_big_img" holds "lat,lon".
	 */
	protected static final int TYPE_MAP = 3;
	/** 显示的消息体 */
	private ArrayList<Map<String,String>> dataList;
	/** 显示消息体的布局 */
	private ListView chatListView;
	/** 聊天用户对象 */
	private Map<String, String> userMap;

	/**
	 * Created in onCreate before initView, and used by getView to inflate row layouts.
	 */
	private LayoutInflater mInflater;
	/**
	 * Backs chatListView, and mHandler refreshes it on message 100.
	 */
	private ChatAdapter chatAdapter;
	private TextView titleView;

	/**
	 * One player shared by every voice row; a new tap releases the previous player before creating
	 * another, and onDestroy stops it.
	 */
	private MediaPlayer player;
	/** 通信的联系人 loginID */
	private String contactLoginId;

	/**
	 * Order matters: userMap must be loaded before initView, which reads its "Name" for the title,
	 * and initView must create dataList and the adapter before the list is filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.we_chat_history_contatct_message);
		contactLoginId = this.getIntent().getStringExtra("loginid");// 通信的联系人
		userMap = SQLTransaction.getInstance().queryPersonByLoginID(contactLoginId);
		mInflater = LayoutInflater.from(this);
		initView();
		dataList.clear();

		// The history is loaded once, here; later refreshes through notifyDataSetChanged only
		// redraw this same list.
		dataList.addAll(SQLTransaction.getInstance().getContent(contactLoginId, -1, Constants.lowerUser()));
		chatAdapter.notifyDataSetChanged();
		// Jumps to the newest message; with an empty history the position passed is -1.
		chatListView.setSelection(dataList.size() - 1);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.text_wechat_top_middle);
		chatListView = (ListView) findViewById(R.id.wechat_list);
		dataList = new ArrayList<Map<String,String>>();
		chatAdapter = new ChatAdapter();
		chatListView.setAdapter(chatAdapter);
		// Title comes from the contact's "Name" column in userMap.
		titleView.setText(userMap.get("Name"));

		// 返回
		findViewById(R.id.btn_wechat_top_leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes with the slide-right animation, the reverse of the push-left used when
				// opening.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

	}

	
	@Override
	protected void onDestroy() {
		// Drops pending icon-animation callbacks so no VoiceRunnable keeps reposting itself after
		// the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		// Stops and releases the player only while a clip is playing.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first event of a held Back key is handled, with the same exit animation as the
		// top-left button; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Views are recycled per direction: getViewTypeCount reports two types, and each type inflates
	 * its own layout, so a recycled view always has the layout its row needs.
	 */
	private class ChatAdapter extends BaseAdapter {

		/**
		 * Animation of the clip last tapped; each new voice tap stops it and resets its icon
		 * before replacing it.
		 */
		private VoiceRunnable voiceRunnable;

		// 来自对方的消息
		private final int TYPE_FROM = 0;
		// 发给对方的消息
		private final int TYPE_TO = 1;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		/**
		 * 0：来自对方的消息，1：自己发送的消息
		 */
		@Override
		public int getItemViewType(int position) {
			// 0：对方 1：自己
			if (RECEIVE.endsWith(dataList.get(position).get("create_type"))) {
				// A create_type of RECEIVE ("0"), or an empty one, since "0".endsWith("") is true,
				// marks a message from the contact; anything else is one sent by the user.
				return TYPE_FROM;
			} else {
				return TYPE_TO;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values getItemViewType returns, so that convertView only comes
			// back from a row of the same direction.
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ChatHolder chatHolder;
			View chatView = convertView;
			// The framework reuses only views of the same type, so a holder pulled from a tag
			// always belongs to the layout this row needs.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				switch (getItemViewType(position)) {
					case TYPE_FROM:
						// Both layouts share view ids apart from the head image, so one ChatHolder
						// shape fits either.
						chatView = mInflater.inflate(R.layout.chat_from_item_xmpp, null);
						chatHolder.headPic = (ImageView) chatView.findViewById(R.id.chat_from_image);
						chatHolder.picLayout = (LinearLayout) chatView.findViewById(R.id.pic_layout);
						chatHolder.contentPic = (ImageView) chatView.findViewById(R.id.content_pic);
						chatHolder.contentVoice = (ImageView) chatView.findViewById(R.id.content_voice);
						chatHolder.contentText = (TextView) chatView.findViewById(R.id.content_text);
						chatHolder.createDate = (TextView) chatView.findViewById(R.id.tv_time);
						chatHolder.voiceLayout = (LinearLayout) chatView.findViewById(R.id.voice_layout);
						chatHolder.leftPlayTime = (TextView) chatView.findViewById(R.id.left_play_time);
						chatHolder.rightPlayTime = (TextView) chatView.findViewById(R.id.right_play_time);
						chatHolder.personName = (TextView) chatView.findViewById(R.id.person_name);
						chatHolder.mapView = chatView.findViewById(R.id.chat_position);
						chatHolder.locationInfo = (TextView) chatView.findViewById(R.id.chatting_location_info);
						break;
					case TYPE_TO:
						chatView = mInflater.inflate(R.layout.chat_to_item_xmpp, null);
						chatHolder.headPic = (ImageView) chatView.findViewById(R.id.chat_to_image);
						chatHolder.picLayout = (LinearLayout) chatView.findViewById(R.id.pic_layout);
						chatHolder.contentPic = (ImageView) chatView.findViewById(R.id.content_pic);
						chatHolder.contentVoice = (ImageView) chatView.findViewById(R.id.content_voice);
						chatHolder.contentText = (TextView) chatView.findViewById(R.id.content_text);
						chatHolder.createDate = (TextView) chatView.findViewById(R.id.tv_time);
						chatHolder.voiceLayout = (LinearLayout) chatView.findViewById(R.id.voice_layout);
						chatHolder.leftPlayTime = (TextView) chatView.findViewById(R.id.left_play_time);
						chatHolder.rightPlayTime = (TextView) chatView.findViewById(R.id.right_play_time);
						chatHolder.personName = (TextView) chatView.findViewById(R.id.person_name);
						chatHolder.mapView = chatView.findViewById(R.id.chat_position);
						chatHolder.locationInfo = (TextView) chatView.findViewById(R.id.chatting_location_info);
						break;
				}
				chatView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// Every field is set again for each row, because a recycled view still shows the
			// previous row's text, images and visibility.
			chatHolder.createDate.setVisibility(View.VISIBLE);
			chatHolder.createDate.setText(dataList.get(position).get("create_date"));
			switch (getItemViewType(position)) {
				case TYPE_FROM:
					if (!StringUtils.isBlank(userMap.get("HeaderURL"))) {
						// The avatar URL swaps "client" for "downloadpic" in serverAdd, then
						// appends "?url=", HeaderURL and "&thumbnail=1"; e.g. ".../client" becomes
						// ".../downloadpic?url=<HeaderURL>&thumbnail=1".
						String thumbnailAddress = Constants.serverAdd.replace("client", "downloadpic");
						String targetPath = thumbnailAddress + "?url=" + userMap.get("HeaderURL") + "&thumbnail=1";
						ImageLoader.getInstance(WeChatContactHistoryActivity.this).DisplayImage(targetPath, chatHolder.headPic, false);
					} else {
						chatHolder.headPic.setImageResource(R.drawable.widget_dface_loading);
					}
					chatHolder.headPic.setTag(0);
					chatHolder.personName.setText(userMap.get("Name"));
					break;
				case TYPE_TO:
					// The user's own avatar uses Constants.headpic and the same download address,
					// but without the thumbnail parameter.
					if (!StringUtils.isBlank(Constants.headpic)) {
						String thumbnailAddress = Constants.serverAdd.replace("client", "downloadpic");
						String targetPath = thumbnailAddress + "?url=" + Constants.headpic;
						ImageLoader.getInstance(WeChatContactHistoryActivity.this).DisplayImage(targetPath, chatHolder.headPic, false);
					} else {
						chatHolder.headPic.setImageResource(R.drawable.widget_dface_loading);
					}
					chatHolder.headPic.setTag(1);
					chatHolder.personName.setText(StringUtils.defaultString(Constants.contactItem.lastname, ""));
					break;
			}
			String contentType = dataList.get(position).get("content_type");
			// content_type is parsed as an integer and picks which content view is shown; the
			// other content views are hidden in each case.
			switch (Integer.parseInt(contentType)) {
				case TYPE_TEXT: {
					// Black text on the contact's messages, white on the user's own.
					if (getItemViewType(position) == 0) {
						chatHolder.contentText.setTextColor(0xff000000);
					} else {
						chatHolder.contentText.setTextColor(0xffffffff);
					}
					final String contentString = dataList.get(position).get("content").toString();

					// Linkify turns web URLs into URLSpans while the text is set; the loop below
					// swaps each one for a MyURLSpan so a tap opens WebViewActivity.
					chatHolder.contentText.setAutoLinkMask(Linkify.WEB_URLS);
					chatHolder.contentText.setText(FaceConversionUtil.getInstace().getExpressionString(WeChatContactHistoryActivity.this, contentString));

					// URL标识拦截
					chatHolder.contentText.setVisibility(View.VISIBLE);
					CharSequence text = chatHolder.contentText.getText();
					// valueOf reuses the text if it already is a SpannableStringBuilder and
					// otherwise copies it; either way the result is set back on the view
					// afterwards.
					SpannableStringBuilder style = SpannableStringBuilder.valueOf(text);
					URLSpan[] spans = style.getSpans(0, text.length(), URLSpan.class);
					if (spans != null && spans.length > 0) {
						for (URLSpan span : spans) {
							int start = style.getSpanStart(span);
							int end = style.getSpanEnd(span);
							style.removeSpan(span);
							// The new span covers the same start and end as the URLSpan it
							// replaces.
							MyURLSpan newSpan = new MyURLSpan(WeChatContactHistoryActivity.this, span.getURL().toString());
							style.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					chatHolder.contentText.setText(style);
					// 双击打开大文本
					chatHolder.contentText.setOnTouchListener(new View.OnTouchListener() {
						int count = 0;
						int firClick = 0;
						int secClick = 0;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								count++;
								if (count == 1) {
									firClick = (int) System.currentTimeMillis();
								} else if (count == 2) {
									secClick = (int) System.currentTimeMillis();
									if ((secClick - firClick) < 1000) {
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

					chatHolder.picLayout.setVisibility(View.GONE);
					chatHolder.voiceLayout.setVisibility(View.GONE);
					chatHolder.mapView.setVisibility(View.GONE);
					break;
				}
				case TYPE_PIC: {
					// A default image is shown first, then replaced by a thumbnail built from the
					// stored path and screenInfo.
					chatHolder.contentPic.setImageResource(R.drawable.sms_default);
					String targetPath = dataList.get(position).get("content").toString();
					Drawable thumbnailDrawable = ImageUtils.getThumbNailDrawable(screenInfo, targetPath);
					chatHolder.contentPic.setImageDrawable(thumbnailDrawable);
					// The listener keeps the position and looks the row up again when tapped.
					chatHolder.contentPic.setOnClickListener(new ShowLargePicListener(position));
					chatHolder.picLayout.setVisibility(View.VISIBLE);
					chatHolder.voiceLayout.setVisibility(View.GONE);
					chatHolder.contentText.setVisibility(View.GONE);
					chatHolder.mapView.setVisibility(View.GONE);
					break;
				}
				case TYPE_VOICE: {
					String recordPath = dataList.get(position).get("content");
					// The path stored as the tag is what VoiceOnclickListener reads to play the
					// clip.
					chatHolder.contentVoice.setTag(recordPath);
					int playTime = CommonUtil.Mp3PlayTime(WeChatContactHistoryActivity.this, recordPath);
					// The label is playTime / 10 plus 0.5, rounded: playTime 23 gives round(2.8) =
					// 3, and playTime 20 gives round(2.5) = 3.
					int ptime = Math.round((playTime / 10.0f) + 0.5f);
					// For the contact's messages the duration label and padding go on the right;
					// for the user's own they go on the left. The padding grows with playTime,
					// which widens the bubble.
					if (getItemViewType(position) == 0) {
						chatHolder.leftPlayTime.setText("");
						chatHolder.rightPlayTime.setText(ptime + "'");
						chatHolder.contentVoice.setPadding(0, 0, playTime, 0);
						chatHolder.contentVoice.setImageResource(R.drawable.chat_accept3);
						chatHolder.contentVoice.setOnClickListener(new VoiceOnclickListener(true));
					} else {
						chatHolder.leftPlayTime.setText(ptime + "'");
						chatHolder.rightPlayTime.setText("");
						chatHolder.contentVoice.setPadding(playTime, 0, 0, 0);
						chatHolder.contentVoice.setImageResource(R.drawable.chat_sound3);
						chatHolder.contentVoice.setOnClickListener(new VoiceOnclickListener(false));
					}
					chatHolder.voiceLayout.setVisibility(View.VISIBLE);
					chatHolder.contentText.setVisibility(View.GONE);
					chatHolder.picLayout.setVisibility(View.GONE);
					chatHolder.mapView.setVisibility(View.GONE);
					break;
				}
				case TYPE_MAP:
					// The address text is shown; the coordinates are read only when the row is
					// tapped.
					chatHolder.locationInfo.setText(dataList.get(position).get("content"));
					chatHolder.mapView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String latlong = dataList.get(position).get("content_big_img");
							String[] latlongs = latlong.split(",");
							if (latlongs != null && latlongs.length == 2) {
								Intent intent = new Intent(WeChatContactHistoryActivity.this, PickOrShowMapActvity.class);
								intent.putExtra("lat", NumberUtils.toDouble(latlongs[0]));
								intent.putExtra("lon", NumberUtils.toDouble(latlongs[1]));
								intent.putExtra("addr", dataList.get(position).get("content"));
								startActivity(intent);
							}
						}
					});
					chatHolder.mapView.setVisibility(View.VISIBLE);
					chatHolder.contentText.setVisibility(View.GONE);
					chatHolder.picLayout.setVisibility(View.GONE);
					chatHolder.voiceLayout.setVisibility(View.GONE);
					break;
			}
			return chatView;
		}

		/**
		 * Passes the raw text, without expression images or link spans, to
		 * ShowLargeContentActivity.
		 */
		public void showLargeContent(String contentString) {
			Intent mIntent = new Intent(WeChatContactHistoryActivity.this, ShowLargeContentActivity.class);
			mIntent.putExtra("content", contentString);
			WeChatContactHistoryActivity.this.startActivity(mIntent);
		}

		// 显示大图
		private class ShowLargePicListener implements View.OnClickListener {
			/**
			 * Row index captured when the row is drawn; the row map is fetched only when tapped.
			 */
			int index = 0;// 选择的是第几条数据

			public ShowLargePicListener(int index) {
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				Map<String, String> itemData = dataList.get(index);
				// 跳转到DailogActivity显示大图
				Intent intent_ = new Intent();
				intent_.putExtra("content", itemData.get("content"));
				// DailogActivity always receives create_type "1" from here, whatever the row's
				// direction.
				intent_.putExtra("create_type", "1");
				intent_.setClass(WeChatContactHistoryActivity.this, DailogActivity.class);
				startActivity(intent_);
			}
		}

		// 语音播放监听器
		private class VoiceOnclickListener implements View.OnClickListener {
			// 判断是否为对方发来的消息
			boolean isComeMsg;

			/**
			 * @param isComeMsg
			 *            true 对方发来的消息
			 */
			public VoiceOnclickListener(boolean isComeMsg) {
				this.isComeMsg = isComeMsg;
			}

			/**
			 * Steps: read the path from the tag; stop the previous animation and reset its icon;
			 * bind a new VoiceRunnable to the tapped icon; release any previous player; create and
			 * start a new one.
			 */
			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView) v;
				String recordPath = (String) v.getTag();
				if (null == recordPath) {
					return;
				} else {
					if (voiceRunnable != null) {
						voiceRunnable.removeRun(voiceRunnable);
					}
					voiceRunnable = new VoiceRunnable(imageView, isComeMsg);
				}
				Uri localUri = Uri.parse(recordPath);
				// 如果正在播放,停止
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				if (localUri != null) {
					player = MediaPlayer.create(WeChatContactHistoryActivity.this, localUri);
					try {
						player.start();
						//播放音量
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// When the clip ends the callbacks are removed and the icon is set
								// back to its resting frame.
								voiceRunnable.removeRun(voiceRunnable);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while starting playback or setting it up is logged and
						// shown as a toast.
						Toast.makeText(WeChatContactHistoryActivity.this, "播放异常！", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		/**
		 * Views of one row, stored as the row view's tag so a recycled row skips the findViewById
		 * calls.
		 */
		private class ChatHolder {
			public ImageView headPic;// 头像
			public LinearLayout voiceLayout;// 语音布局
			public LinearLayout picLayout;// 图片布局
			public ImageView contentPic; // 聊天图片内容
			public ImageView contentVoice;// 聊天语音内容
			public TextView contentText;// 聊天文本内容
			public TextView createDate;// 创建时间
			public TextView leftPlayTime;// 语音播放时间
			public TextView rightPlayTime;// 语音播放时间
			public TextView personName;// 人员姓名
			public View mapView;// 位置图标
			public TextView locationInfo;// 位置信息
		}
	}

	// 开始播放语音
	class VoiceRunnable implements Runnable {

		/**
		 * Runnable that gets reposted; every caller in this class passes the runnable itself, so
		 * run() keeps rescheduling the same object.
		 */
		VoiceRunnable voiceRun;
		final ImageView view;
		final boolean isComeMsg;

		public VoiceRunnable(ImageView view, boolean isComeMsg) {
			this.view = view;
			this.isComeMsg = isComeMsg;
		}

		@Override
		public void run() {
			updatePlayerVUM(voiceRun);
		}

		/**
		 * Shows the frame for playVU (0, 1, 2, or frame 3 for any other value), advances playVU
		 * modulo 4 and reposts after 500 ms; e.g. playVU 3 shows frame 3 and wraps to 0.
		 */
		public void updatePlayerVUM(VoiceRunnable voiceRun) {
			this.voiceRun = voiceRun;
			// 语音图片动画
			if (isComeMsg) {
				if (playVU == 0) {
					view.setImageResource(R.drawable.chat_accept0);
				} else if (playVU == 1) {
					view.setImageResource(R.drawable.chat_accept1);
				} else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_accept2);
				} else {
					view.setImageResource(R.drawable.chat_accept3);
				}
			} else {
				if (playVU == 0) {
					view.setImageResource(R.drawable.chat_sound0);
				} else if (playVU == 1) {
					view.setImageResource(R.drawable.chat_sound1);
				} else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_sound2);
				} else {
					view.setImageResource(R.drawable.chat_sound3);
				}
			}
			playVU++;
			if (playVU > 3) {
				playVU = 0;
			}
			mHandler.postDelayed(voiceRun, 500);
		}

		/**
		 * Cancels pending frames and restores the resting icon: chat_accept3 for the contact's
		 * messages and chat_sound3 for the user's own.
		 */
		public void removeRun(VoiceRunnable rum) {
			mHandler.removeCallbacks(rum);
			// 语音图片设置成默认
			if (isComeMsg) {
				view.setImageResource(R.drawable.chat_accept3);
			} else {
				view.setImageResource(R.drawable.chat_sound3);
			}
		}
	}
	/**
	 * Frame counter shared by every VoiceRunnable; it is not reset when a new clip starts, so the
	 * animation carries on from the last frame shown.
	 */
	private int playVU = 0;

	// 位置messagewhat
	private final int MESSAGE_WHAT_THUMBILE = 100;

	// 消息处理
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// what 100 redraws the list; what 0 shows theLarge as a long toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_WHAT_THUMBILE:// 位置消息
					chatAdapter.notifyDataSetChanged();
					break;
				case 0:
					Toast.makeText(WeChatContactHistoryActivity.this, theLarge, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
	// 消息0时提示的文本
	private String theLarge;

	
	// 语音和图片目录
	private final String File_CHAT = "/Android/data/com.calvivik.view/chat/";
	/**
	 * Chat media folders, split into receive and send, each with image and audio subfolders.
	 */
	private final String File_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/";
	private final String File_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/";
	public final String File_IMG_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/image/";
	public final String File_AUDIO_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/audio/";
	public final String File_IMG_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/image/";
	public final String File_AUDIO_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/audio/";
	/**
	 * Value of create_type that getItemViewType treats as a message from the contact.
	 */
	private final String RECEIVE = "0";
	
	// 点击url
	class MyURLSpan extends ClickableSpan {

		/**
		 * Set by the constructor; clicks go through the enclosing activity, not this context.
		 */
		private Context mContext = null;
		private String mUrl = "";

		public MyURLSpan(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		/**
		 * Opens the span's URL through showWebViewUrl of the enclosing activity.
		 */
		@Override
		public void onClick(View widget) {
			showWebViewUrl(mUrl);
		}
	}
	
	/**
	 * Opens the URL in WebViewActivity with FLAG_ACTIVITY_NEW_TASK, then plays the same slide-left
	 * transition used when this screen opened.
	 */
	private void showWebViewUrl(String url) {
		Intent i = new Intent(this, WebViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("url", url);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
	
}
