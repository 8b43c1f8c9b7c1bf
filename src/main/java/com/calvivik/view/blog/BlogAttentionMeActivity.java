/*
 * Shows the attentionMeList returned by the server as a paged list, ten rows per request, with
 * pull-to-refresh and load-more. onCreate registers the screen with BlogActivityUtil, reads
 * moduleid and scopeid, binds the views and adapter, and starts the first load. Each load runs
 * sendRequest and then jsonToObject4AttentionMe, which also rewrites the shared paging fields.
 * Rows reach the UI only through mHandler. Failures go through showException with a source code,
 * and doAfterReceiveErrorData or moreDataException then roll the page index back.
 */
package com.calvivik.view.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.blog.adapter.BlogAttentionMeAdapter;
import com.calvivik.view.blog.common.AttentionInfo;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注我的好友列表的Activity
 */
public class BlogAttentionMeActivity extends BlogBaseActivty implements View.OnClickListener, RefreshableListView.OnRefreshListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, RefreshableListView.ListViewScrollListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
    /**
     * Message codes for mHandler: SUCCESS carries the parsed rows, RELOGIN reruns initDatas, and
     * FAILURE only restores the list view.
     */
    private static final int REQUEST_CODE_SUCCESS = 100;
    private static final int REQUEST_CODE_RELOGIN = 101;
    private static final int REQUEST_CODE_FAILURE = 102;
    private String moduleid;
    private String scopeid;
    private TextView tvBack;
    private TextView tvTitle;
    private LinearLayout mLoadingLayout;
    private PullRefreshAndBottomLoadListView attentionMeListView;
private BlogAttentionMeAdapter mAttentionMeAdapter;
private int pageCount4AttentionMe;//当前分页的总页数
/**
 * Also overwritten by the parser from the server's pageindex, and decremented when a load fails so
 * the next attempt asks for the same page.
 */
private int currentIndex4AttentionMe = 1;//当前分页的页数，默认为第一页
private boolean hasNext4AttentionMe;//是否有下一页



/**
 * The adapter is given this same list, so changing it and calling notifyDataSetChanged is how rows
 * update on screen.
 */
private ArrayList<AttentionInfo> attentionMeListDatas=new ArrayList<AttentionInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlogActivityUtil.getInstance().addActivity(this);
        setContentView(R.layout.blog_attention_me_layout);
        Intent intent = getIntent();
        moduleid = intent.getStringExtra("moduleid");
        scopeid = intent.getStringExtra("scopeid");
        
        initViews();
        initParmas();
        initListView();
        registerListener();
    }

    private void initListView() {


        mAttentionMeAdapter = new BlogAttentionMeAdapter(this,moduleid,scopeid,attentionMeListDatas);
        attentionMeListView.setAdapter(mAttentionMeAdapter);
        attentionMeListView.setonRefreshListener(this);//下拉刷新
        attentionMeListView.setLoadMoreDataListener(this);
        attentionMeListView.setListViewScrollListener(this);
        attentionMeListView.setLoadMoreDataListenerException(this);

        mLoadingLayout.setVisibility(View.VISIBLE);
        attentionMeListView.setVisibility(View.GONE);

        initDatas();
    }

    private JSONObject sendRequest(int currentIndex) throws Exception {
        JSONObject jsonObject = null;
        // Page size is fixed at 10 and the page index is sent as text; any exception from the
        // client call propagates to the caller.
        jsonObject = EMobileHttpClientData.getAttentionMeInfos(Constants.contactItem.id,moduleid,scopeid, String.valueOf(10),
                String.valueOf(currentIndex));
        return jsonObject;
    }

    private void initDatas() {
        // The request runs off the main thread, and its results and failures return to the UI only
        // through mHandler.
        new Thread(new Runnable() {
            // Kept in the runnable so the catch block can pass whatever response arrived, or null
            // if sendRequest threw, to showException.
            JSONObject jsonObject;
            @Override
            public void run() {
                try {
                    jsonObject = sendRequest(currentIndex4AttentionMe);
                    // The parsed rows go to the handler, which clears the list first, so a refresh
                    // replaces the list instead of appending page 1 again.
                    ArrayList<AttentionInfo> attentionInfoArrayList = jsonToObject4AttentionMe(jsonObject);
                    if(null != mHandler)
                        mHandler.obtainMessage(REQUEST_CODE_SUCCESS, attentionInfoArrayList).sendToTarget();
                } catch (Exception e) {
                    // Source code 1 makes doAfterReceiveErrorData post FAILURE, which hides the
                    // full-screen loader.
                    showException(jsonObject,1,e);
                }
            }
        }).start();
    }

    /**
     * 发生异常时，调用的方法
     * @param exceptionfrom
     */
    @Override
    protected void doAfterReceiveErrorData(int exceptionfrom) {
        // Code 1 comes from initDatas and code 2 from loadMoreDatas. Example for code 2: on page
        // 2, load-more raises the index to 3 and parsing fails; this sets it back to 2, so the
        // next load-more asks for page 3 again.
        switch (exceptionfrom) {
            case 1:
                if(null != mHandler)
                    mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
            break;
            case 2:
                currentIndex4AttentionMe--;
                break;
            default:
                break;
        }
    }

    //关注我的将json解析为Object
    private ArrayList<AttentionInfo> jsonToObject4AttentionMe(JSONObject jsonObject) throws Exception {
        AttentionInfo info = null;
        ArrayList<AttentionInfo> myAttentionInfos = new ArrayList<AttentionInfo>();
            // Paging state is written here as a side effect before the rows are read, so a
            // response that fails later has still moved the index to the server's pageindex.
            // ishavenext is trimmed and must parse as an integer: " 1 " gives true, "0" gives
            // false, and non-numeric text throws.
            pageCount4AttentionMe = Integer.valueOf(jsonObject.getString("pagecount"));
            currentIndex4AttentionMe = Integer.valueOf(jsonObject.getString("pageindex"));
            hasNext4AttentionMe = Integer.valueOf(jsonObject.getString("ishavenext").trim()) == 1;
            // getString and getJSONArray throw on a missing key, so one incomplete entry aborts
            // the whole page and the caller's error path runs.
            JSONArray jsonArray = jsonObject.getJSONArray("attentionMeList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonMyAttention = jsonArray.getJSONObject(i);
                info = new AttentionInfo();
                info.setDeptName(jsonMyAttention.getString("deptName"));
                info.setImageUrl(jsonMyAttention.getString("imageUrl"));
                info.setIsNew(jsonMyAttention.getString("isnew"));
                info.setJobTitle(jsonMyAttention.getString("jobtitle"));
                info.setSex(jsonMyAttention.getString("sex"));
                info.setSubName(jsonMyAttention.getString("subName"));
                info.setUserId(jsonMyAttention.getString("userid"));
                info.setUserName(jsonMyAttention.getString("username"));

                myAttentionInfos.add(info);
            }

        return myAttentionInfos;
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.blog_attention_layout_tv_title);
        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        attentionMeListView = (PullRefreshAndBottomLoadListView) findViewById(R.id.blog_attention_layout_lv_AttentionMeList);
    }

    private void initParmas() {
        tvTitle.setText(String.format(getString(R.string.attention_who), getString(R.string.me)));
    }

    private void registerListener() {
        tvTitle.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed to onBackPressed and reported as handled, so the default key handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the no-argument Handler while the activity is constructed on the UI thread, so
     * messages are handled on that thread and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE_SUCCESS:
                    attentionMeListDatas.clear();
                    if (msg.obj != null) {
                        attentionMeListDatas.addAll((ArrayList<AttentionInfo>) msg.obj);
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                    attentionMeListView.setVisibility(View.VISIBLE);
                    if (mAttentionMeAdapter != null) {
                        mAttentionMeAdapter.notifyDataSetChanged();
                    }
                    if (hasNext4AttentionMe) {
                        attentionMeListView.setHasNext(true);
                    } else {
                        attentionMeListView.setHasNext(false);
                    }
                    attentionMeListView.onRefreshComplete();
                break;
                case REQUEST_CODE_RELOGIN:
                    initDatas();
                break;
                case REQUEST_CODE_FAILURE:
                    // Existing rows are left as they were; only the loader and the refresh state
                    // are reset.
                    mLoadingLayout.setVisibility(View.GONE);
                    attentionMeListView.setVisibility(View.VISIBLE);
                    attentionMeListView.onRefreshComplete();
                    break;
            }
        }
    };


    @Override
    public void moreDataException(Exception exception) {
        // Undoes the increment in loadMoreDatas for exceptions thrown out of it, such as a failing
        // sendRequest, which sits outside its try block.
        currentIndex4AttentionMe--;
    }

    @Override
    public ArrayList loadMoreDatas() throws Exception {

        // With no next page, no request is made and null is returned.
        if (!hasNext4AttentionMe) {
            attentionMeListView.setHasNext(false);
            return null;
        } else {
            attentionMeListView.setHasNext(true);
        }
        // The index is advanced before the request; on success the parser replaces it with the
        // server's pageindex.
        currentIndex4AttentionMe++;
        final JSONObject jsonObject = sendRequest(currentIndex4AttentionMe);
        try {
            return jsonToObject4AttentionMe(jsonObject);
        } catch (Exception e) {
            // Code 2 lets doAfterReceiveErrorData step the index back; the method still returns
            // null.
            showException(jsonObject,2,e);
            return null;
        }
    }

    @Override
    public void onRefresh() {

        // Resets to page 1 before reloading, so a refresh after several load-mores fetches the
        // first page again.
        currentIndex4AttentionMe = 1;
        initDatas();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
