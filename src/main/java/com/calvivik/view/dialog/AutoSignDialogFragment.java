/*
 * Shows a dialog that reports an automatic sign-in's time and address. The static show method
 * builds the fragment from the two strings, shows it under the "sign_dialog" tag and then makes it
 * non-cancelable. build inflates the layout and fills in the text. Its confirm button passes the
 * click to the dialog listener, if there is one, and then dismisses.
 */
package com.calvivik.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AutoSignDialogFragment extends SimpleDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog's window background is replaced only after the superclass has created the
		// dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.yuanjiao_trans_bg);
		return dialog;
	}
	/**
	 * The platform needs a public no-argument constructor to recreate fragments, and this one
	 * leaves time and address null.
	 */
	public AutoSignDialogFragment() {
		super();
	}
	
	/**
	 * The values are kept in plain fields instead of arguments, which is why the lint check for
	 * non-default fragment constructors is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public AutoSignDialogFragment(String time, String address) {
		super();
		this.time = time;
		this.address = address;
	}

	private String time;
	private String address;
	
	public static void show(FragmentActivity activity, String time, String address){
		AutoSignDialogFragment mDissmissDialogFragment = new AutoSignDialogFragment(time, address);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		mDissmissDialogFragment.show(fragmentManager, "sign_dialog");
		// An instrumentation hook is told about the shown fragment, under the same tag, after the
		// real show call.
		if (VdsAgent.isRightClass("com/calvivik/view/dialog/AutoSignDialogFragment", "show",
				"(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
				"android/support/v4/app/DialogFragment")) {
			VdsAgent.showDialogFragment(mDissmissDialogFragment, fragmentManager, "sign_dialog");
		}
		// Once cancel is turned off, back presses and outside touches no longer close the dialog,
		// so the confirm button is the only way out.
		mDissmissDialogFragment.setCancelable(false);
	}
	
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_success_auto_dialog, null);
		TextView sign_success_time = (TextView) view.findViewById(R.id.sign_success_time);
		TextView sign_success_address = (TextView) view.findViewById(R.id.sign_success_address);
		// The time is shown after a fixed label prefix, and the address is shown as given.
		sign_success_time.setText("时间  " + time);
		sign_success_address.setText(address);
		
		TextView sign_success_sure = (TextView) view.findViewById(R.id.sign_success_sure);
		sign_success_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// A missing listener is skipped, and the dialog still dismisses either way.
				ISimpleDialogListener listener = getDialogListener();
                if (listener != null) {
                    listener.firstClick();
                }
                dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		builder.setView(view);
		return builder;
	}

}
