/*
 * Lets the user create a group or discussion group over XMPP from people who were selected
 * elsewhere and stored in the local database. onCreate picks the title and default name from the
 * "qun" extra and clears the "operationStatus" preference. Each onResume reloads the selected
 * people and builds a default name from them. The confirm button checks the input, runs
 * ActivityUtil.createRoom on a background thread and opens WeChatGroupActivity on success.
 * onDestroy clears the selection flags in the database.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Map;

public class CreateGroupActivity extends Activity {
	
	protected InputMethodManager imm;
	private EditText groupName;
	
	//选中的人员
	private ArrayList<Map<String, String>> selecetePeople = new ArrayList<Map<String, String>>();
	private SharedPreferences preferences;
	/**
	 * True when the launching intent carries "qun"; it chooses the "group" or "room" type for
	 * createRoom and whether the typed name is sent.
	 */
	private boolean createQun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_layout);
		
		//多选
		EMobileApplication.mPref.edit().putBoolean("isSingleSelecte", false).commit();
		
		Intent intent = getIntent();
		
		groupName = (EditText) findViewById(R.id.group_name);
		
		// Title and default name are only set when a launching intent exists; otherwise the
		// layout's own text stays.
		if(intent != null) {
			TextView title = (TextView) findViewById(R.id.title);
			createQun = intent.getBooleanExtra("qun", false);
			if(createQun) {
				title.setText(getResources().getString(R.string.groups_name));
				groupName.setText(getResources().getString(R.string.general_discussion_groups));
			} else {
				title.setText(getResources().getString(R.string.group_name));
				groupName.setText(getResources().getString(R.string.general_discussion_group));
			}
		}
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		preferences = EMobileApplication.mPref;
		// Clearing the status here means onResume finishes the screen only when something sets it
		// to "2" after this activity was created.
		preferences.edit().putString("operationStatus", "").commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<Map<String, String>> list = SQLTransaction.getInstance().selectedLoginIDList(true);
		// An empty query keeps the previous selection and the name already shown.
		if(list.size()>0) {
			selecetePeople.clear();
			selecetePeople.addAll(list);
			list.clear();
			StringBuffer sb = new StringBuffer();
			// Only the first four names are joined. With A, B, C, D, E the name becomes "A、B、C、D";
			// with A, B it becomes "A、B", so the separator sits only between names.
			if(selecetePeople.size() >= 4) {
				for(int i = 0; i<4; i++) {
					sb.append(selecetePeople.get(i).get("Name"));
					if(i<3) {
						sb.append("、");
					}
				}
			} else {
				for (int i = 0; i < selecetePeople.size(); i++) {
					sb.append(selecetePeople.get(i).get("Name"));
					if(i<selecetePeople.size()-1) {
						sb.append("、");
					}
				}
			}
			groupName.setText(sb.toString());
		}
		// A status of "2" closes this screen as soon as it becomes visible again.
		if("2".equals(preferences.getString("operationStatus", ""))) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the selection flags before the activity is torn down, so the next picker does not
		// start with these people still selected.
		SQLTransaction.getInstance().resetPeopleUnseletect();
		super.onDestroy();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.comfirm:
					hideOrShowSoftInput(false, groupName);
					if(groupName.getText().toString().trim().length() == 0) {
						Toast.makeText(CreateGroupActivity.this, CreateGroupActivity.this.getResources().getString(R.string.groups_name_not_null), Toast.LENGTH_SHORT).show();
						return ;
					}

					if(selecetePeople.size() == 0) {
						Toast.makeText(CreateGroupActivity.this, CreateGroupActivity.this.getResources().getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
						return ;
					}
			
					// A dropped connection gives the same create_failure toast as a failed
					// creation.
					if(XmppConnection.getConnection().isConnected()) {
						new AsyncTask<Void, Void, ChatGroupBean>() {
							private ProgressDialog mPD;
							@Override
							protected void onPreExecute() {
								mPD = ProgressDialog.show(CreateGroupActivity.this, null,CreateGroupActivity.this.getResources().getString(R.string.network_connecting), true, true);
								super.onPreExecute();
							}
							
							@Override
							protected ChatGroupBean doInBackground(Void... params) {
								if(createQun) {
									// Only the "group" type sends the typed name; the "room"
									// branch passes null, so the text in the box is not used for
									// discussion groups.
									return ActivityUtil.createRoom(selecetePeople, "group", groupName.getText().toString());
								} else {
									return ActivityUtil.createRoom(selecetePeople, "room", null);
								}
							}
							
							@Override
							protected void onPostExecute(ChatGroupBean result) {
								if(result != null) {
									Intent intent = new Intent(CreateGroupActivity.this, WeChatGroupActivity.class);
									intent.putExtra("room", result);
									//将群组已WeChatGroupActivity启动模式打开
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									CreateGroupActivity.this.startActivity(intent);
									CreateGroupActivity.this.finish();
								} else {
									Toast.makeText(CreateGroupActivity.this, CreateGroupActivity.this.getResources().getString(R.string.create_failure), Toast.LENGTH_SHORT).show();
								}
								// The dialog is dismissed on both outcomes, after the next screen
								// has been started or the toast has been shown.
								mPD.dismiss();
								super.onPostExecute(result);
							}
						}.execute();
					} else {
						Toast.makeText(CreateGroupActivity.this, CreateGroupActivity.this.getResources().getString(R.string.create_failure), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	
	protected void hideOrShowSoftInput(boolean isShow,EditText mEditText){
		if(isShow){
			imm.showSoftInput(mEditText, 0);
		}else{
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
