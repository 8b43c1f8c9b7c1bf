/*
 * Shows a paged news list whose first header is an endless image carousel, and keeps both filled
 * from a remote JSON service. On first creation it restores the list and carousel cached on disk
 * by ObjectToFile under a module/scope/column key, then starts a refresh. loadData runs
 * loadDataWithoutThread in an AsyncTask, and the list widget's load-more path calls
 * loadDataWithoutThread directly. That method builds the request, parses items into NewBean
 * objects and, for page 1, sends PagerBean carousel items through the handler to initHeader. The
 * fields pageIndex, hasNext, data and pagerDatas are shared by every load path, and tapping a list
 * item or carousel image opens the document in a web view or a detail screen.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.NewItemAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.NewBean;
import com.calvivik.view.bean.PagerBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.SwipeListViewForNews;
import com.calvivik.view.widget.SwipeListViewListener;
import com.calvivik.view.widget.ViewPagerForListView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemFragment extends BaseFragment implements SwipeListViewListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener{

	/**
	 * Passed to startActivityForResult when a document opens in DocDetailActivity, and matched in
	 * onActivityResult to know which result may remove an item.
	 */
	private final int DOC_DETAIL_REQUEST_CODE	= 100;
	
	private SwipeListViewForNews swipeListView;
	private NewItemAdapter adapter;
	/**
	 * The adapter is built over this same list, so clearing or adding to it and then calling
	 * notifyDataSetChanged is how the visible rows change.
	 */
	private List<NewBean> data = new ArrayList<NewBean>(1);
	private View loading;
	/**
	 * Carousel items. initHeader adds an empty PagerBean when this list is empty, so the modulo in
	 * ImageAdpter and onPageSelected always has a size of at least 1.
	 */
	private List<PagerBean> pagerDatas = new ArrayList<PagerBean>(1);
	/**
	 * Starts false and is flipped in onActivityCreated, so the cache restore and first refresh run
	 * once per fragment instance.
	 */
	private boolean isFirst;
	/**
	 * Last page requested. It is incremented before each request, reset to 0 for a fresh load,
	 * rolled back on a failed request and finally overwritten by the server's "pageindex".
	 */
	private int pageIndex = 0;
	/**
	 * True only when the last response had "ishavenext" equal to "1". It decides whether the
	 * widget shows a load-more footer and whether loadMoreDatas requests anything.
	 */
	private boolean hasNext;
	private String columnid;
	/**
	 * Set only by searchByKeyWordk and read by loadMoreDatas, so later pages keep the same search
	 * filter.
	 */
	private String keyWord;
	private LinearLayout index_layout;
	private TextView pager_text;
	private ViewPagerForListView viewPager;
	private ImageLoader loader;
	private View headerView;
	private View rootView;
	private final int PAGER_DATA_LOADERROR = 99;
	private final int PAGER_DATA_HASLOADED = 100;
	
	/**
	 * Holds at most one running load. loadData cancels the previous one before starting another,
	 * and onPause or a hidden tab cancel it and set it to null.
	 */
	private AsyncTask<Void, Void, ArrayList<NewBean>> task;
	
	/**
	 * A Handler made with no Looper argument binds to the thread that creates the fragment. This
	 * lets the background parsing in loadDataWithoutThread pass carousel data back to that thread.
	 * A null obj keeps the current pagerDatas but still rebuilds the header.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			if(msg.what == PAGER_DATA_HASLOADED){
				if(msg.obj != null){
					pagerDatas.clear();
					pagerDatas.addAll((List<PagerBean>) msg.obj);
				}
				initHeader();
			}else if(msg.what == PAGER_DATA_LOADERROR){
				loading.setAnimation(null);
				loading.setVisibility(View.GONE);
				findViewById(R.id.view_pager_layout).setVisibility(View.GONE);
			}
		};
	};
	
	private Callbacks dataChangeListener;
	public NewsItemFragment(){}
	
	@SuppressLint("ValidFragment")
	public NewsItemFragment(String moduleid, String scopeid, String columnid, Callbacks callbacks){
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.columnid = columnid;
		this.dataChangeListener = callbacks;
	}
	
	public static final BaseFragment newInstance(){
		return new NewsItemFragment();
	}
	
	/**
	 * Rebuilds the dot indicators, one per carousel item with the first one enlarged, then sets a
	 * fresh adapter and a page listener on the pager.
	 */
	private void initHeader(){
		loading.setAnimation(null);
		loading.setVisibility(android.view.View.GONE);
		if(pagerDatas.isEmpty()){
			pagerDatas.add(new PagerBean());
		}
		index_layout.removeAllViews();
		for (int index = 0; index < pagerDatas.size(); index++) {
			// Stops building dots once the fragment is detached, because inflating and reading
			// resources need the activity.
			if(getActivity() == null){
				return;
			}
			ImageView imageView = (ImageView) View.inflate(getActivity(), R.layout.pageindex_image, null);
			if (index == 0) {
				imageView.setImageResource(R.drawable.pager_lager_index);
			} else {
				imageView.setImageResource(R.drawable.pager_small_index);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = getResources()
					.getDimensionPixelSize(R.dimen.pager_margin);
			index_layout.addView(imageView, params);
		}
		pager_text.setText(pagerDatas.get(0).getText());
		viewPager.setAdapter(new ImageAdpter());
		// start far from zero so the endless pager can be swiped both ways
		viewPager.setCurrentItem((pagerDatas.size()) * 100);
		// The start position size*100 is a multiple of the size, so the first item and the first
		// dot line up. For example, with 3 items the pager starts at 300, and 300 % 3 = 0.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (pagerDatas.isEmpty()) {
					return;
				}
				// Maps the virtual page to a real item. For example, position 301 with 3 items
				// gives index 1, so the second text and the second dot are shown.
				int indexNumber = position % pagerDatas.size();
				pager_text.setText(pagerDatas.get(indexNumber).getText());
				for (int index = 0; index < index_layout.getChildCount(); index++) {
					ImageView imageView = (ImageView) index_layout
							.getChildAt(index);
					if (index == indexNumber) {
						imageView.setImageResource(R.drawable.pager_lager_index);
					} else {
						imageView.setImageResource(R.drawable.pager_small_index);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated root and the header are kept across view recreation, so the carousel header
		// is added to the list only once.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.news_item_layout, container, false);
		}
		loader = ImageLoader.getInstance(getActivity());
		swipeListView = (SwipeListViewForNews) findViewById(R.id.lsit_view);
		swipeListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(dataChangeListener != null){
					loadData(true, dataChangeListener.getKeyWord());
				}
			}
		});
		swipeListView.setSwipeListViewListener(this);
		swipeListView.setLoadMoreDataListener(this);
		// No load-more footer appears until a load reports a next page.
		swipeListView.setHasNext(false);
		adapter = new NewItemAdapter(getActivity(), data);
		swipeListView.setAdapter(adapter);
		initSwipeListView(swipeListView);
		if(headerView == null){
			addHeader();
		}
		findViewById(R.id.to_top_btn).setOnClickListener(this);
		// A reused rootView may still be attached to the previous container. It must be removed
		// first, because a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){parent.removeView(rootView);}
		return rootView;
	}
	
	private void addHeader(){
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.news_viewpage_layout, null);
		loading = headerView.findViewById(R.id.loading);
		loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation));
		pager_text = (TextView) headerView.findViewById(R.id.pager_text);
		viewPager = (ViewPagerForListView) headerView.findViewById(R.id.viewPager);
		index_layout = (LinearLayout) headerView.findViewById(R.id.index_layout);
		swipeListView.addHeaderView(headerView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isFirst) {
			isFirst = !isFirst;
			// The refresh is started before initData fills the list from the cache. The cached
			// rows stay visible until a clearing load's result replaces them in onPostExecute.
			if (swipeListView != null && data.size() == 0) {
				swipeListView.onRefreshStart();
				swipeListView.onRefresh();
			}
			initData();
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// The list is cached under getUUID() and the carousel under that key plus ",pageimages".
		// The carousel is restored only when the cached list is non-empty.
		List<NewBean> temp = (List<NewBean>) ObjectToFile.readObject(getUUID());
		if (temp != null && !temp.isEmpty()) {
			data.addAll(temp);
			adapter.notifyDataSetChanged();
			List<PagerBean> save_pagerBeans = (List<PagerBean>) ObjectToFile
					.readObject(getUUID() + "," + "pageimages");
			if (save_pagerBeans != null && !save_pagerBeans.isEmpty()) {
				pagerDatas.addAll(save_pagerBeans);
				initHeader();
			}
		}
	}
	
	/**
	 * Cache key built from the three ids. For example, moduleid "1", scopeid "2" and columnid "3"
	 * give "1,2,3".
	 */
	private String getUUID() {
		return moduleid + "," + scopeid + "," + columnid;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser){
			if(task!=null)
			task.cancel(true);
			task = null;
		}
	}
	
	@Override
	public void onPause() {
		if(task!=null)
		task.cancel(true);
		task = null;
		super.onPause();
	}

	/**
	 * With isClear set, the page index resets and the result replaces data and is written to the
	 * cache. Otherwise the result is appended.
	 */
	private void loadData(final boolean isClear, final String keyword) {
		if(task!=null){task.cancel(true);}
		task = null;
		task = new AsyncTask<Void, Void, ArrayList<NewBean>>(){
			@Override
			protected ArrayList<NewBean> doInBackground(Void... params) {
				// The reset happens in the background step, right before loadDataWithoutThread
				// increments it, so a clearing load always requests page 1.
				if(isClear){
					pageIndex = 0;
				}
				return loadDataWithoutThread(keyword);
			}
			
			@Override
			protected void onPostExecute(ArrayList<NewBean> result) {
				// A null result, from a server error, a failed request or a response without
				// "list", leaves the rows unchanged but still ends the refresh indicators below.
				if(result!=null){
					if(isClear){
						// Only clearing loads are cached, so the disk copy always starts at the
						// first page.
						ObjectToFile.writeObject(result, getUUID());
						data.clear();
					}
					data.addAll(result);
					adapter.notifyDataSetChanged();
					if(!hasNext){
						swipeListView.setHasNext(false);
					}else{
						swipeListView.setHasNext(true);
					}
				}
				swipeListView.onRefreshComplete();
				swipeListView.upEvent();
				super.onPostExecute(result);
			}
			
			// When loadData cancels an old task it has already stored the new one, so task is not
			// null here and the old task leaves the indicators to the new load.
			@Override
			protected void onCancelled() {
				// A load cancelled by pause or tab change ends the indicators here.
				if(task == null){
					swipeListView.onRefreshComplete();
					swipeListView.upEvent();
				}
				super.onCancelled();
			}
		};
		task.execute();
	}
	
	/**
	 * Requests the next page synchronously and returns its items. It returns null when the request
	 * throws, when "result" is "error", or when there is no "list" array.
	 */
	private ArrayList<NewBean> loadDataWithoutThread(final String keyword){
		JSONObject objJson = null;
		pageIndex++;
		try {
			// A null keyword leaves out docsubject. Any other keyword, even an empty one, is
			// URL-encoded in UTF-8 and sent, so "a b" becomes "a+b".
			String uri = keyword==null ? Constants.serverAdd
					+ "?method=getjson&sessionkey=" + Constants.sessionKey
					+ "&module=" + moduleid
					+ "&scope=" + scopeid
					+ "&func=gethome"
					+ "&columnid=" + columnid
					+ "&pageindex=" + pageIndex
					: Constants.serverAdd
					+ "?method=getjson&sessionkey=" + Constants.sessionKey
					+ "&module=" + moduleid
					+ "&scope=" + scopeid
					+ "&func=gethome"
					+ "&columnid=" + columnid
					+ "&docsubject=" + URLEncoder.encode(keyword, "UTF-8")
					+ "&pageindex=" + pageIndex;
			objJson = EMobileHttpClient.getInstance(getActivity())
					.getAndGetJson(uri);
		} catch (Exception e1) {
			// This method runs off the main thread, so the toast is posted to the activity's UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(),
							getString(R.string.failed_to_get_data_form_server),
							Toast.LENGTH_LONG).show();
				}
			});
			e1.printStackTrace();
			// Undoes the increment above so that the next attempt asks for the same page again.
			pageIndex--;
		}
		if (objJson != null) {
			if (JSonUtil.getString(objJson, "result").equals("error")) {
				return null;
			} else {
				hasNext = "1".equals(JSonUtil.getString(objJson, "ishavenext"));
				// The server's page number wins. If it is missing or not numeric,
				// NumberUtils.toInt keeps the local value. For example, "3" sets pageIndex to 3.
				pageIndex = NumberUtils.toInt(JSonUtil.getString(objJson, "pageindex"), pageIndex);
				// The carousel is refreshed only with the first page. When "imglist" is absent or
				// empty, newPagers stays null and the handler keeps the previous carousel items.
				if (pageIndex == 1) {
					JSONArray arry = JSonUtil.getJSONArray(objJson, "imglist");
					ArrayList<PagerBean> newPagers = null;
					if (arry != null && arry.length() > 0) {
						newPagers = new ArrayList<PagerBean>();
						// A malformed entry only logs its JSONException and is skipped, so the
						// other carousel items still load. The same applies to the news items
						// below.
						for (int i = 0; i < arry.length(); i++) {
							try {
								JSONObject obj = arry.getJSONObject(i);
								PagerBean bean = new PagerBean();
								bean.setDocid(JSonUtil.getString(obj, "docid"));
								bean.setUrl(JSonUtil.getString(obj, "docimg"));
								bean.setText(JSonUtil.getString(obj,
										"docsubject"));
								newPagers.add(bean);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ObjectToFile.writeObject(newPagers,
								getUUID() + "," + "pageimages");
					}
					handler.obtainMessage(PAGER_DATA_HASLOADED, newPagers).sendToTarget();
				}
				JSONArray arry = JSonUtil.getJSONArray(objJson, "list");
				if (arry != null) {
					ArrayList<NewBean> temp = new ArrayList<NewBean>();
					for (int i = 0; i < arry.length(); i++) {
						try {
							JSONObject obj = arry.getJSONObject(i);
							NewBean news = new NewBean();
							news.setDocid(JSonUtil.getString(obj, "docid"));
							news.setDoccreatedate(CalUtil.transTimeStr(JSonUtil
									.getString(obj, "doccreatedate")));
							news.setSummary(JSonUtil.getString(obj, "summary"));
							news.setDocimg(JSonUtil.getString(obj, "docimg"));
							news.setOwner(JSonUtil.getString(obj, "owner"));
							news.setOwnerid(JSonUtil.getString(obj, "ownerid"));
							// An item is marked new only when "isnew" is the string "1".
							news.setIsnew("1".equals(JSonUtil.getString(obj,
									"isnew")) ? true : false);
							news.setOwnermobile(JSonUtil.getString(obj, "ownermobile"));
							news.setDocsubject(JSonUtil.getString(obj, "docsubject"));
							news.setOwnerloginid(JSonUtil.getString(obj, "ownerloginid"));
							temp.add(news);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return temp;
				}
			}
		}
		return null;
	}
	
	private View findViewById(int viewId){
		return rootView.findViewById(viewId);
	}
	
	private void initSwipeListView(SwipeListView swipeListView) {
		SettingsManager settings = SettingsManager.getInstance();
		swipeListView.setSwipeMode(settings.getSwipeMode());
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		// Both swipe offsets are 83dp, converted to pixels for the current screen density.
		swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(getActivity(), 83));
		swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(getActivity(), 83));
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
		swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onClickFrontView(int position) {
		// Positions 0 and 1 are rows ahead of the data, one of them the carousel header, so the
		// data index is position - 2. For example, position 5 opens data.get(3).
		if (position < 2) {
			return;
		}
		NewBean bean = data.get(position - 2);
		if (bean != null) {
			if(Constants.config != null && Constants.config.hasWebDoc){
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("isFromNews", true);
				// The web address comes from the server address with "/client.do" removed, plus
				// the document page path and docid.
				String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/docDetail.jsp?docid=" + bean.getDocid() + "&isFromNews=1";
				intent.putExtra("url", url);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), DocDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);	
				intent.putExtra("documentid", bean.getDocid());
				// Started through the parent fragment with DOC_DETAIL_REQUEST_CODE, so the detail
				// screen can send back a documentid to remove.
				getParentFragment().startActivityForResult(intent, DOC_DETAIL_REQUEST_CODE);
			}
			// The "new" marker is cleared locally as soon as the document is opened. No request is
			// made for it.
			if (bean.isIsnew()) {
				bean.setIsnew(!bean.isIsnew());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the detail request, with a non-empty "documentid" extra, removes
		// that item from the adapter.
		if(resultCode == Activity.RESULT_OK && requestCode == DOC_DETAIL_REQUEST_CODE){
			String documentid_Str = data.getStringExtra("documentid");
			if(StringUtil.isNotEmpty(documentid_Str)){
				adapter.removeItem(documentid_Str);
			}
		}
	}

	@Override
	public void onClickBackView(int position) {

	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
		
	}

	@Override
	public void onFirstListItem() {
		
	}

	@Override
	public void onLastListItem() {
		
	}

	@Override
	public void onListChanged() {
		
	}

	@Override
	public void onMove(int position, float x) {
		
	}

	@Override
	public void onOpened(int position, boolean toRight) {
		
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
		
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
		
	}

	@Override
	public void onStartClose(int position, boolean right) {
		
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
		
	}

	@Override
	public void onChoiceStarted() {
		
	}

	@Override
	public void onChoiceEnded() {
		
	}

	/**
	 * A pager with Integer.MAX_VALUE virtual pages. Each page maps to pagerDatas by modulo, which
	 * depends on initHeader keeping that list non-empty.
	 */
	class ImageAdpter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {

			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			int indexNumber = position % pagerDatas.size();
			final PagerBean pagerBean = pagerDatas.get(indexNumber);
			String url = pagerBean.getUrl();
			final ImageView view = new ImageView(getActivity());
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (!TextUtils.isEmpty(url)) {
				// The thumbnail address is made by replacing "client" with "downloadpic" in the
				// server address. The project ImageLoader downloads it to its file cache, and
				// Universal Image Loader then shows that cached file.
				final String imageUrl = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="
						+ url
						+ "&thumbnail=1" + "&big";
				ImageLoader.OnLoadedSuccessListener listener = new ImageLoader.OnLoadedSuccessListener() {

					@Override
					public void onLoaded() {
						try {
							File file = loader.getFileCache().getFile(imageUrl);
							com.nostra13.universalimageloader.core.ImageLoader
									.getInstance().displayImage(
											"file:///" + file.getPath(), view,
											(ImageLoadingListener) null);
						} catch (Exception e) {
							// If the cached file cannot be read or displayed, the default carousel
							// image is shown instead.
							view.setImageResource(R.drawable.viewpager_default);
							e.printStackTrace();
						}
					}
				};
				loader.LoadImage(imageUrl, listener, true);
			}else{
				view.setImageResource(R.drawable.viewpager_default);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pagerBean == null){
						return;
					}
					// Placeholder items have no docid, so tapping them does nothing.
					if (TextUtils.isEmpty(pagerBean.getDocid())){
						return;
					}
					Intent intent = new Intent();
					if(Constants.config != null && Constants.config.hasWebDoc){
						String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/docDetail.jsp?docid=" + pagerBean.getDocid() + "&isFromNews=1";
						intent.setClass(getActivity(), WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("isFromNews", true);
					}else{
						// Same choice of screen as onClickFrontView, but opened with
						// startActivity, so no result comes back to remove an item.
						intent.setClass(getActivity(), DocDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("documentid", pagerBean.getDocid());
					}
					startActivity(intent);
				}

			});
			try {
				// Inserted at index 0. An exception from adding is only logged, and the view is
				// still returned as the page key.
				container.addView(view, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setVisibility(View.VISIBLE);
			return view;
		}

	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		if(!hasNext){
			swipeListView.setHasNext(false);
			return null;
		}
		swipeListView.setHasNext(true);
		return loadDataWithoutThread(keyWord);
	}

	/**
	 * Resets paging, keeps the keyword for later load-more calls, and starts a clearing load
	 * filtered by docsubject.
	 */
	public void searchByKeyWordk(String keyWord) {
		pageIndex = 0;
		this.keyWord = keyWord;
		loadData(true, keyWord);
	}

	@Override
	public void onClick(View v) {
		// Scrolling to the top is skipped while the list has no items.
		if(v.getId() == R.id.to_top_btn && data.size() > 0){
			swipeListView.setSelection(0);
		}
	}
	
	/**
	 * Implemented by the host. getKeyWord supplies the filter used by pull-to-refresh.
	 */
	public interface Callbacks{
		public void dataChange();
		
		public String getKeyWord();
	}
}
