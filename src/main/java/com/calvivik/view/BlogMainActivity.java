/*
 * Hosts a freshly created BlogMainFragment and keeps a reference to the latest one.
 */
package com.calvivik.view;

import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.blog.BlogMainFragment;

/***
 * 主界面
 * 
 */
public class BlogMainActivity extends BaseFragmentActivity {

	private BaseFragment blogFragment;
	@Override
	public BaseFragment getFragment() {
		blogFragment = BlogMainFragment.newInstance();
		return blogFragment;
	}

}
