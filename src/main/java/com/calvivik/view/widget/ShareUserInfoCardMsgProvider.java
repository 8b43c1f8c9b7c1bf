/*
 * Renders the user-info card message type inside a Rong IM conversation list and supplies its
 * one-line summary. newView inflates the card layout and stores a ViewHolder in the view's tag.
 * bindView reads that holder back, parses the message's JSON extra for the card's person id and
 * message id, looks that person up in the local SQLite store, and fills the card text, department,
 * avatar or initials, and read status. It then attaches listeners: a tap on the card opens that
 * person's address entry, a tap on the read status opens read details in discussions, and a long
 * press shows an action popup, or the narrower setMiliaoLongClick popup when the target id ends in
 * "|private". The context field written by newView is what every later listener and popup uses to
 * inflate views, show toasts and start activities.
 */
package com.calvivik.view.widget;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.sqlite.SQLTransaction;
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
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this provider for ShareUserInfoCardMsg content, so the Rong kit routes every message
 * of that type through newView and bindView below.
 */
@ProviderTag(messageContent = ShareUserInfoCardMsg.class)
public class ShareUserInfoCardMsgProvider extends IContainerItemProvider.MessageProvider<ShareUserInfoCardMsg> {
    /**
     * Context from the most recent newView call; bindView's listeners, setMiliaoLongClick and the
     * toasts all read it, so it must be set before any bind runs.
     */
    private Context context;
    /**
     * Assigned on each newView, but bindView reads the holder from the view's tag instead, so a
     * recycled row always gets its own holder.
     */
    private ViewHolder holder;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        // Inflated without a parent, so layout params come from the list container the kit adds
        // the view to.
        View result = LayoutInflater.from(context).inflate(R.layout.share_user_msg_layout, null);
        holder = new ViewHolder();
        holder.parent = result.findViewById(R.id.parent);
        holder.ri_headicon = (RoundImageView) result.findViewById(R.id.ri_headicon);
        holder.tv_ding_txt = (TextView) result.findViewById(R.id.tv_ding_txt);
        holder.tv_department = (TextView) result.findViewById(R.id.tv_department);
        holder.round_text = (TextView) result.findViewById(R.id.round_text);
        holder.tv_readstatus = (TextView) result.findViewById(R.id.tv_readstatus);
        holder.tv_mileft_time = (TextView) result.findViewById(R.id.tv_mileft_time);
        holder.tv_miright_time = (TextView) result.findViewById(R.id.tv_miright_time);
        // The tag is the only link from a row view to its holder; bindView casts it back, so every
        // view passed to bindView must have come from newView.
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int position, final ShareUserInfoCardMsg content, final UIMessage message) {
        // Uses the holder carried by this row, not the field, because rows are recycled and bound
        // in any order.
        ViewHolder holder = (ViewHolder) v.getTag();
        final String msgContent = content.getContent();
        final String extra = content.getExtra();
        final String targetId = message.getTargetId();

        final boolean isPrivate;
        // A target id ending in "|private" marks a private chat; for example "42|private" sets
        // isPrivate, which changes read-status handling and the long-press menu.
        if (StringUtil.isNotEmpty(targetId) && targetId.endsWith("|private")) {
            isPrivate = true;
        } else {
            isPrivate = false;
        }

        // Both time labels start hidden on every bind so a recycled row does not keep times from
        // an earlier message; the read-status helpers may show them again.
        holder.tv_mileft_time.setVisibility(View.GONE);
        holder.tv_miright_time.setVisibility(View.GONE);

        View outParent = null;
        String hrmCardid = "";
        String msgId = "";
        try {
            // Reaches the ancestor four levels up, the whole list row, so the row can be hidden or
            // shown. If the hierarchy is shallower, or the extra is not valid JSON, the catch
            // below runs instead.
            outParent = (View) v.getParent().getParent().getParent().getParent();
            JSONObject json = new JSONObject(extra);
            hrmCardid = ActivityUtil.getDataFromJson(json, "hrmCardid");
            msgId = ActivityUtil.getDataFromJson(json, "msg_id");
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse failure the card keeps only a plain left or right bubble and returns
            // before any listeners are set, so none are attached by this call.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
                holder.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }
            holder.round_text.setVisibility(View.GONE);
            return;
        }


        // The stored user id is joined with Constants.contactItem.id as "contactId|userid" to
        // build this client's own IM id, which is compared below against target and sender ids.
        String userid = EMobileApplication.mPref.getString("ryudid", "");
        // Looks up the carded person by hrmCardid; only the first row is read below.
        ArrayList<Map<String, String>> mUserInfo = SQLTransaction.getInstance().queryPeoplePositionById(hrmCardid);

        // If no person row matches hrmCardid, the department, avatar and read status are cleared.
        // The listeners below are still attached.
        if (!mUserInfo.isEmpty()) {
            // Outgoing cards use the right bubble and show read status, except when the target is
            // this client's own id, where no read receipt can apply.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                //显示已读
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                holder.tv_ding_txt.setText(msgContent);
                //部门名称
                holder.tv_department.setText(mUserInfo.get(0).get("title"));
                holder.parent.setBackgroundResource(R.drawable.share_user_msg_right);
                // The bubble resource set just above is tinted white through
                // setMessageViewBackground; the order matters because the tint wraps whatever
                // background is current.
                setMessageViewBackground(holder.parent, "#ffffff");
                outParent.setVisibility(View.VISIBLE);
                String myId = Constants.contactItem.id + "|" + userid;
                if (message.getTargetId().equals(myId)) {
                    holder.tv_readstatus.setVisibility(View.GONE);
                } else {
                    holder.tv_readstatus.setVisibility(View.VISIBLE);
                    ActivityUtil.setSendMsgReadStatusContainsMiliao(content, context, holder.tv_readstatus, msgId, message.getConversationType(), message.getTargetId(), isPrivate,
                            holder.tv_miright_time, holder.tv_mileft_time, message.getMessageId());
                }

            } else {
                // Incoming branch: the row and read status are hidden first, then the row is shown
                // again unless the sender is this client itself.
                outParent.setVisibility(View.GONE);
                holder.tv_readstatus.setVisibility(View.GONE);
                String myId = Constants.contactItem.id + "|" + userid;
                // A received card whose sender id equals this client's own id is hidden entirely,
                // and the method returns before any listener is attached.
                if (message.getSenderUserId().equals(myId)) {
                    outParent.setVisibility(View.GONE);
                    return;
                }
                outParent.setVisibility(View.VISIBLE);
                holder.tv_ding_txt.setText(msgContent);
                //部门名称
                holder.tv_department.setText(mUserInfo.get(0).get("title"));
                holder.parent.setBackgroundResource(R.drawable.doc_download_left);
                setMessageViewBackground(holder.parent, "#ffffff");
                // Incoming messages have their receipt state checked rather than shown; the helper
                // receives both time labels and the private flag to decide what to display.
                ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content, msgId, message.getSenderUserId(), holder.tv_miright_time, holder.tv_mileft_time, isPrivate, message.getMessageId());
            }
            //头像显示
            String HeaderURL = mUserInfo.get(0).get("HeaderURL");
            // With no avatar URL the image view is hidden and a text badge shows the last two
            // characters of the name; for example "Abcde" gives "de", while a name of two
            // characters or fewer is shown whole.
            if (StringUtil.isEmpty(HeaderURL)) {
                holder.ri_headicon.setImageResource(R.drawable.widget_dface_loading);
                holder.ri_headicon.setVisibility(View.GONE);
                String name = mUserInfo.get(0).get("Name");
                String showName = "";
                if (name.length() > 2) {
                    showName = name.substring(name.length() - 2, name.length());
                } else {
                    showName = name;
                }
                holder.round_text.setText(showName);
                holder.round_text.setVisibility(View.VISIBLE);
            } else {
                holder.round_text.setVisibility(View.GONE);
                holder.ri_headicon.setVisibility(View.VISIBLE);
                // Builds the thumbnail URL by replacing "client" in the server address with
                // "downloadpic" and appending the query; for example a base ending in "/client"
                // becomes "/downloadpic?url=" + HeaderURL + "&thumbnail=1".
                String path = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + HeaderURL + "&thumbnail=1";
                ImageLoader.getInstance(context).DisplayImage(path, holder.ri_headicon, false);
            }
        } else {
            // Unknown person: the card still shows its text, but department, read status, avatar
            // and badge are cleared so nothing from a recycled row remains.
            outParent.setVisibility(View.VISIBLE);
            holder.tv_ding_txt.setText(msgContent);
            holder.tv_department.setText("");
            holder.tv_readstatus.setVisibility(View.GONE);
            holder.ri_headicon.setVisibility(View.GONE);
            holder.round_text.setVisibility(View.GONE);
        }
        // Re-parses the extra when tapped rather than reusing hrmCardid, so the tap still works
        // from the message's own data; the cast requires the context to be an Activity.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObj = new JSONObject(extra);
                    String userid = ActivityUtil.getDataFromJson(jsonObj, "hrmCardid");
                    ActivityUtil.openAddress((Activity) context, userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read details exist only for discussion conversations; a tap in any other
                // conversation type does nothing.
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    Intent intent = new Intent();
                    try {
                        String Extra = content.getExtra();
                        JSONObject jsonObject = new JSONObject(Extra);
                        String Msg_Only_UUID = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                        // The message's msg_id is passed to MsgReadDetailActivity under the key
                        // "Msg_Only_UUID".
                        intent.putExtra("Msg_Only_UUID", Msg_Only_UUID);
                        intent.setClass(context, MsgReadDetailActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //长按消息的提示框
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Private-chat targets get the reduced popup built by setMiliaoLongClick, and the
                // general menu below is skipped.
                if (targetId.endsWith("|private")) {
                    setMiliaoLongClick(message, content, extra);
                    return true;
                }
                final View popupWindow = View.inflate(context, R.layout.rong_conversation_popup, null);
                // A full-screen, focusable popup; tapping its root view dismisses it, so the whole
                // screen behaves as a dismiss area around the menu items.
                final PopupWindow pop = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                });
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // A non-null background lets the PopupWindow react to outside touches and the back
                // key on older Android versions.
                pop.setBackgroundDrawable(new BitmapDrawable());
                // Voice-to-text, copy and resend do not apply to a card message, so those items
                // and their divider lines are hidden.
                popupWindow.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes only this one message locally by its Rong message id, then
                        // closes the popup.
                        int[] messageIds = new int[]{message.getMessageId()};
                        RongIM.getInstance().deleteMessages(messageIds);
                        pop.dismiss();
                    }
                });
                // Withdraw is offered only when the feature is enabled and the message was sent by
                // this client no more than 3 * 60 * 1000 = 180000 ms ago; a card sent 200000 ms
                // ago has its withdraw item hidden.
                if (Constants.config.hasWithDraw) {
                    if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                        long sentTime = message.getSentTime();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - sentTime > 3 * 60 * 1000) {
                            popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                            popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                        } else {
                            popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                            popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                        }
                    } else {
                        popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    }
                } else {
                    popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }
                popupWindow.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        String msgid = null;
                        try {
                            String extra = content.getExtra();
                            JSONObject jsonobj = new JSONObject(extra);
                            msgid = ActivityUtil.getDataFromJson(jsonobj, "msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a usable msg_id, whether missing, empty or the literal text
                        // "null", no withdraw notice is sent.
                        if (StringUtil.isEmpty(msgid) || "null".equals(msgid)) {
                            return;
                        }
                        // The withdraw notice is an information message whose extra carries the
                        // msg_id, so it can be matched to the card being withdrawn.
                        final InformationNotificationMessage msg = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                        msg.setExtra(ActivityUtil.setJsonStr(msgid));
                        // The notice is sent first. The local record is rewritten only after
                        // the send succeeds; on error the user is told.
                        ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), msg, msgid, message.getMessageId());
                    }
                });
                View collectionLayout = popupWindow.findViewById(R.id.ll_collection);
                // The favourite item appears only when the config enables it; otherwise both it
                // and its divider are hidden.
                if (Constants.config.favourite) {
                    collectionLayout.setVisibility(View.VISIBLE);
                    popupWindow.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
                    popupWindow.findViewById(R.id.bt_collection_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String userOrCardid = null;
                            String touserid = null;
                            try {
                                String touserid2 = message.getSenderUserId();
                                // The sender's contact part is the text before the first "|", so
                                // "12|abc" gives "12"; with no "|" the substring throws, the catch
                                // runs and senderid stays null.
                                touserid = touserid2.substring(0, touserid2.indexOf("|"));
                                userOrCardid = ActivityUtil.getDataFromJson(new JSONObject(extra), "hrmCardid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Builds the favourite request fields; favid is the card's hrmCardid
                            // and the other values come from the message itself.
                            final Map<String, String> mapData = new HashMap<String, String>();
                            mapData.put("content", content.getContent());
                            mapData.put("favid", userOrCardid);
                            mapData.put("favtype", "6");
                            mapData.put("msgobjname", message.getObjectName());
                            mapData.put("senderid", touserid);
                            mapData.put("sendtime", message.getSentTime() + "");
                            // Uploads on a background task and reports the outcome with a toast on
                            // the callback; the popup is dismissed only after the result arrives.
                            EMobileTask.doAsync(context, null, context.getString(R.string.doc_net_request), new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            boolean result = ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
                                            return result;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean b) {
                                            if (b) {
                                                Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            }
                                            pop.dismiss();
                                        }
                                    }, new Callback<Exception>() {
                                        // Errors from the upload reach this empty callback, so no
                                        // toast is shown and the popup stays open.
                                        @Override
                                        public void onCallback(Exception e) {

                                        }
                                    },
                                    false, true);
                        }
                    });
                } else {
                    collectionLayout.setVisibility(View.GONE);
                    popupWindow.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
                }
                // The popup is shown centred over its own root before the soft keyboard is hidden.
                pop.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // The cast requires the host context to be a ConversationActivity with a
                    // focused view, since the focus view's window token is what the keyboard is
                    // hidden from.
                    imm.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), 2);
                }
                return true;
            }
        });

    }

    /**
     * Builds the long-press popup for private chats, where withdraw is the only action that can
     * appear; collection, voice-to-text, ding, copy, resend and delete are all hidden.
     */
    private void setMiliaoLongClick(final UIMessage message, final ShareUserInfoCardMsg content, final String extra) {
        final View popupWindow = View.inflate(context, R.layout.rong_conversation_popup, null);
        final PopupWindow pop = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        // Same dismiss setup as the general popup: tapping the root view, an outside touch or the
        // background drawable closes it.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.findViewById(R.id.ll_collection).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

        popupWindow.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);

        popupWindow.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.before_ding_line).setVisibility(View.GONE);

        popupWindow.findViewById(R.id.ll_copy).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.before_delete_line).setVisibility(View.GONE);

        popupWindow.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.before_resend_line).setVisibility(View.GONE);

        popupWindow.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);

        // The withdraw divider is hidden first, then shown again only in the branch below that
        // allows withdraw.
        popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        if (Constants.config.hasWithDraw) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                long sentTime = message.getSentTime();
                long currentTime = System.currentTimeMillis();
                // The same three-minute window applies: only outgoing messages with currentTime -
                // sentTime of 180000 ms or less keep the withdraw item.
                if (currentTime - sentTime > 3 * 60 * 1000) {
                    popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                } else {
                    popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                    popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                }
            } else {
                popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            }
        } else {
            popupWindow.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
            popupWindow.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        }
        popupWindow.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                String msgid = null;
                try {
                    String extra = content.getExtra();
                    JSONObject jsonobj = new JSONObject(extra);
                    msgid = ActivityUtil.getDataFromJson(jsonobj, "msg_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing, empty or literal "null" msg_id stops the withdraw before any notice
                // is built.
                if (StringUtil.isEmpty(msgid) || "null".equals(msgid)) {
                    return;
                }
                final InformationNotificationMessage msg = InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                msg.setExtra(ActivityUtil.setJsonStr(msgid));
                // Sends the withdraw notice for this conversation and target; the local record is
                // rewritten only after the send succeeds.
                ActivityUtil.sendWithdraw(context, message.getConversationType(), message.getTargetId(), msg, msgid, message.getMessageId());
            }
        });
        pop.showAtLocation(popupWindow, Gravity.CENTER, 0, 0);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Like the general popup, this requires the context to be a ConversationActivity with
            // a current focus.
            imm.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), 2);
        }
    }

    @Override
    public Spannable getContentSummary(ShareUserInfoCardMsg data) {
        // Returns no summary when the message or its text is null.
        if (data == null || data.getContent() == null) {
            return null;
        }
        // A literal prefix is set first so a summary exists even if reading the localized resource
        // below throws.
        String content = "[名片]:" + data.getContent();
        try {
            // Replaces the prefix with the localized card label in brackets, followed by a colon
            // and the card text.
            content = "[" + EMobileApplication.mApplication.getString(R.string.user_info_card) + "]:" + data.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text passes through AndroidEmoji.ensure before wrapping, so the summary span is
        // built from the kit's processed emoji text.
        return new SpannableString(AndroidEmoji.ensure(content));
    }

    /**
     * Left empty because taps are handled by the listeners that bindView sets on holder.parent.
     */
    @Override
    public void onItemClick(View view, int position, ShareUserInfoCardMsg content, UIMessage message) {
    }

    /**
     * Tints the view's current background to the given colour; it must run after the background
     * resource is set, since it wraps whatever drawable is there.
     */
    private void setMessageViewBackground(View view, String color) {
        try {
            // mutate gives this view its own drawable state, so the tint does not carry over to
            // other views sharing the same bubble resource.
            Drawable background = view.getBackground().mutate();
            // API level 16 and later use setBackground; older versions fall back to
            // setBackgroundDrawable with the same tinted drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(tintDrawable(background, ColorStateList.valueOf(Color.parseColor(color))));
            } else {
                view.setBackgroundDrawable(tintDrawable(background, ColorStateList.valueOf(Color.parseColor(color))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the drawable with DrawableCompat so the tint list also applies on versions without
     * native tinting; callers must use the returned wrapper, not the original.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Left empty because long presses are handled by the listener that bindView sets on
     * holder.parent.
     */
    @Override
    public void onItemLongClick(View view, int position, ShareUserInfoCardMsg content, UIMessage message) {

    }

    /**
     * Holds the views of one inflated card so bindView can update them without repeated
     * findViewById calls.
     */
    class ViewHolder {
        /**
         * Bubble container; it carries the background, the card tap and the long-press popup.
         */
        View parent;
        RoundImageView ri_headicon;
        TextView tv_ding_txt;
        TextView tv_department;
        /**
         * Text badge shown instead of the avatar when the person has no HeaderURL.
         */
        TextView round_text;
        /**
         * Read-status label; shown only for outgoing cards to someone else, and a tap opens read
         * details in discussions.
         */
        TextView tv_readstatus;
        /**
         * Time labels that the read-status helpers may reveal; bindView hides both at the start of
         * every bind.
         */
        TextView tv_mileft_time;
        TextView tv_miright_time;
    }
}
