/*
 * Hosts one of several fragments, chosen by the "currIndex" intent extra, and copies the caller's
 * selection settings into the inherited bundle. getFragment picks the screen, setBundleParams
 * fills in its parameters, and onActivityResult passes a confirmed close back to this activity's
 * own caller.
 */
package com.calvivik.view;

import android.content.Intent;

import com.valberen.view.fragment.AddressDetailNetFragment;
import com.valberen.view.fragment.AddressDetailSignFragment;
import com.valberen.view.fragment.GroupNetFragment;
import com.valberen.view.fragment.OrganizationNetFragment;
import com.calvivik.view.base.BaseFragment;

import java.util.ArrayList;

public class AddressDeatilNetActivity extends BaseFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		// If the extra is missing, currIndex is null, every equals check below is false, and the
		// default AddressDetailNetFragment is used.
		String currIndex = getIntent().getStringExtra("currIndex");
		if ("-4".equals(currIndex)){
			return GroupNetFragment.newInstance();
		} else if ("-5".equals(currIndex)) {
		    return OrganizationNetFragment.newInstance();
        } else if ("-6".equals(currIndex)){
            // "-6" and "-7" both lead to AddressDetailSignFragment.
            return AddressDetailSignFragment.newInstance();
        } else if ("-7".equals(currIndex)){
            return AddressDetailSignFragment.newInstance();
        } else {
			return AddressDetailNetFragment.newInstance();
		}
	}
	
	@Override
	public void setBundleParams() {
		// The parent's entries are added first, then the extras below are written on top of them.
		super.setBundleParams();
		ArrayList<String> selectedIDs = null;
		if(getIntent() != null){
			// If the extra is absent, selectedIDs stays null and null is stored. Missing boolean
			// extras are stored as false.
			selectedIDs = getIntent().getStringArrayListExtra("selectedIDs");
			bundle.putStringArrayList("selectedIDs", selectedIDs);
			bundle.putString("currIndex", getIntent().getStringExtra("currIndex"));
			bundle.putString("operaterId", getIntent().getStringExtra("operaterId"));
			bundle.putBoolean("isSelectMode", getIntent().getBooleanExtra("isSelectMode", false));
			bundle.putBoolean("isSingleSelecte", getIntent().getBooleanExtra("isSingleSelecte", false));
			bundle.putString("title", getIntent().getStringExtra("title"));
			bundle.putBoolean("shouldOrder", getIntent().getBooleanExtra("shouldOrder", false));
			bundle.putBoolean("userid", getIntent().getBooleanExtra("userid", false));
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only an OK result whose data carries "sureClose" true is passed on, and this activity
	    // then finishes. Any other result goes to the default handling.
	    if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("sureClose",false)) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
