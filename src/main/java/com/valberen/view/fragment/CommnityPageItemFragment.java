/*
 * Shows a community page with two horizontal rows of icon links and a three-column grid of text
 * links, all fetched in a single request. onActivityCreated calls loadData, which runs
 * downloadData in the background through the current activity's doAsync and then calls initJqhd
 * from the success callback. downloadData splits the server's JSON object into xssqData, xsstData
 * and jqhdData. initJqhd builds the grid and a header holding the two rows, which initXssq and
 * initXsst then fill. Every item opens WebViewActivity with the server base address joined to the
 * item's url, plus the item's title.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommnityPageItemFragment extends BaseFragment {

	private View view;

	/**
	 * Set by newInstance(String, int). The no-argument factory leaves them null and 0.
	 */
	public String tab_flag;
	public int position;

	/**
	 * Lists filled by downloadData from the arrays "uf_xssq", "uf_xsst" and "uf_jqhd". Each entry
	 * holds title, icon, url, orderid and sfpl.
	 */
	private ArrayList<Map<String, String>> xssqData;
	private ArrayList<Map<String, String>> xsstData;
	private ArrayList<Map<String, String>> jqhdData;

	private ImageLoader mImageLoader;

	private BaseAdapter adapter;

	public static final BaseFragment newInstance() {
		return new CommnityPageItemFragment();
	}
	
	public static final BaseFragment newInstance(String tab_flag,int position) {
		CommnityPageItemFragment hPageItemFragment = new CommnityPageItemFragment();
		hPageItemFragment.tab_flag = tab_flag;
		hPageItemFragment.position = position;
		return hPageItemFragment;
	}

	/**
	 * These header rows are assigned in initJqhd. initXssq and initXsst add views into them, so
	 * those two methods must run after that assignment.
	 */
	private LinearLayout horXssq;
	private LinearLayout horXxst;
	private LinearLayout ll_xssq;
	private LinearLayout ll_xxst;
	private RecyclerView recyclerViewJqhd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.commnity_page, null);

		// Kept so that loadData and initJqhd bind the grid to the view this fragment returns.
		recyclerViewJqhd = (RecyclerView) view.findViewById(R.id.recycler_view_jqhd);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mImageLoader = ImageLoader.getInstance(getActivity());

		/* 去后台获取数据 */
		loadData();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void loadData(){
		// If onCreateView has not run, a fresh commnity_page layout is inflated from the current
		// activity just to obtain a RecyclerView. That RecyclerView is not part of this fragment's
		// view.
		if (recyclerViewJqhd == null) {
			Activity currActivity = AppClose.getInstance().getCurrActivity();
			recyclerViewJqhd = (RecyclerView) View.inflate(currActivity, R.layout.commnity_page, null).findViewById(R.id.recycler_view_jqhd);
		}

		((BaseActivity)AppClose.getInstance().getCurrActivity()).doAsync(new Callable<ArrayList<Map<String, String>>>() {
			@Override
			public ArrayList<Map<String, String>> call() throws Exception {
				// Runs downloadData off the UI thread. The success callback ignores the returned
				// list and reads the fields that downloadData set instead.
				return downloadData();
			}
		}, new Callback<ArrayList<Map<String, String>>>() {
			@Override
			public void onCallback(ArrayList<Map<String, String>> data) {
				// Builds the grid and header only after downloadData has filled the lists.
				initJqhd();
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception defaultException) {
			}
		},false,"");

	}

	private void initXssq(){
		// Adds nothing when the list is null or empty.
		if(xssqData==null || xssqData.size() == 0 ){
			return;
		}
			for (int i = 0; i < xssqData.size(); i++) {
				View view = View.inflate(AppClose.getInstance().getCurrActivity(),R.layout.app_foryou_item_commnity,null);
				Map<String, String> mapShenGao = xssqData.get(i);
				final String title = mapShenGao.get("title");
				String icon = mapShenGao.get("icon");
				final String url = mapShenGao.get("url");
				TextView gv_tv = (TextView) view.findViewById(R.id.gv_tv);
				gv_tv.setText(title);
				ImageView gv_iv = (ImageView) view.findViewById(R.id.gv_iv);
				// The icon address is the server base, with "/client.do" removed, joined with the
				// entry's icon path. It is loaded into the item's ImageView.
				ImageLoader.getInstance(AppClose.getInstance().getCurrActivity()).DisplayImage(Constants.serverAdd.replace("/client.do", "") + icon, gv_iv, false);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")+url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				horXssq.addView(view);
			}
			// A trailing margin view closes the row after the last item.
			View marginrightview= View.inflate(AppClose.getInstance().getCurrActivity(),R.layout.margin_right_view,null);
			horXssq.addView(marginrightview);

	}

	private void initXsst(){
		if(xsstData==null || xsstData.size() == 0 ){
			return;
		}
		// Builds items the same way as initXssq, but reads from xsstData and adds to horXxst.
		for (int i = 0; i < xsstData.size(); i++) {
			View view = View.inflate(AppClose.getInstance().getCurrActivity(), R.layout.app_foryou_item_commnity, null);
			Map<String, String> mapShenGao = xsstData.get(i);
			final String title = mapShenGao.get("title");
			String icon = mapShenGao.get("icon");
			final String url = mapShenGao.get("url");
			TextView gv_tv = (TextView) view.findViewById(R.id.gv_tv);
			gv_tv.setText(title);
			ImageView gv_iv = (ImageView) view.findViewById(R.id.gv_iv);
			ImageLoader.getInstance(AppClose.getInstance().getCurrActivity()).DisplayImage(Constants.serverAdd.replace("/client.do", "") + icon, gv_iv, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")+url);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
			horXxst.addView(view);
		}
		View marginrightview= View.inflate(AppClose.getInstance().getCurrActivity(),R.layout.margin_right_view,null);
		horXxst.addView(marginrightview);
	}

	private void initJqhd(){
		// Without grid data, this method returns before the header is built. In that case both
		// icon rows stay empty even if their own lists have entries.
		if(jqhdData==null || jqhdData.size() == 0 ){
			return;
		}

		// Three columns per row. For example, seven entries fill rows of 3, 3 and 1.
		GridLayoutManager layoutManager = new GridLayoutManager(AppClose.getInstance().getCurrActivity(), 3);
		recyclerViewJqhd.setHasFixedSize(false);
		recyclerViewJqhd.setNestedScrollingEnabled(false);
		recyclerViewJqhd.setLayoutManager(layoutManager);
		// The header is built from commnity_header, and its two rows are looked up here so that
		// initXssq and initXsst can fill them.
		RecyclerViewHeader header = RecyclerViewHeader.fromXml(AppClose.getInstance().getCurrActivity(), R.layout.commnity_header);
		horXssq = (LinearLayout) header.findViewById(R.id.hor_xssq);
		horXxst = (LinearLayout) header.findViewById(R.id.hor_xxst);
		initXssq();
		initXsst();
		//把recyclerview绑定到头布局
		header.attachTo(recyclerViewJqhd);
		// The adapter keeps the jqhdData reference itself rather than a copy of its entries.
		recyclerViewJqhd.setAdapter(new RecyclerGridViewAdapter(jqhdData));
	}


	private ArrayList<Map<String, String>> downloadData() {


		// Stays null if the request fails. In that case no list is touched, and the method returns
		// whatever jqhdData already held.
		JSONObject jobjs = null;
		try {
            String serverAdd = Constants.serverAdd.replace("/client.do", "");
			serverAdd =serverAdd + "/mobilemode/apps/shangqi/cdh/page2_sqym.jsp";
			
			jobjs = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(serverAdd);

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The posted Runnable is empty, so the user sees nothing when the request fails.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (jobjs != null) {
			// Each of the three arrays is optional. A null result leaves its list unchanged, while
			// a present array replaces the list with a new one.
			JSONArray objs = ActivityUtil.getArrDataFromJson(jobjs, "uf_xssq");
			if(objs!=null){
				xssqData = new ArrayList<>();
				for (int i = 0; i < objs.length(); i++) {
					Map<String, String> map = new HashMap<>();

					JSONObject json = null;
					try {
						// If an element cannot be read, the error is printed and json stays null.
						// The entry is still built from that null and added to the list.
						json = (JSONObject) objs.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String title = JSonUtil.getString(json, "title");
					// The icon path is read from the "sctp" key.
					String icon = JSonUtil.getString(json, "sctp");
					String url = JSonUtil.getString(json, "url");
					String orderid = JSonUtil.getString(json, "orderid");
					String sfpl = JSonUtil.getString(json,"sfpl");

					map.put("title", title);
					map.put("icon", icon);
					map.put("url", url);
					map.put("orderid", orderid);
					map.put("sfpl",sfpl);
					xssqData.add(map);
				}
			}
			objs = ActivityUtil.getArrDataFromJson(jobjs, "uf_xsst");
			if(objs!=null){
				xsstData = new ArrayList<>();
				for (int i = 0; i < objs.length(); i++) {
					Map<String, String> map = new HashMap<>();

					JSONObject json = null;
					try {
						json = (JSONObject) objs.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String title = JSonUtil.getString(json, "title");
					String icon = JSonUtil.getString(json, "sctp");
					String url = JSonUtil.getString(json, "url");
					String orderid = JSonUtil.getString(json, "orderid");
					String sfpl = JSonUtil.getString(json, "sfpl");

					map.put("title", title);
					map.put("icon", icon);
					map.put("url", url);
					map.put("orderid", orderid);
					map.put("sfpl",sfpl);
					xsstData.add(map);
				}
			}
			objs = ActivityUtil.getArrDataFromJson(jobjs, "uf_jqhd");
			if(objs!=null){
				jqhdData = new ArrayList<>();
				for (int i = 0; i < objs.length(); i++) {
					Map<String, String> map = new HashMap<>();

					JSONObject json = null;
					try {
						json = (JSONObject) objs.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String title = JSonUtil.getString(json, "title");
					String icon = JSonUtil.getString(json, "sctp");
					String url = JSonUtil.getString(json, "url");
					String orderid = JSonUtil.getString(json, "orderid");
					String sfpl = JSonUtil.getString(json,"sfpl");

					map.put("title", title);
					map.put("icon", icon);
					map.put("url", url);
					map.put("orderid", orderid);
					map.put("sfpl",sfpl);
					jqhdData.add(map);
				}
			}
		}
		// Only the grid list is returned. The other two lists are passed on only through their
		// fields.
		return jqhdData;
	}

	public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> {

		private ArrayList<Map<String, String>> data;
		private LayoutInflater inf;

		public RecyclerGridViewAdapter(ArrayList<Map<String, String>> data) {
			this.data = data;
			// The inflater is bound to the current activity from AppClose, not to the
			// RecyclerView's parent context.
			inf = LayoutInflater.from(AppClose.getInstance().getCurrActivity());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inf.inflate(R.layout.text_item_commnity, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (holder == null) {
				return;
			}

			final Map<String, String> map = data.get(position);

			final String title = map.get("title");
			holder.textView.setText(title);
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(AppClose.getInstance().getCurrActivity(),WebViewActivity.class);
					// The click target is the server base without "/client.do" plus this entry's
					// url, and the title is passed along with it.
					intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")+map.get("url"));
					intent.putExtra("title", title);
					CommnityPageItemFragment.this.startActivity(intent);
				}

			});
		}

		@Override
		public int getItemCount() {
			// One cell per entry in the list handed to the constructor.
			return data.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			TextView textView;

			public ViewHolder(View itemView) {
				super(itemView);
				textView = (TextView) itemView.findViewById(R.id.recy_item_tv);
			}
		}
	}
}
