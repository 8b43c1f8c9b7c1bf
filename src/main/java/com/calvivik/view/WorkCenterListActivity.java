/*
 * Shows a paged list of workflow items for one module and scope. The list is fetched from the
 * server in the background and cached to a file between visits. On create, the cached items are
 * read into listItems, then a handler message builds the adapter and starts a refresh of page 1,
 * whose callback replaces listItems with the server's page. Pull-to-refresh and search restart
 * from page 1 with the typed keyword. Bottom loading goes through loadMoreDatas, which reads the
 * currentpage, pagesize and hasnext fields that each server fetch overwrites. A broadcast from the
 * web view clears an item's new flag or removes the item.
 */
package com.calvivik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.bean.WorkflowsPage;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.FragmentListListener;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 内容列表
 */
public class WorkCenterListActivity extends BaseActivity implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener, RefreshableListView.ListViewScrollListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {

	private View top_back;
	private TextView titileView;

	/**
	 * Both come from the launching intent, are sent with every request, are stamped on each built
	 * item and are matched against broadcasts.
	 */
	protected String moduleid;// 消息分类
	protected String scopeid;// 消息范围

	private EditText keytext;
	private View searchbtn;

	private PullRefreshAndBottomLoadListView list_view;// 列表

	/**
	 * Overwritten from each server response; loadMoreDatas asks for currentpage + 1.
	 */
	private int currentpage = 1;// 当前页
	private int pagesize = 15;// 每页条数

	/**
	 * Handed to the adapter and the item click listener; the refresh callback refills it with
	 * clear and addAll instead of assigning a new list.
	 */
	protected List<ListItem> listItems = new ArrayList<ListItem>();// 待办中心列表数据
	public ListAdapter listAdapter;// adapter
	private View head;
	private String itemCount;
	private String pagecount;
	/**
	 * Parsed from the response's ishavenext; any value other than 0 is treated as having a next
	 * page.
	 */
	private int hasnext; // 是否有下一页 0没有，1有
	private int firstVisibleItem;// 当前第一个可见的item的position
	private int visibleItemCount;// 可见范围的item数目
	private AsyncTask firstLoadAysTask;
	private boolean receiverRegistered;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// 刷新当前列表界面中各个item对应的官文状态
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listItems == null || listItems.size() < 1) {
				return;
			}
			if (listAdapter == null) {
				return;
			}

			if (intent == null) {
				return;
			}

			if (!"com.calvivik.view.updatalistformWebView".equals(intent.getAction())) {
				return;
			}

			String moduleId = intent.getStringExtra("moduleid");
			String scopeId = intent.getStringExtra("scopeid");
			String detailId = intent.getStringExtra("detailid");
			String operation = intent.getStringExtra("operation");
			// Module and scope ids are required; the loop then acts on the first item whose
			// module, scope and item id all match.
			if (ActivityUtil.isNull(moduleId) || ActivityUtil.isNull(scopeId)) {
				return;
			}

			for (int i = 0; i < listItems.size(); i++) {
				ListItem item = listItems.get(i);
				if (moduleId.equals(item.getModuleid()) && scopeId.equals(item.getScopeid()) && detailId.equals(item.getItemid())) {
					// "fresh" clears the flag only when the item is currently marked new, and
					// "delete" removes the item. Either way the adapter is notified and the loop
					// returns at once, so iteration never continues after a removal.
					if ("1".equals(item.getIsnew()) && "fresh".equals(operation)) {
						item.setIsnew("0");
					} else if ("delete".equals(operation)) {
						listItems.remove(item);
					}

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}

					return;
				}
			}
		}
	};

	private static final int TYPE_ON_REFRESH = 1;
	private static final int TYPE_ON_MORE = 2;
	private static final int LOAD_DATA_LISTVIEW = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Posted at the end of create, so the adapter first shows the cached items while page
			// 1 loads; the task is kept in firstLoadAysTask.
			if (msg.what == LOAD_DATA_LISTVIEW) {
				listAdapter = new ListAdapter(WorkCenterListActivity.this, listItems, list_view, R.drawable.nopic, 0, false);
				list_view.setAdapter(listAdapter);
				list_view.onRefreshStart();
				firstLoadAysTask = loadData(TYPE_ON_REFRESH, "1", "15");
			}
		}
	};
	private String objectFileName;
	
	@Override
	protected boolean returnedOnCreate(Bundle arg0) {
		// When super returns false, nothing is set up and false is passed on, so the receiver is
		// never registered.
		boolean needLogin = super.returnedOnCreate(arg0);
		if (needLogin) {
			setContentView(R.layout.work_center_list_content);
		} else {
			return false;
		}

		Intent intent = getIntent();
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");

		head = findViewById(R.id.head);
		head.setVisibility(View.VISIBLE);

		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(this);

		titileView = (TextView) findViewById(R.id.title);
		String title = intent.getStringExtra("title");
		titileView.setText(title);

		initListView();

		keytext = (EditText) findViewById(R.id.search_input);
		keytext.setHint(getString(R.string.input_title_key_word));

		searchbtn = findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(this);

		// 注册广播接收者，刷新本地消息列表的数据
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.updatalistformWebView");
		registerReceiver(receiver, filter);
		receiverRegistered = true;
		// Posting the message defers adapter creation and the first load until after create has
		// returned.
		handler.sendEmptyMessage(LOAD_DATA_LISTVIEW);

		return true;
	}

	private void initListView() {
		try {
			list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
			list_view.setonRefreshListener(this);
			list_view.setLoadMoreDataListener(this);
			
			list_view.setOnItemClickListener(new FragmentListListener(this, moduleid, scopeid, listItems));
			
			list_view.setListViewScrollListener(this);
			
			objectFileName = (Constants.serverAdd+moduleid+scopeid).replace("/", "").replace(":", "").replace(".", "");
			// Any read failure is caught and printed below, leaving listItems without cached
			// items.
			ArrayList list = (ArrayList) ObjectToFile.readObject(objectFileName);
			if(list != null && !list.isEmpty()){
				listItems.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param type
	 *            TYPE_ON_REFRESH、TYPE_ON_MORE
	 * @param currentPage
	 * @param pageSize
	 */
	private AsyncTask<?, ?, ?> loadData(int type, String currentPage, String pageSize) {
		// The type picks the success callback; any exception goes to doException.
		return EMobileTask.doAsyncReturnAsyTask(this, null, null, asyncCallableOnFresh(
				this.scopeid, currentPage, pageSize, type), asyncCallbackOnFresh(type), asyncCallbackExceptionOnFresh(type));
	}

	private Callable<ArrayList<ListItem>> asyncCallableOnFresh(final String scopeid, final String currentPage,
			final String pageSize, final int type) {
		return new Callable<ArrayList<ListItem>>() {
			@Override
			public ArrayList<ListItem> call() throws Exception {
				return loadDataFromeServer(scopeid, currentPage, pageSize, type);
			}
		};
	}

	private com.calvivik.view.task.Callback<ArrayList<ListItem>> asyncCallbackOnFresh(final int type) {
		if (type == TYPE_ON_REFRESH) {
			return new com.calvivik.view.task.Callback<ArrayList<ListItem>>() {
				@Override
				public void onCallback(ArrayList<ListItem> data) {
					// hasnext was already set by loadDataFromeServer on the background thread
					// before this callback runs.
					if (hasnext == 0) {
						list_view.setHasNext(false);
					} else {
						list_view.setHasNext(true);
					}
					// Null data means a non-server failure in loadDataFromeServer, so the current
					// items stay on screen; the returned list is emptied after its items are
					// copied.
					if (data != null) {
						listItems.clear();
						listItems.addAll(data);
						data.clear();
						
						listAdapter = new ListAdapter(WorkCenterListActivity.this, listItems, list_view, R.drawable.nopic, 0, false);
						list_view.setAdapter(listAdapter);
					}
					list_view.onRefreshComplete();
					// doSearch hides the list; it becomes visible again here, whatever the result.
					if (list_view.getVisibility() != View.VISIBLE) {
						list_view.setVisibility(View.VISIBLE);
					}
				}
			};
		} else if (type == TYPE_ON_MORE) {
			return new com.calvivik.view.task.Callback<ArrayList<ListItem>>() {
				@Override
				public void onCallback(ArrayList<ListItem> data) {

				}
			};
		}

		// Any type other than refresh or more gets no success callback.
		return null;
	}

	private com.calvivik.view.task.Callback<Exception> asyncCallbackExceptionOnFresh(final int type) {
		return new com.calvivik.view.task.Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				doException(e);
			}
		};
	}

	/**
	 * Resets the footer's has-next state and ends the refresh indicator; only a
	 * ServerMessageException is shown to the user as a toast.
	 */
	private void doException(Exception e) {
		if (hasnext == 0) {
			list_view.setHasNext(false);
		} else {
			list_view.setHasNext(true);
		}
		list_view.onRefreshComplete();

		if (e instanceof ServerMessageException) {
			e.getMessage().trim();
			ExceptionWorkAndToast.ExceptionToast(this, e);
		}
	}

	/**
	 * 请求列表数据
	 */
	private ArrayList<ListItem> loadDataFromeServer(String scopeid, String currentPage, String pageSize, int type) throws Exception {
		try {
			String keyword = keytext.getText().toString();
			ArrayList<ListItem> mList = new ArrayList<ListItem>();
			WorkflowsPage workflowpage = EMobileHttpClientData.getModuleWorkflows("getwfpages", moduleid, scopeid, currentPage, pageSize, keyword, "");
			currentpage = Integer.parseInt(workflowpage.pageindex);
			pagesize = Integer.parseInt(workflowpage.pagesize);
			itemCount = workflowpage.count;
			hasnext = Integer.parseInt(workflowpage.ishavenext);
			for (WorkflowItem workflowItem : workflowpage.WorkflowItems) {
				ListItem listtItem = new ListItem();
				String imgurl = workflowItem.creatorpic;

				listtItem.setIconStr(imgurl);
				listtItem.setName(workflowItem.wftitle);

				// The status line is set only when wftype is non-empty; the second line carries
				// creator and times only when createtime is non-empty, and the creator alone
				// otherwise.
				if (!workflowItem.wftype.equals("")) {
					listtItem.setDesc("[" + workflowItem.wftype + "] " + getString(R.string.current_state) + "：" + workflowItem.status);
				}
				if (!workflowItem.createtime.equals("")) {
					listtItem.setDesc1(getString(R.string.creator) + "：" + workflowItem.creator + " " + getString(R.string.receipt_time) + ":" + workflowItem.recivetime + " " + getString(R.string.creation_time) + ":"
							+ workflowItem.createtime);
				} else {
					listtItem.setDesc1(workflowItem.creator);
				}
				listtItem.setItemid(workflowItem.wfid);
				listtItem.setIsnew(workflowItem.isnew);
				listtItem.setModuleid(moduleid);
				listtItem.setScopeid(scopeid);
				mList.add(listtItem);
			}
			
			// For a refresh the cache holds just this page; for more it holds the current
			// listItems followed by this page.
			ArrayList temList = new ArrayList();
			if (type == TYPE_ON_MORE) {
				pagecount = workflowpage.pagecount;
				if(listItems != null && !listItems.isEmpty()){
					temList.addAll(listItems);
				}
			}
			if (!mList.isEmpty()) {
				temList.addAll(mList);
			}
			ObjectToFile.writeObject(temList, objectFileName);
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ServerMessageException) {
				throw e;
			}
		}
		return null;
	}

	@Override
	public void onRefresh() {
		// 加载数据
		loadData(TYPE_ON_REFRESH, "1", "15");
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		try {
			if (hasnext == 0) {
				list_view.setHasNext(false);
			} else {
				list_view.setHasNext(true);
				String pageindex = (currentpage + 1) + "";
				String pagesize1 = pagesize + "";
				return this.loadDataFromeServer(scopeid, pageindex, pagesize1, TYPE_ON_MORE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ServerMessageException) {
				throw e;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//搜索
		case R.id.searchbtn:
			doSearch();
			break;

		//返回
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key finishes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Hides the list until the refresh callback shows it again, hides the keyboard, then reloads
	 * page 1; loadDataFromeServer reads the keyword from keytext.
	 */
	public void doSearch() {
		list_view.setVisibility(View.INVISIBLE);
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
		// 加载数据
		loadData(TYPE_ON_REFRESH, "1", "15");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	/**
	 * Returns null when the session key or any of the item's item, module or scope ids is empty.
	 * Otherwise it builds a getpage request on the server address carrying the session key, detail
	 * id, module and scope.
	 */
	protected String getUrl(int position) {
		String url = null;
		if ("".equals(Constants.sessionKey)
				|| "".equals(listItems.get(position).getItemid())
				|| "".equals(listItems.get(position).getScopeid())
				|| "".equals(listItems.get(position).getModuleid())) {
		} else {
			url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey
					+ "&method=getpage" + "&detailid="
					+ listItems.get(position).getItemid() + "&module="
					+ listItems.get(position).getModuleid() + "&scope="
					+ listItems.get(position).getScopeid();
		}
		return url;
	}

	@Override
	public void onDestroy() {
		// The flag keeps unregister from running when create returned before registering.
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public void moreDataException(Exception e) {
		this.doException(e);
	}
}
