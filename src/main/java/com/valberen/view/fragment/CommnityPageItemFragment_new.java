/*
 * Shows a paged feed of news-style entries fetched as JSON from the server in a pull-to-refresh
 * list that can also load more at the bottom. Above the feed sits a header with two horizontal
 * strips of entries. A single AsyncTask in task calls downloadData, which advances the shared
 * pageIndex, turns the main array into row maps and replaces xssqData and xsstData as a side
 * effect. On a refresh, onPostExecute clears dataList and rebuilds the header before appending the
 * new rows. Load-more goes through loadMoreDatas and returns its rows to the list widget. Tapping
 * any entry opens WebViewActivity with that entry's URL, table name, billid, title and a flag
 * derived from sfpl.
 */
package com.valberen.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the list's load-more, load-more-error and pull-to-refresh events.
 * The feed, the header strips and the paging state all live in the fields below.
 */
public class CommnityPageItemFragment_new extends BaseFragment implements PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException, RefreshableListView.OnRefreshListener {
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    private View view;
    /**
     * Number of the last page requested. downloadData increments it before building the URL, so a
     * value of 0 makes the next request ask for pageNo=1. It is rolled back by one when the
     * request throws.
     */
    private int pageIndex = 0;
    /**
     * Set only through newInstance(flag, position).
     */
    public String tab_flag;
    private BaseAdapter adapter;
    private PullRefreshAndBottomLoadListView list_view;
    private ImageLoader mImageLoader;
    public int position;
    /**
     * Rows backing NewsListAdapter, one map per feed entry. Keys are billid, title, sctp, url,
     * orderid, sfpl, imgtype, yds and doccreatedate. Both onPostExecute and the adapter's addAll
     * append to it.
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Server-reported total kept as text. loadMoreDatas compares it with the decimal string of
     * dataList.size(). It stays null until the first response reaches the parsing step.
     */
    private String totalSize;
    /**
     * The one load in flight. It is cancelled before a new one starts and when the fragment is
     * destroyed.
     */
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task;
    /**
     * Entries for the first header strip, with keys billid, title, icon, url, orderid and sfpl.
     * The value is replaced only when a response carries the uf_xssq array, otherwise the previous
     * list is kept.
     */
    private ArrayList<Map<String, String>> xssqData;
    /**
     * Entries for the second header strip. They are filled from uf_xsst under the same rules as
     * xssqData.
     */
    private ArrayList<Map<String, String>> xsstData;
    /**
     * Strip containers taken from the inflated header. They are null until initJqhd has inflated a
     * header once.
     */
    private LinearLayout horXssq;
    private LinearLayout horXxst;

    public static final BaseFragment newInstance() {
        BaseFragment fragment = new CommnityPageItemFragment_new();
        return fragment;
    }

    /**
     * Assigns flag and position straight onto the public fields of the new instance.
     */
    public static final BaseFragment newInstance(String flag, int position) {
        CommnityPageItemFragment_new fragment = new CommnityPageItemFragment_new();
        fragment.tab_flag = flag;
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.commnity_item, null);
        // list_view has to be looked up here because onActivityCreated and the load callbacks use
        // it.
        initListView(view);
        // The host must be MainActivity, or the cast throws. Its shared top header is hidden while
        // this page is shown.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.mainTopHead != null)
            activity.mainTopHead.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched before anything can bind rows, because getView draws images through
        // mImageLoader.
        mImageLoader = ImageLoader.getInstance(getActivity());
        // The load starts before the adapter exists. This is fine because onPostExecute runs on
        // the main thread only after this method has returned, and by then adapter and list_view
        // are set.
        loaddata(true);
        adapter = new NewsListAdapter();
        list_view.setAdapter(adapter);
        list_view.setLoadMoreDataListener(this);
        list_view.setLoadMoreDataListenerException(this);
        list_view.setonRefreshListener(this);
    }

    /**
     * Cancelling the task stops its onPostExecute from running, so a late result cannot touch
     * list_view or adapter after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * reFreash selects between reloading from page 1 and appending the next page. Only one load is
     * kept: a new call cancels the previous task before starting its own.
     */
    private void loaddata(final boolean reFreash) {
        // cancel(true) interrupts the old worker. A cancelled AsyncTask skips onPostExecute, so
        // its stale rows never reach dataList.
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                // The reset runs on the worker thread just before downloadData increments the
                // counter. A refresh therefore always requests pageNo=1.
                if (reFreash) {
                    pageIndex = 0;
                }
                // false keeps downloadData from removing the footer when a page comes back empty
                // on this path.
                return downloadData(false);
            }

            @Override
            protected void onPostExecute(final ArrayList<Map<String, String>> users) {
                super.onPostExecute(users);
                // null means a request failure, a server error or a missing feed array. The list
                // and the header are left as they were.
                if (users != null) {
                    if (reFreash) {
                        // A refresh replaces the rows instead of appending them. The header strips
                        // are rebuilt from the xssqData and xsstData that downloadData has just
                        // set.
                        dataList.clear();
                        initJqhd();
                    }
                    dataList.addAll(users);
                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not data arrived, so the pull-to-refresh indicator and touch
                // state always end.
                list_view.onRefreshComplete();
                list_view.upEvent();
            }
        }.execute();
    }

    /**
     * Builds the header once and refills it on later refreshes. If the strip containers exist and
     * the list's header count is not 1, the header is treated as attached and only its strips are
     * refilled. Otherwise a fresh header is inflated, filled and attached only when the count is
     * exactly 1.
     */
    private void initJqhd() {
        if (horXssq != null && list_view.getHeaderViewsCount() != 1) {
            initXssq();
            initXsst();
            return;
        }
        View headerView = View.inflate(getActivity(), R.layout.commnity_header, null);
        horXssq = (LinearLayout) headerView.findViewById(R.id.hor_xssq);
        horXxst = (LinearLayout) headerView.findViewById(R.id.hor_xxst);
        headerView.findViewById(R.id.more_xxst).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The web address is the server base with "/client.do" removed, followed by a
                // fixed page path. The title extra is fixed text.
                intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobilemode/h5/shetuan.html?a");
                intent.putExtra("title", "社团");
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The strips are filled before the header is attached, so the header first appears with
        // content.
        initXssq();
        initXsst();
        if (list_view.getHeaderViewsCount() == 1)
            list_view.addHeaderView(headerView);
    }

    /**
     * Rebuilds the first header strip from xssqData. removeAllViews runs first so repeated
     * refreshes do not stack duplicate items. A null or empty list leaves the strip empty and adds
     * no spacer.
     */
    private void initXssq() {
        horXssq.removeAllViews();
        if (xssqData == null || xssqData.size() == 0)
            return;
        for (int i = 0; i < xssqData.size(); i++) {
            // Items are inflated from the activity that AppClose reports as current, not from
            // getActivity().
            final View itemView = View.inflate(AppClose.getInstance()
                    .getCurrActivity(), R.layout.app_foryou_item_commnity, null);
            Map<String, String> map = xssqData.get(i);
            // Copied into final locals so each item's click listener keeps its own entry's values.
            final String billid = map.get("billid");
            final String title = map.get("title");
            final String icon = map.get("icon");
            final String url = map.get("url");
            final String sfpl = map.get("sfpl");
            TextView titleText = (TextView) itemView.findViewById(R.id.gv_tv);
            titleText.setText(title);
            ImageView iv = (ImageView) itemView.findViewById(R.id.gv_iv);
            // Icon paths are relative and are appended to the server base with "/client.do"
            // removed.
            ImageLoader.getInstance(AppClose.getInstance().getCurrActivity()).DisplayImage(
                    Constants.serverAdd.replace("/client.do", "") + icon, iv, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // URLs that contain "mobilemode" are treated as server-relative and prefixed
                    // with the base. Any other URL is passed through unchanged.
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    // The table name matches the JSON key this strip was parsed from, which lets
                    // the web page tell xssq entries from xsst entries with the same billid.
                    intent.putExtra("tableName", "uf_xssq");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title);
                    // The boolean extra is true only when sfpl is exactly "1".
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    // Started with request code 789. onActivityResult only forwards to super, and
                    // onResume then asks the list to refresh.
                    startActivityForResult(intent, 789);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            horXssq.addView(itemView);
        }
        // A trailing spacer view is added after the last item, and only when at least one item
        // exists.
        View mrView = View.inflate(AppClose.getInstance().getCurrActivity(), R.layout.margin_right_view, null);
        horXssq.addView(mrView);
    }

    /**
     * Rebuilds the second header strip from xsstData in horXxst, in the same way as initXssq. Here
     * the click passes tableName uf_xsst.
     */
    private void initXsst() {
        horXxst.removeAllViews();
        if (xsstData == null || xsstData.size() == 0)
            return;
        for (int i = 0; i < xsstData.size(); i++) {
            final View itemView = View.inflate(AppClose.getInstance()
                    .getCurrActivity(), R.layout.app_foryou_item_commnity, null);
            Map<String, String> map = xsstData.get(i);
            final String billid = map.get("billid");
            final String title = map.get("title");
            final String icon = map.get("icon");
            final String url = map.get("url");
            final String sfpl = map.get("sfpl");
            TextView titleText = (TextView) itemView.findViewById(R.id.gv_tv);
            titleText.setText(title);
            ImageView iv = (ImageView) itemView.findViewById(R.id.gv_iv);
            ImageLoader.getInstance(AppClose.getInstance().getCurrActivity()).DisplayImage(
                    Constants.serverAdd.replace("/client.do", "") + icon, iv, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("tableName", "uf_xsst");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivityForResult(intent, 789);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            horXxst.addView(itemView);
        }
        View mrView = View.inflate(AppClose.getInstance().getCurrActivity(), R.layout.margin_right_view, null);
        horXxst.addView(mrView);
    }

    /**
     * Performs a blocking GET, so it has to run off the main thread. Here the callers are
     * doInBackground and loadMoreDatas. It returns the parsed feed rows, or null when the request
     * fails, the server reports an error, or the response has no uf_jqhd_new array. It also sets
     * totalSize, xssqData and xsstData as side effects.
     */
    protected ArrayList<Map<String, String>> downloadData(boolean loadMore) {
        // Pre-increment: after a refresh reset to 0 this requests page 1, and the next load-more
        // requests page 2.
        pageIndex++;
        JSONObject json = null;
        ArrayList<Map<String, String>> users = null;
        try {
            // Pages are fixed at 10 entries. For page 1 the query reads "?&pageNo=1&pageSize=10".
            String reqUrl = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/cdh/page2_sqym_new.jsp" + "?" + "&pageNo="
                    + pageIndex + "&pageSize=10";
            json = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(reqUrl);
        } catch (Exception e) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            pageIndex--;
        }
        if (json != null) {
            String result = JSonUtil.getString(json, "result");
            // A result of "error" fails the load with no message to the user.
            if (result.equals("error"))
                return null;
            String errorno = JSonUtil.getString(json, "errorno");
            // An error number together with non-empty error text is shown as a toast on the UI
            // thread and fails the load. An error number with empty text falls through to normal
            // parsing.
            if (!StringUtils.isEmpty(errorno)) {
                final String error = JSonUtil.getString(json, "error");
                if (!StringUtils.isEmpty(error)) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtil.DisplayToast(getActivity(), error);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
            totalSize = JSonUtil.getString(json, "totalSize");
            JSONArray arr = JSonUtil.getJSONArray(json, "uf_jqhd_new");
            // An empty page on a load-more means nothing is left, so the bottom-load footer is
            // removed on the UI thread. The refresh path passes false and keeps the footer.
            if (arr != null && arr.length() == 0 && loadMore) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_view.removeFooterView();
                    }
                });
            }
            // A present but empty array gives an empty, non-null list, so the caller treats it as
            // success with no new rows.
            if (arr != null) {
                users = new ArrayList<Map<String, String>>();
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject object;
                        // An element that cannot be read as an object is skipped through the
                        // catch, and the other rows are still returned.
                        object = arr.getJSONObject(i);
                        String billid = JSonUtil.getString(object, "billid");
                        String title = JSonUtil.getString(object, "title");
                        String sctp = JSonUtil.getString(object, "sctp");
                        String url = JSonUtil.getString(object, "url");
                        String orderid = JSonUtil.getString(object, "orderid");
                        String sfpl = JSonUtil.getString(object, "sfpl");
                        // The JSON field imgtype is stored under the same key. getView uses "1"
                        // there to pick the large-image layout.
                        String pic_type = JSonUtil.getString(object, "imgtype");
                        String yds = JSonUtil.getString(object, "yds");
                        String doc_ceate_date = JSonUtil.getString(object, "doccreatedate");
                        map.put("billid", billid);
                        map.put("title", title);
                        map.put("sctp", sctp);
                        map.put("url", url);
                        map.put("orderid", orderid);
                        map.put("sfpl", sfpl);
                        map.put("imgtype", pic_type);
                        map.put("yds", yds);
                        map.put("doccreatedate", doc_ceate_date);
                        users.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The header arrays are read from every page, including load-more pages. Whenever a
            // response carries them they replace the strip data, which only appears on screen at
            // the next refresh.
            arr = ActivityUtil.getArrDataFromJson(json, "uf_xssq");
            if (arr != null) {
                xssqData = new ArrayList<Map<String, String>>();
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object = null;
                    try {
                        object = (JSONObject) arr.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String billid = JSonUtil.getString(object, "billid");
                    String title = JSonUtil.getString(object, "title");
                    // For strip entries the picture path comes from the JSON field sctp but is
                    // stored under the key icon, which initXssq and initXsst read.
                    String icon = JSonUtil.getString(object, "sctp");
                    String url = JSonUtil.getString(object, "url");
                    String orderid = JSonUtil.getString(object, "orderid");
                    String sfpl = JSonUtil.getString(object, "sfpl");
                    map.put("billid", billid);
                    map.put("title", title);
                    map.put("icon", icon);
                    map.put("url", url);
                    map.put("orderid", orderid);
                    map.put("sfpl", sfpl);
                    xssqData.add(map);
                }
            }
            arr = ActivityUtil.getArrDataFromJson(json, "uf_xsst");
            if (arr != null) {
                xsstData = new ArrayList<Map<String, String>>();
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object = null;
                    try {
                        object = (JSONObject) arr.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String billid = JSonUtil.getString(object, "billid");
                    String title = JSonUtil.getString(object, "title");
                    String icon = JSonUtil.getString(object, "sctp");
                    String url = JSonUtil.getString(object, "url");
                    String orderid = JSonUtil.getString(object, "orderid");
                    String sfpl = JSonUtil.getString(object, "sfpl");
                    map.put("billid", billid);
                    map.put("title", title);
                    map.put("icon", icon);
                    map.put("url", url);
                    map.put("orderid", orderid);
                    map.put("sfpl", sfpl);
                    xsstData.add(map);
                }
            }
        }
        // null unless the uf_jqhd_new array was present in a successful response.
        return users;
    }

    private void initListView(View mview) {
        list_view = (PullRefreshAndBottomLoadListView) mview
                .findViewById(R.id.list_view);
    }

    /**
     * Views of a large-image row, cached on the row through setTag so a recycled row skips
     * findViewById.
     */
    class BigHolder {
        TextView big_descrip;
        ImageView big_img;
        TextView big_doc_time;
        TextView big_read_count;
        TextView big_item_title;
        View buttom_divder;
    }

    /**
     * Views of a small-image row, cached in the same way as BigHolder.
     */
    class SamllHolder {
        TextView samll_doc_time;
        TextView samll_read_count;
        TextView samll_item_title;
        ImageView samll_img;
        View buttom_divder;
    }

    class Holder {
        TextView title;
        TextView content;
        ImageView iv_left;
    }

    /**
     * Called by the list for the next page. Once the row count written as text equals totalSize,
     * for example "25" against 25 rows, the footer is removed through list_view.post and an empty
     * list is returned without any request. Otherwise it downloads the next page and returns its
     * rows, which can be null on failure.
     */
    @Override
    public ArrayList loadMoreDatas() throws Exception {
        if (totalSize.equals("" + dataList.size())) {
            list_view.post(new Runnable() {
                @Override
                public void run() {
                    list_view.removeFooterView();
                }
            });
            return new ArrayList();
        }
        ArrayList lst = downloadData(true);
        return lst;
    }

    @Override
    public void moreDataException(Exception e) {

    }

    /**
     * Binds dataList to two row layouts chosen by each entry's imgtype. Rows of either layout may
     * be handed back for reuse, so every bind resets the divider, texts, image and click target.
     */
    class NewsListAdapter extends SwipeBaseAdapter {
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
            return 0;
        }

        /**
         * Appends the given rows to dataList and redraws the list.
         */
        @Override
        public void addAll(List lsts) {
            dataList.addAll(lsts);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            final Map<String, String> map = dataList.get(position);
            final String billid = map.get("billid");
            final String title = map.get("title");
            final String sctp = map.get("sctp");
            final String url = map.get("url");
            final String orderid = map.get("orderid");
            final String sfpl = map.get("sfpl");

            final String pic_type = map.get("imgtype");
            String yds = map.get("yds");
            final String doc_ceate_date = map.get("doccreatedate");
            if (pic_type.equals("1")) {//大图布局
                BigHolder holder;
                // A recycled view is reused only if it was built as a large row. A small row, or
                // no view at all, makes the method inflate a fresh large layout.
                if ((itemView != null) && (itemView.getTag() instanceof BigHolder)) {
                    holder = (BigHolder) itemView.getTag();
                } else {
                    itemView = View.inflate(getActivity(), R.layout.big_single_news_item, null);
                    holder = new BigHolder();
                    holder.big_img = (ImageView) itemView.findViewById(R.id.big_img);
                    holder.big_descrip = (TextView) itemView.findViewById(R.id.big_descrip);
                    holder.big_doc_time = (TextView) itemView.findViewById(R.id.big_doc_time);
                    holder.big_read_count = (TextView) itemView.findViewById(R.id.big_read_count);
                    holder.buttom_divder = (View) itemView.findViewById(R.id.buttom_divder);
                    itemView.setTag(holder);
                }
                // Only the last row hides its bottom divider. This is set on every bind because
                // recycled rows may carry the other state.
                if (position == dataList.size() - 1) {
                    holder.buttom_divder.setVisibility(View.GONE);
                } else {
                    holder.buttom_divder.setVisibility(View.VISIBLE);
                }
                // The creation date is reformatted for display by CalUtil.transTimeStr3.
                final String sTime = CalUtil.transTimeStr3(doc_ceate_date);
                final ImageView bigImg = holder.big_img;
                mImageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") + sctp);
                mImageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {
                    @Override
                    public void onLoaded() {
                        try {
                            File file = mImageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") + sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + file.getPath(), bigImg, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            bigImg.setImageResource(R.drawable.viewpager_default);
                            e.printStackTrace();
                        }
                    }
                }, true);
                holder.big_descrip.setText(title);
                holder.big_doc_time.setText(sTime);

                // Read counts above 10000 become whole ten-thousands plus "w", so 25300 gives 2
                // and "2w". Exactly 10000 shows "1.0w", and smaller numbers stay as they are. Text
                // that does not parse as an int, such as an empty string or null, ends up as "0"
                // through the catch.
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = (Integer.parseInt(yds) / 10000) + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0" + "w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }

                holder.big_read_count.setText(yds);
                // The listener is set again on every bind so a reused row opens the entry it
                // currently shows. URL handling matches the header strips.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        // The table name matches the JSON key of the feed array.
                        intent.putExtra("tableName", "uf_jqhd_new");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {//非大图布局
                final String time = doc_ceate_date;
                SamllHolder holder;
                // The same reuse rule as the large branch applies: only a view tagged with
                // SamllHolder is reused.
                if ((itemView != null) && (itemView.getTag() instanceof SamllHolder)) {
                    holder = (SamllHolder) itemView.getTag();
                } else {
                    itemView = View.inflate(getActivity(), R.layout.small_single_news_item, null);
                    holder = new SamllHolder();
                    holder.samll_img = (ImageView) itemView.findViewById(R.id.small_img);
                    holder.samll_item_title = (TextView) itemView.findViewById(R.id.small_item_title);
                    holder.samll_doc_time = (TextView) itemView.findViewById(R.id.small_doc_time);
                    holder.samll_read_count = (TextView) itemView.findViewById(R.id.small_read_count);
                    holder.buttom_divder = (View) itemView.findViewById(R.id.buttom_divder);
                    itemView.setTag(holder);
                }
                if (position == dataList.size() - 1) {
                    holder.buttom_divder.setVisibility(View.GONE);
                } else {
                    holder.buttom_divder.setVisibility(View.VISIBLE);
                }
                final String sTime = CalUtil.transTimeStr3(time);
                // The picture path is prefixed with the server base. blog_photo_failure is passed
                // to DisplayImage as the failure drawable.
                mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "") + sctp, holder.samll_img, false, R.drawable.blog_photo_failure, 100, false);
                holder.samll_item_title.setText(title);
                holder.samll_doc_time.setText(sTime);

                // The read count is formatted exactly as in the large-image branch: for example
                // 10000 becomes "1.0w" and unparsable text becomes "0".
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = (Integer.parseInt(yds) / 10000) + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0" + "w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }

                holder.samll_read_count.setText(yds);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", "uf_jqhd_new");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return itemView;
        }
    }

    /**
     * A pull gesture reloads from page 1, replacing the rows and rebuilding the header.
     */
    @Override
    public void onRefresh() {
        loaddata(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each resume, including coming back from WebViewActivity, asks the list widget to start a
     * refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        list_view.onRefresh();
    }

    private String getUUID() {
        return "homepagefragment";
    }
}
