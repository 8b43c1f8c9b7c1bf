/*
 * Shows a pull-to-refresh, paged list of workflow entries for the module and scope passed in the
 * Intent, with a keyword search bar, voice input, and, on servers below 4.0, an optional
 * create-workflow button. Each refresh or load-more runs a Callable through EMobileTask.doAsync
 * that fetches one page, stores the paging fields and turns each WorkflowItem into a ListItem. A
 * type-specific callback then replaces or appends listItems and notifies the adapter. On a
 * session-invalid error the pending request is recorded in type/type2 and reLoginedCallback
 * replays it. onResume re-fetches the last tapped item to update its new flag or drop it.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.bean.WorkflowsPage;
import com.calvivik.view.common.MobileVersion;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.VoiceUtil;
import com.calvivik.view.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 流程
 * tab内容区，有搜索条
 */
public class MainWorkflow extends BaseLoginedActivity {
	private ImageButton searchbtn;
	private EditText keytext;
	/**
	 * Which list request to replay after re-login (TYPE_ON_REFRESH or TYPE_ON_MORE); set to -1
	 * when the pending request is the single-item reload.
	 */
	private int type2;
	/**
	 * Picks the reLoginedCallback branch: TYPE_FRESH_MORE replays a list request, TYPE_NOTIFY_DATA
	 * re-fetches activeItem.
	 */
	private String type = "TYPE_FRESH_MORE";
	private static final String TYPE_FRESH_MORE = "TYPE_FRESH_MORE";
	private static final String TYPE_NOTIFY_DATA = "TYPE_NOTIFY_DATA";
	public MainWorkflow mainWorkflow;
	private PullToRefreshListView list;
	/**
	 * Paging state from the last server page: written inside the background Callable, read by the
	 * callbacks and by the next load-more request.
	 */
	private int currentpage;
	private int pagesize;
	/**
	 * Total record count as the server sent it, shown in the list footer; asyncCallback recomputes
	 * it locally after removing an item.
	 */
	private String itemCount;
	private int hasnext;
	public WorkflowsPage initList;
	/**
	 * The entry last tapped; onResume and reLoginedCallback re-fetch it to keep its row current.
	 */
	private ListItem activeItem;
	private String moduleid;
	private LinearLayout mLoadingLayout;
	private VoiceUtil vu;
	private String extraParams;
	/**
	 * True means back switches to the index tab; false means back finishes this activity.
	 */
	private boolean isInTabHost = true;
	private View leftBtn;
	private Button create_flow;
	private static final int TYPE_ON_REFRESH = 1;
	private static final int TYPE_ON_MORE = 2;
	private View searchcheck;
	LinearLayout search;
	/**
	 * Only updated by load-more responses, so the "page X of Y" text uses the last load-more
	 * value.
	 */
	private String pagecount;

	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		AppClose.getInstance().Add(this);
		setContentView(R.layout.main_content);
		Log.i("wcstest", "MainWorkflow onCreate");
		mainWorkflow = this;
		// Setup runs only if the base class accepts the creation; otherwise the method returns
		// false and no views are wired.
		if (super._onCreate(savedInstanceState)) {
			Intent intent = getIntent();

			searchbtn = (ImageButton) findViewById(R.id.searchbtn);
			keytext = (EditText) findViewById(R.id.search_input);
			keytext.setHint(mR.getString(R.string.input_title_key_word));
			moduleid = intent.getStringExtra("moduleid");
			final String scopeid = intent.getStringExtra("scopeid");
			String title = intent.getStringExtra("title");
			TextView titlef=(TextView) findViewById(R.id.text_detail_top_middle);
			titlef.setText(title);
			extraParams = intent.getStringExtra("extraParams");
			isInTabHost = intent.getBooleanExtra("isInTabHost", true);
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

			
			search=(LinearLayout) findViewById(R.id.search);
			
			//搜搜栏隐藏/显示
			searchcheck=findViewById(R.id.searchcheck);
			searchcheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(search.getVisibility()== View.GONE){
						search.setVisibility(View.VISIBLE);
					}else {
						search.setVisibility(View.GONE);
					}
				}
			});
			
			ImageButton voicebtn = (ImageButton) findViewById(R.id.voicebtn);
			vu = new VoiceUtil(this, voicebtn, keytext, mR.getString(R.string.speak_title_key_word));

			leftBtn = findViewById(R.id.letfbtn);
			//判断版本号
			MobileVersion mv2 = new MobileVersion(Constants.serverVersion);
			// Servers below 4.0 hide leftBtn and use the alternate button, which is shown only
			// when Constants.createworkflow is 1. leftBtn still gets its listener below.
			if (mv2.compareTo("4.0") < 0) {
				leftBtn.setVisibility(View.GONE);
				create_flow = (Button) findViewById(R.id.letfbtn_for_3);
				if (Constants.createworkflow == 1) {
					create_flow.setVisibility(View.VISIBLE);
					create_flow.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// 创建流程
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(mainWorkflow, WebViewActivity.class);
							// An empty detailid asks the server for a blank page, which creates a
							// new workflow in this module and scope.
							intent.putExtra("url", Constants.serverAdd + "?sessionkey=" + Constants.sessionKey
									+ "&method=getpage&module=" + moduleid + "&scope=" + scopeid + "&detailid=");
							intent.putExtra("isNewWorkFlow", true);
							intent.putExtra("moduleid", moduleid);
							intent.putExtra("scopeid", scopeid);
							intent.putExtra("title", mR.getString(R.string.create_workflow_title));
							mainWorkflow.startActivity(intent);
							
						}
					});
				} else
					create_flow.setVisibility(View.GONE);
			}

			leftBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideOrShowSoftInput(false, keytext);
					if (isInTabHost) {
						MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
					} else {
						finish();
					}
				}
			});
						
			list = (PullToRefreshListView) findViewById(R.id.wflist);
			// The list stays hidden behind the loading layout until the first refresh or error
			// callback makes it visible.
			list.setVisibility(android.view.View.GONE);
			list.setOnItemClickListener(new WorkflowItemClickListener());
			// The adapter is bound to listItems, so every callback mutates listItems and then
			// calls notifyDataSetChanged.
			listAdapter = new ListAdapter(this, listItems, list, R.drawable.nopic, 0, false);
			list.setAdapter(listAdapter);
			
		// 如果需要预加载
			if("1".equals(Constants.config.preload)){
				list.setOnScrollListener(new AbsListView.OnScrollListener(){

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When scrolling stops, collect detail URLs for the visible rows and
						// preload them. Row positions are one ahead of listItems indexes, so the
						// loop starts at firstVisibleItem-1. Example: firstVisibleItem 3 and
						// visibleItemCount 5 give i = 2..5. The > 0 test avoids index -1.
						if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem > 0){
							List<String> urls = new ArrayList<String>();
							for(int i = firstVisibleItem-1 ; i < firstVisibleItem+visibleItemCount-2 ; i++){
								String url = getUrl(i);
								if(url!=null){
									urls.add(url);
								}
							}
							preLoadUrl(urls, firstVisibleItem-1);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Caches the scroll position so onScrollStateChanged, which receives no
						// positions, can use them.
						MainWorkflow.this.firstVisibleItem = firstVisibleItem;
						MainWorkflow.this.visibleItemCount = visibleItemCount;
					}
					
				});
			}
			// 设置刷新监听
			list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {

					// A refresh always asks for page "1" with an empty page size, so the server
					// chooses the size.
					EMobileTask.doAsync(mainWorkflow, null, null, asyncCallableOnFresh(scopeid, "1", "", TYPE_ON_REFRESH),
							asyncCallbackOnFresh(TYPE_ON_REFRESH), asyncCallbackExceptionOnFresh(TYPE_ON_REFRESH));

				}

				public void onLoadPageItemList() {
					// Load-more requests the page after the current one, using the size the server
					// reported. Example: currentpage 2 and pagesize 10 send "3" and "10".
					EMobileTask.doAsync(mainWorkflow, null, null, asyncCallableOnFresh(scopeid,
							"" + (currentpage + 1), "" + pagesize, TYPE_ON_MORE),
							asyncCallbackOnFresh(TYPE_ON_MORE), asyncCallbackExceptionOnFresh(TYPE_ON_MORE));
				}
			});
			// The first load goes through the list's refresh path so the header and callbacks
			// behave as for a manual pull.
			list.onRefresh();
			searchbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doSearch();
				}
			});
			return true;
		}
		return false;
	}
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int firstVisibleItem,visibleItemCount;
	private Callable<ArrayList<ListItem>> asyncCallableOnFresh(final String scopeid, final String currentPage,
			final String pageSize, final int type) {
		return new Callable<ArrayList<ListItem>>() {
			public ArrayList<ListItem> call() throws Exception {
				// The keyword is read at call time, so a search is just a refresh with the current
				// text.
				String keyword = keytext.getText().toString();
				ArrayList<ListItem> items = new ArrayList<ListItem>();
				WorkflowsPage wfp = EMobileHttpClientData.getModuleWorkflows(moduleid, scopeid, currentPage, pageSize,
						keyword, extraParams);
				// Non-numeric paging fields make parseInt throw, which aborts the call before any
				// item is built.
				currentpage = Integer.parseInt(wfp.pageindex);
				pagesize = Integer.parseInt(wfp.pagesize);
				itemCount = wfp.count;
				hasnext = Integer.parseInt(wfp.ishavenext);
				// Only load-more records pagecount; the refresh branch changes nothing.
				if (type == TYPE_ON_REFRESH) {
				} else if (type == TYPE_ON_MORE) {
					pagecount = wfp.pagecount;
				}
				for (WorkflowItem wfi : wfp.WorkflowItems) {
					ListItem listItem = new ListItem();
					listItem.setIconStr(wfi.creatorpic);
					listItem.setName(wfi.wftitle);
					Log.i("MainWorkflow", "wfi.wftitle : "+wfi.wftitle);
					// The status line is set only when a workflow type is present.
					if (!wfi.wftype.equals("")) {
						listItem.setDesc("[" + wfi.wftype + "] " + mR.getString(R.string.current_state) + "：" + wfi.status);
					}
					// With a creation time the second line shows creator, receipt time and
					// creation time; otherwise it shows the creator alone.
					if (!wfi.createtime.equals("")) {
						listItem.setDesc1(mR.getString(R.string.creater) + "：" + wfi.creator + " " + mR.getString(R.string.receipt_time) + ":"
								+ wfi.recivetime + " "+mR.getString(R.string.creation_time) + ":" + wfi.createtime);
					} else {
						listItem.setDesc1(wfi.creator);
					}
					// Entries with wfid "-1" carry their own URL; the click listener opens it
					// directly instead of building a detail URL.
					if ("-1".equals(wfi.wfid)) {
						listItem.setUrl(wfi.url);
					}

					listItem.setItemid(wfi.wfid);
					listItem.setIsnew(wfi.isnew);
					listItem.setModuleid(moduleid);
					listItem.setScopeid(scopeid);
					items.add(listItem);

				}
				return items;
			}
		};
	}

	private Callback<ArrayList<ListItem>> asyncCallbackOnFresh(int type) {
		// Only TYPE_ON_REFRESH and TYPE_ON_MORE get a callback; any other type yields null.
		if (type == TYPE_ON_REFRESH) {
			return new Callback<ArrayList<ListItem>>() {
				public void onCallback(ArrayList<ListItem> result) {

					mLoadingLayout.setVisibility(android.view.View.GONE);
					list.setVisibility(android.view.View.VISIBLE);
					// A refresh replaces the whole list rather than appending.
					listItems.clear();
					listItems.addAll(result);
					// hasnext 0 tells the list there is no further page, which disables load-more.
					if (hasnext == 0) {
						list.hasNext(false);
					} else {
						list.hasNext(true);
					}
					MainActivity.pw = null;
					MainIndexActivity.indexGirdAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
					list.onRefreshComplete(getResources().getString(R.string.last_updated) + ":" + new Date().toLocaleString(),
							"(" + getResources().getString(R.string.records_number) + ":" + itemCount + ")");
					
					// After a refresh, preloading starts from the first entry.
					preLoad(0);
				}
			};
		} else if (type == TYPE_ON_MORE) {
			return new Callback<ArrayList<ListItem>>() {
				public void onCallback(ArrayList<ListItem> result) {
					//记录原集合最后一个，用于预加载
					int itemCount = 0;
					if(!listItems.isEmpty()){
						itemCount = listItems.size()-1;
					}
					// If load-more brought page 1, nothing was shown yet, so the loading layout is
					// hidden here as a refresh would do.
					if (currentpage == 1) {
						mLoadingLayout.setVisibility(android.view.View.GONE);
						list.setVisibility(android.view.View.VISIBLE);
						MainActivity.pw = null;
						MainIndexActivity.indexGirdAdapter.notifyDataSetChanged();
					}
					if (hasnext == 0) {
						list.hasNext(false);
					} else {
						list.hasNext(true);
					}
					listItems.addAll(result);
					list.onMoreComplete(getResources().getString(R.string.number) + currentpage + getResources().getString(R.string.page) + ","
							+ getResources().getString(R.string.total) + pagecount + getResources().getString(R.string.pages),
							"(" + getResources().getString(R.string.records_number) + ":" + MainWorkflow.this.itemCount + ")");
					
					preLoad(itemCount);
				}
			};
		} else {
			return null;
		}

	}

	private Callback<java.lang.Exception> asyncCallbackExceptionOnFresh(final int type) {
		return new Callback<java.lang.Exception>() {
			public void onCallback(java.lang.Exception result) {
				// Restores the load-more state from the last successful page so a failure does not
				// change it.
				if (hasnext == 0) {
					list.hasNext(false);
				} else {
					list.hasNext(true);
				}
				// Only a failed refresh has to remove the loading layout and stop the refresh
				// indicator.
				if (type == TYPE_ON_REFRESH) {
					mLoadingLayout.setVisibility(android.view.View.GONE);
					list.setVisibility(android.view.View.VISIBLE);
					list.onRefreshComplete();
				}
				if (result instanceof ServerMessageException) {
					String message = result.getMessage().trim();
					// A message containing the session-invalid text (error 005, "current user
					// information invalid, please log in again") records the failed request type
					// and starts re-login. Other server messages are shown as a toast.
					if (message != null && message.contains("错误: 当前用户信息无效，请重新登录(005)")) {
						Log.i("wcstest", "sfffffffff");
						MainWorkflow.this.type = TYPE_FRESH_MORE;
						type2 = type;
						reLogin();
					} else {
						ExceptionWorkAndToast.ExceptionToast(mainWorkflow, result);
					}

				} else {
					ExceptionWorkAndToast.ExceptionToast(mainWorkflow, result);
				}
			}
		};
	}

	@Override
	protected String getUrl(int position) {
		// Returns a detail URL only when the session key and the item's id, scope and module are
		// all non-empty; otherwise null, which the preload loop skips. position indexes listItems
		// directly.
		if(!"".equals(Constants.sessionKey) && !"".equals(listItems.get(position).getItemid())
				&& !"".equals(listItems.get(position).getScopeid()) && !"".equals(listItems.get(position).getModuleid())){
			return Constants.serverAdd + "?sessionkey=" + Constants.sessionKey
					+ "&method=getpage&detailid=" + listItems.get(position).getItemid()
					+ "&module=" + listItems.get(position).getModuleid()
					+ "&scope=" + listItems.get(position).getScopeid();		
		}
		return null;
	}

	@Override
	public void doSearch(){
		// The loading layout is shown and the list hidden before refreshing; the refresh callbacks
		// undo this.
		mLoadingLayout.setVisibility(android.view.View.VISIBLE);
		list.setVisibility(android.view.View.GONE);
		list.onRefresh();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
	}
	public class WorkflowItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Row positions are one ahead of listItems indexes. Any exception, such as an
				// out-of-range position, is caught, so the tap does nothing.
				activeItem = (ListItem) listItems.get(position - 1);
				String itemid = activeItem.getItemid();
				String scopeid = activeItem.getScopeid();
				String moduleid = activeItem.getModuleid();
				String title = activeItem.getName();
				String url = "";
		
				if ("-1".equals(itemid)) {
					url = activeItem.getUrl();
				} else {
					url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
							+ itemid + "&module=" + moduleid + "&scope=" + scopeid;
				}
				Log.i("webviewactivity", "uid == " + Constants.contactItem.id);
				
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", scopeid);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// MainFlowActivity is used only when config.workflowview is "1" and the entry is
				// not a "-1" URL entry; all others open in WebViewActivity.
				if("1".equals(Constants.config.workflowview)
						&&!"-1".equals(activeItem.getItemid())){
					intent.setClass(mainWorkflow, MainFlowActivity.class);
				}else{
					intent.setClass(mainWorkflow, WebViewActivity.class);
				}
				mainWorkflow.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, and it is consumed. It mirrors leftBtn: switch to
		// the index tab or finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isInTabHost) {
				MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			} else {
				finish();
			}
			return true;// 拦截并结束Activity
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		// Module "1" reloads the whole list on each resume. Other modules re-fetch only the last
		// tapped item.
		if (moduleid.equals("1")) {
			list.onRefresh();
		} else {
			if (activeItem != null && listAdapter != null) {
				String itemid = activeItem.getItemid();
				String moduleid = activeItem.getModuleid();
				String scopeid = activeItem.getScopeid();
				EMobileTask.doAsync(mainWorkflow, null, null, asyncCallable(scopeid, itemid), asyncCallback(),
						asyncCallbackException());
			}
		}
		super.onResume();
	}

	private Callable<WorkflowItem> asyncCallable(final String scopeid, final String detailid) {
		return new Callable<WorkflowItem>() {
			public WorkflowItem call() throws Exception {
				return EMobileHttpClientData.getWorkflowItem(moduleid, scopeid, detailid);
			}
		};
	}

	private Callback<WorkflowItem> asyncCallback() {
		return new Callback<WorkflowItem>() {
			public void onCallback(WorkflowItem result) {
				// A null result means the item no longer exists, so it is removed and the shown
				// count is recomputed from the list size. Otherwise only its new flag is updated.
				if (result == null) {
					listItems.remove(activeItem);
					itemCount = listItems.size() + "";
					list.onRefreshComplete(getResources().getString(R.string.last_updated) + ":" + new Date().toLocaleString(),
							"(" + getResources().getString(R.string.records_number) + ":" + itemCount + ")");
				} else {
					activeItem.setIsnew(result.isnew);
				}
				listAdapter.notifyDataSetChanged();

			}
		};
	}

	private Callback<java.lang.Exception> asyncCallbackException() {
		return new Callback<java.lang.Exception>() {

			public void onCallback(java.lang.Exception result) {
				Log.i("wcstest", "ssssssssssss");
				// Session-invalid errors set TYPE_NOTIFY_DATA and type2 -1 so re-login re-fetches
				// activeItem. Other server messages produce no toast here; all other exceptions
				// do.
				if (result instanceof ServerMessageException) {
					String message = result.getMessage().trim();
					if (message != null && message.contains("错误: 当前用户信息无效，请重新登录(005)")) {
						Log.i("wcstest", "sfffffffff");
						type = TYPE_NOTIFY_DATA;
						type2 = -1;
						reLogin();
					}
				} else {
					ExceptionWorkAndToast.ExceptionToast(mainWorkflow, result);
				}
			}
		};
	}

	/**
	 * Runs after a re-login and replays the request that failed, as recorded by the exception
	 * callbacks.
	 */
	public void reLoginedCallback() {
		if (type.equals(TYPE_NOTIFY_DATA)) {
			if (activeItem != null && listAdapter != null) {
				String itemid = activeItem.getItemid();
				String moduleid = activeItem.getModuleid();
				String scopeid = activeItem.getScopeid();
				EMobileTask.doAsync(mainWorkflow, null, null, asyncCallable(scopeid, itemid), asyncCallback(),
						asyncCallbackException());

			}
		} else if (type.equals(TYPE_FRESH_MORE)) {
			if (type2 == TYPE_ON_REFRESH) {
				list.onRefresh();
			} else if (type2 == TYPE_ON_MORE) {
				// Load-more is re-issued through the list, which in turn requests the next page.
				list.onMore();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to VoiceUtil, which was built with keytext and the voice button, before
		// the base class handles them.
		vu.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showResult(int requestCode, int resultCode, Intent data) {
		// Gives VoiceUtil the same results when they arrive through showResult.
		vu.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
