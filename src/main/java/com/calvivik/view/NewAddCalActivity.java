/*
 * Shows a form for creating, editing, finishing or deleting one schedule entry and syncs the
 * result with the server, the local SCHEDULEDATA table and, for alarm type 4, the device calendar.
 * onCreate either fills the form at once from a CalInfo intent extra or first downloads the entry
 * by detailid, caches it and then fills the form. Pickers and helper activities write into shared
 * fields (the date and time arrays, before/after intervals, alarm_value, important_value, type_id,
 * selects_user), and sure() reads all of them when saving. initView must run before any click
 * handler, because every view field is bound there.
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
 * A single onClick handles every tappable view bound in initView. Until initView has run, all view
 * fields are null, and on the download path that happens only after the asynchronous callback.
 */
@SuppressLint("CutPasteId")
public class NewAddCalActivity extends BaseActivity implements View.OnClickListener {
	private View top_back;
	private EditText cal_title;
	private EditText descriptor;
	private TextView receiver;
	/**
	 * Filled in initView from the "scopeid" extra, or from the navigation items when the extra is
	 * empty. It is sent as the scope parameter in every server URL built here.
	 */
	private String scopeid = "";
	/**
	 * Starts as the first type from the local DB, is replaced by calInfo's scheduletype in edit
	 * mode and by result case 2 from the selector, and is posted as the schedule type on save.
	 */
	private String type_id;
	private View sure;
	private ImageView tip_pic;
	private View tip_content;
	private View tip_type;
	private View accomplish;
	private View accomplish_layout;
	private View delete_layout;
	private View delete;
	private TextView tip_text;

	private View important;
	private TextView important_content;
	private RecleImageView important_image;

	private View tip_select;

	private TextView begin_day;
	private TextView end_day;
	private TextView begin_time;
	private TextView end_time;

	private View after_layout;
	private View after_layout_line;
	private TextView after_text_tip;
	private View before_layout;
	private View before_layout_line;
	private TextView before_text_tip;

	private View receiver_layouot;
	private View menu;
	private TextView title;
	private View type_layout;
	private TextView type_value;
	private CalType type;
	private TextView alarm_text;
	/**
	 * Sent as the "type" extra by selectType; openSelect sends 0 or 1 in the same extra, and
	 * onActivityResult's cases use the same three numbers.
	 */
	private final int TYPE = 2;
	/**
	 * Date arrays hold {year, 1-based month, day} and time arrays hold {hour, minute}. selectDate
	 * and selectTime subtract 1 from the month when seeding a Calendar, and add it back when
	 * storing a picked date.
	 */
	public int[] eventBeginDate;
	public int[] eventBeginTime;
	public int[] eventEndDate;
	public int[] eventEndTime;
	/**
	 * Read from the "isAdd" extra. True means a new entry: save posts "create", and the delete and
	 * accomplish rows are hidden.
	 */
	private boolean isAdd;
	/**
	 * Set only in edit mode, when calInfo's canEdit is "1". When it is false and isAdd is false,
	 * onClick lets through only accomplish and top_back.
	 */
	private boolean canEdit;
	/**
	 * Reminder lead time as {days, hours, minutes}, matching the three wheels in selectBeginOrEnd.
	 * sure() converts it to minutes with CalUtil.getMinFromDate; `after` works the same way for
	 * the after-reminder.
	 */
	private int[] before = { 0, 0, 10 };
	private int[] after = { 0, 0, 0 };
	private CalInfo calInfo;
	/**
	 * Urgency level 1 to 3. openSelect passes value - 1 as the preselected index, so level 1
	 * becomes index 0.
	 */
	private int important_value = 1;
	/**
	 * Alarm type 1 to 4, labelled by not_remind, message, email and local_agenda. Type 4 also
	 * drives the device-calendar branches in sure, selectPeople, selectType and openSelect.
	 */
	private int alarm_value = 1;
	private LinearLayout related_flows;

	/**
	 * Allocates the date and time arrays so they exist before initView, which then replaces them
	 * with the arrays parsed by CalUtil.
	 */
	public NewAddCalActivity() {
		eventBeginDate = new int[3];
		eventBeginTime = new int[2];
		eventEndDate = new int[3];
		eventEndTime = new int[2];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_add_cal_layout);
		setStatusBarBackGround(R.drawable.new_cal_bg);
		findViewById(R.id.head).setBackgroundResource(R.drawable.new_cal_bg);
		if (getIntent() != null
				&& getIntent().getBooleanExtra("shouldLoadData", false)) {
			openAnSchudualAfterLoaed(this, getIntent().getStringExtra(
					"detailid"));
		} else {
			initView();
		}

	}

	/**
	 * The background step fetches the entry JSON, turns it into a column map and builds a CalInfo
	 * from it. The callback stores that CalInfo in this activity's own intent and calls initView,
	 * so both start paths end in the same intent-driven setup.
	 */
	public void openAnSchudualAfterLoaed(final Activity mActivity,
			final String detailid) {
		EMobileTask.doAsync(mActivity,
				mActivity.getString(R.string.prompt),
				mActivity.getString(R.string.downloading),
				new Callable<CalInfo>() {
					@Override
					public CalInfo call() throws Exception {
						try {
							JSONObject sachdualJson = CalUtil
									.getSchedualDateWithId(
											detailid,
											CalUtil.getSceduleScopeId(EMobileApplication.navItems));
							Map<String, String> scheduleDataMap = ActivityUtil
									.getCalToMap(sachdualJson);
							// A missing or empty map returns null, which the callback turns into
							// the download-failed toast; in that case the form is never
							// initialized.
							if (scheduleDataMap == null
									|| scheduleDataMap.isEmpty()) {
								return null;
							}
							SQLTransaction sqlTran = SQLTransaction
									.getInstance();
							// Inserts into SCHEDULEDATA only when no row with this id exists yet,
							// so opening the same entry twice does not add a duplicate row.
							if (!sqlTran.hasRecordInTable("SCHEDULEDATA", "id",
									detailid)) {
								// Begin, setTransactionSuccessful and endTransaction wrap the
								// single insert so that it commits as one unit.
								EM_DBHelper
										.getEMDBHelper()
										.getSQLDatabase()
										.beginTransactionNonExclusive();
								EM_DBHelper.getEMDBHelper().insert(
										"SCHEDULEDATA", scheduleDataMap);
								EM_DBHelper
										.getEMDBHelper()
										.getSQLDatabase()
										.setTransactionSuccessful();
								EM_DBHelper.getEMDBHelper().getSQLDatabase()
										.endTransaction();
							}

							CalInfo calendar = new CalInfo();
							calendar.setId(scheduleDataMap.get("id"));
							calendar.setTitle(scheduleDataMap.get("title"));
							calendar.setStartdate(scheduleDataMap
									.get("startdate"));
							calendar.setEnddate(scheduleDataMap.get("enddate"));
							calendar.setCreatedate(scheduleDataMap
									.get("createdate"));
							calendar.setCreatorid(scheduleDataMap
									.get("creatorid"));
							calendar.setCreator(scheduleDataMap.get("creator"));
							calendar.setNotes(scheduleDataMap.get("notes"));
							calendar.setUrgentlevel(scheduleDataMap
									.get("urgentlevel"));
							calendar.setTouser(scheduleDataMap.get("touser"));
							calendar.setScheduletype(scheduleDataMap
									.get("scheduletype"));
							calendar.setAlarmtype(scheduleDataMap
									.get("alarmtype"));
							calendar.setAlarmstart(scheduleDataMap
									.get("alarmstart"));
							calendar.setAlarmend(scheduleDataMap
									.get("alarmend"));
							calendar.setCanFinish(scheduleDataMap
									.get("canFinish"));
							calendar.setCanEdit(scheduleDataMap.get("canEdit"));

							// requestIDs is kept as a raw JSON string; addFlowViews later parses
							// it as an array of related flows.
							calendar.setRequestIDs(ActivityUtil
									.getDataFromJson(sachdualJson, "requestIDs"));
							return calendar;
						} catch (Exception e) {
							return null;
						}
					}
				}, new Callback<CalInfo>() {
					@Override
					public void onCallback(CalInfo result) {
						if (result == null) {
							DisplayToast(getResources().getString(
									R.string.download_fail_try_again));
						} else {
							// initView reads only getIntent(), so the downloaded entry is put
							// there as "calInfo". The title extra fills the header text.
							getIntent().putExtra("calInfo", result);
							getIntent().putExtra("title", result.getTitle());
							initView();
						}
					}
				}, false);
	}

	private boolean shouldAddRelaodData = false;

	/**
	 * Binds every view, registers listeners and fills the form from the "calInfo" extra, which
	 * must be present in both modes. Add mode defaults empty dates to now; edit mode restores
	 * type, urgency, alarm settings and the edit/finish permissions from calInfo.
	 */
	private void initView() {
		Intent intent = getIntent();
		shouldAddRelaodData = intent.getBooleanExtra("shouldAddRelaodData",
				false);
		scopeid = intent.getStringExtra("scopeid");
		if (ActivityUtil.isNull(scopeid)) {
			scopeid = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		}

		isAdd = intent.getBooleanExtra("isAdd", false);

		delete_layout = findViewById(R.id.delete_layout);
		delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);

		accomplish_layout = findViewById(R.id.accomplish_layout);
		accomplish = findViewById(R.id.accomplish);
		accomplish.setOnClickListener(this);

		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(this);

		receiver_layouot = findViewById(R.id.receiver_layouot);
		receiver_layouot.setOnClickListener(this);

		receiver = (TextView) findViewById(R.id.receiver);

		type_layout = findViewById(R.id.type_layout);
		type_layout.setOnClickListener(this);

		type_value = (TextView) findViewById(R.id.type_value);
		// The first type from the local database is the default. In edit mode it is overwritten
		// from calInfo further down.
		type = EM_DBHelper.getEMDBHelper().queryFirstType();
		if (type != null) {
			type_value.setText(type.getName());
			type_id = type.getId();
		}

		menu = findViewById(R.id.menu);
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
		before_layout_line = findViewById(R.id.before_layout_line);
		before_text_tip = (TextView) findViewById(R.id.start_text_tip);

		after_layout = findViewById(R.id.after_layout);
		after_layout.setOnClickListener(this);
		after_layout_line = findViewById(R.id.after_layout_line);
		after_text_tip = (TextView) findViewById(R.id.after_text_tip);
		related_flows = (LinearLayout) findViewById(R.id.related_flows);

		calInfo = (CalInfo) intent.getSerializableExtra("calInfo");
		addFlowViews(calInfo.getRequestIDs());
		cal_title.setText(calInfo.getTitle());
		descriptor.setText(calInfo.getNotes());
		String begin_date = calInfo.getStartdate();
		String end_date = calInfo.getEnddate();
		// The start and end strings are split into the date and time arrays. Each day label
		// combines the month_and_day format with the weekday name computed from the same array.
		eventBeginDate = CalUtil.getDateArr(begin_date);
		eventBeginTime = CalUtil.getTimeArr(begin_date);
		begin_day
				.setText(String.format(
						getResources().getString(R.string.month_and_day),
						eventBeginDate[1], eventBeginDate[2])
						+ " "
						+ CalUtil.getWeekFromYearMonthDay(eventBeginDate[0],
								eventBeginDate[1], eventBeginDate[2], 0));
		begin_time.setText(CalUtil.getTimeText(eventBeginTime[0],
				eventBeginTime[1]));

		eventEndDate = CalUtil.getDateArr(end_date);
		eventEndTime = CalUtil.getTimeArr(end_date);
		end_time.setText(CalUtil
				.getTimeText(eventEndTime[0], eventEndTime[1]));
		end_day.setText(String.format(
				getResources().getString(R.string.month_and_day),
				eventEndDate[1], eventEndDate[2])
				+ " "
				+ CalUtil.getWeekFromYearMonthDay(eventEndDate[0],
						eventEndDate[1], eventEndDate[2], 0));

		// touser is a comma-separated id list. Each id is resolved to a name through
		// SQLTransaction, and an unknown id becomes an empty name, so names keep the same
		// positions as ids. For example, "12,15" where only 12 is known yields that name followed
		// by a trailing comma.
		selects_user = new StringBuffer(calInfo.getTouser() == null ? ""
				: calInfo.getTouser());
		if (!ActivityUtil.isNull(selects_user.toString())) {
			String[] tmp = selects_user.toString().split(",");
			if (tmp != null && tmp.length > 0) {
				for (int i = 0; i < tmp.length; i++) {
					String id = tmp[i];
					SQLTransaction sqlTran = SQLTransaction.getInstance();
					String username = sqlTran.queryNameByID(id);
					if (username == null) {
						username = "";
					}
					// The last name gets no comma after it, so n names are joined by n - 1 commas.
					if (i == tmp.length - 1) {
						selects_user_name.append(username);
					} else {
						selects_user_name.append(username);
						selects_user_name.append(",");
					}
				}
			}
		} else {
			// With no recipients, the current user becomes the only recipient. The contact is read
			// from the "userInfo_dat" file when it is not already held in Constants.
			if (Constants.contactItem == null) {
				Constants.contactItem = (ContactItem) ObjectToFile
						.readObject("userInfo_dat");
			}
			selects_user_name = new StringBuffer(Constants.contactItem.lastname);
			selects_user = new StringBuffer(Constants.contactItem.id);
		}
		receiver.setText(selects_user_name.toString());
		// Add mode hides delete, accomplish and the bottom bar. When both dates are empty, start
		// and end are set to the current date and minute, so the entry begins with zero length.
		if (isAdd) {
			delete_layout.setVisibility(View.GONE);
			accomplish_layout.setVisibility(View.GONE);

			if (ActivityUtil.isNull(calInfo.getStartdate())
					&& ActivityUtil.isNull(calInfo.getEnddate())) {
				Calendar calendar = Calendar.getInstance();
				int yearTemp = calendar.get(Calendar.YEAR);
				int monthTemp = calendar.get(Calendar.MONTH);
				int dayTemp = calendar.get(Calendar.DAY_OF_MONTH);
				eventBeginDate[0] = yearTemp;
				eventEndDate[0] = yearTemp;
				// Calendar.MONTH is 0-based, so 1 is added to keep the arrays' 1-based month
				// convention.
				eventBeginDate[1] = monthTemp + 1;
				eventEndDate[1] = monthTemp + 1;
				eventBeginDate[2] = dayTemp;
				eventEndDate[2] = dayTemp;
				String week = CalUtil.getWeekString(calendar, 0);
				String date = String.format(
						getResources().getString(R.string.month_and_day),
						monthTemp + 1, dayTemp)
						+ " " + week;
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				eventBeginTime[0] = hour;
				eventEndTime[0] = hour;
				eventBeginTime[1] = min;
				eventEndTime[1] = min;
				String time = CalUtil.getTimeText(hour, min);
				begin_day.setText(date);
				end_day.setText(date);
				begin_time.setText(time);
				end_time.setText(time);
			}
			alarm_text.setText(getResources().getString(R.string.not_remind));
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else {
			// Edit mode: the stored type id is shown by its name from the local type table.
			type_id = calInfo.getScheduletype();
			String value = EM_DBHelper.getEMDBHelper().querySchudeleType(
					type_id);
			type_value.setText(value);

			// Only "1", "2" and "3" are recognised. Any other urgentlevel keeps important_value at
			// 1 and leaves the label as the layout defines it.
			if ("1".equals(calInfo.getUrgentlevel())) {
				important_value = 1;
				important_content.setText(getResources().getString(
						R.string.general));
				important_image.setPaintColor(Color.parseColor("#46aaff"));
			} else if ("2".equals(calInfo.getUrgentlevel())) {
				important_value = 2;
				important_image.setPaintColor(Color.parseColor("#fbd63d"));
				important_content.setText(getResources().getString(
						R.string.important));
			} else if ("3".equals(calInfo.getUrgentlevel())) {
				important_value = 3;
				important_image.setPaintColor(Color.parseColor("#fc6a41"));
				important_content.setText(getResources().getString(
						R.string.emergency));
			}
			important_image.invalidate();

			// Types 2 and 3 show both interval rows; type 4 shows only the before row. A
			// non-numeric alarmtype is logged and leaves alarm_value at 1.
			try {
				alarm_value = Integer.parseInt(calInfo.getAlarmtype());
				if (alarm_value == 1) {
					tip_text.setText(getResources().getString(
							R.string.not_remind));
					alarm_text.setText(getResources().getString(
							R.string.not_remind));
				} else if (alarm_value == 2) {
					tip_text.setText(getResources().getString(
							R.string.message));
					alarm_text.setText(getResources().getString(
							R.string.message));
					before_layout.setVisibility(View.VISIBLE);
					before_layout_line.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
					after_layout_line.setVisibility(View.VISIBLE);
				} else if (alarm_value == 3) {
					tip_text.setText(getResources().getString(R.string.email));
					alarm_text.setText(getResources().getString(R.string.email));
					before_layout.setVisibility(View.VISIBLE);
					before_layout_line.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
					after_layout_line.setVisibility(View.VISIBLE);
				} else if (alarm_value == 4) {
					tip_text.setText(getResources().getString(
							R.string.local_agenda));
					alarm_text.setText(getResources().getString(
							R.string.local_agenda));
					before_layout.setVisibility(View.VISIBLE);
					before_layout_line.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.GONE);
					after_layout_line.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored alarm minutes are split back into {day, hour, minute} arrays for the wheels
			// and labels.
			before = CalUtil.getYearMonthDayFromMin(calInfo.getAlarmstart());
			after = CalUtil.getYearMonthDayFromMin(calInfo.getAlarmend());

			// A read-only entry disables the text fields, hides delete and save, and shows the
			// alarm section expanded with the down arrow.
			canEdit = "1".equals(calInfo.getCanEdit());
			if (!canEdit) {
				delete_layout.setVisibility(View.GONE);
				sure.setVisibility(View.INVISIBLE);
				cal_title.setEnabled(false);
				descriptor.setEnabled(false);
				tip_content.setVisibility(View.VISIBLE);
				alarm_text.setVisibility(View.INVISIBLE);
				tip_pic.setBackgroundResource(R.drawable.cal_dwon);
			}

			// The finish action is offered only when the server marked the entry canFinish "1".
			if ("1".equals(calInfo.getCanFinish())) {
				accomplish_layout.setVisibility(View.VISIBLE);
			} else {
				accomplish_layout.setVisibility(View.GONE);
			}
		}

		// Both interval labels are rendered from the arrays in both modes, so add mode shows the
		// default {0, 0, 10} before-interval.
		before_text_tip.setText(String.format(
				getResources().getString(R.string.day_hour_min), before[0],
				before[1], before[2]));
		after_text_tip.setText(String.format(
				getResources().getString(R.string.day_hour_min), after[0],
				after[1], after[2]));

	}

	/**
	 * Adds the slide-out transition to every exit path, including back, cancel and the save and
	 * delete callbacks.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The keyboard is hidden first. For a read-only entry (not add, not canEdit), only accomplish
	 * enters the switch, and top_back is handled in the else branch; every other tap is ignored.
	 */
	@Override
	public void onClick(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		if (isAdd || canEdit || R.id.accomplish == view.getId()) {
			switch (view.getId()) {
			// Toggles the alarm details panel; the arrow image and the short alarm label switch
			// with it.
			case R.id.tip_type:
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
			case R.id.top_back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.receiver_layouot:
				selectPeople();
				break;
			case R.id.type_layout:
				selectType();
				break;
			case R.id.before_layout:
				selectBeginOrEnd(true);
				break;
			case R.id.after_layout:
				selectBeginOrEnd(false);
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
			case R.id.tip_select:
				if (ActivityUtil.hasPermission(
						NewAddCalActivity.this,
						Manifest.permission.READ_CALENDAR,
						EMobileApplication.mApplication
								.getString(R.string.no_cal_permission))
						&& ActivityUtil
								.hasPermission(
										NewAddCalActivity.this,
										Manifest.permission.WRITE_CALENDAR,
										EMobileApplication.mApplication
												.getString(R.string.no_cal_permission))) {

				}
				// Opens the alarm-type selector with the current type preselected, e.g.
				// alarm_value 2 gives index 1.
				openSelect(1, alarm_value - 1);
				break;
			case R.id.important:
				openSelect(0, important_value - 1);
				break;
			// Validation runs first. The mode alone decides between the "create" and "edit"
			// operations.
			case R.id.sure:
				if (!checkSchedual()) {
					return;
				}
				if (isAdd) {
					sure("create");
				} else {
					sure("edit");
				}
				break;
			// When the current user is not the creator, a different confirmation text is used;
			// doDelete then skips the local cleanup for "over".
			case R.id.accomplish:
				String content = getResources()
						.getString(R.string.sure_over_cal);
				if (Constants.contactItem != null
						&& !Constants.contactItem.id.equals(calInfo
								.getCreatorid())) {
					content = getResources().getString(
							R.string.sure_over_cal_and_tip);
				}
				deleteOrAccomplish(content, "over");
				break;
			case R.id.delete:
				deleteOrAccomplish(getResources()
						.getString(R.string.sure_del_cal), "del");
				break;
			default:
				break;
			}
		} else {
			if (view.getId() == R.id.top_back) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * The negative button only dismisses. The positive button runs doDelete with "del" or "over",
	 * which both share the same server call.
	 */
	private void deleteOrAccomplish(String content, final String operation) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(content);
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						doDelete(operation);
					}
				});
		builder.show();
	}

	/**
	 * In the background: a device-calendar-only entry deletes its event and returns without
	 * calling the server. Otherwise the operation is posted, and result "1" or "2" counts as
	 * success. The callback sets result code 1 and broadcasts a list refresh on success; it
	 * finishes in every case.
	 */
	private void doDelete(final String operation) {
		this.doAsync(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (CalUtil.hasLocalCal(NewAddCalActivity.this)
						&& isLocalCal()) {
					return CalUtil.deleteEvent(NewAddCalActivity.this,
							calInfo.getCalId());
				}
				if (calInfo == null) {
					return false;
				}
				String id = calInfo.getId() == null ? "" : calInfo.getId();
				String urlString = Constants.serverAdd + "?method=postjson"
						+ "&module=" + "4" + "&scope=" + scopeid
						+ "&operation=" + operation + "&detailid=" + id
						+ "&sessionkey=" + Constants.sessionKey;

				JSONObject jsonObject = EMobileHttpClient.getInstance(
						NewAddCalActivity.this).getAndGetJson(urlString);
				String result = ActivityUtil.getDataFromJson(jsonObject,
						"result");
				String createrid = calInfo.getCreatorid();
				// An "over" by someone other than the creator returns right after the server
				// accepts it. The device events and the SCHEDULEDATA row are left in place.
				if ("1".equals(result) || "2".equals(result)) {
					if ("over".equals(operation)
							&& !Constants.contactItem.id.equals(createrid)) {
						return true;
					}

					// Every device event linked to this schedule id is removed, then the cached
					// row is deleted. The id is quoted with sqlEscapeString so that quotes in it
					// stay inside the literal.
					if (CalUtil.hasLocalCal(NewAddCalActivity.this)) {
						for (String eventId : CalUtil
								.getEventIdFromSchedualIdNew(
										NewAddCalActivity.this, id)) {
							if (!ActivityUtil.isNull(eventId)) {
								CalUtil.deleteEvent(NewAddCalActivity.this,
										eventId);
							}
						}
					}

					CalUtil.deleteCal("id=" + DatabaseUtils.sqlEscapeString(id));
					return true;
				} else {
					return false;
				}
			}
		}, new Callback<Boolean>() {
			public void onCallback(Boolean result) {
				if (result) {
					DisplayToast(getResources().getString(R.string.cal_success));
					Intent intent = new Intent();
					setResult(1, intent);
					sendRrfreshListView();
				} else {
					DisplayToast(getResources().getString(R.string.cal_failed));
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		}, new Callback<Exception>() {
			// Exceptions thrown in call reach this empty handler, so no toast or result is set
			// here.
			public void onCallback(Exception exception) {
			}
		}, true, getResources().getString(R.string.processing));
	}

	/**
	 * Parallel comma-separated lists of recipient ids and display names. sure posts the ids, and
	 * selectPeople passes them on to preselect.
	 */
	private StringBuffer selects_user = new StringBuffer("");
	private StringBuffer selects_user_name = new StringBuffer("");

	/**
	 * Applies a people selection only if selectPeople set isSelectPeople and the preference
	 * operationStatus reads "0"; the default "2" means no action. The SelectedOrder rows rebuild
	 * both buffers, and then the flag is cleared and "2" is written back, so a later resume does
	 * not apply them again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String operationStatus = EMobileApplication.mPref.getString(
				"operationStatus", "2");
		if (isSelectPeople && "0".equals(operationStatus)) {
			ArrayList<Map<String, String>> alm = SQLTransaction.getInstance()
					.selectedList("SelectedOrder");
			if (alm != null) {
				selects_user = null;
				selects_user = new StringBuffer("");
				selects_user_name = null;
				selects_user_name = new StringBuffer("");
				for (int i = 0; i < alm.size(); i++) {
					// Commas go only between items, e.g. three rows give "a,b,c" for ids and the
					// same shape for names.
					if (i < alm.size() - 1) {
						selects_user.append(alm.get(i).get("ID"));
						selects_user.append(",");
						selects_user_name.append(alm.get(i).get("Name"));
						selects_user_name.append(",");
					} else {
						selects_user.append(alm.get(i).get("ID"));
						selects_user_name.append(alm.get(i).get("Name"));
					}
				}
			}
			if (receiver != null) {
				receiver.setText(selects_user_name);
			}
			isSelectPeople = false;
			EMobileApplication.mPref.edit()
					.putString("operationStatus", "2").commit();
		}
	}

	private boolean isSelectPeople = false;

	/**
	 * Blocked for device-calendar-only entries and for alarm type 4. The current ids are passed as
	 * selectedIDs; an empty selection splits into a single empty string.
	 */
	private void selectPeople() {
		if (isLocalCal() || alarm_value == 4) {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
		} else {
			isSelectPeople = true;
			Intent intent = new Intent(NewAddCalActivity.this,
					ChatSelectPeopleActivity.class);
			intent.putExtra("shouldOrder", true);
			ArrayList<String> selectedIDs = new ArrayList<String>();

			String[] ids = selects_user.toString().split(",");
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					selectedIDs.add(ids[i]);
				}
			}
			intent.putStringArrayListExtra("selectedIDs", selectedIDs);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Shared by selectType and openSelect. onActivityResult tells the replies apart by resultCode,
	 * not by request code.
	 */
	private final int REQUEST_CODE = 100;

	/**
	 * Passes the current type_id and mode so the selector can show the present choice. It is
	 * blocked under the same conditions as selectPeople.
	 */
	private void selectType() {
		if (isLocalCal() || alarm_value == 4) {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
		} else {
			Intent intent = new Intent(NewAddCalActivity.this,
					NewAddCalSelectActivity.class);
			intent.putExtra("type", TYPE);
			intent.putExtra("type_id", type_id);
			intent.putExtra("isAdd", isAdd);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Each wheel adapter starts at 0, so an item index equals its value: days 0 to 10, hours 0 to
	 * 23, minutes 0 to 59. Confirm writes the three values back into before or after and refreshes
	 * the label; cancel leaves the arrays as they were.
	 */
	private void selectBeginOrEnd(final boolean isBegin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View wheel = View.inflate(this, R.layout.wheel, null);
		final WheelView day_wheel = (WheelView) wheel
				.findViewById(R.id.day_wheel);
		day_wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 10));
		final WheelView hour_wheel = (WheelView) wheel
				.findViewById(R.id.hour_wheel);
		hour_wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		final WheelView miu_wheel = (WheelView) wheel
				.findViewById(R.id.miu_wheel);
		miu_wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		if (isBegin) {
			builder.setTitle(getResources().getString(R.string.before));
			day_wheel.setCurrentItem(before[0]);
			hour_wheel.setCurrentItem(before[1]);
			miu_wheel.setCurrentItem(before[2]);
		} else {
			builder.setTitle(getResources().getString(R.string.after));
			day_wheel.setCurrentItem(after[0]);
			hour_wheel.setCurrentItem(after[1]);
			miu_wheel.setCurrentItem(after[2]);

		}
		builder.setView(wheel);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isBegin) {
							before[0] = day_wheel.getCurrentItem();
							before[1] = hour_wheel.getCurrentItem();
							before[2] = miu_wheel.getCurrentItem();
							before_text_tip
									.setText(String
											.format(getResources()
													.getString(R.string.day_hour_min),
													before[0], before[1],
													before[2]));

						} else {
							after[0] = day_wheel.getCurrentItem();
							after[1] = hour_wheel.getCurrentItem();
							after[2] = miu_wheel.getCurrentItem();
							after_text_tip
									.setText(String
											.format(getResources()
													.getString(R.string.day_hour_min),
													after[0], after[1],
													after[2]));
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	private boolean sureBtnEnable = true;
	/**
	 * In the background, the dates become strings, the intervals become minutes, and doCal posts
	 * the form. Edits of type-4 entries also update or create the linked device event, and
	 * device-calendar-only entries update only that event's result. On result "1" the SCHEDULEDATA
	 * cache is inserted (create) or updated (edit). The callback clears a cached list file, sets
	 * result 1 and broadcasts on success, and finishes in every case.
	 */
	private void sure(final String operation) {
		this.doAsync(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String title = cal_title.getText().toString() == null ? ""
						: cal_title.getText().toString();
				String notes = descriptor.getText().toString() == null ? ""
						: descriptor.getText().toString();
				// checkSchedual parses the same getTimeStr output with "yyyy-MM-dd HH:mm:ss", so
				// both rely on that format.
				String beginTime = CalUtil.getTimeStr(eventBeginDate,
						eventBeginTime);
				String endTime = CalUtil.getTimeStr(eventEndDate, eventEndTime);
				String urlString = Constants.serverAdd + "?method=postjson"
						+ "&module=" + "4" + "&scope=" + scopeid
						+ "&operation=" + operation + "&sessionkey="
						+ Constants.sessionKey;
				String id = "";
				if (calInfo != null) {
					id = calInfo.getId() == null ? "" : calInfo.getId();
				}
				int beforeTime = CalUtil.getMinFromDate(before[0], before[1],
						before[2]);
				int afterTime = CalUtil.getMinFromDate(after[0], after[1],
						after[2]);


				// Type 4 always saves urgency 1 with the current user as the only recipient,
				// whatever the form shows.
				if (alarm_value == 4) {
					important_value = 1;
					selects_user = new StringBuffer(Constants.contactItem.id);
				}
				JSONObject doCalJson = new JSONObject();
				if ("edit".equals(operation)) {
					doCalJson = EMobileHttpClientData
							.doCal(urlString, id, title, notes, beginTime,
									endTime, important_value + "",
									selects_user.toString(), type_id,
									alarm_value + "", beforeTime + "", afterTime
											+ "");
					// The device event is touched only after the server returns "1". It is looked
					// up by schedule id and updated if found; otherwise a new event is added and
					// tagged with the schedule id.
					if (alarm_value == 4 && !isAdd
							&& CalUtil.hasLocalCal(NewAddCalActivity.this)) {
						if (!"1".equals(ActivityUtil.getDataFromJson(doCalJson, "result"))) {
							return false;
						}
						String eventId = CalUtil.schedualInCalEventId(
								calInfo.getId(), NewAddCalActivity.this);
						if (!ActivityUtil.isNull(eventId)) {
							CalUtil.updateLocalCal(NewAddCalActivity.this,
									eventId, title, notes, eventBeginDate,
									eventBeginTime, eventEndDate, eventEndTime,
									beforeTime);
						} else {
							CalUtil.addEvent(NewAddCalActivity.this, title,
									notes, eventBeginDate, eventBeginTime,
									eventEndDate, eventEndTime, beforeTime,
									calInfo.getId());
						}
					} else if (isLocalCal()) {
						return CalUtil.updateLocalCal(NewAddCalActivity.this,
								calInfo.getCalId(), title, notes,
								eventBeginDate, eventBeginTime, eventEndDate,
								eventEndTime, beforeTime);
					}
				} else {
					// A new type-4 entry always sends an after-interval of 0.
					int afterTime2 = afterTime;
					if (alarm_value == 4) {
						afterTime2 = 0;
					}
					doCalJson = EMobileHttpClientData.doCal(urlString, id,
							title, notes, beginTime, endTime, important_value
									+ "", selects_user.toString(), type_id,
							alarm_value + "", beforeTime + "", afterTime2 + "");
					// A new device event is tagged with the server's new detailid, so later edits
					// and deletes can find it.
					if (alarm_value == 4
							&& "1".equals(ActivityUtil.getDataFromJson(doCalJson, "result"))) {
						String idNew = ActivityUtil.getDataFromJson(doCalJson,
								"detailid");
						CalUtil.addEvent(NewAddCalActivity.this, title, notes,
								eventBeginDate, eventBeginTime, eventEndDate,
								eventEndTime, beforeTime, idNew);
					}
				}
				// Only "1" counts as success here, whereas doDelete also accepts "2".
				if ("1".equals(ActivityUtil.getDataFromJson(doCalJson, "result"))) {
					if (isAdd) {
						String data = ActivityUtil.getDataFromJson(doCalJson,
								"data");
						// Without returned data, the save still succeeds, but nothing is cached
						// locally.
						if (ActivityUtil.isNull(data)) {
							return true;
						}
						String[] selected = selects_user.toString()
								.split(",");
						// The row is cached only if the user whose schedule is shown
						// (scheduleSelectUser, or the current user when empty) is a recipient.
						// break stops after the first match: with recipients "12,15" and user
						// "15", one insert happens on the second pass.
						String selectedUser = EMobileApplication.mPref
								.getString("scheduleSelectUser", "");
						if (ActivityUtil.isNull(selectedUser)) {
							selectedUser = Constants.contactItem.id;
						}
						for (int i = 0; i < selected.length; i++) {
							if (selectedUser.equals(selected[i])) {
								EM_DBHelper
										.getEMDBHelper()
										.getSQLDatabase()
										.beginTransactionNonExclusive();
								// setTransactionSuccessful is reached only if the insert did not
								// throw, and finally always ends the transaction, so a failed
								// insert is rolled back.
								try {
									// getCalToMap puts no id column, so the server's detailid is
									// added as the row key.
									Map<String, String> insertMap = getCalToMap(new JSONObject(
											data));
									insertMap.put(
											"id",
											ActivityUtil.getDataFromJson(
													doCalJson, "detailid"));
									EM_DBHelper.getEMDBHelper().insert(
											"SCHEDULEDATA", insertMap);
									EM_DBHelper
											.getEMDBHelper()
											.getSQLDatabase()
											.setTransactionSuccessful();
								} finally {
									EM_DBHelper.getEMDBHelper().getSQLDatabase()
											.endTransaction();
								}
								break;
							}
						}
					} else {
						// Edit mode overwrites the cached row matching the escaped entry id with
						// the returned data.
						String data = ActivityUtil.getDataFromJson(doCalJson,
								"data");
						Map<String, String> insertMap = getCalToMap(new JSONObject(
								data));
						String where = " where id = "
								+ DatabaseUtils.sqlEscapeString(id);
						EM_DBHelper.getEMDBHelper().update("SCHEDULEDATA",
								insertMap, where);
					}
					return true;
				} else {
					return false;
				}
			}

			// Maps the schedule JSON returned by the server to SCHEDULEDATA columns
			private Map<String, String> getCalToMap(JSONObject json) {
				// The map holds only the columns copied below; the caller adds the id itself.
				Map<String, String> map = new HashMap<String, String>(1);
				map.put("title",
						ActivityUtil.getDataFromJson(json, "title", true));
				map.put("startdate",
						ActivityUtil.getDataFromJson(json, "startdate"));
				// A missing or empty end date is replaced with a fixed default end date string, so
				// the enddate column is never empty.
				String enddate = ActivityUtil.getDataFromJson(json, "enddate");
				map.put("enddate", enddate == null || "".equals(enddate)
						? "2999-12-31 00:00:00" : enddate);
				map.put("createdate",
						ActivityUtil.getDataFromJson(json, "createdate"));
				map.put("creatorid",
						ActivityUtil.getDataFromJson(json, "creatorid"));
				map.put("creator", ActivityUtil.getDataFromJson(json, "creator"));
				map.put("notes",
						ActivityUtil.getDataFromJson(json, "notes", true));
				map.put("urgentlevel",
						ActivityUtil.getDataFromJson(json, "urgentlevel"));
				map.put("touser", ActivityUtil.getDataFromJson(json, "touser"));
				map.put("scheduletype",
						ActivityUtil.getDataFromJson(json, "scheduletype"));
				map.put("alarmtype",
						ActivityUtil.getDataFromJson(json, "alarmtype"));
				map.put("alarmstart",
						ActivityUtil.getDataFromJson(json, "alarmstart"));
				map.put("alarmend",
						ActivityUtil.getDataFromJson(json, "alarmend"));
				map.put("canFinish",
						ActivityUtil.getDataFromJson(json, "canFinish"));
				map.put("canEdit", ActivityUtil.getDataFromJson(json, "canEdit"));
				return map;
			}
		}, new Callback<Boolean>() {
			public void onCallback(Boolean result) {
				if (result) {
					// Deletes the cached list file whose name is built from the scheduleSelectUser
					// and scheduleIsShared preferences, so the list is loaded again instead of
					// read from the file.
					ObjectToFile
							.deleteExitsFile("Schedual_Json_Data_Start_Name_selectUser_"
									+ EMobileApplication.mPref.getString(
											"scheduleSelectUser", "")
									+ "_isShare_"
									+ EMobileApplication.mPref.getString(
											"scheduleIsShared", ""));
					DisplayToast(getResources().getString(R.string.cal_success));
					Intent intent = new Intent();
					setResult(1, intent);
					sendRrfreshListView();
				} else {
					DisplayToast(getResources().getString(R.string.cal_failed));
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		}, new Callback<Exception>() {
			// Sets sureBtnEnable back to true when the background step throws.
			public void onCallback(Exception exception) {
				sureBtnEnable = true;
			}
		}, true, getResources().getString(R.string.processing));
	}

	/**
	 * Broadcasts the list-update action with operation "refrest_list", which receivers can use to
	 * refresh the list.
	 */
	private void sendRrfreshListView() {
		Intent intent1 = new Intent("com.calvivik.view.updatalistformWebView");
		intent1.putExtra("operation", "refrest_list");
		sendBroadcast(intent1);
	}

	/**
	 * Rejects an empty title and any end that is not strictly after the start. Equal times give
	 * compareTo 0 and show the error; a parse failure is only logged and returns false without a
	 * toast.
	 */
	private boolean checkSchedual() {
		try {
			if (cal_title.getText() == null
					|| "".equals(cal_title.getText().toString())) {
				DisplayToast(getResources().getString(R.string.title_null));
				return false;
			}
			String nBeginTime = CalUtil.getTimeStr(eventBeginDate,
					eventBeginTime);
			String nEndTime = CalUtil.getTimeStr(eventEndDate, eventEndTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar nBeginTimeC = Calendar.getInstance();
			nBeginTimeC.setTime(sdf.parse(nBeginTime));
			Calendar nEndTimeC = Calendar.getInstance();
			nEndTimeC.setTime(sdf.parse(nEndTime));
			int i = nBeginTimeC.compareTo(nEndTimeC);
			if (i >= 0) {
				DisplayToast(getResources().getString(
						R.string.start_time_end_time_error));
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Back behaves like top_back: RESULT_CANCELED, then finish with the exit animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Seeds a 24-hour picker from the stored date and time. Only the label and the matching time
	 * array change; the date arrays are left alone.
	 */
	private void selectTime(final TextView show, final boolean isBegin) {
		Calendar c = Calendar.getInstance();
		if (isBegin) {
			c.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2],
					eventBeginTime[0], eventBeginTime[1]);
		} else {
			c.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2],
					eventEndTime[0], eventEndTime[1]);
		}
		new TimePickerDialog(NewAddCalActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						show.setText(CalUtil.getTimeText(hourOfDay, minute));
						if (isBegin) {
							eventBeginTime[0] = hourOfDay;
							eventBeginTime[1] = minute;
						} else {
							eventEndTime[0] = hourOfDay;
							eventEndTime[1] = minute;
						}
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)
				.show();
	}

	/**
	 * The picker's month is 0-based and is stored plus 1. A fresh Calendar set to the picked day
	 * supplies the weekday for the label, and the time arrays stay unchanged.
	 */
	private void selectDate(final TextView show, final boolean isBegin) {
		try {
			Calendar c = Calendar.getInstance();
			if (isBegin) {
				c.set(eventBeginDate[0], eventBeginDate[1] - 1,
						eventBeginDate[2]);
			} else {
				c.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2]);
			}
			new DatePickerDialog(NewAddCalActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, month);
							c.set(Calendar.DAY_OF_MONTH, day);
							String date = String
									.format(getResources().getString(
											R.string.month_and_day),
											month + 1, day)
									+ " " + CalUtil.getWeekString(c, 0);
							show.setText(date);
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
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only while editing an entry that carries a non-empty calId; add mode always returns
	 * false. Callers treat true as device-calendar-only.
	 */
	private boolean isLocalCal() {
		if (!isAdd
				&& calInfo != null
				&& calInfo.getCalId() != null
				&& !"".equals(calInfo.getCalId())) {
			return true;
		}
		return false;
	}

	/**
	 * Type 1 opens the alarm selector and 0 the urgency selector. Urgency is also locked under
	 * alarm type 4, because sure forces level 1 for that type.
	 */
	private void openSelect(int type, int choose) {
		boolean isitLocal = false;
		if (type == 1) {
			isitLocal = isLocalCal();
		} else {
			isitLocal = isLocalCal() || alarm_value == 4;
		}

		if (isitLocal) {
			DisplayToast(getResources().getString(R.string.local_cannot_edit));
			return;
		}

		Intent intent2 = new Intent(NewAddCalActivity.this,
				NewAddCalSelectActivity.class);
		intent2.putExtra("type", type);
		intent2.putExtra("selected", choose);
		intent2.putExtra("isAdd", isAdd);
		startActivityForResult(intent2, REQUEST_CODE);
	}

	/**
	 * Acts only on REQUEST_CODE replies that carry a CaItem; anything else goes to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && data != null
				&& data.getSerializableExtra("CaItem") != null
				&& data.getSerializableExtra("CaItem") instanceof CaItem) {
			CaItem selected = (CaItem) data.getSerializableExtra("CaItem");
			// resultCode tells which selection came back: 0 importance, 1 alarm type, 2 schedule type
			switch (resultCode) {
			case 2:
				type_id = selected.getValue();
				type_value.setText(selected.getName());
				break;
			case 0:
				important_content.setText(selected.getName());
				important_value = Integer.parseInt(selected.getValue());
				if (important_value == 1) {
					important_image.setPaintColor(Color.parseColor("#46aaff"));
				} else if (important_value == 2) {
					important_image.setPaintColor(Color.parseColor("#fbd63d"));
				} else if (important_value == 3) {
					important_image.setPaintColor(Color.parseColor("#fc6a41"));
				}
				important_image.invalidate();
				break;

			// Choosing an alarm makes the type label visible again. Type 1 hides both rows and
			// zeroes both intervals; type 4 shows only the before row, and in add mode it also
			// resets the intervals, recipients, urgency and type label; types 2 and 3 show both
			// rows.
			case 1:
				tip_text.setText(selected.getName());
				tip_text.setTag(selected);
				alarm_value = Integer.parseInt(selected.getValue());
				type_value.setVisibility(View.VISIBLE);
				if (alarm_value == 1) {
					alarm_text.setText(getResources().getString(
							R.string.not_remind));
					before_layout.setVisibility(View.GONE);
					before_layout_line.setVisibility(View.GONE);
					after_layout.setVisibility(View.GONE);
					after_layout_line.setVisibility(View.GONE);
					before = new int[] { 0, 0, 0 };
					after = new int[] { 0, 0, 0 };
				} else if (alarm_value == 4) {
					before_layout.setVisibility(View.VISIBLE);
					before_layout_line.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.GONE);
					after_layout_line.setVisibility(View.GONE);
					if (isAdd) {
						before = new int[] { 0, 0, 10 };
						after = new int[] { 0, 0, 0 };
						alarm_text.setText(getResources().getString(
								R.string.local_agenda));
						selects_user = new StringBuffer("");
						selects_user_name = new StringBuffer("");
						receiver.setText("");

						important_value = 1;
						important_image.setPaintColor(Color.parseColor("#46aaff"));
						important_image.invalidate();
						important_content.setText(getResources().getString(
								R.string.general));
						type_value.setVisibility(View.INVISIBLE);
					}
				} else {
					if (alarm_value == 2) {
						alarm_text.setText(getResources().getString(
								R.string.message));
					} else if (alarm_value == 3) {
						alarm_text.setText(getResources().getString(
								R.string.email));
					}

					before_layout.setVisibility(View.VISIBLE);
					before_layout_line.setVisibility(View.VISIBLE);
					after_layout.setVisibility(View.VISIBLE);
					after_layout_line.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Parses a JSON array of {requestId, requestName} objects and adds one tappable row per item;
	 * a tap opens MainFlowActivity with a getpage URL when requestId is not empty. An empty string
	 * or a parse error hides the whole section.
	 */
	private void addFlowViews(String flows) {
		if (StringUtil.isEmpty(flows)) {
			related_flows.setVisibility(View.GONE);
			return;
		}
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			JSONArray array = new JSONArray(flows);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				final String requestId = ActivityUtil.getDataFromJson(json,
						"requestId");
				String requestName = ActivityUtil.getDataFromJson(json,
						"requestName");
				View ll = inflater.inflate(R.layout.relatedflows_item, null);
				((TextView) ll.findViewById(R.id.flow_name))
						.setText(requestName);
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (StringUtil.isNotEmpty(requestId)) {
							Intent intent = new Intent(NewAddCalActivity.this,
									MainFlowActivity.class);
							intent.putExtra("url", Constants.serverAdd
									+ "?sessionkey=" + Constants.sessionKey
									+ "&method=getpage&detailid=" + requestId);
							intent.putExtra("moduleid", "");
							intent.putExtra("scopeid", "");
							startActivity(intent);
						}
					}
				});
				related_flows.addView(ll);
			}
			related_flows.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			related_flows.setVisibility(View.GONE);
		}
	}
}
