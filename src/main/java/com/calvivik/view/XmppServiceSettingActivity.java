/*
 * Lets the user view and replace a custom XMPP service address kept in shared preferences under
 * the key xmpp_set_service. initView shows the confirm view and prefills the field with any stored
 * value, with the cursor at its end. Confirming saves the trimmed text, even when it is empty, and
 * closes the screen; back closes without saving.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.StringUtil;

/**
 * 功能: 自定xmpp服务页面
 */
public class XmppServiceSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText xmpp_service;
	private TextView sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.xmppservice_setting);
		initView();
	}

	private void initView() {
		xmpp_service = (EditText) findViewById(R.id.xmpp_service);
		sure = (TextView) findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		findViewById(R.id.top_back).setOnClickListener(this);
		initViewAction();
	}

	private void initViewAction() {
		sure.setOnClickListener(this);
		String xmppservice = EMobileApplication.mPref.getString("xmpp_set_service",
				"");
		// A missing or empty stored value leaves the field as the layout defines it.
		if (StringUtil.isNotEmpty(xmppservice)) {
			xmpp_service.setText(xmppservice);
			xmpp_service.setSelection(xmppservice.length());
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sure) {
			if (null != xmpp_service) {
				String xmpp_service_str = xmpp_service.getText().toString()
						.trim();
				// commit writes the preference synchronously before the activity finishes.
				EMobileApplication.mPref.edit()
						.putString("xmpp_set_service", xmpp_service_str)
						.commit();
				finish();
			}
		} else if (id == R.id.top_back) {
			finish();
		}
	}
}
