package com.calvivik.view.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvivik.view.bean.Account;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.http.EMobileHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 考勤签到: asks the server for today's attendance buttons (client.do?method=checkin&type=getStatus)
 * and signs in or out at a place (method=checkin&type=checkin). Answers reach the listener on the
 * main thread. After a failed request hasException is set and the helper should be replaced.
 */
public class SignHelper {

	public interface SignFinsihListener {
		/** The request failed. */
		public void onSignException(Exception e);

		/** A sign was sent: whether the server took it, and its message. */
		public void onSignedFinish(boolean isSuccess, String resultInfo);

		/**
		 * Attendance state: whether attendance signing is set up for the user (there are sign
		 * buttons), and whether one of them may be pressed now.
		 */
		public void onSignStateChanged(boolean isSigned, boolean isPeriodTime);

		/** The user has more than one account, so the account switch may be shown. */
		public void showAccountChange();
	}

	public boolean hasException;
	public boolean shouldRequestAcount;

	private Context context;
	private SignFinsihListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean destroyed;

	public SignHelper(Context context, SignFinsihListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Reads today's sign buttons and reports onSignStateChanged; with shouldRequestAcount also
	 * reads the accounts and reports showAccountChange when there are several.
	 */
	public void requestSignState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = EMobileHttpClient.getInstance(context).getAndGetJson(
							Constants.serverAdd + "?method=checkin&type=getStatus&sessionkey=" + Constants.sessionKey);
					if (json.has("error") || json.has("errorno")) {
						throw new Exception(json.optString("error", json.optString("errorno")));
					}
					JSONArray buttons = json.optJSONArray("signbtns");
					boolean configured = buttons != null && buttons.length() > 0;
					boolean periodTime = false;
					if (configured) {
						for (int i = 0; i < buttons.length(); i++) {
							if ("true".equals(buttons.getJSONObject(i).optString("isEnable"))) {
								periodTime = true;
							}
						}
					}
					final boolean state = configured;
					final boolean period = periodTime;
					post(new Runnable() {
						@Override
						public void run() {
							listener.onSignStateChanged(state, period);
						}
					});
					if (shouldRequestAcount) {
						List<Account> accounts = EMobileHttpClientData.getAccounts();
						if (accounts != null && accounts.size() > 1) {
							post(new Runnable() {
								@Override
								public void run() {
									listener.showAccountChange();
								}
							});
						}
					}
				} catch (final Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	/**
	 * Signs in (isSignOut false) or out at the given point and address.
	 */
	public void doSign(final boolean isSignOut, final double latitude, final double longitude, final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = EMobileHttpClient.getInstance(context).postAndGetJson("checkin",
							Constants.serverAdd + "?method=checkin&type=checkin&sessionkey=" + Constants.sessionKey,
							new BasicNameValuePair("signType", isSignOut ? "2" : "1"),
							new BasicNameValuePair("latitude", String.valueOf(latitude)),
							new BasicNameValuePair("longitude", String.valueOf(longitude)),
							new BasicNameValuePair("address", address == null ? "" : address));
					final boolean success = "1".equals(json.optString("result")) || "success".equals(json.optString("result"));
					final String message = json.optString("message", json.optString("error", ""));
					post(new Runnable() {
						@Override
						public void run() {
							listener.onSignedFinish(success, message);
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}).start();
	}

	private void failed(final Exception e) {
		hasException = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onSignException(e);
			}
		});
	}

	private void post(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					runnable.run();
				}
			}
		});
	}

	/**
	 * Drops the listener; answers still under way are not delivered.
	 */
	public void destory() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
