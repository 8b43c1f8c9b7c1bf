/*
 * Hosts a fragment for picking people, or groups, from the network address book. It refuses to
 * open, with a toast, while the HR resource data is still loading. The fragment type depends on
 * the isSelectGroup extra. setBundleParams copies the caller's extras into the fragment bundle and
 * always switches on selection mode. Every finish clears the shared people filter data.
 */
package com.calvivik.view;

import android.os.Bundle;

import com.valberen.view.fragment.AddressNetFragment;
import com.valberen.view.fragment.SelectGroupFragment;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.HrmNetDateUtil;
import com.calvivik.view.util.SelectPeopleFilterManager;

import java.util.ArrayList;

public class ChatSelectPeopleNetActivity extends BaseFragmentActivity{
	public static int selectOrderIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HrmNetDateUtil.getInstance().clear();
		// The shared HrmNetDateUtil data is cleared first; if the HR resource data is still
		// loading, the screen shows a toast and closes at once.
		if(ActivityUtil.isHResouceFirstNotLoaded()){
			ActivityUtil.DisplayToast(this, getResources().getString(R.string.resourse_is_loading));
			finish();
		}
	}

	@Override
	public BaseFragment getFragment() {
		// Uses the same loading check as onCreate and returns null instead of a fragment in that
		// case.
		if(ActivityUtil.isHResouceFirstNotLoaded()) {
			return null;
		}
		boolean isSelectGroup = getIntent().getBooleanExtra("isSelectGroup", false);
        BaseFragment fragment =(isSelectGroup?SelectGroupFragment.newInstance():AddressNetFragment.newInstance());
		// Each fragment creation stores "2" as operationStatus in the shared preferences.
		EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
		return fragment;
	}

	@Override
	public void setBundleParams() {
		super.setBundleParams();
        ArrayList<String> selectedIDs = getIntent().getStringArrayListExtra("selectedIDs");
		bundle.putStringArrayList("selectedIDs", selectedIDs);
		// Always true here, whatever the caller passed; the other values are copied from the
		// intent extras, with false as the default for missing booleans.
		bundle.putBoolean("isSelectMode", true);
		bundle.putString("targetId", getIntent().getStringExtra("targetId"));
		bundle.putBoolean("shouldGetSelectedData", getIntent().getBooleanExtra("shouldGetSelectedData", false));
		bundle.putBoolean("isSingleSelecte", getIntent().getBooleanExtra("isSingleSelecte", false));
		bundle.putSerializable("ConversationType", getIntent().getSerializableExtra("ConversationType"));		
		bundle.putString("title", getIntent().getStringExtra("title"));
		bundle.putBoolean("shouldOrder",getIntent().getBooleanExtra("shouldOrder", false));
		bundle.putBoolean("userid", getIntent().getBooleanExtra("userid", false));
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the early one in onCreate, so filter data does not carry
		// over to the next use of the selector.
		SelectPeopleFilterManager.getInstance().clearData();
	}
	
}
