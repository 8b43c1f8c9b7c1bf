/*
 * Runs a one-to-one chat screen with the contact named by the "detailid" extra. It loads recent
 * history from the local MessageRecord table, polls the server for new messages every 10 seconds,
 * and sends text, pictures from the camera or gallery, and recorded voice clips. Every message is
 * a string map in dataList, drawn by ChatAdapter: "create_type" picks the incoming or outgoing
 * layout, and "content_type" picks a text, picture or voice body. Outgoing messages appear at once
 * with a progress flag, are sent off the UI thread, then get "send_status" "0" or "1" and a list
 * refresh. Voice is captured by AudioRecord into a raw PCM file, turned into an .mp3 file by the
 * native encoder methods, and uploaded.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.AsyncImageLoader;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DailogActivity;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.ImageUtils;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.RefreshableListView.OnRefreshListener;
import com.calvivik.view.widget.RemoteImageView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class WeChatActivity extends BaseLoginedActivity {
	private Context context;
	private static final String TAG = "WeChatActivity";
	private String detailid;
	private String title;
	private TextView titleView;
	private View returnBtn;
	private RefreshableListView chatListView;
	private EditText contentEditText;
	private Button sendButton;
	private String msg;
	/**
	 * Backing list for ChatAdapter. Each map carries uuid, create_date, content_type ("0" text,
	 * "1" picture, "2" voice), content (text or local file path), create_type, and for sent items
	 * send_status ("0" sent, "1" failed) and is_show_progress. Worker threads change values inside
	 * these maps and then ask mHandler for a refresh.
	 */
	private ArrayList<Map<String, String>> dataList;
	private Intent contactIntent;
	private String module;
	private String scope;
	public static final int REQUEST_CODE_IMG_TAKE = 1;
	public static final int REQUEST_CODE_IMG_ALBUM = 2;
	private static final String MSG_TYPE_TXT = "txt";
	private static final String MSG_TYPE_IMG = "image";
	private static final String MSG_TYPE_AUDIO = "voice";
	private LayoutInflater mInflater;
	/**
	 * Values of the "create_type" key. RECEIVE marks a message from the contact and SEND marks one
	 * typed on this device.
	 */
	public final static String RECEIVE = "0";
	public final static String SEND = "1";
	private String image;
	private String theLarge = null;
	private String theThumbnail = null;
	/**
	 * Message code that worker threads send to mHandler so the list is redrawn on the UI thread
	 * after they change a map.
	 */
	private static final int MESSAGE_WHAT_THUMBILE = 100;
	/**
	 * Set by record() to a new .raw path. If encoding succeeds, stopRecorder replaces it with the
	 * .mp3 path. The touch handler on ACTION_UP then uses it as the voice message content.
	 */
	public static String currentRecordPath = null;// 当前录音的文件路径
	private static final String File_CHAT = "/Android/data/com.calvivik.view/chat/";
	private static final String File_SEND_DIR = "/Android/data/com.calvivik.view/chat/send/";
	private static final String File_RECEIVE_DIR = "/Android/data/com.calvivik.view/chat/receive/";
	/**
	 * These directories are relative to the root returned by getSDPath; callers prepend it.
	 */
	public static final String File_IMG_SEND_DIR = File_SEND_DIR + "image/";
	public static final String File_IMG_RECEIVE_DIR = File_RECEIVE_DIR
			+ "image/";
	public static final String File_AUDIO_SEND_DIR = File_SEND_DIR + "audio/";
	public static final String File_AUDIO_RECEIVE_DIR = File_RECEIVE_DIR
			+ "audio/";
	/**
	 * Match the numeric "content_type" values that getView parses.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_PIC = 1;
	private static final int TYPE_VOICE = 2;
	private RelativeLayout chatRoot;
	private ImageButton toRecord;
	boolean longClicked = false;
	private AudioRecord mRecorder;
	private TextView micText;
	static {
		System.loadLibrary("mp3lame");
	}

	/**
	 * Passed unchanged to initEncoder. The raw file has no header, so the encoder gets its format
	 * only from these values. SAMPLE_RATE and the single channel mirror the AudioRecord setup in
	 * initRecorder.
	 */
	public static final int NUM_CHANNELS = 1;
	public static final int SAMPLE_RATE = 16000;
	public static final int MODE = 1;
	public static final int QUALITY = 2;
	public static final int BITRATE = 128;
	private LinearLayout recordLin;
	private ImageView recordMic;
	private short[] mBuffer;
	private int mPreviousVUMax;
	private MediaPlayer player;
	private PopupWindow pop;
	private CameraTool cameraTool;
	private ImageButton selectImg;
	/**
	 * Written on the UI thread by startRecorder and stopRecorder, and read in the write loop on
	 * the AsyncTask thread. Being volatile makes the loop see the stop.
	 */
	private volatile boolean mIsRecording = false;
	/**
	 * Kept so stopRecorder can wait for the writer to close the raw file before encoding it.
	 */
	private AsyncTask<Void, Integer, Void> writeTask;
	private String File_PATH;
	private TextView recordPress;
	private ChatAdapter chatAdapter;
	/**
	 * Time of ACTION_DOWN on the record button, used on ACTION_UP to reject clips shorter than
	 * MIN_RECORD_TIME.
	 */
	private Date lastTime;
	/**
	 * y1 is the raw screen Y at ACTION_DOWN and y2 the latest one. A rise of more than 30 px means
	 * swipe-up-to-cancel.
	 */
	private float y1;
	private float y2;
	private boolean isRecordMode = false;
	private int nowPosition = -1;
	/**
	 * Animation frame index 0..3, shared by every VoiceRunnable, so a new animation starts from
	 * the frame where the last one stopped.
	 */
	private int playVU = 0;

	/**
	 * getMinBufferSize returns a byte count. The same number is used as the length of the short
	 * array, so one read may ask for up to twice that many bytes.
	 */
	private void initRecorder() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		// Registered with AppClose before the base check, so the activity is tracked even when
		// super._onCreate declines to set it up.
		AppClose.getInstance().Add(this);
		AppClose.setCurrentBg(this);
		context = this;
		// When the base class returns false, nothing below runs: no layout, recorder, encoder or
		// polling.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.we_chat);
			initRecorder();
			// The encoder is set up once per activity and freed with the recorder in onDestroy.
			initEncoder(MODE, SAMPLE_RATE, BITRATE, NUM_CHANNELS, QUALITY);
			Intent intent = getIntent();
			detailid = intent.getStringExtra("detailid");
			title = intent.getStringExtra("title");
			image = SQLTransaction.getInstance().queryFaceUrlByID(detailid);
			// Fixed module code sent with every chat request in this class.
			module = "12";
			scope = intent.getStringExtra("scope");
			// When the launching intent has no scope, the stored "scopeid" preference is used,
			// with an empty string as the last fallback.
			if (scope == null) {
				scope = EMobileApplication.mPref.getString("scopeid", "");
			}
			// Kept so tapping the contact's avatar can reopen the profile with the extras this
			// screen was started with.
			contactIntent = intent;
			mInflater = LayoutInflater.from(this);
			initView();
			dataList.clear();
			// dataList was just created in initView, so this asks for 0 + FRESH_COUNT = 5 records
			// for this contact.
			dataList.addAll(SQLTransaction.getInstance().getContent(detailid,
					dataList.size() + FRESH_COUNT));
			chatAdapter.notifyDataSetChanged();
			// Starts the polling chain: receive() reposts getMSG every 10 s until onDestroy clears
			// mHandler.
			receive();
			return true;
		} else {
			return false;
		}
	}

	private void initView() {
		chatRoot = (RelativeLayout) findViewById(R.id.we_chat_root);
		titleView = (TextView) findViewById(R.id.text_wechat_top_middle);
		returnBtn = findViewById(R.id.btn_wechat_top_leftBtn);
		contentEditText = (EditText) findViewById(R.id.wechat_input);
		sendButton = (Button) findViewById(R.id.wechat_send);
		recordLin = (LinearLayout) findViewById(R.id.record_lin);
		micText = (TextView) findViewById(R.id.mic_tv);
		chatListView = (RefreshableListView) findViewById(R.id.wechat_list);
		// The list and adapter are created before setAdapter, and before _onCreate fills dataList,
		// so getCount never sees a null list.
		dataList = new ArrayList<Map<String, String>>();
		chatAdapter = new ChatAdapter();
		chatListView.setAdapter(chatAdapter);
		setListRefresh();
		recordMic = (ImageView) findViewById(R.id.mic_record);
		recordPress = (TextView) findViewById(R.id.record_press);
		recordPress.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any clip that is playing is stopped, and its speaker animation reset, before
				// capture starts.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (player != null && player.isPlaying()) {
						player.stop();
						player.release();
						player = null;
					}
					if (chatAdapter != null
							&& chatAdapter.voiceRunnable != null) {

						chatAdapter.voiceRunnable
								.removeRun(chatAdapter.voiceRunnable);
					}
					lastTime = new Date();
					record();
					y1 = event.getRawY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getRawY();
					// Example: down at y1 = 800 and finger now at y2 = 760 gives 40 > 30, so the
					// hint turns red to show that release will cancel.
					if ((y1 - y2) > 30) {
						micText.setText(getResources().getString(
								R.string.message_upfigner));
						micText.setBackgroundColor(Color.parseColor("#80FF0000"));
					} else {
						micText.setText(getResources().getString(
								R.string.message_upslip));
						micText.setBackgroundColor(Color.parseColor("#00000000"));
					}

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Recording is stopped before any check, so it ends on every release,
					// including cancelled or too-short ones. On success currentRecordPath now
					// names the .mp3 file.
					stopRecorder();
					Date date = new Date();
					// Whole-second division: a 1.9 s press gives 1, which is below MIN_RECORD_TIME
					// (2), so it is rejected.
					long l = Math.abs((date.getTime() - lastTime.getTime())
							/ 1000);
					if (l < MIN_RECORD_TIME) {
						Toast.makeText(WeChatActivity.this,
								getString(R.string.recording_time_too_short),
								Toast.LENGTH_SHORT).show();
						return false;
					}
					micText.setBackgroundColor(Color.parseColor("#00000000"));
					y2 = event.getRawY();
					// Release after swiping up more than 30 px drops the clip without sending it.
					if ((y1 - y2) > 30) {
						return false;
					}
					final Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", StringUtil.getUid());
					map.put("create_date",
							StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
					map.put("content_type", 2 + "");
					map.put("content", currentRecordPath);
					map.put("contact_id", detailid);
					map.put("create_type", SEND);
					// The row is stored before the upload, and the worker later updates its status
					// by uuid. is_show_progress is put only after this call.
					SQLTransaction.getInstance().insert("MessageRecord", map);
					map.put("is_show_progress", "1");
					dataList.add(map);
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(dataList.size() - 1);
					new Thread(new Runnable() {

						@Override
						public void run() {
							File file = new File(map.get("content"));
							// sendMediaMsg returns "1" only on success. null, from a caught
							// exception, or any other reply counts as failure and stores status
							// "1".
							if ("1".equals(sendMediaMsg(file, MSG_TYPE_AUDIO,
									map.get("uuid")))){
								SQLTransaction.getInstance().updateContent(
										"MessageRecord", map.get("uuid"), "0");
								map.put("send_status", "0");
							} else {
								SQLTransaction.getInstance().updateContent(
										"MessageRecord", map.get("uuid"), "1");
								map.put("send_status", "1");
							}
							map.put("is_show_progress", "0");
							// The map was changed on this worker thread, so the redraw is handed
							// to mHandler on the UI thread.
							Message message = new Message();
							message.what = MESSAGE_WHAT_THUMBILE;
							mHandler.sendMessage(message);
						}
					}).start();
				}
				return false;
			}
		});
		toRecord = (ImageButton) findViewById(R.id.torecord);
		toRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between voice mode, which shows the press-to-talk bar and hides text
				// input and send, and text mode, which does the reverse.
				if (!isRecordMode) {
					isRecordMode = true;
					toRecord.setBackgroundResource(R.drawable.message_word_before);
					recordPress.setVisibility(View.VISIBLE);
					contentEditText.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
				} else {
					isRecordMode = false;
					toRecord.setBackgroundResource(R.drawable.message_speech_before);
					recordPress.setVisibility(View.GONE);
					contentEditText.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}
		});
		selectImg = (ImageButton) findViewById(R.id.select_img);
		selectImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopView();

			}
		});
		titleView.setText(String.format(getString(R.string.chart_with_sb),
				title));
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The trimmed text is also kept in the msg field, because the callable in send
				// reads WeChatActivity.this.msg rather than its parameter. Whitespace-only input
				// is cleared and rejected with a toast.
				msg = contentEditText.getText().toString();
				msg = msg.trim();
				if (!msg.equals("")) {
					send(msg);
				} else {
					contentEditText.setText("");
					Toast.makeText(WeChatActivity.this,
							R.string.content_is_empty, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Stops the polling chain and the voice animation, which would otherwise keep reposting
		// through mHandler after the activity is gone. The recorder and the native encoder are then freed.
		mHandler.removeCallbacksAndMessages(null);
		if (mRecorder != null) {
			mRecorder.release();
			destroyEncoder();
		}
		super.onDestroy();
	}

	/**
	 * Turns dataList into rows. Views are recycled only within the same view type, so a holder
	 * always has the fields its layout filled in.
	 */
	private class ChatAdapter extends BaseAdapter {
		private VoiceRunnable voiceRunnable;
		private final int TYPE_FROM = 0;
		private final int TYPE_TO = 1;
		private AsyncImageLoader imagLoader;

		public ChatAdapter() {
			imagLoader = AsyncImageLoader.getIntance();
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

		@Override
		public int getViewTypeCount() {
			// Two layouts, TYPE_FROM and TYPE_TO. This count must match the values getItemViewType
			// returns.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Uses "0".endsWith(value). That is true for "0" and also for an empty string, so both
			// get the incoming layout; "1" and any other value are outgoing.
			if (RECEIVE.endsWith(dataList.get(position).get("create_type"))) {
				return TYPE_FROM;
			} else {
				return TYPE_TO;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			if (convertView == null) {
				chatHolder = new ChatHolder();

				switch (getItemViewType(position)) {
				case TYPE_FROM:
					convertView = mInflater
							.inflate(R.layout.chat_from_item, null);
					chatHolder.headPic = (RemoteImageView) convertView
							.findViewById(R.id.chat_from_image);
					chatHolder.contentPic = (ImageView) convertView
							.findViewById(R.id.content_pic);
					chatHolder.contentVoice = (ImageView) convertView
							.findViewById(R.id.content_voice);
					chatHolder.contentText = (TextView) convertView
							.findViewById(R.id.content_text);
					chatHolder.createDate = (TextView) convertView
							.findViewById(R.id.tv_time);

					break;
				case TYPE_TO:
					convertView = mInflater.inflate(R.layout.chat_to_item, null);
					chatHolder.headPic = (RemoteImageView) convertView
							.findViewById(R.id.chat_to_image);
					chatHolder.contentPic = (ImageView) convertView
							.findViewById(R.id.content_pic);
					chatHolder.contentVoice = (ImageView) convertView
							.findViewById(R.id.content_voice);
					chatHolder.contentText = (TextView) convertView
							.findViewById(R.id.content_text);
					// Only the outgoing layout has the failed icon and progress bar. They are read
					// only in the TYPE_TO branch below.
					chatHolder.sendFailed = (ImageView) convertView
							.findViewById(R.id.chat_item_send_failed);
					chatHolder.sendProgrBar = (ProgressBar) convertView
							.findViewById(R.id.chat_item_send_prg);
					chatHolder.createDate = (TextView) convertView
							.findViewById(R.id.tv_time);

					break;
				}
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// The first row always shows its time. Later rows show it only when
			// StringUtil.compareTime, given this and the previous row's create_date and
			// BETTWEEN_TIME (3), returns true.
			if (position > 0) {
				if (!StringUtil
						.compareTime(dataList.get(position).get("create_date"),
								dataList.get(position - 1).get("create_date"),
								BETTWEEN_TIME)) {
					chatHolder.createDate.setVisibility(View.GONE);

				} else {
					chatHolder.createDate.setVisibility(View.VISIBLE);
					chatHolder.createDate.setText(dataList.get(position).get(
							"create_date"));
				}
			} else {
				chatHolder.createDate.setVisibility(View.VISIBLE);
				chatHolder.createDate.setText(dataList.get(position).get(
						"create_date"));
			}
			switch (getItemViewType(position)) {
			case TYPE_FROM:
				// Avatar URL: Constants.serverAdd with "client" replaced by "downloadpic", plus
				// "?url=" and the contact's face URL and "&thumbnail=1". The own avatar on TYPE_TO
				// uses Constants.headpic without the thumbnail flag.
				chatHolder.headPic.setImageUrl(Constants.serverAdd.replace(
						"client", "downloadpic")
						+ 
						"?url="+image+"&thumbnail=1");
				
				// The tag tells ContactOnclickListener which profile to open: 0 for the contact, 1
				// for the user.
				chatHolder.headPic.setTag(0);
				chatHolder.headPic.setOnClickListener(new ContactOnclickListener());
				break;
			case TYPE_TO:
				chatHolder.headPic.setImageUrl(Constants.serverAdd.replace(
						"client", "downloadpic")
						+ 
						"?url="+Constants.headpic);
				chatHolder.headPic.setTag(1);
				chatHolder.headPic.setOnClickListener(new ContactOnclickListener());
				chatHolder.sendFailed
						.setVisibility(("1".equals(dataList.get(position).get(
								"send_status"))) ? View.VISIBLE : View.GONE);
				// The row index is stored so the retry click can find this map in dataList.
				chatHolder.sendFailed.setTag(position);
				chatHolder.sendFailed.setOnClickListener(new SendFailedOnclickListener());
				chatHolder.sendProgrBar
						.setVisibility(("1".equals(dataList.get(position).get(
								"is_show_progress"))) ? View.VISIBLE : View.GONE);
				break;
			}
			// content_type is parsed as an int, so it must be a numeric string.
			switch (Integer.parseInt(dataList.get(position).get("content_type"))) {
			case TYPE_PIC:
				// A placeholder is set first so a recycled row does not show the previous picture
				// while the new one loads.
				chatHolder.contentPic
				.setImageResource(R.drawable.sms_default);
				if (getItemViewType(position) == TYPE_FROM) {
					
					String url = dataList.get(position).get("content_big_img")
							.toString();
					String resultpath  = Constants.serverAdd.replace(
							"client", "downloadpic")
							+
							"?url="+url+"&from=emessage";
					// loadDrawable returns a drawable at once when it has one, otherwise null. The
					// callback then delivers it later. Both paths pass the image through the same
					// ImageUtils.getBitmap(bytes, 2) conversion.
					Drawable drawable = imagLoader.loadDrawable(resultpath,
							url, chatHolder.contentPic,
							new AsyncImageLoader.ILoadImageCallback() {

								@Override
								public void onObtainDrawable(Drawable drawable,
										ImageView remoteImageView) {
									byte[] bytes = ImageUtils.getBytes(drawable);
									Drawable d = ImageUtils.getDrawable(ImageUtils
											.getBitmap(bytes, 2));
									remoteImageView.setImageDrawable(d);
								}
							});
					if (drawable != null) {
						byte[] bytes = ImageUtils.getBytes(drawable);
						Drawable d = ImageUtils.getDrawable(ImageUtils
								.getBitmap(bytes, 2));
						chatHolder.contentPic.setImageDrawable(d);
					}

				}else{
					// Outgoing pictures are read from the local file in "content" on the UI thread
					// every time the row is bound.
					String path = dataList.get(position).get("content").toString();
					File file = new File(path);
					byte[] bytes = FileUtils.getFileBytes(file);
					Drawable d = ImageUtils.getDrawable(ImageUtils
							.getBitmap(bytes, 2));
					chatHolder.contentPic.setImageDrawable(d);
				}

				chatHolder.contentPic
						.setOnClickListener(new ShowLargePicListener(position));
				chatHolder.contentPic.setVisibility(View.VISIBLE);
				chatHolder.contentVoice.setVisibility(View.GONE);
				chatHolder.contentText.setVisibility(View.GONE);
				break;
			case TYPE_TEXT:
				chatHolder.contentText.setText(dataList.get(position)
						.get("content").toString());
				chatHolder.contentText.setVisibility(View.VISIBLE);
				chatHolder.contentPic.setVisibility(View.GONE);
				chatHolder.contentVoice.setVisibility(View.GONE);
				break;
			case TYPE_VOICE:
				if (getItemViewType(position) == TYPE_FROM) {
					chatHolder.contentVoice.setImageResource(R.drawable.message_accept);
					// The tag carries the "content" value, which VoiceOnclickListener parses as
					// the URI to play.
					chatHolder.contentVoice.setTag(dataList.get(position).get("content"));
					chatHolder.contentVoice
							.setOnClickListener(new VoiceOnclickListener(true));
				} else {
					chatHolder.contentVoice.setTag(dataList.get(position).get("content"));
					chatHolder.contentVoice.setImageResource(R.drawable.message_sound);
					chatHolder.contentVoice
					.setOnClickListener(new VoiceOnclickListener(false));
				}
				chatHolder.contentVoice.setVisibility(View.VISIBLE);
				chatHolder.contentText.setVisibility(View.GONE);
				chatHolder.contentPic.setVisibility(View.GONE);
				break;
			}

			return convertView;
		}

		private class ChatHolder {
			public RemoteImageView headPic;
			public ImageView contentPic;
			public ImageView contentVoice;
			public TextView contentText;
			public ImageView sendFailed;
			public ProgressBar sendProgrBar;
			public TextView createDate;
		}

		private class VoiceOnclickListener implements OnClickListener {
			boolean isComeMsg;

			public VoiceOnclickListener(boolean isComeMsg) {
				this.isComeMsg = isComeMsg;

			}

			@Override
			public void onClick(View v) {
				// Only one clip plays at a time. The previous animation is stopped and the shared
				// player released before the new one is created.
				String content = (String) v.getTag();
				if (content == null) {
					return;
				}

				if (voiceRunnable != null) {
					voiceRunnable.removeRun(voiceRunnable);
				}
				voiceRunnable = new VoiceRunnable((ImageView) v, isComeMsg);
				Uri uri = Uri.parse(content);
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				if (uri != null) {
					// MediaPlayer.create returns null when the source cannot be prepared. The
					// NullPointerException from start() then lands in the catch below and shows
					// the toast.
					player = MediaPlayer.create(WeChatActivity.this, uri);
					try {
						player.start();
						// Passing the runnable to itself starts its 500 ms self-reposting loop.
						// The completion listener below removes it and restores the resting icon.
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						player.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceRunnable.removeRun(voiceRunnable);

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(WeChatActivity.this, "播放异常！",
								Toast.LENGTH_LONG).show();
					}

				}

			}
		}

		private class SendFailedOnclickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Map<String, String> map = dataList.get(position);
				// Dispatches on the content_type string: "0" text, "1" picture, "2" voice. Other
				// values do nothing.
				if ("0".equals(map.get("content_type"))) {// 文本消息

					reSendText(map);

				} else if ("1".equals(map.get("content_type"))) {
					reSendPic(map);// 图片消息
				} else if ("2".equals(map.get("content_type"))) {
					reSendVoice(map);// 语音消息

				}

			}
		}

		private class ShowLargePicListener implements OnClickListener {
			int index = 0;

			/**
			 * The index is fixed when the row is bound and read again from dataList on click.
			 */
			public ShowLargePicListener(int index) {
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				Map<String, String> itemMap = dataList.get(index);
				Intent intent = new Intent();
				intent.putExtra("content_big_img",
						itemMap.get("content_big_img"));
				intent.putExtra("content",
						itemMap.get("content"));
				intent.putExtra("create_type",
						itemMap.get("create_type"));
				intent.setClass(WeChatActivity.this, DailogActivity.class);
				startActivity(intent);

			}
		}

	}

	/**
	 * Animates a voice bubble by cycling four frames every 500 ms through mHandler. voiceRun must
	 * first be set by calling updatePlayerVUM with this same object, because run() reposts
	 * whatever voiceRun holds.
	 */
	class VoiceRunnable implements Runnable {
		final ImageView view;
		final boolean isComeMsg;
		VoiceRunnable voiceRun;

		public VoiceRunnable(ImageView view, boolean isComeMsg) {
			this.view = view;
			this.isComeMsg = isComeMsg;
		}

		@Override
		public void run() {
			updatePlayerVUM(voiceRun);
		}

		public void updatePlayerVUM(VoiceRunnable run) {
			voiceRun = run;
			if (isComeMsg) {
				if (playVU == 0)
					view.setImageResource(R.drawable.message_accept0);
				else if (playVU == 1)
					view.setImageResource(R.drawable.message_accept1);
				else if (playVU == 2)
					view.setImageResource(R.drawable.message_accept2);
				else
					view.setImageResource(R.drawable.message_accept3);
			} else {
				if (playVU == 0)
					view.setImageResource(R.drawable.message_sound0);
				else if (playVU == 1)
					view.setImageResource(R.drawable.message_sound1);
				else if (playVU == 2)
					view.setImageResource(R.drawable.message_sound2);
				else
					view.setImageResource(R.drawable.message_sound3);
			}
			// Example: playVU = 3 shows frame 3, then becomes 4, which wraps to 0, so the next
			// tick shows frame 0.
			playVU++;
			if (playVU > 3)
				playVU = 0;
			mHandler.postDelayed(run, 500);
		}

		public void removeRun(VoiceRunnable run) {
			// Removes any pending repost of this runnable and puts back the resting icon matching
			// the bubble's direction.
			mHandler.removeCallbacks(run);
			if (isComeMsg)
				view.setImageResource(R.drawable.message_accept);
			else
				view.setImageResource(R.drawable.message_sound);
		}
	}

	private class ContactOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// getView only ever sets tag 0 or 1. For 0 the intent that launched this screen is
			// reused with the title added; for 1 a profile URL for Constants.contactItem is built.
			int type = (Integer) v.getTag();
			if (type == 0) {
				intent = contactIntent;
				intent.putExtra("title", title);
			} else if (type == 1) {
				intent = new Intent();
				intent.putExtra("url", Constants.serverAdd + "?method=getuser"
						+ "&userid="
						+ String.valueOf(Constants.contactItem.id));
				intent.putExtra("title", Constants.contactItem.lastname);
				intent.putExtra("icon", Constants.headpic);
			}
			intent.setClass(WeChatActivity.this, MainUserInfo.class);
			startActivity(intent);
		}
	}

	private void initPopView() {
		// The keyboard is hidden first so the popup is not covered.
		hideOrShowSoftInput(false, contentEditText);
		// The first call builds and shows the picker popup. Later calls only toggle its
		// visibility.
		if (pop == null) {
			if (cameraTool == null) {
				cameraTool = CameraTool.getInstance(this);
			}
			cameraTool.setCrop(false, 320, 320);
			LinearLayout ll = (LinearLayout) mInflater.inflate(
					R.layout.select_img_dialog, null);
			LinearLayout takePhoto = (LinearLayout) ll
					.findViewById(R.id.take_photo);
			takePhoto.requestFocus();
			takePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraTool.takePicture();

				}
			});
			LinearLayout album = (LinearLayout) ll.findViewById(R.id.album);
			album.requestFocus();
			album.requestFocus();
			album.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraTool.getPictureFromGallery();
				}
			});
			pop = new PopupWindow(ll, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ll.requestFocus();
			pop.setFocusable(true);
			pop.setTouchable(true);
			pop.setOutsideTouchable(true);
			// A background drawable is needed for setOutsideTouchable to dismiss the popup when
			// touching outside it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			// Anchored at the bottom-left, offset 60 px right and 70 px up, in the window of
			// wechat_frame.
			pop.showAtLocation((View) findViewById(R.id.wechat_frame), Gravity.LEFT
					| Gravity.BOTTOM, 60, 70);
		} else if (pop.isShowing()) {
			pop.dismiss();
		} else if (!pop.isShowing()) {
			pop.showAtLocation((View) findViewById(R.id.wechat_frame), Gravity.LEFT
					| Gravity.BOTTOM, 60, 70);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker popup is closed whatever the result.
		if (pop != null && pop.isShowing())
			pop.dismiss();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// request codes of the CameraTool capture and gallery picks
			case 1130:
			case 1131:
				if (cameraTool != null) {
					// CameraTool handles the result first, which is what makes getCachePath return
					// the chosen image file. An empty path sends nothing.
					cameraTool.onActivityResult(requestCode, resultCode, data);
					String mCachePath = cameraTool.getCachePath();
					if (StringUtil.isNotEmpty(mCachePath)) {
						File_PATH = mCachePath;
						final Map<String, String> map = new HashMap<String, String>();
						map.put("uuid", StringUtil.getUid());
						map.put("create_date",
								StringUtil
										.getCurrentDateString("yyyy-MM-dd HH:mm"));
						map.put("content_type", 1 + "");
						map.put("content", File_PATH);
						map.put("contact_id", detailid);
						map.put("create_type", SEND);
						// Same flow as a voice clip: store the row, show it with progress, upload
						// on a worker thread, record the outcome by uuid.
						SQLTransaction.getInstance().insert("MessageRecord",
								map);
						map.put("is_show_progress", "1");
						dataList.add(map);
						chatAdapter.notifyDataSetChanged();
						chatListView.setSelection(dataList.size() - 1);
						new Thread(new Runnable() {

							@Override
							public void run() {
								File file = new File(map.get("content"));
								if ("1".equals(sendMediaMsg(file, MSG_TYPE_IMG, map.get("uuid")))){
									SQLTransaction.getInstance()
											.updateContent("MessageRecord",
													map.get("uuid"), "0");
									map.put("send_status", "0");
								} else {
									SQLTransaction.getInstance()
											.updateContent("MessageRecord",
													map.get("uuid"), "1");
									map.put("send_status", "1");
								}
								map.put("is_show_progress", "0");
								Message message = new Message();
								message.what = MESSAGE_WHAT_THUMBILE;
								mHandler.sendMessage(message);
							}
						}).start();
					}
				}
				break;
			}
		}
	}

	public void stopRecorder() {

		try {
			Log.d(TAG, "Stop recording ...");
			// The level panel is hidden on every call, but recorder work happens only while a
			// recording is active.
			recordLin.setVisibility(View.GONE);
			if (mIsRecording) {
				// The flag is cleared before stopping the recorder so the write loop exits.
				// writeTask.get() then blocks the UI thread until the raw file is flushed and
				// closed, so the encoder reads the whole clip.
				mIsRecording = false;
				mRecorder.stop();
				if (writeTask != null) {
					writeTask.get();
				}
				// Swaps the extension: .../record_X.raw becomes .../record_X.mp3.
				String mp3Dest = currentRecordPath.substring(0,
						currentRecordPath.lastIndexOf(".")) + ".mp3";
				int ret = encodeFile(currentRecordPath, mp3Dest);
				// stopRecorder treats 0 as success: the raw file is deleted and the path switched.
				// On any other result the raw file is kept and currentRecordPath still names it.
				if (ret == 0) {
					File file = new File(currentRecordPath);
					if (file.isFile() && file.exists()) {
						file.delete();
					}
					currentRecordPath = mp3Dest;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Minimum clip length in whole seconds, checked on ACTION_UP.
	 */
	private final int MIN_RECORD_TIME = 2;
	/**
	 * Passed to StringUtil.compareTime to decide whether a row shows its timestamp.
	 */
	private final int BETTWEEN_TIME = 3;

	/**
	 * Path is <sd>/Android/data/com.calvivik.view/chat/send/audio/record_yyyyMMddHHmmss.raw. Two
	 * recordings in the same second get the same name, and the later one overwrites the file.
	 */
	private void record() {
		// When getSDPath returns null, no file is made, no recording starts, and a toast is shown.
		String recordPath = getSDPath();
		Log.i(TAG, "recordPath---->" + (recordPath == null));
		if (recordPath != null) {
			recordPath += File_AUDIO_SEND_DIR;
			File f = new File(recordPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = tempDate.format(new java.util.Date());
			currentRecordPath = f.getAbsolutePath() + "/" + "record_"
					+ dateString + ".raw";
			File mp3Recorder = new File(currentRecordPath);
			if (!mp3Recorder.exists()) {
				try {
					mp3Recorder.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, mp3Recorder.getPath());
			// Prevents a second writer from starting while one is already running.
			if (!mIsRecording) {
				startRecorder();
			}

		} else {
			DisplayToast("No SDCard!");
		}

	}

	public void startRecorder() {

		try {
			// The flag is set before the task starts, because the write loop checks it first and
			// would exit at once if it were still false.
			mIsRecording = true;
			recordLin.setVisibility(View.VISIBLE);
			mRecorder.startRecording();
			startBufferedWrite(new File(currentRecordPath));
			Log.d(TAG, "af mRecorder.prepare()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startBufferedWrite(final File file) {
		writeTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					// Each sample is written with writeShort, high byte first. The mean of the
					// squared samples gives a loudness level. Example: samples 1000 and -1000 give
					// (1,000,000 + 1,000,000) / 2 = 1,000,000, whose root 1000 maps to
					// icon_power_1.
					while (mIsRecording) {
						double sum = 0;
						int readSize = mRecorder.read(mBuffer, 0,
								mBuffer.length);
						for (int i = 0; i < readSize; i++) {
							output.writeShort(mBuffer[i]);
							// Each product of two shorts is at most 32768 squared = 1,073,741,824,
							// which fits in an int before being added to the double.
							sum += mBuffer[i] * mBuffer[i];
						}
						// A zero or negative read count, which AudioRecord uses for errors, skips
						// the level update and avoids dividing by zero.
						if (readSize > 0) {
							sum = sum / readSize;
							publishProgress((int) Math.sqrt(sum));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (output != null) {
						try {
							// Flush and close sit in nested finally blocks so the file is closed
							// even if the flush throws.
							output.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Levels: up to 500 is icon 0, up to 1500 icon 1, up to 2000 icon 2, and anything
				// higher icon 3.
				if (progress[0] <= 500) {
					recordMic.setImageResource(R.drawable.icon_power_0);
				} else if (progress[0] <= 1500) {
					recordMic.setImageResource(R.drawable.icon_power_1);
				} else if (progress[0] <= 2000) {
					recordMic.setImageResource(R.drawable.icon_power_2);
				} else {
					recordMic.setImageResource(R.drawable.icon_power_3);
				}
				super.onProgressUpdate(progress);
			}

		}.execute();
	}

	/**
	 * Native encoder. It is set up once in _onCreate, used by stopRecorder for each clip, and
	 * freed in onDestroy.
	 */
	private native void initEncoder(int mode, int sampleRate, int bitRate,
			int channels, int quality);

	private native int encodeFile(String source, String dest);

	private native void destroyEncoder();

	/**
	 * Used only by send, which stores the text row once its final status is known. Media messages
	 * are stored before upload and updated afterwards.
	 */
	private void addMsgToDataBase(Map<String, String> map) {
		SQLTransaction.getInstance().insert("MessageRecord", map);
	}

	private void send(final String msg) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", StringUtil.getUid());
		map.put("create_date",
				StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm"));
		map.put("content_type", 0 + "");
		map.put("content", msg);
		map.put("contact_id", detailid);
		map.put("create_type", SEND);
		map.put("is_show_progress", "1");
		dataList.add(map);
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(dataList.size() - 1);
		contentEditText.setText("");

		// The network call runs off the UI thread. The callbacks update the same map that was
		// already added to dataList, then store it.
		EMobileTask.doAsync(this, null, null, new Callable<String>() {

			@Override
			public String call() throws Exception {
				return EMobileHttpClientData.sendWeiXinMSG(module, scope,
						"sendmsg", WeChatActivity.this.msg, detailid, null, null);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				Log.i("dev_one", "发送文本消息回调--发送成功吗？-->" + pCallbackValue);
				// Only the reply "1" counts as sent. Any other reply, or an exception in the next
				// callback, marks the message failed with status "1".
				if ("1".equals(pCallbackValue)) {
					map.put("is_show_progress", "0");
					map.put("send_status", "0");
				} else {
					map.put("send_status", "1");
					chatAdapter.notifyDataSetChanged();
				}
				map.put("is_show_progress", "0");
				chatAdapter.notifyDataSetChanged();
				addMsgToDataBase(map);
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				map.put("is_show_progress", "0");
				map.put("send_status", "1");
				chatAdapter.notifyDataSetChanged();
				addMsgToDataBase(map);
			}
		});

	}

	/**
	 * Blocking upload, called only from worker threads. Content type is "image/png" for
	 * MSG_TYPE_IMG and "audio/amr" for any other type. Exceptions are swallowed and give null,
	 * which every caller treats as failure.
	 */
	private String sendMediaMsg(File file, String msg_type, String uuid)
			{
		String upload_ContentType = null;
		if (msg_type.equals(MSG_TYPE_IMG)) {
			upload_ContentType = "image/png";
		} else {
			upload_ContentType = "audio/amr";
		}

		Map<String, String> upload_map = new HashMap<String, String>();
		upload_map.put("uploadFileName", file.getName());
		upload_map.put("uploadContentType", upload_ContentType);
		upload_map.put("uploadKey", uuid);
		String result = null;
		try {
			result = EMobileHttpClientData.sendWeiXinMediaMSG(module, scope,
					"sendmsg", msg, detailid, msg_type, upload_map, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Number of extra rows requested from the local store on each load.
	 */
	private final static int FRESH_COUNT = 5;
	/**
	 * Re-enters receive, which posts this runnable again. This makes the 10 s polling chain that
	 * onDestroy cuts by clearing mHandler.
	 */
	private Runnable getMSG = new Runnable() {
		
		@Override
		public void run() {
			receive();
		}
	};

	/**
	 * The next poll is scheduled right away, not after the fetch finishes, so one poll runs every
	 * 10 s whether or not the last one succeeded. A null or empty result leaves the list
	 * unchanged; new messages are appended at the end and scrolled into view.
	 */
	private void receive() {
		new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				try {
					return EMobileHttpClientData.getWeiXinMSG(module, scope,
							"msglist", detailid, WeChatActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				if (result != null && result.size() > 0) {
					dataList.addAll(result);
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(dataList.size() - 1);
				}

				super.onPostExecute(result);
			};
		}.execute();
		mHandler.postDelayed(getMSG, 10000);
	}

	/**
	 * Retry for a voice message: show progress, upload the same file again, and report through
	 * mHandler. On failure only the in-memory map is marked, and the stored row keeps its earlier
	 * status.
	 */
	private void reSendVoice(final Map<String, String> map) {
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(map.get("content"));
				if ("1".equals(sendMediaMsg(file, MSG_TYPE_AUDIO, map.get("uuid")))){
					SQLTransaction.getInstance().updateContent(
							"MessageRecord", map.get("uuid"), "0");
					map.put("send_status", "0");
				} else {
					map.put("send_status", "1");
				}
				map.put("is_show_progress", "0");
				Message message = new Message();
				message.what = MESSAGE_WHAT_THUMBILE;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Retry for a picture, with the same flow and status handling as reSendVoice.
	 */
	private void reSendPic(final Map<String, String> map) {
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(map.get("content"));
				if ("1".equals(sendMediaMsg(file, MSG_TYPE_IMG, map.get("uuid")))){
					SQLTransaction.getInstance().updateContent(
							"MessageRecord", map.get("uuid"), "0");
					map.put("send_status", "0");
				} else {
					map.put("send_status", "1");
				}
				map.put("is_show_progress", "0");
				Message message = new Message();
				message.what = MESSAGE_WHAT_THUMBILE;
				mHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Retry for text. It sends map's "content", not the msg field. An exception is treated like a
	 * failed reply.
	 */
	private void reSendText(final Map<String, String> map) {
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = EMobileHttpClientData.sendWeiXinMSG(module,
							scope, "sendmsg", map.get("content"), detailid,
							null, null);
					if ("1".equals(result)) {
						SQLTransaction.getInstance().updateContent(
								"MessageRecord", map.get("uuid"), "0");
						map.put("send_status", "0");
					} else {
						map.put("send_status", "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
					map.put("send_status", "1");
				}
				map.put("is_show_progress", "0");
				Message message = new Message();
				message.what = MESSAGE_WHAT_THUMBILE;
				mHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Fetches a received picture or voice file into the matching receive directory, named by url.
	 * A file already present is reused without downloading. Otherwise an empty file is created and
	 * the path returned by DownloadMedia is used. If createNewFile throws, the plain path is
	 * returned.
	 */
	private void downLoadReceiveImg(final String urls, final String url,
			final RemoteImageView imageview, final int type) {

		EMobileTask.doAsync(this, null, null, new Callable<String>() {

			@Override
			public String call() {
				String path = getSDPath();
				if (path == null) {
					return null;
				}
				String dirPath = type == TYPE_VOICE ? path
						+ File_AUDIO_RECEIVE_DIR : path + File_IMG_RECEIVE_DIR;
				File fir = new File(dirPath);
				if (!fir.exists()) {
					fir.mkdirs();
				}
				Log.e("dev_two", url + "----->" + urls);
				path = dirPath + url;
				File thumb = new File(path);
				if (!thumb.exists()) {
					try {
						thumb.createNewFile();
						return EMobileApplication.mClient.DownloadMedia(urls,
								path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					return path;
				}

				return path;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {

				Log.i("dev_one", "Chat 收到消息----------pCallbackValue-->"
						+ pCallbackValue);
				// For voice, a null path means the download failed and a retry toast is shown.
				// Otherwise the clip plays with the adapter's current VoiceRunnable, which must
				// already have been set by a bubble click.
				if (type == TYPE_VOICE) {
					if (pCallbackValue == null) {
						Toast.makeText(
								WeChatActivity.this,
								WeChatActivity.this
										.getString(R.string.download_fail_try_again),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Uri uri = Uri.parse(pCallbackValue);
					if (player != null) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.release();
						player = null;
					}
					player = MediaPlayer.create(WeChatActivity.this, uri);

					player.start();
					chatAdapter.voiceRunnable
							.updatePlayerVUM(chatAdapter.voiceRunnable);
					player.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							chatAdapter.voiceRunnable
									.removeRun(chatAdapter.voiceRunnable);

						}
					});

				} else {
					// For pictures, a given view gets the decoded file. Without one, the file is
					// opened full screen in DailogActivity.
					if (imageview != null) {
						Bitmap b = BitmapFactory.decodeFile(pCallbackValue);
						imageview.setImageBitmap(b);
					} else {
						Intent intent = new Intent();
						intent.setClass(WeChatActivity.this, DailogActivity.class);
						intent.putExtra("filePath", pCallbackValue);
						intent.putExtra("isComeMsg", true);
						startActivity(intent);
					}
				}
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event closes the screen. Repeats from a held key go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void setListRefresh() {
		chatListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from the local store and asks for FRESH_COUNT more rows
				// than are shown now.
				EMobileTask.doAsync(WeChatActivity.this, null, null,
						asyncCallable(), asyncCallback(), asyncCallbackException());

			}
		});
	}

	private Callable<ArrayList<Map<String, String>>> asyncCallable() {

		return new Callable<ArrayList<Map<String, String>>>() {

			@Override
			public ArrayList<Map<String, String>> call() throws Exception {
				// Runs off the UI thread. Example: with 12 rows shown it asks getContent for 17
				// after a fixed 3 s pause.
				Thread.sleep(3000);
				return SQLTransaction.getInstance().getContent(detailid,
						dataList.size() + FRESH_COUNT);
			}
		};

	}

	private Callback<ArrayList<Map<String, String>>> asyncCallback() {

		return new Callback<ArrayList<Map<String, String>>>() {

			@Override
			public void onCallback(ArrayList<Map<String, String>> pCallbackValue) {
				// The whole list is replaced by the stored rows, not merged with them.
				dataList.clear();
				dataList.addAll(pCallbackValue);
				chatAdapter.notifyDataSetChanged();
				chatListView.onRefreshComplete();

			}
		};

	}

	private Callback<Exception> asyncCallbackException() {
		return new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				// A ServerMessageException whose text contains the exact server string below
				// starts reLogin. Other server messages are ignored, and other exceptions get a
				// toast. The refresh spinner is stopped in every case.
				if (pCallbackValue instanceof ServerMessageException) {
					String msg = pCallbackValue.getMessage();
					if (msg != null && msg.trim().contains("错误: 当前用户信息无效，请重新登录(005)")) {
						Log.i("wcstest", "sfffffffff");
						reLogin();
					}
				} else {
					ExceptionWorkAndToast.ExceptionToast(WeChatActivity.this,
							pCallbackValue);
				}
				chatListView.onRefreshComplete();
			}
		};

	}

	@Override
	public void reLoginedCallback() {
		// After a successful re-login, the same refresh that failed is run again.
		EMobileTask.doAsync(this, null, null, asyncCallable(), asyncCallback(),
				asyncCallbackException());
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage always runs there. Worker
	 * threads send MESSAGE_WHAT_THUMBILE to it, and VoiceRunnable and the polling chain post to
	 * it.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(WeChatActivity.this, theLarge,
						Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_WHAT_THUMBILE:
				((BaseAdapter) chatAdapter).notifyDataSetChanged();

				break;
			// Marks the message whose uuid equals msg.obj as failed and stops at the first match.
			// msg.obj must be non-null.
			case 2000:
				for (Map<String, String> datamMap : dataList) {
					if (datamMap.get("uuid").equals(msg.obj.toString())) {
						datamMap.put("send_status", "1");
						datamMap.put("is_show_progress", "0");
						chatAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
