/*
 * Runs a one-to-one chat screen over XMPP. In onCreate it reads the contact's login id from the
 * launching Intent, opens a Smack Chat to that contact's "/mobile" resource and loads stored
 * history from SQLTransaction into dataList, which ChatAdapter draws as incoming or outgoing
 * bubbles. Text, image, voice, position and document messages all follow one path: build a record
 * map, send an XML payload as Base64 with a time suffix, set send_status to "0" or "1", store the
 * record and append it to dataList. Voice is recorded as raw PCM by a background AsyncTask and
 * turned into MP3 when the press ends. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, appends incoming messages, clears history or closes the screen, while
 * mHandler refreshes the list after resends and drives the playback animation.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.util.CommonUtil;
import com.calvivik.view.base.ChatBaseActivity;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.CopyOrPaste;
import com.calvivik.view.common.FaceConversionUtil;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.dialog.FavoriteCharacterDialogFragment;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DailogActivity;
import com.calvivik.view.util.HandSighManager;
import com.calvivik.view.util.ImageUtils;
import com.calvivik.view.util.MP3Encoder;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.FaceRelativeLayout;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.xmpp.XmppConnection;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.util.Base64Encoder;

/**
 * 与一个人聊天的窗口
 */
public class WeChatPersonActivity extends ChatBaseActivity {
	/**
	 * Back button. onResume and the broadcast receiver also write the unread-message count into
	 * its label.
	 */
	private TextView returnBtn;
	private TextView titleView;
	/**
	 * Contact row returned by queryPersonByLoginID. It can be null, so most readers check it
	 * first, for example the title, the avatar, the person name and the settings button.
	 */
	private Map<String, String> userMap;
	/**
	 * Login id from the "loginid" extra. It builds the chat address, selects which stored messages
	 * to load and store, and filters incoming broadcasts.
	 */
	private String contactLoginId;
	private FaceRelativeLayout faceRelativeLayout;
	private EditText contentEditText;
	private Button sendButton;
	private RefreshableListView chatListView;
	/**
	 * Rows behind ChatAdapter. Each map carries uuid, create_date, content_type ("0" text, "1"
	 * image, "2" voice, "3" position, "4" document), content, content_big_img, create_type ("0"
	 * incoming, anything else outgoing), send_status ("1" failed) and, while resending,
	 * is_show_progress.
	 */
	private ArrayList<Map<String, String>> dataList;
	private ChatAdapter chatAdapter;
	/**
	 * Path of the current recording. It starts as a .raw file from record(). stopRecorder replaces
	 * it with the .mp3 path when encoding returns 0, so sendVoice gets the MP3 in that case and
	 * the raw file otherwise.
	 */
	private String currentRecordPath;
	/**
	 * Set on the UI thread and read in the background write loop, so it is volatile. Clearing it
	 * ends that loop.
	 */
	private volatile boolean mIsRecording = false;
	/**
	 * Kept so stopRecorder can wait for the writer to finish before it encodes the file.
	 */
	private AsyncTask<Void, Integer, Void> writeTask;
	/**
	 * Raw screen Y at ACTION_DOWN, compared with y2 on move and on release. A rise of more than 30
	 * pixels means slide-up-to-cancel.
	 */
	private float y1;
	private float y2;
	private final String TAG = "WeChatActivity";
	private LinearLayout recordLin;
	private ImageView recordMic;
	private TextView micText;
	/**
	 * Sample buffer that the writer task fills from mRecorder on each pass of its loop.
	 */
	private short[] mBuffer;
	private AudioRecord mRecorder;
	/**
	 * Time the talk button was pressed. ACTION_UP uses it to reject recordings shorter than
	 * MIN_RECORD_TIME.
	 */
	private Date lastTime;
	/**
	 * The Smack Chat that every send and resend method writes to. It is created once in onCreate.
	 */
	private Chat newchat;
	private ChatManager cm;
	private LayoutInflater mInflater;
	private WebView webView;
	private String theLarge;
	private CameraTool cameraTool;
	private View inputLayout;
	private TextView recordPress;
	
	/**
	 * Message code posted to mHandler after each resend so the list redraws the new status.
	 */
	private final int MESSAGE_WHAT_THUMBILE = 100;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. Codes 1130 and
	 * 1131 there belong to CameraTool.
	 */
	private static final int RESULT_CODE_HAND_SIGN = 100;
	private static final int RESULT_CODE_MAP =999;
	private static final int RESULT_CODE_FORWARD = 998;
	
	/**
	 * Sets up microphone capture as 16000 Hz mono 16-bit PCM, which matches the mono, 16000
	 * settings given to MP3Encoder.initEncoder in onCreate. The buffer length is the platform's
	 * reported minimum for that format.
	 */
	private void initRecorder() {
		int bufferSize = AudioRecord
				.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
		// The writer task asks for up to mBuffer.length samples on each read.
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in animation for opening the chat. The back button plays the reverse pair.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.we_chat_xmpp);
		// The recorder and the encoder are both built here and released together in onDestroy, so
		// they live as long as the activity.
		initRecorder();
		MP3Encoder.getInstance().initEncoder(1 /*MONO*/, 16000, 128, 1, 2);
		Intent intent2 = getIntent();
		contactLoginId = intent2.getStringExtra("loginid");
		
		// Tells the application which contact is open. onDestroy resets this to "".
		EMobileApplication.mApplication.setChatToLoginId(contactLoginId);
		
		userMap = SQLTransaction.getInstance().queryPersonByLoginID(
				contactLoginId);
		// Builds the address as loginid@SERVER_DOMAIN/mobile. The null listener means this Chat
		// gets no incoming callback here; incoming messages reach the screen through the
		// "com.calvivik.view.WeChatActivity" broadcast.
		cm = ChatManager.getInstanceFor(XmppConnection.getConnection());
		if (newchat == null) {
			newchat = cm
					.createChat(contactLoginId + "@" + XmppConnection.SERVER_DOMAIN + "/mobile",
							null);
		}
		mInflater = LayoutInflater.from(this);
		// initView creates dataList and chatAdapter, so it must run before the history load below
		// uses them.
		initView();
		dataList.clear();
		// Asks for dataList.size() + 5 records, which is 5 right after the clear. The
		// pull-to-refresh handler uses the same formula, so each pull grows the window by five.
		dataList.addAll(SQLTransaction.getInstance().getContent(contactLoginId,
				dataList.size() + 5,Constants.lowerUser()));
		chatAdapter.notifyDataSetChanged();
		inputLayout = findViewById(R.id.input_layout);

		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);

		// These four actions are the only ones broadcastReceiver handles. Any other action is
		// ignored.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calvivik.view.WeXinMainActivity");
		intentFilter.addAction("com.calvivik.view.WeChatActivity");
		intentFilter.addAction("com.calvivik.view.WeChatPersonActivity.finish");
		intentFilter.addAction("com.calvivik.view.WeChatActivity.clearHistory");
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent by this
		// app. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}

		// A "forward" bundle, built the way onListItemSelected builds one, is passed to the
		// inherited sendForwardMsg so the item goes out as soon as the screen opens.
		Bundle bundle = intent2.getBundleExtra("forward");
		if (bundle != null) {
			sendForwardMsg(bundle);
		}
		// Dictated text only fills the input box. The user still has to press send.
		String voiceContent = intent2.getStringExtra("VoiceContent");
		if (voiceContent != null) {
			contentEditText.setText(voiceContent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes this contact's recent entry on every return to the screen, then shows the
		// total unread count in the back label; for example, "3" gives the return_back text
		// followed by "(3)". The count is compared as the string "0".
		SQLTransaction.getInstance().updateRecentByLoginId(contactLoginId);
		String num = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
		if (!"0".equals(num)) {
			returnBtn.setText(getString(R.string.return_back) + "(" + num
					+ ")");
		} else {
			returnBtn.setText(getString(R.string.return_back));
		}
	}

	/**
	 * Binds the views, creates dataList and the adapter, and attaches all listeners. onCreate
	 * calls it once, before any history is loaded.
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.text_wechat_top_middle);
		returnBtn = (TextView) findViewById(R.id.btn_wechat_top_leftBtn);
		contentEditText = (EditText) findViewById(R.id.et_sendmessage);
		contentEditText.setOnFocusChangeListener(onFocusChangeListener);
		sendButton = (Button) findViewById(R.id.btn_send);
		recordLin = (LinearLayout) findViewById(R.id.record_lin);
		micText = (TextView) findViewById(R.id.mic_tv);
		chatListView = (RefreshableListView) findViewById(R.id.wechat_list);
		dataList = new ArrayList<Map<String, String>>();
		chatAdapter = new ChatAdapter();
		
		chatListView.setAdapter(chatAdapter);
		setListRefresh();
		
		recordMic = (ImageView) findViewById(R.id.mic_record);
		recordPress = (TextView)findViewById(R.id.record_press);
		recordPress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new press stops any clip that is playing and resets the voice animation, so
				// playback never overlaps the new recording.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (player != null && player.isPlaying()) {
						player.stop();
						player.release();
						player = null;
					}
					if(chatAdapter!= null && chatAdapter.voiceRunnable != null){
						chatAdapter.voiceRunnable.removeRun(chatAdapter.voiceRunnable);
					}
					lastTime = new Date();
					record();
					y1 = event.getRawY();
				}
				// While the finger moves, a rise of more than 30 pixels switches the hint to the
				// message_upfigner text with a highlighted background; moving back below that
				// restores the message_upslip text.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getRawY();
					if (y1 - y2 > 30) {
						micText.setText(getResources().getString(R.string.message_upfigner));
						micText.setBackgroundResource(R.drawable.voice_record_text_bg);
					} else {
						micText.setText(getResources().getString(R.string.message_upslip));
						micText.setBackgroundColor(Color.parseColor("#00000000"));
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Recording is stopped and encoded before the length check, so
					// currentRecordPath already points at the final file.
					stopRecorder();
					
					Date currentTime = new Date();
					// Gap in whole seconds, because the milliseconds are divided by 1000 in
					// integer math. A 1.9 s press gives 1, which is below MIN_RECORD_TIME of 2, so
					// the too-short toast is shown and nothing is sent.
					long timeGap = Math.abs((currentTime.getTime() - lastTime.getTime()) / 1000);
					if(timeGap < MIN_RECORD_TIME){//时间太短
						Toast.makeText(WeChatPersonActivity.this, 
								getString(R.string.recording_time_too_short), Toast.LENGTH_SHORT).show();
						return false;
					}
					
					micText.setBackgroundColor(Color.parseColor("#00000000"));
					y2 = event.getRawY();
					// 上滑取消发送
					if (y1 - y2 > 30) {
						return false;
					}
					sendVoice(currentRecordPath);
				}
				return false;
			}
		});
		// The torecord control only switches between voice and keyboard input. Returning true
		// consumes the touch.
		View myView = findViewById(R.id.torecord);
		myView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					faceRelativeLayout.switchVoiceOrInputMode(v);
				}
				return true;
			}
		});
		if (userMap != null) {
			// Title falls back to "" when the contact has no Name.
			titleView.setText(StringUtils.defaultString(userMap.get("Name"), ""));
		}
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trims the input first, so whitespace-only text counts as empty. In that case the
				// box is cleared and a toast is shown instead of sending.
				String content = contentEditText.getText().toString().trim();
				if (!content.equals("")) {
					send(content);
				} else {
					contentEditText.setText("");
					Toast.makeText(WeChatPersonActivity.this,
							R.string.content_is_empty, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		if (cameraTool == null) {
			cameraTool = CameraTool.getInstance(WeChatPersonActivity.this);
		}
		// Cropping is turned off. The 320 by 320 size is still passed to CameraTool.
		cameraTool.setCrop(false, 320, 320);// 设置裁剪的尺寸

		// All five buttons share onClickListener, which dispatches on the view id.
		findViewById(R.id.take_photo).setOnClickListener(onClickListener);
		findViewById(R.id.album).setOnClickListener(onClickListener);
		findViewById(R.id.btn_wechat_top_rightBtn).setOnClickListener(onClickListener);
		findViewById(R.id.pen_paint).setOnClickListener(onClickListener);
		findViewById(R.id.map_position).setOnClickListener(onClickListener);
	}

	/**
	 * The single MediaPlayer for voice clips. It is released before a new clip starts, when a
	 * recording begins, and in onDestroy.
	 */
	private MediaPlayer player;

	@Override
	protected void onDestroy() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		// Removes every pending callback, including a VoiceRunnable that keeps reposting itself,
		// so nothing runs against this activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mRecorder.release();
		MP3Encoder.getInstance().destroyEncoder();
		EMobileApplication.mApplication.setChatToLoginId("");
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Each press records to a new UUID-named .raw file under
	 * Android/data/com.calvivik.view/chat/send/audio on external storage, so recordings never
	 * overwrite each other. The folder is created on first use.
	 */
	private void record() {
		// getSDPath comes from the base class. A null result leads to the "No SDCard!" toast and
		// no recording.
		String recordPath = getSDPath();
		Log.i(TAG, "recordPath---->" + (null == recordPath));
		if (recordPath != null) {
			File file = new File(recordPath
					+ "/Android/data/com.calvivik.view/chat/send/audio/");
			if (!file.exists()) {
				file.mkdirs();
			}
			currentRecordPath = file.getAbsolutePath() + "/" + UUID.randomUUID()
					+ ".raw";
			File recordFile = new File(currentRecordPath);

			if (!recordFile.exists()) {
				try {
					recordFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, recordFile.getPath());
			// The flag stops a second press from starting another recorder and writer while one is
			// still running.
			if (!mIsRecording) {
				startRecorder();
			}
		} else {
			DisplayToast("No SDCard!");
		}
	}

	public void startRecorder() {
		try {
			// The flag is set before the writer starts because its loop runs only while the flag
			// is true. Any exception is printed and swallowed, which leaves the overlay shown.
			mIsRecording = true;
			recordLin.setVisibility(View.VISIBLE);
			// Start recording
			mRecorder.startRecording();
			// Write the recorded data in the background
			startBufferedWrite(new File(currentRecordPath));
			Log.d(TAG, "af mRecorder.prepare()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies microphone samples to the file on a background thread until mIsRecording is cleared.
	 * DataOutputStream writes each short big-endian. Each pass also publishes the RMS level of the
	 * block for the volume icon.
	 */
	private void startBufferedWrite(final File file) {
		writeTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					while (mIsRecording) {
						double sum = 0;
						int readSize = mRecorder.read(mBuffer, 0,
								mBuffer.length);
						for (int i = 0; i < readSize; i++) {
							output.writeShort(mBuffer[i]);
							// Each short is promoted to int before squaring; the largest square,
							// 32768 squared, still fits in an int before it is added to the double
							// sum.
							sum += mBuffer[i] * mBuffer[i];
						}
						// A read of zero or a negative error code skips publishing, which avoids
						// dividing by zero. For samples 100, -200 and 300 the sum is 140000, the
						// mean is about 46667, and the published RMS is 216.
						if (readSize > 0) {
							double amplitude = sum / readSize;
							publishProgress((int) Math.sqrt(amplitude));
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Flush and close are nested, so the stream is closed even if the flush
					// throws.
					if (output != null) {
						try {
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
				if (progress[0] <= 100) {
					recordMic.setImageResource(R.drawable.volume_1);
				} else if (progress[0] <= 300) {
					recordMic.setImageResource(R.drawable.volume_2);
				} else if (progress[0] <= 600) {
					recordMic.setImageResource(R.drawable.volume_3);
				} else if (progress[0] <= 900) {
					recordMic.setImageResource(R.drawable.volume_4);
				} else if (progress[0] <= 1200) {
					recordMic.setImageResource(R.drawable.volume_5);
				} else if (progress[0] <= 1500) {
					recordMic.setImageResource(R.drawable.volume_6);
				} else if (progress[0] <= 1800) {
					recordMic.setImageResource(R.drawable.volume_7);
				} else {
					recordMic.setImageResource(R.drawable.volume_8);
				}
				super.onProgressUpdate(progress);
			}
		}.execute();

	}

	/**
	 * Always hides the overlay. Only a running recording clears the flag, stops the recorder and
	 * blocks on writeTask.get() until the writer has flushed and closed the file, so the encoder
	 * reads complete data.
	 */
	public void stopRecorder() {
		try {
			Log.d(TAG, "Stop recording ...");
			recordLin.setVisibility(View.GONE);
			if (mIsRecording) {
				mIsRecording = false;
				mRecorder.stop();
				if (writeTask != null) {
					writeTask.get();
				}
				// Swaps the extension, so "/x/abc.raw" becomes "/x/abc.mp3". A result of 0 from
				// encodeFile deletes the raw file and moves currentRecordPath to the MP3; any
				// other result keeps the raw path.
				String mp3FilePath = currentRecordPath.substring(0, currentRecordPath.lastIndexOf(".")) + ".mp3";
				int mp3Flag = MP3Encoder.getInstance().encodeFile(currentRecordPath, mp3FilePath);
				if (mp3Flag == 0) {
					File tempFile = new File(currentRecordPath);
					if (tempFile.isFile() && tempFile.exists()) {
						tempFile.delete();
					}
					currentRecordPath = mp3FilePath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMsgToDataBase(Map<String, String> map) {
		SQLTransaction.getInstance().insert("MessageRecord", map);
	}

	/**
	 * 发送语音
	 */
	@Override
	public void sendVoice(String recordPath) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", StringUtil.getUid());
		map.put("create_date",
				StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
		map.put("content_type", "2");
		map.put("content", recordPath);
		map.put("contact_id", contactLoginId);
		map.put("receive_login_id",Constants.lowerUser());
		map.put("from_login_id",Constants.lowerUser());
		map.put("create_type", "1");
		// Updates the recent-contact preview with a fixed voice label before sending, so the entry
		// changes even if sending fails.
		SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId,
				"0", "[语音]", true, null, map.get("create_date"),Constants.lowerUser());
		// Only the file name goes over the wire, for example "abc.mp3" from "/x/abc.mp3".
		String itemUri = recordPath.substring(recordPath.lastIndexOf("/") + 1);
		try {
			String voiceByte = StringUtil.encodeBase64FileToString(recordPath);
			String xml = "<voice filename=\"" + itemUri + "\">" + voiceByte
					+ "</voice>";
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			// Every send path builds the body the same way: the Base64 of the XML, then
			// "|[|(time)|]|", then the current time.
			msg.setBody(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			// Two messages are sent. The first is a Smack Message that carries the voice bytes;
			// the second is a TextFlow that names the file. If either throws, the record is stored
			// with send_status "1".
			newchat.sendMessage(msg);
			String xml2 = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p><voice source=\""
					+ itemUri + "\"/> </p></TextFlow>";
			xml2 = Base64Encoder.getInstance().encode(xml2) + "|[|(time)|]|"
					+ timeString;
			newchat.sendMessage(xml2);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		// The record is stored and shown whatever the outcome of the send, and the list then
		// scrolls to the new last row.
		SQLTransaction.getInstance().insert("MessageRecord", map);
		dataList.add(map);
		
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(dataList.size() - 1);
		
	}

	@Override
	public void send(String textString) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", StringUtil.getUid());
		map.put("create_date",
				StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
		map.put("content_type", "0");
		map.put("content", textString);
		map.put("contact_id", contactLoginId);
		map.put("receive_login_id",Constants.lowerUser());
		map.put("from_login_id",Constants.lowerUser());
		map.put("create_type", "1");
		try {
			// htmlEncode escapes the user's text so characters such as "<" or "&" cannot break the
			// surrounding span markup.
			String xml = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><span>"
					+ TextUtils.htmlEncode(textString) + "</span></TextFlow>";
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		// Unlike the voice and image paths, the preview here is written after the send. Its text
		// comes from FaceConversionUtil.getExpressionToString rather than a fixed label.
		contentEditText.setText("");
		addMsgToDataBase(map);
		dataList.add(map);
		
		chatAdapter.notifyDataSetChanged();
		StringBuffer content = FaceConversionUtil.getInstace()
				.getExpressionToString(textString);
		SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId,
				"0", content.toString(), true, null, map.get("create_date"),Constants.lowerUser());
	}

	/**
	 * 发送位置
	 * 
	 * @param address
	 * @param latlon
	 */
	@Override
	public void sendPosition(String address, String latlon) {	
		// All map entries are built inside the try, so a failure stops the remaining puts and the
		// record is stored with fewer keys.
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("uuid", StringUtil.getUid());
			map.put("create_date",
					StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
			map.put("content_type", "3");
			map.put("content", address);
			// content_big_img holds the "lat,lon" string. getView splits it to open the map, and
			// reSendPosition reads it back.
			map.put("content_big_img", latlon);
			map.put("contact_id", contactLoginId);
			map.put("receive_login_id",Constants.lowerUser());
			map.put("from_login_id",Constants.lowerUser());
			map.put("create_type", "1");
			// The address and coordinates are placed into the XML as given, without the htmlEncode
			// step used for text.
			String xml = "<Map><address>" + address + "</address><latLon>"
					+ latlon + "</latLon></Map>";
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		contentEditText.setText("");
		addMsgToDataBase(map);
		dataList.add(map);
		
		chatAdapter.notifyDataSetChanged();
		SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId,
				"0", "[位置]", true, null, map.get("create_date"),Constants.lowerUser());
	}

	@Override
	public void shareDoc(String docName,String docId) {
		// Same pattern as sendPosition with content_type "4": the name goes in content and the
		// document id in content_big_img. Unlike sendPosition, this method leaves the input box
		// alone.
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("uuid", StringUtil.getUid());
			map.put("create_date",
					StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
			map.put("content_type", "4");
			map.put("content", docName);
			map.put("content_big_img", docId);
			map.put("contact_id", contactLoginId);
			map.put("receive_login_id",Constants.lowerUser());
			map.put("from_login_id",Constants.lowerUser());
			map.put("create_type", "1");
			String xml = "<Doc><docName>" + docName + "</docName><docId>"+docId+"</docId></Doc>";
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		
		addMsgToDataBase(map);
		dataList.add(map);
		
		chatAdapter.notifyDataSetChanged();
		SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId,
				"0", "[文档]", true, null, map.get("create_date"),Constants.lowerUser());
	}
	
	/**
	 * 处理拍照、相册、手签、位置和转发的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the input panel for every returning activity, before the result code is checked.
		faceRelativeLayout.hideInputLayout();
		
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		// Camera and gallery results are handed to CameraTool. An image is sent only when
		// getCachePath returns a non-empty path.
		case 1130://拍照
		case 1131:
		     if (cameraTool != null) {
			     cameraTool.onActivityResult(requestCode, resultCode, data);
			     String imgPath = cameraTool.getCachePath();
			     if(StringUtil.isNotEmpty(imgPath)){//防止空数据发生
			    	 sendImage(imgPath);
			     }
		     }
			break;
		case RESULT_CODE_MAP:
			// Turns the picked LatLonPoint into "lat,lon" text, so latitude 39.9 and longitude
			// 116.4 become "39.9,116.4" in content_big_img.
			String address = data.getStringExtra("address");
			LatLonPoint latlon = (LatLonPoint) data.getParcelableExtra("latlon");
			String latLonStr = latlon.getLatitude() + "," + latlon.getLongitude();
			sendPosition(address, latLonStr);
			break;
		// A finished forward closes this chat. Only RESULT_OK reaches this branch.
		case RESULT_CODE_FORWARD://转发后关闭聊天界面
			finish();
			break;
		case RESULT_CODE_HAND_SIGN:
			// The signature image is always written to the same handwriting.jpg. It is copied to a
			// UUID-named file in the send folder so each message keeps its own image after later
			// signatures overwrite the source.
			if (!HandSighManager.getInstance().isEmpty()) {
				String imgPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/com.calvivik.view/image/handwriting.jpg";
				File imgFile = new File(imgPath);
				if (imgFile.exists()) {
					String newfile = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Android/data/com.calvivik.view/chat/send/image/"+StringUtil.getUUID()+".jpg";
					String sdFolder = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Android/data/com.calvivik.view/chat/send/image/";
					//把手签图片写到消息图片文件夹里
					FileUtils.copyFile(imgPath, newfile, sdFolder);
					sendImage(newfile);
				}
			}
			break;

		default:
			break;
		}

		
	}

	/**
	 * 发送图片
	 * 
	 * @param filePath
	 *            图片路径
	 */
	@Override
	public void sendImage(String filePath) {
		// Mirrors sendVoice: the preview is updated first, then a Smack Message carries the image
		// bytes and a TextFlow names the file. The record is then stored, appended and scrolled
		// to.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", StringUtil.getUid());
		map.put("create_date",
				StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
		map.put("content_type", "1");
		map.put("content", filePath);
		map.put("contact_id", contactLoginId);
		map.put("receive_login_id",Constants.lowerUser());
		map.put("from_login_id",Constants.lowerUser());
		map.put("create_type", "1");
		SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId,
				"0", "[图片]", true, null, map.get("create_date"),Constants.lowerUser());
		try {

			String itemUri = filePath
					.substring(filePath.lastIndexOf("/") + 1);
			String picByte = StringUtil.encodeBase64FileToString(filePath);
			// This element quotes the file name with single quotes, where the voice element uses
			// double quotes.
			String xml = "<img filename='" + itemUri + "'>" + picByte + "</img>";
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			msg.setBody(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			newchat.sendMessage(msg);
			String picString = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p><img source=\""
					+ itemUri + "\"/></p> </TextFlow>";
			picString = (Base64Encoder.getInstance().encode(picString))
					+ "|[|(time)|]|" + timeString;
			newchat.sendMessage(picString);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		SQLTransaction.getInstance().insert("MessageRecord", map);
		dataList.add(map);
		chatAdapter.notifyDataSetChanged();
		//发送图片后滚动到最后一条
		chatListView.setSelection(dataList.size() - 1);
		
	}

	/**
	 * 重发图片
	 * 
	 * @param map
	 *            发送失败的消息
	 */
	private void reSendPic(Map<String,String> map) {
		// Shows the spinner by setting is_show_progress to "1" and send_status to "0" on the list
		// row itself, then rebuilds the same two messages as sendImage.
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		String filePath = map.get("content");
		String itemUri = filePath
				.substring(filePath.lastIndexOf("/") + 1);
		try {
			String picByte = StringUtil.encodeBase64FileToString(filePath);
			String xml = "<img filename='" + itemUri + "'>" + picByte + "</img>";
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			msg.setBody(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			newchat.sendMessage(msg);
			String picString = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p><img source=\""
					+ itemUri + "\"/></p> </TextFlow>";
			picString = (Base64Encoder.getInstance().encode(picString))
					+ "|[|(time)|]|" + timeString;
			newchat.sendMessage(picString);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		map.put("is_show_progress", "0");
		// "0".endsWith(s) is true for "0" or an empty string. Here it means the send did not
		// throw, and only then is the stored record marked "0" by uuid. A failure keeps "1" in the
		// list map, and the database row is left unchanged.
		if("0".endsWith(map.get("send_status"))){
			SQLTransaction.getInstance().updateContent("MessageRecord",
					map.get("uuid"),"0");
		}
		// Redraws the list through mHandler so the spinner and failure icon match the updated map.
		Message message = new Message();
		message.what = MESSAGE_WHAT_THUMBILE;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Voice counterpart of reSendPic. It sends the same two-message format as sendVoice for the
	 * stored path.
	 */
	private void reSendVoice(Map<String,String> map) {
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		String filePath = map.get("content");
		String itemUri = filePath
				.substring(filePath.lastIndexOf("/") + 1);
		try {
			String voiceByte = StringUtil.encodeBase64FileToString(filePath);
			String xml = "<voice filename=\"" + itemUri + "\">" + voiceByte
					+ "</voice>";
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			msg.setBody(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			newchat.sendMessage(msg);
			String voiceString = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p><voice source=\""
					+ itemUri + "\"/> </p></TextFlow>";
			voiceString = (Base64Encoder.getInstance().encode(voiceString))
					+ "|[|(time)|]|" + timeString;
			newchat.sendMessage(voiceString);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		map.put("is_show_progress", "0");
		if("0".endsWith(map.get("send_status"))){
			SQLTransaction.getInstance().updateContent("MessageRecord",
					map.get("uuid"),"0");
		}
		Message message = new Message();
		message.what = MESSAGE_WHAT_THUMBILE;
		mHandler.sendMessage(message);
	}
	
	/**
	 * is_show_progress ends at "0" before the send, so a text resend never shows the spinner.
	 * send_status changes only after the send returns or throws.
	 */
	private void reSendText(Map<String,String> map) {
		map.put("is_show_progress", "1");
		map.put("is_show_progress", "0");
		chatAdapter.notifyDataSetChanged();
		String content = map.get("content");
		String xml = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><span>"
				+ TextUtils.htmlEncode(content) + "</span></TextFlow>";
		try {
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
			map.put("send_status", "0");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		
		if("0".endsWith(map.get("send_status"))){
			SQLTransaction.getInstance().updateContent("MessageRecord",
					map.get("uuid"),"0");
		}
		Message message = new Message();
		message.what = MESSAGE_WHAT_THUMBILE;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Rebuilds the position XML from the stored content address and the "lat,lon" value in
	 * content_big_img.
	 */
	private void reSendPosition(Map<String,String> map) {	
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		try {
			String address = map.get("content");
			String latlon = map.get("content_big_img");
			String xml = "<Map><address>" + address + "</address><latLon>"
					+ latlon + "</latLon></Map>";
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		map.put("is_show_progress", "0");
		if("0".endsWith(map.get("send_status"))){
			SQLTransaction.getInstance().updateContent("MessageRecord",
					map.get("uuid"),"0");
		}
		Message message = new Message();
		message.what = MESSAGE_WHAT_THUMBILE;
		mHandler.sendMessage(message);
	}
	/**
	 * Rebuilds the document XML from the stored name in content and the id in content_big_img.
	 */
	public void reShareDoc(Map<String,String> map) {
		map.put("is_show_progress", "1");
		map.put("send_status", "0");
		chatAdapter.notifyDataSetChanged();
		try {
			String docName = map.get("content");
			String docId = map.get("content_big_img");
			String xml = "<Doc><docName>" + docName + "</docName><docId>"+docId+"</docId></Doc>";
			String timeString = StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			newchat.sendMessage(Base64Encoder.getInstance().encode(xml)
					+ "|[|(time)|]|" + timeString);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("send_status", "1");
		}
		map.put("is_show_progress", "0");
		if("0".endsWith(map.get("send_status"))){
			SQLTransaction.getInstance().updateContent("MessageRecord",
					map.get("uuid"),"0");
		}
		Message message = new Message();
		message.what = MESSAGE_WHAT_THUMBILE;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Row adapter over dataList. getView picks the incoming or outgoing layout from create_type,
	 * then shows exactly one of the text, picture, voice or map areas based on content_type.
	 */
	private class ChatAdapter extends BaseAdapter {

		private final int TYPE_FROM = 0;
		private final int TYPE_TO = 1;
		/**
		 * The animation of the clip playing now. It is replaced on each play click and stopped
		 * when a recording starts.
		 */
		private VoiceRunnable voiceRunnable;

		public ChatAdapter() {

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
		 * create_type "0" (or an empty value) means incoming; anything else is drawn as outgoing.
		 */
		@Override
		public int getItemViewType(int position) {
			String createType = dataList.get(position).get("create_type");
			if ("0".endsWith(createType)) {
				return TYPE_FROM;
			} else {
				return TYPE_TO;
			}

		}

		/**
		 * Two view types make ListView recycle the two layouts separately, so a reused convertView
		 * always fits the type of its row.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ChatHolder holder;
			if (convertView == null) {
				// The incoming layout never binds sendFailed or sendProgrBar. Those fields stay
				// null and are only used in the outgoing branch.
				holder = new ChatHolder();
				switch (getItemViewType(position)) {
				case TYPE_FROM:
					convertView = mInflater.inflate(
							R.layout.chat_from_item_xmpp, null);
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
					holder.mapView = convertView
							.findViewById(R.id.chat_position);
					holder.locationInfo = (TextView) convertView
							.findViewById(R.id.chatting_location_info);
					break;
				case TYPE_TO:
					convertView = mInflater.inflate(R.layout.chat_to_item_xmpp,
							null);
					holder.headPic = (ImageView) convertView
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
					holder.mapView = convertView
							.findViewById(R.id.chat_position);
					holder.locationInfo = (TextView) convertView
							.findViewById(R.id.chatting_location_info);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}
			// The first row always shows its date. Later rows show it only when
			// StringUtil.compareTime with 3 is true for this row's and the previous row's
			// create_date.
			if (position > 0
					&& !StringUtil.compareTime(dataList.get(position).get(
							"create_date"),
							dataList.get(position - 1).get("create_date"), 3)) {
				holder.createDate.setVisibility(View.GONE);
			} else {
				holder.createDate.setVisibility(View.VISIBLE);
				holder.createDate.setText(dataList.get(position).get(
						"create_date"));
			}
			switch (getItemViewType(position)) {
			case TYPE_FROM:
				// The contact's avatar URL is Constants.serverAdd with "client" replaced by
				// "downloadpic", plus the HeaderURL as the url parameter and thumbnail=1. A blank
				// value shows the loading placeholder.
				if (userMap != null && !StringUtils.isBlank(userMap.get("HeaderURL"))) {
					String picUrl = Constants.serverAdd.replace("client",
							"downloadpic")
							+ "?url="
							+ userMap.get("HeaderURL")
							+ "&thumbnail=1";
					ImageLoader.getInstance(WeChatPersonActivity.this)
							.DisplayImage(picUrl, holder.headPic, false);
				} else {
					holder.headPic
							.setImageResource(R.drawable.widget_dface_loading);
				}
				// Tag 0 marks the contact's avatar and 1 marks the user's own.
				// ContactOnclickListener reads the tag to choose which profile to open.
				holder.headPic.setTag(0);
				holder.headPic.setOnClickListener(new ContactOnclickListener());
				holder.personName.setText(userMap != null ? userMap.get("Name") : "");
				break;
			case TYPE_TO:
				if (!StringUtils.isBlank(Constants.headpic)) {
					String picUrl = Constants.serverAdd.replace("client",
							"downloadpic")
							+ "?url="
							+ Constants.headpic;
					ImageLoader.getInstance(WeChatPersonActivity.this)
							.DisplayImage(picUrl, holder.headPic, false);
				} else {
					holder.headPic
							.setImageResource(R.drawable.widget_dface_loading);
				}
				holder.headPic.setTag(1);
				holder.headPic.setOnClickListener(new ContactOnclickListener());
				// The retry icon shows only for send_status "1". Its tag holds the row position
				// for SendFailedOnclickListener.
				holder.sendFailed
						.setVisibility("1"
								.equals(dataList.get(position).get(
										"send_status")) ? View.VISIBLE
								: View.GONE);
				holder.sendFailed.setTag(position);
				holder.sendFailed.setOnClickListener(new SendFailedOnclickListener());
				holder.sendProgrBar.setVisibility("1".equals(dataList.get(
						position).get("is_show_progress")) ? View.VISIBLE
						: View.GONE);
				holder.personName
						.setText(StringUtils.defaultString(Constants.contactItem.lastname, ""));
				break;
			default:
				break;
			}

			// Throws if content_type is missing or not a number. Types outside 0 to 4 leave
			// whatever areas a recycled view last showed.
			int contentType = Integer.parseInt(dataList.get(position).get(
					"content_type"));

			switch (contentType) {
			case 0:
				if (getItemViewType(position) == TYPE_FROM) {
					holder.contentText.setTextColor(Color.BLACK);
				} else {
					holder.contentText.setTextColor(Color.WHITE);
				}
				// Linkify first turns web addresses into URLSpans. The loop below replaces each
				// one, at the same start and end, with a MyURLSpan so a tap opens the address
				// inside the app.
				holder.contentText.setAutoLinkMask(Linkify.WEB_URLS); // 内容中的URL会自动变为超链接
				String content = dataList.get(position).get("content")
						.toString();
				holder.contentText.setText(FaceConversionUtil.getInstace()
						.getExpressionString(WeChatPersonActivity.this, content));
				holder.contentText.setVisibility(View.VISIBLE);
				// 把超链接换成在应用内打开的链接
				final CharSequence text = holder.contentText.getText();
				final SpannableStringBuilder ssb = SpannableStringBuilder
						.valueOf(text);
				final URLSpan[] spans = ssb.getSpans(0, text.length(),
						URLSpan.class);
				if (spans != null && spans.length > 0) {
					for (final URLSpan span : spans) {

						final int start = ssb.getSpanStart(span);
						final int end = ssb.getSpanEnd(span);
						ssb.removeSpan(span);
						ssb.setSpan(
								new MyURLSpan(WeChatPersonActivity.this, span
										.getURL().toString()), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
				holder.contentText.setText(ssb);
				// Counts ACTION_DOWN events. The second within 1000 ms of the first calls
				// showLargeContent, and the count resets after any second tap. A fresh listener is
				// made on each bind, so counting starts over when the row is redrawn. Returning
				// false lets the link and long-click handling go on.
				holder.contentText.setOnTouchListener(new OnTouchListener() {
					int count = 0, firClick = 0, secClick = 0;

					@Override
					public boolean onTouch(View paramView,
							final MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							count++;
							if (count == 1) {
								firClick = (int) System.currentTimeMillis();

							} else if (count == 2) {
								secClick = (int) System.currentTimeMillis();
								if (secClick - firClick < 1000) {//双击事件
									showLargeContent(content);
								}
								count = 0;
								firClick = 0;
								secClick = 0;
							}
						}

						return false;
					}
				});
				holder.contentText.setOnLongClickListener(new ContentLongClickListener(position));
				// Clears a document click listener that a recycled view may still hold from a type
				// "4" row.
				holder.contentText.setOnClickListener(null);
				holder.picLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 1:
				holder.contentPic.setImageResource(R.drawable.sms_default);
				String filePath = dataList.get(position).get("content")
						.toString();
				// The default picture is shown first, then replaced by the thumbnail that
				// ImageUtils builds from the stored path and screenInfo.
				Drawable drawable = ImageUtils.getThumbNailDrawable(
						screenInfo, filePath);
				holder.contentPic.setImageDrawable(drawable);
				holder.contentPic.setOnClickListener(new ShowLargePicListener(position));
				holder.contentPic.setOnLongClickListener(new ContentLongClickListener(position));
				holder.picLayout.setVisibility(View.VISIBLE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 2:
				// 语音消息
				// 获得语音文件地址
				String voicePath = dataList.get(position).get(
						"content");
				holder.contentVoice.setTag(voicePath);
				// 该语音文件可以播放的时长
				// 语音消息显示为多大
				int relLength = CommonUtil.Mp3PlayTime(
						WeChatPersonActivity.this, voicePath);
				// Rounds the bubble label up from relLength: 23 gives 2.3 + 0.5 = 2.8, which
				// rounds to 3, shown as "3'". The raw relLength also becomes padding, so longer
				// clips draw wider bubbles.
				int length = Math.round(relLength / 10F + 0.5F);
				if (getItemViewType(position) == TYPE_FROM) {
					holder.leftPlayTime.setText("");
					holder.rightPlayTime.setText(length + "'");
					// 按时长设置padding
					holder.contentVoice.setPadding(0, 0, relLength, 0);
					holder.contentVoice
							.setImageResource(R.drawable.chat_accept3);
					// 设置语音消息的监听
					holder.contentVoice
							.setOnClickListener(new VoiceOnclickListener(true));
				} else {
					holder.leftPlayTime.setText(length + "'");
					holder.rightPlayTime.setText("");
					holder.contentVoice.setPadding(relLength, 0, 0, 0);
					holder.contentVoice
							.setImageResource(R.drawable.chat_sound3);
					// 设置语音消息的监听
					holder.contentVoice
							.setOnClickListener(new VoiceOnclickListener(false));
				}
				
				holder.contentVoice.setOnLongClickListener(new ContentLongClickListener(position));
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.contentText.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 3:
				//位置
				holder.locationInfo.setText(dataList.get(position).get("content"));
				holder.mapView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String[] latLonArr = dataList.get(position).get("content_big_img").split(",");
						if(latLonArr != null && latLonArr.length == 2){
							Intent intent = new Intent(WeChatPersonActivity.this, PickOrShowMapActvity.class);
							intent.putExtra("lat", NumberUtils.toDouble(latLonArr[0]));
							intent.putExtra("lon", NumberUtils.toDouble(latLonArr[1]));
							intent.putExtra("addr", dataList.get(position).get("content"));
							startActivity(intent);
						}
					}
				});
				holder.mapView.setOnLongClickListener(new ContentLongClickListener(position));
				holder.mapView.setVisibility(View.VISIBLE);
				holder.contentText.setVisibility(View.GONE);
				holder.picLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				break;
			case 4:
				if (getItemViewType(position) == TYPE_FROM) {
					holder.contentText.setTextColor(Color.BLACK);
				} else {
					holder.contentText.setTextColor(Color.WHITE);
				}
				// The document name is shown underlined after the "分享:" prefix. A click opens
				// DocDetailActivity with the id from content_big_img.
				String docText = "分享:<u>"+dataList.get(position).get("content")+"</u>";
				holder.contentText.setText(Html.fromHtml(docText));
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setOnClickListener(new DocOnClickListener(position));
				holder.picLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return convertView;
		}

		private class SendFailedOnclickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// The row position comes from the tag set in getView. Resending reuses the same
				// map, so the existing list row and stored uuid are updated instead of a new
				// message being added.
				int position = (Integer) v.getTag();
				Map<String, String> map = dataList.get(position);
				if("0".equals(map.get("content_type"))){//文本
					reSendText(map);
				}else if("1".equals(map.get("content_type"))){//图片
					reSendPic(map);
				}else if("2".equals(map.get("content_type"))){//语音
					reSendVoice(map);
				}else if("3".equals(map.get("content_type"))){//位置
					reSendPosition(map);
				}else if("4".equals(map.get("content_type"))){//文档
					reShareDoc(map);
				}
			}

		}

		private class ShowLargePicListener implements OnClickListener {

			int position = 0;
			public ShowLargePicListener(int position) {
				this.position = position;
			}


			@Override
			public void onClick(View v) {
				Map<String, String> map = dataList.get(position);
				Intent intent = new Intent();
				// Opens the full image in DailogActivity, passing the file path and create_type
				// "1".
				intent.putExtra("content", map.get("content"));
				intent.putExtra("create_type", "1");
				intent.setClass(WeChatPersonActivity.this, DailogActivity.class);
				startActivity(intent);
			}

		}
		
		private class DocOnClickListener implements OnClickListener {

			int position = 0;
			public DocOnClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Map<String, String> map = dataList.get(position);
				Intent intent = new Intent();
				intent.putExtra("documentid",map.get("content_big_img"));
				intent.setClass(WeChatPersonActivity.this, DocDetailActivity.class);
				startActivity(intent);
			}

		}

		/**
		 * 用于在播放提示音时消息前面显示动画，有声音的感觉
		 * 
		 */
		private class VoiceOnclickListener implements OnClickListener {
			boolean isComeMsg;

			public VoiceOnclickListener(boolean isCome) {
				isComeMsg = isCome;
			}

			@Override
			public void onClick(View v) {
				// 获得语音文件的地址
				String voiceFilePath = (String) v.getTag();
				if (null == voiceFilePath) {
					return;
				}

				// 如果是之前的runnable正在播放，先删除
				if (voiceRunnable != null) {
					voiceRunnable.removeRun(voiceRunnable);
				}

				voiceRunnable = new VoiceRunnable((ImageView) v, isComeMsg);

				Uri uri = Uri.parse(voiceFilePath);

				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}

				if (uri != null) {
					// MediaPlayer.create returns null when the file cannot be opened. The null
					// player then throws on start, and the catch shows the playback error toast.
					player = MediaPlayer.create(WeChatPersonActivity.this, uri);
					try {
						player.start();
						// Starts the animation loop with the runnable itself as the callback to
						// repost. The completion listener stops the loop and restores the still
						// icon.
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						// 播放完毕后的监听
						player.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceRunnable.removeRun(voiceRunnable);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(WeChatPersonActivity.this, "播放异常！",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		}

		/**
		 * 写在内部就没有加static
		 * 
		 */
		private class ChatHolder {
			public ImageView headPic;
			public LinearLayout picLayout;
			public ImageView contentPic;
			public ImageView contentVoice;
			public TextView contentText;
			public ImageView sendFailed;// 重试按钮
			public ProgressBar sendProgrBar;
			public TextView createDate;
			public LinearLayout voiceLayout;
			public TextView leftPlayTime;
			public TextView rightPlayTime;
			public TextView personName;
			public View mapView;
			public TextView locationInfo;
		}
	}

	
	

	/**
	 * 显示更新后的图像 实现界面音消息前面的ing... ，音响声音上升停止的效果
	 * 
	 */
	int playVU = 0;

	/**
	 * Animates one voice bubble. updatePlayerVUM shows the current frame, advances playVU and
	 * reposts the stored runnable after 500 ms; run() calls updatePlayerVUM again with that stored
	 * reference, so the loop continues until removeRun is called.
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

		public void updatePlayerVUM(VoiceRunnable voiceRun) {
			this.voiceRun = voiceRun;
			if (isComeMsg) {
				if (playVU == 0) {
					view.setImageResource(R.drawable.chat_accept0);
				} else if (playVU == 1) {
					view.setImageResource(R.drawable.chat_accept1);
				} else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_accept2);
				}
			} else {
				if (playVU == 0) {
					view.setImageResource(R.drawable.chat_sound0);
				} else if (playVU == 1) {
					view.setImageResource(R.drawable.chat_sound1);
				} else if (playVU == 2) {
					view.setImageResource(R.drawable.chat_sound2);
				}
			}
			playVU++;
			if (playVU > 2) {
				playVU = 0;
			}
			// 每隔500ms刷新一下界面
			mHandler.postDelayed(voiceRun, 500);
		}

		/**
		 * Removes the pending repost and shows the still third frame, chat_accept3 for incoming or
		 * chat_sound3 for outgoing.
		 */
		public void removeRun(VoiceRunnable voiceRun) {
			mHandler.removeCallbacks(voiceRun);
			if (isComeMsg) {
				view.setImageResource(R.drawable.chat_accept3);
			} else {
				view.setImageResource(R.drawable.chat_sound3);
			}

		}
	}

	/**
	 * In whole seconds, compared with the truncated press length in the talk button's ACTION_UP.
	 */
	private final int MIN_RECORD_TIME = 2;//2秒
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(WeChatPersonActivity.this, theLarge,
						Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_WHAT_THUMBILE:
				// 更新列表
				chatAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	//当前edittext焦点改变后定位最后一条
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// Jumps to the newest message when the input box gains focus, so the latest rows
				// stay visible above the keyboard.
				chatListView.setSelection(dataList.size() - 1);
			}
		}
	};
	

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN a press on the send button passes straight through, so the keyboard
		// stays open while sending. A press outside the input box hides the soft keyboard, and one
		// outside the input layout closes the bottom panels. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(inRangeOfView(sendButton, ev)){
				return super.dispatchTouchEvent(ev);
			}
			View preView = getCurrentFocus();
			
			if (preView != null && !inRangeOfView(contentEditText, ev)) {
				CloseSoftInput(preView);
			}
			if(!inRangeOfView(inputLayout, ev)){
				faceRelativeLayout.hideBottomLayout();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Tests the raw screen point against the view's on-screen box with the edges included. For a
	 * view at (100, 200) that is 50 by 40, the point (150, 240) is inside and (151, 240) is
	 * outside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {  
        int location[] = new int[2];  
        view.getLocationOnScreen(location);  
        int x = location[0];  
        int y = location[1];  
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())  
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {  
            return false;  
        }  
  
        return true;  
    }
	
	
	private void setListRefresh() {
		chatListView.setonRefreshListener(
				new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Loads dataList.size() + 5 records off the UI thread and replaces the whole list;
				// with 12 rows shown it asks for 17. A null result keeps the old rows, and
				// onRefreshComplete runs in either case.
				new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

					@Override
					protected ArrayList<Map<String, String>> doInBackground(Void... arg0) {
						return SQLTransaction.getInstance().getContent(
								contactLoginId,dataList.size() + 5, Constants.lowerUser());
					}

					@Override
					protected void onPostExecute(ArrayList<Map<String, String>> result) {
						super.onPostExecute(result);
						if(result != null){
							dataList.clear();
							dataList.addAll(result);
							chatAdapter.notifyDataSetChanged();
						}
						chatListView.onRefreshComplete();
					}
				}.execute();
				
			}
		});
	}

	/**
	 * Span that replaces each URLSpan in text messages, so a tap goes through showWebViewUrl
	 * instead of an outside browser.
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

	private void showWebViewUrl(String url) {// 打开webview
		Intent intent = new Intent(WeChatPersonActivity.this,
				WebViewActivity.class);
		// Opens WebViewActivity with the URL as the "url" extra, using the same slide animation as
		// opening the chat.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Builds the long-press menu. Copy appears only for text rows, while forward appears for every
	 * row. Each item carries the row position as "index", and the dialog title is the contact's
	 * Name for incoming rows or the user's own lastname otherwise.
	 */
	private void longClickDialog(int position) {
		ArrayList<Hashtable<String, Object>> items = new ArrayList<Hashtable<String, Object>>();
		if (Integer.parseInt(dataList.get(position).get("content_type")) == 0) {// 只有文本才有复制

			Hashtable<String, Object> item1 = new Hashtable<String, Object>();
			item1.put("text", getString(R.string.copy));
			item1.put("image", (R.drawable.copy_icon));
			item1.put("index", position);
			items.add(item1);
		}
		Hashtable<String, Object> item3 = new Hashtable<String, Object>();
		item3.put("text", getString(R.string.forwarding));
		item3.put("image", (R.drawable.forward_icon));
		item3.put("index", position);
		items.add(item3);
		String username = "0".endsWith(dataList.get(position).get("create_type"))?userMap.get("Name"):StringUtils.defaultString(Constants.contactItem.lastname, "");
		FavoriteCharacterDialogFragment.show(this, username, items);
	}
	
	private class ContentLongClickListener implements OnLongClickListener {
		int position;

		public ContentLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			longClickDialog(position);
			// Returns true to consume the long press, so the row's click action does not also
			// fire.
			return true;
		}
	}
	
	//当PopupWindow中选项被选中后，Activity类自动进行回调
	@Override
	public void onListItemSelected(String key, int position) {
		// Any key other than the copy string is treated as forward. The row's content_type,
		// content and content_big_img go to ForwardActivity in a "forward" bundle, and a
		// successful forward then closes this screen in onActivityResult.
		Map<String, String> map = dataList.get(position);
		if (getString(R.string.copy).equals(key)) {//  复制
			String content = map.get("content");
			if(!StringUtils.isBlank(content)){
				CopyOrPaste.copy(content, this);
				Toast.makeText(this, getString(R.string.has_copy), Toast.LENGTH_SHORT).show();
			}
		}else{
			Intent intent = new Intent(this, ForwardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content_type", map.get("content_type"));
			bundle.putString("content", map.get("content"));
			bundle.putString("content_big_img", map.get("content_big_img"));
			intent.putExtra("forward", bundle);
			startActivityForResult(intent, RESULT_CODE_FORWARD);
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Incoming messages are appended only when the "loginid" extra matches this contact.
			// The "data" extra must hold a list of record maps shaped like dataList rows.
			if (intent.getAction().equals("com.calvivik.view.WeChatActivity")) {
				String fromLoginId = intent.getStringExtra("loginid");
				if (fromLoginId.equals(contactLoginId)) {
					ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) intent
							.getSerializableExtra("data");
					dataList.addAll(list);
					chatAdapter.notifyDataSetChanged(); 
				}
				
			} else if (intent.getAction().equals(
					"com.calvivik.view.WeXinMainActivity")) {
				// packType 3 marks a received-message broadcast and refreshes the unread count in
				// the back label, the same way onResume does.
				if(intent.getIntExtra("packType", -1)== 3){//收到消息广播，刷新一下未读消息数
					String num = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
					if (!"0".equals(num)) {
						returnBtn.setText(getString(R.string.return_back) + "("
								+ num + ")");
					} else {
						returnBtn.setText(getString(R.string.return_back));
					}
				}
				 
			}else if(intent.getAction().equals("com.calvivik.view.WeChatActivity.clearHistory")){//聊天记录删除成功后消息界面清空信息
				// This action reads the "loginID" extra, with different letter case from the
				// "loginid" extra of the message action. It clears only the rows shown on screen.
				String fromID = intent.getStringExtra("loginID");
				if(contactLoginId.equals(fromID)){
					dataList.clear();
					chatAdapter.notifyDataSetChanged();
				}
			}else if (intent.getAction().equals(
					"com.calvivik.view.WeChatPersonActivity.finish")) {
				finish();
			}
		}
	};
	
	private final int BETTWEEN_TIME = 3;
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Settings receive a list that holds userMap, or an empty list when the contact is
			// unknown.
			case R.id.btn_wechat_top_rightBtn:
				Intent intent = new Intent(WeChatPersonActivity.this,
						ChatPersonSettingActivity.class);
				ArrayList<Map<String, String>> contentList = new ArrayList<Map<String, String>>();
				if (userMap != null) {
					contentList.add(userMap);
				}
				intent.putExtra("person", contentList);
				startActivity(intent);
				break;
			case R.id.take_photo:
				cameraTool.takePicture();
				break;
			case R.id.album:
				cameraTool.getPictureFromGallery();
				break;
			case R.id.pen_paint:
				// Clears earlier strokes before opening the pad, so the isEmpty check in
				// onActivityResult reflects only the new signature.
				HandSighManager.getInstance().removeAll();
				Intent intent1 = new Intent(WeChatPersonActivity.this,
						HandWritingActivity.class);
				startActivityForResult(intent1, RESULT_CODE_HAND_SIGN);
				break;
			case R.id.map_position:
				Intent intent2 = new Intent(WeChatPersonActivity.this,
						PickOrShowMapActvity.class);
				startActivityForResult(intent2, RESULT_CODE_MAP);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens WorkCenterMainUserInfo for the tapped avatar. Tag 0 uses the contact's Name and ID
	 * from userMap; tag 1 uses the user's own id and lastname from Constants.contactItem.
	 */
	private class ContactOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			Intent intent = new Intent();
			if (tag == 0) {
				intent.putExtra("title", userMap.get("Name"));
				intent.putExtra("userId", userMap.get("ID"));
			} else if (tag == 1) {
				intent.putExtra("userId", Constants.contactItem.id);
				intent.putExtra("title", Constants.contactItem.lastname);
			}
			intent.setClass(WeChatPersonActivity.this,
					WorkCenterMainUserInfo.class);
			startActivity(intent);
		}
	}

}
