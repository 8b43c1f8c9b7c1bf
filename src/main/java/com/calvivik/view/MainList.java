/*
 * Shows a paged, searchable list of items for the module and scope passed in the launching intent,
 * and opens a detail screen when an entry is tapped. Pull-to-refresh and load-more gestures each
 * start EMobileTask.doAsync with a Callable that fetches one page through
 * EMobileHttpClientData.getList, filtered by the search box text, and turns each NewListItem into
 * a ListItem. The Callable stores the paging fields (currentpage, pagesize, hasnext, itemCount,
 * pagecount) on the activity. The result callback reads them to replace or extend listItems and to
 * tell the list whether more pages exist. When a failure carries the server's invalid-user
 * message, type and type2 record which request failed, so reLoginedCallback can repeat it after
 * reLogin. With preloading switched on in config, scrolling to rest collects detail URLs from
 * getUrl for preLoadUrl.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.bean.NewListItem;
import com.calvivik.view.bean.NewListPage;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.VoiceUtil;
import com.calvivik.view.widget.PullToRefreshListView;
import com.calvivik.view.xmpp.XmppConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MainList extends BaseLoginedActivity {

    /**
     * Request kinds. TYPE_ON_REFRESH reloads page 1 and replaces the list; TYPE_ON_MORE fetches
     * the page after currentpage and appends it.
     */
    private static final int TYPE_ON_REFRESH = 1;
    private static final int TYPE_ON_MORE = 2;

    /**
     * Values of type that name the request chain reLoginedCallback repeats. TYPE_NOTIFY_DATA
     * reruns asyncCallable; TYPE_FRESH_MORE re-triggers the list gesture recorded in type2.
     */
    private static final String TYPE_NOTIFY_DATA = "TYPE_NOTIFY_DATA";
    private static final String TYPE_FRESH_MORE = "TYPE_FRESH_MORE";

    private String type = TYPE_FRESH_MORE;
    /**
     * Set together with type on an invalid-user failure. It is -1 when type is TYPE_NOTIFY_DATA,
     * so neither gesture is replayed.
     */
    private int type2;//TYPE_ON_REFRESH,TYPE_ON_MORE

    private String scopeid, moduleid;
    private PullToRefreshListView list;
    /**
     * Same object as this. Inner listeners and callbacks use it as the Context for tasks, toasts
     * and intents.
     */
    public MainList mainList;
    private View leftBtn;
    private ImageButton searchbtn;
    private EditText keytext;
    /**
     * Kept as the strings the server returns. itemCount is only logged; pagecount fills the
     * load-more status text.
     */
    private String itemCount, pagecount;
    /**
     * Both are overwritten from each successful response, so load-more asks for currentpage + 1
     * using the server's own page size.
     */
    private int currentpage, pagesize; // 从1开始的
    /**
     * 0 means the server reports no further page, and any other value enables load-more. A failed
     * request leaves it unchanged, so the failure callbacks reuse the last known value.
     */
    private int hasnext;

    private VoiceUtil vu;
    /**
     * Entry last opened from the list, set just before the detail activity starts.
     */
    private ListItem activeItem;
    /**
     * Updated on every onScroll, so that onScrollStateChanged knows which rows were on screen when
     * scrolling stopped.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private LinearLayout mLoadingLayout;
    LinearLayout search;

    private View searchcheck;

    @Override
    public boolean _onCreate(Bundle savedInstanceState) {
        AppClose.getInstance().Add(this);
        setContentView(R.layout.main_content);
        Log.i("wcstest", "mainList onCreate..............");
        mainList = this;
        // All view wiring below depends on super._onCreate returning true. Otherwise the method
        // returns false, and fields such as list and vu stay null.
        if (super._onCreate(savedInstanceState)) {
            Intent intent = this.getIntent();

            searchbtn = (ImageButton) this.findViewById(R.id.searchbtn);
            keytext = (EditText) this.findViewById(R.id.search_input);
            keytext.setHint(mR.getString(R.string.input_title_key_word));

            // moduleid and scopeid decide which server list this screen shows; each fetch and each
            // ListItem built from the results carries them.
            moduleid = intent.getStringExtra("moduleid");
            scopeid = intent.getStringExtra("scopeid");
            String title = intent.getStringExtra("title");
            TextView titleview = (TextView) this.findViewById(R.id.text_detail_top_middle);
            titleview.setText(title);

            mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

            search = (LinearLayout) findViewById(R.id.search);
            searchcheck = findViewById(R.id.searchcheck);
            searchcheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (search.getVisibility() != View.VISIBLE) {
                        search.setVisibility(View.VISIBLE);
                    } else {
                        search.setVisibility(View.GONE);
                    }

                }
            });

            ImageButton voicebtn = (ImageButton) findViewById(R.id.voicebtn);
            // VoiceUtil is bound to the voice button and the search box. Its result comes back
            // through onActivityResult below.
            vu = new VoiceUtil(this, voicebtn, keytext, mR.getString(R.string.speak_title_key_word));

            leftBtn = this.findViewById(R.id.letfbtn);
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Hides the keyboard for the search box, then switches the host tab back to
                    // MainIndexActivity instead of finishing this activity.
                    hideOrShowSoftInput(false, keytext);
                    MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
                }
            });

            list = (PullToRefreshListView) this.findViewById(R.id.wflist);
            // Stays hidden until a result or failure callback shows it.
            list.setVisibility(View.GONE);
            list.setOnItemClickListener(new ContactItemClickListener());

            // 数据适配器
            listAdapter = new ListAdapter(this, listItems, list,
                    R.drawable.nopic, 0, false);
            list.setAdapter(listAdapter);

            // The preloading scroll listener is attached only when config.preload is exactly "1".
            if ("1".equals(Constants.config.preload)) {
                list.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Runs once scrolling stops while the first visible row is not position 0.
                        // Example: firstVisibleItem 5 and visibleItemCount 8 give i from 4 to 10,
                        // so up to seven URLs, and preLoadUrl starts at 4. This matches the item
                        // click, where list position p maps to listItems index p - 1.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                                firstVisibleItem > 0) {
                            // 再拉一个其实坐标用来预加载
                            List<String> urls = new ArrayList<String>();
                            for (int i = firstVisibleItem - 1; i < firstVisibleItem + visibleItemCount - 2; i++) {
                                String url = getUrl(i);
                                if (url != null) {
                                    urls.add(url);
                                }
                            }
                            preLoadUrl(urls, firstVisibleItem - 1);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Only records the visible window here; the preloading work happens in
                        // onScrollStateChanged.
                        MainList.this.firstVisibleItem = firstVisibleItem;
                        MainList.this.visibleItemCount = visibleItemCount;

                    }
                });
            }

            // Both gestures go through EMobileTask.doAsync. Each passes one fetch Callable plus a
            // result callback and an exception callback built for the same request kind.
            list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                public void onRefresh() {
                    // Refresh always asks for page "1" with an empty page size string, so the
                    // server chooses the size.
                    EMobileTask.doAsync(mainList, null, null,
                            asyncCallableOnFresh(scopeid, "1", "", TYPE_ON_REFRESH),
                            asyncCallbackOnFresh(TYPE_ON_REFRESH),
                            asyncCallbackExceptionOnFresh(TYPE_ON_REFRESH)
                    );
                }

                @Override
                public void onLoadPageItemList() {
                    // Asks for the page after the last one loaded. For example, currentpage 2 with
                    // pagesize 10 sends "3" and "10".
                    EMobileTask.doAsync(mainList, null, null,
                            asyncCallableOnFresh(scopeid, "" + (currentpage + 1), pagesize + "", TYPE_ON_MORE),
                            asyncCallbackOnFresh(TYPE_ON_MORE),
                            asyncCallbackExceptionOnFresh(TYPE_ON_MORE)
                    );
                }

            });

            // Starts the first load as soon as setup is done; onResume also calls onRefresh.
            list.onRefresh();
            searchbtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    doSearch();
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Builds the background fetch for either request kind. call() reads the search box text when
     * it runs and fetches the requested page. It stores the paging fields on the activity for the
     * callbacks, then maps each NewListItem onto a new ListItem tagged with moduleid and the given
     * scope. A non-numeric pageindex, pagesize or ishavenext makes Integer.parseInt throw
     * NumberFormatException, which ends call() with that exception.
     */
    private Callable<ArrayList<ListItem>> asyncCallableOnFresh(final String scope, final String currentPage, final String pageSize, final int type) {
        return new Callable<ArrayList<ListItem>>() {
            public ArrayList<ListItem> call() throws Exception {
                String key = keytext.getText().toString();
                ArrayList<ListItem> items = new ArrayList<ListItem>();

                NewListPage datas = EMobileHttpClientData.getList(moduleid, scope, currentPage, pageSize, key);
                currentpage = Integer.parseInt(datas.pageindex);//当前页
                pagesize = Integer.parseInt(datas.pagesize);//每页条数
                hasnext = Integer.parseInt(datas.ishavenext);//判断下一页是否有数据。
                itemCount = datas.count;//服务器返回的总条数
                // Only load-more records pagecount; a refresh leaves the previous value in place.
                if (type == TYPE_ON_REFRESH) {
                } else if (type == TYPE_ON_MORE) {
                    pagecount = datas.pagecount;
                }
                Log.i("wcstest", (itemCount + ",hasnext : " + hasnext));

                List<NewListItem> lists = datas.lists;
                for (NewListItem data : lists) {
                    ListItem item = new ListItem();
                    item.setIconStr(data.image);
                    item.setName(data.subject);
                    item.setDesc1(data.description);
                    item.setItemid(data.id);
                    item.setIsnew(data.isnew);
                    item.setModuleid(moduleid);
                    // scope is the argument passed in, which the shown callers take from scopeid.
                    item.setScopeid(scope);
                    items.add(item);
                }

                return items;
            }
        };
    }

    /**
     * Returns the UI-side handler for a finished fetch: refresh replaces listItems, and load-more
     * appends to them. Any other type value yields null, but the shown callers pass only the two
     * constants.
     */
    private Callback<ArrayList<ListItem>> asyncCallbackOnFresh(final int type) {
        if (type == TYPE_ON_REFRESH) {
            return new Callback<ArrayList<ListItem>>() {
                public void onCallback(ArrayList<ListItem> result) {
                    mLoadingLayout.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);

                    // Clear then addAll keeps the same list object the adapter was built with, and
                    // notifyDataSetChanged redraws it.
                    listItems.clear();
                    listItems.addAll(result);
                    listAdapter.notifyDataSetChanged();

                    // hasnext comes from the response just parsed in the Callable.
                    if (hasnext == 0) {
                        list.hasNext(false);
                    } else {
                        list.hasNext(true);
                    }

                    // The first text is a last-updated stamp with the current local time; the
                    // second is the number of records now held.
                    list.onRefreshComplete(getResources().getString(
                            R.string.last_updated)
                            + ":"
                            + new Date().toLocaleString(), "("
                            + getResources().getString(
                            R.string.records_number)
                            + ":" + listItems.size() + ")");

                    // After a refresh, preloading restarts from index 0.
                    preLoad(0);
                }
            };
        } else if (type == TYPE_ON_MORE) {
            return new Callback<ArrayList<ListItem>>() {
                public void onCallback(ArrayList<ListItem> result) {
                    // 标记被滚动到的位置
                    int pos = listItems.isEmpty() ? 0 : listItems.size() - 1;
                    // The loading overlay is dismissed here only when the first page arrives
                    // through load-more; later pages leave it as it is.
                    if (currentpage == 1) {
                        mLoadingLayout.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                    if (hasnext == 0) {
                        list.hasNext(false);
                    } else {
                        list.hasNext(true);
                    }
                    listItems.addAll(result);
                    // The status text shows currentpage and pagecount. pagecount is set only by
                    // TYPE_ON_MORE responses.
                    list.onMoreComplete(getResources().getString(
                            R.string.number)
                            + currentpage
                            + getResources().getString(R.string.page)
                            + ","
                            + getResources().getString(R.string.total)
                            + pagecount
                            + getResources().getString(R.string.pages),
                            "("
                                    + getResources().getString(
                                    R.string.records_number) + ":"
                                    + listItems.size() + ")");

                    preLoad(pos);
                }
            };
        }

        return null;
    }

    /**
     * Handler for a failed refresh or load-more. It restores the load-more state from the last
     * known hasnext, shows the list, and ends the refresh animation for refresh only. It then
     * either starts re-login or shows a toast.
     */
    private Callback<Exception> asyncCallbackExceptionOnFresh(final int type) {
        return new Callback<Exception>() {
            public void onCallback(Exception result) {
                if (hasnext == 0) {
                    list.hasNext(false);
                } else {
                    list.hasNext(true);
                }
                mLoadingLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                if (type == TYPE_ON_REFRESH) {
                    list.onRefreshComplete();
                }
                // Only a ServerMessageException whose trimmed message contains the invalid-user
                // text (code 005) starts re-login; every other failure is toasted.
                if (result instanceof ServerMessageException) {
                    String msg = result.getMessage().trim();
                    if (msg != null && msg.contains("错误: 当前用户信息无效，请重新登录(005)")) {
                        Log.i("wcstest", "sfffffffff");
                        // Remembers this request so reLoginedCallback can repeat the same gesture:
                        // type2 gets TYPE_ON_REFRESH or TYPE_ON_MORE.
                        MainList.this.type = TYPE_FRESH_MORE;
                        MainList.this.type2 = type;
                        reLogin();
                    } else {
                        ExceptionWorkAndToast.ExceptionToast(mainList, result);
                    }
                } else {
                    ExceptionWorkAndToast.ExceptionToast(mainList, result);
                }
            }
        };
    }


    /**
     * Opens the tapped entry. Id, scope, module and title are read back from TextViews inside the
     * row view. The clicked position p maps to listItems index p - 1.
     */
    public class ContactItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String detailid = ((TextView) view
                    .findViewById(R.id.page_list_item_id)).getText().toString();
            String scope = ((TextView) view
                    .findViewById(R.id.page_list_item_scope)).getText()
                    .toString();
            String module = ((TextView) view
                    .findViewById(R.id.page_list_item_module)).getText()
                    .toString();
            String title = ((TextView) view
                    .findViewById(R.id.page_list_item_title)).getText()
                    .toString();
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("moduleid", module);
            intent.putExtra("scope", scope);
            intent.putExtra("detailid", detailid);
            // For a server version string starting with "3." or "2.", an address-page URL is built
            // from everything in serverAdd before "client.do". The eleven para TextViews supply
            // its query values, and para8 alone is URL-encoded.
            if (Constants.serverVersion.indexOf("3.") == 0
                    || Constants.serverVersion.indexOf("2.") == 0) {
                String para1 = ((TextView) view
                        .findViewById(R.id.para1)).getText()
                        .toString();
                String para2 = ((TextView) view
                        .findViewById(R.id.para2)).getText()
                        .toString();
                String para3 = ((TextView) view
                        .findViewById(R.id.para3)).getText()
                        .toString();
                String para4 = ((TextView) view
                        .findViewById(R.id.para4)).getText()
                        .toString();
                String para5 = ((TextView) view
                        .findViewById(R.id.para5)).getText()
                        .toString();
                String para6 = ((TextView) view
                        .findViewById(R.id.para6)).getText()
                        .toString();
                String para7 = ((TextView) view
                        .findViewById(R.id.para7)).getText()
                        .toString();
                String para8 = ((TextView) view
                        .findViewById(R.id.para8)).getText()
                        .toString();
                String para9 = ((TextView) view
                        .findViewById(R.id.para9)).getText()
                        .toString();
                String para10 = ((TextView) view
                        .findViewById(R.id.para10)).getText()
                        .toString();
                String para11 = ((TextView) view
                        .findViewById(R.id.para11)).getText()
                        .toString();
                String url = Constants.serverAdd.substring(0, Constants.serverAdd.indexOf("client.do"))
                        + "address/view.jsp?sessionkey=" + Constants.sessionKey + "&id=" + detailid + "&module=" + module + "&scope=" + scope + "&mobile=" + para1 + "&telephone=" + para2
                        + "&email=" + para3 + "&lastname=" + para4 + "&dept=" + para5 + "&subcom=" + para6 + "&jobtitle=" + para7 +
                        "&msgerurl=" + URLEncoder.encode(para8) + "&manager=" + para9 + "&status=" + para10 + "&location=" + para11;

                intent.putExtra("url", url);
            } else if (ActivityUtil.isServierVersionLagerThanFour(Constants.serverVersion)) {
                String url = Constants.serverAdd + "?method=getuser&userid=" + detailid;
                Log.i("webviewactivity", url);
                intent.putExtra("url", url);
                intent.putExtra("icon", listItems.get(position - 1).getIconStr());
            }

            // Module "12" goes to WeChatActivity with the row's image. Every other module goes to
            // WebViewActivity, and putExtra replaces any "url" chosen above with a getpage URL
            // built from the session key, row id, module and scope.
            if (module != null && module.equals("12")) {
                intent.putExtra("image", ((ListItem) listAdapter.getItem(position - 1)).getIconStr());
                intent.setClass(mainList, WeChatActivity.class);
            } else {
                intent.putExtra("url", Constants.serverAdd + "?sessionkey="
                        + Constants.sessionKey + "&method=getpage&detailid="
                        + detailid + "&module=" + module + "&scope=" + scope);
                // If a WebViewActivity is already in the task, CLEAR_TOP brings it forward and
                // removes the activities above it instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mainList, WebViewActivity.class);
            }
            activeItem = listItems.get(position - 1);
            mainList.startActivity(intent);
            // 应用一个动画效果

            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }
    }

    /**
     * Called after a re-login finishes. TYPE_NOTIFY_DATA reruns the full first-page load through
     * asyncCallable. TYPE_FRESH_MORE calls the list's onRefresh or onMore, depending on type2.
     */
    @Override
    public void reLoginedCallback() {

        if (type.equals(TYPE_NOTIFY_DATA)) {
            EMobileTask.doAsync(mainList, null, null,
                    asyncCallable(),
                    asyncCallback(),
                    asyncCallbackException()
            );
        } else if (type.equals(TYPE_FRESH_MORE)) {
            if (type2 == TYPE_ON_REFRESH) {
                list.onRefresh();
            } else if (type2 == TYPE_ON_MORE) {
                list.onMore();
            }
        }
    }

    /**
     * A first Back press switches to the MainIndexActivity tab and is consumed. Repeated key
     * events and other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // list stays null when super._onCreate returned false, so no refresh is attempted in that
        // case.
        if (list != null) {
            list.onRefresh();
        }
        super.onResume();
    }

    /**
     * Detail-page URL for listItems index position, used by the preloading scroll listener. Module
     * "12" entries, and entries with an empty session key, item id or scope, give null, which the
     * listener skips.
     */
    @Override
    protected String getUrl(int position) {
        String moduleid = listItems.get(position).getModuleid();
        if (!"12".equals(moduleid)
                && !"".equals(Constants.sessionKey)
                && !"".equals(listItems.get(position).getItemid())
                && !"".equals(listItems.get(position).getScopeid())) {
            return Constants.serverAdd + "?sessionkey="
                    + Constants.sessionKey + "&method=getpage&detailid="
                    + listItems.get(position).getItemid() + "&module="
                    + moduleid + "&scope="
                    + listItems.get(position).getScopeid();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Voice input results go to VoiceUtil first, then to the superclass.
        vu.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Search works as a full refresh. The overlay replaces the list, and onRefresh reloads page 1
     * with the keyword the fetch reads from keytext. The keyboard is then closed.
     */
    public void doSearch() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        list.onRefresh();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
    }

    /**
     * Same forwarding to VoiceUtil as onActivityResult, without calling the superclass.
     */
    public void showResult(int requestCode, int resultCode, Intent data) {
        vu.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First-page fetch used when a re-login replays TYPE_NOTIFY_DATA. It mirrors
     * asyncCallableOnFresh for page "1" with an empty page size, but uses the scopeid field and
     * leaves pagecount alone.
     */
    private Callable<ArrayList<ListItem>> asyncCallable() {
        return new Callable<ArrayList<ListItem>>() {
            public ArrayList<ListItem> call() throws Exception {
                String key = keytext.getText().toString();
                ArrayList<ListItem> items = new ArrayList<ListItem>();

                NewListPage datas = EMobileHttpClientData.getList(moduleid,
                        scopeid, "1", "", key);
                currentpage = Integer.parseInt(datas.pageindex);
                pagesize = Integer.parseInt(datas.pagesize);
                hasnext = Integer.parseInt(datas.ishavenext);
                itemCount = datas.count;
                Log.i("MainWorkflow", (itemCount + ",hasnext : " + hasnext));

                List<NewListItem> lists = datas.lists;
                for (NewListItem data : lists) {
                    ListItem item = new ListItem();
                    item.setIconStr(data.image);
                    item.setName(data.subject);

                    item.setDesc1(data.description);
                    item.setItemid(data.id);
                    item.setIsnew(data.isnew);
                    item.setModuleid(moduleid);
                    item.setScopeid(scopeid);
                    items.add(item);
                }

                return items;
            }
        };
    }

    /**
     * Result handler paired with asyncCallable; it repeats the refresh branch of
     * asyncCallbackOnFresh.
     */
    private Callback<ArrayList<ListItem>> asyncCallback() {
        return new Callback<ArrayList<ListItem>>() {
            public void onCallback(ArrayList<ListItem> result) {
                mLoadingLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                listItems.clear();
                listItems.addAll(result);
                listAdapter.notifyDataSetChanged();

                if (hasnext == 0) {
                    list.hasNext(false);
                } else {
                    list.hasNext(true);
                }

                list.onRefreshComplete(getResources().getString(
                        R.string.last_updated)
                        + ":"
                        + new Date().toLocaleString(), "("
                        + getResources().getString(
                        R.string.records_number)
                        + ":" + listItems.size() + ")");

                preLoad(0);
            }
        };
    }

    /**
     * Failure handler paired with asyncCallable. On the invalid-user message it sets type to
     * TYPE_NOTIFY_DATA and type2 to -1, then starts re-login.
     */
    private Callback<Exception> asyncCallbackException() {
        return new Callback<Exception>() {
            public void onCallback(Exception result) {
                if (hasnext == 0) {
                    list.hasNext(false);
                } else {
                    list.hasNext(true);
                }
                Log.i("wcstest", "ssssssssssss");
                if (result instanceof ServerMessageException) {
                    String msg = result.getMessage().trim();
                    if (msg != null && msg.contains("错误: 当前用户信息无效，请重新登录(005)")) {
                        Log.i("wcstest", "sdddddddddd");
                        type = TYPE_NOTIFY_DATA;
                        MainList.this.type2 = -1;
                        reLogin();
                    }
                    // There is no else above, so the re-login case also runs this block. For a
                    // non-empty message the overlay is hidden, but the toast appears only for
                    // module "12" while XmppConnection.SERVER_HOST is null.
                    if (!TextUtils.isEmpty(msg)) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (moduleid.equals("12") && XmppConnection.SERVER_HOST == null) {
                            ExceptionWorkAndToast.ExceptionToast(mainList, result);
                        }
                    }
                } else {
                    ExceptionWorkAndToast.ExceptionToast(mainList, result);
                }
                // The refresh animation ends in every failure case, after any toast or re-login
                // start.
                list.onRefreshComplete();
            }
        };
    }

}
