/*
 * Hosts an AppEditFragment created lazily through BaseFragmentActivity and calls its onNewResume
 * each time the activity resumes.
 */
package com.calvivik.view;

import com.valberen.view.fragment.AppEditFragment;
import com.calvivik.view.base.BaseFragment;

public class WorkCenterActivity extends BaseFragmentActivity {
	private BaseFragment baseFragment;
	
	@Override
	public BaseFragment getFragment() {
		if (baseFragment == null) {
			baseFragment = AppEditFragment.newInstance();
		}
		return baseFragment;
	}
	String url;
	@Override
	protected void onResume() {
		super.onResume();
		((AppEditFragment) baseFragment).onNewResume();
	}
}
