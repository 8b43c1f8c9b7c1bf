/*
 * Builds a scrolling home feed whose whole content sits in the header of a pull-to-refresh list: a
 * horizontal row of shortcut tiles on top, then a stack of sections chosen by the server. On
 * activity creation and on each pull-to-refresh, two separate loads run. An AsyncTask fetches the
 * shortcut array and rebuilds the tile row. A doAsync call fetches one JSON object whose named
 * arrays are stored in the uf_ fields, and initAllView then turns them into views in the order
 * uf_mkmc lists them. Most tappable items open WebViewActivity with the item's url, table name,
 * billid, title and sfpl flag, and section pictures pass through the app's ImageLoader file cache
 * before Universal Image Loader shows them. The mkgx section shows ten entries at first and
 * appends ten more whenever the scroll listener finds the header's bottom edge level with
 * MainActivity's bottom view.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DaKaActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.MyListView;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.RoundImageViewSQ;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  主页面的新闻列表页面
 */
public class FindPageItemFragment_new2 extends BaseFragment implements RefreshableListView.OnRefreshListener {
    /**
     * Container inside the most recently built mkgx section; addViewMkgxItem and addViewHor append
     * to it, and addViewMkgx replaces it each time it runs, so later pages always land in the
     * newest section.
     */
    LinearLayout layout_mkgx;

    /**
     * Horizontal row found in the header (ll_hor) that initGVApp empties and refills with one tile
     * per shortcut in appData.
     */
    private LinearLayout gv_app;
    /**
     * Set in onActivityCreated; used as the inflate context for section views, to run loaddata
     * through doAsync, and cast to MainActivity by the gzt more button.
     */
    private BaseActivity baseActivity;
    /**
     * Tab identity passed in by the three-argument newInstance.
     */
    public String tab_flag;
    public int position;

    /**
     * Pull-to-refresh list whose only visible content is the header view; its pull gesture calls
     * onRefresh and its scroll-load listener drives mkgx paging.
     */
    private PullRefreshAndBottomLoadListView list_view;
    /**
     * Header view added to list_view; addMore measures its height and Y offset to decide when the
     * page bottom has been reached.
     */
    private View view;

    /**
     * Fetched once in onActivityCreated; shortcut icons go through DisplayImage, section pictures
     * through LoadImage and then its file cache.
     */
    private ImageLoader imageLoader;//图片缓存
    /**
     * Vertical container in the header that holds its first child plus one block per section built
     * by initAllView.
     */
    private LinearLayout layout_all;
    /**
     * Section descriptors from uf_mkmc in server order, each a map with title, bs, billid and
     * orderid; cleared at the start of every rebuild.
     */
    private ArrayList<Map<String, String>> allListStr = new ArrayList<Map<String, String>>();
    /**
     * Set only by addViewst and addViewzx, so each stays null until its section has been built
     * once; loaddata notifies both inside a try for that reason.
     */
    private StAdapter stAdapter;
    private ZxAdapter zxAdapter;
    /**
     * Root view of the latest mkgx section, replaced on every addViewMkgx call.
     */
    View view_mkgx;
    /**
     * uf_mkgx length divided by ten, rounded down; addMore compares the page counter times against
     * it to tell a full page from the last partial one.
     */
    private int pageCount;
    /**
     * Owner fragment holding the pager and its adapter; the more buttons of the zx and st sections
     * switch its page.
     */
    private BaseFindPageFragment parentFragment;
    /**
     * 48 dip in pixels, added to the header's bottom edge in addMore before comparing it with the
     * bottom view's position.
     */
    private int titleHeight;

    /**
     * Creates an instance with tab_flag, position and parentFragment left at their defaults (null,
     * 0 and null).
     */
    public static final BaseFragment newInstance() {
        BaseFragment fragment = new FindPageItemFragment_new2();
        return fragment;
    }

    /**
     * Creates an instance and sets its tab flag, position and parentFragment; the parent must be
     * given for the zx and st more buttons to change its pager page.
     */
    public static final BaseFragment newInstance(String tab_flag, int position,
                                                 BaseFindPageFragment parentFragment) {
        FindPageItemFragment_new2 fragment = new FindPageItemFragment_new2();
        fragment.tab_flag = tab_flag;
        fragment.position = position;
        fragment.position = position;
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    /**
     * Root inflated from tuijian_page and returned as the fragment's view.
     */
    private View baseview;

    /**
     * Inflates the page, then inflates a separate header holding the shortcut row and layout_all
     * and adds it to the list. The list's own adapter reports zero rows, so everything the user
     * scrolls through is header content. Refresh events are routed to this fragment, and the
     * bottom-load footer is removed.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        baseview = inflater.inflate(R.layout.tuijian_page, null);

        list_view = (PullRefreshAndBottomLoadListView) baseview.findViewById(R.id.list_view);
        // The header is inflated on its own rather than looked up in baseview; its sections are
        // what the user actually sees.
        view = View.inflate(getActivity(), R.layout.tuijian_page_header, null);
        layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
        this.scrollView_layout_all = (ScrollView) view.findViewById(R.id.scrollView_layout_all);

        // The shortcut row lives in the header too, so it scrolls away together with the sections.
        gv_app = (LinearLayout) view.findViewById(R.id.ll_hor);
        list_view.addHeaderView(view);
        // Pull gestures call onRefresh below, which reloads both the shortcut row and the page
        // sections.
        list_view.setonRefreshListener(this);
        // Placeholder adapter: getCount returns 0, so the list draws no rows of its own and only
        // the header shows.
        list_view.setAdapter(new SwipeBaseAdapter() {

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                View view = new View(getActivity());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(getResources().getColor(R.color.transparents));

                return null;
            }
        });
        // Removes the list's loading footer; mkgx paging appends views into the header instead of
        // adding list rows.
        list_view.removeFooterView();

        return baseview;
    }

    /**
     * Runs once the host activity exists, so the BaseActivity cast and the getActivity() contexts
     * are available. Both loads start here and may finish in either order; they write to different
     * containers (gv_app and layout_all).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be a BaseActivity, since loaddata's doAsync and the section
        // inflates depend on it.
        baseActivity = (BaseActivity) getActivity();

        // Converted with the application context, so the value does not depend on this fragment's
        // attachment.
        titleHeight = ActivityUtil.dip2px(EMobileApplication.mApplication, 48);
        // The same loader instance serves shortcut icons and every section picture for the life of
        // the fragment.
        imageLoader = ImageLoader.getInstance(getActivity());
        loadKuqiJieData();
        loaddata(false);
    }

    /**
     * Shortcut download in flight; kept so a new load or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, ArrayList<Map<String, String>>> task2;
    /**
     * Last shortcut list delivered by task2; initGVApp reads it to build the tiles.
     */
    public ArrayList<Map<String, String>> appData = new ArrayList<Map<String, String>>();

    /**
     * Starts a fresh shortcut download and cancels any previous one first, so an older response
     * cannot overwrite a newer one. Cancelling also stops AsyncTask from calling onPostExecute for
     * the old task.
     */
    private void loadKuqiJieData() {
        if (task2 != null)
            task2.cancel(true);
        task2 = null;
        // An AsyncTask instance can run only once, so every load creates a new one.
        task2 = new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {
            @Override
            protected ArrayList<Map<String, String>> doInBackground(
                    Void... params) {
                // Runs off the UI thread, so downloadDataForApp may block on the network here.
                return downloadDataForApp();
            }

            // Runs on the UI thread with the download result. A null result (request failure or no
            // array) leaves appData and the current tiles untouched. Otherwise appData is replaced
            // and the row rebuilt; an empty list therefore clears the row.
            protected void onPostExecute(
                    ArrayList<Map<String, String>> result) {
                super.onPostExecute(result);
                if (result != null) {
                    // clear followed by addAll keeps the same public appData list object and only
                    // swaps its contents.
                    appData.clear();
                    appData.addAll(result);
                    if (result == null && result.equals("")) {
                        gv_app.setVisibility(View.GONE);
                    } else {
                        initGVApp();
                    }
                }

            }

        };
        task2.execute();
    }

    /**
     * Rebuilds the shortcut row from appData. It removes the old tiles, then inflates one
     * homepage_gv tile per entry with its icon, its title and a click action chosen from the link
     * text.
     */
    private void initGVApp() {
        gv_app.removeAllViews();
        for (int i = 0; i < appData.size(); i++) {
            final Map<String, String> appMap = appData.get(i);
            final String link = appMap.get("link");
            String icon = appMap.get("icon");
            String title = appMap.get("title");
            // Each entry gets a new tile; link and appMap are final so the click listener can read
            // them later.
            View view = View.inflate(getActivity(), R.layout.homepage_gv, null);
            // Each tile is two ninths of the screen width after a 16-dip margin, with integer
            // division done before the multiply. On a 1080 px screen where 16 dip is 48 px: (1080
            // - 48) / 9 = 114, times 2 = 228 px wide, and 55 dip tall. About four and a half tiles
            // fit across, so the row needs to scroll.
            RelativeLayout.LayoutParams LParams = new RelativeLayout.LayoutParams((((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - ActivityUtil.dip2px(getActivity(), 16)) / 9 * 2,
                    ActivityUtil.dip2px(getActivity(), 55));
            view.setLayoutParams(LParams);
            ImageView iv = (ImageView) view.findViewById(R.id.gv_iv);
            TextView tv = (TextView) view.findViewById(R.id.gv_tv);
            // Icon paths are relative to the server root: serverAdd with its /client.do part
            // removed, followed by the icon path.
            imageLoader.DisplayImage(Constants.serverAdd.replace("/client.do", "") +
                    appMap.get("icon"), iv, false);
            tv.setText(title);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    // Instrumentation calls bracket every click handler in this file: the enter
                    // calls run first and the exit call runs last, so new click logic belongs
                    // between them.
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Links are matched by substring, in this order. A daka marker opens
                    // DaKaActivity. A particular page path launches a fixed external app package
                    // if it is installed, and otherwise opens a share page in the browser.
                    // Anything else opens WebViewActivity on the server-relative link.
                    if (link.contains("emobile:daka")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DaKaActivity.class);
                        // DaKaActivity is started without extras.
                        startActivity(intent);
                    } else if (link.contains("/mobilemode/apps/document/thridSite/openMaxhubPage.jsp")) {
                        // checkPackage gates the launch; any exception while launching is printed
                        // and the tap does nothing more.
                        if (ActivityUtil.checkPackage("com.cvte.maxhub.maxhubmobile", getActivity())) {
                            try {
                                Intent intent_app = getActivity().getPackageManager().getLaunchIntentForPackage("com.cvte.maxhub.maxhubmobile");
                                getActivity().startActivity(intent_app);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Not installed: a fixed share address is handed to whatever app
                            // handles ACTION_VIEW.
                            Uri uri = Uri.parse("https://www.maxhub.vip/share/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        // Default case: the link is treated as a server-relative path and appended
                        // to the base address.
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + appMap.get("link"));
                        // The tile's title becomes the web page title.
                        intent.putExtra("title", appMap.get("title"));
                        startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            gv_app.addView(view);
        }
    }

    /**
     * Fetches the shortcut JSON array and turns each element into a map with link, icon and title,
     * in server order. It returns null when the request throws or yields no array, and an empty
     * list for an empty array, so the caller can tell a failed load from an empty one.
     */
    private ArrayList<Map<String, String>> downloadDataForApp() {
        String serverJSONString = null;
        JSONArray rs = null;
        try {
            // The trailing ? adds an empty query string; no parameters are sent.
            serverJSONString = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/shortcuts2.jsp?";
            // Any exception from the client, network errors included, is caught below and leaves
            // rs null.
            rs = EMobileHttpClient.getInstance(getActivity()).getAndGetJsonArray(serverJSONString);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (rs == null) {
            return null;//没有数据
        }
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Elements are read by index, so tiles appear in the order the server sends them.
        for (int i = 0; i < rs.length(); i++) {
            Map<String, String> oneInfo = new HashMap<String, String>();
            JSONObject jsonObject = null;
            try {
                jsonObject = (JSONObject) rs.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String link = JSonUtil.getString(jsonObject, "link");
            String icon = JSonUtil.getString(jsonObject, "icon");
            String title = JSonUtil.getString(jsonObject, "title");

            // All three keys are always put, so initGVApp can call get on each without checking
            // for the key.
            oneInfo.put("link", link);
            oneInfo.put("icon", icon);
            oneInfo.put("title", title);
            result.add(oneInfo);
        }
        return result;
    }


    /*
     * 初始化页面元素 显示相应数据
     */
    private void loaddata(final boolean isRefresh) {
        // Fetches the page JSON through BaseActivity.doAsync. It passes a Callable for the work, a
        // success callback, an error callback and two more arguments given here as false and an
        // empty string.
        baseActivity.doAsync(
                new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        String serverJSONString = "";
                        JSONObject rs = null;
                        // Same base-address rule as the shortcuts: /client.do is stripped and the
                        // page path appended.
                        serverJSONString = Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/shangqi/cdh/page1_tjy_new.jsp";
                        // Uses the application's shared mClient, whereas downloadDataForApp gets
                        // an EMobileHttpClient instance for the activity.
                        rs = EMobileApplication.mClient.getAndGetJson(serverJSONString);
                        // The response counts as usable only if its serialised text is non-empty
                        // and its status field equals "1"; anything else returns null, which the
                        // success callback treats as no new data.
                        if (StringUtil.isEmpty(!(rs instanceof JSONObject) ? rs.toString()
                                : NBSJSONObjectInstrumentation.toString(rs))) {
                            return null;
                        }

                        String status = ActivityUtil.getDataFromJson(rs, "status");

                        if (status.equals("1")) {
                            return rs;
                        }
                        return null;
                    }
                },
                new Callback<JSONObject>() {
                    @Override
                    public void onCallback(JSONObject result) {
                        // A null result means the request failed or the status was not "1"; the
                        // sections already on screen stay as they are.
                        if (result != null) {
                            // All nine arrays are stored before initAllView runs, because the
                            // section builders and the adapters read these fields directly instead
                            // of taking parameters.
                            uf_mkmc = ActivityUtil.getArrDataFromJson(result, "uf_mkmc");
                            uf_yzrd = ActivityUtil.getArrDataFromJson(result, "uf_yzrd");
                            uf_zt = ActivityUtil.getArrDataFromJson(result, "uf_zt");
                            uf_xgn = ActivityUtil.getArrDataFromJson(result, "uf_xgn");
                            uf_xgzt = ActivityUtil.getArrDataFromJson(result, "uf_xgzt");
                            uf_zx = ActivityUtil.getArrDataFromJson(result, "uf_zx");
                            uf_xst = ActivityUtil.getArrDataFromJson(result, "uf_xst");
                            uf_mkgx = ActivityUtil.getArrDataFromJson(result, "uf_mkgx");
                            uf_yyw = ActivityUtil.getArrDataFromJson(result, "uf_yyw");

                            // Rebuilds every section from the newly stored arrays.
                            initAllView();
                        }

                        // Either adapter is null until its section has been built once; the try
                        // keeps that case from skipping onRefreshComplete below.
                        try {
                            zxAdapter.notifyDataSetChanged();
                            stAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Always ends the refresh indicator, whether or not new data arrived.
                        list_view.onRefreshComplete();
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        // A failure in the background call also ends the refresh indicator; no
                        // message is shown.
                        list_view.onRefreshComplete();
                    }
                },
                false,
                ""
        );
    }

    /**
     * 首页使用的一级控件
     */
    private void initAllView() {
        // Rebuilds layout_all from scratch in the order uf_mkmc lists the sections, keeping only
        // its first child.
        allListStr.clear();
        // The first child of layout_all is taken out, everything is removed, and that child is put
        // back, so repeated refreshes do not stack duplicate sections.
        View view = layout_all.getChildAt(0);
        layout_all.removeAllViews();
        layout_all.addView(view);
        try {
            // First pass: copies each uf_mkmc entry's title, bs, billid and orderid into
            // allListStr. If uf_mkmc is null this throws, and the catch at the end leaves
            // layout_all with just its first child.
            for (int i = 0; i < uf_mkmc.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject json = uf_mkmc.getJSONObject(i);
                String title = ActivityUtil.getDataFromJson(json, "title");
                String bs = ActivityUtil.getDataFromJson(json, "bs");
                String billid = ActivityUtil.getDataFromJson(json, "billid");
                String orderid = ActivityUtil.getDataFromJson(json, "orderid");
                map.put("title", title);
                map.put("bs", bs);
                map.put("billid", billid);
                map.put("orderid", orderid);
                allListStr.add(map);
            }
            // Second pass: dispatches on bs. Each known key builds its section only when its array
            // is present and non-empty, and unknown keys are ignored. Because the loop follows
            // uf_mkmc, the server decides both which sections show and their order, and a key
            // listed twice builds its section twice.
            for (int i = 0; i < allListStr.size(); i++) {
                Map<String, String> map = allListStr.get(i);
                String bs = map.get("bs");
                String title = map.get("title");
                // An entry without bs throws here; the catch below then ends the loop, so later
                // sections are not built.
                if (bs.equals("yzrd")) {
                    if (uf_yzrd != null && uf_yzrd.length() != 0) {
                        addViewYzrd(title);
                    }
                } else if (bs.equals("zt")) {
                    if (uf_zt != null && uf_zt.length() != 0) {
                        addViewzt(title);
                    }
                } else if (bs.equals("xgn")) {
                    if (uf_xgn != null && uf_xgn.length() != 0) {
                        addViewxgn(title);
                    }
                } else if (bs.equals("gzt")) {
                    if (uf_xgzt != null && uf_xgzt.length() != 0) {
                        addViewgzt(title);
                    }
                } else if (bs.equals("zx")) {
                    if (uf_zx != null && uf_zx.length() != 0) {
                        addViewzx(title);
                    }
                } else if (bs.equals("st")) {
                    if (uf_xst != null && uf_xst.length() != 0) {
                        addViewst(title);
                    }
                } else if (bs.equals("mkgx")) {
                    if (uf_mkgx != null && uf_mkgx.length() != 0) {
                        // times restarts at 1 so that paging in the rebuilt mkgx section begins
                        // from its first page.
                        times = 1;
                        addViewMkgx(title);
                    }
                } else if (bs.equals("yyw")) {
                    if (uf_yyw != null && uf_yyw.length() != 0) {
                        addViewyyw(title);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a titled horizontal strip with one yzrd_item per uf_yzrd entry; tapping an item
     * opens WebViewActivity with tableName uf_yzrd.
     */
    private void addViewYzrd(String title) {
        View yzrd = View.inflate(baseActivity, R.layout.yzrd, null);
        layout_all.addView(yzrd);
        TextView title_yzrd = (TextView) yzrd.findViewById(R.id.title_yzrd);
        title_yzrd.setText(title);

        final HorizontalScrollView scroll_yzrd = (HorizontalScrollView) yzrd.findViewById(R.id.scroll_yzrd);
        final LinearLayout ll_yzrd = (LinearLayout) yzrd.findViewById(R.id.ll_yzrd);

        for (int i = 0; i < uf_yzrd.length(); i++) {
            JSONObject json = null;
            try {
                json = uf_yzrd.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every field is read as a string through getDataFromJson; sfpl later becomes a
            // boolean extra that is true only for "1".
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title_item = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            // A new item view per entry; the strip keeps the array's order because each item is
            // appended in turn.
            View yzrd_item = View.inflate(baseActivity, R.layout.yzrd_item, null);
            final ImageView img_yzrd = (ImageView) yzrd_item.findViewById(R.id.img_yzrd);
            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_yzrd, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_yzrd.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);
            TextView title_yzrd2 = (TextView) yzrd_item.findViewById(R.id.title_yzrd);
            title_yzrd2.setText(title_item);
            ll_yzrd.addView(yzrd_item);
            yzrd_item.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    // URL rule shared by all item clicks: a url containing "mobilemode" is treated
                    // as a server path and prefixed with the base address, and any other url is
                    // used as is.
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    // The table name is fixed per section here; the mkgx items read it from the
                    // entry instead.
                    intent.putExtra("tableName", "uf_yzrd");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title_item);
                    // sfpl becomes a boolean extra that is true only when the field is exactly
                    // "1"; "0", "true" or any other text gives false.
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
        }

    }

    /**
     * Same strip layout as yzrd but built from uf_zt with the zt layouts; clicks report tableName
     * uf_zt.
     */
    private void addViewzt(String title) {
        View zt = View.inflate(baseActivity, R.layout.zt, null);
        layout_all.addView(zt);
        TextView title_zt = (TextView) zt.findViewById(R.id.title_zt);
        title_zt.setText(title);
        final HorizontalScrollView scroll_zt = (HorizontalScrollView) zt.findViewById(R.id.scroll_zt);
        final LinearLayout ll_zt = (LinearLayout) zt.findViewById(R.id.ll_zt);
        for (int i = 0; i < uf_zt.length(); i++) {
            JSONObject json = null;
            try {
                json = uf_zt.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title_item = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            View zt_item = View.inflate(baseActivity, R.layout.zt_item, null);
            final ImageView img_zt = (ImageView) zt_item.findViewById(R.id.img_zt);
            // Each item captures its own sctp and img_zt as finals, so an image callback that
            // arrives late still lands on the right tile.
            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_zt, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_zt.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);
            TextView title_zt2 = (TextView) zt_item.findViewById(R.id.title_zt);
            title_zt2.setText(title_item);
            ll_zt.addView(zt_item);
            // The listener is set after the item is added to the strip; both steps happen before
            // the loop moves on to the next entry.
            zt_item.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("tableName", "uf_zt");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title_item);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
        }
    }

    /**
     * Builds one xgn card: a section title, one picture, an item title, a count line and a more
     * link.
     */
    private void addViewxgn(String title) {
        View xgn = View.inflate(baseActivity, R.layout.xgn, null);
        layout_all.addView(xgn);

        TextView title_xgn = (TextView) xgn.findViewById(R.id.title_xgn);
        TextView title_xgn_item = (TextView) xgn.findViewById(R.id.title_xgn_item);
        TextView xgn_count = (TextView) xgn.findViewById(R.id.xgn_count);
        // Final so the image callback below can reach it after the method returns.
        final RoundImageViewSQ img_xgn = (RoundImageViewSQ) xgn.findViewById(R.id.img_xgn);
        View more_xgn = xgn.findViewById(R.id.more_xgn);

        // The title is copied into a final so the more listener can use it.
        final String title_mTemp = title;
        more_xgn.setOnClickListener(new OnClickListener() {//更多
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobilemode/TXZT/xgngd.html");
                intent.putExtra("title", title_mTemp);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The more link keeps its listener but is hidden straight away, so it cannot be tapped.
        more_xgn.setVisibility(View.GONE);
        title_xgn.setText(title);
        // Every entry writes into the same card views and replaces the card's click listener, so
        // after the loop the card shows the title, count and click target of the last entry in
        // uf_xgn.
        for (int i = 0; i < uf_xgn.length(); i++) {
            JSONObject json = null;
            try {
                json = uf_xgn.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title_item = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String yds = ActivityUtil.getDataFromJson(json, "yds");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_xgn, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_xgn.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);

            title_xgn_item.setText(title_item);
            try {
                // Counts above 10000 are shown as whole ten-thousands with a w suffix, using
                // integer division: 25000 gives "2w" and 19999 gives "1w". Exactly 10000 gives
                // "1.0w", smaller counts stay as given, and text that is not an integer gives "0".
                if (Integer.parseInt(yds) > 10000) {
                    yds = Integer.parseInt(yds) / 10000 + "w";
                } else if (Integer.parseInt(yds) == 10000) {
                    yds = "1.0w";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                yds = "0";
            }
            // The count is shown with a fixed label prefix; the zx, st and mkgx cards show the
            // number alone.
            xgn_count.setText("浏览量 " + yds);
            // The whole card is the click target.
            xgn.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("tableName", "uf_xgn");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title_item);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
        }
    }

    /**
     * Adds one yyw card per uf_yyw entry straight into layout_all, with no section header. Each
     * card shows a picture and a count and opens its own url.
     */
    private void addViewyyw(String title) {
        for (int i = 0; i < uf_yyw.length(); i++) {
            View yyw = View.inflate(baseActivity, R.layout.yyw, null);
            final RoundImageViewSQ img_yyw = (RoundImageViewSQ) yyw.findViewById(R.id.img_yyw);
            TextView yyw_count = (TextView) yyw.findViewById(R.id.yyw_count);

            JSONObject json = null;
            try {
                json = uf_yyw.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String yds = ActivityUtil.getDataFromJson(json, "yds");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");

            // title2 is only passed to WebViewActivity; the card itself shows no title.
            final String title2 = ActivityUtil.getDataFromJson(json, "title");
            try {
                if (Integer.parseInt(yds) > 10000) {
                    yds = Integer.parseInt(yds) / 10000 + "w";
                } else if (Integer.parseInt(yds) == 10000) {
                    yds = "1.0w";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                yds = "0";
            }
            // Uses the same ten-thousand formatting as the xgn card, so 30000 shows as "3w" after
            // the label.
            yyw_count.setText("浏览量 " + yds);

            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_yyw, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_yyw.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);


            yyw.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("tableName", "uf_yyw");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title2);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
            // Cards are added after their listeners are set, in uf_yyw order.
            layout_all.addView(yyw);
        }
    }

    /**
     * Builds the gzt block: a title, a more button and a grid filled by GztGrideAdapter from
     * uf_xgzt.
     */
    private void addViewgzt(String title) {
        View gzt = View.inflate(baseActivity, R.layout.gzt, null);
        layout_all.addView(gzt);
        TextView title_gzt = (TextView) gzt.findViewById(R.id.title_gzt);
        TextView more_gzt = (TextView) gzt.findViewById(R.id.more_gzt);
        // The more button needs the host to be MainActivity: it calls doBottom with the third
        // entry of that activity's bottoms array.
        more_gzt.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ((MainActivity) baseActivity).doBottom(((MainActivity) baseActivity).bottoms[2]);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        title_gzt.setText(title);
        GridView gridView_gzt = (GridView) gzt.findViewById(R.id.gridView_gzt);
        // A new adapter on each rebuild; it reads uf_xgzt directly, so it reflects whatever that
        // field holds when the grid lays out.
        GztGrideAdapter gztGrideAdapter = new GztGrideAdapter();
        gridView_gzt.setAdapter(gztGrideAdapter);
    }

    /**
     * Builds the zx block and stores its adapter in zxAdapter so loaddata can notify it after
     * later loads.
     */
    private void addViewzx(String title) {
        View zx = View.inflate(baseActivity, R.layout.zx, null);
        layout_all.addView(zx);
        TextView title_zx = (TextView) zx.findViewById(R.id.title_zx);
        TextView more_zx = (TextView) zx.findViewById(R.id.more_zx);

        more_zx.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                try {
                    // Switches the parent pager to index 1 and refreshes its adapter; a missing
                    // parentFragment is caught, and the tap then does nothing.
                    parentFragment.pager.setCurrentItem(1);
                    parentFragment.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        title_zx.setText(title);
        // Rows come from ZxAdapter, which reads uf_zx directly.
        MyListView listView_zx = (MyListView) zx.findViewById(R.id.listView_zx);
        zxAdapter = new ZxAdapter();
        listView_zx.setAdapter(zxAdapter);

    }

    /**
     * Builds the st block and stores its adapter in stAdapter; the list rows come from uf_xst.
     */
    private void addViewst(String title) {
        View st = View.inflate(baseActivity, R.layout.st, null);
        layout_all.addView(st);
        TextView title_st = (TextView) st.findViewById(R.id.title_st);
        TextView more_st = (TextView) st.findViewById(R.id.more_st);

        more_st.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                try {
                    // Same as the zx more button but switches to pager index 2.
                    parentFragment.pager.setCurrentItem(2);
                    parentFragment.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        title_st.setText(title);
        MyListView listView_st = (MyListView) st.findViewById(R.id.listView_st);
        stAdapter = new StAdapter();
        listView_st.setAdapter(stAdapter);
    }

    /**
     * Arrays from the last successful page load, each named after the response field it was read
     * from. They are null until then and left unchanged when a load fails; uf_mkmc lists the
     * sections to build.
     */
    private JSONArray uf_yzrd, uf_zt, uf_xgn, uf_xgzt, uf_zx, uf_xst, uf_mkgx, uf_yyw, uf_mkmc;
    private ScrollView scrollView_layout_all;

    /**
     * Grid adapter over uf_xgzt that shows at most four entries: 7 entries give a count of 4, and
     * 3 entries give 3.
     */
    class GztGrideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (uf_xgzt.length() > 4) {
                return 4;
            } else {
                return uf_xgzt.length();
            }
        }

        /**
         * Returns the entry at the position, or null when it cannot be read; the JSONException is
         * only logged.
         */
        @Override
        public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = uf_xgzt.getJSONObject(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a new cell with its own image load and
            // listener.
            View gzt_item = View.inflate(baseActivity, R.layout.gzt_item, null);
            final ImageView img_gzt = (ImageView) gzt_item.findViewById(R.id.img_gzt);
            TextView title_gzt2 = (TextView) gzt_item.findViewById(R.id.title_gzt);
            JSONObject json = null;
            try {
                json = uf_xgzt.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same field set as the strip items; orderid is read but not used for display.
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");

            // Same two-stage image load as the strips, targeting this cell's img_gzt.
            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_gzt, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_gzt.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);
            // The cell shows the entry's title under the picture.
            title_gzt2.setText(title);
            gzt_item.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    // Clicks report the table name uf_xgzt, even though the section key in uf_mkmc
                    // is gzt.
                    intent.putExtra("tableName", "uf_xgzt");
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
            return gzt_item;
        }

    }

    /**
     * Pull-to-refresh reloads both the shortcut row and the page sections; loaddata's callbacks
     * then clear the refresh indicator.
     */
    @Override
    public void onRefresh() {
        loadKuqiJieData();
        loaddata(true);
    }

    /**
     * List adapter over uf_zx. Each row is a big or small news card chosen by imgtype and built
     * new on every getView call.
     */
    class ZxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads uf_zx directly, so notifyDataSetChanged after a reload picks up the new
            // array's length.
            return uf_zx.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = uf_zx.getJSONObject(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            JSONObject json = null;
            try {
                json = uf_zx.getJSONObject(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                return null;
            }

            // Both card types use the same fields; imgtype only picks the layout.
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title = ActivityUtil.getDataFromJson(json, "title");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String imgtype = ActivityUtil.getDataFromJson(json, "imgtype");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            String yds = ActivityUtil.getDataFromJson(json, "yds");
            String doccreatedate = ActivityUtil.getDataFromJson(json, "doccreatedate");
            // imgtype "1" selects the big-picture card; any other value uses the small card.
            if (imgtype.equals("1")) {//大图
                View big_single_news_item = View.inflate(getActivity(), R.layout.big_single_news_item_new, null);
                final ImageView bigview = (ImageView) big_single_news_item.findViewById(R.id.big_img);
                TextView big_item_title = (TextView) big_single_news_item.findViewById(R.id.big_descrip);
                TextView big_doc_time = (TextView) big_single_news_item.findViewById(R.id.big_doc_time);
                TextView big_read_count = (TextView) big_single_news_item.findViewById(R.id.big_read_count);
                View big_divder = big_single_news_item.findViewById(R.id.big_divder);

                // The last row hides its divider, so no line is drawn under the final card: with 5
                // entries, only position 4 hides it.
                if (position == uf_zx.length() - 1) {
                    big_divder.setVisibility(View.GONE);
                }
                big_item_title.setText(title);
                // doccreatedate is formatted for display by CalUtil.transTimeStr3.
                big_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));

                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }

                // Shows the formatted count alone, without the label used by the xgn and yyw
                // cards.
                big_read_count.setText(yds);

                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , bigview, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            bigview.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                big_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);

                        //资讯加载详情
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", "uf_zx");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        // Opened for result with request code 789, whereas the strip items use
                        // plain startActivity.
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                return big_single_news_item;
            } else {//小图
                // Small-card layout, with the same title, time, count and divider slots as the big
                // card.
                View small_single_news_item = View.inflate(getActivity(), R.layout.small_single_news_item_new, null);
                final ImageView small_view = (ImageView) small_single_news_item.findViewById(R.id.small_img);
                TextView small_item_title = (TextView) small_single_news_item.findViewById(R.id.small_item_title);
                TextView small_doc_time = (TextView) small_single_news_item.findViewById(R.id.small_doc_time);
                TextView small_read_count = (TextView) small_single_news_item.findViewById(R.id.small_read_count);
                View small_divder = small_single_news_item.findViewById(R.id.small_divder);

                // Same last-row divider rule as the big card.
                if (position == uf_zx.length() - 1) {
                    small_divder.setVisibility(View.GONE);
                }
                small_item_title.setText(title);
                small_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }
                small_read_count.setText(yds);
                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , small_view, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            small_view.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                small_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //资讯加载详情
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", "uf_zx");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        // Same request code 789 as the big card, so a result cannot tell which
                        // card type was tapped.
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                return small_single_news_item;
            }

        }

    }

    /**
     * Same structure as ZxAdapter but built over uf_xst, with tableName uf_xst in the click
     * extras.
     */
    class StAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads uf_xst directly; loaddata's notify call after a reload refreshes the row
            // count.
            return uf_xst.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = uf_xst.getJSONObject(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            JSONObject json = null;
            try {
                json = uf_xst.getJSONObject(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                return null;
            }

            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String imgtype = ActivityUtil.getDataFromJson(json, "imgtype");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            String yds = ActivityUtil.getDataFromJson(json, "yds");
            String doccreatedate = ActivityUtil.getDataFromJson(json, "doccreatedate");
            // Same imgtype rule as the zx list: "1" gives the big card, anything else the small
            // one.
            if (imgtype.equals("1")) {//大图
                View big_single_news_item = View.inflate(getActivity(), R.layout.big_single_news_item_new, null);
                final ImageView big_img = (ImageView) big_single_news_item.findViewById(R.id.big_img);
                TextView big_item_title = (TextView) big_single_news_item.findViewById(R.id.big_descrip);
                TextView big_doc_time = (TextView) big_single_news_item.findViewById(R.id.big_doc_time);
                TextView big_read_count = (TextView) big_single_news_item.findViewById(R.id.big_read_count);
                View big_divder = big_single_news_item.findViewById(R.id.big_divder);

                // The divider of the final row is hidden, matching the zx list.
                if (position == uf_xst.length() - 1) {
                    big_divder.setVisibility(View.GONE);
                }
                big_item_title.setText(title);
                big_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }
                big_read_count.setText(yds);
                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , big_img, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            big_img.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                big_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);

                        //资讯加载详情
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", "uf_xst");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        // Request code 789 is shared by every news card in this fragment.
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                return big_single_news_item;
            } else {//小图
                View small_single_news_item = View.inflate(getActivity(), R.layout.small_single_news_item_new, null);
                final ImageView small_img = (ImageView) small_single_news_item.findViewById(R.id.small_img);
                TextView small_item_title = (TextView) small_single_news_item.findViewById(R.id.small_item_title);
                TextView small_doc_time = (TextView) small_single_news_item.findViewById(R.id.small_doc_time);
                TextView small_read_count = (TextView) small_single_news_item.findViewById(R.id.small_read_count);
                View small_divder = small_single_news_item.findViewById(R.id.small_divder);

                // Last-row divider rule for the small card.
                if (position == uf_xst.length() - 1) {
                    small_divder.setVisibility(View.GONE);
                }
                small_item_title.setText(title);
                small_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }
                small_read_count.setText(yds);
                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , small_img, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            small_img.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                small_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //资讯加载详情
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", "uf_xst");
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                return small_single_news_item;
            }

        }

    }

    /**
     * 1-based page counter for mkgx paging, where page 1 is the first ten entries. initAllView
     * resets it before each rebuild and addMore raises it.
     */
    int times = 1;

    /**
     * 添加模块数据，超过10条时滚动到底部分页加载
     *
     * @param title
     */
    @SuppressLint("NewApi")
    private void addViewMkgx(String title) {
        // Each call inflates a new mkgx section and points layout_mkgx at it, so both its first
        // items and later pages go into this section.
        view_mkgx = View.inflate(baseActivity, R.layout.mkgx, null);
        layout_mkgx = (LinearLayout) view_mkgx.findViewById(R.id.layout_mkgx);
        layout_all.addView(view_mkgx);

        // Captured as a final for the scroll listener; it is the uf_mkgx length at the moment the
        // section was built.
        final int length = uf_mkgx.length();
        // Rounded down: 25 entries give 2, 20 give 2 and 11 give 1.
        pageCount = length / 10;
        // With ten or fewer entries, all are shown at once and no load-more listener is set.
        if (length <= 10) {
            for (int i = 0; i < length; i++) {
                JSONObject json = null;
                try {
                    json = uf_mkgx.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The absolute index is passed so the item's first and last checks compare against
                // the full uf_mkgx length.
                addViewMkgxItem(i, json);
            }

        } else {
            // More than ten entries: the first ten go in now and the rest wait for addMore.
            for (int i = 0; i < 10; i++) {
                JSONObject json = null;
                try {
                    json = uf_mkgx.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                addViewMkgxItem(i, json);
            }

            // Registered on the list, not on the section, so it fires on list scrolling and reads
            // times and uf_mkgx at that moment.
            list_view.setOnScrollLoadMoreListener(new PullRefreshAndBottomLoadListView.OnScrollLoadMoreListener() {
                @Override
                public void addMore() {
                    // viewY is the header's height plus its Y offset plus the title height.
                    // bottomY is the Y of MainActivity's bottom view minus 0.7 dip, which requires
                    // MainActivity as host. A page is added only when the two values are exactly
                    // equal.
                    int viewY = ActivityUtil.getViewHeight(view) + (int) view.getY() + titleHeight;
                    int bottomY = (int) ((MainActivity) getActivity()).bottom.getY() - ActivityUtil.dip2px(EMobileApplication.mApplication, 0.7f);

                    Log.e("renh5", "viewY:" + viewY + ",bottomY:" + bottomY);

                    // 页面底部到达底栏时加载下一页
                    if (viewY == bottomY) {

                        // With 25 entries (pageCount 2): the first match makes times 2, which is
                        // not above pageCount, so entries 10 to 19 are added. The next makes times
                        // 3, above pageCount, so the tail 20 to 24 is added. Later matches start
                        // at 30 and add nothing.
                        times++;
                        if (times > pageCount) {
                            for (int i = (times - 1) * 10; i < length; i++) {
                                JSONObject json = null;
                                try {
                                    json = uf_mkgx.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                addViewMkgxItem(i, json);
                            }
                        } else {
                            // A full page covers entries (times - 1) * 10 up to times * 10 - 1.
                            for (int i = (times - 1) * 10; i < times * 10; i++) {
                                JSONObject json = null;
                                try {
                                    json = uf_mkgx.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                addViewMkgxItem(i, json);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Adds one mkgx entry to layout_mkgx. typeid "1" becomes a horizontal strip titled by showname
     * and filled from the entry's infos array. typeid "0" becomes a big or small news card chosen
     * by imgtype. Other values add nothing beyond a possible spacer.
     */
    private void addViewMkgxItem(int position, JSONObject json) {
        String typeid = ActivityUtil.getDataFromJson(json, "typeid");
        String groupid = ActivityUtil.getDataFromJson(json, "groupid");
        final String billid = ActivityUtil.getDataFromJson(json, "billid");
        final String title = ActivityUtil.getDataFromJson(json, "title");
        final String url = ActivityUtil.getDataFromJson(json, "url");
        final String orderid = ActivityUtil.getDataFromJson(json, "orderid");
        final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
        final String imgtype = ActivityUtil.getDataFromJson(json, "imgtype");
        final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
        String yds = ActivityUtil.getDataFromJson(json, "yds");
        String doccreatedate = ActivityUtil.getDataFromJson(json, "doccreatedate");
        String showname = ActivityUtil.getDataFromJson(json, "showname");
        final String tablename = ActivityUtil.getDataFromJson(json, "tablename");

        // A 12-dip spacer in the settings background colour goes above the first entry, and above
        // the last entry when that entry is not a strip. With 5 card entries, spacers sit above
        // positions 0 and 4.
        if ((position == 0 && !typeid.equals("1")) || (position == uf_mkgx.length() - 1 && !typeid.equals("1"))  ) {
            View view  =new View(getActivity());
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActivityUtil.dip2px(getActivity(), 12)));
            view.setBackgroundColor(getResources().getColor(R.color.work_center_setting_bg));
            layout_mkgx.addView(view);
        }

        if (typeid.equals("1")) {//横向滑动试图
            // The strip's items come from this entry's own infos array, not from uf_mkgx.
            addViewHor(showname, ActivityUtil.getArrDataFromJson(json, "infos"));

        } else if (typeid.equals("0")) {
            if (imgtype.equals("1")) {//大图
                // mkgx cards use the big_single_news_item and small_single_news_item layouts, not
                // the _new ones used by the zx and st lists, and their divider id is
                // buttom_divder.
                View big_single_news_item = View.inflate(getActivity(), R.layout.big_single_news_item, null);
                final ImageView big_img = (ImageView) big_single_news_item.findViewById(R.id.big_img);
                TextView big_item_title = (TextView) big_single_news_item.findViewById(R.id.big_descrip);
                TextView big_doc_time = (TextView) big_single_news_item.findViewById(R.id.big_doc_time);
                TextView big_read_count = (TextView) big_single_news_item.findViewById(R.id.big_read_count);
                View big_divder = big_single_news_item.findViewById(R.id.buttom_divder);

                try {
                    // The divider under a card is hidden when the card is the last entry or when
                    // the next entry is a strip (typeid "1"). For entries [card, strip, card], the
                    // dividers of positions 0 and 2 are hidden.
                    boolean isDataEnd = true;
                    if (position < uf_mkgx.length() - 1
                            && ActivityUtil.getDataFromJson(uf_mkgx.getJSONObject(position + 1), "typeid").equals("1")) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                    }
                    if (position == uf_mkgx.length() - 1 || isDataEnd) {
                        big_divder.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The title and formatted date fill the card before its picture loads.
                big_item_title.setText(title);
                big_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));

                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }

                big_read_count.setText(yds);

                File file = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                        sctp);
                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , big_img, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            big_img.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                // The whole card is the click target, as in the other news cards.
                big_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);

                        //资讯加载详情
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        // tableName is taken from the entry's tablename field rather than being
                        // fixed per section.
                        intent.putExtra("tableName", tablename);
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                layout_mkgx.addView(big_single_news_item);
            } else if (imgtype.equals("0")) {//小图
                View small_single_news_item = View.inflate(getActivity(), R.layout.small_single_news_item, null);
                final ImageView small_view = (ImageView) small_single_news_item.findViewById(R.id.small_img);
                TextView small_item_title = (TextView) small_single_news_item.findViewById(R.id.small_item_title);
                TextView small_doc_time = (TextView) small_single_news_item.findViewById(R.id.small_doc_time);
                TextView small_read_count = (TextView) small_single_news_item.findViewById(R.id.small_read_count);
                View small_divder = small_single_news_item.findViewById(R.id.buttom_divder);
                try {
                    boolean isDataEnd = true;
                    if (position < uf_mkgx.length() - 1
                            && ActivityUtil.getDataFromJson(uf_mkgx.getJSONObject(position + 1), "typeid").equals("1")) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                    }
                    if (position == uf_mkgx.length() - 1 || isDataEnd) {
                        small_divder.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                small_item_title.setText(title);
                small_doc_time.setText(CalUtil.transTimeStr3(doccreatedate));
                try {
                    if (Integer.parseInt(yds) > 10000) {
                        yds = Integer.parseInt(yds) / 10000 + "w";
                    } else if (Integer.parseInt(yds) == 10000) {
                        yds = "1.0w";
                    } else if (StringUtil.isEmpty(yds)) {
                        yds = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    yds = "0";
                }
                small_read_count.setText(yds);
                File file = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                        sctp);
                imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") +
                        sctp, new ImageLoader.OnLoadedSuccessListener() {

                    @Override
                    public void onLoaded() {
                        try {
                            File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                    sctp);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                    , small_view, (ImageLoadingListener) null);
                        } catch (Exception e) {
                            small_view.setImageResource(R.drawable.blog_photo_failure);
                            e.printStackTrace();
                        }
                    }

                }, true);

                small_single_news_item.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        //资讯加载详情
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        if (url.contains("mobilemode")) {
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                        } else {
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("tableName", tablename);
                        intent.putExtra("billid", billid);
                        intent.putExtra("title", title);
                        intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                        startActivityForResult(intent, 789);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
                // Appended in call order, so a page added by addMore follows the entries already
                // shown.
                layout_mkgx.addView(small_single_news_item);
            }
        }
    }

    /**
     * 添加横向滑动的条目列表
     *
     * @param title
     */
    private void addViewHor(String title, JSONArray yzrd2) {
        // Appends a titled horizontal strip into layout_mkgx (not layout_all), with one yzrd_item
        // per element of the given array.
        View yzrd = View.inflate(baseActivity, R.layout.mkgx_hor, null);
        layout_mkgx.addView(yzrd);
        TextView title_yzrd = (TextView) yzrd.findViewById(R.id.title_yzrd);
        title_yzrd.setText(title);

        final HorizontalScrollView scroll_yzrd = (HorizontalScrollView) yzrd.findViewById(R.id.scroll_yzrd);
        final LinearLayout ll_yzrd = (LinearLayout) yzrd.findViewById(R.id.ll_yzrd);

        // Elements are added in array order; the strip has no paging and shows them all.
        for (int i = 0; i < yzrd2.length(); i++) {
            JSONObject json = null;
            try {
                json = yzrd2.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String billid = ActivityUtil.getDataFromJson(json, "billid");
            final String title_item = ActivityUtil.getDataFromJson(json, "title");
            final String sctp = ActivityUtil.getDataFromJson(json, "sctp");
            final String url = ActivityUtil.getDataFromJson(json, "url");
            String orderid = ActivityUtil.getDataFromJson(json, "orderid");
            final String tablename = ActivityUtil.getDataFromJson(json, "tablename");
            final String sfpl = ActivityUtil.getDataFromJson(json, "sfpl");
            View yzrd_item = View.inflate(baseActivity, R.layout.yzrd_item, null);
            final ImageView img_yzrd = (ImageView) yzrd_item.findViewById(R.id.img_yzrd);
            imageLoader.LoadImage(Constants.serverAdd.replace("/client.do", "") + sctp, new ImageLoader.OnLoadedSuccessListener() {

                @Override
                public void onLoaded() {
                    try {
                        File bitmap = imageLoader.getFileCache().getFile(Constants.serverAdd.replace("/client.do", "") +
                                sctp);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + bitmap.getPath()
                                , img_yzrd, (ImageLoadingListener) null);
                    } catch (Exception e) {
                        img_yzrd.setImageResource(R.drawable.blog_photo_failure);
                        e.printStackTrace();
                    }
                }

            }, true);
            TextView title_yzrd2 = (TextView) yzrd_item.findViewById(R.id.title_yzrd);
            title_yzrd2.setText(title_item);
            ll_yzrd.addView(yzrd_item);
            // The listener captures this element's own url, billid, title, tablename and sfpl.
            yzrd_item.setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);
                    if (url.contains("mobilemode")) {
                        intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
                    } else {
                        intent.putExtra("url", url);
                    }
                    // Each element supplies its own table name, so items in one strip can report
                    // different tables.
                    intent.putExtra("tableName", tablename);
                    intent.putExtra("billid", billid);
                    intent.putExtra("title", title_item);
                    intent.putExtra("sfpl", sfpl.equals("1") ? true : false);
                    // Started without a request code, unlike the mkgx news cards.
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels a pending shortcut download so its onPostExecute does not run against the views of a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task2 != null) {
            task2.cancel(true);
            task2 = null;
        }
    }
}
