/*
 * Lets the user pick a recent private or discussion conversation, or start a new one, and send it
 * a share message for a workflow, a document, or a batch of cloud-space items. onCreate reads the
 * intent extras into fields, then initData loads and filters conversations on a worker thread and
 * binds ChatAdapter on the main thread. Typing filters allConversationList into conversationList
 * in place, and tapping a row opens ShowDialog, whose confirm button calls addShareMsgRecord or
 * sendCloudShareMessages depending on isCloudShare. onResume turns a people selection into a
 * conversation when the operationStatus preference is "0", and the cloud path ends in setCallback,
 * which posts the collected id maps on the event bus and closes the screen.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.google.gson.Gson;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONObject;

/**
 * 描述 ： 流程分享 和 文档分享
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, TextWatcher {


    // 控件属性说明：最近聊天列表
    private ListView chat_listview;
    // 控件属性说明：新聊天
    private LinearLayout ll_share_new;
    /**
     * Shown in place of the list when the load finishes while RongIM is missing or not connected;
     * onResume hides it again once a new conversation is added.
     */
    private RelativeLayout rl_no_data;

    private View no_image;
    private View no_text;
    // 控件属性说明：搜索条件内容
    private EditText condition_text;
    /**
     * The list ChatAdapter reads on every call. initData replaces the reference when a load ends,
     * the search clears and refills it in place, and onResume inserts new conversations at index
     * 0.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    // Every conversation of the last load and those added since; the search filters these.
    private List<Conversation> allConversationList = new ArrayList<>();
    /**
     * Handle of the most recent load only; each initData call overwrites it, and onDestroy cancels
     * whatever it holds.
     */
    private AsyncTask asyncTask;
    /**
     * Stays null until the first load ends; the search and onResume check it before calling
     * notifyDataSetChanged.
     */
    private ChatAdapter adapter;

    /**
     * Sent as the message content for both workflow and document shares.
     */
    private String flowTitle;
    /**
     * Only the part after the first "?" is used, to read the detailid parameter for the workflow
     * message.
     */
    private String url;
    private String moduleid;
    private String scopeid;
    /**
     * Sent with the permission request in the workflow branch of addShareMsgRecord.
     */
    private String detailid;
    /**
     * Used both in the document permission request and as the shareid in the document message.
     */
    private String documentId;
    /**
     * Written on the worker thread by addShareMsgRecord and read in its main-thread callback, so
     * it holds the result of the latest permission request.
     */
    private boolean canShareMsg = false;
    /**
     * Compared against "CUSTOM_SHARE_MSG_TYPE_WORKFLOW" and "CUSTOM_SHARE_MSG_TYPE_DOCUMENT" in
     * addShareMsgRecord. It is read in both modes.
     */
    private String share_msg_type;
    private boolean isCloudShare = false;//标识是否是云空间的多文档分享
    /**
     * titles, cloudids and types are read at the same index in sendCloudShareMessages. The loop
     * runs over cloudids.size(), so titles and types must hold at least that many entries.
     */
    private ArrayList<String> titles;//文档分享名数组
    private ArrayList<String> cloudids;//文档分享id数组
    private ArrayList<String> types;//文档分享的类型数组（[文档：pdoc] [文件夹:folder]）

    /**
     * 获取汉字字符串中汉字的首字母
     *
     * @param str
     * @return 首字母组成的字符串
     */
    public static String getPinYinHeadChar(String str) {
        // Builds the result one character at a time, so the output has exactly as many characters
        // as the input.
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            // 提取汉字的首字母
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            // pinyin4j returns null for characters that have no Hanyu reading, such as Latin
            // letters, digits and punctuation, and those characters are copied unchanged. A
            // character with several readings uses the first one.
            if (pinyinArray != null) {
                // Takes the first letter of the first reading. For "张三a" the readings start
                // "zhang" and "san", so the result is "zsa"; pinyin4j writes these letters in
                // lower case.
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_layout);
        Intent intent = getIntent();
        // Only the presence of the "cloud_share" extra selects the multi-document mode; its value
        // is never read. The two modes fill disjoint sets of fields.
        if (intent.hasExtra("cloud_share")) {
            //文档分享
            isCloudShare = true;
            titles = intent.getStringArrayListExtra("titles");
            cloudids = intent.getStringArrayListExtra("cloudids");
            types = intent.getStringArrayListExtra("types");
        } else {
            //流程分享和普通文档分享
            isCloudShare = false;
            flowTitle = intent.getStringExtra("title");//流程标题和普通文档标题
            url = intent.getStringExtra("url");
            moduleid = intent.getStringExtra("moduleid");
            scopeid = intent.getStringExtra("scopeid");
            detailid = intent.getStringExtra("detailid");
            documentId = intent.getStringExtra("documentid");
        }
        // Read in both modes, although only addShareMsgRecord, the non-cloud path, uses it.
        share_msg_type = intent.getStringExtra("share_msg_type");
        // initView must come first, because initData's callbacks touch chat_listview and
        // rl_no_data.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        findViewById(R.id.close).setOnClickListener(this);
        chat_listview = (ListView) findViewById(R.id.recent_chat_listview);
        ll_share_new = (LinearLayout) findViewById(R.id.ll_share_new);
        ll_share_new.setOnClickListener(this);
        rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
        condition_text = (EditText) findViewById(R.id.condition_text);
        // The activity is the watcher, so every edit to the search box runs onTextChanged below.
        condition_text.addTextChangedListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The load fills its own list on the worker thread; conversationList, which the bound
        // adapter reads, takes it on the main thread when the load ends.
        final List<Conversation> loaded = new ArrayList<>();
        // 控件属性说明：最近消息
        asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // If RongIM is missing or not connected, nothing is loaded; the callback checks
                // the same condition again and shows the no-data view.
                if (RongIM.getInstance() != null && ActivityUtil.isWeiXinConnect()) {
                    final List<Conversation> list;
                    // When Constants.config is null, the RongIM conversation list is used.
                    if (Constants.config != null && Constants.config.isOpenfireModule) {
                        //从sqlite里获取最近会话
                        list = MessageDatabaseManager.getInstance().getPriAndDisConversationListForResend();
                    } else {
                        // Restricts the RongIM query to discussion and private conversations.
                        Conversation.ConversationType truple[] = {Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.PRIVATE};
                        list = RongIM.getInstance().getConversationList(truple);
                    }
                    // A null or empty list leaves loaded empty, and the callback then binds an
                    // adapter with no rows.
                    if (list != null && list.size() != 0) {
                        for (final Conversation conversation : list) {
                            // 控件属性说明：最近会话的ID
                            String conversationId = conversation.getTargetId();
                            // 如果会话ID是工作流/日程/邮件/会议/通知/文档等系统会话则过滤掉
                            if (conversationId.contains("wf|") || conversationId.contains("|schedus") || conversationId.contains("|mails") || conversationId.contains("|meetting")
                                    || conversationId.contains("|ding") || conversationId.contains("|notice") || conversationId.contains("|doc")
                                    || conversationId.contains("SysNotice|") || conversationId.contains("|sysnotice")) {
                                // The check is a plain substring test anywhere in the target id,
                                // so an id such as "123|docs" is also skipped, because it contains
                                // "|doc".
                                continue;
                            }
                            if (StringUtil.isEmpty(conversation.getConversationTitle())) {
                                // 控件属性说明：最近会话的类型
                                Conversation.ConversationType conversationType = conversation.getConversationType();
                                // For a private conversation with no title, the title comes from a
                                // name lookup on the whole target id.
                                if (conversationType == Conversation.ConversationType.PRIVATE) {
                                    conversation.setConversationTitle(ActivityUtil.getNameByRYID(conversationId, null));
                                    loaded.add(conversation);
                                } else if (conversationType == Conversation.ConversationType.DISCUSSION) {
                                    // The discussion name arrives asynchronously, and the load
                                    // waits for it, so such a conversation is added in its place
                                    // before the list is shown. On error the conversation is
                                    // left out.
                                    Discussion discussion = ActivityUtil.discussion(conversationId);
                                    if (discussion != null) {
                                        conversation.setConversationTitle(discussion.getName());
                                        loaded.add(conversation);
                                    }
                                }
                            } else {
                                // Conversations that already have a title are kept whatever their
                                // type. Untitled ones of a type other than private or discussion
                                // are dropped.
                                loaded.add(conversation);
                            }
                        }
                    }
                }
                // The result value is not read by the success callback.
                return true;

            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                // The activity may already be closing when the load ends; isDestroyed exists only
                // from API 17, so older devices rely on isFinishing alone.
                if (ShareActivity.this.isFinishing() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ShareActivity.this.isDestroyed())) {
                    return;
                }
                findViewById(R.id.loading).setVisibility(View.GONE);

                if (RongIM.getInstance() != null && ActivityUtil.isWeiXinConnect()) {
                    // A new adapter is created for each load, bound to the freshly loaded list.
                    conversationList = loaded;
                    // A separate copy, so the search can clear conversationList without losing the
                    // entries it filters from.
                    allConversationList = new ArrayList<>(conversationList);
                    adapter = new ChatAdapter();
                    chat_listview.setAdapter(adapter);
                } else {
                    chat_listview.setVisibility(View.GONE);
                    // 控件属性说明：无数据/无网络提示界面 .展示
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }
        }, new Callback<Exception>() {
            // Does the same as the success path, so a load that threw partway shows whatever had
            // been added to loaded before the exception.
            @Override
            public void onCallback(Exception result) {


                if (ShareActivity.this.isFinishing() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ShareActivity.this.isDestroyed())) {
                    return;
                }
                findViewById(R.id.loading).setVisibility(View.GONE);

                if (RongIM.getInstance() != null && ActivityUtil.isWeiXinConnect()) {
                    conversationList = loaded;
                    allConversationList = new ArrayList<>(conversationList);
                    adapter = new ChatAdapter();
                    chat_listview.setAdapter(adapter);
                } else {
                    chat_listview.setVisibility(View.GONE);
                    // 控件属性说明：无数据/无网络提示界面 .展示
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        try {
            if (asyncTask != null) {
                // Passing true lets the running worker be interrupted. Only the latest load is
                // tracked, so an earlier load started by the search is not cancelled here.
                asyncTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 控件属性说明：返回
            case R.id.close:
                // Closes the screen without sharing.
                finish();
                break;
            // 控件属性说明：创建新消息
            case R.id.ll_share_new:
                // No result is read from this launch; the selection is picked up in onResume
                // through the operationStatus preference.
                Intent intent = new Intent(ShareActivity.this, ChatSelectPeopleActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            return;
        }

        try {
            // Surrounding spaces are ignored, so a query of only spaces counts as empty and
            // triggers a reload.
            String str = s.toString().trim();
            if (str != null && str.length() > 0) {
                List<Conversation> newList = new ArrayList<>();
                newList.clear();

                for (Conversation conversation : allConversationList) {
                    Conversation.ConversationType conversationType = conversation.getConversationType();
                    // Compares the byte count in the platform default charset with the char count,
                    // which matches only when every character is single-byte. "zs" has 2 bytes and
                    // 2 chars and takes the initials branch, while "张" has more bytes than chars
                    // and takes the name branch.
                    if (str.getBytes().length == str.length()) {
                        if (conversationType == Conversation.ConversationType.DISCUSSION) {
                            // 控件属性说明：最近会话标题
                            String title = conversation.getConversationTitle();

                            // 将文字转成拼音进行比较
                            String abbr = getPinYinHeadChar(title);
                            // The query is not lowercased here, so "ZS" does not match the
                            // initials "zs" that pinyin4j produces.
                            if (abbr.contains(str)) {
                                newList.add(conversation);
                            }
                        } else {
                            String tagetId = conversation.getTargetId();
                            // The person id is the part of the target id before the first "|". A
                            // target id without "|", or a person with no row, throws; the catch at
                            // the end then abandons the whole filter and the shown list stays as
                            // it was.
                            String rid = tagetId.substring(0, tagetId.indexOf("|"));
                            List<String> ids = new ArrayList<>();
                            ids.add(rid);
                            List<Map<String, String>> dataList = SQLTransaction.getInstance().queryPersonByID(ids);
                            String pyName = dataList.get(0).get("PYName");
                            // The pinyin name is lowercased but the query is not, so only a
                            // lowercase query can match.
                            if (pyName.toLowerCase().contains(str)) {
                                newList.add(conversation);
                            }
                        }
                    } else {
                        if (conversationType == Conversation.ConversationType.DISCUSSION) {
                            // 控件属性说明：最近会话标题
                            String title = conversation.getConversationTitle();
                            // A non-ASCII query is matched as a plain substring of the discussion
                            // title.
                            if (title.contains(str)) {
                                newList.add(conversation);
                            }
                        } else {
                            String name;
                            String tagetId = conversation.getTargetId();
                            String rid = tagetId.substring(0, tagetId.indexOf("|"));
                            // A private row is matched against the stored person name, not the
                            // conversation title.
                            name = SQLTransaction.getInstance().queryNameByID(rid);
                            if (name.contains(str)) {
                                newList.add(conversation);
                            }
                        }
                    }
                }

                // Matches of the full list replace conversationList in place, so a shorter query
                // shows again what a longer one left out. Emptying the box reloads both lists
                // through initData. While the adapter is still null, nothing is replaced.
                if (conversationList != null) {
                    if (adapter != null) {
                        conversationList.clear();
                        conversationList.addAll(newList);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // initData reloads asynchronously, so the notify on the next line redraws the
                // current adapter before the reload replaces it.
                initData();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Reads the conversationList field on every call rather than keeping its own copy, so the
     * in-place changes from the search and onResume appear after notifyDataSetChanged.
     */
    class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return chat_listview.getItemAtPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across filtering.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder = null;
            // Recycles row views: the holder is created once per inflated view and stored as its
            // tag, and later binds fetch it back instead of calling findViewById.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(ShareActivity.this, R.layout.resend_list_item, null);
                mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mViewHolder.userinfo_icon = (AsyncImageView) convertView.findViewById(R.id.ri_icon);
                mViewHolder.botttom_line = (ImageView) convertView.findViewById(R.id.botttom_line);
                mViewHolder.round_text = (TextView) convertView.findViewById(R.id.round_text);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // 根据ID获取到昵称和头像url

            final Conversation conversation = conversationList.get(position);
            final Conversation.ConversationType conversationType = conversation.getConversationType();
            if (conversationType == Conversation.ConversationType.DISCUSSION) {
                String title = conversation.getConversationTitle();
                mViewHolder.tv_name.setText(title);

                if (Constants.config != null && Constants.config.isOpenfireModule) {
                    try {
                        // The cached file is a list of maps keyed by discussion target id; the
                        // first map that holds a non-empty value for this id supplies the icon.
                        List<Map<String, String>> icons = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                        if (icons != null && icons.size() > 0) {
                            boolean isExist = false;
                            for (Map<String, String> icon : icons) {
                                if (icon.containsKey(conversation.getTargetId()) && StringUtil.isNotEmpty(icon.get(conversation.getTargetId()))) {
                                    // String.replace swaps every "client" in the server address,
                                    // so an address ending in /client ends in /downloadpic,
                                    // followed by ?url=, the stored path and &thumbnail=1.
                                    String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + icon.get(conversation.getTargetId()) + "&thumbnail=1";
                                    mViewHolder.userinfo_icon.setAvatar(url, R.drawable.rc_default_discussion_portrait);
                                    isExist = true;
                                    break;
                                }
                            }

                            if (!isExist) {
                                mViewHolder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                            }
                        } else {
                            mViewHolder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mViewHolder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } else {
                    mViewHolder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }

            } else {
                // Resets the avatar first, because a recycled view may still hold another person's
                // face.
                mViewHolder.userinfo_icon.setAvatar(null, R.drawable.widget_dface_loading);
                // 控件属性说明：最近会话的ID
                String conversationId = conversation.getTargetId();
                // Target ids without "|" skip this block, so such a row keeps the name text and
                // icon visibility of whatever row the recycled view last showed.
                if (StringUtil.isNotEmpty(conversationId) && conversationId.contains("|")) {
                    String rid = conversationId.substring(0, conversationId.indexOf("|"));
                    String userName = SQLTransaction.getInstance().queryNameByID(rid);
                    mViewHolder.tv_name.setText(userName);
                    final String faceUrl = SQLTransaction.getInstance().queryFaceUrlByID(rid);
                    if (StringUtil.isEmpty(faceUrl)) {
                        mViewHolder.userinfo_icon.setAvatar(null, R.drawable.widget_dface_loading);
                        mViewHolder.userinfo_icon.setVisibility(View.GONE);
                        // The text avatar keeps only the last two characters, so a three-character
                        // name such as "王小明" shows "小明".
                        if (userName.length() > 2) {
                            userName = userName.substring(userName.length() - 2, userName.length());
                        }
                        mViewHolder.round_text.setText(userName);
                        mViewHolder.round_text.setVisibility(View.VISIBLE);
                    } else {
                        // Both views get an explicit visibility in each branch because a recycled
                        // row may come from the other branch.
                        mViewHolder.round_text.setVisibility(View.GONE);
                        mViewHolder.userinfo_icon.setVisibility(View.VISIBLE);
                        String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + faceUrl + "&thumbnail=1";
                        mViewHolder.userinfo_icon.setAvatar(url, R.drawable.widget_dface_loading);

                    }

                }

            }

            // The listener is set on every bind so it captures the conversation now at this
            // position, not the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tagetName = null;
                    // Only private rows look up a name; for discussions tagetName stays null and
                    // the dialog shows the conversation title.
                    if (conversationType == Conversation.ConversationType.PRIVATE) {
                        String tagetId = conversation.getTargetId();
                        String rid = tagetId.substring(0, tagetId.indexOf("|"));
                        tagetName = SQLTransaction.getInstance().queryNameByID(rid);
                    }

                    ShowDialog(conversationType, conversation, tagetName);
                }
            });

            // The last row's divider runs full width, while the others are indented by
            // padding_default.
            if (position == conversationList.size() - 1) {
                mViewHolder.botttom_line.setPadding(0, 0, 0, 0);
            } else {
                int paddingLeft = getResources().getDimensionPixelSize(R.dimen.padding_default);
                mViewHolder.botttom_line.setPadding(paddingLeft, 0, 0, 0);
            }
            return convertView;
        }


    }

    class ViewHolder {
        TextView tv_name;

        AsyncImageView userinfo_icon;
        ImageView botttom_line;
        TextView round_text;
    }

    /**
     * Shows a confirm dialog whose message is the conversation title, or tagetName when the title
     * is empty. Confirming checks RongIM at that moment and then starts the cloud or single share.
     * The type parameter is not read.
     */
    private void ShowDialog(Conversation.ConversationType type, final Conversation conversation, String tagetName) {
        AlertDialog dialog = new AlertDialog(ShareActivity.this).builder();
        dialog.setTitle("确定分享给：");
        if (StringUtil.isEmpty(conversation.getConversationTitle())) {
            dialog.setMsg(tagetName);
        } else {
            dialog.setMsg(conversation.getConversationTitle());
        }
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    // The connection is checked when the button is pressed, not when the dialog
                    // opens.
                    if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        if (isCloudShare) {
                            sendCloudShareMessages(conversation);
                        } else {
                            addShareMsgRecord(conversation);
                        }
                    } else {
                        DisplayToast("微信连接异常，请检查网络");
                    }
                } else {
                    DisplayToast("微信初始化中...");
                }

            }
        });
        // The cancel button has no action of its own.
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The stored value defaults to "2", so only an explicit "0" starts the new-conversation
        // flow.
        if ("0".equals(EMobileApplication.mPref.getString("operationStatus", "2"))) {
            EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
            EMobileTask.doAsync(this, null, getString(R.string.create_chat), new Callable<ArrayList<Map<String, String>>>() {
                @Override
                public ArrayList<Map<String, String>> call() throws Exception {
                    ArrayList<Map<String, String>> selectedOrder = SQLTransaction.getInstance().selectedList("SelectedOrder");
                    if (selectedOrder != null) {
                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                        try {
                            for (Map<String, String> item : selectedOrder) {
                                // recodeId is removed before the insert. Deleting by ID first
                                // means each selected person ends up in RecentBrowse exactly once,
                                // as a fresh row.
                                item.remove("recodeId");
                                EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID=" + item.get("ID"));
                                EM_DBHelper.getEMDBHelper().insert("RecentBrowse", item);
                            }
                            // Without this call, endTransaction rolls back every delete and insert
                            // made in the loop.
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                        } finally {
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        }
                        EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
                        selectedOrder = ActivityUtil.getNewUserInfoData(selectedOrder, true);
                    }
                    return selectedOrder;
                }
            }, new Callback<ArrayList<Map<String, String>>>() {
                @Override
                public void onCallback(ArrayList<Map<String, String>> newAddList) {


                    // Covers both a missing selection and an empty one.
                    if (newAddList == null || newAddList.isEmpty()) {
                        ActivityUtil.DisplayToast(ShareActivity.this, getResources().getString(R.string.no_selected_people));
                        return;
                    } else if (newAddList.size() == 1 && newAddList.get(0).get("loginid").equals(Constants.user)) {
                        Toast.makeText(ShareActivity.this, "不能分享自己", Toast.LENGTH_SHORT).show();
                        EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();

                        return;
                    }


                    //去掉自己
                    for (Map<String, String> newUser : newAddList) {
                        String userId = newUser.get("ID");
                        if (Constants.contactItem.id.equals(userId)) {
                            newAddList.remove(newUser);
                            break;
                        }
                    }

                    String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                    List<String> ids = new ArrayList<>();
                    final StringBuilder names = new StringBuilder();
                    for (int i = 0; i < newAddList.size(); i++) {
                        // Builds target ids as person ID, "|" and ryudid, and joins the names with
                        // commas. IDs 12 and 34 with ryudid "x" give "12|x" and "34|x", and names
                        // A and B give "A,B".
                        String id = newAddList.get(i).get("ID") + "|" + ryudid;
                        String name = newAddList.get(i).get("Name");
                        ids.add(id);
                        names.append(name);
                        if (i < newAddList.size() - 1) {
                            names.append(",");
                        }
                    }
                    // Brings the list back when the load had hidden it behind the no-data view and
                    // nothing has been added since.
                    if (conversationList.size() == 0 && chat_listview.getVisibility() == View.GONE) {
                        chat_listview.setVisibility(View.VISIBLE);
                        rl_no_data.setVisibility(View.GONE);
                    }
                    // 单聊
                    if (ids.size() == 1) {
                        String id = ids.get(0);
                        boolean hasExist = false;
                        for (Conversation conversation : conversationList) {
                            if (conversation.getTargetId().equals(id)) {
                                hasExist = true;
                                break;
                            }
                        }
                        // A new object is built in both cases; when the target already exists it
                        // is only passed to the dialog and not added to the lists again.
                        final Conversation mSingelConversation = new Conversation();
                        if (hasExist) {
                            mSingelConversation.setConversationType(Conversation.ConversationType.PRIVATE);
                            mSingelConversation.setTargetId(id);
                            mSingelConversation.setConversationTitle(names.toString());
                        } else {
                            mSingelConversation.setConversationType(Conversation.ConversationType.PRIVATE);
                            mSingelConversation.setTargetId(ids.get(0));
                            mSingelConversation.setConversationTitle(names.toString());
                            // Inserted at the top of both lists, so the row survives later
                            // filtering of allConversationList.
                            conversationList.add(0, mSingelConversation);
                            allConversationList.add(0, mSingelConversation);
                            // With no adapter bound yet there is nothing to notify, so the list
                            // view is only redrawn.
                            if (adapter == null) {
                                chat_listview.invalidateViews();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        ShowDialog(Conversation.ConversationType.PRIVATE, mSingelConversation, names.toString());

                        return;
                    }

                    // 群聊
                    if (ActivityUtil.isWeiXinConnect() && Constants.config.showCreateGroup) {
                        // 异步创建Discussion


                        RongIM.getInstance().createDiscussion(names.toString(), ids, new RongIMClient.CreateDiscussionCallback() {
                            @Override
                            public void onSuccess(String s) {

                                // s is the new discussion's target id; its title is set to the
                                // joined names.
                                final Conversation conversation = Conversation.obtain(Conversation.ConversationType.DISCUSSION, s, names.toString());
                                conversationList.add(0, conversation);
                                allConversationList.add(0, conversation);
                                adapter.notifyDataSetChanged();

                                ShowDialog(Conversation.ConversationType.DISCUSSION, conversation, names.toString());

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    } else {
                        if (!ActivityUtil.isWeiXinConnect()) {
                            DisplayToast(getString(R.string.wexin_connecting));
                        } else {
                            DisplayToast(getString(R.string.no_create_group));
                        }
                    }
                }
            }, new Callback<Exception>() {
                // Errors from the selection task are ignored.
                @Override
                public void onCallback(Exception e) {

                }
            }, false, true);
        }
        EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
    }

    /**
     * 将流程或者文档信息分享到服务器
     *
     * @param mSingelConversation
     */
    public void addShareMsgRecord(final Conversation mSingelConversation) {
        // The permission request and message building run off the main thread; the message is sent
        // from the callback on the main thread.
        EMobileTask.doAsync(this, null, getString(R.string.is_sharing), new Callable<CustomShareMessage>() {
            @Override
            public CustomShareMessage call() throws Exception {
                CustomShareMessage myMessageContent = new CustomShareMessage();
                // Workflow shares use share type "0" and the detailid field as the source id.
                if (share_msg_type.equals("CUSTOM_SHARE_MSG_TYPE_WORKFLOW")) {
                    //流程分享
                    String shareType = "0";
                    String docOrDetailId = detailid;// 源文档或流程的ID
                    if (mSingelConversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                        String discussionId = mSingelConversation.getTargetId();
                        // The discussion's members arrive asynchronously, and this waits for them. If the
                        // lookup failed, the member list is empty. For members "12|x" and "34|x" it is "12,34".
                        String memberidsStr = ActivityUtil.discussionMemberIds(discussionId);
                        canShareMsg = ActivityUtil.setSharePermissionRequest(shareType, docOrDetailId, discussionId, memberidsStr);
                    } else {
                        // A private target id is split at the first "|". With own contact id "7"
                        // and target "12|x", the user list sent is "7,12".
                        int index = mSingelConversation.getTargetId().indexOf("|");
                        String receiverstr = mSingelConversation.getTargetId().substring(0, index);
                        String userids = Constants.contactItem.id + "," + receiverstr;
                        canShareMsg = ActivityUtil.setSharePermissionRequest(shareType, docOrDetailId, null, userids);
                    }
                    // The query string starts after the first "?". If there is none, indexOf gives
                    // -1 and the +1 makes the whole url the query.
                    String workflowRequestId = ActivityUtil.getRequestParameter(url.substring(url.indexOf("?") + 1), "detailid");
                    StringBuffer sb_extra = new StringBuffer();
                    String content = flowTitle;
                    // The extra is built by concatenation as
                    // {"shareid":"<id>","sharetype":"workflow"}.
                    String extra = sb_extra.append("{\"shareid\":\"" + workflowRequestId + "\",\"sharetype\":\"workflow\"}").toString();

                    myMessageContent.setContent(content);
                    myMessageContent.setExtra(extra);
                } else if (share_msg_type.equals("CUSTOM_SHARE_MSG_TYPE_DOCUMENT")) {
                    //文档分享
                    String shareType = "1";
                    String docOrDetailId = documentId;// 源文档的ID
                    if (mSingelConversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                        String discussionId = mSingelConversation.getTargetId();
                        // This is the same wait as in the workflow branch.
                        String memberidsStr = ActivityUtil.discussionMemberIds(discussionId);
                        canShareMsg = ActivityUtil.setSharePermissionRequest(shareType, docOrDetailId, discussionId, memberidsStr);
                    } else {
                        int index = mSingelConversation.getTargetId().indexOf("|");
                        String receiverstr = mSingelConversation.getTargetId().substring(0, index);
                        String userids = Constants.contactItem.id + "," + receiverstr;
                        canShareMsg = ActivityUtil.setSharePermissionRequest(shareType, docOrDetailId, null, userids);
                    }

                    StringBuffer sb_extra = new StringBuffer();
                    // The document message also uses the title extra as its content.
                    String content = flowTitle;
                    String extra = sb_extra.append("{\"shareid\":\"" + documentId + "\",\"sharetype\":\"doc\"}").toString();
                    myMessageContent.setContent(content);
                    myMessageContent.setExtra(extra);
                }

                return myMessageContent;
            }
        }, new Callback<CustomShareMessage>() {
            @Override
            public void onCallback(CustomShareMessage result) {
                // canShareMsg was set by the permission request on the worker thread. If the
                // request fails, nothing is sent.
                if (canShareMsg) {
                    // "[分享消息]" is passed as the push content for the message.
                    RongIM.getInstance().sendMessage(mSingelConversation.getConversationType(), mSingelConversation.getTargetId(), result, "[分享消息]", null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer messageId) {
                            // Closes the screen only once the send has succeeded; a failed send
                            // leaves it open and shows share_faile.
                            finish();
                            DisplayToast(getResources().getString(R.string.doc_share_success));
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            DisplayToast(getResources().getString(R.string.share_faile));
                        }
                    }, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                        }
                    });
                } else {
                    DisplayToast(getResources().getString(R.string.share_faile));
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // Any exception while requesting permission or building the message ends in the
                // same failure toast.
                DisplayToast(getResources().getString(R.string.share_faile));
            }
        }, false, true);
    }

    private void sendCloudShareMessages(final Conversation mSingelConversation) {
        EMobileTask.doAsync(this, null, getString(R.string.is_sharing), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<MessageContent> listMessageContent = new ArrayList<MessageContent>();
                // Builds one message per cloud id, taking its title and type from the same index.
                for (int i = 0; i < cloudids.size(); i++) {
                    CustomShareMessage myMessageContent = new CustomShareMessage();
                    String type = types.get(i);
                    StringBuffer sb_extra = new StringBuffer();
                    String content = titles.get(i);
                    // The sharetype is copied from types, so it is whatever value the caller
                    // passed for that item.
                    String extra = sb_extra.append("{\"shareid\":\"" + cloudids.get(i) + "\",\"sharetype\":\"" + type + "\"}").toString();
                    myMessageContent.setContent(content);
                    myMessageContent.setExtra(extra);
                    listMessageContent.add(myMessageContent);
                }
                // These maps collect shareid to msg_id pairs from the stored messages and are
                // serialised with Gson once every send has succeeded.
                final Map<String, String> docIdAndMsgId = new HashMap<String, String>();
                final Map<String, String> folderIdAndMsgId = new HashMap<String, String>();
                final Gson gson = new Gson();
                // A one-element array serves as a counter that the anonymous callbacks can change,
                // since a captured local must be effectively final.
                final int[] sentCount = {0};
                for (int i = 0; i < listMessageContent.size(); i++) {
                    // Sends are started without waiting for their results; the 200 ms pause after
                    // each only spaces them out. Each message is stored (the second callback)
                    // before its send result (the first); completion is counted on the sends.
                    RongIM.getInstance().sendMessage(mSingelConversation.getConversationType(), mSingelConversation.getTargetId(), listMessageContent.get(i), "[分享消息]", null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer messageId) {
                            // 全部消息发送完成后回调
                            if (++sentCount[0] == cloudids.size()) {
                                // Reached only when the success count equals cloudids.size(). With
                                // three items, the third success calls setCallback; a failed send
                                // never increments the count, so setCallback is then never
                                // reached.
                                String json_doc = gson.toJson(docIdAndMsgId);
                                String json_folder = gson.toJson(folderIdAndMsgId);
                                setCallback(json_doc, json_folder, mSingelConversation);
                            }
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            DisplayToast(getString(R.string.share_faile));
                        }
                    }, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            // Reads the ids back from the stored message's own extra, not from the
                            // loop variables.
                            CustomShareMessage myMessageContent = (CustomShareMessage) message.getContent();
                            try {
                                JSONObject jsonObject = new JSONObject(myMessageContent.getExtra());
                                String msgid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                                String cloudid = ActivityUtil.getDataFromJson(jsonObject, "shareid");
                                String sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
                                // Only "pdoc" goes into the document map; every other type, such
                                // as "folder", goes into the folder map.
                                if ("pdoc".equals(sharetype)) {
                                    docIdAndMsgId.put(cloudid, msgid);
                                } else {
                                    folderIdAndMsgId.put(cloudid, msgid);
                                }
                            } catch (Exception e) {
                                // An extra that fails to parse leaves that item out of both maps,
                                // but its send still counts toward completion.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            DisplayToast(getString(R.string.share_faile));
                        }
                    });
                    // The background thread sleeps, not the main thread, so the UI stays
                    // responsive during the loop.
                    Thread.sleep(200);
                }
                return true;
            }
        }, new Callback<Boolean>() {
            // Nothing is done when the background loop ends; the toast and finish happen in
            // setCallback once all messages are sent, and a failed one shows share_faile.
            @Override
            public void onCallback(Boolean result) {
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // An exception in the loop shows the failure toast and closes the screen, even if
                // some messages were already sent.
                DisplayToast(getString(R.string.share_faile));
                finish();
            }
        }, false, true);
    }

    /**
     * Posts the Gson maps to listeners through RongContext's event bus, then toasts success and
     * finishes. The event class follows the "cloud_form_webviewfragment" intent extra, which
     * defaults to false.
     */
    private void setCallback(String json_doc, String json_folder, Conversation mSingelConversation) {
        final Conversation.ConversationType conversationType = mSingelConversation.getConversationType();
        // 控件属性说明：最近会话的ID
        String conversationId = mSingelConversation.getTargetId();
        if (getIntent().getBooleanExtra("cloud_form_webviewfragment", false)) {
            // For a private chat the user id before the first "|" goes in the first slot with an
            // empty second slot; for a discussion the first slot is empty and the second holds the
            // discussion id.
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                int index = conversationId.indexOf("|");
                final String user = conversationId.substring(0, index);
                RongContext.getInstance().getEventBus().post(new Event.OnFragmentCloudShareCallbackEvent(user, "", json_doc, json_folder));
            } else {
                RongContext.getInstance().getEventBus().post(new Event.OnFragmentCloudShareCallbackEvent("", conversationId, json_doc, json_folder));
            }
        } else {
            // The same split of the target id as above, posted with the activity event class
            // instead of the fragment one.
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                int index = conversationId.indexOf("|");
                final String user = conversationId.substring(0, index);
                RongContext.getInstance().getEventBus().post(new Event.OnActivityCloudShareCallbackEvent(user, "", json_doc, json_folder));
            } else {
                RongContext.getInstance().getEventBus().post(new Event.OnActivityCloudShareCallbackEvent("", conversationId, json_doc, json_folder));
            }
        }
        // Runs after the event is posted, so listeners get the maps even though the screen closes
        // right away.
        DisplayToast(getResources().getString(R.string.doc_share_success));
        finish();
    }
}
