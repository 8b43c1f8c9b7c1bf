/*
 * Shows and edits the automatic calendar sync settings for two directions: into the phone's own
 * calendar and into the mobile app. Each direction has an on/off switch stored in shared
 * preferences under a per-server, per-user key, and a settings object read from and written back
 * to a cache file. onCreate loads both and fills the rows, and an async task looks up calendar
 * account names. Each row opens NewAddCalSelectActivity with its own request code, and
 * onActivityResult saves the pick and updates that row's text. The two switches are kept mutually
 * exclusive: turning one on switches the other off.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.obrovio.common.bean.SysSetData;
import com.talrivex.env.DomainConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 *
 * @Description:日历同步设置
 */
public class NewWorkCenterCalSynActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener{
	//到本地日历
	private ImageView toggle_to_local; 
	//到e-mobile
	private ImageView toggle_to_emobile; 
	
	private TextView title; 			
	private View top_back; 
	// 记录启用到手机日历标志的cacheName
	private String toPhoneCacheName = "isToPhone_set";
	//记录启用到MOBILE日历标志的cacheName
	private String toEmobileCacheName = "isToMobile_set";

	/**
	 * Both settings objects are loaded in onCreate and are never null after it; each selection
	 * result rewrites the whole object to its cache file.
	 */
	public SysSetData toPhoneData;//同步到本地
	public SysSetData toEmoibleData;//同步到mobile
	
	private View to_phone_type_layout;//选择本地同步类型选择
	private View to_phone_cal_account;//选择同步至本地的日历账号
	private View sys_to_emobile;//选择同步到mobile的帐号
	private View sys_to_emobile_type_layout;//选择同步到mobile的类型
	
	private TextView to_phone_type_text;
	private TextView to_phone_cal_account_text;
	private TextView to_emobile_account_text;
	private TextView to_emobile_type_text;
	
	/**
	 * These in-memory copies of the two preference flags drive the toggle images; onCreate,
	 * onClick and the preferences keep them equal.
	 */
	private boolean isToPhoneChecked;
	private boolean isToEmobileChecked;
	/**
	 * Set by the async callable and read by its success callback, so they are filled before the
	 * views use them.
	 */
	private String toPhoneCalName;
	private String toEmobileCalName;
	
	/**
	 * Base URL plus the stored user name, used as a prefix on every preference key. Switching
	 * server or user gives a separate set of switches, each defaulting to off.
	 */
	private String servierUser;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.new_cal_syn_layout_setting);
		findViewById(R.id.head).setBackgroundColor(
				Constants.config.navcolor);
		top_back = (View)findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.cal_auto_setting);
		
		toggle_to_local = (ImageView)findViewById(R.id.toggle_to_local);
		toggle_to_local.setOnClickListener(this);
		servierUser = DomainConfig.getBaseUrl() + EMobileApplication.mPref.getString("username", "");
		//从SP取出同步到本地的标志
		isToPhoneChecked = EMobileApplication.mPref.getBoolean(servierUser + "calAutoToPhone", false);
		setImageViewChecked(isToPhoneChecked, toggle_to_local);
		toggle_to_emobile = (ImageView)findViewById(R.id.toggle_to_emobile);
		toggle_to_emobile.setOnClickListener(this);
		//从SP取出同步到emobile的标志
	    isToEmobileChecked =EMobileApplication.mPref.getBoolean(servierUser + "calAutoToEmobile", false);
		setImageViewChecked(isToEmobileChecked, toggle_to_emobile);
		
		//读出同步到mobile的属性配置
		try {
			// A null result or any exception falls back to an empty SysSetData, so a missing or
			// unreadable cache file just means default settings.
			toEmoibleData = (SysSetData) ObjectToFile.readObject(toEmobileCacheName);
			if(toEmoibleData == null) {
				toEmoibleData = new SysSetData();
			}
		} catch (Exception e) {
			toEmoibleData = new SysSetData();
		}
		
		//读出同步到本地的属性配置
		try {
			toPhoneData = (SysSetData) ObjectToFile.readObject(toPhoneCacheName);
			if(toPhoneData == null) {
				toPhoneData = new SysSetData();
			}
		} catch (Exception e) {
			toPhoneData = new SysSetData() ;
		}
		
		//同步至本地日历的类型选择
		to_phone_type_layout = (View)findViewById(R.id.to_phone_type_layout);
		to_phone_type_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewWorkCenterCalSynActivity.this, NewAddCalSelectActivity.class);
				ArrayList<String> typeList =new ArrayList<>();
					// The ids already stored are passed as "selects" so the picker can pre-mark
					// them; an empty list means no pre-selection.
					if(toPhoneData.calTypeList!=null&&!toPhoneData.calTypeList.isEmpty()) {
					for(CalType type:toPhoneData.calTypeList) {
						typeList.add(type.id);
					}
				}
				// Type 2 with multi-select and an all-types option; the result comes back to
				// onActivityResult under request code 100.
				intent.putExtra("type", 2);
				intent.putExtra("showAllType", true);
				intent.putExtra("isMulMode", true);
				intent.putExtra("selects", typeList);
				startActivityForResult(intent, 100);
			}
		});
		
		to_phone_type_text = (TextView)findViewById(R.id.to_phone_type_text);
		// Stored type names are joined with commas, e.g. "A" and "B" give "A,B". An empty or null
		// list is shown as all types, matching how a select-all result is saved.
		if(toPhoneData.calTypeList!=null&&!toPhoneData.calTypeList.isEmpty()) {
			
			String tempTypes = "";
			for(int i=0;i<toPhoneData.calTypeList.size();i++) {
				CalType type = toPhoneData.calTypeList.get(i);
				if(i ==0)
				tempTypes +=type.name;
				else {
					tempTypes +=","+type.name;
				}
			}
			to_phone_type_text.setText(tempTypes);
		}else {
			to_phone_type_text.setText(R.string.all_type);
		}

		//同步至本地日历账号选择
		to_phone_cal_account = (View)findViewById(R.id.to_phone_cal_account);
		to_phone_cal_account.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewWorkCenterCalSynActivity.this, NewAddCalSelectActivity.class);
				intent.putExtra("type", 3);
				// Type 3 is the account picker, seeded with the current account id; this row
				// answers with request code 101, the mobile row with 102.
				intent.putExtra("type_id", toPhoneData.loCalId);
				startActivityForResult(intent, 101);
			}
		});
		to_phone_cal_account_text = (TextView)findViewById(R.id.to_phone_cal_account_text);

		//同步至MOBILE的帐号
		sys_to_emobile = (View)findViewById(R.id.sys_to_emobile);
		sys_to_emobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewWorkCenterCalSynActivity.this, NewAddCalSelectActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("type_id", toEmoibleData.loCalId);
				startActivityForResult(intent, 102);
				
			}
		});
		to_emobile_account_text = (TextView)findViewById(R.id.to_emobile_account_text);
		
		
		// The background call fills loCalId on both settings objects in memory with the first
		// calendar account only where no account id (or 0, no calendar) is set yet. Nothing is written to file
		// here.
		EMobileTask.doAsync(NewWorkCenterCalSynActivity.this,null,null,new Callable<String>(){

			@Override
			public String call() throws Exception {
				// The account id becomes a string so it can be compared with and stored in
				// loCalId.
				String accountId = ""+CalUtil.getFirstCalAccounts(NewWorkCenterCalSynActivity.this);
				if(toPhoneData.loCalId == null || toPhoneData.loCalId.isEmpty() || "0".equals(toPhoneData.loCalId))
				toPhoneData.loCalId = accountId;
				if(toEmoibleData.loCalId == null || toEmoibleData.loCalId.isEmpty() || "0".equals(toEmoibleData.loCalId))
				toEmoibleData.loCalId = accountId;
				// Names are looked up after the defaults are applied, so a row with no saved
				// account shows the first account's name.
				toPhoneCalName = CalUtil.getPoneAccountNameFromId(NewWorkCenterCalSynActivity.this, toPhoneData.loCalId);
				toEmobileCalName = CalUtil.getPoneAccountNameFromId(NewWorkCenterCalSynActivity.this, toEmoibleData.loCalId);
				return "";
			}
		
		},new Callback<String>(){

			@Override
			public void onCallback(String obj) {
				// Puts the names found by the callable into the two account rows.
				to_phone_cal_account_text.setText(toPhoneCalName);
				to_emobile_account_text.setText(toEmobileCalName);
				
			}
		}, new Callback<Exception>() {

					// Errors are ignored here; the account rows then keep whatever text they
					// already had.
					@Override
					public void onCallback(Exception obj) {
						
					}
				});
		
		sys_to_emobile_type_layout = (View)findViewById(R.id.sys_to_emobile_type_layout);
		sys_to_emobile_type_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewWorkCenterCalSynActivity.this, NewAddCalSelectActivity.class);

				if(toEmoibleData.calTypeList != null && !toEmoibleData.calTypeList.isEmpty())
				{
					// Only the first stored type is passed, since this row keeps a single type, as
					// the 103 result handling shows.
					intent.putExtra("type_id", toEmoibleData.calTypeList.get(0).getId());
				}
				intent.putExtra("type", 2);
				
				startActivityForResult(intent, 103);			
			}
		});
		
		to_emobile_type_text = (TextView)findViewById(R.id.to_emobile_type_text);
		
		if(toEmoibleData.calTypeList!=null && !toEmoibleData.calTypeList.isEmpty()) {
			String tempTypes = "";
			for(int i=0;i<toEmoibleData.calTypeList.size();i++) {
				CalType type = toEmoibleData.calTypeList.get(i);
				if(i ==0)
				tempTypes +=type.name;
				else {
					tempTypes +=","+type.name;
				}
			}
			to_emobile_type_text.setText(tempTypes);
		}else {
			//用户未选类型时，默认取第一个类型
			CalType type = EM_DBHelper.getEMDBHelper().queryFirstType();
			// The default type is set only in memory; it reaches the cache file only when a later
			// mobile selection writes toEmoibleData.
			ArrayList<CalType> types = new ArrayList<CalType>();
			types.add(type);
			toEmoibleData.calTypeList = types;
			if(type!=null)
			to_emobile_type_text.setText(type.getName());
			else {
				to_emobile_type_text.setText("");
			}
		}
		
		// Enforces the mutual exclusion on load: if both flags were saved as true, the mobile flag
		// is switched off, saved, and its image updated, while the phone flag stays on.
		if( isToEmobileChecked && isToPhoneChecked) {
			isToEmobileChecked = !isToEmobileChecked;
			EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", isToEmobileChecked).commit();
			setImageViewChecked(isToEmobileChecked, toggle_to_emobile);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked together with the result code its picker returns: 2 for
		// type pickers, 3 for account pickers. Any other pair, or null data, falls through to
		// super.
		if(requestCode==100&&resultCode==2&&data!=null) {
			//同步至本地的日历类型
			boolean isSelectAll =data.getBooleanExtra("isSelectAll", false);
			ArrayList<CalType> list = new ArrayList<>();
			// With select-all, the list stays empty and is saved empty, which onCreate later shows
			// as all types.
			if(isSelectAll) {
				to_phone_type_text.setText(R.string.all_type);
			}else {
				ArrayList<String>  calTypeNameList = data.getStringArrayListExtra("calTypeName");
				ArrayList<String>  calTypeIdList = data.getStringArrayListExtra("calTypeId");
				String tempTypes = "";
				
				// Ids and names are paired by index, so item i of both lists builds one CalType.
				for(int i=0;i<calTypeIdList.size();i++) {
					CalType type = new CalType();
					type.id = calTypeIdList.get(i);
					type.name = calTypeNameList.get(i);
					list.add(type);
					if(i ==0)
						tempTypes+=type.name;
					else {
						tempTypes+=","+type.name;
					}
				}
				
				to_phone_type_text.setText(tempTypes);
			}
			// The new list replaces the old one entirely and is written to file at once.
			toPhoneData.calTypeList =list;
			ObjectToFile.writeObject(toPhoneData, toPhoneCacheName);
			
			
		}else if(requestCode==101&&resultCode==3&&data!=null) {
			//同步至本地日历账号
			Serializable serializable = data.getSerializableExtra("CaItem");
			if(serializable!=null&&serializable instanceof CaItem) {
				CaItem caAccount = (CaItem)serializable;
				// The CaItem value becomes the account id, and its name is shown in the row.
				toPhoneData.loCalId = caAccount.getValue();
				ObjectToFile.writeObject(toPhoneData, toPhoneCacheName);
				to_phone_cal_account_text.setText(caAccount.getName());
			}
		}else if(requestCode==102&&resultCode==3&&data!=null) {
			//同步至MOBILE的帐号
			Serializable serializable = data.getSerializableExtra("CaItem");
			if(serializable!=null&&serializable instanceof CaItem) {
				CaItem caAccount = (CaItem)serializable;
				toEmoibleData.loCalId = caAccount.getValue();
				ObjectToFile.writeObject(toEmoibleData, toEmobileCacheName);
				to_emobile_account_text.setText(caAccount.getName());
			}
			
		}else if(requestCode==103&&resultCode==2&&data!=null) {
			//同步到emobile类型
			ArrayList<CalType> list =new ArrayList<CalType>();
			// If no CaItem comes back, an empty list is saved. On the next onCreate the first type
			// from the database is then used again.
			CaItem caAccount = (CaItem) data.getSerializableExtra("CaItem");
			if(caAccount != null)
			{
				CalType type = new CalType();
				type.name = caAccount.getName();
				type.id =caAccount.getValue();
				list.add(type);
				to_emobile_type_text.setText(type.name);
			}
			
			toEmoibleData.calTypeList = list;
			ObjectToFile.writeObject(toEmoibleData, toEmobileCacheName);
		}
		// Called after this activity's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Changes only the drawable; the caller updates the flag and the preference.
	 */
	private void setImageViewChecked(boolean isChecked, ImageView imageView) {
		if (isChecked) {
			imageView.setImageResource(R.drawable.toggle_open);
		} else {
			imageView.setImageResource(R.drawable.toggle_close);
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the checked state to the preference key that matches the button's view id. It
		// does not change the in-memory flags or apply the mutual exclusion.
		switch(buttonView.getId()) {
		case R.id.toggle_to_emobile:
			EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", isChecked).commit();
			break;
		case R.id.toggle_to_local:
			EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", isChecked).commit();
			break;
		}
	}
	@SuppressWarnings("static-access")
	public void confirSynDialog(final CompoundButton v, String context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setMessage(context);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确认
						
						switch(v.getId()) {
						case R.id.toggle_to_emobile:
							EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", true).commit();
							break;
						case R.id.toggle_to_local:
							EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", true).commit();
							break;
						}
						
					}
				});

		builder.setNegativeButton(getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						v.setChecked(false);
					}
				});
		builder.create();
		builder.show();
	}
	/** 
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */ 
	@Override
	public void onClick(View view) {
		// The back arrow closes the screen; each toggle flips its own flag, saves it, and redraws
		// its image.
		switch(view.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.toggle_to_local:
			//单击同步到本地操作
			this.isToPhoneChecked = !isToPhoneChecked;
			EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", isToPhoneChecked).commit();
			setImageViewChecked(isToPhoneChecked, toggle_to_local);
			// If the phone toggle was just turned on while mobile was on, mobile is turned off and
			// saved, so at most one direction stays enabled.
			if(isToPhoneChecked&&isToEmobileChecked) {
				// The flag is known to be true here, so this always sets it to false.
				isToEmobileChecked = isToEmobileChecked?false:true;
				EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", isToEmobileChecked).commit();
				setImageViewChecked(isToEmobileChecked, toggle_to_emobile);
			}
			break;
		case R.id.toggle_to_emobile:
			//单击同步到移动端操作
			this.isToEmobileChecked =!isToEmobileChecked;
			EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", isToEmobileChecked).commit();
			setImageViewChecked(isToEmobileChecked, toggle_to_emobile);
			if(isToEmobileChecked&&isToPhoneChecked) {
				// Same rule from the other side: turning mobile on forces phone off.
				isToPhoneChecked = isToPhoneChecked?false:true;
				EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", isToPhoneChecked).commit();
				setImageViewChecked(isToPhoneChecked, toggle_to_local);
			}
			break;
		}
	}
	
	 /**
	  * Only the first back-key event closes the screen; repeats from a held key and all other keys
	  * go to the default handling.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { // 按下退出
			// 按下BACK,同时没有重复
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				this.finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
