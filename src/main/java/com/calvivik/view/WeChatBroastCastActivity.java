/*
 * Shows the broadcast notices stored under the fixed chat id "notice" as a chat-style list.
 * onCreate loads rows from SQLTransaction into dataList, and ChatAdapter renders them; each row is
 * a string map whose "content_type" picks text, picture or voice display. A broadcast receiver
 * reloads the list when a matching chat broadcast arrives and refreshes the unread count on the
 * return button. Voice rows share one MediaPlayer and the playVU frame counter, which
 * VoiceRunnable advances through mHandler every 500 ms. The receiver registered in onCreate is
 * unregistered in onDestroy, which also clears pending handler callbacks.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.util.CommonUtil;
import com.calvivik.view.base.WeChatBaseActivity;
import com.calvivik.view.common.FaceConversionUtil;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DailogActivity;
import com.calvivik.view.util.ImageUtils;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.RemoteImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 显示广播通知消息
 */
public class WeChatBroastCastActivity extends WeChatBaseActivity {
	/**必填对方的loginid*/
	private String contactLoginId;
	/**
	 * titleView shows the fixed broadcast title; returnBtn finishes the screen and shows the
	 * unread total in parentheses, set both in onResume and by the receiver.
	 */
	private TextView titleView, returnBtn;
	/**LayoutInflater的实例*/
	private LayoutInflater mInflater;
	/**聊天内容集合*/
	private ArrayList<Map<String, String>> dataList;
	/**
	 * Holds two child views: the top-right button moves forward with a left push, and R.id.back
	 * moves back with a right push.
	 */
	private ViewSwitcher viewSwitcher;
	/**聊天内容的Listview*/
	private RefreshableListView chatListView;
	/**聊天内容Listview的适配器*/
	private ChatAdapter chatAdapter;
	/**聊天数据存储的外砖路径*/
	private final String File_CHAT = "/Android/data/com.calvivik.view/chat/";
	/**传输数据存储的内卡路径接收*/
	private final String File_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/";
	/**传输数据存储的内卡路径发送*/
	private final String File_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/";
	/**传输的图片接收的路径*/
	public final String File_IMG_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/image/";
	/**传输的语音接收的路径*/
	public final String File_AUDIO_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/audio/";
	/**传输的图片发送的路径*/
	public final String File_IMG_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/image/";
	/**传输的语音发送的路径*/
	public final String File_AUDIO_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/audio/";
	/**listivew中 文本的类型*/
	private final int TYPE_TEXT = 0;
	/**listivew中 图片的类型*/
	private final int TYPE_PIC = 1;
	/**listivew中 语音的类型*/
	private final int TYPE_VOICE = 2;
	/**缩略图*/
	private final int MESSAGE_WHAT_THUMBILE = 100;
	private final int FRESH_COUNT = -1;
	/**语音一共4个图片切换*/
	private int playVU = 0;
	/**播放音乐*/
	private MediaPlayer player;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置 页面切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.we_chat_broast_xmpp);

		// The chat id is fixed to "notice"; it keys the notice query, the clear-history delete and
		// the receiver's match. It is stored on the application object while this screen lives,
		// and onDestroy resets it to "".
		contactLoginId = "notice";
		EMobileApplication.mApplication.setChatToLoginId(contactLoginId);
		mInflater = LayoutInflater.from(this);
		// initView creates dataList and chatAdapter, so it must run before the clear and refill
		// below, which would otherwise hit null fields.
		initView();
		// 获取聊天记录
		dataList.clear();
		// The list was just cleared, so the first argument is always -1 here, as it is in the
		// receiver's reload.
		dataList.addAll(SQLTransaction.getInstance().getNoticeContent(
				dataList.size() - 1, Constants.lowerUser()));
		chatAdapter.notifyDataSetChanged();

		// Two actions are handled: the WeChatActivity action reloads the list when its loginid
		// matches, and any other action refreshes the unread count when packType is 3.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.WeXinMainActivity");
		filter.addAction("com.calvivik.view.WeChatActivity");
		registerReceiver(broadcastReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// updateRecentByLoginId runs for the notice id before the unread total is read, so the
		// total is taken after that update.
		SQLTransaction.getInstance().updateRecentByLoginId(contactLoginId);
		String num = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
		// The total arrives as a string: "0" leaves the plain label, while "5" gives the label
		// followed by "(5)".
		if(!"0".equals(num))
			returnBtn.setText(getString(R.string.return_back)+"("+num+")");
		else
			returnBtn.setText(getString(R.string.return_back));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		// 头部
		titleView = (TextView) findViewById(R.id.text_wechat_top_middle);
		returnBtn = (TextView) findViewById(R.id.btn_wechat_top_leftBtn);
		// 内容
		chatListView = (RefreshableListView) findViewById(R.id.wechat_list);

		// ChatAdapter reads the dataList field on every call, so refreshing means clearing and
		// refilling this list and then calling notifyDataSetChanged.
		dataList = new ArrayList<Map<String, String>>();
		chatAdapter = new ChatAdapter();
		chatListView.setAdapter(chatAdapter);

		titleView.setText(getString(R.string.broadcast));
		
		// Finishing uses the same right-push animation as the back key in onKeyDown.
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// These three views share one listener, which dispatches on the view id.
		findViewById(R.id.btn_wechat_top_rightBtn).setOnClickListener(
				onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.clear_history).setOnClickListener(onClickListener);
	}

	/**
	 * 删除会话的提示框
	 */
	private void clearHistoryDialog() {
		// Rows are deleted only from the positive button: the database rows for contactLoginId go
		// first, then the in-memory list is emptied so the screen matches.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.clear_all_history));
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 清空聊天记录
						SQLTransaction.getInstance().deleteRecordByChatId(
								contactLoginId);
						dataList.clear();
						chatAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * onDestroy
	 */
	protected void onDestroy() {
		// Passing null removes every pending callback, including the VoiceRunnable that reposts
		// itself every 500 ms, so no animation frame touches views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		if (null != player && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		EMobileApplication.mApplication.setChatToLoginId("");
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int curentId = v.getId();
			switch (curentId) {

			case R.id.btn_wechat_top_rightBtn:
				viewSwitcher.setInAnimation(WeChatBroastCastActivity.this,
						R.anim.push_left_in);
				viewSwitcher.setOutAnimation(WeChatBroastCastActivity.this,
						R.anim.push_left_out);
				viewSwitcher.showNext();
				break;
			case R.id.back:
				viewSwitcher.setInAnimation(WeChatBroastCastActivity.this,
						R.anim.push_right_in);
				viewSwitcher.setOutAnimation(WeChatBroastCastActivity.this,
						R.anim.push_right_out);
				viewSwitcher.showPrevious();
				break;
			case R.id.clear_history:// 清空聊天记录
				clearHistoryDialog();
				break;
			default:
				break;
			}
		}
	};

 

	/**
	 * Captures the row position when the row is bound; on click it opens WorkCenterMainUserInfo
	 * with that row's "Name" as "title" and "ID" as "userId".
	 */
	private class ContactOnclickListener implements View.OnClickListener {

		int index;

		public ContactOnclickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// The index is resolved at click time, so a reload in between shows whichever row now
			// sits at that position.
			Map<String, String> dataItem = dataList.get(index);

			Intent itContact = new Intent();
			itContact.putExtra("title", dataItem.get("Name"));
			itContact.putExtra("userId", dataItem.get("ID"));

			itContact.setClass(WeChatBroastCastActivity.this, WorkCenterMainUserInfo.class);
			WeChatBroastCastActivity.this.startActivity(itContact);
		}

	}

	/**
	 * listiview的主要适配器
	 */
	private class ChatAdapter extends BaseAdapter {
		/**接收的类型*/
		private final int TYPE_FROM = 0;
		/**发送的类型*/
		private final int TYPE_TO = 1;
		/**语音点击的事件*/
		private VoiceRunnable voiceRunnable;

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
		 * Must stay greater than any value getItemViewType returns, since ListView keeps one
		 * recycle pool per type.
		 */
		@Override
		public int getViewTypeCount() {
			// 2种不同的布局
			return 2;
		}

		/**
		 * Always returns 0 (TYPE_FROM), so every row is inflated from chat_from_item_xmpp and
		 * takes the TYPE_FROM branches in getView.
		 */
		@Override
		public int getItemViewType(int position) {
			int curentType = 0;
			return curentType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder holder;
			// 根据holder 缓存数据
			if (null == convertView) {
				holder = new ChatHolder();
				switch (getItemViewType(position)) {
				case TYPE_FROM:
					convertView = mInflater.inflate(R.layout.chat_from_item_xmpp,
							null);
					holder.headPic = (ImageView) convertView
							.findViewById(R.id.chat_from_image);

					holder.picLayout = (LinearLayout) convertView
							.findViewById(R.id.pic_layout);
					holder.contentPic = (ImageView) convertView
							.findViewById(R.id.content_pic);
					holder.contentVoice = (ImageView) convertView
							.findViewById(R.id.content_voice);
					holder.contentText = (TextView) convertView
							.findViewById(R.id.content_text);
					holder.createDate = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.voiceLayout = (LinearLayout) convertView
							.findViewById(R.id.voice_layout);
					holder.leftPlayTime = (TextView) convertView
							.findViewById(R.id.left_play_time);
					holder.rightPlayTime = (TextView) convertView
							.findViewById(R.id.right_play_time);

					holder.personName = (TextView) convertView
							.findViewById(R.id.person_name);

					break;
				case TYPE_TO:
					convertView = mInflater.inflate(R.layout.chat_to_item_xmpp, null);

					holder.headPic = (RemoteImageView) convertView
							.findViewById(R.id.chat_to_image);
					holder.picLayout = (LinearLayout) convertView
							.findViewById(R.id.pic_layout);
					holder.contentPic = (ImageView) convertView
							.findViewById(R.id.content_pic);
					holder.contentVoice = (ImageView) convertView
							.findViewById(R.id.content_voice);
					holder.contentText = (TextView) convertView
							.findViewById(R.id.content_text);
					holder.sendFailed = (ImageView) convertView
							.findViewById(R.id.chat_item_send_failed);
					holder.sendProgrBar = (ProgressBar) convertView
							.findViewById(R.id.chat_item_send_prg);
					holder.createDate = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.voiceLayout = (LinearLayout) convertView
							.findViewById(R.id.voice_layout);
					holder.leftPlayTime = (TextView) convertView
							.findViewById(R.id.left_play_time);
					holder.rightPlayTime = (TextView) convertView
							.findViewById(R.id.right_play_time);

					holder.personName = (TextView) convertView
							.findViewById(R.id.person_name);
					break;
				}
				// The holder is stored on the row so the else branch can fetch it when the row is
				// recycled.
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}

			// 内容数据
			// 创建日期
			holder.createDate.setVisibility(View.VISIBLE);
			holder.createDate.setText(dataList.get(position)
					.get("create_date"));

			// 头像
			if (getItemViewType(position) == TYPE_FROM) {

				// The avatar URL swaps "client" in the server address for "downloadpic" and
				// appends the row's HeaderURL and thumbnail=1. For example, ".../client" with
				// HeaderURL "a.png" gives ".../downloadpic?url=a.png&thumbnail=1".
				String HeadPicUrl = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="
						+ dataList.get(position).get("HeaderURL")
						+ "&thumbnail=1";

				ImageLoader.getInstance(WeChatBroastCastActivity.this).DisplayImage(
						HeadPicUrl, holder.headPic, false);
				holder.headPic.setTag(0);
				// A new listener is made on each bind so a recycled row opens the profile of the
				// row it currently shows.
				holder.headPic.setOnClickListener(new ContactOnclickListener(position));

				holder.personName.setText(dataList.get(position).get("Name"));

			}
			// 内容
			switch (Integer.parseInt(dataList.get(position).get("content_type"))) {
			case TYPE_TEXT:
				 if(getItemViewType(position) == TYPE_FROM)
				 {
					 holder.contentText.setTextColor(Color.BLACK);
				 }
				 else
				 {
					 holder.contentText.setTextColor(Color.WHITE);
				 }
				
				
				String text=dataList.get(position).get("content").toString();

				final String contentString = text;
				  
	            // With this mask, setText turns web URLs into URLSpans. The loop below swaps each
	            // one for a MyURLSpan over the same start and end, so a tap opens the in-app web
	            // view through showWebViewUrl.
	            holder.contentText.setAutoLinkMask(Linkify.WEB_URLS);
	            holder.contentText.setText(
	            		FaceConversionUtil.getInstace().getExpressionString(
	            				WeChatBroastCastActivity.this,contentString));
	            holder.contentText.setVisibility(View.VISIBLE);
	            // 将自动识别的链接替换为应用内打开的链接
	            CharSequence text_url = holder.contentText.getText();
	            SpannableStringBuilder spanBuilder = SpannableStringBuilder.valueOf(text_url);
	            URLSpan[] spans = spanBuilder.getSpans(0, text_url.length(), URLSpan.class);
	            if (spans != null && spans.length > 0) {
	                URLSpan span = null;
	                int start = 0;
	                int end = 0;
	                int len = spans.length;
	                for(int i = 0; i < len; i++) {
	                    span = spans[i];
	                    
	                    start = spanBuilder.getSpanStart(span);
	                    end = spanBuilder.getSpanEnd(span);
	                    spanBuilder.removeSpan(span);
	                    MyURLSpan myURLSpan = new MyURLSpan(
	                    		WeChatBroastCastActivity.this,span.getURL().toString());
	                    spanBuilder.setSpan(myURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                }
	            }
	            // Set again so the text shows the replaced spans.
	            holder.contentText.setText(spanBuilder);
				
				// Counts ACTION_DOWN events: the first records a time and the second compares
				// against it, then both reset. Taps at 0 and 400 ms open showLargeContent; taps at
				// 0 and 1500 ms do nothing, and the next tap starts a new pair. Returning false
				// lets the TextView still handle the touch, so links stay clickable.
				holder.contentText.setOnTouchListener(new View.OnTouchListener() {
					int count = 0;//点击次数
					int firClick = 0;
					int secClick = 0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){//如果是按下
			                count++;
			                if(count==1){
			                    firClick=(int) System.currentTimeMillis();//记录第一次点击时间
			                }else if(count==2){						
			                    secClick=(int) System.currentTimeMillis();//记录第二次点击时间
			                    // The int casts keep only the low 32 bits of the clock, but int
			                    // subtraction of two close readings still yields their real gap,
			                    // even across a wrap.
			                    if(secClick-firClick<1000){//两次点击间隔小于1000毫秒视为双击
			                    	showLargeContent(contentString);
			                    }
			                    count=0;
			                    firClick=0;
			                    secClick=0;						
			                }
			            }
						return false;
					}
				});
				
				// gone 其他两个 type
				holder.picLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				break;
			case TYPE_PIC:
				 // A placeholder is set first, then replaced by the picture decoded from the bytes
				 // of the file whose path is in "content".
				 holder.contentPic.setImageResource(R.drawable.sms_default);

				final String bitmapPath = dataList.get(position)
						.get("content").toString();
				holder.contentPic.setImageDrawable(ImageUtils
						.getDrawable(ImageUtils.getBitmap(
								FileUtils.getFileBytes(new File(bitmapPath)), 2)));
				// Tapping opens DailogActivity with the file path as "content" and "create_type"
				// set to "1".
				holder.contentPic.setOnClickListener(new ShowLargePicListener(
						position));
				holder.picLayout.setVisibility(View.VISIBLE);

				holder.voiceLayout.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);

				break;
			case TYPE_VOICE:

				String playfileName = dataList.get(position)
						.get("content");
				// The file name is kept in the view's tag because VoiceOnclickListener reads it
				// back from the clicked view.
				holder.contentVoice.setTag(playfileName);
				int playTime = CommonUtil.Mp3PlayTime(WeChatBroastCastActivity.this,
						playfileName);
				// The label rounds playTime / 10 + 0.5. For example, 35 gives round(4.0) = 4,
				// shown as 4', and 0 gives round(0.5) = 1. The padding below uses the raw
				// playTime, so longer clips draw wider bubbles.
				int time = Math.round(playTime / 10f + 0.5f);

				// Incoming rows put the length label on the right and pad on the right; outgoing
				// rows mirror both to the left.
				if (getItemViewType(position) == TYPE_FROM) {
					holder.leftPlayTime.setText("");
					holder.rightPlayTime.setText(time + "'");
					holder.contentVoice.setPadding(0, 0, playTime, 0);
					holder.contentVoice
							.setImageResource(R.drawable.chat_accept3);
					holder.contentVoice
							.setOnClickListener(new VoiceOnclickListener(true));

				} else {

					holder.leftPlayTime.setText(time + "'");
					holder.rightPlayTime.setText("");

					holder.contentVoice.setPadding(playTime, 0, 0, 0);
					holder.contentVoice
							.setImageResource(R.drawable.chat_sound3);
					holder.contentVoice.setOnClickListener(new VoiceOnclickListener(
							false));

				}

				holder.voiceLayout.setVisibility(View.VISIBLE);

				holder.contentText.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);

				break;
			}
			return convertView;
		}

		/**
		 * 图片点击事件
		 */
		private class ShowLargePicListener implements View.OnClickListener {

			int index = 0;

			public ShowLargePicListener(int position) {
				index = position;
			}

			@Override
			public void onClick(View v) {
				Map<String, String> dataMap = dataList.get(index);

				Intent it = new Intent();
				it.putExtra("content", dataMap.get("content"));
				it.putExtra("create_type", "1");
				it.setClass(WeChatBroastCastActivity.this, DailogActivity.class);

				WeChatBroastCastActivity.this.startActivity(it);
			}

		}

		/**
		 * 语音点击
		 */
		private class VoiceOnclickListener implements View.OnClickListener {

			/**
			 * Selects the chat_accept frames for incoming rows and the chat_sound frames
			 * otherwise.
			 */
			boolean isComeMsg;

			public VoiceOnclickListener(boolean isComeMsg) {
				this.isComeMsg = isComeMsg;
			}

			@Override
			public void onClick(View v) {
				// The tag set in getView; without a file name there is nothing to play.
				String playfileName = (String) v.getTag();

				if (playfileName == null) {
					return;
				}

				// Stops the previous clip's animation and restores its resting icon before a new
				// runnable takes over.
				if (voiceRunnable != null) {
					voiceRunnable.removeRun(voiceRunnable);
				}
				voiceRunnable = new VoiceRunnable((ImageView) v, isComeMsg);

				Uri playUri = Uri.parse(playfileName);
				// The old player is stopped and released first, so at most one MediaPlayer is held
				// at a time.
				if (null != player) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}

				if (null != playUri) {
					// MediaPlayer.create returns null when the clip cannot be prepared. The
					// following start then throws, and the catch shows the playing_exception
					// toast.
					player = MediaPlayer.create(WeChatBroastCastActivity.this,
							playUri);

					try {
						player.start();

						// 语音播放时切换动画
						voiceRunnable.updatePlayerVUM(voiceRunnable);

						// When playback ends, the animation stops reposting and the icon returns
						// to its resting frame.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								voiceRunnable.removeRun(voiceRunnable);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(
								WeChatBroastCastActivity.this,
								WeChatBroastCastActivity.this
										.getString(R.string.playing_exception),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}

		/**
		 * 该类作为聊天Listview的缓存
		 */
		private class ChatHolder {

			/** 头像 */
			public ImageView headPic;

			/** 内容 图片相关 */
			public LinearLayout picLayout;
			public ImageView contentPic;

			/** 内容 语音 */
			public ImageView contentVoice;

			/** 内容 文字 */
			public TextView contentText;

			/** 失败图标 */
			public ImageView sendFailed;

			/** 进度条 */
			public ProgressBar sendProgrBar;

			/** 创建日期 */
			public TextView createDate;

			/** 语音相关 */
			public LinearLayout voiceLayout;
			public TextView leftPlayTime, rightPlayTime;

			public TextView personName;

		}
	}

	/** 播放Vu当前序列 */
	class VoiceRunnable implements Runnable {
		/**
		 * voiceRun is the instance to repost. updatePlayerVUM is first called with the runnable
		 * itself, so run() keeps reposting that same object every 500 ms until removeRun removes
		 * it.
		 */
		VoiceRunnable voiceRun;
		final ImageView view;
		final boolean isComeMsg;

		public VoiceRunnable(ImageView view, boolean isComeMsg) {
			super();
			this.view = view;
			this.isComeMsg = isComeMsg;
		}

		@Override
		public void run() {
			updatePlayerVUM(voiceRun);
		}

		public void updatePlayerVUM(VoiceRunnable voiceRun) {
			this.voiceRun = voiceRun;

			// playVU cycles 0 to 3: frame 0 is shown and the counter becomes 1, and at 3 frame 3
			// is shown and the counter wraps to 0. It is an activity field shared by all
			// runnables, so a new clip starts from wherever the last one stopped.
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

			++playVU;
			if (playVU > 3) {
				playVU = 0;
			}

			// Schedules the next frame on the main-thread handler, which onDestroy clears.
			mHandler.postDelayed(voiceRun, 500);

		}

		/**
		 * Frame 3 is the resting icon, matching the drawable getView sets for voice rows.
		 */
		public void removeRun(VoiceRunnable voiceRunnable) {
			mHandler.removeCallbacks(voiceRunnable);

			if (isComeMsg) {
				view.setImageResource(R.drawable.chat_accept3);
			} else {
				view.setImageResource(R.drawable.chat_sound3);
			}
		}
	}

	/**
	 * 该类作为主要的handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MESSAGE_WHAT_THUMBILE is the only message code it reacts to, and it only redraws the
			// list.
			case MESSAGE_WHAT_THUMBILE:
				chatAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with this action must carry a "loginid" extra; only ids equal to
			// "notice" trigger a reload.
			if (intent.getAction().equals("com.calvivik.view.WeChatActivity")) {
				if (intent.getStringExtra("loginid").equals(contactLoginId)) {
					dataList.clear();
					dataList.addAll(SQLTransaction.getInstance()
							.getNoticeContent(dataList.size() - 1,Constants.lowerUser()));
					chatAdapter.notifyDataSetChanged();
					// Scrolls to the newest row; on an empty list this passes -1.
					chatListView.setSelection(dataList.size() - 1);
				}
			}else{
				// A missing extra defaults to -1 and is ignored; only packType 3 recomputes the
				// unread label, in the same way as onResume.
				int packType = intent.getIntExtra("packType", -1);
	            if(packType == 3){
	            	String num = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
	            	if(!"0".equals(num))
	            		returnBtn.setText(getString(R.string.return_back)+"("+num+")");
	            	else
	            		returnBtn.setText(getString(R.string.return_back));
	            }
			}
		}

	};


	/**
	 * Replaces the URLSpans made by auto-linking; a click passes the stored URL to showWebViewUrl
	 * instead of the default link handling.
	 */
	class MyURLSpan extends ClickableSpan {
	    private Context mContext = null;
	    private String mUrl = "";
	    
	    public MyURLSpan(Context context, String url) {
	    	mContext = context;
	    	mUrl = url;
	    }
	    
	    @Override
	    public void onClick(View widget) {
	    	showWebViewUrl(mUrl);
	    }

	}
	/**
	 * 显示长内容
	 * 
	 * @param content
	 */
	public void showLargeContent(String content) {
		// Passes the full text as "content" so ShowLargeContentActivity can show it whole after a
		// double-tap.
		Intent it = new Intent(this, ShowLargeContentActivity.class);
		it.putExtra("content", content);
		this.startActivity(it);
	}
	/**
	 * Only the first back-key event, with repeat count 0, finishes the screen with the same
	 * right-push animation as returnBtn; held-key repeats go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 显示网页
	 * 
	 * @param taskUrl
	 */
	private void showWebViewUrl(String taskUrl) {
		// The URL is passed as "url", and the left-push transition matches the one used when this
		// screen opens.
		Intent i = new Intent(this, WebViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.putExtra("url", taskUrl);
		startActivity(i);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
