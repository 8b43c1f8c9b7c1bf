/*
 * Runs a news screen that shows news columns as tab buttons and one child NewsItemFragment per
 * column inside news_item_frame. Column lists come from an object-file cache keyed by
 * getStringChannelsID and from a server request run in an AsyncTask. A second "show" cache holds
 * the columns actually displayed. columnid marks the visible child; replaceFragment switches it,
 * and search keywords and activity results go to that child. onResume starts loading only while
 * the column list is empty, and dataChange tears down every child before loading again.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.DocSuperSearchActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.NewsFavoriteActivity;
import com.calvivik.view.NewsMainActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.base.DocDragBaseFragment;
import com.calvivik.view.bean.ChannelItem;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.widget.DocHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//新闻中心
public class NewsFragment extends DocDragBaseFragment implements View.OnClickListener, NewsItemFragment.Callbacks{
	
	/**
	 * 记录当前栏目
	 */
	private String columnid;
	private Activity activity;
	/**
	 * Holds one child fragment per column id, so switching back to a column reuses its fragment
	 * and state instead of creating a new one; dataChange empties it.
	 */
	private Map<String, NewsItemFragment> newItemMap = new HashMap<String, NewsItemFragment>();
	private View rootView;
	private EditText filterEditText;
	/**
	 * Created on the first showMenuPop call and reused on later ones.
	 */
	private PopupWindow menPop;
	private MenuWorkAdapter adapter;
	public final static BaseFragment newInstance(){
		NewsFragment baseFragment = new NewsFragment();
		return baseFragment;
	}
	/**
	 * Only one column request is kept. Each init cancels the previous task first, and a cancelled
	 * AsyncTask does not reach onPostExecute, so a late result from an older request is not
	 * applied.
	 */
	private AsyncTask<Void, Void, ArrayList<ChannelItem>> task;
	/**
	 * Always reports true, so this fragment never signals that its first load is pending.
	 */
	public boolean hasFirstDataLoaded() {
		return true;
	}
	
	
	/**
	 * Anchor view for the dropdown menu popup.
	 */
	private View menu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The root view is inflated once and kept across view re-creation. The lookups below
		// depend on rootView being set first, because findViewById searches inside it.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.news_layout, container, false);
		}
		activity = this.getActivity();
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.sup_search).setOnClickListener(this);

		findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
		menu =findViewById(R.id.menu);
		findViewById(R.id.menu_layout).setOnClickListener(this);
		
		scrollView = (DocHorizontalScrollView) findViewById(R.id.hsv_view);

		findViewById(R.id.title_more).setOnClickListener(this);
		((TextView)findViewById(com.lorsalin.error.R.id.title)).setText(title); 
		filterEditText = (EditText) findViewById(R.id.condition_text);
		
		filterEditText.setOnEditorActionListener(myOnEditorActionListener);

				
		return rootView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the visible column's child receives results; other cached children get nothing.
		if (newItemMap.get(columnid) != null) {
			newItemMap.get(columnid).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void init(boolean isRefresh){
		// Loading always restarts at the first column, and onPostExecute uses curIndex 0 to pick
		// the fragment it adds.
		curIndex = 0;
		// The cached list decides the branch. A non-empty cache is still shown if the server call
		// fails, while an empty cache leaves the screen waiting for the server.
		userChannelList =  (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID());
		if (userChannelList != null && userChannelList.size() != 0) {
			if(task != null){
				task.cancel(true);			
			}
			task = new AsyncTask<Void, Void, ArrayList<ChannelItem>>(){
				@Override
				protected ArrayList<ChannelItem> doInBackground(Void... param) {
					ArrayList<ChannelItem> temp = null;
					JSONObject jsonObject = null;
					try {
						
						// The server response is read as a "list" array of objects carrying
						// columnid and columnname.
						String doclist_col_url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid+ "&func=getcolumn";
						EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());
						jsonObject = httpClient.getAndGetJson(doclist_col_url);		
					} catch (Exception e) {
						// getActivity() can be null once the fragment is detached, so the toast
						// attempt is wrapped. jsonObject stays null and the task returns null.
						try{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((NewsMainActivity)getActivity()).DisplayToast(getString(R.string.failed_to_get_data_form_server));
								}
							});
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					
					
					
					if(jsonObject != null){
						temp = new ArrayList<ChannelItem>();
						JSONArray jsonArray = JSonUtil.getJSONArray(jsonObject, "list");
						if (jsonArray != null) {
							// An entry that raises JSONException is skipped, so temp can be
							// shorter than the array.
							for(int i = 0;i < jsonArray.length();i ++) {
								ChannelItem channelItem = new ChannelItem();
								JSONObject js;
								try {
									js = (JSONObject) jsonArray.get(i);
									channelItem.setId(JSonUtil.getString(js, "columnid"));
									channelItem.setName(JSonUtil.getString(js, "columnname"));
									temp.add(channelItem);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// The fresh list is written to the cache from the worker thread. The
							// "show" cache is seeded from it only when missing or empty, so a
							// saved display list survives each refresh.
							ObjectToFile.writeObject(temp, getStringChannelsID());
							userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID()+"show");

							if (userChannelListShow == null || userChannelListShow.size() == 0){
								userChannelListShow = temp;
								ObjectToFile.writeObject(userChannelListShow, getStringChannelsID()+"show");
							}
							
						}
					}

					return temp;
				}		
				protected void onPostExecute(final ArrayList<ChannelItem> result) {
					
					
					// Stops when the host activity is finishing, or destroyed on API 17 and later
					// where isDestroyed exists, so nothing is added to a dead screen.
					if(activity != null && (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))) {
						return;
					}
					// A non-empty server list replaces the cached entries in place; an empty or
					// null result keeps the cached list.
					if(result != null && result.size() > 0){
						userChannelList.clear();
					}
					
					
					if(result != null && result.size() > 0){
						if(result != null){
							userChannelList.addAll(result);
							ObjectToFile.writeObject(userChannelList, getStringChannelsID());
						}
						
						userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID()+"show");
						if (userChannelListShow == null || userChannelListShow.size() == 0){
							// Assigns the same list object, not a copy, so later changes to
							// userChannelList show through userChannelListShow.
							userChannelListShow = userChannelList;
							ObjectToFile.writeObject(userChannelListShow, getStringChannelsID()+"show");
						}

						if (userChannelListShow != null && userChannelListShow.size() != 0){
							reSetRadioButtons(userChannelListShow);
						} else {
							reSetRadioButtons(userChannelList);
						}
						if (userChannelListShow != null && userChannelListShow.size() != 0){
							// With curIndex at 0, this adds the first displayed column: for a show
							// list [A, B] the child for A becomes visible.
							addFragment(userChannelListShow.get(curIndex));//添加第一个
						} else {
							addFragment(result.get(0));//添加第一个
						}

					} else {
						// Reached when the server gave no columns; the display is rebuilt from the
						// lists cached on disk.
						userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID()+"show");
						if (userChannelListShow == null || userChannelListShow.size() == 0){
							userChannelListShow = userChannelList;
							ObjectToFile.writeObject(userChannelListShow, getStringChannelsID()+"show");
						}

						if (userChannelListShow != null && userChannelListShow.size() != 0){
							reSetRadioButtons(userChannelListShow);
						} else {
							reSetRadioButtons(userChannelList);
						}
						if (userChannelListShow != null && userChannelListShow.size() != 0){
							addFragment(userChannelListShow.get(curIndex));//添加第一个
						} else {
							addFragment(result.get(0));//添加第一个
						}
					}
					super.onPostExecute(result);
				}

			}.execute();
			
		} else {
			// Starts an empty list for onPostExecute to fill. If the server also returns nothing,
			// the list stays empty and the next onResume calls init again.
			userChannelList = new ArrayList<ChannelItem>();
			if(task != null){
				task.cancel(true);			
			}		
			task = new AsyncTask<Void, Void, ArrayList<ChannelItem>>(){
				@Override
				protected ArrayList<ChannelItem> doInBackground(Void... param) {
					ArrayList<ChannelItem> temp = null;
					JSONObject jsonObject = null;
					try {
						String doclist_col_url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid+ "&func=getcolumn";
						EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());
						jsonObject = httpClient.getAndGetJson(doclist_col_url);		

					} catch (Exception e) {
						if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									((NewsMainActivity)getActivity()).DisplayToast(EMobileApplication.mApplication.getString(R.string.failed_to_get_data_form_server));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						e.printStackTrace();
					}
					
					
					
					// Unlike the cached branch, nothing is written to disk here; caching happens
					// in onPostExecute after the list is filled.
					if(jsonObject != null){
						temp = new ArrayList<ChannelItem>();
						JSONArray jsonArray = JSonUtil.getJSONArray(jsonObject, "list");
						if (jsonArray != null) {
							for(int i = 0;i < jsonArray.length();i ++) {
								ChannelItem channelItem = new ChannelItem();
								JSONObject js;
								try {
									js = (JSONObject) jsonArray.get(i);
									channelItem.setId(JSonUtil.getString(js, "columnid"));
									channelItem.setName(JSonUtil.getString(js, "columnname"));
									temp.add(channelItem);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					return temp;
				}		
				protected void onPostExecute(ArrayList<ChannelItem> result) {

					// Without a server list nothing is shown in this branch.
					if(result != null && result.size() > 0){
						if(result != null){
							userChannelList.addAll(result);
							ObjectToFile.writeObject(userChannelList, getStringChannelsID());
						}
						
						userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID()+"show");
						if (userChannelListShow == null || userChannelListShow.size() == 0){
							userChannelListShow = userChannelList;
							ObjectToFile.writeObject(userChannelListShow, getStringChannelsID()+"show");
						}

						if (userChannelListShow != null && userChannelListShow.size() != 0){
							reSetRadioButtons(userChannelListShow);
						} else {
							reSetRadioButtons(userChannelList);
						}
						if (userChannelListShow != null && userChannelListShow.size() != 0){
							addFragment(userChannelListShow.get(curIndex));//添加第一个
						} else {
							addFragment(result.get(0));//添加第一个
						}

					} 
					super.onPostExecute(result);
				}

			}.execute();
		}
	}	

	private void addFragment(ChannelItem channelItem) {
		Activity activity = getActivity();
		// Same guard as in onPostExecute, needed because this is called from the async callback,
		// which may arrive after the user left.
		if(activity == null || activity.isFinishing() ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
			return;
		}
		// Records the new column as visible, so search and result forwarding target its child.
		columnid = channelItem.getId();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		NewsItemFragment newItemFragment = new NewsItemFragment(moduleid, scopeid, columnid, this);
		newItemMap.put(columnid, newItemFragment);
		
		// commitAllowingStateLoss lets the add go through after the state was saved, where commit
		// would throw IllegalStateException. The add can then be lost on restore.
		transaction.add(R.id.news_item_frame, newItemFragment).commitAllowingStateLoss();		
	}

	@Override
	public void onResume() {
		// Loads only when no columns are held yet, so returning to the screen does not refetch,
		// while an earlier empty load is retried.
		if(userChannelList == null || userChannelList.size() == 0){
			init(false);
		}
		super.onResume();
	}

	private TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			//点击搜索按钮时，触发该方法
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				//开始搜索
				hideSoftInput();
				v.requestFocus();
				NewsItemFragment newItemFragment = newItemMap.get(columnid);
				if(newItemFragment != null) {
					// Sends the trimmed keyword to the visible column's child only; if that column
					// has no fragment, the search does nothing.
					newItemFragment.searchByKeyWordk(getKeyWord());
				}
			}
			// Returns true for every action, so the editor consumes all its actions, not only
			// search.
			return true;
		}
	};
	private View findViewById(int resId) {
		return rootView.findViewById(resId);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.top_back://返回上一级

			activity.finish();
			break;
		case R.id.title_more:

			// Shows a popup anchored to the title bar layout.
			showPop(findViewById(R.id.doc_cap_top_layout));
			break;
		case R.id.sup_search:
			// The extras pass the module and scope ids and the screen title to the search screen.
			Intent intent = new Intent(activity,DocSuperSearchActivity.class);
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scopeid);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		case  R.id.menu_layout:
			showMenuPop();
			break;

		default:
			break;
		}


	}
	@Override
	public View docGroupView(int id) {
		return findViewById(id);
	}
	@Override
	public void replaceFragment(String columnid) {
		// The old child must be read before columnid is overwritten. It is hidden, not removed, so
		// its state stays for switching back.
		Fragment from = newItemMap.get(this.columnid);
		getChildFragmentManager().beginTransaction().hide(from).commit();
		this.columnid = columnid;
		NewsItemFragment to = newItemMap.get(columnid);
		// A first visit to a column creates and registers its child; later visits only show the
		// hidden one. These use commit, so unlike addFragment they throw if called after the state
		// was saved.
		if(to == null) {
			NewsItemFragment newItemFragment = new NewsItemFragment(moduleid, scopeid, columnid, this);
			newItemMap.put(columnid, newItemFragment);
			getChildFragmentManager().beginTransaction().add(R.id.news_item_frame, newItemFragment).commit();
		} else {
			getChildFragmentManager().beginTransaction().show(to).commit();
		}
	}

	@Override
	public String getStringChannelsID() {
		// The key also names the cache files: scopeid 3 and moduleid 7 give "News_Channels_3_7"
		// and the display list "News_Channels_3_7show".
		return "News_Channels_" + scopeid + "_" + moduleid;
	}

	@Override
	public void dataChange() {
		// Removes the child fragments and clears the map, the channel list and the buttons before
		// init so the reload rebuilds them from the cache and server.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (NewsItemFragment itemFragment : newItemMap.values()) {
			transaction.remove(itemFragment);
		}
		transaction.commitAllowingStateLoss();
		newItemMap.clear();
		userChannelList.clear();
		rbtns.clear();
		init(true);
	}

	@Override
	public String getKeyWord() {
		// Surrounding whitespace is dropped, so "  policy " searches for "policy" and blank input
		// gives an empty string.
		return filterEditText.getText().toString().trim();
	}
	private void showMenuPop() {
		if (menPop == null) {
			View convertView = View.inflate(activity,R.layout.menu_layout, null);
			ListView listView = (ListView) convertView.findViewById(R.id.listview);
			// The two entries are added only once. Their list positions 0 and 1 are what
			// onItemClick maps to search and favorites.
			if(menuDatas.size()==0||menuDatas==null){
				WorkCenterMenuBean workCenterMenuBean = new WorkCenterMenuBean();
				workCenterMenuBean.setTitle(getString(R.string.search_news) );
				workCenterMenuBean.setIcon(R.drawable.work_center_super_search_icon);
				workCenterMenuBean.setId(1);
				menuDatas.add(workCenterMenuBean);
				WorkCenterMenuBean workCenterMenuBean2 = new WorkCenterMenuBean();
				workCenterMenuBean2.setTitle(getString(R.string.work_center_menu_doc_favorite) );
				workCenterMenuBean2.setIcon(R.drawable.news_collction);
				workCenterMenuBean2.setId(2);
				menuDatas.add(workCenterMenuBean2);
			}

		adapter = new MenuWorkAdapter(activity, menuDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// Positions other than 0 and 1 start nothing but still dismiss the popup.
				switch (position) {
				case 0://sousuo
					Intent intent = new Intent(activity,DocSuperSearchActivity.class);
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", scopeid);
					intent.putExtra("title", menuDatas.get(position).getTitle());
					activity.startActivity(intent);

					break;
					
				case 1://shoucang
					Intent i = new Intent(activity,NewsFavoriteActivity.class);
					i.putExtra("moduleid", moduleid);
					i.putExtra("scopeid", scopeid);
					i.putExtra("title", menuDatas.get(position).getTitle());
					activity.startActivity(i);
					break;

				}
				if(menPop!=null){
					menPop.dismiss();
				}

			}
		});

		// The popup height fits every item plus the arrow: two items of 48 px and a 10 px arrow
		// give 106 px.
		int Height = this.getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
		Height = Height * menuDatas.size();
		Height = Height + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
		// The last argument makes the popup focusable, so it takes key and touch focus while
		// shown.
		menPop = new PopupWindow(convertView, this.getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_width), Height, true);

		menPop.setOutsideTouchable(false);


		// A background is set because PopupWindow on older Android versions handles outside
		// touches and the back key only when it has one.
		menPop.setBackgroundDrawable(new BitmapDrawable());
	}
	int offsetX = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
	// Runs on every call, opening the popup below the menu anchor and lifted by the offset
	// dimension.
	menPop.showAsDropDown(menu, 0, -offsetX);
}

}
