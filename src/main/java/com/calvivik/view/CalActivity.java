/*
 * Hosts a new CalFragment in the container that BaseFragmentActivity sets up.
 */
package com.calvivik.view;

import com.valberen.view.fragment.CalFragment;
import com.calvivik.view.base.BaseFragment;

public class CalActivity extends BaseFragmentActivity{
	@Override
	public BaseFragment getFragment() {
		return CalFragment.newInstance();
	}

}
