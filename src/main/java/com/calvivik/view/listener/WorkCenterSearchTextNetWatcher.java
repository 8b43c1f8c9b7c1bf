/*
 * Drives a server-backed people search for a contact list. A search starts from the search image
 * or the Enter key, and runs only when the box is non-empty and no load is in progress; it
 * switches the visible views and triggers a refresh that requests the first page. loadData posts
 * the keyword and workflow context from DecentralizeUtil to the HRM browser endpoint, parses each
 * returned person into a map, and records paging state in shared fields that loadMore uses for the
 * next page. A refresh result installs a new adapter and item-click listener; clearing the text
 * restores the non-search views and resyncs checked states against addViews.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterGroupNetAdapter;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.adapter.WorkCenterHRListNetAdapter;
import com.calvivik.view.adapter.WorkCenterOrganizationNetAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Node;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DecentralizeUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkCenterSearchTextNetWatcher implements TextWatcher,View.OnKeyListener,RefreshableListView.OnRefreshListener,PullRefreshAndBottomLoadListView.OnLoadMoreListener {

	private Activity activity;
    private PullRefreshAndBottomLoadListView listView;
    /** 搜索输入框*/
	private TextView condition_text;
	/**
	 * Optional clear button; stays null until setDeleteBtn supplies it with a non-null search box.
	 */
	private View delete_btn;
	/** 隐藏的view*/
	private View hideViewWhenSearching;
	/** 相对应显示的view*/
	private View showViewWhenSearching;
	private WorkCenetrAddressListViewNetListener swipeListener;
	/**
	 * These adapters have their selected or checked states resynced from addViews when the search
	 * text is cleared; any left null is skipped.
	 */
	private WorkCenterHRListAdapter recentAdapter;
	private WorkCenterHRListNetAdapter adapter;
	private WorkCenterOrganizationNetAdapter organizationNetAdapter;
	private WorkCenterGroupNetAdapter grougNetAdapter;
	private BaseFragment baseFragment;
	/** 每页数量*/
	private int pageSize;
	/** 当前页数*/
	private int currentPage;
	/** 是否有下一页*/
	private boolean hasNext = true;
	/** 全部数据*/
	private ArrayList<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
	/**
	 * Keyed by person or node ID for items already chosen; its keys decide the selected and
	 * checked flags, and null means nothing is chosen.
	 */
	private Map<String, View> addViews;
	/** 选人组件类型*/
	private boolean isSelectMode,isSingleSelecte;
	/** 登录人id*/
	private String userid;
	/**
	 * The list view itself is the view shown while searching. It starts with an adapter over the
	 * empty listDatas and with hasNext false, so no load-more runs before the first search.
	 */
	public WorkCenterSearchTextNetWatcher(Activity activity,TextView condition_text,BaseFragment baseFragment,PullRefreshAndBottomLoadListView listView,WorkCenetrAddressListViewNetListener swipeListener,boolean isSelectMode,boolean isSingleSelecte,String userid,View search_image) {
		this.activity = activity;
		this.condition_text = condition_text;
		this.baseFragment = baseFragment;
		this.listView = listView;
		this.showViewWhenSearching = listView;
		this.swipeListener = swipeListener;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		this.userid = userid;
		if (search_image!=null) {
			search_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refreshSearch();
				}
			});
		}
		// Registers for text changes and key events on the search box; the refresh listener is
		// attached only when a search starts.
		condition_text.addTextChangedListener(this);
		condition_text.setOnKeyListener(this);
		adapter = new WorkCenterHRListNetAdapter(activity, baseFragment, listDatas, listDatas, isSelectMode,isSingleSelecte);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setHasNext(false);
	}
 
	/**
	 * Reacts on key-up only, so one Enter press starts one search; returning false leaves the key
	 * event unconsumed for the view's normal handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		//点击软键盘的搜索按钮
		if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP) {
			refreshSearch();
		}
		return false;
	}
 
	@Override
	public void afterTextChanged(Editable s) {
		 
	}
	/**
	 * Refuses to start while the list is loading and shows a toast instead. The keyboard is hidden
	 * even when the box is empty, but the view switch and refresh happen only for non-empty text.
	 */
	private void refreshSearch(){
		try {
			if (listView.isLoading) {
				ActivityUtil.DisplayToast(activity, EMobileApplication.mApplication.getString(R.string.loading_data_please_try_to_load));
				return;
			}
			InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));  
			manager.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
			if(StringUtil.isNotEmpty(condition_text.getText().toString())){
				if(hideViewWhenSearching!=null)
					hideViewWhenSearching.setVisibility(View.GONE);
				if(showViewWhenSearching!=null)
					showViewWhenSearching.setVisibility(View.VISIBLE);
				// The watcher becomes the refresh listener just before the refresh starts; the
				// refresh callback in loadData removes it again, so this onRefresh is reached
				// through a search start.
				listView.setonRefreshListener(this);
				
				listView.onRefreshStart();
				listView.onRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Blank or whitespace-only text counts as empty: the clear button is hidden with
			// INVISIBLE, keeping its layout space, and the non-search views come back.
			if (s!=null&&s.toString().trim().length()>0) {
				if (delete_btn!=null)
					delete_btn.setVisibility(View.VISIBLE);
			} else {
				if (delete_btn!=null)
					delete_btn.setVisibility(View.INVISIBLE);
				if(hideViewWhenSearching!=null)
					hideViewWhenSearching.setVisibility(View.VISIBLE);
				if(showViewWhenSearching!=null)
					showViewWhenSearching.setVisibility(View.GONE);
				/** 联系人全部  最近浏览*/
				if(isSelectMode&&recentAdapter!=null){
					// With no addViews every recent row is unselected; otherwise a row gets
					// selected "1" when its ID is a key in addViews. Example: addViews keys {"7"}
					// mark only the row whose ID is "7".
					ArrayList<Map<String, String>> recentListDatas = recentAdapter.getAllDataList();
					if(recentListDatas!=null){
						if ((addViews == null)) {
							for (Map<String, String> recentlistData : recentListDatas) {
								recentlistData.put("selected", "");
								recentAdapter.notifyDataSetChanged();
							}
						} else {
							for (Map<String, String> recentlistData : recentListDatas) {
								Set<String> addkey = addViews.keySet();
								if (addkey.contains(recentlistData.get("ID"))) {
									recentlistData.put("selected", "1");
								} else {
									recentlistData.put("selected", "");
								}
								recentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// Only leaf nodes are touched, so branch nodes keep their checked state; each leaf
				// is matched by node.getValue() against the addViews keys.
				if(isSelectMode&&organizationNetAdapter!=null&&organizationNetAdapter.alls!=null){
					if (addViews == null) {
						for (Node node : organizationNetAdapter.alls) {
							if(node.isLeaf()){
								node.setChecked(false);
								organizationNetAdapter.notifyDataSetChanged();
							}
						}
					} else {
						for (Node node : organizationNetAdapter.alls) {
							if(node.isLeaf()){
								Set<String> addkey = addViews.keySet();
								if (addkey.contains(node.getValue())) {
									node.setChecked(true);
								} else {
									node.setChecked(false);
								}
								organizationNetAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				if(isSelectMode&&grougNetAdapter!=null&&grougNetAdapter.alls!=null){
					for (Node node : grougNetAdapter.alls) {
						if(node.isLeaf()){
							// Unlike the two loops above, this one handles a null addViews inline,
							// which unchecks every leaf.
							Set<String> addkey = addViews == null ? null : addViews.keySet();
							if (addkey != null && addkey.contains(node.getValue())) {
								node.setChecked(true);
							} else {
								node.setChecked(false);
							}
							grougNetAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
 
	public void setHideViewWhenSearching(View hideViewWhenSearching) {
		this.hideViewWhenSearching = hideViewWhenSearching;
	}
	
	public WorkCenterHRListNetAdapter getAdapter() {
		return adapter;
	}
 
	public void setAddViews(Map<String, View> addViews) {
		this.addViews = addViews;
	}
 
	/**
	 * Does nothing when either the button or the search box is null. A click empties the box,
	 * which runs onTextChanged with empty text and restores the non-search views.
	 */
	public void setDeleteBtn(View delete_btn) {
		if (delete_btn==null||condition_text==null) {
			return;
		}
		this.delete_btn = delete_btn;
		this.delete_btn.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				condition_text.setText("");
			}
		});
	}
 
	public void setRecentAdapter(WorkCenterHRListAdapter recentAdapter) {
		this.recentAdapter = recentAdapter;
	}
 
	public void setOrganizationNetAdapter(
			WorkCenterOrganizationNetAdapter organizationNetAdapter) {
		this.organizationNetAdapter = organizationNetAdapter;
	}
 
	public void setGrougNetAdapter(WorkCenterGroupNetAdapter grougNetAdapter) {
		this.grougNetAdapter = grougNetAdapter;
	}
 
	/**
	 * Resetting both paging values to 0 makes loadData send them as empty strings, so the first
	 * request carries no page values.
	 */
	@Override
	public void onRefresh() {
		pageSize = 0;
		currentPage = 0;
		loadData(true,pageSize, currentPage,condition_text.getText().toString());
	}
 
	/**
	 * Requests the page after the one the last response reported, with the page size it reported;
	 * after a response with currentPage 2 this asks for page 3.
	 */
	@Override
	public void loadMore() {
		try {
			loadData(false,pageSize, currentPage + 1,condition_text.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The parameters shadow the same-named fields, so the request uses the values captured at call
	 * time while the response updates the fields through the qualified this.
	 */
	private void loadData(final boolean isRefresh, final int pageSize,final int currentPage, final String keyword){
		EMobileTask.doAsyncReturnAsyTask(activity, null, null, new Callable<ArrayList<Map<String,String>>>() {
			
			@Override
			public ArrayList<Map<String, String>> call() throws Exception {
				ArrayList<Map<String,String>> result = new ArrayList<Map<String,String>>();
				try {
					// The endpoint comes from removing "/client.do" from the configured server
					// address and appending the HRM browser path.
					String url = Constants.serverAdd.replace("/client.do","")
							+ "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
					NameValuePair cmd = new BasicNameValuePair("cmd",
							"getResourceInfo");
					// Non-positive paging values are sent as empty strings rather than "0".
					NameValuePair pSize = new BasicNameValuePair("pageSize",
							pageSize <= 0 ? "" : pageSize + "");
					NameValuePair cPage = new BasicNameValuePair(
							"currentPage", currentPage <= 0 ? "" : currentPage + "");
					NameValuePair sob = new BasicNameValuePair(
							"departmentid", "");
					NameValuePair manager = new BasicNameValuePair(
							"managerid", "");
					NameValuePair kw = new BasicNameValuePair("keyword",
							keyword);
					NameValuePair userid = new BasicNameValuePair("userid",
							WorkCenterSearchTextNetWatcher.this.userid);
					// Workflow context (workflow, node, forward flag, field, view type and
					// command) comes from the DecentralizeUtil singleton and is sent with every
					// search.
					DecentralizeUtil instance = DecentralizeUtil.getInstance();
					NameValuePair wfid = new BasicNameValuePair("wfid",
							instance.wfid);
					NameValuePair currentnodeid = new BasicNameValuePair(
							"currentnodeid", instance.currentnodeid);
					NameValuePair forwardflag = new BasicNameValuePair(
							"forwardflag", instance.forwardflag);
					NameValuePair bdf_fieldid = new BasicNameValuePair(
							"bdf_fieldid", instance.bdf_fieldid);
					NameValuePair bdf_viewtype = new BasicNameValuePair(
							"bdf_viewtype", instance.bdf_viewtype);
					NameValuePair nvpDecentralize = new BasicNameValuePair(
							"flowCmd", instance.cmd);
					JSONObject data;
					data = EMobileApplication.mClient.postAndGetJson(url,cmd, 
							pSize, cPage, sob,manager, kw,userid, wfid,
							currentnodeid, forwardflag, bdf_fieldid,
							bdf_viewtype, nvpDecentralize);
					
					// Paging state is read back with 0 as default. hasNext turns false once
					// currentPage reaches totalPage: page 2 of 3 leaves more, page 3 of 3 ends,
					// and missing values give 0 >= 0, so no further page.
					WorkCenterSearchTextNetWatcher.this.pageSize = ActivityUtil.getDataFromJson(data, "pageSize",0);
					WorkCenterSearchTextNetWatcher.this.currentPage = ActivityUtil.getDataFromJson(data, "currentPage",0);
					int totalPage = ActivityUtil.getDataFromJson(data, "totalPage",0);
					if(WorkCenterSearchTextNetWatcher.this.currentPage >= totalPage){
						hasNext = false;
					} else {
						hasNext = true;
					}
					
					// Each entry becomes a string map with the keys the item-click listener reads;
					// people already in addViews are pre-marked selected.
					JSONArray jsonArray = data.getJSONArray("data");
					for ( int i = 0; i < jsonArray.length(); i++ )
					{
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						String ID = ActivityUtil.getDataFromJson(object, "ID");
						map.put("ID",ID);
						map.put("Name",ActivityUtil.getDataFromJson(object, "Name"));
						map.put("HeaderURL",ActivityUtil.getDataFromJson(object, "HeaderURL"));
						map.put("SubCompanyName",ActivityUtil.getDataFromJson(object, "SubCompanyName"));
						map.put("DepartmentName",ActivityUtil.getDataFromJson(object, "DepartmentName"));
						map.put("title",ActivityUtil.getDataFromJson(object, "title"));
						map.put("mobile",ActivityUtil.getDataFromJson(object, "mobile"));
						map.put("tel",ActivityUtil.getDataFromJson(object, "tel"));
						map.put("email",ActivityUtil.getDataFromJson(object, "email"));
						map.put("managerName",ActivityUtil.getDataFromJson(object, "managerName"));
						map.put("statusName",ActivityUtil.getDataFromJson(object, "statusName"));
						map.put("locationName",ActivityUtil.getDataFromJson(object, "locationName"));
						if(WorkCenterSearchTextNetWatcher.this.addViews!=null&&WorkCenterSearchTextNetWatcher.this.addViews.containsKey(ID)){
							map.put("selected", "1");
						}
						result.add(map);
					}
					
				} catch (Exception e) {
					// Failures are only printed, so the callback still receives the rows parsed so
					// far, or an empty list.
					e.printStackTrace();
				}
				return result;
			}
		}, new Callback<ArrayList<Map<String,String>>>() {

			@Override
			public void onCallback(ArrayList<Map<String, String>> result) {
				// A refresh replaces the data list and rebuilds the adapter and click listener
				// around it, because WorkCenetrAddressListViewNetListener keeps the list it was
				// built with.
				if (isRefresh) {
					listDatas = result;
					listView.onRefreshComplete();
					adapter = new WorkCenterHRListNetAdapter(activity,baseFragment,listDatas,listDatas,isSelectMode,isSingleSelecte);
					listView.setAdapter(adapter);
					WorkCenetrAddressListViewNetListener listener = new WorkCenetrAddressListViewNetListener(activity,listDatas,isSelectMode);
					listener.setBaseFragment(baseFragment);
					listView.setOnItemClickListener(listener);
					// The refresh listener stays removed until the next search attaches it again.
					listView.setonRefreshListener(null);
				} else {
					// A load-more passes only the new page's rows to the list view.
					listView.loadMoreCompleted(result);
				}
				// Set after both branches, so load-more is enabled or disabled by the latest
				// response's paging.
				listView.setHasNext(hasNext);
			}
		}, new Callback<Exception>() {
			
			@Override
			public void onCallback(Exception e) {
			}
		});
	}
	
}
