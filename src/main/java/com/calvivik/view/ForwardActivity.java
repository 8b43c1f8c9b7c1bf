/*
 * Picks recipients for a forwarded message, which is carried in the "forward" bundle. The first
 * page lists all people, loaded from SQLite on a worker thread and handed to the UI through
 * mHandler as message 1. A filter box swaps in a new adapter, and a letter sidebar scrolls the
 * list. The adapter posts message 1000 when the selection changes, which updates the count and the
 * confirm button. The ViewSwitcher's second page shows groups, loaded once as message 2. On
 * confirm, one person opens a direct chat, and several people first create a discussion room and
 * then open it.
 */
package com.calvivik.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calvivik.view.adapter.ForwardGroupAdapter;
import com.calvivik.view.adapter.HRListAdapter;
import com.calvivik.view.base.WeChatBaseActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.LetterSideBar;

import java.util.ArrayList;
import java.util.Map;

public class ForwardActivity extends WeChatBaseActivity {

	private ViewSwitcher viewswitcher;
	private ListView groupListView;
	/**
	 * True while the group page is shown; the two page buttons toggle it and onBackPressed reads
	 * it to go back a page instead of closing.
	 */
	private boolean isNext;
	private EditText filterEditText;
	private LetterSideBar letterSideBar;
	private View confirmBtn;
	private TextView selecTextView;
	private Animation scaleAnimation;
	/**
	 * Stays null until the first group load; once it is set, showGroupView does not query again.
	 */
	private ArrayList<ChatGroupBean> groupList;
	private ListView allPeopleListView;
	/**
	 * Replaced whole by initData on a worker thread; the handler then gives the new list to the
	 * adapter on the UI thread.
	 */
	private ArrayList<Map<String, String>> allpeopleList;
	private HRListAdapter mHrListAdapter;
	private Bundle bundle;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 comes from SelectedPeopleActivity; reloading lets selection changes made
		// there show in the list and the count.
		if(resultCode == RESULT_OK  && requestCode == 100) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.forward_layout);
		initViews();
		scaleAnimation = AnimationUtils.loadAnimation(ForwardActivity.this, R.anim.scale);
		SQLTransaction.getInstance().resetPeopleUnseletect();
		// Passed on unchanged to the person or group chat, or to the group adapter.
		bundle = getIntent().getBundleExtra("forward");
	}
	
	private void initViews() {
		viewswitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.select_group).setOnClickListener(onClickListener);
		findViewById(R.id.show_first).setOnClickListener(onClickListener);
		
		groupListView = (ListView) findViewById(R.id.group_listview);
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(mTextWatcher);
		filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					filterEditText.setHint("");
				else
					filterEditText.setHint(getResources().getString(R.string.search));
					
			}
		});
		letterSideBar = (LetterSideBar) findViewById(R.id.letter_sidebar);
		letterSideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
		confirmBtn = findViewById(R.id.comfirm);
		confirmBtn.setEnabled(false);
		confirmBtn.setOnClickListener(onClickListener);
		selecTextView = (TextView) findViewById(R.id.textview_num);
		findViewById(R.id.selectedButton).setOnClickListener(onClickListener);
		allPeopleListView = (ListView) findViewById(R.id.content_list);
		allpeopleList = new ArrayList<Map<String,String>>();
		// The same list is passed as both the shown list and the full list; mHandler lets the
		// adapter post message 1000.
		mHrListAdapter = new HRListAdapter(this,mHandler,allpeopleList,allpeopleList);
		allPeopleListView.setAdapter(mHrListAdapter);
		allPeopleListView.setOnScrollListener(mScrollListener);
		SQLTransaction.getInstance().resetPeopleUnseletect();
		initData();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On each touch-down the keyboard is closed. Focus stays on the filter only when it
			// holds text, so an empty box gets its hint back through the focus listener.
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
				if(filterEditText.getText().toString().trim().length() == 0) {
					filterEditText.clearFocus();
				} else {
					filterEditText.requestFocus();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Joins the decimal code of each character and parses the result. "B" gives 66, while "ab"
	 * gives the digits "97" and "98", so 9798.
	 */
	public int character2ASCII(String string) {
		char[] ch = string.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : ch) {
			sb.append((int) c);
		}
		return Integer.parseInt(sb.toString());
	}
	
	/**
	 * The query runs off the UI thread; message 1 applies the result.
	 */
	private void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				allpeopleList = SQLTransaction.getInstance().queryHRAllPeopel();
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		if(isNext) {
			isNext = !isNext;
			viewswitcher.setInAnimation(this, R.anim.push_right_in);
			viewswitcher.setOutAnimation(this, R.anim.push_right_out);
			viewswitcher.showPrevious();
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	private class LetterListViewListener implements LetterSideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Counts entries whose PYName starts below the touched letter's code plus 32. For "C",
			// 67+32=99, which is 'c', so names starting with 'a' or 'b' are counted and the list
			// lands on the first 'c' name. This holds when the list is sorted by lowercase PYName.
			// Entries with an empty PYName are not counted.
			int index = 0;
			for (int i = 0; i < allpeopleList.size(); i++) {
				String pyName = allpeopleList.get(i).get("PYName");
				if(pyName != null && pyName.length() != 0) {
					if("a".equals(s))
						index = 0;
					else if(character2ASCII(pyName.substring(0, 1)) < character2ASCII(s)+32) {
						index++;
					}
				}
			}
			allPeopleListView.setSelectionFromTop(index, 0);
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
				case 1:
					mHrListAdapter.setAllDataList(allpeopleList);
					mHrListAdapter.setDataList(allpeopleList);
					mHrListAdapter.notifyDataSetChanged();
					// Only the count is refreshed on load; the confirm button is enabled only by
					// message 1000.
					selecTextView.setText("" + SQLTransaction.getInstance().getSelectedCount());
					break;
				case 1000://选中人数变化
					int count = SQLTransaction.getInstance().getSelectedCount();
					confirmBtn.setEnabled(count > 0);
					selecTextView.setText("" + count);
					selecTextView.startAnimation(scaleAnimation);
					break;
				case 2:
					ForwardGroupAdapter adapter = new ForwardGroupAdapter(groupList, ForwardActivity.this, bundle);
					groupListView.setAdapter(adapter);
					break;
			}
			
			// Calling super still passes the message to handleMessage after the switch.
			super.dispatchMessage(msg);
		}
		
	};
	
	/**
	 * 显示企业群组和公共讨论组列表
	 *
	 */
	private void showGroupView() {
		if(groupList == null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A null type asks the database for groups without a type filter, and message
					// 2 builds the adapter on the UI thread.
					groupList = SQLTransaction.getInstance().queryGroupByType(null);
					mHandler.sendEmptyMessage(2);
				}
			}).start();
		} 
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					SQLTransaction.getInstance().resetPeopleUnseletect();
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				case R.id.comfirm:
					createRoomOrSendMsg();
					break;
				case R.id.select_group://群聊
					// Toggled rather than set, so it matches the page only while showNext and
					// showPrevious alternate.
					isNext = !isNext;
					showGroupView();
					viewswitcher.setInAnimation(ForwardActivity.this, R.anim.push_left_in);
					viewswitcher.setOutAnimation(ForwardActivity.this, R.anim.push_left_out);
					viewswitcher.showNext();
					
					break;
				case R.id.show_first:
					isNext = !isNext;
					viewswitcher.setInAnimation(ForwardActivity.this, R.anim.push_right_in);
					viewswitcher.setOutAnimation(ForwardActivity.this, R.anim.push_right_out);
					viewswitcher.showPrevious();
					
					break;
				case R.id.selectedButton:
					Intent intent = new Intent(ForwardActivity.this, SelectedPeopleActivity.class);
					intent.putExtra("show_right_btn", false);
					startActivityForResult(intent, 100);
					break;
			}
		}
	};
	private void createRoomOrSendMsg() {
		// With no one selected neither branch runs, so nothing happens; the confirm button is kept
		// disabled when the count is 0.
		final ArrayList<Map<String, String>> selectArrayList = SQLTransaction.getInstance().selectedList("SelectedOrder");
		if(selectArrayList.size() == 1) {
			Intent intent = new Intent(ForwardActivity.this, WeChatPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("forward", bundle);
			intent.putExtra("loginid", selectArrayList.get(0).get("loginid"));
			startActivity(intent);
			// RESULT_OK tells the caller the forward was handed on before this screen closes.
			setResult(RESULT_OK);
			finish();
		} else if(selectArrayList.size() > 1) {
			new AsyncTask<Void, Void, ChatGroupBean>() {
				private ProgressDialog mPD;

				@Override
				protected void onPreExecute() {
					mPD = ProgressDialog.show(ForwardActivity.this, null,ForwardActivity.this.getString(R.string.network_connecting), true,true);
					super.onPreExecute();
				}
				
				@Override
				protected ChatGroupBean doInBackground(Void... params) {
					// Several people always get a "room" with no name; the forward bundle goes
					// with the intent once the room exists.
					return ActivityUtil.createRoom(selectArrayList, "room", null);
				}

				@Override
				protected void onPostExecute(ChatGroupBean result) {
					if(result != null) {
						Intent intent = new Intent(ForwardActivity.this, WeChatGroupActivity.class);
						intent.putExtra("room", result);
						intent.putExtra("forward", bundle);
						//将群组已WeChatGroupActivity启动模式打开
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ForwardActivity.this.startActivity(intent);
						setResult(RESULT_OK);
						ForwardActivity.this.finish();
					} else {
						Toast.makeText(ForwardActivity.this, ForwardActivity.this.getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
					}
					mPD.dismiss();
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The busy flag is true only during a fling; notifying after every state
					// change redraws the rows when scrolling stops.
					mHrListAdapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
					mHrListAdapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mHrListAdapter.setFlagBusy(true);
					break;
				default:
					break;
			}
			mHrListAdapter.notifyDataSetChanged();
		}
	};
	
	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A new adapter is built on each change; the filtered list is shown while the full
			// list goes along as the adapter's second list.
			if(s.toString().trim().length() > 0) {
				mHrListAdapter = new HRListAdapter(ForwardActivity.this,mHandler,filterByKey(s.toString()),allpeopleList);
			} else {
				mHrListAdapter = new HRListAdapter(ForwardActivity.this,mHandler,allpeopleList,allpeopleList);
			}
			allPeopleListView.setAdapter(mHrListAdapter);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Keeps people whose PYName or Name starts with the key, matching case. For example, "zh"
	 * matches PYName "zhangsan"; no match gives an empty list.
	 */
	private ArrayList<Map<String, String>> filterByKey(String key) {
		ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
		for (Map<String, String> peopleMap : allpeopleList) {
			if((peopleMap.get("PYName") != null && peopleMap.get("PYName").startsWith(key)) || (peopleMap.get("Name") != null && peopleMap.get("Name").startsWith(key)))
				arrayList.add(peopleMap);
		}
		return arrayList;
	}
}
