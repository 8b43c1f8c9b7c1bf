/*
 * Builds a home screen of swipeable tabs whose list comes from the server. onCreateView inflates
 * the layout, finds the tab strip and starts loadTab, whose background task fetches a JSON array
 * of tab name and flag pairs into tabList. When the task finishes, onPostExecute calls initTab,
 * which attaches HomePagerAdapter to the pager, styles the strip and listens for page changes. The
 * adapter creates one child fragment per tab and records it in fragmentArray by position. The page
 * listener uses those records to refresh whichever page is selected.
 */
package com.valberen.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivik.view.PagerSlidingTabStrip;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseHomePageFragment extends BaseFragment {


	/**
	 * Child fragments keyed by pager position. getItem fills it, and onPageSelected reads it to
	 * call onRefresh on the page that was just selected.
	 */
	private SparseArray<BaseFragment> fragmentArray = new SparseArray<BaseFragment>();
	private View baseHomepageView;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private HomePagerAdapter adapter;

	private boolean fragmentIsAdd = false;

	/**
	 * Tab descriptors, each a map with "tab_name" and "tab_flag". The loader task, the adapter's
	 * title and count, and the page listener all share this list, so it must be filled before
	 * initTab runs.
	 */
	private ArrayList<Map<String, String>> tabList = new ArrayList<>();

	// 异步获取到栏目与栏目的对应关系
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> tasTab;

	public static final BaseFragment newInstance() {
		BaseHomePageFragment f = new BaseHomePageFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseHomepageView = inflater.inflate(
				R.layout.base_home_page_fragment, null);
		fragmentIsAdd = true;
		tabs = (PagerSlidingTabStrip) baseHomepageView
				.findViewById(R.id.umeng_fb_help_tabs);

		loadTab();

		return baseHomepageView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 加载后台的tab数据
	private void loadTab() {
		// Cancels any earlier load and empties tabList, so a repeated call starts from an empty
		// list instead of appending duplicate tabs.
		if (tasTab != null) {
			tasTab.cancel(true);
		}
		tasTab = null;
		tabList.clear();
		tasTab = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			private Map<String, String> map;

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				// 获取外网的服务器地址
				String serverAdd = Constants.serverAdd.replace("/client.do", "");
				// The tab endpoint is the server base address with its "/client.do" suffix
				// stripped, followed by the tab-manager page path.
				serverAdd =serverAdd + "/mobilemode/apps/shangqi/tabManager.jsp";
				try {

					// A failure in the request or in parsing goes to the catch below, which posts
					// a failure toast to the UI thread. Tabs parsed before the failure stay in
					// tabList.
					JSONArray objs = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(serverAdd);

					if (objs != null) {
						for (int i = 0; i < objs.length(); i++) {
							// A new map is made on each pass, so every list entry is its own map
							// even though the field is reused.
							map = new HashMap<>();
							JSONObject jsonObject = (JSONObject) objs.get(i);

							String tabTitle = ActivityUtil.getDataFromJson(
									jsonObject, "tab_name");
							String tabFlag = ActivityUtil.getDataFromJson(
									jsonObject, "tab_flag");

							map.put("tab_name", tabTitle);
							map.put("tab_flag", tabFlag);

							tabList.add(map);
						}
					}
				} catch (Exception e) {

					try {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ActivityUtil
										.DisplayToast(
												activity,
												activity.getString(R.string.failed_to_get_data_form_server));
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Returns the shared tabList itself, so the adapter and this result see the same
				// list.
				return tabList;
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				if (result != null) {
					fragmentIsAdd = true;
					try {
						initTab();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ActivityUtil.DisplayToast(activity, "获取到的数据为空");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
		};
		tasTab.execute();
	}

	private void initTab() {
		// Runs only once tabList is filled. The adapter reads its count and titles from tabList,
		// so binding the pager any earlier would show no tabs.
		pager = (ViewPager) baseHomepageView.findViewById(R.id.umeng_fb_help_pager);

		// The child fragment manager ties the tab pages to this fragment rather than to the
		// activity.
		adapter = new HomePagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		// 绑定tabs视图对象
		tabs.setViewPager(pager);

		tabs.setTextColor(getResources().getColor(R.color.cureblack));
		tabs.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.indicator));
		tabs.setUnderlineHeight(getResources().getDimensionPixelSize(
				R.dimen.underlin2));
		tabs.setDividerColorResource(R.color.transparent);

		tabs.setIndicatorColor(getResources().getColor(R.color.blue));

		// Initial styling: tab 0, which is selected at start, gets size 15 in blue, and every
		// other tab gets size 12 in black.
		for(int i=0;i<tabList.size();i++){
			if (i==0) {
				settabSizeAndColor(15, getResources().getColor(R.color.blue),0);
			} else {
				settabSizeAndColor(12, getResources().getColor(R.color.cureblack),i);
			}
		}

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
					// Restyles every tab. The selected tab gets 15 in blue. Tab 0, when it is not
					// selected, keeps 15 but turns black. All other tabs get 12 in black. For
					// example, with four tabs and page 2 selected: tab 2 is 15 blue, tab 0 is 15
					// black, and tabs 1 and 3 are 12 black.
					for (int i = 0; i < tabList.size(); i++) {
						if (i == arg0) {
							settabSizeAndColor(15, getResources().getColor(R.color.blue),arg0);
						}else if(i == 0){
							settabSizeAndColor(15, getResources().getColor(R.color.cureblack), i);
						} else {
							settabSizeAndColor(12, getResources().getColor(R.color.cureblack), i);
						}
					}

						// The flag decides which child type to cast to, matching the choice
						// getItem made. A wrong cast or a missing entry throws, and the exception
						// is caught and printed.
						String tabFlag = tabList.get(arg0).get("tab_flag");

					try {
						if (StringUtil.isNotEmpty(tabFlag)&& tabFlag.equals("sy")) {
							((HomePageFragment)fragmentArray.get(arg0)).onRefresh();
						} else {
							((HomePageItemFragment) fragmentArray.get(arg0)).onRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});



	}


	// 根据位置设置tabbar的样式(大小,颜色)
	private void settabSizeAndColor(int sizeTxt,int colorTxt,int position) {
		// Reads the strip's tabsContainer directly. A position with no child returns null and is
		// skipped, as is any child that is not a TextView.
		View tabChild = (View) tabs.tabsContainer
				.getChildAt(position);
		if (tabChild != null) {
			if (tabChild instanceof TextView) {
				TextView tabTxt = (TextView) tabChild;
				tabTxt.setTextColor(colorTxt);
				tabTxt.setTextSize(sizeTxt);
			}
		}
	}


	public class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles and count come straight from tabList, so the pager always matches the
			// descriptors loaded from the server.
			return tabList.get(position).get("tab_name");
		}

		@Override
		public int getCount() {
			return tabList.size();
		}

		@Override
		public Fragment getItem(int position) {
			HomePageItemFragment homePageItemFragment = null;

            String tabFlag = tabList.get(position).get("tab_flag");

			// A flag of "sy" gets a HomePageFragment. Any other or empty flag gets a
			// HomePageItemFragment built from that flag and the position. Either one is stored in
			// fragmentArray under its position.
			if (StringUtil.isNotEmpty(tabFlag) && tabFlag.equals("sy")) {
				HomePageFragment homePageFragment = (HomePageFragment)HomePageFragment
						.newInstance();
				fragmentArray.append(position, homePageFragment);
				return homePageFragment;
			} else {
				homePageItemFragment = (HomePageItemFragment) HomePageItemFragment
						.newInstance(tabList.get(position).get("tab_flag"), position);

				fragmentArray.append(position, homePageItemFragment);

				return homePageItemFragment;
			}

		}

		// 页面不销毁
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

}
