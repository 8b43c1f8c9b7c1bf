/*
 * Registers every instance with the HRActivityManager singleton when it is created; closeAll asks
 * that manager to close them.
 */
package com.calvivik.view.base;

import android.os.Bundle;

import com.calvivik.view.util.HRActivityManager;

public class BaseHrActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		HRActivityManager.getInstance().add(this);
	}
	
	
	
	protected void closeAll(){
		HRActivityManager.getInstance().close();
	}
	
}
