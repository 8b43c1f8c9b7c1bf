/*
 * Shows a non-cancelable spinner dialog while a callback runs on a new thread, and blocks the
 * caller until that callback finishes. Blocking comes from a nested Looper.loop on the calling
 * thread. When the callback ends, Close posts a message whose handler dismisses the dialog and
 * throws, which unwinds the nested loop. ShowWait catches that exception and returns.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DlgWait
{
	private ProgressDialog pd = null;
	private InterFaceWait interFaceWait = null;
	private Handler mHandler;

	// 显示一个等待框
	public void ShowWait(Context context, String Title, String Body, InterFaceWait WaitFucn)
	{
		// 闭关循环消息队列
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pd.dismiss();
				// The throw is the only way out of the nested loop started in ShowWait.
				throw new RuntimeException();
			}
		};

		interFaceWait = WaitFucn;
		CreateWait(context, Title, Body);
		try
		{

			Looper.getMainLooper();
			// Keeps dispatching UI events while waiting, until the handler above throws.
			Looper.loop();
		}
		catch (RuntimeException e)
		{
		}
	}

	public void Close()
	{
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}

	private void CreateWait(Context context, String Title, String Body)
	{

		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(Body);
		pd.setCancelable(false);
		pd.show();

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				interFaceWait.WaitFucn();
				// Called from the worker thread, so the dismissal happens on the thread that owns
				// mHandler.
				Close();
			}

		}).start();
	}
}
