/*
 * Stand-in for the almetix iAppPDF SDK base activity (com.almetix.iapppdf.emdev.ui.AbstractActionActivity),
 * part of a vendor PDF reading/signing engine that no registry serves. Only the members the app uses:
 * the shared static context and the *Impl lifecycle hooks the SDK calls from the Activity lifecycle.
 */
package com.almetix.iapppdf.emdev.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbstractActionActivity extends Activity {

	/** The activity currently running the SDK */
	public static Context context;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		onCreateImpl(savedInstanceState);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		onResumeImpl();
	}

	@Override
	protected final void onDestroy() {
		onDestroyImpl(isChangingConfigurations());
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	protected void onCreateImpl(Bundle savedInstanceState) {
	}

	protected void onResumeImpl() {
	}

	protected void onDestroyImpl(boolean isConfigurationChange) {
	}
}
