/*
 * Shows the workflows a user can start, fetched from the server's createwfdata.jsp and grouped by
 * type in an expandable list. onCreate wires the views and calls loadData(null), and the search
 * key on the filter field calls loadData with the trimmed text. loadData cancels any running task
 * before starting a new one. The background task turns each top-level JSON key into a group bean
 * holding one child bean per array element and sorts the groups by numeric key. onPostExecute
 * refills flowList, which the adapter receives. Tapping a child syncs cookies and opens
 * MainFlowActivity with the child's URL appended to the server root.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvivik.view.adapter.CreateFlowAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CreateFlowChildBean;
import com.calvivik.view.bean.CreateFlowMainBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建流程页面
 */
public class CreateFlowActivity extends BaseActivity {
    private TextView title;
    private ExpandableListView listview;
    private CreateFlowAdapter mAdapter;
    private ArrayList<CreateFlowMainBean> flowList;
    private EditText filterEditText;
    private View loading;
    /**
     * The single load in flight, kept so a new search or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, ArrayList<CreateFlowMainBean>> task;
    private View edit_layout;

    /**
     * Handles only the top-left back button, which finishes the activity.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_detail_top_leftBtn) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_flow_layout);
        title = (TextView) findViewById(R.id.text_detail_top_middle);
        title.setText(R.string.create_workflow_title);
        listview = (ExpandableListView) findViewById(R.id.listview);
        findViewById(R.id.btn_detail_top_leftBtn).setOnClickListener(mClickListener);
        edit_layout = findViewById(R.id.edit_layout);
        // The search bar stays hidden until the first load completes, when onPostExecute makes it
        // visible.
        edit_layout.setVisibility(View.INVISIBLE);
        loading = findViewById(R.id.loading);
        View anim = findViewById(R.id.anim);
        // The anim view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) anim.getBackground();
        drawable.start();
        filterEditText = (EditText) findViewById(R.id.filter_edittext);
        filterEditText.setOnEditorActionListener(myOnEditorActionListener);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int
                    groupposition, int childposition, long id) {
                // Guards against a click arriving before any data has loaded or after a reload has
                // shrunk flowList.
                if (flowList == null || groupposition >= flowList.size()) {
                    return false;
                }
                ArrayList<CreateFlowChildBean> list = flowList.get(groupposition).getChildBeans();
                if (list != null && childposition < list.size()) {
                    // The CookieSyncManager instance is created here, before
                    // ActivityUtil.asyCookies() runs.
                    CookieSyncManager.createInstance(CreateFlowActivity.this);
                    ActivityUtil.asyCookies();
                    String uri = list.get(childposition).getUrl();
                    // Only the "/client.do" part of the server address is dropped; with serverAdd
                    // as B + "/client.do" and a child url of "/a.jsp", the result is B + "/a.jsp".
                    String url = Constants.serverAdd.replace("/client.do", "") + uri;
                    Intent intent = new Intent();
                    intent.setClass(CreateFlowActivity.this, MainFlowActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("isNewWorkFlow", true);
                    intent.putExtra("moduleid", "");
                    intent.putExtra("scopeid", "");
                    intent.putExtra("title", mR.getString(R.string.create_workflow_title));
                    startActivity(intent);
                }
                // Returns false in every case, so the list never treats a child click as consumed.
                return false;
            }
        });
        loadData(null);
    }

    /**
     * 从接口调取数据
     *
     * @param keyWord 关键字，不做过滤时传null
     */
    private void loadData(String keyWord) {
        // Hides the list and shows the spinner for the duration of the load; onPostExecute
        // reverses both.
        listview.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
        // 先把正在运行的task取消，再执行任务
        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a slower older
            // search cannot overwrite the results of a newer one.
            task.cancel(true);
            task = null;
        }
        task = new AsyncTask<Void, Void, ArrayList<CreateFlowMainBean>>() {

            @Override
            protected ArrayList<CreateFlowMainBean> doInBackground(Void... params) {
                try {
                    // A null keyword requests the plain endpoint. Any other keyword, even an empty
                    // one from searching with a blank field, is UTF-8 URL-encoded and sent as
                    // "?keyword=".
                    String urlString = keyWord == null ?
                            Constants.serverAdd.replace("/client.do", "/mobile/plugin/1/createwfdata.jsp") :
                            Constants.serverAdd.replace("/client.do", "/mobile/plugin/1/createwfdata.jsp?keyword=" + URLEncoder.encode(
                                    keyWord, "UTF-8"));
                    JSONObject json = EMobileHttpClient.getInstance(CreateFlowActivity.this).getAndGetJson(urlString);
                    // Any non-blank errorno makes the task return null, which onPostExecute shows
                    // as an empty list.
                    if (!StringUtils.isBlank(JSonUtil.getString(json, "errorno"))) {
                        return null;
                    }
                    boolean firstItem;
                    ArrayList<CreateFlowMainBean> list = new ArrayList<CreateFlowMainBean>();
                    String mainKey;
                    JSONObject tempObj;
                    // Each key is expected to map to an array. A key whose value is not an array
                    // throws JSONException, which the inner catch logs, skipping only that key.
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        try {
                            mainKey = it.next();
                            JSONArray jArray = json.getJSONArray(mainKey);
                            // A group is added only when its first element is read, so an empty
                            // array produces no group, and the group's typename comes from that
                            // first element.
                            firstItem = true;
                            CreateFlowMainBean mainBean = new CreateFlowMainBean();
                            for (int i = 0; i < jArray.length(); i++) {
                                // An element that is not a JSONObject throws ClassCastException.
                                // The inner catch does not handle it, so the outer catch makes the
                                // whole load return null.
                                tempObj = (JSONObject) jArray.get(i);
                                if (firstItem) {
                                    firstItem = false;
                                    mainBean.setId(mainKey);
                                    mainBean.setTypename(JSonUtil.getString(tempObj, "typename"));
                                    list.add(mainBean);
                                }
                                CreateFlowChildBean child = new CreateFlowChildBean();
                                child.setId(JSonUtil.getString(tempObj, "id"));
                                child.setName(JSonUtil.getString(tempObj, "name"));
                                child.setUrl(JSonUtil.getString(tempObj, "url"));
                                mainBean.addCreateFlowChildBean(child);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Groups are ordered by their key read as a number, so "9" comes before "10".
                    // Keys that don't parse count as 0, and a stable sort keeps their iteration
                    // order.
                    Collections.sort(list, new Comparator<CreateFlowMainBean>() {

                        @Override
                        public int compare(CreateFlowMainBean lhs, CreateFlowMainBean rhs) {
                            double id1 = NumberUtils.toDouble(lhs.getId(), 0);
                            double id2 = NumberUtils.toDouble(rhs.getId(), 0);
                            return new Double(id1).compareTo(new Double(id2));
                        }
                    });
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<CreateFlowMainBean> result) {
                // flowList is cleared and refilled in place rather than replaced, and a null
                // result leaves it empty.
                if (flowList != null) {
                    flowList.clear();
                } else {
                    flowList = new ArrayList<CreateFlowMainBean>();
                }
                if (result != null) {
                    flowList.addAll(result);
                }
                listview.setVisibility(View.VISIBLE);
                // The adapter is created only once some data exists. After that, even an empty
                // result is pushed to it, so stale groups from an earlier search disappear.
                if (flowList.size() > 0 || mAdapter != null) {
                    if (mAdapter == null) {
                        mAdapter = new CreateFlowAdapter(flowList, CreateFlowActivity.this);
                        listview.setAdapter(mAdapter);
                    } else {
                        mAdapter.setFlowList(flowList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                edit_layout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                super.onPostExecute(result);
            }

        };
        task.execute();
    }

    /**
     * 触摸软键盘上的搜索
     */
    private TextView.OnEditorActionListener myOnEditorActionListener = new TextView
            .OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 3 is EditorInfo.IME_ACTION_SEARCH, so only the keyboard's search key triggers a
            // reload.
            if (actionId == 3) {
                hideOrShowSoftInput(false, filterEditText);
                v.requestFocus();
                String key = filterEditText.getText().toString().trim();
                loadData(key);
            }
            // Returns true for every editor action, so non-search actions are consumed as well.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops onPostExecute from touching the views after the activity is
        // destroyed.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

}
