/*
 * Runs the settings screen for one group chat passed in the "room" extra. The screen shows and
 * edits the subject, toggles notifications, opens shared files, clears history, and leaves or
 * dissolves the chat over XMPP. Members are loaded from the local database off the main thread and
 * split into ViewPager pages of four-column grids; each page gets zero, one or two extra add/del
 * cells depending on the page mode. Whenever dataList changes, initViewPager, Init_Point and
 * Init_Data must run in that order, because each reads what the one before it built. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes the subject, the
 * shared-file count and the member pages, and onResume pushes members selected elsewhere to the
 * server.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calvivik.view.adapter.ChatGridAdapter;
import com.calvivik.view.adapter.ViewPagerAdapter;
import com.calvivik.view.base.WeChatBaseActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.CustomViewPage;
import com.calvivik.view.widget.MyGridView;
import com.calvivik.view.widget.RoundImageView;
import com.calvivik.view.xmpp.LeaveGroupIQ;
import com.calvivik.view.xmpp.QuerySharedFileIQ;
import com.calvivik.view.xmpp.RemoveGroupMemberIQ;
import com.calvivik.view.xmpp.SendGroupMembersIQ;
import com.calvivik.view.xmpp.XmppConnection;
import com.calvivik.view.xmpp.XmppGroups;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Acts as the FuncItem for every ChatGridAdapter it creates, so the grids read delete mode, admin
 * status and the function-cell count from here and report member removals back through
 * viewPagerChange.
 */
public class ChatGroupSettingActivity extends WeChatBaseActivity implements
		ChatGridAdapter.FuncItem {
	/**
	 * Read from the "room" intent extra in onCreate; its id keys the database queries, the
	 * preference, the broadcasts and the IQs, and its type "room" or "group" selects the page mode
	 * and the leave behaviour.
	 */
	private ChatGroupBean chatGroupBean;

	private String myLoginID;

	/**
	 * Text after the first "|||" in the group name: for "Team|||alice" the index is 4, plus 3
	 * gives 7, so "alice". It is compared with myLoginID to decide admin rights.
	 */
	private String adminLoginID;

	private RadioButton roomName;

	private RadioButton shareFiles;

	private RadioButton noticeSet;

	private EditText subjectEditText;

	/**
	 * Flipped by changeMode and read by the grid adapters through isDelete.
	 */
	private boolean deleteMode;

	/**
	 * True while the switcher shows the subject editor rather than the name row; back,
	 * onBackPressed and a successful confirm each flip it back.
	 */
	private boolean isShowNext;

	/**
	 * Mirrors the per-group "notice" preference, which defaults to true when unset.
	 */
	private boolean isNotify;

	private TextView comfirmBtn;

	private ViewSwitcher switcher;

	public static final int LEAVE_ROOM = 0x65;

	/**
	 * One member list per page, each already holding its trailing add/del cells; rebuilt by
	 * initViewPageData.
	 */
	private List<List<Map<String, String>>> pageDataList;

	/**
	 * Holds a blank view, one grid per page, then another blank view, so its size is the page
	 * count plus two and real page i sits at index i + 1.
	 */
	private ArrayList<View> pageViews;

	/**
	 * Kept in the same order as the grid views so changeMode can refresh every page.
	 */
	private List<ChatGridAdapter> gridAdapters;

	// 分页用的数据
	private List<Map<String, String>> dataList;

	private ViewPagerAdapter viewPagerAdapter;

	/**
	 * One point per entry of pageViews, including hidden points for the two blank views.
	 */
	private ArrayList<ImageView> pointViews; // 小圆点

	/**
	 * Zero-based page index (pager position minus one), kept across rebuilds so Init_Data can
	 * return to it.
	 */
	private int current = 0;

	private CustomViewPage viewPager;

	private LinearLayout layout_point; // 点视图

	/**
	 * @Fields pageMode 分页模式，默认没有增减
	 */
	private PageMode pageMode = PageMode.None;

	/**
	 * @Fields pageSize 分页大小，默认为1
	 */
	private int pageSize = 1;

	/**
	 * None gives 12 member cells per page, Add gives 11 plus an add cell, and AddAndRomve gives 10
	 * plus add and del cells, so every page fills at most 12 cells.
	 */
	enum PageMode {
		Add, AddAndRomve, None
	}

	/**
	 * Handles three app broadcasts; the first two act only when roomID matches this group.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.calvivik.view.subjectChange")) {
				String roomID = intent.getStringExtra("roomID");
				if (roomID.equals(chatGroupBean.getGroupId())) {
					roomName.setText(intent.getStringExtra("subject"));
					subjectEditText.setText(intent.getStringExtra("subject"));
				}
			} else if (intent.getAction().equals(
					"com.calvivik.view.shareFileInfo")) {
				String roomID = intent.getStringExtra("roomID");
				if (roomID.equals(chatGroupBean.getGroupId())) {
					shareFiles.setText(String.format(getResources().getString(
							R.string.share_file), intent.getIntExtra("size", 0)));
				}
			} else if (intent
					.getAction()
					.equals("com.calvivik.view.RoomMembersActivity")) {
				// A member refresh reloads synchronously on the main thread and rebuilds the pager
				// only if the new result is non-empty.
				if (dataList != null) {
					dataList.clear();
				}
				dataList = SQLTransaction.getInstance()
						.queryGroupMemebersByGroupID(
								chatGroupBean.getGroupId());
				if (dataList != null && dataList.size() > 0) {
					initViewPager();
					Init_Point();
					Init_Data();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 左右滑动动画效果
		overridePendingTransition(com.calvivik.view.R.anim.push_left_in,
				com.calvivik.view.R.anim.push_left_out);
		setContentView(R.layout.chat_group_layout);
		// Runs before onResume first runs; onResume sends members only when selectedList is
		// non-empty, and afterwards makes this same reset call.
		SQLTransaction.getInstance().resetPeopleUnseletect();
		chatGroupBean = (ChatGroupBean) getIntent().getSerializableExtra(
				"room");
		TextView title = (TextView) findViewById(R.id.title);
		TextView leaveRoom = (TextView) findViewById(R.id.leave_room);
		myLoginID = Constants.lowerUser();
		adminLoginID = chatGroupBean
				.getGroupName()
				.substring(
						chatGroupBean.getGroupName().indexOf("|||") + 3);
		leaveRoom.setOnClickListener(onClickListener);
		roomName = (RadioButton) findViewById(R.id.room_name);
		String subject = chatGroupBean.getSubject();
		// A blank subject falls back to the part before "|||" ("Team|||alice" gives "Team"). It is
		// stored back on the bean, so the confirm check compares against it.
		if (subject == null || subject.trim().length() == 0) {
			subject = StringUtils.substringBefore(chatGroupBean.getGroupName(), "|||");
			chatGroupBean.setSubject(subject);
		}
		roomName.setText(subject);
		roomName.setOnClickListener(onClickListener);

		shareFiles = (RadioButton) findViewById(R.id.share_files);
		shareFiles.setOnClickListener(onClickListener);

		subjectEditText = (EditText) findViewById(R.id.change_subject);
		subjectEditText.setText(subject);
		comfirmBtn = (TextView) findViewById(R.id.comfirm);
		comfirmBtn.setOnClickListener(onClickListener);

		findViewById(R.id.clear_history).setOnClickListener(onClickListener);

		noticeSet = (RadioButton) findViewById(R.id.set_notify);
		isNotify = EMobileApplication.mPref.getBoolean(
				"notice" + chatGroupBean.getGroupId(), true);
		noticeSet.setChecked(isNotify);
		noticeSet.setOnClickListener(onClickListener);

		findViewById(R.id.back).setOnClickListener(onClickListener);

		switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calvivik.view.shareFileInfo");
		intentFilter.addAction("com.calvivik.view.subjectChange");
		intentFilter
				.addAction("com.calvivik.view.RoomMembersActivity");
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps' broadcasts out; older
		// versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

		// Sent only while connected; the share-file label itself changes only when a shareFileInfo
		// broadcast reaches the receiver.
		QuerySharedFileIQ queryShareFileIQ = new QuerySharedFileIQ(
				chatGroupBean.getGroupId());
		XMPPConnection conn = XmppConnection.getConnection();
		if (conn.isConnected()) {
			try {
				conn.sendPacket(queryShareFileIQ);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}

		// In a "room" anyone gets the add cell. In a "group" only the admin gets add and remove
		// cells, and other members also lose the drawable on the name row. Any other type keeps
		// PageMode.None and the layout's labels.
		if (chatGroupBean.getType().equals("room")) {
			title.setText(getString(R.string.discussion_group_information));
			leaveRoom.setText(getString(R.string.exit_discussion_group));
			pageMode = PageMode.Add;
		} else if (chatGroupBean.getType().equals("group")) {
			title.setText(getString(R.string.discussion_groups_information));
			if (myLoginID.equals(adminLoginID)) {
				pageMode = PageMode.AddAndRomve;
				leaveRoom.setText(getResources().getString(
						R.string.dissolution_discussion_groups));
			} else {
				leaveRoom.setText(getResources().getString(
						R.string.exit_discussion_groups));
				pageMode = PageMode.None;
				roomName.setCompoundDrawables(null, null, null, null);
			}
		}
		// 初始化成员列表数据data
		viewPager = (CustomViewPage) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		// Must come after the lookups of viewPager and layout_point, which the page builders use
		// once the load finishes.
		loadMembers();
	}

	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> loadMemberTask;

	/**
	 * Cancels any earlier load before starting a new one, and onDestroy cancels the last, so a
	 * cancelled task never reaches onPostExecute. A null or empty result leaves dataList and the
	 * pager untouched.
	 */
	private void loadMembers() {
		if (loadMemberTask != null) {
			loadMemberTask.cancel(true);
			loadMemberTask = null;
		}
		loadMemberTask = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return SQLTransaction.getInstance()
						.queryGroupMemebersByGroupID(
								chatGroupBean.getGroupId());
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null && result.size() > 0) {
					dataList = result;
					initViewPager();
					Init_Point();
					Init_Data();
				}
			}
		};
		loadMemberTask.execute();
	}

	/**
	 * Builds the page views from dataList through initViewPageData, clearing and reusing the
	 * existing lists rather than replacing them.
	 */
	private void initViewPager() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		} else {
			pageViews.clear();
		}
		if (gridAdapters == null) {
			gridAdapters = new ArrayList<ChatGridAdapter>();
		} else {
			gridAdapters.clear();
		}

		// 分页
		initViewPageData();

		// The padding views at both ends never stay selected: onPageSelected moves the pager back
		// to the nearest real page.
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(leftView); // viewpager的左边最外层添加一个空白镂空view用来实现view的循环效果
		for (int i = 0; i < pageDataList.size(); i++) {
			MyGridView gridView = new MyGridView(this);
			ChatGridAdapter gridAdapter = new ChatGridAdapter(
					pageDataList.get(i), this, null);
			gridView.setAdapter(gridAdapter);
			gridAdapters.add(gridAdapter);
			// Four columns with at most 12 cells per page give at most three rows.
			gridView.setNumColumns(4);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			pageViews.add(gridView);
		}
		View rightView = new View(this);
		rightView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(rightView); // viewpager的右边最外层添加一个空白镂空view用来实现view的循环效果
	}

	/**
	 * Needs pageViews from initViewPager. Creates one 8x8 point per pager entry, hides the two for
	 * the blank ends and marks the first real page with d2.
	 */
	private void Init_Point() {
		if (pointViews == null) {
			pointViews = new ArrayList<ImageView>();
		} else {
			pointViews.clear();
		}
		layout_point.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			RoundImageView point = new RoundImageView(this);
			point.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 8;
			params.height = 8;
			layout_point.addView(point, params);

			// 因为pageViews多了首尾两个镂空的view，所以层小圆点的层有所变化
			if (i == 0 || i == pageViews.size() - 1) {
				point.setVisibility(View.GONE);
			}
			if (i == 1) {
				point.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(point);
		}
	}

	/**
	 * Attaches a fresh adapter over pageViews and restores the page held in current, shifted by
	 * one for the leading blank view.
	 */
	private void Init_Data() {
		viewPagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(viewPagerAdapter);
		if (pageViews.size() > current) { // 从哪一页开始展示
			viewPager.setCurrentItem(current + 1); // 因为有首尾两个镂空的view所以+1
		} else {
			viewPager.setCurrentItem(1);
		}
		viewPager
				.setOnPageChangeListener(new CustomViewPage.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Example with three pages (positions 0 to 4): landing on 4 sets current
						// to 3, moves back to position 3 and repaints point 3; landing on 0 moves
						// to position 1 and repaints point 1.
						current = arg0 - 1;
						draw_Point(arg0);
						if (arg0 == pointViews.size() - 1 || arg0 == 0) {
							if (arg0 == 0) {
								viewPager.setCurrentItem(arg0 + 1);
								pointViews.get(1).setBackgroundResource(
										R.drawable.d2);
							} else {
								viewPager.setCurrentItem(current);
								pointViews.get(current).setBackgroundResource(
										R.drawable.d2);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

				});
	}

	/**
	 * Paints the point at index with d2 and every other point from 1 upward with d1. An index of 0
	 * therefore leaves all of those on d1, and point 0 is never repainted.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * 因为分页要加减按钮所以分页的数据要从中间的数重新初始化
	 */
	private void initViewPageData() {
		// Example: 25 members in AddAndRomve mode give pageSize 10 and ceil(25 / 10.0) = 3 pages;
		// an empty dataList gives no pages at all.
		pageSize = 12;
		if (pageMode == PageMode.Add) {
			pageSize = 11;
		} else if (pageMode == PageMode.AddAndRomve) {
			pageSize = 10;
		}
		int pageCount = (int) Math.ceil(dataList.size() / (1.0 * pageSize));
		if (pageDataList == null) {
			pageDataList = new ArrayList<List<Map<String, String>>>();
		} else {
			pageDataList.clear();
		}
		for (int i = 0; i < pageCount; i++) {
			pageDataList.add(getData(i, dataList));
		}
	}

	/**
	 * Copies members from pageindex * pageSize up to the smaller of the next page start and the
	 * list size, then appends the function cells. For page 2 of the example, that is members 20 to
	 * 24 plus add and del, seven cells. The member maps are shared with dataList, not copied.
	 */
	private List<Map<String, String>> getData(int pageindex,
			List<Map<String, String>> datas) { // 实现不同页的数据显示
		int curIndex = pageindex * pageSize;
		int nextIndex = curIndex + pageSize;
		int sourceNextIndex = nextIndex;

		if (nextIndex > datas.size()) {
			sourceNextIndex = datas.size();
		}
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		result.addAll(datas.subList(curIndex, sourceNextIndex));

		// Placeholder cells carry only a loginid of "add" or "del"; how many are added matches
		// getFunBtnCount.
		if (pageMode == PageMode.Add) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginid", "add");
			result.add(map);
		} else if (pageMode == PageMode.AddAndRomve) {
			Map<String, String> addMap = new HashMap<String, String>();
			addMap.put("loginid", "add");
			result.add(addMap);
			Map<String, String> delMap = new HashMap<String, String>();
			delMap.put("loginid", "del");
			result.add(delMap);
		}
		return result;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leave_room:
				dialog();
				break;
			case R.id.share_files:
				Intent intent = new Intent(ChatGroupSettingActivity.this,
						WeChatFileShareActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("room", chatGroupBean);
				startActivity(intent);
				break;
			case R.id.room_name:
				// Renaming opens only for the group admin or for any member of a "room".
				if (myLoginID.equals(adminLoginID)
						|| chatGroupBean.getType().equals("room")) {
					switcher.setInAnimation(ChatGroupSettingActivity.this,
							R.anim.push_left_in);
					switcher.setOutAnimation(ChatGroupSettingActivity.this,
							R.anim.push_left_out);
					switcher.showNext();
					isShowNext = !isShowNext;
					comfirmBtn.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.back:
				// Back first closes the editor if it is open; otherwise it finishes the screen
				// with the reverse slide animation.
				hideOrShowSoftInput(false, subjectEditText);
				if (isShowNext) {
					isShowNext = !isShowNext;
					switcher.setInAnimation(ChatGroupSettingActivity.this,
							R.anim.push_right_in);
					switcher.setOutAnimation(ChatGroupSettingActivity.this,
							R.anim.push_right_out);
					switcher.showPrevious();
					comfirmBtn.setText("");
					comfirmBtn.setVisibility(View.GONE);
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				break;
			case R.id.set_notify:
				isNotify = !isNotify;
				noticeSet.setChecked(isNotify);
				// commit writes synchronously under the key "notice" plus the group id, the same
				// key onCreate reads.
				EMobileApplication.mPref.edit().putBoolean(
						"notice" + chatGroupBean.getGroupId(), isNotify)
						.commit();
				break;
			case R.id.comfirm:
				final String subject = subjectEditText.getText().toString()
						.trim();
				// Nothing happens unless the editor is open and the trimmed subject is non-empty
				// and differs from the current one. roomName is not updated here; it changes only
				// through the subjectChange broadcast.
				if (isShowNext && subject.length() > 0) {
					if (subject.equals(chatGroupBean.getSubject())) {
						return;
					}
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							// Runs on a background thread; any exception from the lookup or the
							// subject change counts as failure and shows a toast instead of
							// closing the editor.
							MultiUserChat muc = XmppGroups.getGroups()
									.getMuChatByID(
											chatGroupBean.getGroupId());
							try {
								muc.changeSubject(subject);
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								isShowNext = !isShowNext;
								switcher.showPrevious();
								comfirmBtn.setVisibility(View.GONE);
								hideOrShowSoftInput(false, subjectEditText);
							} else {
								Toast.makeText(ChatGroupSettingActivity.this, getResources().getString(R.string.modify_failure),
										Toast.LENGTH_SHORT).show();
							}
							super.onPostExecute(result);
						}
					}.execute();

				}
				break;
			case R.id.clear_history:
				clearHistoryDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. The member load is cancelled so its
		// onPostExecute never touches this screen's views after it is destroyed.
		unregisterReceiver(receiver);
		if (loadMemberTask != null) {
			loadMemberTask.cancel(true);
			loadMemberTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On every resume, including the first, re-queries the shared-file count; while connected,
		// it also sends any pending selection.
		QuerySharedFileIQ queryShareFileIQ = new QuerySharedFileIQ(
				chatGroupBean.getGroupId());
		XMPPConnection conn = XmppConnection.getConnection();
		if (conn.isConnected()) {
			try {
				conn.sendPacket(queryShareFileIQ);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			ArrayList<Map<String, String>> selectedList = SQLTransaction
					.getInstance().selectedList();
			if (selectedList != null && selectedList.size() > 0) {
				// Keyed by loginid so a person who is both selected and already a member is sent
				// once; dataList holds only members, since the add/del cells live in pageDataList.
				Map<String, String> allSelected = new HashMap<String, String>();
				for (Map<String, String> item : selectedList) {
					allSelected.put(item.get("loginid"), item.get("loginid"));
				}
				if (dataList != null) {
					for (Map<String, String> item : dataList) {
						allSelected.put(item.get("loginid"), item.get("loginid"));
					}
				}

				SendGroupMembersIQ query = new SendGroupMembersIQ(
						chatGroupBean.getGroupId(), allSelected);
				query.setType(IQ.Type.SET);
				try {
					conn.sendPacket(query);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}

				// Runs even when sending throws, so the same selection is not sent again on the
				// next resume.
				SQLTransaction.getInstance().resetPeopleUnseletect();
			}
		}
	}

	/**
	 * On confirm, deletes this group's records off the main thread, then broadcasts clearHistory
	 * with the group id as roomID.
	 */
	private void clearHistoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getResources().getString(R.string.clear_all_history));
		builder.setTitle(getResources().getString(R.string.prompt));

		builder.setPositiveButton(getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								SQLTransaction.getInstance()
										.deleteRecordByChatId(
												chatGroupBean.getGroupId());
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								Intent intent = new Intent(
										"com.calvivik.view.WeChatGroupActivity.clearHistory");
								intent.putExtra("roomID",
										chatGroupBean.getGroupId());
								sendBroadcast(intent);
								super.onPostExecute(result);
							}
						}.execute();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// Closes the subject editor if it is open and clears the confirm text; otherwise finishes
		// with the reverse slide animation.
		if (isShowNext) {
			isShowNext = !isShowNext;
			switcher.showPrevious();
			comfirmBtn.setText("");
			comfirmBtn.setVisibility(View.GONE);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * The message speaks of dissolution only for the admin of a "group"; confirming then runs the
	 * matching server action in the background.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (chatGroupBean.getType().equals("group")
				&& myLoginID.equals(adminLoginID)) {
			builder.setMessage(getResources().getString(R.string.confirm_dissolution));
		} else {
			builder.setMessage(getResources().getString(R.string.confirm_exit));
		}
		builder.setTitle(getResources().getString(R.string.prompt));

		builder.setPositiveButton(getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								// Acts only when connected and the chat exists. A "room" member,
								// or a non-admin in a "group", sends a LeaveGroupIQ and leaves the
								// chat, while the group admin destroys it; the chat is then
								// removed from XmppGroups.
								MultiUserChat muc = XmppGroups.getGroups()
										.getMuChatByID(
												chatGroupBean.getGroupId());
								if (XmppConnection.getConnection()
										.isConnected() && muc != null) {
									if (chatGroupBean.getType()
											.equals("room")) {
										LeaveGroupIQ leaveGroup = new LeaveGroupIQ(
												chatGroupBean.getGroupId(),
												null);
										leaveGroup.setType(IQ.Type.SET);
										try {
											XmppConnection.getConnection()
													.sendPacket(leaveGroup);
											muc.leave();
										} catch (SmackException.NotConnectedException e) {
											e.printStackTrace();
										}
									} else if (chatGroupBean.getType()
											.equals("group")) {
										if (myLoginID.equals(adminLoginID)) {
											try {
												// Only a failed destroy returns false, which keeps
												// the screen open with a toast; every other path,
												// including being disconnected, returns true and
												// finishes with RESULT_OK.
												muc.destroy("", null);
											} catch (XMPPException e) {
												e.printStackTrace();
												return false;
											} catch (SmackException.NoResponseException e) {
												e.printStackTrace();
												return false;
											} catch (SmackException.NotConnectedException e) {
												e.printStackTrace();
												return false;
											}
										} else {
											LeaveGroupIQ leaveGroup = new LeaveGroupIQ(
													chatGroupBean.getGroupId(),
													null);
											leaveGroup.setType(IQ.Type.SET);
											try {
												XmppConnection.getConnection()
														.sendPacket(leaveGroup);
												muc.leave();
											} catch (SmackException.NotConnectedException e) {
												e.printStackTrace();
											}
										}
									}
									XmppGroups.getGroups().removeMuChat(
											chatGroupBean.getGroupId());
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								if (!result) {
									Toast.makeText(ChatGroupSettingActivity.this, getResources().getString(R.string.modify_failure),
											Toast.LENGTH_SHORT).show();
									return;
								}
								setResult(Activity.RESULT_OK);
								finish();
								overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
							}
						}.execute();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Read by the grid adapters, which were given this activity as their FuncItem.
	 */
	@Override
	public boolean isDelete() {
		return deleteMode;
	}

	@Override
	public void changeMode() {
		deleteMode = !deleteMode;
		for (ChatGridAdapter adapter : gridAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getFunBtnCount() {
		if (pageMode == PageMode.AddAndRomve) {
			return 2;
		} else if (pageMode == PageMode.Add) {
			return 1;
		}
		return 0;
	}

	@Override
	public void viewPagerChange(Map<String, String> item) {
		RemoveGroupMemberIQ remove = new RemoveGroupMemberIQ(
				item.get("group_id"), item.get("loginid"));
		remove.setType(IQ.Type.SET);
		XMPPConnection conn = XmppConnection.getConnection();
		if (conn.isConnected()) {
			try {
				conn.sendPacket(remove);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		SQLTransaction.getInstance().deleteGroupMemeber(
				item.get("group_id"), item.get("loginid"));
		dataList.remove(item);
		initViewPager();
		Init_Point();
		Init_Data();
	}

	@Override
	public boolean isAdmin(String loginid) {
		return (chatGroupBean.getType()
				.equals("group") && loginid
				.equals(adminLoginID));
	}
}
