/*
 * Shows a full-screen guide screen with no open or close animation, and closes it on the first
 * touch anywhere on its root layout.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.calvivik.view.base.BaseActivity;

public class SignMapGuidActivity extends BaseActivity implements OnTouchListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.none, R.anim.none);
		setContentView(R.layout.sign_map_guid_layout);
		findViewById(R.id.layout).setOnTouchListener(this);
	}
	
	 @Override
	 public void finish() {
		 super.finish();
		 overridePendingTransition(R.anim.none, R.anim.none);
	 }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		finish();
		// Returning false leaves the touch unconsumed; the activity is already finishing.
		return false;
	}
}
