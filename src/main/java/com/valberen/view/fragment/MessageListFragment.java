package com.valberen.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxingdemo.ScanActivity;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.MiConversationListActivity;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterQRScanActvitiy;
import com.calvivik.view.adapter.CreateAdpter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.listener.WorkCenterAddListener;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ScanUtils;
import com.calvivik.view.util.StringUtil;
import com.lorsalin.event.EventTrack;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class MessageListFragment extends BaseFragment implements View.OnClickListener {

    public static final  BaseFragment newInstance() {
        MessageListFragment mf = new MessageListFragment();
        return mf;
    }

    private String title;

    private View view;
    private boolean isMaster;
    private View create_layout;

    private RongBroadcastReceiver rongReciver;
    private MiliaoBroadcastReceiver miliaoBroadcastReceiver;
    private ConversationListFragment fragment;
    private ImageView iv_miliao_unread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built once and kept in a field. A reused view must be detached from its old
        // parent before it is returned, or the framework throws IllegalStateException when it is
        // added to the new container. This early return also skips the receiver and event bus
        // registration below, so those happen only on the first creation.
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {

                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.work_center_message_layout, null);

        try {
            RongContext.getInstance().getEventBus().register(this);
        } catch(Exception e){
            e.printStackTrace();
        }

        // 米聊按钮
        RelativeLayout rl_miliao = (RelativeLayout) view.findViewById(R.id.rl_miliao);
        iv_miliao_unread = (ImageView) view.findViewById(R.id.iv_miliao_unread);
        // The miliao entry is shown only with the Openfire module and hasMiliao. INVISIBLE keeps
        // its space in the layout.
        if(Constants.config != null && Constants.config.isOpenfireModule) {
            if(Constants.config.hasMiliao) {
                rl_miliao.setVisibility(View.VISIBLE);
                rl_miliao.setOnClickListener(this);
            }else{
                rl_miliao.setVisibility(View.INVISIBLE);
            }
        }else{
            rl_miliao.setVisibility(View.INVISIBLE);
        }
        fragment_layout = view.findViewById(R.id.fragment_layout);

        IntentFilter intentFilter = new IntentFilter("IS_RONG_IM_CONNECTED");
        rongReciver = new RongBroadcastReceiver();
        // Registered on the activity. onDestroy unregisters it through getActivity().
        getActivity().registerReceiver(rongReciver, intentFilter);

        if(Constants.config != null && Constants.config.isOpenfireModule) {
            IntentFilter miliaoFilter = new IntentFilter("mi_liao_message");
            miliaoBroadcastReceiver = new MiliaoBroadcastReceiver();
            if(RongContext.getInstance() != null) {
                RongContext.getInstance().registerReceiver(miliaoBroadcastReceiver, miliaoFilter);
            }
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys default to an empty title and isMaster true. Without any arguments,
            // isMaster stays false and the back-to-master button is shown.
            title = arguments.getString("title", "");
            isMaster = arguments.getBoolean("isMaster", true);
        }
        initView(view);

        return view;
    }

    private TextView top_title;
    private TextView back_to_master;

    private View message_list_loading;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 隐藏传入的视图
        if(object!= null && object instanceof View){
            ((View) object).setVisibility(View.INVISIBLE);
        }

        try {
            if (Constants.config != null && Constants.config.isOpenfireModule) {
                String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                // The DB is opened only when both the contact ID and ryudid are present, under the
                // key "id|ryudid", for example "12|r".
                if (!StringUtil.isEmpty(ryudid) && Constants.contactItem != null && !StringUtil.isEmpty(Constants.contactItem.id))
                    RongUserInfoManager.connectDB(RongContext.getInstance(), Constants.contactItem.id + "|" + ryudid);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle arguments = getArguments();
        boolean isRongConnected = arguments != null && arguments.getBoolean("isRongConnected");

        // The list is shown as visible whatever isRongConnected holds.
        setConversationListData(View.VISIBLE);
    }

    private View initView(View view) {

        top_title = (TextView) view.findViewById(R.id.top_title);
        top_title.setOnClickListener(this);

        back_to_master = (TextView) view.findViewById(R.id.back_to_master);
        if (isMaster) {
            setBackmasterVisiable(View.GONE);
        } else {
            setBackmasterVisiable(View.VISIBLE);
            back_to_master.setOnClickListener(this);
        }
        create_layout = view.findViewById(R.id.create_layout);
        // Ensures the shared quick list exists before showCreatePop inserts the scan entry at
        // index 0.
        if (EMobileApplication.qList == null) {
            EMobileApplication.qList = new ArrayList<QuickNews>();
        }
        create_layout.setOnClickListener(this);

        message_list_loading = view.findViewById(R.id.message_list_loading);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
        message_list_loading.startAnimation(animation);

        // The title shows the basic-data download text until shouldShowHrLoadDialog is stored as
        // false. It is true when unset.
        boolean shouldShowHrLoadDialog = EMobileApplication.mPref.getBoolean("shouldShowHrLoadDialog", true);
        if (shouldShowHrLoadDialog) {
            top_title.setText(R.string.downloading_the_basic_data);
        } else {
            top_title.setText(getString(R.string.wei_xin_connecting));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The join point is built before the switch and reported in finally. Every click is
        // tracked, including the early returns for missing camera permission and the two device
        // models.
        JoinPoint jp = Factory.makeJP(onClickJoinPoint,this,this,v);
        try{
            switch (v.getId()) {
                case R.id.top_title:
                    RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectionStatus = RongIM
                            .getInstance().getCurrentConnectionStatus();
                    // Tapping the title while connected only restores it. In the disconnected
                    // states it reconnects using the token stored under the ryudid key, or fetches
                    // a new token when that token is empty. TOKEN_INCORRECT always fetches a new
                    // one.
                    if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        top_title.setText(title);
                    } else if (null != Constants.config &&
                            (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED ||
                                    currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE ||
                                    currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                        String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                        String token = EMobileApplication.mPref.getString(ryudid, "");
                        if (StringUtil.isEmpty(token)) {
                            ((MainActivity) activity).getConnectToken(EMobileApplication.mPref,ryudid);

                        } else {

                            //token获取回来啦 连接imserver
                            ((MainActivity)activity).connectRongIM(token);
                        }
                    } else if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
                        String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                        ((MainActivity)activity).getConnectToken(EMobileApplication.mPref,ryudid);
                    }

                    break;
                case R.id.scan_layout:
                    boolean isGranted_camera = ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA
                            , EMobileApplication.mApplication.getString(R.string.no_cammer_permission));

                    if (!isGranted_camera) {
                        return;
                    }
                    // On these two device models the built-in ScanActivity is not started and
                    // ScanUtils.isApkExits handles the scan instead.
                    if (android.os.Build.MODEL.equals("MHA-AL00")){
                        ScanUtils.isApkExits(getActivity());
                        return;
                    }

                    if (android.os.Build.MODEL.equals("LON-AL00")){
                        ScanUtils.isApkExits(getActivity());
                        return;
                    }
                    Intent intent = new Intent(activity, ScanActivity.class);
                    // The request code 2222 must match the check in onActivityResult.
                    startActivityForResult(intent, ScanUtils.REQUEST_CODE_SCAN);

                    break;
                case R.id.create_layout:

                    showCreatePop();

                    break;
                case R.id.rl_miliao:
                    Intent miliaointent = new Intent(activity, MiConversationListActivity.class);
                    miliaointent.putExtra("unreadCount", ((MainActivity)activity).getUnreadCount());
                    startActivity(miliaointent);
                    break;
                case R.id.back_to_master:
                    ((MainActivity) getActivity()).setAccountChange(null);
                    break;
                default:
                    break;
            }
        }finally{
            EventTrack.aspectOf().onClickAspectj(jp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The scanned text arrives in the result intent's action and is forwarded as "qr". Results
        // for 3333 and all other codes go to super.
        if (requestCode == ScanUtils.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            Intent webIntent = new Intent(activity, WorkCenterQRScanActvitiy.class);

            webIntent.putExtra("qr",data.getAction());
            webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(webIntent,3333);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private PopupWindow createPop;

    private void showCreatePop() {

        // The popup is built on the first open only. Later opens reuse the same window, list and
        // listener.
        if (null == createPop) {
            View createView = View.inflate(activity, R.layout.create_layout, null);

            View triangview = createView.findViewById(R.id.triangview);
            triangview.setVisibility(View.INVISIBLE);
            View triangview_right = createView.findViewById(R.id.triangview_right);
            triangview_right.setVisibility(View.VISIBLE);

            ListView listview = (ListView) createView.findViewById(R.id.listview);

            QuickNews quickNews = new QuickNews();
            quickNews.module = "-8080";
            quickNews.componentid = "-8080";
            quickNews.label = EMobileApplication.mApplication.getString(R.string.scan);
            for (int i = EMobileApplication.qList.size() - 1; i >= 0; i--) {
                if ("-8080".equals(EMobileApplication.qList.get(i).componentid)) {
                    EMobileApplication.qList.remove(i);
                }
            }
            EMobileApplication.qList.add(0, quickNews);
            //这里要在快捷方式的头上加上一个扫一扫的标识

            int listviewHeith = getResources().getDimensionPixelSize(R.dimen.height_list);
            if(EMobileApplication.qList != null){
                // The popup height is capped at five rows plus the arrow. For example, 48px rows
                // with 7 entries give 240px plus the arrow height, and 3 entries give 144px.
                if (EMobileApplication.qList.size() >= 5) {
                    listviewHeith = listviewHeith * 5;
                } else {
                    listviewHeith = listviewHeith * EMobileApplication.qList.size();
                }
            }

            int arrayHeith = getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
            int totalheith = listviewHeith + arrayHeith;

            listview.setAdapter(new CreateAdpter(activity));

            createPop = new PopupWindow(createView, getResources().getDimensionPixelSize(R.dimen.notify_pop_height), totalheith, true);

            createPop.setOutsideTouchable(false);
            // A non-null background lets the focusable popup be dismissed with the back key on
            // older Android versions.
            createPop.setBackgroundDrawable(new BitmapDrawable());
            WorkCenterAddListener onItemClickListener = new WorkCenterAddListener(activity, createPop, EMobileApplication.qList);
            listview.setOnItemClickListener(onItemClickListener);
        }

        int create_offset_heith = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
        // The popup is anchored under create_layout and shifted up by create_offset_heith.
        createPop.showAsDropDown(create_layout, 0, -create_offset_heith);

    }

    @Override
    public void onResume() {
        super.onResume();
        final String operationStatus = EMobileApplication.mPref.getString("operationStatus", "2");

        if ("0".equals(operationStatus)) {
            EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();

            EMobileTask.doAsync(activity, null, getString(R.string.create_chat), new Callable<ArrayList<Map<String, String>>>() {

                @Override
                public ArrayList<Map<String, String>> call() throws Exception {

                    ArrayList<Map<String, String>> selectedList = SQLTransaction.getInstance().selectedList("SelectedOrder");
                    if (null != selectedList) {
                        // The delete and insert for all rows share one transaction. Deleting by ID
                        // first leaves a single RecentBrowse row per ID, and recodeId is removed
                        // from each map before it is inserted.
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();

                        for (Map<String, String> map : selectedList) {
                            map.remove("recodeId");

                            EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID=" + map.get("ID"));
                            EM_DBHelper.getEMDBHelper().insert("RecentBrowse", map);

                        }
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();

                        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
                    }

                    SQLTransaction.getInstance().resetPeopleUnseletect();
                    // selectedList can be null here and is still passed on. The null case reaches
                    // onCallback, which shows the no-selection toast.
                    return ActivityUtil.getNewUserInfoData(selectedList,true);

                }

            }, new Callback<ArrayList<Map<String, String>>>() {

                @Override
                public void onCallback(final ArrayList<Map<String, String>> result) {

                    if (result != null && !result.isEmpty()) {
                        // More than 500 selected entries refuses creation. The check runs before
                        // the user's own entry is removed, so 500 others plus self (501) is also
                        // refused.
                        if (result.size() > 500) {
                            ActivityUtil.DisplayToast(activity, "创建失败，群成员超过上限");
                            return;
                        }

                        //不让创建维信自己和自己的聊天
                        if(result.size() == 1){
                            Map<String, String> selectedList_ = result.get(0);
                            String loginId = selectedList_.get("loginid");
                            if(loginId.equals(Constants.user)){
                                Toast.makeText(activity,getString(R.string.wexin_self_to_self),Toast.LENGTH_SHORT).show();
                                EMobileApplication.mPref.edit().putString("operationStatus","2").commit();
                                return;
                            }
                        }

                        // The current user's own ID is taken out of the selection. The loop breaks
                        // right after the remove, which keeps the for-each iterator from throwing
                        // ConcurrentModificationException.
                        for (Map<String, String> selectedList : result) {
                            final String id = selectedList.get("ID");
                            if (Constants.contactItem.id.equals(id)) {
                                result.remove(selectedList);
                                break;
                            }
                        }

                        String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                        List<String> ryuarrayIds = new ArrayList<String>();
                        StringBuilder titleds = new StringBuilder();
                        // Each ID is sent as "ID|ryudid" and names are joined with commas. For
                        // example, IDs 7 and 9 with names A and B give ["7|r", "9|r"] and the
                        // title "A,B".
                        for (int i = 0; i < result.size(); i++) {
                            String id_ryudid = result.get(i).get("ID") + "|" + ryudid;
                            String name_title = result.get(i).get("Name");
                            ryuarrayIds.add(id_ryudid);
                            titleds.append(name_title);
                            if (i < result.size() - 1) {
                                titleds.append(",");
                            }
                        }
                        if (ryuarrayIds.size() > 0) {
                            // One remaining ID opens a private chat and several open a discussion.
                            // An empty list starts nothing.
                            if (ryuarrayIds.size() == 1) {

                                RongIM.getInstance().startPrivateChat(activity, ryuarrayIds.get(0), titleds.toString());
                            } else {
                                RongIM.getInstance().createDiscussionChat(activity, ryuarrayIds, titleds.toString());
                            }
                        }
                    } else {
                        ActivityUtil.DisplayToast(activity, getResources().getString(R.string.no_selected_people));
                    }
                }

            }, new Callback<Exception>() {

                @Override
                public void onCallback(Exception result) {

                    Toast.makeText(activity, getString(R.string.create_failure), Toast.LENGTH_SHORT).show();
                }

            }, false, true);
        }
        EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();

        // 通过连接的方式，设置小红点
        if(Constants.config != null && Constants.config.isOpenfireModule && iv_miliao_unread!= null && XmppConnection.isConnected()){
            RongIMClient.getInstance().getTotalMiUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(final Integer count) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                iv_miliao_unread.setVisibility(View.VISIBLE);
                            } else {
                                iv_miliao_unread.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }

    }

    /**
     * 回到当前的主节点按钮的可见性
     *
     * @param visiable
     */
    public void setBackmasterVisiable(int visiable) {
        if (null != back_to_master) {
            back_to_master.setVisibility(visiable);
        }

    }

    private View fragment_layout;


    /**
     * 注用来设置工作的中心的状态 比如正在使用 没有网络了等等
     * 或者 验证通过 刷新页面等等
     * 有可能连续执行2次，或者多次
     *
     * @param visiable
     */
    public void setConversationListData(int visiable) {

        try {

            // Status broadcasts can arrive after the activity is finishing. isDestroyed exists
            // only from API 17, hence the version check.
            if (activity == null
                    || activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }

            fragment_layout.setVisibility(visiable);

            RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
            // In Openfire mode the loading indicator is hidden only once XMPP is connected.
            // Otherwise it waits for the Rong status CONNECTED. In any other state it keeps
            // spinning.
            if (Constants.config != null && Constants.config.isOpenfireModule){
                if (XmppConnection.isConnected()){
                    message_list_loading.clearAnimation();
                    message_list_loading.setVisibility(View.GONE);
                    top_title.setText(title);
                }
            }else{
                if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    message_list_loading.clearAnimation();
                    message_list_loading.setVisibility(View.GONE);
                    top_title.setText(title);
                }
            }

            addFragmentInMessageList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFragmentInMessageList() {
        Log.e("messagelistfragment","addFragmentInMessageList ");

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();



        // The lookup by tag reuses a list fragment already in the activity's manager instead of
        // stacking a second one under R.id.conversationlist.
        if (fragment == null) {
            fragment = (ConversationListFragment) fragmentManager.findFragmentByTag("fragmentTag");
        }

        if (fragment != null) {
            // A true request_readd forces one rebuild. The flag is cleared before the new fragment
            // replaces the old one.
            if(!EMobileApplication.mPref.getBoolean("request_readd",false)){
                // When config is null, the else branch runs and the list is refreshed only if the
                // fragment recorded an exception.
                if (Constants.config != null && !Constants.config.isOpenfireModule) {
                    fragment.setNotifyList();
                } else {
                    // 米聊这里也要判断
                    if(fragment.hasException){
                        fragment.setNotifyList();
                    }
                }
                Log.e("messagelistfragment","添加过 直接return了 ");
                return;
            }else{
                EMobileApplication.mPref.edit().putBoolean("request_readd",false).commit();
            }


        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = new ConversationListFragment();

        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .build();
        fragment.setUri(uri);
        transaction.replace(R.id.conversationlist, fragment, "fragmentTag");
        // Commits allowing state loss, because this path also runs from broadcasts that may arrive
        // after the activity saved its state.
        transaction.commitAllowingStateLoss();
        // Read IDs are fetched one second after the list is added. getActivity() is read when the
        // runnable fires, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.getMsgReadIdsFromWeb(getActivity());
            }
        }, 1000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        try {
            // Each unregister mirrors a registration made in onCreateView. The miliao receiver
            // lives on RongContext, not on the activity.
            if (null != rongReciver && null != getActivity()) {
                getActivity().unregisterReceiver(rongReciver);
            }
            if(miliaoBroadcastReceiver != null){
                RongContext.getInstance().unregisterReceiver(miliaoBroadcastReceiver);
            }
            RongContext.getInstance().getEventBus().unregister(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听融云的广播 然后执行各种操作
     */
    private class RongBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The unread count is queried only while the dot is hidden. A visible dot is left as
            // it is.
            if(iv_miliao_unread != null && iv_miliao_unread.getVisibility() == View.GONE) {
                RongIMClient.getInstance().getTotalMiUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        if(iv_miliao_unread!= null) {
                            if (count > 0) {
                                iv_miliao_unread.setVisibility(View.VISIBLE);
                            } else {
                                iv_miliao_unread.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
            }
            // Group permission flags are only ever set to true here. A reply without "1" leaves
            // the earlier value.
            if (null != Constants.config && Constants.config.isOpenfireModule) {
                //获取创建群权限及审批权限
                XmppClient.getInstance().getGroupPremission(new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String callid,Object result) {
                        if (result != null) {
                            try {
                                JSONObject object = (JSONObject) result;
                                String setGroupIconValue = ActivityUtil.getDataFromJson(object, "setGroupIcon");
                                String changeGroupAdminValue = ActivityUtil.getDataFromJson(object, "changeGroupAdmin");

                                if ("1".equals(setGroupIconValue)) {
                                    Constants.setGroupIcon = true;
                                }


                                if ("1".equals(changeGroupAdminValue)) {
                                    Constants.changeGroupAdmin = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailed(String callid,Object result) {

                    }
                });
                XmppClient.getInstance().setPCloginstatus("login", new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String callid,Object result) {
                        if (result != null) {

                            String isOnline, pushStatus;
                            try {
                                JSONObject object = (JSONObject) result;
                                isOnline = ActivityUtil.getDataFromJson(object, "isOnline");
                                pushStatus = ActivityUtil.getDataFromJson(object, "pushStatus");
                                // When the user is not online, pushStatus is forced to "1". When
                                // online with a status, the status is saved to prefs and to the
                                // file. When online without a status, an empty pref is restored
                                // from the file, or falls back to "1".
                                if (!"true".equals(isOnline)) {
                                    EMobileApplication.mPref.edit().putString("pushStatus", "1").commit();
                                    pushStatus = "1";
                                } else {
                                    if (StringUtil.isNotEmpty(pushStatus)) {
                                        EMobileApplication.mPref.edit().putString("pushStatus", pushStatus).commit();

                                        ObjectToFile.writeObject(pushStatus, "push_Status");
                                    } else {
                                        try {
                                            if (StringUtil.isEmpty(EMobileApplication.mPref.getString("pushStatus", ""))) {
                                                String read = null;
                                                try {
                                                    read = (String) ObjectToFile.readObject("push_Status");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (StringUtil.isNotEmpty(read)) {
                                                    EMobileApplication.mPref.edit().putString("pushStatus", read).commit();
                                                } else {
                                                    EMobileApplication.mPref.edit().putString("pushStatus", "1").commit();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                try {
                                    Log.e("000000", "pushStatus =" + pushStatus);
                                    // The PC login event carries isOnline, which can be null when
                                    // the reply lacks that key.
                                    RongContext.getInstance().getEventBus().post(new Event.OnPCLoginMessageEvent(isOnline));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String callid,Object result) {

                    }
                });

            }
            // Every broadcast re-runs the status and list refresh, so setConversationListData must
            // tolerate repeated calls.
            setConversationListData(View.VISIBLE);
        }
    }

    private class MiliaoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = null;
            try {
                message = intent.getParcelableExtra("miliao_message");

                MessageContent messageContent = message.getContent();

                // A withdraw notification recounts the unread total, because the dot may need to
                // go away. Every other message just shows the dot.
                if(message != null && message.getContent() instanceof InformationNotificationMessage) {
                    String extra = ((InformationNotificationMessage) messageContent).getExtra();
                    JSONObject jsonObject = new JSONObject(extra);
                    String notiType = ActivityUtil.getDataFromJson(jsonObject, "notiType");
                    if(StringUtil.isNotEmpty(notiType) && notiType.equals("noti_withdraw")){
                        // 撤回消息后重新获取未读数
                        RongIMClient.getInstance().getTotalMiUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                            @Override
                            public void onSuccess(final Integer count) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (count > 0) {
                                            iv_miliao_unread.setVisibility(View.VISIBLE);
                                        } else {
                                            iv_miliao_unread.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {

                            }
                        });
                    }else {
                        if (iv_miliao_unread != null) {
                            iv_miliao_unread.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    if (iv_miliao_unread != null) {
                        iv_miliao_unread.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 用来设置连接状态提示
     * 比如 正在连接 连接没正常成功 等等
     */
    public void setConnectStatusTips(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (null != top_title) {
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                top_title.setText(title);
                // The animation is cleared and detached, so the getAnimation() null checks below
                // start a fresh one on the next connecting state.
                message_list_loading.clearAnimation();
                message_list_loading.setAnimation(null);
                message_list_loading.setVisibility(View.GONE);
            } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED
                    || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE
                    || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                if (null != Constants.config && Constants.config.isOpenfireModule) {
                    top_title.setText(getString(R.string.wei_xin_no_connected));
                } else {
                    top_title.setText(getString(R.string.wei_xin_no_connected));
                }

                message_list_loading.clearAnimation();
                message_list_loading.setAnimation(null);
                message_list_loading.setVisibility(View.GONE);
                try {

                    RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
                    // In Openfire mode a disconnected Rong status is overridden when XMPP is
                    // connected. The title is restored and CONNECTED is reported to the Rong
                    // status listener.
                    if (Constants.config.isOpenfireModule) {
                        if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                            top_title.setText(title);
                        }
                        if (XmppConnection.isConnected()) {

                            top_title.setText(title);
                            try{
                                RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {

                top_title.setText(getString(R.string.wei_xin_connecting));

                // The animation starts only if none is attached, so repeated CONNECTING or loading
                // statuses do not restart it.
                if (null == message_list_loading.getAnimation()) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
                    message_list_loading.startAnimation(animation);
                }
                message_list_loading.setVisibility(View.VISIBLE);
            } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.HRRESOUSE_LOADING) {

                top_title.setText(R.string.downloading_the_basic_data);
                if (null == message_list_loading.getAnimation()) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
                    message_list_loading.startAnimation(animation);
                }
                message_list_loading.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Event bus entry for connection status changes, active between the registrations in
     * onCreateView and onDestroy.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {

        setConnectStatusTips(status);
    }

    private static JoinPoint.StaticPart onClickJoinPoint;
    static {
        // The click join point is created once at class load and shared by all instances.
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("MessageListFragment.java", MessageListFragment.class);
        onClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.valberen.view.fragment.MessageListFragment", "android.view.View", "v", "", "void"), 267);
    }
}
