/*
 * Reports cancellation of the dialog to a listener, passing the request code set by
 * setRequestCode. getDialogListener and getCancelListener look for a listener the same way: the
 * target fragment first, then the hosting activity, and null when neither implements the
 * interface.
 */
package com.calvivik.view.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Dialog fragment whose buttons report to an ISimpleDialogListener: the target fragment if it
 * implements it, else the activity. Cancelling reports to an ISimpleDialogCancelListener found
 * the same way.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

	public static final String TAG = "simple_dialog";
	/**
	 * Passed unchanged to onCancelled so one listener can tell several dialogs apart. It stays 0
	 * unless setRequestCode is called before the dialog is cancelled.
	 */
	protected int mRequestCode;

	public SimpleDialogFragment() {
		super();
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		return builder;
	}

	public void setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
	}

	protected ISimpleDialogListener getDialogListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) targetFragment;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}

	protected ISimpleDialogCancelListener getCancelListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof ISimpleDialogCancelListener) {
			return (ISimpleDialogCancelListener) targetFragment;
		}
		if (getActivity() instanceof ISimpleDialogCancelListener) {
			return (ISimpleDialogCancelListener) getActivity();
		}
		return null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The base cancel handling runs first. The listener is looked up at cancel time, so a
		// target fragment set after the dialog was created is still found.
		super.onCancel(dialog);
		ISimpleDialogCancelListener listener = getCancelListener();
		if (listener != null) {
			listener.onCancelled(mRequestCode);
		}
	}
}
