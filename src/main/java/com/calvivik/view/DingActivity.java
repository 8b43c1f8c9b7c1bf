/*
 * Builds in code a header with back and add buttons, a row of three tabs, and a ViewPager with one
 * fragment page per title. Tabs and pager stay in step both ways: tapping a tab moves the pager,
 * and a page change recolors the tabs through selectTab, which highlights the current one in the
 * navigation color. The activity registers with AppClose on create and removes itself on destroy.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.valberen.view.fragment.SuperAwesomeCardFragment;

/**
 * DING 列表：三页（我发出的 / 我的 / 待我确认），数据来自本地 DingWork 表；右上角新建 DING。
 * 从消息列表点 "|ding" 会话进来时带 targetId。
 */
public class DingActivity extends FragmentActivity {

	/**
	 * Its length sets the tab count, the page count and the offscreen limit.
	 */
	private static final String[] TITLES = { "我发出的", "我的", "待确认" };

	private ViewPager pager;
	private final TextView[] tabs = new TextView[TITLES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppClose.getInstance().Add(this);
		float density = getResources().getDisplayMetrics().density;
		// Falls back to a fixed blue when no config is loaded; selectTab repeats the same choice.
		int navColor = Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(navColor);
		TextView back = text("\u2039", 28, Color.WHITE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sizes are dips scaled by density, e.g. 48 at density 3.0 gives 144 px.
		head.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = text("DING", 18, Color.WHITE);
		head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView add = text("+", 26, Color.WHITE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DingActivity.this, AddDingWorkActivity.class).putExtra("isFromCreate", true));
			}
		});
		head.addView(add, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		LinearLayout tabBar = new LinearLayout(this);
		for (int i = 0; i < TITLES.length; i++) {
			// Copied to a final local so each click listener keeps its own tab index.
			final int index = i;
			tabs[i] = text(TITLES[i], 15, Color.DKGRAY);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pager is assigned later in onCreate; this listener reads it only when
					// tapped, and by then it is set.
					pager.setCurrentItem(index);
				}
			});
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

		pager = new ViewPager(this);
		// FragmentPagerAdapter adds its pages under the pager's id, so the pager needs one.
		pager.setId(View.generateViewId());
		// A limit of 3 keeps all pages alive, so switching tabs does not rebuild them.
		pager.setOffscreenPageLimit(TITLES.length);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 to 2 matches the index into TITLES.
				return SuperAwesomeCardFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		// Colors the first tab directly, because the page listener reports only changes and the
		// pager starts on page 0 without one.
		selectTab(0);
	}

	private TextView text(String s, int size, int color) {
		TextView tv = new TextView(this);
		tv.setText(s);
		tv.setTextSize(size);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private void selectTab(int position) {
		int navColor = Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd");
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? navColor : Color.DKGRAY);
		}
	}

	@Override
	protected void onDestroy() {
		AppClose.getInstance().Remove(this);
		super.onDestroy();
	}
}
