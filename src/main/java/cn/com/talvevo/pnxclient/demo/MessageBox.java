/*
 * Shows message, yes/no and PIN-entry dialogs and makes the calling thread wait for the user's
 * answer. Each Show method builds a Handler on the calling thread's looper, shows its dialog, then
 * runs Looper.loop() in place. A button press calls Close(), which posts to that Handler. The
 * Handler's handleMessage throws a RuntimeException that unwinds out of the nested loop and is
 * caught, so the Show method returns. The answer is left in the fields isYesBotton and strPassword
 * for the caller to read once the call has returned.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MessageBox {
	
	/**
	 * Set anew by every Show method and used by Close(), so Close() must only run after a Show
	 * method has assigned it.
	 */
	private Handler mHandler;
	/**
	 * Result of ShowDialogYesNO, reset to false at the start of each call; only the positive
	 * button sets it to true.
	 */
	private boolean isYesBotton=false; 
	/**
	 * Kept so the Enter-key listener can dismiss the PIN dialog, which the editor callback cannot
	 * reach otherwise.
	 */
	private AlertDialog g_dialog = null;// 输入PIN码的窗口
	/**
	 * Holds the typed PIN after ShowPassWord returns, or null when the cancel button was pressed.
	 */
	private String strPassword = "";

	/**
	 * 弹出提示窗口
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void ShowDialog(final Context context, final String title,
			final String msg) {
		// 创建Hander，负责释放资源
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// This throw is what ends the nested Looper.loop() in ShowDialog; its catch
				// swallows the exception so the method returns normally.
				throw new RuntimeException();
			}
		};
		// 创建窗体
		CreateWindow(context, title , msg);
		// 创建资源，挂起线程
		try {
			Looper.getMainLooper();
			// Blocks here, dispatching the thread's messages, including the dialog's clicks, until
			// the handler above throws.
			Looper.loop();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * 弹出输入密码窗口
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void ShowPassWord(final Context context, final String... msg) {
		// 创建Hander，负责释放资源
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		// 创建窗体
		CreatePassWord(context, msg);
		// 创建资源，挂起线程
		try {
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * 得到密码
	 * 
	 * @return
	 */
	public String getPassWord() {
		return strPassword;
	}

	private void CreatePassWord(final Context context, String msg[]) {
		g_dialog = null;
		final View pwdview = LayoutInflater.from(context).inflate(R.layout.inputpassword,
				null);
		AlertDialog.Builder alertDialog;

		// With two or more strings the first becomes the title and the rest are not used; with
		// fewer, or none, a default PIN prompt title is used.
		if (msg != null && msg.length >= 2) {
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(msg[0])
					.setView(pwdview);
		} else {
			alertDialog = new AlertDialog.Builder(context)
					.setTitle("请输Pin码")
					.setView(pwdview);
		}
		
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				strPassword = null;
				dialog.cancel();
				Close();
			}
		});

		alertDialog.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialoginterface, int i) {
						EditText etinpwd = (EditText) pwdview
								.findViewById(R.id.etInputPassWord_PW);
						strPassword = etinpwd.getText().toString();
						dialoginterface.dismiss();
						Close();
					}
				});
		EditText etinpwd = (EditText) pwdview
				.findViewById(R.id.etInputPassWord_PW);
		etinpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Log.d("password", "" + actionId + "，" + event);
				// Only a real Enter key event submits; an editor action delivered with a null
				// event returns false. g_dialog is cleared after dismissing so a repeated Enter
				// cannot dismiss or Close a second time.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					if (g_dialog != null) {
						EditText etinpwd = (EditText) pwdview.findViewById(R.id.etInputPassWord_PW);
						strPassword = etinpwd.getText().toString();
						g_dialog.dismiss();
						g_dialog = null;
						Close();
					}
					return true;
				}
				return false;
			}
		});
		
		// Non-cancelable, so only a button or Enter can end the nested loop in ShowPassWord.
		alertDialog.setCancelable(false);

		g_dialog = alertDialog.show();
	}



	/**
	 * 弹出确定和取消窗口
	 * 
	 * @param msg
	 *            提示信息
	 * @return 是否点击确定
	 */
	public boolean ShowDialogYesNO(final Context context, final String title,
			final String msg) {
		isYesBotton=false;
		// 创建Hander，负责释放资源
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		// 创建窗体
		CreateWindowYesNO(context, title , msg);
		// 创建资源，挂起线程
		try {
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e) {
		}
		return isYesBotton;
	}
	
	/**
	 * 用户操作完成释放资源
	 */
	private void Close() {
		// 用户操作完毕，释放资源
		Message m = mHandler.obtainMessage();
		// Posted rather than handled inline, so the click callback finishes before the handler
		// throws inside the nested loop.
		mHandler.sendMessage(m);
	}

	/**
	 * 弹出窗体
	 * 
	 * @param msg
	 *            提示信息
	 */
	private void CreateWindow(final Context context, final String title,
			String msg) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialoginterface, int i) {
								dialoginterface.dismiss();
								Close();
							}
						}).show();

	}
	
	private void CreateWindowYesNO(final Context context, final String title,
			String msg) {
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				isYesBotton=false;
				Close();
			}
		})
		.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						isYesBotton=true;
						Close();
					}
				}).show();

	}
}
