/*
 * Shows a pull-to-refresh list whose real content sits in one header view with two server-driven
 * areas: a horizontal row of shortcut tiles and a stack of titled sections. onActivityCreated and
 * onRefresh each start two loads that run independently. An AsyncTask fetches a JSON array into
 * appData and redraws the tiles through initGVApp. doAsync fetches a JSON object whose status must
 * be "1", stores its seven arrays in fields, and initAllView rebuilds the sections in the order
 * uf_mkmc lists them. The adapters read those shared array fields on every call, and a tap opens
 * WebViewActivity with url, title, tableName, billid and sfpl extras, opens DaKaActivity, or
 * switches the parent's pager page.
 */
package com.valberen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DaKaActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.MyListView;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.RoundImageViewSQ;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageItemFragment_new extends BaseFragment implements RefreshableListView.OnRefreshListener {
	/**
	 * tab标识
	 */
	public String tab_flag;
	/**
	 * Set by newInstance; nothing in this class reads it.
	 */
	public int position;
	private BaseActivity baseActivity;
	private ImageLoader imageLoader;
	/**
	 * Shortcut rows last delivered by the AsyncTask, one map with link, icon and title each;
	 * initGVApp draws one tile per entry.
	 */
	public ArrayList<Map<String, String>> appData = new ArrayList<Map<String, String>>();
	/**
	 * Horizontal container in the header that holds the shortcut tiles; its children are replaced
	 * on each successful load.
	 */
	private LinearLayout gv_app;
	/**
	 * Header container for the sections; child 0 comes from the layout and is kept across
	 * rebuilds, everything after it is rebuilt by initAllView.
	 */
	private LinearLayout layout_all;
	/**
	 * Parsed copy of uf_mkmc, cleared and refilled on each rebuild; its order sets the order of
	 * the sections on screen.
	 */
	private ArrayList<Map<String, String>> allListStr = new ArrayList<Map<String, String>>();
	
	/**
	 * Arrays from the last accepted page response. initAllView and the three adapters read these
	 * fields directly, so they must be assigned before any section is added.
	 */
	private JSONArray uf_mkmc;
	private JSONArray uf_yzrd;
	private JSONArray uf_zt;
	private JSONArray uf_xgn;
	private JSONArray uf_xgzt;
	private JSONArray uf_zx;
	private JSONArray uf_xst;
	
	private View baseview;
	private View view;
	
	private PullRefreshAndBottomLoadListView list_view;
	/**
	 * The running shortcut download, kept so a new load or onDestroyView can cancel it.
	 */
	private AsyncTask<Void,Void,ArrayList<Map<String,String>>> task2;
	/**
	 * Supplies the pager and adapter the "more" buttons of the zx and st sections use; stays null
	 * when the no-argument newInstance is used.
	 */
	private BaseFindPageFragment parentFragment;
	
	public FindPageItemFragment_new() {
	}

	public static final BaseFragment newInstance() {
		FindPageItemFragment_new fragment = new FindPageItemFragment_new();
		return fragment;
	}

	/**
	 * Sets the fields directly on the new instance and registers nothing in an arguments Bundle.
	 */
	public static final BaseFragment newInstance(String tab_flag, int position, BaseFindPageFragment parentFragment) {
		FindPageItemFragment_new f = new FindPageItemFragment_new();
		f.tab_flag = tab_flag;
		f.position = position;
		f.position = position;
		f.parentFragment = parentFragment;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list only carries the header; the adapter below adds one blank row under it.
		baseview = inflater.inflate(R.layout.tuijian_page, null);
		list_view = (PullRefreshAndBottomLoadListView) baseview.findViewById(R.id.list_view);
		
		view = View.inflate(getActivity(), R.layout.tuijian_page_header, null);
		layout_all=(LinearLayout) view.findViewById(R.id.layout_all);
		gv_app=(LinearLayout) view.findViewById(R.id.ll_hor);
		
		list_view.addHeaderView(view);
		// Pull-to-refresh calls back into onRefresh on this fragment.
		list_view.setonRefreshListener(this);
		
		// Always reports one row, a 1-pixel-high transparent view, so the list has an adapter
		// while the visible content lives in the header.
		SwipeBaseAdapter adapter=new SwipeBaseAdapter() {
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public int getCount() {
				return 1;
			}
			
			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				View view =new View(getActivity());
				AbsListView.LayoutParams  params =new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
				view.setLayoutParams(params);
				view.setBackgroundColor(getResources().getColor(R.color.transparents));
				return view;
			}
		};
		list_view.setAdapter(adapter);
		list_view.removeFooterView();
		return baseview;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BaseActivity, because doAsync and DisplayToast come from it; any
		// other host fails this cast.
		baseActivity = (BaseActivity) getActivity();
		imageLoader = ImageLoader.getInstance(getActivity());
		
		// The two loads are not ordered against each other; either may finish first, and each
		// redraws only its own area.
		loadKuqiJieData();
		loaddata(false);
	}

	@Override
	public void onDestroyView() {
		// AsyncTask.cancel keeps onPostExecute from running, so a late result cannot write into
		// views that are already gone.
		if (task2 != null) {
			task2.cancel(true);
			task2 = null;
		}
		super.onDestroyView();
	}

	private void loadKuqiJieData() {
		// Cancelling the previous task first means only the newest download can deliver its result
		// to appData.
		if(task2!=null){
			task2.cancel(true);
		}
		task2=null;
		task2 = new AsyncTask<Void, Void, ArrayList<Map<String,String>>>() {

			@Override
			protected ArrayList<Map<String, String>> doInBackground(Void... params) {
				return downloadDataForApp();
			}
			@Override
			protected void onPostExecute(ArrayList<Map<String, String>> result) {
				super.onPostExecute(result);
				// A null result (failed request or no array) leaves the current tiles and appData
				// as they were.
				if (result != null) {
					appData.clear();
					if(result!=null)
					{
						appData.addAll(result);
					}
					if (result == null || result.equals("")) {
						gv_app.setVisibility(View.GONE);
					}else{
						initGVApp();
					}
				}
			}
		}.execute();
	}

	/**
	 * Removes all old tiles first, so repeated loads replace the row rather than append to it.
	 */
	private void initGVApp() {
		gv_app.removeAllViews();
		for(int i=0;i<appData.size();i++){
			final Map<String,String> map=appData.get(i);
			final String link=map.get("link");
			final String icon=map.get("icon");
			final String title=map.get("title");
			View layout=View.inflate(getActivity(), R.layout.homepage_gv, null);
			// Tile width is two ninths of the screen width minus 16dp, using integer division
			// before the multiply. Example: 1080px screen at density 3 gives 1080 - 48 = 1032,
			// 1032 / 9 = 114, times 2 = 228px per tile, with a fixed height of 55dp.
			int width=((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()-ActivityUtil.dip2px(getActivity(), 16);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(width/9*2,ActivityUtil.dip2px(getActivity(), 55)));
			ImageView gv_iv=(ImageView) layout.findViewById(R.id.gv_iv);
			TextView gv_tv=(TextView) layout.findViewById(R.id.gv_tv);
			// Server paths are made absolute by appending them to serverAdd with "/client.do"
			// removed; the same base is built that way throughout this class.
			imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+map.get("icon"), gv_iv, false);
			gv_tv.setText(title);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A link containing "emobile:daka" opens DaKaActivity natively; any other link
					// is treated as a server path and opened in WebViewActivity.
					if (link.contains("emobile:daka")) {
						Intent intent = new Intent();
						/* 指定intent要启动的类 */
						intent.setClass(getActivity(),
								DaKaActivity.class);
						/* 启动一个新的Activity */
						startActivity(intent);

					} else {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")+map.get("link"));
						intent.putExtra("title", map.get("title"));
						startActivity(intent);
					}
				}
			});
			gv_app.addView(layout);
		}
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It returns null when the request throws and
	 * otherwise returns a list with one map per array element.
	 */
	private ArrayList<Map<String, String>> downloadDataForApp() {
		
		JSONArray jsonarr = null;
		try {
			String jsapi="/mobilemode/apps/shangqi/shortcuts2.jsp?";
			String url = Constants.serverAdd.replace("/client.do", "") +jsapi;
			jsonarr = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(url);
		} catch (Exception e) {
			e.printStackTrace();
			// The toast must be posted to the UI thread. getActivity can be null once the fragment
			// is detached, and the inner catch absorbs that case.
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		ArrayList<Map<String, String>> list = null;
		if (jsonarr != null) {
			list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonarr.length(); i++) {
				// Every map always gets the three keys link, icon and title, whatever
				// JSonUtil.getString returns for them.
				Map<String,String> itemlist = new HashMap<String,String>();
				JSONObject json_data = null;
				try {
					json_data = (JSONObject) jsonarr.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String link = JSonUtil.getString(json_data, "link");
				String icon = JSonUtil.getString(json_data, "icon");
				String title = JSonUtil.getString(json_data, "title");
				itemlist.put("link", link);
				itemlist.put("icon", icon);
				itemlist.put("title", title);
				list.add(itemlist);
			}
		}
		return list;
	}
	
	private void loaddata(final boolean isRefresh) {
		// call runs off the UI thread; the first Callback gets its return value, and the second
		// Callback gets a thrown exception.
		baseActivity.doAsync(new Callable<JSONObject>() {
					public JSONObject call() throws Exception {
						JSONObject jsonObject = EMobileApplication.mClient
										.getAndGetJson(Constants.serverAdd.replace("/client.do", "")
												+ "/mobilemode/apps/shangqi/cdh/page1_tjy.jsp");
						// The response is kept only if its string form is non-empty and its
						// "status" value is exactly "1"; any other status returns null, which the
						// success callback reports with a toast.
						if (StringUtil.isNotEmpty(!(jsonObject instanceof JSONObject) ? jsonObject.toString()
								: NBSJSONObjectInstrumentation.toString(jsonObject))) {
							String status = ActivityUtil.getDataFromJson(jsonObject, "status");
							if (status.equals("1")) {
								return jsonObject;
							} else {
								return null;
							}
						}
						return null;
					}
				}, new Callback<JSONObject>() {

					@Override
					public void onCallback(JSONObject result) {
						// All seven arrays are assigned before initAllView runs, because each
						// section builder and adapter reads its array field directly.
						if (result != null) {
							uf_mkmc = ActivityUtil.getArrDataFromJson(result, "uf_mkmc");
							uf_yzrd= ActivityUtil.getArrDataFromJson(result, "uf_yzrd");
							uf_zt= ActivityUtil.getArrDataFromJson(result, "uf_zt");
							uf_xgn= ActivityUtil.getArrDataFromJson(result, "uf_xgn");
							uf_xgzt= ActivityUtil.getArrDataFromJson(result, "uf_xgzt");
							uf_zx= ActivityUtil.getArrDataFromJson(result, "uf_zx");
							uf_xst= ActivityUtil.getArrDataFromJson(result, "uf_xst");
							initAllView();
						} else {
							baseActivity.DisplayToast("获取推荐数据为空");
						}
						// zxAdapter and stAdapter exist only after their sections have been added
						// at least once, so this is wrapped to absorb the null case.
						try {
							zxAdapter.notifyDataSetChanged();
							stAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The refresh indicator is closed on both the success and the error path,
						// so a failed pull does not stay spinning.
						list_view.onRefreshComplete();
					}
				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception e) {
						baseActivity.DisplayToast("获取推荐数据异常");
						list_view.onRefreshComplete();
					}
					
				}, false, "");
	}

	/**
	 * Builds the section stack again from the latest fields. Everything except the first child of
	 * layout_all is dropped, so reloading does not stack duplicate sections.
	 */
	private void initAllView() {
		allListStr.clear();
		View zaoqi=layout_all.getChildAt(0);
		layout_all.removeAllViews();
		layout_all.addView(zaoqi);
		// Any exception while parsing or building stops the rebuild at that point and keeps the
		// sections already added.
		try {
			for(int i=0;i<uf_mkmc.length();i++){
				Map<String,String> itemMap=new HashMap<String,String>();
				JSONObject jsonObject=uf_mkmc.getJSONObject(i);
				String title = ActivityUtil.getDataFromJson(jsonObject, "title");
				String bs = ActivityUtil.getDataFromJson(jsonObject, "bs");
				// Only title, bs, billid and orderid are copied from each uf_mkmc entry; the loop
				// below uses only bs and title.
				String sctp = ActivityUtil.getDataFromJson(jsonObject, "billid");
				String url = ActivityUtil.getDataFromJson(jsonObject, "orderid");
				itemMap.put("title", title);
				itemMap.put("bs", bs);
				itemMap.put("billid", sctp);
				itemMap.put("orderid", url);
				allListStr.add(itemMap);
			}
			
			
			// Sections are appended in uf_mkmc order, and only when bs matches a known tag and
			// that tag's array is non-empty. Example: entries with bs "zx" then "yzrd" and an
			// empty uf_yzrd give a single zx section. A repeated tag adds its section twice, and
			// an unknown or empty tag adds nothing.
			for(int i=0;i<allListStr.size();i++){
				Map<String,String> map=allListStr.get(i);
				String bs = map.get("bs");
				String title = map.get("title");
				if(bs.equals("yzrd")){
					if(uf_yzrd!=null&&uf_yzrd.length()!=0){
						addViewYzrd(title);
					}
				}else if(bs.equals("zt")){
					if(uf_zt!=null&&uf_zt.length()!=0){
						addViewzt(title);
					}
				}else if(bs.equals("xgn")){
					if(uf_xgn!=null&&uf_xgn.length()!=0){
						addViewxgn(title);
					}
				}else if(bs.equals("gzt")){
					if(uf_xgzt!=null&&uf_xgzt.length()!=0){
						addViewgzt(title);
					}
				}else if(bs.equals("zx")){
					if(uf_zx!=null&&uf_zx.length()!=0){
						addViewzx(title);
					}
				}else if(bs.equals("st")){
					if(uf_xst!=null&&uf_xst.length()!=0){
						addViewst(title);
					}
				}else if(bs.equals("")){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one section with one inflated item per uf_yzrd element, laid out in the section's
	 * horizontal LinearLayout.
	 */
	private void addViewYzrd(String mkmc){
		View yzrd=View.inflate(baseActivity, R.layout.yzrd, null);
		layout_all.addView(yzrd);
		TextView title_yzrd=(TextView) yzrd.findViewById(R.id.title_yzrd);
		title_yzrd.setText(mkmc);
		HorizontalScrollView scroll_yzrd=(HorizontalScrollView) yzrd.findViewById(R.id.scroll_yzrd);
		LinearLayout ll_yzrd=(LinearLayout) yzrd.findViewById(R.id.ll_yzrd);
		for(int i=0;i<uf_yzrd.length();i++){
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_yzrd.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			View item=View.inflate(baseActivity, R.layout.yzrd_item, null);
			ImageView img_yzrd=(ImageView) item.findViewById(R.id.img_yzrd);
			imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, img_yzrd, false);
			TextView t_yzrd=(TextView) item.findViewById(R.id.title_yzrd);
			t_yzrd.setText(title);
			ll_yzrd.addView(item);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
					// A url containing "mobilemode" is treated as a server path and prefixed with
					// the server base; any other url is passed on unchanged.
					if(url.contains("mobilemode")){
						intent1.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
					}else{
						intent1.putExtra("url", url);
					}
					intent1.putExtra("tableName", "uf_yzrd");
					intent1.putExtra("billid", billid);
					intent1.putExtra("title", title);
					// sfpl becomes a boolean extra: only the string "1" gives true, any other
					// value gives false.
					if(sfpl.equals("1")){
						intent1.putExtra("sfpl", true);
					}else{
						intent1.putExtra("sfpl", false);
					}
					startActivity(intent1);
				}
			});
		}
	}
	/**
	 * Follows the same steps as addViewYzrd, using the zt layouts, the uf_zt array and tableName
	 * "uf_zt".
	 */
	private void addViewzt(String mkmc){
		View yzrd=View.inflate(baseActivity, R.layout.zt, null);
		layout_all.addView(yzrd);
		TextView title_zt=(TextView) yzrd.findViewById(R.id.title_zt);
		title_zt.setText(mkmc);
		HorizontalScrollView scroll_zt=(HorizontalScrollView) yzrd.findViewById(R.id.scroll_zt);
		LinearLayout ll_zt=(LinearLayout) yzrd.findViewById(R.id.ll_zt);
		for(int i=0;i<uf_zt.length();i++){
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_zt.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			View item=View.inflate(baseActivity, R.layout.zt_item, null);
			ImageView img_zt=(ImageView) item.findViewById(R.id.img_zt);
			imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, img_zt, false);
			TextView t_zt=(TextView) item.findViewById(R.id.title_zt);
			t_zt.setText(title);
			ll_zt.addView(item);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					if(url.contains("mobilemode")){
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
					}else{
						intent.putExtra("url", url);
					}
					intent.putExtra("tableName", "uf_zt");
					intent.putExtra("billid", billid);
					intent.putExtra("title", title);
					if(sfpl.equals("1")){
						intent.putExtra("sfpl", true);
					}else{
						intent.putExtra("sfpl", false);
					}
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * The section has one image slot and one title slot, and the loop overwrites them for each
	 * element. The last element of uf_xgn therefore decides the image, the title and the target of
	 * the section-wide click listener.
	 */
	private void addViewxgn(String mkmc){
		View xgn=View.inflate(baseActivity, R.layout.xgn, null);
		layout_all.addView(xgn);
		TextView title_xgn=(TextView) xgn.findViewById(R.id.title_xgn);
		TextView t_xgn=(TextView) xgn.findViewById(R.id.title_xgn_item);
		RoundImageViewSQ img_xgn=(RoundImageViewSQ) xgn.findViewById(R.id.img_xgn);
		View more_xgn=xgn.findViewById(R.id.more_xgn);
		// "More" always opens one fixed server page titled 新功能, whatever the array holds.
		more_xgn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobilemode/TXZT/xgngd.html");
				intent.putExtra("title", "新功能");
				startActivity(intent);
			}
		});
		title_xgn.setText(mkmc);
		for(int i=0;i<uf_xgn.length();i++){
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_xgn.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, img_xgn, false);
			t_xgn.setText(title);
			xgn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					if(url.contains("mobilemode")){
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
					}else{
						intent.putExtra("url", url);
					}
					intent.putExtra("tableName", "uf_xgn");
					intent.putExtra("billid", billid);
					intent.putExtra("title", title);
					if(sfpl.equals("1")){
						intent.putExtra("sfpl", true);
					}else{
						intent.putExtra("sfpl", false);
					}
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Fills a grid from uf_xgzt through GztGrideAdapter, which shows at most four cells.
	 */
	private void addViewgzt(String mkmc){
		View xgn=View.inflate(baseActivity, R.layout.gzt, null);
		layout_all.addView(xgn);
		TextView title_gzt=(TextView) xgn.findViewById(R.id.title_gzt);
		TextView more_gzt=(TextView) xgn.findViewById(R.id.more_gzt);
		// Casts the host to MainActivity and selects bottoms[2]; this works only when the host is
		// a MainActivity.
		more_gzt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)baseActivity).doBottom(((MainActivity)baseActivity).bottoms[2]);
			}
		});
		title_gzt.setText(mkmc);
		GridView gridView=(GridView) xgn.findViewById(R.id.gridView_gzt);
		gridView.setAdapter(new GztGrideAdapter());
	}

	/**
	 * Reruns both loads; each replaces its own area when it finishes and leaves it untouched when
	 * it fails.
	 */
	@Override
	public void onRefresh() {
		loadKuqiJieData();
		loaddata(true);
	}
	
	/**
	 * Replaced each time addViewzx or addViewst runs and null before the first run; the page
	 * callback calls notifyDataSetChanged on both.
	 */
	private ZxAdapter zxAdapter;
	private StAdapter stAdapter;
	
	private void addViewzx(String mkmc){
		View xgn=View.inflate(baseActivity, R.layout.zx, null);
		layout_all.addView(xgn);
		TextView title_zx=(TextView) xgn.findViewById(R.id.title_zx);
		TextView more_zx=(TextView) xgn.findViewById(R.id.more_zx);
		// Switches the parent pager to page 1. The try absorbs the exception thrown when
		// parentFragment is null.
		more_zx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					parentFragment.pager.setCurrentItem(1);
					parentFragment.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		title_zx.setText(mkmc);
		MyListView listView=(MyListView) xgn.findViewById(R.id.listView_zx);
		zxAdapter=new ZxAdapter();
		listView.setAdapter(zxAdapter);
	}
	/**
	 * Same structure as addViewzx but bound to uf_xst through StAdapter, and its "more" button
	 * switches the pager to page 2.
	 */
	private void addViewst(String mkmc){
		View xgn=View.inflate(baseActivity, R.layout.st, null);
		layout_all.addView(xgn);
		TextView title_st=(TextView) xgn.findViewById(R.id.title_st);
		TextView more_st=(TextView) xgn.findViewById(R.id.more_st);
		more_st.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					parentFragment.pager.setCurrentItem(2);
					parentFragment.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		title_st.setText(mkmc);
		MyListView listView=(MyListView) xgn.findViewById(R.id.listView_st);
		stAdapter=new StAdapter();
		listView.setAdapter(stAdapter);
	}
	
	/**
	 * Only delegates to super; the 789 requests started by the adapters get no handling of their
	 * own here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads uf_xst on every call instead of keeping a copy, so assigning a new array and then
	 * calling notifyDataSetChanged shows the new rows.
	 */
	class StAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return uf_xst.length();
		}
		
		@Override
		public Object getItem(int position) {
			try {
				return uf_xst.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_xst.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject==null){
				return null;
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			String imgtype = ActivityUtil.getDataFromJson(jsonObject, "imgtype");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			String yds = ActivityUtil.getDataFromJson(jsonObject, "yds");//阅读数
			String doccreatedate = ActivityUtil.getDataFromJson(jsonObject, "doccreatedate");//发布时间
			
			if(imgtype.equals("1")){
				View bigSingle = View.inflate(getActivity(),
						R.layout.big_single_news_item_new, null);
				final ImageView big_img = (ImageView) bigSingle.findViewById(R.id.big_img);
				TextView big_descrip = (TextView) bigSingle.findViewById(R.id.big_descrip);
				TextView big_doc_time = (TextView)bigSingle.findViewById(R.id.big_doc_time);
				TextView big_read_count = (TextView) bigSingle.findViewById(R.id.big_read_count);
				View big_divder = bigSingle.findViewById(R.id.big_divder);
				// The last row hides its divider so the list does not end with a line.
				if (position == uf_xst.length() - 1) {//分割线
					big_divder.setVisibility(View.GONE);
				}
				big_descrip.setText(title);
				big_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
				// Read counts above 10000 show whole ten-thousands plus "w", for example 25300
				// becomes "2w"; exactly 10000 shows "1.0w". Smaller numbers stay as they are, and
				// text that is not a number, including empty text, makes parseInt throw and shows
				// "0".
				try {
					if (Integer.parseInt(yds) > 10000) {
						yds = Integer.parseInt(yds) / 10000 + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						yds = "1.0w";
					} else if ((StringUtil.isEmpty(yds))) {
						yds = "0";
					}
				} catch (NumberFormatException e1) {
					yds = "0";
					e1.printStackTrace();
				}
				big_read_count.setText(yds);
				
				imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "")+sctp,
						new com.calvivik.view.AsynImage.cache.ImageLoader.OnLoadedSuccessListener() {
							@Override
							public void onLoaded() {
								try {
									File file = imageLoader.getFileCache()
											.getFile(Constants.serverAdd.replace("/client.do", "") + sctp);
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///"+ file.getPath(), big_img, (ImageLoadingListener) null);
								} catch (Exception exception) {
									big_img.setImageResource(R.drawable.viewpager_default);
									exception.printStackTrace();
								}
							}
						}, true);
				
				bigSingle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						if(url.contains("mobilemode")){
							intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
						}else{
							intent.putExtra("url", url);
						}
						intent.putExtra("tableName", "uf_xst");
						intent.putExtra("billid", billid);
						intent.putExtra("title", title);
						if(sfpl.equals("1")){
							intent.putExtra("sfpl", true);
						}else{
							intent.putExtra("sfpl", false);
						}
						// Started for a result with request code 789; onActivityResult passes it
						// straight to super.
						startActivityForResult(intent,789);
					}
				});
				return bigSingle;
			}else{
				View smallSingle = View.inflate(getActivity(),
						R.layout.small_single_news_item_new, null);
				ImageView small_img = (ImageView) smallSingle.findViewById(R.id.small_img);
				TextView small_item_title = (TextView) smallSingle.findViewById(R.id.small_item_title);
				TextView small_doc_time = (TextView)smallSingle.findViewById(R.id.small_doc_time);
				TextView small_read_count = (TextView) smallSingle.findViewById(R.id.small_read_count);
				View small_divder = smallSingle.findViewById(R.id.small_divder);
				if (position == uf_xst.length() - 1) {//分割线
					small_divder.setVisibility(View.GONE);
				}
				small_item_title.setText(title);
				small_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
				try {
					if (Integer.parseInt(yds) > 10000) {
						yds = Integer.parseInt(yds) / 10000 + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						yds = "1.0w";
					} else if ((StringUtil.isEmpty(yds))) {
						yds = "0";
					}
				} catch (NumberFormatException e1) {
					yds = "0";
					e1.printStackTrace();
				}
				small_read_count.setText(yds);
				
				// Small rows load their image directly and show blog_photo_failure if it cannot be
				// loaded.
				imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, small_img, false,R.drawable.blog_photo_failure, 100, false);
				
				smallSingle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						if(url.contains("mobilemode")){
							intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
						}else{
							intent.putExtra("url", url);
						}
						intent.putExtra("tableName", "uf_xst");
						intent.putExtra("billid", billid);
						intent.putExtra("title", title);
						if(sfpl.equals("1")){
							intent.putExtra("sfpl", true);
						}else{
							intent.putExtra("sfpl", false);
						}
						startActivityForResult(intent,789);
					}
				});
				return smallSingle;
			}
		}
	}
	
	/**
	 * Mirrors StAdapter over uf_zx with tableName "uf_zx".
	 */
	class ZxAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return uf_zx.length();
		}
		
		@Override
		public Object getItem(int position) {
			try {
				return uf_zx.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_zx.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject==null){
				return null;
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			String imgtype = ActivityUtil.getDataFromJson(jsonObject, "imgtype");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			String yds = ActivityUtil.getDataFromJson(jsonObject, "yds");
			String doccreatedate = ActivityUtil.getDataFromJson(jsonObject, "doccreatedate");
			
			if(imgtype.equals("1")){
				View bigSingle = View.inflate(getActivity(),
						R.layout.big_single_news_item_new, null);
				final ImageView big_img = (ImageView) bigSingle.findViewById(R.id.big_img);
				TextView big_descrip = (TextView) bigSingle.findViewById(R.id.big_descrip);
				TextView big_doc_time = (TextView)bigSingle.findViewById(R.id.big_doc_time);
				TextView big_read_count = (TextView) bigSingle.findViewById(R.id.big_read_count);
				View big_divder = bigSingle.findViewById(R.id.big_divder);
				
				if (position == uf_zx.length() - 1) {
					big_divder.setVisibility(View.GONE);
				}
				big_descrip.setText(title);
				big_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
				try {
					// Unlike StAdapter, there is no explicit empty check here; empty or
					// non-numeric text still ends up as "0" through the NumberFormatException
					// catch.
					if (Integer.parseInt(yds) > 10000) {
						yds = Integer.parseInt(yds) / 10000 + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						yds = "1.0w";
					}
				} catch (NumberFormatException e1) {
					yds = "0";
					e1.printStackTrace();
				}
				big_read_count.setText(yds);
				File file = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "")+sctp);
				imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "")+sctp,
						new com.calvivik.view.AsynImage.cache.ImageLoader.OnLoadedSuccessListener() {
							@Override
							public void onLoaded() {
								try {
									File file = imageLoader.getFileCache()
											.getFile(Constants.serverAdd.replace("/client.do", "") + sctp);
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///"+ file.getPath(), big_img, (ImageLoadingListener) null);
								} catch (Exception exception) {
									big_img.setImageResource(R.drawable.viewpager_default);
									exception.printStackTrace();
								}
							}
						}, true);
				
				bigSingle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						if(url.contains("mobilemode")){
							intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
						}else{
							intent.putExtra("url", url);
						}
						intent.putExtra("tableName", "uf_zx");
						intent.putExtra("billid", billid);
						intent.putExtra("title", title);
						if(sfpl.equals("1")){
							intent.putExtra("sfpl", true);
						}else{
							intent.putExtra("sfpl", false);
						}
						startActivityForResult(intent,789);
					}
				});
				return bigSingle;
			}else{
				View smallSingle = View.inflate(getActivity(),
						R.layout.small_single_news_item_new, null);
				ImageView small_img = (ImageView) smallSingle.findViewById(R.id.small_img);
				TextView small_item_title = (TextView) smallSingle.findViewById(R.id.small_item_title);
				TextView small_doc_time = (TextView)smallSingle.findViewById(R.id.small_doc_time);
				TextView small_read_count = (TextView) smallSingle.findViewById(R.id.small_read_count);
				View small_divder = smallSingle.findViewById(R.id.small_divder);
				
				if (position == uf_zx.length() - 1) {//分割线
					small_divder.setVisibility(View.GONE);
				}
				small_item_title.setText(title);
				small_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
				try {
					if (Integer.parseInt(yds) > 10000) {
						yds = Integer.parseInt(yds) / 10000 + "w";
					} else if (Integer.parseInt(yds) == 10000) {
						yds = "1.0w";
					}
				} catch (NumberFormatException e1) {
					yds = "0";
					e1.printStackTrace();
				}
				small_read_count.setText(yds);
				
				imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, small_img, false,R.drawable.blog_photo_failure, 100, false);
				
				smallSingle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						if(url.contains("mobilemode")){
							intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
						}else{
							intent.putExtra("url", url);
						}
						intent.putExtra("tableName", "uf_zx");
						intent.putExtra("billid", billid);
						intent.putExtra("title", title);
						if(sfpl.equals("1")){
							intent.putExtra("sfpl", true);
						}else{
							intent.putExtra("sfpl", false);
						}
						startActivityForResult(intent,789);
					}
				});
				return smallSingle;
			}
		}
	}
	
	/**
	 * Backs the gzt grid; getCount caps the cells at four, so 7 elements show 4 cells and 3
	 * elements show 3.
	 */
	class GztGrideAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(uf_xgzt.length()>4){
				return 4;
			}else {
				return uf_xgzt.length();
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				return uf_xgzt.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new cell on every call, ignoring convertView. Taps open the item with
		 * startActivity, so no result comes back, unlike the list adapters.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item=View.inflate(baseActivity, R.layout.gzt_item, null);
			ImageView img_gzt=(ImageView) item.findViewById(R.id.img_gzt);
			TextView t_gzt=(TextView) item.findViewById(R.id.title_gzt);
			JSONObject jsonObject=null;
			try {
				jsonObject=uf_xgzt.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String billid = ActivityUtil.getDataFromJson(jsonObject, "billid");
			final String title = ActivityUtil.getDataFromJson(jsonObject, "title");
			final String sctp = ActivityUtil.getDataFromJson(jsonObject, "sctp");
			final String url = ActivityUtil.getDataFromJson(jsonObject, "url");
			String orderid = ActivityUtil.getDataFromJson(jsonObject, "orderid");
			final String sfpl = ActivityUtil.getDataFromJson(jsonObject, "sfpl");
			imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")+sctp, img_gzt, false);
			t_gzt.setText(title);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					if(url.contains("mobilemode")){
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
					}else{
						intent.putExtra("url", url);
					}
					intent.putExtra("tableName", "uf_xgzt");
					intent.putExtra("billid", billid);
					intent.putExtra("title", title);
					if(sfpl.equals("1")){
						intent.putExtra("sfpl", true);
					}else{
						intent.putExtra("sfpl", false);
					}
					startActivity(intent);
				}
			});
			return item;
		}
	}
}
