/*
 * A screen for requesting a certificate and showing what the key store already holds. The request
 * button reads the credential, gateway address, protection password and checked key type. It
 * passes them to certSupport inside a wait dialog, then turns the outcome into msg and posts
 * message 1 to the handler. The device button puts the device ID in msg and posts message 2.
 * handlerRenderView reloads the spinner from certSupport.getCertList, and handlerShowMsg copies
 * msg into resultMsg; msg, handler and certSupport are inherited from BaseActivity.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请证书
 */
public class RequestCertActivity extends BaseActivity {
	private Spinner certListSpinner;
	private EditText credential;
	private EditText gatewayIp;
	private EditText certPwd;
	private TextView resultMsg;

	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;
	/**
	 * Written inside the wait task and read right after the request call to choose the success
	 * text or the error text.
	 */
	private boolean resultFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.requestcert);
		certListSpinner = (Spinner) findViewById(R.id.CertList1);
		credential = (EditText) findViewById(R.id.credential);
		gatewayIp = (EditText) findViewById(R.id.gatewayIp);
		certPwd = (EditText) findViewById(R.id.certProtectPWD);
		final RadioGroup keyTypeGroup = (RadioGroup) findViewById(R.id.keyTypeGroup);
		Button requestCertBTN = (Button) findViewById(R.id.RequestCert_BTN);
		requestCertBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are reset on every click, so neither a previous success flag nor an earlier
				// error text leaks into this attempt.
				resultFlag = false;
				msg = "";
				new DlgWait().ShowWait(RequestCertActivity.this, "请等待。。。",
						"正在申请证书...", new InterFaceWait() {
							@Override
							public void WaitFucn() {
								// Inputs are trimmed, so spaces around the typed values never
								// reach the request.
								String credentialValue = credential.getText().toString().trim();
								String gatewayIpValue = gatewayIp.getText().toString().trim();
								String certPwdValue = certPwd.getText().toString().trim();

								RadioGroup group = keyTypeGroup;
								RadioButton radio = (RadioButton) group
										.findViewById(group.getCheckedRadioButtonId());
								String keyType = radio.getText().toString();
								Log.d("keyType:", keyType);
								try {

									// Matches the checked button's label without regard to case,
									// so "SM2" or "sm2" goes to requestSM2Cert with port 443
									// fixed; any other label goes to requestCert, which takes no
									// port.
									if("SM2".equalsIgnoreCase(keyType))
									{
										resultFlag = certSupport.requestSM2Cert(
												credentialValue, certPwdValue,
												gatewayIpValue, 443);
									}else{
										resultFlag = certSupport.requestCert(
												credentialValue, certPwdValue,
												gatewayIpValue);
									}
								} catch (PNXClientException e) {
									e.printStackTrace();
									// Kept so that the failure branch below appends it after
									// certSupport's own error description.
									msg = e.getErrorDesc();
								}
								if (resultFlag) {
									msg = "申请证书成功！";
								} else {
									msg = certSupport.getErrorDesc() + msg;
								}
							}
						});
				// A dialog appears only for a non-empty msg; message 1 is posted either way.
				if (msg.length() > 0) {
					new MessageBox().ShowDialog(RequestCertActivity.this, "提示", msg);
				}
				handler.sendEmptyMessage(1);
			}
		});
		resultMsg = (TextView) findViewById(R.id.resultMsg);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button getDeviceBTN = (Button) findViewById(R.id.getDevice_BTN);
		getDeviceBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device ID reaches resultMsg only through msg and message 2.
				msg = certSupport.getDeviceID(RequestCertActivity.this);
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 取出证书列表
	 */
	public void fetchCertList() {
		// A new list on each call, so re-rendering replaces the spinner entries instead of adding
		// to them.
		certItemList = new ArrayList<SelectCertItem>(); // 列表项
		new DlgWait().ShowWait(RequestCertActivity.this, "请等待。。。", "正在读取证书...",
				new InterFaceWait() {
					@Override
					public void WaitFucn() {
						List<CertEntry> certList;
						try {
							certList = certSupport.getCertList();
						} catch (PNXClientException e) {
							e.printStackTrace();
							// A read failure is treated the same as an empty store.
							certList = null;
						}
						if (certList != null) {
							for (int i = 0; i < certList.size(); i++) {
								certItemList.add(new SelectCertItem(certList
										.get(i)));
							}
						}
						// With no certificates the spinner still gets one placeholder item, whose
						// subject reads 无证书 and whose other fields are empty.
						if (certItemList.size() == 0) {
							certItemList.add(new SelectCertItem());
						}
					}
				});

		adapter = new MyAdapter(RequestCertActivity.this, certItemList);
		certListSpinner.setAdapter(adapter);
	}

	@Override
	public void handlerRenderView() {
		this.fetchCertList();
	}

	@Override
	public void handlerShowMsg() {
		resultMsg.setText(msg);
		// Cleared after display so that a later message is not prefixed or repeated.
		msg = "";
	}
}
