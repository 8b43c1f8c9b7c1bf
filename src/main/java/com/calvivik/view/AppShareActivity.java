/*
 * Shows a screen whose header text comes from the launching intent's "title" extra, and closes
 * itself when the back control is tapped.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;

public class AppShareActivity extends BaseActivity implements View.OnClickListener{
	
	public String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_share_layout);
		final Intent intentSource2 = getIntent();
		String title = intentSource2.getStringExtra("title");
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(title);
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back control is registered with this listener, so any other id falls through
		// with no action.
		switch(v.getId()){
			case R.id.top_back:
				finish();
				break;
		}
		
	}
	
	
}
