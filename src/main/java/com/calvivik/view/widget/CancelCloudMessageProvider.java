/*
 * Renders cloud-drive share messages in a Rong IM conversation list and handles taps and long
 * presses on them. newView inflates the row and caches its child views in a ViewHolder tag.
 * bindView fills that holder from the message's content and its JSON extra, which carries
 * sharetype, shareid and msg_id. Tapping a sent message, through bindView's listeners or
 * onItemClick, parses shareid and sharetype again and hands them to MessageOnClick, which opens a
 * web list for folders or a download screen for 'pdoc' files. A long press opens a popup whose
 * only visible action deletes the message, and getContentSummary builds the one-line preview.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.rongmessage.CancelCloudShareMessage;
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

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation ties this provider to CancelCloudShareMessage content, so the kit routes those
 * messages here.
 */
@ProviderTag(messageContent = CancelCloudShareMessage.class)
public class CancelCloudMessageProvider extends IContainerItemProvider.MessageProvider<CancelCloudShareMessage> {


    /**
     * Holds the last holder built by newView; bindView reads the holder from each view's tag
     * instead, because one provider serves many rows.
     */
    private ViewHolder holder;

    /**
     * Holds the context of the most recent newView call; every later inflate, string lookup and
     * startActivity uses it, and the long-press popup casts it to ConversationActivity.
     */
    private Context context;


    /**
     * Caches the row's child views so bindView does not repeat findViewById calls on recycled
     * rows.
     */
    class ViewHolder {

        View parent;

        TextView message;

        TextView tv_msg_type;

        TextView tv_readstatus;
    }

    /**
     * Binds a possibly recycled row. Every branch sets the label, text, background, read-status
     * visibility and listeners, so nothing from a previously bound message carries over.
     */
    @Override
    public void bindView(View view, int i, final CancelCloudShareMessage cancelCloudShareMessage, final UIMessage uiMessage) {

        ViewHolder holderTemp = (ViewHolder) view.getTag();

        final String extra = cancelCloudShareMessage.getExtra();

        final String content = cancelCloudShareMessage.getContent();

        // With no extra there is no share data to parse, so the bubble, the text and the folder
        // label are set, the read status is hidden and the listeners are cleared.
        if(StringUtil.isEmpty(extra)){
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {

                holderTemp.parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);

            } else {

                holderTemp.parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }

            holderTemp.message.setText(content);

            holderTemp.tv_msg_type.setText(context.getResources().getString(R.string.cloud_floder));
            holderTemp.tv_readstatus.setVisibility(View.GONE);
            holderTemp.message.setOnClickListener(null);
            holderTemp.parent.setOnClickListener(null);
            holderTemp.message.setOnLongClickListener(null);
            holderTemp.parent.setOnLongClickListener(null);

            return;
        }

        String shareType = null;

        String msg_id = null;

        // A malformed extra is only logged. shareType and msg_id then stay null, which selects the
        // folder label below and passes a null msg_id to the read-status helpers.
        try {

            JSONObject jsonObject = new JSONObject(extra);

            shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");

            msg_id = ActivityUtil.getDataFromJson(jsonObject, "msg_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only 'pdoc' gets the file label; any other or missing share type is shown as a folder.
        if ("pdoc".equals(shareType)) {

            holderTemp.tv_msg_type.setText(context.getResources().getString(R.string.cloud_file));

        } else {

            holderTemp.tv_msg_type.setText(context.getResources().getString(R.string.cloud_floder));

        }

        holderTemp.message.setText(content);

        // Sent messages show the read status and open the share on tap; received ones instead
        // report their read state and have their tap handlers cleared.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {

            holderTemp.parent.setBackgroundResource(R.drawable.doc_right);

            holderTemp.tv_readstatus.setVisibility(View.VISIBLE);

            ActivityUtil.setSendMsgReadStatus(context, holderTemp.tv_readstatus,
                    msg_id, uiMessage.getConversationType(), uiMessage.getTargetId());


            // The extra is parsed again at click time because the handler needs shareid, which the
            // bind step did not read.
            holderTemp.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject jsonObject = new JSONObject(extra);

                        String shareId = ActivityUtil.getDataFromJson(jsonObject, "shareid");

                        String shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");

                        MessageOnClick(uiMessage, shareType, shareId, content);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The same handler goes on the bubble, so a tap outside the text also opens the share.
            holderTemp.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject jsonObject = new JSONObject(extra);

                        String shareId = ActivityUtil.getDataFromJson(jsonObject, "shareid");

                        String shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");

                        MessageOnClick(uiMessage, shareType, shareId, content);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {

            holderTemp.parent.setBackgroundResource(R.drawable.doc_left);

            holderTemp.tv_readstatus.setVisibility(View.GONE);

            // Received messages have no visible read label; the helper is given msg_id and the
            // sender's user id.
            ActivityUtil.checkReciveMsgReadStatus(msg_id, uiMessage.getSenderUserId());

            // These are cleared so a recycled view that last showed a sent message does not keep
            // its open-share handler.
            holderTemp.message.setOnClickListener(null);
            holderTemp.parent.setOnClickListener(null);

        }

        // Returning true consumes the long press, so no click is delivered when the finger is
        // lifted.
        holderTemp.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                setCancelMessageLongClick(uiMessage);

                return true;
            }
        });

        holderTemp.message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                setCancelMessageLongClick(uiMessage);

                return true;
            }
        });
    }


    /**
     * Shows a full-screen popup over the conversation in which every action row except delete is
     * hidden. Tapping the popup's background dismisses it. The delete button removes this one
     * message through RongIM by its id and then dismisses.
     */
    private void setCancelMessageLongClick(final UIMessage uiMessage) {

        View layout = View.inflate(context, R.layout.rong_conversation_popup, null);
        // MATCH_PARENT in both directions makes the layout cover the screen, so a tap anywhere off
        // the delete button reaches the layout's own click listener.
        final PopupWindow pop = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pop != null) {

                    pop.dismiss();

                }
            }
        });
        pop.setOutsideTouchable(true);
        //获取焦点
        pop.setFocusable(true);
        // 点击空白处时，隐藏掉pop窗口
        pop.setBackgroundDrawable(new BitmapDrawable());

        // Hides the separators and rows for speech-to-text, copy, withdraw, cloud share,
        // collection and resend, leaving delete as the only action.
        layout.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
        layout.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_copy).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
        layout.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        layout.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_cloudshare).setVisibility(View.GONE);
        layout.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_collection).setVisibility(View.GONE);
        layout.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);

        View btnCancel = layout.findViewById(R.id.bt_delete_msg);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] mesageIds = {uiMessage.getMessageId()};
                RongIM.getInstance().deleteMessages(mesageIds);
                pop.dismiss();
            }
        });


        pop.showAtLocation(layout, Gravity.CENTER, 0, 0);


        // After the popup is shown, the soft keyboard is hidden using the focused view's window
        // token. This casts context to ConversationActivity, so the provider must run inside that
        // activity.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the conversation-list preview as '[label]:content'. For example, a 'pdoc' share with
     * content 'a.pdf' gives the file label in brackets followed by ':a.pdf'. A null message yields
     * null.
     */
    @Override
    public Spannable getContentSummary(CancelCloudShareMessage cancelCloudShareMessage) {

        if (cancelCloudShareMessage != null) {

            String shareType = null;

            String extra = cancelCloudShareMessage.getExtra();

            String content = cancelCloudShareMessage.getContent();

            // A missing or malformed extra throws inside the try and is only logged, which leaves
            // shareType null and so picks the folder label.
            try {

                JSONObject jsonObject = new JSONObject(extra);

                shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");

            } catch (Exception e) {
                e.printStackTrace();
            }

            String shareTypeValue;

            if ("pdoc".equals(shareType)) {

                // If the string lookup through the application object throws, a fixed label
                // literal is used instead; the folder branch below does the same.
                try {

                    shareTypeValue = "[" + EMobileApplication.mApplication.getString(R.string.cloud_file) + "]:";

                } catch (Exception e) {
                    e.printStackTrace();
                    shareTypeValue = "[云盘文件]:";
                }

            } else {

                try {
                    shareTypeValue = "[" + EMobileApplication.mApplication.getString(R.string.cloud_floder) + "]:";

                } catch (Exception e) {
                    e.printStackTrace();
                    shareTypeValue = "[云盘目录]:";
                }

            }

            shareTypeValue += (content);
            // AndroidEmoji.ensure is applied to the whole preview before it is wrapped in a
            // SpannableString.
            return new SpannableString(AndroidEmoji.ensure(shareTypeValue));

        } else {
            return null;
        }
    }

    /**
     * Only sent messages respond; a tap on a received one does nothing. Any parse or launch error
     * is logged and swallowed.
     */
    @Override
    public void onItemClick(View view, int i, CancelCloudShareMessage contactsNotificationMessage, UIMessage uiMessage) {
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            try {

                String extra = contactsNotificationMessage.getExtra();

                JSONObject jsonObject = new JSONObject(extra);

                String shareId = ActivityUtil.getDataFromJson(jsonObject, "shareid");

                String shareType = ActivityUtil.getDataFromJson(jsonObject, "sharetype");

                MessageOnClick(uiMessage, shareType, shareId, contactsNotificationMessage.getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds and starts an intent for the share. 'folder' opens WebViewActivity on the
     * network-disk list page, and 'pdoc' opens DownLoadActivity on the download URL. In both cases
     * type is 'myshare' for sent and 'shareme' for received messages, and targetid is the
     * conversation target.
     */
    private void MessageOnClick(UIMessage uiMessage, String shareType, String shareId, String content) {

        Intent intent = new Intent();

        boolean isFolder = "folder".equals(shareType);

        if (isFolder) {
            String mType = "myshare";
            if (uiMessage.getMessageDirection() != Message.MessageDirection.SEND) {

                mType = "shareme";
            }

            String targetId = uiMessage.getTargetId();

            // Private targets are cut at the first '|', so 'u1|abc' becomes 'u1'. An id without
            // '|' makes substring throw, which the try blocks around every caller catch.
            if (uiMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {

                final String ryu_id = EMobileApplication.mPref.getString("ryudid", "");

                targetId = targetId.substring(0, targetId.indexOf("|"));
            }

            // The page URL is built from serverAdd with its '/client.do' suffix removed. For
            // shareId 7 sent in group g1, the query ends '?type=myshare&shareid=7&targetid=g1'.
            String cloudUrl = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/list.jsp?type=" + mType + "&shareid=" + shareId + "&targetid=" + targetId;


            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("url", cloudUrl);

        } else if ("pdoc".equals(shareType)) {

            // 对文件名进行 URL 解码

            try {
                // If decoding fails, content stays as received. Either way it is encoded again
                // where it goes into the URL.
                content = URLDecoder.decode(content, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String mType = "myshare";

            if (uiMessage.getMessageDirection() != Message.MessageDirection.SEND) {

                mType = "shareme";
            }

            String targetId = uiMessage.getTargetId();

            // This is the same private-target trimming as in the folder branch; 'u1|abc' becomes
            // 'u1'.
            if (uiMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {

                final String ryu_id = EMobileApplication.mPref.getString("ryudid", "");

                targetId = targetId.substring(0, targetId.indexOf("|"));
            }

            // The download URL replaces '/client.do' with '/download.do'. A content of 'a%20b.pdf'
            // is decoded to 'a b.pdf' above and encoded back to 'a%20b.pdf' here.
            String cloudDocUrl = Constants.serverAdd.replace("/client.do", "/download.do") + "?fileid=" + shareId + "&type=" + mType + "&targetid=" + targetId + "&filename=" + Uri.encode(content) + "&from=networkdisk";

            intent.setClass(context, DownLoadActivity.class);
            intent.putExtra("cloud_doc", true);
            intent.putExtra("url", cloudDocUrl);

        }

        context.startActivity(intent);
    }

    /**
     * Left empty because long presses are consumed by the listeners that bindView sets on the
     * bubble and the text.
     */
    @Override
    public void onItemLongClick(View view, int i, final CancelCloudShareMessage cancelCloudShareMessage, final UIMessage uiMessage) {

    }

    /**
     * Inflates a row and stores its holder as the view's tag for bindView. It also overwrites the
     * shared context field.
     */
    @Override
    public View newView(Context context, ViewGroup viewGroup) {

        this.context = context;

        View result = LayoutInflater.from(context).inflate(R.layout.commontypemsg_layout, null);

        holder = new ViewHolder();

        holder.parent = result.findViewById(R.id.rl_parent);

        holder.message = (TextView) result.findViewById(R.id.custom_flow_msg);

        holder.tv_msg_type = (TextView) result.findViewById(R.id.tv_msg_type);

        holder.tv_readstatus = (TextView) result.findViewById(R.id.tv_readstatus);

        result.setTag(holder);

        return result;
    }

}
