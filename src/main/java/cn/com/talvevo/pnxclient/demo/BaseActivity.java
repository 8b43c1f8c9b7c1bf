/*
 * Base for the demo screens. On creation it records the activity in a shared static list, locks
 * portrait, gets a CertSupport from the client context and lets the subclass build its views. It
 * then has a background thread post message 1 after about half a second, so the subclass renders
 * once the screen exists. Message 1 calls handlerRenderView and message 2 calls handlerShowMsg.
 * finishAll and exit close every recorded activity.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;

import java.util.LinkedList;

public abstract class BaseActivity extends Activity
{
	/**
	 * Shared by all subclasses; finishAll walks it and then empties it.
	 */
	static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

	protected Handler handler;
	protected CertSupport certSupport;

	/**
	 * Result text shared between a subclass's worker code and handlerShowMsg.
	 */
	protected String msg = "";
	public static String storeMode; // keystore current store mode

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		sAllActivitys.add(BaseActivity.this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// init componment
		certSupport = PNXClientContext.getInstance(this).createCertSupport();
		// Runs before the handler below exists, so initView itself must not post messages.
		initView();
		// create handler
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					handlerRenderView();
				}
				else if (msg.what == 2)
				{
					handlerShowMsg();
				}
			}
		};
		// start new thread
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					// The delay lets onCreate finish before rendering starts; an interrupt only
					// skips the rest of the wait.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		};
		new Thread(r).start();

	}

	// initialize view
	public abstract void initView();

	public abstract void handlerRenderView();

	public abstract void handlerShowMsg();

	public static void finishAll()
	{
		for (Activity activity : sAllActivitys)
		{
			activity.finish();
		}
		sAllActivitys.clear();
	}

	public static void exit()
	{
		finishAll();
		System.exit(0);
	}

}
