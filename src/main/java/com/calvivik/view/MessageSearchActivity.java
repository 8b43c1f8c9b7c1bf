/*
 * Runs a debounced search over messages, chats and HrmResourceData entries as the user types into
 * condition_text, and shows a grid of server-supplied categories while the box is empty. initData
 * fills the grid in the background; initView wires a TextWatcher that starts a search 500 ms after
 * the last edit. On the main thread the search replaces the contents of messageContainData,
 * chatContainData and HrmResourceData, which SearchAdapter reads to build one row per non-empty
 * section. Each row shows up to three entries plus a link to MessageSearchMoreActivity when there
 * are more, and taps open chats, contacts or result screens.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * 快速搜索
 */
public class MessageSearchActivity extends BaseActivity implements View.OnClickListener {

    GridView gridview;
    ListView listview;
    private TextView tv_cancel;
    ImageView delete_btn;
    EditText condition_text;
    private AnimationDrawable loadingAnim;
    View loading;
    TextView tv_search_key;
    /**
     * Set to index 2 of each accepted search result in onNext; unlike the three lists below it is
     * replaced by reference rather than refilled.
     */
    List<Map<String,String>> ChatMemberContainsData;
    AsyncTask task;
    SearchAdapter adapter;
    /**
     * Message matches read by SearchAdapter; onNext clears and refills this same list object, so
     * the adapter never has to be given a new list.
     */
    List<Map<String,String>> messageContainData = new ArrayList<>();
    /**
     * Chat matches with member-derived entries merged in; cleared together with messageContainData
     * when the search box becomes empty.
     */
    List<Map<String,String>> chatContainData  = new CopyOnWriteArrayList<>();
    /**
     * Matches from HRMResourceCache.search. It is refilled in place like the lists above, and a
     * non-empty list always takes the first row of the adapter.
     */
    List<Map<String,String>> HrmResourceData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search_layout);
        setStatusBarColorBg(getResources().getColor(R.color.grey4));
        // initView must run first, because the callbacks registered in initData use gridview and
        // listview, which are only assigned there.
        initView();
        initData();
    }

    /**
     * Loads the category grid once. The network call runs in the Callable; the grid or the list
     * fallback is set up in the callbacks, and a thrown exception takes the third callback.
     */
    private void initData() {
        EMobileTask.doAsync(this, null, null, new Callable<List<Map<String, String>>>() {
            @Override
            public List<Map<String, String>> call() throws Exception {
                List<Map<String, String>> listTypes = new ArrayList<>();
                try {
                    // The server base has its "client.do" suffix removed before the plugin path is
                    // appended, so a base ending in client.do becomes the base folder plus
                    // mobile/plugin/fullsearch/getjson.jsp.
                    JSONObject obj = EMobileHttpClient.getInstance(MessageSearchActivity.this).getAndGetJson(Constants.serverAdd.replace("client.do", "") + "mobile/plugin/fullsearch/getjson.jsp");
                    JSONArray categoryArray = obj.getJSONArray("list");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        Map<String,String> map = new HashMap<>();
                        // Each "list" entry is a "type:label" string; for example "7:Docs" becomes
                        // the single-entry map {"7" = "Docs"}, which WeiSouTypeAdapter and
                        // openWeiSouWithKey both rely on.
                        String[] childs = categoryArray.getString(i).split(":");
                        map.put(childs[0],childs[1]);
                        listTypes.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return listTypes;
            }
        }, new Callback<List<Map<String, String>>>() {
            @Override
            public void onCallback(final List<Map<String, String>> pCallbackValue) {
                // With no categories there is nothing to show in the grid, so the (empty) result
                // list takes its place.
                if (pCallbackValue.size() == 0) {
                    gridview.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    WeiSouTypeAdapter adapter = new WeiSouTypeAdapter(pCallbackValue);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions in the grid match positions in pCallbackValue because the
                            // adapter is built from that same list.
                            Map<String,String> map = pCallbackValue.get(position);
                            openWeiSouWithKey(map);
                        }
                    });
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception pCallbackValue) {
                // A failed load falls back to the same layout as an empty category list.
                gridview.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds the views, adds the optional web-search footer, attaches SearchAdapter and installs
     * the TextWatcher that drives every search.
     */
    private void initView() {
        loading = findViewById(R.id.loading);
        View iv = findViewById(R.id.anim);
        // The loading view's background must be an AnimationDrawable or this cast fails; it is
        // started once and only the loading view's visibility is toggled afterwards.
        loadingAnim = (AnimationDrawable) iv.getBackground();
        loadingAnim.start();
        View view = View.inflate(this, R.layout.search_msg_list_footer, null);
        TextView tv_weisou_name = (TextView) view.findViewById(R.id.tv_weisou_name);
        listview = (ListView) findViewById(R.id.listview);
        gridview = (GridView) findViewById(R.id.gridview);
        // The footer is added only when a navigation item with component "16" exists, which is
        // also the item toWeiSouSearch later looks for.
        if (EMobileApplication.mApplication1.navItems != null) {
            //微搜
            for (MenuItem item : EMobileApplication.mApplication1.navItems) {
                if ("16".equals(item.component)) {
                    // addFooterView runs before listview.setAdapter below, which older Android
                    // versions require for footers to appear.
                    listview.addFooterView(view);
                    String label = item.lable;
                    if (StringUtil.isNotEmpty(label)) {
                        // Without a non-empty label the footer keeps the text from its layout.
                        tv_weisou_name.setText(label);
                    }
                    break;
                }
            }
        }

        // These lookups run even when the footer was not added, so ll_foot gets its click listener
        // either way, but it can only be tapped when the footer is in the list.
        tv_search_key = (TextView) view.findViewById(R.id.tv_search_key);
        LinearLayout ll_foot = (LinearLayout) view.findViewById(R.id.ll_foot);
        ll_foot.setOnClickListener(this);
        adapter = new SearchAdapter() ;
        listview.setAdapter(adapter);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        condition_text = (EditText) findViewById(R.id.condition_text);

        // Each edit cancels the pending timer and updates the visible panels at once, then
        // schedules a new search, so only the last edit within 500 ms reaches the search.
        condition_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Disposing the previous timer is what makes this a debounce: typing "a" then
                    // "ab" 200 ms apart disposes the timer for "a", and one search for "ab" starts
                    // 500 ms after the second edit.
                    if (changedTimer != null) {
                        // 停止上一次计时
                        changedTimer.dispose();
                        changedTimer = null;
                    }
                    String key = s.toString().trim();
                    Log.e("!!!!", key);
                    key.replaceAll("%", "");
                    // A non-empty key switches from the category grid to the result list and shows
                    // the loading view until onNext hides it.
                    if (StringUtil.isNotEmpty(key)) {
                        loading.setVisibility(View.VISIBLE);
                        gridview.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.VISIBLE);
                        // The footer shows the untrimmed text; onClick trims it before building
                        // the web search URL.
                        tv_search_key.setText(s.toString());
                        // The listener is set again on every non-empty edit; each one only clears
                        // the text.
                        delete_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Setting empty text calls afterTextChanged again, which takes the
                                // empty branch and restores the grid.
                                condition_text.setText("");
                                delete_btn.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        // An empty key shows the grid again and empties the message and chat lists
                        // before refreshing the adapter.
                        loading.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                        tv_search_key.setText("");
                        delete_btn.setVisibility(View.INVISIBLE);
                        messageContainData.clear();
                        chatContainData.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancels any AsyncTask held in task before a new search is scheduled; finish does
                // the same.
                if (task != null) {
                    task.cancel(true);
                    task = null;
                }
                String key = s.toString().trim();
                // On an empty key the old timer is already disposed and no new one is made, so any
                // search still pending is dropped.
                if (StringUtil.isEmpty(key)) {
                    return;
                }
                // 使用rxjava进行defer
                changedTimer = Flowable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Long>() {
                            // Flowable.timer emits on RxJava's computation scheduler, so accept,
                            // and therefore the building of the search chain, runs off the main
                            // thread.
                            @Override
                            public void accept(Long aLong) {
                                // searchRx is built once and reused for every later search.
                                // reset() stores the key in the object's own field, and that field
                                // shadows the local key. doSearch copies the key the most recent
                                // reset stored, and the search and its result use that copy.
                                if (searchRx == null) {
                                    // Created on the first search and kept in the searchRx field.
                                    searchRx = new HRMResourceCache.ISearchRx() {
                                        String key;

                                        @Override
                                        public void doSearch() {
                                            // The final copy is what the inner Function and
                                            // subscriber capture, so a later reset cannot change
                                            // the key an already started search compares and
                                            // highlights with.
                                            final String searchKey = key;
                                            HRMResourceCache.search(searchKey, 0)
                                                    .concatMap(new Function<List<Map<String, String>>, Publisher<List<List<Map<String, String>>>>>() {
                                                        @Override
                                                        public Publisher<List<List<Map<String, String>>>> apply(List<Map<String, String>> s) {
                                                            // 获取相关微信记录数据和相关讨论组
                                                            List<Map<String, String>> messageContainsData = ActivityUtil.getMessageContainsData(searchKey);
                                                            // Message and chat matches come from ActivityUtil,
                                                            // while s is the list HRMResourceCache.search
                                                            // emitted for the same key.
                                                            List<Map<String, String>> chatContainsData = ActivityUtil.getChatContainsData(searchKey);
                                                            // 获取相关联系人数据和群聊
                                                            List<Map<String, String>> chatMemberContainsData = ActivityUtil.getChatMemberAndHrmResouceData(s);
                                                            // 这里把相关的聊天去掉
                                                            for (Map<String,String> line : chatMemberContainsData) {
                                                                // For each member-derived entry, at most one chat
                                                                // entry with the same group_id is removed; the break
                                                                // right after remove stops iterating the list that
                                                                // was just changed.
                                                                for (Map<String,String> chatEntry : chatContainsData) {
                                                                    if (line.get("group_id").equals(chatEntry.get("group_id"))) {
                                                                        chatContainsData.remove(chatEntry);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // Merge example: chat entries for groups A and B
                                                            // plus a member entry for group B leave A followed
                                                            // by the member version of B.
                                                            chatContainsData.addAll(chatMemberContainsData);
                                                            // Order is fixed and read by index in onNext: 0
                                                            // messages, 1 merged chats, 2 member entries, 3 the
                                                            // HRMResourceCache results.
                                                            List<List<Map<String, String>>> result = new ArrayList<>(4);
                                                            result.add(messageContainsData);
                                                            result.add(chatContainsData);
                                                            result.add(chatMemberContainsData);
                                                            result.add(s);
                                                            return Flowable.just(result);
                                                        }
                                                    })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new CommonSubscriber<List<List<Map<String, String>>>>() {
                                                        // Runs on the main thread because of observeOn, so
                                                        // the adapter lists are only changed here and by the
                                                        // empty-key branch, both on the main thread.
                                                        @Override
                                                        public void onNext(List<List<Map<String, String>>> result) {
                                                            // Stale results are dropped: if a search for "ab"
                                                            // finishes after the box already reads "abc", the
                                                            // lists and the adapter are left as they are.
                                                            if (!searchKey.equals(condition_text.getText().toString().trim())) {
                                                                return;
                                                            }
                                                            // Each list is cleared and refilled before
                                                            // notifyDataSetChanged, so getCount and getView see
                                                            // one consistent result set.
                                                            messageContainData.clear();
                                                            messageContainData.addAll(result.get(0));
                                                            chatContainData.clear();
                                                            chatContainData.addAll(result.get(1));
                                                            ChatMemberContainsData = result.get(2);
                                                            HrmResourceData.clear();
                                                            HrmResourceData.addAll(result.get(3));
                                                            // searchKey is the key this search was started with.
                                                            adapter.setKey(searchKey);
                                                            adapter.notifyDataSetChanged();
                                                            // Only an accepted result hides the loading view; a
                                                            // stale result returns before this line.
                                                            loading.setVisibility(View.GONE);

                                                        }

                                                        @Override
                                                        protected void onFailure(String title, String result) {
                                                            super.onFailure(title, result);
                                                            // Shows the failure text from CommonSubscriber as a
                                                            // toast after calling its own handling.
                                                            ActivityUtil.DisplayToast(MessageSearchActivity.this, result);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void reset(String key) {
                                            this.key = key;
                                        }
                                    };
                                }
                                // reset must come before doSearch, since doSearch copies the key
                                // that reset stored.
                                searchRx.reset(key);
                                searchRx.doSearch();
                            }
                        });
            }
        });

    }


    /**
     * Handles the cancel button and the footer's web search link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.ll_foot:
                String sKey = "";
                try {
                    sKey = tv_search_key.getText().toString().trim();
                    // The single-argument URLEncoder.encode uses the platform default charset; if
                    // encoding throws, the trimmed but unencoded key is used.
                    sKey = URLEncoder.encode(sKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing "/client.do" from the server base and appending the list page gives the
                // base folder plus /mobile/plugin/fullsearch/list.jsp with the key as sKey.
                String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/fullsearch/list.jsp?sKey=" + sKey;
                toWeiSouSearch(url);
                break;
        }
    }

    @Override
    public void finish() {
        // Cancels task before the activity closes; task is also cancelled on every text change.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.finish();
    }

    /**
     * Opens WebViewActivity with the module, scope and label of the first navigation item whose
     * component is "16"; if none matches, nothing happens.
     */
    private void toWeiSouSearch(String url) {
        for (MenuItem item : EMobileApplication.mApplication1.navItems) {
            if ("16".equals(item.component)) {
                Intent intent = new Intent();
                intent.putExtra("moduleid", item.module);
                intent.putExtra("scopeid", item.scope);
                intent.putExtra("title", item.lable);
                intent.putExtra("url", url);
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Caches the two views of a category grid cell so recycled cells skip findViewById.
     */
    class typesViewHolder {
        TextView tv_type_name1;
        ImageView iv_type_icon1;
    }

    //微搜types数据展现
    class WeiSouTypeAdapter extends BaseAdapter {

        /**
         * Each entry is a single-entry map from category type to label, as built in initData.
         */
        private List<Map<String, String>> TypesData;

        public WeiSouTypeAdapter(List<Map<String, String>> TypesData) {
            this.TypesData = TypesData;
        }

        @Override
        public int getCount() {
            return TypesData.size();
        }

        @Override
        public Object getItem(int position) {
            return TypesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its typesViewHolder tag when given one, and inflates and tags a
         * new cell only when it is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            typesViewHolder holder = null;
            if (convertView == null) {
                holder = new typesViewHolder();
                convertView = View.inflate(MessageSearchActivity.this, R.layout.weisou_types_item, null);
                holder.tv_type_name1 = (TextView) convertView.findViewById(R.id.tv_type_name1);
                holder.iv_type_icon1 = (ImageView) convertView.findViewById(R.id.iv_type_icon1);
                convertView.setTag(holder);
            } else {
                holder = (typesViewHolder) convertView.getTag();
            }
            Map<String, String> map = TypesData.get(position);
            // Each map holds one entry, so this loop runs once: the value becomes the label and
            // the key picks the icon from ActivityUtil.getWeiSouIconByType.
            for (String key : map.keySet()) {
                holder.tv_type_name1.setText(map.get(key));
                holder.iv_type_icon1.setImageResource(ActivityUtil.getWeiSouIconByType(key));
            }
            return convertView;
        }
    }

    /**
     * Holds the views of one section row, which has three entry slots (numbered 1 to 3), a header
     * tip, a "more" link and separator lines.
     */
    class ViewHolder {
        TextView tv_tip, tv_more, tv_count1, tv_count2, tv_count3;
        AsyncImageView async_icon1, async_icon2, async_icon3;
        RelativeLayout rl_search_content1, rl_search_content2, rl_search_content3;
        LinearLayout ll_user_content1, ll_user_content2, ll_user_content3, ll_more;
        TextView tv_title1, tv_title2, tv_title3;
        TextView tv_content1, tv_content2, tv_content3;
        TextView tv_job1, tv_job2, tv_job3;
        TextView tv_partment1, tv_partment2, tv_partment3;
        View view_big_line, view_smale_line, view_smale_line1, view_smale_line2, view_smale_line3;
    }

    /**
     * Shows up to three rows, one per non-empty section, in the fixed order HrmResourceData,
     * chatContainData, messageContainData.
     */
    class SearchAdapter extends BaseAdapter {

        /**
         * The key of the last accepted search; it is passed to the entry binders for highlighting
         * and to the "more" screen.
         */
        private String keyWord;

        private SearchAdapter() {
        }

        /**
         * Counts the non-empty sections: for example 2 messages, 0 chats and 5 HrmResourceData
         * entries fail every test above the last, so the result is 2.
         */
        @Override
        public int getCount() {
            int messageCount = messageContainData.size();
            int chatCount = chatContainData.size();
            int hrmResourceCount = HrmResourceData.size();
            if (messageCount > 0 && chatCount > 0 && hrmResourceCount > 0) {
                return 3;
            } else if (messageCount == 0 && chatCount == 0 && hrmResourceCount == 0) {
                return 0;
            } else if ((messageCount == 0 && chatCount == 0) || (messageCount == 0 && hrmResourceCount == 0) || (chatCount == 0 && hrmResourceCount == 0)) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Called from onNext just before notifyDataSetChanged, so the rows are rebuilt with the
         * key that produced the data.
         */
        public void setKey(String keyWord) {
            this.keyWord = keyWord;
        }

        @Override
        public Object getItem(int position) {
            // Rows have no single item, so this returns null; taps are handled by listeners inside
            // each row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every branch sets the visibility of each slot, separator and
         * "more" link it uses instead of relying on the layout defaults.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MessageSearchActivity.this, R.layout.search_message_item, null);
                holder.async_icon1 = (AsyncImageView) convertView.findViewById(R.id.async_icon1);
                holder.async_icon2 = (AsyncImageView) convertView.findViewById(R.id.async_icon2);
                holder.async_icon3 = (AsyncImageView) convertView.findViewById(R.id.async_icon3);
                holder.rl_search_content1 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content1);
                holder.rl_search_content2 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content2);
                holder.rl_search_content3 = (RelativeLayout) convertView.findViewById(R.id.rl_search_content3);
                holder.tv_content1 = (TextView) convertView.findViewById(R.id.tv_content1);
                holder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
                holder.tv_content3 = (TextView) convertView.findViewById(R.id.tv_content3);
                holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
                holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
                holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView) convertView.findViewById(R.id.tv_title3);
                holder.tv_count1 = (TextView) convertView.findViewById(R.id.tv_count1);
                holder.tv_count2 = (TextView) convertView.findViewById(R.id.tv_count2);
                holder.tv_count3 = (TextView) convertView.findViewById(R.id.tv_count3);
                holder.view_big_line = convertView.findViewById(R.id.view_big_line);
                holder.view_smale_line = convertView.findViewById(R.id.view_smale_line);
                holder.view_smale_line1 = convertView.findViewById(R.id.view_smale_line1);
                holder.view_smale_line2 = convertView.findViewById(R.id.view_smale_line2);
                holder.view_smale_line3 = convertView.findViewById(R.id.view_smale_line3);
                holder.ll_user_content1 = (LinearLayout) convertView.findViewById(R.id.ll_user_content1);
                holder.ll_user_content2 = (LinearLayout) convertView.findViewById(R.id.ll_user_content2);
                holder.ll_user_content3 = (LinearLayout) convertView.findViewById(R.id.ll_user_content3);
                holder.tv_job1 = (TextView) convertView.findViewById(R.id.tv_job1);
                holder.tv_job2 = (TextView) convertView.findViewById(R.id.tv_job2);
                holder.tv_job3 = (TextView) convertView.findViewById(R.id.tv_job3);
                holder.tv_partment1 = (TextView) convertView.findViewById(R.id.tv_partment1);
                holder.tv_partment2 = (TextView) convertView.findViewById(R.id.tv_partment2);
                holder.tv_partment3 = (TextView) convertView.findViewById(R.id.tv_partment3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // view_big_line separates sections, so it shows under every row except the last: with
            // 3 rows, positions 0 and 1 show it and position 2 hides it.
            if (getCount() == 1) {
                holder.view_big_line.setVisibility(View.GONE);
            } else if (getCount() == 2) {
                if (position == 0) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            } else if (getCount() == 3) {
                if (position == 0 || position == 1) {
                    holder.view_big_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_big_line.setVisibility(View.GONE);
                }
            }
            // Position 0 shows the first non-empty section in the order HrmResourceData, chats,
            // messages.
            if (position == 0) {
                if (HrmResourceData.size() > 0) {
                    holder.tv_tip.setText(R.string.address_list);
                    holder.tv_count1.setVisibility(View.GONE);
                    holder.tv_count2.setVisibility(View.GONE);
                    holder.tv_count3.setVisibility(View.GONE);
                    // Only HrmResourceData rows show the ll_user_content blocks; the other section
                    // branches hide them.
                    holder.ll_user_content1.setVisibility(View.VISIBLE);
                    holder.ll_user_content2.setVisibility(View.VISIBLE);
                    holder.ll_user_content3.setVisibility(View.VISIBLE);
                    // Three or more entries fill all three slots; the entries from the fourth on
                    // are reached only through the "more" link.
                    if (HrmResourceData.size() >= 3) {
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> itemOne = HrmResourceData.get(0);
                        Map<String, String> itemTwo = HrmResourceData.get(1);
                        Map<String, String> itemThree = HrmResourceData.get(2);
                        // Exactly three entries leave nothing more to show, so the link is hidden;
                        // four or more show it.
                        if (HrmResourceData.size() == 3) {
                            holder.ll_more.setVisibility(View.GONE);
                        } else {
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(getString(R.string.see_more_people));
                            // Type 3 tells MessageSearchMoreActivity that the list holds
                            // HrmResourceData entries; 1 is used for chats and 2 for messages.
                            setLookMoreClick(holder.ll_more, HrmResourceData, keyWord, 3);

                        }
                        setHrmResourceContainsViewClick(holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.tv_job1, holder.tv_partment1);
                        setHrmResourceContainsViewClick(holder.async_icon2, holder.rl_search_content2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.tv_job2, holder.tv_partment2);
                        setHrmResourceContainsViewClick(holder.async_icon3, holder.rl_search_content3, holder.tv_title3, holder.tv_content3, itemThree, keyWord, holder.tv_job3, holder.tv_partment3);
                    } else {
                        // With one or two entries the unused slots and their separators are hidden
                        // and the "more" link is never shown.
                        if (HrmResourceData.size() == 1) {
                            Map<String, String> itemOne = HrmResourceData.get(0);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.GONE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.GONE);
                            setHrmResourceContainsViewClick(holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.tv_job1, holder.tv_partment1);
                        } else if (HrmResourceData.size() == 2) {
                            Map<String, String> itemOne = HrmResourceData.get(0);
                            Map<String, String> itemTwo = HrmResourceData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setHrmResourceContainsViewClick(holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.tv_job1, holder.tv_partment1);
                            setHrmResourceContainsViewClick(holder.async_icon2, holder.rl_search_content2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.tv_job2, holder.tv_partment2);
                        }
                    }
                } else {
                    // No HrmResourceData entries, so position 0 falls to chats if there are any,
                    // otherwise to messages.
                    holder.ll_user_content1.setVisibility(View.GONE);
                    holder.ll_user_content2.setVisibility(View.GONE);
                    holder.ll_user_content3.setVisibility(View.GONE);
                    // Chat entries show tv_count, which setChatContainsViewClick fills with the
                    // member count.
                    if (chatContainData.size() > 0) {
                        holder.tv_tip.setText(R.string.wei_xin_group);
                        holder.tv_count1.setVisibility(View.VISIBLE);
                        holder.tv_count2.setVisibility(View.VISIBLE);
                        holder.tv_count3.setVisibility(View.VISIBLE);
                        if (chatContainData.size() >= 3) {
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> itemOne = chatContainData.get(0);
                            Map<String, String> itemTwo = chatContainData.get(1);
                            Map<String, String> itemThree = chatContainData.get(2);
                            if (chatContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(getString(R.string.see_more_chat));
                                // Type 1 marks the list as chat entries for
                                // MessageSearchMoreActivity.
                                setLookMoreClick(holder.ll_more, chatContainData, keyWord, 1);
                            }
                            setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                            setChatContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, itemTwo, keyWord);
                            setChatContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, holder.tv_count3, holder.rl_search_content3, itemThree, keyWord);
                        } else {
                            if (chatContainData.size() == 1) {
                                Map<String, String> itemOne = chatContainData.get(0);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                            } else if (chatContainData.size() == 2) {
                                Map<String, String> itemOne = chatContainData.get(0);
                                Map<String, String> itemTwo = chatContainData.get(1);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.VISIBLE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.VISIBLE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                                setChatContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, itemTwo, keyWord);
                            }
                        }
                    } else {
                        // Reached only when both earlier sections are empty, so messageContainData
                        // is non-empty here because getCount returned at least 1.
                        holder.tv_tip.setText(getString(R.string.discover_message));
                        holder.tv_count1.setVisibility(View.GONE);
                        holder.tv_count2.setVisibility(View.GONE);
                        holder.tv_count3.setVisibility(View.GONE);
                        if (messageContainData.size() >= 3) {
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> itemOne = messageContainData.get(0);
                            Map<String, String> itemTwo = messageContainData.get(1);
                            Map<String, String> itemThree = messageContainData.get(2);
                            if (messageContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(getString(R.string.see_more_chat_msg));
                                // Type 2 marks the list as message entries for
                                // MessageSearchMoreActivity.
                                setLookMoreClick(holder.ll_more, messageContainData, keyWord, 2);

                            }
                            setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                            setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                            setMessageContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, itemThree, keyWord, holder.rl_search_content3);
                        } else {
                            if (messageContainData.size() == 1) {
                                Map<String, String> itemOne = messageContainData.get(0);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                            } else if (messageContainData.size() == 2) {
                                Map<String, String> itemOne = messageContainData.get(0);
                                Map<String, String> itemTwo = messageContainData.get(1);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.VISIBLE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.VISIBLE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                                setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                            }

                        }
                    }

                }
            } else if (position == 1) {
                // Position 1 is the second non-empty section: chats when HrmResourceData and chats
                // are both non-empty, otherwise messages.
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);
                // When HrmResourceData filled position 0, chats take position 1 if present;
                // otherwise messages do.
                if (HrmResourceData.size() > 0) {
                    if (chatContainData.size() > 0) {
                        holder.tv_tip.setText(R.string.wei_xin_group);
                        holder.tv_count1.setVisibility(View.VISIBLE);
                        holder.tv_count2.setVisibility(View.VISIBLE);
                        holder.tv_count3.setVisibility(View.VISIBLE);
                        if (chatContainData.size() >= 3) {
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> itemOne = chatContainData.get(0);
                            Map<String, String> itemTwo = chatContainData.get(1);
                            Map<String, String> itemThree = chatContainData.get(2);
                            if (chatContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(getString(R.string.see_more_chat));
                                setLookMoreClick(holder.ll_more, chatContainData, keyWord, 1);
                            }
                            setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                            setChatContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, itemTwo, keyWord);
                            setChatContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, holder.tv_count3, holder.rl_search_content3, itemThree, keyWord);
                        } else {
                            if (chatContainData.size() == 1) {
                                Map<String, String> itemOne = chatContainData.get(0);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                            } else if (chatContainData.size() == 2) {
                                Map<String, String> itemOne = chatContainData.get(0);
                                Map<String, String> itemTwo = chatContainData.get(1);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.VISIBLE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.VISIBLE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                setChatContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, itemOne, keyWord);
                                setChatContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, itemTwo, keyWord);
                            }
                        }
                    } else {
                        holder.tv_tip.setText(getString(R.string.discover_message));
                        holder.tv_count1.setVisibility(View.GONE);
                        holder.tv_count2.setVisibility(View.GONE);
                        holder.tv_count3.setVisibility(View.GONE);
                        if (messageContainData.size() >= 3) {
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> itemOne = messageContainData.get(0);
                            Map<String, String> itemTwo = messageContainData.get(1);
                            Map<String, String> itemThree = messageContainData.get(2);
                            if (messageContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(getString(R.string.see_more_chat_msg));
                                setLookMoreClick(holder.ll_more, messageContainData, keyWord, 2);

                            }
                            setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                            setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                            setMessageContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, itemThree, keyWord, holder.rl_search_content3);
                        } else {
                            if (messageContainData.size() == 1) {
                                Map<String, String> itemOne = messageContainData.get(0);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.GONE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.GONE);
                                setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                            } else if (messageContainData.size() == 2) {
                                Map<String, String> itemOne = messageContainData.get(0);
                                Map<String, String> itemTwo = messageContainData.get(1);
                                holder.rl_search_content1.setVisibility(View.VISIBLE);
                                holder.rl_search_content2.setVisibility(View.VISIBLE);
                                holder.rl_search_content3.setVisibility(View.GONE);
                                holder.view_smale_line1.setVisibility(View.VISIBLE);
                                holder.view_smale_line3.setVisibility(View.GONE);
                                holder.ll_more.setVisibility(View.GONE);
                                holder.view_smale_line2.setVisibility(View.GONE);
                                setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                                setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                            }

                        }
                    }
                } else {
                    // With HrmResourceData empty, position 0 was chats, so position 1 can only be
                    // messages.
                    holder.tv_tip.setText(getString(R.string.discover_message));
                    holder.tv_count1.setVisibility(View.GONE);
                    holder.tv_count2.setVisibility(View.GONE);
                    holder.tv_count3.setVisibility(View.GONE);
                    if (messageContainData.size() >= 3) {
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> itemOne = messageContainData.get(0);
                        Map<String, String> itemTwo = messageContainData.get(1);
                        Map<String, String> itemThree = messageContainData.get(2);
                        if (messageContainData.size() == 3) {
                            holder.ll_more.setVisibility(View.GONE);
                        } else {
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(getString(R.string.see_more_chat_msg));
                            setLookMoreClick(holder.ll_more, messageContainData, keyWord, 2);

                        }
                        setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                        setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                        setMessageContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, itemThree, keyWord, holder.rl_search_content3);
                    } else {
                        if (messageContainData.size() == 1) {
                            Map<String, String> itemOne = messageContainData.get(0);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.GONE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.GONE);
                            setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                        } else if (messageContainData.size() == 2) {
                            Map<String, String> itemOne = messageContainData.get(0);
                            Map<String, String> itemTwo = messageContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                            setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                        }

                    }
                }

            } else if (position == 2) {
                // A third row exists only when all three sections are non-empty, so it is always
                // the message section.
                holder.tv_tip.setText(getString(R.string.discover_message));
                holder.tv_count1.setVisibility(View.GONE);
                holder.tv_count2.setVisibility(View.GONE);
                holder.tv_count3.setVisibility(View.GONE);
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);
                if (messageContainData.size() >= 3) {

                    holder.rl_search_content1.setVisibility(View.VISIBLE);
                    holder.rl_search_content2.setVisibility(View.VISIBLE);
                    holder.rl_search_content3.setVisibility(View.VISIBLE);
                    holder.view_smale_line1.setVisibility(View.VISIBLE);
                    holder.view_smale_line2.setVisibility(View.VISIBLE);
                    holder.view_smale_line3.setVisibility(View.VISIBLE);
                    Map<String, String> itemOne = messageContainData.get(0);
                    Map<String, String> itemTwo = messageContainData.get(1);
                    Map<String, String> itemThree = messageContainData.get(2);
                    if (messageContainData.size() == 3) {
                        holder.ll_more.setVisibility(View.GONE);
                    } else {
                        holder.ll_more.setVisibility(View.VISIBLE);
                        holder.tv_more.setText(getString(R.string.see_more_chat_msg));
                        setLookMoreClick(holder.ll_more, messageContainData, keyWord, 2);

                    }
                    setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                    setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                    setMessageContainsViewClick(holder.async_icon3, holder.tv_title3, holder.tv_content3, itemThree, keyWord, holder.rl_search_content3);
                } else {
                    if (messageContainData.size() == 1) {
                        Map<String, String> itemOne = messageContainData.get(0);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.GONE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.GONE);
                        setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                    } else if (messageContainData.size() == 2) {
                        Map<String, String> itemOne = messageContainData.get(0);
                        Map<String, String> itemTwo = messageContainData.get(1);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        setMessageContainsViewClick(holder.async_icon1, holder.tv_title1, holder.tv_content1, itemOne, keyWord, holder.rl_search_content1);
                        setMessageContainsViewClick(holder.async_icon2, holder.tv_title2, holder.tv_content2, itemTwo, keyWord, holder.rl_search_content2);
                    }

                }

            }
            // Positions beyond 2 never occur because getCount returns at most 3.
            return convertView;
        }
    }

    /**
     * Opens the search for one category; the single-entry map from initData is passed as a
     * Serializable extra.
     */
    private void openWeiSouWithKey(Map<String, String>map ){
        Intent intent = new Intent(MessageSearchActivity.this, SearchWeiSouByTypeActivity.class);
        intent.putExtra("search_map", (Serializable) map);
        startActivity(intent);
    }

    /**
     * Binds one chat entry: avatar, highlighted group name, optional matched member name and
     * member count, and a tap that opens the discussion chat.
     */
    private void setChatContainsViewClick(AsyncImageView icon, TextView title, TextView content, TextView count, RelativeLayout rl, final Map<String, String> line, String keyWord) {
        String groupId = line.get("group_id");
        // The discussion avatar is looked up only when Constants.config is set with
        // isOpenfireModule; otherwise the default portrait is used.
        if (Constants.config != null && Constants.config.isOpenfireModule) {
            icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            Map<String, String> map = null;
            boolean isLoadIcon = false;
            try {
                // Reads the stored "discussion_icon" list and uses the first map that has a
                // non-empty value for this group_id; a read or cast error falls back to the
                // default portrait.
                List<Map<String, String>> list = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                if (list != null && list.size() > 0) {
                    for (Map<String, String> mapobj : list) {
                        if (mapobj.containsKey(groupId)) {
                            if (StringUtil.isNotEmpty(mapobj.get(groupId))) {
                                isLoadIcon = true;
                                map = mapobj;
                                break;
                            }
                        }
                    }
                    if (isLoadIcon) {
                        // The avatar URL swaps "client" for "downloadpic" in the server base
                        // (every occurrence), then adds the stored path as url and asks for a
                        // thumbnail.
                        icon.setAvatar(Constants.serverAdd.replace("client", "downloadpic") + "?url=" + map.get(groupId) + "&thumbnail=1", R.drawable.rc_default_discussion_portrait);
                    } else {
                        icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } else {
                    icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
            } catch (Exception e) {
                e.printStackTrace();
                icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            }
        } else {
            icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        }
        // ActivityUtil.matcherSearchTitle colours the key in blue within the group name.
        title.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), line.get("group_name"), keyWord));
        // contain_name is present only on some entries; without it the content line is hidden so a
        // recycled row does not keep old text.
        if (line.containsKey("contain_name")) {
            content.setVisibility(View.VISIBLE);
            content.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), getString(R.string.search_contain) + ":" + line.get("contain_name"), keyWord));
        } else {
            content.setVisibility(View.GONE);
        }
        String member_ids = line.get("member_ids");
        // The member count is the number of newline-separated ids: "a\nb\nc" gives 3.
        String[] members = member_ids.split("\n");
        count.setText(String.format(getString(R.string.search_chat_size), members.length));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the discussion by group_id, with group_name as its title.
                RongIM.getInstance().startDiscussionChat(MessageSearchActivity.this, groupId, line.get("group_name"));
            }
        });

    }

    /**
     * Binds one HrmResourceData entry: avatar from HeaderURL, highlighted Name, SubCompanyName,
     * title and DepartmentName, with a tap that opens that entry's ID in ActivityUtil.openAddress.
     */
    private void setHrmResourceContainsViewClick(AsyncImageView icon, RelativeLayout rl, TextView title, TextView content, final Map<String, String> line, String keyWord, TextView tv_job, TextView tv_partment) {
        // The avatar URL is built the same way as the discussion avatars, with "client" replaced
        // by "downloadpic" in the server base.
        icon.setAvatar(Constants.serverAdd.replace("client", "downloadpic") + "?url=" + line.get("HeaderURL") + "&thumbnail=1", R.drawable.widget_dface_loading);
        title.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), line.get("Name"), keyWord));
        content.setText(line.get("SubCompanyName"));
        tv_job.setText(line.get("title"));
        tv_partment.setText(line.get("DepartmentName"));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openAddress(MessageSearchActivity.this, line.get("ID"));
            }
        });
    }

    /**
     * Used for message entries that match more than one message: the tap opens
     * MessageSearchResultActivity with the conversation id, count, category and key.
     */
    public void setItemOnClick(View ll, final String title, final String target_id, final String count, final String category_id, final String key_word) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchResultActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("targetId", target_id);
                intent.putExtra("count", count);
                intent.putExtra("category", category_id);
                intent.putExtra("keyword", key_word);
                startActivity(intent);
            }
        });

    }

    /**
     * Used for a message entry with exactly one match: it shows the highlighted message text and
     * opens that conversation at the message's send time.
     */
    public void setSingleItemClick(View ll, final String targetId, final String title, String msgContent, TextView content, String category_id, String key_word, final String sendtime) {
        try {
            // msgContent must be JSON with a "content" field; if parsing fails the exception is
            // printed, content keeps its current text and the click handler below is still set.
            JSONObject obj = new JSONObject(msgContent);
            String conversation_content = ActivityUtil.getDataFromJson(obj, "content");
            CharSequence sp = ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), conversation_content, key_word);
            content.setText(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Category "1" opens a private conversation; any other value, null included, opens a
        // discussion.
        final Conversation.ConversationType conversationtType1 = "1".equals(category_id) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.DISCUSSION;
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openConversation(MessageSearchActivity.this, targetId, conversationtType1, title, sendtime);
            }
        });

    }

    /**
     * Opens MessageSearchMoreActivity for one whole section; type is 1 for chats, 2 for messages
     * and 3 for HrmResourceData entries.
     */
    private void setLookMoreClick(LinearLayout ll_more, final List<Map<String,String>> data, final String keyword, final int type) {
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchMoreActivity.class);
                intent.putExtra("dataType", type);
                // The extra is the activity's own list, cast to Serializable, so the contents
                // passed are those present when the link is tapped.
                intent.putExtra("data", (Serializable) data);
                intent.putExtra("key", keyword);
                startActivity(intent);
            }
        });

    }

    /**
     * Binds one conversation from messageContainData: title and avatar by category, then either
     * the single message or a count of matches.
     */
    private void setMessageContainsViewClick(AsyncImageView icon, TextView title, TextView content, final Map<String, String> conversationdata, final String keyWord, RelativeLayout rl) {
        String category_id = conversationdata.get("category_id");
        // 比较
        String conversationTitile;
        // Category "1" takes its name and portrait from the UserInfo that setRongIMUser returns
        // for target_id.
        if ("1".equals(category_id)) {
            conversationTitile = "";
            String groupId = conversationdata.get("target_id");
            UserInfo card = EMobileApplication.mApplication1.setRongIMUser(groupId);
            icon.setAvatar(card.getPortraitUri());
            conversationTitile = card.getName();
        } else {
            conversationTitile = "";
            String groupId = conversationdata.get("target_id");
            // Other categories follow the same avatar lookup as setChatContainsViewClick, keyed by
            // target_id.
            if (Constants.config != null && Constants.config.isOpenfireModule) {
                icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                Map<String, String> map = null;
                boolean isLoadIcon = false;
                try {
                    List<Map<String, String>> list = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                    if (list != null && list.size() > 0) {
                        for (Map<String, String> mapobj : list) {
                            if (mapobj.containsKey(groupId)) {
                                if (StringUtil.isNotEmpty(mapobj.get(groupId))) {
                                    isLoadIcon = true;
                                    map = mapobj;
                                    break;
                                }
                            }
                        }
                        if (isLoadIcon) {
                            icon.setAvatar(Constants.serverAdd.replace("client", "downloadpic") + "?url=" + map.get(groupId) + "&thumbnail=1", R.drawable.rc_default_discussion_portrait);
                        } else {
                            icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                        }
                    } else {
                        icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
            }else{
                icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            }
            // The title of a non-private conversation comes from the local message database, keyed
            // by target_id.
            conversationTitile = MessageDatabaseManager.getInstance().getConversationTitle(conversationdata.get("target_id"));
        }
        title.setText(conversationTitile);
        content.setVisibility(View.VISIBLE);
        String count = conversationdata.get("count");
        // A count of exactly "1" shows the message itself; any other value shows the count text
        // and opens the list of matches.
        if ("1".equals(count)) {
            setSingleItemClick(rl, conversationdata.get("target_id"), conversationTitile, conversationdata.get("content"), content, category_id, keyWord, conversationdata.get("send_time"));
        } else {
            // The count string is shown as is, followed by the message_count resource text.
            content.setText(count + getString(R.string.message_count));
            setItemOnClick(rl, conversationTitile, conversationdata.get("target_id"), conversationdata.get("count"), category_id, keyWord);
        }
    }

    /**
     * The pending 500 ms search timer; afterTextChanged disposes it before scheduling the next
     * one.
     */
    Disposable changedTimer;
    /**
     * The reusable searcher, created on the first search; each search calls reset with the new key
     * and then doSearch.
     */
    HRMResourceCache.ISearchRx searchRx;
}
