/*
 * Renders public-notice chat messages as text bubbles in a RongIM conversation list and handles
 * what the user can do with them. newView inflates the bubble and stores its child views in a
 * ViewHolder tag. bindView reads that tag back, picks the bubble side and the read-status handling
 * from the message direction, and attaches listeners for the read-status label, a long-press
 * action popup and a double tap that opens the full text. The msg_id inside the message's JSON
 * extra is the key used for read status, read details and withdrawal. The context field is set in
 * newView and used by bindView and its listeners, so binding depends on newView having run first.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.ShowLargeContentActivity;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Registers this provider for RCPublicNoticeMessage content, so the conversation UI sends that
 * message type here for rendering and summaries.
 */
@ProviderTag(messageContent = RCPublicNoticeMessage.class)
public class NoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<RCPublicNoticeMessage> {

    /**
     * Context from the latest newView call, shared by every bound row; the long-press handler
     * casts it to Activity when hiding the keyboard, so it must be an Activity context there.
     */
    private Context context;

    /**
     * Child views are looked up once in newView and kept as the row's tag, so bindView can reach
     * them without calling findViewById again.
     */
    class ViewHolder {
        TextView message;
        View parent;
        TextView tv_readstatus;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_txtmsg, null);
        ViewHolder holder = new ViewHolder();

        holder.parent = result.findViewById(R.id.parent);

        holder.message = (TextView) result.findViewById(R.id.tv_ding_txt);

        holder.tv_readstatus = (TextView) result.findViewById(R.id.tv_readstatus);

        // The autolink mask turns URLs, e-mail addresses and phone numbers in the text into links,
        // and LinkMovementMethod is what makes tapping those links work.
        holder.message.setAutoLinkMask(android.text.util.Linkify.ALL);
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());

        // bindView casts this tag back to ViewHolder, so it can only bind views that were created
        // by this method.
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int position, final RCPublicNoticeMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String msg_id = null;
        // If the extra is null or not valid JSON, the error is only logged and msg_id stays null,
        // which is then passed as null to the read-status helpers.
        try {
            JSONObject obj = new JSONObject(content.getExtra());
            msg_id = ActivityUtil.getDataFromJson(obj, "msg_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Messages this user sent get the right-hand bubble and a read-status display; received
        // messages get the left-hand bubble and a read check keyed by the sender id.
        if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
            holder.parent.setBackgroundResource(R.drawable.chat_to_bg_normal_right);
            ActivityUtil.setSendMsgReadStatus(context, holder.tv_readstatus, msg_id, message.getConversationType(), message.getTargetId());
        } else {
            holder.parent.setBackgroundResource(R.drawable.chat_to_bg_normal_left);
            ActivityUtil.checkReciveMsgReadStatus(msg_id, message.getSenderUserId());
        }
        // Listeners are set again on every bind and replace those left from an earlier bind of a
        // recycled view. Tapping the label opens read details only in discussion conversations and
        // does nothing in any other type. The msg_id is parsed again when the tap happens.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    Intent intent = new Intent();
                    try {
                        JSONObject obj = new JSONObject(content.getExtra());
                        String msgId = ActivityUtil.getDataFromJson(obj, "msg_id");
                        intent.putExtra("Msg_Only_UUID", msgId);
                        intent.setClass(context, MsgReadDetailActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        holder.message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Each long press builds a new popup from its layout instead of reusing an earlier
                // one.
                View popupView = View.inflate(context,
                        R.layout.rong_conversation_popup, null);
                // With full-width, full-height size and focus enabled, the popup covers the whole
                // screen, and tapping its root view (set up just below) dismisses it.
                final PopupWindow pop = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, true);
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pop != null)
                            pop.dismiss();
                    }
                });
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // On older platform versions a PopupWindow only closes on an outside touch or the
                // back key when it has a background, so an empty drawable is set.
                pop.setBackgroundDrawable(new BitmapDrawable());
                //语音转文字只有是语音消息时才显示
                popupView.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
                popupView.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
                //复制消息
                popupView.findViewById(R.id.bt_copy_msg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The whole message text is copied, not just a selection, and the
                                // popup closes afterwards.
                                ClipboardManager clipboard = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                //将文本内容放到系统剪贴板里。
                                clipboard.setText(content.getContent());
                                pop.dismiss();
                            }
                        });
                //删除消息
                popupView.findViewById(R.id.bt_delete_msg).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // deleteMessages takes an array of local message ids; here the
                                // array holds only this row's id.
                                int[] ids = new int[]{message.getMessageId()};
                                RongIM.getInstance().deleteMessages(ids);
                                pop.dismiss();
                            }
                        });
                //重发消息
                popupView.findViewById(R.id.bt_resend_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ResendListActivity.class);
                        // The full message content object is passed as an extra under
                        // "content_msg" for ResendListActivity to read.
                        intent.putExtra("content_msg", content);
                        context.startActivity(intent);
                        pop.dismiss();
                    }
                });
                //撤回消息
                if (Constants.config.hasWithDraw) {
                    if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
                        // The withdraw entry shows only when withdrawal is enabled in config, this
                        // user sent the message, and no more than 180000 ms have passed since
                        // sentTime. For example, sent at 1,000,000 and now 1,150,000 gives
                        // 150,000, so it shows; at 1,200,000 the gap is 200,000, so it is hidden.
                        long sendTime = message.getSentTime();
                        if (System.currentTimeMillis() - sendTime > 180 * 1000) {//180是3分钟的秒数
                            popupView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                            popupView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                        } else {
                            popupView.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                            popupView.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                        }
                    } else {
                        popupView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        popupView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    }
                } else {
                    popupView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    popupView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }
                // This listener is attached even when the entry is hidden, but the user can only
                // tap it while the entry is visible. The popup closes before anything else
                // happens.
                popupView.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                        String msg_id = null;
                        try {
                            JSONObject obj = new JSONObject(content.getExtra());
                            msg_id = ActivityUtil.getDataFromJson(obj, "msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty msg_id, or the literal string "null", ends the withdrawal
                        // silently with no message to the user.
                        if (StringUtil.isEmpty(msg_id) || "null".equals(msg_id))
                            return;
                        // The notification carries the localized withdrawn text as its content and
                        // the msg_id, wrapped by setJsonStr, in its extra.
                        final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                        infoMessage.setExtra(ActivityUtil.setJsonStr(msg_id));
                        MessageDatabaseManager mlDatabaseManager = MessageDatabaseManager.getInstance();
                        // The notification is sent first. The local record is rewritten only
                        // after the send succeeds; on a send error the user is told.
                        ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), infoMessage, msg_id, message.getMessageId());
                    }
                });
                //收藏消息
                View favouriteView = popupView.findViewById(R.id.ll_collection);
                // Favourites appear only when config enables them; otherwise the entry and its
                // divider are hidden and no click listener is attached.
                if (Constants.config.favourite) {
                    favouriteView.setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.bt_collection_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The sender id must contain "|"; only the part before the first one
                            // is sent as senderid, so "u12|dept" becomes "u12".
                            String senderId = message.getSenderUserId();
                            int index = senderId.indexOf("|");
                            final String mSenderId = senderId.substring(0, index);

                            Map<String, String> mapData = new HashMap<String, String>();
                            mapData.put("content", content.getContent());
                            mapData.put("favid", "");
                            mapData.put("favtype", "6"); //收藏类型
                            String msgObjectName = message.getObjectName();
                            mapData.put("msgobjname", msgObjectName); //消息类型
                            mapData.put("senderid", mSenderId);
                            // The send time is sent as a decimal string of epoch milliseconds.
                            mapData.put("sendtime", message.getSentTime() + "");
                            // The upload runs through EMobileTask.doAsync with a progress string.
                            // A true result shows a success toast and false shows a failure toast;
                            // an exception also shows the failure toast. Every path closes the
                            // popup, so it stays open until the request finishes.
                            EMobileTask.doAsync(context, null,
                                    context.getString(R.string.doc_net_request),
                                    new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            return ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean success) {
                                            if (success)
                                                Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                            Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                        }
                                    }, false, true);
                        }
                    });
                } else {
                    favouriteView.setVisibility(View.GONE);
                    popupView.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
                }
                // The popup is shown centred, and then the soft keyboard is hidden if the input
                // method is active.
                pop.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // This needs the context to be an Activity that currently has a focused view,
                    // because the window token is read from that view.
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the long press unconsumed, so the framework may still run
                // its own long-click handling.
                return false;
            }
        });

        // Each bind gets its own tap counter. Each ACTION_DOWN increments count. On the second
        // down, if it comes within 1000 ms of the first, the full text opens. For example, downs
        // at 0 and 700 open it; downs at 0 and 1500 do not, and the later down does not start a
        // new pair.
        holder.message.setOnTouchListener(new View.OnTouchListener() {
            int count = 0;
            int firClick = 0;
            int secClick = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();//记录第一次点击时间
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();//记录第二次点击时间
                        if (secClick - firClick < 1000) {//判断两次点击的间隔（这里设置的是1秒）
                            Intent intent = new Intent(context, ShowLargeContentActivity.class);
                            intent.putExtra("content", content.getContent());
                            context.startActivity(intent);
                        }
                        // The pair is reset after every second down, whether or not it opened the
                        // full text.
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
                // Returning false lets the TextView still receive the touch for link taps and the
                // long-press popup.
                return false;
            }
        });


        holder.message.setTextColor(context.getResources().getColor(android.R.color.white));
        holder.message.setText(content.getContent());
        // The cast works because the autolink mask and movement method set in newView make the
        // TextView keep its text as a Spannable.
        AndroidEmoji.ensure((Spannable) holder.message.getText());
    }

    @Override
    public Spannable getContentSummary(RCPublicNoticeMessage content) {
        // The summary is the localized notice word in square brackets, and the message content is
        // ignored. If reading the string throws, a fixed bracketed label is used instead.
        String summary = "";
        try {
            summary = "[" + EMobileApplication.mApplication.getString(R.string.notice) + "]";
        } catch (Exception e) {
            e.printStackTrace();
            summary = "[公告]";
        }
        return new SpannableString(summary);
    }

    /**
     * Both item callbacks are empty, because taps and long presses are handled by the listeners
     * that bindView puts on each row's views.
     */
    @Override
    public void onItemClick(View view, int position, RCPublicNoticeMessage content,
                            UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, RCPublicNoticeMessage content,
                                UIMessage message) {

    }
}
