/*
 * Runs the screen for one group chat. It loads stored messages for a group id into dataList and
 * shows them through ChatAdapter in a pull-to-refresh list. It sends text, voice, image, position
 * and document messages through a MultiUserChat room. Every send builds a map of string fields and
 * tries the network, setting send_status to "0" on success or "1" on failure; it then stores the
 * map in the MessageRecord table and appends it to dataList, so the list and the database hold the
 * same record. Voice notes are captured as 16000 Hz PCM by a background task and encoded to MP3
 * when the record button is released. Incoming messages, subject changes, history clears and close
 * requests arrive as broadcasts, while pickers, handwriting, forwarding and settings report back
 * through onActivityResult.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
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
import android.view.ViewGroup;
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
import com.calvivik.view.bean.ChatGroupBean;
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
import com.calvivik.view.xmpp.XmppGroups;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The send, sendVoice, sendImage, sendPosition and shareDoc methods override ChatBaseActivity.
 * Helpers used here but not declared in this class, such as getSDPath, DisplayToast,
 * CloseSoftInput, showLargeContent, sendForwardMsg and screenInfo, are inherited from that base.
 */
public class WeChatGroupActivity extends ChatBaseActivity {
    private TextView returnBtn;
    private TextView titleView;
    private EditText contentEditText;
    private Button sendButton;
    private RefreshableListView chatListView;
    private ArrayList<Map<String, String>> dataList;
    /**
     * Keyed by login id, each value holding at least Name and HeaderURL. Every send method reads
     * the current user's entry, so that entry must exist before anything is sent. The broadcast
     * receiver adds senders it has not seen yet.
     */
    private Map<String, Map<String, String>> membersMap;// 成员及信息集合
    private ChatAdapter chatAdapter;
    private FaceRelativeLayout faceRelativeLayout;
    private View inputLayout;// 底部框
    private ImageView recordMic;
    private TextView recordPress;
    private LinearLayout recordLin;
    /**
     * Holds the .raw path while recording. stopRecorder switches it to the .mp3 path when encoding
     * returns 0, and sendVoice receives whichever path it holds at that moment.
     */
    private String currentRecordPath;// 录音文件
    /**
     * Raw screen Y of the press (y1) and of the latest move or release (y2). Screen Y grows
     * downward, so y1 - y2 > 30 means the finger slid more than 30 px upward, which is the cancel
     * gesture.
     */
    private float y1;
    private float y2;
    /**
     * Set on each press of the record button and compared with the release time to enforce
     * MIN_RECORD_TIME.
     */
    private Date lastTime;
    private TextView micText;

    private View rightTopBtn;
    private LayoutInflater mInflater;
    private ChatGroupBean chatGroupBean;
    private CameraTool cameraTool;
    private String contactLoginId;
    private MediaPlayer player;

    /**
     * Cached room handle; read only through getMultiUserChat, which fills it on first use.
     */
    private MultiUserChat multiUserChat;

    /**
     * Minimum recording length in whole seconds, checked when the record button is released.
     */
    private final int MIN_RECORD_TIME = 2;
    /**
     * Passed to StringUtil.compareTime to decide whether a row shows its own timestamp.
     */
    private final int BETTWEEN_TIME = 3;

    /**
     * Looks the room up by group id on first use and caches it. While the lookup yields null,
     * every call looks it up again.
     */
    public MultiUserChat getMultiUserChat() {
        if (multiUserChat == null) {
            multiUserChat = XmppGroups.getGroups().getMuChatByID(contactLoginId);
        }
        return multiUserChat;
    }

    /**
     * 语音录制
     */
    private AudioRecord mRecorder = null;
    /**
     * Read buffer shared by the recording task. Its length in shorts equals the minimum byte count
     * that AudioRecord reports.
     */
    private short[] mBuffer = null;
    /**
     * Written on the UI thread by startRecorder and stopRecorder and read in the background write
     * loop. It is volatile so the loop sees the cleared flag and exits.
     */
    private volatile boolean mIsRecording = false;
    /**
     * Kept so stopRecorder can block until the file is fully written before it is encoded.
     */
    private AsyncTask<Void, Integer, Void> mWriteTask;

    /**
     * Builds one AudioRecord for the whole life of the activity: microphone source, 16000 Hz,
     * mono, 16-bit PCM. It is started for each recording and released only in onDestroy.
     */
    private void initRecorder() {
        int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[bufferSize];
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.we_chat_group);

        // The recorder and the MP3 encoder are set up once per activity and both are released in
        // onDestroy. The 16000 passed to the encoder matches the capture rate above.
        initRecorder();
        MP3Encoder.getInstance().initEncoder(1, 16000, 128, 1, 2);
        Intent intent = getIntent();
        // The caller must supply a ChatGroupBean under "room". The group id read from it keys the
        // room lookup, the database queries and the broadcast filters.
        chatGroupBean = (ChatGroupBean) intent.getSerializableExtra("room");

        contactLoginId = chatGroupBean.getGroupId();
        rightTopBtn = findViewById(R.id.btn_wechat_top_rightBtn);
        rightTopBtn.setOnClickListener(this.onClickListener);

        // Records in the application object which chat is open; onDestroy resets it to an empty
        // string.
        EMobileApplication.mApplication.setChatToLoginId(contactLoginId);
        // Members come from the bean when it carries them, otherwise from the local database by
        // group id.
        membersMap = chatGroupBean.getMembersMap();
        if (chatGroupBean.getMembersMap() == null) {
            membersMap = SQLTransaction.getInstance().queryMembersByGroupID(contactLoginId);
        }

        mInflater = LayoutInflater.from(this);
        // initView has to run before initData because it creates dataList and chatAdapter, which
        // initData fills.
        initView();// 加载组件

        initData();

        // Both views are looked up after initView; dispatchTouchEvent and onActivityResult depend
        // on them being set.
        inputLayout = findViewById(R.id.input_layout);

        faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);

        // intentReceiver handles all five actions and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvivik.view.WeXinMainActivity");
        intentFilter.addAction("com.calvivik.view.WeChatGroupActivity");
        intentFilter.addAction("com.calvivik.view.WeChatGroupActivity.finish");
        intentFilter.addAction("com.calvivik.view.subjectChange");
        intentFilter.addAction("com.calvivik.view.WeChatGroupActivity.clearHistory");

        // The not-exported flag exists from API 33 and limits the receiver to this app's
        // broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(intentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(intentReceiver, intentFilter);
        }

        // A bundle under "forward" carries a message to pass on. It is sent 3000 ms later through
        // mHandler, so onDestroy's removeCallbacksAndMessages drops it if the screen closes first.
        final Bundle forwardBundle = intent.getBundleExtra("forward");
        if (forwardBundle != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sendForwardMsg(forwardBundle);
                }
            }, 3000L);
        }
    }

    /**
     * Appends stored messages for this group, passing the current list size plus five as the
     * count, which is five on the first load.
     */
    private void initData() {
        this.dataList.addAll(SQLTransaction.getInstance().getContent(contactLoginId, this.dataList.size() + 5,
                Constants.lowerUser()));
        this.chatAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen comes forward. The back button shows the return_back label
        // followed by "(3)" when the unread sum is "3"; only a sum of exactly "0" shows the plain
        // label.
        SQLTransaction.getInstance().updateRecentByLoginId(contactLoginId);

        String unreadSum = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
        if (!"0".equals(unreadSum)) {
            this.returnBtn.setText(getString(R.string.return_back) + "(" + unreadSum + ")");
        }
        else {
            this.returnBtn.setText(getString(R.string.return_back));
        }
    }

    /**
     * Looks up the views, creates the list data and adapter, and wires every button. The title
     * comes from the subject when it is not blank, otherwise from the group name.
     */
    private void initView() {
        titleView = (TextView) this.findViewById(R.id.text_wechat_top_middle);
        returnBtn = (TextView) this.findViewById(R.id.btn_wechat_top_leftBtn);
        contentEditText = (EditText) findViewById(R.id.et_sendmessage);
        contentEditText.setOnFocusChangeListener(onFocusChangeListener);
        sendButton = (Button) this.findViewById(R.id.btn_send);
        recordLin = (LinearLayout) this.findViewById(R.id.record_lin);
        micText = (TextView) this.findViewById(R.id.mic_tv);

        chatListView = (RefreshableListView) this.findViewById(R.id.wechat_list);
        dataList = new ArrayList<Map<String, String>>();
        chatAdapter = new ChatAdapter();
        chatListView.setAdapter(chatAdapter);
        this.setListRefresh();

        recordMic = (ImageView) this.findViewById(R.id.mic_record);
        recordPress = (TextView) this.findViewById(R.id.record_press);
        // Press-and-hold recording. ACTION_DOWN starts capture, ACTION_MOVE switches the hint
        // between "release to cancel" and "slide up", and ACTION_UP stops capture and then
        // rejects, cancels or sends. The listener always returns false.
        recordPress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any voice note that is playing, and its bubble animation, are stopped before
                    // a new recording starts.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        player = null;
                    }

                    if (WeChatGroupActivity.this.chatAdapter != null && WeChatGroupActivity.this.chatAdapter.voiceRunnable != null) {
                        WeChatGroupActivity.this.chatAdapter.voiceRunnable.removeRun(WeChatGroupActivity.this.chatAdapter.voiceRunnable);
                    }

                    // The press time is taken before record() so that the length check on release
                    // counts from the press.
                    lastTime = new Date();
                    record();
                    y1 = event.getRawY();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    y2 = event.getRawY();
                    // Moving more than 30 px above the press point shows the cancel text on a
                    // background; anything less restores the slide-up hint with a transparent
                    // background.
                    if (y1 - y2 > 30) {
                        micText.setText(getResources().getString(R.string.message_upfigner));
                        micText.setBackgroundResource(R.drawable.voice_record_text_bg);
                    }
                    else {
                        micText.setText(getResources().getString(R.string.message_upslip));
                        micText.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Recording is stopped and encoded before the checks below, so a note that is
                    // too short or cancelled still has its file written.
                    stopRecorder();

                    // Elapsed milliseconds are divided by 1000 in integer arithmetic. For example
                    // 1999 ms gives 1, which is below 2 and rejected, while 2000 ms gives 2 and
                    // passes.
                    if (Math.abs((new Date().getTime() - lastTime.getTime())) / 1000 < MIN_RECORD_TIME) {
                        Toast.makeText(WeChatGroupActivity.this, getString(R.string.recording_time_too_short), Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    micText.setBackgroundColor(Color.parseColor("#00000000"));

                    y2 = event.getRawY();
                    // The same 30 px rule as during the move decides the outcome: higher means
                    // cancel, otherwise the current path is sent.
                    if (y1 - y2 > 30) {// 取消录音
                        return false;
                    }
                    else {// 发送语音
                        sendVoice(currentRecordPath);
                    }
                }

                return false;
            }
        });

        // Switches between voice and keyboard input on press and consumes the whole gesture.
        this.findViewById(R.id.torecord).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    faceRelativeLayout.switchVoiceOrInputMode(v);
                }

                return true;
            }
        });

        // For example, a blank subject and a group name "Team|||x" give the title "Team"; without
        // the separator the whole name is used.
        if (chatGroupBean.getSubject() != null && chatGroupBean.getSubject().trim().length() > 0) {
            titleView.setText(chatGroupBean.getSubject());
        }
        else {
            titleView.setText(StringUtils.substringBefore(chatGroupBean.getGroupName(), "|||"));
        }
        // Content is trimmed first, so input of only spaces counts as empty, clears the field and
        // shows a toast instead of sending.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString().trim();
                if (!content.equals("")) {
                    send(content);
                }
                else {
                    contentEditText.setText("");
                    Toast.makeText(WeChatGroupActivity.this, R.string.content_is_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        if (cameraTool == null) {
            cameraTool = CameraTool.getInstance(this);
        }
        cameraTool.setCrop(false, 320, 320);

        // These four buttons and the top-right button share onClickListener, which dispatches on
        // view id.
        this.findViewById(R.id.take_photo).setOnClickListener(this.onClickListener);
        this.findViewById(R.id.album).setOnClickListener(this.onClickListener);
        this.findViewById(R.id.map_position).setOnClickListener(this.onClickListener);
        this.findViewById(R.id.pen_paint).setOnClickListener(this.onClickListener);

    }

    /**
     * Releases in this order: the playing voice note, pending handler work, the recorder, the
     * encoder, the open-chat marker and the receiver, then the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        // Drops the delayed forward send, pending refresh messages and queued voice animation
        // frames.
        mHandler.removeCallbacksAndMessages(null);
        mRecorder.release();
        MP3Encoder.getInstance().destroyEncoder();

        EMobileApplication.mApplication.setChatToLoginId("");
        unregisterReceiver(intentReceiver);
        super.onDestroy();
    }

    /**
     * Creates an empty .raw file, named with a random UUID, under the app's chat/send/audio folder
     * on external storage, making the folder if needed. Capture starts only if none is running.
     * Without a storage path it only shows a toast.
     */
    private void record() {
        String recordPath = getSDPath();
        Log.i(TAG, "recordPath---->" + (recordPath == null));
        if (recordPath != null) {
            File dir = new File(recordPath + "/Android/data/com.calvivik.view/chat/send/audio/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            currentRecordPath = dir.getAbsolutePath() + "/" + UUID.randomUUID() + ".raw";

            File file = new File(currentRecordPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, file.getPath());
            if (!mIsRecording) {
                startRecorder();
            }
        }
        else {
            DisplayToast("No SDCard!");
        }
    }

    /**
     * The flag is set before the write task starts because the task's loop ends as soon as it
     * reads false. The overlay is shown here and hidden by stopRecorder.
     */
    public void startRecorder() {
        try {
            mIsRecording = true;
            recordLin.setVisibility(View.VISIBLE);
            mRecorder.startRecording();

            startBufferedWrite(new File(currentRecordPath));

            Log.d(TAG, "af mRecorder.prepare()");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Background loop that writes each block read from the recorder to the file as 16-bit values
     * through DataOutputStream and reports each block's root-mean-square level. The stream is
     * flushed and closed in finally, whether the loop ends normally or through an IOException.
     */
    private void startBufferedWrite(final File file) {
        mWriteTask = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (mIsRecording) {
                        // The sum of squares is reset for each block, so every report reflects
                        // only the latest read.
                        double sum = 0;
                        int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < readSize; i++) {
                            output.writeShort(mBuffer[i]);
                            sum += mBuffer[i] * mBuffer[i];
                        }
                        // A read that returns zero or a negative code writes nothing and skips the
                        // report, which also avoids dividing by zero.
                        if (readSize > 0) {
                            // Mean of the squares, and its square root is published. A block whose
                            // samples are all 200 or -200 gives 40000 here and reports a level of
                            // 200.
                            double amplitude = sum / readSize;
                            publishProgress((int) Math.sqrt(amplitude));
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (output != null) {
                        try {
                            output.flush();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        finally {
                            try {
                                output.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Maps the level to eight icons using the thresholds 100, 300, 600, 900, 1200,
                // 1500 and 1800. The level 200 from the example above shows volume_2.
                if (progress[0] <= 100) {
                    recordMic.setImageResource(R.drawable.volume_1);
                }
                else if (progress[0] <= 300) {
                    recordMic.setImageResource(R.drawable.volume_2);
                }
                else if (progress[0] <= 600) {
                    recordMic.setImageResource(R.drawable.volume_3);
                }
                else if (progress[0] <= 900) {
                    recordMic.setImageResource(R.drawable.volume_4);
                }
                else if (progress[0] <= 1200) {
                    recordMic.setImageResource(R.drawable.volume_5);
                }
                else if (progress[0] <= 1500) {
                    recordMic.setImageResource(R.drawable.volume_6);
                }
                else if (progress[0] <= 1800) {
                    recordMic.setImageResource(R.drawable.volume_7);
                }
                else {
                    recordMic.setImageResource(R.drawable.volume_8);
                }

                super.onProgressUpdate(progress);
            }
        }.execute();
    }

    /**
     * Always hides the overlay. Only when a capture is running does it clear the flag, stop the
     * recorder, block on mWriteTask.get() until the file is flushed and closed, and then encode
     * it. Waiting on the task is what makes the raw file complete before encodeFile reads it.
     * Exceptions are logged.
     */
    public void stopRecorder() {
        try {
            Log.d(TAG, "Stop recording ...");
            recordLin.setVisibility(View.GONE);
            if (mIsRecording) {
                mIsRecording = false;
                mRecorder.stop();
                mWriteTask.get();
                // Swaps the extension after the last dot, so /a/b/abc.raw becomes /a/b/abc.mp3.
                String outPath = currentRecordPath.substring(0, currentRecordPath.lastIndexOf(".")) + ".mp3";
                int resultCode = MP3Encoder.getInstance().encodeFile(currentRecordPath, outPath);
                // Only a result of 0 deletes the raw file and points currentRecordPath at the MP3.
                // Any other result leaves the raw path in place, and that path is what sendVoice
                // then receives.
                if (resultCode == 0) {
                    File raw = new File(currentRecordPath);
                    if (raw.isFile() && raw.exists()) {
                        raw.delete();// 删除raw文件
                    }
                    currentRecordPath = outPath; // 定位到mp3录音路径
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates one voice bubble while it plays. Incoming bubbles cycle the accept images and
     * outgoing ones the sound images. The frame index playVU is an activity field, so it is shared
     * by whichever bubble is animating.
     */
    class VoiceRunnable implements Runnable {
        final ImageView view;
        final boolean isComeMsg;
        /**
         * Set by the first updatePlayerVUM call. run() passes it back in, so every later frame
         * re-posts the same runnable, which removeRun can then cancel.
         */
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
                }
                else if (playVU == 1) {
                    view.setImageResource(R.drawable.chat_accept1);
                }
                else if (playVU == 2) {
                    view.setImageResource(R.drawable.chat_accept2);
                }
            }
            else {
                if (playVU == 0) {
                    view.setImageResource(R.drawable.chat_sound0);
                }
                else if (playVU == 1) {
                    view.setImageResource(R.drawable.chat_sound1);
                }
                else if (playVU == 2) {
                    view.setImageResource(R.drawable.chat_sound2);
                }
            }
            // Frames wrap 0, 1, 2, 0; a value of 3 is never shown while the animation runs.
            playVU++;
            if (playVU > 2)
                playVU = 0;
            // Re-posting after each frame keeps the cycle going every 500 ms until removeRun
            // removes it.
            mHandler.postDelayed(voiceRun, 500); // 每隔500毫秒更新一次界面(音量从高到低变化时间)
        }

        /**
         * Cancels any pending frame on mHandler and leaves the bubble showing its resting image
         * (index 3).
         */
        public void removeRun(VoiceRunnable voiceRun) {
            mHandler.removeCallbacks(voiceRun);
            if (isComeMsg) {
                view.setImageResource(R.drawable.chat_accept3);
            }
            else {
                view.setImageResource(R.drawable.chat_sound3);
            }
        }
    }

    // 向数据库里加入一条消息
    private void addMsgToDataBase(Map<String, String> msgMap) {
        SQLTransaction.getInstance().insert("MessageRecord", msgMap);
    }

    /**
     * Current animation frame, always 0, 1 or 2 between updates.
     */
    private int playVU = 0;
    private final String TAG = "WeChatActivity";

    /**
     * 发送语音消息
     */
    @Override
    public void sendVoice(String resID) {
        // Record for a voice note: content_type "2", with content holding the local file path that
        // the list plays from. create_type "1" marks it as sent by this user, which selects the
        // outgoing layout.
        Map<String, String> messageMap = new HashMap<String, String>();
        messageMap.put("uuid", StringUtil.getUid());
        messageMap.put("create_date", StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        messageMap.put("content_type", "2");
        messageMap.put("content", resID);
        messageMap.put("contact_id", contactLoginId);
        messageMap.put("receive_login_id", Constants.lowerUser());
        messageMap.put("create_type", "1");
        messageMap.put("from_login_id", Constants.lowerUser());
        // Requires the current user's entry in membersMap; its Name and HeaderURL are copied onto
        // the record for display.
        Map<String, String> user = membersMap.get(Constants.lowerUser());
        messageMap.put("Name", user.get("Name"));
        messageMap.put("HeaderURL", user.get("HeaderURL"));

        // The recent-contact entry is updated before sending, so it changes even when the send
        // fails.
        SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId, "1", "[语音]", true, user.get("Name"),
                messageMap.get("create_date"), Constants.lowerUser());

        // Name after the last slash, so a path ending in /audio/abc.mp3 gives abc.mp3. Both
        // outgoing messages refer to this name.
        String resName = resID.substring(resID.lastIndexOf("/") + 1);

        try {
            // 直接发送音频
            String voiceContent = "<voice filename=\"" + resName + "\">" + StringUtil.encodeBase64FileToString(resID) + "</voice>";
            getMultiUserChat().sendMessage(voiceContent);

            String chattingContent = TEXT_FLOW;
            chattingContent = chattingContent + "<p><voice source=\"" + resName + "\"/> </p></TextFlow>";
            getMultiUserChat().sendMessage(chattingContent);

            messageMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            messageMap.put("send_status", "1");
        }

        // Stored and appended in every case; a failed record then shows the resend icon in its
        // row.
        SQLTransaction.getInstance().insert("MessageRecord", messageMap);

        this.dataList.add(messageMap);
        this.chatAdapter.notifyDataSetChanged();
        this.chatListView.setSelection(dataList.size() - 1);
    }

    /**
     * Opening tag shared by text, image and voice messages. Callers append their body and then the
     * closing </TextFlow>.
     */
    private static final String TEXT_FLOW = "<TextFlow color=\"#000000\" fontFamily=\"Microsoft YaHei\" fontSize=\"14\" fontStyle=\"normal\" fontWeight=\"normal\" textDecoration=\"none\" whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\">";

    /**
     * Sends a text message. The stored Name comes from Constants.contactItem.lastname, while the
     * recent-contact entry uses the member map's Name. The record is built inside the try, so an
     * exception while building it also ends as send_status "1". The input box is cleared whether
     * or not the send worked.
     */
    @Override
    public void send(String content) {
        Map<String, String> messageMap = new HashMap<String, String>();
        try {
            messageMap.put("uuid", StringUtil.getUid());
            messageMap.put("create_date", StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
            messageMap.put("content_type", "0");
            messageMap.put("content", content);
            messageMap.put("contact_id", contactLoginId);
            messageMap.put("receive_login_id", Constants.lowerUser());
            messageMap.put("create_type", "1");
            messageMap.put("from_login_id", Constants.lowerUser());
            Map<String, String> user = membersMap.get(Constants.lowerUser());
            messageMap.put("Name", Constants.contactItem.lastname);
            messageMap.put("HeaderURL", user.get("HeaderURL"));

            // The recent-contact summary uses the text as converted by getExpressionToString
            // rather than the raw content.
            StringBuffer stringBuffer = FaceConversionUtil.getInstace().getExpressionToString(content);
            SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId, "1", stringBuffer.toString(), true,
                    user.get("Name"), messageMap.get("create_date"), Constants.lowerUser());

            String messageEntity = "";
            messageEntity += TEXT_FLOW;
            messageEntity += "<span>";
            // HTML-encoded before being placed in the span, so text such as a<b travels as a&lt;b.
            messageEntity += TextUtils.htmlEncode(content);
            messageEntity += "</span></TextFlow>";

            getMultiUserChat().sendMessage(messageEntity);

            messageMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            messageMap.put("send_status", "1");
        }

        this.contentEditText.setText("");
        addMsgToDataBase(messageMap);
        this.dataList.add(messageMap);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a position. content holds the address shown in the row, and content_big_img holds the
     * "lat,lon" string that the map row later splits on the comma. The address and coordinates go
     * into the Map element unchanged, without encoding.
     */
    @Override
    public void sendPosition(String address, String latlon) {
        Map<String, String> messageMap = new HashMap<String, String>();
        try {
            messageMap.put("uuid", StringUtil.getUid());
            messageMap.put("create_date", StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
            messageMap.put("content_type", "3");
            messageMap.put("content", address);
            messageMap.put("content_big_img", latlon);
            messageMap.put("contact_id", contactLoginId);
            messageMap.put("receive_login_id", Constants.lowerUser());
            messageMap.put("create_type", "1");
            messageMap.put("from_login_id", Constants.lowerUser());
            Map<String, String> user = membersMap.get(Constants.lowerUser());
            messageMap.put("Name", user.get("Name"));
            messageMap.put("HeaderURL", user.get("HeaderURL"));

            SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId, "1", "[位置]", true, user.get("Name"),
                    messageMap.get("create_date"), Constants.lowerUser());

            String content = "";
            content += "<Map>";
            content += "<address>";
            content += address;
            content += "</address>";
            content += "<latLon>";
            content += latlon;
            content += "</latLon>";
            content += "</Map>";

            getMultiUserChat().sendMessage(content);

            messageMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            messageMap.put("send_status", "1");
        }

        this.contentEditText.setText("");
        addMsgToDataBase(messageMap);
        this.dataList.add(messageMap);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * Shares a document. content holds the name shown in the row, and content_big_img holds the id
     * that DocumentOnclikListener passes on as documentid. Unlike send and sendPosition, it leaves
     * the input box as it is.
     */
    @Override
    public void shareDoc(String docName, String docId) {
        Map<String, String> messageMap = new HashMap<String, String>();
        try {
            messageMap.put("uuid", StringUtil.getUid());
            messageMap.put("create_date", StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
            messageMap.put("content_type", "4");
            messageMap.put("content", docName);
            messageMap.put("content_big_img", docId);
            messageMap.put("contact_id", contactLoginId);
            messageMap.put("receive_login_id", Constants.lowerUser());
            messageMap.put("create_type", "1");
            messageMap.put("from_login_id", Constants.lowerUser());
            Map<String, String> user = membersMap.get(Constants.lowerUser());
            messageMap.put("Name", user.get("Name"));
            messageMap.put("HeaderURL", user.get("HeaderURL"));

            SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId, "1", "[文档]", true, user.get("Name"),
                    messageMap.get("create_date"), Constants.lowerUser());

            String content = "";
            content += "<Doc>";
            content += "<docName>";
            content += docName;
            content += "</docName>";
            content += "<docId>";
            content += docId;
            content += "</docId>";
            content += "</Doc>";

            getMultiUserChat().sendMessage(content);

            messageMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            messageMap.put("send_status", "1");
        }

        addMsgToDataBase(messageMap);
        this.dataList.add(messageMap);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * Renders dataList directly, so callers change dataList and then call notifyDataSetChanged.
     * There are two view types: rows with create_type "0" use the incoming layout and every other
     * row uses the outgoing layout. Every send method in this class sets "1".
     */
    private class ChatAdapter extends BaseAdapter {
        /**
         * Animation of the bubble that is playing now. It is replaced on each play and also read
         * by the record button, which stops it.
         */
        private VoiceRunnable voiceRunnable;
        private final int TYPE_FROM = 0;
        private final int TYPE_TO = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if ("0".endsWith(dataList.get(position).get("create_type"))) {
                return TYPE_FROM;
            }
            return TYPE_TO;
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

        private class ChatHolder {
            public ImageView headPic;
            public ImageView contentPic;
            public LinearLayout picLayout;
            public TextView contentText;
            public ImageView contentVoice;
            public ImageView sendFailed;
            public ProgressBar sendProgrBar;
            public TextView createDate;
            public LinearLayout voiceLayout;
            public TextView leftPlayTime;
            public TextView rightPlayTime;
            public TextView personName;
            public View mapView;
            public TextView locationInfo;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChatHolder hold;

            // A new row inflates the layout for its type and caches its views in a ChatHolder tag;
            // a recycled row reuses that tag. Because the adapter reports two view types, a
            // recycled row always has the layout of its own type. Only the outgoing layout has the
            // progress bar and the failed icon.
            if (convertView == null) {
                hold = new ChatHolder();
                int type = getItemViewType(position);
                switch (type) {
                case TYPE_FROM:
                    convertView = mInflater.inflate(R.layout.chat_from_item_xmpp, null);

                    hold.headPic = (ImageView) convertView.findViewById(R.id.chat_from_image);
                    hold.picLayout = (LinearLayout) convertView.findViewById(R.id.pic_layout);
                    hold.contentPic = (ImageView) convertView.findViewById(R.id.content_pic);
                    hold.contentVoice = (ImageView) convertView.findViewById(R.id.content_voice);
                    hold.contentText = (TextView) convertView.findViewById(R.id.content_text);
                    hold.createDate = (TextView) convertView.findViewById(R.id.tv_time);
                    hold.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
                    hold.leftPlayTime = (TextView) convertView.findViewById(R.id.left_play_time);
                    hold.rightPlayTime = (TextView) convertView.findViewById(R.id.right_play_time);
                    hold.personName = (TextView) convertView.findViewById(R.id.person_name);
                    hold.mapView = convertView.findViewById(R.id.chat_position);
                    hold.locationInfo = (TextView) convertView.findViewById(R.id.chatting_location_info);
                    break;
                case TYPE_TO:
                    convertView = mInflater.inflate(R.layout.chat_to_item_xmpp, null);

                    hold.headPic = (ImageView) convertView.findViewById(R.id.chat_to_image);
                    hold.picLayout = (LinearLayout) convertView.findViewById(R.id.pic_layout);
                    hold.contentPic = (ImageView) convertView.findViewById(R.id.content_pic);
                    hold.contentVoice = (ImageView) convertView.findViewById(R.id.content_voice);
                    hold.contentText = (TextView) convertView.findViewById(R.id.content_text);
                    hold.sendFailed = (ImageView) convertView.findViewById(R.id.chat_item_send_failed);
                    hold.sendProgrBar = (ProgressBar) convertView.findViewById(R.id.chat_item_send_prg);
                    hold.createDate = (TextView) convertView.findViewById(R.id.tv_time);
                    hold.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
                    hold.leftPlayTime = (TextView) convertView.findViewById(R.id.left_play_time);
                    hold.rightPlayTime = (TextView) convertView.findViewById(R.id.right_play_time);
                    hold.personName = (TextView) convertView.findViewById(R.id.person_name);
                    hold.mapView = convertView.findViewById(R.id.chat_position);
                    hold.locationInfo = (TextView) convertView.findViewById(R.id.chatting_location_info);
                    break;
                default:
                    break;
                }

                convertView.setTag(hold);
            }
            else {
                hold = (ChatHolder) convertView.getTag();
            }

            // The first row always shows its time. Later rows show it only when
            // StringUtil.compareTime, given this row's and the previous row's create_date and
            // BETTWEEN_TIME, returns true.
            if (position > 0) {
                if (StringUtil.compareTime(dataList.get(position).get("create_date"), dataList.get(position - 1).get("create_date"),
                        BETTWEEN_TIME)) {
                    hold.createDate.setVisibility(View.VISIBLE);
                    hold.createDate.setText(dataList.get(position).get("create_date"));
                }
                else {
                    hold.createDate.setVisibility(View.GONE);
                }
            }
            else {
                hold.createDate.setVisibility(View.VISIBLE);
                hold.createDate.setText(dataList.get(position).get("create_date"));
            }
            // Listeners are set again on every bind because a recycled row still carries listeners
            // for its previous position.
            hold.headPic.setOnClickListener(new ContactOnclickListener(position));
            String headPath = dataList.get(position).get("HeaderURL");
            if (!StringUtils.isBlank(headPath)) {
                // The thumbnail address is the server address with "client" replaced by
                // "downloadpic", followed by the stored path as url and thumbnail=1. A blank path
                // shows the placeholder instead.
                String thumbnailUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + headPath + "&thumbnail=1";
                ImageLoader.getInstance(WeChatGroupActivity.this).DisplayImage(thumbnailUrl, hold.headPic, false);
            }
            else {
                hold.headPic.setImageResource(R.drawable.widget_dface_loading);
            }

            // Only outgoing rows have these widgets. is_show_progress "1" shows the bar and
            // send_status "1" shows the failed icon, whose tag stores the position that the resend
            // listener reads.
            if (getItemViewType(position) == TYPE_TO) {
                hold.sendProgrBar.setVisibility(("1".equals(dataList.get(position).get("is_show_progress"))) ? View.VISIBLE : View.GONE);
                // 没显示无法点击
                hold.sendFailed.setVisibility(("1".equals(dataList.get(position).get("send_status"))) ? View.VISIBLE : View.GONE);
                hold.sendFailed.setTag(position);
                hold.sendFailed.setOnClickListener(new SendFailedOnclickListener());
            }

            hold.personName.setText(dataList.get(position).get("Name"));
            // content_type is parsed as an int. Each case shows its own widget group and hides the
            // other three, which recycled rows rely on.
            switch (Integer.parseInt(dataList.get(position).get("content_type"))) {
            case 0:// 文本
                if (getItemViewType(position) == TYPE_FROM) {
                    hold.contentText.setTextColor(Color.BLACK);
                }
                else {
                    hold.contentText.setTextColor(Color.WHITE);
                }
                // Web URLs are linked first, then each URLSpan is swapped for a MyURLSpan over the
                // same range, so tapping a link opens the in-app web view instead of the default
                // handler.
                hold.contentText.setAutoLinkMask(Linkify.WEB_URLS);
                final String contentString = dataList.get(position).get("content").toString();
                hold.contentText.setText(FaceConversionUtil.getInstace().getExpressionString(WeChatGroupActivity.this, contentString));
                {
                    CharSequence text = hold.contentText.getText();
                    SpannableStringBuilder textStyleBuilder = SpannableStringBuilder.valueOf(text);

                    URLSpan[] urlSpans = textStyleBuilder.getSpans(0, text.length(), URLSpan.class);
                    if (urlSpans != null && urlSpans.length > 0) {
                        for (URLSpan urlSpan : urlSpans) {
                            int start = textStyleBuilder.getSpanStart(urlSpan);
                            int end = textStyleBuilder.getSpanEnd(urlSpan);

                            textStyleBuilder.removeSpan(urlSpan);
                            textStyleBuilder.setSpan(new MyURLSpan(WeChatGroupActivity.this, urlSpan.getURL().toString()), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    hold.contentText.setText(textStyleBuilder);
                }
                hold.contentText.setOnTouchListener(new View.OnTouchListener() {
                    // Counts presses only, not releases. The counters belong to this listener,
                    // which is created anew for each bind.
                    int count = 0; // 记录一次双击事件的次数
                    int firClick = 0; // 记录第一次点击的时间
                    int secClick = 0; // 记录第二次点击的时间

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            count++;
                            if (count == 1) {
                                firClick = (int) System.currentTimeMillis();
                            }
                            else if (count == 2) {
                                secClick = (int) System.currentTimeMillis();
                                // Two presses within 1000 ms open the full text. The counters
                                // reset after every second press, so a slow pair simply starts
                                // over on the third press.
                                if (secClick - firClick < 1000) {// 双击事件
                                    WeChatGroupActivity.this.showLargeContent(contentString);
                                }

                                count = 0;
                                firClick = 0;
                                secClick = 0;
                            }

                        }

                        // Returning false lets the long-click listener and link spans still
                        // receive the touch.
                        return false;
                    }
                });
                hold.contentText.setOnLongClickListener(new ContentLongClickListener(position));

                hold.contentText.setVisibility(View.VISIBLE);
                hold.picLayout.setVisibility(View.GONE);
                hold.mapView.setVisibility(View.GONE);
                hold.voiceLayout.setVisibility(View.GONE);
                break;
            case 1:// 图片
                hold.contentPic.setImageResource(R.drawable.sms_default);
                String filePath = dataList.get(position).get("content").toString();
                // The default image is set first and then replaced by a thumbnail built from the
                // stored file path and screenInfo.
                hold.contentPic.setImageDrawable(ImageUtils.getThumbNailDrawable(screenInfo, filePath));
                hold.contentPic.setOnClickListener(new ShowLargePicListener(position));
                hold.contentPic.setOnLongClickListener(new ContentLongClickListener(position));

                hold.picLayout.setVisibility(View.VISIBLE);
                hold.mapView.setVisibility(View.GONE);
                hold.voiceLayout.setVisibility(View.GONE);
                hold.contentText.setVisibility(View.GONE);
                break;
            case 2:// 录音
                String voicePath = dataList.get(position).get("content");
                // 设置点击播放监听
                hold.contentVoice.setTag(voicePath);
                // The play time sets both the label and the bubble's padding. A value of 23 gives
                // Math.round(2.3 + 0.5) = 3, shown as 3', and a padding of 23 px on one side.
                int length = CommonUtil.Mp3PlayTime(WeChatGroupActivity.this, voicePath);
                int VULength = Math.round(length / 10f + 0.5f);
                // Incoming bubbles pad on the right and show the time on the right; outgoing ones
                // do the mirror image.
                if (getItemViewType(position) == TYPE_FROM) {
                    hold.leftPlayTime.setText("");
                    hold.rightPlayTime.setText(VULength + "'");
                    hold.contentVoice.setPadding(0, 0, length, 0);
                    hold.contentVoice.setImageResource(R.drawable.chat_accept3);
                    hold.contentVoice.setOnClickListener(new VoiceOnclickListener(true));
                }
                else {
                    hold.leftPlayTime.setText(VULength + "'");
                    hold.rightPlayTime.setText("");
                    hold.contentVoice.setPadding(length, 0, 0, 0);
                    hold.contentVoice.setImageResource(R.drawable.chat_sound3);
                    hold.contentVoice.setOnClickListener(new VoiceOnclickListener(false));
                }
                hold.contentVoice.setOnLongClickListener(new ContentLongClickListener(position));

                hold.voiceLayout.setVisibility(View.VISIBLE);
                hold.contentText.setVisibility(View.GONE);
                hold.mapView.setVisibility(View.GONE);
                hold.picLayout.setVisibility(View.GONE);
                break;
            case 3:// 位置
                hold.locationInfo.setText(dataList.get(position).get("content"));
                hold.mapView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String latlon = dataList.get(position).get("content_big_img");
                        String[] split = latlon.split(",");
                        if (split != null && split.length == 2) {
                            Intent mapIntent = new Intent(WeChatGroupActivity.this, PickOrShowMapActvity.class);
                            mapIntent.putExtra("lat", NumberUtils.toDouble(split[0]));
                            mapIntent.putExtra("lon", NumberUtils.toDouble(split[1]));
                            mapIntent.putExtra("addr", dataList.get(position).get("content"));

                            startActivity(mapIntent);
                        }
                    }
                });
                hold.mapView.setOnLongClickListener(new ContentLongClickListener(position));

                hold.mapView.setVisibility(View.VISIBLE);
                hold.contentText.setVisibility(View.GONE);
                hold.picLayout.setVisibility(View.GONE);
                hold.voiceLayout.setVisibility(View.GONE);
                break;
            case 4:// 文档
                if (getItemViewType(position) == TYPE_FROM) {
                    hold.contentText.setTextColor(Color.BLACK);
                }
                else {
                    hold.contentText.setTextColor(Color.WHITE);
                }
                // The document name is wrapped in <u> and passed through Html.fromHtml so it shows
                // underlined after a fixed label.
                String doc = "分享:" + "<u>" + dataList.get(position).get("content") + "</u>";
                hold.contentText.setText(Html.fromHtml(doc));
                hold.contentText.setOnClickListener(new DocumentOnclikListener(position));

                hold.contentText.setVisibility(View.VISIBLE);
                hold.picLayout.setVisibility(View.GONE);
                hold.mapView.setVisibility(View.GONE);
                hold.voiceLayout.setVisibility(View.GONE);
                break;
            }
            return convertView;
        }

        /**
         * Plays a voice note from the path in the clicked view's tag, replacing any playback and
         * animation already running.
         */
        private class VoiceOnclickListener implements View.OnClickListener {
            boolean isComeMsg;

            public VoiceOnclickListener(boolean isComeMsg) {
                this.isComeMsg = isComeMsg;
            }

            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                if (path == null) {
                    return;
                }

                // The previous bubble is reset before its runnable is replaced; otherwise its
                // queued frames would keep running with no handle left to cancel them.
                if (voiceRunnable != null) {
                    voiceRunnable.removeRun(voiceRunnable);// 清除其它的runnable
                }

                voiceRunnable = new VoiceRunnable((ImageView) v, isComeMsg);
                Uri uri = Uri.parse(path);

                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                    player = null;
                }

                if (uri != null) {
                    // MediaPlayer.create returns null when the file cannot be prepared; start()
                    // then throws inside the try, and the playing_exception toast is shown.
                    player = MediaPlayer.create(WeChatGroupActivity.this, uri);
                    try {
                        player.start();
                        voiceRunnable.updatePlayerVUM(voiceRunnable);

                        // Reaching the end of the file resets this bubble to its resting image.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                voiceRunnable.removeRun(voiceRunnable);
                            }
                        });

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WeChatGroupActivity.this, getString(R.string.playing_exception), Toast.LENGTH_LONG).show();

                    }
                }
            }

        }

        /**
         * 重发失败消息
         */
        private class SendFailedOnclickListener implements View.OnClickListener {
            /**
             * Picks the resend method by content_type, "0" to "4". Any other value does nothing.
             */
            @Override
            public void onClick(View v) {
                Map<String, String> dataMap = dataList.get((Integer) v.getTag());

                if ("0".equals(dataMap.get("content_type"))) {
                    // 文本
                    reSendText(dataMap);
                }
                else if ("1".equals(dataMap.get("content_type"))) {
                    // 图片
                    reSendPic(dataMap);
                }
                else if ("2".equals(dataMap.get("content_type"))) {
                    // 录音
                    reSendVoice(dataMap);
                }
                else if ("3".equals(dataMap.get("content_type"))) {
                    // 位置
                    reSendPosition(dataMap);
                }
                else if ("4".equals(dataMap.get("content_type"))) {
                    // 文档
                    reShareDoc(dataMap);
                }
            }
        }

        /**
         * The position is fixed when the row is bound; the click passes the row's image path and
         * create_type "1" to DailogActivity.
         */
        private class ShowLargePicListener implements View.OnClickListener {
            int num = 0;

            public ShowLargePicListener(int num) {
                this.num = num;
            }

            @Override
            public void onClick(View v) {
                Map<String, String> dataMap = dataList.get(num);
                Intent intent = new Intent();
                intent.putExtra("content", dataMap.get("content"));
                intent.putExtra("create_type", "1");
                intent.setClass(WeChatGroupActivity.this, DailogActivity.class);
                startActivity(intent);
            }
        }

        /**
         * 文档点击事件
         * 
         */
        private class DocumentOnclikListener implements View.OnClickListener {
            int num = 0;

            public DocumentOnclikListener(int num) {
                this.num = num;
            }

            @Override
            public void onClick(View v) {
                Map<String, String> dataMap = dataList.get(num);
                Intent intent = new Intent();
                intent.setClass(WeChatGroupActivity.this, DocDetailActivity.class);
                intent.putExtra("documentid", dataMap.get("content_big_img"));
                startActivity(intent);
            }
        }

        /**
         * 点击联系人头像，跳转到联系人详情页面
         * 
         */
        private class ContactOnclickListener implements View.OnClickListener {
            /**
             * Opens the member's detail page with the row's Name as title and its ID field as
             * userId.
             */
            int num = 0;

            public ContactOnclickListener(int num) {
                this.num = num;
            }

            @Override
            public void onClick(View v) {
                Map<String, String> dataMap = dataList.get(num);
                Intent intent = new Intent();
                intent.setClass(WeChatGroupActivity.this, WorkCenterMainUserInfo.class);
                intent.putExtra("title", dataMap.get("Name"));
                intent.putExtra("userId", dataMap.get("ID"));
                startActivity(intent);
            }
        }
    }

    /**
     * Resend pattern shared by all five resend methods. Each marks the row as in progress and not
     * failed, refreshes the list, sends again over the room, sets the final status and hides the
     * bar. It updates the stored status only on success and posts MESSAGE_WHAT_THUMBILE so the
     * handler refreshes the list. The sending runs on the calling thread.
     */
    private void reSendPic(final Map<String, String> dataMap) {
        dataMap.put("is_show_progress", "1");
        dataMap.put("send_status", "0");
        this.chatAdapter.notifyDataSetChanged();

        final String path = dataMap.get("content");
        // Same naming rule as sendImage: the part after the last slash of the stored path.
        String resName = path.substring(path.lastIndexOf("/") + 1);
        try {
            // 直接发送图片
            String instantMessage = "<img filename='" + resName + "'>" + StringUtil.encodeBase64FileToString(path) + "</img>";
            getMultiUserChat().sendMessage(instantMessage);

            String chattingContent = TEXT_FLOW;
            chattingContent += "<p><img source=\"" + resName + "\"/></p> </TextFlow>";
            getMultiUserChat().sendMessage(chattingContent);

            dataMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            dataMap.put("send_status", "1");
        }

        dataMap.put("is_show_progress", "0");

        // On failure the stored row keeps its earlier status, and only the in-memory map is marked
        // "1".
        if ("0".equals(dataMap.get("send_status"))) {
            SQLTransaction.getInstance().updateContent("MessageRecord", dataMap.get("uuid"), "0");
        }

        Message message = new Message();
        message.what = MESSAGE_WHAT_THUMBILE;
        mHandler.sendMessage(message);
    }

    /**
     * Sends the same two messages as sendVoice, rebuilt from the stored path in content.
     */
    private void reSendVoice(Map<String, String> dataMap) {
        dataMap.put("is_show_progress", "1");
        dataMap.put("send_status", "0");
        this.chatAdapter.notifyDataSetChanged();

        String resID = dataMap.get("content");
        String resName = resID.substring(resID.lastIndexOf("/") + 1);
        try {
            // 直接发送音频
            String voiceContent = "<voice filename=\"" + resName + "\">" + StringUtil.encodeBase64FileToString(resID) + "</voice>";
            getMultiUserChat().sendMessage(voiceContent);

            String chattingContent = TEXT_FLOW;
            chattingContent = chattingContent + "<p><voice source=\"" + resName + "\"/> </p></TextFlow>";
            getMultiUserChat().sendMessage(chattingContent);

            dataMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            dataMap.put("send_status", "1");
        }

        dataMap.put("is_show_progress", "0");

        if ("0".equals(dataMap.get("send_status"))) {
            SQLTransaction.getInstance().updateContent("MessageRecord", dataMap.get("uuid"), "0");
        }

        Message message = new Message();
        message.what = MESSAGE_WHAT_THUMBILE;
        mHandler.sendMessage(message);
    }

    /**
     * Rebuilds the TextFlow span from the stored raw text, encoding it again the same way as send.
     */
    private void reSendText(Map<String, String> dataMap) {
        dataMap.put("is_show_progress", "1");
        dataMap.put("send_status", "0");
        this.chatAdapter.notifyDataSetChanged();

        String content = TEXT_FLOW + "<span>" + TextUtils.htmlEncode(dataMap.get("content")) + "</span></TextFlow>";
        try {
            getMultiUserChat().sendMessage(content);

            dataMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            dataMap.put("send_status", "1");
        }

        dataMap.put("is_show_progress", "0");

        if ("0".equals(dataMap.get("send_status"))) {
            SQLTransaction.getInstance().updateContent("MessageRecord", dataMap.get("uuid"), "0");
        }

        Message message = new Message();
        message.what = MESSAGE_WHAT_THUMBILE;
        mHandler.sendMessage(message);
    }

    /**
     * Rebuilds the Map element from content and content_big_img.
     */
    public void reSendPosition(Map<String, String> dataMap) {
        dataMap.put("is_show_progress", "1");
        dataMap.put("send_status", "0");
        this.chatAdapter.notifyDataSetChanged();

        try {
            String content = "<Map><address>" + dataMap.get("content") + "</address><latLon>" + dataMap.get("content_big_img") + "</latLon></Map>";
            getMultiUserChat().sendMessage(content);

            dataMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            dataMap.put("send_status", "1");
        }

        dataMap.put("is_show_progress", "0");

        if ("0".equals(dataMap.get("send_status"))) {
            SQLTransaction.getInstance().updateContent("MessageRecord", dataMap.get("uuid"), "0");
        }

        Message message = new Message();
        message.what = MESSAGE_WHAT_THUMBILE;
        mHandler.sendMessage(message);
    }

    /**
     * Rebuilds the Doc element from content and content_big_img.
     */
    public void reShareDoc(Map<String, String> dataMap) {
        dataMap.put("is_show_progress", "1");
        dataMap.put("send_status", "0");
        this.chatAdapter.notifyDataSetChanged();

        try {
            String content = "<Doc><docName>" + dataMap.get("content") + "</docName><docId>" + dataMap.get("content_big_img") + "</docId></Doc>";
            getMultiUserChat().sendMessage(content);

            dataMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            dataMap.put("send_status", "1");
        }

        dataMap.put("is_show_progress", "0");

        if ("0".equals(dataMap.get("send_status"))) {
            SQLTransaction.getInstance().updateContent("MessageRecord", dataMap.get("uuid"), "0");
        }

        Message message = new Message();
        message.what = MESSAGE_WHAT_THUMBILE;
        mHandler.sendMessage(message);
    }

    /**
     * Handler code that only refreshes the list; posted by every resend method after it finishes.
     */
    private final int MESSAGE_WHAT_THUMBILE = 100; // 更新界面缩略图
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_WHAT_THUMBILE:
                WeChatGroupActivity.this.chatAdapter.notifyDataSetChanged();

                break;
            // Appends a batch of messages, scrolls to the end, and then stores each one in
            // MessageRecord.
            case 1001:
                List<Map<String, String>> lastMsgList = (List<Map<String, String>>) msg.obj;
                dataList.addAll(lastMsgList);
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(dataList.size() - 1);
                for (Iterator<Map<String, String>> iterator = lastMsgList.iterator(); iterator.hasNext();) {
                    Map<String, String> map = iterator.next();
                    SQLTransaction.getInstance().insert("MessageRecord", map);
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * 消息长按事件
     * 
     */
    private class ContentLongClickListener implements View.OnLongClickListener {
        int num = 0;

        public ContentLongClickListener(int num) {
            this.num = num;
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            longClickDialog(num);
            return true;
        }

    }

    /**
     * Looks only at ACTION_DOWN. A press on the send button passes straight through, keeping the
     * keyboard and bottom panel open. Otherwise a press outside the edit box closes the soft
     * keyboard and a press outside inputLayout hides the bottom panel. The event is always
     * dispatched afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (inRangeOfView(sendButton, event)) {
                return super.dispatchTouchEvent(event);
            }

            View v = getCurrentFocus();
            if (v != null && !inRangeOfView(contentEditText, event)) {
                CloseSoftInput(v);
            }

            if (!inRangeOfView(inputLayout, event)) {
                faceRelativeLayout.hideBottomLayout();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. For a
     * view at (0, 1000) that is 720 by 100, a rawY of 1100 is inside and 1101 is outside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * Pull-to-refresh reloads the whole list from the database with a count larger by five,
     * replacing dataList rather than adding to it.
     */
    private void setListRefresh() {
        chatListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // add refresh task
                new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

                    @Override
                    protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                        try {
                            // The background thread waits 3000 ms before querying.
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return SQLTransaction.getInstance().getContent(contactLoginId, dataList.size() + 5, Constants.lowerUser());
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Map<String, String>> result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            // A null result leaves the list untouched; onRefreshComplete runs in
                            // either case so the header is reset.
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

    // 以下是和Activity交互 相关代码 ------------------------------------------------

    private void longClickDialog(int pos) {
        // Builds the long-press menu: a copy entry only for text rows (content_type 0) and a
        // forward entry for every row. Each entry carries the row position as index.
        ArrayList<Hashtable<String, Object>> dailogDatas = new ArrayList<Hashtable<String, Object>>();

        if (Integer.parseInt(dataList.get(pos).get("content_type")) == 0) {
            Hashtable<String, Object> copyData = new Hashtable<String, Object>();
            copyData.put("text", getString(R.string.copy));
            copyData.put("image", R.drawable.copy_icon);
            copyData.put("index", pos);
            dailogDatas.add(copyData);
        }

        Hashtable<String, Object> copyData = new Hashtable<String, Object>();
        copyData.put("text", getString(R.string.forwarding));
        copyData.put("image", R.drawable.forward_icon);
        copyData.put("index", pos);
        dailogDatas.add(copyData);

        // The dialog is titled with the row's Name and reports the choice back through
        // onListItemSelected.
        FavoriteCharacterDialogFragment.show(this, dataList.get(pos).get("Name"), dailogDatas);
    }

    /**
     * Matches the chosen action against the copy label. Copy puts non-blank content on the
     * clipboard; any other action opens ForwardActivity with the row's type, content and
     * content_big_img.
     */
    @Override
    public void onListItemSelected(String action, int index) {
        Map<String, String> itemValue = dataList.get(index);
        if (getString(R.string.copy).equals(action)) {
            String copyStr = itemValue.get("content");
            if (!StringUtils.isBlank(copyStr)) {
                CopyOrPaste.copy(copyStr, this);
                Toast.makeText(this, getString(R.string.has_copy), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Intent intent = new Intent(this, ForwardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("content_type", itemValue.get("content_type"));
            bundle.putString("content", itemValue.get("content"));
            bundle.putString("content_big_img", itemValue.get("content_big_img"));

            intent.putExtra("forward", bundle);
            // Request 998 makes this screen close when forwarding returns RESULT_OK.
            startActivityForResult(intent, 998);
        }
    }

    /**
     * The input panel is hidden for every result, including cancelled ones. Only RESULT_OK results
     * are acted on, by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 隐藏容器
        faceRelativeLayout.hideInputLayout();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Handwriting: if strokes were recorded and the drawn image exists, it is copied under
            // a new UUID name into the chat/send/image folder and that copy is sent.
            case 100: // 手写板
                if (!HandSighManager.getInstance().isEmpty()) {
                    String toPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/image/handwriting.jpg";
                    File file = new File(toPath);
                    if (file.exists()) {
                        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/chat/send/image/" + StringUtil.getUUID()
                                + ".jpg";

                        FileUtils.copyFile(toPath, newPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/chat/send/image/");

                        sendImage(newPath);
                    }
                }
                break;
            // Map pick: the address and a "latitude,longitude" string are built from the result
            // and passed to sendPosition.
            case 999:// 地图选择
                String addr = data.getStringExtra("address");
                LatLonPoint llPoint = data.getParcelableExtra("latlon");
                sendPosition(addr, llPoint.getLatitude() + "," + llPoint.getLongitude());
                break;
            // Both camera and gallery requests are handed to cameraTool, which parses the result;
            // a non-empty cached path is sent as an image.
            case 1130:// 拍照
            case 1131:
                if (cameraTool != null) {
                    // 解析图片返回结果
                    cameraTool.onActivityResult(requestCode, resultCode, data);
                    String path = cameraTool.getCachePath();
                    if (StringUtil.isNotEmpty(path)) {
                        sendImage(path);
                    }
                }
                break;
            case 998://转发
                finish();
                break;
            // Group settings returned RESULT_OK, so this screen closes with the slide-out
            // animation.
            case 101://Xmpp群设置
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Record for an image: content_type "1", with content holding the local path used for the
     * thumbnail and the large view. It sends the file in an img element and then a TextFlow
     * paragraph that refers to the same file name, following the same status and storage rules as
     * sendVoice.
     */
    @Override
    public void sendImage(String path) {
        Map<String, String> messageMap = new HashMap<String, String>();
        messageMap.put("uuid", StringUtil.getUid());
        messageMap.put("create_date", StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        messageMap.put("content_type", "1");
        messageMap.put("content", path);
        messageMap.put("contact_id", contactLoginId);
        messageMap.put("create_type", "1");
        messageMap.put("receive_login_id", Constants.lowerUser());
        messageMap.put("from_login_id", Constants.lowerUser());
        Map<String, String> user = membersMap.get(Constants.lowerUser());
        messageMap.put("Name", user.get("Name"));
        messageMap.put("HeaderURL", user.get("HeaderURL"));

        SQLTransaction.getInstance().inserOrUpdateRecentContact(contactLoginId, "1", "[图片]", true, user.get("Name"), messageMap.get("create_date"),
                Constants.lowerUser());

        try {
            String resName = path.substring(path.lastIndexOf("/") + 1);
            // 直接发送图片
            String instantMessage = "<img filename='" + resName + "'>" + StringUtil.encodeBase64FileToString(path) + "</img>";
            getMultiUserChat().sendMessage(instantMessage);
            String chattingContent = TEXT_FLOW;
            chattingContent += "<p><img source=\"" + resName + "\"/></p> </TextFlow>";
            getMultiUserChat().sendMessage(chattingContent);

            messageMap.put("send_status", "0");
        }
        catch (Exception e) {
            e.printStackTrace();

            messageMap.put("send_status", "1");
        }

        SQLTransaction.getInstance().insert("MessageRecord", messageMap);

        dataList.add(messageMap);

        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(dataList.size() - 1);
    }

    /**
     * Link span that opens its URL in WebViewActivity when clicked.
     */
    private class MyURLSpan extends ClickableSpan {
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
     * Scrolls to the newest message whenever the input box gains focus.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                chatListView.setSelection(dataList.size() - 1);
            }
        }
    };

    /**
     * Each action is checked against this screen's group id before acting, except the unread
     * update, which depends on packType 3. A group id or roomID extra is required for the other
     * actions.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.calvivik.view.WeChatGroupActivity".equals(intent.getAction())) {
                if (intent.getStringExtra("groupId").equals(WeChatGroupActivity.this.chatGroupBean.getGroupId())) {
                    // For each incoming record, Name and HeaderURL are taken from membersMap or,
                    // when missing, from the person table by from_login_id. The lookup result is
                    // cached in membersMap for later records.
                    ArrayList<Map<String, String>> beans = (ArrayList<Map<String, String>>) intent.getSerializableExtra("data");

                    for (Map<String, String> bean : beans) {
                        Map<String, String> user = membersMap.get(bean.get("from_login_id"));
                        if (user == null) {
                            user = SQLTransaction.getInstance().queryPersonByLoginID(bean.get("from_login_id"));
                            membersMap.put(bean.get("from_login_id"), user);
                        }

                        bean.put("Name", user.get("Name"));
                        bean.put("HeaderURL", user.get("HeaderURL"));
                    }
                    // Broadcast records are only appended to the list here; this receiver does not
                    // store them.
                    dataList.addAll(beans);

                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(dataList.size() - 1);
                }
            }
            else if ("com.calvivik.view.WeXinMainActivity".equals(intent.getAction())) {
                // Refreshes the unread count on the back button using the same rule as onResume.
                if (intent.getIntExtra("packType", -1) == 3) {
                    String unreadSum = SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
                    if (!"0".equals(unreadSum)) {
                        returnBtn.setText(getString(R.string.return_back) + "(" + unreadSum + ")");
                    }
                    else {
                        returnBtn.setText(getString(R.string.return_back));
                    }
                }
            }
            else if ("com.calvivik.view.WeChatGroupActivity.finish".equals(intent.getAction())) {
                if (intent.getStringExtra("groupId").equals(WeChatGroupActivity.this.chatGroupBean.getGroupId())) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
            else if ("com.calvivik.view.subjectChange".equals(intent.getAction())) {
            	// A subject change updates both the bean, so settings receive it, and the title.
            	if (intent.getStringExtra("roomID").equals(chatGroupBean.getGroupId())) {
            		chatGroupBean.setSubject(intent.getStringExtra("subject"));
            		titleView.setText(intent.getStringExtra("subject"));
            	}
            }
            else if ("com.calvivik.view.WeChatGroupActivity.clearHistory".equals(intent.getAction())) {
            	if (intent.getStringExtra("roomID").equals(chatGroupBean.getGroupId())) {
            		// Clears only the in-memory list; the stored records are not touched here.
            		dataList.clear();
            		chatAdapter.notifyDataSetChanged();
            	}
            }
        }
    };

    /**
     * Starts the web view in a new task with the URL and plays the slide-in animation.
     */
    private void showWebViewUrl(String url) {
        Intent intent = new Intent(WeChatGroupActivity.this, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Shared click handler for the photo, album, handwriting, position and settings buttons, keyed
     * by view id. Request codes 100, 999 and 101 are the ones onActivityResult handles.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.take_photo:// 拍照
                cameraTool.takePicture();
                break;
            case R.id.album:// 相册
                cameraTool.getPictureFromGallery();
                break;
            case R.id.pen_paint:// 手写
                // The stroke store is emptied before handwriting starts, so the isEmpty check on
                // return sees only new strokes.
                HandSighManager.getInstance().removeAll();
                Intent handwriting = new Intent(WeChatGroupActivity.this, HandWritingActivity.class);
                WeChatGroupActivity.this.startActivityForResult(handwriting, 100);
                break;
            case R.id.map_position:// 位置
                Intent position = new Intent(WeChatGroupActivity.this, PickOrShowMapActvity.class);
                WeChatGroupActivity.this.startActivityForResult(position, 999);
                break;
            case R.id.btn_wechat_top_rightBtn:// 聊天设置
                Intent intent = new Intent(WeChatGroupActivity.this, ChatGroupSettingActivity.class);
                // Passes the bean under "room" and waits with request 101, so a RESULT_OK from
                // settings closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("room", chatGroupBean);
                WeChatGroupActivity.this.startActivityForResult(intent, 101);
                break;
            default:
                break;
            }

        }
    };
}
