/*
 * Screen that creates an authentication credential with a chosen local certificate and can hand it
 * to the RequestAppServer screen. handlerRenderView fills the spinner from the certificate store.
 * The create button builds the credential from the selected certificate's alias, the password and
 * the app id, and stores it in authCredential. The send button then forwards that credential in an
 * Intent.
 */
package cn.com.talvevo.pnxclient.demo;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.ArrayList;
import java.util.List;

public class AuthCertificateActivity extends BaseActivity {

	private EditText etCertPWD, etAppId;
	private TextView resultMsg;
	private Spinner certList;
	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;
	/**
	 * Stays null until a create succeeds and is reset at the start of each create, so after a
	 * failed attempt the send button does nothing.
	 */
	private String authCredential = null;
	private AuthenticationSupport authenticationSupport = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authenticationSupport = PNXClientContext.getInstance(this)
				.createAuthenticationSupport();
	}

	@Override
	public void initView() {
		setContentView(R.layout.certidentification);
		certList = (Spinner) findViewById(R.id.CertList3);
		Button btnCreateReq = (Button) findViewById(R.id.createRequest);
		etCertPWD = (EditText) findViewById(R.id.certPWD);
		etAppId = (EditText) findViewById(R.id.appId);

		resultMsg = (TextView) findViewById(R.id.resultMsg);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		btnCreateReq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msg = "";
				authCredential = null;

				new DlgWait().ShowWait(AuthCertificateActivity.this,
						"请等待。。。", "正在生成认证服务请求报文...", new InterFaceWait() {

							@Override
							public void WaitFucn() {
								SelectCertItem item = (SelectCertItem) certList
										.getSelectedItem();
								CertEntry entry = item.getCertEntry();
								String certPWD = etCertPWD.getText().toString()
										.trim();
								String appId = etAppId.getText().toString()
										.trim();
								try {
									authCredential = authenticationSupport
											.createAuthCredential(
													entry.getAilas(), certPWD,
													appId);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A null credential, whether it comes from an exception or a plain
								// failure, shows the support object's own error description
								// instead.
								if (authCredential != null) {
									msg = authCredential;
								} else {
									msg = authenticationSupport.getErrorDesc();
								}
							}
						});
				handler.sendEmptyMessage(2);
			}
		});

		Button btnSendMsg = (Button) findViewById(R.id.sendMessage);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a credential exists; the credential travels under the key
				// authCredential inside a Bundle stored as the Intent.EXTRA_INTENT extra.
				if (authCredential != null) {
					Intent intent = new Intent(AuthCertificateActivity.this,
							RequestAppServer.class);
					Bundle bundle = new Bundle();
					bundle.putString("authCredential", authCredential);
					intent.putExtra(Intent.EXTRA_INTENT, bundle);
					startActivity(intent);
				}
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
		// msg is cleared after display so the next action starts with an empty message.
		msg = "";
	}

	/**
	 * Builds a fresh item list on each call. When the store has no certificates or reading it
	 * throws, one empty SelectCertItem is added so the spinner gets a placeholder entry instead of
	 * none.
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
		// The adapter wraps the same list instance that the wait callback fills.
		adapter = new MyAdapter(this, certItemList);
		certList.setAdapter(adapter);

	}

}
