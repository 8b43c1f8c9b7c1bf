/*
 * Closes the error dialog and finishes the chart activity when its confirm button is clicked.
 */
package com.galnenor.iot.sdk;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ZenmChartActivity activity;
	
	DismissClickListener(ZenmChartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.loadingDialog.dismiss();
        activity.finish();
	}
}
