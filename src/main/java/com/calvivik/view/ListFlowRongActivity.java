/*
 * Shows a four-tab picker of workflow items and a filter panel, and hands the picked items back
 * through the application object. A keyword box, a two-level type popup and an advanced-search
 * screen all write filter fields on this activity. refreshData then flags every cached tab
 * fragment and reloads the visible one. The popup is built once: a background task reads the
 * WorkFlowType table into a parent list and a child list, and a callback sizes and shows the
 * popup. The date getters turn the chosen date mode into day strings for the fragments to read.
 */
package com.calvivik.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valberen.view.fragment.ListFlowRongFragment;
import com.calvivik.view.adapter.ListConditionAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ListCondition;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.PagerSlidingTabStrip;
import com.lorsalin.event.EventTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Hosts the tab pager and owns all the search state; most fields are public or have getters so the
 * tab fragments can read them.
 */
public class ListFlowRongActivity extends BaseActivity implements
		View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Cache of tab fragments keyed by tab index (0 to 3), filled by MyPagerAdapter and read by
	 * refreshData and the page listener.
	 */
	private SparseArray<BaseFragment> fragmentArray = new SparseArray<BaseFragment>(
			2);
	private final int ADVANCE_SEARCH_REQUEST_CODE = 100;
	/**
	 * Last submitted keyword, compared with the box text to decide whether the other filters must
	 * be reset.
	 */
	private String currKey = "";
	public EditText keytext;
	private String TITLES[];
	/**
	 * Index of the visible tab; refreshData reloads only the fragment stored at this index.
	 */
	public int currPosition;
	public String selects_user = "";
	private String selects_user_name = "";
	public int archivestatus = 1;
	public ArrayList<Map<String, String>> selectedData = new ArrayList<Map<String, String>>();
	public TextView selecTextView;
	public String flowId;
	public Animation scaleAnimation;

	private View search_layout;
	private int work_center_head_heigh;
	/**
	 * Index of the picked entry in allParents; 0 is the synthetic "all types" entry.
	 */
	private int currParentSelect;
	public String currParentSelectId;
	private EditText condition_text;
	/**
	 * Entries for the popup's left list; index 0 is always the "all types" entry added by the
	 * loader.
	 */
	private List<ListCondition> allParents = new ArrayList<ListCondition>();
	private PopupWindow conditionPop;
	private ListConditionAdapter canditonParentAdapter;
	private int currChildSelect;
	/**
	 * Every non-parent type row from the database; currChilds holds the subset shown for the
	 * picked parent.
	 */
	private List<ListCondition> allChilds = new ArrayList<ListCondition>();
	private List<ListCondition> currChilds = new ArrayList<ListCondition>();
	private ListConditionAdapter canditonChildAdapter;
	/**
	 * Date mode: 0 means no date filter, 1 to 4 are the fixed ranges handled in the time getters,
	 * and 5 uses the custom begin and end strings.
	 */
	private int currDatesSelect = 0;
	public String currChildSelectedId;
	private String listCustomBeginTime;
	private String listCustomEndTime;
	private String parentName;
	private String listtypestr;
	public boolean isSelectedDataChanged;

	/**
	 * Wires the views, sets up four tabs over one pager and installs listeners for page changes
	 * and the Enter key.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_select);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		selecTextView = (TextView) findViewById(R.id.textview_num);
		findViewById(R.id.search_image).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.selectedButton).setOnClickListener(this);

		// Kept as the anchor that the condition popup drops down from.
		search_layout = findViewById(R.id.search_layout);
		{
			View advanced_search = findViewById(R.id.advanced_search);
			advanced_search.setVisibility(View.VISIBLE);
			advanced_search.setOnClickListener(this);
			findViewById(R.id.search_bottom_line).setVisibility(
					View.VISIBLE);
			findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.top_back).setOnClickListener(this);
			View sure = findViewById(R.id.sure);
			sure.setVisibility(View.VISIBLE);
			sure.setOnClickListener(this);

			View condition_layout = findViewById(R.id.condition_layout);
			condition_layout.setVisibility(View.VISIBLE);
			condition_layout.setOnClickListener(this);
			// Refers to the same view as keytext below, so clicks, hint and key handling all apply
			// to one field.
			condition_text = (EditText) findViewById(R.id.condition_text);
			condition_text.setOnClickListener(this);
			((TextView) findViewById(R.id.title))
					.setText(R.string.Select_flow);
		}
		tabs = (PagerSlidingTabStrip) findViewById(R.id.umeng_fb_help_tabs);
		// The tab count comes from this array, and refreshData assumes it has four entries.
		TITLES = new String[] { getString(R.string.All_flow),
				getString(R.string.My_request), getString(R.string.To_dolist),
				getString(R.string.Handled) };
		tabs.setTextColor(getResources().getColor(R.color.cureblack));// cureblack
		tabs.setTextSize(10);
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
				R.dimen.indicator_text_size));
		tabs.setShouldExpand(true);
		tabs.setTabPaddingLeftRight(getResources().getDimensionPixelSize(
				R.dimen.indicator));
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.work_list_head_height));
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					currPosition = position;
					ListFlowRongFragment frog = (ListFlowRongFragment) fragmentArray
							.get(position);
					frog.refreshData();
					frog.notifyData();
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
		keytext = (EditText) findViewById(R.id.condition_text);
		keytext.setHint(getString(R.string.input_title_key_word));
		// Both the key-down and key-up events of Enter reach this branch, because the action is
		// not checked.
		keytext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_ENTER) {
					if (currKey == null) {
						currKey = "";
					}

					// A changed keyword drops every other filter back to its default, for example
					// going from "abc" to "abd" clears the type, user, archive status and dates;
					// the same text keeps them.
					if (!currKey.equals(keytext.getText().toString())) {
						currParentSelect = 0;
						currChildSelect = 0;
						currParentSelectId = "";
						currChildSelectedId = "";
						flowId = "";
						selects_user = "";
						selects_user_name = "";
						archivestatus = 1;
						currDatesSelect = 0;
						listCustomBeginTime = "";
						listCustomEndTime = "";
						parentName = "";
						listtypestr = "";
					}
					currKey = keytext.getText().toString();
					refreshData();
				}
				// Returning false leaves the event unconsumed, so the text field still handles the
				// key itself.
				return false;
			}
		});

	}

	/**
	 * Clears the shared selection so a back press hands nothing back, unlike the confirm button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EMobileApplication.mApplication1.setSelectedList(null);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The join point records this call so the tracker in the finally block sees every click,
		// even one that throws.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
		try {
			switch (v.getId()) {
			case R.id.search_image:
				if (currKey == null) {
					currKey = "";
				}

				// Same reset rule as the Enter key: filters survive only when the keyword is
				// unchanged.
				if (!currKey.equals(keytext.getText().toString())) {
					currParentSelect = 0;
					currChildSelect = 0;
					currParentSelectId = "";
					currChildSelectedId = "";
					flowId = "";
					selects_user = "";
					selects_user_name = "";
					archivestatus = 1;
					currDatesSelect = 0;
					listCustomBeginTime = "";
					listCustomEndTime = "";
					parentName = "";
					listtypestr = "";
				}
				currKey = keytext.getText().toString();
				refreshData();
				break;
			case R.id.list_condition_pop:
				conditionPop.dismiss();
				break;
			case R.id.condition_layout:
				showConditionPop();
				break;
			case R.id.top_back:
				EMobileApplication.mApplication1.setSelectedList(null);
				finish();
				break;
			// This id is the keyword box, so a tap on it just drops focus.
			case R.id.condition_text:
				condition_text.clearFocus();
				break;
			// Sends the whole filter state out; onActivityResult reads the same keys back, so the
			// names must match on both sides.
			case R.id.advanced_search:
				Intent it = new Intent(ListFlowRongActivity.this,
						ListAdvanceSearchActivity.class);
				it.putExtra("isAllSelect", true);
				it.putExtra("keywork", keytext.getText().toString());
				it.putExtra("flowId", flowId);
				it.putExtra("selects_user", selects_user);
				it.putExtra("selects_user_name", selects_user_name);
				it.putExtra("archivestatus", archivestatus);
				it.putExtra("currDatesSelect", currDatesSelect);
				it.putExtra("currParentSelectId", currParentSelectId);
				it.putExtra("currChildSelectedId", currChildSelectedId);
				it.putExtra("listtypestr", listtypestr);
				// The custom range is only sent in mode 5, the only mode whose begin and end come
				// from these fields.
				if (currDatesSelect == 5) {
					it.putExtra("listCustomBeginTime", listCustomBeginTime);
					it.putExtra("listCustomEndTime", listCustomEndTime);
				}
				it.putExtra("shouldShowAchive", true);
				startActivityForResult(it, ADVANCE_SEARCH_REQUEST_CODE);
				break;
			// Publishes the live selection list to the application object before closing.
			case R.id.sure:
				EMobileApplication.mApplication1.setSelectedList(selectedData);
				finish();
				break;
			// Reuses the advanced-search request code, so an OK result carrying data from this
			// screen also runs the filter-reload branch in onActivityResult.
			case R.id.selectedButton:
				EMobileApplication.mApplication1.setSelectedList(selectedData);
				Intent itSelected = new Intent(ListFlowRongActivity.this,
						SelectedCommonListActivity.class);
				itSelected.putExtra("title", getString(R.string.Select_flow));
				startActivityForResult(itSelected, ADVANCE_SEARCH_REQUEST_CODE);

				break;
			default:
				break;
			}
		} finally {
			// Runs in finally so tracking happens whichever branch ran.
			EventTrack.aspectOf().onClickAspectj(point);
		}
	}

	/**
	 * Static description of the onClick signature, used to build the join point passed to the
	 * tracker.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	static {
		Factory factory = new Factory("ListFlowRongActivity.java",
				ListFlowRongActivity.class);
		ajc$tjp_0 = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.calvivik.view.ListFlowRongActivity", "android.view.View", "v", "", "void"),
						232);
	}

	/**
	 * Serves one ListFlowRongFragment per title and keeps fragmentArray in step with the fragments
	 * the pager actually shows.
	 */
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

		/**
		 * Left empty so pages scrolled away are not detached and their cached fragments stay in
		 * use.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * Creates a tab's fragment only once, so later calls return the cached instance.
		 */
		@Override
		public Fragment getItem(int position) {

			if (fragmentArray.get(position) == null) {
				BaseFragment fragment = ListFlowRongFragment
						.newInstance(position);
				fragmentArray.put(position, fragment);
			}
			return fragmentArray.get(position);
		}

		/**
		 * The base class can return a fragment already held by the FragmentManager without calling
		 * getItem, for example after recreation; storing it here keeps the cache pointing at the
		 * live instance.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragmentArray.put(position, (BaseFragment) f);
			return f;
		}

	}

	/**
	 * Marks every cached tab as having stale search conditions, then reloads only the visible one;
	 * the others rely on the flag when they are shown later.
	 */
	private void refreshData() {
		try {
			for (int i = 0; i < 4; i++) {
				if (fragmentArray.get(i) != null) {
					ListFlowRongFragment frag = (ListFlowRongFragment) fragmentArray
							.get(i);
					frag.isSearchConditionChanged = true;
				}
			}
			// If the visible tab has no cached fragment, this throws and is only printed.
			ListFlowRongFragment frog = (ListFlowRongFragment) fragmentArray
					.get(currPosition);
			frog.refreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On OK from the advanced search, copies its extras back into the filter fields, then jumps to
	 * the first tab and reloads it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADVANCE_SEARCH_REQUEST_CODE:
				if (data != null) {
					keytext.setText(data.getStringExtra("keywork"));
					currKey = keytext.getText().toString();
					flowId = data.getStringExtra("flowId");
					selects_user = data.getStringExtra("selects_user");
					selects_user_name = data
							.getStringExtra("selects_user_name");
					// Missing int extras fall back to archive status 1 and date mode 0; missing
					// string extras leave those fields null.
					archivestatus = data.getIntExtra("archivestatus", 1);
					currDatesSelect = data.getIntExtra("currDatesSelect", 0);
					if (currDatesSelect == 5) {
						listCustomBeginTime = data
								.getStringExtra("listCustomBeginTime");
						listCustomEndTime = data
								.getStringExtra("listCustomEndTime");
					}

					currParentSelectId = data
							.getStringExtra("currParentSelectId");
					currChildSelectedId = data
							.getStringExtra("currChildSelectedId");
					listtypestr = data.getStringExtra("listtypestr");

					// Dropping the popup makes the next showConditionPop rebuild it from the
					// database, so it marks the newly returned parent id.
					conditionPop = null;
					// Writes "2" to the shared preference key that onResume checks.
					EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
					// The first tab's fragment must be cached by now; otherwise the cast below
					// gives null and the refresh throws.
					pager.setCurrentItem(0);
					ListFlowRongFragment frog = (ListFlowRongFragment) fragmentArray
							.get(0);
					frog.isSearchConditionChanged = true;
					frog.refreshData();
				}
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes this screen when another screen left "0" under operationStatus, and writes "2" first
	 * so the value triggers this only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ("0".equals(EMobileApplication.mPref.getString("operationStatus", ""))) {
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			finish(); 
		}
	}

	/**
	 * On first use, builds the popup and loads type data in the background before showing it;
	 * later calls just show the cached popup again.
	 */
	private void showConditionPop() {
		if (conditionPop == null) {
			View view = View.inflate(this, R.layout.list_condition_pop_layout,
					null);
			view.setOnClickListener(this);
			final ListView left_listview = (ListView) view
					.findViewById(R.id.left_listview);
			final ListView right_listview = (ListView) view
					.findViewById(R.id.right_listview);
			left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { parent, view, 
							Conversions.intObject(position), Conversions.longObject(id) });
					try {
						// Rebuilds the child list only when a different parent is tapped; the
						// replay in the load callback resets currParentSelect to 0 so this check
						// passes.
						if (currParentSelect != position) {
							if (canditonParentAdapter != null) {
								if (position < allParents.size()) {
									canditonParentAdapter
											.selecItemFromPosition(position);
									String parentId = allParents.get(position).flowId;
									if (parentId == null) {
										parentId = "";
									}
									currParentSelect = position;
									currParentSelectId = parentId;
									currChilds.clear();
									// The first child row is a synthetic "all" entry with id "-1",
									// marked when it matches the remembered child id.
									ListCondition ncc = new ListCondition();
									if (position != 0) {
										ncc.flowId = "-1";
										ncc.name = getString(R.string.all_type);
										if (ncc.flowId
												.equals(currChildSelectedId)) {
											ncc.isSelected = true;
										}
										currChilds.add(ncc);

										// Clears every child's mark, re-marks the one matching
										// currChildSelectedId, records its index within allChilds,
										// and keeps the children whose parentId equals the picked
										// parent's id.
										for (int i = 0; i < allChilds.size(); i++) {
											ListCondition ncc2 = allChilds.get(i);
											ncc2.isSelected = false;
											if (!ActivityUtil
													.isNull(currChildSelectedId)
													&& currChildSelectedId
															.equals(ncc2.flowId)) {
												ncc2.isSelected = true;
												currChildSelect = i;
											}
											if (parentId.equals(ncc2.parentId)) {
												currChilds.add(ncc2);
											}
										}
									}
									canditonChildAdapter = new ListConditionAdapter(
											ListFlowRongActivity.this, currChilds,
											false);
									right_listview
											.setAdapter(canditonChildAdapter);
									right_listview.setSelection(currChildSelect);
									parentName = allParents.get(position).name;

								}
							}
						}

						// Runs even when the tap does not change the parent: the "all types" row
						// clears both ids, closes the popup and reloads without showing children.
						if (position == 0) {
							right_listview.setVisibility(View.GONE);
							currParentSelectId = "";
							currChildSelectedId = "";
							conditionPop.dismiss();
							refreshData();
							parentName = getString(R.string.all_type);
							listtypestr = parentName;

						} else {
							right_listview.setVisibility(View.VISIBLE);
						}
					} finally {
						EventTrack.aspectOf().onItemClickAspectj(point);
					}
				}

				private static final JoinPoint.StaticPart ajc$tjp_0;
				static {
					Factory factory = new Factory("ListFlowRongActivity.java",
							ListFlowRongActivity.class);
					ajc$tjp_0 = factory.makeSJP(
							"method-execution",
							factory.makeMethodSig("1", "onItemClick",
									"com.calvivik.view.ListFlowRongActivity$3",
									"android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id",
									"", "void"), 389);
				}
			});
			right_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { parent, view, 
							Conversions.intObject(position), Conversions.longObject(id) });
					try {
						// Moves the highlight when nothing is picked yet, or when a different row
						// is tapped once the parent adapter exists.
						if (currChildSelect == 0
								|| (currChildSelect != position && canditonParentAdapter != null)) {
							canditonChildAdapter
									.selecItemFromPosition(position);
							currChildSelect = position;
						}

						// The row's id becomes the child filter; for row 0 that is "-1".
						if (currChilds != null) {
							if (position < currChilds.size()) {
								ListCondition ncc = currChilds.get(position);
								currChildSelectedId = ncc.flowId;
								listtypestr = ncc.name;
							}
						}
						// Row 0 is the "all" entry, so the label falls back to the parent's name,
						// for example tapping row 0 sets listtypestr to parentName, while row 2
						// keeps the child's own name.
						if (currChildSelect == 0) {
							listtypestr = parentName;
						}

						if (conditionPop != null) {
							conditionPop.dismiss();
						}
						refreshData();
					} finally {
						EventTrack.aspectOf().onItemClickAspectj(point);
					}
				}

				private static final JoinPoint.StaticPart ajc$tjp_0;
				static {
					Factory factory = new Factory("ListFlowRongActivity.java",
							ListFlowRongActivity.class);
					ajc$tjp_0 = factory.makeSJP(
							"method-execution",
							factory.makeMethodSig("1", "onItemClick",
									"com.calvivik.view.ListFlowRongActivity$4",
									"android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id",
									"", "void"), 442);
				}
			});
			// Full-screen focusable popup; the background drawable is set so a back press can
			// dismiss it.
			conditionPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			conditionPop.setOutsideTouchable(false);
			conditionPop.setBackgroundDrawable(new BitmapDrawable());
			work_center_head_heigh = getResources().getDimensionPixelSize(
					R.dimen.work_center_head_hight);

			// The Callable fills the three lists on a worker thread; the first Callback then
			// builds adapters and shows the popup, and the second reports any exception as a
			// toast.
			EMobileTask.doAsync(this, "", getString(R.string.searching),
					new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							Cursor cursor = null;
							try {
								// Clearing first means a rebuild after onActivityResult does not
								// duplicate entries.
								currChilds.clear();
								allParents.clear();
								allChilds.clear();
								List<ListCondition> ncchilds = new ArrayList<ListCondition>();
								// An empty flowId marks the "all types" entry; it starts marked
								// when no parent id is remembered.
								ListCondition allncc = new ListCondition();
								allncc.flowId = "";
								allncc.name = getString(R.string.all_type);
								if (ActivityUtil.isNull(currParentSelectId)) {
									allncc.isSelected = true;
								}
								allParents.add(allncc);
								cursor = EM_DBHelper.getEMDBHelper()
										.getSQLDatabase()
										.rawQuery(
												"select id,name,isParent,parent from WorkFlowType order by dsporder,name,id",
												null);
								// 读取全部流程类型，父类与子类分开存放
								while (cursor.moveToNext()) {
									ListCondition ncc = new ListCondition();
									ncc.flowId = getValue(cursor, "id");
									if (!ActivityUtil.isNull(currParentSelectId)
											&& currParentSelectId
													.equals(ncc.flowId)) {
										ncc.isSelected = true;
									}
									ncc.name = getValue(cursor, "name");
									// Only the text "1" counts as a parent; rows flagged as
									// parents are gathered in ncchilds, and every other row keeps
									// its parent id in allChilds.
									ncc.isParent = "1".equals(getValue(cursor,
											"isParent"));
									if (ncc.isParent) {
										ncchilds.add(ncc);
									} else {
										ncc.parentId = getValue(cursor, "parent");
										if (isFlowCanShow(ncc)) {
											allChilds.add(ncc);
										}
									}

								}
								// Starts at 1 because index 0 of allParents is the "all" entry, so
								// currParentSelect ends as the allParents index of the remembered
								// parent.
								int currPosition = 1;
								for (int i = 0; i < ncchilds.size(); i++) {
									ListCondition ncc = ncchilds.get(i);
									String parentFlowId = ncc.flowId;
									if (isParentCanShow(parentFlowId)) {
										allParents.add(ncc);
										if (ncc.isSelected) {
											currParentSelect = currPosition;
										}
										currPosition++;
									}

								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
								}
							}
							return null;
						}

						/**
						 * 流程是否显示
						 */
						private boolean isFlowCanShow(ListCondition ncc) {
							return true;
						}

						/**
						 * 父类是否显示
						 */
						private boolean isParentCanShow(String parentFlowId) {
							return true;
						}

						// Returns "" for a null value, the literal text "null", or any failure
						// such as a missing column.
						private String getValue(Cursor cursor, String type) {
							try {
								String value = cursor.getString(cursor
										.getColumnIndex(type));
								if (value != null && !"null".equals(value)) {
									return value;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							return "";
						}
					}, new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean success) {

							// List height is the item height times the entry count, capped at the
							// popup height; for example 40 px items with 5 entries give 200 px
							// unless the cap is lower.
							int count = allParents == null ? 0 : allParents
									.size();
							int width = getResources()
									.getDimensionPixelSize(
											R.dimen.list_advance_pop_item_height)
									* count;
							if (width > getResources()
									.getDimensionPixelSize(
											R.dimen.list_advance_pop_height)) {
								width = getResources()
										.getDimensionPixelSize(
												R.dimen.list_advance_pop_height);
							}

							left_listview.getLayoutParams().height = width;
							right_listview.getLayoutParams().height = width;
							canditonParentAdapter = new ListConditionAdapter(
									ListFlowRongActivity.this, allParents, true);
							left_listview.setAdapter(canditonParentAdapter);

							canditonChildAdapter = new ListConditionAdapter(
									ListFlowRongActivity.this, currChilds, false);
							right_listview.setAdapter(canditonChildAdapter);
							if (currChilds == null || currChilds.isEmpty()) {
								right_listview.setVisibility(View.GONE);
							}
							// The negative offset of the search bar height plus the header height
							// lifts the popup over both, for example 48 + 50 gives -98 px.
							conditionPop.showAsDropDown(search_layout,
									0,
									-search_layout.getHeight()
											- work_center_head_heigh);
							// Replays the remembered parent through the left listener so its child
							// list is built and highlighted; zeroing currParentSelect first lets
							// the listener's change check pass.
							if (currParentSelect != 0) {
								int tempselect = currParentSelect;
								currParentSelect = 0;
								left_listview.performItemClick(left_listview,
										tempselect, tempselect);
								left_listview.setSelection(tempselect);
							}
						}
					}, new Callback<Exception>() {

						@Override
						public void onCallback(Exception arg0) {
							ExceptionWorkAndToast.ExceptionToast(
									ListFlowRongActivity.this, arg0);
						}
					}, false, true);

		} else {
			// Reuses the popup and keeps the lists and selections from the last time it was open.
			conditionPop.showAsDropDown(search_layout,
					0,
					-search_layout.getHeight()
							- work_center_head_heigh);
		}

	}

	/**
	 * Parses the parent id with 0 as the fallback for blank or non-numeric text and removes one
	 * million from larger values, for example "1000012" gives "12" and "abc" gives "0".
	 */
	public String getParentId() {
		try {
			int parentId = NumberUtils.toInt(currParentSelectId, 0);
			if (parentId > 1000000) {
				parentId -= 1000000;
			}
			return parentId + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	};

	/**
	 * Gives the start day of the chosen date range as the part before the first space of a
	 * "yyyy-MM-dd HH:mm:ss" string; mode 0 gives "".
	 */
	public String getSearchBeginTime() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.HOUR_OF_DAY, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.SECOND, 0);
			String str = "";
			// Calendar day 1 is Sunday, so mode 1 starts on the current week's Sunday at midnight.
			if (currDatesSelect == 1) {
				ca.set(Calendar.DAY_OF_WEEK, 1);
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 2) {
				ca.set(Calendar.DAY_OF_MONTH, 1);
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 3) {
				// Rounds the month index down to a multiple of 4, for example index 5 becomes 4,
				// then takes day 1.
				int month = ca.get(Calendar.MONTH);
				ca.set(Calendar.MONTH, month - month % 4);
				ca.set(Calendar.DAY_OF_MONTH, 1);
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 4) {
				ca.set(Calendar.MONTH, 0);
				ca.set(Calendar.DAY_OF_MONTH, 1);
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 5) {
				// Mode 5 uses the stored text as is; if it is null, the split throws and the catch
				// returns "".
				str = listCustomBeginTime;
			}
			return str.split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Mirrors getSearchBeginTime but gives the last day of the range, with the time at 23:59:59
	 * before it is cut off.
	 */
	public String getSearchEndTime() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar ca = Calendar.getInstance();
			// Saturday is day 7, so mode 1 ends on the current week's Saturday.
			ca.set(Calendar.HOUR_OF_DAY, 23);
			ca.set(Calendar.MINUTE, 59);
			ca.set(Calendar.SECOND, 59);
			String str = "";
			if (currDatesSelect == 1) {
				ca.set(Calendar.DAY_OF_WEEK, 7);
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 2) {
				ca.set(Calendar.DAY_OF_MONTH,
						ca.getActualMaximum(Calendar.DAY_OF_MONTH));
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 3) {
				int month = ca.get(Calendar.MONTH);
				// Day 1 is set before the month changes so that a day such as the 31st cannot roll
				// into the next month.
				ca.set(Calendar.DAY_OF_MONTH, 1);
				// Uses the same base month as the begin getter plus 3, for example index 5 gives 4
				// + 3 = 7, then that month's last day.
				ca.set(Calendar.MONTH, month - month % 4 + 3);
				ca.set(Calendar.DAY_OF_MONTH,
						ca.getActualMaximum(Calendar.DAY_OF_MONTH));
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 4) {
				// Moves to month index 11 and takes that month's last day.
				ca.set(Calendar.MONTH, 12 - 1);
				ca.set(Calendar.DAY_OF_MONTH,
						ca.getActualMaximum(Calendar.DAY_OF_MONTH));
				str = sdf.format(ca.getTime());
			} else if (currDatesSelect == 5) {
				str = listCustomEndTime;
			}
			return str.split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
