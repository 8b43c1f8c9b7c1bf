/*
 * Shows one address-book contact list, chosen by the "currIndex" argument (same department,
 * subordinates, everyone or a contact group), and in select mode lets the user pick people into a
 * strip of chips. onCreateView reads the arguments, binds views in intiView, then loadData fetches
 * rows on an IO thread and, on the main thread, refills dataList and rebuilds the adapter, swipe
 * listener and search watcher around it. Selection changes go through doOtherClick and chip
 * clicks, which keep addViews, the chip strip, each row map's "selected" value and the database
 * selection flag in step. Leaving sets the activity result: OK after confirming or a single pick,
 * CANCELED with "updateSelectedDate" when the selection changed.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.constant.HRMResourceCache;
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
import com.calvivik.view.util.SelectPeopleFilterManager;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.SwipeListViewTouchListener;
import com.lorsalin.event.EventTrack;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.reactivestreams.Publisher;

/**
 * 
 * 功能描述：各类地址书4级列表详细界面. <br>
 *
 */
public class AddressDetailFragment extends BaseFragment implements View.OnClickListener, LetterSideBar.OnTouchingLetterChangedListener{

	/**
	 * Letter index beside the list; touches arrive in onTouchingLetterChanged, and the search
	 * watcher also receives it.
	 */
	private LetterSideBar letter_sidebar;

	/**
	 * 每一次操作的数据会添加到这个列表中，注意在onDestroy中要清空数据
	 */
	public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>(1);
	/**列表适配器*/
	private WorkCenterHRListAdapter adapter;
	/**
	 * Swipeable list showing dataList; configured from SettingsManager in initSwipeListView.
	 */
	private SwipeListView listView;

	/**
	 * Search watcher created on each load; while it holds an adapter, notifyListData refreshes
	 * that adapter instead of the fragment's own.
	 */
	private WorkCenterSearchTextWatcher textWatch;

	/**
	 * Loading overlay, shown at the start of loadData and hidden in onNext.
	 */
	private View load_view;
	private AnimationDrawable loadingAnim;

	private TextView titleText;

	private EditText condition_text;

	/**
	 * Index codes matched against currIndex in loadData's switch; any other value yields an empty
	 * list.
	 */
	private final String Same_Dept_Index = "-1";
	private final String Sub_Index = "-2";
	private final String All_Index = "-3";
	private final String HrmGroup_Index = "-4";

	/** 取得默认部门列表下拉的index，如果为正，表明有下拉列表（即常用联系人组） */
	private int currGroupId = -1;
	/** 需要加上分组过滤的固定分组列表数据 */
	private List<WorkCenterBean> addressContonts = new ArrayList<WorkCenterBean>(1);

	/**
	 * Maps a person's ID to that person's chip in select_add; a LinkedHashMap keeps chips in
	 * insertion order.
	 */
	private Map<String, View> addViews = new LinkedHashMap<String, View>(1);


	/**
	 * Container of selected-person chips; its child count drives the numbers in updateSelectNum.
	 */
	private LinearLayout select_add;

	private TextView select_sure;

	/**
	 * Pixel margin passed to AddressBookUtils.addSelect for each chip.
	 */
	private int select_iamge_margin;

	/**
	 * Scroll view around the chip strip; the handler scrolls it to the right end so the newest
	 * chip stays visible.
	 */
	private HorizontalScrollView buttom_scoll;
	/**
	 * 是否是选择联系人模式
	 */
	private boolean isSelectMode;
	/**
	 * Title-bar button that opens OrderSelectedPeopleActivity with request code 100; only bound in
	 * select mode.
	 */
	private TextView order_button;
	/**
	 * 每次列表数据有变化的时候为true，返回时需要通知上一界面更新已选数据
	 */
	private boolean isOperationData;
	/**
	 * 当前列表的index
	 */
	private String currIndex;
	/**
	 * 标识item点击全选以及反选
	 */
	private boolean isAllSelect;
	/**
	 * "Select all" header row, inflated once and added to the list the first time a non-empty
	 * multi-select list loads.
	 */
	private View ll_select;
	private ImageView iv_select;
	/**
	 * From the "shouldOrder" argument; with multi-select it makes order_button visible after
	 * loading.
	 */
	private boolean shouldOrder;
	private boolean isSingleSelecte = false;
	/**数据剔除向左侧滑后删除按钮*/
	private View delete_btn;
	/**
	 * Handles a row tap. Without select mode it does nothing and isOperationData stays unchanged.
	 */
	@Override
	public void doOtherClick(Object obj){
		if(!isSelectMode){
			return;
		}

		isOperationData = true;

		Map<String, String> data = (Map<String, String>)obj;
		if(data != null){
			String id = data.get("ID");
			// Single select: every other ID in addViews is unmarked in the database, the tapped ID
			// is marked, the person is added to recents and the activity closes at once with
			// RESULT_OK.
			if(isSingleSelecte){
                Iterator<Entry<String, View>> it = addViews.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, View> entry = it.next();
                    if(!id.equals(entry.getKey())){
                        SQLTransaction.getInstance().updateHrmResource(entry.getKey(), "0");
                    }
                }
				SQLTransaction.getInstance().updateHrmResource(id, "1");
				ActivityUtil.updateRecent(data);

				// 单选使用
				EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return;
			} else{
                // Multi-select acts as a toggle: a row already marked "1" is removed from the
                // chips, the map and the database and returns early; otherwise a chip is added
                // below.
                if(ActivityUtil.isNull(id)){
                    return;
                }
				if("1".equals(data.get("selected"))){
					select_add.removeView(addViews.get(id));
					addViews.remove(id);
					updateSelectNum();
					SQLTransaction.getInstance().updateHrmResource(id, "0");
					data.put("selected", "");
					notifyListData();
					return;
				}

				AddressBookUtils.addSelect(data, addViews, select_add, select_iamge_margin, activity, this);
			}
			// Message 1 makes the handler scroll the chip strip to its right end.
			handler.sendEmptyMessage(1);
		}
		data.put("selected", "1");
		updateSelectNum();
		notifyListData();
		// Stores a selection order number; selectOrderIndex is shared and pre-incremented, so if
		// it holds 4 this person gets "5".
		SQLTransaction.getInstance().updateHrmResource(data.get("ID"), "1",
				(++ChatSelectPeopleActivity.selectOrderIndex) + "");
	}

	/**
	 * The search watcher's adapter takes priority so a filtered list refreshes; the fragment's
	 * adapter is the fallback.
	 */
	private void notifyListData(){
		if(textWatch != null && textWatch.getAdapter() != null){
			textWatch.getAdapter().notifyDataSetChanged();
		}else if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes the chip count into both buttons, capped for display: 0 chips gives "0", 42 gives
	 * "42", 120 gives "99+".
	 */
	private void updateSelectNum(){
		if(isSelectMode){
			String size = "0";
			if(select_add.getChildCount() <= 0){
				size = "0";
			}else if(select_add.getChildCount() > 99){
				size = "99+";
			}else{
				size = select_add.getChildCount() + "";
			}
			select_sure.setText(String.format("%s(%s)", getString(R.string.sure), size));
			order_button.setText(String.format("%s(%s)", getString(R.string.selected), size));
		}
	}

	/**
	 * Select-mode views (chip strip, confirm button, order button) are only bound when
	 * isSelectMode is true; elsewhere they stay null and callers guard with isSelectMode.
	 */
	private void intiView(View v){
		delete_btn=v.findViewById(R.id.delete_btn);
		if(isSelectMode){
			order_button = (TextView)v.findViewById(R.id.right_text);
			// The bottom select layout and the order button's click handler are set up only for
			// multi-select.
			if(!isSingleSelecte){
				v.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
				order_button.setText("");
				order_button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0){
						startActivityForResult(new Intent(activity, OrderSelectedPeopleActivity.class), 100);
					}
				});
			}

			buttom_scoll = (HorizontalScrollView)v.findViewById(R.id.buttom_scoll);
			select_sure = (TextView)v.findViewById(R.id.select_sure);
			select_sure.setOnClickListener(this);
			select_add = (LinearLayout)v.findViewById(R.id.select_add);
			select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);

		}
		v.findViewById(R.id.top_back).setOnClickListener(this);
		titleText = (TextView)v.findViewById(com.lorsalin.error.R.id.title);
		titleText.setText(this.title);
		condition_text = (EditText)v.findViewById(R.id.condition_text);
		condition_text.setHint(R.string.address_serach_condition);

		load_view = v.findViewById(R.id.load_view);
		View loadAnim = v.findViewById(R.id.anim);
		// The loading view's background must be an AnimationDrawable, which loadData starts and
		// onNext stops.
		loadingAnim = (AnimationDrawable)loadAnim.getBackground();

		listView = (SwipeListView)v.findViewById(R.id.userListView);
		// 可侧滑删除的ListView
		initSwipeListView(listView);
		// Passes false to setHasNext, since each load delivers the whole list in one step.
		listView.setHasNext(false);
		listView.setLongPressedListener(new SwipeListViewTouchListener.LongPressedListener(){

			@Override
			public void longPressed(){
			}
		});
		letter_sidebar = (LetterSideBar)v.findViewById(R.id.allperson_letter_sidebar);
		letter_sidebar.setOnTouchingLetterChangedListener(this);

		// The title is only clickable for the contact-group list.
		if(HrmGroup_Index.equals(currIndex)){
			titleText.setOnClickListener(this);
		}
	}


	public static final BaseFragment newInstance(){
		return new AddressDetailFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK && requestCode == 100){
			// Shows the progress message for about 100 ms, then finishes the activity with
			// RESULT_OK, as the confirm button does.
			EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait),
					new Callable<Boolean>(){

						@Override
						public Boolean call() throws Exception{
							Thread.sleep(100);
							return true;
						}
					}, new Callback<Boolean>(){

						@Override
						public void onCallback(Boolean obj){
							EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
							activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					}, new Callback<Exception>(){

						@Override
						public void onCallback(Exception e){
						}
					});


		}else{
			// A reload with isFromCreate false also clears cached selections and marks the data as
			// changed.
			if(data != null){

				boolean clearAll = data.getBooleanExtra("clearAllData", false);
				if(clearAll){
					loadData(false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Full cached user list, read during each load and handed to the search watcher.
	 */
	private ArrayList<Map<String, String>> allUserList;

	/**
	 * isFromCreate is true only for the first load from onCreateView; later reloads reset
	 * selections first.
	 */
	private void loadData(final boolean isFromCreate){
		load_view.setVisibility(View.VISIBLE);
		loadingAnim.start();

		// Chips are cleared before reloading; onNext rebuilds them from the stored selection
		// order.
		if(isSelectMode && select_add != null && select_add.getChildCount() > 0){
			select_add.removeAllViews();
			addViews.clear();
		}

		updateSelectNum();

		final List<Map<String, String>> loadedList = new ArrayList<Map<String, String>>();
		// Runs the source choice and sorting on an IO thread, then delivers the stored selection
		// list to the main thread.
		Flowable.just(currIndex).subscribeOn(Schedulers.io())
				.concatMap(new Function<String, Publisher<List<Map<String, String>>>>() {
					@Override
					public Publisher<List<Map<String, String>>> apply(String index){

						Flowable<List<Map<String, String>>> flowable = null;
						// Only a reload clears cached selections, and it marks the data changed so
						// going back reports an update.
						if(!isFromCreate){
							HRMResourceCache.cleanSelectedData();
							isOperationData = true;
						}
						allUserList = HRMResourceCache.getAllUserList();
						switch(index){
							case Same_Dept_Index:
								// The department ID comes from Constants.contactItem; if it is
								// empty, the logged-in user's department is looked up and saved
								// back into contactItem.
								String deptId = Constants.contactItem != null ? Constants.contactItem.deptId : null;
								if(ActivityUtil.isNull(deptId)){
									deptId = SQLTransaction.getInstance().getLoginedDeptId();
									if(Constants.contactItem != null){
										Constants.contactItem.deptId = deptId;
									}
								}

								flowable = HRMResourceCache.getFullUserInfoByDepartment("d" + deptId, false);
								break;
							case Sub_Index:
								flowable = HRMResourceCache.getFullUserInfoBySubordinate();
								break;
							case All_Index:
								// With no filter SQL from SelectPeopleFilterManager the cached
								// list is used; otherwise all resources are queried from the
								// database.
								if(ActivityUtil.isNull(SelectPeopleFilterManager.getInstance().getWhereSql())){
									flowable = Flowable.just(allUserList);
								}else{
									flowable = Flowable.just(HrmResourceDAO.getInstance().queryAllResource(null));
								}
								break;
							case HrmGroup_Index:
								// Contact groups are queried only once; on the first load the
								// first group is marked selected and its index becomes
								// currGroupId.
								if(addressContonts.isEmpty()){
									ArrayList<WorkCenterBean> bean = SQLTransaction.getInstance()
											.queryHrmGroupForAddress();
									if(bean != null && !bean.isEmpty()){
										addressContonts.addAll(bean);
										addressContonts.get(0).setSelected(true);
										currGroupId = addressContonts.get(0).getIndex();
									}
								}

								// When no group is available, currGroupId stays negative and
								// control falls through to default, giving an empty list.
								if(currGroupId >= 0){
									flowable = Flowable.just(HrmResourceDAO.getInstance().queryHrmResourceByGroup(currGroupId + ""));
									break;
								}
							default:
								flowable = Flowable.just(Collections.emptyList());
								break;
						}
						return flowable;
					}
				}).concatMap(new Function<List<Map<String, String>>, Publisher<List<Map<String, String>>>>() {
			@Override
			public Publisher<List<Map<String, String>>> apply(List<Map<String, String>> list){

				// Only department and subordinate lists are sorted here, by the "PYName" value.
				if(StringUtils.equals(Same_Dept_Index, currIndex) || StringUtils.equals(Sub_Index, currIndex)){
					Collections.sort(list, new Comparator<Map<String, String>>() {
						public int compare(Map<String, String> arg0, Map<String, String> arg1){
							return arg0.get("PYName").compareTo(arg1.get("PYName"));
						}
					});
				}

				// The loaded rows are staged here and copied into dataList on the main thread.
				// dataList is cleared and refilled in place, never reassigned. The adapter, the
				// swipe listener and the search watcher all hold this same list instance.
				loadedList.addAll(list);

				// The next stage receives the stored "SelectedOrder" rows, not the loaded people;
				// onNext uses them to rebuild the chips.
				return Flowable.just(SQLTransaction.getInstance().selectedList("SelectedOrder"));
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<List<Map<String, String>>>(){

			@Override
			protected void onFailure(String tips, String msg){
				super.onFailure(tips, msg);
				ActivityUtil.DisplayToast(activity, msg);
			}

			@Override
			public void onNext(List<Map<String, String>> importData){
				// Runs on the main thread, so the shared list changes only where the adapter reads
				// it.
				dataList.clear();
				dataList.addAll(loadedList);
				changeSelectFromOther(importData);
				handler.sendEmptyMessage(1);
				loadingAnim.stop();
				load_view.setVisibility(View.GONE);

				// A new adapter is built on each load; dataList is passed twice, once as the shown
				// list and once as the full list.
				adapter = new WorkCenterHRListAdapter(activity, AddressDetailFragment.this, dataList, dataList, isSelectMode, isSingleSelecte);
				listView.setAdapter(adapter);
				listView.setOnScrollRefreshDataListener(new OnScrollRefreshDataListener());

				// The select-all header is only added for multi-select lists other than the "all"
				// list, and only once per fragment.
				if(dataList != null && dataList.size() != 0){
					if(isSelectMode && !isSingleSelecte && !All_Index.equals(currIndex)){
						if(ll_select == null){
							ll_select = View.inflate(activity, R.layout.select_all_layout, null);
							iv_select = (ImageView)ll_select.findViewById(R.id.iv_select);
							ll_select.setOnClickListener(AddressDetailFragment.this);
							listView.addHeadChild(ll_select);
						}
					}
				}

				// Swipe listener and search watcher are recreated on each load, sharing dataList
				// with the adapter.
				WorkCenetrAddressListViewListener swipeListViewListener = new WorkCenetrAddressListViewListener(activity,
						dataList, isSelectMode);
				swipeListViewListener.setBaseFragment(AddressDetailFragment.this);
				listView.setSwipeListViewListener(swipeListViewListener);
				textWatch = new WorkCenterSearchTextWatcher(activity, AddressDetailFragment.this, listView, dataList,
						allUserList, letter_sidebar, swipeListViewListener, isSelectMode, isSingleSelecte);
				textWatch.setAddViews(addViews);
				textWatch.setDeleteBtn(delete_btn,condition_text);
				// A new watcher is added to condition_text on each load.
				condition_text.addTextChangedListener(textWatch);

				if(HrmGroup_Index.equals(currIndex) && addressContonts != null && !addressContonts.isEmpty()){
					setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
				}
				
				if(shouldOrder && !isSingleSelecte ){
					order_button.setVisibility(View.VISIBLE);
				}
				// For the "all" list, visible rows are refreshed after layout through a posted
				// runnable.
				if(All_Index.equals(currIndex)){
					listView.post(new Runnable() {
						public void run() {
							HrmResourceListViewUtils.rxRefreshVisibleViewData(listView, adapter);
						}
					});
				}
			}


			@Override
			public void onError(Throwable t){
				try{
					// The cast assumes the Throwable is an Exception; a failure inside the toast
					// is printed rather than rethrown.
					ExceptionWorkAndToast.ExceptionToast(activity, (Exception)t);
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onError(t);
			}
		});
	}

	/**
	 * Replaces every chip with the rows from the stored selection order; an empty or null list
	 * leaves existing chips untouched.
	 */
	private void changeSelectFromOther(List<Map<String, String>> importData){
		if(isSelectMode && importData != null && !importData.isEmpty()){
			addViews.clear();
			select_add.removeAllViews();
			for(Map<String, String> map : importData){
				AddressBookUtils.addSelect(map, addViews, select_add, select_iamge_margin, activity, this);
			}

			updateSelectNum();
		}
	}

	// 设置标题右侧图标(向下箭头)
	public void setWorkCenterTitleRightDrawable(int rightImage){
		Drawable rightDrawable = null;
		// Passing -1 removes the right-hand icon; otherwise bounds are set because
		// setCompoundDrawables draws nothing without them.
		if(rightImage != -1){
			rightDrawable = getResources().getDrawable(rightImage);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		}

		if(titleText != null){
			titleText.setCompoundDrawables(null, null, rightDrawable, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.address_detail_layout, null);

		// Arguments are read before intiView and loadData, because both depend on currIndex,
		// isSelectMode and isSingleSelecte.
		Bundle bundle = getArguments();
		if(bundle != null){
			currIndex = bundle.getString("currIndex");
			isSelectMode = bundle.getBoolean("isSelectMode");
			isSingleSelecte = bundle.getBoolean("isSingleSelecte", false);
			shouldOrder = getArguments().getBoolean("shouldOrder", false);
		}

		intiView(v);

		loadData(true);
		return v;
	}


	@Override
	public void onDestroy(){
		if(loadingAnim != null){
			loadingAnim.stop();
		}

		// dataList is cleared in place; the adapter, swipe listener and search watcher all hold
		// this same instance.
		if(dataList != null){
			dataList.clear();
		}

		if(textWatch != null){
			textWatch.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back acts like the top back button: RESULT_CANCELED, with "updateSelectedDate" when
		// selections changed, then the activity finishes.
		if(KeyEvent.KEYCODE_BACK == keyCode && activity != null){
			if(isOperationData){
				Intent result = new Intent();
				result.putExtra("updateSelectedDate", true);
				activity.setResult(Activity.RESULT_CANCELED, result);
			}
			activity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static join point describing onClick; each click builds a join point from it and passes it
	 * to EventTrack's click aspect.
	 */
	private static final JoinPoint.StaticPart clickJoinPoint;    static {
		Factory factory = new Factory("AddressDetailFragment.java", AddressDetailFragment.class);
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.valberen.view.fragment.AddressDetailFragment", "android.view.View", "v", "", "void"), 523);
	}

	@Override
	public void onClick(View v){
		// The finally block makes sure the click is passed to EventTrack even if a case throws.
		JoinPoint linkClosureAndJoinPoint = Factory.makeJP(clickJoinPoint, this, this, v);

		try{
			switch(v.getId()){
				case R.id.top_back:
					if(activity != null){
						if(isOperationData){
							Intent result = new Intent();
							result.putExtra("updateSelectedDate", true);
							activity.setResult(Activity.RESULT_CANCELED, result);
						}
						activity.finish();
					}
					break;
				case R.id.select_sure:
					EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				// Chip tap: tag_first holds the person's ID and tag_second the row map, so both
				// the chip and the list row get unselected.
				case R.id.round_layout:
					if(v.getTag(R.id.tag_first) != null){
						String key = v.getTag(R.id.tag_first).toString();
						select_add.removeView(v);
						addViews.remove(key);
						updateSelectNum();
						SQLTransaction.getInstance().updateHrmResource(key, "0");
						if(v.getTag(R.id.tag_second) != null){
							((Map)v.getTag(R.id.tag_second)).put("selected", "");
							notifyListData();
						}
					}
					isOperationData = true;
					break;
				// Flips the select-all state, then calls doOtherClick only on rows whose state
				// differs; selecting all over 3 rows with 1 already selected toggles 2.
				case R.id.ll_select:
					if(isAllSelect){
						iv_select.setImageResource(R.drawable.work_center_push_unselect);
						isAllSelect = false;
					}else{
						iv_select.setImageResource(R.drawable.work_center_push_select);
						isAllSelect = true;
					}
					for(int i = 0; i < dataList.size(); i++){
						Map<String ,String> map =dataList.get(i);
						if(isAllSelect != "1".equals(map.get("selected"))){
							doOtherClick(dataList.get(i));
						}
					}
					break;
				default:
					break;
			}
		}finally {
			EventTrack.aspectOf().onClickAspectj(linkClosureAndJoinPoint);
		}
	}


	/**
	 * Runs on the thread that created the fragment; every message, whatever its code, scrolls the
	 * chip strip to its right end.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			if(buttom_scoll != null){
				buttom_scoll.fullScroll(View.FOCUS_RIGHT);
			}
		};
	};


	/**
	 * 功能描述：初始化{@link SwipeListView}列表长按侧滑功能
	 *
	 * @param swipeListView
	 *            要初始化的列表视图
	 */
	private void initSwipeListView(SwipeListView swipeListView){
		// Swipe mode, actions, offsets (converted from dp to pixels), animation time and
		// long-press opening all come from the SettingsManager singleton.
		SettingsManager settings = SettingsManager.getInstance();
		swipeListView.setSwipeMode(settings.getSwipeMode());
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
		swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
		swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	@Override
	public void onTouchingLetterChanged(String s){
		// A null or empty letter, or an empty list, leaves the list where it is.
		if(ActivityUtil.isNull(s) || dataList == null || dataList.isEmpty()){
			return;
		}

		int position = 0;
		for(int i = 0; i < dataList.size(); ++i){
			String pyName = dataList.get(i).get("PYName");
			if(pyName == null || pyName.length() == 0){
				continue;
			}

			// The lower-cased letter is compared with the first character of "PYName" as stored;
			// with no match, position stays 0.
			if(s.toLowerCase().equals(pyName.substring(0, 1))){
				position = i;
				break;
			}
		}

		// The target is offset by one row (a match at row 5 goes to position 6), then visible rows
		// are refreshed after the jump.
		listView.setSelectionFromTop(position + 1, 0);
		listView.post(new Runnable() {
			public void run() {
				HrmResourceListViewUtils.rxRefreshVisibleViewData(listView, adapter);
			}
		});
	}
}
