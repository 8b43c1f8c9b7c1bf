/*
 * Shows a pick list of CaItem rows for one of four settings chosen by the "type" extra (urgency
 * level, reminder method, calendar type or phone calendar account) and returns the choice to the
 * caller. onCreate fills list from fixed strings, a database query or an async account lookup.
 * SelectAdapter draws the rows and flips their checked flags on taps, either as single choice or,
 * when isMulMode is set, as multiple choice with a select-all toggle. list and checked_item are
 * shared by onCreate, the adapter and quit(). Confirming calls quit(), which returns the result
 * under a code equal to the type; both back paths return -1.
 */
package com.calvivik.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.widget.RecleImageView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class NewAddCalSelectActivity extends  BaseActivity { 
		
	/**
	 * The four type constants match the "type" extra read in onCreate and are also the result
	 * codes that quit() passes to setResult.
	 */
	private final int IMPORTANT = 0;
	
	private final int TIP_TYPE = 1;
	
	private final int TYPE = 2;
	
	private final int CAL_ACCOUNT = 3;
	
	private View menu;
	private View top_back;
	
	private TextView title;
	private TextView all_type_text;
	
	private View sure;
	private View all_type_layout;
	private ListView listView;
	private ArrayList<CaItem> list = new ArrayList<CaItem>(1);
	private SelectAdapter adapter;
	/**
	 * Row index from the "selected" extra; onCreate checks that row for the urgency and reminder
	 * lists.
	 */
	private int selected = 0 ;
	
	private boolean isAdd;
	
	private CaItem checked_item;
	
	private int type;
	private boolean isMulMode;
	private int shouldAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_add_cal_select); 
		findViewById(R.id.head_layout).setBackgroundResource(R.drawable.new_cal_bg);
		setStatusBarBackGround(R.drawable.new_cal_bg);
		all_type_layout = findViewById(R.id.all_type_layout);
		all_type_text = (TextView) findViewById(R.id.all_type_text);
		all_type_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps on the select-all text check every row, unless all rows are already
				// checked, in which case it unchecks them all; an empty list counts as all
				// checked, so only the icon is cleared.
				boolean is_all_checked = true;
				try{
					for(int i =0;i < list.size();i++){
						if(!list.get(i).isChecked()){
							is_all_checked = false;
							break;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				if(is_all_checked){
					try{
						for(int i =0;i < list.size();i++){
							list.get(i).setChecked(false);
							adapter.notifyDataSetChanged();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					showAllSelect(false);
				}else{
					try{
						for(int i =0;i < list.size();i++){
							list.get(i).setChecked(true);
							adapter.notifyDataSetChanged();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					showAllSelect(true);
				}
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		menu = findViewById(R.id.menu);
		menu.setVisibility(View.INVISIBLE);
		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 is the same number as Activity.RESULT_OK, and it marks a back exit as
				// distinct from quit(), whose codes are 0 to 3.
				setResult(-1);
				NewAddCalSelectActivity.this.finish();
			}
		});
		sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		
		listView = (ListView) findViewById(R.id.list_view);
		
		final Intent intent = getIntent();
		isMulMode = intent.getBooleanExtra("isMulMode", false);
		if(intent.getBooleanExtra("showAllType", false)){
			all_type_layout.setVisibility(View.VISIBLE);
		}
		type = intent.getIntExtra("type", -1);
		isAdd = intent.getBooleanExtra("isAdd", false);
		selected = intent.getIntExtra("selected", 0);
		if(type == IMPORTANT){
			title.setText(getResources().getString(R.string.urgentlevel));
			
			list.add(new CaItem(getResources().getString(R.string.general),"1",false ,Color.parseColor("#46aaff")));
			list.add(new CaItem(getResources().getString(R.string.important),"2",false ,Color.parseColor("#fbd63d")));
			list.add(new CaItem(getResources().getString(R.string.emergency),"3",false ,Color.parseColor("#fc6a41")));
			// The rows hold values "1" to "3", so a "selected" value of 0 to 2 maps to general,
			// important and emergency.
			list.get(selected).setChecked(true);
		}else if(type == TIP_TYPE){
			title.setText(getResources().getString(R.string.tip_type));

			//不提醒
			list.add(new CaItem(getResources().getString(R.string.not_remind),"1",false));
			//短信
			list.add(new CaItem(getResources().getString(R.string.message),"2",false));
			//邮件
			list.add(new CaItem(getResources().getString(R.string.email),"3",false));
			
			// The fourth row, value "4", exists only when a local calendar is present, so a
			// "selected" value of 3 has a row to check only in that case.
			if(CalUtil.hasLocalCal(NewAddCalSelectActivity.this)){
				//本地日历
				list.add(new CaItem(getResources().getString(R.string.local_agenda),"4",false));
			}
			//选中元素
			list.get(selected).setChecked(true);
		}else  if(type == TYPE){
			title.setText(getResources().getString(R.string.type));
			if(isMulMode){
				// In multi mode, an empty or absent "selects" list checks every type row;
				// otherwise a row is checked only if its value is in selects. For example, with
				// rows 0, 7 and 8 and selects ["7"], only row 7 is checked and the all-selected
				// icon stays hidden.
				ArrayList<String> selects = intent.getStringArrayListExtra("selects") == null ? new ArrayList<String>() : intent.getStringArrayListExtra("selects");
				list = EM_DBHelper.getEMDBHelper().queryCalType("","id=0 or id>=7");
				boolean isChecked = true;
				for(int i = 0 ;i < list.size();i++){
					if(selects.isEmpty()){
						list.get(i).setChecked(true);
						continue;
					}
					if(selects.contains(list.get(i).getValue()))
						list.get(i).setChecked(true);
					else{
						list.get(i).setChecked(false);
						isChecked = false;
					}
				}
				showAllSelect(isChecked);
			}else{
				// The query is given type_id and returns rows that already carry their checked
				// flags, so the loop only records the index of the last checked row.
				String type_id = intent.getStringExtra("type_id");
				list = EM_DBHelper.getEMDBHelper().queryCalType(type_id,"id=0 or id>=7");
				for(int i = 0 ;i < list.size();i++){
					if(list.get(i).isChecked())
						selected = i;
				}
			}
		}else  if(type == CAL_ACCOUNT){
			title.setText(R.string.Calendar);
			final String type_id = intent.getStringExtra("type_id");
			// The Callable loads the phone accounts for type_id, and the success callback replaces
			// list and binds a new adapter to it. The adapter set below shows the list as it is at
			// that point, which has no rows for this type.
			EMobileTask.doAsync(this, null, null, new Callable<ArrayList<CaItem>>() {

				@Override
				public ArrayList<CaItem> call() throws Exception {
					return CalUtil.getPhoneAccounts(NewAddCalSelectActivity.this, type_id);
				}
			}, new Callback<ArrayList<CaItem>>() {

				@Override
				public void onCallback(ArrayList<CaItem> result) {
					list = result;
					adapter = new SelectAdapter();
					listView.setAdapter(adapter);
				}
			}, new Callback<Exception>() {

				@Override
				public void onCallback(Exception e) {
					
				}
			});
		}
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * setCompoundDrawables draws a drawable inside its own bounds, so the bounds are set to the
	 * drawable's minimum size before the check mark is placed to the right of the select-all text.
	 */
	private void showAllSelect(boolean isShow){
		try{
			if(isShow){
				Drawable drawable = getResources().getDrawable(R.drawable.cal_checked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				all_type_text.setCompoundDrawables(null, null, drawable, null);
			}else{
				all_type_text.setCompoundDrawables(null, null, null, null);
			}
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(-1);
		NewAddCalSelectActivity.this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	private void quit(){
		Intent intent = new Intent();
		// In multi mode checked_item is the last checked row that getView drew. In single mode
		// only one row is checked, and it is found by a scan of the list.
		if(!isMulMode && list != null){
			for(int i = 0 ;i < list.size();i++){
				if(list.get(i).isChecked())
					checked_item = list.get(i);
			}
		}
		// In single mode nothing is found if no row is checked, and the extra then holds whatever
		// checked_item held before.
		intent.putExtra("CaItem", checked_item);
		switch (type) {
		case IMPORTANT:
			setResult(0, intent);
			break;
			
		case TIP_TYPE:
			setResult(1, intent);
			break;
			
		case TYPE:
			setResult(2, intent);
			break;
			
		case CAL_ACCOUNT:
			setResult(3, intent);
			break;
		default:
			break;
		}
		// In multi mode, the names and values of the checked rows go into parallel lists. If no
		// row is checked, a toast is shown and the screen stays open, even though the result code
		// was already set above.
		if(isMulMode){
			boolean isSelectAll = false;
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			for(int i = 0 ;i < list.size();i++){
				if(list.get(i).isChecked()){
					names.add(list.get(i).getName());
					values.add(list.get(i).getValue());
				}
			}
			// isSelectAll is true only when every row is checked.
			if(values.size() == list.size())
				isSelectAll = true;
			if(values.isEmpty()){
				ActivityUtil.DisplayToast(this, getResources().getString(R.string.please_select_least_one));
				return;
			}
			intent.putExtra("isSelectAll", isSelectAll);
			intent.putStringArrayListExtra("calTypeName", names);
			intent.putStringArrayListExtra("calTypeId", values);
		}

		// The list is emptied and dropped only after the extras are built; getCount and getItem
		// treat a null list as empty.
		if (list != null) {
			list.clear();
			list = null;
		}
		finish();
	}
	
	/**
	 * Views are reused through a Holder kept in each row view's tag, so every field a row sets
	 * must be set again on each call, both the visible and hidden states.
	 */
	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int curr_item, View convertView, ViewGroup parent) {
			Holder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new Holder();
				view = View.inflate(NewAddCalSelectActivity.this,
						R.layout.add_cal_item, null);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.checkImage = (ImageView) view.findViewById(R.id.check);
				holder.line_bottom = view.findViewById(R.id.line_bottom);
				holder.important_image = (RecleImageView) view.findViewById(R.id.important_image);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			final CaItem item = list.get(curr_item);
			// The bottom divider is shown only under the last row.
			if(curr_item == list.size() - 1){
				holder.line_bottom.setVisibility(View.VISIBLE);
			}else{
				holder.line_bottom.setVisibility(View.INVISIBLE);
			}
			// Rows whose leftColor is 0 hide the colour mark; the urgency rows pass explicit
			// colours.
			if (item.leftColor == 0) {
				holder.important_image.setVisibility(View.GONE);
			}else{
				holder.important_image.setVisibility(View.VISIBLE);
			}
			holder.important_image.setPaintColor(item.leftColor);
			holder.content.setText(item.getName());
			
			if (item.isChecked()) {
				// Each call that draws a checked row overwrites checked_item, so it ends up
				// holding the last checked row that was drawn.
				checked_item = item;
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkImage.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Multi mode flips only the tapped row, then works out whether every row is
					// now checked so the select-all icon can follow. For example, if three rows
					// are all checked and row 1 is tapped, row 1 is unchecked, the flag becomes
					// false and the icon is removed.
					if(isMulMode){
						boolean isChecked = true;
						for (int i = 0; i < list.size(); i++) {
							CaItem caItem = list.get(i);
							if(i == curr_item)
								caItem.setChecked(!caItem.isChecked());
							if(isChecked && !caItem.isChecked())
								isChecked  = false;	
							SelectAdapter.this.notifyDataSetChanged();
						}
						showAllSelect(isChecked);
					}else{
						// Single mode acts like a radio group: the tapped row is checked and every
						// other row is unchecked, even if the tapped row was already checked.
						for (int i = 0; i < list.size(); i++) {
							CaItem caItem = list.get(i);
							if(i == curr_item){
								caItem.setChecked(true);
							}else{
								caItem.setChecked(false);
							}
							SelectAdapter.this.notifyDataSetChanged();
						}
					}
					
					
				}
			});
			return view;
		}

		/**
		 * Caches the child views of one inflated add_cal_item row so that getView does not have to
		 * look them up again.
		 */
		class Holder {
			TextView content;
			ImageView checkImage;
			RecleImageView important_image;
			View line_bottom;
		}
	}
	

}
