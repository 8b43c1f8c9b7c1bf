/*
 * Lets the user choose a time range and a sign type for a map search and returns the choice to the
 * calling activity. Two lists of text views act as single-choice groups. dateTextSelect marks the
 * tapped view selected and disabled and clears the rest, then setSelectValue maps its id to a
 * timeRange code ("0" today, "1" last week, "2" last month, "3" custom, "4" all) or a signType
 * code ("1", "2" or empty). onCreate selects today and all content, then applies any timeRange and
 * signType extras from the launching intent. Search validates a custom range and sends timeRange,
 * the begin and end times and signType back with RESULT_OK.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 地图高级搜索Activity
 * 
 */
public class MapAdvancedActivity extends BaseActivity implements View.OnClickListener{

	//地图高级搜索
	private TextView title,sign_in_text, business_sign_text,last_month_text, custom_text, content_all_text,time_all_text;
	private TextView today_text,last_week_text;
	private TextView show_begein_date_text,show_end_date_text;
	private View top_back;
	private View begein_date_text;
	private View end_date_text;
	private View date_layout;
	/**
	 * Members of the time-range group, passed to dateTextSelect so that exactly one of them is
	 * selected.
	 */
	private List<TextView> dateTexts = new ArrayList<TextView>(1);
	/**
	 * Members of the sign-type group, handled the same way.
	 */
	private List<TextView> contentTexts = new ArrayList<TextView>(1);
	/**开始日期**/
	public int[] eventBeginDate= new int[3];
	/**结束日期**/
	public int[] eventEndDate= new int[3];
	private String signType;
	/**
	 * Range code sent back to the caller; "3" means the custom begin and end dates apply.
	 */
	private String timeRange = "0";
	public static int requestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_advance_layout);
		// The top bar takes the configured navigation color from Constants.config.
		findViewById(R.id.top_layout).setBackgroundColor(Constants.config.navcolor);
		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.search));
	
		today_text = (TextView)findViewById(R.id.today_text);
		today_text.setOnClickListener(this);
		last_week_text = (TextView)findViewById(R.id.last_week_text);
		last_week_text.setOnClickListener(this);
		last_month_text = (TextView)findViewById(R.id.last_month_text);
		last_month_text.setOnClickListener(this);
		custom_text = (TextView)findViewById(R.id.custom_text);
		custom_text.setOnClickListener(this);
		time_all_text = (TextView)findViewById(R.id.time_all_text);
		time_all_text.setOnClickListener(this);
		dateTexts.add(today_text);
		dateTexts.add(last_week_text);
		dateTexts.add(last_month_text);
		dateTexts.add(custom_text);
		dateTexts.add(time_all_text);
		date_layout = findViewById(R.id.date_layout);
		date_layout.setVisibility(View.GONE);
		begein_date_text = findViewById(R.id.begein_date_text);
		begein_date_text.setOnClickListener(this);
		end_date_text = findViewById(R.id.end_date_text);
		end_date_text.setOnClickListener(this);
		show_begein_date_text = (TextView)findViewById(R.id.show_begein_date_text);
		show_begein_date_text.setOnClickListener(this);
		show_end_date_text = (TextView)findViewById(R.id.show_end_date_text);
		show_end_date_text.setOnClickListener(this);
		// Both dates start at today; Calendar.MONTH is zero-based, so it is stored plus one
		// (January, 0, becomes 1) and the arrays always hold a 1-based month.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month= calendar.get(Calendar.MONTH);
		int day= calendar.get(Calendar.DAY_OF_MONTH);
		eventBeginDate[0] = year;
		eventBeginDate[1] = (month+1);
		eventBeginDate[2] = day;
		eventEndDate[0] = year;
		eventEndDate[1] = (month+1);
		eventEndDate[2] = day;
		show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
		show_end_date_text.setText(getDateStringForArr(eventEndDate));
		content_all_text = (TextView)findViewById(R.id.content_all_text);
		content_all_text.setOnClickListener(this);
		sign_in_text = (TextView)findViewById(R.id.sign_in_text);
		sign_in_text.setOnClickListener(this);
		business_sign_text = (TextView)findViewById(R.id.business_sign_text);
		business_sign_text.setOnClickListener(this);
		contentTexts.add(content_all_text);
		contentTexts.add(sign_in_text);
		contentTexts.add(business_sign_text);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		// Default selection; these calls also set timeRange to "0" and signType to empty before
		// the intent extras are read.
		dateTextSelect(dateTexts,R.id.today_text);
		dateTextSelect(contentTexts,R.id.content_all_text);
		Intent intent = getIntent();
		String timeRangeExtra = intent.getStringExtra("timeRange");
		if(timeRangeExtra != null){
			timeRange = timeRangeExtra;
		}
		// Code "0" needs no change because today was already selected above.
		if(!"0".equals(timeRange)){
			if("1".equals(timeRange)){
				dateTextSelect(dateTexts,R.id.last_week_text);
			}else if("2".equals(timeRange)){
				dateTextSelect(dateTexts,R.id.last_month_text);
			}else if("3".equals(timeRange)){
				dateTextSelect(dateTexts,R.id.custom_text);
				String start_time = intent.getStringExtra("listCustomBeginTime");
				String end_time = intent.getStringExtra("listCustomEndTime");
				// For a custom range the begin and end come from the caller's time strings, parsed
				// by CalUtil.getDateArr, and the date row is shown.
				eventBeginDate = CalUtil.getDateArr(start_time);
				eventEndDate = CalUtil.getDateArr(end_time);
				show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
				show_end_date_text.setText(getDateStringForArr(eventEndDate));
				date_layout.setVisibility(View.VISIBLE);
			}else if("4".equals(timeRange)){
				dateTextSelect(dateTexts,R.id.time_all_text);
			}
		}
		// Assigned straight from the extra, replacing the empty value set by the default
		// selection, so it is null when the extra is absent.
		signType = intent.getStringExtra("signType");
		if(!ActivityUtil.isNull(signType)){
			if("1".equals(signType)){
				dateTextSelect(contentTexts,R.id.sign_in_text);
			}else if("2".endsWith(signType)){
				dateTextSelect(contentTexts,R.id.business_sign_text);
			}
		}
	}
	
	/**
	 * 根据3位int数字转换为日期字符串
	 * yyyy-MM-dd
	 * @param date 数组中下标:0表示年，1表示月，2表示日
	 * @return
	 */
	private String getDateStringForArr(int[] date){
		// Zero-pads month and day to two digits; for example {Y, 3, 7} becomes "Y-03-07" and {Y,
		// 11, 25} becomes "Y-11-25". An array shorter than three elements throws inside the try
		// and yields an empty string.
		try{
			String yearStr = date[0]+"";
			String monthStr = "";
			String dayStr = "";
			if(date[1]<10){
				monthStr = "-0"+date[1];
			}else{
				monthStr = "-"+date[1];
			}
			if(date[2]<10){
				dayStr = "-0"+date[2];
			}else{
				dayStr = "-"+date[2];
			}
			return yearStr+monthStr+dayStr;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * 判断输入内容是否满足格式
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isValidity(){
		try{
			// Only the custom range is checked. Both dates are formatted at 00:00:00, parsed and
			// compared, so an equal begin and end passes, and only a begin after the end is
			// rejected with a toast.
			if("3".equals(timeRange)){
				String bTime = CalUtil.getTimeStr(eventBeginDate, new int[]{0,0,0});
				String eTime = CalUtil.getTimeStr(eventEndDate, new int[]{0,0,0});
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar bC = Calendar.getInstance();
				bC.setTime(sd.parse(bTime));
				Calendar eC = Calendar.getInstance();
				eC.setTime(sd.parse(eTime));
				if(bC.compareTo(eC)>0){
					DisplayToast(getResources().getString(R.string.start_time_end_time_error));
					return false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.today_text:
		case R.id.last_month_text:
		case R.id.last_week_text:
		case R.id.custom_text:
		case R.id.time_all_text:
			dateTextSelect(dateTexts,v.getId());
			// The custom date row is shown only while the custom range is selected.
			if(R.id.custom_text == v.getId()){
				date_layout.setVisibility(View.VISIBLE);
			}else{
				date_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.end_date_text:
		case R.id.show_end_date_text:
			selectDate(false);
			break;
		case R.id.begein_date_text:
		case R.id.show_begein_date_text:
			selectDate(true);
			break;
		case R.id.content_all_text:
		case R.id.sign_in_text:
		case R.id.business_sign_text:
			dateTextSelect(contentTexts,v.getId());
			break;
		case R.id.cancle:
		case R.id.top_back:
			finish();
			break;
		case R.id.search:
			if(!isValidity())return;//判断数据的是否满足格式
			Intent intent = new Intent();
			intent.putExtra("timeRange", timeRange);
			// The begin date is sent at 00:00:00 and the end at 23:59:59 so that the whole end day
			// is included; both are sent even when timeRange is not custom.
			intent.putExtra("listCustomBeginTime", CalUtil.getTimeStr(eventBeginDate, new int[]{0,0,0} ));
			intent.putExtra("listCustomEndTime", CalUtil.getTimeStr(eventEndDate, new int[]{23,59,59} ));
			intent.putExtra("signType", signType);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a date picker seeded from the stored begin or end date, converting the 1-based month
	 * back to Calendar's zero-based month; the chosen date is stored 1-based and the matching
	 * label is refreshed.
	 */
	private void selectDate(final boolean isBegin){
		try{
			Calendar calendar = Calendar.getInstance();
			if(isBegin){
				calendar.set(eventBeginDate[0], eventBeginDate[1]-1, eventBeginDate[2]);
			}else{
				calendar.set(eventEndDate[0], eventEndDate[1]-1, eventEndDate[2]);
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int dayOfMonth) {
					if(isBegin){
						eventBeginDate[0] = year;
						eventBeginDate[1] = month+1;
						eventBeginDate[2] = dayOfMonth;
						show_begein_date_text.setText(getDateStringForArr(eventBeginDate));
					}else{
						eventEndDate[0] = year;
						eventEndDate[1] = month+1;
						eventEndDate[2] = dayOfMonth;
						show_end_date_text.setText(getDateStringForArr(eventEndDate));
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 选中日期标签状态
	 * @param viewId
	 */
	private void dateTextSelect(List<TextView> vTextViews,int viewId){
		for(TextView tv : vTextViews){
			if(viewId == tv.getId()){
				tv.setSelected(true);
				tv.setEnabled(false);
			}else{
				tv.setSelected(false);
				tv.setEnabled(true);
			}
		}
		// Ids from both groups share one switch in setSelectValue; because each group has its own
		// ids, a call updates either timeRange or signType, never both.
		setSelectValue(viewId);
	}
	
	/**
	 * 记录选中的数据
	 * @param vi
	 */
	private void setSelectValue(int vi){
		switch (vi) {
		case R.id.today_text:
			timeRange = "0";
			break;
		case R.id.last_week_text:
			timeRange = "1";
			break;
		case R.id.last_month_text:
			timeRange = "2";
			break;
		case R.id.custom_text:
			timeRange = "3";
			break;
		case R.id.time_all_text:
			timeRange = "4";
			break;
		case R.id.sign_in_text:
			signType = "1";
			break;
		case R.id.business_sign_text:
			signType = "2";
			break;
		case R.id.content_all_text:
			signType = "";
			break;
		default:
			break;
		}
	}
}
