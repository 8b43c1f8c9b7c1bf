/*
 * Certificate management screen. Each time message 1 arrives it reloads the certificates into a
 * spinner. Its buttons change the selected certificate's password, delete it, or fetch its file
 * path. Password change and deletion run their work through DlgWait, which blocks until that work
 * is done, so the shared msg and resultFlag fields can be read right after. Success triggers
 * message 1 to reload the list, and the path lookup shows its result through message 2.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.ArrayList;
import java.util.List;

public class CertManagerActivity extends BaseActivity
{
	private Spinner certListSpinner;
	private EditText etCertPWD;
	private EditText newCertPWD;
	private TextView resultMsg;

	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;

	/**
	 * Set by the blocking work and read right after it, in the same click handler.
	 */
	private boolean resultFlag = false;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	@Override
	public void initView()
	{
		setContentView(R.layout.certmanage);
		certListSpinner = (Spinner) findViewById(R.id.CertList2);
		etCertPWD = (EditText) findViewById(R.id.certOldPWD);
		newCertPWD = (EditText) findViewById(R.id.certNewPWD);
		resultMsg = (TextView) findViewById(R.id.resultMsg);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		/********************
		 * 修改证书密码
		 *****************************/
		Button changCertPwd_BTN = (Button) findViewById(R.id.changCertPwd_BTN);
		changCertPwd_BTN.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Clearing both first means a stale value from an earlier click cannot trigger the
				// dialog or the reload.
				msg = "";
				resultFlag = false;
				new DlgWait().ShowWait(CertManagerActivity.this, "请等待。。。", "正在修改密码...", new InterFaceWait()
				{
					@Override
					public void WaitFucn()
					{
						CertEntry certEntry = ((SelectCertItem) certListSpinner.getSelectedItem()).getCertEntry();
						// With no selected entry an empty alias is passed, and the library decides
						// the outcome.
						String alias = certEntry != null ? certEntry.getAilas() : "";
						String oldCertPwd = etCertPWD.getText().toString().trim();
						String newCertPwd = newCertPWD.getText().toString().trim();
						try
						{
							// A thrown exception leaves resultFlag false, so the failure text
							// below falls back to getErrorDesc.
							resultFlag = certSupport.changeCertPassword(alias, oldCertPwd, newCertPwd);
						}
						catch (PNXClientException e)
						{
							e.printStackTrace();
						}
						if (resultFlag)
						{
							msg = "密码修改成功！";
						}
						else
						{
							msg = "修改密码失败!" + certSupport.getErrorDesc();
						}
					}
				});
				// ShowWait only returns after the work ends, so msg already holds its outcome
				// here; both password fields are then cleared.
				if (msg.length() > 0)
				{
					new MessageBox().ShowDialog(CertManagerActivity.this, "提示", msg);
					etCertPWD.setText("");
					newCertPWD.setText("");
				}
				if (resultFlag)
				{
					// Reloads the spinner so it reflects the updated store.
					handler.sendEmptyMessage(1);
				}

			}
		});

		/********************
		 * 删除证书
		 *****************************/
		Button deleteCert_BTN = (Button) findViewById(R.id.deleteCert_BTN);
		deleteCert_BTN.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				msg = "";
				resultFlag = false;
				// When the user answers no, msg stays empty and resultFlag stays false, so nothing
				// is shown or reloaded.
				if (new MessageBox().ShowDialogYesNO(CertManagerActivity.this, "确定删除吗？", "您确定要删除这张证书吗？"))
				{
					new DlgWait().ShowWait(CertManagerActivity.this, "请等待。。。", "正在删除证书...", new InterFaceWait()
					{
						@Override
						public void WaitFucn()
						{
							CertEntry certEntry = ((SelectCertItem) certListSpinner.getSelectedItem()).getCertEntry();
							if (certEntry == null)
							{
								// Leaving here keeps msg empty, so no dialog appears for a missing
								// selection.
								return;
							}
							String certPwd = etCertPWD.getText().toString().trim();
							try
							{
								resultFlag = certSupport.deleteCert(certEntry.getAilas(), certPwd);
							}
							catch (PNXClientException e)
							{
								e.printStackTrace();
							}
							if (resultFlag)
							{
								msg = "删除证书成功！";
							}
							else
							{
								msg = "删除证书失败！" + certSupport.getErrorDesc();
							}
						}
					});
				}
				if (msg.length() > 0)
				{
					new MessageBox().ShowDialog(CertManagerActivity.this, "提示", msg);
				}
				if (resultFlag)
				{
					handler.sendEmptyMessage(1);
				}
			}
		});

		/********************
		 * 根据证书别名获取证书文件路径
		 *****************************/
		Button getCertPath_BTN = (Button) findViewById(R.id.getCertPath_BTN);
		getCertPath_BTN.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				CertEntry certEntry = ((SelectCertItem) certListSpinner.getSelectedItem()).getCertEntry();
				if (certEntry == null)
				{
					return;
				}
				String certPwd = etCertPWD.getText().toString().trim();
				try
				{
					// Runs directly on the click, without a wait dialog; the path or the error
					// text goes to resultMsg through message 2.
					msg = certSupport.getCertFilePath(certEntry.getAilas(), certPwd);
				}
				catch (PNXClientException e)
				{
					e.printStackTrace();
					msg = e.getErrorDesc();
				}

				handler.sendEmptyMessage(2);
			}
		});
	}

	public void fetchCertList()
	{
		// A fresh list each time, so a reload never keeps stale entries.
		certItemList = new ArrayList<SelectCertItem>();
		new DlgWait().ShowWait(CertManagerActivity.this, "请等待。。。", "正在读取证书...", new InterFaceWait()
		{
			@Override
			public void WaitFucn()
			{
				List<CertEntry> certList = null;
				try
				{
					certList = certSupport.getCertList();
				}
				catch (PNXClientException e)
				{
					e.printStackTrace();
				}
				if (null != certList)
				{
					for (int i = 0; i < certList.size(); i++)
					{
						certItemList.add(new SelectCertItem(certList.get(i)));
					}
				}
				// An empty or failed read still yields one default item, so the spinner always has
				// a selection to cast.
				if (certItemList.size() == 0)
				{
					certItemList.add(new SelectCertItem());
				}
			}
		});
		// Built after ShowWait returns, when the worker has finished filling certItemList.
		adapter = new MyAdapter(CertManagerActivity.this, certItemList);
		certListSpinner.setAdapter(adapter);
		certListSpinner.refreshDrawableState();
	}

	@Override
	public void handlerRenderView()
	{
		fetchCertList();
	}

	@Override
	public void handlerShowMsg()
	{
		resultMsg.setText(msg);
		// Cleared so a later render does not show this text again.
		msg = "";
	}

}
