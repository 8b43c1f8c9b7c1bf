/*
 * Holds at most one pending notification target and opens it once the app is ready: init stores a
 * PushAction, setFront(true) arms it, and startPushAction consumes it. A push link, parsed as
 * JSON, opens either the flow page or a web page, and an unread-clearing message is then sent to
 * the user's own private conversation. Without a link, a target id opens a Rong IM private or
 * discussion conversation. The pushAction, isFront and isStarted fields are the shared state,
 * reset together by clearAction; isStarted stops a second start while an asynchronous conversation
 * launch is still running.
 */
package com.calvivik.view.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.rongmessage.ClearUnReadCountMessage;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtils;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class PushActionManager {
    public static final String PUSH_ACTION = "action";
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile PushActionManager instance;
    private PushAction pushAction = null;
    private boolean isFront = false;
    /**
     * Set when a start begins and cleared only by clearAction, which for conversations happens in
     * the async callbacks.
     */
    private boolean isStarted = false;

    private String udid;

    private PushActionManager() {
    }

    public void init(PushAction pushAction) {
        // The previous action and both flags are reset before storing, so init also disarms
        // isFront until setFront(true) is called again.
        clearAction();
        // An action is kept only if it has a target id or a push link; a null action, or one with
        // both empty, leaves nothing pending.
        if (pushAction == null || (TextUtils.isEmpty(pushAction.getTargetId()) && TextUtils.isEmpty(pushAction.getPush_link()))) {
            clearAction();
        } else {
            this.pushAction = pushAction;
        }
    }

    public static PushActionManager getInstance() {
        if (instance == null) {
            synchronized (PushActionManager.class) {
                if (instance == null) {
                    instance = new PushActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 激活推送动作
     *
     * @param context
     */
    public void startPushAction(final Context context) {
        LogUtils.showErrorLog("PushActionManager", "startPushAction isStarted = " + isStarted);
        // Without setFront(true) after init, nothing happens and the action stays pending.
        if (!isFront) {
            return;
        }

        if (pushAction != null && !isStarted) {
            isStarted = true;
            String targetid = pushAction.getTargetId();
            if (!TextUtils.isEmpty(pushAction.getPush_link())) {
                String module = "";
                // If the link is not valid JSON, module stays "" and the web-view branch is taken,
                // which fails to parse as well and returns false.
                try {
                    JSONObject jsonObject = new JSONObject(pushAction.getPush_link());
                    // A target id already on the action wins; the JSON "targetid" is only a
                    // fallback.
                    if (TextUtils.isEmpty(targetid)) {
                        targetid = jsonObject.optString("targetid");
                    }
                    module = jsonObject.optString("module");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Module "1" opens the flow page and always sends the clear message; other modules
                // send it only if a web view was actually started.
                if ("1".equals(module)) {//例如：流程
                    enterFlowActivity(context);
                    sendClearUnreadMessage(targetid);
                } else {//其他交给H5来处理
                    if (startWebViewActivity(context)) {
                        sendClearUnreadMessage(targetid);
                    }
                }
                // The link branch ends here whatever happened, so an action with a link never
                // falls through to the conversation branch.
                clearAction();
                return;
            }

            if (!TextUtils.isEmpty(targetid)) {
                Conversation.ConversationType type;
                String targetId = targetid;
                // Example: targetId "abc" with stored ryudid "u1" becomes "abc|u1"; an id that
                // already contains "|" is kept as is.
                if ("1".equals(pushAction.getTargetType())) {//单聊
                    udid = EMobileApplication.mPref.getString("ryudid", "");
                    if (!TextUtils.isEmpty(targetId) && !targetId.contains("|")) {
                        targetId = targetId + "|" + udid;
                    }
                    type = Conversation.ConversationType.PRIVATE;
                } else {//群组
                    type = Conversation.ConversationType.DISCUSSION;
                }
                // Returns without clearing; startConversation clears the action itself once the
                // launch finishes or fails, or at once if that conversation is already open.
                startConversation(context, type, targetId);
                return;
            }
            // Reached when there is neither a link nor a target id.
            clearAction();
        }
    }

    private boolean startWebViewActivity(final Context context) {
        try {
            JSONObject jsonObject = new JSONObject(pushAction.getPush_link());
            String urls = jsonObject.optString("url");
            String title = jsonObject.optString("alert");
            if (!TextUtils.isEmpty(urls)) {
                // Relative URLs are joined to the server address with "/client.do" removed, e.g.
                // "X/client.do" and "/a.html" give "X/a.html".
                if (!urls.startsWith("http")) {
                    urls = Constants.serverAdd.replace("/client.do", "") + urls;
                }
                Intent intent = null;
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", urls);
                intent.putExtra("title", title);
                // NEW_TASK is needed because the context passed in may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // True only when a URL was present and startActivity did not throw.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void enterFlowActivity(Context context) {
        try {
            JSONObject jsonObject = new JSONObject(pushAction.getPush_link());
            Intent intent = null;
            String detailid = jsonObject.optString("detail");
            String belongto = getRealFlowUserId(jsonObject.optString("belongto"));
            // detailid and belongto come straight from the link JSON, and optString yields "" for
            // missing keys.
            String flowUrl = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
                    + detailid + "&f_weaver_belongto_userid=" + belongto;
            intent = new Intent();
            intent.putExtra("url", flowUrl);
            intent.putExtra("moduleid", "");
            intent.putExtra("scopeid", "");
            intent.putExtra("detailid", detailid);
            intent.putExtra("title", "");
            intent.putExtra("isUnread", true);
            intent.setClass(context, MainFlowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks, from a comma-separated belongto list, the entry containing the current user id
     * followed by "_" and returns the part after the first "_"; e.g. current id "7" and
     * "5_12,7_30" give "30". Otherwise, or on any exception, belongto is returned unchanged.
     */
    private String getRealFlowUserId(String belongto) {
        try {
            String currId = Constants.contactItem.id;
            if (StringUtil.isNotEmpty(belongto)) {
                if (belongto.contains(currId + "_")) {
                    List<String> ids = Arrays.asList(belongto.split(","));
                    for (String id : ids) {
                        if (id.contains(currId + "_")) {
                            return id.split("_")[1];
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return belongto;
    }

    /**
     * 根据groupid或ryid启动会话
     *
     * @param context
     * @param conversationType
     * @param targetId
     */
    private void startConversation(final Context context, final Conversation.ConversationType conversationType, final String targetId) {
        // Opening the conversation already on screen is skipped, and the action is cleared since
        // nothing is left to do.
        if (targetId.equals(RongContext.getInstance().getCurrentTargetId())) {
            clearAction();
            LogUtils.showErrorLog("PushActionManager", "当前会话已打开");
            return;
        }

        // The title lookup may hit the database, so it runs through EMobileTask.doAsync; both the
        // success and the error callback clear the action.
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String title;
                // Discussions take their title from the local message database, private chats from
                // the user name for the Rong id.
                if (conversationType == Conversation.ConversationType.DISCUSSION) {//群名称
                    title = MessageDatabaseManager.getInstance().getConversationTitle(targetId);
                } else {//用户名称
                    title = ActivityUtil.getUserNameByRYID(targetId);
                }
                RongIM.getInstance().startConversation(context, conversationType, targetId, title);
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                clearAction();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                e.printStackTrace();
                clearAction();
            }
        });
    }

    public PushAction getPushAction() {
        return pushAction;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    /**
     * Resets all three state fields together; after this, a new init and setFront(true) are needed
     * before startPushAction acts again.
     */
    public void clearAction() {
        pushAction = null;
        isStarted = false;
        isFront = false;
    }

    /**
     * 点击消息栏时，发送一条ClearUnReadCountMessage单聊消息，用于清除对应消息的未读状态
     */
    private void sendClearUnreadMessage(String id) {
        try {
            // With no id there is nothing to mark read, so no message is sent.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            String ryudid = EMobileApplication.mPref.getString("ryudid", "");
            ClearUnReadCountMessage clearUnReadCountMessage = new ClearUnReadCountMessage();
            clearUnReadCountMessage.setContent(id);
            Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
            // The message goes to the current user's own private conversation, addressed as
            // contact id, "|", then the stored ryudid; its content is the target id whose unread
            // state is cleared.
            String targetId = Constants.contactItem.id + "|" + ryudid;
            // Send outcomes are ignored; both callbacks are empty.
            RongIM.getInstance().sendMessage(type, targetId, clearUnReadCountMessage, null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {

                }

                @Override
                public void onSuccess(Integer arg0) {
                }
            }, new RongIMClient.ResultCallback<Message>() {

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(Message uiMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
