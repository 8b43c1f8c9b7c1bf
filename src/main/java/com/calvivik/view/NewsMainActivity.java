package com.calvivik.view;

import com.valberen.view.fragment.NewsFragment;
import com.calvivik.view.base.BaseFragment;

/**
 * 新闻中心：承载 NewsFragment(栏目与新闻列表)
 */
public class NewsMainActivity extends BaseFragmentActivity {

	/**
	 * Supplies a new NewsFragment on each call.
	 */
	@Override
	public BaseFragment getFragment() {
		return NewsFragment.newInstance();
	}

}
