/*
 * A debug screen for setting a temperature and a battery value by hand. Both values are kept in
 * public static fields, so they stay in place after the activity closes, for as long as the
 * process lives. Save copies each non-empty box into its field and closes the screen. Reset puts
 * back the "not set" values and closes.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class IotZenmDebugSettingActivity extends Activity {
	private Button btnSave;
	private Button btnReset;
	private EditText etTemp;
	private EditText etBattery;
	public static float CurrentTem =-1000;   //-1000 代表温度还没设置过
	public static float CurrentBattery =-1;  // -1 代表未设置过
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iottest_setting);
		etTemp=(EditText) findViewById(R.id.etTemp);
		etBattery=(EditText) findViewById(R.id.etBattery);
		// The -1000 "not set" value fails this test, so the box stays empty. A value of 36.5
		// passes and is shown as "36.5".
		if(Math.abs(CurrentTem)< 1000){
			etTemp.setText(CurrentTem+"");
		}
		// The battery box is left empty for the -1 "not set" value and for 0.
		if(CurrentBattery >0){
			etBattery.setText(CurrentBattery+"");
		}
		
		btnReset=(Button) findViewById(R.id.btnReset);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box keeps the old value. Text that is not a number makes
				// Float.parseFloat throw a NumberFormatException.
				if(!TextUtils.isEmpty(etTemp.getText())){
					CurrentTem = Float.parseFloat(etTemp.getText()+"");
				}
				if(!TextUtils.isEmpty(etBattery.getText())){
					CurrentBattery = Float.parseFloat(etBattery.getText()+"");
				}
				finish();
			}
		});
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentTem =-1000;
				CurrentBattery =-1;
				finish();
			}
		});
		
	}
	
}
