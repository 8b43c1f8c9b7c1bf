/*
 * Shows a pageable, filterable list of workflow items from the server, backed by a cached copy on
 * disk, a two-level type filter popup, an advanced search screen and batch submission. A
 * pull-to-refresh calls loadData, which runs loadDataFromeServer on a background task; that method
 * posts the current filter fields and parses the reply into FlowListItem objects, and the refresh
 * callback then swaps them into listItems, rebuilds the adapter and rewrites the cache file. The
 * filter fields (keyword, type ids, creator, date range, archive status, request id) are shared
 * state that every request reads. They are written by the keyword box, the condition popup and the
 * advanced search result. Batch submission may first collect a remark through a signature
 * activity, and broadcasts from other screens mark items read or remove them without a reload.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListAdvanceSearchActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.PushSetActivity;
import com.calvivik.view.R;
import com.calvivik.view.SubMigSignActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.FlowListAdapter;
import com.calvivik.view.adapter.ListConditionAdapter;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.FlowListItem;
import com.calvivik.view.bean.ListCondition;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the list's refresh, load-more and load-more-error listener and as the click listener for
 * every button wired up in onCreateView, initView and the popups.
 */
public class FlowFragment extends BaseFragment implements RefreshableListView.OnRefreshListener,
		 PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException{
	private static final String TAG = "FlowFragment";
	/**
	 * Message code posted from onAttach; the handler answers it with the first adapter setup and
	 * refresh.
	 */
	private static final int LOAD_DATA_LISTVIEW = 3;
	/**
	 * Upper bound for batch submission, shared statically; each reply may overwrite it, and it is
	 * persisted in shared preferences with 50 as the first fallback.
	 */
	public static int multiSubmitNum = 50;
	/**
	 * Request code that onActivityResult matches to apply the advanced search filters returned by
	 * ListAdvanceSearchActivity.
	 */
	private final int ADVANCE_SEARCH_REQUEST_CODE = 100;
	/**
	 * Request code that onActivityResult matches to take the remark from the signature screen and
	 * continue into batchSubmit.
	 */
	private final int FLOW_SIGN_REQUEST = 101;
	
	/**
	 * These type values choose the callback in asyncCallbackOnFresh, and only TYPE_ON_REFRESH
	 * sends "isneedgetwfids" as "1" and reads listtypes back.
	 */
	private static final int TYPE_ON_REFRESH = 1;
	private static final int TYPE_ON_MORE = 2;

	public static final BaseFragment newInstance() {
		return new FlowFragment();
	}

	private SwipeListView list_view;
	/**
	 * Cache file name built in initView from moduleid and scopeid, so each module and scope pair
	 * keeps its own cached list.
	 */
	private String objectFileName;
	public FlowListAdapter listAdapter;
	private int work_center_head_heigh;
	private View bottom_layout;
	/**
	 * Page index echoed by the last reply (1 when absent); loadMoreDatas asks for currentpage + 1.
	 */
	private int currentpage = 1;

	/**
	 * Page size echoed by the last reply (0 when absent), sent back unchanged on load-more
	 * requests.
	 */
	private int pagesize;

	/**
	 * Menu popup built once on first use and then reused.
	 */
	private PopupWindow menPop;
	/**
	 * Condition popup; onRefresh resets it to null so the next open rebuilds it with the listtypes
	 * from the newest reply.
	 */
	private PopupWindow conditionPop;
	private ListConditionAdapter canditonParentAdapter;
	private ListConditionAdapter canditonChildAdapter;
	/**
	 * Left column of the filter: index 0 is always the "All types" entry, followed by parent types
	 * that have at least one visible child.
	 */
	private List<ListCondition> allParents = new ArrayList<ListCondition>();
	/**
	 * Child types from the local table whose ids appear in listtypes.
	 */
	private List<ListCondition> allChilds = new ArrayList<ListCondition>();
	/**
	 * Right column: for a chosen parent, a "-1" "All types" entry followed by that parent's
	 * children.
	 */
	private List<ListCondition> currChilds = new ArrayList<ListCondition>();
	/**
	 * Position in the left column; 0 means no parent filter.
	 */
	private int currParentSelect;
	private int currChildSelect;
	private String currParentSelectId;
	private String currChildSelectedId;
	private View menu_layout;
	private View menu;
	private View advanced_search;
	private View condition_layout;
	private View search_layout;
	private EditText keytext;
	/**
	 * Sent as "detailid"; only the advanced search screen changes it, and that screen receives it
	 * only for module "-1005".
	 */
	private String flowRequestId = "";
	private String selects_user = "";
	private String selects_user_name = "";
	/**
	 * Sent as "archivestatus"; starts at 1, and a keyword change resets it to 1.
	 */
	private int archivestatus = 1;
	/**
	 * Date range choice read by getSearchBeginTime and getSearchEndTime: 0 none, 1 current week, 2
	 * current month, 3 a four-month block, 4 current year, 5 the custom begin and end strings.
	 */
	private int currDatesSelect = 0;
	private String listCustomBeginTime;
	private String listCustomEndTime;
	/**
	 * Comma-separated workflow ids taken from each refresh reply; isFlowCanShow keeps only child
	 * types listed here.
	 */
	private String listtypes;
	/**
	 * Parent ids of the visible child types; the TreeSet drops duplicates when several children
	 * share a parent.
	 */
	private Set<String> listtypesParents = new TreeSet<String>();
	private String flowId;
	/**
	 * Remark returned by the signature screen and sent as "remark" in batch submission.
	 */
	private String signMark = "";
	private View searchbtn;
	private String parentName;
	private String listtypestr;
	/**
	 * Keyword sent with the last request; comparing it with the box text decides whether the other
	 * filters are cleared.
	 */
	private String currKey="";
	/**
	 * JSON text of the phrase list, fetched once by openSign and then reused.
	 */
	private String phrase="";

	
	/**
	 * Set from each reply's "isneedremark"; a batch submit click goes through openSign first when
	 * it is true.
	 */
	private boolean isneedremark;

	protected List<FlowListItem> listItems = new ArrayList<FlowListItem>();
	
	/**
	 * Runs on the main thread, so the adapter and list view can be touched here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops the message once the activity is finishing or destroyed; isDestroyed is only
			// checked from API 17 upward because earlier platforms lack it.
			if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
				return ;
			}
			
			switch (msg.what) {
			case LOAD_DATA_LISTVIEW:
				// Binds whatever the disk cache put into listItems before the first network reply
				// arrives.
				listAdapter = new FlowListAdapter(activity, listItems,list_view);
				list_view.setAdapter(listAdapter);
				
				// Load-more stays off until the refresh reply sets hasnext.
				list_view.setHasNext(false);
				list_view.onRefreshStart();
				list_view.onRefresh();
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View workCenterView = inflater.inflate(
				R.layout.work_center_list_content_advance, null);
		initView(workCenterView);
		// Batch action bar, shown and hidden only through showBatchViewVisible.
		bottom_layout = workCenterView.findViewById(io.rong.imkit.R.id.bottom_layout);
		workCenterView.findViewById(R.id.batch_submission).setOnClickListener(this);
		workCenterView.findViewById(R.id.cancle).setOnClickListener(this);
		search_layout = workCenterView
				.findViewById(R.id.search_layout);
		condition_layout = workCenterView
				.findViewById(R.id.condition_layout);
		condition_layout.setVisibility(View.VISIBLE);
		condition_layout.setOnClickListener(this);
		advanced_search = workCenterView.findViewById(R.id.advanced_search);
		advanced_search.setVisibility(View.VISIBLE);
		advanced_search.setOnClickListener(this);
		keytext = (EditText) workCenterView
				.findViewById(R.id.condition_text);
		keytext.setHint(getString(R.string.input_title_key_word));

		keytext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {// 回车键的键码
					// Enter is ignored while a load runs, so a second request cannot start on top
					// of the first.
					if(!list_view.isLoading) {
						if(currKey == null) {
							currKey = "";
						}
						// A changed keyword clears every other filter, so the new keyword searches
						// all types, dates and creators; the same keyword keeps the current
						// filters.
						if(!(currKey.equals(keytext.getText().toString()))) {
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
							listtypes =  "";
							
							parentName = "";
							listtypestr =  "";
						}
						doSearch();
					}
					
					
				}
				// Returning false leaves the key event to the EditText's own handling.
				return false;
			}

		});

		searchbtn = workCenterView.findViewById(R.id.search_image);
		searchbtn.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.updatalistformWebView");
		filter.addAction("com.calvivik.view.flowStatueChanged");
		// Registered on the application context, so it keeps receiving until onDestroy unregisters
		// it.
		activity.getApplicationContext().registerReceiver(receiver, filter);
		
		// Default label for the parent filter, used by the condition popup.
		parentName = getString(R.string.all_type);
		return workCenterView;
	}

	private void initView(View v) {
		try {
			menu_layout = v.findViewById(R.id.menu_layout);
			menu_layout.setVisibility(View.VISIBLE);
			menu_layout.setOnClickListener(this);
			menu = v.findViewById(R.id.menu);
			((TextView) v.findViewById(com.lorsalin.error.R.id.title)).setText(title);
			v.findViewById(R.id.top_back).setOnClickListener(this);
			list_view = (SwipeListView) v.findViewById(R.id.list_view);
			initSwipeListView(list_view);
			list_view.setonRefreshListener(this);
			list_view.setLoadMoreDataListener(this);
			list_view.setLoadMoreDataListenerException(this);
			list_view.setSwipeListViewListener(new FlowListClickListenter());
			// For example moduleid "1" and scopeid "7" give "FlowFragment_1_7".
			objectFileName = "FlowFragment_" + moduleid + "_" + scopeid;
			// The cached list is shown at once so the screen is not empty while the first refresh
			// runs; a missing or unreadable file leaves the list empty, and any exception here is
			// only printed.
			ArrayList<FlowListItem> flowListItems = (ArrayList<FlowListItem>) ObjectToFile.readObject(objectFileName);
			if (flowListItems != null && !flowListItems.isEmpty()) {
				listItems.addAll(flowListItems);
				listAdapter = new FlowListAdapter(activity, listItems,list_view);
				list_view.setAdapter(listAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSwipeListView(SwipeListView swipe) {
		SettingsManager settings = SettingsManager.getInstance();
		// Swipe offsets are stored in dp in the settings and converted to pixels for the current
		// screen.
		swipe.setSwipeMode(0);
		swipe.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipe.setSwipeActionRight(settings.getSwipeActionRight());
		swipe.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
		swipe.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
		swipe.setAnimationTime(settings.getSwipeAnimationTime());
		swipe.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The message is queued, so the first refresh starts on a later pass of the main loop
		// rather than inside onAttach.
		handler.sendEmptyMessage(LOAD_DATA_LISTVIEW);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(list_view != null) {
			list_view.upEvent();
		}
	}
	
	private void loadData(int type,String currentpage, String pagesize) {
		// The callable receives an empty page size, and the callbacks are chosen by type.
		EMobileTask.doAsync(activity, null, getString(R.string.doc_net_request),
				asyncCallableOnFresh(scopeid, currentpage, "", type), asyncCallbackOnFresh(type),
				asyncCallbackExceptionOnFresh(type), false, false);
	}
	
	/**
	 * Wraps loadDataFromeServer so EMobileTask can run it off the main thread.
	 */
	private Callable<ArrayList<FlowListItem>> asyncCallableOnFresh(
			final String scopeid, final String currentpage, final String pagesize, final int type) {
		return new Callable<ArrayList<FlowListItem>>() {

			@Override
			public ArrayList<FlowListItem> call() throws Exception {
				return loadDataFromeServer(scopeid,currentpage, pagesize, type);
			}
		};
	}

	/**
	 * TYPE_ON_REFRESH gets the callback that replaces the list; TYPE_ON_MORE gets one that does
	 * nothing; any other value returns null.
	 */
	private Callback<ArrayList<FlowListItem>> asyncCallbackOnFresh(final int type) {
		if (type == TYPE_ON_REFRESH) {
			return new Callback<ArrayList<FlowListItem>>() {

				@Override
				public void onCallback(ArrayList<FlowListItem> response) {
					
					// hasnext was set by loadDataFromeServer before this callback runs.
					if(hasnext == 0) {
						list_view.setHasNext(false);
					}else {
						list_view.setHasNext(true);
					}
					
					// A null response keeps the current list and cache untouched.
					if (response != null) {
						listItems.clear();
						listItems.addAll(response);
						response.clear();
						// Batch mode is carried over to the new adapter so the check boxes stay
						// visible after a refresh.
						boolean shouldShowBatch = false;
						if (listAdapter != null && listAdapter.shouldShowBatch) {
							shouldShowBatch = true;
						}
						listAdapter = new FlowListAdapter(activity, listItems,list_view);
						listAdapter.shouldShowBatch = shouldShowBatch;
						list_view.setAdapter(listAdapter);
						list_view.onRefreshComplete();
						if (list_view.getVisibility() != View.VISIBLE) {
							list_view.setVisibility(View.VISIBLE);
						}
						// The cache is rewritten only after a successful refresh, so it always
						// mirrors the first page last shown.
						ObjectToFile.writeObject(listItems, objectFileName);
					}
				}

			};
		} else if (type == TYPE_ON_MORE) {
			return new Callback<ArrayList<FlowListItem>>() {

				@Override
				public void onCallback(ArrayList<FlowListItem> response) {
					
				}

			};
		}
		return null;
	}

	/**
	 * Every failure of the refresh task goes to doException.
	 */
	private Callback<Exception> asyncCallbackExceptionOnFresh(
			final int type) {
		return new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				doException(e);
			}
		};
	}

	private void doException(Exception e) {
		// Clearing hasnext stops load-more after a failure, and onRefreshComplete ends the
		// pull-to-refresh state before the error toast.
		hasnext = 0;
		list_view.setHasNext(false);
		list_view.onRefreshComplete();
		ExceptionWorkAndToast.ExceptionToast(activity, e);
	}
	
	/**
	 * Turns the selected parent id into the "workflowtypeid" value: "1000012" gives "12", "34"
	 * stays "34", and an empty or non-numeric id gives "0"; "" is returned only when an exception
	 * occurs.
	 */
	private String getParentId() {

		try {
			// parent ids above 1000000 carry an offset that is removed before sending
			String groupId = currParentSelectId;
			int gId = NumberUtils.toInt(groupId, 0);
			if (gId > 1000000) {
				gId = gId - 1000000;
			}
			return gId + "";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs on the background thread, posts every filter field to the "getwfpages" method and
	 * returns the parsed items; it also updates the paging fields, hasnext, isneedremark and
	 * multiSubmitNum, and on refresh the listtypes field.
	 */
	private ArrayList<FlowListItem> loadDataFromeServer(final String scopeid,
			String currentpage, String pagesize, int type) throws Exception {

		try {
			// Records the keyword actually sent, which the Enter key and search button later
			// compare with the box text.
			currKey =  keytext.getText().toString();
			String url;
			ArrayList<FlowListItem> flowListItems = new ArrayList<FlowListItem>();
			EMobileHttpClient mClient = EMobileApplication.mClient;

			// The session key rides in the query string; every other parameter is posted as form
			// data.
			url = Constants.serverAdd + "?sessionkey="
					+ Constants.sessionKey;

			JSONObject jsonObject = mClient.postAndGetJson(
							"loadDataFromeServer",
							url,
							new BasicNameValuePair("method", "getwfpages"),
							new BasicNameValuePair("module", moduleid),
							new BasicNameValuePair("scope", scopeid),
							new BasicNameValuePair("keyword", currKey),
							new BasicNameValuePair("pageindex", currentpage),
							new BasicNameValuePair("pagesize", pagesize),
							new BasicNameValuePair("workflowid","-1".equals(currChildSelectedId)?"":currChildSelectedId),
							new BasicNameValuePair("workflowtypeid", getParentId()),
							new BasicNameValuePair("requestmark", flowId),
							new BasicNameValuePair("createid", selects_user),
							new BasicNameValuePair("createdatestart", getSearchBeginTime()),
							new BasicNameValuePair("createdateend", getSearchEndTime()),
							new BasicNameValuePair("isneedgetwfids",type == TYPE_ON_REFRESH?"1":""),
							new BasicNameValuePair("archivestatus", "" + archivestatus),
							new BasicNameValuePair("detailid",flowRequestId));

			// Missing or non-numeric fields fall back to defaults: page 1, size 0, no next page.
			this.currentpage = NumberUtils.toInt(ActivityUtil.getDataFromJson(
					jsonObject, "pageindex"), 1);
			this.pagesize = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject,
					"pagesize"), 0);

			hasnext = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject,
					"ishavenext"), 0);
			isneedremark = "1".equals(ActivityUtil.getDataFromJson(jsonObject,
					"isneedremark"));
			// Uses the server's value when present, otherwise the saved preference, otherwise 50,
			// and saves the result so the next start has it even if the reply omits it.
			multiSubmitNum = NumberUtils
					.toInt(ActivityUtil.getDataFromJson(jsonObject,
							"multiSubmitNum"), EMobileApplication.mPref.getInt(
							"multiSubmitNum", 50));
			SharedPreferences.Editor editor = EMobileApplication.mPref.edit();
			editor.putInt("multiSubmitNum", multiSubmitNum);
			editor.commit();
			LogUtil.d(TAG, "loadDataFromeServer multiSubmitNum="
					+ multiSubmitNum);

			JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject,
					"list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				FlowListItem flowItem = new FlowListItem();
				flowItem.name = ActivityUtil.getDataFromJson(json, "subject");
				flowItem.itemid = ActivityUtil.getDataFromJson(json, "id");
				flowItem.isnew = ActivityUtil.getDataFromJson(json, "isnew");
				flowItem.moduleid = moduleid;
				flowItem.scopeid = scopeid;
				flowItem.canmultisubmit = "true".equals(ActivityUtil
						.getDataFromJson(json, "canmultisubmit"));
				flowItem.creater = ActivityUtil.getDataFromJson(json, "creator");
				flowItem.createtime = ActivityUtil.getDataFromJson(json,
						"createtime");
				flowItem.createtime = CalUtil
						.transTimeStr(flowItem.createtime);

				// Spaces are removed and the type is bracketed: "Leave Form" becomes "[LeaveForm]
				// ", while an empty type stays empty.
				flowItem.wftype = ActivityUtil.getDataFromJson(json, "wftype")
						.replace(" ", "");
				if (!StringUtil.isEmpty(flowItem.wftype)) {
					flowItem.wftype = "[" + flowItem.wftype + "] ";
				}
				
				flowItem.creatorid = ActivityUtil.getDataFromJson(json,
						"creatorid");
				flowItem.formsignaturemd5 = ActivityUtil.getDataFromJson(json,
						"formsignaturemd5");
				flowItem.url = ActivityUtil.getDataFromJson(json, "url");
				
				// accoutType holds the owner user id; batch submission sends it as
				// "belongtoUserids" and the receiver matches it against "belongtouserid".
				flowItem.accoutType = ActivityUtil.getDataFromJson(json,  "f_weaver_belongto_userid");
				flowItem.f_weaver_belongto_usertype = ActivityUtil.getDataFromJson(json,  "f_weaver_belongto_usertype");
				
				// Both flags are true only for the exact string "1".
				flowItem.showweb = "1".equals(ActivityUtil.getDataFromJson(json, "showweb"));
				
				flowItem.urgent = "1".equals(ActivityUtil.getDataFromJson(json, "urgent"));

				flowListItems.add(flowItem);
			}

			ArrayList<FlowListItem> resultItems = new ArrayList<FlowListItem>();

			// listtypes changes only on refresh, because only that request asks the server for it.
			if (type == TYPE_ON_REFRESH) {
				listtypes = ActivityUtil.getDataFromJson(jsonObject, "listtypes");
			} else {
				if (type == TYPE_ON_MORE) {
					if (listItems != null && !listItems.isEmpty()) {
						resultItems.addAll(listItems);
					}
				}
			}
			
			if (!flowListItems.isEmpty()) {
				resultItems.addAll(flowListItems);
			}
			// The return value holds only the items parsed from this reply.
			return flowListItems;
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so EMobileTask passes it to the exception callback.
			throw e;
		}
	}

	
	@Override
	public void onRefresh() {
		// Dropping the popup forces showConditionPop to rebuild it with the listtypes this refresh
		// brings back.
		conditionPop = null;
		loadData(TYPE_ON_REFRESH,"1","");
	}
	private int  hasnext;

	/**
	 * Called by the list view for the next page; returns null when hasnext is 0 or when the
	 * request fails, after a toast.
	 */
	@Override
	public ArrayList loadMoreDatas() throws Exception {

		try {
			if(hasnext == 0) {
				list_view.setHasNext(false);
				return null;
			}else {
				list_view.setHasNext(true);
				return loadDataFromeServer(scopeid, "" + (currentpage + 1),"" + pagesize, TYPE_ON_MORE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionWorkAndToast.ExceptionToast(activity, e);
		}
		return null;
	}

	private void showMenuPop() {
		if (menPop == null) {
			View menuView = View.inflate(activity, R.layout.menu_layout, null);
			ListView listview = (ListView) menuView
					.findViewById(R.id.listview);
			
			final List<WorkCenterMenuBean> listData = new ArrayList<WorkCenterMenuBean>(
					1);
			
			// The batch submission entry exists only for module "1"; every module gets the
			// reminder settings entry.
			if("1".equals(moduleid)) {
				WorkCenterMenuBean menuBean = new WorkCenterMenuBean();
				menuBean.setId(100);
				menuBean.setTitle(getString(R.string.batch_submission));
				menuBean.setIcon(R.drawable.flow_multisubmit);  
				listData.add(menuBean);
			}
			
			WorkCenterMenuBean menuBean = new WorkCenterMenuBean();
			menuBean.setId(101);
			menuBean.setTitle(getString(R.string.flow_message_reminder));
			menuBean.setIcon(R.drawable.work_center_weixin_notify);  
			listData.add(menuBean);
			
			MenuWorkAdapter workAdapter = new MenuWorkAdapter(activity, listData);
			listview.setAdapter(workAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only ids 100 and 101 do anything; the popup is dismissed after any tap.
					if (listData!= null && position<listData.size()) {
						if(listData.get(position).getId() == 100) {
							showBatchViewVisible(true);
						}else if(listData.get(position).getId() == 101) {
							Intent intent = new Intent(activity, PushSetActivity.class);
							activity.startActivity(intent);
						}
					}
					if (menPop != null) {
						menPop.dismiss();
					}
				}

			});
			// The height grows with the entry count: two entries give two item heights plus the
			// arrow height.
			int menuHeight = getResources().getDimensionPixelSize(
					R.dimen.my_fragment_pop_item_height)
					* listData.size()
					+ getResources().getDimensionPixelSize(
							R.dimen.my_fragment_arrow_height);
			menPop = new PopupWindow(menuView, getResources()
					.getDimensionPixelSize(R.dimen.my_fragment_pop_width),
					menuHeight, true);
			menPop.setOutsideTouchable(false);
			menPop.setBackgroundDrawable(new BitmapDrawable());
		}
		int rightMargin = getResources().getDimensionPixelSize(
				R.dimen.create_offset_heith);
		// The negative offset lifts the popup to overlap the menu button by the configured margin.
		menPop.showAsDropDown(menu, 0, -rightMargin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			activity.finish();
			break;
		case R.id.condition_layout:
			// Filter changes are refused while a load runs, since the running request already read
			// the old filter fields.
			if(list_view != null && list_view.isLoading) {
				ActivityUtil.DisplayToast(activity, activity.getString(R.string.loading_data_please_try_to_load));;
			}else {
				showConditionPop();
			}
			
			break;
			
		case R.id.advanced_search:
			
			if(list_view != null && list_view.isLoading) {
				ActivityUtil.DisplayToast(activity, activity.getString(R.string.loading_data_please_try_to_load));;
			}else {
				Intent archive = new Intent(activity, ListAdvanceSearchActivity.class);
				
				// Every current filter value goes to the search screen so it opens prefilled; the
				// same keys come back in onActivityResult.
				archive.putExtra("listtypes", listtypes);
				
				archive.putExtra("keywork", keytext.getText().toString());
				archive.putExtra("flowId", flowId);
				if ("-1005".equals(moduleid)) {
					archive.putExtra("flowRequestId", flowRequestId);
					archive.putExtra("shouldShowRequest", true);
				} 
				archive.putExtra("selects_user", selects_user);
				archive.putExtra("selects_user_name", selects_user_name);
				archive.putExtra("archivestatus", archivestatus);
				archive.putExtra("currDatesSelect", currDatesSelect);
				archive.putExtra("currParentSelectId", currParentSelectId);
				archive.putExtra("currChildSelectedId", currChildSelectedId);
				archive.putExtra("listtypestr", listtypestr);
				
				// The custom range strings only matter when currDatesSelect is 5, the only case
				// the date helpers read them.
				if(currDatesSelect == 5) {
					archive.putExtra("listCustomBeginTime", listCustomBeginTime);
					archive.putExtra("listCustomEndTime", listCustomEndTime);
				}
				
				// The archive option is offered only for modules "8" and "9".
				if(("8".equals(moduleid) || "9".equals(moduleid))) {
					archive.putExtra("shouldShowAchive", true);
				}else {
					archive.putExtra("shouldShowAchive", false);
				}
				
				startActivityForResult(archive, ADVANCE_SEARCH_REQUEST_CODE);
			}
			
			break;

		case R.id.menu_layout:
			showMenuPop();
			break;
			
		// Taps on the condition popup's root view arrive here, since showConditionPop makes this
		// fragment its click listener.
		case R.id.list_condition_pop:
			conditionPop.dismiss();
			break;
			
		case R.id.batch_submission:
			// When a remark is required, openSign collects it and onActivityResult then calls
			// batchSubmit.
			if (isneedremark) {
				openSign();
			} else {
				batchSubmit();
			}
			break;
			
		case R.id.cancle:
			showBatchViewVisible(false);
			break;
			
		// Same keyword-change reset as the Enter key handler.
		case R.id.search_image:
			if(currKey == null) {
				currKey = "";
			}
			if(!(currKey.equals(keytext.getText().toString()))) {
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
				listtypes =  "";
				
				parentName = "";
				listtypestr =  "";
			}
			doSearch();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then posts the ids of the checked items to the batch operation page
	 * on a background task and toasts the outcome.
	 */
	private void batchSubmit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getActivity());
		dialog.setTitle(getResources()
				.getString(R.string.prompt));
		dialog.setMessage(getString(R.string.sure_batch_submission));
		dialog.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						EMobileTask.doAsync(activity, null,
								getString(R.string.being_processed_please_wait), new Callable<String>() {

									@Override
									public String call() throws Exception {
										try {
											// Only items that both allow batch submission and are
											// checked are sent.
											List<FlowListItem> atts = listAdapter
													.getDatas();
											String ids = "";
											String belongTos = "";
											if (atts != null) {
												for (FlowListItem item : atts) {
													if (item.canmultisubmit && item.isCheckSubmit) {
														ids += item.itemid + ",";
														belongTos += item.accoutType + ",";
													}
												}
											}
											// With nothing checked, no request is made and a
											// message string is returned as the result.
											if ("".equals(ids)) {
												return activity.getString(R.string.no_batch_submission_data);
											}
											EMobileHttpClient mClient = EMobileApplication.mClient;
											// The page address is derived from the server address
											// by removing "/client.do".
											final String url = Constants.serverAdd
													.replace("/client.do", "")
													+ "/mobile/plugin/1/list/RequestListOperation.jsp?";
											// Each substring drops the trailing comma: "11,12,"
											// becomes "11,12".
											JSONObject jsonObject = mClient.postAndGetJson(
													getClass().getSimpleName(),
													url,
													new BasicNameValuePair(
															"multiSubIds", ids
																	.substring(
																			0,
																			ids.length() - 1)),
													new BasicNameValuePair(
															"remark", signMark),
													new BasicNameValuePair(
															"isfrommobile", "1"),
													new BasicNameValuePair(
															"belongtoUserids", belongTos.substring(
																			0,
																			belongTos.length() - 1)));
											boolean isSuccess = "1"
													.equals(ActivityUtil
															.getDataFromJson(jsonObject,
																	"result"));// result==1成功
											if (isSuccess) {
												return activity.getString(R.string.submission_success);
											} else if ("9".equals(ActivityUtil.getDataFromJson(jsonObject,
													"result"))) {
												return ActivityUtil.getDataFromJson(jsonObject, "message");
											}
										} catch (Exception e) {
											e.printStackTrace();
											throw e;
										}
										return activity.getString(R.string.submission_failed);
									}
								}, new Callback<String>() {

									@Override
									public void onCallback(String response) {
										ActivityUtil.DisplayToast(activity, response);
										
										// Success is detected by comparing the toast text with the
										// success string; on success batch mode ends and the list
										// reloads from the top.
										if(activity.getString(R.string.submission_success).equals(response)) {
											showBatchViewVisible(false);
											list_view.setSelection(0);
											list_view.onRefreshStart();
											list_view.onRefresh();
										}
									}
								}, new Callback<Exception>() {

									@Override
									public void onCallback(Exception e) {
										ExceptionWorkAndToast.ExceptionToast(activity, e);
									}
								}, false, true);
					}
				});
		dialog.setNegativeButton(
				getResources().getString(R.string.cancel), null);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Opens the signature screen with the current remark and the phrase list, fetching the phrases
	 * first only when none are cached.
	 */
	private void openSign() {
		if(ActivityUtil.isNull(phrase)){
			EMobileTask.doAsync(activity, null, getString(R.string.loading_common_language_instructions),
					new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							EMobileHttpClient mClient = EMobileHttpClient
									.getInstance(activity);
							final String url = Constants.serverAdd
									.replace("/client.do", "")
									+ "/mobile/plugin/1/list/PhraseJson.jsp";
							JSONObject jsonObject = mClient.getAndGetJson(url);
							// A null reply leaves phrase empty, so the next call tries the request
							// again.
							if (jsonObject != null) {
								phrase = jsonObject.toString();
							}
							return true;
						}
					}, new Callback<Boolean>() {

						@Override
						public void onCallback(Boolean response) {
							Intent signIntent = new Intent(
									activity,
									SubMigSignActivity.class);
							signIntent.putExtra("markmsg",
									signMark);
							signIntent.putExtra("phrase", phrase);
							signIntent.putExtra("shouldHiddenBottom", true);
							signIntent.putExtra("title",getString(R.string.signature_opinion));
							startActivityForResult(signIntent, FLOW_SIGN_REQUEST);
						}
					}, new Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {
							ExceptionWorkAndToast.ExceptionToast(activity, e);
						}
					}, false, true);
		}else{
			Intent signIntent = new Intent(
					activity,
					SubMigSignActivity.class);
			signIntent.putExtra("markmsg",
					signMark);
			signIntent.putExtra("phrase", phrase);
			signIntent.putExtra("shouldHiddenBottom", true);
			signIntent.putExtra("title",getString(R.string.signature_opinion));
			startActivityForResult(signIntent, FLOW_SIGN_REQUEST);
		}
	}
	
	/**
	 * Returns the start date of the chosen range as "yyyy-MM-dd", or "" when no range is chosen.
	 */
	private String getSearchBeginTime() {
		String string = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			// Time is set to midnight, although only the date part survives the final split.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			if(currDatesSelect == 1) {
				// DAY_OF_WEEK 1 is Calendar.SUNDAY, so the week counts from the Sunday of the
				// current week.
				c.set(Calendar.DAY_OF_WEEK, 1);
				string = format.format(c.getTime());
			}else if(currDatesSelect == 2) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				string = format.format(c.getTime());
			}else if(currDatesSelect == 3) {
				// Month indexes 0 to 11 are grouped in fours: index 5 gives 5 - 1 = 4, so the
				// range starts on day 1 of month index 4.
				int curYearMonth = c.get(Calendar.MONTH);
				c.set(Calendar.MONTH, curYearMonth - (curYearMonth % 4));
				c.set(Calendar.DATE, 1);
				string = format.format(c.getTime());
			}else if(currDatesSelect == 4) {
				c.set(Calendar.MONTH, 0);
				c.set(Calendar.DAY_OF_MONTH, 1);
				string = format.format(c.getTime());						
			}else if(currDatesSelect == 5) {
				string = listCustomBeginTime;						
			}
			// Keeps the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyy-MM-dd"; for choice 0 it stays "".
			string = string.split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
			// A null custom time makes split throw, which ends here as "".
			string = "";
		}
		return string;
	}

	/**
	 * Returns the end date of the chosen range in the same "yyyy-MM-dd" form.
	 */
	private String getSearchEndTime() {
		String string = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			if(currDatesSelect == 1) {
				// DAY_OF_WEEK 7 is Calendar.SATURDAY, the end of the same Sunday-based week.
				c.set(Calendar.DAY_OF_WEEK, 7);
				string = format.format(c.getTime());
			}else if(currDatesSelect == 2) {
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				string = format.format(c.getTime());
			}else if(currDatesSelect == 3) {
				int curYearMonth = c.get(Calendar.MONTH);
				// The day is set to 1 before the month changes, so a day like 31 cannot roll over
				// into the following month.
				c.set(Calendar.DATE, 1);
				// With month index 5 the block starts at 4, and 4 + 3 = 7 moves to month index 7,
				// whose last day is then taken.
				c.set(Calendar.MONTH, curYearMonth - (curYearMonth % 4) + 3);
				c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
				string = format.format(c.getTime());
			}else if(currDatesSelect == 4) {
				// Month index 11 and its last day give the last day of the year.
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				string = format.format(c.getTime());						
			}else if(currDatesSelect == 5) {
				string = listCustomEndTime;						
			}
			string = string.split(" ")[0];
		} catch (Exception e) {
			e.printStackTrace();
			string = "";
		}
		return string;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies the returned filters into the fields that loadDataFromeServer reads, then reloads
		// from the top.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ADVANCE_SEARCH_REQUEST_CODE && data != null) {
			keytext.setText(data.getStringExtra("keywork"));
			flowId = data.getStringExtra("flowId");
			flowRequestId = data.getStringExtra("flowRequestId");
			selects_user = data.getStringExtra("selects_user");
			selects_user_name = data.getStringExtra("selects_user_name");
			archivestatus = data.getIntExtra("archivestatus", 1);
			currDatesSelect = data.getIntExtra("currDatesSelect", 0);
			// The custom range strings are replaced only when a custom range is chosen.
			if(currDatesSelect == 5) {
				listCustomBeginTime = data.getStringExtra("listCustomBeginTime");
				listCustomEndTime = data.getStringExtra("listCustomEndTime");
			}
			currParentSelectId = data.getStringExtra("currParentSelectId");
			currChildSelectedId = data.getStringExtra("currChildSelectedId");
			listtypestr = data.getStringExtra("listtypestr");
			list_view.setSelection(0);
			list_view.onRefreshStart();
			list_view.onRefresh();
		}else if (resultCode == Activity.RESULT_OK
				&& requestCode == FLOW_SIGN_REQUEST && data != null) {
			// The remark from the signature screen is stored before the confirmation dialog opens
			// again.
			signMark = data.getStringExtra("markmsg");
			batchSubmit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows or hides the batch bar and tells the adapter to show or hide its check boxes.
	 */
	public void showBatchViewVisible(boolean visibility) {
		if (visibility) {
			bottom_layout.setVisibility(View.VISIBLE);
		} else {
			bottom_layout.setVisibility(View.GONE);
		}
		if (listAdapter != null)
			listAdapter.setShouldShowBatch(visibility);
	}

	
	
	/**
	 * Builds the two-column type filter once per refresh from the local WorkFlowType table, and
	 * afterwards only shows the existing popup.
	 */
	private void showConditionPop() {
		if (conditionPop == null) {
			View popView = View.inflate(activity,
					R.layout.list_condition_pop_layout, null);
			popView.setOnClickListener(this);
			final ListView left_listview = (ListView) popView
					.findViewById(R.id.left_listview);
			final ListView right_listview = (ListView) popView
					.findViewById(R.id.right_listview);

			
			left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rebuilds the right column only when a different parent is tapped.
					if (currParentSelect != position
							&& canditonParentAdapter != null) {
						if(position < allParents.size()) {
							canditonParentAdapter
							.selecItemFromPosition(position);
							String groupId = allParents.get(position).flowId;
							if (groupId == null) {
								groupId = "";
							}
							currParentSelect = position;
							currParentSelectId = groupId;
							currChilds.clear();
							
							ListCondition condition = new ListCondition();
							// A real parent gets a "-1" "All types" child first, then the children
							// whose parentId equals its id.
							if (position != 0) {
								condition.flowId = "-1";
								condition.name = getString(R.string.all_type);
								if(condition.flowId.equals(currChildSelectedId)) {
									condition.isSelected = true;
								}
								currChilds.add(condition);
							
								for (int i = 0; i < allChilds.size(); i++) {
									ListCondition child = allChilds.get(i);
									// Every child's selection flag is cleared, so only the child
									// matching currChildSelectedId shows as selected.
									child.isSelected = false;
									if(!ActivityUtil.isNull(currChildSelectedId) && currChildSelectedId.equals(child.flowId)) {
										child.isSelected = true;
										currChildSelect = i;
									}
									if (groupId.equals(child.parentId)) {
										currChilds.add(child);
									}
								}
							}

							canditonChildAdapter = new ListConditionAdapter(activity,
									currChilds, false);
							right_listview.setAdapter(canditonChildAdapter);
							right_listview.setSelection(currChildSelect);
							parentName = allParents.get(position).name;
						}
					} 
					// "All types" clears both type filters, closes the popup and reloads at once,
					// since it has no children to pick.
					if (position == 0) {
						right_listview.setVisibility(View.GONE);
						
						currParentSelectId = "";
						currChildSelectedId = "";
						conditionPop.dismiss();
						
						list_view.onRefreshStart();
						list_view.onRefresh();
						
						parentName = getString(R.string.all_type);
						listtypestr = parentName;
					} else {
						right_listview.setVisibility(View.VISIBLE);
					}

				}

			});

			right_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// && binds before ||, so this reads currChildSelect == 0 || (currChildSelect
					// != position && canditonParentAdapter != null).
					if (currChildSelect == 0 || currChildSelect != position && canditonParentAdapter != null) {
						canditonChildAdapter.selecItemFromPosition(position);
						currChildSelect = position;
					}
					if(currChilds != null && position < currChilds.size()) {
						ListCondition condition = currChilds.get(position);
						currChildSelectedId = condition.flowId;
						listtypestr = condition.name;
					}
					// At position 0 (the child "All types"), the label falls back to the parent's
					// name.
					if(currChildSelect == 0) {
						listtypestr = parentName;
					}
					if(conditionPop != null) conditionPop.dismiss();
					list_view.onRefreshStart();
					list_view.onRefresh();
				}

			});

			// -1 is MATCH_PARENT for both width and height.
			conditionPop = new PopupWindow(popView, -1, -1, true);
			conditionPop.setOutsideTouchable(false);
			conditionPop.setBackgroundDrawable(new BitmapDrawable());
			work_center_head_heigh = getResources().getDimensionPixelSize(
					R.dimen.work_center_head_hight);

			
			EMobileTask.doAsync(activity, "", "", new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					
					try {
						
						listtypesParents.clear();
						currChilds.clear();
						allParents.clear();
						allChilds.clear();
						List<ListCondition> parents = new ArrayList<ListCondition>();
						
						ListCondition condition = new ListCondition();
						condition.flowId = "";
						condition.name = getString(R.string.all_type);
						// "All types" is marked selected when no parent filter is set.
						if(ActivityUtil.isNull(currParentSelectId)) {
							condition.isSelected = true;
						}
						allParents.add(condition);
						
						Cursor cursor = null;
						EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
						try {
							cursor = helper.getSQLDatabase()
									.rawQuery(
											"select id,name,isParent,parent from WorkFlowType order by dsporder,name,id",
											null);
							ListCondition condition2;
							while (cursor.moveToNext()) {
								condition2 = new ListCondition();
								condition2.flowId = getValue(cursor, "id");
								if(!ActivityUtil.isNull(currParentSelectId) && currParentSelectId.equals(condition2.flowId)) {
									condition2.isSelected = true;
								}
								condition2.name = getValue(cursor, "name");
								condition2.isParent = "1".equals(getValue(
										cursor, "isParent"));
								if (condition2.isParent) {
									parents.add(condition2);
								} else {
									condition2.parentId = getValue(cursor, "parent");
									// A child is kept only when listtypes contains its id, which
									// also records its parent for isParentCanShow.
									if (isFlowCanShow(condition2)) {
										allChilds.add(condition2);
									}
								}

							}
							// record starts at 1 because index 0 holds "All types"; it counts only
							// the parents that are shown, so currParentSelect becomes the selected
							// parent's position in allParents.
							int record = 1;
							for (int i = 0; i < parents.size(); i++) {
								ListCondition condition3 = parents.get(i);
								if (isParentCanShow(condition3.flowId)) {
									allParents.add(condition3);
									if(condition3.isSelected) {
										currParentSelect = record;
									}
									record ++;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// The callback ignores the returned value.
					return null;
				}

				private boolean isFlowCanShow(ListCondition condition) {
					try {
						// If listtypes is null, split throws, the exception is caught, and false
						// is returned.
						for (String str : listtypes.split(",")) {
							if (condition.flowId.equals(str)) {
								listtypesParents.add(condition.parentId);
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				private boolean isParentCanShow(String flowId) {
					try {
						for (String str : listtypesParents) {
							if (flowId.equals(str)) {
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				private String getValue(Cursor cursor, String column) {
					try {
						String value = cursor.getString(cursor
								.getColumnIndex(column));
						// Both null and the literal text "null" become "".
						if (value == null || "null".equals(value)) {
							value = "";
						}
						return value;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "";

				}

			}, new Callback<Boolean>() {

				@Override
				public void onCallback(Boolean response) {
					// The left column is sized to its entries but capped at the popup height.
					int category_size = allParents == null ? 0 : allParents.size();
					int categorHeith = getResources().getDimensionPixelSize(
							R.dimen.list_advance_pop_item_height)
							* category_size;
					if (categorHeith > getResources().getDimensionPixelSize(
							R.dimen.list_advance_pop_height)) {
						categorHeith = getResources().getDimensionPixelSize(
								R.dimen.list_advance_pop_height);
					}
					left_listview.getLayoutParams().height = categorHeith;
					right_listview.getLayoutParams().height = getResources()
							.getDimensionPixelSize(
									R.dimen.list_advance_pop_height);

					canditonParentAdapter = new ListConditionAdapter(activity,
							allParents, true);
					left_listview.setAdapter(canditonParentAdapter);
					
					canditonChildAdapter = new ListConditionAdapter(activity,
							currChilds, false);
					right_listview.setAdapter(canditonChildAdapter);
					if(currChilds == null || currChilds.isEmpty()) {
						right_listview.setVisibility(View.GONE);
					}
					
					
					// The negative offset moves the popup up by the search bar's height plus the
					// header height.
					conditionPop.showAsDropDown(search_layout, 0, -search_layout.getHeight() - work_center_head_heigh);
					
					// currParentSelect is reset to 0 before the simulated click, so the left
					// listener treats it as a change and fills the right column for the saved
					// parent.
					if(currParentSelect != 0 ) {
						int listIndex = currParentSelect;
						currParentSelect = 0;
						left_listview.performItemClick(left_listview, listIndex, listIndex);
						left_listview.setSelection(listIndex);
					}
				}

			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception e) {
					ExceptionWorkAndToast.ExceptionToast(activity, e);
				}
			}, false, true);
		} else {
			conditionPop.showAsDropDown(search_layout, 0, -search_layout.getHeight() - work_center_head_heigh);
		}

	}
	

	/**
	 * Reloads the list with the current keyword and filters unless a load is running, hiding the
	 * soft keyboard first.
	 */
	public void doSearch() {
		if(list_view != null && list_view.isLoading) {
			ActivityUtil.DisplayToast(activity, activity.getString(R.string.loading_data_please_try_to_load));;
		}else {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
			
			list_view.onRefreshStart();
			list_view.onRefresh();
		}
	}

	/**
	 * Updates single items after other screens act on them, without a reload.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (listItems != null && listAdapter != null && intent != null
					&& ("com.calvivik.view.updatalistformWebView"
							.equals(intent.getAction()) || "com.calvivik.view.flowStatueChanged"
							.equals(intent.getAction()))) {
				String moduleid = intent.getStringExtra("moduleid");
				String scopeid = intent.getStringExtra("scopeid");
				String itemid = intent.getStringExtra("detailid");
				String operation = intent.getStringExtra("operation");
				String belongToUserId = intent.getStringExtra("belongtouserid");

				// Module, scope and item id are all required; a broadcast missing any of them is
				// ignored.
				if (ActivityUtil.isNull(moduleid)
						|| ActivityUtil.isNull(scopeid)
						|| ActivityUtil.isNull(itemid))
					return;
				// The loop stops at the first match, so removing that item does not disturb the
				// iteration.
				for (int i = 0;; i++) {
					FlowListItem item;
					if (i < listItems.size()) {
						item = listItems.get(i);
					} else {
						break;
					}
					// Without an owner id, items match on item id alone and the cache file is
					// rewritten; with one, both ids must match and only the adapter is refreshed.
					if(ActivityUtil.isNull(belongToUserId)) {
						if (itemid.equals(item.itemid)) {
							// "fresh" only clears the new mark on items still marked new, and
							// "delete" removes the item; other operations only notify the adapter.
							if ("1".equals(item.isnew) && "fresh".equals(operation)) {
								item.isnew = "0";
							} else if ("delete".equals(operation)) {
								listItems.remove(item);
							}
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
							ObjectToFile.writeObject(listItems, objectFileName);
							break;
						}
					}else{
					if (itemid.equals(item.itemid) && belongToUserId.equals(item.accoutType)) {
						if ("1".equals(item.isnew) && "fresh".equals(operation)) {
							item.isnew = "0";
						} else if ("delete".equals(operation)) {
							listItems.remove(item);
						}
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						break;
					}
					}
				}

			}else if ("com.calvivik.view.refreshList".equals(intent.getAction())) {
				if(list_view != null) {
					list_view.onRefreshStart();
					list_view.onRefresh();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws when the receiver is not registered, so that case is only
			// printed.
			activity.getApplicationContext().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void moreDataException(Exception exception) {
		ExceptionWorkAndToast.ExceptionToast(activity, exception);
	}
	
	/**
	 * Handles taps on list rows: in batch mode a tap toggles the row's check mark, otherwise it
	 * opens the item.
	 */
	class FlowListClickListenter extends BaseSwipeListViewListener {
        
        @Override
        public void onClickFrontView(int position) {
        	// List positions are offset by one from listItems, so position 1 maps to index 0.
        	if(listAdapter != null && listAdapter.shouldShowBatch){
            	listAdapter.checkSubmit(position - 1);
    			return;
            }
        	
        	if(listItems != null && position - 1 >= 0 && position - 1<listItems.size()) {
        		FlowListItem item = listItems.get(position - 1);
				Intent i = new Intent();
				i.putExtra("moduleid", moduleid);
				i.putExtra("scopeid", scopeid);
				i.putExtra("detailid", item.itemid);
				i.putExtra("belongtouserid", item.accoutType);
				i.putExtra("f_weaver_belongto_usertype",item.f_weaver_belongto_usertype);
				// An item with its own url opens in WebViewActivity; otherwise a "getpage" url is
				// built from the session key and the item's ids.
				if(!ActivityUtil.isNull(item.url)) {
					i.putExtra("url", item.url);
					i.setClass(activity, WebViewActivity.class);
					i.putExtra("isNewWorkFlow", true);
				}else {
					String url = Constants.serverAdd + "?sessionkey="
							+ Constants.sessionKey;
					
					url = url
							+ "&method=getpage&detailid=" + item.itemid + "&module="
							+ moduleid + "&scope=" + scopeid + "&f_weaver_belongto_userid=" + item.accoutType + "&f_weaver_belongto_usertype=" + item.f_weaver_belongto_usertype;
					i.setClass(activity, MainFlowActivity.class);
					i.putExtra("url", url);
					i.putExtra("title", item.name);
					i.putExtra("isUnread", true);
					i.putExtra("showweb", item.showweb);
					// Modules "1" and "10" open the item with the untreated flag set.
					if("1".equals(moduleid)||"10".equals(moduleid)){
						i.putExtra("isUntreated", true);
					}
					// CLEAR_TOP reuses an existing MainFlowActivity instead of stacking another
					// one on top.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(i);
        	}
        }
    }

}
