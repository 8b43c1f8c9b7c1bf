/*
 * Builds a home screen whose list shows pages of documents from the server, under a header with an
 * endless banner pager, a shortcut grid, a single linked picture and an auto-scrolling title list.
 * Each section has its own AsyncTask field. Its loader cancels the previous task, downloads and
 * parses a JSON array off the main thread, then in onPostExecute copies the rows into a shared
 * list of string maps and rebinds that section's views. The main list pages through results with
 * pageIndex and totalSize: it replaces its rows on refresh and appends them on load-more. Two
 * Handler runnables animate the banner pager and the title list every 3000 ms.
 */
package com.valberen.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.ViewPagerForListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException,
		RefreshableListView.OnRefreshListener {

	private ImageLoader mImageLoader;
	private PullRefreshAndBottomLoadListView list_view;
	/**
	 * Rows of the main document list, read by NewsListAdapter; a refresh clears it and each later
	 * page is appended.
	 */
	public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Banner rows with action, pic_path and pic_desc keys; initHeader, the banner adapter and the
	 * page listener all index into it modulo its size.
	 */
	public ArrayList<Map<String, String>> newsData = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> appData = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> activieData = new ArrayList<Map<String, String>>();
	/**
	 * Picture rows; only the first entry is ever shown, in ll_iv.
	 */
	public ArrayList<Map<String, String>> autoScollIV = new ArrayList<Map<String, String>>();
	/**
	 * Rows with url and bt keys for the scrolling title list, in the same order as scrollTitlList,
	 * so one index reaches both a title and its link.
	 */
	public ArrayList<Map<String, String>> autoScollLV = new ArrayList<Map<String, String>>();

	private BaseAdapter adapter;
	/**
	 * Number of the last page requested; downloadData raises it before each request and lowers it
	 * again when the request throws, so the same page is asked for next time.
	 */
	private int pageIndex;
	/**
	 * Server-reported total from dataObject, compared as text with the number of loaded rows to
	 * decide when paging ends.
	 */
	private String totalSize;

	private ViewPagerForListView viewPager;
	private LinearLayout index_layout;
	private TextView pager_text;

	private GridView gv_app;

	private GridView gv_active;

	private ImageView ll_iv;

	private ListView ll_lv;

	private Handler handler = new Handler();
	/**
	 * Moves the banner pager one page forward and reposts itself every 3000 ms; onDestroyView
	 * removes it, since otherwise it keeps firing after the view is gone.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			int nextIndex = viewPager.getCurrentItem() + 1;
			if (nextIndex == newsData.size() - 1) {
				nextIndex = 0;
			}
			try {
				viewPager.setCurrentItem(nextIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (handler != null)
				handler.postDelayed(this, 3000);
		}
	};

	private Handler handler1 = new Handler();
	/**
	 * Scrolls the title list down by 65 dp over 500 ms, then reposts itself after 3000 ms; once
	 * ll_lv or the activity is null it stops reposting, which ends the loop.
	 */
	Runnable runable1 = new Runnable() {
		@Override
		public void run() {
			if (ll_lv != null && getActivity() != null) {
				try {
					ll_lv.smoothScrollBy(
							ActivityUtil.dip2px(getActivity(), 65), 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (handler1 != null)
					handler1.postDelayed(this, 3000);
			}

		}
	};

	public static final BaseFragment newInstance() {
		return new HomePageFragment();
	}

	private View view;

	/**
	 * One task per data source: list, banners, shortcuts, activity grid, picture and titles. Each
	 * loader cancels its own previous task, and a cancelled AsyncTask does not reach
	 * onPostExecute, so a stale response cannot overwrite newer data.
	 */
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task1;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task2;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task3;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task4;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.home_page, null);
		initListView(view);


		// Tapping the top bar jumps the list to its first row and reloads page one.
		view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list_view.setSelection(0);
				loaddata(true);
			}
		});

		// The cast throws if the host is a different activity; the host's shared top bar is hidden
		// while this screen is shown.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null && mainActivity.mainTopHead != null) {
			mainActivity.mainTopHead.setVisibility(View.GONE);
		}

		// The first banner advance comes 3000 ms after the view is created.
		if (handler != null)
			handler.postDelayed(runable, 3000);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops the self-reposting banner runnable so it no longer drives a pager whose view is
		// destroyed.
		if (handler != null)
			handler.removeCallbacks(runable);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The image loader is fetched before any load starts, because the adapters and load
		// callbacks below use it.
		mImageLoader = ImageLoader.getInstance(getActivity());
		// loaddata starts before the adapter is set, but onPostExecute is posted to the main
		// thread and cannot run until this method returns, so adapter and list_view are ready when
		// the results arrive.
		loaddata(true);
		adapter = new NewsListAdapter();
		list_view.setAdapter(adapter);
		list_view.setLoadMoreDataListener(this);
		list_view.setLoadMoreDataListenerException(this);
		list_view.setonRefreshListener(this);
		// Rows set their own click listeners in NewsListAdapter, so this listener does nothing.
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		addHeader(list_view);
	}

	private View headerView;
	private LinearLayout linearLayout;

	/**
	 * Inflates the header, looks up each section's views and starts the banner, shortcut, picture
	 * and title loads, then attaches the header above the list rows. The lookups come first
	 * because each load's onPostExecute binds into those fields.
	 */
	private void addHeader(ListView ls) {
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_page_headerview, null);

		pager_text = (TextView) headerView.findViewById(R.id.pager_text);
		viewPager = (ViewPagerForListView) headerView
				.findViewById(R.id.viewPager);
		index_layout = (LinearLayout) headerView
				.findViewById(R.id.index_layout);
		gv_app = (GridView) headerView.findViewById(R.id.gv_app);
		ll_iv = (ImageView) headerView.findViewById(R.id.ll_iv);
		ll_lv = (ListView) headerView.findViewById(R.id.ll_lv);
		linearLayout = (LinearLayout) headerView
				.findViewById(io.rong.imkit.R.id.linearLayout);
		loaddataForNews();
		loaddataForAPP();
		loaddataForAutoScollIV();
		loaddataForAutoScollLV();

		ls.addHeaderView(headerView);
	}

	/**
	 * Loads the scrolling titles. A null result from a failed request leaves the current list
	 * untouched, and an empty one stops before binding.
	 */
	private void loaddataForAutoScollLV() {
		if (task5 != null) {
			task5.cancel(true);
		}
		task5 = null;
		task5 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return downloadDataForLL_LV();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					autoScollLV.clear();
					autoScollLV.addAll(result);
					if (autoScollLV == null || autoScollLV.size() == 0)
						return;
					try {
						initLL_LV();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		task5.execute();
	}

	private boolean isAutoScroll = true;
	private List<String> scrollTitlList = new ArrayList<String>();

	/**
	 * Binds a fresh endless adapter over scrollTitlList. isAutoScroll lets the scroll runnable
	 * start only on the first bind, so a reload does not stack extra repost loops.
	 */
	protected void initLL_LV() {
		ll_lv.setAdapter(new ListAdapter(scrollTitlList));
		if (isAutoScroll) {
			if (handler1 != null)
				handler1.postDelayed(runable1, 3000);
			isAutoScroll = false;
		}
	}

	/**
	 * Endless adapter: getCount reports Integer.MAX_VALUE and each position wraps modulo the size
	 * of autoScollLV, so with 3 titles, position 7 shows title 1 (7 % 3).
	 */
	class ListAdapter extends BaseAdapter {
		private List<String> list;

		public ListAdapter(List<String> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0 % autoScollLV.size());
		}

		@Override
		public long getItemId(int arg0) {
			return arg0 % list.size();
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			ViewHoler holer = null;
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = View.inflate(getActivity(),
						R.layout.scroll_listview_item, null);
				holer.tvText = (TextView) convertView
						.findViewById(R.id.scroll_item_tv);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}
		
			// The title and the link below come from the same wrapped index, which relies on
			// scrollTitlList and autoScollLV holding matching rows.
			holer.tvText.setText(list.get(arg0 % autoScollLV.size()));

			final String url = autoScollLV.get(arg0 % autoScollLV.size()).get(
					"url");

			// Opens the linked page in WebViewActivity, prefixed with the server address minus its
			// /client.do suffix.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("url",
							Constants.serverAdd.replace("/client.do", "") + url);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	static class ViewHoler {
		TextView tvText;
	}

	/**
	 * Runs the network request on the calling thread, so it is called from doInBackground. On any
	 * exception it posts a toast to the main thread and returns null; the inner catch absorbs a
	 * second failure, such as a detached fragment with no activity. Each array item becomes a map
	 * of url and bt.
	 */
	protected ArrayList<Map<String, String>> downloadDataForLL_LV() {
		JSONArray json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/scroll_title.jsp";
			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(
					url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if (json != null) {

			// scrollTitlList is cleared only once a response arrives, so a failed request keeps
			// the old titles; bt is appended below in the same order as the rows.
			scrollTitlList.clear();
			data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < json.length(); i++) {
				Map<String, String> docMap = new HashMap<String, String>();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) json.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = JSonUtil.getString(jsonObject, "url");
				String bt = JSonUtil.getString(jsonObject, "bt");

				docMap.put("url", url);
				docMap.put("bt", bt);

				scrollTitlList.add(bt);
				data.add(docMap);
			}
		}
		return data;
	}

	/**
	 * Loads the picture rows. An empty result hides the container, while a null result from a
	 * failed request changes nothing.
	 */
	private void loaddataForAutoScollIV() {
		if (task4 != null) {
			task4.cancel(true);
		}
		task4 = null;
		task4 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return downloadDataForLL_IV();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					autoScollIV.clear();
					autoScollIV.addAll(result);
					if (result.isEmpty()) {
						linearLayout.setVisibility(View.GONE);
						return;
					}
					initLL_IV();
				}
			}

			// Shows only the first picture row: its image goes into ll_iv, and a tap opens its
			// action page with pic_desc as the title.
			private void initLL_IV() {
			
				Map<String, String> map = autoScollIV.get(0);

				final String url = map.get("pic_path");
				final String pic_desc = map.get("pic_desc");
				final String action = map.get("action");
				mImageLoader.DisplayImage(Constants.serverAdd.replace(
						"/client.do", "") + url, ll_iv, false);

				ll_iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						String url = Constants.serverAdd.replace("/client.do",
								"") + action;
						intent.putExtra("url", url);
						intent.putExtra("title", pic_desc);
						startActivity(intent);
					}
				});
			}
		};
		task4.execute();
	}

	/**
	 * Uses the same request and failure handling as downloadDataForLL_LV, but each item keeps
	 * action, pic_path and pic_desc.
	 */
	protected ArrayList<Map<String, String>> downloadDataForLL_IV() {
		JSONArray json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/scroll_pic.jsp";
			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(
					url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if (json != null) {
			data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < json.length(); i++) {
				Map<String, String> docMap = new HashMap<String, String>();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) json.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String action = JSonUtil.getString(jsonObject, "action");
				String pic_path = JSonUtil.getString(jsonObject, "pic_path");
				String pic_desc = JSonUtil.getString(jsonObject, "pic_desc");

				docMap.put("action", action);
				docMap.put("pic_path", pic_path);
				docMap.put("pic_desc", pic_desc);
				data.add(docMap);
			}
		}
		return data;
	}



	/**
	 * Rebuilds the banner dot row, one dot per banner with the first one large, then binds the
	 * pager. It stops without binding if the fragment loses its activity mid-loop. With no
	 * banners the caption is cleared and the pager is unbound.
	 */
	private void initHeader() {
		// Clearing first keeps exactly one dot per banner when the header is rebuilt after a
		// refresh.
		index_layout.removeAllViews();
		for (int i = 0; i < newsData.size(); i++) {
			if (getActivity() != null) {
				ImageView indexIV = (ImageView) View.inflate(getActivity(),
						R.layout.pageindex_image, null);
				if (i == 0) {
					indexIV.setImageResource(R.drawable.homepage_index_big);
				} else {
					indexIV.setImageResource(R.drawable.homepage_index_small);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = params.rightMargin = getResources()
						.getDimensionPixelSize(R.dimen.pager_margin1);

				index_layout.addView(indexIV, params);
			} else {
				return;
			}
		}
		if (newsData.isEmpty()) {
			pager_text.setText("");
			viewPager.setAdapter(null);
			return;
		}
		pager_text.setText(newsData.get(0).get("pic_desc"));
		pager_text.setTextColor(Color.WHITE);
		viewPager.setAdapter(new ImageAdpter());
		// Starting at size*100 leaves room to swipe backward in the endless pager. With 4 banners
		// the pager opens at item 400, and 400 % 4 = 0 selects banner 0, which matches the big
		// first dot.
		viewPager.setCurrentItem(newsData.size() * 100);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (newsData.isEmpty()) {
					return;
				}
				// Maps the endless position to a banner index, e.g. position 403 with 4 banners
				// gives 3; the caption and the big dot then follow that banner.
				int realPosition = position % newsData.size();

				pager_text.setText(newsData.get(realPosition).get("pic_desc"));
				for (int i = 0; i < index_layout.getChildCount(); i++) {
					ImageView img = (ImageView) index_layout.getChildAt(i);
					if (i == realPosition) {
						img.setImageResource(R.drawable.homepage_index_big);
					} else {
						img.setImageResource(R.drawable.homepage_index_small);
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

	/**
	 * Endless banner adapter: it reports Integer.MAX_VALUE pages and builds each page from
	 * newsData at the position modulo its size. It must therefore be bound only while newsData is
	 * non-empty, which initHeader checks.
	 */
	class ImageAdpter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int realPosition = position % newsData.size();

			final Map<String, String> map = newsData.get(realPosition);

			String url = map.get("pic_path");
			final ImageView view = new ImageView(getActivity());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			if (!TextUtils.isEmpty(url)) {

				// Thumbnail address: replacing "client" with "downloadpic" turns an address ending
				// in /client.do into one ending in /downloadpic.do, followed by the pic_path and
				// thumbnail=1 query.
				final String imgUrl = Constants.serverAdd.replace("client",
						"downloadpic") + "?url=" + url + "&thumbnail=1";

				mImageLoader.LoadImage(imgUrl,
						new ImageLoader.OnLoadedSuccessListener() {
							@Override
							public void onLoaded() {
								try {
									File file = mImageLoader.getFileCache()
											.getFile(imgUrl);
									com.nostra13.universalimageloader.core.ImageLoader
											.getInstance().displayImage(
													"file:///" + file.getPath(),
													view,
													(ImageLoadingListener) null);
								} catch (Exception e) {
									view.setImageResource(R.drawable.viewpager_default);
									e.printStackTrace();
								}
							}
						}, true);
			} else {
				view.setImageResource(R.drawable.viewpager_default);
			}
			// A tap opens the banner's action page only when ActivityUtil.isNull is false for the
			// action, and FLAG_ACTIVITY_CLEAR_TASK is added to that intent.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (map != null && !ActivityUtil.isNull(map.get("action"))) {

						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						String url = Constants.serverAdd.replace("/client.do",
								"") + map.get("action");
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
			try {
				// A failed add is only logged; the view is still made visible and returned.
				container.addView(view, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setVisibility(View.VISIBLE);

			return view;
		}

	}

	/**
	 * Loads the shortcut grid. A null result from a failed request leaves the old shortcuts;
	 * otherwise the grid is rebound with a new AppAdapter.
	 */
	private void loaddataForAPP() {
		if (task2 != null) {
			task2.cancel(true);
		}
		task2 = null;
		task2 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return downloadDataForApp();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					appData.clear();
					appData.addAll(result);
					if (result == null && result.equals("")) {
						gv_app.setVisibility(View.GONE);
					}
					initGVApp();
				}
			}

			private void initGVApp() {
				AppAdapter appAdapter = new AppAdapter();
				gv_app.setAdapter(appAdapter);
			} 
		};
		task2.execute();
	}

	/**
	 * Each item becomes a map of link, icon and title; any request failure shows the toast and
	 * returns null, as in the other download methods.
	 */
	private ArrayList<Map<String, String>> downloadDataForApp() {
		JSONArray json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/shortcuts2.jsp?";
			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(
					url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if (json != null) {
			data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < json.length(); i++) {
				Map<String, String> docMap = new HashMap<String, String>();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) json.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String link = JSonUtil.getString(jsonObject, "link");
				String icon = JSonUtil.getString(jsonObject, "icon");
				String title = JSonUtil.getString(jsonObject, "title");

				docMap.put("link", link);
				docMap.put("icon", icon);
				docMap.put("title", title);
				data.add(docMap);
			}
		}
		return data;
	}

	/**
	 * Loads the activity grid into activieData; once it is bound, an empty list hides gv_active.
	 */
	private void loaddataForActive() {
		if (task3 != null) {
			task3.cancel(true);
		}
		task3 = null;
		task3 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return downloadDataForActive();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					activieData.clear();
					activieData.addAll(result);
					if (result == null && result.equals("")) {
						gv_active.setVisibility(View.GONE);
					}
					initGVActive();
				}
			}

			private void initGVActive() {
				ActivieAdapter activieAdapter = new ActivieAdapter();
				if (activieData == null || activieData.size() == 0) {
					gv_active.setVisibility(View.GONE);
				}
				gv_active.setAdapter(activieAdapter);
			}
		};
		task3.execute();
	}

	/**
	 * Each item keeps url, sctp and tpmc, with the same failure handling as the other downloads.
	 */
	private ArrayList<Map<String, String>> downloadDataForActive() {
		JSONArray json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/activitypic.jsp?";
			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(
					url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if (json != null) {
			data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < json.length(); i++) {
				Map<String, String> docMap = new HashMap<String, String>();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) json.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = JSonUtil.getString(jsonObject, "url");
				String sctp = JSonUtil.getString(jsonObject, "sctp");
				String tpmc = JSonUtil.getString(jsonObject, "tpmc");

				docMap.put("url", url);
				docMap.put("sctp", sctp);
				docMap.put("tpmc", tpmc);
				data.add(docMap);
			}
		}
		return data;
	}

	/**
	 * Loads the banners. A non-null result replaces newsData and rebuilds the dots and pager
	 * through initHeader, and an empty result unbinds the pager.
	 */
	private void loaddataForNews() {
		if (task1 != null) {
			task1.cancel(true);
		}
		task1 = null;
		task1 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				return downloadDataForNews();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					newsData.clear();
					newsData.addAll(result);
					initHeader();
				}
			}
		};
		task1.execute();
	}

	/**
	 * Each banner item keeps action, pic_path and pic_desc; a failed request returns null and
	 * leaves newsData unchanged.
	 */
	private ArrayList<Map<String, String>> downloadDataForNews() {

		JSONArray json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/imgbanner.jsp?";

			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(
					url);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if (json != null) {
			data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < json.length(); i++) {
				Map<String, String> docMap = new HashMap<String, String>();
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) json.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String action = JSonUtil.getString(jsonObject, "action");
				String pic_path = JSonUtil.getString(jsonObject, "pic_path");
				String pic_desc = JSonUtil.getString(jsonObject, "pic_desc");

				docMap.put("action", action);
				docMap.put("pic_path", pic_path);
				docMap.put("pic_desc", pic_desc);
				data.add(docMap);
			}
		}
		return data;
	}

	/**
	 * Loads one page of the main list. When reFreash is set, the rows are written to the cache
	 * file named by getUUID and replace dataList; otherwise they are appended. onRefreshComplete
	 * and upEvent are called even when the result is null, so a failed load still ends the
	 * refresh.
	 */
	private void loaddata(final boolean reFreash) {

		if (task != null) {
			task.cancel(true);
		}
		task = null;
		task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				if (reFreash) {
					// The reset happens on the worker thread just before downloadData increments
					// it, so a refresh always asks for page 1.
					pageIndex = 0;
				}
				return downloadData();
			}

			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (reFreash) {
						ObjectToFile.writeObject(result, getUUID());
						dataList.clear();
					}
					dataList.addAll(result);

					adapter.notifyDataSetChanged();

				}
				list_view.onRefreshComplete();
				list_view.upEvent();
			}
		};
		task.execute();
	}

	/**
	 * Requests page pageIndex+1 with three rows per page. For example, a refresh sets pageIndex to
	 * 0, this call requests page 1 (rows 1–3), and the next load-more requests page 2.
	 */
	protected ArrayList<Map<String, String>> downloadData() {
		pageIndex++;
		JSONObject json = null;
		ArrayList<Map<String, String>> data = null;

		try {
			String url = Constants.serverAdd.replace("/client.do", "")
					+ "/mobilemode/apps/shangqi/doclist1.jsp?module=2&columnid=0&userid="
					+ Constants.contactItem.id + "&parentid=144&pageNo="
					+ pageIndex + "&pageSize=3";

			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(url);

		} catch (Exception e) {		
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						ActivityUtil
								.DisplayToast(
										getActivity(),
										getActivity().getString(
												R.string.failed_to_get_data_form_server));
					}
				});
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			e.printStackTrace();
			// Undoing the increment means the next call asks for this same page again.
			pageIndex--;
		}
		if (json != null) {
			String res = JSonUtil.getString(json, "result");
			// A result field of "error" yields null, so callers keep their current rows.
			if (res.equals("error")) {
				return null;
			}

			res = JSonUtil.getString(json, "errorno");
			String errormes = JSonUtil.getString(json, "error");
			// A non-empty errorno together with a non-empty error message is also treated as a
			// failure.
			if (!StringUtils.isEmpty(res) && !StringUtils.isEmpty(errormes)) {
				return null;
			}

			JSONArray jsonArray = JSonUtil.getJSONArray(json, "datas");
			// totalSize is updated on every response that passes the checks above, for
			// loadMoreDatas to compare later.
			totalSize = JSonUtil.getString(json, "dataObject");
			if (jsonArray != null) {
				data = new ArrayList<Map<String, String>>();

				for (int i = 0; i < jsonArray.length(); i++) {
					// A row whose item cannot be read as a JSONObject is skipped; the other rows
					// are still returned.
					try {
						Map<String, String> docMap = new HashMap<String, String>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						docMap.put("summary",
								JSonUtil.getString(jsonObject, "summary"));
						docMap.put("docimgpath",
								JSonUtil.getString(jsonObject, "docimgpath"));
						docMap.put("doccreatedate",
								JSonUtil.getString(jsonObject, "doccreatedate"));
						docMap.put("ownerid", JSonUtil.getString(jsonObject, "ownerid"));
						docMap.put("ownerloginid", JSonUtil.getString(jsonObject, "ownerloginid"));
						docMap.put("showtype", JSonUtil.getString(jsonObject, "showtype"));
						docMap.put("docimg", JSonUtil.getString(jsonObject, "docimg"));
						docMap.put("iconpath",
								JSonUtil.getString(jsonObject, "iconpath"));
						docMap.put("docid", JSonUtil.getString(jsonObject, "docid"));
						docMap.put("owner", JSonUtil.getString(jsonObject, "owner"));
						docMap.put("doctype", JSonUtil.getString(jsonObject, "doctype"));
						docMap.put("isnew", JSonUtil.getString(jsonObject, "isnew"));
						docMap.put("ownermobile",
								JSonUtil.getString(jsonObject, "ownermobile"));
						docMap.put("docsubject",
								JSonUtil.getString(jsonObject, "docsubject"));
						data.add(docMap);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return data;
	}
	
	private void initListView(View view) {
		list_view = (PullRefreshAndBottomLoadListView) view
				.findViewById(R.id.list_view);
	}

	/**
	 * Adapter for the main list. It reads straight from dataList, so notifyDataSetChanged after
	 * any change to that list redraws the rows.
	 */
	class NewsListAdapter extends SwipeBaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends the given rows to dataList and redraws the list at once.
		 */
		@Override
		public void addAll(List data) {
			dataList.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// Recycled rows reuse the holder stored in their tag, so the view lookups run only for
			// newly inflated rows.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getActivity(),
						R.layout.single_news_item, null);
				holder.iv_left = (ImageView) convertView
						.findViewById(R.id.iv_left);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Map<String, String> map = dataList.get(position);

			String title = map.get("docsubject");
			String content = map.get("summary");
			String url = map.get("docimgpath");

			// docimgpath is joined to the trimmed server address, with blog_photo_failure passed
			// as the fallback image.
			mImageLoader.DisplayImage(Constants.serverAdd.replace(
					"/client.do", "") + url, holder.iv_left, false,
					R.drawable.blog_photo_failure, 100, false);

			holder.title.setText(title);
			holder.content.setText(content);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);

					// Opens the document page for this row's docid.
					String url = Constants.serverAdd.replace("/client.do", "")
							+ "/mobilemode/appHomepageViewWrap.jsp?appHomepageId=202&documentid="
							+ map.get("docid");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	class Holder {
		ImageView iv_left;
		TextView title;
		TextView content;
	}

	/**
	 * Load-more callback from the list widget. Once the loaded count equals totalSize (e.g. "9"
	 * with 9 rows), the footer is removed and an empty list is returned; otherwise the next page
	 * is downloaded and returned directly.
	 */
	@Override
	public ArrayList loadMoreDatas() throws Exception {
		if (totalSize.equals(dataList.size() + "")) {
			list_view.removeFooterView();
			return new ArrayList<Map<String, String>>();
		} else {
			return downloadData();
		}
	}

	@Override
	public void moreDataException(Exception e) {
		ExceptionWorkAndToast.ExceptionToast(getActivity(), e);
	}

	/**
	 * Shortcut grid adapter over appData: each cell shows the icon and title, and a tap opens the
	 * link with that title.
	 */
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appData.size();
		}

		@Override
		public Object getItem(int position) {
			return appData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvHolder holder = null;
			if (convertView == null) {
				holder = new GvHolder();
				convertView = View.inflate(getActivity(), R.layout.homepage_gv,
						null);
				holder.gvIV = (ImageView) convertView.findViewById(R.id.gv_iv);
				holder.gvTV = (TextView) convertView.findViewById(R.id.gv_tv);
				convertView.setTag(holder);
			} else {
				holder = (GvHolder) convertView.getTag();
			}

			final Map<String, String> map = appData.get(position);

			String iconUrl = map.get("icon");
			mImageLoader.DisplayImage(Constants.serverAdd.replace(
					"/client.do", "") + iconUrl, holder.gvIV, false);
			String name = map.get("title");
			holder.gvTV.setText(name);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					String url = Constants.serverAdd.replace("/client.do", "")
							+ map.get("link");
					intent.putExtra("url", url);
					intent.putExtra("title", map.get("title"));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	class GvHolder {
		ImageView gvIV;
		TextView gvTV;
	}

	/**
	 * Activity grid adapter over activieData, using sctp as the image, tpmc as the label and url
	 * as the tap target.
	 */
	class ActivieAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activieData.size();
		}

		@Override
		public Object getItem(int position) {
			return activieData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvHolder holder = null;
			if (convertView == null) {
				holder = new GvHolder();
				convertView = View.inflate(getActivity(),
						R.layout.homepage_gv_active, null);
				holder.gvIV = (ImageView) convertView.findViewById(R.id.gv_iv);
				holder.gvTV = (TextView) convertView.findViewById(R.id.gv_tv);
				convertView.setTag(holder);
			} else {
				holder = (GvHolder) convertView.getTag();
			}

			final Map<String, String> map = activieData.get(position);

			String iconUrl = map.get("sctp");
			mImageLoader.DisplayImage(Constants.serverAdd.replace(
					"/client.do", "") + iconUrl, holder.gvIV, false);
			String name = map.get("tpmc");
			holder.gvTV.setText(name);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					String url = Constants.serverAdd.replace("/client.do", "")
							+ map.get("url");
					intent.putExtra("url", url);
					intent.putExtra("title", map.get("tpmc"));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Pull-to-refresh reloads the first list page, the shortcuts, the picture and the banners; the
	 * scrolling titles are not reloaded here.
	 */
	@Override
	public void onRefresh() {
		loaddata(true);
		loaddataForAPP(); 

		loaddataForAutoScollIV();
		loaddataForNews();
	}

	/**
	 * Fixed key under which ObjectToFile stores the refreshed first-page rows.
	 */
	private String getUUID() {
		return "homepagefragment" ;
	}

}
