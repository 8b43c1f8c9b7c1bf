/*
 * Screen for creating a ding (a reminder sent to chosen recipients), started either blank (extra
 * "isFromCreate") or from an existing chat Message. In message mode the recipients default to the
 * people who have not read that message, taken from the local MsgReadStatus table. In create mode
 * they can be one preset card ID. The chosen set is kept twice: peoples (maps keyed "ID") is what
 * gets sent, and hasSelectedIds (plain IDs) is passed to the picker screens. The sure button posts
 * the ding to the server through SetDatas2Service, which stores the returned ding, its receivers
 * and its replies in local tables and then closes the screen.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.RoundImageView;
import com.google.gson.Gson;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddDingWorkActivity  extends BaseActivity implements View.OnClickListener{

	
	private EditText inputEdit;
	private TextView tv_remind_style;
	private RelativeLayout rl_ding_work_content;
	private ImageView iv_member_down_line;
	/**
	 * Six fixed avatar slots; at most the first six recipients are drawn, however many are chosen.
	 */
	private LinearLayout ll_NO1,ll_NO2,ll_NO3,ll_NO4,ll_NO5,ll_NO6;
	private RoundImageView rI_NO1,rI_NO2,rI_NO3,rI_NO4,rI_NO5,rI_NO6;
	private TextView tv_ding_work_total,tv_NO1_name,tv_NO2_name,tv_NO3_name,tv_NO4_name,tv_NO5_name,tv_NO6_name;
	
	/**
	 * Recipients that are actually sent, each a map whose "ID" entry is a user ID; stays null
	 * until a recipient source fills it, and the sure button treats null as "none selected".
	 */
	private ArrayList<Map<String, String>> peoples;
	/**
	 * Plain ID list that mirrors what ShowDingWorkMember last drew; passed to the picker and
	 * member screens so they can show the current selection.
	 */
	private ArrayList<String>hasSelectedIds = new ArrayList<String>();
	/**
	 * Value of "msg_id" from the message's extra JSON, used as the key into MsgReadStatus; stays
	 * null if that JSON cannot be parsed.
	 */
	private String msgUUID;
	private Message msg;
	private TextMessage txtmsg;
	/**
	 * Request code for the reminder-style screen; onActivityResult pairs it with result code 2323.
	 */
	private static final int SET_REMIND_STYLE = 1010;
	/**
	 * Request code for the member list screen; onActivityResult pairs it with result code 2020.
	 */
	private static final int  DING_WORK_MEMBERS = 1011;
	/**
	 * True when opened to create a new ding; false means msg and txtmsg are set and the screen
	 * works on that message.
	 */
	private boolean isFromCreate;
	private Intent intent;
	private String remind_style;
	/**
	 * Optional ID from extra "People_Card_Bing" that preselects a single recipient in create mode.
	 */
	private String userCardId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ding_work_activity);
		
		intent = getIntent();
		
		// The presence of "isFromCreate" picks the mode; without it the intent must carry a
		// "Message" whose content is a TextMessage, or the cast and calls below fail.
		if (intent.hasExtra("isFromCreate")) {
			
			isFromCreate = intent.getBooleanExtra("isFromCreate", false);
			
			if(intent.hasExtra("People_Card_Bing")){
				userCardId = intent.getStringExtra("People_Card_Bing");
			}
			
		}else {
			msg = intent.getParcelableExtra("Message");
			txtmsg = (TextMessage) msg.getContent();
			try {
				// A parse failure is only printed, so msgUUID stays null and initDingReciver later
				// finds no read-status row for it.
				msgUUID = ActivityUtil.getDataFromJson(new JSONObject(txtmsg.getExtra()), "msg_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Clearing before initView makes the view setup below the only source of the starting
		// selection.
		hasSelectedIds.clear();
		
		initView();
	}
	
	
	
	/**
	 * Binds the views and fills the recipient section from the current mode; must run after
	 * onCreate has set isFromCreate, msg and userCardId, because it reads all three.
	 */
	private void initView() {
		
		TextView title = (TextView)findViewById(R.id.title);
		TextView sure = (TextView)findViewById(R.id.sure);
		TextView top_back = (TextView)findViewById(R.id.top_back);
		tv_remind_style = (TextView) findViewById(R.id.tv_remind_style);
		RelativeLayout rl_warmming_style =(RelativeLayout)findViewById(R.id.rl_warmming_style);
		rl_warmming_style.setOnClickListener(this);
		RelativeLayout rl_receiver = (RelativeLayout)findViewById(R.id.rl_receiver);
		top_back.setOnClickListener(this);
		rl_receiver.setOnClickListener(this);
		inputEdit = (EditText)findViewById(R.id.input_edittext);
		// In message mode the text is the message's own content and cannot be edited, and the
		// reminder label starts as the SMS option.
		if (isFromCreate) {
			inputEdit.setFocusable(true);
		}else{
			tv_remind_style.setText(getString(R.string.sms_to));
			inputEdit.setText(txtmsg.getContent());
			 inputEdit.setFocusable(false);
		}
		sure.setOnClickListener(this);
		sure.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.create_nail_work));
		
		rl_ding_work_content = (RelativeLayout) findViewById(R.id.rl_ding_work_content);
		rl_ding_work_content.setOnClickListener(this);
		iv_member_down_line = (ImageView) findViewById(R.id.iv_member_down_line);
		tv_ding_work_total = (TextView) findViewById(R.id.tv_ding_work_total);
		
		ll_NO1 = (LinearLayout) findViewById(R.id.ll_NO1);
		ll_NO2 = (LinearLayout) findViewById(R.id.ll_NO2);
		ll_NO3 = (LinearLayout) findViewById(R.id.ll_NO3);
		ll_NO4 = (LinearLayout) findViewById(R.id.ll_NO4);
		ll_NO5 = (LinearLayout) findViewById(R.id.ll_NO5);
		ll_NO6 = (LinearLayout) findViewById(R.id.ll_NO6);
		
		rI_NO1 = (RoundImageView) findViewById(R.id.RI_NO1);
		tv_NO1_name = (TextView) findViewById(R.id.tv_NO1_name);
		rI_NO2 = (RoundImageView) findViewById(R.id.RI_NO2);
		tv_NO2_name = (TextView) findViewById(R.id.tv_NO2_name);
		rI_NO3 = (RoundImageView) findViewById(R.id.RI_NO3);
		tv_NO3_name = (TextView) findViewById(R.id.tv_NO3_name);
		rI_NO4 = (RoundImageView) findViewById(R.id.RI_NO4);
		tv_NO4_name = (TextView) findViewById(R.id.tv_NO4_name);
		rI_NO5 = (RoundImageView) findViewById(R.id.RI_NO5);
		tv_NO5_name = (TextView) findViewById(R.id.tv_NO5_name);
		rI_NO6 = (RoundImageView) findViewById(R.id.RI_NO6);
		tv_NO6_name = (TextView) findViewById(R.id.tv_NO6_name);
		
		
		// Message mode derives recipients from unread receivers; create mode shows the section
		// only when a preset card ID exists, otherwise it stays hidden until a picker returns
		// people.
		if (!isFromCreate) {
			
			rl_ding_work_content.setVisibility(View.VISIBLE);
			iv_member_down_line.setVisibility(View.VISIBLE);
			initDingReciver();
		}else{
			
			if (!StringUtil.isEmpty(userCardId)) {
				
				rl_ding_work_content.setVisibility(View.VISIBLE);
				iv_member_down_line.setVisibility(View.VISIBLE);
				
				
				// The one preset ID goes into peoples for sending and through ShowDingWorkMember
				// into hasSelectedIds for display.
				peoples = new ArrayList<Map<String,String>>();
				peoples.clear();
				
				ArrayList< Map<String, String>> list = new ArrayList<Map<String,String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("ID", userCardId);
				list.add(map);
				peoples.addAll(list);
				
				ShowDingWorkMember(list);
			}
			
			
		}
		
		
	}
	
	
	/**
	 * Single click handler for the toolbar and the three rows; the sure branch only sends when at
	 * least one recipient is in peoples.
	 */
	@Override
	public void onClick(View v) {
		
		Intent intent ;
		switch (v.getId()) {
		case R.id.top_back:
			hasSelectedIds.clear();
			finish();
			break;
		case R.id.sure:
			if (peoples != null && !peoples.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				for (Map<String, String> map : peoples) {
					builder.append(map.get("ID"));
					builder.append(",");
				}
				String temp = builder.toString();
				// Each ID is appended with a trailing comma and the last character is cut, e.g.
				// IDs 12 and 34 give "12,34," and then "12,34".
				String dingRecivers = temp.substring(0, temp.length() - 1);
				// Create mode sends the typed text with null scope and message IDs and rejects
				// empty text; message mode sends the message text with its target ID as the scope
				// and the msg_id read again from its extra JSON.
				if (isFromCreate) {
					String content = inputEdit.getText().toString();
					
					if (ActivityUtil.isNull(content)) {
						DisplayToast(getResources().getString(R.string.content_is_empty));
						
					}else {
						
						SetDatas2Service(content, null, null, dingRecivers);
					}
					
				}else {
					
					try {
						TextMessage content = (TextMessage) msg.getContent();
						String exe = content.getExtra();
						JSONObject jsonObj = new JSONObject(exe);
						String msgId = ActivityUtil.getDataFromJson(jsonObj, "msg_id");
						SetDatas2Service(txtmsg.getContent(), msg.getTargetId(), msgId, dingRecivers);
					} catch (Exception e) {
						// A JSON failure here is only printed, so nothing is sent and the screen
						// stays open.
						e.printStackTrace();
					}
				}
				
			}else {
				
				ActivityUtil.DisplayToast(AddDingWorkActivity.this, getString(R.string.selected_none));
			}
			
			break;
		case R.id.rl_receiver:
			intent = new Intent(this, ChatSelectPeopleActivity.class);
			intent.putExtra("title", getString(R.string.select_the_recipient));
			if (hasSelectedIds !=null || hasSelectedIds.size() != 0) {
				
				intent.putStringArrayListExtra("selectedIDs", hasSelectedIds);
			}
			
			// From a message, the picker is limited to that conversation's target and conversation
			// type.
			if (!isFromCreate) {
				intent.putExtra("isSelectGroup", true);
				intent.putExtra("targetId", msg.getTargetId());
				intent.putExtra("ConversationType", msg.getConversationType());
			}
			// Started without a result code; picks made there come back through onResume and the
			// "operationStatus" preference.
			startActivity(intent);
			break;
		case R.id.rl_warmming_style:
			intent = new Intent(this, DingWorkRemindActivity.class);
			intent.putExtra("remind_style", tv_remind_style.getText().toString());
			// The current label text is handed over so the style screen can show it as chosen; the
			// answer arrives in onActivityResult.
			startActivityForResult(intent, SET_REMIND_STYLE);
			break;
		case R.id.rl_ding_work_content:

			intent = new Intent(this,ShowDiscussionMemberActivity.class);
			intent.putStringArrayListExtra("dingMemIds",hasSelectedIds);
			// The member list screen gets the displayed IDs and returns a new list under request
			// code DING_WORK_MEMBERS.
			startActivityForResult(intent,DING_WORK_MEMBERS);
			
			
			break;
		default:
			break;
		}
		
	}
	/**
	 * Picks up a finished selection from the people picker; "operationStatus" equal to "0" marks
	 * that a pick is waiting, and the default "2" means nothing to do.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ("0".equals(EMobileApplication.mPref.getString("operationStatus",
				"2"))) {
			
			EMobileTask.doAsync(this, null,
					getString(R.string.add_personnel), new Callable<ArrayList<Map<String, String>>>() {

						@Override
						public ArrayList<Map<String, String>> call() throws Exception {

							// Runs on the background task: the rows in "SelectedOrder" replace
							// peoples before the UI callback sees them.
							peoples = SQLTransaction.getInstance().selectedList("SelectedOrder");
							if (peoples != null) {
								// Each picked person is moved to the front of RecentBrowse by
								// deleting any row with the same ID and inserting it again, all in
								// one transaction.
								EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
								for (Map<String, String> map : peoples) {
									// recodeId is dropped so the map can be inserted as a new
									// RecentBrowse row.
									map.remove("recodeId");
									EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID=" + map.get("ID"));
									EM_DBHelper.getEMDBHelper().insert("RecentBrowse", map);
								}
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
								// Flags the recent list as changed for the screens that read it.
								EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
							}

							// Clears the picker's selection flags so the next pick starts empty,
							// whether or not anything was picked.
							SQLTransaction.getInstance().resetPeopleUnseletect();
							return peoples;
						}

					}, new Callback<ArrayList<Map<String, String>>>() {
																					

						@Override
						public void onCallback(ArrayList<Map<String, String>> result) {

							// An empty pick hides the recipient section; otherwise the result is
							// passed through getNewUserInfoData and drawn.
							if (result == null || result.size() == 0) {
								rl_ding_work_content.setVisibility(View.GONE);
								iv_member_down_line.setVisibility(View.GONE);
							}else{
								
								rl_ding_work_content.setVisibility(View.VISIBLE);
								iv_member_down_line.setVisibility(View.VISIBLE);
								ArrayList<Map<String, String>> userinfolist = ActivityUtil.getNewUserInfoData(result, false);
								
								ShowDingWorkMember(userinfolist);
							}

							// Resetting to "2" stops later resumes from reloading the same pick.
							EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
						}

					}, new Callback<Exception>() {

						@Override
						public void onCallback(Exception result) {}

					}, false, true);
			}
	}

	/**
	 * 显示钉单成员
	 *
	 */
	protected  void  ShowDingWorkMember(ArrayList<Map<String, String>> result ){
		
		// Redraws the recipient section from the given maps and makes their IDs the new
		// hasSelectedIds. Example: 8 recipients show the total as 8 followed by the person label,
		// plus slots 1 to 6; 3 recipients show slots 1 to 3; 0 leaves all slots hidden.
		List<String> mems = new ArrayList<String>();
		
		for (Map<String, String> map : result) {
			
			mems.add(map.get("ID"));
		}
		
		
		// All slots are hidden first so a shorter list does not leave avatars from an earlier,
		// longer one.
		ll_NO1.setVisibility(View.INVISIBLE);
		ll_NO2.setVisibility(View.INVISIBLE);
		ll_NO3.setVisibility(View.INVISIBLE);
		ll_NO4.setVisibility(View.INVISIBLE);
		ll_NO5.setVisibility(View.INVISIBLE);
		ll_NO6.setVisibility(View.INVISIBLE);
		
		// hasSelectedIds is replaced, not merged, so it always equals the list last drawn.
		hasSelectedIds.clear();
		
		hasSelectedIds.addAll(mems);
		
		tv_ding_work_total.setText(mems.size() +getString(R.string.person));
		
		// Sizes 1 to 5 show exactly that many slots in order; the branch for more than five fills
		// all six.
		if (mems.size() > 0 && mems.size() < 6) {
			switch (mems.size()) {
			case 1:
				ll_NO1.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
				break;

			case 2:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				
				ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
				ShowMemberHead(mems.get(1),rI_NO2,tv_NO2_name);
				break;
			case 3:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				
				ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
				ShowMemberHead(mems.get(1),rI_NO2,tv_NO2_name);
				ShowMemberHead(mems.get(2),rI_NO3,tv_NO3_name);
				break;
			case 4:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				ll_NO4.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				rI_NO4.setVisibility(View.VISIBLE);
				
				ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
				ShowMemberHead(mems.get(1),rI_NO2,tv_NO2_name);
				ShowMemberHead(mems.get(2),rI_NO3,tv_NO3_name);
				ShowMemberHead(mems.get(3),rI_NO4,tv_NO4_name);
				break;
			case 5:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				ll_NO4.setVisibility(View.VISIBLE);
				ll_NO5.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				rI_NO4.setVisibility(View.VISIBLE);
				rI_NO5.setVisibility(View.VISIBLE);
				
				ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
				ShowMemberHead(mems.get(1),rI_NO2,tv_NO2_name);
				ShowMemberHead(mems.get(2),rI_NO3,tv_NO3_name);
				ShowMemberHead(mems.get(3),rI_NO4,tv_NO4_name);
				ShowMemberHead(mems.get(4),rI_NO5,tv_NO5_name);
				
				break;
			default:
				break;
			}
		}
		
		else if (mems.size() >5) {
			
			// Six or more recipients: the first six in list order are drawn and the rest count
			// only in the total.
			ll_NO1.setVisibility(View.VISIBLE);
			ll_NO2.setVisibility(View.VISIBLE);
			ll_NO3.setVisibility(View.VISIBLE);
			ll_NO4.setVisibility(View.VISIBLE);
			ll_NO5.setVisibility(View.VISIBLE);
			ll_NO6.setVisibility(View.VISIBLE);
			rI_NO1.setVisibility(View.VISIBLE);
			rI_NO2.setVisibility(View.VISIBLE);
			rI_NO3.setVisibility(View.VISIBLE);
			rI_NO4.setVisibility(View.VISIBLE);
			rI_NO5.setVisibility(View.VISIBLE);
			rI_NO6.setVisibility(View.VISIBLE);
			
			ShowMemberHead(mems.get(0),rI_NO1,tv_NO1_name);
			ShowMemberHead(mems.get(1),rI_NO2,tv_NO2_name);
			ShowMemberHead(mems.get(2),rI_NO3,tv_NO3_name);
			ShowMemberHead(mems.get(3),rI_NO4,tv_NO4_name);
			ShowMemberHead(mems.get(4),rI_NO5,tv_NO5_name);
			ShowMemberHead(mems.get(5),rI_NO6,tv_NO6_name);
		}
		
	}
	
	//显示钉成员头像
		protected void ShowMemberHead(final Object object, final RoundImageView ri,final TextView tv) {
			
			// Reads name and avatar path from local user info by ID; an ID with no local row gives
			// a null name and path.
			String ID = (String) object;
			String userHeadPath= null;
			String userName =null;
			
			Map<String, String> userinfoMap = SQLTransaction.getInstance().queryUserInfoByID(ID);
			
			 if (userinfoMap != null) {
				 userName = userinfoMap.get("Name");
				 userHeadPath = userinfoMap.get("HeaderURL");
			}
			
			// The download address is the server address with "client" replaced by "downloadpic",
			// with the avatar path as the url parameter and thumbnail=1 to ask for the small
			// version.
			String urls = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + userHeadPath + "&thumbnail=1";
			
			ImageLoader.getInstance(AddDingWorkActivity.this).DisplayImage(urls, ri, false);
			tv.setText(userName);
		}

	/**
	 * Handles the two child screens; any other request or result code pair is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 2323 from the style screen carries the chosen label, which SetDatas2Service later
		// compares with the in-application string to pick noticetype.
		if(requestCode  == SET_REMIND_STYLE  &&  resultCode == 2323){
			
			remind_style = data.getStringExtra("remind_style");
			tv_remind_style.setText(remind_style);
			
		}
		
		if(requestCode  == DING_WORK_MEMBERS &&  resultCode == 2020){
			
			// The list returned here becomes the full new recipient set: every ID in it is kept,
			// and an empty list removes everyone.
			ArrayList<String> deletemem = data.getStringArrayListExtra("deleteDingMember");
			ArrayList< Map<String, String>> list = new ArrayList<Map<String,String>>();
			
			// With nothing left, peoples is emptied so a later sure press reports that none is
			// selected.
			if(deletemem.size() ==0 ){
				
				rl_ding_work_content.setVisibility(View.GONE);
				iv_member_down_line.setVisibility(View.GONE);
				peoples.clear();
				
			}else{
				
				for (String id : deletemem) {
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", id);
					list.add(map);
				}
				
				peoples.clear();
				peoples.addAll(list);
				
				// Slot avatars and names are blanked before the redraw so removed members leave no
				// names behind.
				rI_NO1.setVisibility(View.INVISIBLE);
				tv_NO1_name.setText("");
				rI_NO2.setVisibility(View.INVISIBLE);
				tv_NO2_name.setText("");
				rI_NO3.setVisibility(View.INVISIBLE);
				tv_NO3_name.setText("");
				rI_NO4.setVisibility(View.INVISIBLE);
				tv_NO4_name.setText("");
				rI_NO5.setVisibility(View.INVISIBLE);
				tv_NO5_name.setText("");
				rI_NO6.setVisibility(View.INVISIBLE);
				tv_NO6_name.setText("");
				
				ShowDingWorkMember(list);
			}
			
			
		}
	}
	
	
	/**
	 * 上传到后台，并存储数据
	 * 
	 */
	public void SetDatas2Service(final String content,final  String scopeid,final String msgId,final String dingRecivers){
		
		// Sends the ding and mirrors the server's answer locally; content is the text, scopeid the
		// conversation target (null in create mode), msgId the chat message ID (null in create
		// mode), and dingRecivers the comma-joined IDs.
		EMobileTask.doAsync(this, null, getString(R.string.doc_net_request),
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						
						JSONObject json = new JSONObject();
						
						// The endpoint is built from the server address by cutting "/client.do"
						// and appending the ding plugin path.
						String url = Constants.serverAdd.replace("/client.do", "");

						url += "/mobile/plugin/ding/postjson.jsp";
						
						// noticetype is "0" when the reminder label equals the in-application
						// string and "1" for any other label, including the SMS label set in
						// message mode.
						json = EMobileApplication.mClient
								.postAndGetJson(
										getClass().getSimpleName(),
										url, 
										new BasicNameValuePair("content",content),
										new BasicNameValuePair("scopeid",scopeid),
										new BasicNameValuePair("messageid",msgId),
										new BasicNameValuePair("dingRecivers",dingRecivers),
										new BasicNameValuePair("method","create"),
										(tv_remind_style.getText().toString().equals(getResources().getString(R.string.in_application)))?
												new BasicNameValuePair("noticetype","0"):new BasicNameValuePair("noticetype","1"));
						
								// A null reply makes the task return false, which the UI callback
								// reports as a failed create.
								if(json == null)
									return false;
								
								// Every listed field of the "ding" object must be present; a
								// missing key throws, and the exception callback runs instead of
								// the boolean one.
								JSONObject json2 =json.getJSONObject("ding");
								
								String content = json2.getString("content");
								
								JSONArray dingRecivers_JSonArray = json2.getJSONArray("dingRecivers");
								JSONArray dingReplys_JSonArray = json2.getJSONArray("dingReplys");
								
								String json2id = json2.getString("id");
								String messageid = json2.getString("messageid");
								String operateDate = json2.getString("operateDate");
								String replyUpdate = json2.getString("replyUpdate");
								String scopeid = json2.getString("scopeid");
								String sendid = json2.getString("sendid");
								
								// Receiver rows and reply rows are written in one transaction; if
								// any insert throws, the finally block ends it without success, so
								// none of the rows are kept.
								EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
								try {
								
								// One DingWork row per receiver, each repeating the ding's scope,
								// message ID, server ID, sender, content and time, with that
								// receiver's confirm state.
								for (int i = 0; i < dingRecivers_JSonArray.length(); i++) {
									
									JSONObject jsonobj = dingRecivers_JSonArray.getJSONObject(i);
									String confirm = jsonobj.getString("confirm");
									String userid = jsonobj.getString("userid");
									
									Map<String, String> dingWorkMap = new HashMap<String,String>();
									dingWorkMap.put("conversationid", scopeid);
									dingWorkMap.put("messageId", messageid);
									dingWorkMap.put("service_ding_msgId", json2id);
									dingWorkMap.put("ding_sendId", sendid);
									dingWorkMap.put("ding_confirm", confirm);
									dingWorkMap.put("ding_content", content);
									dingWorkMap.put("ding_time", operateDate);
									dingWorkMap.put("ding_reciver", userid);
									EM_DBHelper.getEMDBHelper().insert("DingWork", dingWorkMap);
								}
								
								// Replies the server already holds for this ding are copied into
								// DingReply, keyed by the server's ding ID.
								for (int i = 0; i < dingReplys_JSonArray.length(); i++) {
									
									JSONObject jsonobj = dingReplys_JSonArray.getJSONObject(i);
									
									String reply_content = jsonobj.getString("content");
									String reply_date = jsonobj.getString("operate_date");
									String reply_user_id = jsonobj.getString("userid");
									String servicer_dingId = jsonobj.getString("dingid");
									
									Map<String, String> dingReplyMap = new HashMap<String,String>();
									dingReplyMap.put("reply_content", reply_content);
									dingReplyMap.put("reply_date", reply_date);
									dingReplyMap.put("reply_user_id", reply_user_id);
									dingReplyMap.put("servicer_dingId", servicer_dingId);
									EM_DBHelper.getEMDBHelper().insert("DingReply", dingReplyMap);
								}
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
								} finally {
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
								}
						
						return true;
					}

				}, new Callback<Boolean>() {

					@Override
					public void onCallback(Boolean result) {
						
						// Both outcomes close the screen; on success from a message, the caller
						// gets result code 5555 with the recipient count under "dingMembers".
						if(!result){
							DisplayToast(getString(R.string.create_Bing_faile));
							
						}else {
							
							DisplayToast(getString(R.string.create_Bing_success));
							if (!isFromCreate) {
								Intent intent = new Intent();
								intent.putExtra("dingMembers", peoples.size());
								setResult(5555,intent);
							}
						}
						finish();
						
					}
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception result) {
						// An exception only shows a toast and leaves the screen open for another
						// try.
						ExceptionWorkAndToast.ExceptionToast(AddDingWorkActivity.this, result);
					}
					
				}, false, true);
	
	}
	
	
	/**
	 * Fills the recipient list for message mode with the receivers who have not yet read the
	 * message; does nothing when no message is set.
	 */
	public void initDingReciver(){
		
		if (msg != null) {
			
			//查出消息尚未读的接收人 id
			String queryAurhorSql = "select * from MsgReadStatus where msg_only_uuid = '" + String.valueOf(msgUUID).replace("'", "''") + "' ";
			// Single quotes in msgUUID are doubled so the value stays inside the SQL string
			// literal.
			ArrayList<Map<String, String>> queryAurhorList = EM_DBHelper.getEMDBHelper().queryBySql(queryAurhorSql);
			
			if (queryAurhorList != null && queryAurhorList.size() != 0 ) {

				// Only the first matching row is used; both columns hold JSON arrays of receiver
				// entries.
				String readlist_id = queryAurhorList.get(0).get("has_read_user_ids");
				String authorlist_id = queryAurhorList.get(0).get("msg_reciver_ids");
				
				Gson gson = new Gson();
				// Gson returns plain lists of strings here, so read users are removed by exact
				// string match and must use the same entry format as the receiver list.
				List<String> recivers = gson.fromJson(authorlist_id, List.class);
     			List<String> hasReadUsers = gson.fromJson(readlist_id, List.class);
     			
     			if (hasReadUsers != null) {
     				
     				// A null read list leaves every receiver in place.
     				recivers.removeAll(hasReadUsers);
				}
     			
     			ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
     			
     			// Each remaining entry keeps only the text before its first "|" as the user ID,
     			// e.g. receivers ["7|a","9|b"] with read ["9|b"] leave ID "7"; an entry without
     			// "|" makes substring throw.
     			for (String str : recivers) {
     				String str1 = str.substring(0, str.indexOf("|"));
     				
     				Map<String, String> map = new HashMap<String, String>();
     				
     				map.put("ID", str1);
     				
     				list.add(map);
				}
     			
     			// When everyone has read the message the section is hidden and peoples stays null,
     			// so sure reports that none is selected.
     			if (list.size() == 0 ) {
					rl_ding_work_content.setVisibility(View.GONE);
					iv_member_down_line.setVisibility(View.GONE);
				}else{
					peoples = new ArrayList<Map<String,String>>();
					peoples.clear();
					peoples.addAll(list);
					ShowDingWorkMember(list);
				}
			}
		}
		
	}

}
