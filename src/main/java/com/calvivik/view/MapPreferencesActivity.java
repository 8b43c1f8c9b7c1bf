/*
 * Lets the user choose between a time mode and a map mode, stored as the "isTimeMode" boolean in
 * EMobileApplication.mPref, defaulting to true. Tapping either row changes only the local flag and
 * the highlight; the value is written only when "sure" is pressed, while cancel and the back key
 * close without saving.
 */
package com.calvivik.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;

public class MapPreferencesActivity extends BaseActivity implements View.OnClickListener{

	private View time_layout;
	private View map_layout;
	private View sure;
	private View cancel;
	private TextView time_text;
	private TextView map_text;
	private View time_image;
	private View map_image;
	
	/**
	 * Holds the pending choice; it is loaded from preferences in onCreate and saved only on
	 * confirm.
	 */
	private boolean isTimeMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog theme is set before setContentView so the inflated layout uses it.
		setTheme(R.style.MyDialogStyle);
		setContentView(R.layout.map_preferences_layout);
		isTimeMode = EMobileApplication.mPref.getBoolean("isTimeMode", true);
		initView();
		changSetting();
	}

	private void initView(){
		time_layout = findViewById(R.id.time_layout);
		time_layout.setOnClickListener(this);
		map_layout = findViewById(R.id.map_layout);
		map_layout.setOnClickListener(this);
		sure = findViewById(R.id.sure);
		sure.setOnClickListener(this);
		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		time_text = (TextView)findViewById(R.id.time_text);
		map_text = (TextView)findViewById(R.id.map_text);
		time_image = findViewById(R.id.time_image);
		map_image = findViewById(R.id.map_image);
	}

	/**
	 * Colors the chosen row's text blue and shows its marker image. The other row gets the normal
	 * color, and its marker is made INVISIBLE rather than GONE, so both rows keep the same layout.
	 */
	private void changSetting(){
		if(isTimeMode){
			time_text.setTextColor(Color.parseColor("#157DD6"));
			map_text.setTextColor(getResources().getColor(R.color.cureblack));
			time_image.setVisibility(View.VISIBLE);
			map_image.setVisibility(View.INVISIBLE);
		}else{
			time_text.setTextColor(getResources().getColor(R.color.cureblack));
			map_text.setTextColor(Color.parseColor("#157DD6"));
			time_image.setVisibility(View.INVISIBLE);
			map_image.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.time_layout:
			isTimeMode = true;
			changSetting();
			break;
		case R.id.map_layout:
			isTimeMode = false;
			changSetting();
			break;
		case R.id.sure:
			// commit writes synchronously before the activity closes.
			EMobileApplication.mPref.edit().putBoolean("isTimeMode", isTimeMode).commit();
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and just closes the dialog, so a pending choice is dropped like cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean canUseStatueBar() {
		return false;
	}
	
}
