package com.calvivik.view.base;

import android.app.Dialog;

import com.calvivik.view.util.ActivityUtil;

/**
 * Screens of the old group-creation picker (all people, organisation, common groups, chosen
 * people): registered with HRActivityManager like every HR screen, with a loading dialog shown
 * while their local lists are built.
 */
public class BaseHRCommonActivity extends BaseHrActivity {

	private Dialog loadingDialog;

	/**
	 * These screens request their own window (HRAll / CommonGroup: requestWindowFeature after
	 * super.onCreate), so BaseActivity must not add its status-bar content first; like the other
	 * screens that manage their window (Login, Voice, MapPreferences...) they draw no in-app bar.
	 */
	@Override
	public boolean canUseStatueBar() {
		return false;
	}

	protected void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = ActivityUtil.createLoadingDialog(this, "");
		}
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void dissMissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		dissMissLoadingDialog();
		super.onDestroy();
	}
}
