/*
 * Drives a four-page chat home screen: recent conversations, a contact list, an organization tree
 * and a group list, laid side by side in a view group that the bottom radio buttons snap between.
 * Each page loads its rows from SQLTransaction on an AsyncTask and hands the result to its adapter
 * on the main thread. Checking people in the contact or organization list sends handler messages
 * that swap the radio bar for a selection bar; confirming opens either a one-to-one chat or a
 * newly created room. A broadcast receiver refreshes the recent list and the groups, and the
 * lifecycle methods toggle MessageService.isSendNotify. setmCallbacks must be called before
 * onCreateView, because building the views reads the host's title views.
 */
package com.valberen.view.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WeChatGroupActivity;
import com.calvivik.view.WeChatPersonActivity;
import com.calvivik.view.adapter.ContactsListAdapter;
import com.calvivik.view.adapter.GroupAdapter;
import com.calvivik.view.adapter.RecentAdapter;
import com.calvivik.view.adapter.WechatOrganizationAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.bean.RecentBean;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.service.MessageService;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.BadgeView;
import com.calvivik.view.widget.DisPatchView;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.LetterSideBar.OnTouchingLetterChangedListener;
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
 * Holds every page's list, adapter and background task in fields shared by the click handler, the
 * two selection handlers, the broadcast receiver and the lifecycle methods.
 */
public class WeXinMainFragment extends BaseFragment {
	/**
	 * Supplies the host's main, contact and group title views; initView dereferences it through
	 * contact() and qunZuUI(), so it must be set before onCreateView.
	 */
	private Callbacks mCallbacks;
	private DisPatchView mainView;

	public void setmCallbacks(Callbacks mCallbacks) {
		this.mCallbacks = mCallbacks;
	}

	public interface Callbacks {
		TextView weChatTextView();

		TextView contatctTextView();

		TextView qunZuTitle();
	}

	/**
	 * Returns a fragment with no callbacks, so the caller still has to call setmCallbacks before
	 * the view is created.
	 */
	public final static BaseFragment newInstance() {
		return new WeXinMainFragment();
	}

	/**
	 * Index of the page shown now, 0 to 3; it starts at 0 to match mButtons[0], which initView
	 * checks.
	 */
	private int mCurIndex = 0;
	private RadioButtonWithBottomBG[] mButtons;
	private WexinViewGroup viewContent;
	private RadioButtonWithBottomBG contactRb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the inflated root so that the private findViewById helper resolves every child
		// from it.
		mainView = (DisPatchView) inflater.inflate(
				R.layout.we_chat_main_layout, null);
		setTag(moduleid);
		initView();
		// The custom action carries refresh requests, read from the "packType" extra; the
		// close-system-dialogs action only turns notifications back on.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.WeXinMainActivity");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered on the application context and removed again in onDestroy.
		activity.getApplicationContext().registerReceiver(broadcastReceiver,
				filter);
		// Notifications stay off while this screen exists; onDestroy and the close-system-dialogs
		// broadcast set the flag back to true.
		MessageService.isSendNotify = false;
		return mainView;
	}

	@Override
	public boolean equalsTag(String fromTag, String tag) {
		// Matches fromTag against this fragment's own tag field; a fromTag that
		// ActivityUtil.isNull accepts gives false.
		if (!ActivityUtil.isNull(fromTag)) {
			return fromTag.equals(this.tag);
		} else
			return false;
	}

	private View findViewById(int id) {
		return mainView.findViewById(id);
	}

	/**
	 * The contact, organization and group pages are set up in this order after the radio bar, and
	 * each page's loader starts its own background query.
	 */
	private void initView() {
		findViewById(R.id.menu).setOnClickListener(onClickListener);
		findViewById(R.id.we_chat_top).setVisibility(View.GONE);
		viewContent = (WexinViewGroup) findViewById(R.id.content);
		radioLayout = (LinearLayout) findViewById(R.id.wechat_group);
		// One slot per child of the radio layout, so every child must be a RadioButtonWithBottomBG
		// or the cast fails.
		mButtons = new RadioButtonWithBottomBG[radioLayout.getChildCount()];
		for (int i = 0; i < radioLayout.getChildCount(); i++) {
			mButtons[i] = (RadioButtonWithBottomBG) radioLayout.getChildAt(i);
			mButtons[i].setOnClickListener(onClickListener);
			mButtons[i].setChecked(false);
		}
		mButtons[0].setChecked(true);
		contactRb = (RadioButtonWithBottomBG) findViewById(R.id.bg_rb1);
		// The unread badge sits on the first radio button and stays hidden until onResume or a
		// broadcast finds a non-"0" unread sum.
		recentBadgeView = new BadgeView(activity, contactRb);
		recentBadgeView.setIncludeFontPadding(false);
		recentBadgeView.setGravity(Gravity.CENTER);
		recentBadgeView.setTextSize(12);
		// -1 as an ARGB int is 0xFFFFFFFF, opaque white.
		recentBadgeView.setTextColor(-1);
		recentBadgeView.hide();
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		recentContact();
		contact();
		organization();
		qunZuUI();
	}

	private void qunZuUI() {
		qunListView = (ListView) findViewById(R.id.qun_listview);
		mCallbacks.qunZuTitle().setOnClickListener(onClickListener);
		// A null type asks for every group, the same as the "all" entry of the group pop menu,
		// whose type is null.
		loadQunzuData(null);
	}

	/**
	 * Cancels any pending load first; a cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so only the latest requested type reaches the list.
	 */
	private void loadQunzuData(final String type) {
		if (qunzuTask != null) {
			qunzuTask.cancel(true);
			qunzuTask = null;
		}
		qunzuTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// Written on the worker thread and read in onPostExecute on the main thread.
				qunArrayList = SQLTransaction.getInstance()
						.queryGroupByType(params[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Once an adapter exists, later loads only swap its list and recount the pop menu;
				// the first adapter is created only when the query returns at least one group, so
				// an empty first load leaves the list and the pop menu unset.
				if (qunAdapter != null) {
					qunAdapter.setDataList(qunArrayList);
					qunAdapter.notifyDataSetChanged();
					initQunZuCount(qunZuPopMenu);
				} else if (qunArrayList != null && qunArrayList.size() > 0) {
					qunAdapter = new GroupAdapter(qunArrayList, activity);
					qunListView.setAdapter(qunAdapter);
					if (qunZuPopMenu == null) {
						initQunZuPop();
					}
				}
			}
		}.execute(type);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab ids map to page indexes 0 to 3; pages 0 and 2 show the main title, page 1 the
			// contact title and page 3 the group title.
			switch (v.getId()) {
			case R.id.bg_rb1:
				mCurIndex = 0;
				bottomButtons();
				mCallbacks.weChatTextView().setVisibility(View.VISIBLE);
				mCallbacks.contatctTextView().setVisibility(View.GONE);
				mCallbacks.qunZuTitle().setVisibility(View.GONE);
				break;
			case R.id.bg_rb2:
				mCurIndex = 1;
				bottomButtons();
				mCallbacks.weChatTextView().setVisibility(View.GONE);
				mCallbacks.contatctTextView().setVisibility(View.VISIBLE);
				mCallbacks.qunZuTitle().setVisibility(View.GONE);
				break;
			case R.id.bg_rb3:
				mCurIndex = 2;
				bottomButtons();
				mCallbacks.weChatTextView().setVisibility(View.VISIBLE);
				mCallbacks.contatctTextView().setVisibility(View.GONE);
				mCallbacks.qunZuTitle().setVisibility(View.GONE);
				break;
			case R.id.bg_rb4:
				mCurIndex = 3;
				bottomButtons();
				mCallbacks.qunZuTitle().setVisibility(View.VISIBLE);
				mCallbacks.weChatTextView().setVisibility(View.GONE);
				mCallbacks.contatctTextView().setVisibility(View.GONE);
				break;
			case R.id.comfirm:
				getSelectedPeople();
				break;
			// Menu and cancel leave multi-select only while the selection bar is visible, clearing
			// the stored selection flags and both adapters before the radio bar returns.
			case R.id.menu:
			case R.id.cancel:
				if (selectPop != null
						&& selectPop.getVisibility() == View.VISIBLE) {
					hrAdapter.setMultiChoice(false);
					SQLTransaction.getInstance().resetPeopleUnseletect();
					hrAdapter.setAllUnselect();
					organizationAdapter.setAllUnselect();
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.contact_title:
				// The contact pop menu exists only after the contact task has finished, so taps
				// made before that do nothing.
				if (contactPopMenu != null) {
					contactPopMenu.showAsDropDown(v);
				}
				break;
			case R.id.qun_zu:
				if (qunZuPopMenu != null) {
					qunZuPopMenu.showAsDropDown(v);
				}
				break;
			}
		}
	};

	private LinearLayout radioLayout;

	/**
	 * Snaps the content to mCurIndex and checks only its button; for example, index 2 unchecks
	 * buttons 0, 1 and 3.
	 */
	private void bottomButtons() {
		viewContent.snapToScreen(mCurIndex);
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setChecked(i == mCurIndex);
		}
	}

	private BadgeView recentBadgeView;

	/**
	 * 获取选中的人员列表
	 */
	private void getSelectedPeople() {
		final ArrayList<Map<String, String>> selectArrayList = SQLTransaction
				.getInstance().selectedLoginIDList(false);
		if (selectArrayList.size() == 1) {
			// A person without a login id cannot be chatted with, so the toast is shown and the
			// selection is kept.
			if (StringUtils.isBlank(selectArrayList.get(0).get("loginid"))) {
				Toast.makeText(activity,
						getResources().getString(R.string.wexin_nologin_account),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Constants.contactItem.id is the current user's ID, which stops a chat with oneself.
			if (Constants.contactItem.id.equals(selectArrayList.get(0).get("ID"))) {
				Toast.makeText(activity,
						getResources().getString(R.string.wexin_self_to_self),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The stored selection flags are cleared before leaving, then both adapters, so the
			// lists match the database when the user returns.
			SQLTransaction.getInstance().resetPeopleUnseletect();
			Intent intent = new Intent(activity, WeChatPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("loginid", selectArrayList.get(0).get("loginid"));
			startActivity(intent);
			hrAdapter.setAllUnselect();
			organizationAdapter.setAllUnselect();
			selectPop.setVisibility(View.INVISIBLE);
			radioLayout.setVisibility(View.VISIBLE);
		} else if (selectArrayList.size() > 1) {
			// Any earlier room creation is cancelled so that only one result opens a chat.
			if (createGroupTask != null) {
				createGroupTask.cancel(true);
				createGroupTask = null;
			}
			createGroupTask = new AsyncTask<Void, Void, ChatGroupBean>() {

				private ProgressDialog mPD;

				@Override
				protected void onPreExecute() {
					// The two true arguments make the dialog indeterminate and cancelable.
					mPD = ProgressDialog
							.show(activity,
									null,
									getResources()
											.getString(
													R.string.network_connecting),
									true, true);
					super.onPreExecute();
				}

				@Override
				protected ChatGroupBean doInBackground(Void... params) {
					return ActivityUtil.createRoom(selectArrayList, "room", null);
				}

				@Override
				protected void onPostExecute(ChatGroupBean chatGroupBean) {
					// A null bean means creation failed and gives a toast; either way the dialog
					// closes and the selection is cleared.
					if (chatGroupBean != null) {
						Intent intent = new Intent(activity,
								WeChatGroupActivity.class);
						intent.putExtra("room", chatGroupBean);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(activity,
								getResources().getString(R.string.request_failed),
								Toast.LENGTH_SHORT).show();
					}
					mPD.dismiss();
					SQLTransaction.getInstance().resetPeopleUnseletect();
					hrAdapter.setAllUnselect();
					organizationAdapter.setAllUnselect();
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					super.onPostExecute(chatGroupBean);
				}
			}.execute();
		}
	}

	private ListView contentListView;
	private RightDelteListView rencentListView;
	private ListView organizationListView;
	private EditText filterEditText;
	private ContactsListAdapter hrAdapter;
	private LetterSideBar letterBar;
	private View selectPop;
	private TextView selecTextView;
	private Animation scaleAnimation;

	/**
	 * Receives messages from the organization adapter: 1001 shows the selection bar, and 1000
	 * re-reads the selected count from the database, leaving multi-choice when it reaches 0.
	 */
	private Handler organizationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				if (selectPop.getVisibility() != View.VISIBLE) {
					selectPop.setVisibility(View.VISIBLE);
					radioLayout.setVisibility(View.GONE);
				}
				break;
			case 1000:
				int total = SQLTransaction.getInstance().getSelectedCount();
				if (total == 0) {
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					organizationAdapter.setMultiChoice(false);
				}
				// The count is shown as text and pulsed with the scale animation on every 1000
				// message, zero included.
				selecTextView.setText("" + total);
				selecTextView.startAnimation(scaleAnimation);
				break;
			}
		}
	};

	/**
	 * Does the same job as organizationHandler for the contact list, but leaves multi-choice on
	 * hrAdapter.
	 */
	private Handler contactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				if (selectPop.getVisibility() != View.VISIBLE) {
					selectPop.setVisibility(View.VISIBLE);
					radioLayout.setVisibility(View.GONE);
				}
				break;
			case 1000:
				int total = SQLTransaction.getInstance().getSelectedCount();
				if (total == 0) {
					selectPop.setVisibility(View.INVISIBLE);
					radioLayout.setVisibility(View.VISIBLE);
					hrAdapter.setMultiChoice(false);
				}
				selecTextView.setText("" + total);
				selecTextView.startAnimation(scaleAnimation);
				break;
			}
		}
	};

	private RecentAdapter recentAdapter;

	private ArrayList<ChatGroupBean> qunArrayList;
	private GroupAdapter qunAdapter;

	private EditText recentEditText;

	/**
	 * Full recent list, filled by onResume and the broadcast receiver; recentTextWatcher filters
	 * from it and restores it.
	 */
	private ArrayList<RecentBean> recentDatList;

	/**
	 * Clicks are sent to whatever adapter is current at click time, since the text watcher and the
	 * refreshes replace recentAdapter.
	 */
	private void recentContact() {
		rencentListView = (RightDelteListView) findViewById(R.id.recentListView);
		rencentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (recentAdapter != null) {
					recentAdapter.onItemClick(position);
				}
			}
		});
		recentEditText = (EditText) findViewById(R.id.recent_filter_edittext);
		recentEditText.addTextChangedListener(recentTextWatcher);
	}

	/**
	 * Cache of people lists keyed by group ID ("all", "recent", "depart", "subordinates" or a
	 * group ID from queryHrmGroup); filled on worker threads and read on the main thread.
	 */
	private Map<String, ArrayList<Map<String, String>>> allData;

	// 通讯录的item的PopMenu
	private PopMenu contactPopMenu;
	/**
	 * Pop menu entries with "Name" and "ID"; a menu position is an index into this list, and
	 * contactActivePosition points at the one shown.
	 */
	private ArrayList<Map<String, String>> contactGroupList;
	private int contactActivePosition = 0;
	/**
	 * 0 is all, 1 is group and 2 is room, following the entry order in initQunZuPop; the broadcast
	 * receiver uses it to reload the same type.
	 */
	private int roomActivePosition = 0;
	private WechatOrganizationAdapter organizationAdapter;
	private ListView qunListView;
	private PopMenu qunZuPopMenu;

	private void organization() {
		organizationListView = (ListView) findViewById(R.id.organiztion_list);
		organizationAdapter = new WechatOrganizationAdapter(activity,
				organizationHandler);
		organizationAdapter.setCheckBox(true);
		organizationAdapter.setExpandedCollapsedIcon(
				R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
		organizationListView.setAdapter(organizationAdapter);
		organizationListView.setOnScrollListener(mScrollListener);
	}

	/**
	 * Only state changes matter: fling (2) marks the organization adapter busy, while touch scroll
	 * (1) and idle (0) clear it; each change redraws the list.
	 */
	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case 2:
				organizationAdapter.setFlagBusy(true);
				break;
			case 1:
				organizationAdapter.setFlagBusy(false);
				break;
			case 0:
				organizationAdapter.setFlagBusy(false);
				break;
			}
			organizationAdapter.notifyDataSetChanged();
		}
	};

	private void contact() {
		mCallbacks.weChatTextView().setText(title);
		contentListView = (ListView) findViewById(R.id.content_list);
		mCallbacks.contatctTextView().setOnClickListener(onClickListener);
		allData = new HashMap<String, ArrayList<Map<String, String>>>();
		contactGroupList = new ArrayList<Map<String, String>>();
		if (contactTask != null) {
			contactTask.cancel(true);
			contactTask = null;
		}
		// Always caches "all"; it returns true when recent contacts exist and otherwise caches the
		// department list and returns false.
		contactTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				ArrayList<Map<String, String>> all = SQLTransaction
						.getInstance().queryHRAllPeopel(null);
				allData.put("all", all);
				ArrayList<Map<String, String>> recent = SQLTransaction
						.getInstance().queryRecentContracts();
				if (recent.size() > 0) {
					allData.put("recent", recent);
					return true;
				} else {
					ArrayList<Map<String, String>> depart = SQLTransaction
							.getInstance().queryMyDepartContracts();
					allData.put("depart", depart);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				try {
					// With recent contacts the menu runs recent, department, subordinates, all,
					// then custom groups; without them "recent" is missing and every position
					// moves down one, so position 0 is always the list first shown.
					if (success) {
						mCallbacks.contatctTextView().setText(R.string.recent);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("Name", getString(R.string.recent));
						map1.put("ID", "recent");
						contactGroupList.add(map1);
						contactDataList = allData.get("recent");
					} else {
						mCallbacks.contatctTextView().setText(
								R.string.same_dept);
						contactDataList = allData.get("depart");
					}
					// The adapter gets the same list twice; the contact filter passes a filtered
					// list and the full "all" list instead.
					hrAdapter = new ContactsListAdapter(activity,
							contactHandler, contactDataList, contactDataList);
					contentListView.setAdapter(hrAdapter);

					Map<String, String> map2 = new HashMap<String, String>();
					map2.put("Name", getString(R.string.same_dept));
					map2.put("ID", "depart");
					contactGroupList.add(map2);
					Map<String, String> map3 = new HashMap<String, String>();
					map3.put("Name", getString(R.string.subordinate));
					map3.put("ID", "subordinates");
					contactGroupList.add(map3);
					Map<String, String> map = new HashMap<String, String>();
					map.put("Name", getString(R.string.all_person));
					map.put("ID", "all");
					contactGroupList.add(map);
					// Custom groups follow the four fixed entries, keeping their rows as returned
					// by queryHrmGroup.
					contactGroupList.addAll(SQLTransaction.getInstance()
							.queryHrmGroup());
					contactPopMenu = new PopMenu(activity,
							mCallbacks.contatctTextView(), contactGroupList);
					contactPopMenu
							.setOnItemClickListener(new PopMenu.OnItemClickListener() {

								@Override
								public void onItemClick(int position) {
									mCallbacks
											.contatctTextView()
											.setText(
													contactGroupList.get(
															position).get(
															"Name"));
									// Choosing the entry already shown only renames the title and
									// reloads nothing.
									if (contactActivePosition != position) {
										contactActivePosition = position;
										resetDataList();
									}
								}
							});
					// The letter bar and the selection bar are found only here, after the load, so
					// the handlers and the cancel path need this task to have finished.
					letterBar = (LetterSideBar) findViewById(R.id.letter_sidebar);
					letterBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
					selectPop = findViewById(R.id.select_pop_layout);
					super.onPostExecute(success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
		// These run straight after execute, before the background load finishes.
		selecTextView = (TextView) findViewById(R.id.textview_num);
		scaleAnimation = AnimationUtils
				.loadAnimation(activity, R.anim.scale);
		findViewById(R.id.cancel).setOnClickListener(onClickListener);
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(contactWatcher);
	}

	private AsyncTask<Void, Void, Void> loadHrTask;
	private ArrayList<Map<String, String>> contactDataList;

	/**
	 * Works from contactActivePosition: "recent" is always queried again and other groups only
	 * when not cached; a cached list is shown at once.
	 */
	private void resetDataList() {
		final Map<String, String> groupMap = contactGroupList
				.get(contactActivePosition);
		if ("recent".equals(groupMap.get("ID"))
				|| allData.get(groupMap.get("ID")) == null) {
			if (loadHrTask != null) {
				loadHrTask.cancel(true);
				loadHrTask = null;
			}
			loadHrTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Each ID picks its query, and any ID other than the four fixed ones is
					// treated as a custom group ID.
					if ("recent".equals(groupMap.get("ID"))) {
						ArrayList<Map<String, String>> recent = SQLTransaction
								.getInstance().queryRecentContracts();
						allData.put("recent", recent);
					} else if ("depart".equals(groupMap.get("ID"))) {
						ArrayList<Map<String, String>> depart = SQLTransaction
								.getInstance().queryMyDepartContracts();
						allData.put("depart", depart);
					} else if ("subordinates".equals(groupMap.get("ID"))) {
						ArrayList<Map<String, String>> subordinates = SQLTransaction
								.getInstance().querySubordinates();
						allData.put("subordinates", subordinates);
					} else if ("all".equals(groupMap.get("ID"))) {
						ArrayList<Map<String, String>> all = SQLTransaction
								.getInstance().queryHRAllPeopel(null);
						allData.put("all", all);
					} else {
						ArrayList<Map<String, String>> groupRresource = SQLTransaction
								.getInstance().queryHrmResourceByGroup(
										groupMap.get("ID"));
						allData.put(groupMap.get("ID"), groupRresource);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					contactDataList = allData.get(groupMap.get("ID"));
					hrAdapter = new ContactsListAdapter(activity, contactHandler,
							contactDataList, contactDataList);
					contentListView.setAdapter(hrAdapter);
				}
			}.execute();
		} else {
			contactDataList = allData.get(groupMap.get("ID"));
			hrAdapter = new ContactsListAdapter(activity, contactHandler,
					contactDataList, contactDataList);
			contentListView.setAdapter(hrAdapter);
		}
		contentListView.setSelection(0);
	}

	/**
	 * Maps a touched letter to a row by counting entries whose pinyin starts below the lowercase
	 * form of that letter, which is the letter's code plus 32.
	 */
	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			int position = 0;
			for (int i = 0; i < contactDataList.size(); i++) {
				String name = contactDataList.get(i).get("PYName");
				// Entries without pinyin are neither matched nor counted.
				if (name == null || name.length() == 0)
					continue;
				if ("A".equals(s)) {
					position = 0;
				} else if (character2ASCII(name.substring(0, 1)) < character2ASCII(s) + 32) {
					position++;
				}
			}
			contentListView.setSelectionFromTop(position, 0);
		}
	}

	/**
	 * Joins the decimal code of each char, so "b" gives 98 and "ab" gives 9798; callers pass one
	 * character, which keeps the result within int range.
	 */
	public int character2ASCII(String str) {
		char[] chars = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char c : chars) {
			sb.append((int) c);
		}
		return Integer.parseInt(sb.toString());
	}

	private TextWatcher contactWatcher = new TextWatcher() {

		// Non-blank text searches the whole "all" list, not the group shown now; clearing the text
		// restores the current group's list.
		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			if (s.toString().trim().length() > 0) {
				ArrayList<Map<String, String>> all = allData.get("all");
				hrAdapter = new ContactsListAdapter(activity, contactHandler,
						filterByKeyContact(s.toString(), all), all);
			} else {
				hrAdapter = new ContactsListAdapter(activity, contactHandler,
						contactDataList, contactDataList);
			}
			contentListView.setAdapter(hrAdapter);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
		}
	};
	private TextWatcher recentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A blank query restores the full recentDatList, and any other text shows the result
			// of filterByKey.
			if (s.toString().trim().length() > 0) {
				recentAdapter = new RecentAdapter(filterByKey(s.toString()),
						activity, rencentListView.getRightViewWidth());
			} else {
				recentAdapter = new RecentAdapter(recentDatList, activity,
						rencentListView.getRightViewWidth());
			}
			rencentListView.setAdapter(recentAdapter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * The menu items are built only on the first call, while menuDatas is empty; the broadcast
	 * item is added only when "cast_authority" is true, and the notify item starts from
	 * "noticeAll", which defaults to true.
	 */
	@Override
	public void updateMenu() {
		if (updateMenuListener != null) {
			if (menuDatas.isEmpty()) {
				menuDatas.add(new WorkCenterMenuBean(moduleid, scopeid,
						getString(R.string.create_discussion_group),
						R.drawable.work_center_weixin_qun, R.id.create_qun));
				if (EMobileApplication.mPref.getBoolean("cast_authority", false)) {
					menuDatas.add(new WorkCenterMenuBean(moduleid, scopeid,
							getString(R.string.broadcast),
							R.drawable.work_center_weixin_guangbo,
							R.id.sendBroastcast));
				}
				menuDatas.add(new WorkCenterMenuBean(moduleid, scopeid,
						getString(R.string.chat_record),
						R.drawable.work_center_weixin_chat_history,
						R.id.chat_history));
				menuDatas.add(new WorkCenterMenuBean(moduleid, scopeid,
						getString(R.string.clear_chart_record),
						R.drawable.work_center_weixin_clear_history,
						R.id.clear_history));
				menuDatas.add(new WorkCenterMenuBean(moduleid, scopeid,
						getString(R.string.message_notification),
						R.drawable.work_center_weixin_not_notify,
						EMobileApplication.mPref.getBoolean("noticeAll", true),
						R.drawable.work_center_weixin_notify, R.id.notify_set));
			}
			// The same list is sent on every call, whether or not it was just built.
			updateMenuListener.onUpdateMenu(menuDatas);
		}
	}

	/**
	 * Reloads recent conversations and the unread badge each time the fragment resumes, replacing
	 * any reload still running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MessageService.isSendNotify = false;
		if (rencentTask != null) {
			rencentTask.cancel(true);
			rencentTask = null;
		}
		rencentTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				recentDatList = SQLTransaction.getInstance()
						.queryRecentContacts(Constants.lowerUser());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				recentAdapter = new RecentAdapter(recentDatList, activity,
						rencentListView.getRightViewWidth());
				rencentListView.setAdapter(recentAdapter);
				String unread = SQLTransaction.getInstance().queryUnreadSum(
						Constants.lowerUser());
				// The unread sum is compared as a string, so only the exact text "0" hides the
				// badge.
				if (!"0".equals(unread)) {
					recentBadgeView.setText(unread);
					recentBadgeView.show();
				} else {
					recentBadgeView.hide();
				}
			}
		}.execute();
	}

	private AsyncTask<Void, Void, ChatGroupBean> createGroupTask;
	private AsyncTask<Void, Void, Boolean> contactTask;
	private AsyncTask<Void, Void, Void> rencentTask;
	private AsyncTask<String, Void, Void> qunzuTask;
	private AsyncTask<String, Void, Integer[]> qunzuCountTask;

	/**
	 * Keeps rows whose pinyin starts with the key ignoring case, or whose Name starts with the key
	 * exactly; rows with blank pinyin and a null or empty source give nothing.
	 */
	private ArrayList<Map<String, String>> filterByKeyContact(String key,
			ArrayList<Map<String, String>> allDatas) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (allDatas != null && allDatas.size() > 0) {
			for (Map<String, String> item : allDatas) {
				if (StringUtils.isBlank(item.get("PYName"))) {
					continue;
				}
				if (!item.get("PYName").toLowerCase()
						.startsWith(key.toLowerCase())
						&& !item.get("Name").startsWith(key)) {
					continue;
				}
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Each "contact_type" has its own test: "0" is a person, "1" a group and "2" a broadcast.
	 */
	private ArrayList<RecentBean> filterByKey(String key) {
		ArrayList<RecentBean> list = new ArrayList<RecentBean>();
		if (recentDatList != null && recentDatList.size() > 0) {
			for (RecentBean item : recentDatList) {
				// containsAny is true when any single character of the key appears, so for a
				// person, key "ab" matches "bob" through the 'b'.
				if (item.getItems().get("contact_type").equals("0")
						&& (StringUtils.containsAny(item.getItems()
								.get("Name").toLowerCase(), key.toLowerCase()) || StringUtils
								.containsAny(
										item.getItems().get("PYName")
												.toLowerCase(), key.toLowerCase()))) {
					list.add(item);
				}
				// Group names use containsAny with case kept, while the subject must start with
				// the whole key.
				if (item.getItems().get("contact_type").equals("1")
						&& (StringUtils.containsAny(
								item.getItems().get("group_name"), key) || StringUtils
								.startsWithAny(item.getItems().get("subject"),
										key))) {
					list.add(item);

				}
				// Broadcast rows match when any key character occurs in the localized broadcast
				// label.
				if (item.getItems().get("contact_type").equals("2")) {
					if (StringUtils.containsAny(getString(R.string.broadcast),
							key)) {
						list.add(item);
					}
				}
			}
		}
		return list;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				MessageService.isSendNotify = true;
			} else if (intent.getAction().equals(
					"com.calvivik.view.WeXinMainActivity")) {
				// packType 3 refreshes the recent list and badge; packType 4 also reloads the
				// groups for the active filter. Both refreshes skip the view when no recent
				// adapter exists yet.
				switch (intent.getIntExtra("packType", -1)) {
				case 3:
					recentDatList = SQLTransaction.getInstance()
							.queryRecentContacts(Constants.lowerUser());
					if (recentDatList != null) {
						if (recentAdapter != null) {
							recentAdapter.setDataList(recentDatList);
							recentAdapter.notifyDataSetChanged();
							String unread = SQLTransaction.getInstance()
									.queryUnreadSum(Constants.lowerUser());
							if (!"0".equals(unread)) {
								recentBadgeView.setText(unread);
								recentBadgeView.show();
							} else {
								recentBadgeView.hide();
							}
						}
					}
					break;
				case 4:
					// Position 0, "all", leaves the type null, so every group is loaded.
					String type = null;
					switch (roomActivePosition) {
					case 1:
						type = "group";
						break;
					case 2:
						type = "room";
						break;
					}
					loadQunzuData(type);
					recentDatList = SQLTransaction.getInstance()
							.queryRecentContacts(Constants.lowerUser());
					if (recentDatList != null) {
						if (recentAdapter != null) {
							recentAdapter.setDataList(recentDatList);
							recentAdapter.notifyDataSetChanged();
							String unread = SQLTransaction.getInstance()
									.queryUnreadSum(Constants.lowerUser());
							if (!"0".equals(unread)) {
								recentBadgeView.setText(unread);
								recentBadgeView.show();
							} else {
								recentBadgeView.hide();
							}
						}
					}
					break;
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, which the catch absorbs.
			activity.getApplicationContext().unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageService.isSendNotify = true;
	}

	/**
	 * Builds the group filter menu once: "all" (null type), "group" and "room", in the order that
	 * roomActivePosition refers to; a new position relabels the title and reloads the list.
	 */
	private void initQunZuPop() {
		final ArrayList<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
		Map<String, String> all = new HashMap<String, String>();
		all.put("Name", getResources().getString(R.string.all));
		all.put("type", null);
		itemList.add(all);
		Map<String, String> group = new HashMap<String, String>();
		group.put("Name", getResources().getString(R.string.wexin_group_discussion_groups));
		group.put("type", "group");
		itemList.add(group);
		Map<String, String> room = new HashMap<String, String>();
		room.put("Name", getResources().getString(R.string.wexin_group_discussion_group));
		room.put("type", "room");
		itemList.add(room);
		qunZuPopMenu = new PopMenu(activity, mCallbacks.qunZuTitle(), itemList);
		initQunZuCount(qunZuPopMenu);
		qunZuPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (roomActivePosition != position) {
					roomActivePosition = position;
					mCallbacks.qunZuTitle().setText(
							itemList.get(position).get("Name"));
					loadQunzuData(itemList.get(position).get("type"));
				}
			}
		});
	}

	/**
	 * Counts rooms of each type on a worker thread and writes them into the pop menu entries under
	 * "count".
	 */
	private void initQunZuCount(final PopMenu popMenu) {
		if (qunzuCountTask != null) {
			qunzuCountTask.cancel(true);
			qunzuCountTask = null;
		}
		qunzuCountTask = new AsyncTask<String, Void, Integer[]>() {

			@Override
			protected Integer[] doInBackground(String... params) {
				// Slots 0 and 1 hold the "group" and "room" counts from the two params, and slot 2
				// holds their total.
				Integer[] counts = new Integer[3];
				for (int i = 0; i < params.length; i++) {
					// A null or non-numeric count becomes 0, so the total can always be summed;
					// for example 3 and 5 give 8 for "all".
					counts[i] = NumberUtils.toInt(
							SQLTransaction.getInstance().queryQunZuCount(params[i]),
							0);
				}
				counts[2] = counts[0] + counts[1];
				return counts;
			}

			@Override
			protected void onPostExecute(Integer[] result) {
				for (Map<String, String> item : popMenu.getItemList()) {
					if ("group".equals(item.get("type"))) {
						item.put("count", result[0].toString());
					} else if ("room".equals(item.get("type"))) {
						item.put("count", result[1].toString());
					} else {
						// Any entry whose type is neither "group" nor "room", here the null-typed
						// "all", gets the total.
						item.put("count", result[2].toString());
					}
				}
				popMenu.adapterDataChanged();
				super.onPostExecute(result);
			}
		}.execute(new String[] { "group", "room" });
	}

	/**
	 * Cancels the group, recent, contact-reload, room-creation and count tasks so that none of
	 * them post to the views after the fragment stops; onResume starts the recent load again.
	 */
	@Override
	public void onStop() {
		if (qunzuTask != null) {
			qunzuTask.cancel(true);
			qunzuTask = null;
		}
		if (rencentTask != null) {
			rencentTask.cancel(true);
			rencentTask = null;
		}
		if (loadHrTask != null) {
			loadHrTask.cancel(true);
			loadHrTask = null;
		}
		if (createGroupTask != null) {
			createGroupTask.cancel(true);
			createGroupTask = null;
		}
		if (qunzuCountTask != null) {
			qunzuCountTask.cancel(true);
			qunzuCountTask = null;
		}
		super.onStop();
	}

	@Override
	public boolean hasFirstDataLoaded() {
		return true;
	}

	@Override
	public void firstNotLoadedDestroy() {

	}
}
