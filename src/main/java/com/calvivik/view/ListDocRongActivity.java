/*
 * A document picker with two tabs, each holding a ListDocRongFragment. onCreate first reads the
 * document scope from the navigation items. It then fetches a column id in the background, and
 * only after that attaches the pager adapter, because each fragment is built with that column id.
 * The fragments report picks and un-picks through mHandler, which updates selectedList and the
 * counter. Confirming hands selectedList to the application object, and going back hands it null.
 * An advanced search builds a search URL from the returned parameters and reloads a tab.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberen.view.fragment.ListDocRongFragment;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ChannelItem;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 选择文档
public class ListDocRongActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Picked items, each a map with an "id" key. Picking adds an item only if no equal map is
	 * already in the list. Un-picking removes entries by matching "id".
	 */
	public ArrayList<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
	public ArrayList<Map<String, String>> allList = new ArrayList<Map<String, String>>();
	public EditText filterEditText;
	private ImageView advanced_search;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	public TextView textview_num;
	private Animation scaleAnimation;
	private String createId;
	/**
	 * Set in onCreate by getDocScopeId, before getColumnid puts it into the request URL.
	 */
	public String scopeid="";
	protected ArrayList<ChannelItem> userChannelList;
	private AsyncTask<Void, Void, ArrayList<ChannelItem>> task;
	/**
	 * Set only when an advanced search returns.
	 */
	public String url;
	public boolean isSelectedDataChanged;
	/**
	 * Index of the tab on show, 0 or 1. It picks the fragment to refresh or search.
	 */
	public int currPosition=0;
	private MyPagerAdapter adapter;
	private String[] TITLES;
	
	/**
	 * Maps page position to fragment and is filled by getItem and instantiateItem. destroyItem
	 * does nothing, so entries are never removed.
	 */
	private SparseArray<BaseFragment> fragmentArray = new SparseArray<BaseFragment>(2);
	
	private int curIndex;
	private String columnid;
	private int selecteNum=0;
	/**
	 * Module "3" is also the component that getDocScopeId matches and the moduleid extra passed to
	 * the advanced search.
	 */
	private String moduleid="3";
	private ArrayList<String> columnList = new ArrayList<String>();
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_select);

		scopeid=getDocScopeId(EMobileApplication.navItems);

		advanced_search = (ImageView) findViewById(R.id.advanced_search);
		advanced_search.setVisibility(View.VISIBLE);
		advanced_search.setOnClickListener(this);

		View bottom = findViewById(R.id.sure);
		bottom.setVisibility(View.VISIBLE);
		bottom.setOnClickListener(this);
		
		filterEditText=(EditText) findViewById(R.id.condition_text);
		filterEditText.setOnEditorActionListener(myOnEditorActionListener);
		findViewById(R.id.search_bottom_line).setVisibility(View.VISIBLE);
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.Select_document);
		
		tabs = (PagerSlidingTabStrip)findViewById(R.id.umeng_fb_help_tabs);
		// Position 0 is all documents and position 1 is my documents; onActivityResult depends on
		// this order.
		TITLES = new String[] {getString(R.string.All_document), getString(R.string.My_document)};
		tabs.setTextColor(getResources().getColor(
				R.color.cureblack));
		tabs.setTextSize(10);
		tabs.setIndicatorHeight(getResources().getDimensionPixelSize(
				R.dimen.indicator));
		tabs.setUnderlineHeight(getResources().getDimensionPixelSize(
				R.dimen.underlin2));
		tabs.setDividerColorResource(R.color.transparent);
		pager = (ViewPager)findViewById(R.id.umeng_fb_help_pager);

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		tabs.setIndicatorColor(getResources().getColor(R.color.blue));
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.indicator_text_size));
		tabs.setShouldExpand(true);
		tabs.setTabPaddingLeftRight(getResources().getDimensionPixelSize(
				R.dimen.indicator));
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.work_list_head_height));
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()  {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
			  try{
				  currPosition=arg0;
					// If the page's fragment is not in the map yet, get returns null and the call
					// throws. The catch below only prints that.
					ListDocRongFragment lastF = (ListDocRongFragment) fragmentArray.get(currPosition);
					lastF.refreshData();
					lastF.notifyData();
				 
			  }catch(Exception e ){
				  e.printStackTrace();
			  }
				
			}

		});
		
		textview_num = (TextView) findViewById(R.id.textview_num);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		findViewById(R.id.bottom).setOnClickListener(this);
		// The adapter is attached only once this task has finished.
		getColumnid();
	}
	private void getColumnid() {
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// With moduleid "3" and scopeid "12", the URL ends in
				// "&module=3&scope=12&func=getcolumn".
				String jsonUrl=Constants.serverAdd+"?method=getjson"+"&sessionkey="+
			Constants.sessionKey+"&module="+moduleid+"&scope="+scopeid+"&func=getcolumn";
                JSONObject json=null;
				try {
					json = EMobileHttpClient.getInstance(
							ListDocRongActivity.this).getAndGetJson(jsonUrl);
				} catch (final Exception e) {
					// doInBackground runs off the UI thread, so the toast has to be posted to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DisplayToast("获取服务器数据失败");
						}
					});
					e.printStackTrace();
				}
				if(json!=null){
					JSONArray jsonArray = JSonUtil.getJSONArray(json,
							"list");
					if (jsonArray != null) {
						// Each item overwrites columnid, so the last item's value wins. An empty
						// or missing list leaves columnid as it was.
						for (int i = 0; i < jsonArray.length(); i++) {
							
							try {
								JSONObject tmpJson = (JSONObject) jsonArray.get(i);
								columnid=ActivityUtil.getDataFromJson(tmpJson,"columnid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return columnid;
			}

			@Override
			protected void onPostExecute(String result) {
				// Stops here if the activity was closed while the request ran.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				// columnid must be set before setAdapter, because setAdapter leads to getItem,
				// which passes columnid to new fragments.
				columnid=result;
				pager.setAdapter(adapter);
				tabs.setViewPager(pager);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// Back publishes null, so the caller gets no selection.
			EMobileApplication.mApplication1.setSelectedList(null);
			finish();
			break;
		case R.id.sure:
			EMobileApplication.mApplication1.setSelectedList(selectedList);
			finish();
			break;
		case R.id.advanced_search:
			Intent intent=new Intent(ListDocRongActivity.this,DocSuperSearchActivity.class);
			intent.putExtra("moduleid", "3");
			intent.putExtra("scopeid", scopeid);
			intent.putExtra("isFromSelectDoc", true);
			intent.putExtra("createId", createId);
			// Request code 101 is matched in onActivityResult, together with result code 101.
			startActivityForResult(intent, 101);
			break;
		case R.id.condition_text:
			filterEditText.clearFocus();
			break;
		// This case has no break and falls into default, which only breaks.
		case R.id.bottom:
			EMobileApplication.mApplication1.setSelectedList(selectedList);
			Intent intent1 = new Intent(ListDocRongActivity.this,SelectedCommonListActivity.class);
			intent1.putExtra("title", getString(R.string.Select_document));
			startActivityForResult(intent1, 100);
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==101&&resultCode==101){
			Bundle b=data.getBundleExtra("values");
			Iterator<String> ite=b.keySet().iterator();
			StringBuffer buffer=new StringBuffer();
			// Bundle values are URL-encoded and appended, e.g. {a=1, b=2} gives
			// "?method=getjson&func=search&a=1&b=2"; key order follows keySet iteration.
			buffer.append(Constants.serverAdd+"?method=getjson&func=search");
			while(ite.hasNext()){
				String key=ite.next();
				String val=b.getString(key, "");
				try {
					val=URLEncoder.encode(val, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				buffer.append("&"+key+"="+val);
			}
			// Kept so that the next advanced search launch passes it back as the createId extra.
			createId=b.getString("createrid");
			url=buffer.toString();
			// Writes "2" to the shared operationStatus flag; onResume closes this screen when that
			// flag reads "0".
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			ListDocRongFragment lastF;
		    // A search started on the "my documents" tab switches to tab 0 and runs there.
		    if(currPosition==1){
		    	pager.setCurrentItem(0);
		    	lastF = (ListDocRongFragment) fragmentArray.get(0);
		    }else{
		    	 lastF = (ListDocRongFragment) fragmentArray
							.get(currPosition);
		    }
			// The flag is set before refreshData so the fragment can tell that the search
			// conditions changed.
			lastF.isSearchConditionChanged=true;
			lastF.refreshData();
			lastF.notifyData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		// When the flag reads "0" on return, it is reset to "2" and this screen closes.
		if("0".equals(EMobileApplication.mPref.getString("operationStatus", ""))){
			EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
			finish();
		}
		super.onResume();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A fragment is created once per position, using the columnid and scopeid held at that
			// moment.
			if (fragmentArray.get(position) == null) {
				fragmentArray.put(position, ListDocRongFragment.newInstance(position,columnid,scopeid));
			}
			return fragmentArray.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may hand back an existing fragment instead of calling getItem,
			// so the map is overwritten with the fragment actually shown.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragmentArray.put(position, (BaseFragment) f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 == 1 selects the item in obj, arg1 == -1 deselects it
			if (msg.what == 1000) {
				Map<String, String> newItem = (Map<String, String>) msg.obj;
				if (msg.arg1 == 1) {
					// Picking the same map twice adds it once, so the count rises by 1, not 2.
					if(!selectedList.contains(newItem)){
						selectedList.add(newItem);
						selecteNum+=msg.arg1;
					}
				} else if (msg.arg1 == -1) {
					// Each entry whose "id" matches is removed, and the counter drops by one for
					// each removal.
					for (int i=0;i<selectedList.size();i++) {
						String id=selectedList.get(i).get("id");
						if(newItem.get("id").equals(id)){
							selectedList.remove(i);
							selecteNum+=msg.arg1;
						}
					}
				}
				// The count is redrawn and animated for every 1000 message, even if nothing
				// changed.
				textview_num.setText("" + selecteNum);
				textview_num.startAnimation(scaleAnimation);
			}
		}
	};
	private TextView.OnEditorActionListener myOnEditorActionListener=new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action runs a search. Returning true consumes every action.
			if(actionId==EditorInfo.IME_ACTION_SEARCH){
				ListDocRongFragment lastF = (ListDocRongFragment) fragmentArray
						.get(currPosition);
				lastF.hideSoftInput();
				v.clearFocus();
				lastF.searchByKeyWordk();
			}
			return true;
		}
	};
	/**
	 * Gives the scope of the first menu item whose component is "3", or "-1" when there is none.
	 * If iteration throws, for example on a null list, it gives "".
	 */
	public String getDocScopeId(List<MenuItem> list){
		try{
		for(MenuItem i:list){
			if("3".equals(i.component)){
				return i.scope;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return "-1";
	}
	
}
