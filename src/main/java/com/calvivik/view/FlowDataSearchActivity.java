/*
 * Shows a date-range filter screen and hands the chosen range back to the calling activity as a
 * result. onCreate reads the caller's extras to preselect a range option and the start and end
 * dates. onClick routes every tap: the range buttons go through textsSelect, which keeps
 * currDatesSelect equal to the tapped button's index. The date fields open selectDate, which
 * writes into eventBeginDate or eventEndDate. Search runs isValidity and only then returns the
 * code, plus custom start and end times when the code is 4.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.CalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlowDataSearchActivity extends BaseActivity implements View.OnClickListener{
	
	private View begein_date_text, end_date_text;
	private TextView show_begein_date_text, show_end_date_text;
	/**
	 * Begin and end dates held as {year, month 1–12, day}; the labels, the picker and the result
	 * extras all convert to or from this form.
	 */
	private int[] eventBeginDate = new int[3];
	private int[] eventEndDate = new int[3];
	private boolean isSelectPeople;
	private View date_layout, top_layout;
	/**
	 * The five range buttons in a fixed order, so a button's index is its range code: 0 all, 1
	 * today, 2 week, 3 month, 4 custom.
	 */
	private List<TextView> datesTexts = new ArrayList<TextView>(1);
	private int currDatesSelect ;
	private ScrollView scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.flow_data_search_layout);
		Intent intent = getIntent();
		// The request section stays hidden unless the caller passes true.
		boolean shouldShowRequest = intent.getBooleanExtra("shouldShowRequest", false);
		if(shouldShowRequest){
			findViewById(R.id.request_id_layout).setVisibility(View.VISIBLE);
		}
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		TextView title_text = (TextView) findViewById(R.id.title);
		title_text.setText("日期搜索");
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		TextView all_date_text = (TextView) findViewById(R.id.all_date_text);
		all_date_text.setOnClickListener(this);
		TextView this_day_text = (TextView) findViewById(R.id.this_day_text);
		this_day_text.setOnClickListener(this);
		TextView this_week_text = (TextView) findViewById(R.id.this_week_text);
		this_week_text.setOnClickListener(this);
		TextView this_month_text = (TextView) findViewById(R.id.this_month_text);
		this_month_text.setOnClickListener(this);
		TextView custom_text = (TextView) findViewById(R.id.custom_text);
		custom_text.setOnClickListener(this);
		date_layout = findViewById(R.id.date_layout);
		datesTexts.add(all_date_text);
		datesTexts.add(this_day_text);
		datesTexts.add(this_week_text);
		datesTexts.add(this_month_text);
		datesTexts.add(custom_text);
		
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so 1 is added; both ends default to today so custom mode
		// always has dates to show.
		eventBeginDate[0] = eventEndDate[0] = year;
		eventBeginDate[1] = eventEndDate[1] = month + 1;
		eventBeginDate[2] = eventEndDate[2] = day;
		
		int dateCurrAchiveId;
		// Codes 1–4 pick their button, and any other value falls back to all dates; only code 4
		// also restores the caller's previous custom range from its extras.
		currDatesSelect = intent.getIntExtra("currDatesSelect", 0);
		dateCurrAchiveId = R.id.all_date_text;
		if(currDatesSelect == 2){
			dateCurrAchiveId = R.id.this_week_text;
		}else if(currDatesSelect == 3){
			dateCurrAchiveId = R.id.this_month_text;
		}else if(currDatesSelect == 1){
			dateCurrAchiveId = R.id.this_day_text;
		}else if(currDatesSelect == 4){
			dateCurrAchiveId = R.id.custom_text;
			String listCustomBeginTime = intent.getStringExtra("listCustomBeginTime");
			String listCustomEndTime = intent.getStringExtra("listCustomEndTime");
			eventBeginDate = CalUtil.getDateArr(listCustomBeginTime);
			eventEndDate = CalUtil.getDateArr(listCustomEndTime);
		}
		// Besides highlighting, this rewrites currDatesSelect from the button's index and shows
		// the date rows only for the custom button.
		textsSelect(datesTexts, dateCurrAchiveId);
		
		begein_date_text = findViewById(R.id.begein_date_text);
		begein_date_text.setOnClickListener(this);
		end_date_text = findViewById(R.id.end_date_text);
		end_date_text.setOnClickListener(this);
		show_begein_date_text = (TextView) findViewById(R.id.show_begein_date_text);
		show_begein_date_text.setOnClickListener(this);
		show_end_date_text = (TextView) findViewById(R.id.show_end_date_text);
		show_end_date_text.setOnClickListener(this);
		
		show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
		show_end_date_text.setText(getDateStringForArr(eventEndDate));
		
		// The default of true keeps the archive section visible when the caller sends nothing.
		boolean shouldShowAchive = intent.getBooleanExtra("shouldShowAchive", true);
		if(!shouldShowAchive){
			findViewById(R.id.archive_layout).setVisibility(View.GONE);
			findViewById(R.id.line_temp3).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.search:
			if(isValidity()){
				Intent data = new Intent();
				data.putExtra("currDatesSelect", currDatesSelect);
				if(currDatesSelect == 4){
					// The begin time is stamped 00:00:00 and the end time 23:59:59, so both end
					// days are fully included; other codes return only the code.
					data.putExtra("listCustomBeginTime", CalUtil.getTimeStr(eventBeginDate, new int[]{0,0,0}));
					data.putExtra("listCustomEndTime", CalUtil.getTimeStr(eventEndDate, new int[]{23,59,59}));
				}
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case R.id.cancle:
			// Clicking the first button runs back through onClick and textsSelect, which resets
			// the code to 0 and hides the date rows; the dates are then reset to today.
			if(datesTexts != null && !datesTexts.isEmpty()){
				datesTexts.get(0).performClick();
			}
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			eventBeginDate[0] = eventEndDate[0] = year;
			eventBeginDate[1] = eventEndDate[1] = month + 1;
			eventBeginDate[2] = eventEndDate[2] = day;
			show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
			show_end_date_text.setText(getDateStringForArr(eventEndDate));
			break;
		case R.id.all_date_text:
		case R.id.this_day_text:
		case R.id.this_week_text:
		case R.id.this_month_text:
		// These two ids are not in datesTexts, so a tap deselects all five buttons and hides the
		// date rows while currDatesSelect keeps its old value.
		case R.id.this_season_text:
		case R.id.this_year_text:
		case R.id.custom_text:
			textsSelect(datesTexts, v.getId());
			break;
		case R.id.begein_date_text:
		case R.id.show_begein_date_text:
			selectDate(true);
			break;
		case R.id.end_date_text:
		case R.id.show_end_date_text:
			selectDate(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only custom mode is checked, and both dates are compared at midnight, so a same-day range
	 * passes; start after end shows a toast and returns false, and a parse exception is logged and
	 * returns true.
	 */
	@SuppressLint("SimpleDateFormat") private boolean isValidity(){
		boolean isTrue = true;
		try {
			if(4 == currDatesSelect ){
				String startTime = CalUtil.getTimeStr(eventBeginDate, new int[]{0,0,0}),
						endTime = CalUtil.getTimeStr(eventEndDate, new int[]{0,0,0});
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				Calendar startCal = Calendar.getInstance(),
						endCal = Calendar.getInstance();
	  			startCal.setTime(df.parse(startTime));
	  			endCal.setTime(df.parse(endTime));
	  			int result = startCal.compareTo(endCal);
	  			if (result > 0) {
	  				DisplayToast(getResources().getString(R.string.start_time_end_time_error));
	  				isTrue = false;
	  			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isTrue;
	}
	/**
	 * 选择日期
	 * @param isBegin 是否为开始日期
	 */
	private void selectDate(final boolean isBegin) {
		try {
			Calendar c = Calendar.getInstance();
			if(isBegin){
				// The stored month is 1-based and the picker is 0-based, so March, stored as 3, is
				// set as 2 here.
				c.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2]);
			}else{
				c.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2]);
			}

			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if(isBegin){
						eventBeginDate[0] = year;
						eventBeginDate[1] = monthOfYear + 1;
						eventBeginDate[2] = dayOfMonth;
						show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
					}else{
						eventEndDate[0] = year;
						eventEndDate[1] = monthOfYear + 1;
						eventEndDate[2] = dayOfMonth;
						show_end_date_text.setText(getDateStringForArr(eventEndDate));
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status defaults to "2" when unset, so the refresh runs only when "0" was stored and
		// isSelectPeople is true.
		String operationStatus = EMobileApplication.mPref.getString("operationStatus", "2");
		if(isSelectPeople && "0".equals(operationStatus))
			SQLTransaction.getInstance().selectedList("SelectedOrder");
	}
	
	/**
	 * Builds year-MM-dd, zero-padding a month or day below 10; for example month 3 and day 7 give
	 * "-03-07". A short or null array is caught and yields "".
	 */
	private String getDateStringForArr(int[] dateArr){
		String timeStr = "";
		try {
			timeStr += dateArr[0];
			
			if (dateArr[1] < 10) {
				timeStr += "-0" + dateArr[1]; 
			}else{
				timeStr += "-" + dateArr[1]; 
			} 
			
			if (dateArr[2] < 10){
				timeStr += "-0" + dateArr[2];
			}else{
				timeStr += "-" + dateArr[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
			timeStr = "";
		}
		
		return timeStr;
	}
	
	/**
	 * 按钮选择
	 * @param texts 可选按钮
	 * @param id 选中按钮的id
	 */
	private void textsSelect(List<TextView> texts, int id){
		// Only the button whose id matches is selected; the size check ties the index to a range
		// code only for the five-button list.
		for(int i = 0 ; i < texts.size(); i++){
			TextView textView = texts.get(i);
			if(id == textView.getId()){
				textView.setSelected(true);
				if(texts.size() == 5){
					currDatesSelect = i;
				}
			}else{
				textView.setSelected(false);
			}
		}
		if(texts != null){
			if(texts.size() == 5){
				if(id == R.id.custom_text){
					date_layout.setVisibility(View.VISIBLE);
					// The scroll is queued on the handler instead of run inline, so it happens
					// after this click handling returns.
					handler.sendEmptyMessage(0);
				}else{
					date_layout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Flings and then scrolls to the bottom, so the custom date rows that were just shown come
	 * into view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			scrollview.fling(5);
			scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};
}
