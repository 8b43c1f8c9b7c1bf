/*
 * Shows the address-book screen: a header grid of entry points chosen from the loaded config,
 * above a list of recent contacts that is filled on a background task and then copied to the main
 * thread. In select mode it also keeps a bar of chips for the chosen people. The chips live in
 * addViews, keyed by ID, and the same selection is mirrored into the shared HrmNetDateUtil store
 * and into each row map's "selected" flag. loadData builds the header, the adapters and the search
 * watcher on its first callback only; later loads just refresh the rows. Every child screen is
 * opened with request code 100, and onActivityResult rebuilds or reloads from what it returns.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvivik.view.AddressDeatilNetActivity;
import com.calvivik.view.AddressWeXinGroupActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Config;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.listener.WorkCenetrAddressListViewNetListener;
import com.calvivik.view.listener.WorkCenterSearchTextNetWatcher;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.HrmNetDateUtil;
import com.calvivik.view.util.HrmNetUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

/**
 * 通讯录
 */
public class AddressNetFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Adapter for the recent list. It is created on the first load callback, so it stays null
	 * until then and notifyListData skips it.
	 */
	private WorkCenterHRListAdapter adapter;
	private PullRefreshAndBottomLoadListView listView;

	private View load_view;
	private AnimationDrawable loadingAnim;

	/**
	 * List that the search watcher fills; the recent list is hidden while it is in use.
	 */
	private PullRefreshAndBottomLoadListView serarchlist;
	private EditText condition_text;
	private View delete_btn;
	private View headView, view;
	private View no_image, no_text;
	private View address_search_layout;

	/**
	 * Shared by reference with the list adapter and both item listeners, so new rows are copied
	 * into it in place rather than assigning a new list.
	 */
	private ArrayList<Map<String, String>> recentList = new ArrayList<Map<String, String>>(
			1);
	// Rows loaded off the main thread; copied into recentList on the main thread.
	private ArrayList<Map<String, String>> loadedRecentList = new ArrayList<Map<String, String>>(
			1);

	/**
	 * Stays true until the first load callback has built the header and adapters; later loads only
	 * refresh the data.
	 */
	private boolean isFirstCreated = true;

	private GridView addressGridview;
	private AddressAdapter addressadapter;

	/**
	 * Insertion-ordered map from user ID to chip view. Its key order is the order of the IDs sent
	 * to child screens as "selectedIDs".
	 */
	private Map<String, View> addViews = new LinkedHashMap<String, View>(1);
	private boolean isSingleSelecte = false;
	private LinearLayout select_add;
	private boolean shouldOrder;

	private HorizontalScrollView buttom_scoll;

	private TextView order_button;
	private TextView select_sure;
	/**
	 * Pixel margin read once in initView and applied to all four sides of every chip.
	 */
	private int select_iamge_margin;

	private WorkCenetrAddressListViewNetListener swipeListener;
	private WorkCenterSearchTextNetWatcher textWatch;

	private String titleStr;

	/**
	 * Set only through setLoadingVisible. It makes loadData drop a request that arrives while
	 * another load is running.
	 */
	private boolean isLoading;

	private boolean isSelectMode;

	private boolean shouldGetSelectedData;

	private String userid;

	/**
	 * Set whenever the user changes the selection. On leaving with shouldGetSelectedData it adds
	 * the "updateSelectedDate" extra to the RESULT_CANCELED result.
	 */
	private boolean isOperationData;

	/**
	 * Written on the background thread in loadData and read on the main thread by addSelected
	 * after the callback.
	 */
	private ArrayList<Map<String, String>> selectDataFromDatabase;

	public static final BaseFragment newInstance() {
		AddressNetFragment fragment = new AddressNetFragment();
		return fragment;
	}

	/**
	 * Builds the view only once per fragment instance and returns the same view when the view is
	 * requested again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.address_fragment_layout, null);
		delete_btn = view.findViewById(R.id.delete_btn);
		address_search_layout = view.findViewById(R.id.address_search_layout);
		condition_text = (EditText) view.findViewById(R.id.condition_text);
		load_view = view.findViewById(R.id.load_view);
		loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();
		listView = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.userListView);

		Bundle bundle = getArguments();
		shouldOrder = getArguments().getBoolean(
				"shouldOrder", false);
		shouldGetSelectedData = bundle.getBoolean(
				"shouldGetSelectedData", false);

		isSelectMode = bundle.getBoolean(
				"isSelectMode", false);
		isSingleSelecte = bundle.getBoolean(
				"isSingleSelecte", false);
		titleStr = bundle.getString("title",
				getString(R.string.select_person));
		userid = bundle.getString("userid", "");
		// Runs after isSelectMode is read, because the group-chat entry depends on it, and before
		// any load, because the header grid adapter is built from addressData.
		initAddressDATA();
		initView();
		// The recent list has neither paging nor pull-to-refresh.
		listView.removeFooterView();// 去掉联系人的底部分页显示
		listView.setonRefreshListener(null);
		serarchlist = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.serarchlist);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (object != null && object instanceof View) {
			((View) object).setVisibility(View.INVISIBLE);
		}
		// Select mode, or the inherited isLoadInCreate flag, loads right away; otherwise the first
		// load waits for doWorkByActivity.
		if (isSelectMode || isLoadInCreate) {
			loadData(true);
		}
	}

	@Override
	public void doWorkByActivity() {
		// Only the first load is started from here; later refreshes come from onNewResume and
		// onActivityResult.
		if (isFirstCreated) {
			loadData(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over only when the caller asked for the selection back; otherwise
		// the base class handles it.
		if (shouldGetSelectedData) {
			if (KeyEvent.KEYCODE_BACK == keyCode && null != activity) {
				if (isOperationData) {
					Intent backData = new Intent();
					backData.putExtra("updateSelectedDate", true);
					activity.setResult(Activity.RESULT_CANCELED, backData);
				}
				activity.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the title and back button. In select mode it also wires the chip bar, the confirm
	 * button and, for multi-select, the button that opens the ordering screen.
	 */
	private void initView() {
		if (isSelectMode) {
			if (isSingleSelecte) {
				View clear_single_selected = view.findViewById(R.id.clear_single_selected);
				clear_single_selected.setVisibility(View.VISIBLE);
				clear_single_selected.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing in single-select mode empties the shared selection store and
						// finishes with RESULT_OK, the same way a pick does.
						HrmNetDateUtil.getInstance().clear();
						EMobileApplication.mPref.edit()
								.putString("operationStatus", "0").commit();
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						activity.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
					}
				});
			}
			((TextView) view.findViewById(R.id.title)).setText(titleStr);
			View btn = view.findViewById(R.id.top_back);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (shouldGetSelectedData && isOperationData) {
						Intent backData = new Intent();
						backData.putExtra("updateSelectedDate", true);
						activity.setResult(Activity.RESULT_CANCELED, backData);
					}
					activity.finish();
				}
			});

			order_button = (TextView) view.findViewById(R.id.right_text);
			// The selection bar and the ordering button are shown only for multi-select.
			if (!isSingleSelecte) {// 不是单选
				view.findViewById(R.id.select_layout).setVisibility(
						View.VISIBLE);
				order_button.setText("");
				order_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(
								new Intent(activity,
										OrderSelectedPeopleActivity.class), 100);
					}
				});
			}
			buttom_scoll = (HorizontalScrollView) view
					.findViewById(R.id.buttom_scoll);
			select_sure = (TextView) view.findViewById(R.id.select_sure);
			select_sure.setOnClickListener(this);

			select_add = (LinearLayout) view.findViewById(R.id.select_add);
			select_iamge_margin = getResources().getDimensionPixelSize(
					R.dimen.select_iamge_margin);

		} else {
			((TextView) view.findViewById(R.id.title)).setText(getArguments()
					.getString("title", ""));
			view.findViewById(R.id.top_back).setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onNewResume() {
		// Reloads in browse mode only, and only when the shared "shouldUpdeRecent" preference is
		// true; the first load callback sets it back to false.
		if (!isSelectMode) {
			boolean shouldUpdeRecent = EMobileApplication.mPref.getBoolean(
					"shouldUpdeRecent", false);
			if (shouldUpdeRecent) {
				loadData(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen here is started with request 100. RESULT_OK means the child
		// confirmed, so this screen finishes after a short async delay that shows a progress
		// message.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				EMobileTask.doAsync(activity, null,
						getString(R.string.being_processed_please_wait),
						new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								Thread.sleep(100);
								return true;
							}
						}, new com.calvivik.view.task.Callback<Boolean>() {
							@Override
							public void onCallback(Boolean result) {
								activity.finish();
							}
						}, new com.calvivik.view.task.Callback<Exception>() {

							@Override
							public void onCallback(Exception result) {
							}
						});

			} else if (data != null
					&& data.getBooleanExtra("updateSelectedDate", false)) {
				// The child changed the selection, so the chips are rebuilt from the shared store
				// rather than by reloading the recent list.
				setLoadingVisible(true);
				EMobileTask.doAsync(activity, null, null,
						new Callable<ArrayList<Map<String, String>>>() {

							@Override
							public ArrayList<Map<String, String>> call()
									throws Exception {
								ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>(
										1);
								try {
									// First clears every recent row's flag, then marks only the
									// rows whose ID is in the store. For example, with store {A,
									// C} and recent rows A and B, A is flagged "1" and its recent
									// map is used, B is left "", and C's stored map is used,
									// giving [A, C].
									for (Map<String, String> map : recentList) {
										map.put("selected", "");
									}

									for (Entry<String, Map<String, String>> entry : HrmNetDateUtil
											.getInstance().getDatas()
											.entrySet()) {
										String id = entry.getKey();
										boolean isExist = false;
										for (Map<String, String> map : recentList) {
											if (id.equals(map.get("ID"))) {
												isExist = true;
												map.put("selected", "1");
												list.add(map);
												break;
											}
										}
										if (!isExist) {
											list.add(entry.getValue());
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return list;
							}
						}, new com.calvivik.view.task.Callback<ArrayList<Map<String, String>>>() {

							@Override
							public void onCallback(
									ArrayList<Map<String, String>> result) {
								setLoadingVisible(false);
								// An empty result makes changeSelectFromOther return without
								// touching the bar, so existing chips stay.
								changeSelectFromOther(result);
								notifyListData();
								// Posted to the handler so the bar scrolls to its last chip after
								// this callback has finished adding chips.
								handler.sendEmptyMessage(1);
							}
						}, new com.calvivik.view.task.Callback<Exception>() {

							@Override
							public void onCallback(Exception result) {
							}
						});
			} else if (data != null
					&& data.getBooleanExtra("clearAllData", false)) {
				// A cleared selection triggers a full reload with isFromCreate false, so the
				// caller's initial "selectedIDs" are not applied again.
				loadData(false);
			}
		}
		// The base class receives every result, including requests other than 100.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	private void changeSelectFromOther(ArrayList<Map<String, String>> list) {
		if (list != null && !list.isEmpty()) {
			// Clearing addViews first makes addSelect inflate a fresh chip for each entry instead
			// of moving old ones.
			addViews.clear();
			select_add.removeAllViews();
			for (Map<String, String> map : list) {
				addSelect(map);
			}
			updateSelectNum();
		}
	}

    /**
     * Shows the spinner in place of the search bar and list while loading, and keeps isLoading in
     * step with it.
     */
    private void setLoadingVisible(boolean isLoading){
        this.isLoading = isLoading;
        if(isLoading){
            loadingAnim.start();
            load_view.setVisibility(View.VISIBLE);
            address_search_layout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            loadingAnim.stop();
            load_view.setVisibility(View.GONE);
            address_search_layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Held so that onDestroy can cancel a load that is still running.
	 */
	private AsyncTask<?, ?, ?> task;

	@Override
	public void onDestroy() {
		if (null != task) {
			task.cancel(true);
			task = null;
		}

		super.onDestroy();
	}

	/**
	 * On the background thread it resolves the caller's preselected IDs (first select-mode load
	 * only) and the recent IDs from SQLite into person maps. On the main thread it copies the rows
	 * into recentList and, the first time only, builds the header grid, the chips, the adapters
	 * and the search watcher.
	 */
	private void loadData(final boolean isFromCreate) {
		// A second request during a load is dropped, not queued.
		if(isLoading){
			return;
		}
        setLoadingVisible(true);
        // Chip views are removed from the bar and from addViews.
        if(isSelectMode && select_add != null && select_add.getChildCount() > 0){
            select_add.removeAllViews();
            addViews.clear();
        }
        // Refreshes the count labels straight away, so they read 0 while loading.
        updateSelectNum();

		task = EMobileTask.doAsyncReturnAsyTask(activity, null, null,
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						ArrayList<String> selectedIds = null;
						// Only the first select-mode load reads the caller's IDs; every other load
						// passes a null selectedIds to getDataWithIds.
						if (isSelectMode && isFromCreate) {
							Bundle bundle = getArguments();
							selectedIds = bundle
									.getStringArrayList("selectedIDs");
							if (null == selectedIds) {
								selectedIds = new ArrayList<String>();
							}

							// Joins the IDs with commas, so ["7","12","30"] becomes "7,12,30" and
							// an empty list gives an empty string.
							String selectIdStr = "";
							for (int i = 0; i < selectedIds.size(); i++) {
								if (i == 0) {
									selectIdStr += selectedIds.get(i);
								} else {
									selectIdStr += ("," + selectedIds.get(i));
								}
							}

							selectDataFromDatabase = HrmNetUtil.getDataWithIds(
									selectIdStr, selectedIds, userid);
						}
						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						// Only the "ID" of each locally stored recent row is used; the full person
						// maps come from HrmNetUtil.
						ArrayList<Map<String, String>> arrayList = SQLTransaction
								.getInstance().getRecentListData();
						if (arrayList != null) {
							try {
								String ids = "";
								for (int i = 0; i < arrayList.size(); i++) {
									String userId = arrayList.get(i).get("ID");
									if (i == 0) {
										ids += userId;
									} else {
										ids += ("," + userId);
									}
								}
								// A failure here is printed and swallowed, so the callback still
								// runs and shows the empty-state with no recent rows.
								list = HrmNetUtil.getDataWithIds(ids,
										selectedIds, userid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// For each preselected person, the matching recent-row map is used in
						// place of the fetched one when it exists. The chip and the list row then
						// share one map object, so clearing "selected" through the chip also
						// updates the row.
						if (selectDataFromDatabase != null) {
							ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
							for (Map<String, String> map : selectDataFromDatabase) {
								String idtemp = map.get("ID");
								boolean hasFound = false;
								Map<String, String> foundedMap = null;

								for (Map<String, String> item : list) {
									if (idtemp.equals(item.get("ID"))) {
										hasFound = true;
										foundedMap = item;
										break;
									}
								}
								if (hasFound) {
									tempList.add(foundedMap);
								} else {
									tempList.add(map);
								}
								// Only the first load seeds the shared selection store.
								if (isFromCreate) {
									HrmNetDateUtil.getInstance().doData(true,
											idtemp, map);
								}

							}
							// Keeps the same list object and only replaces its contents.
							selectDataFromDatabase.clear();
							selectDataFromDatabase.addAll(tempList);
							tempList.clear();
						}
						// Handed over through a field; the main-thread callback copies it into
						// recentList.
						loadedRecentList = list;
						if (arrayList != null) {
							arrayList.clear();
						}
						return true;
					}
				}, new com.calvivik.view.task.Callback<Boolean>() {
					@SuppressLint("InflateParams")
					@Override
					public void onCallback(Boolean result) {
                        setLoadingVisible(false);
						// Copied in place so that the adapter and listeners, which hold
						// recentList, see the new rows.
						recentList.clear();
						recentList.addAll(loadedRecentList);
						if (isFirstCreated) {
							headView = View.inflate(activity,
									R.layout.address_headview, null);

							no_image = headView.findViewById(R.id.no_image);
							no_text = headView.findViewById(R.id.no_text);

							addressGridview = (GridView) headView
									.findViewById(R.id.address_gridview);
							// addressData and addressImg are parallel lists filled by
							// initAddressDATA; the adapter pairs them by index.
							addressadapter = new AddressAdapter(activity,
									addressData);
							addressGridview.setAdapter(addressadapter);
							// The grid sits inside the list header, so its height is set
							// explicitly from its items.
							setGridViewHeightBasedOnChildren(addressGridview);
							addressGridview
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											String title = (String) addressadapter
													.getItem(position);

											// The group-chat entry is blocked with a toast until
											// the resource check passes; the other entries are not
											// checked here.
											if (getResources().getString(
													R.string.wei_xin_group)
													.equals(title)) {
												if (ActivityUtil
														.isHResouceFirstNotLoaded()) {
													ActivityUtil
															.DisplayToast(
																	activity,
																	getResources()
																			.getString(
																					R.string.resourse_is_loading));
													return;
												}
											}

											// Sends the current chip IDs, in the order they were
											// added, so the child screen can show the same
											// selection.
											ArrayList<String> selectedIds = new ArrayList<String>();
											for (Map.Entry<String, View> entry : addViews
													.entrySet()) {
												selectedIds.add(entry.getKey());
											}
											Intent intent = new Intent();
											intent.putStringArrayListExtra(
													"selectedIDs", selectedIds);
											intent.putExtra("isSingleSelecte",
													isSingleSelecte);
											intent.putExtra("isSelectMode",
													isSelectMode);
											intent.putExtra("title", titleStr);
											intent.putExtra("shouldOrder",
													shouldOrder);

											// The tapped title is compared against string
											// resources to pick the target activity and
											// "currIndex" value, matching the layout cases in
											// onClick.
											if (title.equals(getResources()
													.getString(
															R.string.same_dept))) {// 同事部门
												intent.setClass(activity,
														AddressDeatilNetActivity.class);
												intent.putExtra("currIndex",
														"-1");
												intent.putExtra(
														"title",
														getString(R.string.same_dept));

											} else if (title
													.equals(getResources()
															.getString(
																	R.string.organization))) {// 组织架构
												intent.putExtra("currIndex",
														"-5");
												intent.setClass(activity,
														AddressDeatilNetActivity.class);
												intent.putExtra("title",
														getString(R.string.organization));
											} else if (title
													.equals(getResources()
															.getString(
																	R.string.all_person))) {// 所有人员
												intent.putExtra("currIndex",
														"-3");
												intent.setClass(activity,
														AddressDeatilNetActivity.class);
												intent.putExtra("title",
														getString(R.string.all_person));
											} else if (title
													.equals(getResources()
															.getString(
																	R.string.subordinate))) {// 我的下属
												intent.putExtra("currIndex",
														"-2");
												intent.setClass(activity,
														AddressDeatilNetActivity.class);
												intent.putExtra("title",
														getString(R.string.subordinate));
											} else if (title
													.equals(getResources()
															.getString(
																	R.string.common_group))) {// 常用最近群聊
												intent.putExtra("currIndex",
														"-4");
												intent.setClass(activity,
														AddressDeatilNetActivity.class);
												intent.putExtra(
														"title",
														getString(R.string.common_group));
												intent.putExtra("isGroup", true);
											} else if (title
													.equals(getResources()
															.getString(
																	R.string.wei_xin_group))) {// 微信形式的群聊
												intent.putExtra("currIndex",
														"-7");
												intent.putExtra(
														"title",
														getString(R.string.wei_xin_group));
												intent.setClass(activity,
														AddressWeXinGroupActivity.class);
											}
											startActivityForResult(intent, 100);
										}

									});

							listView.headView.addView(headView);

							isFirstCreated = false;
							if (isSelectMode) {
								// Chips for the preselected people are built only on this first
								// callback, after isFirstCreated has been cleared.
								addSelected();
							}
							adapter = new WorkCenterHRListAdapter(activity,
									AddressNetFragment.this, recentList, recentList, isSelectMode,isSingleSelecte);
							adapter.setShouldShowChartHint(false);
							listView.setAdapter(adapter);
							swipeListener = new WorkCenetrAddressListViewNetListener(
									activity, recentList, isSelectMode);
							swipeListener.setBaseFragment(AddressNetFragment.this);
							// List positions include the header rows, so the listener shifts them
							// by the header count to index recentList.
							swipeListener.setOffsetIndex(listView.getHeaderViewsCount());// 设置偏移量
							listView.setOnItemClickListener(swipeListener);

							// A separate listener is made for search results; it is given no
							// header offset.
							WorkCenetrAddressListViewNetListener listener = new WorkCenetrAddressListViewNetListener(
									activity, recentList, isSelectMode);
							listener.setBaseFragment(AddressNetFragment.this);
							textWatch = new WorkCenterSearchTextNetWatcher(activity, condition_text,
									AddressNetFragment.this, serarchlist,
									listener, isSelectMode, isSingleSelecte,userid,view.findViewById(R.id.search_image));
							textWatch.setAddViews(addViews);
							textWatch.setHideViewWhenSearching(listView);
							textWatch.setDeleteBtn(delete_btn);
							textWatch.setRecentAdapter(adapter);

							// Resets the refresh flag so onNewResume will not reload again until
							// something sets it to true.
							EMobileApplication.mPref.edit()
									.putBoolean("shouldUpdeRecent", false)
									.commit();
						} else {
							notifyListData();
						}
						// The empty-state image and text are in the header and follow whether
						// recentList has any rows.
						if (recentList == null || recentList.isEmpty()) {
							no_image.setVisibility(View.VISIBLE);
							no_text.setVisibility(View.VISIBLE);
						} else {
							no_image.setVisibility(View.GONE);
							no_text.setVisibility(View.GONE);
						}
					}
				}, new com.calvivik.view.task.Callback<Exception>() {

					@Override
					public void onCallback(Exception result) {
                        // Hides the spinner, which also resets isLoading so a later load can run.
                        setLoadingVisible(false);
						ExceptionWorkAndToast.ExceptionToast(activity, result);
					}
				});
	}

	/**
	 * Handles a person row tap passed in as its map; browse mode ignores it. Single-select
	 * finishes at once with that person, while multi-select toggles the person in the chips, the
	 * store and the row flag.
	 */
	@Override
	public void doOtherClick(Object Tag) {
		if (!isSelectMode) {
			return;
		}
		isOperationData = true;
		Map<String, String> map = (Map<String, String>) Tag;
		if (map != null) {
			String userId = map.get("ID");
			if (ActivityUtil.isNull(userId)) {
				return;
			}
			if (isSingleSelecte) {
				boolean isSelect = false;

				for (Map.Entry<String, View> entry : addViews.entrySet()) {
					if (userId.equals(entry.getKey())) {
						isSelect = true;
						break;
					}
				}
				// The shared store is replaced with this one person only when the config uses the
				// network address book.
				if (Constants.config != null
						&& Constants.config.shouldUseNetAddress) {
					HrmNetDateUtil.getInstance().clear();
					HrmNetDateUtil.getInstance().doData(true, userId, map);
				}
				ActivityUtil.updateRecent(map);
				EMobileApplication.mPref.edit()
						.putString("operationStatus", "0").commit();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return;
			} else {
				// A row already flagged "1" is deselected: its chip, store entry and flag are
				// removed, and the method returns before the flag is set again below.
				if("1".equals(map.get("selected"))){
					select_add.removeView(addViews.get(userId));
					addViews.remove(userId);
					updateSelectNum();
					map.put("selected", "");
					notifyListData();
					HrmNetDateUtil.getInstance().doData(false, userId, null);
					return;
				}
				// Newly selected people go into the store and get a chip; their flag is then set
				// to "1" after this branch.
				HrmNetDateUtil.getInstance().doData(true, userId, map);
				addSelect(map);
				handler.sendEmptyMessage(1);
			}

			map.put("selected", "1");
		}
		updateSelectNum();
		notifyListData();
	}

	/**
	 * Mirrors the chip count into both labels: 0 chips give "0", 42 give "42", and 150 give "99+".
	 */
	private void updateSelectNum() {
		if (isSelectMode) {
			String seNum = null;
			if (select_add.getChildCount() <= 0) {
				seNum = "0";
			} else if (select_add.getChildCount() > 99) {
				seNum = "99+";
			} else {
				seNum = select_add.getChildCount() + "";
			}
			select_sure.setText(getString(R.string.sure) + "(" + seNum + ")");
			order_button.setText(getString(R.string.selected) + "(" + seNum
					+ ")");
		}
	}

	@SuppressLint("InflateParams")
	private void addSelect(Map<String, String> map) {
		// Rows without an ID are ignored. An existing chip is moved to the end of the bar; a new
		// chip is inflated and tagged with the ID and the row map.
		String userId = map.get("ID");
		if (ActivityUtil.isNull(userId)) {
			return;
		}

		View view = null;

		boolean selectExist = false;
		if (addViews.containsKey(userId)) {
			selectExist = true;
			view = addViews.get(userId);
			// Removing the chip here and re-adding it below moves it to the end without creating a
			// duplicate.
			select_add.removeView(view);
		} else {
			view = View.inflate(activity, R.layout.round_image, null);
			view.setTag(R.id.tag_first, userId);
			view.setTag(R.id.tag_second, map);
			String url = map.get("HeaderURL");
			ImageView round_image = (ImageView) view.findViewById(R.id.image);
			if (ActivityUtil.isNull(url)) {
				round_image.setVisibility(View.GONE);
				TextView round_text = (TextView) view
						.findViewById(R.id.round_text);
				round_text.setVisibility(View.VISIBLE);
				String name = map.get("Name");
				if (name == null) {
					name = "";
				}
				// Without a photo the chip shows the last two characters of the name, so
				// "Alexander" shows "er"; shorter names show in full and a null name shows
				// nothing.
				if (name.length() > 2) {
					name = name.substring(name.length() - 2, name.length());
				}
				round_text.setText(name);
			} else {
				// The download address is built by replacing "client" in the server address with
				// "downloadpic" and adding the photo path and a thumbnail flag as query
				// parameters.
				String headUrl = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="
						+ map.get("HeaderURL")
						+ "&thumbnail=1";
				ImageLoader.getInstance(activity).DisplayImage(headUrl,
						round_image, false, R.drawable.widget_dface_loading);
			}
			// Chip taps go to onClick, where the round_layout case removes the chip.
			view.setOnClickListener(this);
			addViews.put(userId, view);
		}
		// Each added or moved chip fades in from half to full opacity over one second.
		AlphaAnimation animate = new AlphaAnimation(0.5f, 1.0f);
		animate.setDuration(1000);
		view.startAnimation(animate);

		LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		para.setMargins(select_iamge_margin, select_iamge_margin,
				select_iamge_margin, select_iamge_margin);
		if (selectExist) {
			select_add.addView(view, para);
		} else {
			select_add.addView(view, para);
		}

	}

	/**
	 * The search list and the recent list show the same row maps, so both are refreshed after a
	 * flag changes.
	 */
	private void notifyListData() {
		if (null != textWatch && null != textWatch.getAdapter()) {
			textWatch.getAdapter().notifyDataSetChanged();
		}
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every click except the group-chat layout is blocked with a toast until the resource check
	 * passes. Chip removal and confirm return early; the other cases open a child screen with
	 * request 100, carrying the shared mode extras.
	 */
	@Override
	public void onClick(final View v) {
		if (v.getId() != R.id.wei_xin_group_layout) {
			if (ActivityUtil.isHResouceFirstNotLoaded()) {
				ActivityUtil.DisplayToast(
						activity,
						getResources().getString(
								R.string.resourse_is_loading));
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("isSingleSelecte", isSingleSelecte);
		intent.putExtra("isSelectMode", isSelectMode);
		intent.putExtra("title", titleStr);
		intent.putExtra("shouldOrder", shouldOrder);
		intent.putExtra("userid", userid);
		switch (v.getId()) {
		case R.id.round_layout:
			// Removing a chip also drops the person from the store and clears the "selected" flag
			// on the row map stored in the chip's tag.
			if (v.getTag(R.id.tag_first) != null) {
				String userId = v.getTag(R.id.tag_first).toString();
				HrmNetDateUtil.getInstance().doData(false, userId, null);
				select_add.removeView(v);
				addViews.remove(userId);
				updateSelectNum();
				if (v.getTag(R.id.tag_second) != null) {
					((Map<String, String>) v.getTag(R.id.tag_second)).put(
							"selected", "");
					notifyListData();
				}
			}
			isOperationData = true;
			return;
		// Confirm finishes with RESULT_OK; the chosen people are the ones left in the shared
		// store.
		case R.id.select_sure:
			EMobileApplication.mPref.edit().putString("operationStatus", "0")
					.commit();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return;
		case R.id.same_dept_layout:// 同事部门
			intent.setClass(activity, AddressDeatilNetActivity.class);
			intent.putExtra("currIndex", "-1");
			intent.putExtra("title", getString(R.string.same_dept));

			break;
		case R.id.subordinate_layout:// 我的下属
			intent.putExtra("currIndex", "-2");
			intent.setClass(activity, AddressDeatilNetActivity.class);
			intent.putExtra("title", getString(R.string.subordinate));
			break;
		case R.id.all_person_layout:// 所有人员
			intent.putExtra("currIndex", "-3");
			intent.setClass(activity, AddressDeatilNetActivity.class);
			intent.putExtra("title", getString(R.string.all_person));
			break;
		case R.id.common_group_layout:// 常用最近群聊
			intent.putExtra("currIndex", "-4");
			intent.setClass(activity, AddressDeatilNetActivity.class);
			intent.putExtra("title", getString(R.string.common_group));
			intent.putExtra("isGroup", true);
			break;
		case R.id.organization_layout:// 组织架构
			intent.putExtra("currIndex", "-5");
			intent.setClass(activity, AddressDeatilNetActivity.class);
			intent.putExtra("title", getString(R.string.organization));
			break;
		case R.id.wei_xin_group_layout:// 微信形式的群聊
			intent.putExtra("currIndex", "-7");
			intent.putExtra("title", getString(R.string.wei_xin_group));
			intent.setClass(activity, AddressWeXinGroupActivity.class);
			break;

		default:
			break;
		}
		startActivityForResult(intent, 100);
	}

	// 根据配置初始化通讯录入口数据
	private void initAddressDATA() {
		if (null == Constants.config) {
		    if(activity != null
                    && (activity.isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity
                    .isDestroyed()))){
                return;
            }
			Constants.config = (Config) ObjectToFile
					.readObject("config_dat");
		}
		if (Constants.config.sameDepartmentshow) {
			addressData.add(getResources().getString(R.string.same_dept));
			addressImg.add(R.drawable.six_same_dept);
		}
		if (Constants.config.shouldShowOrganization) {
			addressData.add(getResources().getString(R.string.organization));
			addressImg.add(R.drawable.organization);
		}
		if (Constants.config.mysubordinateshow) {
			addressData.add(getResources().getString(R.string.subordinate));
			addressImg.add(R.drawable.subordinate);
		}
		if (Constants.config.commonGroupshow) {
			addressData.add(getResources().getString(R.string.common_group));
			addressImg.add(R.drawable.common_group);
		}
		if (Constants.config.allPeopleshow) {
			addressData.add(getResources().getString(R.string.all_person));
			addressImg.add(R.drawable.all_person);
		}
		// The group-chat entry is offered only outside select mode.
		if (!isSelectMode && Constants.config.groupChatshow) {
			addressData.add(getResources().getString(R.string.wei_xin_group));
			addressImg.add(R.drawable.wei_xin_group);
		}
	}

	/**
	 * Every message scrolls the chip bar to its right end; only message 1 is ever sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			buttom_scoll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}

	};

	/**
	 * 添加已选人员并滚动到最后
	 */
	private void addSelected() {
		// Entries without an ID are skipped; the others are added to the store and given chips,
		// and the count is updated after each one.
		if (selectDataFromDatabase != null) {
			for (Map<String, String> map : selectDataFromDatabase) {
				String idtemp = map.get("ID");
				if (ActivityUtil.isNull(idtemp)) {
					continue;
				}
				HrmNetDateUtil.getInstance().doData(true, idtemp, map);
				addSelect(map);
				updateSelectNum();
			}
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Parallel lists: the label at an index matches the drawable at the same index.
	 */
	private List<String> addressData = new ArrayList<String>();
	private List<Integer> addressImg = new ArrayList<Integer>();

	/**
	 * 动态设置GridView高度根据子item的数量 dynamic to set the GridView Height According to
	 * number of sub items
	 * 
	 * @param gridView
	 */
	@SuppressWarnings("rawtypes")
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// Sets the grid height so that every row shows inside the list header. The column count
		// and spacing are read from GridView fields through reflection; if that read fails,
		// columns stays 0 and the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		int rows;
		Class clazz = gridView.getClass();
		int columns = 0;
		int verticalSpacing = 0;
		try {
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columns = (Integer) column.get(gridView);

			Field verticalVerticalSpacing2 = clazz
					.getDeclaredField("mRequestedHorizontalSpacing");
			verticalVerticalSpacing2.setAccessible(true);
			verticalSpacing = (Integer) verticalVerticalSpacing2.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (columns <= 0) {
			return;
		}
		// Rounds up to whole rows, so 5 entries in 3 columns give 2 rows and 6 entries give 2.
		if (listAdapter.getCount() % columns > 0) {
			rows = listAdapter.getCount() / columns + 1;
		} else {
			rows = listAdapter.getCount() / columns;
		}

		int totalHeight = 0;
		for (int i = 0; i < rows; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有行的总高度
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Adds one spacing between each pair of rows; for example, 2 rows of 120 px with 10 px
		// spacing give 250 px.
		params.height = totalHeight + verticalSpacing * (rows - 1);
		gridView.setLayoutParams(params);
	}

	/**
	 * Adapter for the header grid. It takes labels from the given list and icons from the
	 * fragment's addressImg, and keeps one view per position.
	 */
	class AddressAdapter extends BaseAdapter {

		private List<String> datas;
		private Context context;
		private LayoutInflater inflater = null;

		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public AddressAdapter(Context context, List<String> datas) {
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			String data = datas.get(position);
			int img = addressImg.get(position);

			// convertView is ignored; each position's view is inflated once, cached in lmap, and
			// its icon and label are set only at that time.
			if (lmap.get(position) == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.address_headview_item, null);
				holder.img = (ImageView) view.findViewById(R.id.address_item_img);
				holder.txt = (TextView) view.findViewById(R.id.address_item_txt);

				holder.img.setImageResource(img);
				holder.txt.setText(data);

				view.setTag(holder);
				lmap.put(position, view);
			} else {
				view = lmap.get(position);
				holder = (ViewHolder) view.getTag();
			}

			return view;
		}

		/**
		 * Holds the icon and label views of a grid item; stored as the view's tag.
		 */
		class ViewHolder {
			public ImageView img;
			public TextView txt;
		}

	}

}
