/*
 * Drives a pull-to-refresh list of workflow items, filtered by a category id and by whatever text
 * is in the search box at fetch time. A refresh runs loadDataFromeServer on a background task
 * through EMobileTask. Its success callback refills the shared data list, builds a new adapter and
 * hands it to the list view and, when one was given, the fragment. Load-more is pulled by the list
 * view through loadMoreDatas, which fetches the next page directly and is gated on the hasnext
 * flag left by the previous fetch. Every fetch copies the server's paging values into fields and
 * writes the items to a cache file.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.EditText;

import com.valberen.view.fragment.WorkCenterListFragment;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterAdapter;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.bean.WorkflowsPage;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @describe 工作中心 依据categoryid获取工作中心列表数据兵刷新列表数据
 */
public class WorkCenterListViewRefreshListener implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
    /**
     * Type codes passed through the load methods to choose between replacing the list (refresh)
     * and appending to the cache (load more).
     */
    private final static int TYPE_ON_REFRESH = 1;
    private final static int TYPE_ON_MORE = 2;
    private Activity activity;
    private WorkCenterAdapter adapter;
    private List<WorkflowItem> data;
    private SwipeListView listView;
    private String workCenterListObjectFileName;
    private Handler handler;
    private EditText editText;
    /**
     * 0 means the server reported no further page; set from page.ishavenext on each fetch and read
     * by loadMoreDatas and the refresh callback.
     */
    private int hasnext;
    private String pagecount;
    private String itemCount;
    /**
     * Both are overwritten from each server response, and load-more asks for currentpage + 1.
     */
    private int currentpage = 1, pagesize = 15;
    private String categoryid;

    private boolean hasLoadedData = false;
    private WorkCenterListFragment fragment;
    //是否退出当前页面
    private boolean isDestory;

    /**
     * With this constructor the fragment is told about every adapter built after a refresh.
     */
    public WorkCenterListViewRefreshListener(Activity activity, WorkCenterListFragment fragment,
                                             WorkCenterAdapter adapter, List<WorkflowItem> data,
                                             SwipeListView listView,
                                             String workCenterListObjectFileName, Handler handler, EditText editText) {
        this.activity = activity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.data = data;
        this.listView = listView;
        this.workCenterListObjectFileName = workCenterListObjectFileName;
        this.handler = handler;
        this.editText = editText;
    }

    /**
     * Here the fragment stays null, so a refresh sets the new adapter only on the list view.
     */
    public WorkCenterListViewRefreshListener(Activity activity, WorkCenterAdapter adapter, List<WorkflowItem> data, SwipeListView listView, String workCenterListObjectFileName, Handler handler, EditText editText) {
        this.activity = activity;
        this.adapter = adapter;
        this.data = data;
        this.listView = listView;
        this.workCenterListObjectFileName = workCenterListObjectFileName;
        this.handler = handler;
        this.editText = editText;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page "1" with the page size last reported by the server.
        loadData(TYPE_ON_REFRESH, "1", "" + pagesize);
    }


    @Override
    public ArrayList loadMoreDatas() throws Exception{
        // 加载更多数据
        try {
            // A null return with setHasNext(false) tells the list there is nothing further to
            // append.
            if (hasnext == 0) {
                listView.setHasNext(false);
                return null;
            } else {
                listView.setHasNext(true);
                // Asks for the page after the last one fetched, e.g. after page 3 it asks for "4";
                // type 2 makes the cache file hold the rows already shown plus the new ones.
                return loadDataFromeServer("", "" + (currentpage + 1), "" + pagesize, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logged, then rethrown so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * Marks the screen as left; a fetch checks this flag once its network call returns.
     */
    public void destory(){
        isDestory = true;
    }


    /**
     * 初次加载数据或刷新数据
     *
     * @param type 1：刷新数据 2：加载更多
     */
    private AsyncTask loadData(final int type, final String currentPage, final String pageSize) {
        // The callable does the network work; the success and exception callbacks receive its
        // result or its failure.
        return EMobileTask.doAsyncReturnAsyTask(activity, null, null, asyncCallableOnFresh("", currentPage, "", type), asyncCallbackOnFresh(type),asyncCallbackExceptionOnFresh(type));
    }

    private Callback<Exception> asyncCallbackExceptionOnFresh(int type) {
        return new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                doException(e);
            }
        };
    }

    /**
     * Clearing hasnext stops further load-more requests, and onRefreshComplete ends the
     * pull-to-refresh indicator before the toast is shown.
     */
    private void doException(Exception error){
        hasnext = 0;
        listView.setHasNext(false);
        listView.onRefreshComplete();
        ExceptionWorkAndToast.ExceptionToast(activity, error);
    }
    /**
     * 异步回调获取全部数据
     *
     * @param scopeid     类型
     * @param currentPage 当前页的index
     * @param pageSize    一页内容数量
     * @param type        1:刷新数据 2：加载更多
     */
    private Callable<ArrayList<WorkflowItem>> asyncCallableOnFresh(final String scopeid,
                                                                   final String currentPage, final String pageSize, final int type) {
        return new Callable<ArrayList<WorkflowItem>>() {

            @Override
            public ArrayList<WorkflowItem> call() throws Exception {
                return loadDataFromeServer(scopeid, currentPage, pageSize, type);
            }
        };
    }


    /**
     * api请求成功以后异步回调
     *
     * @param type 1：刷新数据 2：加载更多
     */
    private Callback<ArrayList<WorkflowItem>> asyncCallbackOnFresh(final int type) {

        if (type == TYPE_ON_REFRESH) {
            return new Callback<ArrayList<WorkflowItem>>() {
                @Override
                public void onCallback(ArrayList<WorkflowItem> result) {
                    // hasnext was already updated by the fetch that produced this result.
                    if (hasnext == 0) {
                        listView.setHasNext(false);
                    } else {
                        listView.setHasNext(true);
                    }
                    // A null result leaves both the list contents and the refresh indicator as
                    // they were.
                    if (result != null) {
                        // Cleared and refilled in place because this list object is the one handed
                        // in by the constructor's caller.
                        data.clear();
                        data.addAll(result);
                        adapter = new WorkCenterAdapter(activity, data);
                        if (fragment != null) {
                            fragment.setAdapter(adapter);
                        }
                        listView.setAdapter(adapter);
                        listView.onRefreshComplete();
                    }
                }
            };
        } else if (type == TYPE_ON_MORE) {
            return new Callback<ArrayList<WorkflowItem>>() {
                @Override
                public void onCallback(ArrayList<WorkflowItem> data) {
                }
            };
        }
        return null;
    }


    /**
     * 从服务器获取数据
     *
     * @param scopeid     类型
     * @param currentPage 当前页的index
     * @param pageSize    一页内容数量
     * @param type        1:刷新数据 2：加载更多
     */
    private ArrayList<WorkflowItem> loadDataFromeServer(String scopeid, String currentPage,
                                                        String pageSize, int type) throws Exception {
        try {
            // The current search text is sent as a filter on every request, including load-more.
            String serchtext = editText.getText().toString();
            // 返回数据
            List<WorkflowItem> listItems = new ArrayList<WorkflowItem>();
            List<WorkflowItem> cachelist = new ArrayList<WorkflowItem>();
            WorkflowsPage page = EMobileHttpClientData.getModuleWorkflows("getworkcenter", "", scopeid, currentPage, pageSize, serchtext, categoryid);
            // Checked after the network call, so a response arriving after destory raises an
            // exception carrying a resource string instead of updating paging state or the cache.
            if(isDestory){
                throw new Exception(activity.getResources().getString(R.string.invalid_download_data));
            }
            // The paging values arrive as strings; a non-numeric one throws NumberFormatException,
            // which is handled like any other failure below.
            currentpage = Integer.parseInt(page.pageindex);
            pagesize = Integer.parseInt(page.pagesize);
            itemCount = page.count;
            hasnext = Integer.parseInt(page.ishavenext);
            listItems = page.WorkflowItems;
            // For load more, the cache starts with the rows already in data, e.g. 15 shown plus 15
            // fetched means 30 rows are written; a refresh caches only the new page.
            if (type == TYPE_ON_MORE) {
                pagecount = page.pagecount;
                if (data != null && !data.isEmpty()) {
                    cachelist.addAll(data);
                }

            }
            // 缓存处理
            if (listItems != null && !listItems.isEmpty()) {
                cachelist.addAll(listItems);
            }
            // Written even when both lists are empty, replacing any earlier cache.
            ObjectToFile.writeObject(cachelist, workCenterListObjectFileName);
            // Only the newly fetched page is returned, not the combined cache list.
            return (ArrayList<WorkflowItem>) listItems;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * A value of "0" is stored and sent to the server as an empty string.
     */
    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
        if ("0".equals(this.categoryid)) {
            this.categoryid = "";
        }
    }

    public String getCategoryid() {
        return categoryid;
    }

    /**
     * A load-more failure only shows a toast and leaves hasnext as it is.
     */
    @Override
    public void moreDataException(Exception error) {
        // 列表更多数据加载错误
        ExceptionWorkAndToast.ExceptionToast(activity, error);
    }
}
