/*
 * Side menu for the calendar screen that offers creating an entry and, when a local calendar
 * exists, syncing in either direction. A sync choice is stored in flag and tipTitle and confirmed
 * in a dialog. The server session is then checked: servers above version 4.5 verify the session
 * key on a background thread, while older ones skip the check. Both paths post a message to
 * mHandler, which either runs the sync or logs in again with the stored credentials and then runs
 * it. Sync results reach the host handler as message 10, carrying whether the host should reload
 * from the server.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvivik.view.common.MobileVersion;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.slidemenu.SlidingMenu;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 日历菜单Fragment
 *
 */
public class CalMenuFragment extends Fragment {
	/**
	 * Values of flag that synChroCal uses to pick the sync direction.
	 */
	public static final int SYNCHRO_TO_LOACAL_FLAG = 0;
	public static final int SYNCHRO_TO_PC_FLAG = 1;
	/**
	 * The what-code of the message mHandler handles; its obj is a Boolean saying whether the
	 * session key is still valid.
	 */
	private static final int SESSION_KEY_CODE = 1;
	/**
	 * Direction and prompt of the last sync chosen in the dialog. They are kept in fields so that
	 * the handler and the re-login path can rerun synChroCal after the asynchronous session check.
	 */
	private int flag;
	private String tipTitle;
	private SlidingMenu sm;
	private String scopeid;
	private Handler calHander;
	/**
	 * Set during the sync and read in the success callback; it is true after pushing local entries
	 * to the server, so the host knows to reload from it.
	 */
	private boolean sholudGetDataFromSeriver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cal_menu_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 添加按钮
		View createCal = getActivity().findViewById(R.id.create_cal);
		// The views are looked up on the activity, which needs its content view in place;
		// onActivityCreated runs after that.
		createCal.setOnClickListener(onClickListener);
		// The two sync buttons keep their layout visibility unless CalUtil reports a local
		// calendar; only then are they shown and wired.
		if (CalUtil.hasLocalCal(getActivity())) {
			// 显示同步日历到本地按钮
			View synToLoaclCal = getActivity().findViewById(R.id.to_local);
			synToLoaclCal.setVisibility(View.VISIBLE);
			synToLoaclCal.setOnClickListener(onClickListener);
			// 显示同步日历到服务
			View synToSeviceCal = getActivity().findViewById(
					R.id.local_to_sevice);
			synToSeviceCal.setVisibility(View.VISIBLE);
			synToSeviceCal.setOnClickListener(onClickListener);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the sliding menu first so the content is visible before any dialog or new
			// screen appears.
			if (sm != null) {
				if (sm.isMenuShowing()) {
					sm.showContent();
				}
			}
			switch (v.getId()) {
			case R.id.create_cal:
				// The cast assumes the host is CalActivity; the scope id comes from that activity,
				// not from the scopeid field.
				CalActivity activity = (CalActivity) CalMenuFragment.this
						.getActivity();
				Intent intent = new Intent(activity, AddCalActivity.class);
				intent.putExtra("isAdd", true);
				intent.putExtra("title", CalMenuFragment.this.getResources()
						.getString(R.string.create_schedule));
				intent.putExtra("scopeid", activity.getScopeid());
				// Started from the activity with request code 100, so the result is delivered to
				// CalActivity rather than to this fragment.
				activity.startActivityForResult(intent, 100);
				break;
			case R.id.to_local:
				confirSynDialog(SYNCHRO_TO_LOACAL_FLAG, getResources()
						.getString(R.string.to_local));
				break;
			case R.id.local_to_sevice:
				confirSynDialog(SYNCHRO_TO_PC_FLAG, getResources().getString(
						R.string.local_to_sevice));
				break;
			default:
				break;
			}
		}
	};

	private void confirSynDialog(int flag, String tipTitle) {
		// The choice is stored because the confirm button only triggers the session check and the
		// sync reads these fields later; a later dialog overwrites an earlier choice.
		this.flag = flag;
		this.tipTitle = tipTitle;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setMessage(tipTitle);
		builder.setPositiveButton(
				getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts the session check; cancelling does nothing.
						isSessionKeyOk();
					}
				});
		builder.setNegativeButton(getResources()
				.getString(R.string.cancel), null);
		builder.create();
		builder.show();
	}

	/**
	 * 同步日历
	 * 
	 * @param flag
	 * @param tipTitle
	 */
	private void synChroCal(final int flag, String tipTitle) {
		// 提示同步
		Toast.makeText(
				getActivity(),
				getResources().getString(R.string.start_synchronization),
				2000).show();
		doAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Any failure inside either sync is caught and returned as false, so the failure
				// toast comes from the result callback.
				try {
					// A flag other than the two constants syncs nothing but still reports success.
					if (flag == SYNCHRO_TO_LOACAL_FLAG) {
						// 同步到本地
						CalUtil.synchronToLocal(getActivity());
						sholudGetDataFromSeriver = false;
					} else if (flag == SYNCHRO_TO_PC_FLAG) {
						// 同步到服务器
						CalUtil.synchronToEcology(getActivity(), scopeid);
						sholudGetDataFromSeriver = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
		}, new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean hasSynchro) {
				if (hasSynchro) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.synchronization_success),
							2000).show();
					// If no handler was set through setCalHander, the host is not told about the
					// finished sync.
					if (calHander != null) {
						Message msg = new Message();
						// Message 10 tells the host the sync finished; obj is
						// sholudGetDataFromSeriver, e.g. true after a push to the server.
						msg.what = 10;
						msg.obj = sholudGetDataFromSeriver;
						calHander.sendMessage(msg);
					}
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.synchronization_failure),
							2000).show();
				}
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception result) {
				result.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.synchronization_failure),
						2000).show();
			}
		}, false, tipTitle);
	}

	public void setScopeid(String scopeid) {
		this.scopeid = scopeid;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public void setCalHander(Handler calHander) {
		this.calHander = calHander;
	}

	public void showToastMessage() {

	}

	/**
	 * 异步驱动
	 * 
	 * @param <T>
	 * @param callable
	 * @param callback
	 * @param exceptionCallback
	 * @param showExceptionMsg
	 *            是否显示异常信息
	 * @param msg
	 *            提示信息
	 */
	protected <T> void doAsync(Callable<T> callable, Callback<T> callback,
			Callback<Exception> exceptionCallback, boolean showExceptionMsg,
			String msg) {
		// Forwards the activity and prompt to EMobileTask; the null and the first false are fixed
		// for every call from this fragment.
		EMobileTask.doAsync(getActivity(), null, msg, callable, callback,
				exceptionCallback, false, showExceptionMsg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SESSION_KEY_CODE:
				// obj is the Boolean sent by isSessionKeyOk: true runs the stored sync, and false
				// tries a re-login, which reruns the sync if it succeeds.
				if ((Boolean) msg.obj) {
					doAfterSessionKeyOk();
				} else {
					CalMenuFragment.this.showToastMessage();
					reLogin();
				}
				break;
			}
		}
	};

	/*----------------------判断SessionKey start----------------------*/

	public void isSessionKeyOk() {
		// Only servers whose version compares greater than 4.5 are asked to verify the key; for
		// others the key counts as valid and the message is posted at once.
		boolean isVersion45 = (new MobileVersion(Constants.serverVersion)
				.compareTo("4.5") > 0);
		if (!isVersion45) {
			Message message = new Message();
			message.what = SESSION_KEY_CODE;
			message.obj = true;
			mHandler.sendMessage(message);
		} else {
			// The request runs on its own thread, and the result returns through mHandler, which
			// is bound to the thread that created this fragment.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean result = false;
					String multipartURL = Constants.serverAdd
							+ "?method=verifysession&verifyid="
							+ Constants.sessionKey;
					String DATA = null;
					try {
						DATA = EMobileApplication.mClient
								.getStringData(multipartURL);
						Log.e("wcstest", "isSessionKeyOk == " + DATA);
						// Any reply containing true, in any letter case, counts as valid; a null
						// reply or a failed request throws, is logged, and leaves result false.
						result = DATA.toLowerCase().contains("true");
					} catch (Exception e) {
						Log.e("wcstest", "", e);
					}
					Message msg = new Message();
					msg.what = SESSION_KEY_CODE;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	public void doAfterSessionKeyOk() {
		this.synChroCal(flag, tipTitle);
	}

	/*----------------------判断SessionKey end----------------------*/

	public void reLogin() {
		reLogin(true);
	}

	/**
	 * Uses the user name and password held by the application object.
	 */
	public void reLogin(boolean autoReLogin) {
		doAsync(
				asyncReLoginCallable(EMobileApplication.mApplication
						.getUserName(), EMobileApplication.mApplication
						.getPassWord(), autoReLogin),
				asyncReLoginCallback(), asyncReLoginExceptionCallback(), false,
				getResources().getString(R.string.login_loading));
	}

	private Callable<Boolean> asyncReLoginCallable(final String userName,
			final String passWord, final boolean autoLogin) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Collects client and device details and stores them in Constants before logging
				// in.
				String clientVersion = getVersionName();
				String deviceid = getDeviceId();
				String token = getToken();
				String clientOs = getClientOs();
				String clientOsVer = getClientOsVer();
				String language = getLanguage();
				String country = getCountry();

				Constants.clientVersion = clientVersion;
				Constants.deviceid = deviceid;
				Constants.token = token;
				Constants.clientOs = clientOs;
				Constants.clientOsVer = clientOsVer;
				Constants.language = language;
				Constants.country = country;
				Constants.user = userName;
				Constants.pass = passWord;

				// Runs before the version test below, which reads Constants.serverVersion.
				EMobileHttpClientData.getConfig(clientVersion,
						Constants.serverAdd);
				Log.i("wcstest", "server version == " + Constants.serverVersion);
				boolean isVersion45 = (new MobileVersion(
						Constants.serverVersion).compareTo("4.5") > 0);
				if (isVersion45) {
					EMobileHttpClient.getInstance(getActivity());
					// The modules entry of the login reply becomes the work center navigation
					// list.
					WorkCenterActivity.navItems = (List) EMobileHttpClientData
							.login(userName, passWord, clientVersion, deviceid,
									token, clientOs, clientOsVer, language,
									country, "", "", "", true).get("modules");
					Log.i("wcstest", "reLogin callable..........");
				} else {
					// For servers at 4.5 or below, auto-login is switched off and the login screen
					// is opened; returning false keeps the sync from rerunning.
					SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
					edit.putBoolean("autoLogin", false);
					edit.commit();
					// 过低版本
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return false;
				}
				return true;
			}
		};
	}

	private Callback<Boolean> asyncReLoginCallback() {
		return new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				// Only a true result reruns the sync; on false the login screen has already been
				// opened.
				if (result) {
					Log.i("wcstest", "reLogined............");
					reLoginedCallback();
				}
			}
		};
	}

	public void reLoginedCallback() {
		this.synChroCal(flag, tipTitle);
	}

	private Callback<Exception> asyncReLoginExceptionCallback() {
		return new Callback<Exception>() {

			@Override
			public void onCallback(Exception result) {
				Log.i("wcstest", "reLogined exception............");
				// Prefixing an empty string turns a null message into "null" instead of failing.
				// The text is cut at the first @, then reduced to what lies between a colon and a
				// later opening parenthesis; e.g. "x: Bad password (code)" becomes " Bad password
				// ".
				String message = "" + result.getMessage();
				int at = message.indexOf("@");
				if (at > 0) {
					message = message.substring(0, at);
				}
				int leftBracket = message.indexOf(":");
				int rightBracket = message.indexOf("(");
				if (leftBracket > 0 && rightBracket > 0
						&& rightBracket > leftBracket) {
					message = message.substring(leftBracket + 1, rightBracket);
				}
				final String temp = message;
				// Shown through runOnUiThread so it works from whichever thread delivers this
				// callback.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), temp, Toast.LENGTH_LONG)
								.show();
					}
				});

				// Marks the user as logged out and sends them to the login screen.
				SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
				edit.putBoolean("hasLogined", false);
				edit.commit();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		};
	}

	public String getVersionName() throws Exception {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packageInfo.versionName;
	}

	private String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(getActivity().TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// Falls back to the hardware serial when the telephony device id is null.
		if (deviceId == null) {
			deviceId = Build.SERIAL;
		}
		return deviceId;
	}

	@SuppressWarnings("unused")
	private String getIMSI() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(getActivity().TELEPHONY_SERVICE);
		String iMSI = tm.getSubscriberId();
		return iMSI;
	}

	private String getToken() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(getActivity().TELEPHONY_SERVICE);
		// The SIM serial number serves as the login token and is null when no SIM is readable.
		String token = tm.getSimSerialNumber();
		return token;
	}

	@SuppressWarnings("unused")
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	private String getClientOs() {
		// The build ID label is sent as the client OS value.
		return Build.ID;
	}

	private String getClientOsVer() {
		return Build.VERSION.RELEASE;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
