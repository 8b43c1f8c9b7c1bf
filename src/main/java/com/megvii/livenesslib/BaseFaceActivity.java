package com.megvii.livenesslib;

import android.os.Bundle;
import android.view.WindowManager;

import com.calvivik.view.base.BaseActivity;

/**
 * Base of the face screens: a BaseActivity whose screen stays on while the camera runs.
 */
public class BaseFaceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
