/*
 * Shows the user's favorite documents in a swipeable list with a search box, pull-to-refresh and
 * paging from the server. A refresh runs loadData on an AsyncTask, which restarts paging and
 * replaces the list; load-more calls loadDataWithoutThread directly for the next page. Both share
 * pageIndex, hasNext and keyWord: each request advances pageIndex, and the server's reply sets
 * hasNext and may override pageIndex. The first page is cached to a file keyed by module and
 * scope, and that cache fills an empty list when the fragment becomes visible. Tapping a row opens
 * the document's detail screen.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.valberen.view.fragment.DocumentFragment.OnCapitalListener;
import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.DocFavoriteAdapter;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.base.DocBaseFragment.OnClickSearchListener;
import com.calvivik.view.bean.DocFavoriteBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView.OnLoadMoreDataListener;
import com.calvivik.view.widget.RefreshableListView.OnRefreshListener;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.SwipeListViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocFavoriteFragment extends DocBaseFragment implements OnCapitalListener, SwipeListViewListener, OnLoadMoreDataListener {

	private DisplayMetrics dm;
	private SwipeListView swipeListView;
	/**
	 * Set from the last server reply's "ishavenext" flag; loadMoreDatas stops paging when it is
	 * false.
	 */
	private boolean hasNext;
	private AsyncTask<Void, Void, ArrayList<DocFavoriteBean>> task;
	private View rootView;
	/**
	 * Backing list shared with the adapter; it is changed in place, so each change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<DocFavoriteBean> data = new ArrayList<DocFavoriteBean>(1);
	private DocFavoriteAdapter adapter;
	private EditText filterEditText;
	/**
	 * Number of the last page requested; 0 means the next request fetches page 1.
	 */
	private int pageIndex = 0;
	private String keyWord = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		dm = ActivityUtil.getDisplayMetrics(getActivity());
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.doc_favorite_layout, container, false);
		}
		swipeListView = (SwipeListView) findViewById(R.id.lsit_view);
		addHeaderView();
		swipeListView.setSwipeListViewListener(this);
		swipeListView.setLoadMoreDataListener(this);
		// Paging stays off until a reply reports another page.
		swipeListView.setHasNext(false);
		swipeListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(true, getKeyWord());
			}
		});
		adapter = new DocFavoriteAdapter(getActivity(), data);
		swipeListView.setAdapter(adapter);
		initSwipeListView(swipeListView);
		// Widens the root to the screen width plus list_tail_width, so it reaches past the
		// screen's right edge by that dimension.
		rootView.getLayoutParams().width = (dm.widthPixels + getResources().getDimensionPixelSize(R.dimen.list_tail_width));
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void addHeaderView() {
		filterEditText = (EditText) rootView.findViewById(R.id.condition_text);
		filterEditText.setOnEditorActionListener(myOnEditorActionListener);
	}

	private OnEditorActionListener myOnEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Every editor action is consumed by returning true, but only the search action hides
			// the keyboard and searches.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideSoftInput();
				v.requestFocus();
				search();
			}
			return true;
		}
	};

	/**
	 * Reads the search box text, trimmed; when it differs from the stored keyword, paging restarts
	 * at 0 so a new term begins at page 1. Load-more reads the field directly, so it keeps paging
	 * the last searched term.
	 */
	public String getKeyWord() {
		if (filterEditText != null) {
			if (!keyWord.equals(filterEditText.getText().toString().trim())) {
				pageIndex = 0;
				keyWord = filterEditText.getText().toString().trim();
			}
		}
		return keyWord;
	}
	
	 public void search(){
		  // A search while a load is running is refused with a toast instead of starting a second
		  // request.
		  if(swipeListView.isLoading)
		  {
			   ActivityUtil.DisplayToast(activity,
			   getString(R.string.loading_data_please_try_to_load)); return;
		  } 
		  pageIndex = 0; 
		  // Asks the list to start a refresh; the refresh listener set in onCreateView then calls
		  // loadData as a first load with the current keyword.
		  swipeListView.onRefreshStart(); 
		  swipeListView.onRefresh(); 
	  }

	private void loadData(final boolean isFirstLoad, final String keyWord) {
		// Only one task runs at a time: the previous one is cancelled, so its onPostExecute does
		// not run and a stale page is not appended.
		if (task != null) {
			task.cancel(true);
		}
		task = null;
		task = new AsyncTask<Void, Void, ArrayList<DocFavoriteBean>>() {
			protected ArrayList<DocFavoriteBean> doInBackground(Void... params) {
				// A first load resets paging so the request asks for page 1.
				if (isFirstLoad) {
					pageIndex = 0;
				}
				return loadDataWithoutThread(keyWord);
			}

			protected void onPostExecute(ArrayList<DocFavoriteBean> result) {
				// A null result, from a failed request or a reply without "list", keeps the rows
				// already shown; the refresh and pull states are still ended below.
				if (result != null) {
					// On a first load the page is cached under getUUID and replaces the list;
					// later pages are appended.
					if (isFirstLoad) {
						ObjectToFile.writeObject(result, getUUID());
						data.clear();
					}
					data.addAll(result);
					adapter.notifyDataSetChanged();
					if (!hasNext) {
						swipeListView.setHasNext(false);
					} else {
						swipeListView.setHasNext(true);
					}
				}
				swipeListView.onRefreshComplete();
				swipeListView.upEvent();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Runs off the UI thread, from loadData's background step or from loadMoreDatas. Returns the
	 * parsed page, or null when the request fails or the reply has no "list" array; an empty array
	 * gives an empty list.
	 */
	private ArrayList<DocFavoriteBean> loadDataWithoutThread(final String key) {
		String url = "";
		// The page number is advanced before the request: with pageIndex 0 the URL asks for
		// pageindex=1, and a failure below puts it back to 0 so the same page is requested again.
		pageIndex ++;
		// The docsubject filter is sent only for a non-null key, URL-encoded so spaces and
		// non-ASCII text survive the query string.
		if (key == null) {
			url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid
					+ "&func=favorite&pageindex=" + pageIndex;
		} else {
			url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid
					+ "&func=favorite&docsubject=" + encodeParam(key) + "&pageindex=" + pageIndex;
		}
		JSONObject json = null;
        try {
            json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(url);
        } catch (final Exception e) {
			// The toast must be posted to the UI thread; if the fragment has no activity the
			// message is skipped.
			final Activity act = getActivity();
			if (act != null) act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ActivityUtil.DisplayToast(activity, activity.getString(R.string.failed_to_get_data_form_server));
				}
			});
			e.printStackTrace();
			pageIndex--;
		}
		if (json != null) {
			hasNext = "1".equals(JSonUtil.getString(json, "ishavenext"));
			// The server's page number wins when it parses as an int; otherwise the locally
			// advanced value is kept, e.g. "3" sets 3 and "" leaves it unchanged.
			pageIndex = NumberUtils.toInt(JSonUtil.getString(json, "pageindex"),pageIndex);
			JSONArray jsonArray = JSonUtil.getJSONArray(json, "list");
			if (jsonArray != null) {
				ArrayList<DocFavoriteBean> arrayList = new ArrayList<DocFavoriteBean>();
				// A malformed entry is logged and skipped, so the returned list may be shorter
				// than the array.
				for (int j = 0; j < jsonArray.length(); j++) {
					try {
						JSONObject jsonMob = jsonArray.getJSONObject(j);
						DocFavoriteBean favoriteBean = new DocFavoriteBean();

						favoriteBean.setDocid(JSonUtil.getString(jsonMob, "docid"));
						favoriteBean.setDoccreatedate(CalUtil.transTimeStr(JSonUtil.getString(jsonMob, "doccreatedate")));
						favoriteBean.setOwner(JSonUtil.getString(jsonMob, "owner"));
						favoriteBean.setDoctype(JSonUtil.getString(jsonMob, "doctype"));
						favoriteBean.setOwnerid(JSonUtil.getString(jsonMob, "ownerid"));
						favoriteBean.setIsnew(JSonUtil.getString(jsonMob, "isnew"));
						favoriteBean.setOwnermobile(JSonUtil.getString(jsonMob, "ownermobile"));
						favoriteBean.setDocsubject(JSonUtil.getString(jsonMob, "docsubject"));
						arrayList.add(favoriteBean);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return arrayList;
			}
		}
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Acts on isVisible() rather than on the passed flag. When visible, an empty list starts a
		// refresh and is filled from the cache meanwhile, since loadData runs in the background;
		// when not visible, any pending load is cancelled.
		if (isVisible()) {
			if (data.size() == 0) {
				swipeListView.onRefreshStart();
				swipeListView.onRefresh();
			}
			initData();
		} else {
			if (task != null) {
				task.cancel(true);
			}
			task = null;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initData() {
		// The cache is read only into an empty list, so it never overwrites rows already loaded.
		if (data != null && data.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<DocFavoriteBean> tempData = (List<DocFavoriteBean>) com.calvivik.view.common.ObjectToFile.readObject(getUUID());
			if (tempData != null) {
				data.clear();
				data.addAll(tempData);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private String getUUID() {
		// Cache key; e.g. module 5 and scope 2 give "5,2,doc_favorite".
		return moduleid + "," + scopeid + ",doc_favorite";
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the charset is not supported the raw value is sent unencoded.
			return value;
		}
	}

	@Override
	public void onPause() {
		// A cancelled AsyncTask skips onPostExecute, so the refresh and pull states it would have
		// ended are ended here instead.
		if (task != null) {
			task.cancel(true);
			swipeListView.onRefreshComplete();
			swipeListView.upEvent();
		}
		task = null;
		super.onPause();
	}

	// ******************************************************************************************************************
	// Swipe listener
	// ******************************************************************************************************************

	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onClickFrontView(int position) {
		// Opens the tapped document with request code 1000.
		Intent intent = new Intent(getActivity(), DocDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("documentid", data.get(position - 1).getDocid());// 由于有header，所以position多一
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	private void initSwipeListView(SwipeListView swipeListView) {
		SettingsManager settings = SettingsManager.getInstance();
		swipeListView.setSwipeMode(settings.getSwipeMode());
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		// The left offset is the screen width minus 100dp converted to pixels; the other swipe
		// settings come from the shared SettingsManager.
		swipeListView.setOffsetLeft(dm.widthPixels - ActivityUtil.convertDpToPixel(getActivity(), 100f));
		swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(getActivity(), settings.getSwipeOffsetRight()));
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
		swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		// Called by the list when more rows are wanted. It returns null and turns paging off when
		// the last reply had no next page; otherwise it fetches the next page for the stored
		// keyword on the calling thread.
		if(!hasNext){
			swipeListView.setHasNext(false);
			return null;
		} else  {
			swipeListView.setHasNext(true);
			return loadDataWithoutThread(keyWord);
		}
		
	}

	@Override
	public void setSearchLisObject(OnClickSearchListener onClickSearchListener) {
		// Only the first listener is kept; later calls are ignored while one is set.
		if (this.onClickSearchListener == null) {
			this.onClickSearchListener = onClickSearchListener;
		}
	}
}
