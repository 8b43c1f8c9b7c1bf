/*
 * Hosts two blog pages in a ViewPager, the home page at index 0 and my blog at index 1, switched
 * by a bottom radio group. The pager and the radio buttons drive each other: a swipe checks the
 * matching button, and checking a button moves the pager. The home page gets this fragment as its
 * BlogTabsSelectListener, so it can call selectTabs. It also gets the badge anchored to the home
 * button, which starts hidden.
 */
package com.calvivik.view.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.blog.listener.BlogTabsSelectListener;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.BadgeView;

import java.util.ArrayList;

/**
 * 微博模块的主界面：两页(主页 BlogHomePageFragment、我的微博 MyBlogFragment)放在 ViewPager 中，
 * 底部两个按钮切换。主页按钮上显示未读数量；主页上点自己的微博时切换到“我的微博”页(selectTabs(1))。
 */
public class BlogMainFragment extends BaseFragment implements BlogTabsSelectListener, View.OnClickListener {

	/** 主页 */
	public static final int TAB_HOME_PAGE = 0;
	/** 我的微博 */
	public static final int TAB_MY_BLOG = 1;

	private View rootView;
	private ViewPager mViewPager;
	private RadioGroup bottomGroup;
	private RadioButton rbHomePage;
	private RadioButton rbMyBlog;
	private BadgeView badgeView;
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public static final BaseFragment newInstance() {
		return new BlogMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.blog_main_fragment, container, false);
		Activity activity = getActivity();
		// The header colour comes from the app configuration, not from the layout.
		rootView.findViewById(R.id.blog_main_fragment_head).setBackgroundColor(Constants.config.navcolor);
		rootView.findViewById(R.id.blog_main_fragment_back).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.blog_main_fragment_title)).setText(title);

		rbHomePage = (RadioButton) rootView.findViewById(R.id.blog_main_fragment_rb_home);
		rbMyBlog = (RadioButton) rootView.findViewById(R.id.blog_main_fragment_rb_my);
		bottomGroup = (RadioGroup) rootView.findViewById(R.id.blog_main_fragment_bottom_tab);
		mViewPager = (ViewPager) rootView.findViewById(R.id.blog_main_fragment_pager);

		// 两页共用的参数
		Bundle bundle = new Bundle();
		// moduleid, scopeid and title are inherited fields. One shared Bundle passes the same
		// values to both pages.
		bundle.putString("moduleid", moduleid);
		bundle.putString("scopeid", scopeid);
		bundle.putString("title", title);

		// Cleared first so that a recreated view doesn't append a second pair of pages to the list
		// the adapter reads.
		fragments.clear();
		BlogHomePageFragment homePage = new BlogHomePageFragment();
		homePage.setArguments(bundle);
		homePage.setBlogTabsSelectListener(this);
		// The badge wraps rbHomePage and is handed to the home page, which decides when to show
		// it.
		badgeView = new BadgeView(activity, rbHomePage);
		badgeView.setIncludeFontPadding(false);
		badgeView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		badgeView.setTextSize(12);
		badgeView.setTextColor(Color.WHITE);
		badgeView.hide();
		homePage.setBadgeView(badgeView);
		fragments.add(homePage);

		MyBlogFragment myBlog = new MyBlogFragment();
		myBlog.setArguments(bundle);
		fragments.add(myBlog);

		// Child fragment manager, because the pages are nested inside this fragment.
		mViewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager()));
		// With two pages, a limit of 2 keeps the other page alive, so switching tabs doesn't
		// rebuild it and lose its state.
		mViewPager.setOffscreenPageLimit(fragments.size());
		// The two listeners call each other but stop after one round: checking an already-checked
		// button fires no change, and selecting the current page fires no onPageSelected.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == TAB_HOME_PAGE) {
					rbHomePage.setChecked(true);
				} else {
					rbMyBlog.setChecked(true);
				}
			}
		});
		bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.blog_main_fragment_rb_home) {
					mViewPager.setCurrentItem(TAB_HOME_PAGE, true);
				} else if (checkedId == R.id.blog_main_fragment_rb_my) {
					mViewPager.setCurrentItem(TAB_MY_BLOG, true);
				}
			}
		});
		// Checking the home button here fires the group listener, which puts the pager on page 0.
		rbHomePage.setChecked(true);
		return rootView;
	}

	/**
	 * 切换到指定的页
	 * @param type TAB_HOME_PAGE 或 TAB_MY_BLOG
	 */
	@Override
	public void selectTabs(int type) {
		// Ignores calls made before the view exists and any index outside the page list.
		if (mViewPager == null || type < 0 || type >= fragments.size()) {
			return;
		}
		mViewPager.setCurrentItem(type, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the page on screen gets the result. The other page receives nothing through this
		// path.
		if (mViewPager != null && mViewPager.getCurrentItem() < fragments.size()) {
			fragments.get(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Back closes the whole hosting activity, not just this fragment.
		if (v.getId() == R.id.blog_main_fragment_back) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Serves pages straight from fragments, so the list must be filled before the adapter is set.
	 */
	class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
