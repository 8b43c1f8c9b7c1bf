/*
 * Shows a paged news list for one tab, loaded from the server as JSON and rendered in two row
 * layouts. loaddata runs a background task that calls downloadData for one page of ten and then
 * merges the result into dataList on the UI thread. The list view's pull-to-refresh calls back
 * through onRefresh, and its bottom load-more calls back through loadMoreDatas. pageIndex,
 * totalSize and dataList are shared by those paths and by the adapter. Tapping a row opens it in a
 * web view.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.ViewPagerForListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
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

public class InformationPageItemFragment extends BaseFragment implements
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException,
		RefreshableListView.OnRefreshListener {

	/**
	 * Set only by the two-argument factory; it stays null when the fragment is built through the
	 * no-argument one.
	 */
	public String tab_flag;
	public int position;
	/**
	 * Backs the adapter; it is replaced on refresh and appended to when more pages load.
	 */
	public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> newsData = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> appData = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> activieData = new ArrayList<Map<String, String>>();
	private View view;

	private PullRefreshAndBottomLoadListView list_view;

	private ViewPagerForListView viewPager;
	private TextView pager_text;
	private LinearLayout index_layout;

	private BaseAdapter adapter;

	private int screenWidth;

	private GridView gv_active;
	private LinearLayout gv_app;
	private View headerView;
	
	/**
	 * The last page number requested. downloadData increments it before each request, so 0 means
	 * no page has been fetched yet.
	 */
	private int pageIndex = 0;

	public static final BaseFragment newInstance() {
		BaseFragment f = new InformationPageItemFragment();
		return f;
	}

	public static final BaseFragment newInstance(String tab_flag, int position) {
		InformationPageItemFragment f = new InformationPageItemFragment();
		f.tab_flag = tab_flag;
		f.position = position;

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.infor_item, null);

		initListView(view);

		// The cast requires the host to be MainActivity. The null checks only cover a detached
		// fragment or a missing header.
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null && activity.mainTopHead != null) {
			activity.mainTopHead.setVisibility(View.GONE);
		}

		return view;
	}

	private ImageLoader mImageLoader;
	/**
	 * Kept as the server's string so loadMoreDatas can compare it with dataList's size as text.
	 */
	private String totalSize;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImageLoader = ImageLoader.getInstance(getActivity());

		// The load starts before the adapter is set. This works because onPostExecute is posted to
		// the main thread and runs only after this method has returned.
		loaddata(true);

		adapter = new NewsListAdapter();
		list_view.setAdapter(adapter);
		list_view.setLoadMoreDataListener(this);
		list_view.setLoadMoreDataListenerException(this);
		list_view.setonRefreshListener(this);
	}

	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task;

	/**
	 * With reFreash true, it reloads page one and replaces the list; with false, it appends the
	 * next page.
	 */
	private void loaddata(final boolean reFreash) {
		// Cancels any earlier load, so a slower stale task cannot deliver its page after a newer
		// one.
		if (task != null) {
			task.cancel(true);
		}
		task = null;

		task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(
					Void... params) {
				// Resetting to 0 here makes downloadData request pageNo=1.
				if (reFreash) {
					pageIndex = 0;
				}
				return downloadData(false);
			}

			@Override
			protected void onPostExecute(
					ArrayList<Map<String, String>> datalist) {
				super.onPostExecute(datalist);
				// A null result, from an error or a failed request, leaves the list untouched, but
				// the refresh spinner is still released below.
				if (datalist != null) {
					if (reFreash) {
						// Only a refreshed first page is written to the file under the getUUID
						// key, before the old rows are cleared.
						ObjectToFile.writeObject(datalist, getUUID());
						dataList.clear();
					}

					dataList.addAll(datalist);

					adapter.notifyDataSetChanged();
				}

				list_view.onRefreshComplete();
				list_view.upEvent();
			}

		}.execute();
	}

	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task1;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task2;
	private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task3;

	/**
	 * Returns the parsed rows, an empty list when the server sends an empty array, or null on an
	 * error reply or when no JSON came back.
	 */
	protected ArrayList<Map<String, String>> downloadData(boolean isLoadMore) {
		
		pageIndex++;
		
		JSONObject json = null;
		try {
			
			// Strips "/client.do" from the configured address to get the site root. For example,
			// on a third call pageIndex becomes 3 and the query ends in pageNo=3&pageSize=10.
			String serverUrl = Constants.serverAdd
					.replace("/client.do", "");

			String hrefUrl = serverUrl
					+ "/mobilemode/apps/shangqi/cdh/page7_zxtab.jsp?&pageNo="+pageIndex+"&pageSize=10";
			
			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(
					hrefUrl);

		} catch (final Exception e) {
			try {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// Undoes the increment so that the next attempt asks for the same page again.
			pageIndex --;
		}
		ArrayList<Map<String, String>> datalist = null;

		if (json != null) {
			if (JSonUtil.getString(json, "result").equals("error")) {
				return null;
			} else {
				// A reply with an errorno is rejected only when it also has an error text, which
				// is shown as a toast. A bare errorno falls through to normal parsing.
				if (!StringUtils.isEmpty(JSonUtil.getString(json, "errorno"))) {
					final String error = JSonUtil.getString(json, "error");
					if(!StringUtils.isEmpty(error)){
						
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ActivityUtil.DisplayToast(activity, error);
								}
							});
						}
						
						return null;
					}
					
				}
				JSONArray data = JSonUtil.getJSONArray(json, "uf_zxtab");
				
				// An empty page during load-more means the end has been reached, so the footer is
				// removed on the UI thread.
				if(data!=null && data.length() == 0 && isLoadMore){
					
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list_view.removeFooterView();
						}
					});
					
				}
				
				totalSize = JSonUtil.getString(json, "totalSize");
				
				if (data != null) {
					datalist = new ArrayList<Map<String, String>>();
					// Copies nine string fields per item into a map. An item that fails to parse
					// is skipped rather than failing the whole page.
					for (int i = 0; i < data.length(); i++) {
						try {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jo = data.getJSONObject(i);
							map.put("billid", JSonUtil.getString(jo, "billid"));
							map.put("title", JSonUtil.getString(jo, "title"));
							map.put("sctp", JSonUtil.getString(jo, "sctp"));
							map.put("url", JSonUtil.getString(jo, "url"));
							map.put("orderid", JSonUtil.getString(jo, "orderid"));
							map.put("sfpl", JSonUtil.getString(jo, "sfpl"));
							map.put("imgtype", JSonUtil.getString(jo, "imgtype"));
							map.put("yds", JSonUtil.getString(jo, "yds"));
							map.put("doccreatedate", JSonUtil.getString(jo, "doccreatedate"));
							datalist.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		return datalist;

	}

	/**
	 * Maps each known tab flag to its id string and returns "" for any other flag; tab_flag must
	 * not be null.
	 */
	private String getParentid() {
		String parentid = "";

		if (tab_flag.equals("glzx")) {
			parentid = "159";
		} else if (tab_flag.equals("fwzx")) {
			parentid = "160";
		} else if (tab_flag.equals("asqc")) {
			parentid = "161";
		} else if (tab_flag.equals("fztd")) {
			parentid = "162";
		} else if (tab_flag.equals("jfhd")) {
			parentid = "163";
		} else if (tab_flag.equals("lhjc")) {
			parentid = "164";
		} else if (tab_flag.equals("ghzj")) {
			parentid = "165";
		}

		return parentid;
	}

	private void initListView(View view) {
		list_view = (PullRefreshAndBottomLoadListView) view
				.findViewById(R.id.list_view);
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {

		// Stops when the row count matches the server total; for example, totalSize "30" with 30
		// rows removes the footer and returns an empty list. totalSize must have been set by an
		// earlier download.
		if (totalSize.equals(dataList.size()+"")) {
			list_view.post(new Runnable() {
				@Override
				public void run() {
					list_view.removeFooterView();
				}
			});
			return new ArrayList();
		}
		return downloadData(true);
	}

	@Override
	public void moreDataException(Exception e) {
		ExceptionWorkAndToast.ExceptionToast(getActivity(), e);
	}

	@Override
	public void onRefresh() {
		loaddata(true);
	}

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
		 * Appends straight into dataList, so the rows added here and by loaddata share one list.
		 */
		@Override
		public void addAll(List data) {
			dataList.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> map = dataList.get(position);
			final String billid = map.get("billid");
			final String title = map.get("title");
			final String sctp = map.get("sctp");
			final String url = map.get("url");
			String orderid = map.get("orderid");
			final String sfpl = map.get("sfpl");
			String imgtype = map.get("imgtype");
			String yds = map.get("yds");
			String doccreatedate = map.get("doccreatedate");

			// Rows whose imgtype is "1" use the large-image layout, and every other value uses the
			// small layout.
			if (imgtype.equals("1")) {

				final BigHolder holder;
				// The list mixes two layouts, so a recycled view is reused only when its tag holds
				// the matching holder type; otherwise a fresh row is inflated.
				if (convertView == null
						|| (convertView != null && !(convertView.getTag() instanceof BigHolder))) {
					holder = new BigHolder();
					convertView = View.inflate(getActivity(),
							R.layout.big_single_news_item_new, null);
					holder.big_img = (ImageView) convertView
							.findViewById(R.id.big_img);
					holder.big_descrip = (TextView) convertView
							.findViewById(R.id.big_descrip);
					holder.big_doc_time = (TextView) convertView
							.findViewById(R.id.big_doc_time);
					holder.big_read_count = (TextView) convertView
							.findViewById(R.id.big_read_count);
					holder.big_divder = (View) convertView
							.findViewById(R.id.big_divder);
					convertView.setTag(holder);
				} else {
					holder = (BigHolder) convertView.getTag();
				}

				String time = CalUtil.transTimeStr3(doccreatedate);

				// Hides the divider under the last row only.
				if (position == dataList.size() - 1) {
					holder.big_divder.setVisibility(View.GONE);

				} else {
					holder.big_divder.setVisibility(View.VISIBLE);
				}

				final ImageView img = holder.big_img;
				mImageLoader.getFileCache().getFile(Constants.serverAdd
						.replace("/client.do", "")
						+sctp);
				mImageLoader.LoadImage(
						Constants.serverAdd.replace("/client.do", "")
								+ sctp, new ImageLoader.OnLoadedSuccessListener() {

							@Override
							public void onLoaded() {
								try {
									File file = mImageLoader.getFileCache()
											.getFile(
													Constants.serverAdd
															.replace(
																	"/client.do",
																	"")
															+ sctp);
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(

											"file:///" + file.getPath(),
											img, (ImageLoadingListener) null);
								} catch (Exception e) {
									img.setImageResource(R.drawable.viewpager_default);
									e.printStackTrace();
								}
							}
						}, true);

				holder.big_descrip.setText(title);
				holder.big_doc_time.setText(time);
				// 阅读数超过一万时以“w”为单位显示
				String count = "0";
				// The division truncates, so 25000 gives "2w" and 19999 gives "1w", while exactly
				// 10000 gives "1.0w". A non-numeric, empty or null yds throws in parseInt and
				// leaves "0".
				try {
					int temp = Integer.parseInt(yds);
					if (temp > 10000) {
						int result = temp / 10000;
						count = result + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						count = "1.0w";
					} else if (StringUtil.isEmpty(yds)) {
						count = "0";
					} else {
						count = yds;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				holder.big_read_count.setText(count);

			} else {
				final SamllHolder holder;
				if (convertView == null
						|| (convertView != null && !(convertView.getTag() instanceof SamllHolder))) {
					holder = new SamllHolder();
					convertView = View.inflate(getActivity(),
							R.layout.small_single_news_item_new, null);
					holder.samll_img = (ImageView) convertView
							.findViewById(R.id.small_img);
					holder.samll_item_title = (TextView) convertView
							.findViewById(R.id.small_item_title);
					holder.samll_doc_time = (TextView) convertView
							.findViewById(R.id.small_doc_time);
					holder.samll_read_count = (TextView) convertView
							.findViewById(R.id.small_read_count);
					holder.small_divder = (View) convertView
							.findViewById(R.id.small_divder);
					convertView.setTag(holder);
				} else {
					holder = (SamllHolder) convertView.getTag();
				}

				if (position == dataList.size() - 1) {
					holder.small_divder.setVisibility(View.GONE);
				} else {
					holder.small_divder.setVisibility(View.VISIBLE);
				}
				String time = CalUtil.transTimeStr3(doccreatedate);

				// Small rows load their thumbnail directly, with a failure image as fallback.
				mImageLoader.DisplayImage(Constants.serverAdd
						.replace("/client.do", "")
						+ sctp, holder.samll_img, false,
						R.drawable.blog_photo_failure, 100, false);

				holder.samll_item_title.setText(title);
				holder.samll_doc_time.setText(time);

				// Same read-count formatting as the large rows above.
				String count = "0";
				try {
					int temp = Integer.parseInt(yds);
					if (temp > 10000) {
						int result = temp / 10000;
						count = result + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						count = "1.0w";
					} else if (StringUtil.isEmpty(yds)) {
						count = "0";
					} else {
						count = yds;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				holder.samll_read_count.setText(count);
			}

			// A new listener is set on every bind, so a recycled row always opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Instrumented
				@Override
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					NBSActionInstrumentation.onClickEventEnter(v, this);
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					// A url containing "mobilemode" is treated as relative to the site root and
					// prefixed with it; any other url is passed on unchanged.
					if(url.contains("mobilemode")){
						intent.putExtra("url", Constants.serverAdd
								.replace("/client.do", "")+url);
					}else{
						intent.putExtra("url", url);
					}
					
					intent.putExtra("tableName", "uf_zxtab");
					intent.putExtra("billid", billid);
					intent.putExtra("title", title);
					// The sfpl value is passed as a boolean that is true only when it is exactly
					// "1".
					intent.putExtra("sfpl", sfpl.equals("1")? true :false);
					// The result for request code 789 reaches onActivityResult, which only
					// delegates to the superclass.
					startActivityForResult(intent, 789);
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			return convertView;
		}

	}

	class Holder {
		TextView title;
		ImageView iv_left;
		TextView content;
	}

	class BigHolder {
		ImageView big_img;
		TextView big_item_title;
		TextView big_doc_time;
		TextView big_read_count;
		TextView big_descrip;

		View big_divder;
	}

	class SamllHolder {
		ImageView samll_img;
		TextView samll_item_title;
		TextView samll_doc_time;
		TextView samll_read_count;

		View small_divder;
	}

	/**
	 * A fixed key, so every tab's refreshed first page is written to the same file.
	 */
	private String getUUID() {
		return "homepagefragment";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
