/*
 * Screen for creating, editing, finishing or deleting one schedule entry. It fills its form from a
 * CalInfo passed in the intent, or first downloads the entry by id and caches it in SCHEDULEDATA.
 * The user changes date, time, urgency, reminder type, lead times, type and receivers through
 * pickers and child screens, and the result is sent to the server in a background task. The fields
 * eventBeginDate/Time, eventEndDate/Time, before, after, important_value, alarm_value, type_id and
 * selects_user are the form state that the pickers write and sure() reads. initView must run
 * before any click handling, because it binds every view and loads calInfo.
 */
package com.calvivik.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvivik.view.adapter.NumericWheelAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.RecleImageView;
import com.calvivik.view.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加日程页面
 * 
 */
@SuppressLint("CutPasteId")
public class AddCalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * View references bound in initView. They stay null until initView runs, including while the
	 * entry is still downloading in openAnSchudualAfterLoaed.
	 */
	private TextView title, how_long_text, important_content, begin_day, end_day, begin_time, end_time;
	private EditText cal_title, descriptor;
	private TextView type_value, tip_text, alarm_text, receiver, before_text_tip, after_text_tip;
	private CalType type;
	private CalInfo calInfo;
	private ImageView tip_pic;
	private View before_layout, after_layout;
	private LinearLayout related_flows;
	/**
	 * isAdd comes from the intent and chooses the create or edit path. canEdit is true only when
	 * the loaded entry's canEdit is "1", and it stays false when adding.
	 */
	private boolean isAdd, canEdit;
	/**
	 * Set when the contact picker is launched, so onResume reads the picked contacts only after
	 * returning from that picker and not on every resume.
	 */
	private boolean isSelectPeople;
	private View top_back, delete_layout, delete, accomplish_layout, tip_content, accomplish, menu, sure, important,
			 type_layout, tip_type, tip_select, receiver_layouot;
	private RecleImageView important_image;
	private String type_id;
	/**
	 * Form date and time state. Dates are {year, month 1-12, day} and times are {hour 0-23,
	 * minute}. initView replaces these arrays with ones parsed from the entry, and the pickers
	 * then write into them in place.
	 */
	public int[] eventBeginDate = new int[3], eventBeginTime = new int[2], eventEndDate = new int[3],
			eventEndTime = new int[2];
	/**
	 * Reminder lead times before the start and after the end, as {days, hours, minutes}, matching
	 * the three wheels in selectBeginOrEnd. sure() converts them to single values with
	 * getMinFromDate before sending.
	 */
	private int before[] = { 0, 0, 0 }, after[] = { 0, 0, 0 };
	/**
	 * important_value is the urgency level 1-3. alarm_value is the reminder type, which initView
	 * labels as 1 no reminder, 2 message, 3 email and 4 local agenda.
	 */
	private int important_value = 1, alarm_value = 1;
	/**
	 * Comma-joined receiver ids and display names, built in the same order so that position i in
	 * each list refers to the same person.
	 */
	private StringBuffer selects_user = new StringBuffer(""), selects_user_name = new StringBuffer("");
	/**
	 * TYPE and START_OR_END share the value 2. onActivityResult switches on resultCode using
	 * IMPORTANT, TIP_TYPE and TYPE, so the select screen has to return one of these codes as its
	 * result code.
	 */
	private final int REQUEST_CODE = 100, IMPORTANT = 0, TIP_TYPE = 1, TYPE = 2, START_OR_END = 2, HOW_LONG = 3;
	private String scopeid = "";
	private boolean sureBtnEnable = true;// 确定按钮是否可以使用
	private boolean shouldAddRelaodData = false;//是否需要刷新数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Slide-in animation, paired with the slide-out that finish() plays.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cal_layout);
		// When the config enables the newer add screen, the same intent with all its extras is
		// forwarded to NewAddCalActivity, and this activity finishes before binding any views.
		if (Constants.config != null) {// 配置项存在才加载
			if (Constants.config.hasNewCal && getIntent() != null) {
				Intent intent = getIntent();
				intent.setClass(this, NewAddCalActivity.class);
				startActivity(intent);
				this.finish();
				return;
			}
		}

		if (Constants.config != null) {
			findViewById(R.id.head).setBackgroundColor(Constants.config.navcolor);
		}
		// With shouldLoadData, the entry is fetched by detailid and initView runs only from the
		// download callback. Otherwise the intent must already carry a CalInfo under calInfo.
		if (getIntent() != null && getIntent().getBooleanExtra("shouldLoadData", false)) {
			openAnSchudualAfterLoaed(this, getIntent().getStringExtra("detailid"));
		} else {
			initView();
		}
	}

	/**
	 * Downloads one schedule entry in the background and inserts it into SCHEDULEDATA when that id
	 * is not stored yet. It converts the entry to a CalInfo, and on the UI callback puts that
	 * CalInfo and its title into this activity's intent before calling initView. Any exception or
	 * empty map yields null, which shows a download-failed toast and leaves the form unbound.
	 */
	public void openAnSchudualAfterLoaed(Activity activity, String detailid) {
		Callable<CalInfo> p = new Callable<CalInfo>() {
			@Override
			public CalInfo call() throws Exception {
				try {
					String url = detailid;
					JSONObject obj = CalUtil.getSchedualDateWithId(url,
							CalUtil.getSceduleScopeId(EMobileApplication.navItems));
					Map<String, String> map1 = ActivityUtil.getCalToMap(obj);
					if (map1 != null && !map1.isEmpty()) {
						// Inserts only when no row with this id exists, so reopening the same
						// entry adds no duplicate row. An existing row is kept as it is.
						if (!SQLTransaction.getInstance().hasRecordInTable("SCHEDULEDATA", "id", detailid)) { // 插入到数据库
							// The transaction ends in finally. A failing insert is therefore
							// rolled back, because setTransactionSuccessful is never reached, and
							// its exception falls to the outer catch, which returns null.
							EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
							try {
								EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", map1);
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
							} finally {
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
							}
						}
						CalInfo cal = new CalInfo();
						cal.setId(map1.get("id"));
						cal.setTitle(map1.get("title"));
						cal.setStartdate(map1.get("startdate"));
						cal.setEnddate(map1.get("enddate"));
						cal.setCreatedate(map1.get("createdate"));
						cal.setCreatorid(map1.get("creatorid"));
						cal.setCreator(map1.get("creator"));
						cal.setNotes(map1.get("notes"));
						cal.setUrgentlevel(map1.get("urgentlevel"));
						cal.setTouser(map1.get("touser"));
						cal.setScheduletype(map1.get("scheduletype"));
						cal.setAlarmtype(map1.get("alarmtype"));
						cal.setAlarmstart(map1.get("alarmstart"));
						cal.setAlarmend(map1.get("alarmend"));
						cal.setCanFinish(map1.get("canFinish"));
						cal.setCanEdit(map1.get("canEdit"));
						// requestIDs is read from the raw JSON rather than from the map.
						// addFlowViews later parses it as a JSON array of related flows.
						cal.setRequestIDs(ActivityUtil.getDataFromJson(obj, "requestIDs"));
						return cal;
					}
				} catch (Exception e) {
				}
				return null;
			}
		};
		Callback<CalInfo> cabBack = new Callback<CalInfo>() {
			@Override
			public void onCallback(CalInfo cal) {
				if (cal == null) {
					DisplayToast(getResources().getString(R.string.download_fail_try_again));
				} else {
					// Writing into getIntent() lets initView read the downloaded entry exactly as
					// if the caller had passed it in directly.
					getIntent().putExtra("calInfo", cal);
					getIntent().putExtra("title", cal.getTitle());
					initView();
				}
			}
		};

		EMobileTask.doAsync(activity, activity.getString(R.string.prompt), activity.getString(R.string.downloading),
				p, cabBack, false);
	}

	/**
	 * Binds every view, registers this activity as their click listener and fills the form from
	 * the calInfo extra, which must be present. For an add without dates, both ends start at the
	 * current date and time. For an edit, it restores type, urgency, reminder settings and edit or
	 * finish rights. It ends by writing the before and after lead-time labels, which stay at zero
	 * for an add.
	 */
	private void initView() {
		Intent intent = getIntent();
		shouldAddRelaodData=intent.getBooleanExtra("shouldAddRelaodData",false);//是否需要刷新数据
		scopeid = intent.getStringExtra("scopeid");
		// Falls back to the scope derived from the navigation items when the caller passed none.
		if (ActivityUtil.isNull(scopeid)) {
			scopeid = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		}
		isAdd = intent.getBooleanExtra("isAdd", false);// 是否是添加日程
		delete_layout = findViewById(R.id.delete_layout);
		delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);
		accomplish_layout = findViewById(R.id.accomplish_layout);
		accomplish = findViewById(R.id.accomplish);
		accomplish.setOnClickListener(this);
		top_back = findViewById(R.id.top_back);// 顶部的返回按钮
		top_back.setOnClickListener(this);
		receiver_layouot = findViewById(R.id.receiver_layouot);
		receiver_layouot.setOnClickListener(this);
		receiver = (TextView) findViewById(R.id.receiver);
		type_layout = findViewById(R.id.type_layout);
		type_layout.setOnClickListener(this);
		type_value = (TextView) findViewById(R.id.type_value);
		// Default type shown for a new entry. For an edit, the else branch below replaces it with
		// the entry's own scheduletype.
		type = EM_DBHelper.getEMDBHelper().queryFirstType();// 查询日程类别的默认值
		if (type != null) {
			type_value.setText(type.getName());
			type_id = type.getId();
		}

		menu = findViewById(R.id.menu);
		// Hides the header menu and shows the confirm button for this screen.
		menu.setVisibility(View.INVISIBLE);
		sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(this);
		cal_title = (EditText) findViewById(R.id.cal_title);
		title = (TextView) findViewById(R.id.title);
		title.setText(intent.getStringExtra("title"));
		descriptor = (EditText) findViewById(R.id.descriptor);

		tip_type = findViewById(R.id.tip_type);
		tip_type.setOnClickListener(this);
		alarm_text = (TextView) findViewById(R.id.alarm_text);
		tip_pic = (ImageView) findViewById(R.id.tip_pic);
		tip_content = findViewById(R.id.tip_content);

		important = findViewById(R.id.important);
		important.setOnClickListener(this);
		important_content = (TextView) findViewById(R.id.important_content);
		important_image = (RecleImageView) findViewById(R.id.important_image);
		// Starts in the level-1 colour. The edit branch and onActivityResult repaint it for levels
		// 2 and 3.
		important_image.setPaintColor(Color.parseColor("#BFBEBF"));
		begin_day = (TextView) findViewById(R.id.begin_day);
		begin_day.setOnClickListener(this);
		end_day = (TextView) findViewById(R.id.end_day);
		end_day.setOnClickListener(this);
		begin_time = (TextView) findViewById(R.id.begin_time);
		begin_time.setOnClickListener(this);
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setOnClickListener(this);

		tip_select = findViewById(R.id.tip_select);
		tip_select.setOnClickListener(this);

		tip_text = (TextView) findViewById(R.id.tip_text);

		before_layout = findViewById(R.id.before_layout);
		before_layout.setOnClickListener(this);
		before_text_tip = (TextView) findViewById(R.id.start_text_tip);
		after_layout = findViewById(R.id.after_layout);
		after_layout.setOnClickListener(this);
		after_text_tip = (TextView) findViewById(R.id.after_text_tip);

		related_flows = (LinearLayout) findViewById(R.id.related_flows);

		calInfo = (CalInfo) intent.getSerializableExtra("calInfo");
		// Needs related_flows to be bound already, which is why this comes after the findViewById
		// calls.
		addFlowViews(calInfo.getRequestIDs());
		cal_title.setText(calInfo.getTitle());
		descriptor.setText(calInfo.getNotes());

		String startdate = calInfo.getStartdate();
		String enddate = calInfo.getEnddate();
		// The CalUtil parsers return new arrays, so these fields no longer point to the arrays
		// created at declaration. The pickers write into whichever arrays are current.
		eventBeginDate = CalUtil.getDateArr(startdate);
		eventBeginTime = CalUtil.getTimeArr(startdate);
		begin_day.setText(String.format(getResources().getString(R.string.month_and_day), eventBeginDate[1], eventBeginDate[2]) + " "
				+ CalUtil.getWeekFromYearMonthDay(eventBeginDate[0], eventBeginDate[1], eventBeginDate[2], 0));
		begin_time.setText(CalUtil.getTimeText(eventBeginTime[0], eventBeginTime[1]));
		eventEndDate = CalUtil.getDateArr(enddate);
		eventEndTime = CalUtil.getTimeArr(enddate);
		end_time.setText(CalUtil.getTimeText(eventEndTime[0], eventEndTime[1]));
		end_day.setText(String.format(getResources().getString(R.string.month_and_day), eventEndDate[1], eventEndDate[2]) + " "
				+ CalUtil.getWeekFromYearMonthDay(eventEndDate[0], eventEndDate[1], eventEndDate[2], 0));

		// touser holds comma-separated ids. Each id is looked up with queryNameByID, and an
		// unknown id adds an empty name so the name list stays aligned with the id list. Example:
		// for ids "7,9" where only 9 is unknown, the names read as the first name, then a comma,
		// then nothing.
		selects_user = new StringBuffer(calInfo.getTouser() == null ? "" : calInfo.getTouser());
		if (!ActivityUtil.isNull(selects_user.toString())) {
			String[] arr = selects_user.toString().split(",");
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					String name = arr[i];
					String user_name = SQLTransaction.getInstance().queryNameByID(name);
					if (user_name == null) {
						user_name = "";
					}
					if (i == arr.length - 1) {
						selects_user_name.append(user_name);// 得到选择的联系人的名字的拼接起来的
					} else {
						selects_user_name.append(user_name);
						selects_user_name.append(",");// 得到选择的联系人的名字的拼接起来的
					}
				}
			}
		} else {
			// With no receivers, the current user becomes the only receiver. The user record is
			// loaded from the userInfo_dat file when it is not yet in memory.
			if (Constants.contactItem == null) {
				Constants.contactItem = (ContactItem) ObjectToFile.readObject("userInfo_dat");
			}
			selects_user_name = new StringBuffer(Constants.contactItem.lastname);
			selects_user = new StringBuffer(Constants.contactItem.id);
		}
		receiver.setText(selects_user_name.toString());
		if (isAdd) {
			delete_layout.setVisibility(View.GONE);
			accomplish_layout.setVisibility(View.GONE);
			// Runs only when both dates are empty. Both ends default to the current minute, so a
			// new entry starts with zero length and checkSchedual rejects it until the end is
			// moved later.
			if (ActivityUtil.isNull(calInfo.getStartdate()) && ActivityUtil.isNull(calInfo.getEnddate())) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				eventBeginDate[0] = eventEndDate[0] = year;
				eventBeginDate[1] = eventEndDate[1] = month;
				eventBeginDate[2] = eventEndDate[2] = day;

				String day_text = String.format(getResources().getString(R.string.month_and_day), month, day) + " "
						+ CalUtil.getWeekString(calendar, 0);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				eventBeginTime[0] = eventEndTime[0] = hour;
				eventBeginTime[1] = eventEndTime[1] = minute;
				String time_text = CalUtil.getTimeText(hour, minute);
				begin_day.setText(day_text);
				end_day.setText(day_text);
				begin_time.setText(time_text);
				end_time.setText(time_text);
			}

			alarm_text.setText(getResources().getString(R.string.not_remind));// 不提醒
			// The delete and finish bar is hidden while adding.
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else {
			type_id = calInfo.getScheduletype();
			String typeName = EM_DBHelper.getEMDBHelper().querySchudeleType(type_id);
			type_value.setText(typeName);

			// Urgency "1" to "3" selects the label and the colour. Any other value keeps
			// important_value at 1 and the colour set above, and leaves the label unset.
			if ("1".equals(calInfo.getUrgentlevel())) {// 一般
				important_value = 1;
				important_content.setText(getResources().getString(R.string.general));
				important_image.setPaintColor(Color.parseColor("#BFBEBF"));
			} else if ("2".equals(calInfo.getUrgentlevel())) {// 重要
				important_value = 2;
				important_image.setPaintColor(Color.parseColor("#FFCD5C"));
				important_content.setText(getResources().getString(R.string.important));
			} else if ("3".equals(calInfo.getUrgentlevel())) { // 紧急
				important_value = 3;
				important_image.setPaintColor(getResources().getColor(R.color.urgent_red));
				important_content.setText(getResources().getString(R.string.emergency));
			}
			important_image.invalidate();

			try {
				// Alarm type 0 is treated as 4, the local agenda. A non-numeric alarmtype throws
				// here and leaves alarm_value at its default of 1 with no reminder labels set.
				alarm_value = Integer.parseInt(calInfo.getAlarmtype());
				if (alarm_value == 0) {
					alarm_value = 4;
				}
				if (alarm_value == 1) {
					tip_text.setText(getResources().getString(R.string.not_remind));
					alarm_text.setText(getResources().getString(R.string.not_remind));
				} else if (alarm_value == 2) {
					tip_text.setText(getResources().getString(R.string.message));
					alarm_text.setText(getResources().getString(R.string.message));
					before_layout.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
				} else if (alarm_value == 3) {
					tip_text.setText(getResources().getString(R.string.email));
					alarm_text.setText(getResources().getString(R.string.email));
					before_layout.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
				} else if (alarm_value == 4) {
					tip_text.setText(getResources().getString(R.string.local_agenda));
					alarm_text.setText(getResources().getString(R.string.local_agenda));
					before_layout.setVisibility(View.VISIBLE);
					// Local agenda reminders use only the lead time before the start, so the after
					// row is hidden.
					after_layout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Converts the stored alarm values into the three-part lead times shown by the wheels.
			// sure() converts them back with getMinFromDate.
			before = CalUtil.getYearMonthDayFromMin(calInfo.getAlarmstart());
			after = CalUtil.getYearMonthDayFromMin(calInfo.getAlarmend());

			// A read-only entry disables the text fields, hides delete and confirm, and shows the
			// reminder panel expanded. onClick then reacts only to back and accomplish.
			canEdit = "1".equals(calInfo.getCanEdit());
			if (!canEdit) {
				delete_layout.setVisibility(View.GONE);// 不能删除
				sure.setVisibility(View.INVISIBLE);
				cal_title.setEnabled(false);
				descriptor.setEnabled(false);
				tip_content.setVisibility(View.VISIBLE);
				alarm_text.setVisibility(View.INVISIBLE);
				tip_pic.setBackgroundResource(R.drawable.cal_dwon);
			}

			// Finishing is offered only when canFinish is "1", whether or not the entry is
			// editable.
			if ("1".equals(calInfo.getCanFinish())) { // 能否完成
				accomplish_layout.setVisibility(View.VISIBLE);
			} else { // 不完成
				accomplish_layout.setVisibility(View.GONE);
			}
		}

		// Runs on both paths. On the add path, before and after are still {0,0,0}.
		before_text_tip.setText(String.format(getResources().getString(R.string.day_hour_min), before[0], before[1], before[2]));
		after_text_tip.setText(String.format(getResources().getString(R.string.day_hour_min), after[0], after[1], after[2]));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
				.getApplicationWindowToken(), 0);

		if ((isAdd || canEdit) || (R.id.accomplish == view.getId())) {
			switch (view.getId()) {
			case R.id.sure:
				// A failed check shows its own toast and leaves the screen open.
				if (!checkSchedual()) {
					return;
				}

				if (isAdd) {// 是否是添加日程
					sure("create");
				} else {
					sure("edit");
				}
				break;
			case R.id.delete:// 删除
				deleteOrAccomplish(getResources().getString(R.string.sure_del_cal), "del");
				break;
			case R.id.accomplish:// 完成日程
				String text = getResources().getString(R.string.sure_over_cal);
				// When the current user is not the creator, a different confirmation text is used.
				// A null contactItem keeps the plain text.
				if (Constants.contactItem != null) {
					if (!Constants.contactItem.id.equals(calInfo.getCreatorid())) {
						text = getResources().getString(R.string.sure_over_cal_and_tip);
					}
				}
				deleteOrAccomplish(text, "over");
				break;
			case R.id.important:// 重要性
				// Levels 1-3 map to list positions 0-2 in the select screen. alarm_value uses the
				// same offset below.
				openSelect(IMPORTANT, important_value - 1);
				break;
			case R.id.begin_day:
				selectDate(begin_day, true);
				break;
			case R.id.end_day:
				selectDate(end_day, false);
				break;
			case R.id.begin_time:
				selectTime(begin_time, true);
				break;
			case R.id.end_time:
				selectTime(end_time, false);
				break;
			case R.id.before_layout:
				selectBeginOrEnd(true);
				break;
			case R.id.after_layout:
				selectBeginOrEnd(false);
				break;
			case R.id.receiver_layouot:// 接收人布局
				selectPeople();// 选择接收人
				break;
			case R.id.type_layout:// 日程类型布局
				selectType();// 选择日程类型
				break;
			case R.id.tip_type:// 提醒类型
				// Toggles the expanded reminder panel, swapping the summary text and the arrow
				// icon.
				if (tip_content.getVisibility() == View.VISIBLE) {
					tip_content.setVisibility(View.GONE);
					alarm_text.setVisibility(View.VISIBLE);
					tip_pic.setBackgroundResource(R.drawable.cal_right);
				} else {
					tip_content.setVisibility(View.VISIBLE);
					alarm_text.setVisibility(View.INVISIBLE);
					tip_pic.setBackgroundResource(R.drawable.cal_dwon);
				}
				break;
			case R.id.tip_select:// 提醒关于几天几时的选择视图
				//判断有没有读取日程权限和日历权限
				if (ActivityUtil.hasPermission(this, Manifest.permission.READ_CALENDAR,  EMobileApplication.mApplication.getString(R.string.no_cal_permission))){
					ActivityUtil.hasPermission(this, Manifest.permission.WRITE_CALENDAR,  EMobileApplication.mApplication.getString(R.string.no_cal_permission));
				}
				openSelect(TIP_TYPE, alarm_value - 1);
				break;
			case R.id.top_back:// 头部的返回按钮
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		} else if (view.getId() == R.id.top_back) {// 不可编辑时只响应返回按钮
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Asks for confirmation. Only the positive button runs doDelete, with operation "del" or
	 * "over".
	 */
	private void deleteOrAccomplish(String text, final String operation) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(text);
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelete(operation);
					}
				});
		builder.show();
	}

	/**
	 * Runs the delete or finish in the background. An entry with a calId, when a local calendar
	 * exists, is removed from the device calendar only. Otherwise the server is called with the
	 * operation, and a result of "1" or "2" counts as success. Finishing an entry created by
	 * someone else returns true without touching local storage. Any other success also removes the
	 * linked device event, if there is one, and the SCHEDULEDATA row. Both outcomes close the
	 * screen.
	 */
	private void doDelete(final String operation) {
		doAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (CalUtil.hasLocalCal(AddCalActivity.this) && isLocalCal()) {// 如果是本地日程
					return CalUtil.deleteEvent(AddCalActivity.this, calInfo.getCalId());
				} else {
					if (calInfo == null) {
						return false;
					}
					String schedualId = calInfo.getId() == null ? "" : calInfo.getId();
					// An entry without an id sends an empty detailid.
					String url = Constants.serverAdd + "?method=postjson&module=4&scope=" + scopeid + "&operation=" + operation
							+ "&detailid=" + schedualId + "&sessionkey=" + Constants.sessionKey;
					JSONObject obj = EMobileHttpClient.getInstance(AddCalActivity.this).getAndGetJson(url);

					String check = ActivityUtil.getDataFromJson(obj, "result");
					String creatorId = calInfo.getCreatorid();

					if ("1".equals(check) || ("2".equals(check))) {
						if ("over".equals(operation) && !Constants.contactItem.id.equals(creatorId)) {
							return true;
						} else {
							// 如果日历包含本地
							if (CalUtil.hasLocalCal(AddCalActivity.this)) {
								String eventId = CalUtil.getEventIdFromSchedualId(AddCalActivity.this, schedualId);
								if (!ActivityUtil.isNull(eventId)) {
									CalUtil.deleteEvent(AddCalActivity.this, eventId);
								}
							}
							// sqlEscapeString quotes the id, so it forms a single literal in the
							// where clause.
							CalUtil.deleteCal("id=" + DatabaseUtils.sqlEscapeString(schedualId));
							return true;
						}
					} else {
						return false;
					}
				}
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				if (result) {
					DisplayToast(getResources().getString(R.string.cal_success));
					Intent intent = new Intent();
					// RESULT_FIRST_USER tells the caller that something changed, alongside the
					// refresh broadcast.
					setResult(RESULT_FIRST_USER, intent);
					sendRrfreshListView();
					AddCalActivity.this.finish();
				} else {
					DisplayToast(getResources().getString(R.string.cal_failed));
					setResult(RESULT_CANCELED);
					AddCalActivity.this.finish();
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception param) {
			}
		}, true, getResources().getString(R.string.processing));
	}

	@Override
	protected void onResume() {
		super.onResume();

		String operationStatus = EMobileApplication.mPref.getString("operationStatus", "2");
		if (isSelectPeople) {
			if ("0".equals(operationStatus)) {// 选择联系人，返回联系人列表回来
				// A null list keeps the previous receivers, but the label is still refreshed and
				// the flag cleared.
				ArrayList<Map<String, String>> selectList = SQLTransaction.getInstance().selectedList("SelectedOrder");
				if (selectList != null) {
					selects_user = null;
					selects_user = new StringBuffer("");
					selects_user_name = null;
					selects_user_name = new StringBuffer("");
					for (int i = 0; i < selectList.size(); i++) {
						// Joins ids and names with commas and no trailing comma. Example: rows
						// (5,A) and (8,B) give ids "5,8" and names "A,B".
						if (i < selectList.size() - 1) {
							selects_user.append(selectList.get(i).get("ID"));
							selects_user.append(",");
							selects_user_name.append(selectList.get(i).get("Name"));
							selects_user_name.append(",");
						} else {
							selects_user.append(selectList.get(i).get("ID"));
							selects_user_name.append(selectList.get(i).get("Name"));
						}
					}
				}
				if (receiver != null) {
					receiver.setText(selects_user_name);
				}
				isSelectPeople = false;
				EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			}
		}
	}

	/**
	 * 选择人
	 */
	private void selectPeople() {
		// Receivers cannot be changed for device-calendar entries or for local agenda reminders.
		// Otherwise the picker opens with the current ids preselected.
		if (!isLocalCal() && alarm_value != 4) {
			isSelectPeople = true;
			Intent intent = new Intent(this, ChatSelectPeopleActivity.class);// 跳转到选择人
			intent.putExtra("shouldOrder", true);
			ArrayList<String> selectIDs = new ArrayList<String>();
			// An empty selects_user splits into one empty string, so the picker then receives a
			// list holding a single empty id.
			String[] idArr = selects_user.toString().split(",");
			if (idArr != null && idArr.length > 0) {
				for (int i = 0; i < idArr.length; i++) {
					selectIDs.add(idArr[i]);
				}
			}
			intent.putStringArrayListExtra("selectedIDs", selectIDs);// 把选择的联系人传到下一个页面

			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
		}
	}

	/**
	 * 选择日程类型
	 */
	private void selectType() {
		// Uses REQUEST_CODE. The chosen type comes back through onActivityResult with resultCode
		// TYPE.
		if (!isLocalCal() && alarm_value != 4) {
			Intent intent = new Intent(AddCalActivity.this, AddCalSelectActivity.class);
			intent.putExtra("type", TYPE);
			intent.putExtra("type_id", type_id);
			intent.putExtra("isAdd", isAdd);// 是否是添加日程
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
		}
	}

	/**
	 * 选择多少天多少时多少分
	 */
	private void selectBeginOrEnd(boolean isBegin2) {
		// Three wheels cover days 0-10, hours 0-23 and minutes 0-59. Because each range starts at
		// 0, the stored values serve directly as wheel indices, so before {1,2,30} selects day 1,
		// hour 2 and minute 30.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		View wheel = View.inflate(this, R.layout.wheel, null);

		WheelView days = (WheelView) wheel.findViewById(R.id.day_wheel);
		days.setViewAdapter(new NumericWheelAdapter(this, 0, 10));
		WheelView hour = (WheelView) wheel.findViewById(R.id.hour_wheel);
		hour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		WheelView miu = (WheelView) wheel.findViewById(R.id.miu_wheel);
		miu.setViewAdapter(new NumericWheelAdapter(this, 0, 59));

		// Final copy so the dialog listener can read it.
		final boolean isBegin = isBegin2;

		if (isBegin) {
			alertDialog.setTitle(getResources().getString(R.string.before));
			days.setCurrentItem(before[0]);
			hour.setCurrentItem(before[1]);
			miu.setCurrentItem(before[2]);
		} else {
			alertDialog.setTitle(getResources().getString(R.string.after));
			days.setCurrentItem(after[0]);
			hour.setCurrentItem(after[1]);
			miu.setCurrentItem(after[2]);
		}

		alertDialog.setView(wheel);
		alertDialog.setPositiveButton(getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Values are written only on confirm. Cancel leaves before and after
						// unchanged.
						if (isBegin) {
							before[0] = days.getCurrentItem();
							before[1] = hour.getCurrentItem();
							before[2] = miu.getCurrentItem();
							before_text_tip.setText(String.format(getResources().getString(R.string.day_hour_min), before[0],
									before[1], before[2]));
						} else {
							after[0] = days.getCurrentItem();
							after[1] = hour.getCurrentItem();
							after[2] = miu.getCurrentItem();
							after_text_tip.setText(String.format(getResources().getString(R.string.day_hour_min), after[0], after[1],
									after[2]));
						}
					}
				});
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	// 确认添加日程
	private void sure(final String operation) {
		doAsync(new Callable<Boolean>() {// 等待显示的界面，填加取消监听

					@Override
					public Boolean call() throws Exception {
						// 标题
						String title = cal_title.getText().toString() == null ? "" : cal_title.getText().toString();
						// 描述
						String descript = descriptor.getText().toString() == null ? "" : descriptor.getText().toString();
						// 开始日期
						String startdate = CalUtil.getTimeStr(eventBeginDate, eventBeginTime);
						// 结束日期
						String enddate = CalUtil.getTimeStr(eventEndDate, eventEndTime);
						String url = Constants.serverAdd + "?method=postjson&module=4"
								+ "&scope=" + scopeid + "&operation=" + operation + "&sessionkey=" + Constants.sessionKey;

						String schedualId = "";
						if (calInfo != null) {
							schedualId = calInfo.getId() == null ? "" : calInfo.getId();
						}

						// Converts the three-part lead times back into the single values sent as
						// alarmstart and alarmend.
						int min = CalUtil.getMinFromDate(before[0], before[1], before[2]);
						int min2 = CalUtil.getMinFromDate(after[0], after[1], after[2]);

						JSONObject object = new JSONObject();
						int alertType = alarm_value;

						// This changes the form fields themselves, not just the request: urgency
						// becomes 1 and the receivers become only the current user.
						if (alarm_value == 4) {
							important_value = 1;
							selects_user = new StringBuffer(Constants.contactItem.id);
						}
						if ("edit".equals(operation)) {
							object = EMobileHttpClientData.doCal(url, schedualId, title, descript, startdate, enddate, important_value
									+ "", selects_user.toString(), type_id, alertType + "", min + "", min2 + "");
							// Editing a type 4 entry that lives on the server updates the matching
							// device event, or creates one linked to the server id when none is
							// found. A failed server result returns false before the device
							// calendar is touched.
							if (alarm_value == 4 && !isAdd && CalUtil.hasLocalCal(AddCalActivity.this)) {
								if (!"1".equals(ActivityUtil.getDataFromJson(object, "result"))) {
									return false;
								}
								String eventId = CalUtil.schedualInCalEventId(calInfo.getId(), AddCalActivity.this);
								if (!ActivityUtil.isNull(eventId)) {
									CalUtil.updateLocalCal(AddCalActivity.this, eventId, title, descript, eventBeginDate,
											eventBeginTime, eventEndDate, eventEndTime, min);
								} else {
									CalUtil.addEvent(AddCalActivity.this, title, descript, eventBeginDate, eventBeginTime,
											eventEndDate, eventEndTime, min, calInfo.getId());
								}
							} else if (isLocalCal()) {
								return CalUtil.updateLocalCal(AddCalActivity.this, calInfo.getCalId(), title, descript,
										eventBeginDate, eventBeginTime, eventEndDate, eventEndTime, min);
							}
						} else {
							// 本地日程不向服务器提交提醒时间，本地事件仍使用提前提醒时间
							int alarmStart = min;
							if (alarm_value == 4) {
								alarmStart = 0;
								min2 = 0;
							}
							object = EMobileHttpClientData.doCal(url, schedualId, title, descript, startdate, enddate, important_value
									+ "", selects_user.toString(), type_id, alertType + "", alarmStart + "", min2 + "");
							// The device event is linked to the id the server returns in detailid.
							if (alarm_value == 4 && "1".equals(ActivityUtil.getDataFromJson(object, "result"))) {
								String schedualId2 = ActivityUtil.getDataFromJson(object, "detailid");
								CalUtil.addEvent(AddCalActivity.this, title, descript, eventBeginDate, eventBeginTime, eventEndDate,
										eventEndTime, min, schedualId2);
							}
						}

						String check = ActivityUtil.getDataFromJson(object, "result");
						if ("1".equals(check)) {
							// A new entry is cached only when the stored scheduleSelectUser, or
							// the current user when none is stored, is among its receivers. The
							// loop breaks at the first match, so the row is inserted once.
							if (isAdd) {

								String result = ActivityUtil.getDataFromJson(object, "data");
								if (!ActivityUtil.isNull(result)) {
									String[] selectIDs = selects_user.toString().split(",");
									String oldPeopleId = EMobileApplication.mPref.getString("scheduleSelectUser", "");
									if (ActivityUtil.isNull(oldPeopleId)) {
										oldPeopleId = Constants.contactItem.id;
									}
									for (int i = 0; i < selectIDs.length; i++) {
										if (oldPeopleId.equals(selectIDs[i])) {
											EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
											try {
												JSONObject obj = new JSONObject(result);
												Map<String, String> schedualMap = getCalToMap(obj);
												String schudualId = ActivityUtil.getDataFromJson(object, "detailid");
												// The row's id is taken from detailid in the outer
												// response.
												schedualMap.put("id", schudualId);

												EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", schedualMap);
												EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
											} finally {
												EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
											}
											break;
										}
									}
								}
							} else {
								// For an edit, the cached row with this id is overwritten with the
								// fields the server returned.
								JSONObject obj = new JSONObject(ActivityUtil.getDataFromJson(object, "data"));
								Map<String, String> scheduleMap = getCalToMap(obj);
								String sql = " where id = " + DatabaseUtils.sqlEscapeString(schedualId);
								EM_DBHelper.getEMDBHelper().update("SCHEDULEDATA", scheduleMap, sql);
							}
							return true;
						} else {
							return false;
						}
					}

					// Maps the returned fields to SCHEDULEDATA columns. title and notes use the
					// extra true argument of getDataFromJson. An empty end date is stored as a
					// fixed far-future value.
					private Map<String, String> getCalToMap(JSONObject obj) {
						Map<String, String> map = new HashMap<String, String>(1);
						map.put("title", ActivityUtil.getDataFromJson(obj, "title", true));
						map.put("startdate", ActivityUtil.getDataFromJson(obj, "startdate"));
						String enddate = ActivityUtil.getDataFromJson(obj, "enddate");
						if (enddate == null || "".equals(enddate)) {
							enddate = "2999-12-31 00:00:00";
						}
						map.put("enddate", enddate);
						map.put("createdate", ActivityUtil.getDataFromJson(obj, "createdate"));
						map.put("creatorid", ActivityUtil.getDataFromJson(obj, "creatorid"));
						map.put("creator", ActivityUtil.getDataFromJson(obj, "creator"));
						map.put("notes", ActivityUtil.getDataFromJson(obj, "notes", true));
						map.put("urgentlevel", ActivityUtil.getDataFromJson(obj, "urgentlevel"));
						map.put("touser", ActivityUtil.getDataFromJson(obj, "touser"));
						map.put("scheduletype", ActivityUtil.getDataFromJson(obj, "scheduletype"));
						map.put("alarmtype", ActivityUtil.getDataFromJson(obj, "alarmtype"));
						map.put("alarmstart", ActivityUtil.getDataFromJson(obj, "alarmstart"));
						map.put("alarmend", ActivityUtil.getDataFromJson(obj, "alarmend"));
						map.put("canFinish", ActivityUtil.getDataFromJson(obj, "canFinish"));
						map.put("canEdit", ActivityUtil.getDataFromJson(obj, "canEdit"));
						return map;
					}
				}, new Callback<Boolean>() {// 成功回调后的回调

					@Override
					public void onCallback(Boolean result) {
						if (result) {
							// Deletes the cached schedule file whose name combines the
							// scheduleSelectUser and scheduleIsShared preferences.
							ObjectToFile.deleteExitsFile("Schedual_Json_Data_Start_Name_selectUser_"
									+ EMobileApplication.mPref.getString("scheduleSelectUser", "") + "_isShare_"
									+ EMobileApplication.mPref.getString("scheduleIsShared", ""));
							DisplayToast(getResources().getString(R.string.cal_success));
							Intent intent = new Intent();
							setResult(RESULT_FIRST_USER, intent);
							sendRrfreshListView();
							AddCalActivity.this.finish();
						} else {
							DisplayToast(getResources().getString(R.string.cal_failed));
							setResult(RESULT_CANCELED);
							AddCalActivity.this.finish();
						}

					}

				}, new Callback<Exception>() {// 失败异步回调监听

					@Override
					public void onCallback(Exception param) {
						sureBtnEnable = true;
					}
				}, true, getResources().getString(R.string.processing));// 等待要显示的文字

	}

	private void sendRrfreshListView() {
		// Broadcasts the updatalistformWebView action with operation refrest_list.
		Intent intent = new Intent("com.calvivik.view.updatalistformWebView");
		intent.putExtra("operation", "refrest_list");
		sendBroadcast(intent);
	}

	/**
	 * 检查日程是否是能通过的
	 * 
	 * @return
	 */
	private boolean checkSchedual() {
		try {
			if (cal_title.getText() == null || "".equals(cal_title.getText().toString())) {
				DisplayToast(getResources().getString(R.string.title_null));
				return false;
			}

			String startTime = CalUtil.getTimeStr(eventBeginDate, eventBeginTime);
			String endTime = CalUtil.getTimeStr(eventEndDate, eventEndTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cEnd = Calendar.getInstance();
			cEnd.setTime(sdf.parse(startTime));
			Calendar cBegin = Calendar.getInstance();
			cBegin.setTime(sdf.parse(endTime));
			int result = cEnd.compareTo(cBegin);
			if (result >= 0) {
				DisplayToast(getResources().getString(R.string.start_time_end_time_error));
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出onTimeSet
	 */
	private void selectTime(final TextView show, final boolean isBegin) {
		final Calendar calendar = Calendar.getInstance();

		if (isBegin) {
			calendar.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2], eventBeginTime[0], eventBeginTime[1]);
		} else {
			calendar.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2], eventEndTime[0], eventEndTime[1]);
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int min) {
				show.setText(CalUtil.getTimeText(hourOfDay, min));
				if (isBegin) {
					eventBeginTime[0] = hourOfDay;
					eventBeginTime[1] = min;
				} else {
					eventEndTime[0] = hourOfDay;
					eventEndTime[1] = min;
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	/**
	 * Opens a date picker preset from the stored date. DatePicker reports months 0-11, so month +
	 * 1 is stored. Example: picking March delivers 2, stores 3 and shows 3 in the label.
	 */
	private void selectDate(final TextView show, final boolean isBegin) {
		try {
			final Calendar calendar = Calendar.getInstance();
			if (isBegin) {
				calendar.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2]);
			} else {
				calendar.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2]);
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					Calendar selectDate = Calendar.getInstance();
					selectDate.set(Calendar.YEAR, year);
					selectDate.set(Calendar.MONTH, month);
					selectDate.set(Calendar.DAY_OF_MONTH, day);
					String text = String.format(getResources().getString(R.string.month_and_day), month + 1, day) + " "
							+ CalUtil.getWeekString(selectDate, 0);
					show.setText(text);
					if (isBegin) {
						eventBeginDate[0] = year;
						eventBeginDate[1] = month + 1;
						eventBeginDate[2] = day;
					} else {
						eventEndDate[0] = year;
						eventEndDate[1] = month + 1;
						eventEndDate[2] = day;
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否是本地日程
	 * 
	 * @return
	 */
	private boolean isLocalCal() {
		// An existing entry counts as a device-calendar entry when it carries a non-empty calId.
		// New entries never count.
		if (!isAdd && calInfo != null && calInfo.getCalId() != null && !"".equals(calInfo.getCalId())) {
			return true;
		} else {
			return false;
		}
	}

	// 打开选择视图
	private void openSelect(int type, int cureentValue) {
		// The reminder-type selector is blocked only for device-calendar entries. The other
		// selectors are also blocked while the reminder type is the local agenda, 4.
		boolean cannotOpen = false;
		if (type == TIP_TYPE) {// 提醒类型
			cannotOpen = isLocalCal();
		} else {
			cannotOpen = isLocalCal() || alarm_value == 4;
		}
		if (cannotOpen) {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
		} else {
			Intent intent = new Intent(this, AddCalSelectActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("selected", cureentValue);
			intent.putExtra("isAdd", isAdd);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Applies a CaItem chosen in AddCalSelectActivity. resultCode tells which selector it came
	 * from, and the item's value holds the level, type number or type id as text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && data != null && data.getSerializableExtra("CaItem") != null
				&& data.getSerializableExtra("CaItem") instanceof CaItem) {
			CaItem obj = (CaItem) data.getSerializableExtra("CaItem");
			switch (resultCode) {
			case IMPORTANT:// 重要性
				important_content.setText(obj.getName());
				// parseInt expects a numeric value and throws on anything else.
				important_value = Integer.parseInt(obj.getValue());
				if (important_value == 1) {
					important_image.setPaintColor(Color.parseColor("#BFBEBF"));
				} else if (important_value == 2) {
					important_image.setPaintColor(Color.parseColor("#FFCD5C"));
				} else if (important_value == 3) {
					important_image.setPaintColor(getResources().getColor(R.color.urgent_red));
				}
				important_image.invalidate();
				break;
			case TIP_TYPE: // 提醒类型
				tip_text.setText(obj.getName());
				tip_text.setTag(obj);

				alarm_value = Integer.parseInt(obj.getValue());
				// Any reminder choice makes the type label visible again. Choosing 4 while adding
				// hides it again below.
				type_value.setVisibility(View.VISIBLE);

				// Choosing no reminder hides both rows and clears both lead times.
				if (alarm_value == 1) {
					alarm_text.setText(getResources().getString(R.string.not_remind));
					before_layout.setVisibility(View.GONE);
					after_layout.setVisibility(View.GONE);
					before = new int[] { 0, 0, 0 };
					after = new int[] { 0, 0, 0 };
				} else if (alarm_value == 4) {
					before_layout.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.GONE);
					// Switching a new entry to the local agenda resets lead times, receivers and
					// urgency, in line with what sure() forces for type 4. An existing entry keeps
					// them.
					if (isAdd) {
						before = new int[] { 0, 0, 0 };
						after = new int[] { 0, 0, 0 };
						alarm_text.setText(getResources().getString(R.string.local_agenda));
						selects_user = new StringBuffer("");
						selects_user_name = new StringBuffer("");
						receiver.setText("");
						important_value = 1;
						important_image.setPaintColor(Color.parseColor("#BFBEBF"));
						important_image.invalidate();
						important_content.setText(getResources().getString(R.string.general));
						type_value.setVisibility(View.INVISIBLE);
					}
				} else {
					if (alarm_value == 2) {
						alarm_text.setText(getResources().getString(R.string.message));
					} else if (alarm_value == 3) {
						alarm_text.setText(getResources().getString(R.string.email));
					}
					before_layout.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE:// 日程类型
				type_id = obj.getValue();
				type_value.setText(obj.getName());
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 添加关联的流程
	 * 
	 * @param flows
	 */
	private void addFlowViews(String flows) {
		if (StringUtil.isEmpty(flows)) {
			related_flows.setVisibility(View.GONE);
			return;
		}
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			JSONArray jsonArr = new JSONArray(flows);
			if (jsonArr.length() == 0) {
				related_flows.setVisibility(View.GONE);
				return;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				final String requestId = ActivityUtil.getDataFromJson(obj, "requestId");
				String requestName = ActivityUtil.getDataFromJson(obj, "requestName");
				View layout = inflater.inflate(R.layout.relatedflows_item, null);
				((TextView) layout.findViewById(R.id.flow_name)).setText(requestName);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows without a requestId are still shown but do nothing when tapped.
						if (StringUtil.isNotEmpty(requestId)) {
							String schedualId = "";
							if (getIntent() != null)
								schedualId = getIntent().getStringExtra("detailid");
							Intent i = new Intent(AddCalActivity.this, MainFlowActivity.class);
							i.putExtra("url", Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
									+ requestId + "&fromModul=workplan&modulResourceId=" + schedualId);
							i.putExtra("moduleid", "");
							i.putExtra("scopeid", "");
							startActivity(i);
						}
					}
				});
				related_flows.addView(layout);
			}
			related_flows.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// A parse error part-way through leaves the rows already added in place, but hides the
			// whole section.
			related_flows.setVisibility(View.GONE);
		}

	}
}
