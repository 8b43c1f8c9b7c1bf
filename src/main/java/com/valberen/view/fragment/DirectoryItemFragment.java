/*
 * Shows one level of a document category tree as a pull-to-refresh swipe list that loads more rows
 * as it scrolls, mixing subfolders and documents fetched from the server ten at a time.
 * onActivityCreated starts the first refresh and restores a cached first page from a file keyed by
 * module, scope and directory. Refreshes run loadData on an AsyncTask, and further pages come
 * through loadMoreDatas; both call loadDataWithoutThread, which builds the URL, parses the JSON
 * and updates the shared pageIndex and hasNext. Tapping a folder hands it to the Callbacks
 * listener, and tapping a document opens the detail screen for a result that can remove the row.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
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

import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.DocDirectoryItemAdapter;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.bean.DocDirBean;
import com.calvivik.view.bean.DocDireDataBean;
import com.calvivik.view.bean.DocHomeBean;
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
import com.calvivik.view.widget.SwipeListViewListener;
import com.lorsalin.event.EventTrack;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check against fragment constructors with arguments, which the four-argument
 * constructor below needs.
 */
@SuppressLint("ValidFragment")
public class DirectoryItemFragment extends DocBaseFragment implements
		SwipeListViewListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,View.OnClickListener,SwipeListView.OffSet {

	private SwipeListView swipeListView;
	private View rootView;
	/**
	 * Number of the last page requested; 0 means none yet, so the next request asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Starts empty rather than null, so requests built from it always send a categoryname
	 * parameter, possibly empty.
	 */
	private String keyWord = "";
	private EditText filterEditText;
	private DocDirectoryItemAdapter mAdapter;
	/**
	 * Guards the one-time setup in onActivityCreated; the method flips it to true on its first
	 * run.
	 */
	private boolean isFirst;
	/**
	 * Only one refresh task is tracked; loadData cancels it before starting another.
	 */
	private AsyncTask<Void, Void,ArrayList<DocDireDataBean>>task;
	/*目录和文档基本信息*/
	private List<DocDireDataBean> allList = new ArrayList<DocDireDataBean>();
	

	/**
	 * Null when the no-argument constructor is used, in which case onClickFrontView does nothing.
	 */
	private Callbacks mListener;
	/**
	 * An empty id selects the "maindirect" cache key in getUUID.
	 */
	private String directoryId;
	/**
	 * Set by every successful parse from "ishavenext" and read by onPostExecute and loadMoreDatas.
	 */
	private boolean hasNext;

	public DirectoryItemFragment() {
		super();
	}

	/**
	 * moduleid and scopeid are fields inherited from DocBaseFragment; both also feed the request
	 * URL and the cache key.
	 */
	public DirectoryItemFragment(String moduleid,String scopeid,String directoryId,Callbacks mListener) {
		super();
		this.moduleid=moduleid;
		this.scopeid=scopeid;
		this.directoryId=directoryId;
		this.mListener=mListener;
		
	}

	/**
	 * Lets the host open a subfolder when a folder row is tapped.
	 */
	public interface Callbacks {

		void onFileSelected(DocDirBean docDirBean);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated only once and reused, so the list keeps its rows when the
		// fragment's view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.doc_home_item_layout,
					container, false);
		}
		swipeListView = (SwipeListView) findViewById(R.id.lsit_view);
		swipeListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getKeyWord may reset pageIndex if the search text changed since the last
				// request.
				loadData(true,getKeyWord());
			}
		});
		swipeListView.setSwipeListViewListener(this);
		swipeListView.setLoadMoreDataListener(this);
		swipeListView.setOffSet(this);
		// No load-more footer until a loaded page reports that more exist.
		swipeListView.setHasNext(false);
		mAdapter = new DocDirectoryItemAdapter(getActivity(), allList);
		swipeListView.setAdapter(mAdapter);
		initSwipeListView(swipeListView);
		findViewById(R.id.to_top_btn).setOnClickListener(this);
		// A reused rootView can still be attached to its old container, and adding a view that has
		// a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Adds the cached first page; it shows until a refresh result clears the list and replaces it.
	 */
	private void  initData(){
		List<?> mList=(List<?>) ObjectToFile.readObject(getUUID());
		if(mList!=null&&!mList.isEmpty()){
			allList.addAll((List<DocDireDataBean>)mList);
			mAdapter.notifyDataSetChanged();
		}
	}
	private void addHeaderView(){
		filterEditText = (EditText) rootView.findViewById(R.id.condition_text);
		filterEditText.setOnEditorActionListener(myOnEditorActionListener);
	}
	/**
	 * Compares trimmed text ignoring case: changing "Report " to "report" keeps the page, while
	 * "report" to "memo" resets pageIndex to 0 and stores the new word.
	 */
	public String getKeyWord() {
		if (filterEditText != null
				&& !keyWord.equalsIgnoreCase(filterEditText.getText().toString().trim())) {
			pageIndex = 0;
			keyWord = filterEditText.getText().toString().trim();
		}
		return keyWord;
	}
	/**
	 * For moduleid "m", scopeid "s" and directoryId "42" this yields "m,s,dirctioryitem_42".
	 */
	private String getUUID(){
		if(StringUtil.isEmpty(directoryId)){ 
			return moduleid+","+scopeid+",dirctioryitem_"+"maindirect"; /*标记首次进入时的文件夹*/
		}else{
			return moduleid+","+scopeid+",dirctioryitem_"+directoryId;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isFirst) {
			isFirst = !isFirst;
			// Sets up the search box and starts a refresh only while no rows are loaded; initData
			// then adds any cached rows.
			if (allList.size() == 0) {
				addHeaderView();
				swipeListView.onRefreshStart();
				swipeListView.onRefresh();
			}
			initData();
		}
	}

	/**
	 * isFirst here is the parameter, not the field: true means start again from page 1 and replace
	 * the list and the cache.
	 */
	private void loadData(final boolean isFirst,final String keyWord) {
		if (task!=null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale result
			// never reaches allList.
			task.cancel(true);
		}
		task=null;
		task=new AsyncTask<Void, Void, ArrayList<DocDireDataBean>>(){
			@Override
			protected ArrayList<DocDireDataBean> doInBackground(Void... params) {
				if(isFirst){
					// Reset to 0 so the increment in loadDataWithoutThread requests page 1.
					pageIndex=0;
				}
				return loadDataWithoutThread(keyWord);
				
			}
			@Override
			protected void onPostExecute(ArrayList<DocDireDataBean> result) {
				// A null result comes from a failed request or an error reply; the current rows
				// are kept.
				if (result!=null) {
					if(isFirst){
						// Only a first page is cached, so the file holds page one of the last
						// successful refresh.
						ObjectToFile.writeObject(result, getUUID());
						allList.clear();
					}
					allList.addAll(result);
					mAdapter = new DocDirectoryItemAdapter(getActivity(),allList);
					swipeListView.setAdapter(mAdapter);
					if(hasNext){
						swipeListView.setHasNext(true);
					}else{
						swipeListView.setHasNext(false);
					}
				}
				// Runs even when the result is null, so the refresh indicator never stays on.
				swipeListView.onRefreshComplete();
				swipeListView.upEvent();
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	private TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search key starts a search, but every editor action is consumed by
			// returning true.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideSoftInput();
				v.clearFocus();
				search();
			}
			return true;
		}
	};
	/**
	 * Blocking fetch of the next page: pageIndex goes from 0 to 1 before the URL is built from the
	 * server address with "/client.do" removed.
	 */
	private ArrayList<DocDireDataBean> loadDataWithoutThread(String keyName) {
		JSONObject json = null;
		pageIndex++;
		try {
			String address;
			// A null keyword leaves out categoryname; the callers here pass strings.
			if(keyName == null) {
				address = Constants.serverAdd.replace("/client.do","");
				address += "/mobile/plugin/2/getCategoryTreeJSON.jsp?parentid="+directoryId+"&pagesize=10&pageindex=" + pageIndex + "&scope=" + scopeid;
			} else {
				address = Constants.serverAdd.replace("/client.do","");
				address += "/mobile/plugin/2/getCategoryTreeJSON.jsp?parentid="+directoryId+"&pagesize=10&categoryname=" + URLEncoder.encode(keyName, "UTF-8") + "&pageindex=" + pageIndex + "&scope=" + scopeid;
			}

			json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(address);
		} catch (Exception e) {
			e.printStackTrace();
			// Rolls the counter back so the next attempt asks for the same page again.
			pageIndex--;
		}
		if (json != null) {
			// On an error reply an empty list is written under a scope-keyed entry, a relogin
			// toast is shown on the UI thread, and null is returned.
			if(JSonUtil.getString(json,"result").equals("error")){
				ObjectToFile.writeObject(new ArrayList<>(),"Document_Capital_Channels_new_"+scopeid);
				// getActivity returns null once the fragment is detached, so the toast is skipped
				// then.
				final Activity act = getActivity();
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtil.DisplayToast(act, act.getResources().getString(R.string.relogin_for_data_changed_));
						}
					});
				}
				return null;
			}
			hasNext = "1".equals(JSonUtil.getString(json,"ishavenext"));
			// The server's page index replaces the local counter; if it is missing or not a
			// number, the incremented value stays.
			pageIndex = NumberUtils.toInt(JSonUtil.getString(json,"pageindex"),pageIndex);
			JSONArray jsonArray = JSonUtil.getJSONArray(json, "list");
			if (jsonArray != null) {
				ArrayList<DocDireDataBean> dataList = new ArrayList<DocDireDataBean>();
				// A row that fails to read is skipped; the rest are still returned.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject parseObject = jsonArray.getJSONObject(i);
						DocDireDataBean bean = new DocDireDataBean();
						// showtype "1" marks a folder; any other value, including missing, is
						// treated as a document.
						if("1".equals(JSonUtil.getString(parseObject,"showtype"))){
							bean.setDirectory(true);
							DocDirBean dirBean = new DocDirBean();
							bean.setDirBean(dirBean);
							// cancreate decides the swipe offset returned by leftOffSet.
							dirBean.setCancreate("true".equals(JSonUtil.getString(parseObject, "cancreate")));
							dirBean.setCategoryname(JSonUtil.getString(parseObject, "categoryname"));
							dirBean.setDocall(JSonUtil.getString(parseObject, "docall"));
							dirBean.setDocnew(JSonUtil.getString(parseObject, "docnew"));
							dirBean.setId(JSonUtil.getString(parseObject, "id"));
						}else{
							bean.setDirectory(false);
							DocHomeBean docBean = new DocHomeBean();
							docBean.setDocid(JSonUtil.getString(parseObject, "docid"));
							docBean.setDoccreatedate(CalUtil.transTimeStr(JSonUtil.getString(parseObject, "doccreatedate")));
							docBean.setDocstatus(JSonUtil.getString(parseObject, "docstatus"));
							docBean.setDocstatusid(JSonUtil.getString(parseObject, "docstatusid"));
							docBean.setOwner(JSonUtil.getString(parseObject, "owner"));
							docBean.setDoctype(JSonUtil.getString(parseObject, "doctype"));
							docBean.setOwnerid(JSonUtil.getString(parseObject, "ownerid"));
							docBean.setIsnew("1".equals(JSonUtil.getString(parseObject, "isnew")));
							docBean.setOwnermobile(JSonUtil.getString(parseObject, "ownermobile"));
							docBean.setDocsubject(JSonUtil.getString(parseObject, "docsubject"));
							docBean.setLoginid(JSonUtil.getString(parseObject,"ownerloginid"));
							bean.setDocuemntBean(docBean);
						}
						dataList.add(bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty array yields an empty list, not null.
				return dataList;
			}
		}
		return null;
	}
	
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void search() {
		// Refuses while the list is loading, so a second request cannot overlap the running one.
		if (swipeListView.isLoading) {
			ActivityUtil.DisplayToast(activity,getString(R.string.loading_data_please_try_to_load));
			return;
		}
		// The refresh started next calls loadData, which reads the search box through getKeyWord.
		pageIndex = 0;
		swipeListView.onRefreshStart();
		swipeListView.onRefresh();
	}

	private void initSwipeListView(SwipeListView view) {
		final SettingsManager settings = SettingsManager.getInstance();
		view.setSwipeMode(settings.getSwipeMode());
		view.setSwipeActionLeft(settings.getSwipeActionLeft());
		view.setSwipeActionRight(settings.getSwipeActionRight());
		// Offsets are stored in dp and converted to pixels for the current screen.
		view.setOffsetLeft(ActivityUtil.convertDpToPixel(getActivity(), settings.getSwipeOffsetLeft()));
		view.setOffsetRight(ActivityUtil.convertDpToPixel(getActivity(), settings.getSwipeOffsetRight()));
		view.setAnimationTime(settings.getSwipeAnimationTime());
		view.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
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
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onClickFrontView(int position) {
		if (mListener != null && mAdapter != null) {
			// List positions run one ahead of adapter data, as leftOffSet also assumes, hence
			// position - 1.
			DocDireDataBean oBean = (DocDireDataBean) mAdapter.getdatas().get(position-1);
			if(oBean.isDirectory()&&oBean.getDirBean()!=null){
				mListener.onFileSelected(oBean.getDirBean());
			}else{
				Intent intent=new Intent(getActivity(),DocDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("documentid", oBean.getDocuemntBean().getDocid());
				// Started from the grandparent fragment with request code 1000, so this fragment
				// must sit two fragments deep.
				getParentFragment().getParentFragment().startActivityForResult(intent,1000);
				if(oBean.getDocuemntBean().isIsnew()){
					// Clears the new flag locally so the row updates without reloading.
					oBean.getDocuemntBean().setIsnew(!oBean.getDocuemntBean().isIsnew());
					 mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 1000 with a non-empty id removes the matching row.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 1000) {
				// 返回已阅
				String id = data.getStringExtra("documentid");
				if (StringUtil.isNotEmpty(id)){
					mAdapter.removeItem(id);
				}
			}
		}
	}

	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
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
	 * Returns -1 for positions outside the data; folders that allow creation get the screen width
	 * minus 110 dp, e.g. 1080 - 330 = 750 px at density 3, other folders 0, and documents the
	 * configured left offset.
	 */
	@Override
	public int leftOffSet(int position) {
		if(mAdapter!=null){
			if(position<1){
				return -1;
			}else if(position>mAdapter.getCount()){
				return -1;
			}
			DocDireDataBean mDataBean=(DocDireDataBean) mAdapter.getItem(position-1);
			if(mDataBean ==null){
				return -1;
			}
			DisplayMetrics m=ActivityUtil.getDisplayMetrics(getActivity());
			if(mDataBean.isDirectory()){
				if(mDataBean.getDirBean().isCancreate()){
					return m.widthPixels-ActivityUtil.convertDpToPixel(getActivity(), 110);
				}else{
					return 0;
				}
			}else{
				final SettingsManager settings = SettingsManager.getInstance();
				return ActivityUtil.convertDpToPixel(getActivity(), settings.getSwipeOffsetLeft());
			}
		}
		return -1;
	}
	/**
	 * Static description of onClick, built once in the static block and shared by all instances.
	 */
	private static JoinPoint.StaticPart onClickJoinPoint;
	private static void initJoinPoints(){
		Factory factory = new Factory("DirectoryItemFragment.java", DirectoryItemFragment.class);
		onClickJoinPoint=factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1","onClick", "com.valberen.view.fragment.DirectoryItemFragment", "android.view.View", "v", "", "void"), 474);
	}
	static {
		initJoinPoints();
	}

	@Override
	public void onClick(View v) {
		// The tracking call sits in finally, so EventTrack's aspect is notified even if the
		// handler throws.
		JoinPoint _mjp=Factory.makeJP(onClickJoinPoint, this, this, v);
		try{

			if (v.getId() == R.id.to_top_btn){
				// Scrolls only when rows exist.
				if(allList.size()>0){
					swipeListView.setSelection(0);
				}
			}
		}finally{
			EventTrack.aspectOf().onClickAspectj(_mjp);
		}
	}

	/**
	 * Called by the list for the next page; uses the stored keyWord, not getKeyWord, so
	 * unsubmitted text in the box does not change paging.
	 */
	@Override
	public ArrayList loadMoreDatas() throws Exception {
		if(!hasNext){
			swipeListView.setHasNext(false);
			return null;
		}
		swipeListView.setHasNext(true);
		return loadDataWithoutThread(keyWord);
	}
}
