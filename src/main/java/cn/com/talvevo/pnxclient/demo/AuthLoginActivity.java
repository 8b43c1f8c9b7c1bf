/*
 * Screen with two gateway actions: logging in with a chosen local certificate, and fetching a
 * named attribute of an application reached through the gateway. Each button clears msg and does
 * its work inside a DlgWait callback that writes the outcome into msg. It then posts message 2 to
 * the shared handler. handlerShowMsg shows msg and clears it, and handlerRenderView fills the
 * certificate spinner from the store the same way as on the credential screen.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AuthLoginActivity extends BaseActivity {

	private EditText gatewayIp, etCertPWD;
	private Spinner certList;
	private TextView resultMsg;
	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;
	private AuthAskSupport authAskSupport = null;
	/**
	 * flag holds the last login result and is reset to false before each attempt.
	 */
	private boolean flag = false;
	private EditText property_name;
	private EditText etAppAddress;
	private EditText etAppPort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authAskSupport = PNXClientContext.getInstance(this)
				.createAuthAskSupport();
	}

	@Override
	public void initView() {
		setContentView(R.layout.authlogin);
		certList = (Spinner) findViewById(R.id.CertList4);
		Button loginBT = (Button) findViewById(R.id.authlogin_BTN);
		gatewayIp = (EditText) findViewById(R.id.gatewayIp);
		etCertPWD = (EditText) findViewById(R.id.certPWD);

		resultMsg = (TextView) findViewById(R.id.resultMsg);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

		loginBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msg = "";
				flag = false;
				new DlgWait().ShowWait(AuthLoginActivity.this, "请等待。。。",
						"正在连接网关...", new InterFaceWait() {
							@Override
							public void WaitFucn() {
								SelectCertItem item = (SelectCertItem) certList
										.getSelectedItem();
								CertEntry entry = item.getCertEntry();
								// An item with no certificate entry stops the login with a message
								// instead of reaching authLogin.
								if (entry == null) {
									msg = "没有可用的证书！";
									return;
								}
								String certPWD = etCertPWD.getText().toString()
										.trim();
								String netIP = gatewayIp.getText().toString()
										.trim();

								try {
									flag = authAskSupport.authLogin(netIP,
											entry.getAilas(), certPWD);
								} catch (PNXClientException e) {
									e.printStackTrace();
									msg = e.getErrorDesc();
								}
								// A false return without an exception leaves msg empty.
								if (flag) {
									msg = "身份认证成功！";
								}
							}
						});
				// Posted after ShowWait returns, whatever the outcome, including the case where no
				// entry was selected.
				handler.sendEmptyMessage(2);
			}
		});

		etAppAddress = (EditText) findViewById(R.id.appAddress);
		etAppPort = (EditText) findViewById(R.id.appPort);
		property_name = (EditText) findViewById(R.id.property_name);
		Button btnGetProperties = (Button)findViewById(R.id.fetchValue_BTN);
		btnGetProperties.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msg = "";
				// These values are read inside the anonymous callback, and Java requires captured
				// locals to be final or effectively final.
				final String appAddress = etAppAddress.getText().toString().trim();
				final String attrName = property_name.getText().toString().trim();
				String tmp = etAppPort.getText().toString().trim();
				// Empty port text becomes 0. Non-numeric text is reported and nothing is fetched.
				final int appPort;
				// The catch returns, so appPort is definitely assigned wherever it is used below.
				try {
					appPort = (!CommonUtil.isEmpty(tmp))?Integer.parseInt(tmp):0;
				} catch (NumberFormatException e) {
					msg = "端口格式错误！";
					handler.sendEmptyMessage(2);
					return;
				}
				
				new DlgWait().ShowWait(AuthLoginActivity.this, "请等待。。。",
						"正在连接网关...", new InterFaceWait() {
							@Override
							public void WaitFucn() {
				try {
					// A null result means the attribute was not found; otherwise the bytes are
					// decoded as UTF-8 text.
					byte[] attribute =	authAskSupport.fetchAppAttribute(appAddress, appPort, attrName);
					if(attribute == null){
							msg = "没有找到对应属性！";
					}else{
						msg = new String(attribute, "UTF-8");
					}
				} catch (PNXClientException e) {
					e.printStackTrace();
					msg = e.getErrorDesc();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				Log.d("Attribute MSG", msg);
							}
						});
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void handlerRenderView() {
		fetchCertList();
	}

	@Override
	public void handlerShowMsg() {
		resultMsg.setText(msg);
		msg = "";
	}

	/**
	 * Same loading as on the credential screen: a new list is filled from the store, with one
	 * empty placeholder item when nothing was read.
	 */
	private void fetchCertList() {
		certItemList = new ArrayList<SelectCertItem>();
		new DlgWait().ShowWait(this, "请等待。。。", "正在读取证书...",
				new InterFaceWait() {
					@Override
					public void WaitFucn() {
						List<CertEntry> certEntryList = null;
						try {
							certEntryList = certSupport.getCertList();
						} catch (PNXClientException e) {
							e.printStackTrace();
						}
						if (certEntryList != null) {
							for (int i = 0; i < certEntryList.size(); ++i) {
								certItemList.add(new SelectCertItem(certEntryList.get(i)));
							}
						}
						if (certItemList.size() == 0) {
							certItemList.add(new SelectCertItem());
						}
					}
				});
		adapter = new MyAdapter(this, certItemList);
		certList.setAdapter(adapter);

	}

}
