/*
 * Runs a Callable on AsyncTask's thread pool and shows a ProgressDialog while it runs. It then
 * delivers either the result or the exception on the main thread. Every static entry point ends in
 * the private constructor followed by executeOnExecutor. The AsyncCallable and progress variants
 * wrap their work in a Callable that either waits for a callback or forwards values to
 * publishProgress. The sequence is: onPreExecute shows the dialog, doInBackground records the
 * result or error, onProgressUpdate moves the bar, and onPostExecute or onCancelled dismisses the
 * dialog.
 */
package com.calvivik.view.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.util.ExceptionWorkAndToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * 后台执行任务，执行期间（提示文字不为空时）显示等待框，结束后在主线程回调。
 * 出错时交给 errCallback；没有 errCallback 时按异常类型提示用户。
 */
public class EMobileTask<T> extends AsyncTask<Void, Integer, T> {

	private static final String TAG = "EMobileTask";

	private final Context context;
	private final CharSequence title;
	private final CharSequence message;
	private final Callable<T> callable;
	private final Callback<T> callback;
	private final Callback<Exception> errCallback;
	private final boolean cancelable;
	private final boolean showProgress;
	/**
	 * Null when no dialog was shown or after dismiss. Progress updates and dismiss both check for
	 * this.
	 */
	private ProgressDialog dialog;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute. The latter runs
	 * after doInBackground returns.
	 */
	private Exception error;

	private EMobileTask(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> errCallback, boolean cancelable, boolean showProgress) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.callable = callable;
		this.callback = callback;
		this.errCallback = errCallback;
		this.cancelable = cancelable;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		// Without a message, no dialog is shown, but the task still runs.
		if (message == null || context == null) {
			return;
		}
		// A finishing Activity cannot host a new window, so the task runs without a dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			dialog = new ProgressDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			dialog.setMessage(message);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			if (showProgress) {
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(100);
			}
			if (cancelable) {
				// Cancelling the dialog cancels the task and interrupts its thread. onCancelled
				// then runs instead of onPostExecute, so neither callback fires.
				dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(android.content.DialogInterface d) {
						cancel(true);
					}
				});
			}
			dialog.show();
		} catch (Exception e) {
			Log.w(TAG, "show dialog failed", e);
			dialog = null;
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			// A thrown exception becomes a null result plus the recorded error, and onPostExecute
			// chooses the path.
			return callable.call();
		} catch (Exception e) {
			Log.w(TAG, "task failed", e);
			error = e;
			return null;
		}
	}

	/**
	 * Called from the worker thread. publishProgress hands the value to onProgressUpdate on the
	 * main thread.
	 */
	void progress(int value) {
		publishProgress(value);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Values arriving while no dialog is shown are dropped. The bar is horizontal, with a
		// maximum of 100, only when showProgress is set.
		if (dialog != null && values != null && values.length > 0) {
			dialog.setProgress(values[0]);
		}
	}

	private void dismiss() {
		if (dialog != null) {
			// Dismissing after the window is gone can throw, and that is ignored.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 页面已经关闭
			}
			dialog = null;
		}
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	@Override
	protected void onPostExecute(T result) {
		dismiss();
		// When the Activity is finishing, neither callback runs.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// An error takes precedence over the result. If there is no errCallback and the context is
		// not an Activity, the error is only logged.
		if (error != null) {
			if (errCallback != null) {
				errCallback.onCallback(error);
			} else if (context instanceof Activity) {
				ExceptionWorkAndToast.ExceptionToast((Activity) context, error);
			}
			return;
		}
		if (callback != null) {
			// The result may be null if the callable returned null.
			callback.onCallback(result);
		}
	}

	private static CharSequence text(Context context, int resId) {
		// A resource id of 0 becomes null. For message, that means no dialog.
		return resId == 0 || context == null ? null : context.getText(resId);
	}

	// ---------------- Callable ----------------

	public static <T> EMobileTask<T> doAsyncReturnAsyTask(Context context, CharSequence title, CharSequence message,
			Callable<T> callable, Callback<T> callback, Callback<Exception> errCallback, boolean cancelable,
			boolean isCDialog) {
		// These tasks run on the thread pool, so several can run at once. No progress bar is
		// shown.
		EMobileTask<T> task = new EMobileTask<T>(context, title, message, callable, callback, errCallback, cancelable, false);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	public static <T> EMobileTask<T> doAsyncReturnAsyTask(Context context, CharSequence title, CharSequence message,
			Callable<T> callable, Callback<T> callback, Callback<Exception> errCallback) {
		return doAsyncReturnAsyTask(context, title, message, callable, callback, errCallback, false, false);
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> errCallback, boolean cancelable, boolean isCDialog) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, errCallback, cancelable, isCDialog);
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> errCallback) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, errCallback, false, false);
	}

	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, null, false, false);
	}

	/** 出错时按异常类型提示；cancelable 为 true 时等待框可取消 */
	public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
			Callback<T> callback, boolean cancelable) {
		doAsyncReturnAsyTask(context, title, message, callable, callback, null, cancelable, false);
	}

	public static <T> void doAsync(Context context, int title, int message, Callable<T> callable, Callback<T> callback,
			Callback<Exception> errCallback) {
		doAsync(context, text(context, title), text(context, message), callable, callback, errCallback);
	}

	// ---------------- AsyncCallable ----------------

	/** 任务自己回调结果；后台线程等待它调用 callback 后再结束 */
	public static <T> void doAsync(Context context, CharSequence title, CharSequence message,
			final AsyncCallable<T> asyncCallable, Callback<T> callback, Callback<Exception> errCallback) {
		doAsync(context, title, message, new Callable<T>() {
			@Override
			public T call() throws Exception {
				// The Callable's thread blocks on the latch until asyncCallable invokes the
				// callback, possibly from another thread. The latch's countDown and await make
				// holder[0] visible here. If call throws, the exception reaches doInBackground
				// like any other.
				final Object[] holder = new Object[1];
				final CountDownLatch latch = new CountDownLatch(1);
				asyncCallable.call(new Callback<T>() {
					@Override
					public void onCallback(T result) {
						holder[0] = result;
						latch.countDown();
					}
				});
				latch.await();
				@SuppressWarnings("unchecked")
				T result = (T) holder[0];
				return result;
			}
		}, callback, errCallback);
	}

	public static <T> void doAsync(Context context, int title, int message, AsyncCallable<T> asyncCallable,
			Callback<T> callback, Callback<Exception> errCallback) {
		doAsync(context, text(context, title), text(context, message), asyncCallable, callback, errCallback);
	}

	// ---------------- 带进度 ----------------

	public static <T> void doProgressAsync(Context context, int message, final ProgressCallable<T> callable,
			Callback<T> callback, Callback<Exception> errCallback) {
		// A one-element array lets the inner Callable reach the task created below. It is filled
		// before execution starts, so self[0] is set by the time progress arrives.
		final EMobileTask<T>[] self = new EMobileTask[1];
		EMobileTask<T> task = new EMobileTask<T>(context, null, text(context, message), new Callable<T>() {
			@Override
			public T call() throws Exception {
				return callable.call(new IProgressListener() {
					@Override
					public void onProgressUpdate(int value) {
						self[0].progress(value);
					}
				});
			}
		}, callback, errCallback, false, true);
		self[0] = task;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 上传：任务拿到的请求体每写出一段就更新等待框上的百分比（按请求体总长度计算）。
	 */
	public static <T> void doAsyncProgress(Context context, CharSequence title, CharSequence message,
			final NewCallable<T> callable, Callback<T> callback, Callback<Exception> errCallback, boolean cancelable) {
		final EMobileTask<T>[] self = new EMobileTask[1];
		// Held in an array so the listener can refer to the entity it is passed to.
		final CustomMultipartEntity[] entity = new CustomMultipartEntity[1];
		entity[0] = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				long total = entity[0].getContentLength();
				if (total > 0 && self[0] != null) {
					// The percentage is computed as a long before the int cast. For example, 512
					// of 2048 bytes sent gives 25. An unknown length of 0 or less reports nothing.
					self[0].progress((int) (num * 100 / total));
				}
			}
		});
		EMobileTask<T> task = new EMobileTask<T>(context, title, message, new Callable<T>() {
			@Override
			public T call() throws Exception {
				return callable.call(entity[0]);
			}
		}, callback, errCallback, cancelable, true);
		self[0] = task;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
