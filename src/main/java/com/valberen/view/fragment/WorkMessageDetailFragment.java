/*
 * Shows one conversation target's work messages as a list that grows upward in pages of eight and
 * opens each message in a detail screen chosen by its category. loadData picks one of three
 * sources: the PushblicNotic table for category "6", the FlowStatus table in flow mode, or RongIM
 * private-conversation history for everything else. The shared cursor lastMessageId carries each
 * page's oldest id into the next query. Flow rows enter FlowStatus through saveFlowNotice. The
 * broadcast receiver and getUntreatedFlowStateFromServer mark those rows read or delete them, then
 * update the list in place or reload it from the newest row.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvivik.view.DocDetailActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.SignActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.MessageDetailAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.talrivex.utils.TokenRequestUtil;
import com.lorsalin.event.EventTrack;
import com.lorsalin.utils.app.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.message.BasicNameValuePair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List fragment for one target; its state is fixed by the Bundle read in onCreateView, and every
 * page load goes through loadData, which runs its query off the calling path via EMobileTask and
 * merges the result in a callback.
 */
public class WorkMessageDetailFragment extends BaseFragment implements OnClickListener {
    public static final String TAG = "WorkMessageDetail";
    /**
     * Backing list shared by reference with MessageDetailAdapter, kept oldest-first; each row is a
     * string map with keys such as detail, module, scope, last_message, FlowStatus and categoryId.
     * Changes must be followed by notifyDataSetChanged, and older pages are inserted at index 0.
     */
    private ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>();
    /**
     * Cleared by loadData once a page comes back short; after that the scroll listener stops
     * requesting older pages.
     */
    private boolean hasNext = true;
    private ListView listView;
    private MessageDetailAdapter adapter;
    private Bundle bundle;
    /**
     * Set at the start of loadData and cleared in both of its callbacks, so the scroll listener
     * cannot start a second load while one is running.
     */
    private boolean isLoading;
    private String targetId;
    /**
     * Page size, used both as the SQL LIMIT and as the RongIM history count.
     */
    private int loadCount = 8;
    /**
     * Paging cursor: each query asks only for rows or messages older than this id. It stays -1 for
     * the RongIM path, where it is passed as the starting message id. For the SQL paths
     * onCreateView and every reload set it to Integer.MAX_VALUE, so that "recodeId < cursor"
     * admits every row on the first page.
     */
    private int lastMessageId = -1;
    private View loadingView;
    private View rl_no_data;

    /**
     * Header row shown while a page loads; it occupies adapter position 0, so list position p maps
     * to datas index p - 1 in the click handlers.
     */
    private View headView;
    /**
     * True until the first load's callback ends; that first load clears RongIM unread status and,
     * for untreated flow lists, starts the server status check.
     */
    private boolean isFirstLoad = true;
    /**
     * Both flags come from the Bundle: isFlow reads pages from FlowStatus instead of RongIM, and
     * isUntreated limits them to rows whose FlowStatus is still null.
     */
    private boolean isFlow;
    private boolean isUntreated;

    private String categoryId;
    /**
     * Holds the server status check so onDestroy can cancel it.
     */
    private AsyncTask<?, ?, ?> task;
    private View view;
    /**
     * Reacts only in flow mode, and only to intents that carry the flowStatueChanged action or
     * have updateFlowStatue set, which lets the updatalistformWebView action through. Untreated
     * lists drop handled rows by reloading. Other lists mark the matching rows FlowStatus "1" in
     * memory, and also in the database when updateFlowStatue is set. Any exception is printed and
     * the intent is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!isFlow) {
                    return;
                }
                if (!"com.calvivik.view.flowStatueChanged".equals(intent.getAction())
                        && !intent.getBooleanExtra("updateFlowStatue", false)) {
                    return;
                }
                if (datas == null)
                    return;

                // A missing detail becomes "" so that the equals calls below can be made on it.
                String detail = intent.getStringExtra("detail");
                if (detail == null)
                    detail = "";
                // A missing delete list becomes empty so that isEmpty and contains can be called
                // below.
                ArrayList<String> listDelete = intent.getStringArrayListExtra("listDelete");
                if (listDelete == null)
                    listDelete = new ArrayList<>();

                // An untreated list must lose a handled row, not just restyle it, so it is rebuilt
                // from the newest row instead of being edited in place.
                if (isUntreated) {
                    // Without deletions, the list reloads only if the named detail is on screen;
                    // an intent for a detail the list does not hold changes nothing.
                    if (listDelete.isEmpty()) {
                        for (Map<String, String> map : datas) {
                            if (detail.equals(map.get("detail"))) {
                                // 如果是广播则需要更新数据库，intent通信不需要处理
                                if (intent.getBooleanExtra("updateFlowStatue", false)) {
                                    // The update runs inside a non-exclusive transaction, which is
                                    // committed by setTransactionSuccessful and then closed.
                                    EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                                    markFlowStatusRead(detail);
                                    EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                                    EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                                }
                                // Resetting the cursor makes the reload start again from the
                                // newest row, and loadData(true) clears the old rows when its
                                // result arrives.
                                lastMessageId = Integer.MAX_VALUE;
                                loadData(true);
                                // One reload covers every row, so the scan stops at the first
                                // match.
                                return;
                            }
                        }
                    } else {
                        // Any deletion forces a full reload, whatever detail says.
                        lastMessageId = Integer.MAX_VALUE;
                        loadData(true);
                    }
                } else {
                    if (adapter != null) {
                        // Batch results, such as those sent by getUntreatedFlowStateFromServer,
                        // carry listDetail (rows now read) and listDelete (rows now handled)
                        // instead of a single detail.
                        if (intent.getBooleanExtra("hasManyDatas", false)) {
                            // 如果是批量审核
                            ArrayList<String> listDetail = intent.getStringArrayListExtra("listDetail");
                            List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
                            for (Map<String, String> map : datas) {
                                String detailTemp = map.get("detail");
                                // Rows already marked "1" are skipped, so the database is not
                                // written for them again.
                                if (!"1".equals(map.get("FlowStatus")) && listDetail.contains(detailTemp)) {
                                    map.put("FlowStatus", "1");
                                    adapter.notifyDataSetChanged();
                                    // 如果是广播则需要更新数据库，intent通信不需要处理
                                    if (intent.getBooleanExtra("updateFlowStatue", false)) {
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                                        markFlowStatusRead(detailTemp);
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                                    }
                                }
                                // Rows to drop are collected first and removed after the loop,
                                // because removing from the ArrayList during the for-each would
                                // throw ConcurrentModificationException.
                                if (listDelete.contains(detailTemp)) {
                                    listTemp.add(map);
                                }
                            }
                            for (Map<String, String> removeMap : listTemp) {
                                // ArrayList.remove(Object) matches by equals, and HashMap equality
                                // compares contents, so this removes the first row whose contents
                                // are equal to the collected map.
                                datas.remove(removeMap);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Single-detail case: every unread row with this detail is marked
                            // read, in memory and, for broadcasts, in the database.
                            for (Map<String, String> map : datas) {
                                if (!"1".equals(map.get("FlowStatus")) && detail.equals(map.get("detail"))) {
                                    map.put("FlowStatus", "1");
                                    adapter.notifyDataSetChanged();
                                    // 如果是广播则需要更新数据库，intent通信不需要处理
                                    if (intent.getBooleanExtra("updateFlowStatue", false)) {
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                                        markFlowStatusRead(detail);
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets FlowStatus to "1" on every FlowStatus row with this detail; the untreated queries
     * select "FlowStatus is null", so marked rows drop out of them. Callers open and close the
     * transaction around it.
     */
    private static void markFlowStatusRead(String detail) {
        ContentValues values = new ContentValues();
        values.put("FlowStatus", "1");
        EM_DBHelper.getEMDBHelper().getSQLDatabase().update("FlowStatus", values, "detail=?", new String[] { detail });
    }

    /**
     * A workflow notice as it arrives ("wf|" sender, extra {alert "type:text", para {module, scope, detail, creater,
     * receivetime}}) becomes the untreated row of its flow in FlowStatus, which the lists above read.
     */
    public static void saveFlowNotice(Message message) {
        // Only RongIM messages whose target id contains "wf|" and whose content is a TextMessage
        // are stored; anything else returns without a write.
        if (message.getTargetId() == null || !message.getTargetId().contains("wf|") || !(message.getContent() instanceof TextMessage)) {
            return;
        }
        try {
            // A missing or malformed extra, or one with no "para" object, throws JSONException,
            // which is caught below, so nothing is written.
            JSONObject extra = new JSONObject(((TextMessage) message.getContent()).getExtra());
            JSONObject para = extra.getJSONObject("para");
            String alert = ActivityUtil.getDataFromJson(extra, "alert");
            String detail = ActivityUtil.getDataFromJson(para, "detail");
            Map<String, String> params = new HashMap<String, String>(8);
            params.put("module", ActivityUtil.getDataFromJson(para, "module"));
            params.put("scope", ActivityUtil.getDataFromJson(para, "scope"));
            params.put("detail", detail);
            // Keeps the text after the first colon: alert "Approve:Trip request" gives "Trip
            // request". With no colon, indexOf returns -1, the start index becomes 0, and the
            // whole alert is kept.
            params.put("last_message", alert.substring(alert.indexOf(':') + 1));
            params.put("from_name", ActivityUtil.getDataFromJson(para, "creater"));
            // The server's receivetime is preferred; otherwise the message's sent time is
            // formatted.
            params.put("create_time", para.has("receivetime") ? ActivityUtil.getDataFromJson(para, "receivetime")
                    : CalUtil.getformatData(message.getSentTime() + ""));
            params.put("target_id", message.getTargetId());
            // Stores the RongIM message id so that getUntreatedFlowStateFromServer can later
            // delete the chat message when the flow is handled.
            params.put("extra1", String.valueOf(message.getMessageId()));
            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
            // Delete-then-insert in one transaction keeps a single row per detail, and the new row
            // is written without a FlowStatus value.
            EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("FlowStatus", "detail=?", new String[] { detail });
            EM_DBHelper.getEMDBHelper().insert("FlowStatus", params);
            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the system recreates the fragment it uses this no-argument constructor, so bundle stays
     * null and onCreateView falls back to an empty Bundle.
     */
    @SuppressLint("ValidFragment")
    public WorkMessageDetailFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public WorkMessageDetailFragment(Bundle arg) {
        super();
        this.bundle = arg;
    }

    public static final BaseFragment newInstance() {
        WorkMessageDetailFragment fgt = new WorkMessageDetailFragment();
        return fgt;
    }

    /**
     * Passes the caller's Bundle through the constructor instead of setArguments; onCreateView
     * reads it.
     */
    public static final BaseFragment newInstance(Bundle arg) {
        BaseFragment fgt = new WorkMessageDetailFragment(arg);
        return fgt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (activity == null || activity.isFinishing() || (android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) { // 已经处于销毁过程，直接返回
            return v;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calvivik.view.flowStatueChanged");
        filter.addAction("com.calvivik.view.updatalistformWebView");
        // The receiver is registered on the application context, and onDestroy unregisters it from
        // the same context.
        activity.getApplicationContext().registerReceiver(receiver, filter);

        if (bundle == null) {
            bundle = new Bundle();
        }
        // Missing keys read as false or null, so an empty Bundle gives a non-flow list with no
        // categoryId, and loadData then loads nothing.
        isFlow = bundle.getBoolean("isFlow");
        isUntreated = bundle.getBoolean("isUntreated");
        categoryId = bundle.getString("categoryId");
        // The SQL-backed paths page by recodeId, so they start their cursor above every id.
        if (isFlow || "6".equals(categoryId)) {
            lastMessageId = Integer.MAX_VALUE;
        }
        targetId = bundle.getString("targetId");
        bundle.getBoolean("shouldDeleteUnread");
        view = inflater.inflate(R.layout.work_center_message_list_content, null);

        rl_no_data = view.findViewById(R.id.rl_no_data);
        listView = (ListView) view.findViewById(R.id.list_view);
        headView = (LinearLayout) inflater.inflate(R.layout.top_more_list_head, null);
        listView.addHeaderView(headView);
        adapter = new MessageDetailAdapter(activity, categoryId, datas);
        listView.setAdapter(adapter);

        if (!"6".equals(categoryId)) {
            listView.setSelection(datas.size() - 1);
        }
        // A load starts when more pages may exist, none is running, the header (position 0) is the
        // first visible item and the state is idle or fling rather than touch scroll. Reaching the
        // top therefore pulls the next older page.
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (hasNext && !isLoading) {
                    if (adapter != null) {
                        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                            // Redraws visible rows whenever scrolling settles.
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // 当有下拉条，并且没有加载过程才可触发加载
                    if (!isLoading && view.getFirstVisiblePosition() == 0 && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Only category "6" lists get a long-press menu, trimmed to copy and resend.
        if ("6".equals(categoryId)) {
            listView.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so it gets no menu.
                    if (position <= 0)
                        return false;
                    // The text is captured once as final so that both popup buttons below use the
                    // row that was pressed.
                    final String txt = datas.get(position - 1).get("last_message");
                    final View contentView = View.inflate(getActivity(), R.layout.rong_conversation_popup, null); // 加载布局文件
                    // A focusable popup that fills the screen; tapping its own background
                    // dismisses it.
                    final PopupWindow pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, true);
                    contentView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (pop != null)
                                pop.dismiss();
                        }
                    });

                    pop.setOutsideTouchable(true);
                    pop.setFocusable(true);
                    // A non-null background drawable lets outside touches dismiss the popup.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    contentView.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_collection).setVisibility(View.GONE);
                    contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);

                    contentView.findViewById(R.id.bt_copy_msg).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(txt);
                            pop.dismiss();
                        }
                    });
                    contentView.findViewById(R.id.bt_resend_msg).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Resend wraps the text in an RCPublicNoticeMessage and hands it to
                            // ResendListActivity as a Parcelable extra.
                            RCPublicNoticeMessage contentMsg = new RCPublicNoticeMessage();
                            contentMsg.setContent(txt);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ResendListActivity.class);
                            intent.putExtra("content_msg", contentMsg);
                            startActivity(intent);
                            pop.dismiss();
                        }
                    });
                    pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    // Hides the soft keyboard if a view currently holds focus, so it does not
                    // cover the popup.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive() && getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return false;
                }
            });
        }
        // Routes a tap to a screen according to the row's own categoryId (flow rows always carry
        // "1"), after filling a shared intent with module, scope, detail, title and a default
        // getpage url.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (datas == null) { // 避免数据为空，引起的闪退
                    return;
                }
                // Skips the header and any position past the end of the list.
                if (position <= 0 || position - 1 >= datas.size())
                    return;
                Map<String, String> map = datas.get(position - 1);
                final String categoryId = map.get("categoryId");
                String detail = map.get("detail");
                String module = map.get("module");
                String scope = map.get("scope");
                String lastMessage = map.get("last_message");
                String para_url = map.get("notice_url");

                // Default detail url; the branches below replace it where the category needs
                // another page.
                String url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
                        + detail + "&module=" + module + "&scope=" + scope;

                final Intent intent = new Intent();
                intent.putExtra("moduleid", module);
                intent.putExtra("scopeid", scope);
                intent.putExtra("detailid", detail);
                intent.putExtra("title", lastMessage);
                intent.putExtra("isUnread", true);
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A notice_url carrying the third-party free-login marker takes priority over
                // every category, and its final url is resolved through requestToken.
                if (!TextUtils.isEmpty(para_url) && para_url.contains("lkcoffee_client_free_login_third_type")) {
                    requestToken(para_url, intent);
                } else if ("1".equals(categoryId)) {
                    // 流程详情，原生预览
                    String belongto = map.get("belongto");
                    // When the flow belongs to another user id, that id replaces module and scope
                    // in the url and is passed on as belongtouserid.
                    if (StringUtil.isNotEmpty(belongto)) {
                        url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
                                + detail + "&f_weaver_belongto_userid=" + belongto;
                        intent.putExtra("belongtouserid", belongto);
                    } else {
                        url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
                                + detail;
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("moduleid", "");
                    intent.putExtra("scopeid", "");
                    // The detail screen treats the flow as untreated unless the row's FlowStatus
                    // is "1".
                    intent.putExtra("isUntreated", "1".equals(map.get("FlowStatus")) ? false : true);
                    intent.setClass(activity, MainFlowActivity.class);
                    startActivity(intent);
                } else if ("3".equals(categoryId)) {
                    // 公共信息平台
                    String common_url = Constants.serverAdd.replace("client.do", "") + "mobile/plugin/5/detail.jsp?module="
                            + module + "&scope=" + scope + "&id=" + detail + "&title=" + URLEncoder.encode(lastMessage)
                            + "&date=";
                    intent.putExtra("url", common_url);
                    intent.setClass(activity, WebViewActivity.class);
                    startActivity(intent);
                } else if ("4".equals(categoryId)) {
                    // 邮件信息
                    String emailUrl = Constants.serverAdd.replace("client.do", "") + "mobile/plugin/email/EmailView.jsp?mailid="
                            + detail;
                    intent.putExtra("url", emailUrl);
                    intent.setClass(activity, WebViewActivity.class);
                    startActivity(intent);
                } else if ("2".equals(categoryId)) {
                    // 日程信息
                    intent.setClass(activity, WebViewActivity.class);
                    // Both the schedule id and the intent, already aimed at WebViewActivity, are
                    // handed to ActivityUtil.openAnSchudual.
                    ActivityUtil.openAnSchudual(activity, detail, intent);
                } else if ("10".equals(categoryId)) {
                    // 广播消息
                    String broadid = map.get("broadid");
                    String broadUrl = Constants.serverAdd.replace("client.do", "")
                            + "mobile/plugin/social/broadcastdetails.jsp?broadid=" + broadid;
                    intent.putExtra("url", broadUrl);
                    intent.putExtra("title", getString(R.string.broad_cast_detail));
                    intent.setClass(activity, WebViewActivity.class);
                    startActivity(intent);
                } else if ("7".equals(categoryId)) {// 待签forward
                    // Module "17" rows open SignActivity with the scope of the first navigation
                    // item whose component is "17". If no such item exists, nothing opens, and the
                    // method returns in either case.
                    if ("17".equals(map.get("module"))) {
                        for (MenuItem item : EMobileApplication.navItems) {
                            String moduleid = item.component;
                            if ("17".equals(moduleid)) {
                                Intent i = new Intent(activity, SignActivity.class);
                                i.putExtra("moduleid", moduleid);
                                i.putExtra("scopeid", item.scope);
                                i.putExtra("title", getString(R.string.my_sign));
                                startActivity(i);
                                break;
                            }
                        }
                        return;
                    }
                    // Module "-2" rows open notice_url itself: a path starting with "/" is joined
                    // to the server base, an http(s) address first gets login parameters, and any
                    // other value is passed as is. A null notice_url opens nothing.
                    if ("-2".equals(module)) {
                        final String other_url = map.get("notice_url");
                        if (other_url != null) {
                            if (other_url.startsWith("/")) {
                                // "/client.do" is stripped including its slash here, because
                                // other_url brings its own leading "/".
                                url = Constants.serverAdd.replace("/client.do", "") + other_url;
                                intent.putExtra("url", url);
                                intent.setClass(activity, WebViewActivity.class);
                                startActivity(intent);
                            } else if (other_url.startsWith("http://") || other_url.startsWith("https")) {
                                // Fetches loginId, stamp and token from casToThridWeb.do. If the
                                // request fails, json stays null and the address opens unchanged.
                                EMobileTask.doAsync(getActivity(), null, null, new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() {
                                        EMobileHttpClient mClient = EMobileApplication.mClient;
                                        String url = Constants.serverAdd.replace("/client.do", "") + "/casToThridWeb.do";
                                        JSONObject json = null;
                                        try {
                                            json = mClient.postAndGetJson(getClass().getSimpleName(), url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return json;
                                    }
                                }, new Callback<JSONObject>() {
                                    @Override
                                    public void onCallback(JSONObject ret) {
                                        String url2 = other_url;
                                        if (ret != null) {
                                            String loginid = ActivityUtil.getDataFromJson(ret, "loginId");
                                            String stamp = ActivityUtil.getDataFromJson(ret, "stamp");
                                            String token = ActivityUtil.getDataFromJson(ret, "token");
                                            // The separator depends on whether a query string
                                            // already exists: "page?a=1" becomes
                                            // "page?a=1&stamp=…", while "page" becomes
                                            // "page?stamp=…".
                                            if (other_url.contains("?")) {
                                                url2 = other_url + "&stamp=" + stamp + "&loginid=" + loginid + "&token=" + token;
                                            } else {
                                                url2 = other_url + "?stamp=" + stamp + "&loginid=" + loginid + "&token=" + token;
                                            }
                                        }
                                        intent.putExtra("url", url2);
                                        intent.setClass(activity, WebViewActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                intent.putExtra("url", other_url);
                                intent.setClass(activity, WebViewActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Other forward rows treat notice_url as a path under the server base.
                        String lastUrl = Constants.serverAdd.replace("client.do", "") + "" + map.get("notice_url");
                        intent.putExtra("url", lastUrl);
                        intent.setClass(activity, WebViewActivity.class);
                        startActivity(intent);
                    }
                } else if ("8".equals(categoryId)) {// 共享（新建/编辑）
                    // Shared documents open in DocDetailActivity by document id, using a new
                    // intent that ignores the one built above.
                    Intent intent2 = new Intent(getActivity(), DocDetailActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.putExtra("documentid", detail);
                    startActivity(intent2);
                }
            }
        });

        // The first page is requested as soon as the view is built; the list stays empty until the
        // callback arrives.
        loadData(false);
        return view;
    }

    /**
     * TokenRequestUtil turns the url into a final address. isOpenApp sends it to the system as
     * ACTION_VIEW; otherwise it opens in WebViewActivity with the intent prepared by the click
     * handler. Errors go to handleTokenError.
     */
    private void requestToken(String url, Intent intent) {
        TokenRequestUtil.requestThirdFreeLoginToken(getActivity(), url, new TokenRequestUtil.TokenRequestCallback() {
            @Override
            public void onSuccess(String finalurl, boolean isOpenApp) {
                if (isOpenApp) {
                    Intent startIntent = new Intent();
                    startIntent.setAction("android.intent.action.VIEW");
                    Uri tempUrl = Uri.parse(finalurl);
                    startIntent.setData(tempUrl);
                    getActivity().startActivity(startIntent);
                } else {
                    intent.putExtra("url", finalurl);
                    intent.setClass(getActivity(), WebViewActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String type, String url) {
                handleTokenError(type, url);
            }
        }, true);
    }

    /**
     * Bound to the main looper, so the delayed launch in handleTokenError runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示错误信息
     *
     * @param type
     * @param url
     */
    public void handleTokenError(String type, final String url) {
        if (isFragmentInvalid()) {
            return;
        }
        ToastUtil.showLongMsg(getActivity(), type);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFragmentInvalid()) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent startIntent = new Intent();
                startIntent.setAction("android.intent.action.VIEW");
                Uri tempUrl = Uri.parse(url);
                startIntent.setData(tempUrl);
                getActivity().startActivity(startIntent);
            }
        }, 1000);
    }

    /**
     * 当前fragment是否已经失效，是否应该错滞
     *
     * @return true：失效
     */
    private boolean isFragmentInvalid() {
        // Detached, or no longer attached to an activity.
        return isDetached() || getActivity() == null;
    }

    /**
     * Fetches one page older than lastMessageId on a worker, then prepends it to datas in the
     * callback; with isRemoveOldData the old rows are cleared first, giving a reload. The worker
     * fills its own local list, which shadows the field, so the adapter's list changes only inside
     * the callback.
     */
    private void loadData(final boolean isRemoveOldData) {
        isLoading = true;
        // Without a categoryId, nothing is queried and the loading flag is released at once.
        if (ActivityUtil.isNull(categoryId)) {
            isLoading = false;
            return;
        }
        // The header serves as the loading indicator until a callback hides it.
        headView.setVisibility(View.VISIBLE);
        EMobileTask.doAsync(activity, null, null, new Callable<ArrayList<Map<String, String>>>() {

            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>();
                int fetchedCount = 0;
                try {
                    if (isFirstLoad) {
                        // On the first load, the private RongIM conversation for this target is
                        // marked read.
                        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
                    }
                    // Category "6" rows are read from PushblicNotic newest first. Each row moves
                    // the cursor to its recodeId, so the cursor ends at the oldest row of the
                    // page, and a non-numeric id resets it to Integer.MAX_VALUE. The page is then
                    // reversed to oldest-first.
                    if ("6".equals(categoryId)) {
                        String sql = "select * from PushblicNotic where conversationId = '" + targetId + "' and extral is null "
                                + "and recodeId < '" + lastMessageId + "'  order by sendTime desc  limit " + loadCount;
                        EM_DBHelper db = EM_DBHelper.getEMDBHelper();
                        ArrayList<Map<String, String>> list = db.queryBySql(sql);
                        for (Map<String, String> rowData : list) {
                            Map<String, String> map = new HashMap<String, String>(1);
                            map.put("categoryId", categoryId);
                            map.put("last_message", rowData.get("msgContent"));
                            String id = rowData.get("sendId");
                            // The sender name is looked up only when sendId is present; otherwise
                            // it is empty.
                            map.put("from_name", !ActivityUtil.isNull(id) ? SQLTransaction.getInstance().queryNameByID(id) : "");
                            map.put("create_time", CalUtil.transTimeStr(rowData.get("sendTime")));
                            lastMessageId = NumberUtils.toInt(rowData.get("recodeId"), Integer.MAX_VALUE);
                            datas.add(map);
                        }
                        Collections.reverse(datas);
                    } else {
                        // FlowStatus rows arrive in descending recodeId order and are walked from
                        // the last to the first, which yields oldest-first without a reverse. For
                        // ids 20 down to 13, datas gets 13 to 20, and the cursor becomes 13 from
                        // the i == size - 1 row, so the next page asks for recodeId < 13.
                        if (isFlow) {
                            String sql = "select * from FlowStatus where target_id='" + targetId + "' and recodeId < "
                                    + lastMessageId + " order by recodeId desc limit " + loadCount;
                            if (isUntreated) {
                                sql = "select * from FlowStatus where target_id='" + targetId + "' and recodeId < " + lastMessageId
                                        + " and FlowStatus is null order by recodeId desc limit " + loadCount;
                            }
                            EM_DBHelper db = EM_DBHelper.getEMDBHelper();
                            ArrayList<Map<String, String>> list = db.queryBySql(sql);
                            for (int i = list.size() - 1; i >= 0; i--) {
                                Map<String, String> map = list.get(i);
                                if (i == list.size() - 1) {
                                    lastMessageId = NumberUtils.toInt(map.get("recodeId"), Integer.MAX_VALUE);
                                }
                                map.put("create_time", CalUtil.transTimeStr(map.get("create_time")));
                                // Every flow row is forced to category "1", so a tap opens the
                                // flow detail screen.
                                map.put("categoryId", "1");
                                datas.add(map);
                            }
                        } else {
                            // RongIM history is read from the cursor for loadCount messages.
                            // fetchedCount counts every returned message, including skipped ones,
                            // so filtered-out messages do not end paging early.
                            List<Message> list = RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                                    targetId, lastMessageId, loadCount);

                            if (null != list) {
                                fetchedCount = list.size();
                                for (Message message : list) {
                                    Map<String, String> map;
                                    MessageContent messageContent = message.getContent();
                                    if (!(messageContent instanceof TextMessage)) {
                                        // Non-text messages still advance the cursor, so they are
                                        // not fetched again on the next page.
                                        lastMessageId = message.getMessageId();
                                        continue;
                                    }
                                    // The row layout depends on the target id. "SysNotice|"
                                    // targets keep only messages whose sender id also contains it
                                    // and use the plain content. "|sysnotice" targets take their
                                    // text and broadid from extra. All others take the alert and
                                    // para fields.
                                    if (targetId.contains("SysNotice|")) {
                                        if (message.getSenderUserId().contains("SysNotice|")) {
                                            JSONObject senderData = new JSONObject(((TextMessage) messageContent).getExtra());
                                            String from_id = ActivityUtil.getDataFromJson(senderData, "senderid");
                                            String from_name = SQLTransaction.getInstance().queryNameByID(from_id);
                                            map = new HashMap<String, String>(1);
                                            map.put("module", null);
                                            map.put("scope", null);
                                            map.put("detail", null);
                                            map.put("last_message", ((TextMessage) messageContent).getContent());
                                            map.put("notice_url", null);
                                            map.put("from_name", from_name);
                                            map.put("categoryId", categoryId);
                                            map.put("create_time", CalUtil.transTimeStr(CalUtil.getformatData(message.getSentTime() + "")));
                                            datas.add(map);
                                        }
                                    } else if (targetId.contains("|sysnotice")) {
                                        JSONObject senderData = new JSONObject(((TextMessage) messageContent).getExtra());
                                        String from_id = ActivityUtil.getDataFromJson(senderData, "senderid");
                                        String from_name = SQLTransaction.getInstance().queryNameByID(from_id);
                                        map = new HashMap<String, String>(1);
                                        map.put("broadid", ActivityUtil.getDataFromJson(senderData, "broadid"));
                                        map.put("module", null);
                                        map.put("scope", null);
                                        map.put("detail", null);
                                        map.put("last_message", ActivityUtil.getDataFromJson(senderData, "plaintext"));
                                        map.put("notice_url", null);
                                        map.put("from_name", from_name);
                                        map.put("categoryId", categoryId);
                                        map.put("create_time", CalUtil.transTimeStr(CalUtil.getformatData(message.getSentTime() + "")));
                                        datas.add(map);
                                    } else {
                                        JSONObject senderData = new JSONObject(((TextMessage) messageContent).getExtra());
                                        String last_message = ActivityUtil.getDataFromJson(senderData, "alert");
                                        // Except in category "7", the text before the first colon
                                        // is dropped and the rest is rejoined. "Approve:Trip:Day
                                        // 2" becomes "Trip:Day 2". "Approve:" stays whole, because
                                        // split drops the trailing empty string and leaves one
                                        // part.
                                        if (!ActivityUtil.isNull(last_message) && !"7".equals(categoryId)) {
                                            String[] tempStrings = last_message.split(":");
                                            if (tempStrings.length > 1) {
                                                last_message = "";
                                                for (int i = 1; i < tempStrings.length; i++) {
                                                    if (i == tempStrings.length - 1) {
                                                        last_message = last_message + tempStrings[i];
                                                    } else {
                                                        last_message = last_message + tempStrings[i] + ":";
                                                    }
                                                }
                                            }

                                        }
                                        // getJSONObject throws when para is missing. The catch
                                        // below then returns the rows built so far and skips the
                                        // hasNext check.
                                        JSONObject para = senderData.getJSONObject("para");
                                        if (para != null) {
                                            String para_url = ActivityUtil.getDataFromJson(para, "url");
                                            String detail = "";
                                            // The id that detail holds depends on the category:
                                            // "detail" for 1 and 7 (where 7 prefers fullurl as the
                                            // link), "docid" for 8, and "id" otherwise.
                                            if ("1".equals(categoryId) || "7".equals(categoryId)) {
                                                detail = ActivityUtil.getDataFromJson(para, "detail");
                                                if ("7".equals(categoryId) && para.has("fullurl")) {
                                                    para_url = ActivityUtil.getDataFromJson(para, "fullurl");
                                                }
                                            } else if ("8".equals(categoryId)) {
                                                detail = ActivityUtil.getDataFromJson(para, "docid");
                                            } else {
                                                detail = ActivityUtil.getDataFromJson(para, "id");
                                            }
                                            String create_time = "";
                                            if (para.has("receivetime")) {
                                                create_time = ActivityUtil.getDataFromJson(para, "receivetime");
                                            } else {
                                                create_time = CalUtil.getformatData(message.getSentTime() + "");
                                            }

                                            map = new HashMap<String, String>(1);
                                            map.put("module", ActivityUtil.getDataFromJson(para, "module"));
                                            map.put("scope", ActivityUtil.getDataFromJson(para, "scope"));
                                            map.put("detail", detail);
                                            map.put("last_message", last_message);
                                            map.put("notice_url", para_url);
                                            map.put("from_name", ActivityUtil.getDataFromJson(para, "creater"));
                                            map.put("categoryId", categoryId);
                                            map.put("create_time", CalUtil.transTimeStr(create_time));
                                            datas.add(map);
                                        }

                                    }
                                    // The cursor moves to each processed message in turn, ending
                                    // at the last message of the page.
                                    lastMessageId = message.getMessageId();

                                }
                            }
                            // The page is reversed before it is returned, so its order is flipped
                            // ahead of being prepended.
                            Collections.reverse(datas);
                        }

                    }
                    // A page is treated as the last one only when both counts fall short of
                    // loadCount. The SQL paths leave fetchedCount at 0, so for them a flow query
                    // that returns 5 of 8 rows ends paging.
                    if (datas.size() < loadCount && fetchedCount < loadCount) {
                        hasNext = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }
        }, new Callback<ArrayList<Map<String, String>>>() {
            @Override
            public void onCallback(ArrayList<Map<String, String>> ret) {
                // New rows go in front of the old ones. Selecting position length + 1 (the header
                // sits at 0) keeps the row that was on top in view: with 8 new rows, position 9 is
                // the former first row, placed just below the header's height.
                int length = ret.size();
                if (isRemoveOldData) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }

                datas.addAll(0, ret);
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(length + 1, headView.getHeight());

                headView.setVisibility(View.INVISIBLE);
                if (datas.isEmpty()) {
                    rl_no_data.setVisibility(View.VISIBLE);
                } else {
                    rl_no_data.setVisibility(View.GONE);
                }
                isLoading = false;
                // The server status check runs once, after the first page of an untreated flow
                // list.
                if (isFirstLoad && isFlow && isUntreated) {
                    getUntreatedFlowStateFromServer();
                }
                isFirstLoad = false;
                if ("6".equals(categoryId)) {
                    // Category "6" scrolls to datas.size() minus the Bundle's position, which
                    // reads as 0 when the key is missing.
                    int position = bundle.getInt("position");
                    listView.setSelection(datas.size() - position);
                }
                // The loading view is looked up and hidden only the first time either callback
                // runs.
                if (loadingView == null) {
                    loadingView = view.findViewById(R.id.loading);
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Callback<Exception>() {
            // On failure, only the loading state is reset; datas keeps its rows.
            @Override
            public void onCallback(Exception ret) {
                isLoading = false;
                headView.setVisibility(View.INVISIBLE);
                if (loadingView == null) {
                    loadingView = view.findViewById(R.id.loading);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 未处理待办从后台查询状态，如果状态改变修改数并刷新界面
     */
    private void getUntreatedFlowStateFromServer() {
        task = EMobileTask.doAsyncReturnAsyTask(activity, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                boolean isChanged = false;
                String sql = "select detail,extra1,belongto from FlowStatus" + " where target_id='" + targetId
                        + "' and FlowStatus is null ";
                ArrayList<Map<String, String>> datas = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                String requestids = "";
                // The ids are joined from the last row back to the first, with no comma after row
                // 0, and a belongto value is appended after "_". Rows d1, d2 (belongto u) and d3
                // give "d3,d2_u,d1".
                for (int i = datas.size() - 1; i >= 0; i--) {
                    String belongto = datas.get(i).get("belongto");
                    if (i == 0) {
                        if (StringUtil.isNotEmpty(belongto)) {
                            requestids += datas.get(i).get("detail") + "_" + belongto;
                        } else {
                            requestids += datas.get(i).get("detail");
                        }

                    } else {
                        if (StringUtil.isNotEmpty(belongto)) {
                            requestids += datas.get(i).get("detail") + "_" + belongto + ",";
                        } else {
                            requestids += datas.get(i).get("detail") + ",";
                        }

                    }
                }
                // With no untreated rows, the method returns without a request.
                if (ActivityUtil.isNull(requestids)) {
                    return false;
                }
                String jspUrl = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/1/status/requestOperationStatus.jsp";
                JSONArray ret = EMobileApplication.mClient.postAndGetJsonArray(jspUrl, new BasicNameValuePair("requestids",
                        requestids));
                if (ret != null) {
                    ArrayList<String> listDetail = new ArrayList<String>(); // 已读的待办
                    ArrayList<String> listDetailDel = new ArrayList<String>(); // 已读/已审的待办
                    for (int i = 0; i < ret.length(); i++) {
                        JSONObject data = ret.getJSONObject(i);
                        String operatelevel = ActivityUtil.getDataFromJson(data, "operatelevel");
                        // Any other operatelevel leaves the row as it is.
                        if ("2".equals(operatelevel) || "-1".equals(operatelevel)) {
                            isChanged = true;
                            String detail = ActivityUtil.getDataFromJson(data, "requestid");
                            // Each changed row gets its own transaction: a delete for "-1", or
                            // markFlowStatusRead for "2".
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                            if ("-1".equals(operatelevel)) {
                                // 审批后从待办列表移除，数据库删除，并将已处理状态传递给列表更新列表
                                EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("FlowStatus", "detail=?", new String[] { detail });
                                listDetailDel.add(detail);
                            } else {
                                // 已读后更新数据库中状态，并将已处理状态传递给列表更新列表
                                markFlowStatusRead(detail);
                                listDetail.add(detail);

                            }
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        }
                    }
                    try {
                        // RongIM messages are deleted only while Constants.contactItem is set.
                        // Rows whose extra1 equals its id are skipped, and an empty or non-numeric
                        // extra1 turns into 0 and is skipped too.
                        if (Constants.contactItem != null) {
                            if (!listDetailDel.isEmpty()) {
                                List<Integer> mesIds = new ArrayList<Integer>();
                                for (Map<String, String> map : datas) {
                                    if (listDetailDel.contains(map.get("detail"))) {
                                        String idtemp = map.get("extra1");
                                        if (idtemp == null)
                                            idtemp = "";
                                        if (!idtemp.equals(Constants.contactItem.id)) {
                                            int idRongMsg = NumberUtils.toInt(idtemp, 0);
                                            if (idRongMsg != 0)
                                                mesIds.add(idRongMsg);
                                        }
                                    }
                                }
                                if (!mesIds.isEmpty()) {
                                    int[] msgideStr = new int[mesIds.size()];
                                    for (int j = 0; j < mesIds.size(); j++) {
                                        msgideStr[j] = mesIds.get(j);
                                    }
                                    RongIM.getInstance().deleteMessages(msgideStr, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The batch reaches every registered receiver, this fragment's included. Its
                    // untreated branch reloads when listDelete is non-empty, and the callback
                    // below reloads whenever anything changed.
                    if (!listDetail.isEmpty() || !listDetailDel.isEmpty()) {
                        Intent intent = new Intent("com.calvivik.view.flowStatueChanged");
                        intent.putStringArrayListExtra("listDetail", listDetail);
                        intent.putStringArrayListExtra("listDelete", listDetailDel);
                        intent.putExtra("hasManyDatas", true);
                        activity.sendBroadcast(intent);

                    }
                } else {
                    isChanged = false;
                }
                // A null response from the server counts as no change.
                return isChanged ? true : false;
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean ret) {
                // A change reloads from the newest row, replacing the current rows.
                if (ret) {
                    lastMessageId = Integer.MAX_VALUE;
                    loadData(true);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception ret) {

            }
        });

    }

    /**
     * Cancels the pending status check and unregisters the receiver. Each step sits in its own try
     * because unregisterReceiver throws IllegalArgumentException when onCreateView returned before
     * registering.
     */
    @Override
    public void onDestroy() {
        try {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Static join-point description of onClick, built once when the class loads and passed to
     * EventTrack with every click.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    static {
        initPoints();
    }

    /**
     * Describes onClick as a public method taking one View parameter named v and returning void,
     * so that EventTrack can record it.
     */
    private static void initPoints() {
        Factory factory = new Factory("WorkMessageDetailFragment.java", WorkMessageDetailFragment.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.valberen.view.fragment.WorkMessageDetailFragment", "android.view.View",
                        "v", "", "void"), 1028);
    }

    /**
     * The back button finishes the host activity, and other ids do nothing. The finally block
     * reports every click to EventTrack, even when the switch throws.
     */
    @Override
    public void onClick(View v) {
        JoinPoint point;
        point = Factory.makeJP(clickPoint, this, this, v);

        try {
            switch (v.getId()) {
                case R.id.top_back:
                    activity.finish();
                    break;

                default:
                    break;
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(point);
        }
    }
}
