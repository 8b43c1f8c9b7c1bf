/*
 * Shows one home page tab: a header made of an auto-scrolling banner, a grid of app shortcuts and
 * a grid of pictures, above a paged, pull-to-refresh document list. Every section is filled from
 * JSON endpoints built from Constants.serverAdd and, for most of them, tab_flag. Each section has
 * its own AsyncTask slot. A loader cancels the previous task in its slot, parses the response into
 * a new list of string maps on a background thread, then on the UI thread replaces the matching
 * public list and rebinds its view. onCreateView must run before onActivityCreated, because
 * list_view and the picture sizes it sets are used when the header is built. The banner runnable
 * is posted in onActivityCreated and removed in onDestroyView.
 */
package com.valberen.view.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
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
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.ViewPagerForListView;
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
 * 首页Fragment
 *
 */
public class HomePageItemFragment extends BaseFragment implements PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
        PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException, RefreshableListView.OnRefreshListener {

    /**
     * Delay in milliseconds between banner moves, and also before the first move: 3 * 1000 = 3000
     * ms.
     */
    private static final long AUTO_SCROLL_TIME = 3 * 1000;
    private View view;
    private ImageLoader mImageLoader;
    private PullRefreshAndBottomLoadListView list_view;
    /**
     * Rows behind NewsListAdapter; load-more pages are appended to it, and only a refreshing load
     * clears it.
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Banner entries with keys action, pic_path and pic_desc; loaddataForNews replaces the whole
     * list, and the pager reads it by position modulo its size.
     */
    public ArrayList<Map<String, String>> newsData = new ArrayList<Map<String, String>>();
    /**
     * Shortcut entries with keys link, icon and title, shown by gv_app.
     */
    public ArrayList<Map<String, String>> appData = new ArrayList<Map<String, String>>();
    /**
     * Picture grid entries with keys url, sctp and tpmc, shown by gv_active.
     */
    public ArrayList<Map<String, String>> activieData = new ArrayList<Map<String, String>>();
    private BaseAdapter adapter;
    private TextView pager_text;// 显示轮播图标题
    private LinearLayout index_layout;// 显示轮播图的目录
    private ViewPagerForListView viewPager;// 实现轮播图
    private GridView gv_app;// 实现gridview
    private GridView gv_active;// 实现gridview
    /**
     * Raw "dataObject" string from the last list response; loadMoreDatas compares it with
     * dataList.size() to decide whether another page exists.
     */
    private String totalSize;
    /**
     * Number of the page last requested; downloadData increments it before the request and
     * decrements it when the request throws, and a refreshing load sets it to 0 first.
     */
    private int pageIndex;
    private View headerView;
    /**
     * Created with the fragment instance and used only to post and remove the banner runnable.
     */
    private Handler handler = new Handler();
    /**
     * One slot per loader: task for the list, task1 for the banner, task2 for shortcuts, task3 for
     * the picture grid.
     */
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task;
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task1;
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task2;
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task3;
    /**
     * Tab key that is inserted into the banner, picture grid and list URLs, and that getParentid
     * maps to a parent id.
     */
    public String tab_flag;// 自定义計劃名稱
    public int position;

    /**
     * Picture grid sizes in pixels, derived from the screen width by getActivePicWidthAndHeight;
     * they stay 0 until onCreateView has run.
     */
    private int activePicWidth;
    private int screenWidth;
    private int activePicHeight;
    private int activeHeight;

    /**
     * Leaves tab_flag null and position 0.
     */
    public static final BaseFragment newInstance() {
        BaseFragment fragment = new HomePageItemFragment();
        return fragment;
    }

    /**
     * Writes the public fields directly on the new instance; they are not put in an arguments
     * Bundle, so they exist only on this object.
     */
    public static final BaseFragment newInstance(String tab_flag, int position) {
        BaseFragment fragment = new HomePageItemFragment();
        ((HomePageItemFragment)fragment).tab_flag = tab_flag;
        ((HomePageItemFragment)fragment).position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container.
        view = inflater.inflate(R.layout.home_page, null);
        initListView(view);
        // Tapping the top view scrolls the list to its first row and starts a refreshing list
        // load; the header sections are not reloaded by this tap.
        view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                list_view.setSelection(0);
                loaddata(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Hides the host's shared top header while this page is shown; the cast expects the host
        // to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.mainTopHead != null) {
            activity.mainTopHead.setVisibility(View.GONE);
        }
        // Has to run here, before onActivityCreated calls addHeader, because the picture grid size
        // is computed from these fields.
        getActivePicWidthAndHeight();
        return view;
    }

    /**
     * Each picture takes half the screen width at a 2.5:1 aspect ratio, and the grid is two rows
     * tall; for a 1080 px screen that gives width 540, height (int)(540 / 2.5) = 216, and
     * activeHeight 432.
     */
    private void getActivePicWidthAndHeight() {
        // 首先是获取屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        // 图片宽高比为 2.5:1，两行图片的总高度
        activePicWidth = screenWidth / 2;
        activePicHeight = (int) (activePicWidth / 2.5);
        activeHeight = activePicHeight * 2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader must exist before any adapter's getView runs.
        mImageLoader = ImageLoader.getInstance(getActivity());

        // The load starts before the adapter is assigned, which works because onPostExecute runs
        // later on the main thread, after this method has finished and set adapter.
        loaddata(true);
        adapter = new NewsListAdapter();
        list_view.setAdapter(adapter);
        list_view.setLoadMoreDataListener(this);
        list_view.setLoadMoreDataListenerException(this);
        list_view.setonRefreshListener(this);
        // This listener only makes the instrumentation enter and exit calls; row taps are handled
        // by the click listener each NewsListAdapter row sets on itself.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Building the header also starts the banner, shortcut and picture grid loaders.
        addHeader(list_view);
        if (handler != null) {
            // Starts the banner rotation; runable reposts itself every AUTO_SCROLL_TIME until
            // onDestroyView removes it.
            handler.postDelayed(runable, AUTO_SCROLL_TIME);// 开始轮播
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the self-reposting runnable so it stops moving viewPager once the views are torn
        // down.
        if (handler != null) {
            handler.removeCallbacks(runable);
        }
        super.onDestroyView();
    }

    /**
     * @param list_view2 要添加头部的列表
     */
    private void addHeader(ListView list_view2) {
        // The header views are kept in fields because initHeader and the grid loaders fill them
        // later, after their data arrives.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_page_headerview_item, null);
        pager_text = (TextView) headerView.findViewById(R.id.pager_text);
        viewPager = (ViewPagerForListView) headerView.findViewById(R.id.viewPager);
        index_layout = (LinearLayout) headerView.findViewById(R.id.index_layout);
        gv_app = (GridView) headerView.findViewById(R.id.gv_app);
        gv_active = (GridView) headerView.findViewById(R.id.gv_active);
        // 设置模具咨询GV的宽高
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(activePicWidth * 2, activeHeight);
        // If computing the margin throws, the params keep no margins and the size is still
        // applied.
        try {
            layoutParams2.setMargins(0, 3 + ActivityUtil.dip2px(getActivity(), 200), 0, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gv_active.setLayoutParams(layoutParams2);
        // The three loaders run concurrently, and each one fills its own view when it finishes, in
        // whatever order they complete.
        loaddataForNews();// 设置轮播图
        loaddataForAPP();// 设置应用图标gv
        loaddataForActive();// 设置模具资讯图片gv
        list_view2.addHeaderView(headerView);
    }

    /**
     * Runs on the UI thread after newsData changes: it rebuilds one index dot per entry, with the
     * first dot large, then sets the title, the pager adapter and the page listener.
     */
    private void initHeader() {

        // 1，初始化索引
        index_layout.removeAllViews();// 1.移除已经存在的索引
        for (int i = 0; i < newsData.size(); i++) {
            // inflate and getResources need an attached activity, so the loop stops once the
            // fragment is detached.
            if (getActivity() == null)
                return;

            ImageView point = (ImageView) View.inflate(getActivity(), R.layout.pageindex_image, null);
            if (i == 0) {
                point.setImageResource(R.drawable.homepage_index_big);
            } else {
                point.setImageResource(R.drawable.homepage_index_small);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin1);
            index_layout.addView(point, layoutParams);
        }

        // With no entries the pager adapter is removed, because ImageAdpter computes position %
        // newsData.size() and a size of 0 would throw ArithmeticException.
        if (newsData.isEmpty()) {
            pager_text.setText("");
            viewPager.setAdapter(null);
            return;
        }
        // 显示第一张图片的文字标题
        pager_text.setText(newsData.get(0).get("pic_desc"));
        pager_text.setTextColor(Color.WHITE);
        viewPager.setAdapter(new ImageAdpter());
        // Starts at a multiple of the size so the user can swipe backwards and position % size is
        // 0, which matches the first dot and title; for 5 entries the pager starts at item 500.
        viewPager.setCurrentItem(newsData.size() * 100);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
                if (newsData.isEmpty()) {
                    NBSActionInstrumentation.onPageSelectedExit();
                    return;
                }
                // Maps the virtual page to a real entry; for page 503 with 5 entries this gives
                // entry 3, whose dot becomes large.
                int position = arg0 % newsData.size();

                pager_text.setText(newsData.get(position).get("pic_desc"));
                // 显示下方点，其实就是给底部的ImageView设置颜色
                for (int i = 0; i < index_layout.getChildCount(); i++) {
                    ImageView pointView = (ImageView) index_layout.getChildAt(i);
                    if (i == position) {
                        pointView.setImageResource(R.drawable.homepage_index_big);
                    } else {
                        pointView.setImageResource(R.drawable.homepage_index_small);
                    }
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

    }

    /**
     * Presents newsData as an endless loop: the count is Integer.MAX_VALUE and each virtual
     * position maps to entry position % size. Each page is a new ImageView, created on demand and
     * removed when the pager destroys it.
     */
    class ImageAdpter extends PagerAdapter {

        @Override
        public int getCount() {
            // The huge count lets the pager keep moving forward; newsData must not be empty while
            // this adapter is attached, and initHeader checks that.
            return Integer.MAX_VALUE;
        }

        /**
         * 判断View是否和instantiateItem返回的对象对应(return view== object)
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Virtual page to entry; position 7 with 3 entries gives entry 1.
            int indext = position % newsData.size();
            final Map<String, String> map = newsData.get(indext);

            String pic_path = map.get("pic_path");
            // 1.生成ImageView
            final ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (!TextUtils.isEmpty(pic_path)) {
                // Thumbnail URL: serverAdd with "client" replaced by "downloadpic", with pic_path
                // passed as the url parameter and thumbnail=1.
                final String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + pic_path + "&thumbnail=1";
                // Loads in two stages: the app's ImageLoader downloads the image into its file
                // cache, and on success the cached file is shown through Universal Image Loader;
                // any exception in that step shows the default picture.
                mImageLoader.LoadImage(url, new ImageLoader.OnLoadedSuccessListener() {
                    @Override
                    public void onLoaded() {
                        try {
                            File file = mImageLoader.getFileCache().getFile(url);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(("file:///" + file.getPath()), imageView, (ImageLoadingListener) null);

                        } catch (Exception e1) {
                            imageView.setImageResource(R.drawable.viewpager_default);
                            e1.printStackTrace();
                        }
                    }
                }, true);
            } else {
                imageView.setImageResource(R.drawable.viewpager_default);
            }

            // 2.给条目设置点击事件
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Only entries with a non-empty action open a page; the action is appended to
                    // serverAdd with "/client.do" removed.
                    if (map != null && !ActivityUtil.isNull(map.get("action"))) {
                        final String action = map.get("action");

                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + action);
                        startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // 3.给container添加数据，并将条目返回
            try {
                // If addView throws, the error is logged and the view is still returned as the
                // page object.
                container.addView(imageView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setVisibility(View.VISIBLE);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The ImageView itself is the page key, which matches isViewFromObject's identity
            // test.
            container.removeView((View) object);
        }

    }

    /**
     * 加载数据
     */
    private void loaddataForAPP() {
        // cancel(true) keeps an older, still-running task from reaching onPostExecute, so only the
        // newest result is bound.
        if (task2 != null) {
            task2.cancel(true);
        }
        task2 = null;
        task2 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... arg0) {
                return downloadDataForApp();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);
                // Null means the request failed or returned no array; in that case appData and the
                // grid are left as they were.
                if (result != null) {
                    appData.clear();
                    appData.addAll(result);
                    if (result == null && result.equals("")) {
                        gv_app.setVisibility(View.GONE);
                    }
                    // A new AppAdapter is set each time so the grid rebinds to the refreshed
                    // appData.
                    initGVApp();
                }
            }

            private void initGVApp() {
                BaseAdapter adapter = new AppAdapter();
                gv_app.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * 在loaddataForAPP()里面执行下载数据 通过返回值解析到loaddataForAPP()的initGVApp();
     */
    private ArrayList<Map<String, String>> downloadDataForApp() {
        JSONArray jsonArray = null;
        try {
            final String url = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/shortcuts2.jsp?";
            jsonArray = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(url);
        } catch (Exception e) {
            e.printStackTrace();
            // getActivity can be null once the fragment is detached; the inner try catches the
            // resulting exception so the worker thread does not die.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Toast toast = Toast.makeText(getActivity(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return null;
        }
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject object = null;
            try {
                object = (JSONObject) jsonArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String link = JSonUtil.getString(object, "link");
            String icon = JSonUtil.getString(object, "icon");
            String title = JSonUtil.getString(object, "title");

            map.put("link", link);
            map.put("icon", icon);
            map.put("title", title);

            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 加载数据
     */
    private void loaddataForActive() {
        // Cancelling the previous task keeps a stale picture grid result from being bound.
        if (task3 != null) {
            task3.cancel(true);
        }
        task3 = null;
        task3 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... arg0) {
                return downloadDataForActive();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);
                // A null result keeps the current activieData and grid layout.
                if (result != null) {
                    activieData.clear();
                    activieData.addAll(result);
                    if (result == null && result.equals("")) {
                        gv_active.setVisibility(View.GONE);
                    }
                    initGVActive();
                }
            }

            // Sets the grid height from the item count: no items hides the grid; 1–2 items get one
            // row (activeHeight / 2, for example 216 px); 3 or more get two rows (for example 432
            // px). The top margin here is 200 dp, without the extra 3 px addHeader used.
            private void initGVActive() {
                BaseAdapter adapter = new ActivieAdapter();
                // 没有数据时隐藏，不足一行时只留一行高度
                if (activieData == null || activieData.size() == 0) {
                    gv_active.setVisibility(View.GONE);
                } else if (activieData.size() < 3) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(activePicWidth * 2, activeHeight / 2);
                    layoutParams.setMargins(0, ActivityUtil.dip2px(getActivity(), 200), 0, 0);
                    gv_active.setLayoutParams(layoutParams);
                } else {
                    // 设置模具咨询GV的宽高
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(activePicWidth * 2, activeHeight);
                    try {
                        layoutParams2.setMargins(0, ActivityUtil.dip2px(getActivity(), 200), 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gv_active.setLayoutParams(layoutParams2);
                }
                gv_active.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * 在loaddataForActive()里面执行下载数据 通过返回值解析到loaddataForActive()的initGVActive();
     */
    private ArrayList<Map<String, String>> downloadDataForActive() {
        JSONArray jsonArray = null;
        try {
            final String url = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/activitypic_" + tab_flag + ".jsp?";
            jsonArray = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(url);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Toast toast = Toast.makeText(getActivity(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return null;
        }
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject object = null;
            try {
                object = (JSONObject) jsonArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = JSonUtil.getString(object, "url");
            String sctp = JSonUtil.getString(object, "sctp");
            String tpmc = JSonUtil.getString(object, "tpmc");

            map.put("url", url);
            map.put("sctp", sctp);
            map.put("tpmc", tpmc);

            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 加载数据
     */
    private void loaddataForNews() {
        // Cancelling the previous banner task means only the newest newsData is applied.
        if (task1 != null) {
            task1.cancel(true);
        }
        task1 = null;
        task1 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... arg0) {
                return downloadDataForNews();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);
                // A null result leaves the current banner untouched; otherwise initHeader rebuilds
                // the dots, title and pager.
                if (result != null) {
                    newsData.clear();
                    newsData.addAll(result);
                    // 初始化头部轮播图
                    initHeader();
                }
            }
        }.execute();
    }

    /**
     * 在loaddataForNews()里面执行下载数据 通过返回值解析到loaddataForNews()的initHeader();
     */
    private ArrayList<Map<String, String>> downloadDataForNews() {
        JSONArray jsonArray = null;
        try {
            final String url = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/imgbanner_" + tab_flag + ".jsp?";
            jsonArray = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(url);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Toast toast = Toast.makeText(getActivity(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return null;
        }
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject object = null;
            try {
                object = (JSONObject) jsonArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String id = JSonUtil.getString(object, "action");
            String title = JSonUtil.getString(object, "pic_path");
            String content = JSonUtil.getString(object, "pic_desc");

            map.put("action", id);
            map.put("pic_path", title);
            map.put("pic_desc", content);

            dataList.add(map);
        }
        return dataList;
    }

    /**
     * 加载数据
     *
     * @param reFreash 是否重新刷新
     */
    private void loaddata(final boolean reFreash) {
        if (task != null) {
            task.cancel(true);
        }
        task = null;
        task = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(Void... arg0) {
                // Reset on the worker thread just before downloadData increments it, so a refresh
                // always requests pageNo=1.
                if (reFreash) {
                    pageIndex = 0;
                }
                return downloadData();
            }

            @Override
            protected void onPostExecute(ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (reFreash) {
                        // Only a refreshing result is written, under the fixed key from getUUID,
                        // before dataList is cleared and refilled.
                        ObjectToFile.writeObject(result, getUUID());
                        dataList.clear();
                    }
                    dataList.addAll(result);
                    adapter.notifyDataSetChanged();// 更新最新/咨询/公告的
                }
                // Called whatever the result, so a pull-to-refresh never stays in its loading
                // state.
                list_view.onRefreshComplete();
                list_view.upEvent();
            }
        }.execute();
    }

    /*
	 * 存储key
	 */
    private String getUUID() {
        return "homepagefragment";
    }

    /**
     * Fetches the next list page: it increments pageIndex and GETs doclist1.jsp with the contact
     * id, the parent id, the page number, a page size of 3 and tab_flag. Both loaddata's task and
     * loadMoreDatas call it. It returns null on a failed request, on "result":"error", or when
     * both errorno and error are set; otherwise it returns the parsed "datas" rows.
     */
    protected ArrayList<Map<String, String>> downloadData() {
        pageIndex++;
        JSONObject arrays = null;
        try {
            String URL = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/doclist1.jsp?module=2&columnid=0&userid=" + Constants.contactItem.id + "&parentid="
                    + getParentid() + "&pageNo=" + pageIndex + "&pageSize=3&mlbs=" + tab_flag;

            /*
             * 各个分计划的ParentID计划规律如下 glzx 159 fwzx 160 asqc 161 fztd 162 jfhd 163 lhjc
             * 164 ghzj 165
             */
            arrays = EMobileHttpClient.getInstance(getActivity()).getAndGetJson(URL);
        } catch (Exception e) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.DisplayToast(getActivity(), getActivity().getString(R.string.failed_to_get_data_form_server));
                    }

                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            // Undoes the increment so the next attempt asks for the same page again.
            pageIndex--;
            arrays = null;
        }
        if (arrays != null) {
            // Order of checks: "result" equal to "error" returns null with no message; a non-empty
            // errorno with a non-empty error shows that text and returns null; an errorno with no
            // error text goes on to normal parsing.
            if (JSonUtil.getString(arrays, "result").equals("error")) {
                return null;
            } else if (!StringUtils.isEmpty(JSonUtil.getString(arrays, "errorno"))) {
                final String error = JSonUtil.getString(arrays, "error");
                if (!StringUtils.isEmpty(error)) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtil.DisplayToast(activity, error);
                            }
                        });
                    }
                    return null;
                }
            }
            JSONArray jsonArray = JSonUtil.getJSONArray(arrays, "datas");
            // Stored before the "datas" check, so it is updated even when a response has no rows.
            totalSize = JSonUtil.getString(arrays, "dataObject");
            if (jsonArray != null) {
                ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        // A row whose element can't be read as an object is skipped, and the other
                        // rows are kept.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        map.put("summary", JSonUtil.getString(jsonObject, "summary"));
                        map.put("docimgpath", JSonUtil.getString(jsonObject, "docimgpath"));
                        map.put("doccreatedate", JSonUtil.getString(jsonObject, "doccreatedate"));
                        map.put("ownerid", JSonUtil.getString(jsonObject, "ownerid"));
                        map.put("ownerloginid", JSonUtil.getString(jsonObject, "ownerloginid"));
                        map.put("showtype", JSonUtil.getString(jsonObject, "showtype"));
                        map.put("docimg", JSonUtil.getString(jsonObject, "docimg"));
                        map.put("iconpath", JSonUtil.getString(jsonObject, "iconpath"));
                        map.put("docid", JSonUtil.getString(jsonObject, "docid"));
                        map.put("owner", JSonUtil.getString(jsonObject, "owner"));
                        map.put("doctype", JSonUtil.getString(jsonObject, "doctype"));
                        map.put("isnew", JSonUtil.getString(jsonObject, "isnew"));
                        map.put("ownermobile", JSonUtil.getString(jsonObject, "ownermobile"));
                        map.put("docsubject", JSonUtil.getString(jsonObject, "docsubject"));
                        dataList.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return dataList;
            }
        }
        return null;
    }

    /**
     * Maps tab_flag to the fixed parent ids listed in downloadData's comment; any other tab yields
     * "", which is then sent as an empty parentid parameter.
     */
    private String getParentid() {
        String URL = "";
        if (tab_flag.equals("glzx")) {
            URL = "159";
        } else if (tab_flag.equals("fwzx")) {
            URL = "160";
        } else if (tab_flag.equals("asqc")) {
            URL = "161";
        } else if (tab_flag.equals("fztd")) {
            URL = "162";
        } else if (tab_flag.equals("jfhd")) {
            URL = "163";
        } else if (tab_flag.equals("lhjc")) {
            URL = "164";
        } else if (tab_flag.equals("ghzj")) {
            URL = "165";
        }

        return URL;
    }

    private void initListView(View view) {

        list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.list_view);
    }

    /**
     * Binds dataList rows: each shows the subject and a thumbnail (the summary view is hidden) and
     * opens the document in WebViewActivity when tapped.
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

            // Every id is 0, so the rows have no distinct ids.
            return 0;
        }

        /**
         * Appends rows passed from outside to the same dataList the fragment reads, then refreshes
         * the list.
         */
        @Override
        public void addAll(List list) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Holder pattern: child views are looked up once per inflated row and reused through
            // the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.single_news_item, null);
                holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Map<String, String> map = dataList.get(position);
            String title = map.get("docsubject");
            String content = map.get("summary");
            String pic_path = map.get("docimgpath");
            // docimgpath is relative to serverAdd with "/client.do" removed; blog_photo_failure is
            // the picture shown when loading fails.
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "") + pic_path, holder.iv_left, false, R.drawable.blog_photo_failure, 100, false);
            holder.title.setText(title);
            holder.content.setText(content);
            // The summary text is set but its view stays hidden.
            holder.content.setVisibility(View.GONE);

            // The listener is reset on every bind so it captures this row's map and not a recycled
            // row's.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);

                    // 打开图文详情界面
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The detail page uses the fixed appHomepageId=202 and this row's docid.
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobilemode/appHomepageViewWrap.jsp?appHomepageId=202&documentid=" + map.get("docid"));
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            return convertView;
        }

    }

    /**
     * Binds activieData: every cell is forced to activePicWidth by activePicHeight with FIT_XY,
     * matching the grid height math in initGVActive. The caption is hidden, and a tap opens the
     * entry's url with tpmc as the title.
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
            GvHolder holder = null;
            if (convertView == null) {
                holder = new GvHolder();
                convertView = View.inflate(getActivity(), R.layout.homepage_gv_active_item, null);
                holder.gvIV = (ImageView) convertView.findViewById(R.id.gv_iv);
                holder.gvTV = (TextView) convertView.findViewById(R.id.gv_tv);
                convertView.setTag(holder);
            } else {
                holder = (GvHolder) convertView.getTag();
            }

            holder.gvTV.setVisibility(View.GONE);
            // The size is reapplied on every bind so recycled cells always use the current
            // dimensions.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(activePicWidth, activePicHeight);
            holder.gvIV.setLayoutParams(layoutParams2);
            holder.gvIV.setScaleType(ImageView.ScaleType.FIT_XY);

            final Map<String, String> map = activieData.get(position);
            // sctp is a path relative to serverAdd with "/client.do" removed.
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "") + map.get("sctp"), holder.gvIV, false);
            holder.gvTV.setText(map.get("tpmc"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 打开图文详情界面
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + map.get("url"));
                    intent.putExtra("title", map.get("tpmc"));
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            return convertView;
        }

    }

    /**
     * Binds appData: each cell shows the icon and the title, and a tap opens the entry's link with
     * its title.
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
            GvHolder holder = null;
            if (convertView == null) {
                holder = new GvHolder();
                convertView = View.inflate(getActivity(), R.layout.homepage_gv, null);
                holder.gvIV = (ImageView) convertView.findViewById(R.id.gv_iv);
                holder.gvTV = (TextView) convertView.findViewById(R.id.gv_tv);
                convertView.setTag(holder);
            } else {
                holder = (GvHolder) convertView.getTag();
            }

            final Map<String, String> map = appData.get(position);
            mImageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "") + map.get("icon"), holder.gvIV, false);
            holder.gvTV.setText(map.get("title"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 打开图文详情界面
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + map.get("link"));
                    intent.putExtra("title", map.get("title"));
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            return convertView;
        }

    }

    class Holder {
        ImageView iv_left;
        TextView title;
        TextView content;
    }

    class GvHolder {
        ImageView gvIV;
        TextView gvTV;
    }

    /**
     * Bottom-load hook of the list widget. When the totalSize string equals the current row count
     * (for example "12" with 12 rows) it removes the footer and returns an empty list; otherwise
     * it downloads the next page. The footer removal is posted to the list so it runs on the UI
     * thread.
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
        return downloadData();
    }

    /**
     * Exceptions from loadMoreDatas arrive here and are shown as a toast.
     */
    @Override
    public void moreDataException(Exception exception) {
        ExceptionWorkAndToast.ExceptionToast(getActivity(), exception);
    }

    /**
     * Pull-to-refresh reloads all four sources; each loader cancels its own previous task first.
     */
    @Override
    public void onRefresh() {
        loaddata(true);
        loaddataForActive();// 刷新全部
        loaddataForAPP();// 刷新全部
        loaddataForNews();// 刷新全部
    }

    /**
     * Advances the banner by one page, then reposts itself. The next page is current + 1, and it
     * is set to 0 when it equals newsData.size() - 1; with 5 entries and the pager at 500, it
     * moves to 501.
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            // viewPager is already set here because onActivityCreated calls addHeader before it
            // first posts this runnable.
            int current = viewPager.getCurrentItem() + 1;

            if (current == newsData.size() - 1) {
                current = 0;
            }
            // 切换条目
            viewPager.setCurrentItem(current);

            // 继续下一次轮播
            if (handler != null) {
                handler.postDelayed(runable, AUTO_SCROLL_TIME);
            }

        }
    };

}
