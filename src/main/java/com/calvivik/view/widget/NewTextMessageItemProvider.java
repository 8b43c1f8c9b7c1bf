/*
 * Renders chat text messages in a conversation list and decorates them with "ding" work state read
 * from the local DingWork table. newView inflates the row layout and caches its views in a
 * ViewHolder kept as the view's tag. bindView reads msg_id and bubblecolor from the message's
 * extra JSON, queries DingWork by that id, and styles the bubble, confirmation label and read
 * status according to message direction. Long presses open a popup menu built by one of two
 * methods, chosen by a "|private" suffix on the target id, and a quick double tap opens the full
 * text. The context captured in newView is shared by every later method, and the longPopWindow
 * field links the text-message popup to the touch listener.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AddDingWorkActivity;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.DingSureDetailActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.ShowLargeContentActivity;
import com.calvivik.view.bean.ReciverItem;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered for TextMessage content. The overrides below replace the base text provider's row and
 * summary rendering, and all of them rely on the context captured in newView.
 */
@ProviderTag(messageContent = TextMessage.class)
public class NewTextMessageItemProvider extends TextMessageItemProvider {
    /**
     * Request code used when ConversationActivity starts AddDingWorkActivity for a result, so that
     * activity's result handler can recognise the reply.
     */
    private static final int DING_WORK_REQUEST = 101;
    /**
     * Holds the popup last built by setOnTextMessageLongClick. The touch listener in bindView
     * checks it to swallow the release of a long press. setOnMiMessageLongClick uses its own local
     * popup and leaves this field unchanged.
     */
    private PopupWindow longPopWindow;
    /**
     * Overwritten on every newView call. Listeners and helpers cast it to Activity or
     * ConversationActivity, so rows must be created from a ConversationActivity.
     */
    private Context context;
    /**
     * Views looked up once in newView and stored as the row's tag, so that bindView on a recycled
     * row can reach them without calling findViewById again.
     */
    class ViewHolder{
        View parent;
        TextView message;
        TextView unsave;
        ImageView line;
        /**
         * These two time labels are handed to the ActivityUtil read-status helpers, which decide
         * whether to show them. bindView hides both at the start of every bind.
         */
        TextView tv_mileft_time;
        TextView tv_miright_time;
        TextView  tv_readstatus;
    }

    /**
     * Builds the conversation-list preview. It returns null for a null message or null text. Text
     * longer than 50 characters is cut, and emoji spans are applied to the result.
     */
    @Override
    public Spannable getContentSummary(TextMessage data) {
        if (data == null||data.getContent()==null)
            return null;

        String content = data.getContent();
        if(StringUtil.isNotEmpty(content)&&content.length()>50){
            // substring(0,49) keeps indices 0 through 48. A 51-character text therefore becomes 49
            // characters, while a text of exactly 50 characters falls through and is returned
            // whole below.
            content = content.substring(0,49);
            return new SpannableString(AndroidEmoji.ensure(content));
        }

        return new SpannableString(AndroidEmoji.ensure(data.getContent()).toString());
    }


    /**
     * Inflates the row without a parent and fills a fresh ViewHolder. Because this also replaces
     * the shared context field, every later bind and popup uses the most recently supplied
     * context.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.new_ding_item_txt, null);
        ViewHolder holder=new ViewHolder();
        holder.parent =   view.findViewById(R.id.parent);
        holder.line = (ImageView) view.findViewById(R.id.line);
        holder.message = (TextView) view.findViewById(R.id.tv_ding_txt);
        holder.unsave = (TextView) view.findViewById(R.id.tv_unsave);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        //米聊
        holder.tv_mileft_time = (TextView) view.findViewById(R.id.tv_mileft_time);
        holder.tv_miright_time = (TextView) view.findViewById(R.id.tv_miright_time);
        // Linkify.ALL turns web, email, phone and map addresses into links, and LinkMovementMethod
        // makes those links respond to taps. Setting a movement method also makes TextView keep
        // its text as a Spannable, which the casts in bindView rely on.
        holder.message.setAutoLinkMask(Linkify.ALL);
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    /**
     * Binds one message to a possibly recycled row. Messages without extra JSON get a plain bubble
     * and return early. Otherwise the method looks up ding rows for the message's msg_id, styles
     * the row by send or receive direction, and installs long-press, double-tap and read-status
     * listeners. Every listener set by an earlier bind is either replaced or cleared, so a
     * recycled row never acts on an old message.
     */
    @Override
    public void bindView(final View view, final int position, final TextMessage content, final UIMessage data) {

        ViewHolder holder = (ViewHolder) view.getTag();
        final String targetId = data.getTargetId();
        // 是否私聊
        final boolean isPrivate = StringUtil.isNotEmpty(targetId)
                && targetId.endsWith("|private");
        // Recycled rows may still show time labels from an earlier message, so both are hidden
        // before the helpers get a chance to show them.
        holder.tv_mileft_time.setVisibility(View.GONE);
        holder.tv_miright_time.setVisibility(View.GONE);
        // Without extra JSON there is no msg_id and no ding data. The row gets a plain right
        // bubble for sent messages or a left bubble for received ones. Link handling stays active,
        // but every custom listener is removed.
        if(StringUtil.isEmpty(content.getExtra())) {
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                holder.unsave.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                holder.unsave.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }

            holder.message.setText(content.getContent());
            // The cast works because of the movement method set in newView. ensure adds emoji
            // spans in place on the TextView's own text buffer.
            AndroidEmoji.ensure((Spannable)holder.message.getText());
            holder.message.setOnLongClickListener(null);
            holder.parent.setOnLongClickListener(null);
            holder.message.setOnTouchListener(null);
            holder.tv_readstatus.setOnClickListener(null);
            holder.tv_readstatus.setVisibility(View.GONE);
            // The fourth ancestor of the row is the container that the receive path below may
            // hide, so it is made visible again here for a recycled row. If the ancestor chain is
            // shorter, the resulting exception is only logged.
            try {
                ((View) view.getParent().getParent().getParent().getParent()).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        String msgId=null;
        String background = null;
        // If the extra is not valid JSON, or a read fails, any value not yet assigned stays null.
        // A null background then falls back to the default colour in setMessageViewBackground.
        try {
            JSONObject jsonObj = new JSONObject(content.getExtra());
            msgId=ActivityUtil.getDataFromJson(jsonObj,"msg_id");
            background = ActivityUtil.getDataFromJson(jsonObj, "bubblecolor").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tv_readstatus.setVisibility(View.GONE);
        // Single quotes in msgId are doubled so the id stays inside the SQL string literal. A null
        // msgId is concatenated as the text null. Rows come newest recodeId first, so list.get(0)
        // in the listeners below is the newest ding row.
        String sql = "select DISTINCT ding_reciver,ding_confirm,service_ding_msgId from DingWork where messageId = '"
                + (msgId == null ? null : msgId.replace("'", "''"))
                + "' order by recodeId desc ";
        // Kept final because the confirm, detail and long-press listeners read it after bind
        // returns.
        final ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql); // 寻找此条消息是否被钉过工作
        // Two views of the same rows: distinct receivers who have not confirmed, and all distinct
        // receivers. Each list is de-duplicated by user id, keeping the first row.
        List<ReciverItem> unReciverItemsList = getUnReciverDatas(list);
        List<ReciverItem> reciverItemsList = getReciverDatas(list);
        // The stored ryudid is joined to the current contact id as "id|ryudid", the form compared
        // below against the target id and the sender id.
        String ryudid = EMobileApplication.mPref.getString("ryudid", "");
        View root_view = null;
        try {
            // Same ancestor lookup as the plain path. It stays null if the chain is too short.
            root_view = (View) view.getParent().getParent().getParent().getParent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            // The label colour is reset because a recycled row may still carry receive-side
            // colours.
            holder.unsave.setTextColor(context.getResources()
                    .getColor(R.color.ding_sure_text_color));
            // A sent message that was never dinged gets the ordinary right bubble, tinted with
            // bubblecolor or the default #a1d3ff, and no confirmation label.
            if (list == null||list.size()==0) {
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                setMessageViewBackground(background, holder.parent, "#a1d3ff", holder.message);
                holder.unsave.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            } else { // 发送者
                // A dinged sent message shows a divider and a label counting distinct unconfirmed
                // receivers. For example, three such receivers produce "3" followed by the
                // unconfirmed string, and zero produces the all-confirmed string.
                holder.unsave.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.line.setImageResource(R.color.ding_down_line);
                holder.parent.setBackgroundResource(R.drawable.ding_work_right_bg);
                String str = null;
                if (unReciverItemsList.size() == 0) {
                    str = context.getResources().getString(R.string.confirmed_all);
                } else {
                    int unConfirmCount = unReciverItemsList.size();
                    str = unConfirmCount + context.getResources().getString(R.string.unconfirmed);
                }
                holder.unsave.setText(str);
                // Tapping the count opens DingSureDetailActivity for the service ding id taken
                // from the newest matching row.
                holder.unsave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent();
                        in.putExtra("Service_ding_msg_id",list.get(0).get(
                                "service_ding_msgId"));
                        in.setClass(context, DingSureDetailActivity.class);
                        context.startActivity(in);
                    }
                });
            }
            root_view.setVisibility(View.VISIBLE);
            // When the target is the user's own "id|ryudid" identity, no read status is shown.
            // Otherwise the helper fills the read-status label and may show one of the time
            // labels.
            if ((Constants.contactItem.id + "|" + ryudid).equals(data.getTargetId())){
                holder.tv_readstatus.setVisibility(View.GONE);
            } else {
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                ActivityUtil.setSendMsgReadStatusContainsMiliao(content, context,
                        holder.tv_readstatus,msgId, data.getConversationType(),
                        data.getTargetId(),isPrivate, holder.tv_miright_time,holder.tv_mileft_time,data.getMessageId());
            }
        } else if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {// 接收者
            holder.tv_readstatus.setVisibility(View.GONE);
            root_view.setVisibility(View.GONE);
            if ((Constants.contactItem.id + "|" + ryudid).equals(data.getSenderUserId())){
                root_view.setVisibility(View.GONE);
                return;
            }else {
                root_view.setVisibility(View.VISIBLE);
                // Grey is the default divider and label colour. It is changed only when the
                // current user still has to confirm.
                holder.line.setImageResource(R.color.line_gre);
                holder.unsave.setTextColor(context.getResources().getColor(R.color.line_gre));
                String currentUserId = Constants.contactItem.id;
                // The loop scans distinct receivers for the current user. Each non-matching entry
                // applies the plain styling, and the first matching entry restyles the row and
                // breaks. For example, with receivers [A, me], A first sets a plain bubble and
                // then "me" switches it to the ding background. If the current user is never
                // found, the plain styling stays.
                if (reciverItemsList.size() != 0) {
                    holder.tv_readstatus.setVisibility(View.GONE);
                    for (ReciverItem item : reciverItemsList) {
                        if (item.userid.equals(currentUserId)) {
                            holder.tv_readstatus.setVisibility(View.GONE);
                            holder.parent.setBackgroundResource(R.drawable.ding_work_left_bg);
                            // An unconfirmed receiver gets a blue "confirm" label. Tapping it
                            // switches the label to confirmed at once and then posts the
                            // confirmation in the background. A false result only shows a toast;
                            // the label is not switched back.
                            if (item.confirm.equals("false")) {
                                holder.tv_readstatus.setVisibility(View.GONE);
                                holder.unsave.setVisibility(View.VISIBLE);
                                holder.line.setVisibility(View.VISIBLE);
                                holder.unsave.setText(context.getString(R.string.is_confirmed));
                                holder.unsave.setTextColor(Color.parseColor("#2faaff"));
                                holder.unsave.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        holder.unsave.setText(context.getString(R.string.has_confirmed));
                                        holder.unsave.setTextColor(context.getResources()
                                                .getColor(R.color.line_gre));
                                        try {
                                            // doAsync runs the Callable with the given progress
                                            // text, then calls back with the result or the
                                            // exception.
                                            EMobileTask
                                                    .<Boolean>doAsync(
                                                            context,
                                                            null,
                                                            context.getString(R.string.doc_net_request),
                                                            new Callable<Boolean>() {
                                                                @Override
                                                                public Boolean call()
                                                                        throws Exception {
                                                                    // Posts a "confirm" action for the newest row's
                                                                    // service ding id. A null response counts as a
                                                                    // failure.
                                                                    JSONObject json = EMobileHttpClientData
                                                                            .setData2Services(
                                                                                    context,
                                                                                    null,
                                                                                    list.get(0).get(
                                                                                            "service_ding_msgId"),
                                                                                    "confirm",
                                                                                    "/mobile/plugin/ding/postjson.jsp");
                                                                    if (json == null)
                                                                        return false;
                                                                    else {
                                                                        // The response's "ding" object carries the ding's
                                                                        // current state, which replaces the local copy.
                                                                        // scopeid is stored as conversationid, messageid as
                                                                        // messageId, and id as service_ding_msgId.
                                                                        JSONObject ding = json
                                                                                .getJSONObject("ding");
                                                                        String content = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "content");
                                                                        JSONArray dingRecivers = ActivityUtil
                                                                                .getArrDataFromJson(
                                                                                        ding,
                                                                                        "dingRecivers");
                                                                        JSONArray dingReplys = ActivityUtil
                                                                                .getArrDataFromJson(
                                                                                        ding,
                                                                                        "dingReplys");
                                                                        String serviceDingMsgId = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "id");
                                                                        String download_url = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "messageid");
                                                                        String ding_time = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "operateDate");
                                                                        String reply_update = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "replyUpdate");
                                                                        String formIdType = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "scopeid");
                                                                        String ding_sendId = ActivityUtil
                                                                                .getDataFromJson(
                                                                                        ding,
                                                                                        "sendid");
                                                                        // Quotes are doubled for the same reason as in the
                                                                        // lookup query in bindView. A null id becomes the
                                                                        // text null inside the literal.
                                                                        String dingIdLiteral = serviceDingMsgId == null ? null
                                                                                : serviceDingMsgId.replace("'", "''");
                                                                        // 删除数据库
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .beginTransactionNonExclusive();
                                                                        // The local copy is replaced, not merged. All
                                                                        // DingWork rows for this ding are deleted, then its
                                                                        // DingReply rows, each in a separate transaction
                                                                        // that is committed before the fresh rows are
                                                                        // inserted.
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .delete("DingWork",
                                                                                        "service_ding_msgId"
                                                                                                + " = '"
                                                                                                + dingIdLiteral
                                                                                                + "'");
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .setTransactionSuccessful();
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .endTransaction();
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .beginTransactionNonExclusive();
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .delete("DingReply",
                                                                                        "servicer_dingId"
                                                                                                + " = '"
                                                                                                + dingIdLiteral
                                                                                                + "'");
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .setTransactionSuccessful();
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .endTransaction();
                                                                        // All inserts share one transaction. endTransaction
                                                                        // runs in the finally block, so a JSON read that
                                                                        // throws midway rolls back only the inserts, not the
                                                                        // deletes already committed.
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .beginTransactionNonExclusive();
                                                                        try {
                                                                        // One DingWork row is written per receiver, each
                                                                        // repeating the ding-level fields. For example,
                                                                        // three receivers produce three rows with the same
                                                                        // service_ding_msgId, differing only in ding_reciver
                                                                        // and ding_confirm.
                                                                        for (int i = 0; i < dingRecivers
                                                                                .length(); i++) {
                                                                            JSONObject items = dingRecivers
                                                                                    .getJSONObject(i);
                                                                            String ding_confirm = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "confirm");
                                                                            String ding_reciver = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "userid");
                                                                            Map<String, String> values = new HashMap<String, String>();
                                                                            values.put(
                                                                                    "conversationid",
                                                                                    formIdType);
                                                                            values.put(
                                                                                    "messageId",
                                                                                    download_url);
                                                                            values.put(
                                                                                    "service_ding_msgId",
                                                                                    serviceDingMsgId);
                                                                            values.put(
                                                                                    "ding_sendId",
                                                                                    ding_sendId);
                                                                            values.put(
                                                                                    "ding_confirm",
                                                                                    ding_confirm);
                                                                            values.put(
                                                                                    "ding_content",
                                                                                    content);
                                                                            values.put(
                                                                                    "ding_time",
                                                                                    ding_time);
                                                                            values.put(
                                                                                    "ding_reciver",
                                                                                    ding_reciver);
                                                                            EM_DBHelper.getEMDBHelper()
                                                                                    .insert("DingWork",
                                                                                            values);
                                                                        }
                                                                        // One DingReply row is written per reply, keyed to
                                                                        // its ding by the reply's own dingid value.
                                                                        for (int i = 0; i < dingReplys
                                                                                .length(); i++) {
                                                                            JSONObject items = dingReplys
                                                                                    .getJSONObject(i);
                                                                            String reply_content = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "content");
                                                                            String reply_date = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "operate_date");
                                                                            String reply_user_id = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "userid");
                                                                            String servicer_ding_id = ActivityUtil
                                                                                    .getDataFromJson(
                                                                                            items,
                                                                                            "dingid");
                                                                            Map<String, String> values = new HashMap<String, String>();
                                                                            values.put(
                                                                                    "reply_content",
                                                                                    reply_content);
                                                                            values.put(
                                                                                    "reply_date",
                                                                                    reply_date);
                                                                            values.put(
                                                                                    "reply_user_id",
                                                                                    reply_user_id);
                                                                            values.put(
                                                                                    "servicer_dingId",
                                                                                    servicer_ding_id);
                                                                            EM_DBHelper.getEMDBHelper()
                                                                                    .insert("DingReply",
                                                                                            values);
                                                                        }
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .setTransactionSuccessful();
                                                                        } finally {
                                                                        EM_DBHelper.getEMDBHelper()
                                                                                .getSQLDatabase()
                                                                                .endTransaction();
                                                                        }
                                                                        // True is returned only after both loops finish and
                                                                        // the transaction is marked successful.
                                                                        return true;
                                                                    }
                                                                }

                                                            },
                                                            new Callback<Boolean>() {
                                                                @Override
                                                                public void onCallback(
                                                                        Boolean result) {
                                                                    // A false result shows the literal failure toast.
                                                                    // The label keeps its confirmed text.
                                                                    if (!result) {
                                                                        Toast.makeText(
                                                                                context,
                                                                                "确认失败",
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                                    }
                                                                }
                                                            },
                                                            new Callback<Exception>() {

                                                                @Override
                                                                public void onCallback(
                                                                        Exception ex) {
                                                                    // Exceptions from the background call are shown
                                                                    // through ExceptionToast, which requires the context
                                                                    // to be an Activity.
                                                                    ExceptionWorkAndToast
                                                                            .ExceptionToast(
                                                                                    (Activity) context,
                                                                                    ex);
                                                                }
                                                            }, false, true);
                                        } catch(Exception e){
                                            // Only failures raised while scheduling the task land
                                            // here, and they are just logged.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // A receiver who already confirmed sees a fixed grey label. Its
                                // click listener is cleared so that a recycled row cannot post the
                                // confirmation again.
                                holder.tv_readstatus.setVisibility(View.GONE);
                                holder.unsave.setVisibility(View.VISIBLE);
                                holder.unsave.setGravity(Gravity.CENTER);
                                holder.unsave.setOnClickListener(null);
                                holder.line.setVisibility(View.VISIBLE);
                                holder.unsave.setText(context.getString(R.string.has_confirmed));
                                holder.unsave.setTextColor(context.getResources().getColor(
                                        R.color.line_gre));
                            }
                            break;
                        } else {
                            // An entry for someone other than the current user gives the ordinary
                            // left bubble, tinted with bubblecolor or white. A later matching
                            // entry can still override it.
                            holder.tv_readstatus.setVisibility(View.GONE);
                            holder.parent
                                    .setBackgroundResource(R.drawable.rc_ic_bubble_left);
                            setMessageViewBackground(background, holder.parent, "#ffffff", holder.message);
                            holder.unsave.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A received message with no ding rows is shown as an ordinary bubble. The
                    // receive read-status helper then decides which time label, if any, to show.
                    holder.tv_readstatus.setVisibility(View.GONE);	//设置阅读状态
                    holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                    setMessageViewBackground(background, holder.parent, "#ffffff", holder.message);
                    holder.unsave.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.tv_miright_time.setVisibility(View.GONE);

                    ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content,msgId,data.getSenderUserId(),holder.tv_miright_time,holder.tv_mileft_time,isPrivate,data.getMessageId());
                }
            }
        }
        // Reached only on the extra-JSON path. The cast again relies on the movement method set in
        // newView.
        holder.message.setText(content.getContent());
        AndroidEmoji.ensure((Spannable)holder.message.getText());
        // Long presses on the text and on the bubble open the same menu. The private-chat menu is
        // chosen by the "|private" suffix. Returning true consumes the press, so no click follows
        // it.
        holder.message.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(targetId.endsWith("|private")){
                    setOnMiMessageLongClick(data,list);
                }else {
                    setOnTextMessageLongClick(data, list);
                }
                return true;
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(targetId.endsWith("|private")){
                    setOnMiMessageLongClick(data,list);
                }else {
                    setOnTextMessageLongClick(data, list);
                }
                return true;
            }
        });

        // Detects a double tap: two ACTION_DOWN events less than 1000 ms apart open
        // ShowLargeContentActivity with the full text. The counters belong to this listener
        // instance, so every bind starts fresh. The int casts truncate the clock, but subtracting
        // two close readings still gives the true gap because int subtraction wraps consistently.
        holder.message.setOnTouchListener(new View.OnTouchListener() {
            int count = 0;
            int firClick = 0;
            int secClick = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    count++;
                    if(count==1){
                        firClick = (int)System.currentTimeMillis();
                    }else if(count==2){
                        secClick = (int)System.currentTimeMillis();
                        // Downs at 0 ms and 600 ms open the viewer. With a gap of 1500 ms the pair
                        // is simply reset, so the next down starts a new pair.
                        if(secClick - firClick < 1000){
                            Intent intent = new Intent(context, ShowLargeContentActivity.class);
                            intent.putExtra("content", content.getContent());
                            context.startActivity(intent);
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }else {
                    // While the text-message popup is showing, the UP or CANCEL that ends the long
                    // press is consumed, so it does not reach the TextView as a link tap.
                    // Returning false otherwise lets the TextView handle links and long presses as
                    // usual.
                    if(longPopWindow!=null && longPopWindow.isShowing()){
                        if (MotionEvent.ACTION_UP == event.getAction()||MotionEvent.ACTION_CANCEL == event.getAction())
                            return true;
                    }
                }
                return false;
            }
        });
        // Read details open only in DISCUSSION conversations. The msg_id is read again from the
        // extra, and any parse failure silently skips the screen.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                if (data.getConversationType() == Conversation.ConversationType.DISCUSSION){
                    Intent intent = new Intent();
                    try {
                        JSONObject datajson = new JSONObject(content.getExtra());
                        String msgUUID = ActivityUtil.getDataFromJson(datajson,"msg_id");
                        intent.putExtra("Msg_Only_UUID",msgUUID);
                        intent.setClass(context, MsgReadDetailActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Left empty. Taps are handled by the listeners installed in bindView.
     */
    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

    /**
     * Left empty because long presses are handled by the listeners installed in bindView.
     */
    @Override
    public void onItemLongClick(View view, int position, TextMessage content, UIMessage message) {

    }
    /**
     * Builds one item per DingWork row whose ding_confirm is "false", looking up each user's face
     * URL and name. It then removes later items with the same user id. For rows [A false, B true,
     * A false], the result is [A].
     */
    public List<ReciverItem> getUnReciverDatas(ArrayList<Map<String,String>> list){
        List<ReciverItem> reciverItemsList = new CopyOnWriteArrayList<ReciverItem>();
        for(Map<String,String> map : list){
            ReciverItem item = new ReciverItem();
            item.userid = map.get("ding_reciver");
            item.confirm = map.get("ding_confirm");
            item.headUrl = SQLTransaction.getInstance().queryFaceUrlByID(item.userid);
            item.userName = SQLTransaction.getInstance().queryNameByID(item.userid);
            if(item.confirm.equals("false")){
                reciverItemsList.add(item);
            }
        }
        // For each position i, the inner loop walks j down from the end to i+1, so removing index
        // j never shifts an index still to be checked. The first occurrence is kept, which under
        // the query's order is the newest row for that user.
        for(int i=0;i<reciverItemsList.size();i++){
            for(int j=reciverItemsList.size()-1;j>i;j--){
                if(reciverItemsList.get(i).userid.equals(reciverItemsList.get(j).userid)){
                    reciverItemsList.remove(j);
                }
            }
        }
        return reciverItemsList;
    }

    /**
     * Same as getUnReciverDatas but without the confirm filter. A user with a newer "true" row and
     * an older "false" row is kept once, with confirm "true", because the newest row comes first.
     */
    public List<ReciverItem> getReciverDatas(ArrayList<Map<String,String>> list){
        List<ReciverItem> reciverItemsList = new ArrayList<ReciverItem>();
        for(Map<String,String> map : list){
            ReciverItem item = new ReciverItem();
            item.userid = map.get("ding_reciver");
            item.confirm = map.get("ding_confirm");
            item.headUrl = SQLTransaction.getInstance().queryFaceUrlByID(item.userid);
            item.userName = SQLTransaction.getInstance().queryNameByID(item.userid);
            reciverItemsList.add(item);
        }
        // Duplicate removal works exactly as in getUnReciverDatas: the first occurrence per user
        // id survives.
        for(int i=0;i<reciverItemsList.size();i++){
            for(int j=reciverItemsList.size()-1;j>i;j--){
                if(reciverItemsList.get(i).userid.equals(reciverItemsList.get(j).userid)){
                    reciverItemsList.remove(j);
                }
            }
        }
        return reciverItemsList;
    }

    /**
     * Builds the long-press menu for private chats. For a text message every action except
     * withdraw is hidden. The popup is shown only for a sent message when withdrawal is enabled;
     * in every other case the method returns without showing anything.
     */
    private void setOnMiMessageLongClick(final UIMessage data, final ArrayList<Map<String, String>> list) {
        final MessageContent content = data.getContent();
        final View view = View.inflate(context, R.layout.rong_conversation_popup, null);
        // A local popup that fills the screen. The longPopWindow field is not updated, so the
        // touch listener in bindView does not see this popup.
        final PopupWindow longPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);

        // The popup's root view fills the window, so a tap anywhere outside the buttons dismisses
        // it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longPopWindow != null) {
                    longPopWindow.dismiss();
                }
            }
        });
        // A background drawable is set as well, because older Android releases only dismiss a
        // PopupWindow on outside touch when it has a background.
        longPopWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        longPopWindow.setFocusable(true);// 获取焦点
        // 点击空白处时，隐藏掉pop窗口
        longPopWindow.setBackgroundDrawable(new BitmapDrawable());
        if ((content instanceof TextMessage)){
            view.findViewById(R.id.ll_collection).setVisibility(View.GONE);
            view.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
            view.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
            view.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
            view.findViewById(R.id.before_ding_line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_copy).setVisibility(View.GONE);
            view.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
            view.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
            view.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
            view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            final TextMessage msg = (TextMessage)content;
            // Withdrawal is offered only within 3 * 60 * 1000 = 180000 ms of the sent time. A
            // message sent 120000 ms ago still shows the button, while one sent 200000 ms ago does
            // not.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {  // 撤回功能
                if (Constants.config.hasWithDraw) {
                    long time = data.getSentTime();
                    if (System.currentTimeMillis() - time > 3 * 60 * 1000) {
                        view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            longPopWindow.dismiss();
                            String msgId = null;
                            try {
                                String extra = msg.getExtra();
                                JSONObject jsonObj = new JSONObject(extra);
                                msgId = ActivityUtil.getDataFromJson(jsonObj, "msg_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Withdrawal needs a real msg_id. An empty value, or the text "null",
                            // skips it silently after the popup has already been dismissed.
                            if(!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
                                final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                                String infoExtra = ActivityUtil.setJsonStr(msgId);
                                infoMessage.setExtra(infoExtra);
                                // The notice is sent first. The local message is replaced only
                                // after the send succeeds; on error the user is told.
                                ActivityUtil.sendWithdraw(context, data.getConversationType(), data.getTargetId(), infoMessage, msgId, data.getMessageId());
                            }
                        }
                    });
                    // 界面已关闭时不弹出
                    if (context instanceof Activity
                            && ((Activity) context).isFinishing()) {
                        return;
                    }
                    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), hence the version
                    // check before calling it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
                        return;
                    }
                    // The popup is centred over the conversation layout, which requires the
                    // context to be a ConversationActivity.
                    longPopWindow.showAtLocation((View) ((ConversationActivity) context).findViewById(R.id.ll_conversation), Gravity.CENTER, 0, 0);
                    // The soft keyboard is closed so it does not cover the popup. This uses the
                    // window token of the currently focused view.
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(((ConversationActivity) context)
                                .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }
            }else{
                view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            }
        } else {
            // Non-text content gets no menu at all.
            return;
        }
    }

    /**
     * Builds the full long-press menu for non-private chats and stores the popup in the
     * longPopWindow field. Delete is wired first, for any content. For text, the method wires
     * withdraw, copy, ding, forward and, when enabled, favourite, then shows the popup unless the
     * activity is closing.
     */
    private void setOnTextMessageLongClick(final UIMessage data, final ArrayList<Map<String, String>> list){
        final MessageContent content = data.getContent();
        final View view = View.inflate(context, R.layout.rong_conversation_popup, null);
        // Replaces the field's earlier popup. The dismiss calls made inside listeners therefore
        // act on whichever popup the field holds at that moment.
        longPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (longPopWindow != null) {
                    longPopWindow.dismiss();
                }
            }
        });
        longPopWindow.setOutsideTouchable(true);// 设置允许在外点击消失
        longPopWindow.setFocusable(true);// 获取焦点
        // 点击空白处时，隐藏掉pop窗口
        longPopWindow.setBackgroundDrawable(new BitmapDrawable());
        view.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
        view.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);

         // Deletes the message through its Rong message id. This is wired before the content-type
         // check, but the popup is only shown for text messages.
         view.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 int[] ids = new int[]{data.getMessageId()};
                 RongIM.getInstance().deleteMessages(ids);
                 NewTextMessageItemProvider.this.longPopWindow.dismiss();
             }
         });
        // Non-text content returns here, before any other button is wired and without showing the
        // popup.
        if ((content instanceof TextMessage)) {

        } else {
            return;
        }
        final TextMessage msg = (TextMessage)content;
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            // A ding can be created only for a sent, non-emoji message that has no DingWork rows
            // yet, and only when ActivityUtil.hasBing() returns true.
            if((list==null ||  list.size()==0)&& !AndroidEmoji.isEmoji(msg.getContent()) && ActivityUtil.hasBing()){
                view.findViewById(R.id.ll_dingwork).setVisibility(View.VISIBLE);
                view.findViewById(R.id.before_ding_line).setVisibility(View.VISIBLE);
            }
            if (Constants.config.hasWithDraw) {
                long time = data.getSentTime();
                // The same 180000 ms window as the private menu. Here the divider line is shown
                // together with the button.
                if (System.currentTimeMillis() - time > 3 * 60 * 1000) {
                    view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            }
        }else{
            view.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
            view.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        }
        // 撤回功能
        view.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longPopWindow.dismiss();
                String msgId = null;
                try {
                    String extra = msg.getExtra();
                    JSONObject jsonObj = new JSONObject(extra);
                    msgId = ActivityUtil.getDataFromJson(jsonObj, "msg_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
                    final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                    String infoExtra = ActivityUtil.setJsonStr(msgId);
                    infoMessage.setExtra(infoExtra);

                    ActivityUtil.sendWithdraw(context, data.getConversationType(), data.getTargetId(), infoMessage, msgId, data.getMessageId());

                }
            }
        });
        // 复制
        view.findViewById(R.id.bt_copy_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the raw message text, including any emoji characters, as plain text.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboard.setText(msg.getContent());
                NewTextMessageItemProvider.this.longPopWindow.dismiss();
            }
        });
        // 钉工作
        view.findViewById(R.id.bt_ding_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UIMessage travels as an intent extra. The result comes back to
                // ConversationActivity under DING_WORK_REQUEST.
                Intent intent = new Intent(context, AddDingWorkActivity.class);
                intent.putExtra("Message", data);
                ((ConversationActivity) context).startActivityForResult(intent,DING_WORK_REQUEST);
                longPopWindow.dismiss();
            }
        });
        // 消息转发
        view.findViewById(R.id.bt_resend_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ResendListActivity.class);
                // The original message content is handed to ResendListActivity, which lets the
                // user pick where to forward it.
                intent.putExtra("content_msg",content);
                context.startActivity(intent);
                longPopWindow.dismiss();
            }
        });
        // 收藏
        View collection_view = view.findViewById(R.id.ll_collection);
        if(Constants.config.favourite) {
            collection_view.setVisibility(View.VISIBLE);
            view.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bt_collection_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sender id is cut before its first "|", so "123|abc" becomes "123". The
                    // code expects the "|" to be present.
                    String senderId = data.getSenderUserId();

                    senderId = senderId.substring(0, senderId.indexOf("|"));
                    final Map mapData = new HashMap();
                    String content = msg.getContent();
                    // Text that AndroidEmoji recognises as emoji is URL-encoded as UTF-8 before
                    // upload. If encoding throws, the raw text is sent instead.
                    if(AndroidEmoji.isEmoji(content)){
                        try {
                            mapData.put("content", URLEncoder.encode(content, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mapData.put("content", content);
                        }
                    }else {
                        mapData.put("content", content);
                    }
                    mapData.put("favid", "");
                    mapData.put("favtype", "6");
                    mapData.put("msgobjname", data.getObjectName());
                    mapData.put("senderid", senderId);
                    mapData.put("sendtime", data.getSentTime() + "");
                    // Uploads the favourite in the background. Both the false result and an
                    // exception show the same failure toast, and every outcome dismisses the
                    // popup.
                    EMobileTask.<Boolean>doAsync(context, null,
                            context.getString(R.string.doc_net_request),
                            new Callable<Boolean>() {

                                @Override
                                public Boolean call() throws Exception {
                                    boolean result = ActivityUtil.UpCollectionMsgData(mapData,Constants.contactItem.id);
                                    return result;
                                }
                            }, new Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean result) {
                                    if (result) {
                                        Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                    }
                                    longPopWindow.dismiss();
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception ex) {
                                    Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                    longPopWindow.dismiss();
                                }
                            }, false, true);
                }
            });
        } else {
            collection_view.setVisibility(View.GONE);
            view.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
        }
        // 界面已关闭时不弹出
        if (context instanceof Activity
                && ((Activity) context).isFinishing()) {
            // The popup is not shown once the activity is finishing, because there is no longer a
            // live window to attach it to.
            return;
        }
        // isDestroyed requires API 17 or later, so older releases rely only on the isFinishing
        // check above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // The popup is anchored to the conversation layout, so the context must be a
        // ConversationActivity.
        longPopWindow.showAtLocation((View) ((ConversationActivity) context).findViewById(R.id.ll_conversation), Gravity.CENTER, 0, 0);
        // The soft keyboard is hidden so it does not cover the centred menu.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((ConversationActivity) context)
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 对view中的background进行颜色染色
     */
    private void setMessageViewBackground(String background,View contentView,String defaultColor,TextView textView){
        try {
            if (StringUtil.isEmpty(background)) {
                background = defaultColor;
            }

            Drawable wrappedDrawable = contentView.getBackground().mutate();
            // setBackground exists from API 16 (JELLY_BEAN). Older releases use the equivalent
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(tintDrawable(wrappedDrawable, ColorStateList.valueOf(Color.parseColor(background))));
            } else {
                contentView.setBackgroundDrawable(tintDrawable(wrappedDrawable, ColorStateList.valueOf(Color.parseColor(background))));
            }

            if(ActivityUtil.isLowRGB(background)) {
                //文字颜色 改成黑色
                textView.setTextColor(Color.BLACK);
            }else{
                //文字颜色 改成 白色
                textView.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 对drawable进行颜色染色
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
