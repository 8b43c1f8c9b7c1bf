/*
 * Shows a paged, pull-to-refresh list of news for the module and scope given in the launching
 * intent, filtered by a keyword that can be typed or spoken. Pulling down or searching fetches
 * page 1 and replaces the list; reaching the end fetches the next page and appends it. Each fetch
 * runs a Callable that calls EMobileHttpClientData.getNews, stores the paging state in fields and
 * maps each NewsItem to a ListItem; a callback chosen by fetch type then updates the list and its
 * footer. A session-expired server message triggers a re-login, after which reLoginedCallback
 * repeats the interrupted fetch. Tapping a row opens its page in WebViewActivity, and that row's
 * new flag is cleared on return.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.bean.NewsItem;
import com.calvivik.view.bean.NewsPage;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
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
 * Description : 更多--新闻
 */
public class MainNews extends BaseLoginedActivity {

	/**
	 * Fetch types: refresh replaces the list with page 1, more appends the next page; the same
	 * values pick the callable, callback and retry branch.
	 */
	private final static int TYPE_ON_REFRESH = 1;
	private final static int TYPE_ON_MORE = 2;

	LinearLayout search;
	public NewsPage initList;

	public MainNews mainNews;
	private PullToRefreshListView list;
	private View leftBtn;
	private EditText keytext;
	private ImageButton searchbtn;
	private View searchcheck;
	private LinearLayout mLoadingLayout;
	String moduleid;
	/**
	 * Paging state written by the fetch callable from the server reply and read by the callbacks
	 * and the next load-more request; hasnext is 0 when no further page exists.
	 */
	private int currentpage;
	private int pagesize, hasnext;
	/**
	 * pagecount is only updated by load-more fetches, since only the load-more footer text shows
	 * it.
	 */
	private String pagecount, itemCount;
	private VoiceUtil vu;
	/**
	 * Row last opened from the list, remembered so onResume can clear its new flag.
	 */
	private ListItem activeItem;
	/**
	 * Fetch type that failed with an expired session, replayed by reLoginedCallback; it stays 0,
	 * matching neither type, until such a failure.
	 */
	private int type;
	

	/**
	 * 第一项的索引和可见项的数目
	 */
	private int firstVisibleItem, visibleItemCount;

	public boolean _onCreate(Bundle savedInstanceState) {
		
		AppClose.getInstance().Add(this);
		
		setContentView(R.layout.main_content);

		Log.i("wcstest", "MainNews _onCreate.................");

		mainNews = this;
		// The layout is set and mainNews assigned before the base setup runs; if that setup
		// returns false, nothing below is wired and the screen stays inert.
		if (!super._onCreate(savedInstanceState))
			return false;

		Intent intent = this.getIntent();
		searchbtn = (ImageButton) findViewById(R.id.searchbtn);
		keytext = (EditText) findViewById(R.id.search_input);
		keytext.setHint(mR.getString(R.string.input_title_key_word));
		moduleid = intent.getStringExtra("moduleid");
		final String scopeid = intent.getStringExtra("scopeid");
		String title = intent.getStringExtra("title");

		TextView textColumnName = (TextView) findViewById(R.id.text_detail_top_middle);
		textColumnName.setText(title);

		mLoadingLayout=(LinearLayout)findViewById(R.id.fullscreen_loading_style);
		
		/** 搜索框 **/
		search = (LinearLayout) findViewById(R.id.search);
		searchcheck = (View) findViewById(R.id.searchcheck);
		searchcheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索

				if (search.getVisibility() == View.GONE) {

					search.setVisibility(View.VISIBLE);
				} else {
					search.setVisibility(View.GONE);
				}
			}
		});

		ImageButton recordbtn = (ImageButton) findViewById(R.id.voicebtn);
		vu = new VoiceUtil(this, recordbtn, keytext,
				mR.getString(R.string.speak_title_key_word));

		/** 返回主页 **/
		leftBtn = (View) findViewById(R.id.letfbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOrShowSoftInput(false, keytext);
				MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			}
		});

		/** 新闻列表 **/
		list = (PullToRefreshListView) findViewById(R.id.wflist);
		// The list stays hidden behind the loading layout until the first fetch reports back in a
		// callback.
		list.setVisibility(View.GONE);
		list.setOnItemClickListener(new ContactItemClickListener());
		listAdapter = new ListAdapter(mainNews, listItems, list,
				R.drawable.nopic, 1, false);
		list.setAdapter(listAdapter);
		
		// Scroll preloading is wired only when the preload config value is "1"; otherwise onScroll
		// never updates the two visible-item fields.
		if ("1".equals(Constants.config.preload)) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					//停止滚动的时候才启动预加载
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem>0) {
						List<String> urls = new ArrayList<String>();
						// List positions run one ahead of listItems indices, so the loop starts at
						// firstVisibleItem-1; for firstVisibleItem 3 and visibleItemCount 5 it
						// collects the URLs of items 2 to 5, skipping any null.
						for (int i=firstVisibleItem-1; i<firstVisibleItem+visibleItemCount-2; i++) {
							String url = getUrl(i);
							if (url != null) {
								urls.add(url);
							}
						}
						preLoadUrl(urls, firstVisibleItem-1);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Only records the visible window; the preload itself waits until scrolling
					// stops.
					MainNews.this.firstVisibleItem = firstVisibleItem;
					MainNews.this.visibleItemCount = visibleItemCount;
				}

			});
		}
		
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh always asks for page "1" with an empty page size, leaving the size to
				// the server.
				EMobileTask.doAsync(MainNews.this.mainNews, null,
						null, asyncCallableOnFresh(scopeid, "1", "", TYPE_ON_REFRESH),
						asyncCallbackOnFresh(TYPE_ON_REFRESH),
						asyncCallbackExceptionOnFresh(TYPE_ON_REFRESH));

			}

			@Override
			public void onLoadPageItemList() {
				// Load-more asks for the page after the last one loaded, using the server's page
				// size; after page 2 it requests "3".
				EMobileTask.doAsync(MainNews.this.mainNews, null,
						null, asyncCallableOnFresh(scopeid, currentpage + 1 + "", pagesize + "", TYPE_ON_MORE),
						asyncCallbackOnFresh(TYPE_ON_MORE),
						asyncCallbackExceptionOnFresh(TYPE_ON_MORE));
			}

		});

		// Starts the initial load through the same path as a pull-down.
		list.onRefresh();

		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		return true;
	}

	/** 拉取新闻列表 **/
	private Callable<ArrayList<ListItem>> asyncCallableOnFresh(
			final String scopeid, final String currentpage, final String pagesize, final int type) {
		Callable<ArrayList<ListItem>> callable = new Callable<ArrayList<ListItem>>() {
			@Override
			public ArrayList<ListItem> call() throws Exception {

				// The keyword is read when the fetch runs, so a refresh started by doSearch
				// filters by whatever is in the search box at that moment.
				String keytext_str = keytext.getText().toString();
				// 返回新闻列表
				ArrayList<ListItem> res = new ArrayList<ListItem>();

				// 拉取服务器上新闻列表信息
				NewsPage docs = EMobileHttpClientData.getNews(moduleid,
						scopeid, currentpage, pagesize, keytext_str);
				// Integer.parseInt throws on non-numeric paging values, which ends the call before
				// any item is built.
				MainNews.this.currentpage = Integer
						.parseInt(docs.pageindex);
				MainNews.this.pagesize = Integer
						.parseInt(docs.pagesize);
				MainNews.this.hasnext = Integer
						.parseInt(docs.ishavenext);
				MainNews.this.itemCount = docs.count;
				if (type == TYPE_ON_REFRESH) {
					
				} else if (type == TYPE_ON_MORE) {
					MainNews.this.pagecount = docs.pagecount;
				}

				// 列表值
				for (NewsItem item : docs.news) {
					ListItem info = new ListItem();
					info.setIconStr(item.docimg);
					info.setName(item.docsubject);
					// With an owner, desc shows the owner label and desc1 the labelled creation
					// time; without one, desc is left unset and desc1 holds the bare creation
					// time.
					if (!"".equals(item.owner)) {

						info.setDesc(mR.getString(R.string.owner) + ":"
								+ item.owner);
						info.setDesc1(mR.getString(R.string.creation_time)
								+ ":" + item.createtime);
					} else {
						info.setDesc1(item.createtime);
					}
					info.setItemid(item.docid);
					info.setIsnew(item.isnew);
					info.setModuleid(moduleid);
					info.setScopeid(scopeid);

					res.add(info);
				}

				return res;
			}
		};
		return callable;
	}

	
	/**
	 * Returns a success callback for the given fetch type, or null for any other value.
	 */
	private com.calvivik.view.task.Callback<ArrayList<ListItem>> asyncCallbackOnFresh(final int type) {
		if (type == TYPE_ON_REFRESH) {
			com.calvivik.view.task.Callback<ArrayList<ListItem>> res = new com.calvivik.view.task.Callback<ArrayList<ListItem>>() {
				@Override
				public void onCallback(final ArrayList<ListItem> result) {
					mLoadingLayout.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);

					// Refresh replaces the whole list instead of appending.
					listItems.clear();
					listItems.addAll(result);

					// hasNext switches the list's load-more footer on or off from the server's
					// ishavenext flag.
					if (hasnext == 0 ? true : false) {
						list.hasNext(false);
					} else {

						list.hasNext(true);
					}
					MainActivity.pw = null;
					MainIndexActivity.indexGirdAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
					list.onRefreshComplete(
							getResources().getString(R.string.last_updated)
									+ ":" + new Date().toLocaleString(),
							"("
									+ getResources().getString(
											R.string.records_number) + ":"
									+ itemCount + ")");
					// Preloading restarts from the top because the list was replaced.
					preLoad(0);
				}
			};
			return res;
		} else if (type == TYPE_ON_MORE) {
			com.calvivik.view.task.Callback<ArrayList<ListItem>> res = new com.calvivik.view.task.Callback<ArrayList<ListItem>>() {
				@Override
				public void onCallback(final ArrayList<ListItem> result) {

					// Captures the index of the last existing row before appending, so preloading
					// starts at the old end; an empty list gives 0.
					int last = listItems.isEmpty() ? 0 : (listItems.size() - 1);
					
					// A load-more that returns page 1 is the first data shown, so it also hides
					// the loading layout and shows the list.
					if (currentpage == 1) {
						mLoadingLayout.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						MainActivity.pw = null;
						MainIndexActivity.indexGirdAdapter
								.notifyDataSetChanged();
					}

					if (hasnext == 0 ? true : false) {
						list.hasNext(false);
					} else {

						list.hasNext(true);
					}

					listItems.addAll(result);

					list.onMoreComplete(
							getResources().getString(R.string.number)
									+ currentpage
									+ getResources().getString(R.string.page)
									+ ","
									+ getResources().getString(R.string.total)
									+ pagecount
									+ getResources().getString(R.string.pages),
							"("
									+ getResources().getString(
											R.string.records_number) + ":"
									+ itemCount + ")");
					
					preLoad(last);
				}
			};
			return res;
		}
		return null;
	}

	/**
	 * One failure callback serves both fetch types; only a refresh must hide the loading layout
	 * and end the pull-down state.
	 */
	private com.calvivik.view.task.Callback<Exception> asyncCallbackExceptionOnFresh(final int type) {

		com.calvivik.view.task.Callback<Exception> res = new com.calvivik.view.task.Callback<Exception>() {
			@Override
			public void onCallback(final Exception exception) {
				if (hasnext == 0 ? true : false) {
					list.hasNext(false);
				} else {

					list.hasNext(true);
				}

				if (type == TYPE_ON_REFRESH) {
					mLoadingLayout.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					list.onRefreshComplete();
				}
				if (exception instanceof ServerMessageException) {
					String message = exception.getMessage();
					// Only this exact server message counts as an expired session; any other
					// server message or exception is shown as a toast.
					if (message != null
							&& message.trim()
									.contains("\u9519\u8bef: \u5f53\u524d\u7528\u6237\u4fe1\u606f\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55(005)")) {
						Log.i("wcstest", "sfffffffff");
						// Records which fetch to repeat once reLogin completes and
						// reLoginedCallback is invoked.
						MainNews.this.type = type;
						reLogin();
					} else {
						ExceptionWorkAndToast
								.ExceptionToast(mainNews, exception);
					}
				} else {
					ExceptionWorkAndToast.ExceptionToast(mainNews, exception);
				}
			}
		};
		return res;
	}

	/**
	 * Replays the fetch that failed through the list, so the normal refresh or load-more listener
	 * runs again.
	 */
	@Override
	public void reLoginedCallback() {
		if (type == TYPE_ON_REFRESH) {
			list.onRefresh();
		} else if (type == TYPE_ON_MORE) {
			list.onMore();
		}
	}

	/** 点击记录后，查阅详细内容 **/
	public class ContactItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				// Row data is read back from the ids, scope, module and title TextViews in the
				// clicked row's view.
				TextView txtid = (TextView) view
						.findViewById(R.id.page_list_item_id);
				String detailid = txtid.getText().toString();

				TextView txtscope = (TextView) view
						.findViewById(R.id.page_list_item_scope);
				String scopeid = txtscope.getText().toString();
				TextView txtmodule = (TextView) view
						.findViewById(R.id.page_list_item_module);
				String moduleid = txtmodule.getText().toString();

				TextView texttitle = (TextView) view
						.findViewById(R.id.page_list_item_title);
				String title = texttitle.getText().toString();
				// Same getpage URL form as getUrl, built from the row's views instead of
				// listItems.
				String page = Constants.serverAdd + "?sessionkey="
						+ Constants.sessionKey + "&method=getpage&detailid="
						+ detailid + "&module=" + moduleid + "&scope="
						+ scopeid;

				Intent intent = new Intent();
				intent.putExtra("url", page);
				intent.putExtra("title", title);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", scopeid);
				// FLAG_ACTIVITY_CLEAR_TOP means an existing WebViewActivity above this one in the
				// task is brought forward and the activities above it are cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mainNews, WebViewActivity.class);

				// Subtracting one maps the list position to its listItems index; any failure here
				// or above is caught and printed, so the tap does nothing.
				activeItem = listItems.get(position-1);
				mainNews.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
	

	/**
	 * Back with no key repeat switches to the index tab instead of closing this screen; held-down
	 * repeats fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		// On return from a detail page, marks the opened row as read and redraws the list.
		if (activeItem != null && listAdapter != null) {
			activeItem.setIsnew("0");
			listAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected String getUrl(int position) {
		String url = null;
		// Returns null unless the session key and the item's id, scope and module are all
		// non-empty.
		if (!"".equals(Constants.sessionKey) && !"".equals(listItems.get(position).getItemid())
				&& !"".equals(listItems.get(position).getScopeid()) && !"".equals(listItems.get(position).getModuleid())) {
			url = Constants.serverAdd + "?sessionkey="
					+ Constants.sessionKey + "&method=getpage&detailid="
					+ listItems.get(position).getItemid() + "&module="
					+ listItems.get(position).getModuleid() + "&scope="
					+ listItems.get(position).getScopeid();
		}
		return url;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Voice recognition results go to VoiceUtil, which fills the keyword box, before the base
		// handling.
		vu.onActivityResult(requestCode, resultCode, data);// 录音
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the loading layout, runs a refresh that picks up the current keyword, then hides the
	 * soft keyboard.
	 */
	@Override
	public void doSearch() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		list.onRefresh();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keytext.getWindowToken(),0);
	}

	@Override
	public void showResult(int requestCode,int resultCode,Intent data) {
		vu.onActivityResult(requestCode, resultCode, data);
	}
	
}
