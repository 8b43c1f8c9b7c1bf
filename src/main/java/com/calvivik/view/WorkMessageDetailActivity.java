/*
 * Shows one message category as tabbed pages of WorkMessageDetailFragment, configured from the
 * "title", "targetId", "categoryId" and related intent extras. A targetId containing "wf|" marks a
 * workflow category. A workflow category gets two tabs, ordered by
 * Constants.config.UntreatedFirst, plus a filter popup that switches pages. Other categories get a
 * single page with the tab strip hidden. When opened from the message center, the screen also
 * shows a settings menu and keeps an unread badge on the back button current through a broadcast
 * receiver, which onDestroy unregisters.
 */
package com.calvivik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valberen.view.fragment.WorkMessageDetailFragment;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PagerSlidingTabStrip;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkMessageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private PopupWindow createPop;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Tab titles; their count is the number of pages the adapter reports.
	 */
	private String[] TITLES;
	/**
	 * Caches one fragment per page position so getItem returns the same instance on every call.
	 */
	private SparseArray<BaseFragment> fragmentArray = new SparseArray<BaseFragment>(
			2);
	// 流程 刚进来默认选择
	private int flowCurSelect;
	/**
	 * Set in onCreate when targetId contains "wf|"; the adapter reads it to decide what each tab
	 * means.
	 */
	private boolean isFlow;
	private TextView right_text;
	private MyPagerAdapter adapter;
	private String title1;
	private TextView top_back;
	private String categoryId;
	private String targetId;
	private UnReadCountBroadeCast unReadCountReciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_message_detail);
		top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);

		TextView title = ((TextView) findViewById(R.id.title));

		title1 = getIntent().getStringExtra("title");
		targetId = getIntent().getStringExtra("targetId");

		// For notice targets titled with the generic remind string, the title is replaced by the
		// typename of the matching entry in Constants.messageTypes; if no id matches, the generic
		// title stays.
		if (StringUtil.isNotEmpty(targetId) && targetId.contains("|notice")
				&& StringUtil.isNotEmpty(title1)
				&& title1.equals(getString(R.string.remind))) {

			List<Map<String, String>> messageTypes = Constants.messageTypes;

			if (messageTypes != null && messageTypes.size() > 0) {

				for (Map<String, String> map : messageTypes) {

					if (targetId.equals(map.get("id"))) {
						title1 = map.get("typename");

						break;
					}
				}
			}
		}
		title.setText(title1);

		categoryId = getIntent().getStringExtra("categoryId");

		// The broadcast-sending button appears only for category "10", and only when the loaded
		// config enables broadcasts.
		if (Constants.config != null && Constants.config.hasBroadCast
				&& "10".equals(categoryId)) {
			View sendBrodcaseView = findViewById(R.id.send_broad_cast);
			sendBrodcaseView.setVisibility(View.VISIBLE);
			sendBrodcaseView.setOnClickListener(this);
		}

		boolean isMsgCenter = getIntent().getBooleanExtra("from_msg_center",
				false);

		if (isMsgCenter) {

			RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
			ImageView custom_menu_image = (ImageView) findViewById(R.id.menu);
			menuLayout.setVisibility(View.VISIBLE);
			custom_menu_image.setImageResource(R.drawable.custom_chat_setting);
			menuLayout.setOnClickListener(this);

			// The receiver is registered only in this branch, which is why onDestroy checks it for
			// null before unregistering.
			IntentFilter intentFilter = new IntentFilter("com.rongim.unreadNum");
			unReadCountReciver = new UnReadCountBroadeCast();
			registerReceiver(unReadCountReciver, intentFilter);

			int unreadMsgCount = 0;

			// The unread total is read from RongIM only when ActivityUtil.isWeiXinConnect() is
			// true; otherwise the badge is set with 0.
			if (ActivityUtil.isWeiXinConnect()) {
				unreadMsgCount = RongIM.getInstance().getTotalUnreadCount();
			}

			ActivityUtil.setUnReadUI(unreadMsgCount, top_back, this);
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.umeng_fb_help_tabs);

		// 是否是流程
		if (targetId != null && targetId.contains("wf|")) {
			isFlow = true;
		}
		if (isFlow) {
			// With UntreatedFirst the untreated tab is page 0, otherwise it is page 1; getItem
			// repeats this mapping to tell each fragment which list it shows.
			if (Constants.config.UntreatedFirst) {
				TITLES = new String[] { getString(R.string.untreated),
						getString(R.string.all_flow_message) };
			} else {
				TITLES = new String[] { getString(R.string.all_flow_message),
						getString(R.string.untreated) };
			}

			right_text = (TextView) findViewById(R.id.right_text);
			// The filter text is set up here but stays hidden; its click opens the popup from
			// showCreatePop.
			right_text.setVisibility(View.GONE);
			right_text.setText(R.string.Filter);
			right_text.setOnClickListener(this);
		} else {
			// A single page, so the tab strip is hidden because there is nothing to switch
			// between.
			TITLES = new String[] { getString(R.string.untreated) };
			tabs.setVisibility(View.GONE);
		}

		tabs.setTextColor(getResources().getColor(R.color.cureblack));
		tabs.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.indicator));
		tabs.setUnderlineHeight(getResources().getDimensionPixelSize(
				R.dimen.underlin2));
		tabs.setDividerColorResource(R.color.transparent);
		pager = (ViewPager) findViewById(R.id.umeng_fb_help_pager);

		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.blue));
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.work_center_offset));
		tabs.setShouldExpand(true);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Trace: a flow category with UntreatedFirst gets true only at position 0, a flow
			// category without it gets true only at position 1, and a non-flow page always gets
			// false.
			boolean isUntreated = false;

			if (isFlow && Constants.config.UntreatedFirst) {
				isUntreated = position == 0;
			} else if (isFlow && position != 0)
				isUntreated = position == 1;

			// Arguments are built only on the first request for a position; later calls return the
			// cached fragment from fragmentArray.
			if (fragmentArray.get(position) == null) {
				Bundle args = new Bundle();

				args.putBoolean("isFlow", isFlow);
				args.putBoolean("isUntreated", isUntreated);
				// position, shouldDeleteUnread (default true), typeId and targetId are copied
				// straight from the launching intent.
				args.putInt("position", getIntent().getIntExtra("position", 0));
				args.putString("categoryId", categoryId);

				args.putBoolean("shouldDeleteUnread", getIntent().getBooleanExtra("shouldDeleteUnread", true));
				args.putString("typeId", getIntent().getStringExtra("typeId"));
				
				args.putString("targetId", getIntent().getStringExtra("targetId"));

				fragmentArray.put(position,
						WorkMessageDetailFragment.newInstance(args));
			}

			return fragmentArray.get(position);
		}

		/**
		 * Left empty so pages scrolled off screen are not detached as FragmentPagerAdapter would
		 * do by default; each page stays alive with its cached fragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout:
			
			// Passes the resolved title, which may be the message type name chosen in onCreate
			// rather than the raw extra.
			Intent intent = new Intent(WorkMessageDetailActivity.this, CustomChatSettingActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("title", title1);
			startActivity(intent);
			break;
		case R.id.top_back:
			finish();
			break;

		case R.id.send_broad_cast:
			startActivity(new Intent(this, SendBraodCaseActivity.class));

			break;

		case R.id.right_text:
			
			showCreatePop();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The receiver exists only when the screen was opened from the message center; any
		// exception while unregistering is logged instead of leaving onDestroy.
		try {
			if (unReadCountReciver != null) {
				unregisterReceiver(unReadCountReciver);
			}
		} catch (Exception exception) {
			
			exception.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void showCreatePop() {
		if (createPop == null) {
			View createView = View.inflate(this, R.layout.create_layout, null);
			createView.findViewById(R.id.triangview).setVisibility(
					View.INVISIBLE);
			createView.findViewById(R.id.triangview_right).setVisibility(
					View.VISIBLE);
			ListView list = (ListView) createView
					.findViewById(R.id.listview);

			// The height fits exactly two rows plus the arrow, matching the two entries of
			// CreateAdpter.
			int height = 2 * getResources().getDimensionPixelSize(
					R.dimen.my_fragment_pop_item_height)
					+ getResources().getDimensionPixelSize(
							R.dimen.my_fragment_arrow_height);

			final CreateAdpter adapter = new CreateAdpter();

			list.setAdapter(adapter);

			// The final true makes the popup focusable, so it takes key and touch input while
			// shown.
			createPop = new PopupWindow(
					createView,
					getResources().getDimensionPixelSize(
							R.dimen.my_fragment_pop_width), height, true);
			createPop.setOutsideTouchable(false);
			createPop.setBackgroundDrawable(new BitmapDrawable());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Records the choice so getView moves the check mark, then shows the pager
					// page with the same index as the chosen row.
					flowCurSelect = position;
					adapter.notifyDataSetChanged();
					pager.setCurrentItem(position);
					createPop.dismiss();
				}
			});
		}

		int verticalOffset = getResources().getDimensionPixelSize(
				R.dimen.create_offset_heith);

		// The negative offset moves the popup up by create_offset_heith pixels from the anchor's
		// bottom edge.
		createPop.showAsDropDown(right_text, 0, -verticalOffset);
	}

	/**
	 * 流程筛选弹窗的适配器
	 * 
	 */
	@SuppressWarnings("unchecked")
	public class CreateAdpter extends BaseAdapter {

		/**
		 * Row 0 is the "all" entry and row 1 the "untreated" entry; getView picks each row's icon
		 * by this index.
		 */
		private List<String> datas = new ArrayList<String>();

		public CreateAdpter() {
			datas.add(getString(R.string.all));
			datas.add(getString(R.string.untreated));
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated and its child views looked up once; recycled rows read them
			// back from the tag.
			if (convertView == null) {
				convertView = View.inflate(WorkMessageDetailActivity.this,
						R.layout.create_list_item, null);
				holder = new Holder();
				holder.text = (TextView) convertView
						.findViewById(R.id.text);

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);

				holder.checked = (ImageView) convertView
						.findViewById(R.id.checked);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.text.setText(datas.get(position));

			if (position == 0) {
				holder.image.setImageResource(R.drawable.work_center_new_liucheng);
			} else {
				holder.image.setImageResource(R.drawable.flow_undo);
			}

			// Only the row equal to flowCurSelect shows its check mark; INVISIBLE rather than GONE
			// keeps every row's layout the same.
			if (flowCurSelect == position) {
				holder.checked.setVisibility(View.VISIBLE);
			} else {
				holder.checked.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class Holder {
			TextView text;
			ImageView image;
			ImageView checked;
		}
	}
	
	/**
	 * Updates the back-button unread badge whenever a "com.rongim.unreadNum" broadcast arrives,
	 * using 0 if the count extra is missing.
	 */
	private class UnReadCountBroadeCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			int totalUnreadCount = intent.getIntExtra("totalUnreadCount", 0);
			
			//再次设置未读消息个数
			ActivityUtil.setUnReadUI(totalUnreadCount, top_back, WorkMessageDetailActivity.this);
		}

	}

}
