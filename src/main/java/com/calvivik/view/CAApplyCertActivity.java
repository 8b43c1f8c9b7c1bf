/*
 * Certificate request screen. If the intent carries a capass extra, the password field is filled
 * with it and hidden. The apply button reads the username and password and refuses an empty
 * password. Otherwise it calls certSupport.requestCert inside a DlgWait wait dialog. The result
 * goes into resultFlag and msg, which the UI runnables then show as a toast; on success the screen
 * closes.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.talvevo.pnxclient.demo.DlgWait;
import cn.com.talvevo.pnxclient.demo.InterFaceWait;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

public class CAApplyCertActivity extends BaseActivity {
	private EditText ca_username;
	private EditText ca_password;
	private Button ca_apply_cert; 
	/**
	 * Shared between the wait callback and the toast runnables; both are reset on every click.
	 */
	private boolean resultFlag;
	private String msg;
    private String capass;
    private String code;
    private String certProtectPasswor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caapply_cert);
		capass = this.getIntent().getStringExtra("capass");
		initView();
	}

	private void initView() {
		ca_username = (EditText) this.findViewById(R.id.ca_username);
		ca_password = (EditText) this.findViewById(R.id.ca_password);
		ca_apply_cert = (Button) this.findViewById(R.id.ca_apply_cert);
		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViewAction();
	}

	private void initViewAction() {
		// A supplied password is kept in the field, so the click handler still reads it while it
		// is hidden.
		if(StringUtil.isNotEmpty(capass)){
			ca_password.setText(capass);
			ca_password.setVisibility(View.GONE);
		}else {
			ca_password.setVisibility(View.VISIBLE);
		}
		ca_apply_cert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//申请证书
				initCAClass();
				// Resetting here stops an earlier attempt's result or message from leaking into
				// this one.
				resultFlag = false;
				msg = "";
				final String code = ca_username.getText().toString(); 
				final String certProtectPasswor = ca_password.getText().toString(); 
				if(StringUtil.isEmpty(certProtectPasswor))
				{
					DisplayToast(getString(R.string.please_input_ca_password));
				}
				else{
					new DlgWait().ShowWait(CAApplyCertActivity.this, getString(R.string.please_wait_a_moment),
							getString(R.string.applying_for_certificate),
							new InterFaceWait() {
								@Override
								public void WaitFucn() {
									try {
										resultFlag = certSupport.requestCert(code, certProtectPasswor, Constants.config.caServerAddress);
									} catch (PNXClientException e) {
										e.printStackTrace();
										// The exception description is kept so the failure toast
										// can append it to the error code.
										msg = e.getErrorDesc();
									}
									
									if (resultFlag) {
										msg = getString(R.string.apply_for_the_certificate_successfully);
										// Toasts are posted through runOnUiThread so they are
										// shown on the main thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														CAApplyCertActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										});
										//申请证书中提示“申请证书成功”
										finish();
									} else {
										//申请证书中提示“申请证书失败”
										msg = certSupport.getErrorCode() + msg;
										// On failure msg holds the error code followed by the
										// exception description, or just the code when requestCert
										// returned false without throwing.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(
														CAApplyCertActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
						
							});
				}
				
			}
		});
		
	}

}
