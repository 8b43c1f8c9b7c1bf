/*
 * Runs a voice assistant screen: a tap on the round button starts the speech understander, whose
 * JSON result goes through doJsonParaser into doAction, which places a phone call, drafts an SMS,
 * opens a RongIM chat, opens the schedule editor or starts a workflow. Replies appear as list
 * bubbles, and most are also spoken by the synthesizer. The action field holds the dialogue state
 * between turns. When a name matches several people, or a detail is missing, the code speaks a
 * numbered prompt and sets action. When that speech ends it restarts listening, and the next
 * result is read by action, indexing into persons or flowList. A timer and the volume callbacks
 * animate a ClipDrawable as a microphone level meter.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.adapter.SpeechAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.listener.MySynthesizerListener;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.UnderstanderResult;
import com.slideexpandable.library.ActionSlideExpandableListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别页面
 */
public class VoiceRecognizeActivity extends BaseActivity implements
		View.OnClickListener {

	private View frame_loading;
	private ImageView voiceInputLoading;// 动画设置
	private Animation voiceLoadAnimation;
	private SpeechUnderstander mSpeechUnderstander;
	private ImageView voiceBtn;
	/**
	 * Holds the return code of the latest startUnderstanding call.
	 */
	private int ret = 0;
	private ActionSlideExpandableListView listView;

	/**
	 * Chat text kept while the user picks one of several matching people (action 3), so it can
	 * still be sent after the pick.
	 */
	private String contentTemp;
	
	private SpeechAdapter speechAdapter;

	private View messageLayout;
	private EditText messageEditText;
	private TextView messageSenderView;
	private ClipDrawable mClipDrawable;

	/**
	 * Kept across turns so a schedule that waits for a person pick (action 4) can be finished once
	 * the user answers.
	 */
	private CalInfo calInfo;
	
	/**
	 * Candidates from the last name lookup, in the order used for the spoken numbered prompt; a
	 * spoken number N selects persons.get(N-1).
	 */
	private ArrayList<Map<String, String>> persons;

	/**
	 * Dialogue state: -1 idle; 1, 2, 3 and 4 wait for a pick among persons for a call, SMS, chat
	 * or schedule; 5 waits for a pick in flowList; 11 and 22 wait for a name to call or text; 21
	 * waits for the SMS body; 23 waits for send or cancel.
	 */
	private int action = -1;
	/**
	 * Fires the idle jitter of the level meter and is cancelled in onDestroy.
	 */
	private Timer timer;

	// 音量动画的抖动方向
	private boolean jump;

	private View sendBtn;

	private View cancelBtn;

	/**
	 * Created on the UI thread, so messages posted from the timer thread change the drawable on
	 * the UI thread.
	 */
	private Handler mHandler;
	
	private SpeechSynthesizer mTts;
	private String mEngineType = "cloud";
	private String voicer = "vixq";
	
	/**
	 * Shared between doWorkFlow, its background fetch and onPostExecute, which sets it back to
	 * null.
	 */
	private String keyWord;
	
	private boolean isCreateFlow = false;
	
	/**
	 * Workflow candidates parsed from the server reply, each a map with "name" and "url".
	 */
	private ArrayList<Map<String, String>> flowList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in transition; back and finish use the matching push_right pair to reverse it.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		setContentView(R.layout.voice_recognize_layout);

		listView = (ActionSlideExpandableListView) findViewById(R.id.listview);
		speechAdapter = new SpeechAdapter(this);
		listView.setAdapter(speechAdapter);

		findViewById(R.id.back).setOnClickListener(this);
		
		sendBtn = findViewById(R.id.send_msg);
		sendBtn.setOnClickListener(this);
		cancelBtn = findViewById(R.id.cancel_msg);
		cancelBtn.setOnClickListener(this);
		
		messageLayout = findViewById(R.id.message_layout);
		
		messageEditText = (EditText) findViewById(R.id.message_edit);
		messageSenderView = (TextView) findViewById(R.id.person_name);

		// 设置语音分析结果显示的区域loading
		voiceInputLoading = (ImageView) findViewById(R.id.image_loading);
		frame_loading = findViewById(R.id.frame_loading);
		voiceLoadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.voiceinput_loading);
		mClipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.image_volume1))
				.getDrawable();

		voiceBtn = (ImageView) findViewById(R.id.voiceinput_round_bg);
		voiceBtn.setOnClickListener(this);
		
		// The same empty init listener serves both the understander and the synthesizer, so init
		// codes are ignored.
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(this,
				mTtsInitListener);
		setParam();
		
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		setSpeackParam();
		
		// 处理音量变化
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				// Each tick moves the clip level by 150 in alternating directions, so the meter
				// jitters around its current level even when no volume arrives.
				if (jump == true) {
					mClipDrawable.setLevel(mClipDrawable.getLevel() - 150);
				} else {
					mClipDrawable.setLevel(mClipDrawable.getLevel() + 150);
				}
				jump = !jump;
				super.dispatchMessage(msg);
			}
		};
		// First tick after 1000 ms, then every 300 ms, each posting an empty message to mHandler.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				mHandler.sendEmptyMessage(0);
			}
		}, 1000, 300);
		mClipDrawable.setLevel(2000);
		
	}
	
	/**
	 * Sets speech synthesis parameters once at startup; every prompt spoken later through mTts
	 * uses them.
	 */
	private void setSpeackParam() {
		mTts.setParameter("engine_type", mEngineType); // 根据合成引擎设置相应参数
		// 设置在线合成发音人
		mTts.setParameter("voice_name", voicer);
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.voiceinput_round_bg:
			// The button toggles: a second tap during listening stops it and resets the meter and
			// loading frame.
			if (mSpeechUnderstander.isUnderstanding()) {
				mSpeechUnderstander.stopUnderstanding();
				mClipDrawable.setLevel(0);

				stopLoadingAnimation();
			} else {
				ret = mSpeechUnderstander.startUnderstanding(mRecognizerListener);
			}
			
			// Any tap cuts off a prompt that is still playing, so the user can talk over it.
			mTts.stopSpeaking();
			break;
		case R.id.cancel_msg:
			hideMsgLayout();
			break;
		case R.id.send_msg:
			sendMessage();
			break;
		}
	}


	/** 等待动画 */
	public void startLoadingAnimation() {
		// Clearing first lets the animation restart from its beginning when called again while
		// shown.
		voiceInputLoading.clearAnimation();
		frame_loading.setVisibility(View.VISIBLE);
		voiceInputLoading.startAnimation(voiceLoadAnimation);

		mClipDrawable.setLevel(2000);
	}

	/** 停止加载的动画 */
	public void stopLoadingAnimation() {
		// The meter returns to the same 2000 baseline as during loading.
		frame_loading.setVisibility(View.GONE);
		voiceInputLoading.clearAnimation();

		mClipDrawable.setLevel(2000);
	}

	/** 解析识别结果JSON并处理对应的操作 */
	private void doJsonParaser(String resultJson) {
		// Blank input gives a "not recognized" bubble; non-blank input that JSonUtil cannot parse
		// shows nothing at all.
		if (!StringUtils.isBlank(resultJson)) {
			JSONObject json = JSonUtil.paraJsonObject(resultJson);
			if (json != null) {
				doAction(json);
			}
		}else{
			//当没识别到东西的时候提示
			addErrorItem(getResources().getString(R.string.recognized_fail));
		}
	}

	/**
	 * 根据结果中的操作类型处理对应的操作
	 * 
	 * @param json
	 */
	private void doAction(JSONObject json) {
		// Order of checks: first the semantic operation (CALL, SEND, CREATE), then schedule
		// wording, then chat and workflow keywords, and only then the pending action. A follow-up
		// reply that mentions 微信 or 流程 therefore runs as a new command, not as an answer.
		String operation = JSonUtil.getString(json, "operation");
		String text = JSonUtil.getString(json, "text");
		
		// The user's words are echoed as a type-1 bubble before any reply bubble.
		if ("CALL".equals(operation)) {
			addResultItem(1, text);
			JSONObject semantic = JSonUtil.getJSONObject(json, "semantic");
			if (semantic != null) {
				JSONObject slots = JSonUtil.getJSONObject(semantic, "slots");
				String name = JSonUtil.getString(slots, "name");
				if (!StringUtils.isBlank(name)) {
					callByName(name);
				} else {
					addResponseVoiceItem(getString(R.string.who_you_want_call));
					// Without a name slot, ask who to call; the next result is taken as the name
					// (action 11 branch).
					action = 11;
				}
			}
		} else if ("SEND".equals(operation)) {
			JSONObject semantic = JSonUtil.getJSONObject(json, "semantic");
			if (semantic != null) {
				addResultItem(1, text);
				JSONObject slots = JSonUtil.getJSONObject(semantic, "slots");
				String name = JSonUtil.getString(slots, "name");
				String content = JSonUtil.getString(slots, "content");
				if (!StringUtils.isBlank(name)) {
					sendMessageByName(name,content);
				} else {
					addResponseVoiceItem(getString(R.string.who_you_want_send_msg));
					// No recipient yet: the next result is taken as the name (action 22 branch).
					action = 22;
				}
			}
		} else if ("CREATE".equals(operation)) {
			addResultItem(1, text);
			// Schedule creation needs the schedule right; otherwise only an apology bubble is
			// shown.
			if (ActivityUtil.isExsitsSchedule()) {
				JSONObject semantic = JSonUtil
						.getJSONObject(json, "semantic");
				if (semantic != null) {
					JSONObject slots = JSonUtil.getJSONObject(semantic, "slots");
					if (slots != null) {
						JSONObject datetime = JSonUtil.getJSONObject(slots,
								"datetime");
						// Reused when present, so fields not overwritten below come from an
						// earlier command.
						if (calInfo == null) {
							calInfo = new CalInfo();
						}
						calInfo.setNotes(JSonUtil.getString(slots, "content"));
						calInfo.setTitle(JSonUtil.getString(slots, "content"));
						// Start and end are the date and time slots joined by one space.
						calInfo.setStartdate(JSonUtil.getString(datetime, "date")
								+ " " + JSonUtil.getString(datetime, "time"));
						calInfo.setEnddate(JSonUtil.getString(datetime, "endDate")
								+ " " + JSonUtil.getString(datetime, "endTime"));
						// When no date/time was given, the start falls back to now, and a blank
						// end then copies the start.
						if(StringUtils.isBlank(calInfo.getStartdate())){
							calInfo.setStartdate(StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
						}
						if(StringUtils.isBlank(calInfo.getEnddate())){
							calInfo.setEnddate(calInfo.getStartdate());
						}
						// Runs on the pinyin of the sentence: the target person is the text
						// between "ji" and a following jian/jin/jiang + ri + cheng/chang/cen. For
						// example, "jixyzjianricheng" gives "xyz". The pinyin match itself is
						// passed as the name.
						Pattern p = Pattern.compile("(?<=ji).*.(?=(jian|jin|jiang)ri(cheng|chang|cen))");
						Matcher m = p.matcher(ActivityUtil.hanZiPinYin(text));
						if(m.find()){
							String name = m.group().toString();
							queryPersonByName(name);
							// One match fills touser and opens the editor; several set action 4
							// and speak a numbered list; none speaks "not found".
							if (persons
									.size() == 1) {
								Map<String,String> person = persons.get(0);
								calInfo.setTouser(person.get("ID"));
								createSchedule(calInfo);
							} else if (persons.size() > 1) {
								// calInfo stays in the field, so the action 4 branch can fill
								// touser later.
								action = 4;
								tipManyPeople(persons.size(), name);// 提示太多人如何选
							} else {
								// 不存在该用户情况
								addResponseVoiceItem(getString(R.string.not_find) + name);
							}
						}else{
							// No person in the sentence: a schedule with no touser.
							calInfo.setTouser(null);
							createSchedule(calInfo);
						}
					}

				}
			} else {
				addErrorItem(getString(R.string.sorry_no_schedule));
			}
		} else {
			//判断是否是为一个人安排日程
			Pattern p = Pattern.compile("(?<=ji).*.(?=(jian|jin|jiang)richeng)");
			Matcher m = p.matcher(ActivityUtil.hanZiPinYin(text));
			if (m.find()) {
				addResultItem(1, text);
				if (ActivityUtil.isExsitsSchedule()) { // 判断是否有日程权限
					String name = m.group().toString();
					queryPersonByName(name);
					// A reused calInfo is reset to empty title and notes and to a zero-length slot
					// starting now.
					if(calInfo == null){
						calInfo = new CalInfo();
					}else{
						calInfo.setNotes("");
						calInfo.setTitle("");
						calInfo.setStartdate(StringUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
						calInfo.setEnddate(calInfo.getStartdate());
					}
					
					if (persons
							.size() == 1) {
						Map<String,String> person = persons.get(0);
						
						calInfo.setTouser(person.get("ID"));
						createSchedule(calInfo);
					} else if (persons.size() > 1) {
						action = 4;
						// The prompt uses the first candidate's Name as its heading.
						tipManyPeople(persons.size(), persons.get(0)
								.get("Name"));// 提示太多人如何选
					} else {
						// 不存在该用户情况
						addResponseVoiceItem(getString(R.string.not_find) + name);
					}
				}else {
					addErrorItem(getString(R.string.sorry_no_schedule));
				}
			} else if (text.contains("微信")) {
				addResultItem(1, text);
                // Chat commands run only while the RongIM client reports CONNECTED; otherwise a
                // generic failure bubble is shown.
                if(RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
				{
					doWeChat(text);
				} else {
					addErrorItem(getResources().getString(R.string.recognized_fail));
				}
			} else if (text.contains("流程") || ActivityUtil.hanZiPinYin(text).contains("liuyan")) {
				addResultItem(1, text);
				// Workflow creation needs a quick-entry item whose module is 1, 7, 8, 9 or 10;
				// doWorkFlow runs once, on the first such item.
				if (EMobileApplication.qList != null) {
					for (int i = 0; i < EMobileApplication.qList.size(); i++) {
						QuickNews qn = EMobileApplication.qList.get(i);
						if (qn.module.equals("1") || qn.module.equals("7")
								|| qn.module.equals("8")
								|| qn.module.equals("9")
								|| qn.module.equals("10")) {
							
							doWorkFlow(text);
							isCreateFlow = true;
							break;
						}
					}
				} else {
					addErrorItem("没有新建流程权限");
				}
				
				// Shows the no-permission bubble when no qualifying module led to doWorkFlow.
				if(!isCreateFlow){
					addErrorItem("没有新建流程权限");
				}
				
			} else if (action == 1) {
				// Spoken ordinal to index: "2" gives num 1, the second candidate. num -1 (zero or
				// not a number) or num past the end speaks an out-of-range reply and keeps action,
				// so the user can answer again.
				int num = ActivityUtil.textToArabicNum(JSonUtil.getString(json, "text"))-1;
				if(num!=-1&&num<persons.size()){
					callPhone(persons.get(num));
					action = -1;
				}else{
					addResponseVoiceItem(getResources().getString(R.string.fall_outside));
				}
			} else if (action == 2) {
				int num = ActivityUtil.textToArabicNum(JSonUtil.getString(json, "text"))-1;
				if(num!=-1&&num<persons.size()){
					showMsgLayout(persons.get(num),null);
					// SMS pick: with no body yet (nothing prefilled from the original command),
					// ask for it and wait in action 21.
					if(messageEditText.getText().toString().trim().length()==0){
						action = 21;
						addResponseVoiceItem(getString(R.string.please_enter_msg_content));
					}
				}else{
					addResponseVoiceItem(getResources().getString(R.string.fall_outside));
				}
			} else if (action == 3) {
				int num = ActivityUtil.textToArabicNum(JSonUtil.getString(json, "text"))-1;
				if(num!=-1&&num<persons.size()){
					// Resets the state before opening the chat with the body kept in contentTemp.
					action = -1;
					toWeChat(persons.get(num).get(
							"ID"), contentTemp);
				}else{
					addErrorItem(getResources().getString(R.string.recognized_fail));
				}
			}else if(action == 4){
				int num = ActivityUtil.textToArabicNum(JSonUtil.getString(json, "text"))-1;
				if(num!=-1&&num<persons.size()){
					action = -1;
					Map<String,String> person = persons.get(num);
					// Finishes the schedule held in calInfo with the chosen person.
					calInfo.setTouser(person.get("ID"));
					createSchedule(calInfo);
				}else{
					addResponseVoiceItem(getResources().getString(R.string.fall_outside));
				}
				
			}else if(action == 5){
				int num = ActivityUtil.textToArabicNum(JSonUtil.getString(json, "text"))-1;
				// Indexes into flowList, filled by the last workflow fetch.
				if(num!=-1&&num<flowList.size()){
					action = -1;
					createFlow(flowList.get(num));
				}else{
					addResponseVoiceItem(getResources().getString(R.string.fall_outside));
				}
			}else if(action == 21){
				// The whole utterance becomes the SMS body; the next turn must say send or cancel.
				action = 23;
				messageEditText.setText(JSonUtil.getString(json, "text"));
				addResponseVoiceItem(getString(R.string.send_or_cancel));
			}else if(action == 22){
				// The whole utterance is taken as the recipient name, without the body.
				String name = JSonUtil.getString(json, "text");
				if(!StringUtils.isBlank(name)){
					addResultItem(1, name);
					sendMessageByName(name,null);
				}else{
					addResponseVoiceItem(getString(R.string.sorry_please_speak_again));
				}
			}else if(action == 23){
				String content = JSonUtil.getString(json, "text");
				if(!StringUtils.isBlank(content)){
					// Matched by substring against the localized send/cancel words; pressing the
					// buttons reuses the click handlers, so sending or cancelling also resets
					// action.
					if(content.contains(getString(R.string.send))){
						sendBtn.performClick();
					}else if(content.contains(getString(R.string.cancel))){
						cancelBtn.performClick();
						addResponseVoiceItem(getString(R.string.msg_has_cancel));
					}else{
						addResponseVoiceItem(getString(R.string.sorry_please_speak_again));
					}
				}else{
					addResponseVoiceItem(getString(R.string.sorry_please_speak_again));
				}
			}else if(action == 11){
				// The whole utterance is the name to call.
				String name = JSonUtil.getString(json, "text");
				if(!StringUtils.isBlank(name)){
					addResultItem(1, name);
					callByName(name);
				}else{
					addResponseVoiceItem(getString(R.string.sorry_please_speak_again));
				}
			}else{
				addResultItem(1, text);
				addErrorItem(getResources().getString(R.string.recognized_fail));
			}
		}

	}
	
	/**
	 * Looks up the name and opens the SMS panel for one match. For several, it prefills any body
	 * and waits for a number (action 2). For none, it speaks "not found".
	 */
	private void sendMessageByName(String name, String content) {
		queryPersonByName(name);
		if (persons.size() == 1) {
			Map<String,String> person = persons.get(0);
			showMsgLayout(person,content);
			// Ask for the body only when none was given and the person has a mobile number;
			// showMsgLayout already reported a missing number.
			if(StringUtils.isBlank(content)){
				if(!StringUtils.isBlank(person.get("mobile"))){
					action = 21;
					addResponseVoiceItem(getString(R.string.please_enter_msg_content));
				}
			}
			
		} else if (persons.size() > 1) {
			action = 2;
			// Prefilled now because the action 2 pick calls showMsgLayout with a null body, which
			// leaves the field as is.
			if(content!=null){
				messageEditText.setText(content);
			}
			tipManyPeople(persons.size(), name);// 提示太多人如何选
		} else {
			// 不存在该用户情况
			addResponseVoiceItem(getString(R.string.not_find) + name);
		}
	}

	/**
	 * Same lookup; one match dials, several wait for a number in action 1.
	 */
	private void callByName(String name) {
		queryPersonByName(name);
		if (persons.size() == 1) {
			callPhone(persons.get(0));
		} else if (persons.size() > 1) {
			action = 1;
			tipManyPeople(persons.size(), name);// 提示太多人如何选
		} else {
			// 不存在该用户情况
			addResponseVoiceItem(getString(R.string.not_find) + name);
		}
	}

	/**
	 * Builds one spoken prompt such as "系统中有2个X：1、<Name>,<DepartmentName>,2、…" followed by the
	 * please-tell-me-the-number text. The numbers start at 1, matching the minus-one indexing in
	 * doAction.
	 */
	private void tipManyPeople(int size, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("系统中有" + size + "个" + name + "：");
		for (int i = 0; i < persons.size(); i++) {
			Map<String,String> person = persons.get(i);
			sb.append((i + 1) + "、" + person.get("Name") + ",");
			sb.append(person.get("DepartmentName"));
			sb.append(",");
		}
		sb.append(getString(R.string.please_tell_me_num));
		addResponseVoiceItem(sb.toString());
	}

	/**
	 * Matches by pinyin, so names with different characters but the same sound all match. After
	 * the first call the same list object is refilled in place.
	 */
	private void queryPersonByName(String name) {
		if(persons!=null){
			persons.clear();
			persons.addAll(SQLTransaction.getInstance().queryPersonByPYName(ActivityUtil.hanZiPinYin(name)));
		}else{
			persons = SQLTransaction.getInstance().queryPersonByPYName(ActivityUtil.hanZiPinYin(name));
		}
		
	}

	/**
	 * Opens the schedule editor in add mode with the prepared CalInfo and the scope id taken from
	 * the navigation items.
	 */
	private void createSchedule(CalInfo calInfo) {
		Intent calIntent = new Intent(this, AddCalActivity.class);
		calIntent.putExtra("calInfo", calInfo);
		calIntent.putExtra("isAdd", true);
		calIntent.putExtra("scopeid", CalUtil.getSceduleScopeId(EMobileApplication.navItems));
		calIntent.putExtra("title", getString(R.string.create_schedule));
		startActivity(calIntent);
	}

	//暂时只支持3种创建流程 请假，出差，留言
	private void doWorkFlow(String text){
		
		// The first keyword found, in the order leave, business trip, message, decides the flow
		// type; the pinyin check also catches homophones.
		if(text.contains("请假")||ActivityUtil.hanZiPinYin(text).contains("qingjia")){
			keyWord = "请假";
		}else if(text.contains("出差")||ActivityUtil.hanZiPinYin(text).contains("chuchai")){
			keyWord = "出差";
		}else if(text.contains("留言")||ActivityUtil.hanZiPinYin(text).contains("liuyan")){
			keyWord = "留言";
		}
		
		// Without a keyword, the generic create-flow screen opens with no server query.
		if(keyWord!=null){
			new AsyncTask<Void,Void,Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try{
						String createNewURL; 
						// keyWord was checked before starting, so this URL form without a keyword
						// is a fallback for the shared field changing.
						if(keyWord==null){
							createNewURL = Constants.serverAdd.replace(
									"/client.do",
									"/mobile/plugin/1/createwfdata.jsp");
						}
						else{
							createNewURL = Constants.serverAdd.replace(
									"/client.do",
									"/mobile/plugin/1/createwfdata.jsp?keyword="+URLEncoder.encode(keyWord,"utf-8"));
						}
						JSONObject json = EMobileHttpClient
								.getInstance(VoiceRecognizeActivity.this)
								.getAndGetJson(createNewURL);
                            try {
                                // Cleared before the error check, so a reply with errorno leaves
                                // an empty list and leads to createFlow(null).
                                if (flowList != null) {
                                    flowList.clear();
                                } else {
                                    flowList = new ArrayList<Map<String, String>>();
                                }

								if(!StringUtils.isBlank(JSonUtil.getString(json,"errorno"))){
									return null;
								}

                                // Every top-level key is read as an array of {name, url}. A key
                                // whose value is not such an array throws and is skipped, and the
                                // other keys are still read.
                                Iterator it = json.keys();
                                while (it.hasNext()) {
                                    try {
                                        JSONArray items = json
                                                .getJSONArray((String) it.next());
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject o = (JSONObject) items
                                                    .get(i);
                                            Map<String, String> item = new HashMap<String, String>();
                                            item.put("name",
                                                    o.getString("name"));
                                            item.put("url", o.getString("url"));
                                            flowList.add(item);
                                        }
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }
                            } catch (Exception je) {
                                je.printStackTrace();
                            }
	                    
	                    
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread after the fetch: several flows give a numbered prompt
					// (action 5), one opens directly, none opens the generic screen.
					if(flowList.size()>1){
						action = 5;
						tipManyFlows(flowList.size(), keyWord);
					}else if(flowList.size()==1){
						createFlow(flowList.get(0));
					}else{
						createFlow(null);
					}

					// Cleared so the next command chooses its keyword from scratch.
					keyWord = null;
				    super.onPostExecute(result);
				}
				
			}.execute();
		}else{
			createFlow(null);
		}
	}
	
	/**
	 * A null map opens the generic create screen with a null url. Otherwise the entry's relative
	 * url is joined to the server base, which is serverAdd without "/client.do".
	 */
	private void createFlow(Map<String,String> map){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		String url = null;
		if(map==null){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, CreateFlowActivity.class);
		}
		else{			
			url = Constants.serverAdd.replace("/client.do", "") + map.get("url");		
			intent.setClass(this, MainFlowActivity.class);
			intent.putExtra("title", map.get("name"));
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Same numbered format as tipManyPeople, but without department, listing flow names for a
	 * spoken pick.
	 */
	private void tipManyFlows(int size, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("系统中有" + size + "个" + name + "流程：");
		for (int i = 0; i < flowList.size(); i++) {
			Map<String,String> flow = flowList.get(i);
			sb.append((i + 1) + "、" + flow.get("name") + ",");
		}
		sb.append(getString(R.string.please_tell_me_num));
		addResponseVoiceItem(sb.toString());
	}

	private void doWeChat(String text) {
		// Without "给" there is no recipient, so the screen closes with RESULT_OK and the chat
		// command is left to the caller.
		if (text.contains("给")) {
			String content = null;
			String key = "内容是";
			String name;
			// The body marker is "内容是", else "说", else there is none. For "给A发微信内容是B", content is
			// "B" and the name is the text between 给 and the marker, "A发微信", cut at 发微信 to "A".
			int index = text.indexOf(key);
			if(index==-1){
				if(text.indexOf("说")!=-1){
					key = "说";
				}else{
					key = null;
				}
			}
			if(key!=null){
				// The body is everything after the marker.
				content = text.substring(text.indexOf(key)+key.length());
				name = text.substring(text.indexOf("给")+1, text.indexOf(key));
				if (name.contains("发微信")) {
					name = name.substring(0,name.indexOf("发微信"));
				}
				if (name.contains("发送微信")) {
					name = name.substring(0,name.indexOf("发送微信"));
				}
			}else{
				name = text.substring(text.indexOf("给")+1);
				if (name.contains("发微信")) {
					name = name.substring(0,name.indexOf("发微信"));
				}else if (name.contains("发送微信")) {
					name = name.substring(0,name.indexOf("发送微信"));
				}
			}
			// A chat with several matches keeps the body in contentTemp and waits for a number in
			// action 3.
			if(name!=null){
				queryPersonByName(name);
				if (persons.size() == 1) {
					Map<String,String> person = persons.get(0);
					toWeChat(person.get("ID"),content);
				} else if (persons.size() > 1) {
					action = 3;
					contentTemp = content;
					tipManyPeople(persons.size(), name);// 提示太多人如何选
				} else {
					// 不存在该用户情况
					addResponseVoiceItem(getString(R.string.not_find) + name);
				}
			}else{
				//请重新说一下
				addErrorItem(getResources().getString(R.string.recognized_fail));
			}
			
		} else {
			// The result tells the calling screen the request was handed back.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	}

	private void toWeChat(String userId,String content) {
		if(!StringUtils.isBlank(userId)){
			// The chat target id is the user id joined by "|" to the stored "ryudid" preference,
			// which is empty when unset.
			String targetId = userId + "|" + EMobileApplication.mPref.getString("ryudid", "");
			String name = SQLTransaction.getInstance().queryNameByID(userId);
			RongIM.getInstance().startPrivateChat(this,targetId, name);
			// The chat window opens even when there is no body; a message is sent only when
			// content is non-null.
			if(content!=null){ //发消息

				TextMessage textMessage = TextMessage.obtain(content);
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, textMessage, null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer integer) {
						DisplayToast("发送成功");
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					}
				},
				new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
					@Override
					public void onSuccess(io.rong.imlib.model.Message message) {

					}

					@Override
					public void onError(final RongIMClient.ErrorCode e) {

					}
				});
                }
		}
	}

	/**
	 * Requires a mobile number. It announces the call by speech, adds that text as a bubble when
	 * speech begins and opens the dialer with the number when speech completes.
	 */
	private void callPhone(final Map<String,String> person) {
		if(!StringUtils.isBlank(person.get("mobile"))){
			action = -1;
			final String name = "正在呼叫" + person.get("DepartmentName") + person.get("Name");
			// The dialer waits until the announcement is done, and onCompleted runs on errors too.
			mTts.startSpeaking(name, new SynthesizerListener() {
				@Override
				public void onSpeakResumed() {
				}
				
				@Override
				public void onSpeakProgress(int percent, int beginPos, int endPos) {
					
				}
				
				@Override
				public void onSpeakPaused() {
					
				}
				
				@Override
				public void onSpeakBegin() {
					addResultItem(2, name);
				}
				
				@Override
				public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
					
				}
				
				@Override
				public void onCompleted(SpeechError error) {
					listView.setSelection(listView.getBottom());
					// ACTION_DIAL only fills in the number; it starts only when some activity can
					// handle the intent.
					Uri uri = Uri.parse("tel:"  
			                + person.get("mobile"));  
			        Intent it = new Intent(Intent.ACTION_DIAL, uri);
			        if (ActivityUtil.isExistIntentCanResponse(it,VoiceRecognizeActivity.this)) {
						startActivity(it);
					}
				}
				
				@Override
				public void onBufferProgress(int percent, int beginPos, int endPos,
						String info) {
					
				}
			});
			
		}else{
			addResponseVoiceItem(String.format(getString(R.string.sorry_not_find_sb_phone_num), person.get("Name")));
		}
	}

	/**
	 * 添加一条结果到列表并滚动到底部
	 * 
	 * @param type
	 * @param text
	 */
	private void addResultItem(int type, String text) {
		// Type 1 marks the user's words and type 2 the assistant's replies.
		speechAdapter.addNewItem(type, text);
		listView.setSelection(listView.getBottom());
	}

	/**
	 * Shows the SMS panel only when the person has a mobile number, which is stored as the view's
	 * tag and read by sendMessage. A null content keeps any prefilled body.
	 */
	private void showMsgLayout(Map<String,String> person,String content) {
		if(!StringUtils.isBlank(person.get("mobile"))){
			messageLayout.setVisibility(View.VISIBLE);
			messageSenderView.setText(
					person.get("Name"));
			messageSenderView.setTag(person.get("mobile"));
			if(content!=null){
				messageEditText.setText(content);
			}
			listView.setSelection(listView.getBottom());
		}else{
			addResponseVoiceItem(String.format(getString(R.string.sorry_not_find_sb_phone_num), person.get("Name")));
		}
	}
	
	/**
	 * Closing the panel also ends the pending dialogue by resetting action.
	 */
	private void hideMsgLayout(){
		action = -1;
		messageLayout.setVisibility(View.GONE);
		messageSenderView.setText("");
		messageSenderView.setTag(null);
		messageEditText.setText("");
		listView.setSelection(listView.getBottom());
	}

	/**
	 * Uses the mobile number held in the tag; a blank tag does nothing.
	 */
	private void sendMessage() {
		String persontoKen = (String) messageSenderView.getTag();
		if(!StringUtils.isBlank(persontoKen)){
			// An smsto URI with an optional sms_body extra gives a prefilled draft in the
			// messaging app, not a direct send.
			Uri uri = Uri.parse("smsto:" +messageSenderView.getTag());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			String body = messageEditText.getText().toString();
			if(!StringUtils.isBlank(body)){
				intent.putExtra("sms_body", body);
			}
			
			// The panel and action are reset only when the intent was started, so otherwise the
			// user can still cancel.
			if (ActivityUtil.isExistIntentCanResponse(intent,this)) {
				startActivity(intent);
				hideMsgLayout();
			}
		}
		
	}

	/**
	 * 播报回复内容并添加到列表
	 * 
	 * @param content
	 */
	private void addResponseVoiceItem(final String content) {
		// The bubble is added when speech starts. When speech ends, listening restarts by itself
		// while a dialogue is pending (action != -1), so a prompt needs no extra tap.
		if (mTts.startSpeaking(content,new MySynthesizerListener(){

			@Override
			public void onSpeakEnd() {
				listView.setSelection(listView.getBottom());
				if(action!=-1){
					ret = mSpeechUnderstander.startUnderstanding(mRecognizerListener);
				}
			}

			@Override
			public void onSpeakStart() {
				addResultItem(2, content);
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				
			}
			
		}	
		)!= 0) {
			// A non-zero start code means nothing was spoken and no bubble was added; only a toast
			// is shown.
			stopLoadingAnimation();
			toastShow("服务器反馈失败");
		}
		
	}
	
	/**
	 * Shows a reply bubble without speech, so it never restarts listening.
	 */
	private void addErrorItem(String text){
		addResultItem(2, text);
		listView.setSelection(listView.getBottom());
	}

	private void toastShow(String paramString) {
		Toast.makeText(this, paramString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 语音理解监听。
	 */
	private SpeechUnderstanderListener mRecognizerListener = new SpeechUnderstanderListener() {

		// Both fields live in the listener, so the last level carries over into later listening
		// sessions.
		int preVolumn = 0;
		int level = 3000;

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// A rise in volume raises the level by 700; a steady or falling volume lowers it by
			// 150.
			if (volume > preVolumn) {
				level = level + 700;
			} else if (volume <= preVolumn) {
				level = level - 150;
			}
			// Clamped to 3000..8000, then nudged 100 up or down at random. For example, 7600 with
			// a rising volume becomes 8300, is clamped to 8000 and may end at 8100.
			if (level > 8000) {
				level = 8000;
			}
			if (level < 3000) {
				level = 3000;
			}
			int flag = (int) (Math.random() * 10);// 幅度控制
			if (level <= 8000 && level >= 3000) {
				if (flag < 5) {
					level = level + 100;
				} else {
					level = level - 100;
				}
			}
			mClipDrawable.setLevel(level);

			// The next callback compares against this volume.
			preVolumn = volume;
		}

		@Override
		public void onBeginOfSpeech() {// 开始录音
			mClipDrawable.setLevel(3000);

		}

		@Override
		public void onEndOfSpeech() {// 结束录音
			// Recording has ended and the result is pending, so the loading frame shows until
			// onResult or onError.
			startLoadingAnimation();
			mClipDrawable.setLevel(2000);
		}

		@Override
		public void onResult(UnderstanderResult result) {
			stopLoadingAnimation();

			// The raw JSON string goes to doJsonParaser, which routes it by operation and current
			// action.
			String text = result.getResultString();

			doJsonParaser(text);
		}

		@Override
		public void onError(SpeechError error) {
			// The spoken apology restarts listening by itself only while action != -1.
			mClipDrawable.setLevel(2000);
			stopLoadingAnimation();
			addResponseVoiceItem(getString(R.string.sorry_please_speak_again));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Mandarin Chinese input plus endpoint and punctuation settings, applied once before the first
	 * startUnderstanding.
	 */
	public void setParam() {
		// 语言区域
		mSpeechUnderstander.setParameter("language", "zh_cn");
		mSpeechUnderstander.setParameter("accent", "mandarin");

		mSpeechUnderstander.setParameter("vad_bos", "4000");
		mSpeechUnderstander.setParameter("vad_eos", "1000");
		mSpeechUnderstander.setParameter("asr_ptt", "0");
	}


	/**
	 * Init results are ignored; failures only show up later as start or speak return codes.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset first so a speech-end callback firing during teardown does not restart listening.
		action = -1;
		mSpeechUnderstander.stopUnderstanding();
		mSpeechUnderstander.cancel();
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
		// Stops the jitter ticks that would otherwise keep posting to mHandler after destruction.
		timer.cancel();
	}
	
	/**
	 * Closes the screen with the same reverse transition as the back button.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
