/*
 * Gives the base fragment activity a new SZAddressDetailFragment as the fragment it hosts.
 */
package com.calvivik.view;

import com.valberen.view.fragment.SZAddressDetailFragment;
import com.calvivik.view.base.BaseFragment;

public class SZAddressActivity extends BaseFragmentActivity{

	@Override
	public BaseFragment getFragment() {
		return SZAddressDetailFragment.newInstance();
	}

}
