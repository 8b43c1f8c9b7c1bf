/*
 * Runs the home screen shown after login. After a cold restart it rebuilds in-memory login state
 * from disk and preferences, and it logs in again when that state is incomplete. It shows a
 * ViewPager of tab fragments built from Constants.navList, with up to five bottom buttons. Every
 * login path ends in doWorkAfterLogin, which either starts the HR data load (its completion
 * message comes back through handler and re-enters it) or builds the pager, fetches an IM token,
 * connects RongIM and syncs local tables. State is shared through static fields of Constants and
 * EMobileApplication and through SharedPreferences. It also routes RongIM conversation clicks and
 * switches accounts by restarting itself.
 */
package com.calvivik.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valberen.view.fragment.AddressFragment;
import com.valberen.view.fragment.AppFragment;
import com.valberen.view.fragment.MessageListFragment;
import com.valberen.view.fragment.MyFragment;
import com.valberen.view.fragment.WebViewFragment;
import com.valberen.view.fragment.WorkCenterListFragment;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Account;
import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Menu;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.push.MessageService;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.retrofit.HttpHelper;
import com.calvivik.view.rongmessage.ClearUnReadCountMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.EM_DataBase;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DigestUtils;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.ScanUtils;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertImageDialog;
import com.calvivik.view.widget.BounceCircle;
import com.calvivik.view.widget.RoundNumber;
import com.google.gson.Gson;
import com.talrivex.ams.UpdateHelper;
import com.talrivex.bean.QueryEhrEmpInfoRequest;
import com.talrivex.bean.QueryEhrEmpInfoRespond;
import com.talrivex.env.DomainConfig;
import com.talrivex.http.security.HttpAesCrypto;
import com.talrivex.http.security.HttpSignUtils;
import com.talrivex.lkhttp.LKHttpClient;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.lib.social.internal.PlatformConfig;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the five bottom tab containers and as RongIM's conversation-list
 * behaviour listener. doWorkAfterLogin and connectRongIM register it with RongContext, so
 * conversation clicks, long clicks and portrait clicks from the IM list arrive here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RongIM.ConversationListBehaviorListener {
    public static final String TAG = "MainActivity";
    /**
     * Set at the very start of onCreate, before super.onCreate, so code reaching through this
     * static sees the newest instance. Nothing in this class clears it.
     */
    public static MainActivity mainActivity;
    /**
     * Holds the fragments created by the pager adapter, keyed by Menu.id. finish() calls onDestroy
     * on each one and then sets the map to null; getItem creates a new map if the pager asks for a
     * page afterwards.
     */
    public Map<String, BaseFragment> fragments = new LinkedHashMap<>(1);
    /**
     * Fragment of the selected tab, set by setViewPageAdapter and addFragment. onResume forwards
     * onNewResume to it only when its head_layout already exists.
     */
    public BaseFragment currFragment;
    /**
     * The message code that makes handler open WorkMessageDetailActivity for the target id carried
     * in msg.obj.
     */
    private final int OPEN_DETAIL_ACTIVITY = 100;

    /**
     * Turns RongIM unread-count changes into a com.rongim.unreadNum broadcast.
     * RongImUnreadBroadCastReceiver, registered in onCreate2, draws that count on mainUnread. The
     * listener is attached 500 ms after a successful connect and counts only private and
     * discussion conversations.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        public void onMessageIncreased(int count) {
            Intent intent = new Intent();
            intent.setAction("com.rongim.unreadNum");
            intent.putExtra("totalUnreadCount", count);
            MainActivity.this.sendBroadcast(intent);
        }
    };
    /**
     * Static overlay used for the drag-to-dismiss unread badge. initView binds it and sets its
     * finish listener, and the mainUnread touch callbacks in initMenu move it.
     */
    public static BounceCircle circle;
    /**
     * The five bottom tab containers in layout order. bottomImgaes and bottomTexts use the same
     * indexes. initMenu writes into these arrays by navList position, so navList must hold at most
     * five menus.
     */
    public View[] bottoms = new View[5];
    private ImageView[] bottomImgaes = new ImageView[5];
    private TextView[] bottomTexts = new TextView[5];
    public View bottom;
    /**
     * When true and the data load finished over the network, initEmobileData shows the
     * net_re_login toast once and resets this flag.
     */
    private boolean isRelogin;
    /**
     * Becomes true on the first successful RongIM connect. getItem copies its current value into
     * the arguments of each new fragment, so fragments created before the connect carry false.
     */
    private boolean isRongConnected = false;
    /**
     * Limits the share-from-browser ResendListActivity launch to the first successful connect of
     * this activity.
     */
    private boolean isFirstInResend = true;
    /**
     * Counts token fetches that reached connectRongIM. onTokenIncorrect asks for a new token only
     * while the count is below 7, and a successful connect resets it to 0, so repeated bad tokens
     * stop after seven attempts.
     */
    private int requestTokenCount = 0;
    /**
     * Set when handler receives HRRESOURE_LOADED. doWorkAfterLogin then takes the full branch even
     * when the hr_asy preference is false, and getMobileSucess does not start another HR load.
     */
    private boolean isFromHRourse;
    /**
     * Created only once; setViewPageAdapter returns early when it already exists, so the pager is
     * never rebuilt for a changed navList.
     */
    private TabFragmentPagerAdapter mAdapter;

    /**
     * Connectivity receiver. doWorkAfterLogin registers it the first time it is needed, and
     * onDestroy unregisters it and sets the field back to null.
     */
    private NetReceiver netReceiver;
    public View mainTopHead;
    /**
     * Copied from the isMaster intent extra when getItem builds the message list fragment. That
     * fragment receives the same value in its arguments.
     */
    public boolean isMaster;
    /**
     * The menu whose defaultItem is "1", found by initMenu; refreshBottomView falls back to the
     * first navList entry. onCreate2 and initEmobileData open its tab through addFragment when its
     * fragment is not in fragments yet.
     */
    private Menu firstOpenMenu;
    private RongImUnreadBroadCastReceiver receiver;
    /**
     * Pager index of the default tab when setViewPageAdapter found no fragment for it. getItem
     * sets isLoadInCreate on the fragment built at this position; the default value 0 marks the
     * first page.
     */
    private int firstSelectItem = 0;
    private ViewPager mViewPager;
    private RoundNumber mainUnread;
    /**
     * True when the launching intent carries a share_form_brower bundle. That bundle is kept in
     * formBrowerBundle and passed to ResendListActivity after the first successful RongIM connect.
     */
    private boolean isformbrower;
    private Bundle formBrowerBundle;
    /**
     * True when onCreate finds mPref missing or isFromEmobile false, which this class treats as a
     * cold restart. In that case every cache is reloaded from disk, IM connections are reset, and
     * pager code takes the shown fragment from the adapter when fragments has no entry for it.
     */
    boolean isAppKilledBySystem = false;
    /**
     * Set when onCreate2 continues with cached login data instead of a fresh login.
     * getMobileSucess then does not start another HR load.
     */
    private boolean isAutoShowView;
    /**
     * NetReceiver lets the first connected-network broadcast after doWorkAfterLogin resets this
     * flag pass without trying to reconnect. Later broadcasts may reconnect.
     */
    public boolean isFistNetReceive = true;

    private ImageLoader loader;

    public static boolean isTouchable = true;

    /**
     * Becomes true only when onCreate runs to its end. It stays false when onCreate1 sent the user
     * to LoginActivity.
     */
    public boolean isExecuteOnCreate = false;

    /**
     * Main-thread handler. It is passed to ActivityUtil.loadHrData, whose completion arrives as
     * HRRESOURE_LOADED, and it also serves OPEN_DETAIL_ACTIVITY messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OPEN_DETAIL_ACTIVITY && msg.obj != null) {
                String targetId = msg.obj.toString();
                Intent intent = new Intent(MainActivity.this, WorkMessageDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String title;
                String categoryId;
                // Patterns are tested by substring in this order, so an id containing both wf| and
                // mails| counts as workflow. An id matching none of the four patterns is dropped
                // and nothing starts. Example: "x|mails|y" opens the email title with category 4,
                // while "wf|9" opens category 1 with an empty title.
                if (targetId.contains("wf|")) {
                    title = "";
                    categoryId = "1";
                } else if (targetId.contains("schedus|")) {
                    title = MainActivity.this.getString(R.string.schedule);
                    categoryId = "2";
                } else if (targetId.contains("mails|")) {
                    title = MainActivity.this.getString(R.string.address_email);
                    categoryId = "4";
                } else if (targetId.contains("meetting|")) {
                    title = MainActivity.this.getString(R.string.meeting);
                    categoryId = "3";
                } else {
                    return;
                }
                intent.putExtra("targetId", targetId);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("title", title);
                MainActivity.this.startActivity(intent);
            } else if (msg.what == ActivityUtil.HRRESOURE_LOADED) {
                if (RongContext.getInstance() != null) {
                    RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTING);
                }
                isFromHRourse = true;
                MainActivity.this.doWorkAfterLogin(true);
            }
        }
    };

    /**
     * Asks once per install for location, audio, camera, calendar and contacts-write permissions.
     * The isCheckedPermission flag is committed before the request, so later calls return early
     * even if the user denied everything. Below API 23 nothing happens, because runtime permission
     * requests start at that level.
     */
    private void applyPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!EMobileApplication.mPref.getBoolean("isCheckedPermission", false)) {
                EMobileApplication.mPref.edit().putBoolean("isCheckedPermission", true).commit();
            } else {
                return;
            }
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_CONTACTS};
            List<String> needPermission = new ArrayList<>();
            for (String temp : permissions) {
                // Only permissions not yet granted are collected. If all seven are already
                // granted, no dialog is shown.
                if (checkSelfPermission(temp) != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(temp);
                }
            }
            if (!needPermission.isEmpty()) {
                requestPermissions(needPermission.toArray(new String[needPermission.size()]), 100);
            }
        }
    }

    /**
     * Builds the pager once. navList comes from memory, else from the navListDatas file, else from
     * a four-tab default whose first tab is the default item. The method then selects the menu
     * whose defaultItem is "1". If that menu's fragment exists, doWorkByActivity runs on it at
     * once; if not, its index goes to firstSelectItem so getItem flags the fragment when it is
     * created.
     */
    private void setViewPageAdapter() {
        if (mAdapter != null) {
            return;
        }
        if (Constants.navList == null || Constants.navList.isEmpty()) {
            List rs = (List) ObjectToFile.readObject("navListDatas");
            Constants.navList = (List<Menu>) rs;
        }
        if (Constants.navList == null || Constants.navList.isEmpty()) {
            Constants.navList = new LinkedList<>();
            Menu m1 = new Menu();
            m1.id = "1";
            m1.displayname = getString(R.string.discover_message);
            m1.defaultItem = "1";
            Constants.navList.add(m1);
            Menu m2 = new Menu();
            m2.id = "2";
            m2.displayname = getString(R.string.application);
            Constants.navList.add(m2);
            Menu m3 = new Menu();
            m3.id = "3";
            m3.displayname = getString(R.string.address_list);
            Constants.navList.add(m3);
            Menu m4 = new Menu();
            m4.id = "4";
            m4.displayname = getString(R.string.doc_mine);
            Constants.navList.add(m4);
        }
        if (mViewPager == null) {
            mViewPager = (ViewPager) this.findViewById(R.id.view_pager_layout);
            // An offscreen limit of five covers every bottom slot, so tab fragments stay attached
            // once created and switching tabs keeps their views.
            mViewPager.setOffscreenPageLimit(5);
        }
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), Constants.navList);
        mViewPager.setAdapter(mAdapter);
        // The tab fragments draw their own headers, so the activity's top bar is hidden once the
        // pager is attached.
        mainTopHead.setVisibility(View.GONE);
        for (int index = 0; index < Constants.navList.size(); index++) {
            Menu menu = Constants.navList.get(index);
            if (!"1".equals(menu.defaultItem)) {
                continue;
            }
            mViewPager.setCurrentItem(index, false);
            currFragment = fragments.get(menu.id);
            // After a cold restart FragmentPagerAdapter finds fragments restored by the
            // FragmentManager and does not call getItem, so the fragments map may lack them. In
            // that case the adapter's last primary item is used and stored under this menu id.
            if (isAppKilledBySystem && null == currFragment) {
                currFragment = mAdapter.currFragment;
                fragments.put(menu.id, currFragment);
            }
            if (null != currFragment) {
                currFragment.doWorkByActivity();
            } else {
                firstSelectItem = index;
            }
            break;
        }
    }

    /**
     * The order of steps matters. The static instance is set first, then the cold-restart state
     * (IM connections, server address, cookies) is rebuilt. onCreate1 loads caches and may
     * redirect to login and return. initView then binds the views that onCreate2 and
     * doWorkAfterLogin use.
     */
    public void onCreate(final Bundle savedInstanceState) {
        mainActivity = this;
        super.onCreate(savedInstanceState);
        PlatformConfig.init(this);
        overridePendingTransition(R.anim.none, R.anim.none);

        loader = ImageLoader.getInstance(MainActivity.this);
        final Intent intent = getIntent();
        final boolean isFromWelcome = intent.getBooleanExtra("isFromWelcome", false);
        isformbrower = intent.hasExtra("share_form_brower");
        if (isformbrower) {
            formBrowerBundle = intent.getBundleExtra("share_form_brower");
        }
        // Push launches are not opened here. The link JSON holds module, detail, url and the title
        // extra, or alert when title is absent. It is handed to PushActionManager and acted on in
        // onResume through startPushAction.
        if (intent.getBooleanExtra("isFromPush", false)) {
            // 推送参数交给PushActionManager，onResume时打开（流程 module 1 -> 流程页面，其他 -> url）
            try {
                JSONObject link = new JSONObject();
                link.put("module", intent.getStringExtra("moduleid"));
                link.put("detail", intent.getStringExtra("detailid"));
                link.put("url", intent.getStringExtra("url"));
                // Example: an intent with title "A" and alert "B" stores "A"; without a title
                // extra it stores "B".
                link.put("alert", intent.hasExtra("title") ? intent.getStringExtra("title") : intent.getStringExtra("alert"));
                com.calvivik.view.push.PushAction action = new com.calvivik.view.push.PushAction();
                action.setPush_link(link.toString());
                com.calvivik.view.push.PushActionManager.getInstance().init(action);
                com.calvivik.view.push.PushActionManager.getInstance().setFront(true);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // ChangeAccountTask sets isFromEmobile to true before restarting this activity, and
        // onCreate1 resets it to false. A false or missing value here is therefore treated as a
        // cold restart, and in-memory IM and session state is rebuilt.
        if (EMobileApplication.mPref == null || !EMobileApplication.mPref.getBoolean("isFromEmobile", false)) {
            isAppKilledBySystem = true;

            try {
                // Any existing RongIM and XMPP connections are dropped, so a later connect starts
                // from the token flow instead of a stale session.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().disconnect(false);
                }
            } catch (Exception e1) {
                Log.e(TAG, e1.toString());
            }
            try {
                if (XmppConnection.getConnection() != null) {
                    XmppConnection.closeConnection();
                }
            } catch (Exception e) {
            }

            // Conversations cached by a previous run are replaced by an empty list.
            EMobileApplication.conversationCacheData = new ArrayList<Conversation>();
            if (null == EMobileApplication.conversationCacheData) {
                EMobileApplication.conversationCacheData = new ArrayList<Conversation>();
            }
            String _ad = DomainConfig.getBaseUrl();
            if (_ad.indexOf("https://") != -1) {
                Constants.serverAdd = _ad + "/client.do";
            } else if (_ad.indexOf("http://") != -1) {
                Constants.serverAdd = _ad + "/client.do";
            } else {
                Constants.serverAdd = "http://" + _ad + "/client.do";
            }

            // Restores the HTTP session from the emcks preferences. Each value is decrypted by
            // EmobileSK with the jsonCookie string resource, parsed by Gson into a
            // BasicClientCookie and added to the shared client's cookie store. The JSESSIONID
            // entry also becomes Constants.sessionKey, which getTokenWithNewMethord sends later.
            // Values that decrypt to null are skipped, and any exception abandons the remaining
            // cookies without a log entry.
            try {
                SharedPreferences saveCookies = this.getSharedPreferences("emcks", Context.MODE_PRIVATE);
                Map cookies = saveCookies.getAll();
                if (cookies != null) {
                    Set keys = cookies.keySet();
                    Iterator keys_itera = keys.iterator();
                    Gson json = new Gson();
                    while (keys_itera.hasNext()) {
                        String key = (String) keys_itera.next();
                        String cookiejson = (String) cookies.get(key);
                        if ((cookiejson = EmobileSK.decryptEmobileSK(getString(R.string.jsonCookie), cookiejson)) != null) {
                            BasicClientCookie _cookie = json.fromJson(cookiejson, BasicClientCookie.class);
                            EMobileHttpClient.httpClient.getCookieStore().addCookie(_cookie);
                            if ("JSESSIONID".equals(key)) {
                                Constants.sessionKey = _cookie.getValue();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // onCreate1 returns true after it has started LoginActivity and finished this one. The
        // rest of setup is then skipped, because nav items were missing and the tab bar cannot be
        // built.
        if (this.onCreate1(isFromWelcome)) {
            return;
        }
        initView();
        this.onCreate2(isFromWelcome);
        isExecuteOnCreate = true;


        // 检测更新
        check4Update();
        initScope();
        requestWaterInfo();
    }

    /**
     * Fetches employee info for the saved username through LKHttpClient. When a non-null response
     * arrives, the application stores it and draws the watermark over this activity. With no saved
     * username no request is made and no watermark is added; errors are only logged.
     */
    private void requestWaterInfo() {
        String empNo = EMobileApplication.mPref.getString("username", "");
        Log.d("requestWaterInfo", "userName: " + empNo);
        if (TextUtils.isEmpty(empNo)) return;

        HttpOnNextListener<QueryEhrEmpInfoRespond> mSubscriberOnNextListener = new HttpOnNextListener<QueryEhrEmpInfoRespond>() {
            @Override
            public void onNext(QueryEhrEmpInfoRespond QueryEhrEmpInfoRespond) {
                Log.d("requestWaterInfo", " onNext: " + QueryEhrEmpInfoRespond);

                if (null != QueryEhrEmpInfoRespond) {
                    EMobileApplication.mApplication1.setEhrEmpSupInfo(QueryEhrEmpInfoRespond);
                    // 添加水印
                    EMobileApplication.mApplication1.addWaterMarker(MainActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.d("requestWaterInfo", "onError: " + e);
            }
        };

        final QueryEhrEmpInfoRequest httpSearchRequest = new QueryEhrEmpInfoRequest(mSubscriberOnNextListener, MainActivity.this);
        httpSearchRequest.empNo = empNo;
        LKHttpClient.getInstance().httpDoRequest(httpSearchRequest, "100");
     }

    /**
     * 设置sentry数据
     */
    private void initScope() {
        // Attaches the saved username and useLoginID to the Sentry scope, so error reports carry
        // the account. A user already on the scope is reused and updated. loginId appears only in
        // the debug log.
        Sentry.configureScope(scope -> {
            User user = scope.getUser();
            if (null == user) {
                user = new User();
            }
            SharedPreferences mPref = EMobileApplication.mPref;
            String userName = mPref.getString("username", "");
            String useLoginId = mPref.getString("useLoginID", "");
            String loginId = mPref.getString("loginId", "");
            HashMap<String,String> others = new HashMap<>();
            Log.d("Sentry", "userName: " + userName + " useLoginID: " + useLoginId + " loginId: " + loginId);
            user.setUsername(userName);
            Map<String, String> mpo = new HashMap<>();
            mpo.put("useLoginID", useLoginId);
            user.setOthers(mpo);
            scope.setUser(user);
        });
    }

    /**
     * Registers the unread-count receiver once, then decides how login continues. On a start from
     * the welcome screen or a cold restart it checks the cached login data. When that data is
     * unusable it shows a progress dialog and logs in, continuing in asyncReLoginCallback or
     * asyncReLoginExceptionCallback; otherwise it goes straight to doWorkAfterLogin(true). In both
     * cases a background login also runs. Any other start calls doWorkAfterLogin(true) directly.
     */
    private void onCreate2(boolean isFromWelcome) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.rongim.unreadNum");
            receiver = new RongImUnreadBroadCastReceiver();
            registerReceiver(receiver, filter);
        }
        if (isFromWelcome || isAppKilledBySystem) {
            // Cached data is unusable when hasCacheLoginDatas is false, when config failed to
            // load, when the openfire module is on without a host or domain, or when app sorting
            // is on with no app groups. Example: isOpenfireModule true with an empty openfireHost
            // forces a fresh login even when the cache flag is set.
            boolean needReLogin = !mPref.getBoolean("hasCacheLoginDatas", false) || Constants.config == null;
            if (!needReLogin && Constants.config != null) {
                if (Constants.config.isOpenfireModule && (StringUtil.isEmpty(Constants.config.openfireHost) || StringUtil.isEmpty(Constants.config.openfireDomain))) {
                    needReLogin = true;
                } else {
                    if (Constants.config.isAppSort && (null == EMobileApplication.appGroups || EMobileApplication.appGroups.isEmpty())) {
                        needReLogin = true;
                    }
                }
            }

            if (needReLogin) {
                LogUtil.i("MainActivity", "无登录缓存 login---");

                showProgrssDialog(null, getString(R.string.login_loading));
                com.calvivik.view.task.Callback<Boolean> callback = asyncReLoginCallback();
                com.calvivik.view.task.Callback<Exception> exceptionCallBack = asyncReLoginExceptionCallback();
                ActivityUtil.Login(MainActivity.this, callback, exceptionCallBack);
            } else {
                // Even a usable config forces a login when message types are missing or the
                // contact has no id. The IM user id and the token requests are built from
                // contactItem.id.
                if (null == Constants.messageTypes || Constants.contactItem == null || StringUtil.isEmpty(Constants.contactItem.id)) {
                    LogUtil.i("MainActivity", "无联系人id login---");
                    showProgrssDialog(null, getString(R.string.login_loading));
                    com.calvivik.view.task.Callback<Boolean> callback = asyncReLoginCallback();
                    com.calvivik.view.task.Callback<Exception> exceptionCallBack = asyncReLoginExceptionCallback();
                    ActivityUtil.Login(MainActivity.this, callback, exceptionCallBack);
                } else {
                    // A nav item whose component is "15" turns hasCustomMoudel on; the scan stops
                    // at the first match and leaves the flag alone when none matches.
                    if (EMobileApplication.navItems != null) {
                        for (int i = 0; i < EMobileApplication.navItems.size(); i++) {
                            if ("15".equals(EMobileApplication.navItems.get(i).component)) {
                                Constants.hasCustomMoudel = true;
                                break;
                            }
                        }
                    }
                    isAutoShowView = true;
                    this.doWorkAfterLogin(true);
                }
            }

            // The default tab is opened early when config, a ryudid, an app key and a first menu
            // all exist and that menu has no fragment yet. Before addFragment runs, messagecenter
            // is forced on and the RongIM user info provider is installed when a RongContext
            // exists.
            String ryudid = EMobileApplication.mPref.getString("ryudid", "");
            if (Constants.config != null && StringUtil.isNotEmpty(ryudid) && StringUtil.isNotEmpty(ActivityUtil.getAppKey()) && firstOpenMenu != null && fragments != null) {
                if (!fragments.containsKey(firstOpenMenu.id)) {
                    Constants.config.messagecenter = true;
                    try {
                        if (RongContext.getInstance() != null) {
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                public UserInfo getUserInfo(String userid) {
                                    return EMobileApplication.mApplication1.setRongIMUser(userid);
                                }
                            }, true);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    addFragment(firstOpenMenu);
                }
            }

            // The background login runs alongside the steps above. Only a successful result
            // downloads the welcome picture, so a failure keeps the picture already stored.
            ActivityUtil.loginInBack(MainActivity.this, false, true, isLoginSucess -> {
                if (isLoginSucess) {
                    downloadWelcomePic();
                }
            });
        } else {
            this.doWorkAfterLogin(true);
        }
    }

    /**
     * Keeps a local copy of the welcome background under external storage. It downloads when the
     * configured URL differs from the one last stored, or when the file is missing or empty. Only
     * a successful download records the URL in currwelcomebgimg, so a failed download is tried
     * again next time. An empty welcomebgimg skips everything.
     */
    private void downloadWelcomePic() {
        SharedPreferences mPref = EMobileApplication.mPref;
        String welcomebgimg = mPref.getString("welcomebgimg", "");
        if (ActivityUtil.isNull(welcomebgimg)) {
            return;
        }
        File parentFile = new File(Environment
                .getExternalStorageDirectory()
                + "/Android/data/com.calvivik.view/welcomebgimg/");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File file = new File(parentFile.getAbsolutePath(), "welcomebgimg");
        String currwelcomebgimg = mPref.getString("currwelcomebgimg", "");
        if (!welcomebgimg.equals(currwelcomebgimg)
                || !file.exists() || file.length() == 0) {
            HttpHelper.downloadFile(welcomebgimg, file.getAbsolutePath(),
                    new HttpHelper.DownloadCallback() {
                        @Override
                        public void downloadSucess() {
                            MainActivity.this.mPref.edit().putString("currwelcomebgimg", welcomebgimg).commit();
                        }

                        @Override
                        public void downloadFail() {

                        }
                    });
        }
    }

    /**
     * Loads the do-not-disturb cache when it is empty, resets isFromEmobile and sets the layout.
     * On a welcome-screen start or cold restart it reloads config, nav items, quick news, contact,
     * head picture, app groups and message types. After a cold restart each of these is reloaded
     * even if memory still holds a value. With no nav items it clears hasLogined, opens
     * LoginActivity, finishes and returns true so onCreate stops.
     */
    private boolean onCreate1(boolean isFromWelcome) {
        if (EMobileApplication.cacheNotNotifyData.isEmpty()) {
            // Posting defers the file read until the current main-thread work, including this
            // onCreate, has finished. The read itself still runs on the main thread.
            new Handler().post(new Runnable() {
                public void run() {
                    try {
                        List cacheConversations = (List) ObjectToFile.readObjectForMessage("private_conversation_notify_status");
                        if (cacheConversations != null && !cacheConversations.isEmpty()) {
                            Set entrys;
                            String mKey;
                            String mValue;
                            String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                            Iterator mpIterator = cacheConversations.iterator();
                            while (mpIterator.hasNext()) {
                                Map mp = (Map) mpIterator.next();
                                entrys = mp.entrySet();
                                Iterator ies = entrys.iterator();
                                while (ies.hasNext()) {
                                    Map.Entry entry = (Map.Entry) ies.next();
                                    mValue = (String) entry.getValue();
                                    // Only entries whose value equals the DO_NOT_DISTURB status
                                    // number are cached. A key containing the ryudid followed by
                                    // |, or | followed by the ryudid, counts as a private
                                    // conversation; any other key counts as a discussion. Example:
                                    // with ryudid "d1", key "u7|d1" becomes PRIVATE and "g42"
                                    // becomes DISCUSSION.
                                    if (("" + Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.getValue()).equals(mValue)) {
                                        Conversation.ConversationType cType = null;
                                        mKey = (String) entry.getKey();
                                        if (mKey.contains(ryudid + "|") || mKey.contains("|" + ryudid)) {
                                            cType = Conversation.ConversationType.PRIVATE;
                                        } else {
                                            cType = Conversation.ConversationType.DISCUSSION;
                                        }
                                        ((Map) EMobileApplication.cacheNotNotifyData).put(entry.getKey(), cType);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }

        // Cleared here, so the next onCreate that does not follow an account switch is treated as
        // a cold restart.
        EMobileApplication.mPref.edit().putBoolean("isFromEmobile", false).commit();
        this.setContentView(R.layout.work_center_main);
        if (isFromWelcome || isAppKilledBySystem) {
            if (Constants.config == null || isAppKilledBySystem) {
                Constants.config = (Config) ObjectToFile.readObject("config_dat");
            }
            if (EMobileApplication.navItems == null || isAppKilledBySystem) {
                EMobileApplication.navItems = (List) ObjectToFile.readObject("navItems_dat");
            }
            if (EMobileApplication.qList == null || isAppKilledBySystem) {
                EMobileApplication.qList = (List<QuickNews>) ObjectToFile.readObject("qlist_dat");
            }
            if (null == Constants.contactItem || isAppKilledBySystem) {
                Constants.contactItem = (ContactItem) ObjectToFile.readObject("userInfo_dat");
            }
            if (StringUtil.isEmpty(Constants.headpic) || isAppKilledBySystem) {
                Constants.headpic = mPref.getString("userHeadpic", "");
            }

            // Without navigation items the bottom bar and pager cannot be built, so the user goes
            // back to login and the caller must stop.
            if (EMobileApplication.navItems == null || EMobileApplication.navItems.size() == 0) {
                Intent login = new Intent(this, LoginActivity.class);
                SharedPreferences.Editor editor = EMobileApplication.mPref.edit();
                editor.putBoolean("hasLogined", false);
                editor.commit();
                this.startActivity(login);
                this.finish();
                return true;
            }

            if (EMobileApplication.appGroups == null || isAppKilledBySystem) {
                EMobileApplication.appGroups = (List) ObjectToFile.readObject("GROUPS_DATA");
            }
            if (Constants.messageTypes == null || isAppKilledBySystem) {
                Constants.messageTypes = (List) ObjectToFile.readObject("messageTypes");
            }
        }
        return false;
    }

    private void check4Update() {
        UpdateHelper.checkVersionUpdate(this);
    }


    /**
     * Serialises request to JSON with Gson, encrypts it with HttpAesCrypto and returns it as q,
     * together with cid 610100 and a sign that HttpSignUtils computes over the cid and the
     * encrypted text. The encryption call runs once for q and again for the sign. On any exception
     * the partly filled map is returned and the error is logged.
     */
    public static Map<String, String> getRequestParams(Object request) {
        Map<String, String> mpo = new HashMap<>(4);
        Gson json = new Gson();
        try {
            String jstems = json.toJson(request);
            mpo.put("q", HttpAesCrypto.encrypt(jstems));
            mpo.put("cid", "610100");
            mpo.put("sign", HttpSignUtils.getSign("610100", "", HttpAesCrypto.encrypt(jstems), 1));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return mpo;

    }

    /**
     * The common continuation of every login path; it needs Constants.config and the views bound
     * by initView. It applies the navigation colours, syncs cookies, fetches the office edit mode
     * and recomputes the database name after an account switch. It then branches. With HR data
     * present (isFromHRourse or hr_asy) it registers the network receiver, builds the pager, and
     * either starts the message center or loads data directly. Otherwise it starts loadHrData,
     * whose completion message re-enters here with isFromHRourse set.
     */
    private void doWorkAfterLogin(boolean isHttpComplete) {
        // When face verification is not required, the useFaceVertify preference for this server
        // and user is forced off.
        if (!Constants.config.shouldFaceVertify) {
            EMobileApplication.mPref.edit()
                    .putBoolean(ActivityUtil.getServerAndUserString() + "useFaceVertify", false)
                    .commit();
        }
        mainTopHead.setBackgroundColor(Constants.config.navcolor);
        setStatusBarColorBg(Constants.config.navcolor);
        //异步cookie
        CookieSyncManager.createInstance(this);
        ActivityUtil.asyCookies();
        getOfficeEditMode();

        Intent intent = getIntent();
        boolean fromAccountChange = intent.getBooleanExtra("isFromAccountChange", false);
        if (fromAccountChange) {
            try {
                String dataBaseName = (Constants.serverAdd + Constants.contactItem.id).replace(".", "").replace("/", "").replace(":", "").replace("https", "").replace("http", "");
                mPref.edit().putString("dataBaseName", dataBaseName).commit();
                EM_DataBase.checkSHUDB(this, dataBaseName);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // Stops here if the activity is already finishing, so no receiver is registered and no
        // pager is built for a screen that is going away.
        if (this.isFinishing()) {
            return;
        }

        if (isFromHRourse || EMobileApplication.mPref.getBoolean("hr_asy", false)) {
            // Reset so that the next connectivity broadcast is handled without reconnecting.
            isFistNetReceive = true;
            if (netReceiver == null) {
                netReceiver = new NetReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                this.registerReceiver(netReceiver, filter);
            }
            this.setViewPageAdapter();
            if (Constants.config.messagecenter) {
                getMsgCenter(isHttpComplete);
            } else {
                this.dismissProgrssDialog();
                this.initEmobileData(isHttpComplete);
            }
        } else {
            this.dismissProgrssDialog();
            // Sets the flag that shows the HR load dialog. getEmobileData reads it and skips its
            // own HrmResource count check while it is set.
            EMobileApplication.mPref.edit().putBoolean("shouldShowHrLoadDialog", true).commit();
            //加载hr
            ActivityUtil.loadHrData(this, handler);
            try {
                RongContext.getInstance().setConversationListBehaviorListener(this);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            this.setViewPageAdapter();
        }
    }

    /**
     * In the background it initialises RongIM with the app key when no RongContext exists yet,
     * then waits 800 ms. Back on the main thread it installs the user info provider, loads local
     * data, requests the IM token and dismisses the progress dialog. Exceptions in the background
     * step are caught inside it, so the empty failure callback is not reached by them.
     */
    private void getMsgCenter(boolean isHttpComplete) {
        EMobileTask.doAsync(this, null, null,
                new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        try {
                            if (RongContext.getInstance() == null) {
                                String instance = ActivityUtil.getAppKey();

                                if (StringUtil.isNotEmpty(instance)) {
                                    EMobileApplication.mApplication1.setRYappKey(instance);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        Thread.sleep(800L);
                        return true;
                    }
                }, new com.calvivik.view.task.Callback<Boolean>() {
                    public void onCallback(Boolean result) {
                        try {
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                public UserInfo getUserInfo(String userid) {
                                    return EMobileApplication.mApplication1.setRongIMUser(userid);
                                }
                            }, true);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        MainActivity.this.initEmobileData(isHttpComplete);
                        SharedPreferences mPref = EMobileApplication.mPref;

                        String ryudid = mPref.getString("ryudid", "");
                        LogUtil.i("MainActivity", "doWorkAfterLogin");
                        MainActivity.this.getConnectToken(mPref, ryudid);
                        MainActivity.this.dismissProgrssDialog();
                    }

                }, new com.calvivik.view.task.Callback<Exception>() {
                    public void onCallback(Exception e) {
                    }
                });
    }

    /**
     * Asks the server for its sign type. officeEditMode falls back to "1" when the reply is null
     * or empty or the request fails; otherwise officeEditMode comes from the androidsign field and
     * iappCopyRight from androidkey. The result callback has nothing to do because the values are
     * written to Constants directly.
     */
    public void getOfficeEditMode() {
        this.doAsync(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                BasicNameValuePair method = new BasicNameValuePair("method", "getSignType");
                JSONObject jsonObject = EMobileHttpClient.getInstance(MainActivity.this).postAndGetJson("getOfficeEditMode",
                        Constants.serverAdd, method);

                if (jsonObject == null || StringUtil.isEmpty(jsonObject.toString())) {
                    Constants.officeEditMode = "1";
                } else {
                    Constants.officeEditMode = ActivityUtil.getDataFromJson(jsonObject, "androidsign");
                    Constants.iappCopyRight = ActivityUtil.getDataFromJson(jsonObject, "androidkey");
                }

                return true;
            }
        }, new com.calvivik.view.task.Callback<Boolean>() {
            public void onCallback(Boolean result) {
            }
        }, new com.calvivik.view.task.Callback<Exception>() {
            public void onCallback(Exception e) {
                Constants.officeEditMode = "1";
            }
        }, false, "");
    }

    /**
     * Prevents overlapping token requests. getConnectToken sets it, and both of its callbacks
     * clear it.
     */
    private boolean isGetingToken = false;

    /**
     * Resolves an IM token and connects with it. For the openfire module, a token cached under the
     * ryudid preference key is used directly. Otherwise the newOrold preference picks the method:
     * ryudidNew, or the openfire module, uses getTokenWithNewMethord, and ryudid uses the direct
     * API call. Any other value fetches nothing and returns whatever token the field already
     * holds. The result reaches connectRongIM only when the message center is on, and each such
     * call increments requestTokenCount.
     */
    public void getConnectToken(final SharedPreferences pref, final String ryudid) {
        if (isGetingToken) {
            return;
        } else {
            isGetingToken = true;
        }

        try {
            RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTING);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        EMobileTask.doAsync(this, null, null, new Callable<String>() {
            public String call() throws Exception {
                String token = pref.getString(ryudid, "");
                // Example: with the openfire module on and "t1" stored under the ryudid key, "t1"
                // is returned without any network call.
                if (Constants.config != null && Constants.config.isOpenfireModule && StringUtil.isNotEmpty(token)) {
                    MainActivity.this.token = token;
                    return token;
                } else {
                    String newOrold = pref.getString("newOrold", "");
                    boolean isNew = StringUtil.isNotEmpty(newOrold) && newOrold.equals("ryudidNew");
                    isNew = isNew || Constants.config.isOpenfireModule;
                    if (isNew && !ActivityUtil.isNull(ryudid)) {
                        MainActivity.this.getTokenWithNewMethord(ryudid);
                    } else if (StringUtil.isNotEmpty(newOrold) && newOrold.equals("ryudid") && !ActivityUtil.isNull(ryudid)) {
                        MainActivity.this.getTokenWithOldMethord(ryudid);
                    }
                    return MainActivity.this.token;
                }
            }
        }, new com.calvivik.view.task.Callback<String>() {
            public void onCallback(String token) {
                if (Constants.config != null && Constants.config.messagecenter) {
                    requestTokenCount++;
                    MainActivity.this.connectRongIM(token);
                }
                isGetingToken = false;
            }

        }, new com.calvivik.view.task.Callback<Exception>() {
            // On failure a toast is shown. If RongIM is already connected nothing more happens;
            // otherwise, when no token is held, listeners are told the connection is down and a
            // toast reports the empty token.
            public void onCallback(Exception exception) {
                ExceptionWorkAndToast.ExceptionToast(MainActivity.this, exception);
                isGetingToken = false;
                try {
                    if (RongIM.getInstance() != null && RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                if (ActivityUtil.isNull(MainActivity.this.token)) {
                    try {
                        EventBus ev = RongContext.getInstance().getEventBus();
                        ev.post(ConnectionStatus.DISCONNECTED);
                        ev.post(new Event.OnPCLoginMessageEvent("false"));
                        ActivityUtil.DisplayToast(MainActivity.this, "token 获取为空");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Posts the IM user id (contact id, |, ryudid), name, head picture and session key to method
     * gettoken, or to getopenfiretoken for the openfire module. The returned token is stored in
     * the field and in preferences under the ryudid key. A null reply returns quietly and leaves
     * the token as it was. An empty token or any other failure is rethrown as described at the
     * catch.
     */
    private void getTokenWithNewMethord(final String ryudid) throws Exception {
        EMobileHttpClient mClient = EMobileApplication.mClient;
        String ad = Constants.serverAdd + "?method=gettoken";
        if (Constants.config.isOpenfireModule) {
            ad = Constants.serverAdd + "?method=getopenfiretoken";
        }
        JSONObject e = new JSONObject();
        try {
            e = mClient.postAndGetJson("getConnectToken", ad,
                    new BasicNameValuePair("userid", Constants.contactItem.id + "|" + ryudid),
                    new BasicNameValuePair("userName", Constants.contactItem.lastname),
                    new BasicNameValuePair("portraitUri", Constants.headpic),
                    new BasicNameValuePair("sessionkey", Constants.sessionKey));

            if (e == null) {
                return;
            } else {
                this.token = ActivityUtil.getDataFromJson(e, "token");
                if (StringUtil.isEmpty(token)) {
                    throw new ServerMessageException("");
                }
                EMobileApplication.mPref.edit().putString(ryudid, token).commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            // The rethrown ServerMessageException carries error and errorno joined by @. Example:
            // error "E1" with errorno "5" gives "E1@5", and an empty errorno leaves "E1". When
            // both are empty the original exception is rethrown.
            String errorno1 = ActivityUtil.getDataFromJson(e, "error");
            String errorno2 = ActivityUtil.getDataFromJson(e, "errorno");
            if (!"".equals(errorno2)) {
                errorno1 = errorno1 + "@" + errorno2;
            }

            if (ActivityUtil.isNull(errorno1)) {
                throw ex;
            }

            throw new ServerMessageException(errorno1);
        }
    }

    /**
     * The last token obtained by either token method. NetReceiver reads it to choose between
     * fetching a token and reconnecting, and getConnectToken returns it when no method applies.
     */
    public String token = null;

    /**
     * Calls the IM cloud api.do endpoint directly with a form body of method=getToken and
     * URL-encoded JSON content holding userId, name and portraitUri. The headers carry the ryudid,
     * a millisecond timestamp, and a sign from DigestUtils.shaHex over a fixed salt, the ryudid
     * and that timestamp. A code of 200 in the nested result stores the token in the field and in
     * preferences; any other outcome is only logged.
     */
    private void getTokenWithOldMethord(String ryudid) throws UnsupportedEncodingException {
        Random e = new Random();
        Integer.toString(e.nextInt());
        String timestamp = Long.toString(System.currentTimeMillis());
        String sign = DigestUtils.shaHex("SIGN_SALT_PLACEHOLDER" + ryudid + timestamp);
        String userId = Constants.contactItem.id + "|" + ryudid;
        StringBuilder parasb = (new StringBuilder()).append("method=").append(URLEncoder.encode("getToken", "UTF-8"));
        HashMap map = new HashMap(4);
        map.put("userId", userId);
        map.put("name", Constants.contactItem.lastname);
        map.put("portraitUri", Constants.headpic);
        JSONObject json = new JSONObject(map);
        parasb.append("&").append("content").append("=").append(URLEncoder.encode(json.toString(), "UTF-8"));
        String para = parasb.toString();
        BufferedReader in = null;
        PrintWriter out = null;
        String result = null;

        try {
            String apiUrl = DomainConfig.getImCloudUrl() + "/api.do";
            URL realUrl = new URL(apiUrl);
            URLConnection conn = realUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) conn;
            httpConnection.setConnectTimeout(35000);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("udid", ryudid);
            httpConnection.setRequestProperty("timestamp", timestamp);
            httpConnection.setRequestProperty("sign", sign);
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setRequestProperty("formal", "1");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            out = new PrintWriter(httpConnection.getOutputStream());
            out.print(para);
            out.flush();
            in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));

            // result starts as null, so the first concatenation produces the text "null" followed
            // by the first line. A body with no lines leaves result null; the substring call then
            // throws, and the error is caught and logged.
            for (String line = null; (line = in.readLine()) != null; result = result + line) {
                ;
            }
            // Cuts off the first four characters, which are exactly the "null" produced by the
            // first concatenation above.
            int i = 4;
            result = result.substring(i);
            JSONObject s = new JSONObject(result);
            // The reply nests a JSON string: result.result is parsed a second time before code and
            // token are read from it.
            JSONObject r = s.getJSONObject("result");
            JSONObject r2 = new JSONObject(r.getString("result"));
            if (ActivityUtil.getDataFromJson(r2, "code").equals("200")) {
                token = ActivityUtil.getDataFromJson(r2, "token");
                EMobileApplication.mPref.edit().putString(ryudid, token).commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
            }

        }
    }

    /**
     * Opens the default tab if its fragment does not exist yet, shows the re-login toast once when
     * needed, and starts the background data sync. isHttpComplete2 tells whether login reached the
     * server; when it is false the sync does nothing.
     */
    private void initEmobileData(boolean isHttpComplete2) {
        if (this.firstOpenMenu != null && this.fragments != null &&
                !this.fragments.containsKey(this.firstOpenMenu.id)) {
            this.addFragment(this.firstOpenMenu);
        }

        if (this.isRelogin && isHttpComplete2) {
            this.DisplayToast(this.getResources().getString(R.string.net_re_login));
            this.isRelogin = false;
        }

        this.getEmobileData(isHttpComplete2);
    }

    /**
     * Runs only after a network login. In the background it adds missing HrmResource and
     * FlowStatus columns, resets people selection, refills the ding tables, and clears hr_asy when
     * HrmResource is empty. Errors inside are logged and the step still returns true, so
     * getMobileSucess runs on the main thread in every case.
     */
    private void getEmobileData(final boolean isHttpComplete2) {
        EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    if (!isHttpComplete2) {
                        return false;
                    }
                    MainActivity.this.checkNum();
                    SQLTransaction.getInstance().resetPeopleUnseletect();

                    JSONObject jso = null;
                    ArrayList<Map<String, String>> limited = EM_DBHelper.getEMDBHelper().queryBySql("select count(*) from DingReply");
                    ArrayList<Map<String, String>> e = EM_DBHelper.getEMDBHelper().queryBySql(" select count(*) from DingWork");
                    // When DingWork is empty, ding data is loaded and inserted. When DingWork has
                    // rows but DingReply is empty, the data is loaded again, and only a non-empty
                    // reply clears DingWork before inserting, so both tables come from the same
                    // download. When both tables have rows, nothing is fetched.
                    if (e.get(0).get("count(*)").equals("0")) {
                        jso = EMobileHttpClientData.loadDingData(MainActivity.this);
                        MainActivity.this.insertDingDatas(jso);
                    } else if (!e.get(0).get("count(*)").equals("0") && limited.get(0).get("count(*)").equals("0")) {
                        jso = EMobileHttpClientData.loadDingData(MainActivity.this);
                        if (jso != null && jso.length() > 0) {
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().execSQL("delete from DingWork");
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                            MainActivity.this.insertDingDatas(jso);
                        }
                    }

                    // If the dialog flag is not set, an empty HrmResource table clears hr_asy and
                    // sets the flag, so the next doWorkAfterLogin loads HR data again. A count
                    // that cannot be parsed counts as 0.
                    boolean hasHRDatas = EMobileApplication.mPref.getBoolean("shouldShowHrLoadDialog", false);
                    if (!hasHRDatas) {
                        String hrCountSql = "select count(*) from HrmResource";
                        ArrayList<Map<String, String>> hrs = EM_DBHelper.getEMDBHelper().queryBySql(hrCountSql);
                        if (hrs != null && !hrs.isEmpty()) {
                            if (hrs.get(0) != null) {
                                int num = NumberUtils.toInt(hrs.get(0).get("count(*)"), 0);

                                if (num <= 0) {
                                    EMobileApplication.mPref.edit().putBoolean("hr_asy", false).commit();
                                    EMobileApplication.mPref.edit().putBoolean("shouldShowHrLoadDialog", true).commit();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                return true;
            }
        }, new com.calvivik.view.task.Callback<Boolean>() {

            public void onCallback(Boolean result) {
                MainActivity.this.getMobileSucess(isHttpComplete2);
            }


        }, new com.calvivik.view.task.Callback<Exception>() {
            public void onCallback(Exception e) {
            }
        });
    }

    /**
     * After a network login it marks the network available. When the view was not shown from
     * cache, the user is logged in and HR data did not just arrive through handler, it clears the
     * dialog flag and starts another HR load with a fresh handler. The permission prompt runs
     * whatever the login result was.
     */
    private void getMobileSucess(boolean isHttpComplete2) {
        if (isHttpComplete2) {
            Constants.hasNetWork = true;
            if (!isAutoShowView && EMobileApplication.mPref.getBoolean("hasLogined", false)) {
                if (!isFromHRourse) {
                    Handler shouldShowHrLoadDialog = new Handler() {
                        public void handleMessage(Message msg) {
                            if (!MainActivity.this.isFinishing() && (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !MainActivity.this.isDestroyed())) {
                            }
                        }
                    };
                    EMobileApplication.mPref.edit().putBoolean("shouldShowHrLoadDialog", false).commit();
                    ActivityUtil.loadHrData(this, shouldShowHrLoadDialog);
                }
            }
        }

        this.applyPermission();
    }

    private void checkNum() {
        try {
            String c = "PRAGMA table_info(HrmResource)";
            ArrayList list = EM_DBHelper.getEMDBHelper().queryBySql(c);
            if (list != null) {
                Iterator cursor = list.iterator();
                boolean hasmobilecall = false;
                boolean hasBelongto = false;
                while (cursor.hasNext()) {
                    Map map = (Map) cursor.next();
                    String columnName = (String) map.get("name");
                    if ("mobilecall".equals(columnName) || "belongto".equals(columnName) || "belongto".equals(columnName)) {
                        if ("mobilecall".equals(columnName)) {
                            hasmobilecall = true;
                        } else {
                            hasBelongto = true;
                        }
                        if (hasmobilecall && hasBelongto) {
                            break;
                        }
                    }
                }
                list.clear();
                if (!hasmobilecall) {
                    // The ALTER TABLE statement goes through queryBySql, the same helper used for
                    // reads in this class.
                    EM_DBHelper.getEMDBHelper().queryBySql("alter table HrmResource add mobilecall text ");
                }
                if (!hasBelongto) {
                    EM_DBHelper.getEMDBHelper().queryBySql("alter table HrmResource add belongto text ");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        try {
            String c = "PRAGMA table_info(FlowStatus)";
            ArrayList list = EM_DBHelper.getEMDBHelper().queryBySql(c);
            if (list != null) {
                Iterator cursor = list.iterator();
                boolean hasBelongto = false;
                while (cursor.hasNext()) {
                    Map map = (Map) cursor.next();
                    String columnName = (String) map.get("name");
                    if ("belongto".equals(columnName)) {
                        hasBelongto = true;
                        break;
                    }
                }
                list.clear();
                if (!hasBelongto) {
                    EM_DBHelper.getEMDBHelper().queryBySql("alter table FlowStatus add belongto text ");
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Binds the drag-dismiss circle and the bottom bar. Dismissing a single badge clears that
     * conversation's unread state through the RongIM call that matches the openfire setting. On
     * success it sends a ClearUnReadCountMessage carrying the target id to the user's own private
     * conversation. Dismissing all badges sends one carrying clear_all_unread_msg.
     */
    private void initView() {
        circle = (BounceCircle) this.findViewById(R.id.circle);
        circle.setFinishListener(new BounceCircle.FinishListener() {
            public void onSingleDismiss(final int value, final String targetId) {
                final String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                if (Constants.config != null && Constants.config.isOpenfireModule) {
                    // For openfire, ids in NotCareIdCache use the not-care clear call and also
                    // reset the not-care item count in the conversation list; other ids use the
                    // private clear call.
                    if (EMobileApplication.NotCareIdCache.contains(targetId)) {
                        ConversationListFragment.setNotCareItemUnread();
                        RongIM.getInstance().clearMessagesUnreadStatusForNotCare(Conversation.ConversationType.setValue(value), targetId,
                                new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        MainActivity.this.sendClearUnreadMessage(targetId, ryudid);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                    } else {
                        RongIM.getInstance().clearMessagesUnreadStatusForPrivate(Conversation.ConversationType.setValue(value), targetId,
                                new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        MainActivity.this.sendClearUnreadMessage(targetId, ryudid);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                    }
                } else {
                    RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.setValue(value), targetId,
                            new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    MainActivity.this.sendClearUnreadMessage(targetId, ryudid);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                }
            }

            public void onAllDismiss() {

                // For openfire, unread state is cleared by an event on the RongContext bus.
                // Otherwise every conversation with a positive unread count is cleared one by one.
                // The clear-all message is sent in both cases, even when the list request later
                // fails.
                if (Constants.config != null && Constants.config.isOpenfireModule) {
                    if (RongContext.getInstance() != null) {
                        RongContext.getInstance().getEventBus().post(new Event.OnClearAllUnreadMessageEvent());
                    }

                } else if (RongIM.getInstance() != null) {
                    RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                        @Override
                        public void onSuccess(List<Conversation> conversations) {
                            for (Conversation c : conversations) {
                                if (c.getUnreadMessageCount() > 0) {
                                    RongIM.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId());
                                }
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
                String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                MainActivity.this.sendClearAllUnreadMessage(ryudid);
            }
        });
        // getBottomViews must run first, because refreshBottomView writes into the arrays it fills
        // and reads mainTopHead and bottom.
        this.getBottomViews();
        this.refreshBottomView();
    }

    private void getBottomViews() {
        // Slot index i of bottoms, bottomImgaes and bottomTexts refers to the same tab; the slots
        // are filled in layout order from one to five.
        mainTopHead = this.findViewById(R.id.main_top_head);
        bottoms[0] = this.findViewById(R.id.layout_one);
        bottoms[0].setOnClickListener(this);

        bottoms[1] = this.findViewById(R.id.layout_two);
        bottoms[1].setOnClickListener(this);

        bottoms[2] = this.findViewById(R.id.layout_three);
        bottoms[2].setOnClickListener(this);

        bottoms[3] = this.findViewById(R.id.layout_four);
        bottoms[3].setOnClickListener(this);

        bottoms[4] = this.findViewById(R.id.layout_five);
        bottoms[4].setOnClickListener(this);

        bottomImgaes[0] = (ImageView) this.findViewById(R.id.work_image);
        bottomImgaes[1] = (ImageView) this.findViewById(R.id.application_image);
        bottomImgaes[2] = (ImageView) this.findViewById(R.id.address_image);
        bottomImgaes[3] = (ImageView) this.findViewById(R.id.discover_image);
        bottomImgaes[4] = (ImageView) this.findViewById(R.id.my_image);

        bottomTexts[0] = (TextView) this.findViewById(R.id.work_text);
        bottomTexts[1] = (TextView) this.findViewById(R.id.application_text);
        bottomTexts[2] = (TextView) this.findViewById(R.id.address_text);
        bottomTexts[3] = (TextView) this.findViewById(R.id.discover_text);
        bottomTexts[4] = (TextView) this.findViewById(R.id.my_text);

        bottom = this.findViewById(R.id.bottom);
    }

    /**
     * Makes sure navList exists, using the same fallback chain as setViewPageAdapter, and colours
     * the bar. initMenu then binds menus to slots, firstOpenMenu defaults to the first menu, and
     * unused slots are hidden. Example: three menus hide slots 3 and 4, while five or more show
     * all five.
     */
    private void refreshBottomView() {
        int endIndex;
        if (Constants.navList == null || Constants.navList.isEmpty()) {
            List tmpMid = (List) ObjectToFile.readObject("navListDatas");
            Constants.navList = (List<Menu>) tmpMid;
        }

        if (Constants.navList == null || Constants.navList.isEmpty()) {
            Constants.navList = new LinkedList<>();
            Menu m1 = new Menu();
            m1.id = "1";
            m1.displayname = this.getString(R.string.discover_message);
            m1.defaultItem = "1";
            Constants.navList.add(m1);
            Menu m2 = new Menu();
            m2.id = "2";
            m2.displayname = this.getString(R.string.application);
            Constants.navList.add(m2);
            Menu m3 = new Menu();
            m3.id = "3";
            m3.displayname = this.getString(R.string.address_list);
            Constants.navList.add(m3);
            Menu m4 = new Menu();
            m4.id = "4";
            m4.displayname = this.getString(R.string.doc_mine);
            Constants.navList.add(m4);
        }

        ActivityUtil.setViewBackgroudColor(this.bottom, EMobileApplication.mPref.getString("navbarbgcolor", ""));
        bottom.setVisibility(View.VISIBLE);
        this.initMenu();
        if (null == firstOpenMenu) {
            firstOpenMenu = Constants.navList.get(0);
        }
        if (Constants.navList.size() < 5) {
            for (endIndex = Constants.navList.size(); endIndex < 5; endIndex++) {
                bottoms[endIndex].setVisibility(View.GONE);
            }
        } else {
            for (endIndex = 0; endIndex < 5; endIndex++) {
                bottoms[endIndex].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives each menu its drawable pair by id (1, 2, 3, 4, or the discover pair for any other id),
     * writes its name and tags its slot with it. Only the default item is drawn in the selected
     * colour and becomes firstOpenMenu. When a server logo path is set, it is loaded relative to
     * the server root with the local drawable as placeholder.
     */
    private void initMenu() {
        for (int index = 0; index < Constants.navList.size(); index++) {
            Menu menu = Constants.navList.get(index);
            if ("1".equals(menu.id)) {
                menu.imageResId = R.drawable.work_center_bottom_work_unselected;
                menu.selectedImageResId = R.drawable.work_center_bottom_work_selected;
                // The unread badge is looked up by the name main_unread_<index>, so it follows
                // whichever slot holds menu 1. Example: menu 1 at index 2 uses main_unread_2.
                mainUnread = (RoundNumber) this.findViewById(this.getResources().getIdentifier("main_unread_" + index, "id", this.getApplicationInfo().packageName));
                mainUnread.setClickListener(new RoundNumber.ClickListener() {

                    public void onDown(RoundNumber r) {
                        int[] locations = new int[2];
                        r.getLocationOnScreen(locations);
                        int r2 = r.getWidth() / 2;
                        // Converts the badge's screen position into the circle's coordinates. The
                        // radius is half the badge width, x is the badge centre and y subtracts
                        // TopBarHeight. Example: width 40 at screen (100, 300) with TopBarHeight
                        // 50 gives radius 20, x 120 and y 270.
                        circle.down(r2, locations[0] + r2, locations[1] - Constants.TopBarHeight + r2, r.getMessage());
                        circle.setVisibility(View.VISIBLE);
                        r.setVisibility(View.INVISIBLE);
                        circle.setOrginView(r);
                    }

                    public void onMove(float x, float y) {
                        circle.move(x, y);
                    }

                    public void onUp(String data, int width) {
                        circle.setSingle(false);
                        circle.up();
                    }

                });
            } else if ("2".equals(menu.id)) {
                menu.imageResId = R.drawable.work_center_bottom_application_unselected;
                menu.selectedImageResId = R.drawable.work_center_bottom_application_selected;
            } else if ("3".equals(menu.id)) {
                menu.imageResId = R.drawable.work_center_tongxunlu_unselected;
                menu.selectedImageResId = R.drawable.work_center_tongxunlu_selected;
            } else if ("4".equals(menu.id)) {
                menu.imageResId = R.drawable.work_center_bottom_my_unselected;
                menu.selectedImageResId = R.drawable.work_center_bottom_my_selected;
            } else {
                menu.imageResId = R.drawable.work_center_bottom_discover_unselected;
                menu.selectedImageResId = R.drawable.work_center_bottom_discover_selected;
            }
            bottomTexts[index].setText(menu.displayname);
            bottoms[index].setTag(menu);
            ActivityUtil.setViewBackgroudColor(bottoms[index], EMobileApplication.mPref.getString("navbarbgcolor", ""));
            if ("1".equals(menu.defaultItem)) {
                bottomTexts[index].setTextColor(Constants.config.navbarselectcolor);
                bottomImgaes[index].setImageResource(menu.selectedImageResId);
                firstOpenMenu = menu;
                if (!ActivityUtil.isNull(menu.logo_url)) {
                    // Removing /client.do from serverAdd gives the server root, to which the
                    // relative logo path is appended.
                    String logo_url = Constants.serverAdd.replace("/client.do", "");
                    logo_url += menu.logo_url;
                    loader.DisplayImage(logo_url, bottomImgaes[index], false, menu.selectedImageResId);
                }
            } else {
                bottomTexts[index].setTextColor(Constants.config.navbarcolor);
                bottomImgaes[index].setImageResource(menu.imageResId);
                if (!ActivityUtil.isNull(menu.ulogo_url)) {
                    String ulogo_url = Constants.serverAdd.replace("/client.do", "");
                    ulogo_url += menu.ulogo_url;
                    loader.DisplayImage(ulogo_url, bottomImgaes[index], false, menu.imageResId);
                }
            }
        }
    }

    private com.calvivik.view.task.Callback<Boolean> backLoginCallback() {
        com.calvivik.view.task.Callback<Boolean> callback = new com.calvivik.view.task.Callback<Boolean>() {

            public void onCallback(Boolean result) {
            }
        };
        return callback;
    }

    /**
     * When login completes it marks hasLogined and continues with doWorkAfterLogin. The login
     * result is passed on as isHttpComplete, so a false result skips the data sync in
     * getEmobileData.
     */
    private com.calvivik.view.task.Callback<Boolean> asyncReLoginCallback() {
        com.calvivik.view.task.Callback<Boolean> callback = new com.calvivik.view.task.Callback<Boolean>() {

            public void onCallback(Boolean result) {
                EMobileApplication.mPref.edit().putBoolean("hasLogined", true).commit();
                MainActivity.this.doWorkAfterLogin(result);
            }
        };
        return callback;

    }

    /**
     * When login fails it restores config and contact from disk, shows the failure toasts and
     * clears hasLogined. Without a cached config there is nothing to show, so it opens
     * LoginActivity and finishes; otherwise it continues offline with doWorkAfterLogin(false).
     */
    private com.calvivik.view.task.Callback<Exception> asyncReLoginExceptionCallback() {
        com.calvivik.view.task.Callback<Exception> callback = new com.calvivik.view.task.Callback<Exception>() {
            public void onCallback(Exception e) {
                Constants.config = (Config) ObjectToFile.readObject("config_dat");
                Constants.contactItem = (ContactItem) ObjectToFile.readObject("userInfo_dat");
                ActivityUtil.DisplayToast(MainActivity.this, MainActivity.this.getString(R.string.login_failure));
                SharedPreferences.Editor editor = EMobileApplication.mPref.edit();
                editor.putBoolean("hasLogined", false);
                editor.commit();
                ExceptionWorkAndToast.ExceptionToast(MainActivity.this, e);
                if (Constants.config == null) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(i);
                    MainActivity.this.finish();
                } else {
                    MainActivity.this.doWorkAfterLogin(false);
                }
            }
        };
        return callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_one:
            case R.id.layout_two:
            case R.id.layout_three:
            case R.id.layout_four:
            case R.id.layout_five: {
                doBottom(v);
                break;
            }
        }
    }

    private boolean pressedFirstBack;
    private long firstTimeToLong;

    /**
     * Back must be pressed twice within 3000 ms to move the task to the background; the activity
     * itself is not finished. Example: presses at 0 ms and 2000 ms background the app. Presses at
     * 0 ms and 4000 ms only restart the window and show the toast again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pressedFirstBack) {
                pressedFirstBack = false;
                long l2 = System.currentTimeMillis();
                if (l2 - firstTimeToLong < 3000) {
                    firstTimeToLong = l2;
                    return this.moveTaskToBack(true);
                } else {
                    pressedFirstBack = true;
                    firstTimeToLong = System.currentTimeMillis();
                    Toast.makeText(this, this.getString(R.string.click_back_again_to_the_desktop), Toast.LENGTH_LONG).show();
                    return true;
                }
            } else {
                pressedFirstBack = true;
                firstTimeToLong = System.currentTimeMillis();
                Toast.makeText(this, this.getString(R.string.click_back_again_to_the_desktop), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pressing the messages tab again posts an event that moves the list to the next unread
     * conversation. Menus other than 1 to 4 whose url contains isopennewwindow=1 open in
     * WebViewActivity and leave the selection alone. Otherwise every tagged slot is recoloured for
     * selected or unselected, and addFragment switches the pager.
     */
    public void doBottom(View paramView) {
        Menu menu = (Menu) paramView.getTag();
        if (menu == null) {
            return;
        }
        // The messages tab is recognised by a display name equal to the discover_message string,
        // not by its id.
        if (getString(R.string.discover_message).equals(menu.displayname)) {
            // Before any fragment is current, a press counts as repeated only if the tab's text
            // already has the selected colour.
            if (currFragment == null) {
                for (int i = 0; i < bottoms.length; i++) {
                    if (bottoms[i].getTag() != null) {
                        Menu menu2 = (Menu) bottoms[i].getTag();
                        if (menu.id.equals(menu2.id)) {
                            int currentTextColor = bottomTexts[i].getCurrentTextColor();
                            if (Constants.config != null && Constants.config.navbarselectcolor == currentTextColor) {
                                RongContext.getInstance().getEventBus().post(new Event.navToUnreadConversationEvent(EMobileApplication.nav_message_area_click));
                            }
                        }
                    }
                }
            } else {
                if (currFragment instanceof MessageListFragment) {
                    RongContext.getInstance().getEventBus().post(
                            new Event.navToUnreadConversationEvent(EMobileApplication.nav_message_area_click));
                }

            }
        }

        if (StringUtil.isNotEmpty(menu.url) && menu.url.contains("isopennewwindow=1") && !"1".equals(menu.id) && !"2".equals(menu.id) && !"3".equals(menu.id) && !"4".equals(menu.id)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", menu.url);
            startActivity(intent);
            return;
        }
        for (int i = 0; i < bottoms.length; i++) {
            if (bottoms[i].getTag() != null) {
                Menu menu2 = (Menu) bottoms[i].getTag();
                int drawable1 = menu2.imageResId;
                int drawable2 = menu2.selectedImageResId;
                if (menu.id.equals(menu2.id)) {
                    drawable2 = menu2.selectedImageResId;
                    bottomImgaes[i].setImageResource(drawable2);
                    bottomTexts[i].setTextColor(Constants.config.navbarselectcolor);
                    if (!ActivityUtil.isNull(menu.logo_url)) {
                        String logo_url = Constants.serverAdd.replace("/client.do", "");
                        logo_url += menu2.logo_url;
                        this.loader.DisplayImage(logo_url, bottomImgaes[i], false, menu2.selectedImageResId);
                    }
                } else {
                    bottomImgaes[i].setImageResource(drawable1);
                    bottomTexts[i].setTextColor(Constants.config.navbarcolor);
                    if (!ActivityUtil.isNull(menu2.ulogo_url)) {
                        String ulogo_url = Constants.serverAdd.replace("/client.do", "");
                        ulogo_url += menu2.ulogo_url;
                        this.loader.DisplayImage(ulogo_url, bottomImgaes[i], false, menu2.imageResId);
                    }
                }
            }
        }
        addFragment(menu);
    }

    /**
     * Calls onDestroy on every cached fragment and drops the map before finishing. getItem creates
     * a new map if the pager asks for a page afterwards.
     */
    @SuppressWarnings("rawtypes")
    public void finish() {
        try {
            if (fragments != null) {
                Set set = fragments.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    BaseFragment value = (BaseFragment) entry.getValue();
                    if (value != null) {
                        value.onDestroy();
                    }
                }
                fragments.clear();
                fragments = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        super.finish();
    }

    /**
     * Pager adapter over navList. It reuses fragments from the activity's fragments map and builds
     * a missing one from the menu id.
     */
    class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private boolean isFristPrimaryItem;
        FragmentManager fm;
        List<Menu> datas;
        public BaseFragment currFragment;

        /**
         * Records the fragment being shown. After a cold restart, the first fragment that becomes
         * primary runs its slot through doBottom, so the bar and currFragment match the restored
         * page.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof BaseFragment) {
                    currFragment = (BaseFragment) object;
                    if (isAppKilledBySystem && !isFristPrimaryItem) {
                        isFristPrimaryItem = true;
                        doBottom(bottoms[position]);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            super.setPrimaryItem(container, position, object);

        }

        public TabFragmentPagerAdapter(FragmentManager fmcac, List<Menu> datasList) {
            super(fmcac);
            this.fm = fmcac;
            this.datas = datasList;
        }

        /**
         * Menu 1 becomes a MessageListFragment when the message center is on (given the unread
         * badge and the isMaster extra), or else a WorkCenterListFragment. Menus 2 to 4 map to the
         * app, address and my fragments, and any other id gets a WebViewFragment with the menu
         * url. Arguments are set only when a fragment is created.
         */
        public Fragment getItem(int position) {
            Menu menu = this.datas.get(position);
            String id = menu.id;
            if (fragments == null) {
                fragments = new LinkedHashMap<>(1);
            }
            BaseFragment _fragment = fragments.get(id);
            if (null == _fragment) {
                Bundle bundle = new Bundle();
                String[] idArry = {"1", "2", "3", "4"};
                if (idArry[0].equals(menu.id)) {
                    Constants.config.hasbottomMessageButton = true;
                    if (Constants.config.messagecenter) {
                        _fragment = MessageListFragment.newInstance();
                    } else {
                        _fragment = WorkCenterListFragment.newInstance();
                    }
                    if (_fragment instanceof MessageListFragment) {
                        // isMaster defaults to true when the extra is absent; changeAccount always
                        // sets it.
                        isMaster = getIntent().getBooleanExtra("isMaster", true);
                        _fragment.setObject(mainUnread);
                        bundle.putBoolean("isMaster", isMaster);
                    }
                } else if (idArry[1].equals(menu.id)) {
                    _fragment = AppFragment.newInstance();
                } else if (idArry[2].equals(menu.id)) {
                    _fragment = AddressFragment.newInstance();
                } else if (idArry[3].equals(menu.id)) {
                    _fragment = MyFragment.newInstance();
                } else {
                    _fragment = WebViewFragment.newInstance();
                }
                fragments.put(menu.id, _fragment);
                bundle.putBoolean("isRongConnected", isRongConnected);
                bundle.putString("moduleid", menu.id);
                bundle.putString("scopeid", "");
                bundle.putString("title", menu.displayname);
                bundle.putString("url", menu.url);
                _fragment.setArguments(bundle);
            }
            // The default tab's fragment is told to load in its own creation, because
            // setViewPageAdapter could not call doWorkByActivity on it before it existed.
            if (firstSelectItem == position) {
                _fragment.isLoadInCreate = true;
            }
            return _fragment;
        }

        public int getCount() {
            return this.datas == null ? 0 : this.datas.size();
        }
    }

    /**
     * Sets the status bar colour, then switches the pager to the menu's page. doWorkByActivity and
     * setSelected(true) run on that page's fragment, and setSelected(false) on every other created
     * fragment. Without a pager only the colour changes; after finish(), when fragments is null,
     * the pager is not touched.
     */
    private void addFragment(Menu m) {
        if (null == m) {
            return;
        }

        if ("4".equals(m.id)) {
            // Color.parseColor returns an opaque ARGB int, so this match needs navcolor stored
            // with full alpha. When it matches, the mine tab uses R.color.mybg for the status bar.
            if (Color.parseColor("#017afd") == Constants.config.navcolor) {
                setStatusBarColorBg(getResources().getColor(R.color.mybg));
            } else {
                setStatusBarColorBg(Constants.config.navcolor);
            }
        } else {
            setStatusBarColorBg(Constants.config.navcolor);
        }

        if (null == this.mViewPager) {
            return;
        }
        if (fragments != null) {
            for (int i = 0; i < Constants.navList.size(); i++) {
                Menu menu = Constants.navList.get(i);
                if (m.id.equals(menu.id)) {
                    this.mViewPager.setCurrentItem(i, false);
                    currFragment = fragments.get(m.id);
                    if (isAppKilledBySystem && null == currFragment) {
                        currFragment = mAdapter.currFragment;
                        fragments.put(menu.id, currFragment);
                    }
                    if (null != currFragment) {
                        currFragment.doWorkByActivity();
                        currFragment.setSelected(true);
                    }
                } else {
                    BaseFragment temp = fragments.get(menu.id);
                    if (temp != null) {
                        temp.setSelected(false);
                    }
                }
            }
        }

    }

    /**
     * Push actions stored in onCreate are started on every resume, after the current fragment has
     * refreshed.
     */
    protected void onResume() {
        super.onResume();
        if (currFragment != null && currFragment.head_layout != null) {
            currFragment.onNewResume();
        }
        com.calvivik.view.push.PushActionManager.getInstance().startPushAction(this);

    }

    /**
     * Both receivers are unregistered and the fields set to null. The try keeps a failed
     * unregister from stopping super.onDestroy.
     */
    protected void onDestroy() {
        try {
            if (netReceiver != null)
                this.unregisterReceiver(netReceiver);
            netReceiver = null;
            if (receiver != null)
                this.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        super.onDestroy();

    }

    /**
     * Handles connectivity changes. With no usable network it clears hasNetWork and shows a toast.
     * For the non-openfire message center it also pushes NETWORK_UNAVAILABLE to RongIM listeners,
     * and it clears the WebView cache through a throwaway WebView. With a network and a logged-in
     * user it skips the first broadcast. After that, for the openfire module, when the status is
     * unavailable or disconnected it fetches a token if none is held, or reconnects if the message
     * service never connected.
     */
    private class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            Constants.hasNetWork = false;
            if (networkInfo == null || !networkInfo.isAvailable()) {
                DisplayToast(getResources().getString(R.string.net_not_work));
                if (Constants.config != null && Constants.config.messagecenter && !Constants.config.isOpenfireModule) {
                    try {
                        RongIMClient.getInstance().mStatusListener.onStatusChange(ConnectionStatus.NETWORK_UNAVAILABLE);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    try {
                        RongContext.getInstance().getEventBus().post(ConnectionStatus.NETWORK_UNAVAILABLE);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                WebView wv = new WebView(MainActivity.this);
                wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                wv.clearCache(true);
                wv.clearHistory();
            } else {

                // Logged-out users get no reconnect attempt, and hasNetWork stays false for them.
                if (!isFinishing() && !EMobileApplication.mPref.getBoolean("hasLogined", false)) {
                    return;
                }

                try {
                    Constants.hasNetWork = true;
                    if (EMobileApplication.mPref.getBoolean("hasLogined", false)) {
                        if (isFistNetReceive) {
                            isFistNetReceive = false;
                            return;
                        }
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectionStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
                            if ((currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE ||
                                    currentConnectionStatus == ConnectionStatus.DISCONNECTED)
                                    && Constants.config != null && Constants.config.isOpenfireModule) {
                                if (StringUtil.isEmpty(token)) {
                                    SharedPreferences mPref = EMobileApplication.mPref;
                                    String ryudid = mPref.getString("ryudid", "");
                                    LogUtil.i("MainActivity", "NetReceiver getConnectToken");
                                    MainActivity.this.getConnectToken(mPref, ryudid);
                                } else if (Constants.config.isOpenfireModule && MessageService.getInstance() != null && !MessageService.getInstance().hasConnectedOnce()) {
                                    try {
                                        MessageService.getInstance().destoryLoginThread();
                                        MainActivity.this.connectRongIM(token);
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                } else if (!Constants.config.isOpenfireModule) {
                                    connectRongIM(token);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * An empty token only reports DISCONNECTED and PC-login false. On the non-openfire path
     * isConnectingRong stops overlapping connects, and every RongIM.connect callback clears it. An
     * openfire module without host or domain stops with a toast. Otherwise this activity is set as
     * conversation-list listener and rongImConnect runs.
     */
    public void connectRongIM(String token) {
        if (ActivityUtil.isNull(token)) {
            try {
                EventBus ev = RongContext.getInstance().getEventBus();
                ev.post(ConnectionStatus.DISCONNECTED);
                ev.post(new Event.OnPCLoginMessageEvent("false"));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return;
        }

        if (null != Constants.config && !Constants.config.isOpenfireModule) {
            if (isConnectingRong) {
                return;
            } else {
                isConnectingRong = true;
            }
        }

        boolean ishaveap = Constants.config != null && Constants.config.isOpenfireModule && (StringUtil.isEmpty(Constants.config.openfireHost) || StringUtil.isEmpty(Constants.config.openfireDomain));
        if (ishaveap) {
            ActivityUtil.DisplayToast(this, "消息地址为空");
            return;
        }

        try {
            RongContext.getInstance().setConversationListBehaviorListener(this);
        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
        }
        rongImConnect(token);
    }

    private boolean isConnectingRong;

    /**
     * 连接融云服务器。
     *
     * @param token 从服务端获取的用户身份令牌（Token）。
     */
    private void rongImConnect(String token) {
        // onTokenIncorrect blanks the token cached under the ryudid, so getConnectToken has to
        // fetch a new one. It retries only on the non-openfire path and only while fewer than
        // seven fetches have been counted.
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                public void onTokenIncorrect() {
                    isConnectingRong = false;
                    SharedPreferences mPref = EMobileApplication.mPref;
                    String ryudid = mPref.getString("ryudid", "");
                    mPref.edit().putString(ryudid, "").commit();
                    if (!Constants.config.isOpenfireModule && requestTokenCount < 7) {
                        LogUtil.i("MainActivity", "ConnectRongIM getConnectToken requestTokenCount < 7");
                        MainActivity.this.getConnectToken(mPref, ryudid);
                    }
                }

                /**
                 * 连接融云成功
                 * @param userId 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userId) {
                    try {
                        isConnectingRong = false;
                        requestTokenCount = 0;
                        MainActivity.this.isRongConnected = true;
                        Intent intent = new Intent("IS_RONG_IM_CONNECTED");
                        sendBroadcast(intent);
                        RongIM.getInstance().enableNewComingMessageIcon(false);//不显示新消息提醒
                        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
                        // The unread listener is attached 500 ms later through a new Handler and
                        // counts only private and discussion conversations.
                        final ConversationType[] types = {ConversationType.PRIVATE, ConversationType.DISCUSSION};
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, types);
                            }
                        }, 500l);
                        if (isformbrower && isFirstInResend) {
                            isFirstInResend = false;
                            // Pauses the callback thread for 500 ms before ResendListActivity
                            // opens with the shared bundle.
                            SystemClock.sleep(500);
                            Intent _intent = new Intent(MainActivity.this, ResendListActivity.class);
                            _intent.putExtra("share_form_brower", formBrowerBundle);
                            MainActivity.this.startActivity(_intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    isConnectingRong = false;
                }
            });
        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
        }
    }

    /**
     * Sends a ClearUnReadCountMessage with content clear_all_unread_msg to the private
     * conversation whose id is the user's own contact id, |, ryudid. Every result callback is
     * empty, and Constants.contactItem must be non-null.
     */
    private void sendClearAllUnreadMessage(String ryudid) {
        ClearUnReadCountMessage clearAll = new ClearUnReadCountMessage();
        clearAll.setContent("clear_all_unread_msg");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, Constants.contactItem.id + "|" + ryudid, clearAll, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


    /**
     * Same target as the clear-all message, but the content is the id of the one conversation
     * whose unread state was cleared.
     */
    private void sendClearUnreadMessage(String targetId, String ryudid) {

        ClearUnReadCountMessage clearUnReadCountMessage = new ClearUnReadCountMessage();

        clearUnReadCountMessage.setContent(targetId);

        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, Constants.contactItem.id + "|" + ryudid, clearUnReadCountMessage, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private Dialog changingDialog;
    /**
     * Shows a loading dialog, reused across calls, and runs ChangeAccountTask. An empty id leaves
     * userid unset, which the task treats as a request for the master account.
     */
    public void setAccountChange(String id) {
        if (changingDialog == null) {
            changingDialog = ActivityUtil.createLoadingDialog(MainActivity.this, getString(R.string.doc_net_request));
        }

        changingDialog.show();
        final Account a = new Account();
        if (StringUtil.isNotEmpty(id)) {
            a.userid = id;
        }
        new ChangeAccountTask().execute(a);
    }

    /**
     * Restarts this activity with the isMaster and isFromAccountChange extras and finishes the
     * current instance. For a sub account, when the message center and create-group are both
     * enabled, the quick news entry with module 12 is moved to the front of qList, or created
     * there with the group_chat label.
     */
    private void changeAccount(Account a) {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);

        if (a.ismaster) {
            intent.putExtra("isMaster", true);
        } else {
            intent.putExtra("isMaster", false);
            if (Constants.config != null && Constants.config.messagecenter && Constants.config.showCreateGroup) {
                // Example: module 12 at index 3 is removed and inserted at 0; at index 0 nothing
                // moves.
                int index = -1;
                boolean has12 = false;
                for (int i = 0; i < EMobileApplication.qList.size(); i++) {
                    QuickNews nv = EMobileApplication.qList.get(i);
                    if ("12".equals(nv.module)) {
                        has12 = true;
                        index = i;
                        break;
                    }
                }
                if (has12) {
                    if (index != 0) {
                        try {
                            QuickNews _nv = EMobileApplication.qList.remove(index);
                            EMobileApplication.qList.add(0, _nv);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    QuickNews _nv = new QuickNews();
                    _nv.module = "12";
                    _nv.componentid = "12";
                    _nv.label = getString(R.string.group_chat);
                    EMobileApplication.qList.add(0, _nv);
                }
            }
        }

        intent.putExtra("isFromAccountChange", true);
        startActivity(intent);
        finish();
    }

    /**
     * In the background it fetches the account list and copies the matching account's fields, or
     * the master's, into the argument. It then calls changeaccount, sets the displayed user name
     * and reloads nav items; any exception returns null. onPostExecute reports success or failure
     * and, on success, rebuilds the session for the new account.
     */
    class ChangeAccountTask extends AsyncTask<Account, Void, Account> {

        protected Account doInBackground(Account... params) {
            Account a = null;
            try {
                a = params[0];
                String userid = params[0].userid;
                List<Account> arrayList = EMobileHttpClientData
                        .getAccounts();
                for (Account _ac : arrayList) {
                    if (StringUtil.isNotEmpty(userid)) {
                        if (_ac.userid.equals(userid)) {
                            a.belongtoshow = _ac.belongtoshow;
                            a.dept = _ac.dept;
                            a.headerpic = _ac.headerpic;
                            a.iscur = _ac.iscur;
                            a.ismaster = _ac.ismaster;
                            a.jobtitle = _ac.jobtitle;
                            a.subcom = _ac.subcom;
                            a.username = _ac.username;
                            break;
                        }
                    } else {
                        if (_ac.ismaster) {
                            a.userid = _ac.userid;
                            a.belongtoshow = _ac.belongtoshow;
                            a.dept = _ac.dept;
                            a.headerpic = _ac.headerpic;
                            a.iscur = _ac.iscur;
                            a.ismaster = _ac.ismaster;
                            a.jobtitle = _ac.jobtitle;
                            a.subcom = _ac.subcom;
                            a.username = _ac.username;
                            break;
                        }
                    }

                }
                // When no entry matched, the account carries only the requested userid, or none in
                // the master case, and that value is what changeaccount receives.
                EMobileHttpClientData.changeaccount(a.userid);
                //切换用户后要还原用户登录的name
                String useLoginID = EMobileApplication.mPref.getString("useLoginID", "");
                String str;
                // Switching back to the original login account restores its login name; any other
                // account shows its own username.
                if (useLoginID.equals(a.userid)) {
                    str = EMobileApplication.mPref.getString("useLoginName", "");
                    EMobileApplication.mApplication1.setUserName(str);
                } else {
                    str = a.username;
                    EMobileApplication.mApplication1.setUserName(str);
                }
                Map mp = EMobileHttpClientData
                        .getMenus(a);
                EMobileApplication.navItems = (List) mp.get("modules");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return null;
            }

            return a;
        }

        @Override
        protected void onPostExecute(final Account a) {
            if (changingDialog != null) {
                changingDialog.dismiss();
            }
            String doc_info = getString(R.string.switch_account_failure);
            if (a != null) {
                try {
                    // Push is unregistered and the do-not-disturb cache event is posted; failures
                    // here are ignored so the switch still goes ahead.
                    XmppClient.getInstance().unRegisterPush(new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String s, Object o) {

                        }

                        @Override
                        public void onFailed(String s, Object o) {

                        }
                    });
                    RongContext.getInstance().getEventBus().post(new Event.clearNotifyStatusCacheEvent());
                } catch (Exception e) {
                }
                doc_info = MainActivity.this.getString(
                        R.string.switch_account_successfully);
                a.iscur = "1";
                mPref.edit().putString("userHeadpic", a.headerpic).commit();
                Constants.contactItem.msgerurl = a.headerpic;
                Constants.contactItem.id = a.userid;
                Constants.contactItem.jobtitle = a.jobtitle;
                Constants.contactItem.dept = a.dept;
                Constants.contactItem.lastname = a.username;
                Constants.contactItem.subcom = a.subcom;
                // isFromEmobile true makes the restarted onCreate skip the cold-restart reset of
                // IM and cookies.
                mPref.edit().putBoolean("isFromEmobile", true).commit();

                String ryudid = mPref.getString("ryudid", "");
                // Blanking the token cached under the ryudid forces a new token fetch for the new
                // account.
                mPref.edit().putString(ryudid, "").commit();
                if (EMobileApplication.conversationCacheData != null) {
                    EMobileApplication.conversationCacheData.clear();
                }

                AppClose.getInstance().Close();
                changeAccount(a);
            } else {
                ActivityUtil.DisplayToast(MainActivity.this, doc_info);
            }

        }

    }

    /**
     * Replaces the PushblicNotic rows for one conversation with the server's list entries
     * (readSatue 0) and list2 entries (extral 1) inside one transaction. A missing list2 leaves
     * that part empty, while a missing list stops before the delete. A parse failure in either
     * loop rolls back the whole replace, because setTransactionSuccessful is reached only after
     * every insert.
     */
    private void asyncNoticeAndVoteDatas(String conversationId) {
        try {
            JSONObject jso = EMobileApplication.mClient
                    .postAndGetJson(
                            "AsyncNoticeAndVoteDatas",
                            Constants.serverAdd.replace(
                                    "/client.do", "")
                                    + "/mobile/plugin/rong/postjson.jsp",
                            new BasicNameValuePair("operation", "getgroupnotice"),
                            new BasicNameValuePair("targetid", conversationId));
            if (jso == null) {
                return;
            }

            JSONArray jso_array = jso.getJSONArray("list");
            JSONArray inspection_array = new JSONArray();
            try {
                inspection_array = jso.getJSONArray("list2");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransaction();
            try {
            // escapeSql doubles single quotes, so an id such as a'b stays inside the string
            // literal of the WHERE clause.
            EM_DBHelper.getEMDBHelper().delete("PushblicNotic", "conversationId = '" + escapeSql(conversationId) + "'");
            for (int n = 0; n < jso_array.length(); n++) {
                JSONObject object = (JSONObject) jso_array.get(n);
                String msgContent = object.getString("content");
                String sendTime = object.getString("date");
                String sendId = object.getString("sendid");
                String conversationId_new = object.getString("targetid");
                Map<String, String> params = new HashMap<String, String>(6);
                params.put("sendTime", sendTime);
                params.put("msgContent", msgContent);
                params.put("conversationId", conversationId_new);
                params.put("sendId", sendId);
                params.put("userId", Constants.contactItem.id);
                params.put("readSatue", "0");
                EM_DBHelper.getEMDBHelper().insert("PushblicNotic", params);
            }

            for (int n = 0; n < inspection_array.length(); n++) {
                JSONObject object = (JSONObject) inspection_array.get(n);
                String msgContent = object.getString("content");
                String sendTime = object.getString("date");
                String sendId = object.getString("sendid");
                String conversationId_new = object.getString("targetid");
                Map<String, String> params = new HashMap<String, String>(6);
                params.put("sendTime", sendTime);
                params.put("msgContent", msgContent);
                params.put("conversationId", conversationId_new);
                params.put("sendId", sendId);
                params.put("userId", Constants.contactItem.id);
                params.put("extral", "1");
                EM_DBHelper.getEMDBHelper().insert("PushblicNotic", params);
            }
            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
            } finally {
                EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
            }
        } catch (Exception e1) {
            Log.e(TAG, e1.toString());
        }
    }

    /**
     * 会话列表 item 点击事件
     */

    @Override
    public synchronized boolean onConversationClick(Context context, View view, final UIConversation uiConversation) {
        // In the background, the click clears unread state on other sessions (except
        // auxiliary-service ids) and, for discussions, refreshes members, the @-mention cache, the
        // shown content and the notice and read-status caches. Private conversations are routed at
        // once by privateConnHandle, whose return value tells RongIM whether the click was
        // consumed; other types return false so RongIM handles them itself.
        final String targetId = uiConversation.getConversationTargetId();
        final ConversationType conversationType = uiConversation.getConversationType();
        final String ryudid = EMobileApplication.mPref.getString("ryudid", "");

        try {
            EMobileApplication.hideReadCount = Constants.config.hideReadCount;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        EMobileTask.doAsync(MainActivity.this, null, null, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Auxiliary-service ids are the account-switch entries. Their unread clear waits
                // until the user confirms the switch in danliaoHandler.
                if (!targetId.endsWith("@auxiliaryservice")) {
                    MainActivity.this.sendClearUnreadMessage(targetId, ryudid);
                }
                EMobileApplication.currentConversationMembers.clear();
                if (conversationType == ConversationType.DISCUSSION) {
                    if (Constants.config != null && Constants.config.isOpenfireModule) {
                        MainActivity.this.siyouyunHandle(targetId, ryudid);
                    } else {
                        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                            @Override
                            public void onSuccess(Discussion discussion) {
                                EMobileApplication.currentConversationMembers.addAll(discussion.getMemberIdList());
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }

                    try {
                        // Removing the id from at_message_cache drops the pending @-mention for
                        // this conversation and raises shouldUpDataAtMessageCache so other code
                        // reloads the cache.
                        Map<String, String> mps = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
                        if (mps != null && StringUtil.isNotEmpty(mps.get(targetId))) {
                            mps.remove(targetId);
                            ObjectToFile.writeObject(mps, "at_message_cache");
                            EMobileApplication.shouldUpDataAtMessageCache = true;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    // The someone_at_you marker text is removed from the shown last message, and
                    // the rest becomes plain text without spans.
                    Spannable ss = uiConversation.getConversationContent();

                    if (ss != null && ss.toString().contains(MainActivity.this.getResources()
                            .getString(R.string.someone_at_you))) {
                        String content = ss.toString().replace(MainActivity.this.getResources()
                                .getString(R.string.someone_at_you), "");

                        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                        uiConversation.setConversationContent(ssb);
                    }
                    MainActivity.this.voteAndnoticeCache(targetId, ryudid);
                }
                return true;
            }
        }, new com.calvivik.view.task.Callback<Boolean>() {
            public void onCallback(Boolean result) {

            }

        });

        if (conversationType == ConversationType.PRIVATE) {
            return this.privateConnHandle(uiConversation, targetId, ryudid);
        } else {
            ActivityUtil.createMapInstance();
            EMobileApplication.mApplication1.countIds.clear();
            return false;
        }
    }

    /**
     * Fetches notices and votes only the first time a conversation id appears in
     * voteAndnoticeCache during this process; later clicks skip the network. Then, if
     * MsgReadStatus has no row for the conversation, it stores the discussion's member ids, minus
     * the current user, as a JSON array.
     */
    private void voteAndnoticeCache(String conversationId, String ryudid) {
        List<Map<String, String>> conversationCache = EMobileApplication.voteAndnoticeCache;
        boolean cacheExist;
        if (conversationCache.size() > 0) {
            cacheExist = false;
            for (Map<String, String> map : conversationCache) {
                if (map.containsKey(conversationId)) {
                    cacheExist = true;
                    break;
                }
            }
            if (!cacheExist) {
                Map<String, String> map = new HashMap<String, String>(1);
                map.put(conversationId, "0");
                conversationCache.add(map);
                this.asyncNoticeAndVoteDatas(conversationId);
            }
        } else {
            Map<String, String> map = new HashMap<String, String>(1);
            map.put(conversationId, "0");
            conversationCache.add(map);
            this.asyncNoticeAndVoteDatas(conversationId);
        }

        String msgReadStatusRecodeSql = "select msg_reciver_ids from MsgReadStatus where conversation_id = '"
                + escapeSql(conversationId) + "' order by recodeId asc";
        ArrayList<Map<String, String>> msgReadStatusMap = EM_DBHelper.getEMDBHelper().queryBySql(msgReadStatusRecodeSql);
        if (msgReadStatusMap == null || msgReadStatusMap.size() == 0) {
            RongIM.getInstance().getDiscussion(conversationId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    List<String> ids = discussion.getMemberIdList();
                    Gson json = new Gson();
                    ids.remove(Constants.contactItem.id + "|" + ryudid);
                    String json_ids = json.toJson(ids);

                    Map<String, String> params = new HashMap<String, String>(2);
                    params.put("conversation_id", conversationId);
                    params.put("msg_reciver_ids", json_ids);
                    EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransaction();
                    EM_DBHelper.getEMDBHelper().insert("MsgReadStatus", params);
                    EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                    EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * Openfire version of the member lookup. Members of the XMPP group are added to
     * currentConversationMembers. If the current user is not among them, a toast is shown, the
     * discussion is removed and an open ConversationActivity is closed. Only the user's own id is
     * lowercased before comparing.
     */
    private void siyouyunHandle(String targetId, final String ryudid) {
        XmppClient.getInstance().getGroupMembers(targetId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {

                JSONArray members = null;
                try {
                    Map<String, String> m = ActivityUtil.getXmppCallbackData(o);
                    String str_members = m.get("members");
                    members = new JSONArray((str_members));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                if (members == null || Constants.contactItem == null) {
                    return;
                }
                String currentUserId = (Constants.contactItem.id + "|" + ryudid).toLowerCase();
                boolean memberInChat = false;
                for (int i = 0; i < members.length(); i++) {
                    String memberId = members.optString(i);
                    EMobileApplication.currentConversationMembers.add(memberId);
                    if (currentUserId.equals(memberId)) {
                        memberInChat = true;
                    }
                }
                if (!memberInChat) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.DisplayToast(MainActivity.this.getString(R.string.current_user_not_in_chat));
                        }
                    });
                    try {
                        RongIM.getInstance().removeConversation(ConversationType.DISCUSSION, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                Activity activity = AppClose.getInstance().getCurrActivity();
                                if (activity instanceof ConversationActivity) {
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                }
            }

            @Override
            public void onFailed(String s, Object o) {

            }
        });
    }

    /**
     * Routes a private conversation by target-id pattern, tested in order: wf|, |schedus, |mails,
     * |meetting, |notice, |doc, SysNotice|, |sysnotice, |ding. Each match opens its screen and
     * returns true, so RongIM does nothing more; unmatched ids go to danliaoHandler. SysNotice|
     * and |sysnotice are matched case-sensitively and give categories 9 and 10. Example: "123|doc"
     * opens category 8.
     */
    private boolean privateConnHandle(UIConversation conversation, String targetId, String ryudid) {

        Intent intent = new Intent(MainActivity.this, WorkMessageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (targetId.contains("wf|")) {
            String title = "";
            this.wfHandler(targetId, intent, title);
            return true;
        } else if (targetId.contains("|schedus")) {
            String title = this.getString(R.string.schedule);
            String categoryId = "2";
            intent.putExtra("targetId", targetId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("title", title);
            intent.putExtra("from_msg_center", true);
            startActivity(intent);
            return true;
        } else if (targetId.contains("|mails")) {
            this.mailHandle(targetId, intent);
            return true;
        } else if (targetId.contains("|meetting")) {
            this.meettingHandle(targetId, intent);
            return true;

        } else if (targetId.contains("|notice")) {
            this.noticeHandler(conversation, targetId, intent);
            return true;
        } else if (targetId.contains("|doc")) {
            String title = this.getString(R.string.document);
            String categoryId = "8";

            intent.putExtra("targetId", targetId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("title", title);
            intent.putExtra("from_msg_center", true);
            startActivity(intent);
            return true;
        } else if (targetId.contains("SysNotice|")) {
            String title = this.getString(R.string.system_notice);
            String categoryId = "9";

            intent.putExtra("targetId", targetId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("title", title);
            intent.putExtra("from_msg_center", true);
            startActivity(intent);
            return true;
        } else if (targetId.contains("|sysnotice")) {
            String title = this.getString(R.string.system_notice);
            String categoryId = "10";

            intent.putExtra("targetId", targetId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("title", title);
            intent.putExtra("from_msg_center", true);
            startActivity(intent);
            return true;
        } else if (targetId.contains("|ding")) {
            Intent intent1 = new Intent(this, DingActivity.class);
            intent1.putExtra("targetId", targetId);
            startActivity(intent1);
            return true;
        } else {
            boolean flag = danliaoHandler(conversation, targetId, ryudid);
            return flag;
        }
    }

    private void mailHandle(String targetId, Intent intent) {
        String title = this.getString(R.string.address_email);
        String categoryId = "4";

        intent.putExtra("targetId", targetId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("from_msg_center", true);
        startActivity(intent);
    }

    private void meettingHandle(String targetId, Intent intent) {
        String title = this.getString(R.string.meeting);
        String categoryId = "3";

        intent.putExtra("targetId", targetId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("from_msg_center", true);
        startActivity(intent);
    }

    /**
     * The title is read from para.wftypename in the extra JSON of the latest TextMessage. On any
     * failure the empty title is kept and the screen still opens.
     */
    private void wfHandler(String targetId, Intent intent, String title) {
        try {
            io.rong.imlib.model.Conversation conversation_temp = RongIM.getInstance().getConversation(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, targetId);
            if (conversation_temp.getLatestMessage() instanceof TextMessage) {
                TextMessage mes_temp = (TextMessage) conversation_temp.getLatestMessage();
                String extra = mes_temp.getExtra();
                JSONObject obj = new JSONObject(extra);
                JSONObject para_obj = (JSONObject) obj.get("para");
                title = ActivityUtil.getDataFromJson(para_obj, "wftypename");
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        String categoryId = "1";
        intent.putExtra("targetId", targetId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("from_msg_center", true);
        startActivity(intent);
    }


    private boolean danliaoHandler(final UIConversation conversation, final String targetId2, final String ryudid) {
        if (targetId2.endsWith("@auxiliaryservice")) {

            try {
                final AlertImageDialog alert = new AlertImageDialog(MainActivity.this).builder();
                alert.setCancelable(false);
                alert.setTitle("确定要切换到以下账号吗？");
                final String targetId = targetId2.replace("@auxiliaryservice", "");
                alert.setImageIcon(conversation.getIconUrl().toString());
                try {
                    Map<String, String> params = SQLTransaction.getInstance().queryNameAndDeptByID(targetId);
                    if (params != null) {
                        String job = params.get("title");
                        String subCompany = params.get("SubCompanyName");
                        String department = params.get("DepartmentName");
                        alert.setUserdept1(subCompany);
                        alert.setUserdept2(department);
                        alert.setUserName(params.get("Name"));
                        alert.setUserJob(job);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                alert.setNegativeButton(MainActivity.this.getString(R.string.cancle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }

                        });
                alert.setPositiveButton(MainActivity.this.getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.sendClearUnreadMessage(targetId2, ryudid);
                                EMobileApplication.CacheMessageId.clear();
                                MainActivity.this.setAccountChange(targetId);
                            }
                        });
                alert.show();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return true;
        }
        if (Constants.config != null && Constants.config.isOpenfireModule && !targetId2.endsWith("|private")) {
            try {
                List<String> in = new ArrayList<String>();
                in.add(targetId2);
                ActivityUtil.getUserOnlineStatus(in);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        ActivityUtil.createMapInstance();
        EMobileApplication.mApplication1.countIds.clear();
        return false;
    }

    //感叹号，全文检索，小e助手，以及智能客服，调用h5
    private void noticeHandler(UIConversation conversation, String targetId, Intent intent) {
        // Ids ending in |notice|-2 and |notice|-1 open fixed web pages under the server root.
        // Other notice ids open category 7 titled with the conversation title, or with the remind
        // string when that title is empty.
        if (targetId.endsWith("|notice|-2")) {//voice
            Intent voice_intent = new Intent(this, WebViewActivity.class);
            String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/fullsearch/voice.jsp";
            voice_intent.putExtra("url", url);
            voice_intent.putExtra("title", getString(R.string.big_e_help));
            startActivity(voice_intent);
        } else if (targetId.endsWith("|notice|-1")) {//客服小助手
            Intent service_intent = new Intent(this, WebViewActivity.class);
            String url = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/fullsearch/EAssistant/index.jsp";
            service_intent.putExtra("url", url);
            service_intent.putExtra("title", getString(R.string.small_e_custom));
            startActivity(service_intent);
        } else {
            String title = conversation.getUIConversationTitle();
            if (!StringUtil.isNotEmpty(title)) {
                title = this.getString(R.string.remind);
            }
            String categoryId = "7";

            intent.putExtra("targetId", targetId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("title", title);
            intent.putExtra("from_msg_center", true);
            startActivity(intent);
        }
    }


    /**
     * 会话列表 item 长按事件
     */

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
        // A long press on the |notice|-2 entry is consumed, so RongIM shows no default menu for
        // it.
        String targetId = conversation.getConversationTargetId();
        if (StringUtil.isNotEmpty(targetId) && targetId.endsWith("|notice|-2")) {
            return true;
        }
        return false;
    }

    /**
     * One-shot timer task that drains SyncData. A row whose content searchFromTable finds, or that
     * InsertTemp2RYTable inserts, is deleted; a row that fails to insert is kept. The timer is
     * cancelled when the scan ends.
     */
    class RemindTask extends TimerTask {
        private Timer timer;

        public RemindTask(Timer timer) {
            this.timer = timer;
        }

        public void run() {
            ArrayList<Map<String, String>> sqls = EM_DBHelper.getEMDBHelper().queryBySql("select * from SyncData");
            if (sqls != null && sqls.size() > 0) {
                String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                for (int i = 0; i < sqls.size(); i++) {
                    Map<String, String> sql = sqls.get(i);
                    if (SQLTransaction.getInstance().searchFromTable(MainActivity.this, sql.get("content"), Constants.contactItem.id + "|" + ryudid)) {
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                        EM_DBHelper.getEMDBHelper().delete("SyncData", "content = '" + escapeSql(sql.get("content")) + "' ");
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        continue;
                    } else {
                        if (SQLTransaction.getInstance().InsertTemp2RYTable(sql, MainActivity.this)) {
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                            EM_DBHelper.getEMDBHelper().delete("SyncData", "content = '" + escapeSql(sql.get("content")) + "' ");
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        }
                    }
                }
            }
            timer.cancel();
        }
    }

    /**
     * For each ding in list, inserts one DingWork row per receiver and one DingReply row per
     * reply, inside one non-exclusive transaction. A missing list or null input does nothing. A
     * JSONException stops the loop, but the transaction is still marked successful, so rows
     * inserted before the bad item are kept.
     */
    public void insertDingDatas(JSONObject jso2) {
        if (jso2 == null || !jso2.has("list")) {
            return;
        }
        try {
            JSONArray jso_array = jso2.getJSONArray("list");
            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
            for (int i = 0; i < jso_array.length(); i++) {
                JSONObject object = (JSONObject) jso_array.get(i);
                String content = object.getString("content");
                String ding_msgId = object.getString("id");
                String messageId = object.getString("messageid");
                String ding_time = object.getString("operateDate");
                String conversationId = object.getString("scopeid");
                String ding_sendId = object.getString("sendid");

                JSONArray dingRecivers = object.getJSONArray("dingRecivers");
                JSONArray dingReplys = object.getJSONArray("dingReplys");

                for (int j = 0; j < dingRecivers.length(); j++) {
                    Map<String, String> params = new HashMap<String, String>(8);
                    JSONObject dingReciver = (JSONObject) dingRecivers.get(j);
                    String ding_confirm = dingReciver.getString("confirm");
                    String ding_reciver = dingReciver.getString("userid");
                    params.put("conversationid", conversationId);
                    params.put("ding_confirm", ding_confirm);
                    params.put("ding_content", content);
                    params.put("ding_sendId", ding_sendId);
                    params.put("ding_time", ding_time);
                    params.put("ding_reciver", ding_reciver);
                    params.put("messageId", messageId);
                    params.put("service_ding_msgId", ding_msgId);
                    EM_DBHelper.getEMDBHelper().insert("DingWork", params);
                }
                for (int j = 0; j < dingReplys.length(); j++) {
                    Map<String, String> params = new HashMap<String, String>(4);
                    JSONObject dingReply = (JSONObject) dingReplys.get(j);
                    String reply_content = dingReply.getString("content");
                    String servicer_dingId = dingReply.getString("dingid");
                    String reply_date = dingReply.getString("operate_date");
                    String reply_user_id = dingReply.getString("userid");
                    params.put("reply_content", reply_content);
                    params.put("reply_date", reply_date);
                    params.put("reply_user_id", reply_user_id);
                    params.put("servicer_dingId", servicer_dingId);
                    EM_DBHelper.getEMDBHelper().insert("DingReply", params);
                }
            }
        } catch (JSONException e1) {
            Log.e(TAG, e1.toString());
        }
        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
    }

    private class RongImUnreadBroadCastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (mainUnread == null)
                return;
            // Example: 0 or a negative count hides the badge, 37 shows "37", and 150 shows "99+".
            int total = intent.getIntExtra("totalUnreadCount", 0);
            if (total <= 0) {
                mainUnread.setVisibility(View.GONE);
            } else if (total > 99) {
                mainUnread.setVisibility(View.VISIBLE);
                mainUnread.setMessage("99+");
            } else {
                mainUnread.setVisibility(View.VISIBLE);
                mainUnread.setMessage("" + total);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan forwards the scanned text, delivered as the result intent's action, to
        // WorkCenterQRScanActvitiy with request code 3333.
        if (requestCode == ScanUtils.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            Intent externalBrowser = new Intent(this, WorkCenterQRScanActvitiy.class);
            externalBrowser.putExtra("qr", data.getAction());
            externalBrowser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(externalBrowser, 3333);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onConversationPortraitClick(Context context, ConversationType conversationType, final String targetId) {
        try {
            // A portrait tap is handled like a click on the conversation by wrapping the id in a
            // UIConversation; any failure returns false.
            Conversation conversation = Conversation.obtain(conversationType, targetId, null);
            UIConversation uiconversation = UIConversation.obtain(conversation, false);
            return onConversationClick(context, null, uiconversation);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean onConversationPortraitLongClick(Context context, ConversationType conversationType, String targetId) {
        return false;
    }

    public String getUnreadCount() {
        // Returns the badge text, such as "99+", or null when the badge is missing or hidden.
        if (mainUnread != null) {
            if (mainUnread.getVisibility() == View.GONE) {
                return null;
            }
            return mainUnread.getMessage();
        } else {
            return null;
        }
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote, so the value stays inside a SQL string literal; null stays
        // null. Example: it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

}
