/*
 * Builds a work-center screen from one server JSON payload. The payload is fetched off the UI
 * thread and split into three parts: a horizontal strip of featured entries, a set of categories
 * shown as tabs, and a vertical list whose rows each hold a three-column grid of one category's
 * sub-apps. downloadData fills the forYouData, appTitleData and appData fields in the background,
 * and the success callback then reads those same fields on the UI thread. Tab i and list row i
 * refer to the same category. Scrolling the list selects the tab of the first visible row, and
 * selecting a tab smooth-scrolls the list to its row unless the list is already moving, which
 * isScroll tracks. Taps route by title or url marker to local activities, an external app or a web
 * view, and scan results return through onActivityResult.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.CreateFlowActivity;
import com.calvivik.view.DaKaActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ErweimaChengCheActivity;
import com.calvivik.view.FixAppBarLayoutBehavior;
import com.calvivik.view.ListActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.WorkCenterQRScanActvitiy;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.Item;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.scanning.ScanningActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFragmentsq extends BaseFragment {
    private AppBarLayout mAppBar;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private LinearLayout ll_hor;
    /**
     * Outer list height, recorded by each inner grid's layout manager once its layout completes;
     * the footer height is derived from it.
     */
    private int mRecyclerViewHeight;
    /**
     * RecyclerView是否正在滚动
     */
    private boolean isScroll;
    /**
     * One scroller instance, reused for every tab selection; it aligns the target row with the top
     * of the list.
     */
    private RecyclerView.SmoothScroller mSmoothScroller;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView tv_refresh;


    /**
     * Featured entries parsed by downloadData, with keys link, icon, title, billid and orderid. A
     * load that lacks this array leaves the previous value in place, and that value is also what
     * downloadData returns.
     */
    private ArrayList<Map<String, String>> forYouData;
    /**
     * Category records with keys billid, name, icon, url and orderid; billid is what sub-apps
     * point to through mainid.
     */
    private ArrayList<Map<String, String>> appTitleData;
    /**
     * Sub-app records with keys name, url, icon, orderid, mainid, detailid and billid; mainid
     * selects the owning category.
     */
    private ArrayList<Map<String, String>> appData;
    /**
     * 处理得到的数据，接口得到的数据 是一个大集合，需要处理成这样的数据结构
     */
    protected List<Item> mData;
    /**
     * Categories kept by initAPPData in appTitleData order, excluding any without sub-apps, so
     * index i is both tab i and list row i.
     */
    private ArrayList<Item> mItems;


    public static final BaseFragment newInstance() {
        return new AppFragmentsq();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.app_fragment_layout_sq, null);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mAppBar = (AppBarLayout) view.findViewById(R.id.app_bar);

        ll_hor = (LinearLayout) view.findViewById(R.id.ll_hor);
        tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        //获取AppBarLayout的属性项
        ((CoordinatorLayout.LayoutParams)mAppBar.getLayoutParams()).setBehavior(
                new FixAppBarLayoutBehavior());

        //初始化RecyclerView
        initRecyclerView();
        //初始化TabLayout
        initTabLayout();
        // The loads start only after initRecyclerView and initTabLayout have run, because adding
        // tabs can fire the tab listener, which needs mSmoothScroller and mLinearLayoutManager to
        // exist already.
        loadData();
        return view;
    }

    /**
     * Hands downloadData to the host activity's doAsync, which takes one callback for the result
     * and one for an exception. The UI is built only in the result callback, after all three data
     * fields have been filled.
     */
    private void loadData() {
        ((BaseActivity)activity).doAsync(new Callable<ArrayList<Map<String,String>>>() {

            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                return downloadData();
            }
        }, new Callback<ArrayList<Map<String,String>>>() {
            @Override
            public void onCallback(ArrayList<Map<String, String>> result) {
                // The result is forYouData, so it serves only as a success signal: an empty or
                // missing featured array shows the refresh text even if the categories parsed.
                // Example: a payload without uf_imageactivities on the first load returns null, so
                // the retry text appears.
                if(result == null || result.size() == 0){
                    tv_refresh.setVisibility(View.VISIBLE);
                }else{
                    tv_refresh.setVisibility(View.GONE);
                    // Reads the fields filled by downloadData, not the callback argument, so this
                    // runs only after the background work has finished.
                    initForYou(forYouData);
                    //然后添加appData里的数据
                    initAPPData(appData);
                        // Runs after the tabs have been added, so it resizes the tab views that
                        // initAPPData just created.
                        reflex(mTabLayout);
                }

            }
        }    , new Callback<Exception>() {
            public void onCallback(Exception result) {
                // A failure in the background task shows the same retry text as an empty result.
                tv_refresh.setVisibility(View.VISIBLE);

            }
        }, false, "");
    }

    /**
     * Runs on the background thread. A failed request leaves json null, so every field keeps its
     * previous value and the method returns the old forYouData.
     */
    private ArrayList<Map<String, String>>  downloadData() {
        JSONObject json = null;
        try {
            // Strips the "/client.do" suffix from the configured server address to get a base URL;
            // the relative paths from the payload are appended to this base.
            String baseurl = Constants.serverAdd.replace("/client.do","");
            String url = baseurl + "/mobilemode/apps/shangqi/cdh/page6_gztym.jsp?";
            json =  EMobileHttpClient.getInstance(getActivity()).getAndGetJson(url);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The toast has to be posted to the UI thread. The outer try catches any exception
                // while posting, for example when getActivity() returns null.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.failed_to_get_data_form_server),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (json != null) {

            //亮点内容展示数据
            JSONArray forYouArr = ActivityUtil.getArrDataFromJson(json, "uf_imageactivities");
            if(forYouArr != null){
                forYouData = new ArrayList<Map<String, String>>();
                for (int i = 0; i < forYouArr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject bannerObj = null;
                    try {
                        // If reading the element throws JSONException, bannerObj stays null and
                        // the lookups below receive null.
                        bannerObj = (JSONObject) forYouArr.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String link = JSonUtil.getString(bannerObj, "url");
                    String icon = JSonUtil.getString(bannerObj, "sctp");
                    String title = JSonUtil.getString(bannerObj, "title");
                    String billid = JSonUtil.getString(bannerObj, "billid");
                    String orderid = JSonUtil.getString(bannerObj, "orderid");
                    // The server's sctp field is stored under icon and its url field under link;
                    // initForYou reads these keys.
                    map.put("link", link);
                    map.put("icon", icon);
                    map.put("title", title);
                    map.put("billid", billid);
                    map.put("orderid", orderid);
                    forYouData.add(map);
                }
            }

            //拿到固件title集合
            JSONArray appTitleArr = ActivityUtil.getArrDataFromJson(json, "uf_gzt");
            if(appTitleArr != null){
                appTitleData = new ArrayList<Map<String, String>>();
                for (int i = 0; i < appTitleArr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject bannerObj = null;
                    try {
                        bannerObj = (JSONObject) appTitleArr.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String billid = JSonUtil.getString(bannerObj, "billid");
                    // The title field is stored under name here, unlike the featured entries,
                    // which keep the key title.
                    String name = JSonUtil.getString(bannerObj, "title");
                    String icon = JSonUtil.getString(bannerObj, "sctp");
                    String url = JSonUtil.getString(bannerObj, "url");
                    String orderid = JSonUtil.getString(bannerObj, "orderid");
                    map.put("billid", billid);
                    map.put("name", name);
                    map.put("icon", icon);
                    map.put("url", url);
                    map.put("orderid", orderid);
                    appTitleData.add(map);
                }
            }

            //拿到固件子项app集合
            JSONArray appArr = ActivityUtil.getArrDataFromJson(json, "uf_gzt_level2");
            if(appArr != null){
                appData = new ArrayList<Map<String, String>>();
                for (int i = 0; i < appArr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject bannerObj = null;
                    try {
                        bannerObj = (JSONObject) appArr.get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String orderid = JSonUtil.getString(bannerObj, "orderid");
                    String icon = JSonUtil.getString(bannerObj, "sctp");
                    String url = JSonUtil.getString(bannerObj, "url");
                    String name = JSonUtil.getString(bannerObj, "title");
                    // mainid is matched in initAPPData against a category's billid to group
                    // sub-apps under their category.
                    String mainid = JSonUtil.getString(bannerObj, "mainid");
                    String detailid = JSonUtil.getString(bannerObj, "detailid");
                    String billid = JSonUtil.getString(bannerObj, "billid");

                    map.put("name", name);
                    map.put("url", url);
                    map.put("icon", icon);
                    map.put("orderid", orderid);
                    map.put("mainid", mainid);
                    map.put("detailid", detailid);
                    map.put("billid", billid);
                    appData.add(map);
                }
            }
        }
        // The return value only signals success to loadData; the parsed data reaches the UI
        // through the fields.
        return forYouData;
    }

    /**
     * Appends one inflated view per featured entry to ll_hor in list order, then a trailing spacer
     * view. Views are added to the existing children without removing any.
     */
    private void initForYou(ArrayList<Map<String, String>> forYouData) {
        for (int i = 0; i < forYouData.size(); i++) {
            View itemView = View.inflate(activity, R.layout.app_foryou_item, null);
            Map<String, String> map = forYouData.get(i);
            final String title = map.get("title");
            String icon = map.get("icon");
            final String link = map.get("link");
            TextView tv = (TextView) itemView.findViewById(R.id.gv_tv);
            tv.setText(title);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.gv_iv);
            String baseurl = Constants.serverAdd.replace("/client.do","");
            // Icons are relative paths, so the base URL is prefixed before loading.
            ImageLoader.getInstance(activity).DisplayImage(baseurl + icon, imageView, false);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Markers are checked in order with contains, so the first marker found
                    // anywhere in the link decides the target; a link that matches none is opened
                    // as a web page.
                    if (link.contains("emobile:daka")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DaKaActivity.class);
                        startActivity(intent);
                    }else if(link.contains("emobile:PayQRCode")){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ErweimaChengCheActivity.class);
                        startActivity(intent);
                    }else if(link.contains("emobile:ScanQRCode")){
                        // Request code 2222 is the one onActivityResult checks for to handle the
                        // scan result.
                        Intent intent = new Intent(activity, ScanningActivity.class);
                        //跳转到扫一扫界面
                        startActivityForResult(intent, 2222);
                    }else if(link.contains("/mobilemode/apps/document/thridSite/openMaxhubPage.jsp")){
                        // If the package is installed, its launch intent is started; otherwise a
                        // share page opens through ACTION_VIEW. Both paths catch and print any
                        // exception, including one from starting a null launch intent.
                        if(ActivityUtil.checkPackage("com.cvte.maxhub.maxhubmobile",getActivity())){
                            try {
                                //maxhub
                                PackageManager packageManager = getActivity().getPackageManager();
                                Intent lightsOutApp = packageManager.getLaunchIntentForPackage("com.cvte.maxhub.maxhubmobile");
                                getActivity().startActivity(lightsOutApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            //没安装
                            try
                            {
                                Uri uri = Uri.parse("https://www.maxhub.vip/share/");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }else {
                        // The default branch treats link as a server-relative path and opens base
                        // + link in WebViewActivity, with the entry title as the page title.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        String baseurl = Constants.serverAdd.replace("/client.do","");
                        intent.putExtra("url", baseurl + link);
                        intent.putExtra("title", title);

                        startActivity(intent);
                    }
                }
            });
            ll_hor.addView(itemView);
        }
        // Trailing spacer placed after the last featured entry; it is inflated with the context
        // returned by AppClose.getInstance().getCurrActivity().
        View view = View.inflate(AppClose.getInstance().getCurrActivity(), R.layout.margin_right_view, null);
        ll_hor.addView(view);

    }


    /**
     * Groups sub-apps under categories by comparing every category billid with every sub-app
     * mainid. Example: categories with billid 1 and 2, and sub-apps with mainid 1, 1 and 3, give
     * category 1 two sub-apps; category 2 is dropped, and the sub-app with mainid 3 appears
     * nowhere.
     */
    private void initAPPData(ArrayList<Map<String, String>> appData) {

        mItems = new ArrayList<>();
        // The null checks allow either list to be absent; with no categories, mItems stays empty,
        // and the adapter then has only its footer.
        for (int i = 0; appTitleData != null && i < appTitleData.size(); i++) {
            Map<String, String> map = appTitleData.get(i);
            String id = map.get("billid");
            String name = map.get("name");
            String icon = map.get("icon");
            String url = map.get("url");
            String orderid = map.get("orderid");
            Item item = new Item();
            item.id = id;
            item.name = name;
            item.icon = icon;
            item.url = url;
            item.orderid = orderid;
            List<Item.SubItem> subItems = new ArrayList<>();
            for (int k = 0; appData != null && k < appData.size(); k++) {
                Map<String, String> map1 = appData.get(k);
                String name2 = map1.get("name");
                String url2 = map1.get("url");
                String icon2 = map1.get("icon");
                String mainid = map1.get("mainid");
                String orderid2 = map1.get("orderid");
                String detailid = map1.get("detailid");
                String billid = map1.get("billid");
                // Sub-app order follows appData order, not orderid.
                if (item.id.equals(mainid)) {
                    Item.SubItem subItem = new Item.SubItem(name2, url2, icon2, mainid, name, orderid2,detailid);
                    subItems.add(subItem);
                }
            }
            // Sub-apps are attached before the empty check, but an item that fails the check is
            // never added to mItems.
            item.mSubItems = subItems;

            //如果二级的app为空，证明这个应用没有子应用，所以屏蔽掉
            if(subItems.size()==0){
                continue;
            }

            mItems.add(item);
        }

        // TabLayout 加载@param mItems
        for (Item item : mItems) {
            // One tab per kept item, added in the same order as the list rows, which keeps tab
            // index equal to row position.
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(item.name);
            mTabLayout.addTab(tab);
        }
        //RecyclerView加载适配器@param mItems
        MyAdapter adapter = new MyAdapter(mItems);
        // The adapter constructor stores this list in mData, and binding reads rows from there.
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * RecyclerView 列表适配器
     */
    class MyAdapter extends RecyclerView.Adapter {
        /**
         * 悬浮Item，即 Tab对应的Item
         */
        public static final int VIEW_TYPE_ITEM = 1;
        /**
         * FooterView
         */
        public static final int VIEW_TYPE_FOOTER = 2;
        /**
         * Pool shared by all inner grids so that cell views can be recycled between rows instead
         * of each grid keeping its own.
         */
        private RecyclerView.RecycledViewPool mRecycledViewPool;
        /**
         * Height of the row whose grid most recently completed a layout; used with
         * mRecyclerViewHeight to size the footer.
         */
        private int itemHeight;

        public MyAdapter(@Nullable List<Item> data) {
            mData = data;
            //用于多ItemType条目滑动效果不流畅的问题
            mRecycledViewPool = new RecyclerView.RecycledViewPool();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footer height is list height minus row height, read when the footer holder is
            // created. Example: a 1200px list with a 400px row gives an 800px footer, which lets
            // the last row scroll up to the top when its tab is selected.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_item, parent, false);
                return new ItemViewHolder(view);
            }
            //FooterView ，必须要做RecyclerView条目的补全
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , mRecyclerViewHeight - itemHeight));
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only item rows bind data; the footer shows nothing.
            if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                //横向的列表Title （应用名称）
                itemViewHolder.mTitle.setText(mData.get(position).name);
                //应用的列表GridView (具体的子项应用)
                RecyclerView recyclerView = itemViewHolder.mRecyclerView;
                recyclerView.setRecycledViewPool(mRecycledViewPool);
                recyclerView.setHasFixedSize(false);
                recyclerView.setNestedScrollingEnabled(false);
                // Each bind creates a new grid adapter and layout manager for that row's sub-apps.
                RecyclerGridViewAdapter adapter = new RecyclerGridViewAdapter(mData.get(position).mSubItems);
                //RecyclerView 的列表 { @see GridLayoutManager  }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3) {
                    @Override
                    public void onLayoutCompleted(RecyclerView.State state) {
                        super.onLayoutCompleted(state);
                        // Each completed inner layout overwrites both values, so the footer uses
                        // the values from the last grid laid out before it was created.
                        mRecyclerViewHeight = mRecyclerView.getHeight();
                        // 获取条目的高度
                        itemHeight = itemViewHolder.itemView.getHeight();
                    }


                    //禁用RecyclerView的纵向滑动监听
                    @Override
                    public boolean canScrollVertically() {
                        // Blocking vertical scrolling in the grid, together with the disabled
                        // nested scrolling, leaves all vertical scrolling to the outer list.
                        return false;
                    }
                };
                recyclerView.setLayoutManager(gridLayoutManager);
                //给RecyclerView加载适配器 adapter 应用的子项
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            //如果最后一个条目是Footer ,如果position大于最后一个数据的下标 0<-->mData.get(0)
            if (position == mData.size()) {
                return VIEW_TYPE_FOOTER;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            //最后一个Item 是Footer
            return mData.size() + 1;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mTitle;
            private RecyclerView mRecyclerView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                //注入id
                mTitle = itemView.findViewById(R.id.demo_item_text);
                mRecyclerView = itemView.findViewById(R.id.demo_item_recycler_view);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 纵向的RecyclerViewAdapter，一个应用下面的具体应用数据 (网格列表显示）
     */
    public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> {
        /**
         * Shows one category's sub-apps as text cells; a tap routes by title first and, if no
         * title matches, by url.
         */
        private LayoutInflater inf;
        private List<Item.SubItem> data;

        public RecyclerGridViewAdapter(List<Item.SubItem> data) {
            this.data = data;
            inf = LayoutInflater.from(activity);
        }

        @Override
        public RecyclerGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inf.inflate(R.layout.text_item, parent, false);
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Title matches are checked first, then url markers, so a sub-app whose title matches
            // one of the fixed labels ignores its url.
            if (holder == null) {
                return;
            }
            final String title = data.get(position).name;
            holder.textView.setText(title);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (title.equals("我的申请")) {
                        Intent intent = new Intent();
                        intent.putExtra("moduleid", "9");
                        intent.putExtra("title", "我的申请");
                        intent.setClass(activity, ListActivity.class);
                        startActivity(intent);
                    } else if (title.equals("发起申请")) {
                        // Starts an activity for every quick entry whose module is "1", so two
                        // such entries launch two activities and none launch nothing.
                        for (int s = 0; s < EMobileApplication.qList.size(); s++) {
                            QuickNews qn = EMobileApplication.qList.get(s);
                            if ("1".equals(qn.module)) {
                                String module = qn.module;
                                String scope = qn.scope;
                                String label = qn.label;
                                Intent intent = new Intent();

                                // Creating a Config when none exists keeps the moreaccount read
                                // below from dereferencing null.
                                if (Constants.config == null) {
                                    Constants.config = new Config();
                                }

                                if (Constants.config != null && Constants.config.moreaccount) {
                                    intent.putExtra("moduleid", module);
                                    intent.putExtra("scopeid", scope);
                                    intent.putExtra("title", label);
                                    if (ActivityUtil.isFlow(module)) {
                                        intent.putExtra("title", activity.getString(R.string.create_workflow_title));
                                    }
                                    intent.putExtra("isNewWorkFlow", true);
                                    intent.putExtra("notDoLeftButtom", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(activity, WebViewActivity.class);
                                    // Unlike the other links, this URL keeps the full server
                                    // address, including "/client.do", and passes the session key,
                                    // module and scope as query parameters, with an empty title
                                    // parameter.
                                    intent.putExtra("url", Constants.serverAdd + "?method=getpage" + "&sessionkey="
                                            + Constants.sessionKey + "&module=" + module + "&title=" + "&scope=" + scope);
                                } else {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(activity, CreateFlowActivity.class);
                                }
                                activity.startActivity(intent);
                            }
                        }
                    } else if (title.contains("待办")) {
                        Intent intent = new Intent();
                        intent.putExtra("moduleid", "1");
                        intent.putExtra("title", "我的待办");
                        intent.setClass(activity, ListActivity.class);
                        startActivity(intent);
                    } else if (title.contains("已办")) {
                        Intent intent = new Intent();
                        intent.putExtra("moduleid", "8");
                        intent.putExtra("title", "已办任务");
                        intent.setClass(activity, ListActivity.class);
                        startActivity(intent);
                    } else if (title.equals("办结") || title.equals("已结申请")) {
                        Intent intent = new Intent();
                        intent.putExtra("moduleid", "7");
                        intent.putExtra("title", "已结申请");
                        intent.setClass(activity, ListActivity.class);
                        startActivity(intent);
                    } else {
                        // The same url marker routing as the featured strip, minus the
                        // external-app branch; unmatched urls are server-relative web pages.
                        if (data.get(position).url.contains("emobile:daka")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), DaKaActivity.class);
                            startActivity(intent);
                        }else if(data.get(position).url.contains("emobile:PayQRCode")){//缴费码
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ErweimaChengCheActivity.class);
                            startActivity(intent);
                        }else if(data.get(position).url.contains("emobile:ScanQRCode")){//扫一扫
                            Intent intent = new Intent(activity, ScanningActivity.class);
                            //跳转到扫一扫界面
                            startActivityForResult(intent, 2222);
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(activity, WebViewActivity.class);
                            String baseurl = Constants.serverAdd.replace("/client.do",""); 
                            intent.putExtra("url", baseurl + data.get(position).url);
                            // When ownName equals a fixed label, that label becomes the page title
                            // in place of the sub-app's own name.
                            if (data.get(position).ownName.equals("园区导览")) {
                                intent.putExtra("title", "园区导览");
                            } else {
                                intent.putExtra("title", data.get(position).name);
                            }
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.recy_item_tv);
            }
        }
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        //SmoothScroller 处理RecyclerView 和TabLayout 滚动体验 ，继承LinearLayoutManager
        mSmoothScroller = new LinearSmoothScroller(activity) {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return mLinearLayoutManager.computeScrollVectorForPosition(targetPosition);
            }

            /**
             * -1 即 SNAP_TO_START：目标条目与列表顶部对齐
             */
            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target row's top with the list's top instead of scrolling it only
                // until it is visible.
                return -1;
            }
        };

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Keeps the tabs in step with the list: state changes maintain isScroll, and scroll events
        // select the tab of the first visible row.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //RecyclerView监听RecyclerView的滚动状态
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //回调是否停止的布尔值
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }
            }

            //监听RecyclerView的滑动状态
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //TabLayout获取的指定位置的ta，选中决定了静止页面tab的高亮状态 ，决定了一加载就有一个Tab 变成选中状态，默认选中（可要可不要）
                //layoutmanager.findFirstVisibleItemPosition() 获取第一个可见的Item的Position，从而对比这个Position是否 和Tab的Position是一致的，不一致就要Tab 跟着滑动了
                TabLayout.Tab tab = mTabLayout.getTabAt(layoutmanager.findFirstVisibleItemPosition());
                // Selecting only an unselected tab avoids repeated callbacks. While the list
                // moves, isScroll is true, so the resulting onTabSelected does not start a
                // competing scroll.
                if (tab != null && !tab.isSelected()) {
                    //头部滑动的时候，Tab Selected时候就会对应相应每一个Item  ，两者刚好是联动的
                    tab.select();
                }
            }
        });
    }

    /**
     * Tab 的行为，监听处理，监听@OnTabSelectedListener
     */
    private void initTabLayout() {
        // Scrollable mode lets a variable number of tabs extend past the screen width; the
        // indicator color and its 2.5dp height, converted to pixels, are applied here.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setSelectedTabIndicatorColor(activity.getResources().getColor(R.color.work_center_bottom_textcolor_new));
        mTabLayout.setSelectedTabIndicatorHeight(ActivityUtil.dip2px(activity, 2.5f));
        //监听TabLayout 然后不停的与RecyclerView联动
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //从A切动到B的过程中，B是selected， onTabSelected， 
            // A 是unSelected onTabUnselected
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //通过setTargetPosition(position);滑动到指定的Position
                int position = tab.getPosition();
                // Selections caused by the list's own scrolling arrive while isScroll is true and
                // are ignored, so only a tap on an idle list moves the list.
                if (!isScroll) {
                    //列表没有在滚动时，才滑动到特定位置
                    mSmoothScroller.setTargetPosition(position);
                    mLinearLayoutManager.startSmoothScroll(mSmoothScroller);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Posted so that it runs after the tabs are laid out and text widths are known. Each tab
     * view's width is set to its text width, with 10dp side margins, because the indicator width
     * follows the tab view width.
     */
    public void reflex(final TabLayout tabLayout) {

        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    int dp10 = ActivityUtil.dip2px(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性  tab的字数不固定一定要长度换成固定宽度
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared so that the tab view's width equals the text width
                        // set below.
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        if (width == 0) {
                            // Passing 0 for both specs measures with UNSPECIFIED, giving the
                            // text's natural width when it has not been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // Spacing goes into margins rather than padding because padding would
                        // widen the tab view and therefore the indicator.
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A successful scan hands the code to WorkCenterQRScanActvitiy under request code 3333;
    	// this method does not handle 3333.
    	if(requestCode == 2222 && resultCode == Activity.RESULT_OK){
    		Intent intent = new Intent(activity, WorkCenterQRScanActvitiy.class);
	        // The scanner returns the scanned code in the result intent's action, not in an extra.
	        String qrNo = data.getAction();
	        intent.putExtra("qr", qrNo);
	        //清除flow的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3333);
    	}
    	// When the scanner asks for another scan, it is reopened with the same request code, so
    	// its next result also comes back here.
    	if(requestCode == 2222 && resultCode == ScanningActivity.RESULT_SCAN_AGAIN){
    		//返回123时继续跳到扫码界面扫描
    		Intent intent = new Intent(activity, ScanningActivity.class);
    		startActivityForResult(intent, 2222);
    	}
    }

}
