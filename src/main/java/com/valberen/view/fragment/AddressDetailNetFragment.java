/*
 * Shows a paged, searchable list of people fetched from a server, either for browsing or for
 * picking people. onCreateView reads the mode from the arguments and builds the view once.
 * intiView wires the list and starts the first refresh, and each refresh or load-more goes through
 * loadData. loadData sends a background request whose filters depend on currIndex and workflow
 * fields, turns the reply into string maps, and then on the UI thread either builds a new adapter
 * or appends the page. In select mode, taps go through doOtherClick, which keeps each row's
 * "selected" flag, the bottom avatar strip (addViews and select_add) and HrmNetDateUtil in step;
 * confirming finishes the activity with RESULT_OK.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterHRListNetAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.listener.WorkCenetrAddressListViewNetListener;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DecentralizeUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.HrmNetDateUtil;
import com.calvivik.view.util.HrmNetUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录二级界面
 */
public class AddressDetailNetFragment extends BaseFragment implements View.OnClickListener, RefreshableListView.OnRefreshListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreListener {
    private ImageView iv_select;
    /**
     * Looked up only in select mode; for multi-select it shows the selected count and opens the
     * order screen.
     */
    private TextView order_button;// 编辑按钮 或 执行确定按钮
    private PullRefreshAndBottomLoadListView listView;
    private LetterSideBar letter_sidebar;
    private WorkCenterHRListNetAdapter adapter;
    private EditText condition_text;
    private View load_view;
    private AnimationDrawable loadingAnim;
    /**
     * Inflated once and kept, so onCreateView can hand back the same hierarchy, with its list,
     * adapter and listeners, when the fragment's view is recreated.
     */
    private View view;
    private View search_image;
    private View delete_btn;

    /**
     * 传送 当前需要展示哪些界面 -1 同部门人 、 -2 下属 、 -3 所有人 、 -4 群组
     */
    private final String Same_Dept_Index =   "-1";
    private final String Sub_Index = "-2";
    private final String All_Index = "-3";
    private final String HrmGroup_Index = "-4";
    /**
     * This public field is cleared in onDestroy and walked by the all-select branch of onClick;
     * loadData builds its own local list of the same name and does not fill this field.
     */
    public ArrayList<Map<String,String>> dataList = new ArrayList<Map<String, String>>(1);
    private TextView titleText;
    /**
     * Replaced by the "currIndex" argument. If arguments exist without that key, it becomes null,
     * matches none of the four codes, and loadData then sends no department or manager filter.
     */
    private String currIndex = Same_Dept_Index;

    private List<WorkCenterBean> addressContonts = new ArrayList<WorkCenterBean>(1);
    private int currGroupId  = -1;

    /** 选中联系人头像集合*/
    private HorizontalScrollView buttom_scoll;
   private LinearLayout select_add;
    private TextView select_sure;
    private View ll_select;
   /**
    * Maps each selected person's ID to that person's avatar view in the bottom strip, in insertion
    * order. Its keys act as the current selection: loadData marks rows whose ID is here as
    * selected, so picks survive a refresh or a search.
    */
   private  Map<String , View> addViews = new LinkedHashMap<String , View>(1);
    private boolean isSelectMode ;
    private boolean isSingleSelecte;// 添加人员，只允许点击一次，然后直接返回

    private String userid;
    private boolean isOperationData;//数据是否被操作过，如果操作过需要在返回的时候更新数据
    private boolean isAllSelect ;// 是否是全选状态
    /**
     * Holds the latest list request; onDestroyView cancels it.
     */
    private AsyncTask task;
    private boolean isFirstCreated = true;// 第一次创建
    /**
     * People preselected by the caller, fetched by ID on the first select-mode load and replayed
     * into the avatar strip when that first refresh completes.
     */
    private ArrayList<Map<String, String>> selectDataFromDatabase = new ArrayList<Map<String, String>>();
    private boolean  shouldOrder;// 是否是点击编辑进入的此界面
    /**
     * Reset to 0 by onRefresh, then overwritten from each server reply, so loadMore asks for
     * currentPage + 1 with whatever page size the server reported.
     */
    private int pageSize;
    private int currentPage;
    /**
     * Cleared once a reply's currentPage reaches totalPage; pushed to the list after every load so
     * it stops offering more pages.
     */
    private boolean hasNext = true;

    /**
     * Sets no arguments; onCreateView reads the mode from arguments, so they need to be attached
     * before the view is created.
     */
    public static final BaseFragment newInstance(){
        AddressDetailNetFragment netAddressFragment = new AddressDetailNetFragment();
        return netAddressFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(null != parent){
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.address_detail_layout, null);
        if(getArguments() != null){
            currIndex = getArguments().getString("currIndex");
            isSelectMode  = getArguments().getBoolean("isSelectMode");
            isSingleSelecte = getArguments().getBoolean("isSingleSelecte",false);
            shouldOrder = getArguments().getBoolean("shouldOrder",false);
            userid = getArguments().getString("userid","");
        }
        intiView(view);
        return view;
    }

    /**
     * Receives a row's data map; does nothing outside select mode. In single-select, the pick is
     * stored, recorded as recent, and the activity finishes at once with RESULT_OK. In
     * multi-select, the method toggles: a row already marked "1" loses its avatar, its flag and
     * its cache entry; any other row is cached, added to the strip, and the strip is scrolled to
     * its end through handler message 1.
     */
    @Override
    public void doOtherClick(Object obj) {
        if (!isSelectMode) {
            return;
        }
        isOperationData=true;
        Map<String, String> data = (Map<String, String>) obj;
        if (data != null) {
            String id = data.get("ID");
			if(isSingleSelecte){
				for (Map.Entry<String, View> e : addViews.entrySet()) {
					id.equals(e.getKey());
				}
				// When the network address config is on, the cache is emptied before this one pick
				// is stored, so only this person is held there.
				if(Constants.config != null && Constants.config.shouldUseNetAddress){
					HrmNetDateUtil.getInstance().clear();
		        	HrmNetDateUtil.getInstance().doData(true,id,data);
		        }
				ActivityUtil.updateRecent(data);
				// Writes operationStatus "0" before finishing; the confirm button and the
				// order-screen return do the same.
				EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return;
			}
            // A row without an ID can't be keyed in addViews, so multi-select leaves it alone.
            if(ActivityUtil.isNull(id)){
                return;
            }

            // 已经选择了，则移除选中的图标和数据

            if("1".equals(data.get("selected"))){
                select_add.removeView(addViews.get(id));
                addViews.remove(id);
                updateSelectNum();
                data.put("selected","");
                notifyListData();
                // 更新缓存数据
                HrmNetDateUtil.getInstance().doData(false,id,null);
                return;
            }

            // Posting message 1 instead of scrolling directly runs the scroll on a later turn of
            // the main loop, after the new avatar has been added to the strip.
            HrmNetDateUtil.getInstance().doData(true,id,data);
            addSelect(data);
            handler.sendEmptyMessage(1);
        }
        // After the add path, the row is marked "1", so the adapter draws it as checked and the
        // next tap on it takes the removal branch.
        data.put("selected","1");
        updateSelectNum();
        notifyListData();
    }


    private void notifyListData(){
        if( adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Puts a person's avatar at the end of the strip. A known ID reuses its view, removing and
     * re-adding it so it moves last. A new ID gets an inflated view, tagged with the ID and the
     * data map for onClick, showing the header image, or without one the last two characters of
     * the name: "ABCD" shows "CD", and a null name shows nothing. Each add fades in from 50% alpha
     * over one second.
     */
    private void addSelect(Map<String, String> data){
        String id = data.get("ID");
        if(ActivityUtil.isNull(id)){
            return;
        }
        View addView;
        if (addViews.containsKey(id)) {
            addView = addViews.get(id);
            select_add.removeView(addView);
        }else{
            addView = View.inflate(activity, R.layout.round_image, null);
            addView.setTag(R.id.tag_first, id);
            addView.setTag(R.id.tag_second, data);
            String headerUrl = data.get("HeaderURL");
            ImageView iv = (ImageView) addView.findViewById(R.id.image);
            if(ActivityUtil.isNull(headerUrl)){
                iv.setVisibility(View.GONE);
                TextView tv = (TextView) addView.findViewById(R.id.round_text);
                tv.setVisibility(View.VISIBLE);
                String name = data.get("Name");
                if (name == null) {
                    name = "";
                }

                if (name.length() > 2) {
                    name = name.substring(name.length() - 2, name.length());
                }
                tv.setText(name);
            }else{
                // Image address: the server address with "client" replaced by "downloadpic", plus
                // the header path as url and thumbnail=1.
                String imageUrl = Constants.serverAdd.replace("client","downloadpic")+"?url="+ data.get("HeaderURL")+"&thumbnail=1";
                ImageLoader.getInstance(activity).DisplayImage(imageUrl,iv,false,R.drawable.widget_dface_loading);
            }
            addView.setOnClickListener(this);
            addViews.put(id, addView);
        }
        AlphaAnimation animation = new AlphaAnimation(0.5f,1);
        animation.setDuration(1000);
        addView.startAnimation(animation);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
        select_add.addView(addView, layoutParams);
    }
    /**
     * Pixel margin read from resources in intiView, only in select mode; applied on all four sides
     * of each avatar.
     */
    private int select_iamge_margin;
    /**
     * The count comes from the strip's children, not from addViews, and is shown on both buttons
     * as 0–99 or "99+": 120 avatars show 99+. The isSelectMode guard matters because select_add,
     * select_sure and order_button are looked up only in that mode.
     */
    private void updateSelectNum(){
        if (isSelectMode) {
            String num = "";
            if (select_add.getChildCount() <= 0) {
                num = "0";
            } else if(select_add.getChildCount() > 99) {
                num = "99+"; 
            } else{
                num = select_add.getChildCount() + "";
            }
            select_sure.setText(getString(R.string.sure)+"("+ num+")");
            order_button.setText(getString(R.string.selected) + "(" + num +")");
        }
    }


    /**
     * Select-mode widgets are looked up only when isSelectMode is set, and the selection bar and
     * order button are shown only for multi-select. The letter sidebar is hidden, and the title is
     * made a click target only for the group view.
     */
    private void intiView(View view) {

        search_image = view.findViewById(R.id.search_image);
        delete_btn = view.findViewById(R.id.delete_btn);
        if (isSelectMode) {
            order_button = (TextView)view.findViewById(R.id.right_text);
            if (!isSingleSelecte) {
                view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                order_button.setText("");
                order_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 100 is the one onActivityResult checks.
                        startActivityForResult(new Intent(activity, OrderSelectedPeopleActivity.class), 100);
                    }
                });
            }
            buttom_scoll = (HorizontalScrollView)view.findViewById(R.id.buttom_scoll);
            select_sure = (TextView)view.findViewById(R.id.select_sure);
            select_sure.setOnClickListener(this);
            select_add = (LinearLayout)view.findViewById(R.id.select_add);
            select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
        }
        view.findViewById(R.id.top_back).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);
        condition_text = (EditText) view.findViewById(R.id.condition_text);
        condition_text.setHint(R.string.address_serach_condition);
        load_view = view.findViewById(R.id.load_view);
        loadingAnim = (AnimationDrawable)view.findViewById(R.id.anim).getBackground();
        listView = (PullRefreshAndBottomLoadListView)view.findViewById(R.id.userListView);
        listView.setonRefreshListener(this);

        listView.setOnLoadMoreListener(this);

        // This is the same onRefreshStart/onRefresh pair that the search key and search icon use
        // to reload; it runs after both listeners are registered and starts the first page load.
        listView.onRefreshStart();
        listView.onRefresh();
        letter_sidebar = (LetterSideBar) view.findViewById(R.id.allperson_letter_sidebar);
        letter_sidebar.setVisibility(View.GONE);

        if(HrmGroup_Index.equals(currIndex)){
            ((TextView)view.findViewById(R.id.title)).setOnClickListener(this);
        }
    }
    @Override
    public void loadMore() {
        try {
            loadData(false,pageSize,currentPage + 1 ,condition_text.getText().toString(),userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRefresh() {
        try {
            pageSize = 0;
            currentPage = 0;
            hasNext = true;
            load_view.setVisibility(View.VISIBLE);
            loadingAnim.start();
            loadData(true,pageSize,currentPage,condition_text.getText().toString(),userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Runs the request through EMobileTask with a wait message. The background part builds and
     * sends the request and parses rows into maps with fixed keys. The UI part either replaces the
     * adapter (refresh) or appends the page (load more). Paging fields are written back from the
     * background part and read by later calls.
     */
    private void loadData(final boolean isRefresh,final int pageSize, final int currentPage,final String keyword,final String userid){
        task = EMobileTask.doAsyncReturnAsyTask(activity,null,getString(R.string.being_processed_please_wait),
                new Callable<ArrayList<Map<String,String>>>() {
                    @Override
                    public ArrayList<Map<String,String>> call() throws Exception {
                        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
                        ArrayList<String> selectIDs = new ArrayList<String>();

                        // Only the first load in select mode reads the caller's selectedIDs. On
                        // later loads selectIDs stays empty, and marking relies on addViews alone.
                        if (isFirstCreated && isSelectMode) {
                            selectIDs = getArguments().getStringArrayList("selectedIDs");
                            if (selectIDs == null) {
                                selectIDs = new ArrayList<String>();
                            }
                            String ids = "";
                            // Joins the IDs with commas, e.g. [7, 9] becomes "7,9"; an empty list
                            // gives "".
                            for (int i = 0;i < selectIDs.size();i ++) {
                                if (i == 0) {
                                    ids += selectIDs.get(i);
                                } else {
                                    ids += ","+ selectIDs.get(i);
                                }
                            }
                            selectDataFromDatabase = HrmNetUtil.getDataWithIds(ids,null,userid);
                        }
                        try {
                            // The endpoint is derived by stripping "/client.do" from the server
                            // address.
                            String url = Constants.serverAdd.replace("/client.do", "") +"/mobile/plugin/hrm/hrmBrowserInterface.jsp";
                            BasicNameValuePair params1 = new BasicNameValuePair("cmd","getResourceInfo");
                            // Values of zero or less go out as empty strings, so a fresh refresh
                            // sends pageSize="" and currentPage="".
                            BasicNameValuePair pageSizeParam = new BasicNameValuePair("pageSize",pageSize <=0 ? "" : ""+pageSize);
                            BasicNameValuePair pageIndex = new BasicNameValuePair("currentPage",currentPage <=0 ? "" : ""+currentPage);
                            BasicNameValuePair deparatmentId = new BasicNameValuePair("departmentid","");
                            BasicNameValuePair params4 = new BasicNameValuePair("managerid","");
                            BasicNameValuePair keyWord = new BasicNameValuePair("keyword",keyword);
                            BasicNameValuePair userIdParam = new BasicNameValuePair("userid",userid);
                            DecentralizeUtil dUtil = DecentralizeUtil.getInstance();
                            BasicNameValuePair wfid = new BasicNameValuePair("wfid",dUtil.wfid);
                            BasicNameValuePair currentnodeid = new BasicNameValuePair("currentnodeid",dUtil.currentnodeid);
                            BasicNameValuePair forwardflag = new BasicNameValuePair("forwardflag",dUtil.forwardflag);
                            BasicNameValuePair bdf_fieldid = new BasicNameValuePair("bdf_fieldid",dUtil.bdf_fieldid);
                            BasicNameValuePair bdf_viewtype = new BasicNameValuePair("bdf_viewtype",dUtil.bdf_viewtype);
                            BasicNameValuePair cmd = new BasicNameValuePair("flowCmd",dUtil.cmd);

                            if(Same_Dept_Index.equals(currIndex)){
                                // The department comes from the current contact item, or else from
                                // the logged-in user's department in the local database. That
                                // value is copied back onto the contact item, so later loads skip
                                // the lookup.
                                String deptId = Constants.contactItem == null ? null : Constants.contactItem.deptId;
                                if (ActivityUtil.isNull(deptId)) {
                                    deptId = SQLTransaction.getInstance().getLoginedDeptId();
                                    if (Constants.contactItem != null) {
                                        Constants.contactItem.deptId = deptId;
                                    }
                                }
                                deparatmentId = new BasicNameValuePair("departmentid",deptId);
                            } else if(Sub_Index.equals(currIndex)){
                                // The subordinate view sends a manager filter only when the
                                // contact item has an id; otherwise managerid stays empty.
                                if (Constants.contactItem != null && !ActivityUtil.isNull(Constants.contactItem.id)) {
                                    params4 = new BasicNameValuePair("managerid",Constants.contactItem.id);
                                }
                            }
                            JSONObject retMsg = EMobileApplication.mClient.postAndGetJson(url,params1,pageSizeParam,pageIndex,deparatmentId
                                    ,params4,keyWord,userIdParam,wfid,currentnodeid,forwardflag,bdf_fieldid,bdf_viewtype,cmd);
                            // Missing values default to 0. With totalPage 0, the check 0 >= 0
                            // holds and paging stops after this page.
                            AddressDetailNetFragment.this.pageSize = ActivityUtil.getDataFromJson(retMsg,"pageSize",0);
                            AddressDetailNetFragment.this.currentPage = ActivityUtil.getDataFromJson(retMsg,"currentPage",0);
                            int totalPage = ActivityUtil.getDataFromJson(retMsg,"totalPage",0);
                            if(AddressDetailNetFragment.this.currentPage >= totalPage){
                                AddressDetailNetFragment.this.hasNext = false;
                            }
                            JSONArray jsonArray = retMsg.getJSONArray("data");
                            String ID;
                            Map<String,String> map;
                            JSONObject jsonObject;
                            for (int n = 0;n < jsonArray.length();n++){
                                jsonObject = jsonArray.getJSONObject(n);
                                map = new HashMap<String, String>();
                                ID = ActivityUtil.getDataFromJson(jsonObject,"ID");
                                map.put("ID",ID);
                                map.put("Name",ActivityUtil.getDataFromJson(jsonObject,"Name"));
                                map.put("HeaderURL",ActivityUtil.getDataFromJson(jsonObject,"HeaderURL"));
                                map.put("SubCompanyName",ActivityUtil.getDataFromJson(jsonObject,"SubCompanyName"));
                                map.put("DepartmentName",ActivityUtil.getDataFromJson(jsonObject,"DepartmentName"));
                                map.put("title",ActivityUtil.getDataFromJson(jsonObject,"title"));
                                map.put("mobile",ActivityUtil.getDataFromJson(jsonObject,"mobile"));
                                map.put("tel",ActivityUtil.getDataFromJson(jsonObject,"tel"));
                                map.put("email",ActivityUtil.getDataFromJson(jsonObject,"email"));
                                map.put("managerName",ActivityUtil.getDataFromJson(jsonObject,"managerName"));
                                map.put("statusName",ActivityUtil.getDataFromJson(jsonObject,"statusName"));
                                map.put("locationName",ActivityUtil.getDataFromJson(jsonObject,"locationName"));
                                // A row is marked selected if it was preselected or is already in
                                // the strip, so a refreshed or searched list shows earlier picks
                                // as checked.
                                if (selectIDs.contains(ID)) {
                                    map.put("selected","1");
                                } else if (addViews != null && addViews.containsKey(ID)) {
                                    map.put("selected","1");
                                }
                                dataList.add(map);
                            }
                        }
                        catch (final Exception e) {
                            e.printStackTrace();
                            getActivity().runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    ExceptionWorkAndToast.ExceptionToast(getActivity(), e);
                                }
                            });
                        }
                        return dataList;
                    }
                },new Callback<ArrayList<Map<String, String>>>(){
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> addressContonts) {
                        // On refresh, preselected people are replayed into the strip once, and
                        // then the adapter and item listener are rebuilt over the new rows. The
                        // search widgets are wired here too.
                        if(isRefresh){
                            if (isFirstCreated && !selectDataFromDatabase.isEmpty()) {
                                changeSelectFromOther(selectDataFromDatabase);
                            }
                            isFirstCreated = false;
                            listView.onRefreshComplete();
                            loadingAnim.stop();
                            load_view.setVisibility(View.GONE);
                            adapter = new WorkCenterHRListNetAdapter(activity,AddressDetailNetFragment.this,addressContonts,addressContonts
                                    ,isSelectMode,isSingleSelecte);
                            listView.setAdapter(adapter);
                            WorkCenetrAddressListViewNetListener listener = new WorkCenetrAddressListViewNetListener(
                                    activity,addressContonts,isSelectMode);
                            listener.setBaseFragment(AddressDetailNetFragment.this);
                            listView.setOnItemClickListener(listener);
                            delete_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    condition_text.setText("");
                                }
                            });
                            condition_text.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                                    // The clear button is visible only while the search text is
                                    // non-empty.
                                    if(s != null && !StringUtil.isEmpty(s.toString())){
                                        delete_btn.setVisibility(View.VISIBLE);
                                    }else{
                                        delete_btn.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0, int arg1,
                                        int arg2, int arg3) {
                                }
                                @Override
                                public void afterTextChanged(Editable arg0) {
                                }
                            });

                            condition_text.setOnKeyListener(new View.OnKeyListener() {

                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    try {
                                        // On key-up of Enter, a new search starts unless a load is
                                        // already running, in which case a toast is shown.
                                        // Returning false lets the key still reach the EditText.
                                        if(event.getAction() == KeyEvent.ACTION_UP){
                                            if(KeyEvent.KEYCODE_ENTER == keyCode){
                                                if(listView.isLoading){
                                                    ActivityUtil.DisplayToast(activity,EMobileApplication.mApplication.getString(R.string.loading_data_please_try_to_load));
                                                    return false;
                                                }
                                                listView.onRefreshStart();
                                                listView.onRefresh();
                                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            search_image.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        listView.onRefreshStart();
                                        listView.onRefresh();
                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            // On load-more, the page is handed to the list to append.
                            listView.loadMoreCompleted(addressContonts);
                        }
                        // Runs after both paths, using the hasNext value that the background part
                        // just set.
                        listView.setHasNext(hasNext);
                    }
                },new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception t) {

                    }
                });
    }

    /**
     * 流程选择人员界面返回后
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Thread.sleep(100);
                    return true;
                }
            }, new Callback<Boolean>(){
                @Override
                public void onCallback(Boolean t) {
                    EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception t) {

                }
            });
        } else if (data != null) {
            data.getBooleanExtra("clearAllData", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Rebuilds the strip from scratch: it clears addViews and every avatar, then re-adds each
     * person in order and refreshes the count. Null or empty input leaves the current strip as it
     * is. Only select mode does this.
     */
    private void changeSelectFromOther(ArrayList<Map<String, String>> datas){
        if(isSelectMode){
        	if(datas == null || datas.isEmpty()){
        		return;
        	}
        	addViews.clear();
        	select_add.removeAllViews();
        	for(Map<String, String> t:datas){
        		addSelect(t);
        	}
            updateSelectNum();
        }
    }

    /**
     * 设置标题的图片，有就传图片资源ID，没有就传-1
     * 
     */
    
    public void setWorkCenterTitleRightDrawable(int res) {
        // Bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
        // without bounds. Passing -1 leaves the drawable null, which clears the right-hand image.
        Drawable drawable = null;
        if (res != -1) {
            drawable = getResources().getDrawable(res);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
        }
        if (titleText != null) {
            titleText.setCompoundDrawables(null, null, drawable, null);
        }
    }
    
    @Override
    public void onDestroy() {
        if(loadingAnim != null){
            loadingAnim.stop();
        }
        // Clears only the public dataList field; the adapter keeps its own list from the last
        // refresh.
        if(dataList != null){
            dataList.clear();
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: if the selection changed, the result is RESULT_CANCELED with
        // updateSelectedDate=true. The activity then finishes and the key is consumed; with no
        // activity, the key goes to super.
        if (KeyEvent.KEYCODE_BACK == keyCode && activity != null) {
        	if(isOperationData){
        		Intent intent =new Intent();
        		intent.putExtra("updateSelectedDate", true);
        		activity.setResult(Activity.RESULT_CANCELED, intent);
        	}
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Handles four targets: avatar taps, back, the all-select toggle and the confirm button. An
     * avatar tap deselects that person in the cache, the strip and, through the data map stored in
     * the view's tag, the row's own "selected" flag.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.round_layout){
            if(v.getTag(R.id.tag_first) != null){
                String id = v.getTag(R.id.tag_first).toString();
                HrmNetDateUtil.getInstance().doData(false,id,null);
                select_add.removeView(v);
                addViews.remove(id);
                updateSelectNum();
                if( v.getTag(R.id.tag_second) != null ){
                    ((Map<String,String>)v.getTag(R.id.tag_second)).put("selected","");
                    notifyListData();
                }
            }
            isOperationData = true;
        } else if(v.getId() == R.id.top_back) {
            if(activity != null){
            	if(isOperationData){
            		Intent intent =new Intent();
            		intent.putExtra("updateSelectedDate", true);
            		activity.setResult(Activity.RESULT_CANCELED, intent);
            	}
                activity.finish();
            }
        }
        else if (v.getId() == R.id.ll_select) {
            // Flips isAllSelect, then sends to doOtherClick each dataList row whose flag differs
            // from the new target, so every row reaches the wanted state through the same toggle
            // path.
            if (isAllSelect) {
                iv_select.setImageResource(R.drawable.work_center_push_unselect);
                isAllSelect = false;
            } else {
                iv_select.setImageResource(R.drawable.work_center_push_select);
                isAllSelect = true;
            }
             // 全选交易
             for (int i = 0; i < dataList.size(); i ++) {
                 Map<String, String> map = dataList.get(i);
                 if (isAllSelect) {
                     if (!"1".equals(map.get("selected"))) {
                         doOtherClick(dataList.get(i));
                     }
                 } else {
                     if ("1".equals(map.get("selected"))) {
                         doOtherClick(dataList.get(i));
                     }
                 }
             }
        }
        else if (v.getId() == R.id.select_sure) {
            // Confirm keeps the current strip as the choice and finishes with RESULT_OK.
            EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    
    /**
     * A main-thread handler. Every message, whatever its code, scrolls the strip to the far right
     * so the newest avatar is visible; doOtherClick sends message 1 after an add.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (buttom_scoll != null) {
                 buttom_scoll.fullScroll(View.FOCUS_RIGHT); 
            }
        };
    };
}
