/*
 * Shows a searchable, pull-to-refresh, page-by-page list of documents for one module, scope and
 * column. The first time the view is built, it shows rows cached in a local file and can start a
 * refresh. The refresh listener runs an AsyncTask around loadDataWithoutThread, which builds a
 * request URL with the page number and search keyword, fetches JSON and parses it into beans.
 * Bottom loading calls the same loader through loadMoreDatas. pageIndex, hasNext and keyWord are
 * shared by both paths, and SetOnDocHomeObject supplies the ids that the adapter, the cache key
 * and the URL read.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.DocHomeAdapter;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.bean.DocHomeBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.listener.OnDocHomeListener;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocHomeItem extends DocBaseFragment implements OnDocHomeListener,
        SwipeListViewListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener {

    /**
     * Request code for the detail screen; onActivityResult only acts on results carrying this
     * code.
     */
    private final int DOC_DETAIL_REQUEST_CODE = 100;
    /**
     * Part of the cache key and of the request URL; the value "-4" also turns on a flag passed to
     * the adapter.
     */
    private String columnid;
    private EditText filterEditText;
    /**
     * The adapter is built on this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<DocHomeBean> data = new ArrayList<DocHomeBean>(1);
    private DocHomeAdapter adapter;
    private View rootView;
    private Callbacks dataChangeCallbacks;
    private SwipeListView swipeListView;
    /**
     * Set by the loader only when the server sends "ishavenext" equal to "1"; read after a refresh
     * and before each bottom load.
     */
    private boolean hasNext;
    /**
     * Holds the refresh task in flight; loadData, onPause and setUserVisibleHint cancel it before
     * dropping it.
     */
    private AsyncTask<Void, Void, ArrayList<DocHomeBean>> task;

    /**
     * Last page requested. The loader adds one before each request, takes it back on a network
     * failure and then takes the server's pageindex, so a reset to 0 makes the next request ask
     * for page 1.
     */
    private int pageIndex = 0;
    private String keyWord = "";
    /**
     * Starts false and becomes true on the first onCreateView, so the cache read and first refresh
     * run once per instance even when the view is rebuilt.
     */
    private boolean isFirst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView survives view recreation, so inflation runs only once and later passes reuse
        // the old tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.doc_home_item_layout,
                    container, false);
        }
        swipeListView = (SwipeListView) findViewById(R.id.lsit_view);
        addHeaderView();
        swipeListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reads the search field through getKeyWord, which resets pageIndex when the text
                // has changed.
                loadData(true, getKeyWord());

            }
        });
        swipeListView.setSwipeListViewListener(this);
        swipeListView.setLoadMoreDataListener(this);
        // No bottom loading until a response says more pages exist.
        swipeListView.setHasNext(false);
        adapter = new DocHomeAdapter(getActivity(), data, "-4".equals(columnid));
        swipeListView.setAdapter(adapter);
        initSwipeListView(swipeListView);
        findViewById(R.id.to_top_btn).setOnClickListener(this);

        // The refresh is started only when nothing is in memory yet; the cached rows are read
        // either way.
        if (!isFirst) {
            isFirst = !isFirst;
            if (data.size() == 0) {
                swipeListView.onRefreshStart();
                swipeListView.onRefresh();
            }
            // Cached rows are appended; a successful refresh later clears them in onPostExecute
            // before adding the fresh first page.
            initData();
        }

        // A View can have only one parent, so the reused rootView is detached from its old
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Reads the list saved under getUUID(); a null or empty result leaves data unchanged, but the
     * adapter is still notified.
     */
    private void initData() {
        List<DocHomeBean> localData = (List<DocHomeBean>) ObjectToFile
                .readObject(getUUID());
        if (localData != null && !localData.isEmpty()) {
            data.addAll(localData);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Cache key joining the three ids with commas, e.g. module "3", scope "7", column "-4" gives
     * "3,7,-4".
     */
    private String getUUID() {
        return moduleid + "," + scopeid + "," + columnid;
    }

    /**
     * Only the keyboard search action starts a search, but returning true consumes every editor
     * action.
     */
    private TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput();
                v.clearFocus();
                searchByKeyWordk();
            }

            return true;
        }
    };

    private void addHeaderView() {
        filterEditText = (EditText) rootView
                .findViewById(R.id.condition_text);
        filterEditText.setOnEditorActionListener(myOnEditorActionListener);
    }

    /**
     * Compares case-insensitively, so changing "Plan" to "plan" keeps the stored "Plan" and does
     * not reset pageIndex; any other change trims the text, stores it and resets to page 0.
     */
    private String getKeyWord() {
        if (filterEditText == null) {
            return keyWord;
        }
        if (!keyWord.equalsIgnoreCase(filterEditText.getText().toString()
                .trim())) {
            pageIndex = 0;
            keyWord = filterEditText.getText().toString().trim();
        }
        return keyWord;
    }

    /**
     * Cancelling the old task stops its onPostExecute from running, so a stale response never
     * reaches data.
     */
    private void loadData(final boolean reFreash, final String keyWord) {

        if(task!=null){
            task.cancel(true);
        }
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<DocHomeBean>>() {

            @Override
            protected ArrayList<DocHomeBean> doInBackground(Void... params) {
                // Reset on the worker thread just before the loader adds one, so a refresh always
                // asks for page 1.
                if (reFreash)
                    pageIndex = 0;
                ArrayList<DocHomeBean> list = loadDataWithoutThread(keyWord);
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<DocHomeBean> list) {
                // A null list (failure or server error) leaves the rows untouched, but the refresh
                // indicator is still ended below.
                if (list != null) {
                    if (reFreash) {
                        // Only the first page of a refresh is cached, under the same key initData
                        // reads.
                        ObjectToFile.writeObject(list, getUUID());//保存第一次的数据到本地
                        data.clear();
                    }
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                    if(!hasNext)
                        swipeListView.setHasNext(false);
                    else {
                        swipeListView.setHasNext(true);
                    }
                }
                swipeListView.onRefreshComplete();
                swipeListView.upEvent();
                super.onPostExecute(list);
            }
        };
        task.execute();
    }

    /**
     * A cancelled task never reaches onPostExecute, so the refresh indicator is ended here;
     * otherwise the list would stay in its refreshing state.
     */
    @Override
    public void onPause() {
        if(task!=null){
            task.cancel(true);
            swipeListView.onRefreshComplete();
            swipeListView.upEvent();
        }
        task = null;
        super.onPause();
    }

    /**
     * Same cleanup as onPause when the fragment is hidden, e.g. swiped away in a pager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if(task!=null){
                task.cancel(true);
                swipeListView.onRefreshComplete();
                swipeListView.upEvent();
            }
            task = null;
        }
    }

    /**
     * Blocking call, run either in the refresh task or by the list's bottom loading. It returns
     * null on a network failure, an "error" result, a server error message, a null response or a
     * missing "list" array; otherwise it returns the parsed beans.
     */
    private ArrayList<DocHomeBean> loadDataWithoutThread(
            String key) {
        ArrayList<DocHomeBean> list = null;
        pageIndex += 1;// 每次获取数据页+1
        String getURL = "";
        JSONObject json;
        try {
            // Both shown callers pass a non-null keyword, so an empty search still sends an empty
            // docsubject parameter.
            if (key == null)
                getURL = Constants.serverAdd + "?method=getjson&sessionkey="
                        + Constants.sessionKey + "&module=" + moduleid
                        + "&scope=" + scopeid + "&func=gethome&columnid="
                        + columnid + "&pageindex=" + pageIndex;
            else
                getURL = Constants.serverAdd + "?method=getjson&sessionkey="
                        + Constants.sessionKey + "&module=" + moduleid
                        + "&scope=" + scopeid + "&func=gethome&columnid="
                        + columnid + "&docsubject=" + URLEncoder.encode(key, "UTF-8") + "&pageindex="
                        + pageIndex;
            json = EMobileHttpClient.getInstance(getActivity())
                    .getAndGetJson(getURL);
        } catch (Exception e) {
            // Toasts must run on the UI thread; the inner catch absorbs a failure when
            // getActivity() returns null after detaching.
            try {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ActivityUtil
                                .DisplayToast(
                                        activity,
                                        activity.getString(R.string.failed_to_get_data_form_server));
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            // Takes back the increment so a retry asks for the same page.
            pageIndex -= 1;
            return list;
        }

        if (json != null) {

            String result = JSonUtil.getString(json, "result");

            // Writes an empty list under a key built from scopeid alone, not under getUUID().
            if (result.equals("error")) {
                ObjectToFile.writeObject(new ArrayList<DocHomeBean>(),
                        "Document_Capital_Channels_new_" + scopeid);
                return null;
            }
            // The error path needs both errorno and error text; if error is empty, parsing
            // continues as normal.
            String errorno = JSonUtil.getString(json, "errorno");
            if (!StringUtils.isEmpty(errorno)) {
                final String error = JSonUtil.getString(json, "error");
                if (!StringUtils.isEmpty(error)) {
                    final Activity act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ActivityUtil.DisplayToast(act, error);
                            }
                        });
                    }
                    return null;
                }
            }

            hasNext = "1".equals(JSonUtil.getString(json, "ishavenext"));

            // The server's page number replaces the local one; a missing or non-numeric value
            // keeps it, e.g. local 2 with "5" gives 5, with "" stays 2.
            pageIndex = NumberUtils.toInt(JSonUtil.getString(json, "pageindex"),
                    pageIndex);

            JSONArray jsonarr = JSonUtil.getJSONArray(json, "list");
            if (jsonarr != null) {

                list = new ArrayList<DocHomeBean>();
                for (int i = 0; i < jsonarr.length(); i++) {
                    // A malformed entry is skipped and the rest of the page is kept.
                    try {
                        JSONObject jsonNewsObj = jsonarr.getJSONObject(i);
                        DocHomeBean bean = new DocHomeBean();
                        bean.setDocid(JSonUtil.getString(jsonNewsObj, "docid"));
                        bean.setDoccreatedate(CalUtil.transTimeStr(JSonUtil
                                .getString(jsonNewsObj, "doccreatedate")));
                        bean.setDocstatus(JSonUtil.getString(jsonNewsObj,
                                "docstatus"));
                        bean.setDocstatusid(JSonUtil.getString(jsonNewsObj,
                                "docstatusid"));
                        bean.setOwner(JSonUtil.getString(jsonNewsObj, "owner"));
                        bean.setDoctype(JSonUtil.getString(jsonNewsObj,
                                "doctype"));
                        bean.setOwnerid(JSonUtil.getString(jsonNewsObj,
                                "ownerid"));
                        // Only the string "1" marks a document as new.
                        bean.setIsnew("1".equals(JSonUtil.getString(jsonNewsObj,
                                "isnew")));
                        bean.setOwnermobile(JSonUtil.getString(jsonNewsObj,
                                "ownermobile"));
                        bean.setDocsubject(JSonUtil.getString(jsonNewsObj,
                                "docsubject"));
                        bean.setLoginid(JSonUtil.getString(jsonNewsObj,
                                "ownerloginid"));
                        list.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return list;
    }

    private View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Applies the swipe settings from SettingsManager; the two offsets are stored in dp and
     * converted to pixels here.
     */
    private void initSwipeListView(SwipeListView swipeListView) {
        SettingsManager settings = SettingsManager.getInstance();
        swipeListView.setSwipeMode(settings.getSwipeMode());
        swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
        swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(
                getActivity(), settings.getSwipeOffsetLeft()));
        swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(
                getActivity(), settings.getSwipeOffsetRight()));
        swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings
                .isSwipeOpenOnLongPress());
    }

    @Override
    public void onClickFrontView(int position) {
        // Position 0 is ignored and position n maps to data index n-1, e.g. position 3 opens
        // data.get(2).
        if (position < 1)
            return;
        DocHomeBean bean = data.get(position - 1);
        if (bean != null) {
            Intent intent = new Intent(getActivity(), DocDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("documentid", bean.getDocid());
            // Launched through the grandparent fragment with request code 100.
            getParentFragment().getParentFragment().startActivityForResult(
                    intent, DOC_DETAIL_REQUEST_CODE);
            // Clears the "new" mark locally as soon as the document is opened.
            if(bean.isIsnew()){
                bean.setIsnew(!bean.isIsnew());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The parameter data hides the list field; here it is the returned Intent, whose document id
     * is removed from the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == DOC_DETAIL_REQUEST_CODE) {
            String documentid = data.getStringExtra("documentid");
            if (StringUtil.isNotEmpty(documentid))
                adapter.removeItem(documentid);
        }
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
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

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    /**
     * Uses the stored keyWord without re-reading the field, and adds nothing to data itself;
     * returns null when no next page is known.
     */
    @Override
    public ArrayList loadMoreDatas() throws Exception {
        if(!hasNext){
            swipeListView.setHasNext(false);
            return null;
        }else {
            swipeListView.setHasNext(true);
            return loadDataWithoutThread(keyWord);
        }
    }

    public static interface Callbacks {
        public void dataChange();
    }


    /**
     * Refuses to start while the list is loading and shows a toast; otherwise it starts from page
     * 0 and triggers the list's refresh.
     */
    private void searchByKeyWordk() {
        if (swipeListView.isLoading) {
            ActivityUtil.DisplayToast(activity,
                    getString(R.string.loading_data_please_try_to_load));
            return;
        }
        pageIndex = 0;
        swipeListView.onRefreshStart();
        swipeListView.onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Scrolls to the top only when there are rows.
        if (v.getId() == R.id.to_top_btn && data.size() > 0)
            swipeListView.setSelection(0);
    }


    /**
     * Fills the inherited moduleid and scopeid along with the column and callbacks; these feed the
     * adapter flag, the cache key and the URL.
     */
    @Override
    public void SetOnDocHomeObject(String module, String scope,
            String columnId, Callbacks callbacks) {
        moduleid = module;
        scopeid = scope;
        columnid = columnId;
        dataChangeCallbacks = callbacks;
    }

}
