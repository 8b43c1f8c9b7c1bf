/*
 * Base for blog fragments. It registers a receiver for the blog broadcast action when the fragment
 * is created, unregisters it when the fragment is destroyed, and hands each matching intent to
 * onReceiveResponse, which subclasses override. The showException methods turn a failed request
 * into one of three outcomes: error 005 logs out and opens the login screen; otherwise the
 * server's error text is toasted; with no JSON reply the exception itself is toasted. In the last
 * two cases doAfterReceiveErrorData runs first.
 */
package com.calvivik.view.blog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.ExceptionWorkAndToast;

import org.json.JSONObject;

/**
 * Blog模块Fragment的基类：
 * 接收微博模块的广播(写微博、评论、删除评论等完成后发出)交给 onReceiveResponse，
 * 并与 BlogBaseActivty 一样处理接口返回的错误。
 */
public abstract class BlogBaseFragment extends BaseFragment {

	/** 微博模块内部广播的 action */
	public static final String BLOG_BROADCAST_ACTION = "com.calvivik.view.blog.broadcast";

	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		Activity act = getActivity();
		// Skips when no activity is attached or a receiver already exists, so repeated calls
		// register only one.
		if (act == null || receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveResponse(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLOG_BROADCAST_ACTION);
		// From API 33, a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			act.registerReceiver(receiver, filter);
		}
	}

	private void unregisterReceiver() {
		Activity act = getActivity();
		if (act != null && receiver != null) {
			// Unregistering a receiver the activity no longer holds throws. The catch logs that so
			// onDestroy still reaches super.
			try {
				act.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared even when no activity was attached, so a later registerReceiver can build a new
		// receiver.
		receiver = null;
	}

	/**
	 * 收到微博模块广播时调用，intent 的 "RequestCode" 说明是哪种操作
	 */
	protected void onReceiveResponse(Intent intent) {
	}

	/**
	 * 接口访问出错后调用，可能在非UI线程
	 * @param exceptionfrom 出错的请求类型
	 */
	protected abstract void doAfterReceiveErrorData(int exceptionfrom);

	protected void showUnKnowException(final Exception e) {
		final Activity act = getActivity();
		if (act == null) {
			return;
		}
		// Toasts must run on the main thread, and errors may be reported from a worker thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ExceptionWorkAndToast.ExceptionToast(act, e);
			}
		});
	}

	protected void showException(JSONObject jsonObject, final Exception e) {
		showException(jsonObject, -1, e);
	}

	/**
	 * 返回数据中 errorno 为 005(登录信息失效)时退出登录并打开登录界面；
	 * 其他错误先调用 doAfterReceiveErrorData 再提示服务器返回的错误文字；没有返回数据时提示异常本身。
	 */
	protected void showException(JSONObject jsonObject, int exceptionfrom, final Exception e) {
		final Activity act = getActivity();
		if (jsonObject != null) {
			try {
				String errorStr = jsonObject.getString("errorno");
				final String temp = jsonObject.getString("error");
				// Either the 005 code or the known error text ending in (005) marks an expired
				// login.
				if (errorStr.equals("005") || temp.contains("错误: 当前用户信息无效，请重新登录(005)")) {
					EMobileHttpClient.sendLogOut();
					// Turns off auto-login and blanks the stored password before closing other
					// screens, so the login screen doesn't sign back in by itself.
					SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
					edit.putBoolean("autoLogin", false);
					edit.putBoolean("hasLogined", false);
					EMobileApplication.mApplication1.setPassWord("");
					edit.commit();
					AppClose.getInstance().CloseOther();
					if (act != null) {
						startActivity(new Intent(act, LoginActivity.class));
					}
				} else {
					doAfterReceiveErrorData(exceptionfrom);
					if (act != null) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(act, temp + "", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e1) {
				// Reached when either key is missing, because getString throws. The parse error is
				// then shown in place of e.
				doAfterReceiveErrorData(exceptionfrom);
				showUnKnowException(e1);
			}
		} else {
			doAfterReceiveErrorData(exceptionfrom);
			showUnKnowException(e);
		}
	}
}
