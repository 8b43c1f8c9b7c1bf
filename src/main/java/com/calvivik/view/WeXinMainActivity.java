/*
 * A tabbed messaging home screen with pages for recent conversations, contacts, an organization
 * tree and chat groups, plus a sliding menu on the right. Each page loads its rows from the
 * SQLTransaction store on an AsyncTask and binds a new or refreshed adapter on the main thread.
 * The contact and organization lists share one selection held in the store: their handlers swap
 * the tab bar for a selection bar, and confirming opens a one-to-one chat or creates a room. A
 * broadcast receiver refreshes the recent list, unread badge and group list while the activity
 * lives.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.adapter.ContactsListAdapter;
import com.calvivik.view.adapter.GroupAdapter;
import com.calvivik.view.adapter.RecentAdapter;
import com.calvivik.view.adapter.WechatOrganizationAdapter;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.bean.RecentBean;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.service.MessageService;
import com.calvivik.view.slidemenu.SlidingMenu;
import com.calvivik.view.slidemenu.app.SlidingFragmentActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.BadgeView;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.PopMenu;
import com.calvivik.view.widget.RadioButtonWithBottomBG;
import com.calvivik.view.widget.RightDelteListView;
import com.calvivik.view.widget.WexinViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements MenuToggleListener so the menu fragment in the sliding panel can open or close the
 * menu through onToggleChangeListener.
 */
public class WeXinMainActivity extends SlidingFragmentActivity implements WexinMenuFragment.MenuToggleListener{
	/*
	 * 底部标签集合
	 */
	private RadioButtonWithBottomBG[] mButtons;
	/**
	 * Set to GONE whenever selectPop is shown, and visible again whenever the selection is
	 * cleared; the two views are always swapped together.
	 */
	private LinearLayout radioLayout;

	/*
	 * 当前标签索引
	 */
	private int mCurIndex = 0;
	/**
	 * Unfiltered source for the recent page: replaced in onResume and by the receiver, and
	 * restored by recentTextWatcher when the filter text is blank.
	 */
	private ArrayList<RecentBean> recentDatList;
	private RecentAdapter recentAdapter;
	private EditText filterEditText;
	private TextView weChatTextView, contatctTextView, qunZuTitle, selecTextView;
	private ListView organizationListView, contentListView, qunListView;
	private InputMethodManager imm;
	private WechatOrganizationAdapter organizationAdapter;
	private WexinViewGroup viewContent;
	private ContactsListAdapter hrAdapter;
	/**
	 * Index 0 of contactGroupList is a synthetic all-people entry with ID "0", so popup positions
	 * line up with this list; contactDataList is the current group's people and the base for
	 * letter jumps and filtering.
	 */
	private ArrayList<Map<String, String>> contactGroupList,contactDataList;
	/**
	 * Written on the background thread in loadQunzuData and read in onPostExecute after that
	 * thread finishes.
	 */
	private ArrayList<ChatGroupBean> qunArrayList;
	private LetterSideBar letterSideBar;
	private View selectPop;
	private GroupAdapter qunAdapter;
	private PopMenu contactPopMenu, qunZuPopMenu;
	private BadgeView recentBadgeView;
	private RadioButtonWithBottomBG contactRb;
	private RightDelteListView rencentListView;
	private EditText recentEditText;
	/**
	 * 联系人分组和群组弹出菜单当前选中的位置
	 */
	private int contactActivePosition = 0, roomActivePosition = 0;

	/**
	 * Played on the selection count text each time a handler reports a change.
	 */
	private Animation scaleAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out); 
		setContentView(R.layout.we_chat_main_layout);
		initSlidingMenu(savedInstanceState);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calvivik.view.WeXinMainActivity");
		intentFilter.addAction("com.calvivik.view.WeXinMainActivity.conflict");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts sent from
		// this app; older versions take the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
		MessageService.isSendNotify = false;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The menu content is a WexinMenuFragment placed behind the main view. TOUCHMODE_NONE means
	 * swipes on the content never open it, so toggle() is the only way.
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		
		setBehindContentView(R.layout.menu_frame);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame, new WexinMenuFragment())
					.commit();
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		// Keeps half the screen width of the content visible when the menu is open; for example, a
		// 1080 px wide screen gives an offset of 540.
		sm.setBehindOffset(new ScreenInfo(this).getWidthPixels()/2);
		sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Every child of the tab layout is cast to RadioButtonWithBottomBG, so a child of any other
	 * type throws here. The badge is anchored on the first tab and starts hidden until onResume
	 * counts unread messages.
	 */
	private void initView() {
		findViewById(R.id.menu).setOnClickListener(onClickListener);
		viewContent = (WexinViewGroup) findViewById(R.id.content);
		radioLayout = (LinearLayout) findViewById(R.id.wechat_group);	
		mButtons = new RadioButtonWithBottomBG[radioLayout.getChildCount()];
		for (int i = 0; i < radioLayout.getChildCount(); i++) {
			mButtons[i] = (RadioButtonWithBottomBG) radioLayout.getChildAt(i);
			mButtons[i].setOnClickListener(onClickListener);
			mButtons[i].setChecked(false);
		}
		mButtons[0].setChecked(true);
		contactRb = ((RadioButtonWithBottomBG) findViewById(R.id.bg_rb1));
		recentBadgeView = new BadgeView(this, contactRb);
		recentBadgeView.setIncludeFontPadding(false);
		recentBadgeView.setGravity(Gravity.CENTER);
		recentBadgeView.setTextSize(12.0F);
		recentBadgeView.setTextColor(Color.WHITE);
		recentBadgeView.hide();
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		recentContact();
		contact();
		organization();
		qunZuUI();
	}
	
	private void qunZuUI(){
		qunListView = (ListView) findViewById(R.id.qun_listview);
		qunZuTitle = (TextView) findViewById(R.id.qun_zu);
		loadQunzuData(null);
	}

	/**
	 * A null type loads all groups; "group" or "room" narrows the query. The first non-empty
	 * result creates the adapter and the popup. Later results reuse the adapter and also refresh
	 * the popup counts.
	 */
	private void loadQunzuData(final String type){
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				qunArrayList = SQLTransaction.getInstance().queryGroupByType(params[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(qunAdapter != null){
					qunAdapter.setDataList(qunArrayList);
					qunAdapter.notifyDataSetChanged();
					initQunZuCount(qunZuPopMenu);
				}else{
					// An empty first result leaves qunAdapter null, so the next call comes through
					// this branch again, and the title gets no click listener until a popup
					// exists.
					if(qunArrayList != null && qunArrayList.size() > 0){
						qunAdapter = new GroupAdapter(qunArrayList, WeXinMainActivity.this);
						qunListView.setAdapter(qunAdapter);
						if(qunZuPopMenu == null){
							initQunZuPop();
						}
					}
				}
			}
		}.execute(type);
	}
	
	/**
	 * Only wires the view and its filter; the rows themselves are loaded in onResume.
	 */
	private void recentContact() {
		rencentListView = (RightDelteListView) findViewById(R.id.recentListView);
		recentEditText = (EditText) findViewById(R.id.recent_filter_edittext);
		recentEditText.addTextChangedListener(recentTextWatcher);
	}

	/**
	 * Each touch-down anywhere hides the keyboard of the focused view first. The result of super
	 * is still returned, so the touch reaches its target as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A view with no window token is detached, so there is nothing to hide. HIDE_NOT_ALWAYS leaves
	 * a keyboard that was forced open by the user.
	 */
	protected void CloseSoftInput(View v) {
		if (null != v && null != v.getWindowToken()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The adapter reports checkbox changes through organizationHandler, which drives the shared
	 * selection bar.
	 */
	private void organization() {
		organizationListView = (ListView) findViewById(R.id.organiztion_list);
		organizationAdapter = new WechatOrganizationAdapter(this, organizationHandler);
		organizationAdapter.setCheckBox(true);
		organizationAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
		organizationListView.setAdapter(organizationAdapter);
		organizationListView.setOnScrollListener(mScrollListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MessageService.isSendNotify = false;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				recentDatList = SQLTransaction.getInstance().queryRecentContacts(Constants.lowerUser());
				return null;
			}
		
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				recentAdapter = new RecentAdapter(recentDatList, WeXinMainActivity.this, rencentListView.getRightViewWidth());
				rencentListView.setAdapter(recentAdapter);		
				String unreadSum=SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
				// The test is on the returned string: only exactly "0" hides the badge. For
				// example, "5" shows a badge reading 5.
				if(!"0".equals(unreadSum)){
					recentBadgeView.setText(unreadSum);
					recentBadgeView.show();
				}else{
					recentBadgeView.hide();
				}
			}		
		}.execute();
	}

	/**
	 * The title comes from the "title" intent extra when it is not blank. The background step
	 * first clears any selection left in the store, then loads the groups and everyone for
	 * Constants.contactItem.id. contentListView, letterSideBar and selectPop are looked up only
	 * once this load has finished.
	 */
	private void contact() {
		weChatTextView = (TextView) findViewById(R.id.wechat_title);
		Intent intent = getIntent();
		if (intent != null && !StringUtils.isBlank(intent.getStringExtra("title"))) {
			weChatTextView.setText(intent.getStringExtra("title"));
		}
		contatctTextView = (TextView) findViewById(R.id.contact_title);
		contatctTextView.setOnClickListener(onClickListener);	

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SQLTransaction.getInstance().resetPeopleUnseletect();
				contactGroupList = SQLTransaction.getInstance().queryHrmGroup();
				contactDataList = SQLTransaction.getInstance().queryHRAllPeopel(Constants.contactItem.id);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Map<String, String> allPersonMap = new HashMap<String, String>();
				allPersonMap.put("Name", getString(R.string.all_person));
				allPersonMap.put("ID", "0");
				// Inserted at index 0 so that popup position 0 means all people and a position p
				// above 0 maps to contactGroupList.get(p) "ID".
				contactGroupList.add(0, allPersonMap);
				contactPopMenu = new PopMenu(WeXinMainActivity.this, contatctTextView, contactGroupList);
				contactPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
					
					@Override
					public void onItemClick(int position) {
						contatctTextView.setText(contactGroupList.get(position).get("Name"));
						// Picking the entry that is already active only resets the title text,
						// with no reload; switching from 2 to 0 reloads everyone.
						if(contactActivePosition != position){
							contactActivePosition = position;
							if(contactActivePosition == 0){
								contactDataList = SQLTransaction.getInstance().queryHRAllPeopel(Constants.contactItem.id);
								hrAdapter = new ContactsListAdapter(WeXinMainActivity.this, contactHandler,contactDataList,contactDataList);
								contentListView.setAdapter(hrAdapter);
							}else{
								if(contactGroupList.size() > 0){
									contactDataList = SQLTransaction.getInstance().queryHrmResourceByGroup(contactGroupList.get(contactActivePosition).get("ID"),Constants.contactItem.id);
									hrAdapter = new ContactsListAdapter(WeXinMainActivity.this, contactHandler, contactDataList,contactDataList);
									contentListView.setAdapter(hrAdapter);
								}
							}
							// Scrolls the new list back to its first row after a group switch.
							contentListView.setSelection(0);
						}
					}
				});

				contentListView = (ListView) findViewById(R.id.content_list);
				hrAdapter = new ContactsListAdapter(WeXinMainActivity.this,contactHandler,contactDataList,contactDataList);
				contentListView.setAdapter(hrAdapter);
				letterSideBar = (LetterSideBar) findViewById(R.id.letter_sidebar);
				letterSideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
				
				selectPop = findViewById(R.id.select_pop_layout);	
				super.onPostExecute(result);
			}
			
		}.execute();
		// These steps run at once and do not wait for the background load above.
		selecTextView = (TextView) findViewById(R.id.textview_num);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		findViewById(R.id.cancel).setOnClickListener(onClickListener);
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(contactWatcher);
		
	}
	
	/**
	 * The busy flag is true only while flinging and false when idle or touch-scrolling.
	 * notifyDataSetChanged after each state change rebinds the visible rows with the new flag.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				organizationAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				organizationAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				organizationAdapter.setFlagBusy(true);
				break;
			default:
				break;
			}
			organizationAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	/**
	 * Created on the main thread, so messages are handled there. For code 1000 it recounts the
	 * selection in the store: zero selected hides the selection bar, restores the tabs and leaves
	 * multi-choice, and the count is redrawn in either case. Code 1001 shows the bar if it is
	 * hidden. Other codes are ignored.
	 */
	private Handler organizationHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				int selectCount = SQLTransaction.getInstance().getSelectedCount();
				if(selectCount == 0){
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					organizationAdapter.setMultiChoice(false);
				}			
				selecTextView.setText(selectCount + "");
				selecTextView.startAnimation(scaleAnimation);			
				break;
			case 1001:
				if(selectPop.getVisibility() != View.VISIBLE){
					selectPop.setVisibility(View.VISIBLE);
					radioLayout.setVisibility(View.GONE);
				}	
				break;
			}
		}
	};
	
	/**
	 * Same flow as organizationHandler but for the contact list. Both read getSelectedCount from
	 * the same store, so the count covers picks made in either list.
	 */
	private Handler contactHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				int selectCount = SQLTransaction.getInstance().getSelectedCount();
				if(selectCount == 0){
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					hrAdapter.setMultiChoice(false);
				}
				selecTextView.setText(selectCount + "");
				selecTextView.startAnimation(scaleAnimation);
				break;
			case 1001:
				if(selectPop.getVisibility() != View.VISIBLE){
					selectPop.setVisibility(View.VISIBLE);
					radioLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	/**
	 * On back, a zero count from AppClose opens the login screen; otherwise the screen finishes
	 * with a slide-out. Both paths clear the stored selection.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				if (AppClose.getInstance().getAcyCount() == 0) {
					startActivity(new Intent(WeXinMainActivity.this,LoginActivity.class));
				}else{
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
				}
				SQLTransaction.getInstance().resetPeopleUnseletect();
				break;
			// Each tab sets mCurIndex before bottomButtons. Pages 0 and 2 show the plain title,
			// page 1 the contact group title and page 3 the group title.
			case R.id.bg_rb1:
				mCurIndex = 0;
				bottomButtons();
				weChatTextView.setVisibility(View.VISIBLE);
				contatctTextView.setVisibility(View.GONE);
				qunZuTitle.setVisibility(View.GONE);
				break;
			case R.id.bg_rb2:
				mCurIndex = 1;
				bottomButtons();
				weChatTextView.setVisibility(View.GONE);
				contatctTextView.setVisibility(View.VISIBLE);
				qunZuTitle.setVisibility(View.GONE);
				break;
			case R.id.bg_rb3:
				mCurIndex = 2;
				bottomButtons();
				weChatTextView.setVisibility(View.VISIBLE);
				contatctTextView.setVisibility(View.GONE);
				qunZuTitle.setVisibility(View.GONE);
				break;
			case R.id.bg_rb4:
				mCurIndex = 3;
				bottomButtons();
				qunZuTitle.setVisibility(View.VISIBLE);
				weChatTextView.setVisibility(View.GONE);
				contatctTextView.setVisibility(View.GONE);
				break;
			case R.id.menu: //显示菜单
			    toggle();  
			// Acts only while the selection bar is visible: it clears the store and both adapters'
			// checks, then swaps the tab bar back.
			case R.id.cancel: 
				if(selectPop != null && selectPop.getVisibility() == View.VISIBLE){
					hrAdapter.setMultiChoice(false);
					SQLTransaction.getInstance().resetPeopleUnseletect();
					hrAdapter.setAllUnselect();
					organizationAdapter.setAllUnselect();
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
				}		
				break;
			case R.id.comfirm:
				getSelectedPeople();
				break;
			case R.id.contact_title:
				// Opens the contact group popup under the title; a pick goes to the listener set
				// in contact().
				contactPopMenu.showAsDropDown(v);
				break;
			case R.id.qun_zu:
				qunZuPopMenu.showAsDropDown(v);
				break;
			}
		}
	};
	
	/**
	 * Slides the view group to page mCurIndex and checks only the matching button; for example,
	 * index 2 checks mButtons[2] and unchecks the rest.
	 */
	private void bottomButtons() {
		viewContent.snapToScreen(mCurIndex);
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setChecked(i == mCurIndex);
		}
	}
	
	/**
	 * super runs first, then the same branch as the back button: the login screen when AppClose
	 * counts zero, or else finish with a slide-out.
	 */
	@Override  
	public void onBackPressed() {
		super.onBackPressed();
		if (AppClose.getInstance().getAcyCount() == 0) {
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
		}	      
	}  
	
	/**
	 * The selection is read from the store and cleared at once. One person opens a one-to-one
	 * chat, more than one creates a room, and zero does nothing.
	 */
	private void getSelectedPeople(){
		final ArrayList<Map<String, String>> selectArrayList = SQLTransaction.getInstance().selectedLoginIDList(false);
		SQLTransaction.getInstance().resetPeopleUnseletect();
		if (selectArrayList.size() == 1) {
			// A blank loginid means the person has no account to chat with, so only a toast is
			// shown.
			if (StringUtils.isBlank(selectArrayList.get(0).get("loginid"))) {
				Toast.makeText(this, getString(R.string.wexin_nologin_account), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent= new Intent(WeXinMainActivity.this, WeChatPersonActivity.class);
			// If that activity is already in the task, the activities above it are closed and it
			// is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("loginid", selectArrayList.get(0).get("loginid"));
			startActivity(intent);
			hrAdapter.setAllUnselect();
			organizationAdapter.setAllUnselect();
			selectPop.setVisibility(View.INVISIBLE);
			radioLayout.setVisibility(View.VISIBLE);
		} else if (selectArrayList.size() > 1) {
			new AsyncTask<Void, Void, ChatGroupBean>() {
				private ProgressDialog mPD;

				@Override
				protected void onPreExecute() {
					// An indeterminate dialog that the user can cancel, shown while the room is
					// created off the main thread.
					mPD = ProgressDialog.show(WeXinMainActivity.this, null,getString(R.string.network_connecting), true, true);
					super.onPreExecute();
				}
				
				@Override
				protected ChatGroupBean doInBackground(Void... params) {
					return ActivityUtil.createRoom(selectArrayList,"room",null);
				}

				@Override
				protected void onPostExecute(ChatGroupBean result) {
					if(result != null){
						Intent intent = new Intent(WeXinMainActivity.this,WeChatGroupActivity.class);
						intent.putExtra("room", result);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Toast.makeText(WeXinMainActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed and the selection UI reset whether or not a room
					// came back.
					mPD.dismiss();
					hrAdapter.setAllUnselect();
					organizationAdapter.setAllUnselect();
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS sets isSendNotify to true. The main action refreshes the recent
	 * list for packType 3 or 4, and 4 also reloads groups; any other or missing packType (-1)
	 * returns before the refresh. The conflict action shows a dialog.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				MessageService.isSendNotify = true;
			} else if (intent.getAction().equals("com.calvivik.view.WeXinMainActivity")) {
				switch (intent.getIntExtra("packType", -1)) {
				case 3:
					break;
				case 4:
					String type = null;
					// Maps the popup position back to its query type: 1 gives "group", 2 gives
					// "room", and 0 leaves null for all groups.
					switch (roomActivePosition) {
					case 1:
						type = "group";
						break;
					case 2:
						type = "room";
						break;
					}
					loadQunzuData(type);
					break;
				default:
					return;
				}
				// 刷新最近联系人列表和未读数
				recentDatList = SQLTransaction.getInstance().queryRecentContacts(Constants.lowerUser());
				// Skipped until onResume has built recentAdapter; the existing adapter gets the
				// new list instead of being replaced.
				if (recentDatList != null && recentAdapter != null) {
					recentAdapter.setDataList(recentDatList);
					recentAdapter.notifyDataSetChanged();
					String unreadSum=SQLTransaction.getInstance().queryUnreadSum(Constants.lowerUser());
					if(!"0".equals(unreadSum)){
						recentBadgeView.setText(unreadSum);
						recentBadgeView.show();
					}else{
						recentBadgeView.hide();
					}
				}
			} else if (intent.getAction().equals("com.calvivik.view.WeXinMainActivity.conflict")) {
				// The screen finishes only when OK is pressed.
				new AlertDialog.Builder(WeXinMainActivity.this).setTitle(getString(R.string.login_account_has_been_in_other_places)).setPositiveButton(getApplication().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,int whichButton) {
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
				}).show();
			}
		}
	};
	
	/**
	 * Finds the row to jump to by counting contacts whose PYName starts below the touched letter's
	 * lowercase code. This count equals the first matching row only when contactDataList is sorted
	 * by PYName.
	 */
	private class LetterListViewListener implements LetterSideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// For example, touching "C" compares against 67 + 32 = 99 ('c'), so names starting
			// with 'a' (97) or 'b' (98) are counted, and the jump lands after them. Touching "A"
			// always gives 0. Entries with an empty or null PYName are not counted.
			int position = 0;
			for(int i=0;i<contactDataList.size();i++){
				String str = contactDataList.get(i).get("PYName");
				if(str !=null && str.length() != 0){
					if(s.equals("A")){
						position = 0;
					}else if(character2ASCII(str.substring(0, 1)) < character2ASCII(s) + 32){
						position += 1;
					}
				}
			}
			contentListView.setSelectionFromTop(position, 0);
		}
	}
	
	/**
	 * Joins the decimal code of each character and parses the result: "c" gives 99, but "ab" gives
	 * 9798. A string long enough to pass the int range makes parseInt throw. This file passes only
	 * one character at a time.
	 */
	public int character2ASCII(String s){
		char[] cs = s.toCharArray();
		StringBuilder   strBuf   =   new   StringBuilder();
		for (char c : cs) { 	 
			strBuf.append((int)c);
		}	 
		return Integer.parseInt(strBuf.toString());
	}
	
	/**
	 * Non-blank text binds a new adapter over the filtered rows; blank text restores the full
	 * list. The full list is always passed as the second argument.
	 */
	private final TextWatcher contactWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 0) {
				hrAdapter = new ContactsListAdapter(WeXinMainActivity.this, contactHandler, filterByKeyContact(s.toString()),contactDataList);
			} else {
				hrAdapter = new ContactsListAdapter(WeXinMainActivity.this, contactHandler, contactDataList,contactDataList);
			}
			contentListView.setAdapter(hrAdapter);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Filters the recent page the same way: a new adapter over filterByKey when the text is not
	 * blank, or over recentDatList when it is.
	 */
	private final TextWatcher recentTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 0) {
				recentAdapter = new RecentAdapter(filterByKey(s.toString()),WeXinMainActivity.this, rencentListView.getRightViewWidth());
			} else {
				recentAdapter = new RecentAdapter(recentDatList, WeXinMainActivity.this, rencentListView.getRightViewWidth());
			}
			rencentListView.setAdapter(recentAdapter);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * The match is a case-sensitive prefix on PYName or Name, with the key untrimmed. For example,
	 * "li" matches PYName "lisi", but " li" matches nothing. Rows with a blank PYName are skipped
	 * even if their Name matches.
	 */
	private ArrayList<Map<String, String>> filterByKeyContact(String key){
		ArrayList<Map<String, String>> mfileList = new ArrayList<Map<String, String>>();
		if(contactDataList != null && contactDataList.size()>0){
			for(Map<String, String> map:contactDataList){
				if(!StringUtils.isBlank(map.get("PYName"))){				
					if(map.get("PYName").startsWith(key)|| map.get("Name").startsWith(key)){
						mfileList.add(map);
					}
				}			
			}
		}
		return mfileList;
	}
	
	/**
	 * Matches by contact_type: "0" checks the Name prefix, and "1" checks Name or subject through
	 * the null-safe startsWithAny. "2" matches when the key is a prefix of a fixed literal. Beans
	 * with any other type are left out.
	 */
	private ArrayList<RecentBean> filterByKey(String key){
		ArrayList<RecentBean> mfileList = new ArrayList<RecentBean>();
		if(recentDatList != null && recentDatList.size()>0){
			for(RecentBean nowBean:recentDatList){
				if(nowBean.getItems().get("contact_type").equals("0")){
					if(nowBean.getItems().get("Name").startsWith(key))
						mfileList.add(nowBean);
				}
		
				if(nowBean.getItems().get("contact_type").equals("1")){					
					if(StringUtils.startsWithAny(nowBean.getItems().get("Name"), key)
							||StringUtils.startsWithAny(nowBean.getItems().get("subject"), key))
						mfileList.add(nowBean);
				}
				if(nowBean.getItems().get("contact_type").equals("2")){
					// The direction is reversed here: the key must be a prefix of the literal, not
					// the other way round.
					if("通知".startsWith(key))
						mfileList.add(nowBean);
				}			
			}
		}		
		return mfileList;
	}

	/**
	 * Unregisters the receiver registered in onCreate and sets isSendNotify back to true.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		MessageService.isSendNotify = true;
	}

	@Override
	public void onToggleChangeListener() {
		toggle();
	}
	
	/**
	 * The popup order is fixed as all, "group", "room", and roomActivePosition indexes it. The
	 * title click listener is attached only here, once the popup exists.
	 */
	private void initQunZuPop(){
		final ArrayList<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
		Map<String, String> all = new HashMap<String, String>();
		all.put("Name", getString(R.string.all));
		all.put("type", null);
		itemList.add(all);
		Map<String, String> group = new HashMap<String, String>();
		group.put("Name", getString(R.string.wexin_group_discussion_groups));
		group.put("type", "group");
		itemList.add(group);
		Map<String, String> room = new HashMap<String, String>();
		room.put("Name", getString(R.string.wexin_group_discussion_group));
		room.put("type", "room");
		itemList.add(room);
		qunZuPopMenu = new PopMenu(WeXinMainActivity.this, qunZuTitle, itemList);
		initQunZuCount(qunZuPopMenu);
		qunZuPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// Re-picking the active entry does nothing; a new pick updates the title and
				// reloads with that entry's type.
				if(roomActivePosition !=  position){
					roomActivePosition = position;
					qunZuTitle.setText(itemList.get(position).get("Name"));
					loadQunzuData(itemList.get(position).get("type"));
				}
			}
		});
		qunZuTitle.setOnClickListener(onClickListener);
	}
	
	/**
	 * Counts "group" and "room" in the background, and non-numeric results become 0. The third
	 * slot is their sum, for the all entry. For example, "3" and "5" give [3, 5, 8].
	 */
	private void initQunZuCount(final PopMenu popMenu){
		new AsyncTask<String, Void, Integer[]>() {

			@Override
			protected Integer[] doInBackground(String... params) {
				Integer[] intArr = new Integer[3];
				for(int i=0;i<params.length;i++){
					intArr[i] = NumberUtils.toInt(SQLTransaction.getInstance().queryQunZuCount(params[i]), 0);
				}
				intArr[2] = intArr[0] + intArr[1];
				return intArr;
			}

			@Override
			protected void onPostExecute(Integer[] result) {
				 // Writes "count" into each popup item by its type; the item with a null type gets
				 // the total.
				 for(Map<String, String> map : popMenu.getItemList()){
					 if("group".equals(map.get("type"))){
						 map.put("count", result[0].toString());
					 }else if("room".equals(map.get("type"))){
						 map.put("count", result[1].toString());
					 }else{
						 map.put("count", result[2].toString());
					 }
				 }
				 popMenu.adapterDataChanged();
				super.onPostExecute(result);
			}
		}.execute("group","room");
	}
}
