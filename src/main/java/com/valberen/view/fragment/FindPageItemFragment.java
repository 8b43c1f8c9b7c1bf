/*
 * Shows one home-page category as a paged document list with pull-to-refresh and load-more, under
 * a header row of app shortcuts, with a looping banner pager and an activity grid that fill in
 * when their loaders run. Each data source takes the same path: its loader cancels its previous
 * AsyncTask, a download method turns server JSON into a list of string maps in the background, and
 * onPostExecute copies the result into a shared field list and rebuilds the views that read it.
 * Server URLs come from Constants.serverAdd with "/client.do" removed, and tab_flag picks the
 * banner and activity pages. onCreateView must run first because it finds list_view and computes
 * the image sizes; onActivityCreated then requests the first page and wires up the adapter and
 * listeners. The document list shares pageIndex, totalSize and dataList between loaddata,
 * downloadData and loadMoreDatas.
 */
package com.valberen.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.ViewPagerForListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页显示分类的fragment
 */
public class FindPageItemFragment extends BaseFragment implements PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException, RefreshableListView.OnRefreshListener{

    /**
     * Number of the last page requested for the document list. downloadData raises it before each
     * request and lowers it again when the request throws. A refresh resets it to 0, so the next
     * request asks for page 1.
     */
    private int pageIndex;

    /**
     * One task per data source: task for the document list, task1 for banners, task2 for app
     * shortcuts and task3 for the activity grid. Each loader cancels its own previous task before
     * starting a new one, so a superseded request's onPostExecute does not run and cannot
     * overwrite newer data.
     */
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task, task1, task2, task3;
    /**
     * Rows read by NewsListAdapter, each map holding the string fields parsed in downloadData.
     * Pages are appended in order, and only a refresh clears the list.
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<>();
    public ArrayList<Map<String, String>> newsData = new ArrayList<>();// 新闻资讯
    public ArrayList<Map<String, String>> appData = new ArrayList<>();// app智能
    public ArrayList<Map<String, String>> activieData = new ArrayList<>();// 活动
    private View view;
    private LinearLayout gv_app;
    private GridView gv_active;
    public String tab_flag;
    /**
     * Total document count, as a string, from the last parsed page response. loadMoreDatas
     * compares it with the size of dataList to decide whether any pages remain.
     */
    private String totalSize;
    public int position;
    private int screenWidth;
    private PullRefreshAndBottomLoadListView list_view;
    private BaseAdapter adapter;

    /**
     * Width of one activity tile, half the screen width in pixels. activePicHeight is that width
     * divided by 2.5, and activeHeight is two tile heights, used when the grid needs two rows.
     */
    private int activePicWidth;
    private int activePicHeight;
    private int activeHeight;


    /**
     * Pixel size of the picture in large-format list rows. getBigImgWidthAndHeight computes it
     * once in onCreateView.
     */
    private int bigImgWidth;
    private int bigImgHeght;
    
    
    
    private ViewPagerForListView viewPager;
    private TextView pager_text;
    private LinearLayout index_layout;
    private ImageLoader mImageLoader;
    /**
     * Main-thread handler that drives the banner auto-advance runnable below.
     */
    private Handler handler = new Handler();
    // 轮播图每3秒翻到下一页
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            // Moves the banner on one page on each run and reposts itself after 3000 ms while
            // handler is non-null. When the next position equals newsData.size() - 1 it goes to 0
            // instead. With 4 banners and the pager at 2, next is 3 and the pager jumps to 0; from
            // 400, next is 401 and is kept.
            int next = viewPager.getCurrentItem() + 1;
            int item = next == newsData.size() - 1 ? 0 : next;
            viewPager.setCurrentItem(item);
            if (handler != null) {
                handler.postDelayed(runable, 3000L);
            }
        }
    };
    /**
     * 头布局
     */
    private View headerView;

    /**
     * Creates the fragment without a tab flag, so tab_flag stays null and position stays 0.
     */
    public static final BaseFragment newInstance() {
        BaseFragment fragment = new FindPageItemFragment();

        return fragment;
    }

    /**
     * Sets tab_flag and position directly on the new instance. tab_flag is inserted into the
     * banner and activity URLs, so those loads need an instance made by this factory.
     */
    public static final BaseFragment newInstance(String flag, int position) {
        FindPageItemFragment mTestFragment = new FindPageItemFragment();
        mTestFragment.tab_flag = flag;
        mTestFragment.position = position;
        return mTestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the page without attaching it to container; the framework attaches the view
        // this method returns.
        view = inflater.inflate(R.layout.home_page, null);

        /** 初始化挖孔板listview */
        initListView(view);
        //点击菜单时重新刷新
        view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Jumping to the first row before reloading means page 1 is seen from the top once
                // loaddata(true) replaces dataList.
                list_view.setSelection(0);
				loaddata(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The cast assumes the host is a MainActivity. That activity's shared top header is hidden
        // while this page is created.
        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            if (main.mainTopHead != null) {
                main.mainTopHead.setVisibility(View.GONE);
            }
        }

        // Both size helpers read display metrics through getActivity(), so they must run while the
        // fragment is attached. getView and the activity grid use the sizes they compute.
        getActivePicWidthAndHeight();
        /**
         * 获取大图的宽高
         */
        getBigImgWidthAndHeight();
        return view;

    }



    /**
     * Example for a 1080-pixel-wide screen: activePicWidth is 540, activePicHeight is (int)(540 /
     * 2.5) = 216, and activeHeight is 432, the height of two tile rows.
     */
    private void getActivePicWidthAndHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        activePicWidth = outMetrics.widthPixels;
        activePicWidth = activePicWidth/2;
        activePicHeight = (int) (activePicWidth / 2.5);
        activeHeight = activePicHeight*2;
    }
    private void getBigImgWidthAndHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Example: on a 1080-pixel screen where 30dp converts to 90 pixels, the width is 990 and
        // the height is 990 * 9 / 16 = 556 after integer division.
        bigImgWidth = outMetrics.widthPixels - ActivityUtil.dip2px(AppClose.getInstance().getCurrActivity(), 30.0F);
        //图的比例是16:9
        bigImgHeght = bigImgWidth*9/16;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageLoader = ImageLoader.getInstance(getActivity());
        // The first page request starts before the adapter is assigned. onPostExecute is delivered
        // on the main thread after this method returns, so adapter and the list listeners are in
        // place by the time it runs.
        loaddata(true);
      
        /** 初始化挖孔板的adapter */
        adapter = new NewsListAdapter();
        list_view.setAdapter(adapter);


        // This fragment acts as the list's load-more source, its load-more error handler and its
        // pull-to-refresh listener; see loadMoreDatas, moreDataException and onRefresh.
        list_view.setLoadMoreDataListener(this);
        list_view.setLoadMoreDataListenerException(this);
        list_view.setonRefreshListener(this);
        
        
        addHeader(list_view);
    }
    private void addHeader(ListView listView){
        // The header holds the horizontal row of app shortcuts. loaddataForAPP fills gv_app
        // asynchronously, so the header is added empty and filled when the request returns.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.find_page_headerview_item, null);
        gv_app = (LinearLayout) headerView.findViewById(R.id.ll_hor);
        loaddataForAPP();
        listView.addHeaderView(headerView);
    }
    /**
     * Builds one indicator dot per banner, with the first one big, then binds the looping pager.
     * With no banners the caption is cleared and the pager is unbound.
     */
    private void initHeader(){
        
     // Old dots are removed first, so reloading the banners does not stack a second set. The loop
     // stops as soon as the fragment is detached, because inflating views and reading resources
     // need the activity.
     index_layout.removeAllViews();
     for (int i = 0; i < newsData.size(); i++) {
         
         if (getActivity()==null) {
			return;
		}
         ImageView point = (ImageView) View.inflate(getActivity(), R.layout.pageindex_image, null);
         
         if (i == 0) {
             point.setImageResource(R.drawable.homepage_index_big);
         } else {
             point.setImageResource(R.drawable.homepage_index_small);
         }
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
         layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin1);
         layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin1);
         index_layout.addView(point, layoutParams);

     }

     // By this point the dot row has been rebuilt, empty when there are no banners. With no
     // banners the caption is cleared and the adapter removed, which also keeps ImageAdpter from
     // taking a modulo by zero.
     if (newsData.isEmpty()) {
         pager_text.setText("");
         viewPager.setAdapter(null);
         return;
     }
     // 初始化数据
     pager_text.setText(newsData.get(0).get("pic_desc"));
     pager_text.setTextColor(Color.WHITE);

     viewPager.setAdapter(new ImageAdpter());
     // The adapter reports Integer.MAX_VALUE pages, so starting at 100 times the banner count
     // leaves room to swipe backwards. Because 100 * size modulo size is 0, the first banner
     // shows; with 4 banners the pager starts at 400.
     viewPager.setCurrentItem(100 * newsData.size());
     viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageSelected(int position1) {
             NBSActionInstrumentation.onPageSelectedEnter(position1, this);
             // The list may have been emptied by a later load, and the modulo below needs a
             // non-zero size.
             if(newsData.isEmpty()){
                 NBSActionInstrumentation.onPageSelectedExit();
                 return;
             }
             // Maps the virtual position back to a banner. With 4 banners, position 402 gives
             // index 2: that banner's caption is shown, its dot becomes the big one, and every
             // other dot turns small.
             int index = position1 % newsData.size();
             pager_text.setText(newsData.get(index).get("pic_desc"));

             for (int i = 0; i < index_layout.getChildCount(); i++) {
                 ImageView point = (ImageView) index_layout.getChildAt(i);

                 if (i == index) {
                     point.setImageResource(R.drawable.homepage_index_big);
                 } else {
                     point.setImageResource(R.drawable.homepage_index_small);
                 }
             }
             NBSActionInstrumentation.onPageSelectedExit();

         }

         @Override
         public void onPageScrolled(int arg0, float arg1, int arg2) {
         }

         @Override
         public void onPageScrollStateChanged(int arg0) {
         }
     });
     
    
    }
    
    private void loaddataForAPP() {
        // Cancels any shortcut request still running, so a refresh cannot let an older result
        // overwrite appData after a newer one.
        if (task2 != null) {
            task2.cancel(true);
        }
        task2 = null;
        task2 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                return downloadDataForApp();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);

                // A null result means the download failed, so the current shortcuts stay on
                // screen. A non-null list, even an empty one, replaces appData and rebuilds the
                // row.
                if (result != null) {
                    appData.clear();
                    appData.addAll(result);
                    if (result == null && result.equals("")) {
                        gv_app.setVisibility(View.GONE);
                    }
                    initGVApp();
                }
            }
        };
        task2.execute();
    }


    private void initGVApp() {
        // Rebuilds the row from scratch on each call, one inflated homepage_gv view per appData
        // entry, in list order. Nothing is drawn while the fragment is detached.
        gv_app.removeAllViews();
        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < appData.size(); i++) {
            final Map<String, String> map = appData.get(i);
            String url = map.get("link");
            String icon = map.get("icon");
            final String title = map.get("title");

            View view = View.inflate(getActivity(), R.layout.homepage_gv, null);
            ImageView gvIV = (ImageView) view.findViewById(R.id.gv_iv);
            TextView gvTV = (TextView) view.findViewById(R.id.gv_tv);
            // The server root is Constants.serverAdd with "/client.do" removed; the icon and link
            // fields are relative paths appended to it.
            String add1 = Constants.serverAdd.replace("/client.do","");
            String add2 = map.get("icon");
            String add = add1+add2;
            mImageLoader.DisplayImage(add,
                    gvIV, false);
            gvTV.setText(title);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Opens the shortcut's link in WebViewActivity, passing the full URL and the
                    // entry's title as extras.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")
                            + map.get("link"));
                    intent.putExtra("title", map.get("title"));

                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();

                }
            });
            gv_app.addView(view);
        }
    }

    private ArrayList<Map<String, String>> downloadDataForApp() {
        // Stays null when the request throws, so the caller can tell a failure from an empty
        // array.
        ArrayList<Map<String, String>> rtn = null;
        JSONArray json = null;
        try {
            String url = Constants.serverAdd.replace("/client.do", "")
                    + "/mobilemode/apps/shangqi/shortcuts2.jsp?";
            EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());
            json = httpClient.getAndGetJsonArray(url);

        } catch (Exception e) {
            e.printStackTrace();

            try {
                // The failure toast is posted to the UI thread because this code runs in
                // doInBackground. The inner catch covers getActivity() returning null after the
                // fragment has been detached.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.failed_to_get_data_form_server),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        if (json != null) {
            rtn = new ArrayList<Map<String, String>>();

            JSONObject jsonObject = null;
            // Each array element becomes a map with link, icon and title. jsonObject is reset to
            // null when an element cannot be read as an object, so that position does not repeat
            // the previous element's values.
            for (int count = 0; count < json.length(); count++) {
                Map<String, String> obj = new HashMap<String, String>();

                try {
                    jsonObject = (JSONObject) json.get(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = null;
                }

                String link = JSonUtil.getString(jsonObject, "link");
                String icon = JSonUtil.getString(jsonObject, "icon");
                String title = JSonUtil.getString(jsonObject, "title");

                obj.put("link", link);
                obj.put("icon", icon);
                obj.put("title", title);
                rtn.add(obj);

            }
        }

        return rtn;
    }


    private void loaddataForActive() {
        // Same cancel-and-replace pattern as loaddataForAPP, for the activity grid held in
        // activieData.
        if (task3 != null) {
            task3.cancel(true);
        }
        task3 = null;
        task3 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                return downloadDataForActive();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);

                if (result != null) {
                    activieData.clear();
                    activieData.addAll(result);
                    if (result == null && result.equals("")) {
                        gv_active.setVisibility(View.GONE);
                    }
                    initGVActive();
                }
            }

            // Sizes the grid from the tile sizes: three or more entries get the two-row height
            // activeHeight, fewer get one row of activeHeight / 2, and an empty list hides the
            // grid. The width is two tiles, so a 1080-pixel screen gives 1080 x 432 or 1080 x 216,
            // placed 200dp below the top of its parent.
            private void initGVActive() {
                ActivieAdapter activie_adapter = new ActivieAdapter();
                if(activieData == null || activieData.size()==0){
                    gv_active.setVisibility(View.GONE);
                }else if(activieData.size()>=3){
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            activePicWidth*2, activeHeight);
                    try {
                        param.setMargins(0, ActivityUtil.dip2px(getActivity(),200.0F), 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gv_active.setLayoutParams(param);
                }else{
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            activePicWidth*2, activeHeight/2);
                    param.setMargins(0, ActivityUtil.dip2px(getActivity(),200.0F), 0, 0);
                    gv_active.setLayoutParams(param);
                }
                gv_active.setAdapter(activie_adapter);
            }
        };
        task3.execute();
    }

    private ArrayList<Map<String, String>> downloadDataForActive() {
        ArrayList<Map<String, String>> rtn = null;
        JSONArray json = null;
        try {
            String url = Constants.serverAdd.replace("/client.do", "")
                    + "/mobilemode/apps/shangqi/activitypic_" + tab_flag + ".jsp?";
            EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());
            json = httpClient.getAndGetJsonArray(url);

        } catch (Exception e) {
            e.printStackTrace();

            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.failed_to_get_data_form_server),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        if (json != null) {
            rtn = new ArrayList<Map<String, String>>();

            JSONObject jsonObject = null;
            for (int count = 0; count < json.length(); count++) {
                Map<String, String> obj = new HashMap<String, String>();

                try {
                    jsonObject = (JSONObject) json.get(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = null;
                }

                // ActivieAdapter shows sctp as the image path, uses url as the click target and
                // uses tpmc as the page title.
                String url = JSonUtil.getString(jsonObject, "url");
                String sctp = JSonUtil.getString(jsonObject, "sctp");
                String tpmc = JSonUtil.getString(jsonObject, "tpmc");

                obj.put("url", url);
                obj.put("sctp", sctp);
                obj.put("tpmc", tpmc);
                rtn.add(obj);

            }
        }

        return rtn;
    }

    /**
     * Loads the banner list for this tab. A non-null result replaces newsData, and initHeader
     * rebuilds the dots and the pager from it.
     */
    private void loaddataForNews(){
        if (task1 != null) {
            task1.cancel(true);
        }
        task1 = null;
        task1 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                return downloadDataForNews();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);

                if (result != null ) {
                    newsData.clear();
                    newsData.addAll(result);
                    initHeader();
                }
            }
        };
        task1.execute();
    }
    private ArrayList<Map<String, String>> downloadDataForNews() {
        ArrayList<Map<String, String>> rtn = null;
        JSONArray json = null;
        try {
            // Banner entries come from "imgbanner_" plus tab_flag. Unlike the shortcut and
            // activity loaders, a failure here shows no toast: it is only logged, and null is
            // returned.
            String url = Constants.serverAdd.replace("/client.do", "")
                    + "/mobilemode/apps/shangqi/imgbanner_" + tab_flag + ".jsp?";
            EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());
            json = httpClient.getAndGetJsonArray(url);

        } catch (Exception e) {
            e.printStackTrace();

            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        if (json != null) {
            rtn = new ArrayList<Map<String, String>>();

            JSONObject jsonObject = null;
            for (int count = 0; count < json.length(); count++) {
                Map<String, String> obj = new HashMap<String, String>();

                try {
                    jsonObject = (JSONObject) json.get(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = null;
                }

                // action is the path opened on click, pic_path is passed to the picture download
                // endpoint, and pic_desc is the caption shown over the pager.
                String action = JSonUtil.getString(jsonObject, "action");
                String pic_path = JSonUtil.getString(jsonObject, "pic_path");
                String pic_desc = JSonUtil.getString(jsonObject, "pic_desc");

                obj.put("action", action);
                obj.put("pic_path", pic_path);
                obj.put("pic_desc", pic_desc);
                rtn.add(obj);

            }
        }

        return rtn;

    }

    /**
     * reFreash true reloads from page 1 and replaces dataList; false appends the next page.
     */
    private void loaddata(final boolean reFreash) {
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... params) {
                // pageIndex is reset inside doInBackground just before downloadData raises it, so
                // a refresh requests pageNo=1.
                if (reFreash){
                    pageIndex = 0;
                }
                    
                return downloadData();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);

                // On a refresh, the new first page is saved to a file under the fixed key from
                // getUUID, and then dataList is replaced. A null result, from a network or server
                // error, leaves dataList untouched. Either way the pull-to-refresh header and
                // load-more footer are reset afterwards.
                if (result != null) {
                    if (reFreash){
                        ObjectToFile.writeObject(result, getUUID());
                        dataList.clear();
                    }
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();
                }
                //下拉后隐藏
                list_view.onRefreshComplete();
                //隐藏更多选项
                list_view.upEvent();

            }
        };
        task.execute();
    }

    protected ArrayList<Map<String, String>> downloadData() {
        // Example: after the first page pageIndex is 1, so this call asks for pageNo=2 with
        // pageSize=3. If the request throws, pageIndex goes back to 1 and the next attempt asks
        // for page 2 again.
        pageIndex = pageIndex + 1;

        ArrayList<Map<String, String>> rtn = null;
        JSONObject json = null;
        try {
            String userid = Constants.contactItem.id;
            // The query is fixed to module 2, column 0 and parent 144, three documents per page,
            // for the current contact's id.
            String url = Constants.serverAdd.replace("/client.do", "")
                    + "/mobilemode/apps/shangqi/doclist1.jsp?module=2&columnid=0" + "&userid="
                    + userid + "&parentid=144&pageNo=" + pageIndex
                    + "&pageSize=3";

            EMobileHttpClient httpClient = EMobileHttpClient.getInstance(getActivity());

            json = httpClient.getAndGetJson(url);

        } catch (Exception e) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            e.printStackTrace();
            pageIndex = pageIndex - 1;
        }
        // Checks run in this order: a result of "error" returns null; a non-empty errorno with a
        // non-empty error shows that message as a toast and returns null; a non-empty errorno with
        // an empty error falls through, and the page is parsed anyway.
        if (json != null) {
            String result = JSonUtil.getString(json, "result");
            if (result.equals("error")) {
                return null;
            }
            String errorno = JSonUtil.getString(json, "errorno");
            if (!StringUtils.isEmpty(errorno)) {
                final String error = JSonUtil.getString(json, "error");

                if (!StringUtils.isEmpty(error)) {
                    
                    try {
                    getActivity().runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            ActivityUtil.DisplayToast(getActivity(), error);
                            
                        }
                        
                    });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    return null;
                }
                
            }

            // datas holds the documents. totalSize is updated from every parsed response and read
            // by loadMoreDatas.
            JSONArray mylog = JSonUtil.getJSONArray(json, "datas");
            totalSize = JSonUtil.getString(json, "totalSize");


            if (mylog != null) {
                rtn = new ArrayList<Map<String, String>>();
                for (int count = 0; count < mylog.length(); count++) {
                    try {
                        Map<String, String> obj = new HashMap<String, String>();
                        mylog.getString(count);
                        // An element that is not a JSON object throws JSONException; the outer
                        // catch logs it and skips that document, so the page is shorter.
                        JSONObject jsonObject = mylog.getJSONObject(count);

                        String summary = JSonUtil.getString(jsonObject, "summary");
                        String docimgpath = JSonUtil.getString(jsonObject, "docimgpath");
                        String doccreatedate = JSonUtil.getString(jsonObject, "doccreatedate");
                        String docImgUrl = JSonUtil.getString(jsonObject, "docImgUrl");
                        String readCount = JSonUtil.getString(jsonObject, "readCount");
                        String createdate = JSonUtil.getString(jsonObject, "createdate");
                        String ownerid = JSonUtil.getString(jsonObject, "ownerid");
                        String showTypeStr = JSonUtil.getString(jsonObject, "showtype");
                        String ownerloginid = JSonUtil.getString(jsonObject, "ownerloginid");
                        String docimg = JSonUtil.getString(jsonObject, "docimg");
                        String createtime = JSonUtil.getString(jsonObject, "createtime");
                        String iconpath = JSonUtil.getString(jsonObject, "iconpath");
                        String docid = JSonUtil.getString(jsonObject, "docid");
                        String imgType = JSonUtil.getString(jsonObject, "imgType");
                        String owner = JSonUtil.getString(jsonObject, "owner");
                        String doctype = JSonUtil.getString(jsonObject, "doctype");
                        String isnew = JSonUtil.getString(jsonObject, "isnew");
                        String ownermobile = JSonUtil.getString(jsonObject, "ownermobile");

                        obj.put("summary", summary);
                        obj.put("docimgpath", docimgpath);
                        obj.put("doccreatedate", doccreatedate);
                        obj.put("docImgUrl", docImgUrl);
                        obj.put("readCount", readCount);
                        obj.put("createdate", createdate);
                        obj.put("ownerid", ownerid);
                        obj.put("showtype", showTypeStr);
                        obj.put("ownerloginid", ownerloginid);
                        obj.put("docimg", docimg);
                        obj.put("createtime", createtime);
                        obj.put("iconpath", iconpath);
                        obj.put("docid", docid);
                        obj.put("imgType", imgType);
                        obj.put("owner", owner);
                        obj.put("doctype", doctype);
                        obj.put("isnew", isnew);
                        obj.put("ownermobile", ownermobile);

                        try {
                            String docsubject = ActivityUtil.getDataFromJson(jsonObject, "docsubject");
                            // docsubject arrives URL-encoded in GBK and is decoded here. If the
                            // charset is unsupported, the map gets no docsubject entry but the row
                            // is still added.
                            obj.put("docsubject", URLDecoder.decode(docsubject, "GBK"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        rtn.add(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return rtn;

    }

    /**
     * Maps each of the seven known tab_flag values to its own fixed parent id string; any other
     * flag gets an empty string.
     */
    private String getParentid() {
        String parentid = "";
        if (tab_flag.equals("glzx")) {
            parentid = "159";
        } else if (tab_flag.equals("fwzx")) {
            parentid = "160";
        } else if (tab_flag.equals("asqc")) {
            parentid = "161";
        } else if (tab_flag.equals("fztd")) {
            parentid = "162";
        } else if (tab_flag.equals("jfhd")) {
            parentid = "163";
        } else if (tab_flag.equals("lhjc")) {
            parentid = "164";
        } else if (tab_flag.equals("ghzj")) {
            parentid = "165";
        }
        return parentid;
    }



    private void initListView(View view) {

        list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.list_view);
    }


    /**
     * List adapter over dataList with two row types chosen by imgType: "1" gives a large-image row
     * and anything else a small one. addAll appends to the same dataList and refreshes the list.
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
        
        @Override
        public void addAll(List result){
            dataList.addAll(result);
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, String> map = dataList.get(position);
            final String imgType = map.get("imgType");
            if(imgType.equals("1")){
                BigHolder bigHolder;
                View view;
                // A recycled view is reused only if its tag is a BigHolder. A view last used for a
                // small row is replaced by a new inflation instead of being cast to the wrong
                // holder.
                if (convertView == null
                        || !(convertView.getTag() instanceof BigHolder)) {
                    bigHolder = new BigHolder();
                    view = View.inflate(getActivity(), R.layout.big_single_news_item, null);
                    bigHolder.big_img = (ImageView) view.findViewById(R.id.big_img);
                    bigHolder.big_item_title = (TextView) view.findViewById(R.id.big_item_title);
                    bigHolder.big_descrip = (TextView) view.findViewById(R.id.big_descrip);
                    bigHolder.big_doc_time = (TextView) view.findViewById(R.id.big_doc_time);
                    bigHolder.big_read_count = (TextView) view.findViewById(R.id.big_read_count);
                    view.setTag(bigHolder);
                } else {
                    view = convertView;
                    bigHolder = (BigHolder) view.getTag();
                }
                
                // Every large row's image is forced to the 16:9 size from getBigImgWidthAndHeight,
                // whatever the shape of the source picture.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(bigImgWidth, bigImgHeght);
                bigHolder.big_img.setLayoutParams(param);
                
                final String docsubject = map.get("docsubject");
                final String summary = map.get("summary");
                final String docImgUrl = map.get("docImgUrl");
                final String createdate = map.get("createdate");
                final String createtime = map.get("createtime");
                String readCount = map.get("readCount");

                // createdate and createtime are joined with a space before CalUtil.transTimeStr3
                // formats them.
                String transTimeStr = CalUtil.transTimeStr3(createdate + " " + createtime);

                mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")
                        + docImgUrl, bigHolder.big_img, false, R.drawable.blog_photo_failure, 100,
                        false);
                // Large rows hide the title view and show docsubject in the description view
                // instead.
                bigHolder.big_item_title.setVisibility(View.GONE);

                bigHolder.big_descrip.setText(docsubject);
                bigHolder.big_doc_time.setText(transTimeStr);
                String readCountStr;
                try {
                    // Counts above 10000 are shown in units of w after integer division, so 25300
                    // becomes "2w"; exactly 10000 shows "1.0w"; smaller values are shown as sent.
                    // A null, empty or non-numeric count makes parseInt throw, and the catch shows
                    // "0".
                    if(Integer.parseInt(readCount)>10000){
                        readCountStr = Integer.parseInt(readCount)/10000+"w";
                    }else if(Integer.parseInt(readCount)==10000){
                        readCountStr =  "1.0w";
                    }else{
                        if(StringUtil.isEmpty(readCount)){
                            readCount = "0";
                        }
                        readCountStr =  readCount;
                    }
                    
                    
                } catch (NumberFormatException e) {
                    readCountStr = "0";
                    e.printStackTrace();
                }
                bigHolder.big_read_count.setText(readCountStr);

            
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // Both row types open the document by docid through the same wrapper page,
                        // with appHomepageId=202.
                        intent.putExtra(
                                "url",
                                Constants.serverAdd.replace("/client.do", "")
                                        + "/mobilemode/appHomepageViewWrap.jsp?appHomepageId=202&documentid="
                                        + map.get("docid"));

                        startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return view;
            
            }else{
            SamllHolder samllHolder;
            View view;
            if (convertView == null
                    || !(convertView.getTag() instanceof SamllHolder)) {
                samllHolder = new SamllHolder();
                view = View.inflate(getActivity(), R.layout.small_single_news_item, null);
                samllHolder.samll_img = (ImageView) view.findViewById(R.id.small_img);
                samllHolder.samll_item_title = (TextView) view.findViewById(R.id.small_item_title);
                samllHolder.samll_doc_time = (TextView) view.findViewById(R.id.small_doc_time);
                samllHolder.samll_read_count = (TextView) view.findViewById(R.id.small_read_count);
                view.setTag(samllHolder);
            } else {
                view = convertView;
                samllHolder = (SamllHolder) view.getTag();
            }
          
            
            final String docsubject = map.get("docsubject");
            final String summary = map.get("summary");
            final String docImgPath = map.get("docimgpath");
            final String createdate = map.get("createdate");
            final String createtime = map.get("createtime");
            String readCount = map.get("readCount");

            String transTimeStr = CalUtil.transTimeStr3(createdate + " " + createtime);

            // Small rows load docimgpath, while large rows load docImgUrl. Both are relative to
            // the server root, and both fall back to blog_photo_failure.
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")
                    + docImgPath, samllHolder.samll_img, false, R.drawable.blog_photo_failure, 100,
                    false);
            samllHolder.samll_item_title.setText(docsubject);
            samllHolder.samll_doc_time.setText(transTimeStr);
            String readCountStr;
            try {
                // Same read-count formatting as the large rows; for example 9999 shows as "9999".
                if(Integer.parseInt(readCount)>10000){
                    readCountStr = Integer.parseInt(readCount)/10000+"w";
                }else if(Integer.parseInt(readCount)==10000){
                    readCountStr =  "1.0w";
                }else{
                    if(StringUtil.isEmpty(readCount)){
                        readCount = "0";
                    }
                    readCountStr =  readCount;
                }
                
                
            } catch (NumberFormatException e) {
                readCountStr = "0";
                e.printStackTrace();
            }
            samllHolder.samll_read_count.setText(readCountStr);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(
                            "url",
                            Constants.serverAdd.replace("/client.do", "")
                                    + "/mobilemode/appHomepageViewWrap.jsp?appHomepageId=202&documentid="
                                    + map.get("docid"));

                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return view;
            }

        }
    }
    @Override
    public ArrayList loadMoreDatas() throws Exception {
        // Paging stops when totalSize, as text, equals the number of loaded rows. With totalSize
        // "7" and 7 rows it returns an empty list and removes the footer; with 6 rows it fetches
        // the next page. The footer removal is posted so that it runs on the list's UI thread.
        // This relies on totalSize having been set by an earlier parsed page.
        if (totalSize.equals(dataList.size() + "")) {
            list_view.post(new Runnable() {
                @Override
                public void run() {
                    list_view.removeFooterView();
                }
            });
            return new ArrayList();
        }
        return downloadData();
    }
    @Override
    public void moreDataException(Exception e) {
        // Exceptions thrown by loadMoreDatas reach this handler and are shown as a toast through
        // ExceptionWorkAndToast.
        ExceptionWorkAndToast.ExceptionToast(getActivity(), e);
        
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first document page and the app shortcuts; the banners and
        // the activity grid are not requested here.
        loaddata(true);//加载数据
        loaddataForAPP();//app更新数据
   
        
    }

   /**
    * The key is fixed, so every refresh overwrites the same saved first page, whatever tab this
    * fragment shows.
    */
   private String getUUID(){
       return "homepagefragment";
   }
    class Holder {
        ImageView iv_left;
        TextView title;
        TextView content;
    }

    /**
     * View holder for small rows, stored as the row view's tag so that getView can reuse the child
     * views it has already found.
     */
    class SamllHolder {
        ImageView samll_img;
        TextView samll_item_title;
        TextView samll_doc_time;
        TextView samll_read_count;

    }
    class BigHolder {
        ImageView big_img;
        TextView big_item_title;
        TextView big_doc_time;
        TextView big_read_count;
        TextView big_descrip;

    }
    /**
     * Holder shared by the app and activity tiles; its views come from homepage_gv or
     * homepage_gv_active_item.
     */
    class GvHolder {
        ImageView gvIV;
        TextView gvTV;
    }
    /**
     * Adapter form of the shortcut row over appData, using the same icon URL and click target as
     * initGVApp.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appData.size();
        }

        @Override
        public Object getItem(int position) {
            return appData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GvHolder holder;
            View view;
            // A recycled view is assumed to carry a GvHolder tag, which holds as long as this
            // adapter serves only its own rows.
            if (convertView == null) {
                holder = new GvHolder();
                view = View.inflate(getActivity(), R.layout.homepage_gv, null);
                holder.gvIV = (ImageView) view.findViewById(R.id.gv_iv);
                holder.gvTV = (TextView) view.findViewById(R.id.gv_tv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GvHolder) view.getTag();
            }

            final Map<String, String> map = appData.get(position);
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")
                    + map.get("icon"), holder.gvIV, false);
            holder.gvTV.setText(map.get("title"));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")
                            + map.get("link"));
                    intent.putExtra("title", map.get("title"));

                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();

                }
            });

            return view;

        }
    }
    /**
     * Activity grid adapter over activieData. Each tile's image is resized to activePicWidth x
     * activePicHeight and stretched with FIT_XY, and the caption view is hidden even though tpmc
     * is still set on it.
     */
    class ActivieAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activieData.size();
        }

        @Override
        public Object getItem(int position) {
            return activieData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GvHolder holder;
            View view;
            if (convertView == null) {
                holder = new GvHolder();
                view = View.inflate(getActivity(), R.layout.homepage_gv_active_item, null);
                holder.gvIV = (ImageView) view.findViewById(R.id.gv_iv);
                holder.gvTV = (TextView) view.findViewById(R.id.gv_tv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GvHolder) view.getTag();
            }
            holder.gvTV.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    activePicWidth, activePicHeight);
            holder.gvIV.setLayoutParams(param);
            holder.gvIV.setScaleType(ImageView.ScaleType.FIT_XY);

            final Map<String, String> map = activieData.get(position);
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "")
                    + map.get("sctp"), holder.gvIV, false);
            holder.gvTV.setText(map.get("tpmc"));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")
                            + map.get("url"));
                    intent.putExtra("title", map.get("tpmc"));

                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return view;

        }
    }
    
    //无线循环
    class ImageAdpter extends PagerAdapter {
        
        /**
         * Reports Integer.MAX_VALUE pages so the banners appear to loop without end;
         * instantiateItem maps every position back into newsData with a modulo.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;

        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The modulo needs a non-empty newsData, and initHeader removes this adapter when the
            // list is empty. Example: with 3 banners, position 301 shows banner 1.
            int index = position % newsData.size();
            final Map<String, String> map = newsData.get(index);
            String url = map.get("pic_path");
            ImageView imageView = new ImageView(getActivity());

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (!TextUtils.isEmpty(url)) {
                // Pictures are fetched through the download endpoint: "client" in the server
                // address is replaced by "downloadpic", and the path is passed as the url
                // parameter with thumbnail=1. An empty path shows the default drawable instead.
                url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + url
                        + "&thumbnail=1";
                mImageLoader.DisplayImage(url, imageView, false);

            } else {
                imageView.setImageResource(R.drawable.viewpager_default);

            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // A click opens the banner's action path in WebViewActivity; a banner with no
                    // action does nothing.
                    if (map != null) {
                        if (!ActivityUtil.isNull(map.get("action"))) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")
                                    + map.get("action"));
                            startActivity(intent);

                        }

                    }
                    NBSActionInstrumentation.onClickEventExit();

                }
            });
            try {
                // Each page is a new ImageView, added at index 0 and returned as the page's key
                // object. That is why isViewFromObject can compare by identity and destroyItem can
                // remove the object directly.
                container.addView(imageView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setVisibility(View.VISIBLE);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

 
}
