/*
 * Shows a paged list of workflow items for the current module and scope, with pull-to-refresh,
 * load-more and a keyword search. On attach, a handler message binds an adapter over items
 * restored from a file cache and starts a refresh task. That task fetches page 1 through the HTTP
 * client, turns each WorkflowItem into a ListItem, replaces listItems, rebuilds the adapter and
 * rewrites the cache. Load-more asks for the page after currentpage while hasnext is non-zero. A
 * broadcast receiver on the application context marks items as read or removes them when a detail
 * screen reports a change, and onDestroy unregisters it.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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

import com.calvivik.view.PushSetActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.bean.WorkflowsPage;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.FragmentListListener;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ListFragment extends BaseFragment implements RefreshableListView.OnRefreshListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {

	/**
	 * Built once in the static initializer and passed with every click to EventTrack.
	 */
	private static JoinPoint.StaticPart clickStaticPart;
	private static JoinPoint.StaticPart itemClickStaticPart;
	/**
	 * The adapter, the item click listener and the receiver all use this one list, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	protected List<ListItem> listItems = new ArrayList<ListItem>();
	private PullRefreshAndBottomLoadListView list_view;
	public ListAdapter listAdapter;
	private final static int TYPE_ON_REFRESH = 1;
	private final static int TYPE_ON_MORE = 2;
	/**
	 * Each server response overwrites currentpage, pagesize and hasnext; hasnext 0 means no
	 * further page, and any load error also forces it to 0.
	 */
	private int currentpage = 1;
	private int pagesize;
	private int hasnext;
	private EditText keytext;
	private View menu;
	private View menu_layout;
	private View searchbtn;
	private PopupWindow menPop;

	public static final BaseFragment newInstance() {
		ListFragment fragment = new ListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.work_center_list_content, null);
		initView(view);
		keytext = (EditText) view.findViewById(R.id.condition_text);
		keytext.setHint(getString(R.string.input_title_key_word));
		// Enter starts the same refresh as the search button; returning false lets the EditText
		// still handle the key.
		keytext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					list_view.onRefreshStart();
					list_view.onRefresh();
				}
				return false;
			}
		});
		searchbtn = view.findViewById(R.id.search_image);
		searchbtn.setOnClickListener(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.calvivik.view.updatalistformWebView");
		// Registered on the application context, so onDestroy must unregister it through that same
		// context.
		activity.getApplicationContext().registerReceiver(receiver, mFilter);
		return view;
	}

	private void initView(View view) {
		try {
			// The menu row is only shown and wired for flow modules; otherwise menu stays null and
			// showMenuPop has no click that reaches it.
			if (ActivityUtil.isFlow(moduleid)) {
				menu_layout = view.findViewById(R.id.menu_layout);
				menu_layout.setVisibility(View.VISIBLE);
				menu_layout.setOnClickListener(this);
				menu = view.findViewById(R.id.menu);
			}
			TextView texttitle = (TextView) view.findViewById(com.lorsalin.error.R.id.title);
			texttitle.setText(title);
			View backbtn = view.findViewById(R.id.top_back);
			backbtn.setOnClickListener(this);
			// 刷新和加载更多的监听
			list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.list_view);
			list_view.setonRefreshListener(this);
			list_view.setLoadMoreDataListener(this);
			list_view.setLoadMoreDataListenerException(this);
			// The listener gets the shared listItems reference, so later in-place updates are
			// visible to it.
			list_view.setOnItemClickListener(new FragmentListListener(activity, moduleid, scopeid, listItems));
			// try to get old data
			objectFileName = (Constants.serverAdd + moduleid + scopeid).replace("/", "").replace(":", "")
					.replace(".", "");
			ArrayList<ListItem> chaceList = (ArrayList<ListItem>) ObjectToFile.readObject(objectFileName);
			// Cached items are shown before the network answers; a failed or empty read leaves the
			// list empty.
			if (chaceList != null && !chaceList.isEmpty()) {
				listItems.addAll(chaceList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Posting the message defers the first load until after this call returns; the handler
		// checks the activity state first.
		handler.sendEmptyMessage(LOAD_DATA_LISTVIEW);
	}

	/**
	 * While the first load is still pending, it is cancelled and onDestroy runs, which unregisters
	 * the receiver; otherwise only onPause runs.
	 */
	public void firstNotLoadedDestroy() {
		if (firstLoadAysTask != null) {
			firstLoadAysTask.cancel(true);
			firstLoadAysTask = null;
			onDestroy();
		} else {
			onPause();
		}
	}

	/**
	 * Returns the task so the caller can keep it for cancellation.
	 */
	private AsyncTask loadData(int type, String pageindex, String issearch) {
		return EMobileTask.doAsyncReturnAsyTask(activity, null, null,
				asyncCallableOnFresh(scopeid, pageindex, "", type), asyncCallbackOnFresh(type),
				asyncCallbackExceptionOnFresh(type));
	}

	private Callable<ArrayList<ListItem>> asyncCallableOnFresh(final String scopeid, final String pageindex,
			final String issearch, final int type) {
		return new Callable<ArrayList<ListItem>>() {
			@Override
			public ArrayList<ListItem> call() throws Exception {
				return loadDataFromeServer(scopeid, pageindex, issearch, type);
			}
		};
	}

	private Callback<ArrayList<ListItem>> asyncCallbackOnFresh(int type) {
		// hasnext has already been set by loadDataFromeServer before this callback runs. Only a
		// non-null result replaces the items, rebuilds the adapter, ends the refresh and writes
		// the cache.
		if (type == TYPE_ON_REFRESH) {
			return new Callback<ArrayList<ListItem>>() {

				@Override
				public void onCallback(ArrayList<ListItem> result) {
					firstLoadAysTask = null;
					if (hasnext == 0) {
						list_view.setHasNext(false);
					} else {
						list_view.setHasNext(true);
					}
					if (result != null) {
						listItems.clear();
						listItems.addAll(result);
						// The incoming list is emptied after its items are copied into listItems.
						result.clear();
						listAdapter = new ListAdapter(activity, listItems, list_view, R.drawable.nopic, 0, false);
						list_view.setAdapter(listAdapter);
						list_view.onRefreshComplete();
						if (list_view.getVisibility() != View.VISIBLE) {
							list_view.setVisibility(View.VISIBLE);
						}
						ObjectToFile.writeObject(listItems, objectFileName);
					}
				}
			};
		} else if (type == TYPE_ON_MORE) {
			return new Callback<ArrayList<ListItem>>() {

				@Override
				public void onCallback(ArrayList<ListItem> result) {
				}
			};
		}

		// Any other type gets no callback.
		return null;
	}

	private Callback<Exception> asyncCallbackExceptionOnFresh(int type) {
		return new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				doException(result);
			}
		};
	}

	/**
	 * Error path for refresh: disables load-more, ends the refresh indicator and shows a toast.
	 */
	private void doException(Exception result) {
		hasnext = 0;
		list_view.setHasNext(false);
		list_view.onRefreshComplete();
		ExceptionWorkAndToast.ExceptionToast(activity, result);
	}

	/**
	 * id is the scope id, and the currentpage parameter shadows the field. Page fields go through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException, which is rethrown to
	 * the caller.
	 */
	private ArrayList<ListItem> loadDataFromeServer(String id, String currentpage, String issearch, int type)
			throws Exception {
		try {
			String key = keytext.getText().toString();
			ArrayList<ListItem> data = new ArrayList<ListItem>();
			WorkflowsPage workflows = EMobileHttpClientData.getModuleWorkflows("getwfpages", moduleid, id, currentpage,
					issearch, key, "");
			this.currentpage = Integer.parseInt(workflows.pageindex);
			this.pagesize = Integer.parseInt(workflows.pagesize);
			this.hasnext = Integer.parseInt(workflows.ishavenext);
			for (WorkflowItem workflowItem : workflows.WorkflowItems) {
				ListItem item = new ListItem();
				item.setIconStr(workflowItem.creatorpic);
				item.setName(workflowItem.wftitle);
				// Desc is set only when wftype is non-empty, e.g. "[Leave] <current
				// state>：approved".
				if (!workflowItem.wftype.equals("")) {
					item.setDesc("[" + workflowItem.wftype + "] " + getString(R.string.current_state) + "："
							+ workflowItem.status);
				}
				// With a creation time, Desc1 lists creator, received time and creation time;
				// without one it holds only the creator name.
				if (!workflowItem.createtime.equals("")) {
					item.setDesc1(getString(R.string.creator) + "：" + workflowItem.creator + " "
							+ getString(R.string.receipt_time) + ":" + workflowItem.recivetime + " "
							+ getString(R.string.creation_time) + ":" + workflowItem.createtime);
				} else {
					item.setDesc1(workflowItem.creator);
				}
				item.setItemid(workflowItem.wfid);
				item.setIsnew(workflowItem.isnew);
				item.setModuleid(moduleid);
				item.setScopeid(id);
				item.setUrl(workflowItem.url);
				data.add(item);
			}
			ArrayList<ListItem> data_temp = new ArrayList<ListItem>();
			if (type != TYPE_ON_REFRESH) {
				if (type == TYPE_ON_MORE) {
					if (listItems != null && !listItems.isEmpty()) {
						data_temp.addAll(listItems);
					}
				}
			}
			if (!data.isEmpty()) {
				data_temp.addAll(data);
			}
			// Returns only this page's items.
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh always requests page 1.
		loadData(TYPE_ON_REFRESH, "1", "");
	}

	/**
	 * 加载更多
	 */
	@Override
	public ArrayList loadMoreDatas() throws Exception {
		try {
			// With hasnext 0, load-more is switched off and null is returned without a request;
			// otherwise the next page is asked for, e.g. after page 2 it requests "3".
			if (hasnext == 0) {
				list_view.setHasNext(false);
				return null;
			}
			list_view.setHasNext(true);
			return loadDataFromeServer(scopeid, String.valueOf(currentpage + 1), String.valueOf(pagesize),
					TYPE_ON_MORE);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/* 提醒功能菜单弹出popwindow */
	private void showMenuPop() {
		// The popup is built once and reused; its single entry opens PushSetActivity.
		if (menPop == null) {
			View view = View.inflate(activity, R.layout.menu_layout, null);
			ListView listview = (ListView) view.findViewById(R.id.listview);
			final List<WorkCenterMenuBean> lists = new ArrayList<WorkCenterMenuBean>(1);
			WorkCenterMenuBean bean = new WorkCenterMenuBean();
			bean.setId(101);
			bean.setTitle(getString(R.string.flow_message_reminder));
			bean.setIcon(R.drawable.work_center_weixin_notify);
			lists.add(bean);
			MenuWorkAdapter adapter = new MenuWorkAdapter(activity, lists);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The join point is built first so the finally block can report the click even
					// if starting the activity throws.
					JoinPoint point = Factory.makeJP(itemClickStaticPart, this, this, new Object[] { parent, view,
							Conversions.intObject(position), Conversions.longObject(id) });
					try {
						// The bounds check keeps a stray position from opening the screen; the
						// popup is dismissed either way.
						if (lists != null && position < lists.size()) {
							Intent intent = new Intent(activity, PushSetActivity.class);
							activity.startActivity(intent);
						}
						if (menPop != null) {
							menPop.dismiss();
						}

					} finally {
						EventTrack.aspectOf().onItemClickAspectj(point);
					}
				}

			});
			// Popup height is entries times item height plus the arrow, e.g. 1 × 48px + 10px =
			// 58px.
			int listHeight = lists.size();
			int lisItemHeight = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
			int arrHeight = getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
			int itemHeight = listHeight * lisItemHeight + arrHeight;
			menPop = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_width),
					itemHeight, true);
			menPop.setOutsideTouchable(false);
			menPop.setBackgroundDrawable(new BitmapDrawable());
		}
		int offsetheight = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
		// The negative y offset pulls the popup up over the menu icon by create_offset_heith.
		menPop.showAsDropDown(menu, 0, -offsetheight);
	}

	/**
	 * Message code handled by the handler below; it differs from the two load type values.
	 */
	private static final int LOAD_DATA_LISTVIEW = 3;

	@Override
	public void onClick(View view) {
		try {
			int i = view.getId();
			if (i == R.id.search_image) {
				doSearch();
			} else if (i == R.id.menu_layout) {
				showMenuPop();
			} else if (i == R.id.top_back) {
				if (activity != null)
					activity.finish();
			}
		} finally {
			// Reported in finally so the click is tracked even when a branch throws.
			EventTrack.aspectOf().onClickAspectj(Factory.makeJP(clickStaticPart, this, this, view));
		}
	}

	/**
	 * Hides the keyboard, then starts a refresh, which reads the current text of keytext when it
	 * calls the server.
	 */
	public void doSearch() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
		list_view.onRefreshStart();
		list_view.onRefresh();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent mintent) {
			// Updates are ignored until the first adapter exists.
			if (listItems == null || listAdapter == null) {
				return;
			}
			if (mintent == null) {
				return;
			}
			String action = mintent.getAction();
			if ("com.calvivik.view.updatalistformWebView".equals(action)) {
				String mmoduleid = mintent.getStringExtra("moduleid");
				String mscopeid = mintent.getStringExtra("scopeid");
				String mitemid = mintent.getStringExtra("detailid");
				String isfresh = mintent.getStringExtra("operation");
				// All three extras are required; a missing one ends handling.
				if (ActivityUtil.isNull(mmoduleid) || ActivityUtil.isNull(mscopeid) || ActivityUtil.isNull(mitemid)) {
					return;
				}
				// Only the first item with the matching id is handled. "fresh" clears the new flag
				// only when it was "1", and "delete" removes the item. The break right after
				// removal means the shifted indexes are never read.
				for (int i = 0; i < listItems.size(); i++) {
					ListItem listItem = listItems.get(i);
					if (mitemid.equals(listItem.getItemid())) {
						if ("1".equals(listItem.getIsnew()) && "fresh".equals(isfresh)) {
							listItem.setIsnew("0");
						} else if ("delete".equals(isfresh)) {
							listItems.remove(listItem);
						}
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// e.g. when onDestroy runs a second time after firstNotLoadedDestroy; the catch
			// absorbs it.
			activity.getApplicationContext().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	static {
		initStaticParts();
	}

	private static void initStaticParts() {
		// Describes the onClick and menu onItemClick signatures for EventTrack.
		Factory factory = new Factory("ListFragment.java", ListFragment.class); //$NON-NLS-1$
		clickStaticPart = factory
				.makeSJP(
						"method-execution", //$NON-NLS-1$
						factory.makeMethodSig(
								"1", "onClick", "com.valberen.view.fragment.ListFragment", "android.view.View", "v", "", "void"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						386);
		// join point for the menu list's item click listener
		itemClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick", "com.valberen.view.fragment.ListFragment$8",
						"android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "",
						"void"),
				366);
	}

	private String objectFileName;

	@Override
	public void moreDataException(Exception e) {
		// A load-more failure only shows a toast; paging state is left as it was.
		ExceptionWorkAndToast.ExceptionToast(activity, e);
	}

	/**
	 * Holds the first refresh task until its success callback clears it; firstNotLoadedDestroy
	 * reads non-null as "first load still pending".
	 */
	private AsyncTask firstLoadAysTask;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Skips the message once the activity is gone; isDestroyed is only available from API
			// 17.
			if (activity == null || activity.isFinishing()
					|| (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
				return;
			}
			if (msg.what == LOAD_DATA_LISTVIEW) {
				// Binds an adapter to the cached items first, so they show while the refresh runs.
				listAdapter = new ListAdapter(activity, listItems, list_view, R.drawable.nopic, 0, false);
				list_view.setAdapter(listAdapter);
				list_view.setHasNext(false);
				list_view.onRefreshStart();
				firstLoadAysTask = loadData(TYPE_ON_REFRESH, "1", "15");
			}
		}
	};
	
}
