/*
 * Supplies a new DocumentFragment as the fragment for this activity to host.
 */
package com.calvivik.view;

import com.valberen.view.fragment.DocumentFragment;
import com.calvivik.view.base.BaseFragment;

public class DocMainActivity extends BaseFragmentActivity{

	@Override
	public BaseFragment getFragment() {
		return DocumentFragment.newInstance();
	}

}
