/*
 * Drives a schedule screen where a month pager, a week pager and a scrollable seven-day list all
 * show entries held in the local SQLite table SCHEDULEDATA. Rows reach that table in two ways:
 * reLoadData downloads them from the server, and changeSchedule merges serialized push files.
 * getDateCalDate then rebuilds the list for the week held by CalManager, and updateView re-marks
 * the visible month and week pages. Pager clicks and the step-by-step scroll animation reach the
 * fragment as messages to calHander. The preference keys scheduleSelectUser and scheduleIsShared
 * record which user, or the shared view, was picked. The list view is only created in
 * onWindowFocusChanged, which onViewCreated calls after onCreateView has run initView and
 * initSubView, so the list-building paths depend on that order.
 */
package com.valberen.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.CalAdapter;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.adapter.WorkCenterContionPopAdapter;
import com.calvivik.view.adapter.WorkCenterHRSignListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalListItem;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.calendarcard.CalManager;
import com.calvivik.view.calendarcard.CalendarCard;
import com.calvivik.view.calendarcard.CalendarCardPager;
import com.calvivik.view.calendarcard.CardGridItem;
import com.calvivik.view.calendarcard.CheckableLayout;
import com.calvivik.view.calendarcard.ScrollViewTouchManager;
import com.calvivik.view.calendarcard.WeekCalendarCard;
import com.calvivik.view.calendarcard.WeekViewPager;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.MyScroll;
import com.calvivik.view.widget.OrderView;
import com.calvivik.view.widget.RefreshableCalListView;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.TopViewPageLinearlayout;
import com.calvivik.view.widget.WorkCenterPopWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日程
 */
public class CalFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

	/**
	 * Indexes of the three entries in the title pop-up; CURR_SCHEDUAL_SELECT holds the one last
	 * chosen and starts on the user's own schedule.
	 */
	private final int MY_SCHEDUAL = -5;
	private final int SUBORDINATE_SCHEDUAL = -6;
	private final int ALL_SCHEDUAL = -7;

	private int CURR_SCHEDUAL_SELECT = MY_SCHEDUAL;

	/**
	 * Values of flag in confirSynDialog and synChroCal. 0 runs CalUtil.synchronToLocal and needs
	 * no server reload afterwards. 1 runs CalUtil.synchronToEcology and is followed by a full
	 * reload from the server.
	 */
	private final int SYNCHRO_TO_LOACAL_FLAG = 0;
	private final int SYNCHRO_TO_PC_FLAG = 1;

	/**
	 * Remembers which request reLoginedCallback should repeat; reLoadData(true) switches it to
	 * TYPE_RELOAD_DATA.
	 */
	private static final String TYPE_REFRESH = "TYPE_REFRESH";
	private static final String TYPE_RELOAD_DATA = "TYPE_RELOAD_DATA";
	private static final String TYPE_UPDATA_VIEW = "TYPE_UPDATA_VIEW";

	/**
	 * Data callback type.
	 */
	private String type = TYPE_REFRESH;

	/**
	 * Local schedules read once in initView and handed to both pagers before their init calls.
	 */
	private List<CalInfo> allShedules = new ArrayList<CalInfo>(1);
	/**
	 * Seven rows, Sunday to Saturday, for the list. getDateCalDate and getDateCalDateWithCal clear
	 * and refill it in place, and it is passed by reference to each new CalAdapter.
	 */
	private List<CalListItem> list = new ArrayList<CalListItem>();
	
	private TextView time;
	private LinearLayout bottom_content;
	private LinearLayout content_parent;

	private View month_parent;

	private RefreshableCalListView listView;

	private CalAdapter calAdater;

	private CalendarCard currMonthView;

	private WeekCalendarCard currWeekView;

	/**
	 * Makes onWindowFocusChanged build the list and its measurements only on its first call.
	 */
	private boolean isFirst = true;

	/**
	 * True while a scroll animation runs; the touch listener ignores finger releases until a
	 * STOP_SCROLL message clears it.
	 */
	private boolean isScroll = false;

	private MyScroll scrollview;
	private CalendarCardPager month_pager;
	private WeekViewPager week_pager;

	private TopViewPageLinearlayout theviewstay;

	private OrderView orderView;


	/**
	 * Controller the listview to move to bottom.
	 */
	private final int BOTTOM_SCROLL = 1;

	/**
	 * Controller the listview to move to top.
	 */
	private final int TOP_SCROLL = 2;

	/**
	 * Controller the listview to move to the position of
	 * {@link #shortListViewHigh}
	 */
	private final int STOP_SCROLL_UP = 3;

	/**
	 * Controller the listview to move to the position of
	 * {@link #hightListViewHigh}
	 */
	private final int STOP_SCROLL_DOWN = 4;

	/**
	 * Syncs the month view and the list with a date picked in the week view.
	 */
	private final int UPDATE_MONTH_FROM_WEEK = 5;

	/**
	 * Moves the month pager to the next or previous month.
	 */
	private final int MONTH_NEXT = 6;

	/**
	 * to display the cal listview to selected rectangle.
	 */
	private final int CURR_MONTH = 7;

	/**
	 * to refresh calListview data.
	 */
	private final int REFRESH_LISTVIEW = 8;

	/** Initial the data of the viewpager. */
	private final int INIT_PAGER_DATA = 9;

	/**
	 * See {@link #reLoadData(boolean)}.
	 */
	private final int RELOAD_DATA = 10;

	/**
	 * See {@link #updateView()}.
	 */
	private final int UPDATE_VIEW = 11;

	/**
	 * Pixels moved per step of the scroll animation. Each step is queued 10 ms after the previous
	 * one, so 300 pixels take 15 steps.
	 */
	private final int scroll_div = 20;

	/**
	 * Minimum drag distance in pixels that counts as a deliberate swipe on release; shorter drags
	 * snap back.
	 */
	private final int scroll_min = 30;

	/**
	 * Page indexes of the two pagers. 2000 is the page both are moved to by INIT_PAGER_DATA, and
	 * pager children are looked up using these numbers as view ids.
	 */
	private int curr_week_positon = 2000;
	private int curr_month_position = 0;

	/**
	 * Row of the selected weekday in the list, DAY_OF_WEEK minus one, so Sunday is 0 and Wednesday
	 * is 3. getDateCalDate and updateHasSchedule overwrite it.
	 */
	private int listSelectedPosition = 0;

	/**
	 * List heights in pixels for the two scroll positions, computed once in onWindowFocusChanged;
	 * STOP_SCROLL_UP applies the short one and STOP_SCROLL_DOWN the tall one.
	 */
	private int shortListViewHigh;
	private int hightListViewHigh;

	/**
	 * Month-grid line whose week the list currently shows; CURR_MONTH compares the tapped line
	 * against it so the list is not rebuilt for the same week.
	 */
	private int currHighInMonthView = 0;

	private ScrollViewTouchManager scrollViewCanSldingManager = ScrollViewTouchManager.getInstance();


	/**
	 * Set while the month page is changed by a click in the month view.
	 */
	private boolean isMonthChangedFromClick;

	/**
	 * Set by onDestroy so that a later updateView does nothing once the fragment is gone.
	 */
	private boolean isActivityFinish = false;


	/**
	 * Written by the synChroCal background task and read by its UI callback to tell RELOAD_DATA
	 * whether to fetch from the server.
	 */
	private boolean sholudGetDataFromSeriver;

	/**
	 * Every branch returns false, so the Handler's own handleMessage also runs, which does nothing
	 * for a plain Handler.
	 */
	private Handler calHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// BOTTOM_SCROLL and TOP_SCROLL continue the step animation by re-posting the runnable
			// after 10 ms. The STOP cases end it and resize the list to the height that matches
			// the final position.
			if (msg.what == BOTTOM_SCROLL) {
				calHander.postDelayed(toBottomRunnable, 10);
			} else if (msg.what == TOP_SCROLL) {
				calHander.postDelayed(toTopRunnable, 10);
			} else if (msg.what == STOP_SCROLL_UP) {
				isScroll = false;
				setListViewHigh(shortListViewHigh);
			} else if (msg.what == STOP_SCROLL_DOWN) {
				isScroll = false;
				setListViewHigh(hightListViewHigh);
			}  else if (msg.what == UPDATE_MONTH_FROM_WEEK) {
				// A date picked in the week view arrives as a Calendar in obj and its list row in
				// arg2. monthChangeFromeWeek must run before upDateTime, because it compares the
				// new date with the year and month still shown in time.
				if (currMonthView != null && msg.obj != null && msg.obj instanceof Calendar) {
					monthChangeFromeWeek((Calendar) msg.obj);
					refreshListFromeSelectWeek(msg.arg2);
					currMonthView.setCheckFromWeek((Calendar) msg.obj);
					upDateTime((Calendar) msg.obj);
				}
			} else if (msg.what == MONTH_NEXT) {
				// obj is "true" for the next month and "false" for the previous one.
				// isMonthChangedFromClick stays true while setCurrentItem runs, so onPageSelected
				// skips its own list rebuild; this branch rebuilds afterwards for the clicked day.
				if (month_pager != null && msg.obj != null) {

					isMonthChangedFromClick = true;

					if ("true".equals(msg.obj.toString())) {
						month_pager.setCurrentItem(curr_month_position + 1);
					} else if ("false".equals(msg.obj.toString())) {
						month_pager.setCurrentItem(curr_month_position - 1);
					}
					if (currMonthView != null) {
						currMonthView.setCheckFromNextMonth(msg.arg2, msg.arg1);
					}

					CalManager calInstance = CalManager.getInstance();
					// DAY_OF_WEEK runs 1 to 7 from Sunday, so a Friday (6) selects row 5.
					listSelectedPosition = calInstance.getCalWeek().get(Calendar.DAY_OF_WEEK) - 1;
					getDateCalDate();
					calAdater = null;
					calAdater = new CalAdapter(CalFragment.this, list, scopeid);
					listView.setAdapter(calAdater);

					// Row 0 needs no selection, because a freshly set adapter starts at the top.
					if (listSelectedPosition > 0) {
						listView.setSelection(listSelectedPosition);
					}

					currHighInMonthView = OrderView.currLine;

					isMonthChangedFromClick = false;

					scrollViewCanSldingManager.setCanScrollTouch(true);
				}
			} else if (msg.what == CURR_MONTH) {
				if (listView == null) {
					return false;
				}
				// arg1 is the line of the month grid that was tapped. On the same line as the
				// list's week, only the selected row moves. On another line, the list is rebuilt
				// for the new week and that line is remembered.
				int line = msg.arg1;
				CalManager calInstance = CalManager.getInstance();
				listSelectedPosition = calInstance.getCalWeek().get(Calendar.DAY_OF_WEEK) - 1;
				if (line == currHighInMonthView) {
					listView.setSelection(listSelectedPosition);
				} else {
					getDateCalDate();
					calAdater = null;
					calAdater = new CalAdapter(CalFragment.this, list, scopeid);
					listView.setAdapter(calAdater);
					if (listSelectedPosition > 0) {
						listView.setSelection(listSelectedPosition);
					}
					currHighInMonthView = line;
				}
			} else if (msg.what == REFRESH_LISTVIEW) {
			} else if (msg.what == INIT_PAGER_DATA) {
				// Sent from onWindowFocusChanged and handled after that method returns, so the
				// pagers jump to their starting page only after its changeSchedule call.
				month_pager.setCurrentItem(2000);
				week_pager.setCurrentItem(2000);
			} else if (msg.what == RELOAD_DATA) {
				// obj carries the Boolean set by synChroCal. Only true, after an upload, triggers
				// a reload from the server; false leaves the view as it is.
				if ("true".equals(msg.obj.toString())) {
					reLoadData(true);
				}
			} else if (msg.what == UPDATE_VIEW) {
				updateView();
			}
			return false;
		}
	});

	/**
	 * All users, and the subordinates shown in the sub list.
	 */
	private ArrayList<Map<String, String>> allUserList = new ArrayList<Map<String, String>>(1);
	private ArrayList<Map<String, String>> subList = new ArrayList<Map<String, String>>(1);

	private View sub_layout;

	private TextView titleText;//navigation title
	private View cal_head_layout;
	private View menu_layout;
	private View menu;
	private View sub_loading;
	private SwipeListView sub_listview;
	private MenuWorkAdapter menuAdapter;
	private WorkCenterHRSignListAdapter subAdatper;
	private SwipeClickListener swipeClickListener;

	private View sub_search_layout;
	private EditText sub_condition_text;
	private View fragView;
	private PopupWindow menPop;
	private WorkCenterPopWindow schedualPop;

	private boolean isOpenNewActivity;

	private int flag;
	private String tipTitle;

	public static int countLine = 6;

	/**
	 * Request 100 with result 1 reloads schedules: from the server when no intent came back,
	 * otherwise only a redraw from local data. It then returns early. Request 101 with RESULT_OK
	 * stores the user from the "operaterId" extra and clears the shared flag before changeSchedule
	 * rereads the data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == 1) {
				reLoadData(data == null ? true : false);
				super.onActivityResult(requestCode, resultCode, data);
				scrollToUp();
				return;
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			// another user's schedule was picked
			if (data != null) {
				String operaterId = data.getStringExtra("operaterId");
				if (!StringUtil.isEmpty(operaterId)) {
					EMobileApplication.mPref.edit().putString("scheduleSelectUser", operaterId).commit();
					EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
					titleText.setText(data.getStringExtra("title") + getResources().getString(R.string.s_schedule));
					changeSchedule();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		scrollToUp();
	}

	/**
	 * Re-marks schedule dots on the current month and week pages and their direct neighbours, and
	 * rebuilds the list from local data, but only when the current week page exists. It then runs
	 * a background task that calls ActivityUtil.updateSchduleDate for today's CalUtil range and
	 * merges pending push files. Its callback hides the person panel and calls reLoadData(false),
	 * which leads through UPDATE_VIEW to a second redraw.
	 */
	public void changeSchedule() {
		if (currMonthView != null) {
			currMonthView.updateHasSchedule();
		}
		// Pager pages are found by a view id equal to their position, so the neighbours sit at the
		// position minus and plus one.
		CalendarCard preMonthView = (CalendarCard) month_pager.findViewById(curr_month_position - 1);

		if (preMonthView != null) {
			preMonthView.updateHasSchedule();
		}

		CalendarCard nextMonthView = (CalendarCard) month_pager.findViewById(curr_month_position + 1);

		if (nextMonthView != null) {
			nextMonthView.updateHasSchedule();
		}

		WeekCalendarCard currWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon);
		if (currWeekView != null) {
			// updateHasSchedule on the current week page returns the row to select in the list.
			listSelectedPosition = currWeekView.updateHasSchedule();

			WeekCalendarCard preWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon - 1);

			if (preWeekView != null) {
				preWeekView.updateHasSchedule();
			}

			WeekCalendarCard nextWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon + 1);

			if (nextWeekView != null) {
				nextWeekView.updateHasSchedule();
			}

			getDateCalDate();
			calAdater = null;
			calAdater = new CalAdapter(CalFragment.this, list, scopeid);
			listView.setAdapter(calAdater);
			if (listSelectedPosition > 0) {
				listView.setSelection(listSelectedPosition);
			}
		}
		ActivityUtil.DisplayToast(activity, getResources().getString(R.string.data_loading));
		EMobileTask.doAsync(activity, getString(R.string.prompt), getString(R.string.loading), new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				ActivityUtil.updateSchduleDate(activity, CalFragment.this.scopeid, CalUtil.getPreYearTime(Calendar.getInstance()),
						CalUtil.getNextYearTime(Calendar.getInstance()));

				try {
					// Push files are merged only while the own schedule is shown, that is, when no
					// other user is stored in scheduleSelectUser.
					if (ActivityUtil.isNull(EMobileApplication.mPref.getString("scheduleSelectUser", ""))) {
						File file1 = new File(ObjectToFile.getFilePath());
						if (!file1.exists()) {
							// Without the push directory there is nothing to merge.
							return null;
						}
						if (file1.isDirectory()) {
							File[] files = file1.listFiles();
							for (int i = 0; i < files.length; i++) {
								// Only plain files whose path contains the push marker name are
								// read; each holds one serialized map of column names to values.
								if (!files[i].isDirectory() && files[i].getAbsolutePath().contains("Schedual_Push_Data_Start_Name")) {
									ObjectInputStream oi = openPushDataStream(files[i]);
									Object readObject = oi.readObject();
									oi.close();
									if (readObject != null) {
										if (readObject instanceof Map<?, ?>) {
											Map<String, String> map = (Map<String, String>) readObject;
											String scheduleId = map.get("id");
											SQLTransaction.getInstance();
											// A schedule whose id is already in SCHEDULEDATA is
											// skipped, so a push for an entry already stored adds
											// no second row.
											if (!SQLTransaction.hasRecordInTable("SCHEDULEDATA", "id", scheduleId)) {
												// Each insert runs in its own non-exclusive
												// transaction.
												EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
												EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", map);
												EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
												EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
											}
										}
									}
								}
							}
						}

						// Files are deleted only after every file has been read. Any exception
						// jumps to the empty catch and skips this pass, leaving all push files for
						// the next run.
						if (file1.isDirectory()) {
							File[] files = file1.listFiles();
							for (int j = 0; j < files.length; j++) {
								if (!files[j].isDirectory() && files[j].getAbsolutePath().contains("Schedual_Push_Data_Start_Name")) {
									files[j].delete();
								}
							}
						}
					}
				} catch (Exception e) {
				}

				return null;
			}

		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean r) {
				showSubLaout(View.GONE);
				reLoadData(false);
				scrollToUp();
			}
		});
	};

	/**
	 * Opens one push file for deserialization, resolving only classes named in java.util, or in
	 * java.lang outside java.lang.reflect and java.lang.invoke. Any other class name, including
	 * array descriptors that begin with "[", makes readObject throw InvalidClassException, and so
	 * does any proxy class. The caller's catch ignores that exception.
	 */
	private static ObjectInputStream openPushDataStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				boolean allowed = name.startsWith("java.util.")
						|| (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect.") && !name.startsWith("java.lang.invoke."));
				if (!allowed) {
					throw new InvalidClassException(name, "Unexpected class in schedule push data");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in schedule push data");
			}
		};
	}

	/**
	 * Moves the list back to the top.
	 */
	public void scrollToUp() {
		// Scrolls only while theviewstay is not visible and the fragment is not hidden, so an open
		// week strip keeps its position.
		if (scrollview != null && theviewstay.getVisibility() != View.VISIBLE && !isHidden()) {
			scrollToTop();
		}
	}


	public static final BaseFragment newInstance() {
		return new CalFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Every later findViewById call searches this view, so it must be set before initView and
		// initSubView.
		fragView = inflater.inflate(R.layout.work_center_caldar, null);
		setTag(moduleid);
		// Each new view starts on the user's own schedule with the shared flag cleared.
		EMobileApplication.mPref.edit().putString("scheduleSelectUser", "").commit();
		EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
		initView();
		initSubView();
		return fragView;
	}

	/**
	 * Prepares the subordinate panel. The search bar is stretched to the screen width and stays
	 * invisible until setSubListViewUploadData shows it with data.
	 */
	private void initSubView() {
		sub_layout = findViewById(R.id.sub_layout);
		sub_loading = findViewById(R.id.loading);

	
		sub_listview = (SwipeListView) this.findViewById(R.id.userListView);
		initSwipeListView(sub_listview);
		sub_listview.removeFooterView();
		DisplayMetrics dm = ActivityUtil.getDisplayMetrics(activity);
		int width = dm.widthPixels;
		int item_width = getResources().getDimensionPixelSize(R.dimen.list_tail_width);
		sub_search_layout = this.findViewById(R.id.search);
		sub_search_layout.getLayoutParams().width = dm.widthPixels;
		sub_search_layout.setVisibility(View.INVISIBLE);
		sub_condition_text = (EditText) this.findViewById(R.id.condition_text);
		sub_condition_text.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Filters the subordinate list with ActivityUtil.filterByKeyContact, or restores the full list
	 * when the trimmed text is empty. The click listener gets the same list as the adapter, so
	 * tapped rows map to the people shown. The catch also covers typing before
	 * setSubListViewUploadData has created swipeClickListener.
	 */
	public void onTextChanged(CharSequence str, int start, int before, int count) {
		try {
			if (str.toString().trim().length() > 0) {
				List<Map<String, String>> temps = new ArrayList<Map<String, String>>();
				temps = ActivityUtil.filterByKeyContact(str.toString(), subList);

				swipeClickListener.setDatas((ArrayList<Map<String, String>>) temps);
				subAdatper = new WorkCenterHRSignListAdapter(this, (ArrayList<Map<String, String>>) temps, (ArrayList<Map<String, String>>) temps, scopeid, true);
				sub_listview.setAdapter(subAdatper);
			} else {
				subAdatper = new WorkCenterHRSignListAdapter(this, subList, subList, scopeid, true);
				swipeClickListener.setDatas(subList);
				sub_listview.setAdapter(subAdatper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Any state other than VISIBLE, including INVISIBLE, hides the panel as GONE.
	 */
	public void showSubLaout(int state) {
		if(state == View.VISIBLE){
			sub_layout.setVisibility(state);
		}else{
			sub_layout.setVisibility(View.GONE);
		}
	}


	/**
	 * Returns null instead of an empty list; getSubList follows the same rule.
	 */
	public ArrayList<Map<String, String>> getAllUserList() {
		if (allUserList != null && !allUserList.isEmpty()) {
			return allUserList;
		} else {
			return null;
		}
	}


	public void setAllUserList(ArrayList<Map<String, String>> allUserList) {
		this.allUserList = allUserList;
	}

	public ArrayList<Map<String, String>> getSubList() {
		if (subList != null && !subList.isEmpty()) {
			return subList;
		} else {
			return null;
		}
	}


	public void setSubList(ArrayList<Map<String, String>> subList) {
		this.subList = subList;
	}

	/**
	 * Shows the subordinate list, loading it first when it is empty. The map step fills
	 * allUserList once from HrmResourceDAO and adds each person's subordinate count under
	 * "subNum". Results are delivered on the main thread, where onNext refills subList in place,
	 * keeping the instance that adapters and listeners already hold. A load failure shows a toast.
	 */
	public void loadSubData() {
		if (allUserList == null) {
			allUserList = new ArrayList<Map<String, String>>(1);
		}

		if (subList == null) {
			subList = new ArrayList<Map<String, String>>(1);
		}

		if (subList.isEmpty()) {
			sub_loading.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading_animation));

			HRMResourceCache.getFullUserInfoBySubordinate().map(new Function<List<Map<String, String>>, List<Map<String, String>>>() {

				@Override
				public List<Map<String, String>> apply(List<Map<String, String>> temps) {
					if (allUserList.isEmpty()) {
						allUserList.addAll(HrmResourceDAO.getInstance().queryAllResource());
					}

					for (int i = 0; i < temps.size(); i++) {
						Map<String, String> map = temps.get(i);
						String subNum = SQLTransaction.getInstance().getSubNum(map.get("ID"));
						map.put("subNum", subNum);
					}
					return temps;
				}

			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<List<Map<String, String>>>() {

				@Override
				public void onNext(List<Map<String, String>> temps) {
					if (temps == null) {
						subList = new ArrayList<Map<String, String>>(1);
					} else {
						subList.clear();
						subList.addAll(temps);
					}
					setSubListViewUploadData();
				}

				@Override
				protected void onFailure(String tag, String toast) {
					super.onFailure(tag, toast);
					ActivityUtil.DisplayToast(getActivity(), toast);
				}
			});

		} else {
			setSubListViewUploadData();
		}
	}


	/**
	 * Each call creates a new adapter and a new click listener over subList, so later filtering in
	 * onTextChanged starts from the current list.
	 */
	private void setSubListViewUploadData() {
		sub_search_layout.setVisibility(View.VISIBLE);
		sub_loading.setVisibility(View.GONE);
		sub_loading.setAnimation(null);
		sub_listview.setVisibility(View.VISIBLE);
		subAdatper = new WorkCenterHRSignListAdapter(CalFragment.this, subList, subList, scopeid, true);
		subAdatper.setShouldShowChartHint(false);
		sub_listview.setAdapter(subAdatper);
		swipeClickListener = new SwipeClickListener(subList);
		sub_listview.setSwipeListViewListener(swipeClickListener);
	}

	/**
	 * Handles taps on the subordinate list. Positions are one higher than data indexes, so
	 * position 1 is datas[0]; position 0 and positions past the end are ignored.
	 */
	class SwipeClickListener extends BaseSwipeListViewListener {

		private ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>(1);

		public SwipeClickListener(ArrayList<Map<String, String>> datas) {
			this.datas = datas;
		}

		public void setDatas(ArrayList<Map<String, String>> datas) {
			this.datas = datas;
		}

		@Override
		public void onClickFrontView(int position) {
			if ((position - 1) < 0 || (position - 1) >= datas.size()) {
				return;
			}

			Map<String, String> item = datas.get(position - 1);
			titleText.setText(item.get("Name") + getResources().getString(R.string.s_schedule));
			setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
			String id = item.get("ID");
			// Tapping the user already shown only closes the panel. A different user is stored
			// with the shared flag cleared, and the data is reloaded through changeSchedule.
			if (EMobileApplication.mPref.getString("scheduleSelectUser", "").equals(id)) {
				showSubLaout(View.GONE);
			} else {
				EMobileApplication.mPref.edit().putString("scheduleSelectUser", id).commit();
				EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
				changeSchedule();
			}
		}
	}

	/**
	 * Applies the SettingsManager swipe options; offsets are stored in dp and converted to pixels
	 * here.
	 */
	private void initSwipeListView(SwipeListView swipeListView) {
		SettingsManager settings = SettingsManager.getInstance();
		swipeListView.setSwipeMode(settings.getSwipeMode());
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
		swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
		swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	/**
	 * Searches only inside fragView, so it works only after onCreateView has set that field.
	 */
	private View findViewById(int id) {
		return fragView.findViewById(id);
	}

	/**
	 * Back closes the hosting activity, the title opens the schedule chooser, and the menu button
	 * opens the sync menu.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			if(activity != null){
				activity.finish();
			}
		} else if (id == com.lorsalin.error.R.id.title) {
			showSchedualPop();
		} else if (id == R.id.menu_layout) {
			showMenuPop();
		}
	}

	/**
	 * Builds the sync menu once and reuses it; its height is two item heights plus the arrow
	 * height, matching its two entries. Position 0 leads to CalUtil.synchronToLocal and position 1
	 * to CalUtil.synchronToEcology, each behind a confirmation dialog. The menu closes after any
	 * tap.
	 */
	private void showMenuPop() {
		if (menPop == null) {
			View menuView = View.inflate(activity, R.layout.menu_layout, null);
			ListView listView = (ListView) menuView.findViewById(R.id.listview);
			int itemHeith = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * 2 + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
			final List<WorkCenterMenuBean> list = new ArrayList<WorkCenterMenuBean>(1);
			WorkCenterMenuBean sync2Ecology = new WorkCenterMenuBean();
			sync2Ecology.setId(100);
			sync2Ecology.setTitle(getString(R.string.to_local));
			sync2Ecology.setIcon(R.drawable.workcenter_schedule_tomobile);
			list.add(sync2Ecology);
			WorkCenterMenuBean sync2Local = new WorkCenterMenuBean();
			sync2Local.setId(100);
			sync2Local.setTitle(getString(R.string.local_to_sevice));
			sync2Local.setIcon(R.drawable.workcenter_schedule_toserver);
			list.add(sync2Local);

			menuAdapter = new MenuWorkAdapter(activity, list);
			listView.setAdapter(menuAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (position == 0) {
						confirSynDialog(SYNCHRO_TO_LOACAL_FLAG, activity.getString(R.string.to_local) + "？");
					} else if (position == 1) {
						confirSynDialog(SYNCHRO_TO_PC_FLAG, activity.getString(R.string.local_to_sevice) + "？");
					}else if(position == 2){
						WorkCenterMenuBean item = list.get(position);
						changeSchedule(item);
					}
					
					if (menPop != null) {
						menPop.dismiss();
					}
				}

			});
			menPop = new PopupWindow(menuView, getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_cal_width), itemHeith, true);
			menPop.setOutsideTouchable(false);
			menPop.setBackgroundDrawable(new BitmapDrawable());
		}
		int dimen = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
		// Shown under the menu button, raised by the create offset dimension.
		menPop.showAsDropDown(menu, 0, -dimen);
	}
	
	/**
	 * Toggles new-schedule reminders on the server for module 4; ispush is "0" when the item is
	 * currently checked and "1" when it is not. Only a result of "true" flips the item, changes
	 * its title and icon and stores the new state under receive_schudual_notify. Any other result
	 * shows request_failed.
	 */
	public void changeSchedule(final WorkCenterMenuBean item){
		if(item == null){
			return;
		}
		final String ispush = item.isChecked()?"0":"1";
		EMobileTask.doAsync(activity, activity.getString(R.string.prompt), activity.getString(R.string.loading), new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				String fullUrl = EMobileApplication.mPref.getString("serverAddress", "") + "?method=modelpushsetting&moduleid=4&ispush="+ispush+"&sessionkey=" + Constants.sessionKey;
				EMobileHttpClient client = EMobileApplication.mClient;
				try {
					return client.getAndGetJson(fullUrl);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return null;
			}
		}, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {
				String data = ActivityUtil.getDataFromJson(result, "result");
				if("true".equals(data)){
					item.setChecked(!item.isChecked());
					if(item.isChecked() ){
						item.setTitle(CalFragment.this.activity.getString(R.string.receive_new_schedule_to_remind));
						item.setIcon(R.drawable.work_center_weixin_notify);
						ActivityUtil.DisplayToast(CalFragment.this.activity,getString(R.string.receive_new_schedule_to_remind));
					}else{
						item.setTitle(CalFragment.this.activity.getString(R.string.reject_new_schedule_to_remind));
						item.setIcon(R.drawable.work_center_weixin_not_notify);
						ActivityUtil.DisplayToast(CalFragment.this.activity,getString(R.string.reject_new_schedule_to_remind));
					}
					EMobileApplication.mPref.edit().putBoolean("receive_schudual_notify", item.isChecked()).commit();
					if(menuAdapter != null){
						menuAdapter.notifyDataSetChanged();
					}
				}else{
					ActivityUtil.DisplayToast(CalFragment.this.activity,getString(R.string.request_failed));
				}
			}

		}, false);
	}

	/**
	 * Builds the schedule chooser once with three entries: own, subordinate and all schedules. Own
	 * clears both preference keys; all clears the user and sets scheduleIsShared to "1"; both then
	 * reload through changeSchedule. Subordinate only opens the person panel, and the preferences
	 * change when a person is tapped there. The sync menu button stays visible only for the own
	 * schedule.
	 */
	private void showSchedualPop() {
		if (schedualPop == null) {
			final List<WorkCenterBean> schudualContonts = new ArrayList<WorkCenterBean>(1);
			WorkCenterBean mySchudual = new WorkCenterBean(getString(R.string.my_schedule), true, MY_SCHEDUAL);
			schudualContonts.add(mySchudual);
			WorkCenterBean subSchudual = new WorkCenterBean(getString(R.string.subordinate_schedule), SUBORDINATE_SCHEDUAL);
			schudualContonts.add(subSchudual);
			WorkCenterBean allSchudual = new WorkCenterBean(getString(R.string.all_schedule), ALL_SCHEDUAL);
			schudualContonts.add(allSchudual);
			final WorkCenterContionPopAdapter schedualPopAdapter = new WorkCenterContionPopAdapter(activity, schudualContonts);
			schedualPop = new WorkCenterPopWindow(activity, schedualPopAdapter, R.layout.contion_pop, R.dimen.work_center_top_pop_width);
			schedualPop.setTextView(titleText);
			schedualPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Choosing the current entry again only closes the pop-up, except for the
					// subordinate entry, which reopens the person panel each time.
					if (CURR_SCHEDUAL_SELECT != schudualContonts.get(position).getIndex() || CURR_SCHEDUAL_SELECT == SUBORDINATE_SCHEDUAL) {
						CURR_SCHEDUAL_SELECT = schudualContonts.get(position).getIndex();
						for (int i = 0; i < schudualContonts.size(); i++) {
							WorkCenterBean item = schudualContonts.get(i);
							if (position == i) {
								item.setSelected(true);
								titleText.setText(item.getName());
								setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
								menu_layout.setVisibility(View.INVISIBLE);
								if (item.getIndex() == MY_SCHEDUAL) {
									menu_layout.setVisibility(View.VISIBLE);
									EMobileApplication.mPref.edit().putString("scheduleSelectUser", "").commit();
									EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
									showSubLaout(View.GONE);
									changeSchedule();
								} else if (item.getIndex() == SUBORDINATE_SCHEDUAL) {
									showSubLaout(View.VISIBLE);
									if (allUserList.isEmpty() && getAllUserList() != null) {
										allUserList = getAllUserList();
									}

									if (subList.isEmpty() && getSubList() != null) {
										subList = getSubList();
									}
									loadSubData();
								} else if (item.getIndex() == ALL_SCHEDUAL) {
									EMobileApplication.mPref.edit().putString("scheduleSelectUser", "").commit();
									EMobileApplication.mPref.edit().putString("scheduleIsShared", "1").commit();
									showSubLaout(View.GONE);
									changeSchedule();
								}
							} else {
								item.setSelected(false);
							}
						}
						schedualPopAdapter.notifyDataSetChanged();
					}
					schedualPop.dismiss();
				}

			});
			schedualPop.setOnDismissListener(new WorkCenterPopWindow.onDismissListener() {

				@Override
				public void onDismiss() {
					setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
				}
			});
		}
		// The arrow points up while the pop-up is open; the dismiss listener turns it back down.
		setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_up);
		// Centred under the header: with a 1080-pixel header and a 400-pixel pop-up, the x offset
		// is 540 minus 200, which is 340.
		schedualPop.showAsDropDown(cal_head_layout, (cal_head_layout.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.work_center_top_pop_width) / 2), 0);
	}

	/**
	 * -1 removes the right drawable. Otherwise the bounds must be set, because
	 * setCompoundDrawables draws a drawable at its own bounds.
	 */
	public void setWorkCenterTitleRightDrawable(int id) {
		Drawable drawale = null;
		if (id != -1) {
			drawale = getResources().getDrawable(id);
			drawale.setBounds(0, 0, drawale.getMinimumWidth(), drawale.getMinimumHeight());
		}
		if (titleText != null) {
			titleText.setCompoundDrawables(null, null, drawale, null);
		}
	}

	/**
	 * Wires the header, both pagers and the scroll view. Local schedules are loaded before either
	 * pager's init and reach both pagers through setAllShedules.
	 */
	private void initView() {
		cal_head_layout = findViewById(R.id.cal_head_layout);
		menu_layout = findViewById(R.id.menu_layout);
		menu_layout.setVisibility(View.VISIBLE);
		menu_layout.setOnClickListener(this);
		menu = findViewById(R.id.menu);
		findViewById(R.id.top_back).setOnClickListener(this);
		titleText = (TextView) findViewById(com.lorsalin.error.R.id.title);
		titleText.setOnClickListener(this);
		titleText.setText(getResources().getString(R.string.my_schedule));
		setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
		isActivityFinish = false;
		allShedules = CalUtil.loadAllLocalScheduleDate(activity);
		time = (TextView) findViewById(com.lorsalin.error.R.id.time);
		DisplayMetrics dm = ActivityUtil.getDisplayMetrics(activity);
		int width = dm.widthPixels;
		int item_width = (30);
		item_width = ActivityUtil.convertDpToPixel(activity, item_width);
		// The left padding centres the year-month label over the first of seven day columns. On a
		// 1080-pixel screen with 30 dp as 90 pixels: 1080/7 = 154, 154/2 = 77, minus 45 gives 32
		// pixels.
		int paddingleft = width / 7 / 2 - item_width / 2;
		time.setPadding(paddingleft, 0, 0, 0);
		upDateTime(Calendar.getInstance());
		bottom_content = (LinearLayout) findViewById(R.id.bottom_content);
		content_parent = (LinearLayout) findViewById(R.id.content_parent);
		orderView = (OrderView) findViewById(R.id.refreshview);
		month_pager = (CalendarCardPager) findViewById(R.id.calendarCard1);
		month_parent = findViewById(R.id.month_parent);
		month_pager.setCalHander(calHander);
		month_pager.setAllShedules(allShedules);
		month_pager.init();
		month_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Tracks the new month page. While the week strip is visible, only currMonthView is
			// updated. Otherwise the first day is checked and OrderView.currLine is set to today's
			// grid line, or to 0 when the month lacks today. Unless a month click caused the
			// change, the list is rebuilt for CalManager's week.
			@Override
			public void onPageSelected(int arg0) {
				curr_month_position = arg0;
				final View view = month_pager.findViewById(arg0);
				if (view != null && view instanceof CalendarCard) {
					currMonthView = (CalendarCard) view;
					if (theviewstay != null && theviewstay.getVisibility() == View.VISIBLE) {
						return;
					}

					currMonthView.setFirstDayChecked(time);

					if (currMonthView.isHasToday()) {
						OrderView.currLine = currMonthView.getTodayLine();
					} else {
						OrderView.currLine = 0;
					}
					currHighInMonthView = OrderView.currLine;
				}

				if (!isMonthChangedFromClick) {
					CalManager calInstance = CalManager.getInstance();
					listSelectedPosition = calInstance.getCalWeek().get(Calendar.DAY_OF_WEEK) - 1;
					getDateCalDate();
					calAdater = new CalAdapter(CalFragment.this, list, scopeid);
					listView.setAdapter(calAdater);
					if (listSelectedPosition > 0) {
						listView.setSelection(listSelectedPosition);
					}
					currHighInMonthView = OrderView.currLine;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		theviewstay = (TopViewPageLinearlayout) findViewById(R.id.theviewstay3);
		scrollview = (MyScroll) findViewById(R.id.scrollview);

		week_pager = (WeekViewPager) findViewById(R.id.week_pager);
		week_pager.setCalHander(calHander);
		week_pager.setAllShedules(allShedules);
		week_pager.init();
		week_pager.setScrollView(scrollview);
		week_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Touch on the week pager is blocked now and unblocked by a background thread
				// about one second later, so each page change briefly disables further week
				// swipes.
				scrollViewCanSldingManager.setCanWeekPagerTouch(false);
				curr_week_positon = arg0;
				final View view = week_pager.findViewById(arg0);
				if (view != null && view instanceof WeekCalendarCard) {
					currWeekView = (WeekCalendarCard) view;
					currWeekView.pageChangedChecked();
					// The checked cell is read before setFirstDayChecked. Its date drives the
					// month page and the year-month label and, while the week strip is visible,
					// the month check and the list.
					CheckableLayout currCheckedCell = currWeekView.getCurrCheckedCell();
					if (currCheckedCell != null && currCheckedCell.getTag() != null && currCheckedCell.getTag() instanceof CardGridItem) {
						Calendar currDate = ((CardGridItem) currCheckedCell.getTag()).getDate();
						monthChangeFromeWeek(currDate);
						upDateTime(currDate);
					}

					currWeekView.setFirstDayChecked();
					if (theviewstay != null && theviewstay.getVisibility() == View.VISIBLE) {
						if (currCheckedCell != null && currCheckedCell.getTag() != null && currCheckedCell.getTag() instanceof CardGridItem) {
							Calendar currDate = ((CardGridItem) currCheckedCell.getTag()).getDate();
							currMonthView.setCheckFromWeek(currDate);
							// A clone is passed because refreshListViewWithCal clears the Calendar
							// it receives.
							refreshListViewWithCal((Calendar) currDate.clone());
							currHighInMonthView = OrderView.currLine;
						}
					}
					currWeekView.getMonthNotChanged();
				}

				try {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								scrollViewCanSldingManager.setCanWeekPagerTouch(true);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The stay view and CalManager both need the week pager; OrderView calls back to show or
		// hide the stay view and the month pager.
		theviewstay.setWeekPager(week_pager);
		CalManager.getInstance().setWeekViewPager(week_pager);
		scrollview.setOnTouchListener(scrollListener);

		orderView.setStayView(month_parent, scrollview, new OrderView.StayViewListener() {

			@Override
			public void onStayViewShow() {
				theviewstay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStayViewGone() {
				theviewstay.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onInnerViewShow() {
				month_pager.setVisibility(View.VISIBLE);
			}

			@Override
			public void onInnerViewGone() {
				month_pager.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * called when week changed;
	 * 
	 * @param selectedIndext
	 *            selected listview item index.
	 */
	private void refreshListFromeSelectWeek(int selectedIndext) {
		// Only moves the selection; the rows themselves stay as they are.
		if (listView != null && calAdater != null) {
			listView.setSelection(selectedIndext);
		}
	}

	/**
	 * Rebuilds the list for the current week.
	 */
	private void refreshListView() {
		// Does nothing until onWindowFocusChanged has created the list and its first adapter.
		if (listView != null && calAdater != null) {
			CalManager calInstance = CalManager.getInstance();
			listSelectedPosition = calInstance.getCalWeek().get(Calendar.DAY_OF_WEEK) - 1;
			getDateCalDate();
			calAdater = null;
			calAdater = new CalAdapter(CalFragment.this, list, scopeid);
			listView.setAdapter(calAdater);
			if (listSelectedPosition > 0) {
				listView.setSelection(listSelectedPosition);
			}
		}
	}

	/**
	 * Rebuilds the list for the week that contains cal, then clears cal, so callers must pass a
	 * copy.
	 */
	private void refreshListViewWithCal(Calendar cal) {
		if (listView != null && calAdater != null) {
			getDateCalDateWithCal(cal);
			cal.clear();
			calAdater = null;
			calAdater = new CalAdapter(CalFragment.this, list, scopeid);
			listView.setAdapter(calAdater);
		}
	}

	/**
	 * invoked when page changed in week view;
	 * 
	 * @param currCal
	 *            Calendar.
	 */
	private void monthChangeFromeWeek(Calendar currCal) {
		// Moves the month pager at most one page toward currCal, comparing it with the year and
		// month parsed from the "year.month" label. Example: with a label of year Y, month 12 and
		// a date in January of Y+1, the year is higher, so the pager goes forward one page. A
		// label without exactly one dot is ignored.
		if (time != null) {
			if (currCal != null && month_pager != null) {
				String timeStr = time.getText().toString();
				String[] split = timeStr.split("\\.");
				if (split.length == 2) {
					int currSelectedYear = currCal.get(Calendar.YEAR);
					int currYear = Integer.parseInt(split[0]);

					if (currSelectedYear > currYear) {
						month_pager.setCurrentItem(curr_month_position + 1);
					} else if (currSelectedYear == currYear) {
						int currSelectedMonth = currCal.get(Calendar.MONTH) + 1;
						int currMonth = Integer.parseInt(split[1]);
						if (currSelectedMonth > currMonth) {
							month_pager.setCurrentItem(curr_month_position + 1);
						}
						if (currSelectedMonth < currMonth) {
							month_pager.setCurrentItem(curr_month_position - 1);
						}
					} else if (currSelectedYear < currYear) {
						month_pager.setCurrentItem(curr_month_position - 1);
					}
				}
			}
		}
	}

	/**
	 * update datetime of the week view;
	 * 
	 * @param currCal
	 *            Calendar
	 */
	private void upDateTime(Calendar currCal) {
		// Writes the label as the year, a dot and the month from CalUtil.getNumberStr;
		// monthChangeFromeWeek parses this format back.
		if (time != null && currCal != null) {
			String yearStr = "" + currCal.get(Calendar.YEAR);
			String monthStr = CalUtil.getNumberStr(currCal.get(Calendar.MONTH) + 1);
			time.setText(yearStr + "." + monthStr);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onWindowFocusChanged();
	}

	/**
	 * Runs its body only on the first call. It sizes bottom_content and the two list heights from
	 * dimensions and the visible window, then creates the list and its adapter. It ends by sending
	 * INIT_PAGER_DATA and calling changeSchedule; the pager jump is handled after this method
	 * returns.
	 */
	@SuppressWarnings("deprecation")
	public void onWindowFocusChanged() {
		if (isFirst) {
			int titleHight = getResources().getDimensionPixelSize(R.dimen.work_center_head_hight);
			int month_height = getResources().getDimensionPixelSize(R.dimen.work_center_cal_month_height);
			int imageId_height = getResources().getDimensionPixelSize(R.dimen.size_list_image);
			int text_padding_top = getResources().getDimensionPixelSize(R.dimen.list_item_first_char_padding);
			int windowHigh = getResources().getDimensionPixelSize(R.dimen.work_center_stay_view_height);
			Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			int statusBarHeight = rectgle.top;
			// Screen height minus the status bar height, taken from the top of the visible frame.
			int contentViewTop = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;

			// One month row is month_height/countLine: with month_height 600 and countLine 6 that
			// is 100, so the content area loses 100 plus the title and image heights.
			int max_month_height = contentViewTop - (month_height / countLine) - titleHight - imageId_height;

			android.view.ViewGroup.LayoutParams params2 = bottom_content.getLayoutParams();
			params2.height = max_month_height;
			bottom_content.setLayoutParams(params2);

			// Height of countLine minus one month rows, 500 in that example. The short list height
			// is the content height minus these rows and the text padding, for example 1500 - 500
			// - 10 = 990.
			int month_show_line_height = month_height / countLine * (countLine - 1);
			listView = (RefreshableCalListView) View.inflate(activity, R.layout.cal_refresh_listview, null);
			listView.setonRefreshListener(onRefreshListener);
			week_pager.setListView(listView);
			shortListViewHigh = max_month_height - month_show_line_height - text_padding_top;

			week_pager.setShortListViewHigh(shortListViewHigh);

			// The tall list height keeps out only one month row and adds the padding plus half the
			// stay-view height.
			hightListViewHigh = max_month_height - (month_height / countLine) + text_padding_top + windowHigh / 2;

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shortListViewHigh);
			bottom_content.addView(listView, params);
			listView.setFadingEdgeLength(0);
			getDateCalDate();
			calAdater = new CalAdapter(CalFragment.this, list, scopeid);
			listView.setAdapter(calAdater);
			listView.setSelection(listSelectedPosition);
			isFirst = false;
			scrollview.setTouchToChildView(bottom_content);
			scrollview.setOffHigh(titleHight + imageId_height);

			Message msg = new Message();
			msg.what = INIT_PAGER_DATA;
			calHander.sendMessage(msg);
			changeSchedule();
		}
	}

	/**
	 * Pull-to-refresh listener of the schedule list.
	 */
	private RefreshableCalListView.OnRefreshListener onRefreshListener = new RefreshableCalListView.OnRefreshListener() {

		// Pull-to-refresh loads data from the first day of the month before CalManager's week date
		// at 00:00:00 to the last day of the month after it at 23:59:59. For a week date in
		// January, month -1 is turned by the lenient Calendar into December of the previous year.
		// The spinner stops on success and on error; only a true result triggers UPDATE_VIEW.
		public void onRefresh() {
			EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					CalManager calInstance = CalManager.getInstance();
					Calendar preDate = (Calendar) (calInstance.getCalWeek()).clone();
					preDate.set(Calendar.MONTH, preDate.get(Calendar.MONTH) - 1);
					preDate.set(Calendar.DAY_OF_MONTH, 1);
					preDate.set(Calendar.HOUR_OF_DAY, 0);
					preDate.set(Calendar.MINUTE, 0);
					preDate.set(Calendar.SECOND, 0);
					String startTime = format.format(preDate.getTime());

					Calendar nextDate = (Calendar) (calInstance.getCalWeek()).clone();
					nextDate.set(Calendar.MONTH, nextDate.get(Calendar.MONTH) + 1);
					nextDate.set(Calendar.DATE, nextDate.getActualMaximum(Calendar.DATE));
					nextDate.set(Calendar.HOUR_OF_DAY, 23);
					nextDate.set(Calendar.MINUTE, 59);
					nextDate.set(Calendar.SECOND, 59);
					String endTime = format.format(nextDate.getTime());

					return CalUtil.listRefreshMonthData(activity, scopeid, startTime, endTime);
				}
			}, new Callback<Boolean>() {

				@Override
				public void onCallback(Boolean result) {
					listView.onRefreshComplete();
					if (result) {
						Message msgRefresh = new Message();
						msgRefresh.what = UPDATE_VIEW;
						calHander.sendMessage(msgRefresh);
					}
				}
			}, new Callback<Exception>() {

				@Override
				public void onCallback(Exception r) {
					listView.onRefreshComplete();
				}
			});
		}

	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fills list with the seven days of the week that contains cal, starting on Sunday, and sets
	 * listSelectedPosition to cal's weekday row as a side effect. Example: a Wednesday has
	 * DAY_OF_WEEK 4, so its row is 3 and the start moves back three days.
	 */
	@SuppressLint("NewApi")
	private void getDateCalDateWithCal(Calendar cal) {
		if (list != null) {
			list.clear();
		}
		Calendar viewCale = cal;
		Calendar preCal = (Calendar) viewCale.clone();
		listSelectedPosition = preCal.get(Calendar.DAY_OF_WEEK) - 1;
		preCal.add(Calendar.DAY_OF_WEEK, -listSelectedPosition);
		preCal.set(Calendar.HOUR_OF_DAY, 0);
		preCal.set(Calendar.MINUTE, 0);
		preCal.set(Calendar.SECOND, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < 7; i++) {
			CalListItem calInfo = new CalListItem();
			// Today's row gets the today label; other rows show month and day through the
			// month_and_day format.
			if (CalUtil.isToday(preCal)) {
				calInfo.setTitle(getResources().getString(R.string.today) + " " + CalUtil.getWeekString(preCal, 0));
				calInfo.setToday(true);
			} else {
				calInfo.setTitle(String.format(getResources().getString(R.string.month_and_day), preCal.get(Calendar.MONTH) + 1, preCal.get(Calendar.DATE)) + " " + CalUtil.getWeekString(preCal, 0));
			}
			String startTime = format.format(preCal.getTime());
			calInfo.setStartTime(startTime);
			Calendar nextCal = (Calendar) preCal.clone();
			nextCal.set(Calendar.HOUR, 23);
			nextCal.set(Calendar.MINUTE, 59);
			nextCal.set(Calendar.SECOND, 59);
			String endTime = format.format(nextCal.getTime());
			// A schedule belongs to a day when it starts no later than the day's end and ends no
			// earlier than its start, so a multi-day entry appears on every day it spans. Results
			// are ordered by start, then by descending urgentlevel.
			String where = "startdate<=" + "Datetime('" + endTime + "') and " + "enddate>=" + "Datetime('" + startTime + "')";
			List<CalInfo> infos = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, where, null, "startdate asc ,urgentlevel desc ");
			// A null or empty result marks the day as having no schedule and leaves its info
			// unset.
			if (infos == null || infos.isEmpty()) {
				calInfo.setHasSchedule(false);
			} else {
				calInfo.setHasSchedule(true);
				calInfo.setInfo(infos);
			}
			this.list.add(calInfo);
			preCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		preCal.clear();
	}

	/**
	 * Same as getDateCalDateWithCal but works on a copy of CalManager's week date; most list
	 * rebuilds call this and then read listSelectedPosition.
	 */
	@SuppressLint("NewApi")
	private void getDateCalDate() {
		if (list != null) {
			list.clear();
		}
		CalManager calInstance = CalManager.getInstance();
		Calendar preCal = (Calendar) (calInstance.getCalWeek()).clone();
		listSelectedPosition = preCal.get(Calendar.DAY_OF_WEEK) - 1;
		preCal.add(Calendar.DAY_OF_WEEK, -listSelectedPosition);
		preCal.set(Calendar.HOUR_OF_DAY, 0);
		preCal.set(Calendar.MINUTE, 0);
		preCal.set(Calendar.SECOND, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < 7; i++) {
			CalListItem calInfo = new CalListItem();
			if (CalUtil.isToday(preCal)) {
				calInfo.setTitle(getString(R.string.today) + " " + CalUtil.getWeekString(preCal, 0));
				calInfo.setToday(true);
			} else {
				calInfo.setTitle(String.format(getResources().getString(R.string.month_and_day), preCal.get(Calendar.MONTH) + 1, preCal.get(Calendar.DATE)) + " " + CalUtil.getWeekString(preCal, 0));
			}
			String startTime = format.format(preCal.getTime());
			calInfo.setStartTime(startTime);
			Calendar nextCal = (Calendar) preCal.clone();
			nextCal.set(Calendar.HOUR_OF_DAY, 23);
			nextCal.set(Calendar.MINUTE, 59);
			nextCal.set(Calendar.SECOND, 59);
			String endTime = format.format(nextCal.getTime());
			String where = "startdate<=" + "Datetime('" + endTime + "') and " + "enddate>=" + "Datetime('" + startTime + "')";
			List<CalInfo> infos = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, where, null, "startdate asc ,urgentlevel desc ");
			if (infos == null || infos.isEmpty()) {
				calInfo.setHasSchedule(false);
			} else {
				calInfo.setHasSchedule(true);
				calInfo.setInfo(infos);
			}
			this.list.add(calInfo);
			preCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		preCal.clear();
	}




	/** Touch listener */
	private View.OnTouchListener scrollListener = new View.OnTouchListener() {

		// On release, compares the finger with the touch-down Y kept by MyScroll. An upward drag
		// over 30 pixels scrolls to the bottom, and a shorter one back to the top. A downward drag
		// over 30 pixels scrolls to the top, and a shorter one back to the bottom. Example: down
		// at 500 and up at 460 is 40 upward, so it goes to the bottom. Equal positions do nothing,
		// and returning false keeps the scroll view's own handling.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				if (isScroll || theviewstay == null) {
					break;
				}

				float currentY = event.getY();

				if (scrollview.getTouchY() > currentY) {
					if (scrollview.getTouchY() - currentY > scroll_min) {
						scrollToBottom();
					} else {
						scrollToTop();
					}
				} else if (currentY > scrollview.getTouchY()) {
					if (currentY - scrollview.getTouchY() > scroll_min) {
						scrollToTop();
					} else {
						scrollToBottom();
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				break;
			}
			return false;
		}
	};


	/**
	 * Tuning listview when listview scrolls.
	 */
	private Runnable toBottomRunnable = new Runnable() {

		// Steps down by scroll_div and repeats through BOTTOM_SCROLL until the visible bottom
		// reaches content_parent's measured height, then snaps fully down and sends
		// STOP_SCROLL_DOWN.
		@Override
		public void run() {
			scrollview.scrollTo(0, scrollview.getScrollY() + scroll_div);
			if (scrollview.getScrollY() + scrollview.getHeight() < content_parent.getMeasuredHeight()) {
				calHander.sendEmptyMessage(BOTTOM_SCROLL);
			} else {
				scrollview.fullScroll(View.FOCUS_DOWN);
				calHander.sendEmptyMessage(STOP_SCROLL_DOWN);
			}
		}
	};

	/**
	 * Tuning listview when listview scrolls.
	 */
	private Runnable toTopRunnable = new Runnable() {

		// Steps up by scroll_div and repeats through TOP_SCROLL while the scroll offset stays
		// above 0, then snaps fully up and sends STOP_SCROLL_UP.
		@Override
		public void run() {
			scrollview.scrollTo(0, scrollview.getScrollY() - scroll_div);
			if (scrollview.getScrollY() > 0) {
				calHander.sendEmptyMessage(TOP_SCROLL);
			} else {
				scrollview.fullScroll(View.FOCUS_UP);
				calHander.sendEmptyMessage(STOP_SCROLL_UP);
			}
		}
	};

	/**
	 * Scrolls step by step to the bottom.
	 */
	private void scrollToBottom() {
		// isScroll is set so releases during the animation are ignored until the STOP message
		// clears it.
		calHander.post(toBottomRunnable);
		isScroll = true;
	}

	private void scrollToTop() {
		calHander.post(toTopRunnable);
		isScroll = true;
	}

	/**
	 * Reloads the schedules from the server when asked, then refreshes the view.
	 */
	private void reLoadData(boolean shouldGetDataFromSeriver) {
		// With false, the background step returns true at once, so the call only redraws from
		// local data through UPDATE_VIEW. With true and a scopeid, it downloads the list and
		// replaces SCHEDULEDATA.
		if (shouldGetDataFromSeriver) {
			this.type = TYPE_RELOAD_DATA;
		}

		doAsync(new Callable<Boolean>() {

			public Boolean call() throws Exception {
				if (!shouldGetDataFromSeriver) {
					return Boolean.TRUE;
				}
				try {
					List<String> shedualList = CalUtil.hasLocalCal(activity) ? new ArrayList<String>(1) : null;
					// Without a scope no request is made, yet true still leads to a redraw.
					if (scopeid == null || "".equals(scopeid)) {
						return Boolean.TRUE;
					}
					CalManager calInstance = CalManager.getInstance();
					Calendar currDate = calInstance.getCalWeek();
					// The range runs from CalUtil.getPreYearTime to getNextYearTime of
					// CalManager's week date; spaces in the date strings are encoded as %20.
					String url = Constants.serverAdd + "?method=getjson&module=" + 4 + "&scope=" + scopeid
							+ "&func=list&fromdate=" + CalUtil.getPreYearTime(currDate) + "&enddate=" + CalUtil.getNextYearTime(currDate) + "&sessionkey="
							+ Constants.sessionKey;
					url = url.replaceAll(" ", "%20");
					JSONObject httpResult = EMobileHttpClient.getInstance(activity).getAndGetJson(url);
					// A response without a data array throws here and ends in the false branch.
					JSONArray array = httpResult.getJSONArray("data");
					JSONObject json = null;
					// The delete and all inserts share one transaction. If parsing or an insert
					// throws, endTransaction in finally rolls back, the old rows stay, and false
					// skips the redraw.
					EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
					try {
					EM_DBHelper.getEMDBHelper().delete("SCHEDULEDATA", null);
					for (int i = 0; i < array.length(); i++) {
						json = (JSONObject) array.get(i);
						Map<String, String> map = new HashMap<String, String>();
						String id = ActivityUtil.getDataFromJson(json, "id");
						String alarmstart = ActivityUtil.getDataFromJson(json, "alarmstart");
						if (shedualList != null) {
							shedualList.add(id);
						}
						map.put("id", id);
						map.put("title", ActivityUtil.getDataFromJson(json, "title", true));
						map.put("startdate", ActivityUtil.getDataFromJson(json, "startdate"));
						String enddate = ActivityUtil.getDataFromJson(json, "enddate");
						// An empty end date is replaced with a far-future value, so the
						// day-overlap query in getDateCalDate matches every day after the start.
						if (enddate == null || "".equals(enddate)) {
							enddate = "2999-12-31 00:00:00";
						}
						map.put("enddate", enddate);
						map.put("createdate", ActivityUtil.getDataFromJson(json, "createdate"));
						map.put("creatorid", ActivityUtil.getDataFromJson(json, "creatorid"));
						map.put("creator", ActivityUtil.getDataFromJson(json, "creator"));
						map.put("notes", ActivityUtil.getDataFromJson(json, "notes", true));
						map.put("urgentlevel", ActivityUtil.getDataFromJson(json, "urgentlevel"));
						map.put("touser", ActivityUtil.getDataFromJson(json, "touser"));
						map.put("scheduletype", ActivityUtil.getDataFromJson(json, "scheduletype"));
						map.put("alarmtype", ActivityUtil.getDataFromJson(json, "alarmtype"));
						map.put("alarmstart", alarmstart);
						map.put("alarmend", ActivityUtil.getDataFromJson(json, "alarmend"));
						map.put("canFinish", ActivityUtil.getDataFromJson(json, "canFinish"));
						map.put("canEdit", ActivityUtil.getDataFromJson(json, "canEdit"));
						EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", map);
						map.clear();
					}
					EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
					} finally {
					EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			}

		}, new Callback<Boolean>() {

			/**
			 *@see Callback#onCallback(Object)
			 */
			public void onCallback(Boolean result) {
				if (result) {
					Message msgRefresh = new Message();
					msgRefresh.what = UPDATE_VIEW;
					calHander.sendMessage(msgRefresh);
				}
			}

		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception r) {
			}
		}, false, EMobileApplication.mApplication.getApplicationContext().getString(R.string.update_data));
	}

	/**
	 * Waits one second in the background and returns at once after onDestroy. If the activity is
	 * still running, it then shows a success toast, re-marks the current and neighbouring month
	 * and week pages, rebuilds the list and scrolls to the top.
	 */
	private void updateView() {
		if (isActivityFinish) {
			return;
		}
		doAsync(new Callable<Boolean>() {

			public Boolean call() throws Exception {
				try {
					Thread.sleep(1000);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;

			}

		}, new Callback<Boolean>() {

			/**
			 *@see Callback#onCallback(Object)
			 */
			public void onCallback(Boolean result) {
				if (CalFragment.this.activity == null || CalFragment.this.activity.isFinishing()) {
					return;
				}

				Toast.makeText(CalFragment.this.activity, CalFragment.this.getString(R.string.schedule_data_update_success), Toast.LENGTH_LONG).show();

				if (currMonthView != null) {
					currMonthView.updateHasSchedule();
				}
				CalendarCard preMonthView = (CalendarCard) month_pager.findViewById(curr_month_position - 1);

				if (preMonthView != null) {
					preMonthView.updateHasSchedule();
				}

				CalendarCard nextMonthView = (CalendarCard) month_pager.findViewById(curr_month_position + 1);

				if (nextMonthView != null) {
					nextMonthView.updateHasSchedule();
				}

				WeekCalendarCard currWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon);
				if (currWeekView != null) {
					listSelectedPosition = currWeekView.updateHasSchedule();
					WeekCalendarCard preWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon - 1);

					if (preWeekView != null) {
						preWeekView.updateHasSchedule();
					}

					WeekCalendarCard nextWeekView = (WeekCalendarCard) week_pager.findViewById(curr_week_positon + 1);

					if (nextWeekView != null) {
						nextWeekView.updateHasSchedule();
					}

					getDateCalDate();
					calAdater = null;
					calAdater = new CalAdapter(CalFragment.this, list, scopeid);
					listView.setAdapter(calAdater);
					if (listSelectedPosition > 0) {
						listView.setSelection(listSelectedPosition);
					}
				}
				CalFragment.this.scrollToUp();
			}

		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception r) {
			}
		}, true, getString(R.string.update_data));
	}

	public String getCalTitle() {
		return title;
	}

	@Override
	public String getScopeid() {
		return scopeid;
	}

	/**
	 * Changes only the layout height; listView must already exist, which happens once
	 * onWindowFocusChanged has run.
	 */
	private void setListViewHigh(int hight) {
		android.view.ViewGroup.LayoutParams params2 = listView.getLayoutParams();
		params2.height = hight;
		listView.setLayoutParams(params2);
	}

	@Override
	public void onDestroy() {
		// Set before super so a later updateView returns at once.
		isActivityFinish = true;
		super.onDestroy();
	}

	public boolean isOpenNewActivity() {
		return isOpenNewActivity;
	}

	public void setOpenNewActivity(boolean isOpenNewActivity) {
		this.isOpenNewActivity = isOpenNewActivity;
	}

	/**
	 * Shortcut over EMobileTask.doAsync that uses this fragment's activity, no dialog title and
	 * the given loading message.
	 */
	protected <T> void doAsync(Callable<T> callable, Callback<T> resultCallback, Callback<Exception> exceptionCallback, boolean finishOnError, String message) {
		EMobileTask.doAsync(activity, null, message, callable, resultCallback, exceptionCallback, false, finishOnError);
	}


	private Callback<Exception> asyncReLoginExceptionCallback() {
		return new Callback<Exception>() {

			/**
			 *@see Callback#onCallback(Object)
			 */
			public void onCallback(Exception result) {
				String message = result.getMessage() + "";

				int index = message.indexOf("@");
				if (index > 0) {
					message = message.substring(0, index);
				}
				int start = message.indexOf(":");
				int end = message.indexOf("(");
				if (!(start > 0) || !(end > 0) || !(end > start)) {
				} else {
					message = message.substring(start + 1, end);
				}
				if (!(result instanceof IllegalStateException)) {
					final String temp = message;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, temp, Toast.LENGTH_LONG).show();
						}
					});
				}
				Intent intent = new Intent(activity, LoginActivity.class);
				SharedPreferences.Editor editor = EMobileApplication.mPref.edit();
				editor.putBoolean("hasLogined", false);
				editor.commit();
				startActivity(intent);
				activity.finish();
			}
		};
	}

	/**
	 * Repeats the last data request after logging in again.
	 */
	public void reLoginedCallback() {
		// Repeats the request named by type: TYPE_REFRESH only re-attaches the pull-to-refresh
		// listener, TYPE_RELOAD_DATA downloads again, and TYPE_UPDATA_VIEW redraws.
		if (this.type.equals(TYPE_REFRESH)) {
			listView.setonRefreshListener(onRefreshListener);
		} else if (this.type.equals(TYPE_RELOAD_DATA)) {
			reLoadData(true);
		} else if (this.type.equals(TYPE_UPDATA_VIEW)) {
			updateView();
		}
	}

	/**
	 * Asks for confirmation only when both calendar read and write permissions are held. The flag
	 * and text are kept in fields and passed on to synChroCal by the sure button.
	 */
	public void confirSynDialog(int flag, String tipTitle) {
		if (ActivityUtil.hasPermission(activity, Manifest.permission.READ_CALENDAR, EMobileApplication.mApplication.getString(R.string.no_cal_permission))
				&& ActivityUtil.hasPermission(activity, Manifest.permission.WRITE_CALENDAR, EMobileApplication.mApplication.getString(R.string.no_cal_permission))) {
			this.flag = flag;
			this.tipTitle = tipTitle;
			AlertDialog builder = new AlertDialog(getActivity()).builder();
			builder.setTitle(getString(R.string.prompt));
			builder.setMsg(tipTitle);
			builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					synChroCal(flag, tipTitle);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			builder.show();
		}
	}

	private void synChroCal(int flag, String tipTitle) {
		// The isSyingCal preference marks a running sync. The background step sets it and finally
		// clears it, so a failure also frees it.
		if (EMobileApplication.mPref.getBoolean("isSyingCal", false)) {
			ActivityUtil.DisplayToast(activity, getString(R.string.cal_sys_is_doing));
			return;
		}
		Toast.makeText(getActivity(), getString(R.string.start_synchronization), Toast.LENGTH_LONG).show();
		this.doAsync(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				try {
					EMobileApplication.mPref.edit().putBoolean("isSyingCal", true).commit();
					// After copying to local, no server reload follows; after uploading,
					// RELOAD_DATA reloads from the server.
					if (flag == SYNCHRO_TO_LOACAL_FLAG) {
						CalUtil.synchronToLocal(getActivity());
						sholudGetDataFromSeriver = false;
					} else if (flag == SYNCHRO_TO_PC_FLAG) {
						CalUtil.synchronToEcology(getActivity(), scopeid);
						sholudGetDataFromSeriver = true;
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					EMobileApplication.mPref.edit().putBoolean("isSyingCal", false).commit();
				}
				return false;
			}

		}, new Callback<Boolean>() {

			/**
			 *@see Callback#onCallback(Object)
			 */
			public void onCallback(Boolean result) {
				if (result) {
					Toast.makeText(activity, activity.getString(R.string.synchronization_success), Toast.LENGTH_LONG).show();
					if (calHander != null) {
						Message msg = new Message();
						msg.what = RELOAD_DATA;
						// The Boolean is boxed into obj; RELOAD_DATA compares its string form with
						// "true".
						msg.obj = sholudGetDataFromSeriver;
						calHander.sendMessage(msg);
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.synchronization_failure), Toast.LENGTH_LONG).show();
				}
			}

		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception r) {
				r.printStackTrace();
				Toast.makeText(activity, activity.getString(R.string.synchronization_failure), Toast.LENGTH_LONG).show();
			}
		}, false, tipTitle);
	}

	/**
	 * Matches on title alone; moduleTitle is not consulted.
	 */
	@Override
	public boolean equalsTag(String title, String moduleTitle) {
		if (!ActivityUtil.isNull(title) && title.equals(tag)) {
			return true;
		}
		return false;
	}


}
