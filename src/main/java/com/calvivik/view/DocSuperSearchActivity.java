/*
 * Collects document search criteria (creator, owner, their departments, subject text and a
 * creation-time option) and either opens a result screen with them in a Bundle or returns them to
 * the caller when opened from document selection. Person pickers are started without a result, and
 * the chosen person is read back in onResume from the stored "SelectedOrder" list, steered by
 * selectPersonMode. Department pickers answer through onActivityResult with request codes 100 and
 * 101. Long clicks on a criterion offer to clear it from both the Bundle and its label, and the
 * create-time option comes from a drop-down popup whose row index is sent as "createdate".
 */
package com.calvivik.view;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DocSuperSearchActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	private String moduleid;
	private String scopeid;
	private ImageView select_image;
	private PopupWindow timePop;
	private View create_data_image;
	/**
	 * Year, 1-based month and day of the last picked start date; a year of 0 means none was picked
	 * yet, so the picker opens at today.
	 */
	public int[] eventBeginDate = new int[3];
	public int[] eventEndDate = new int[3];
	private TextView create_start_text;
	private TextView create_end_text;
	private View data_layout;
	private TextView create_data_text;	
	private TextView creator_dept;
	
	private TextView owner_text;
	private View selectButton_layout;
	private TextView owner_dept;
	private String title;
	private boolean isFromSelectDoc;
	
	private EditText theme_edit;
	
	private SelectAdapter dataeAdapter;
	/**
	 * Create-time labels; a row's index becomes the "createdate" value, and the last index (6)
	 * means a specified start/end range.
	 */
	private List<String> createTimes= new ArrayList<String>(1);
	private TextView creator_text;
	/**
	 * Defaults to 0, the first label, so a search sent without opening the popup uses that option.
	 */
	private int selctCreateTimesIndex=0;
	/**
	 * Picker results build up here across searches. Keys leave it through the clear dialog, and the
	 * date range leaves it when a search uses another create-time option.
	 */
	private Bundle searchvValues=new Bundle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.docment_super_search);

		moduleid = this.getIntent().getStringExtra("moduleid");
		scopeid = this.getIntent().getStringExtra("scopeid");
		title = this.getIntent().getStringExtra("title");
		isFromSelectDoc = this.getIntent().getBooleanExtra("isFromSelectDoc",false);
		create_data_image =findViewById(R.id.create_data_image);
		data_layout =findViewById(R.id.data_layout);
		data_layout.setVisibility(View.GONE);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.cance_button).setOnClickListener(this);
		
		
		View creatorLayout=findViewById(R.id.creator_layout);
		creatorLayout.setOnClickListener(this);
		creatorLayout.setOnLongClickListener(this);
		creator_text=(TextView)findViewById(R.id.creator_text);
		View creatorDepart=findViewById(R.id.creator_depart);
		creatorDepart.setOnClickListener(this);
		creatorDepart.setOnLongClickListener(this);
		creator_dept= (TextView)findViewById(R.id.creator_dept);
		
		// Only the label is filled here; no "createrid" goes into searchvValues, which is why the
		// creator long click also checks the label text.
		if(!ActivityUtil.isNull(getIntent().getStringExtra("createId"))&&isFromSelectDoc){
			
			String createId=this.getIntent().getStringExtra("createId");
			creator_text.setText(SQLTransaction.getInstance().queryNameByID(createId));
		}
		
		View ownerLayout=findViewById(R.id.owner_layout);
		ownerLayout.setOnClickListener(this);
		ownerLayout.setOnLongClickListener(this);
		owner_text=(TextView)findViewById(R.id.owner_text);
		View ownerDepart=findViewById(R.id.onwer_depart);
		ownerDepart.setOnClickListener(this);
		ownerDepart.setOnLongClickListener(this);
		owner_dept= (TextView)findViewById(R.id.owner_dept);	
		create_start_text=(TextView)findViewById(R.id.create_start_text);
		create_start_text.setOnClickListener(this);
		
		create_end_text=(TextView)findViewById(R.id.create_end_text);
		create_end_text.setOnClickListener(this);
		theme_edit=(EditText)findViewById(R.id.theme_edit);
		
		create_data_text=(TextView)findViewById(R.id.create_data_text);
		selectButton_layout=findViewById(R.id.selectButton_layout);
		selectButton_layout.setOnClickListener(this);
		select_image=(ImageView)findViewById(R.id.select_image);	
		
		// Order matters: the list index is what gets sent, and the search code and adapter both
		// treat index 6, the last entry, as the date-range option.
		createTimes.add(getResources().getString(R.string.all));
		createTimes.add(getResources().getString(R.string.today));
		createTimes.add(getResources().getString(R.string.this_week));
		createTimes.add(getResources().getString(R.string.this_month));
		createTimes.add(getResources().getString(R.string.this_season));
		createTimes.add(getResources().getString(R.string.this_year));
		createTimes.add(getResources().getString(R.string.the_specified_date));
	}
	/**
	 * 0 when idle, 1 while picking a creator, 2 while picking an owner; set before the picker
	 * starts, read in onResume and reset to 0.
	 */
	private int selectPersonMode=0;
	@Override
	public void onResume(){
		// Runs on return from the person picker; only the first entry of the stored selection is
		// used, and an empty list leaves the label and value unchanged.
		if(selectPersonMode!=0){
			
			ArrayList<Map<String, String>> SelectedOrder = SQLTransaction.getInstance().selectedList("SelectedOrder");
			switch (selectPersonMode) {
			
			case 1:
				if(SelectedOrder.size()>0){
					
				creator_text.setText(SelectedOrder.get(0).get("Name"));
				searchvValues.putString("createrid",SelectedOrder.get(0).get("ID"));
				}
				break;
			case 2:
				if(SelectedOrder.size()>0){
					
				owner_text.setText(SelectedOrder.get(0).get("Name"));
				searchvValues.putString("ownerid",SelectedOrder.get(0).get("ID"));
				}
				break;	
		
			}
			selectPersonMode=0;
		}
		super.onResume();
	}
	/**
	 * 展示创建时间选择列表，已存在时切换显示/隐藏
	 */
	private PopupWindow showCreateSelectDate(PopupWindow timePop,List list,
			TextView textView,View timesLayout,final ImageView select){
		// The first call builds and shows the popup and returns it so the caller can keep it in
		// timePop; later calls with that popup only toggle it. The adapter is bound to textView,
		// so a picked row's label lands there.
		if(timePop==null){
			select.setImageResource(R.drawable.document_more_up);
			dataeAdapter = new SelectAdapter(list,textView);
			LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.pop, null);
			ListView listView = (ListView) layout.findViewById(R.id.poplist);
			listView.setAdapter(dataeAdapter);
			DisplayMetrics dm= ActivityUtil.getDisplayMetrics(this);
			PopupWindow popuWindow = new PopupWindow(layout,dm.widthPixels,
					LayoutParams.WRAP_CONTENT);
			popuWindow.setFocusable(true);
			popuWindow.setTouchable(true);
			popuWindow.setOutsideTouchable(true);
			listView.requestFocus();
			
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow.showAsDropDown(timesLayout, 0, this.getResources()
						.getDimensionPixelSize(R.dimen.work_center_line_height));
			// Restores the down arrow however the popup closes, whether by outside touch, toggle
			// or row pick.
			popuWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					select.setImageResource(R.drawable.document_more_down);
				}
			});
			return popuWindow;
		}else{
			if(timePop.isShowing()){
				timePop.dismiss();
			}else if(!timePop.isShowing()){				
				select.setImageResource(R.drawable.document_more_up);
				timePop.showAsDropDown(timesLayout, 0, this.getResources()
							.getDimensionPixelSize(R.dimen.work_center_line_height));
			}
		}
		return timePop;
	}
	/**
	 * 时间选择
	 */
	private void selectDate(final TextView date_text,final boolean isBegin){
		try {
			// Opens on the date previously chosen for this end; stored months are 1-based and
			// Calendar's are 0-based, so a stored 3 is set as 2.
			Calendar cal = Calendar.getInstance();
			if (isBegin) {
				if (eventBeginDate[0] != 0) {
					cal.set(eventBeginDate[0], eventBeginDate[1] - 1, eventBeginDate[2]);
				}
			} else {
				if (eventEndDate[0] != 0) {
					cal.set(eventEndDate[0], eventEndDate[1] - 1, eventEndDate[2]);
				}
			}
			
			new DatePickerDialog(DocSuperSearchActivity.this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						Calendar cals = Calendar.getInstance();
						cals.set(Calendar.YEAR, year);
						cals.set(Calendar.MONTH, month);
						cals.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Picker month is 0-based, so month 0 is stored and shown as 1; the label
						// has no zero padding, for example day 7 of month 0 reads "year-1-7". The
						// search sends this label text, not the arrays.
						if (isBegin) {
							eventBeginDate[0] = year;
							eventBeginDate[1] = month + 1;
							eventBeginDate[2] = dayOfMonth;
						} else {
							eventEndDate[0] = year;
							eventEndDate[1] = month + 1;
							eventEndDate[2] = dayOfMonth;
						}
						date_text.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
					}}, 
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH)).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled department picker leaves the earlier selection untouched; the name goes to
		// the label and the ID into the search Bundle.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 100:
				
				creator_dept.setText(data.getStringExtra("Name"));
				searchvValues.putString("createrdept",data.getStringExtra("ID"));
				break;
			
			case 101:
				
				owner_dept.setText(data.getStringExtra("Name"));
				searchvValues.putString("ownerdept",data.getStringExtra("ID"));
			break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.cance_button:{
			// Both leaving paths write operationStatus "2" to the shared preferences before
			// finishing.
			EMobileApplication.mPref.edit().putString("operationStatus","2").commit();
			finish();
			break;
		}
		case R.id.search_button:{
			EMobileApplication.mPref.edit().putString("operationStatus","2").commit();
			
			// These keys are overwritten on every search, while picker keys persist until cleared;
			// the create-time option is sent as its index in string form.
			searchvValues.putString("module",moduleid);
			searchvValues.putString("scope",scopeid);
			searchvValues.putString("sessionkey",Constants.sessionKey);
			String theme=theme_edit.getText().toString().trim();
			searchvValues.putString("docsubject",theme);
			searchvValues.putString("createdate",selctCreateTimesIndex+"");
			// Only option 6 sends the range, taken from the label text, which is empty if never
			// picked; any other option removes the keys so an earlier range is not resent.
			if(selctCreateTimesIndex==6){
				String start=create_start_text.getText().toString().trim();
				searchvValues.putString("startdate",start);
				String end=create_end_text.getText().toString().trim();
				searchvValues.putString("enddate",end);
			}else{
				searchvValues.remove("startdate");
				searchvValues.remove("enddate");
			}
			Intent intent=new Intent(DocSuperSearchActivity.this,DocForSuperSearchActivity.class);
			intent.putExtra("values", searchvValues);
			intent.putExtra("title", title);
			// When opened from document selection, the Bundle is handed back with result code 101
			// instead of opening the result screen.
			if(isFromSelectDoc){
				setResult(101,intent);
				finish();
			}else
				startActivity(intent);
			break;
		}
		case R.id.creator_layout:
			// The mode is set before the picker starts so onResume knows which field to fill; a
			// nonzero mode blocks a second picker.
			if(selectPersonMode==0){
				selectPersonMode=1;
				selectPerson();
			}
			break;
		case R.id.owner_layout:
			if(selectPersonMode==0){
				selectPersonMode=2;
				selectPerson();
			}
			break;
		case R.id.creator_depart:
		{
			
			// Request code 100 marks the creator department and 101 the owner department, matching
			// onActivityResult.
			Intent intent =new Intent(this,OrganizationForDeptActivity.class);
			startActivityForResult(intent,100);
			break;
		}
		case R.id.onwer_depart:
		{
			Intent intent =new Intent(this,OrganizationForDeptActivity.class);
			startActivityForResult(intent,101);
			break;
		}
		case R.id.create_start_text:{
			selectDate(create_start_text,true);
			break;
		}
		case R.id.create_end_text:{
			selectDate(create_end_text,false);
			break;
		}
		case R.id.selectButton_layout:{
			// The returned popup is stored so the next tap toggles it instead of building another.
			timePop=showCreateSelectDate(timePop, createTimes, create_data_text, create_data_image,select_image);
			break;
		}
		default:
			break;
		}

	}
	/**
	 * Asks for one person in ordered mode; nothing comes back through the intent, and the
	 * selection is read in onResume.
	 */
	private void selectPerson(){
	  Intent intent = new Intent(this,ChatSelectPeopleActivity.class);
	  intent.putExtra("shouldOrder",true);
	  intent.putExtra("isSingleSelecte",true);
	  startActivity(intent);
	  overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

	}
	/**
	 * Rows come from the list passed in, which for the create-time popup is createTimes itself,
	 * and a tapped row's text is written to showText.
	 */
	class SelectAdapter extends BaseAdapter{

		private List<String> lists=new ArrayList<String>(1);

		private TextView showText;
		public   SelectAdapter(List<String> list,TextView showText){
			lists=list;
			this.showText=showText;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {

			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent) {

			Holder holder;
			if(convertView==null){
				convertView = View.inflate(DocSuperSearchActivity.this, R.layout.doc_select, null);
				holder = new Holder();
				holder.textView = (TextView)convertView.findViewById(R.id.text);

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}		
			holder.textView.setText(lists.get(position));
			// A fresh listener is set on each bind so the captured position matches the row being
			// shown, even for recycled views.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Matching createTimes' size identifies the create-time list; only then is the
					// popup closed and the index kept. The last row shows the date-range layout,
					// and any other row hides it.
					if(lists.size()==createTimes.size()){

						
						timePop.dismiss();
						selctCreateTimesIndex=position;
						//最后一项为指定日期，显示起止日期选择
						if(position==lists.size()-1){
							data_layout.setVisibility(View.VISIBLE);
						}else{
							data_layout.setVisibility(View.GONE);
						}
					}				
					showText.setText(lists.get(position));
				}
			});			
			
			return convertView;
		}
		class Holder{

			TextView textView;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The four criteria views consume the long click even when there is nothing to clear;
		// other views return false.
		switch (v.getId()) {
		case R.id.creator_depart:
			if(searchvValues.getString("createrdept")!=null){
				clearSelectedDialog(2);
			}
			break;
		case R.id.creator_layout:
			// The label check covers a creator name preset in onCreate without an ID in
			// searchvValues.
			if(searchvValues.getString("createrid")!=null||StringUtil.isNotEmpty(creator_text.getText().toString().trim())){
				clearSelectedDialog(0);
			}
			break;
		case R.id.onwer_depart:
			if(searchvValues.getString("ownerdept")!=null){
				clearSelectedDialog(3);
			}
			break;
		case R.id.owner_layout:
			if(searchvValues.getString("ownerid")!=null){
				clearSelectedDialog(1);
			}
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * type 0 is creator, 1 owner, 2 creator department, 3 owner department; confirming removes
	 * that key and blanks its label, while cancel changes nothing.
	 */
	private void clearSelectedDialog(final int type){
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMsg(getString(R.string.doc_super_clear_data));
		dialog.setPositiveButton(getString(R.string.sure), new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 0:
					searchvValues.remove("createrid");
					creator_text.setText(null);
					break;
				case 1:
					searchvValues.remove("ownerid");
					owner_text.setText(null);
					break;
				case 2:
					searchvValues.remove("createrdept");
					creator_dept.setText(null);
					break;
				case 3:
					searchvValues.remove("ownerdept");
					owner_dept.setText(null);
					break;
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		dialog.show();
	}
}
