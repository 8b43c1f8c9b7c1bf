/*
 * Address-book screen that shows a grid of category entries as a list header above a swipeable
 * list of recent contacts, and in select mode lets the user pick people. Picked people appear as
 * chips in a bottom horizontal strip, and each pick is persisted through SQLTransaction as a
 * selected flag plus an order index. loadData shows a spinner and runs getUserList off the main
 * thread. getUserList fills the shared directory cache, prepares selection state in the database
 * and builds the recent rows. getUserListSucess then copies those rows into recentList on the main
 * thread and, on the first run only, builds the header, adapters, swipe listener and search
 * watcher. Selection changes arrive through doOtherClick, chip taps in onClick and
 * onActivityResult after a child screen returns, and notifyListData refreshes whichever adapter is
 * active.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvivik.view.AddressDeatilActivity;
import com.calvivik.view.AddressWeXinGroupActivity;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Config;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.listener.OnScrollRefreshDataListener;
import com.calvivik.view.listener.WorkCenetrAddressListViewListener;
import com.calvivik.view.listener.WorkCenterSearchTextWatcher;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AddressBookUtils;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.HrmResourceListViewUtils;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.SwipeListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddressFragment extends BaseFragment implements OnClickListener{
	/**
	 * Result extra key: when a child screen returns without UPDATE_SELECTED_DATE but with this
	 * flag set, onActivityResult reloads everything through loadData(false).
	 */
	public final static String CLEAR_ALL_DATA = "clearAllData";
	/**
	 * Result extra key: set on a canceled result when the user changed selections here
	 * (isOperationData). On an incoming result, it makes onActivityResult re-read the selected
	 * rows from the database and rebuild the chips.
	 */
	public final static String UPDATE_SELECTED_DATE = "updateSelectedDate";
	private GridView addressGridview;
	private LinearLayout selectAdd;
	/**
	 * Pixel margin handed to AddressBookUtils.addSelect for every chip; it is read only in select
	 * mode.
	 */
	private int selectIamgeMargin;
	private TextView selectSure;
	/**
	 * Handle of the running load, so onDestroy can cancel it.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Written only by setLoadingVisible; loadData returns at once while it is true, so two loads
	 * never overlap.
	 */
	private boolean isLoading;
	private View noImage;
	private View noText;
	private View deleteBtn;
	private View addressSearchLayout;
	private EditText conditionText;
	private View headView;
	private View loadView;
	private AnimationDrawable loadingAnim;
	private SwipeListView listView;
	private final int REQUEST_CODE_ORDER_SELECTED_PEOPLE = 100;
	private WorkCenterHRListAdapter adapter;
	/**
	 * Backing list shared by reference with the list adapter, swipe listener and search watcher,
	 * so it is refilled in place with clear and addAll instead of being replaced.
	 */
	private ArrayList<Map<String, String>> recentList = new ArrayList<>(1);
	// Rows loaded off the main thread; copied into recentList on the main thread.
	private List<Map<String, String>> loadedRecentList = new ArrayList<>(1);
	/**
	 * Static directory cache, also handed to the search watcher; getUserList fills it only when it
	 * is empty.
	 */
	public static ArrayList<Map<String, String>> allUserList = new ArrayList<>(1);
	{
		// Runs for every new instance, so each fragment starts with an empty cache and its first
		// load queries the whole directory again.
		allUserList = new ArrayList<>(1);
	}
	private WorkCenterSearchTextWatcher textWatch;
	/**
	 * True until the first successful load; getUserListSucess uses it to choose between building
	 * the header and adapters or only refreshing them.
	 */
	private boolean isFirstCreated = true;
	/**
	 * Chips in the bottom strip, keyed by person ID, in insertion order; single-select clicks walk
	 * it to unselect every other ID.
	 */
	private Map<String, View> addViews = new LinkedHashMap<>(1);
	private WorkCenetrAddressListViewListener swipeListener;
	private boolean isSingleSelecte = false;
	private TextView orderButton;
	/**
	 * Parallel to addressImg: initAddressDATA appends to both together, and AddressAdapter reads
	 * text and icon at the same position, so the two lists must stay the same length.
	 */
	private List<String> addressData = new ArrayList<String>();
	private List<Integer> addressImg = new ArrayList<Integer>();
	private AddressAdapter addressadapter;
	private boolean shouldOrder;
	private String titleStr;
	private boolean isSelectMode;
	private boolean shouldGetSelectedData;
	private HorizontalScrollView buttomScoll;
	/**
	 * Set once the user adds or removes a person here; back and top-back then report
	 * UPDATE_SELECTED_DATE to the caller.
	 */
	private boolean isOperationData;
	/**
	 * Root view kept across re-creation of the fragment view so that onCreateView can hand back
	 * the same tree.
	 */
	private View view;
	/**
	 * Selected rows read from the database by getUserList in select mode, with matching recent-row
	 * maps swapped in; addSelected turns them into chips.
	 */
	private ArrayList<Map<String, String>> selectDataFromDatabase;

	/**
	 * Returns a fragment without arguments; onCreateView calls getArguments() without a null
	 * check, so a Bundle must be attached before the view is created.
	 */
	public static final BaseFragment newInstance() {
		return new AddressFragment();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so the cached root is detached from its old container
		// and returned, which skips reading arguments and all initialisation.
		if(null != view){
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {  
				parent.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.address_fragment_layout, null);
		deleteBtn = view.findViewById(R.id.delete_btn);
		addressSearchLayout = view.findViewById(R.id.address_search_layout);
		conditionText = (EditText) view.findViewById(R.id.condition_text);
		loadView = view.findViewById(R.id.load_view);
		loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();
		listView = (SwipeListView) view.findViewById(R.id.userListView);
		Bundle arguments = getArguments();
		// Reads all launch options from the arguments; title falls back to the localized
		// select-person text.
		shouldOrder = getArguments().getBoolean("shouldOrder",false);
		shouldGetSelectedData = arguments.getBoolean("shouldGetSelectedData",false);
		isSelectMode = arguments.getBoolean("isSelectMode",false);
		isSingleSelecte = arguments.getBoolean("isSingleSelecte",false);
		titleStr = arguments.getString("title",getString(R.string.select_person));
		// Runs after isSelectMode is read, because initAddressDATA leaves out the group-chat entry
		// in select mode and initView picks the toolbar setup from it.
		initAddressDATA();
		initView();
		initSwipeListView(listView);
		// No paging: the recent list is loaded in one pass.
		listView.setHasNext(false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A View held in the inherited object field is hidden once this fragment's view exists.
		if(object != null && object instanceof View){
			((View) object).setVisibility(View.INVISIBLE);
		}
		// Select mode and fragments flagged isLoadInCreate load at once; others wait for
		// doWorkByActivity.
		if(isSelectMode || isLoadInCreate){
			loadData(true);
		}
	}

	@Override
	public void doWorkByActivity() {
		// Loads on the first call or whenever the shared cache is empty; loadData itself ignores
		// the request while another load runs.
		if(null == allUserList){
			allUserList = new ArrayList<>();
		}
		if(isFirstCreated || allUserList.isEmpty()){
			loadData(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when launched to return a selection: back finishes the activity, setting
		// RESULT_CANCELED with UPDATE_SELECTED_DATE just if something changed, so the caller knows
		// whether to re-read the database.
		if(shouldGetSelectedData && KeyEvent.KEYCODE_BACK == keyCode && null != activity){
			if(isOperationData){
				Intent intent = new Intent();
				intent.putExtra(UPDATE_SELECTED_DATE, true);
				activity.setResult(Activity.RESULT_CANCELED, intent);
			}
			activity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * In select mode, wires the back button, title, confirm button, chip strip and, for
	 * multi-select, the order button. buttomScoll, selectSure, selectAdd and orderButton are
	 * assigned only here, which is why updateSelectNum checks isSelectMode before touching them.
	 */
	private void initView() {
		if(isSelectMode){
			((TextView)view.findViewById(com.lorsalin.error.R.id.title)).setText(titleStr);
			View topBack = view.findViewById(R.id.top_back);
			topBack.setVisibility(View.VISIBLE);
			topBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(shouldGetSelectedData && isOperationData){
						Intent intent = new Intent();
						intent.putExtra(UPDATE_SELECTED_DATE, true);
						activity.setResult(Activity.RESULT_CANCELED, intent);
					}
					activity.finish();
				}
			});
			orderButton = (TextView) view.findViewById(R.id.right_text);
			if(!isSingleSelecte) {
				view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
				orderButton.setText("");
				orderButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the ordering screen with the same request code as the category
						// screens, so onActivityResult treats its result the same way.
						startActivityForResult(new Intent(activity,
								OrderSelectedPeopleActivity.class), REQUEST_CODE_ORDER_SELECTED_PEOPLE);
					}
				});
			}

			buttomScoll = (HorizontalScrollView) view.findViewById(R.id.buttom_scoll);
			selectSure = (TextView) view.findViewById(R.id.select_sure);
			selectSure.setOnClickListener(this);
			selectAdd = (LinearLayout) view.findViewById(R.id.select_add);
			selectIamgeMargin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
		}else{
			((TextView)view.findViewById(com.lorsalin.error.R.id.title)).setText(getArguments().getString("title",""));
			View topBack = view.findViewById(R.id.top_back);
			topBack.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNewResume() {
		// Outside select mode, a shared-preference flag asks for the recent list to be rebuilt on
		// resume; loadData(false) does not reapply the selectedIDs argument.
		if (!isSelectMode) {
			if(EMobileApplication.mPref.getBoolean("shouldUpdeRecent", false)) {
				loadData(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ORDER_SELECTED_PEOPLE:
			// RESULT_OK means the selection was confirmed in the child screen, so this activity
			// finishes as well after a short background task that shows the processing message.
			if(Activity.RESULT_OK == resultCode){
	    		EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait), 
    				new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							// The task does no work beyond a 100 ms pause before the success
							// callback finishes the activity.
							Thread.sleep(100);
							return true;
						}
						
					}, new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean result) {
							activity.finish();
						}
						
					}, 
					new Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {}
					});
	    		break;
			}
			
			// Without UPDATE_SELECTED_DATE, the only follow-up is a full reload when
			// CLEAR_ALL_DATA is set; otherwise nothing changes.
			if(null==data || !data.getBooleanExtra(AddressFragment.UPDATE_SELECTED_DATE, false)){
				if(null != data && data.getBooleanExtra(CLEAR_ALL_DATA, false)){
					loadData(false);
				}
			    break;
			}
			
			// Re-syncs with the database: clear "selected" on every recent row, then for each
			// selected row in saved order reuse the recent map with the same ID, marked "1", or
			// else the database row. Example: recent A,B with database B,C gives A unselected and
			// the result [B's recent map, C's database map].
			setLoadingVisible(true);
    		EMobileTask.doAsync(activity, null, null, 
    				new Callable<ArrayList<Map<String, String>>>() {
						@Override
						public ArrayList<Map<String, String>> call() throws Exception {
							ArrayList<Map<String, String>> result = new ArrayList<>(1);
							ArrayList<Map<String, String>> datasFromDatabase = SQLTransaction.getInstance().selectedList("SelectedOrder");
							try{
								// Any exception inside the loop is printed, and whatever was
								// collected so far is returned.
								Iterator<Map<String, String>> iterator;
								Map<String, String> item;
								
								// 取消所有定单的选中状态
								iterator = recentList.iterator();
								while(iterator.hasNext()){
									item = iterator.next();
									item.put("selected", "");
								}
								
								// 从数据库中找到相应的数据标记选中状态
								iterator = datasFromDatabase.iterator();
								while(iterator.hasNext()){
									item = iterator.next();
									String currId = item.get("ID");
									boolean added = false;
									for(Map<String, String> dataItem : recentList){
										if(currId.equals(dataItem.get("ID"))){
											dataItem.put("selected", "1");
											result.add(dataItem);
											added = true;
											break;
										}
									}
									if(!added){
										result.add(item);
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}
					}, new Callback<ArrayList<Map<String, String>>>() {
						@Override
						public void onCallback(ArrayList<Map<String, String>> selectedDatas) {
							// Runs on the main thread: rebuild the chips, refresh the list, then
							// scroll the strip to its right end through the handler.
							setLoadingVisible(false);
							changeSelectFromOther(selectedDatas);
							notifyListData();
							handler.sendEmptyMessage(1);
						}
					}, 
					new Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {}
					});
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Null or empty input returns early, so the existing chips are left untouched in that case;
	 * otherwise all chips are rebuilt in the given order.
	 */
	private void changeSelectFromOther(ArrayList<Map<String, String>> newSelectedDates) {
		if(null == newSelectedDates || newSelectedDates.isEmpty()){
			return;
		}
		addViews.clear();
		selectAdd.removeAllViews(); 
		Iterator<Map<String, String>> datasIterator = newSelectedDates.iterator();
		Map<String, String> item;
		while(datasIterator.hasNext()){
			item = datasIterator.next();
			AddressBookUtils.addSelect(item, addViews, selectAdd, selectIamgeMargin, activity, this);
		}
		updateSelectNum();
	}
	
	/**
	 * Swaps the spinner for the search box and list; it also drives the isLoading guard used by
	 * loadData.
	 */
	private void setLoadingVisible(boolean visible){
		isLoading = visible;
		if(visible){
			loadingAnim.start();
			loadView.setVisibility(View.VISIBLE);
			addressSearchLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			loadingAnim.stop();
			loadView.setVisibility(View.GONE);
			addressSearchLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Requests cancellation of a pending load and lets the search watcher release its
		// resources before the base class tears down.
		if(null != task){
			task.cancel(true);
			task = null;
		}
		if(null != textWatch){
			textWatch.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * isFromCreate is passed through to getUserList, where true applies the selectedIDs argument.
	 * On success, getUserListSucess clears the loading state; on failure, the error callback hides
	 * the spinner and shows a toast.
	 */
	private void loadData(final boolean isFromCreate) {
		if(isLoading){
			return;
		}
		setLoadingVisible(true);
		if(isSelectMode){
			// The chips are removed here, but addSelected rebuilds them from the database only on
			// the first load; later loads leave the strip as it is now.
			if(null != selectAdd && selectAdd.getChildCount() > 0){
				selectAdd.removeAllViews();
				addViews.clear();
			}
		}
		updateSelectNum();
		// 获取数据
		if(null == allUserList){
			allUserList = new ArrayList<>();
		}
		task = EMobileTask.doAsyncReturnAsyTask(activity, null, null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return getUserList(isFromCreate);
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				getUserListSucess();
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				setLoadingVisible(false);
				ExceptionWorkAndToast.ExceptionToast(activity, e);
			}
		});
		return;
	}
	
	/**
	 * Main-thread half of a load: the off-thread rows are copied into recentList in place so all
	 * holders of that list see them.
	 */
	private void getUserListSucess(){
		setLoadingVisible(false);
		recentList.clear();
		recentList.addAll(loadedRecentList);

		if(isFirstCreated){
			headView = View.inflate(activity, R.layout.address_headview, null);
			noImage= headView.findViewById(R.id.no_image);
			noText= headView.findViewById(R.id.no_text);
			addressGridview = (GridView) headView.findViewById(R.id.address_gridview);

			addressadapter = new AddressAdapter(activity, addressData);
			addressGridview.setAdapter(addressadapter);
			// Must follow setAdapter, because the height helper measures cells through the grid's
			// adapter and returns early when there is none.
			setGridViewHeightBasedOnChildren(addressGridview);
			addressGridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					addressItemClick(position);

				}
			});

			listView.headView.addView(headView);

			//首次创建则初始化adapter
			isFirstCreated = false;
			if(isSelectMode){
				addSelected();
			}
			adapter = new WorkCenterHRListAdapter(activity, this, recentList, recentList, isSelectMode, isSingleSelecte);
			adapter.setShouldShowChartHint(false);
			listView.setAdapter(adapter);
			listView.setOnScrollRefreshDataListener(new OnScrollRefreshDataListener());
			swipeListener=new WorkCenetrAddressListViewListener(activity, recentList, isSelectMode);
			swipeListener.setBaseFragment(this);
			// Passes the number of header rows to the listener so it can offset list positions
			// past the category grid.
			swipeListener.setOffsetIndex(listView.getHeaderViewsCount());
			listView.setSwipeListViewListener(swipeListener);
			//初始化搜索框
			textWatch = new WorkCenterSearchTextWatcher(
					activity, this, listView, recentList,
					allUserList, null, swipeListener, isSelectMode, isSingleSelecte);
			textWatch.setAddViews(addViews);
			textWatch.setHideViewWhenSearching(headView);
			textWatch.setDeleteBtn(deleteBtn, conditionText);
			conditionText.addTextChangedListener(textWatch);

			// commit writes synchronously, so the resume check in onNewResume sees the cleared
			// flag.
			EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", false).commit();
			if(shouldOrder && !isSingleSelecte){
				orderButton.setVisibility(View.VISIBLE);
			}
		}else{
			notifyListData();
		}
		
		//显示空视图
		if(null != recentList && !recentList.isEmpty()){
			noImage.setVisibility(View.GONE);
			noText.setVisibility(View.GONE);
			//刷新当前可视view的数据
			listView.post(new Runnable() {
				@Override
				public void run() {
		        	// Posted so the refresh runs after the list has laid out its visible rows.
		        	HrmResourceListViewUtils.rxRefreshVisibleViewData(listView, adapter);
				}
			});
		}else{
			noImage.setVisibility(View.VISIBLE);
			noText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keeps input order; a row without "ID" yields null, and an empty list yields a zero-length
	 * array.
	 */
	private String[] getIdsFromList(@NonNull List<Map<String, String>> datas){
		String[] idsParams = new String[datas.size()];
		for(int i = 0; i < datas.size(); i++){
			idsParams[i] = datas.get(i).get("ID");
		}
		return idsParams;
	}

	/**
	 * Maps the tapped grid label to a target screen by comparing it with localized strings; every
	 * launch carries the current mode, title and ordering flags.
	 */
	private void addressItemClick(int position) {
		String item = (String) addressadapter.getItem(position);
		// The group-chat entry is blocked with a toast while resources are still loading for the
		// first time.
		if( getResources().getString(R.string.wei_xin_group).equals(item) && ActivityUtil.isHResouceFirstNotLoaded()){
			  ActivityUtil.DisplayToast(activity,getResources().getString(R.string.resourse_is_loading));
			  return;
		 }
		Intent openIntent=new Intent();
		openIntent.putExtra("isSingleSelecte", isSingleSelecte);
		openIntent.putExtra("isSelectMode", isSelectMode);
		openIntent.putExtra("title", titleStr);
		openIntent.putExtra("shouldOrder", shouldOrder);
		if (item.equals((getResources().getString(R.string.same_dept)))) {
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("currIndex", "-1");
			openIntent.putExtra("title", getString(R.string.same_dept));
		}else if (item.equals((getResources().getString(R.string.organization)))) {
			
			openIntent.putExtra("currIndex", "-5");
			openIntent.setClass(activity, AddressDeatilActivity.class);

			openIntent.putExtra("title", getString(R.string.organization));
		}else if (item.equals((getResources().getString(R.string.all_person)))) {
			openIntent.putExtra("currIndex", "-3");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.all_person));
		}else if (item.equals((getResources().getString(R.string.subordinate)))) {
			openIntent.putExtra("currIndex", "-2");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.subordinate));
		}else if (item.equals((getResources().getString(R.string.common_group)))) {
			openIntent.putExtra("currIndex", "-4");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.common_group));
			openIntent.putExtra("isGroup", true);
		}else if (item.equals((getResources().getString(R.string.wei_xin_group)))) {
			openIntent.putExtra("currIndex", "-7");
			openIntent.putExtra("title", getString(R.string.wei_xin_group));
			openIntent.setClass(activity, AddressWeXinGroupActivity.class);
		}
		startActivityForResult(openIntent, REQUEST_CODE_ORDER_SELECTED_PEOPLE);
	}

	@NonNull
	private Boolean getUserList(boolean isFromCreate) {
		Boolean result = true;
		if(allUserList.isEmpty()){
			ArrayList<Map<String, String>> rs = HrmResourceDAO.getInstance().queryAllResource();
			allUserList.addAll(rs);
		}

		// 选人模式下重置数据
		if(isSelectMode){
			if(null != addViews){
				for (Map<String, String> map : allUserList) {
					map.put("selected", "");
				}
			}
			// 清除上次未完成的所有人员选中状态
			if(!shouldGetSelectedData){
				SQLTransaction.getInstance().resetPeopleUnseletect();
			}
			// 获取人员选择顺序的值
			ChatSelectPeopleActivity.selectOrderIndex = SQLTransaction.getInstance().getSelectMaxOrderIndex();

			// The static order counter resumes at the database's highest order index. On the first
			// load each preselected ID is stored with the next value: with a maximum of 4 and IDs
			// [x,y], x gets 5 and y gets 6.
			if(isFromCreate){
				ArrayList<String> ids = getArguments().getStringArrayList("selectedIDs");
				if(null !=ids){
					Iterator<String> iterator  = ids.iterator();
					while(iterator.hasNext()){
						SQLTransaction.getInstance().updateHrmResource(iterator.next(), "1", "" + ++ChatSelectPeopleActivity.selectOrderIndex);
						
					}
				}
			}
			// 获取数据
			selectDataFromDatabase = SQLTransaction.getInstance().selectedList("SelectedOrder");
		}

		// 获取最近联系人列表
		List<Map<String, String>> tmpList = new ArrayList<>();
		// Details come back in query order, so the inner loop reorders them into recent-ID order.
		// With recent IDs [3,1] and query rows [1,3], tmpList is [row 3, row 1]; IDs with no row
		// are dropped.
		ArrayList<Map<String, String>> recentIdData = SQLTransaction.getInstance().getRecentListData();
		if(null !=recentIdData){
			String[] idsParams = getIdsFromList(recentIdData);
			List<Map<String, String>> recentDatas = HrmResourceDAO.getInstance().getDataByUserIds(idsParams);
			// 从recentDatas中取得具体数据
			for(String id : idsParams){
				Iterator<Map<String, String>> iterator = recentDatas.iterator();
				Map<String, String> data;
				while(iterator.hasNext()){
					data = iterator.next();
					if(id.contentEquals(data.get("ID"))){
						tmpList.add(data);
						break;
					}
				}
			}
		}
		
		// 合并已选中的的数据与最近联系人数据
		if(null != selectDataFromDatabase){
			List<Map<String, String>> existsSelectedData = new ArrayList<>();
			Iterator<Map<String, String>> selectedIterator= selectDataFromDatabase.iterator();
			while(selectedIterator.hasNext()){
				Map<String, String> selectedItem = selectedIterator.next();
				String currId = selectedItem.get("ID");
				Iterator<Map<String, String>> recentIterator = tmpList.iterator();
				boolean isExists = false;
				Map<String, String> existsData = null;
				while (recentIterator.hasNext()) {
					Map<String, String> data = recentIterator.next();
					if(currId.equals(data.get("ID"))){
						isExists = true;
						existsData = data;
						break;
					}
				}
				if(isExists){
					existsSelectedData.add(existsData);
				}else{
					existsSelectedData.add(selectedItem);
				}
			}
			selectDataFromDatabase.clear();
			selectDataFromDatabase.addAll(existsSelectedData);
			existsSelectedData.clear();
		}
		// Handed over by reference and copied into recentList by getUserListSucess on the main
		// thread.
		loadedRecentList = tmpList;
		if(null != recentIdData){
			recentIdData.clear();
		}
		return result;
	}

	/**
	 * Builds one chip per selected row that has an ID, updating the count after each, then scrolls
	 * the strip so the last chip shows.
	 */
	private void addSelected() {
		if(null != selectDataFromDatabase){
			Iterator<Map<String, String>> iterator = selectDataFromDatabase.iterator();
			while(iterator.hasNext()) {
				Map<String, String> item = iterator.next();
				if (ActivityUtil.isNull(item.get("ID"))) {
					continue;
				}
				AddressBookUtils.addSelect(item, addViews, selectAdd, selectIamgeMargin, activity, this);
				updateSelectNum();
			}
			

			handler.sendEmptyMessage(1);
		}
		
	}

	/**
	 * Any message scrolls the chip strip to its right end so the newest chip is visible; the
	 * message code is not inspected.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			buttomScoll.fullScroll(View.FOCUS_RIGHT);
		}
	};


	@Override
	public void doOtherClick(Object object) {
		if(!isSelectMode){
			return;
		}
		isOperationData = true;
		final Map<String, String> itemData = (Map<String, String>) object;
		if(itemData != null){
			String itemId = itemData.get("ID");
			if(ActivityUtil.isNull(itemId)){
				return;
			}
			// Single select ends the screen at once: every other chip ID is unselected in the
			// database, this one is selected and recorded as recent, and RESULT_OK is returned.
			if(isSingleSelecte){
				
				Iterator<Map.Entry<String, View>> iterator = addViews.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, View> entry = iterator.next();
					if(!itemId.equals(entry.getKey())){
						SQLTransaction.getInstance().updateHrmResource(entry.getKey(), "0");
					}
				}
				SQLTransaction.getInstance().updateHrmResource(itemId, "1");
				
				ActivityUtil.updateRecent(itemData);
				EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return ;
			}
			// 此标志设定是否已存在与选择队列，避免重复
			if("1".equals(itemData.get("selected"))){
				// 界面上出现的选择框，相应删除
				selectAdd.removeView(addViews.get(itemId));
				addViews.remove(itemId);
				updateSelectNum();
				// A second tap on a selected person toggles it off: chip removed, database flag
				// "0", row mark cleared.
				SQLTransaction.getInstance().updateHrmResource(itemId, "0");
				itemData.put("selected", "");
				notifyListData();
				return;
			}else{
				// A new selection adds a chip; the row mark, count and database write follow
				// below.
				AddressBookUtils.addSelect(itemData, addViews, selectAdd, selectIamgeMargin, activity, this);
				handler.sendEmptyMessage(1);
			}
		}
		itemData.put("selected", "1");
		updateSelectNum();
		notifyListData();

		// Pre-increment: if the counter is 4, this person is stored with order "5" and the counter
		// becomes 5.
		SQLTransaction.getInstance().updateHrmResource(
				itemData.get("ID"), 
				"1",
				"" + ++ChatSelectPeopleActivity.selectOrderIndex);
	
	}

	/**
	 * Counts chips for both buttons: 0 shows "0", 37 shows "37", 120 shows "99+".
	 */
	private void updateSelectNum(){
		if(isSelectMode){
			String selectNumStr;
			if(selectAdd.getChildCount() <= 0){
				selectNumStr = "0";
			}else if(selectAdd.getChildCount() > 99){
				selectNumStr = "99+";
			}else{
				selectNumStr = "" + selectAdd.getChildCount();
			}
			selectSure.setText(getString(R.string.sure) + "(" + selectNumStr + ")");
			orderButton.setText(getString(R.string.selected) + "(" + selectNumStr + ")");
		}
	}

	/**
	 * Prefers the search watcher's own adapter when it has one, otherwise refreshes the main list
	 * adapter.
	 */
	private void notifyListData() {
		if(null != textWatch && null != textWatch.getAdapter()){
			textWatch.getAdapter().notifyDataSetChanged();
		}else if(null != adapter){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click except the group-chat layout, including chip removal and confirm, is blocked
		// with a toast while resources load for the first time.
		if(v.getId() != R.id.wei_xin_group_layout && ActivityUtil.isHResouceFirstNotLoaded()){
			ActivityUtil.DisplayToast(activity, getResources().getString(R.string.resourse_is_loading));
			return;
		}
		Intent openIntent=new Intent();
		openIntent.putExtra("isSingleSelecte", isSingleSelecte);
		openIntent.putExtra("isSelectMode", isSelectMode);
		openIntent.putExtra("title", titleStr);
		openIntent.putExtra("shouldOrder", shouldOrder);
		switch (v.getId()) {
		case R.id.round_layout:
			if(v.getTag(R.id.tag_first) != null){
				String id = v.getTag(R.id.tag_first).toString();
				selectAdd.removeView(v);
				addViews.remove(id);
				updateSelectNum();
				SQLTransaction.getInstance().updateHrmResource(id, "0");
				// A chip carries the person ID in tag_first and the shared row map in tag_second;
				// clearing the map's mark updates the list row too.
				if(null != v.getTag(R.id.tag_second)){
					((Map<String, String>)v.getTag(R.id.tag_second)).put("selected", "");
					notifyListData();
				}
			}
			isOperationData = true;
			return;
		case R.id.same_dept_layout:
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("currIndex", "-1");
			openIntent.putExtra("title", getString(R.string.same_dept));
			break;
		case R.id.organization_layout:
			openIntent.putExtra("currIndex", "-5");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.organization));
			break;

		case R.id.all_person_layout:
			openIntent.putExtra("currIndex", "-3");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.all_person));
			break;
		case R.id.subordinate_layout:
			openIntent.putExtra("currIndex", "-2");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.subordinate));
			break;
		case R.id.common_group_layout:
			openIntent.putExtra("currIndex", "-4");
			openIntent.setClass(activity, AddressDeatilActivity.class);
			openIntent.putExtra("title", getString(R.string.common_group));
			openIntent.putExtra("isGroup", true);
			break;
		case R.id.wei_xin_group_layout:
			openIntent.putExtra("currIndex", "-7");
			openIntent.putExtra("title", getString(R.string.wei_xin_group));
			openIntent.setClass(activity, AddressWeXinGroupActivity.class);
			break;

		case R.id.select_sure:
			// Selections were already written to the database as they changed, so confirming only
			// sets the status preference and RESULT_OK without data.
			EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		default:
			break;
		}
		
		// All category cases reach here and share one request code, so their results go through
		// the same onActivityResult branch.
		startActivityForResult(openIntent, REQUEST_CODE_ORDER_SELECTED_PEOPLE);
	}
	/**
	 * Applies the swipe settings from SettingsManager, converting the offsets from dp to pixels.
	 */
	private void initSwipeListView(SwipeListView listView) {
		
		SettingsManager settings = SettingsManager.getInstance();
		
		listView.setSwipeMode(settings.getSwipeMode());
		listView.setSwipeActionLeft(settings.getSwipeActionLeft());
		listView.setSwipeActionRight(settings.getSwipeActionRight());
		listView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
		listView.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
		listView.setAnimationTime(settings.getSwipeAnimationTime());
		listView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
		listView.setTag("address");
	}

	private void initAddressDATA() {
		// Loads the config from file when it is not in memory; if the activity is finishing or
		// destroyed, it returns before adding any grid entry.
		if (Constants.config == null) {
			if (activity != null && (activity.isFinishing()
					|| Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
				return;
			}
			Constants.config = (Config) ObjectToFile.readObject("config_dat");
		}

		// Entries are appended in a fixed order, one label and icon per enabled flag; group chat
		// is added only outside select mode.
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
		if(Constants.config.allPeopleshow){
			addressData.add(getResources().getString(R.string.all_person));
			addressImg.add(R.drawable.all_person);
		}
		if(!isSelectMode){
			if(Constants.config.groupChatshow){
				addressData.add(getResources().getString(R.string.wei_xin_group));
				addressImg.add(R.drawable.wei_xin_group);
			}
		}

	}

	/**
	 * Keeps one inflated cell per position in lmap and ignores convertView, so each cell is built
	 * once and reused; later changes to the data lists are not redrawn into cached cells.
	 */
	class AddressAdapter extends BaseAdapter {
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		private Context context;
		private LayoutInflater inflater;
		private List<String> datas;

		public AddressAdapter(Context context, List<String> datas) {

			this.context = context;
			this.datas = datas;
			this.inflater = LayoutInflater.from(context);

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
		public int getCount() {
			return datas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String txt = datas.get(position);
			int img = addressImg.get(position);
			View v = null;
			if (lmap.get(position) == null) {
				ViewHolder holder = new ViewHolder();
				v = inflater.inflate(R.layout.address_headview_item, null);

				holder.img = (ImageView) v.findViewById(R.id.address_item_img);
				holder.txt = (TextView) v.findViewById(R.id.address_item_txt);

				holder.img.setImageResource(img);
				holder.txt.setText(txt);
				v.setTag(holder);
				lmap.put(position, v);
			} else {
				v = lmap.get(position);
				ViewHolder holder = (ViewHolder) v.getTag();
			}

			return v;
		}

		class ViewHolder {
			public ImageView img;
			public TextView txt;
		}

	}

	/**
	 * Sets the grid to its full content height so it shows every row inside the list header. The
	 * column count and spacing come from private GridView fields through reflection; if either
	 * read fails, the height is left unchanged.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {   
		// 获取gridview的adapter  
		ListAdapter listAdapter = gridView.getAdapter();   
		if (listAdapter == null) {   
			return;   
		}   
		// 固定列宽，有多少列   
		Class viewClass = gridView.getClass();
		int col = 0;
		int spaceHeight = 0;
		try {
			//获取列数
			Field numColumns = viewClass.getDeclaredField("mRequestedNumColumns");
			numColumns.setAccessible(true);
			col = (Integer) numColumns.get(gridView);

			//获取列与列间距
			Field spaceHeightF = viewClass.getDeclaredField("mRequestedHorizontalSpacing");
			spaceHeightF.setAccessible(true);
			spaceHeight = (Integer) spaceHeightF.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
			spaceHeight = 0;
			return;
		}
		int totalHeight = 0;   

		//加载数量
		int listCount = listAdapter.getCount();
		//计算行数
		int linearCount = listCount % col >0?(listCount / col + 1) : listCount / col;

		for (int i = 0; i < linearCount; i++) {
			// 获取gridview的每一个item   
			View listItem = listAdapter.getView(i, null, gridView);   
			// Measuring with zero specs means unspecified in both directions, giving each cell's
			// natural height.
			listItem.measure(0, 0);
			// 获取item的高度和   
			totalHeight += listItem.getMeasuredHeight();   
		}   
		// 获取gridview的布局参数   
		ViewGroup.LayoutParams params = gridView.getLayoutParams();   
		// Item i is measured for row i, so all cells are treated as one height: two rows of 80 px
		// with 10 px spacing give 170 px.
		params.height = totalHeight + spaceHeight*(linearCount - 1);
		// 设置layoutparams   
		gridView.setLayoutParams(params);   
	}
}
