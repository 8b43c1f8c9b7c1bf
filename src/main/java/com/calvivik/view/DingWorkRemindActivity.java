/*
 * Lets the user choose between two reminder kinds and hands the choice back to the calling screen.
 * onCreate reads the current choice from the "remind_style" extra, and initView uses it to show
 * the check icon on one row. onClick returns the tapped row's label in the same extra with result
 * code 2323, then closes.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;

/**
 * 新建提醒，提醒类型选择(应用内提醒 ，短信至手机)
 */
public class DingWorkRemindActivity extends BaseActivity implements View.OnClickListener{
	private String remind_style;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		 setContentView(R.layout.add_ding_remind_style);
		 // The caller must supply this extra. initView compares it with the in-app label, so any
		 // other value checks the SMS row.
		 remind_style = getIntent().getStringExtra("remind_style");
		 initView();
	}
	private void initView(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tip_type);
		RelativeLayout aplication = (RelativeLayout) findViewById(R.id.rl_remind_app);
		RelativeLayout send_message = (RelativeLayout) findViewById(R.id.rl_remind_sms);
		aplication.setOnClickListener(this);
		send_message.setOnClickListener(this);
		ImageView iv_checked_app = (ImageView) findViewById(R.id.iv_checked_app); 
		ImageView iv_checked_sms = (ImageView) findViewById(R.id.iv_checked_sms); 
		// Matching is by the localized label text, so the caller must store exactly the string
		// this screen returns.
		if (remind_style.equals(getResources().getString(R.string.in_application))) {
			iv_checked_app.setVisibility(View.VISIBLE);
		} else {
			iv_checked_sms.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.top_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_remind_app:
				Intent app = new Intent();
				app.putExtra("remind_style", getResources().getString(R.string.in_application));
				// The caller identifies this reply by code 2323 and reads the label from
				// "remind_style".
				setResult(2323,app);
				finish();
				break;
			case R.id.rl_remind_sms:
				Intent sms = new Intent();
				sms.putExtra("remind_style", getString(R.string.sms_to));
				setResult(2323,sms);
				finish();
				break;
			// Back finishes without setResult, so the caller receives the default cancelled result
			// and the old choice stands.
			case R.id.top_back:
				finish();
				break;
			default:
				break;
		}
	}
	
}
