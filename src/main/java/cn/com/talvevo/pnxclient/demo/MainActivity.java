/*
 * Entry screen. The user first picks a key store mode. Confirming posts message 1, whose handler
 * stores the mode where BaseActivity can read it, asks for a password when SDKEY is chosen, and
 * then swaps in a tab layout with one embedded activity per function. The options menu has an exit
 * item that finishes every BaseActivity and ends the process.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;

public class MainActivity extends ActivityGroup
{

	private TabHost tabHost;
	TabWidget tabWidget;
	private PNXClientContext pnxclient;
	/**
	 * Set by the confirm click and read by the handler and initKeyStore.
	 */
	private String storeMode;
	private Handler handle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.choosestoremode);
		// choose store mode handler
		handle = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Log.d("storeMode:", storeMode);
				// Any missing mode falls back to STORAGEAREA.
				if (CommonUtil.isEmpty(storeMode))
				{
					storeMode = "STORAGEAREA";
				}
				// Published before the tabs are created, so the tab activities see the chosen mode
				// when they start.
				BaseActivity.storeMode = storeMode;
				// The password step runs first, so the tabs only appear after the key store is set
				// up.
				initKeyStore();
				initView();
			}
		};
		Log.setDebugEnable(true);
		// init PNXClientContext instance
		pnxclient = PNXClientContext.getInstance(this);
		// choose keyStore
		final RadioGroup storeModeGroup = (RadioGroup) findViewById(R.id.storeModeGroup);
		Button confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int selectId = storeModeGroup.getCheckedRadioButtonId();
				// Any selection other than the SDKEY button, including none, means STORAGEAREA.
				if (R.id.sdkey_rb == selectId)
				{
					storeMode = "SDKEY";
				}
				else
				{
					storeMode = "STORAGEAREA";
				}
				handle.sendEmptyMessage(1);
			}
		});
	}

	private void initKeyStore()
	{
		// Select keyStore
		MessageBox msg = new MessageBox();
		// The loop body always ends in a break, so it runs once.
		while (true)
		{
			// SDKEY need user password
			if (storeMode.equals("SDKEY"))
			{
				msg.ShowPassWord(this);
				// A null password ends the whole app rather than continuing without one.
				if (msg.getPassWord() == null)
				{
					exit();
					break;
				}
				pnxclient.setJHardPassword(msg.getPassWord());
			}
			break;
		}
	}

	private void exit()
	{
		BaseActivity.exit();
		this.finish();
		System.exit(0);
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		setContentView(R.layout.activity_main);
		tabHost = (TabHost) findViewById(R.id.tabhost);

		// Setting up with the local activity manager is what lets the tabs below use activity
		// intents as their content.
		tabHost.setup(this.getLocalActivityManager());

		Intent intent1 = new Intent().setClass(this, RequestCertActivity.class);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("certRequest").setIndicator("证书申请").setContent(intent1);
		tabHost.addTab(tabSpec);

		Intent intent2 = new Intent().setClass(this, CertManagerActivity.class);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("certManager").setIndicator("证书管理").setContent(intent2);
		tabHost.addTab(tabSpec2);

		Intent intent3 = new Intent().setClass(this, AuthCertificateActivity.class);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("Certificate").setIndicator("报文认证").setContent(intent3);
		tabHost.addTab(tabSpec3);

		Intent intent4 = new Intent().setClass(this, AuthLoginActivity.class);
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("authlogin").setIndicator("身份认证").setContent(intent4);
		tabHost.addTab(tabSpec4);

		Intent intent5 = new Intent().setClass(this, AcessAppActivity.class);
		TabHost.TabSpec tabSpec5 = tabHost.newTabSpec("accessApp").setIndicator("访问应用").setContent(intent5);
		tabHost.addTab(tabSpec5);

		// 设置Tab风格
		tabWidget = tabHost.getTabWidget();
		// Styles each tab header: a fixed 55 px height, black centred title text, and -1 layout
		// sizes, which fill the parent.
		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			View v = tabWidget.getChildAt(i);
			v.getLayoutParams().height = 55; // tab高度 单位为px

			v.setBackgroundResource(R.drawable.button6);

			TextView tv = (TextView) v.findViewById(android.R.id.title);
			tv.setTextColor(Color.BLACK); // Tab 文字颜色
			tv.setGravity(Gravity.CENTER);
			tv.getLayoutParams().height = -1; // Tab 字体高度
			tv.getLayoutParams().width = -1; // Tab 字体宽度

			// Only the current tab, the first one right after setup, gets the selected background.
			if (tabHost.getCurrentTab() == i)
			{// 选中
				v.setBackgroundResource(R.drawable.renren_sdk_pay_repair_btn);
			}
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// Resets every tab to the normal background, then highlights the new current tab,
				// so exactly one stays highlighted.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
				{
					View v = tabHost.getTabWidget().getChildAt(i);
					v.setBackgroundResource(R.drawable.button6);
					if (tabHost.getCurrentTab() == i)
					{// 选中
						v.setBackgroundResource(R.drawable.renren_sdk_pay_repair_btn); // 选中
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 1 is the value matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "退出程序").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
		case 1:
			// keystore exit
			this.finish();
			// Finishes every BaseActivity and ends the process with System.exit.
			BaseActivity.exit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
