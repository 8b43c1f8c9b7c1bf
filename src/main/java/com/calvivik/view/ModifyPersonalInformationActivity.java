/*
 * Lets the user edit one contact detail (mobile number, telephone or email) chosen by the
 * launching intent, and sends the new value to the server. onCreate turns the
 * "personalInformation" extra into one of three mode flags and keeps the current value from
 * "personalInfo". initView uses those flags to pick the visible field and the title. onClick
 * checks email input, then changeUserInfo runs the request through EMobileTask and finishes with
 * RESULT_OK only when the JSON reply has status "1".
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ModifyPersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText name;
	private EditText email;
	private TextView sure;
	private TextView top_back;
	private TextView title;
	private String personalInfo;
	private boolean isMobile;
	private boolean isCell;
	private boolean isEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_personal_info_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// "0" selects mobile, "1" telephone and "2" email; any other value leaves all three
			// flags false.
			if(intent.getStringExtra("personalInformation").equals("0")){
				isMobile = true;
			}else if(intent.getStringExtra("personalInformation").equals("1")){
				isCell = true;
			}else if(intent.getStringExtra("personalInformation").equals("2")){
				isEmail = true;
			}
			// The current value is kept so the field can be filled in and so changeUserInfo can
			// detect an unchanged entry.
			personalInfo = intent.getStringExtra("personalInfo");
		}
		initView();
	}

	private void initView() {
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		sure.setVisibility(View.VISIBLE);
		top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		top_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		title.setVisibility(View.VISIBLE);
		
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		// The name field serves both mobile and telephone modes; with no flag set, no visibility,
		// text or title is changed here.
		if(isEmail){
			email.setVisibility(View.VISIBLE);
			email.setText(personalInfo);
			name.setVisibility(View.GONE);
			title.setText(getText(R.string.change_email));
		}else if(isCell){
			name.setVisibility(View.VISIBLE);
			email.setVisibility(View.GONE);
			name.setText(personalInfo);
			title.setText(getText(R.string.change_cell));
		}else if(isMobile){
			name.setVisibility(View.VISIBLE);
			name.setText(personalInfo);
			// In mobile mode the digit key listener lets only 0-9 be typed into the field.
			name.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
			email.setVisibility(View.GONE);
			title.setText(getText(R.string.change_mobile));
		}
		
		name.requestFocus();
		email.requestFocus();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sure) {
			// Only email mode is checked before sending; an empty email passes because checkEmail
			// accepts empty input.
			if(!isMobile && !isCell && isEmail){
				if(!checkEmail(email.getText().toString().trim())){
					DisplayToast(getString(R.string.email_errocode));
					return;
				}
			}
			changeUserInfo();
		} else if (id == R.id.top_back) {
			finish();
		}
	}

	/**
	 * 更新用户信息
	 */
	private void changeUserInfo() {
		EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait), new Callable<String>() {
					@Override
					public String call() throws Exception {
						// Removes "client.do" from the server address and appends the plugin path,
						// so an address ending in "/client.do" becomes one ending in
						// "/mobile/plugin/changeUserInfo.jsp?type=".
						String url = Constants.serverAdd.replace("client.do", "")
								+ "mobile/plugin/changeUserInfo.jsp?type=";
						if (isMobile) {
							// An entry equal to the original, after trimming, returns the
							// "nochange" marker and no request is made.
							if(name.getText().toString().trim().equals(personalInfo)){
								return "nochange";
							}
							url += "mobile&mobile=" + name.getText().toString();
						} else if (isCell) {
							if(name.getText().toString().trim().equals(personalInfo)){
								return "nochange";
							}
							url += "telephone&telephone="
									+ URLEncoder.encode(name.getText().toString().trim());
						} else if (isEmail) {
							if(email.getText().toString().trim().equals(personalInfo)){
								return "nochange";
							}
							url += "email&email="
									+ URLEncoder.encode(email.getText().toString().trim());
						}
						return EMobileHttpClient.getInstance(
								ModifyPersonalInformationActivity.this)
								.getAndGetJson(url).toString();
					}
				}, new Callback <String>() {

					@Override
					public void onCallback(String result) {						
						// The marker closes the screen without setting RESULT_OK, so the caller
						// sees no change.
						if(result.equals("nochange")){
							finish();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							String status = ActivityUtil.getDataFromJson(json, "status");
							// Only status "1" counts as success; any other status shows a failure
							// toast and keeps the screen open so the user can try again.
							if (status != null && status.equals("1")) {
								ActivityUtil.DisplayToast(ModifyPersonalInformationActivity.this, "修改成功");
								setResult(RESULT_OK);
								finish();
							} else {
								ActivityUtil.DisplayToast(ModifyPersonalInformationActivity.this, "修改失败");
							}
						} catch (Exception e) {

						}
					}
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception exception) {
						// If the task throws, the screen closes without a result.
						finish();
					}
				}, false, true);
	}
	
	public boolean checkEmail(String email) {
		if (StringUtil.isEmpty(email)) {
			return true;
		}

		String emailZZ = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
		if (!email.matches(emailZZ)) {
			return false;
		}
		return true;
	}

}
