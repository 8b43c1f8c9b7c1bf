/*
 * Shows document search results in a swipe list that supports pull-to-refresh and loading more at
 * the bottom. onCreate builds the search URL once from the intent's "values" bundle. Each resume
 * starts a refresh, which runs loadData(true) on an AsyncTask; its background step calls
 * loadDataWithoutThread to fetch and parse one page. onPostExecute then replaces or extends the
 * shared data list behind the adapter. The list's load-more callback calls loadDataWithoutThread
 * directly. Both paths share pageIndex and hasNext, so each request continues the paging state the
 * last one left. Tapping a row opens DocDetailActivity for that document.
 */
package com.calvivik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.adapter.DocHomeAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.DocHomeBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocForSuperSearchActivity extends BaseActivity
        implements SwipeListViewListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, View.OnClickListener {

    private SwipeListView swipeListView;
    /**
     * Backs the adapter directly, so changes here show only after notifyDataSetChanged.
     */
    private List<DocHomeBean> data = new ArrayList<DocHomeBean>(1);
    /**
     * Last page number requested; zero means no page has been fetched since the last refresh.
     */
    private int pageIndex = 0;
    /**
     * Set from the server's "ishavenext" flag on each successful fetch; false until the first one.
     */
    private boolean hasNext;
    private Bundle searchvValues;
    /**
     * Base search URL without the page number, which loadDataWithoutThread appends per request.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_for_super_search_layout);
        // The intent must carry a "values" bundle, because its keySet is read below without a null
        // check.
        searchvValues = getIntent().getBundleExtra("values");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(this);
        swipeListView = (SwipeListView) findViewById(R.id.lsit_view);
        swipeListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from the first page and replaces the current rows.
                loadData(true);
            }
        });
        swipeListView.setSwipeListViewListener(this);
        swipeListView.setLoadMoreDataListener(this);
        adapter = new DocHomeAdapter(this, data, false);
        swipeListView.setAdapter(adapter);
        // Load-more stays off until a fetched page reports that another page follows.
        swipeListView.setHasNext(false);
        initSwipeListView(swipeListView);
        // Every bundle entry becomes an encoded query parameter; for example, key "q" with value
        // "a b" appends "&q=a%20b".
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.serverAdd + "?method=getjson&func=search");
        Set<String> keys = searchvValues.keySet();
        for (String key : keys) {
            sb.append("&" + key + "=" + Uri.encode(searchvValues.getString(key, "")));
        }
        url = sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the detail screen, scrolls to the top and reloads
        // from page one.
        if (swipeListView != null) {
            swipeListView.setSelection(0);
            swipeListView.onRefreshStart();
            swipeListView.onRefresh();
        }
    }

    /**
     * 按设置初始化SwipeListView的滑动参数
     */
    private void initSwipeListView(SwipeListView swipeListView) {
        SettingsManager settings = SettingsManager.getInstance();
        swipeListView.setSwipeMode(settings.getSwipeMode());
        swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
        swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(this, settings.getSwipeOffsetLeft()));
        swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(this, settings.getSwipeOffsetRight()));
        swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    private AsyncTask<Void, Void, ArrayList<DocHomeBean>> task;
    private DocHomeAdapter adapter;

    private void loadData(final boolean isclearData) {
        // Cancelling the earlier task stops its onPostExecute from running, so an older response
        // cannot overwrite a newer one.
        if (task != null)
            task.cancel(true);
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<DocHomeBean>>() {

            @Override
            protected ArrayList<DocHomeBean> doInBackground(Void... params) {
                if (isclearData) {
                    pageIndex = 0;
                }
                return loadDataWithoutThread();
            }

            @Override
            protected void onPostExecute(ArrayList<DocHomeBean> result) {
                super.onPostExecute(result);
                // A null result, from a failed request or a missing "list", leaves the rows and
                // the load-more state unchanged.
                if (result != null) {
                    if (isclearData)
                        data.clear();
                    data.addAll(result);
                    adapter.notifyDataSetChanged();
                    if (!hasNext) {
                        swipeListView.setHasNext(false);
                    } else {
                        swipeListView.setHasNext(true);
                    }
                }
                // Runs even on failure, so the refresh indicator always stops.
                swipeListView.onRefreshComplete();
            }

        };
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps onPostExecute from touching views after the activity is destroyed.
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        super.onDestroy();
    }

    private ArrayList<DocHomeBean> loadDataWithoutThread() {
        // Moves to the next page before the request; after a refresh reset to 0, the first request
        // sends pageindex=1.
        pageIndex++;
        JSONObject json = null;
        try {
            json = EMobileHttpClient.getInstance(DocForSuperSearchActivity.this)
                    .getAndGetJson(url + "&pageindex=" + pageIndex);
        } catch (Exception e1) {
            // This method runs off the UI thread, so the toast is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_get_data_form_server),
                            Toast.LENGTH_SHORT).show();
                }
            });
            e1.printStackTrace();
            // Undoes the increment so the next attempt asks for the same page again.
            pageIndex--;
        }
        if (json == null)
            return null;
        // Only the exact string "1" counts as another page existing.
        hasNext = "1"
                .equals(JSonUtil.getString(json, "ishavenext"));
        // The server's page number replaces the local one when it parses as an int; otherwise the
        // incremented value is kept.
        pageIndex = NumberUtils.toInt(JSonUtil.getString(json, "pageindex"), pageIndex);
        JSONArray ja = JSonUtil.getJSONArray(json, "list");
        // A response without a "list" array yields null rather than an empty list.
        if (ja == null)
            return null;
        ArrayList<DocHomeBean> result = new ArrayList<DocHomeBean>();
        for (int i = 0; i < ja.length(); i++) {
            // A malformed element is skipped on its own, and the rest of the page is still
            // returned.
            try {
                json = ja.getJSONObject(i);
                DocHomeBean bean = new DocHomeBean();
                bean.setDocid(
                        JSonUtil.getString(json, "docid"));
                bean.setDoccreatedate(
                        JSonUtil.getString(json, "doccreatedate"));
                bean.setDocstatus(
                        JSonUtil.getString(json, "docstatus"));
                bean.setDocstatusid(
                        JSonUtil.getString(json, "docstatusid"));
                bean.setOwner(
                        JSonUtil.getString(json, "owner"));
                bean.setDoctype(
                        JSonUtil.getString(json, "doctype"));
                bean.setOwnerid(
                        JSonUtil.getString(json, "ownerid"));
                bean.setIsnew("1".equals(
                        JSonUtil.getString(json, "isnew")));
                bean.setIsnew(false);
                bean.setOwnermobile(
                        JSonUtil.getString(json, "ownermobile"));
                bean.setDocsubject(
                        JSonUtil.getString(json, "docsubject"));
                bean.setLoginid(
                        JSonUtil.getString(json, "ownerloginid"));
                bean.setIsnew(
                        "1".equals(JSonUtil.getString(json, "isnew")));
                result.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onClickFrontView(int position) {
        Intent intent = new Intent(this, DocDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The data index is one less than the list position, so list position 1 maps to the first
        // item.
        intent.putExtra("documentid", data.get(position - 1).getDocid());
        startActivityForResult(intent, 1000);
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
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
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

    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public ArrayList loadMoreDatas() throws Exception {
        // With no further page, null is returned and load-more is turned off without making a
        // request.
        if (!hasNext) {
            swipeListView.setHasNext(false);
            return null;
        }
        swipeListView.setHasNext(true);
        return loadDataWithoutThread();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

}
