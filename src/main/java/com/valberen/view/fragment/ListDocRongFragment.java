/*
 * Shows a paged, searchable list of documents fetched from the server in a pull-to-refresh list,
 * where the user ticks documents to pick them. Full refreshes run through an AsyncTask that resets
 * paging and then calls downloadData. Loading at the bottom of the list calls downloadData
 * directly through loadMoreDatas. Both paths advance the shared pageIndex and set hasNext from the
 * reply. The hosting ListDocRongActivity supplies the base URL, the filter text and the
 * selectedList, and it receives each tick or untick as a handler message. onCreateView must run
 * first, because it creates the list view, the adapter and the activity reference that the other
 * methods use.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivik.view.ListDocRongActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only a constructor with arguments, and it keeps those arguments in fields rather
 * than a Bundle; this annotation silences lint's check on fragment constructors.
 */
@SuppressLint("ValidFragment")
public class ListDocRongFragment extends DocBaseFragment implements PullRefreshAndBottomLoadListView.OnLoadMoreDataListener {

    /**
     * Rows shown by the adapter. Each map holds id, show1 (subject), show2 (formatted creation
     * date), creator, and optionally selected, set to "1" or "".
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Starts true and is cleared after each successful load. Once data exists, refreshData reloads
     * only while this flag is true.
     */
    public boolean isSearchConditionChanged = true;
    /**
     * 1 requests the fixed column -4 and 0 requests columnid. Any other value builds no URL in
     * downloadData.
     */
    private int index;
    /**
     * Last page requested. downloadData increments it before each request, so the first request
     * after a reset asks for page 1, and a page number sent back by the server replaces it.
     */
    private int pageIndex = 0;
    private String columnid;
    /**
     * Last trimmed filter text. getKeyWord compares it with the text field to detect a new search.
     */
    private String keyWord = "";
    private ListAdapter adapter;
    private PullRefreshAndBottomLoadListView list_view;
    /**
     * Copied from the server's ishavenext flag on each successful parse.
     */
    private boolean hasNext;
    private ListDocRongActivity listDocRongActivity;
    /**
     * The single refresh in flight. loadData cancels it before replacing it, and onDestroyView
     * cancels it.
     */
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task;
    private boolean hasLoadedData;

    public ListDocRongFragment(int index, String columnid, String scopeId) {
        this.index = index;
        this.columnid = columnid;
        // scopeid is a field inherited from DocBaseFragment.
        this.scopeid = scopeId;
    }

    public static final BaseFragment newInstance(int index, String columnid, String scopeId) {
        ListDocRongFragment df = new ListDocRongFragment(index, columnid, scopeId);
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listDocRongActivity is assigned before loadData because both downloadData and getKeyWord
        // read it. refreshData at the end may start a second refresh through the list view, and
        // loadData cancels the earlier task when that happens.
        super.onCreateView(inflater, container, savedInstanceState);
        list_view = (PullRefreshAndBottomLoadListView) inflater.inflate(R.layout.rong_select_list_content, null);
        list_view.setHasNext(false);
        adapter = new ListAdapter();
        list_view.setAdapter(adapter);
        list_view.setLoadMoreDataListener(this);
        listDocRongActivity = (ListDocRongActivity) getActivity();
        loadData(true, getKeyWord());
        list_view.setonRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(true, getKeyWord());
            }
        });
        refreshData();
        return list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so it will not touch
        // list_view after the view is gone.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroyView();
    }

    /**
     * Replaces any running refresh with a new task. The search text is read again inside
     * doInBackground through getKeyWord.
     */
    private void loadData(final boolean reFreash, String docsubject) {
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                // Resetting to 0 just before the download makes downloadData request page 1.
                if (reFreash) {
                    pageIndex = 0;
                }
                return downloadData(getKeyWord());
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                // A null result means the request, the server reply or the list parse failed, and
                // the rows already shown stay as they are.
                if (result != null) {
                    isSearchConditionChanged = false;
                    hasLoadedData = true;
                    // On a refresh the result is cached under getUUID and the old rows are dropped
                    // before the new ones are appended.
                    if (reFreash) {
                        ObjectToFile.writeObject(result, getUUID());
                        dataList.clear();
                    }
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();

                    if (!hasNext) {
                        list_view.setHasNext(false);
                    } else {
                        list_view.setHasNext(true);
                    }
                }
                // Runs whether or not data arrived, so the refresh indicator always stops.
                list_view.onRefreshComplete();
                list_view.upEvent();
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    /**
     * Cache key built from scopeid and the constant -4; for example, scopeid "12" gives
     * "selected3,12,-4". Neither columnid nor the keyword is part of the key.
     */
    private String getUUID() {
        return "selected3," + scopeid + ",-4";
    }

    /**
     * Builds the request URL, fetches JSON and turns each list entry into a row map. Returns null
     * on any failure. The local dataList shadows the field.
     */
    protected ArrayList<Map<String, String>> downloadData(String keyWord) {
        // For example, after a reset 0 becomes 1, and the next load-more call asks for 2.
        pageIndex++;
        ArrayList<Map<String, String>> dataList = null;
        JSONObject json = null;
        try {
            String url = null;
            if (keyWord != null) {
                // URL-encodes the search text as UTF-8, so "a b" becomes "a+b".
                keyWord = URLEncoder.encode(keyWord, "UTF-8");
            }
            // When the activity provides a URL and there is no keyword, only the page number is
            // appended to it. Otherwise a gethome query is built with the keyword as docsubject.
            if (listDocRongActivity.url != null) {
                if (StringUtil.isEmpty(keyWord)) {
                    if (index == 1) {
                        url = listDocRongActivity.url + "&pageindex=" + pageIndex;
                    } else if (index == 0) {
                        url = listDocRongActivity.url + "&pageindex=" + pageIndex;
                    }
                } else {
                    // index 1 uses column -4, and index 0 uses this fragment's columnid.
                    if (index == 1) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + -4 + "&docsubject=" + keyWord + "&pageindex="
                                + pageIndex;
                    } else if (index == 0) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + columnid + "&docsubject=" + keyWord + "&pageindex="
                                + pageIndex;
                    }
                }
            } else {
                // keyWord is null only when the caller passed null. In that case docsubject is
                // sent empty.
                if (keyWord == null) {
                    if (index == 1) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + -4 + "&docsubject=&pageindex=" + pageIndex;
                    } else if (index == 0) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + columnid + "&docsubject=&pageindex=" + pageIndex;
                    }
                } else {
                    if (index == 1) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + -4 + "&docsubject=" + keyWord + "&pageindex="
                                + pageIndex;
                    } else if (index == 0) {
                        url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=3&scope="
                                + scopeid + "&func=gethome&columnid=" + columnid + "&docsubject=" + keyWord + "&pageindex="
                                + pageIndex;
                    }
                }
            }
            json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(url);
        } catch (Exception e) {
            // The toast must be posted to the UI thread. pageIndex is rolled back so the same page
            // is asked for next time; for example, a failing page 3 leaves the counter at 2.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ActivityUtil.DisplayToast(activity, activity.getString(R.string.failed_to_get_data_form_server));
                }
            });
            e.printStackTrace();
            pageIndex--;
        }
        if (json != null) {
            // A reply whose result is "error" yields null, and the list stays unchanged.
            if (JSonUtil.getString(json, "result").equals("error")) {
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                    }
                });
                return null;
            }
            // The server message is shown only when both errorno and error are non-empty. An
            // errorno without a message falls through to normal parsing.
            if (!StringUtils.isEmpty(JSonUtil.getString(json, "errorno"))) {
                final String error = JSonUtil.getString(json, "error");
                if (!StringUtils.isEmpty(error)) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            ActivityUtil.DisplayToast(getActivity(), error);
                        }
                    });
                    return null;
                }
            }
            // The server's page number wins. A missing or non-numeric value keeps the local count,
            // so "3" gives 3 and "" keeps the current value.
            pageIndex = NumberUtils.toInt(JSonUtil.getString(json, "pageindex"), pageIndex);
            // Only the exact string "1" means more pages exist.
            hasNext = "1".equals(JSonUtil.getString(json, "ishavenext"));
            JSONArray list = JSonUtil.getJSONArray(json, "list");
            // Without a list array the method returns null, even though hasNext was already
            // updated.
            if (list != null) {
                dataList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < list.length(); i++) {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject j = list.getJSONObject(i);
                        // Marks rows whose docid is already in the activity's selectedList, so
                        // ticks survive reloads and paging.
                        for (int k = 0; k < listDocRongActivity.selectedList.size(); k++) {
                            Map<String, String> mapCompare = listDocRongActivity.selectedList.get(k);
                            if (JSonUtil.getString(j, "docid").equals(mapCompare.get("id"))) {
                                map.put("selected", "1");
                            }
                        }
                        map.put("creator", ActivityUtil.getDataFromJson(j, "owner"));
                        map.put("id", JSonUtil.getString(j, "docid"));
                        map.put("show1", JSonUtil.getString(j, "docsubject"));
                        // The creation date is reformatted by CalUtil.transTimeStr for display.
                        map.put("show2", CalUtil.transTimeStr(JSonUtil.getString(j, "doccreatedate")));
                        dataList.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Called for the next page when the list reaches the bottom. Returns null when the server
     * reported no further page. It uses the stored keyWord without reading the filter field again,
     * so it continues the current search.
     */
    @Override
    public ArrayList loadMoreDatas() throws Exception {
        if (!hasNext) {
            list_view.setHasNext(false);
            return null;
        }
        list_view.setHasNext(true);
        return downloadData(keyWord);
    }

    /**
     * Reads the trimmed filter text. When it differs from the stored keyword, paging restarts; for
     * example, stored "" and field "report " give keyWord "report" and pageIndex 0. With no filter
     * field, the last keyword is kept.
     */
    private String getKeyWord() {
        if (listDocRongActivity.filterEditText != null && !keyWord.equals(listDocRongActivity.filterEditText.getText().toString().trim())) {
            pageIndex = 0;
            keyWord = listDocRongActivity.filterEditText.getText().toString().trim();
        }
        return keyWord;
    }

    /**
     * Resets paging and starts the list view's refresh, whose listener set in onCreateView reloads
     * with the current filter text.
     */
    public void searchByKeyWordk() {
        pageIndex = 0;
        list_view.onRefreshStart();
        list_view.onRefresh();
    }

    /**
     * The first branch starts the initial load when none has completed and the list is idle. After
     * that, a reload happens only while isSearchConditionChanged is set. Exceptions are printed
     * and ignored.
     */
    public void refreshData() {
        try {
            if (list_view != null && !list_view.isLoading && !hasLoadedData) {
                list_view.onRefreshStart();
                list_view.onRefresh();
                return;
            }
            if (hasLoadedData && isSearchConditionChanged) {
                list_view.onRefreshStart();
                list_view.onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-syncs every row's selected flag with the activity's selectedList, then redraws. It is
     * skipped while the list is loading.
     */
    public void notifyData() {
        if (list_view != null && adapter != null && !list_view.isLoading) {
            for (Map<String, String> map : dataList) {
                if (isDataSelected(map.get("id"))) {
                    map.put("selected", "1");
                } else {
                    map.put("selected", "");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches by document id. Any exception, such as a null docId, is printed and the row counts
     * as not selected.
     */
    private boolean isDataSelected(String docId) {
        try {
            for (Map<String, String> mapCompare : listDocRongActivity.selectedList) {
                if (docId.equals(mapCompare.get("id"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Caches a row's child views so getView does not look them up again.
     */
    class ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public View checkBox;
    }

    /**
     * Reads and changes the fragment's dataList directly, so the fragment and the adapter always
     * share one list.
     */
    class ListAdapter extends SwipeBaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public void addAll(List datas) {
            dataList.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when no recycled view is supplied, and keeps its holder in
            // the view tag.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.list_rong_select_item, null);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.check_box);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> map = dataList.get(position);
            // Only "1" counts as selected. An empty or missing value shows the unselected box.
            if ("1".equals(map.get("selected"))) {
                holder.checkBox.setBackgroundResource(R.drawable.check_box_selected);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.check_box_unselected);
            }
            String show1 = map.get("show1");
            String show2 = map.get("show2");
            holder.titleText.setText(show1);
            // Shows the creator, two spaces, then the formatted date.
            holder.timeText.setText(map.get("creator") + "  " + show2);

            final View checkBox = holder.checkBox;
            // Each click flips the row's selected flag and its checkbox drawable. It then sends
            // the activity's handler a message with what 1000, the row map itself as obj, and arg1
            // set to 1 for a tick or -1 for an untick.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1000;
                    if (!"1".equals(dataList.get(position).get("selected"))) {
                        dataList.get(position).put("selected", "1");
                        checkBox.setBackgroundResource(R.drawable.check_box_selected);
                        msg.obj = dataList.get(position);
                        msg.arg1 = 1;
                    } else {
                        dataList.get(position).put("selected", "");
                        checkBox.setBackgroundResource(R.drawable.check_box_unselected);
                        msg.obj = dataList.get(position);
                        msg.arg1 = -1;
                    }
                    listDocRongActivity.mHandler.sendMessage(msg);
                }
            });
            return convertView;
        }
    }
}
