/*
 * Shows one tab of a paged, searchable list of workflow entries fetched from the server, and lets
 * the user tick entries into a selection held by the host ListFlowRongActivity. Pull-to-refresh
 * calls onRefresh, which runs loadDataFromeServer on a background task and swaps the result into
 * dataList in the refresh callback; reaching the bottom calls loadMoreDatas, which fetches the
 * next page directly. Paging state (currentpage, pagesize, hasnext) is overwritten by each parsed
 * server reply and drives the next page request. The tab index picks the module parameter and
 * which JSON fields give the title and id, while the activity supplies the keyword, filters and
 * the shared selectedData list.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListFlowRongActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own refresh, load-more and load-more-error listener, so the list view calls
 * straight back into onRefresh, loadMoreDatas and moreDataException.
 */
public class ListFlowRongFragment extends BaseFragment implements
        RefreshableListView.OnRefreshListener,PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
    /**
     * Passed as the type to loadData and loadDataFromeServer; only TYPE_ON_REFRESH (1) asks the
     * server for workflow ids and gets a callback that replaces the list.
     */
    private static final int TYPE_ON_REFRESH = 1;
    private static final int TYPE_ON_MORE = 2;
    private ListFlowRongActivity activity;
    /**
     * Page index last reported by the server; loadMoreDatas asks for currentpage + 1.
     */
    private int currentpage=1;
    private int pagesize;
    /**
     * Server's "ishavenext" flag; 0 means no further page, any other value lets loadMoreDatas
     * fetch one.
     */
    private int hasnext;
    /**
     * Rows shown by ListAdapter, each a map with keys id, show1 (title), show2 (time), creator and
     * selected ("1" when ticked, otherwise empty or absent).
     */
    private ArrayList<Map<String,String>> dataList= new ArrayList<Map<String, String>>();
    private ListAdapter adapter;
    private PullRefreshAndBottomLoadListView list_view;
    private AsyncTask task;
    /**
     * Cleared after each successful refresh; while false, refreshData skips reloading a tab that
     * already has data.
     */
    public boolean isSearchConditionChanged = true;
    /**
     * Tab position; selects the module value and the field mapping in loadDataFromeServer, and tab
     * 0 loads itself in onViewCreated.
     */
    private int index;
    private boolean hasLoadedData;
     public ListFlowRongFragment(){

     }
    /**
     * Used by newInstance; a fragment recreated through the no-argument constructor keeps index 0.
     */
    @SuppressLint("ValidFragment")
    public ListFlowRongFragment(int index){

        this.index=index;
    }
    public static final BaseFragment newInstance(int index) {
        return new ListFlowRongFragment(index);
    }

    /**
     * Starts a pull-to-refresh only in two cases: the tab has never loaded and no load is running,
     * or it has loaded and the search condition changed since. Any exception is printed and
     * swallowed.
     */
    public void refreshData(){
        try {
            if(list_view != null && !hasLoadedData && !list_view.isLoading){
                list_view.onRefreshStart();
                list_view.onRefresh();
                return;
            }

            if(hasLoadedData && isSearchConditionChanged){
                list_view.onRefreshStart();
                list_view.onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-syncs every row's "selected" flag with the activity's selectedData, but only once the
     * view exists, no load is running and the activity reports a selection change, then redraws.
     */
    public void notifyData(){
        if(list_view!=null && adapter!=null && !list_view.isLoading && activity.isSelectedDataChanged){
            for(Map<String,String> data : dataList){
                if(isDataSelected(data.get("id"))){
                    data.put("selected", "1");
                }else{
                    data.put("selected", "");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Linear scan of selectedData by id; an exception, such as a null id, is printed and reported
     * as not selected.
     */
    private boolean isDataSelected(String id){
        try {
            for(Map<String,String> list : activity.selectedData){
                String nlistid=list.get("id");
                if(id.equals(list.get("id"))){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated list view is the fragment's whole view, with no parent passed to the
        // inflater.
        list_view = (PullRefreshAndBottomLoadListView)inflater.inflate(R.layout.rong_select_list_content, null);
        adapter = new ListAdapter();
        list_view.setAdapter(adapter);
        // Paging stays off until a refresh reply sets it from hasnext.
        list_view.setHasNext(false);
        list_view.setonRefreshListener(this);
        list_view.setLoadMoreDataListener(this);
        list_view.setLoadMoreDataListenerException(this);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
                try {
                    // the list view's header takes position 0
                    Map<String, String> data = dataList.get(index-1);
                    // The old state is captured before toggling because it decides both the new
                    // checkbox state and whether the entry is removed from or added to
                    // selectedData. Tapping position 3 toggles dataList entry 2.
                    String oldSelected = data.get("selected");
                    if ("1".equals(oldSelected)) {
                        data.put("selected", "");
                    } else {
                        data.put("selected", "1");
                    }
                    adapter.notifyDataSetChanged();
                    String flowid = data.get("id");
                    String flowTitle= data.get("show1");
                    if ("1".equals(oldSelected)) {
                        // Unticking removes matching ids from the activity's shared selection.
                        for (int i = 0; i < activity.selectedData.size(); i++) {
                            if (flowid.equals(activity.selectedData.get(i).get("id"))) {
                                activity.selectedData.remove(i);
                            }
                        }
                    }else{
                        // Ticking adds the row map itself only if no entry with the same id is
                        // already selected, so a row is never listed twice.
                        boolean hasSet = false;
                        for (int i = 0; i < activity.selectedData.size(); i++) {
                            if(flowid.equals(activity.selectedData.get(i).get("id"))){
                                hasSet = true;
                            }
                        }
                        if (!hasSet) {
                            activity.selectedData.add(data);
                        }
                    }
                    // Flags the change so notifyData in other tabs rewrites their checkboxes, then
                    // shows the new count with the activity's scale animation.
                    activity.isSelectedDataChanged=true;
                    activity.selecTextView.setText(activity.selectedData.size()+"");
                    activity.selecTextView.startAnimation(activity.scaleAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Assigned after the click listener is set; the listener reads activity only when a row is
        // clicked, by which time this has run.
        activity=(ListFlowRongActivity)getActivity();
        return list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first tab fetches as soon as its view exists; other tabs wait for refreshData.
        if(index == 0){
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending request so its callback does not touch a destroyed list view;
        // onDestroy repeats this in case the view was never torn down.
        if(task != null){
            task.cancel(true);
            task = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(task != null){
            task.cancel(true);
            task = null;
        }

        super.onDestroy();
    }

    /**
     * A refresh always restarts from page "1".
     */
    @Override
    public void onRefresh() {
        loadData(TYPE_ON_REFRESH,"1","");
    }

    @Override
    public ArrayList loadMoreDatas() throws Exception {
        try {
            if(hasnext == 0){
                list_view.setHasNext(false);
                return null;
            }else{
                list_view.setHasNext(true);
                return loadDataFromeServer((currentpage + 1) + "",pagesize + "",TYPE_ON_MORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionWorkAndToast.ExceptionToast(activity, e);
        }
        return null;
    }

    @Override
    public void moreDataException(Exception exception) {
        ExceptionWorkAndToast.ExceptionToast(activity, exception);
    }

    /**
     * Starts the background request and keeps its AsyncTask in task so lifecycle methods can
     * cancel it; success goes to asyncCallbackOnFresh and failure to
     * asyncCallbackExceptionOnFresh.
     */
    private void loadData(int type ,String currentpage ,String pagesize) {
        task = EMobileTask.doAsyncReturnAsyTask(activity,
                null,
                getString(R.string.doc_net_request),
                asyncCallableOnFresh(scopeid, currentpage, "", type),
                asyncCallbackOnFresh(type),
                asyncCallbackExceptionOnFresh(type), false, false);
    }
    /**
     * Wraps the fetch for background execution; filterTag is passed as the second argument of
     * loadDataFromeServer, so it is sent as the request's pagesize.
     */
    private Callable<ArrayList<Map<String ,String>>> asyncCallableOnFresh(final String scopeid, final String currentpage,final String filterTag, final int type) {
        return new Callable<ArrayList<Map<String ,String>>>() {

            @Override
            public ArrayList<Map<String, String >> call() throws Exception {
                return loadDataFromeServer(currentpage,filterTag,type);
            }
        };
    }

    /**
     * Builds the getwfpages request from the activity's current keyword and filters, posts it,
     * stores the reply's paging fields in this fragment, and maps each "list" entry to a row map.
     * Exceptions are printed and rethrown so the caller's error path runs.
     */
    private ArrayList<Map<String,String>> loadDataFromeServer(String currentpage,String pagesize,int idsType) throws Exception {
        try {
            String keyword = activity.keytext.getText().toString();
            ArrayList<Map<String, String>> ordersList = new ArrayList<Map<String, String>>();
            EMobileHttpClient client = EMobileApplication.mClient;

            String serverUrl = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
            String module = "9";

            // Tab 0 also adds isallwf=1 to the URL; an index outside 0 to 3 keeps module "9".
            if(index == 0){
                serverUrl += "&isallwf=1";
                module = "1";
            }else if(index == 1){
                module = "9";
            }else if(index == 2){
                module = "1";
            }else if(index == 3){
                module = "8";
            }

            BasicNameValuePair param0 = new BasicNameValuePair("method","getwfpages");
            BasicNameValuePair param1 = new BasicNameValuePair("module", module);
            BasicNameValuePair param2 = new BasicNameValuePair("isbrow", "1");
            BasicNameValuePair param3 = new BasicNameValuePair("keyword", keyword);
            BasicNameValuePair param4 = new BasicNameValuePair("pageindex", currentpage);
            BasicNameValuePair param5 = new BasicNameValuePair("pagesize", pagesize);
            // A child selection of "-1" is sent as an empty workflowid.
            BasicNameValuePair param6 = new BasicNameValuePair("workflowid", "-1".equals(activity.currChildSelectedId) ? "" : activity.currChildSelectedId);
            BasicNameValuePair param7 = new BasicNameValuePair("workflowtypeid", activity.getParentId());
            BasicNameValuePair param8 = new BasicNameValuePair("requestmark", activity.flowId);
            BasicNameValuePair param9 = new BasicNameValuePair("createid", activity.selects_user);
            BasicNameValuePair param10 = new BasicNameValuePair("createdatestart", activity.getSearchBeginTime());
            BasicNameValuePair param11 = new BasicNameValuePair("createdateend", activity.getSearchEndTime());
            // Ids are requested only when idsType is 1, the refresh type.
            BasicNameValuePair param12 = new BasicNameValuePair("isneedgetwfids", idsType==1 ? "1" : "");
            BasicNameValuePair param13 = new BasicNameValuePair("archivestatus", activity.archivestatus + "");

            JSONObject object = client.postAndGetJson(this.getClass().getSimpleName()+"loadDataFromeServer",serverUrl,param0, param1, param2, param3,param4,param5,param6,param7,param8
                    ,param9,param10,param11,param12,param13);
            // Missing or non-numeric values fall back to defaults: page 1, page size 0 and no next
            // page, so a reply without paging data stops further loading.
            this.currentpage = NumberUtils.toInt(ActivityUtil.getDataFromJson(object, "pageindex"),1);
            this.pagesize = NumberUtils.toInt(ActivityUtil.getDataFromJson(object, "pagesize"),0);
            this.hasnext =NumberUtils.toInt(ActivityUtil.getDataFromJson(object, "ishavenext"),0);
            JSONArray array = ActivityUtil.getArrDataFromJson(object, "list");
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> selects_list = new HashMap<String, String>();
                JSONObject jsObject = array.getJSONObject(i);
                selects_list.put("show2", CalUtil.transTimeStr(ActivityUtil.getDataFromJson(jsObject, "createtime")));
                selects_list.put("creator", ActivityUtil.getDataFromJson(jsObject, "creator"));
                String id;
                // Tab 0 prefers wftitle and wfid, falling back to subject and id; other tabs
                // always use subject and id.
                if(index == 0){
                    selects_list.put("show1",jsObject.has("wftitle") ? ActivityUtil.getDataFromJson(jsObject, "wftitle") : ActivityUtil.getDataFromJson(jsObject, "subject"));
                    id = (ActivityUtil.getDataFromJson(jsObject, "wfid"));
                    if(StringUtil.isEmpty(id)){
                        id = ActivityUtil.getDataFromJson(jsObject, "id");
                    }
                    selects_list.put("id", id);
                }else{
                    selects_list.put("show1", ActivityUtil.getDataFromJson(jsObject, "subject"));
                    id = (ActivityUtil.getDataFromJson(jsObject, "id"));
                    selects_list.put("id", id);
                }

                // Rows already in the activity's selection arrive pre-ticked, so selections
                // survive a refresh or new page.
                for (int j = 0; j < activity.selectedData.size(); j++) {
                    if(id.equals(activity.selectedData.get(j).get("id"))){
                        selects_list.put("selected", "1");
                    }
                }
                ordersList.add(selects_list);
            }
            return ordersList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private Callback<ArrayList<Map<String,String>>> asyncCallbackOnFresh(final int type) {
        // The refresh callback replaces the list; the TYPE_ON_MORE callback does nothing because
        // loadMoreDatas returns its page directly. Any other type gets null.
        if(type == TYPE_ON_REFRESH){
            return new Callback<ArrayList<Map<String,String>>>() {
                @Override
                public void onCallback(ArrayList<Map<String,String>> arraylist_data) {
                    isSearchConditionChanged = false;
                    hasLoadedData = true;
                    // Paging is turned on or off from the reply, even when the data list is null.
                    if(hasnext == 0){
                        list_view.setHasNext(false);
                    }else{
                        list_view.setHasNext(true);
                    }
                    if (arraylist_data != null) {
                        dataList.clear();
                        dataList.addAll(arraylist_data);
                        // The received list is cleared after its maps are copied into dataList.
                        arraylist_data.clear();
                        // A fresh adapter is set rather than notifying the old one; the
                        // refresh-complete and visibility steps run only for non-null data.
                        adapter = new ListAdapter();
                        list_view.setAdapter(adapter);
                        list_view.onRefreshComplete();
                        if (list_view.getVisibility() != View.VISIBLE) {
                            list_view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }else if(type == TYPE_ON_MORE){
            return new Callback<ArrayList<Map<String,String>>>() {

                @Override
                public void onCallback(
                        ArrayList<Map<String, String>> arraylist_data) {
                }
            };
        }
        return null;
    }

    /**
     * The type argument is not used, so refresh and load-more failures share doException.
     */
    private Callback<Exception> asyncCallbackExceptionOnFresh(final int type) {
        return new Callback<Exception>() {
            @Override
            public void onCallback(Exception exception) {
                doException(exception);
            }
        };
    }

    /**
     * Treats a failure as the end of the data: hasnext is forced to 0 so loadMoreDatas stops until
     * a later refresh succeeds, and the refresh spinner is closed before the error is shown.
     */
    private void doException(Exception exception) {
        hasnext = 0;
        list_view.setHasNext(false);
        list_view.onRefreshComplete();
        ExceptionWorkAndToast.ExceptionToast(activity, exception);
    }

    /**
     * Reads and writes the fragment's dataList directly, so replacing its contents and notifying
     * is enough to redraw.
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

        /**
         * Appends to the shared dataList and redraws at once.
         */
        @Override
        public void addAll(
                @SuppressWarnings("rawtypes") List list){
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position is used.
            return position;
        }

        /**
         * Recycles row views through the ViewHolder kept in the view's tag, then sets the checkbox
         * background from the "selected" flag and fills the title and "creator  time" lines.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView==null){
                convertView = View.inflate(activity, R.layout.list_rong_select_item, null);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.check_box);
                holder.titleText = ((TextView)convertView.findViewById(R.id.title_text));
                holder.timeText = (TextView)convertView.findViewById(R.id.time_text);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            Map<String, String> data = dataList.get(position);
            if("1".equals(data.get("selected"))){
                holder.checkBox.setBackgroundResource(R.drawable.check_box_selected);
            }else{
                holder.checkBox.setBackgroundResource(R.drawable.check_box_unselected);
            }
            holder.titleText.setText(data.get("show1"));
            holder.timeText.setText(data.get("creator") + "  " + data.get("show2"));
            return convertView;
        }


    }
    /**
     * Caches a row's child views so getView does not look them up again when a view is recycled.
     */
    class ViewHolder {
        public TextView timeText;
        public TextView titleText;
        public View checkBox;
    }




}
