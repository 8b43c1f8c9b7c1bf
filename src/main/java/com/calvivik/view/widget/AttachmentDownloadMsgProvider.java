/*
 * Renders and wires chat rows for attachment messages in a Rong IM conversation list. newView
 * inflates the row and caches its child views in a ViewHolder set as the view's tag; bindView
 * reads the file name and a JSON extra (fileSize, msg_id, fileid) to fill icon, title and size,
 * styles sent and received bubbles, and attaches listeners. Taps go through setMessageItemOnClick
 * to a download, PDF or video screen. Long presses open a full-screen action popup, or for private
 * conversations the reduced one from setMiliaoMessageLongClick. The context field captured in
 * newView is used by every later bind and listener, so newView must run before bindView.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.VideoPlayerActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * The annotation ties this provider to AttachmentDownLoadMsg, so the Rong kit calls it to build,
 * bind and summarise rows carrying that content type.
 */
@ProviderTag(messageContent = AttachmentDownLoadMsg.class)
public class AttachmentDownloadMsgProvider extends IContainerItemProvider.MessageProvider<AttachmentDownLoadMsg> {

    /**
     * Child views of one inflated row, looked up once in newView and reused on each bind through
     * the view's tag.
     */
    class ViewHolder {
        TextView tv_readstatus;
        View parent;
        ImageView iv_doc_icon;
        TextView doc_title;
        TextView tv_doc_size;
        TextView tv_download_status;
        LinearLayout ll_doc_content;
        TextView tv_mileft_time;
        TextView tv_miright_time;
    }

    /**
     * Overwritten by each newView call and not read by bindView, which takes the holder from the
     * row view's tag instead.
     */
    private ViewHolder holder;
    /**
     * Context from the latest newView call. Listeners, the popups and the tap handler start
     * activities and read strings through it. It is cast to Activity for PDFs and to
     * ConversationActivity for hiding the keyboard, so it must be that activity.
     */
    private Context context;

    /**
     * Left empty: taps are handled by the icon and content-area listeners attached in bindView.
     */
    @Override
    public void onItemClick(final View view, int i, AttachmentDownLoadMsg attachmentDownLoadMsg, final UIMessage uiMessage) {
    }

    /**
     * Left empty: long presses are handled by the listeners on the content area and the bubble
     * attached in bindView.
     */
    @Override
    public void onItemLongClick(View view, int i, AttachmentDownLoadMsg attachmentDownLoadMsg, UIMessage uiMessage) {
    }

    /**
     * Stores the context first because the listeners created later in bindView read this field
     * rather than a parameter.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
    	this.context=context;
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // the list container.
        View view = LayoutInflater.from(context).inflate(R.layout.attachment_download_msg_layout, null);
        holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.rl_parent);
        holder.iv_doc_icon = (ImageView) view.findViewById(R.id.iv_doc_icon);
        holder.doc_title = (TextView) view.findViewById(R.id.doc_title);
        holder.tv_doc_size = (TextView) view.findViewById(R.id.tv_doc_size);
        holder.tv_download_status = (TextView) view.findViewById(R.id.tv_download_status);
        holder.ll_doc_content = (LinearLayout) view.findViewById(R.id.ll_doc_content);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.tv_mileft_time = (TextView) view.findViewById(R.id.tv_mileft_time);
        holder.tv_miright_time = (TextView) view.findViewById(R.id.tv_miright_time);
        // The tag is how bindView gets the child views back for a recycled row without further
        // lookups.
        view.setTag(holder);
        return view;
    }

    /**
     * Called for each new or recycled row, so every visibility and listener below is set again
     * each time; otherwise a recycled row could keep state from the message it showed before.
     */
    @Override
    public void bindView(View v, int i, final AttachmentDownLoadMsg attachmentDownLoadMsg, final UIMessage uiMessage) {
        // The row must come from newView, or the tag is not a ViewHolder and the cast fails.
        ViewHolder mHolder = (ViewHolder) v.getTag();
        // Hidden by default; only the sent-message branch shows it again.
        mHolder.tv_readstatus.setVisibility(View.GONE);
        final String fileName=attachmentDownLoadMsg.getContent();
        final String extra=attachmentDownLoadMsg.getExtra();
        // The extension chooses the icon here and, on tap, whether a PDF viewer, video player or
        // plain download screen opens.
        final String extesion=ActivityUtil.getFileExtension(fileName);

        mHolder.iv_doc_icon.setImageResource(ActivityUtil.getResoureID(extesion));
        String msgId=null;
        View parentView=null;
        try {
            // Climbs four levels from the row view to the container whose visibility is switched
            // below; this depends on how the conversation list nests the row.
            parentView=(View) v.getParent().getParent().getParent().getParent();
            JSONObject jsonObject=new JSONObject(extra);
            // NumberUtils.toInt returns 0 when the value is missing or not a number, so a bad
            // fileSize shows as "0B" instead of throwing.
            int fileSize=NumberUtils.toInt( ActivityUtil.getDataFromJson(jsonObject,"fileSize"));
            // Integer division picks the unit. 500 shows "500B"; 1536 gives 1536/1024 = 1, shown
            // "1.0K" because the quotient is cast to double only after the division; 2,500,000
            // gives 2441 K, which is 1024 or more, so it falls to "2M".
            if (fileSize<1024){
                mHolder.tv_doc_size.setText(fileSize+"B");
            }else if (fileSize / 1024 < 1024 && fileSize / 1024 >= 1) {
                mHolder.tv_doc_size.setText((double) (fileSize / 1024) + "K");
            } else {
                mHolder.tv_doc_size.setText(fileSize/ 1024/ 1024 + "M");
            }
            mHolder.doc_title.setText(fileName);
            // msg_id stays null if the extra does not parse, and the read-status helpers below
            // then receive null.
            msgId=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
        }catch (Exception e){
            e.printStackTrace();
        }
        String targetId=uiMessage.getTargetId();
        // A target id ending in "|private" marks a private conversation, which changes the
        // read-status handling and selects the reduced long-press popup.
        final boolean isPrivate= StringUtil.isNotEmpty(targetId)&&targetId.endsWith("|private");
        mHolder.tv_mileft_time.setVisibility(View.GONE);
        mHolder.tv_miright_time.setVisibility(View.GONE);
        // The stored "ryudid" value is joined to the current contact id as "id|udid" to recognise
        // the user's own device in the sender and target checks below.
        final String udid = EMobileApplication.mPref.getString("ryudid", "");
        // Sent messages use the right-hand bubble and read-status label. Received ones use the
        // left-hand bubble with no label.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            mHolder.tv_readstatus.setVisibility(View.VISIBLE);
            mHolder.parent.setBackgroundResource(R.drawable.doc_download_right);
            setMessageViewBackground(mHolder.parent,"#ffffff");
            parentView.setVisibility(View.VISIBLE);
            // A message sent to the user's own id on this device gets no read-status label.
            if (uiMessage.getTargetId().equals(Constants.contactItem.id+"|"+udid)) {
                mHolder.tv_readstatus.setVisibility(View.GONE);
            } else {
                mHolder.tv_readstatus.setVisibility(View.VISIBLE);
                // The helper receives both time views, the label, msg_id and the private flag, and
                // it decides what they show for an outgoing message.
                ActivityUtil.setSendMsgReadStatusContainsMiliao(attachmentDownLoadMsg, context, mHolder.tv_readstatus, msgId, uiMessage.getConversationType(), uiMessage.getTargetId(), isPrivate, mHolder.tv_miright_time, mHolder.tv_mileft_time, uiMessage.getMessageId());
            }
        } else {
            // The container is hidden first so it stays hidden when the early return below is
            // taken.
            parentView.setVisibility(View.GONE);
            mHolder.tv_readstatus.setVisibility(View.GONE);
            // An incoming message whose sender is this same user and device is hidden, and the
            // method returns before any click or long-click listener is attached to the row.
            if (uiMessage.getSenderUserId().equals(Constants.contactItem.id+"|"+udid)){
            	parentView.setVisibility(View.GONE);
            	return;
            }
            parentView.setVisibility(View.VISIBLE);
            mHolder.parent.setBackgroundResource(R.drawable.doc_download_left);
            setMessageViewBackground(mHolder.parent,"#ffffff");
            // The receive-side counterpart of the read-status helper; it gets the sender id in
            // place of the context and label.
            ActivityUtil.checkReciveMsgReadStatusContainsMiliao(attachmentDownLoadMsg, msgId,uiMessage.getSenderUserId(),  mHolder.tv_miright_time, mHolder.tv_mileft_time,isPrivate,uiMessage.getMessageId());
        }
        // The label opens a read-detail screen only in discussion conversations. In other
        // conversation types a tap does nothing.
        mHolder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // msg_id is read again from the message's extra at click time and passed as
                // "Msg_Only_UUID". If the JSON does not parse, the exception is printed and no
                // screen opens.
                if (uiMessage.getConversationType()== Conversation.ConversationType.DISCUSSION){
                    Intent i=new Intent();
                    try {
                        JSONObject jsonObject=new JSONObject(attachmentDownLoadMsg.getExtra());
                        String msg_id=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
                        i.putExtra("Msg_Only_UUID", msg_id);
                        i.setClass(context, MsgReadDetailActivity.class);
                        context.startActivity(i);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // The icon and the content area share one tap handler, so both open the same screen for
        // the file.
        mHolder.iv_doc_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMessageItemOnClick(extra,extesion,fileName,attachmentDownLoadMsg.getVideopath());
            }
        });
        mHolder.ll_doc_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMessageItemOnClick(extra,extesion,fileName,attachmentDownLoadMsg.getVideopath());
            }
        });

        // 长按弹出提示信息
        mHolder.ll_doc_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Private conversations get the reduced popup instead of the full one. Returning
                // true consumes the long press, so no click follows it.
                if (targetId.endsWith("|private")) {
                    setMiliaoMessageLongClick(uiMessage, attachmentDownLoadMsg, extra);
                    return true;
                }
                // Each long press builds a new popup from the shared conversation layout and then
                // shows or hides its rows for this message.
                final View contentView = View.inflate(context, R.layout.rong_conversation_popup, null);
                // Full-screen and focusable, so the popup covers the conversation and takes
                // touches until it is dismissed.
                final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A tap anywhere on the popup's background dismisses it.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                });

                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // An empty BitmapDrawable gives the window a background, which together with
                // outside-touchable lets touches outside the content close it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                // Voice-to-text, copy and the divider before delete do not apply to a file
                // message, so they are always hidden here.
                contentView.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                // Save-to-cloud appears only when the loaded config exists and enables the network
                // disk.
                if (Constants.config!=null&&Constants.config.canOpennetworkdisp==true) {
                    contentView.findViewById(R.id.before_cloudshare_line).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.ll_cloudshare).setVisibility(View.VISIBLE);
                    Button cloudShareBt = (Button) contentView.findViewById(R.id.bt_cloudshare_bt);
                    cloudShareBt.setText(context.getString(R.string.save_cloud));
                    cloudShareBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fileid is taken from the message's extra and appended to a fixed
                            // network-disk page URL; the title parameter is a fixed, already
                            // encoded value.
                            String fileId = ActivityUtil.getStringFromJsonStr(extra, "fileid");
                            Intent intent = new Intent();
                            // The server base is serverAdd with "/client.do" removed, so the page
                            // path is appended to the server root.
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/list.jsp?operateType=saveFromMsg&viewType=PrivateCategory&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&imagefileid=" + fileId);
                            intent.setClass(context, WebViewActivity.class);
                            context.startActivity(intent);
                            pop.dismiss();
                        }
                    });
                }
                // Deletes only this message by its local message id, then closes the popup.
                contentView.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int[] intarray = {uiMessage.getMessageId()};
                        RongIM.getInstance().deleteMessages(intarray);
                        pop.dismiss();
                    }
                });

                // Opens the resend list screen with the whole message content passed as a
                // Parcelable extra.
                contentView.findViewById(R.id.bt_resend_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ResendListActivity.class);
                        intent.putExtra("content_msg", attachmentDownLoadMsg);
                        context.startActivity(intent);
                        pop.dismiss();
                    }
                });
                // Withdraw is offered only when the config enables it, the message was sent by
                // this user, and no more than three minutes have passed since it was sent.
                if (Constants.config!=null&&Constants.config.hasWithDraw) {
                    if(uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
                        long sendTime=uiMessage.getSentTime();
                        // 1000*60*3 = 180000 ms. A message sent 120000 ms ago keeps the withdraw
                        // row; one sent 200000 ms ago loses it. Exactly 180000 ms still shows it,
                        // because the test is strictly greater.
                        if(System.currentTimeMillis()-sendTime>1000*60*3){
                            contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                            contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                        }else{
                            contentView.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                        }
                    }else{
                        contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    }
                }else{
                    contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }

                // The listener is attached even when the withdraw row is hidden; it can only fire
                // when that row is visible.
                contentView.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                        // The popup is dismissed first, then msg_id is read again from the message
                        // extra so the latest extra is used.
                        String msgId=null;
                        try {
                            String extra=attachmentDownLoadMsg.getExtra();
                            JSONObject jsonObject=new JSONObject(extra);
                            msgId=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Requires a real id: an empty value or the literal string "null" skips
                        // the withdraw, and nothing is sent.
                        if (!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
                            String extra=ActivityUtil.setJsonStr(msgId);
                            InformationNotificationMessage informationNotificationMessage=InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                            informationNotificationMessage.setExtra(extra);
                            // The notice is sent first. Only after a successful send is the local
                            // database updated and the local copy of the notice deleted by its new
                            // id; a refresh event keyed by the original message id then updates the
                            // list. On error the user is told and the local message stays.
                            ActivityUtil.sendWithdraw(context, uiMessage.getConversationType(), uiMessage.getTargetId(), informationNotificationMessage, msgId, uiMessage.getMessageId());
                        }
                    }
                });

                // Favourite appears only when the config exists and enables it; otherwise its row
                // and divider are hidden.
                View ll_collection=contentView.findViewById(R.id.ll_collection);
                if (Constants.config!=null&&Constants.config.favourite) {
                    ll_collection.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
                    View collectionBt = contentView.findViewById(R.id.bt_collection_bt);
                    collectionBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map is final because the background Callable reads it after this
                            // handler returns.
                            final Map<String, String> mapData = new HashMap<String, String>();
                            try {
                                String sendUserId = uiMessage.getSenderUserId();
                                // The sender id is the part before the first "|". If there is no
                                // "|", substring throws before any put, the exception is caught,
                                // and an empty map is uploaded.
                                String senderId = sendUserId.substring(0, sendUserId.indexOf("|"));
                                JSONObject jsonObject = new JSONObject(extra);
                                String fileId = ActivityUtil.getDataFromJson(jsonObject, "fileid");
                                String fileSize = ActivityUtil.getDataFromJson(jsonObject, "fileSize");
                                String fileType = ActivityUtil.getDataFromJson(jsonObject, "fileType");
                                // Built by string joining. For fileSize "2048" and fileType "doc"
                                // it gives {"filesize":"2048","filetype":"doc"}.
                                String fileTypeJson = "{\"filesize\":\"" + fileSize + "\",\"filetype\":" +"\"" + fileType + "\"}";
                                mapData.put("content", fileName);
                                mapData.put("favid", fileId);
                                mapData.put("favtype", "6");
                                mapData.put("msgobjname",uiMessage.getObjectName());
                                mapData.put("senderid",  senderId);
                                mapData.put("sendtime", uiMessage.getSentTime() + "");
                                mapData.put("extra", fileTypeJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The upload runs off the UI thread. The result callback shows success
                            // or failure; the exception callback shows failure; both close the
                            // popup.
                            EMobileTask.doAsync(context, null, context.getString(R.string.doc_net_request),
                                    new Callable<Boolean>() {
                                        public Boolean call() throws Exception {
                                            return ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
                                        }


                                    }, new Callback<Boolean>() {
                                        public void onCallback(Boolean bool) {
                                            // A false result and a thrown exception show the same
                                            // failure message.
                                            if (bool) {
                                                Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            }
                                            pop.dismiss();
                                        }
                                    }, new Callback<Exception>() {
                                        public void onCallback(Exception para) {
                                            Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                        }
                                    }, false, true);
                        }
                    });
                } else {
                    contentView.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
                    ll_collection.setVisibility(View.GONE);
                }
                // The popup is anchored to its own content view and centred, since it fills the
                // screen.
                pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                // Hides the soft keyboard before the popup takes focus. The cast needs the context
                // to be a ConversationActivity, and getCurrentFocus needs a focused view there.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });

        // 长按弹出提示信息
        mHolder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            // Same popup as the content-area long press, but attached to the whole bubble.
            @Override
            public boolean onLongClick(View v) {
                if (targetId.endsWith("|private")) {
                    setMiliaoMessageLongClick(uiMessage, attachmentDownLoadMsg, extra);
                    // Unlike the content-area listener, this one returns false here and at the
                    // end, so the view system sees the long press as not consumed.
                    return false;
                }
                // The steps below match the content-area popup step for step; a change to one
                // popup should be made to the other.
                final View contentView = View.inflate(context, R.layout.rong_conversation_popup, null);
                final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                });

                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                contentView.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                // Cloud-save rules and URL are the same as in the content-area popup.
                if (Constants.config!=null&&Constants.config.canOpennetworkdisp==true) {
                    contentView.findViewById(R.id.before_cloudshare_line).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.ll_cloudshare).setVisibility(View.VISIBLE);
                    Button cloudShareBt = (Button) contentView.findViewById(R.id.bt_cloudshare_bt);
                    cloudShareBt.setText(context.getString(R.string.save_cloud));
                    cloudShareBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String fileId = ActivityUtil.getStringFromJsonStr(extra, "fileid");
                            Intent intent = new Intent();
                            intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/networkdisk/list.jsp?operateType=saveFromMsg&viewType=PrivateCategory&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&imagefileid=" + fileId);
                            intent.setClass(context, WebViewActivity.class);
                            context.startActivity(intent);
                            pop.dismiss();
                        }
                    });
                }
                contentView.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int[] intarray = {uiMessage.getMessageId()};
                        RongIM.getInstance().deleteMessages(intarray);
                        pop.dismiss();
                    }
                });

                contentView.findViewById(R.id.bt_resend_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ResendListActivity.class);
                        intent.putExtra("content_msg", attachmentDownLoadMsg);
                        context.startActivity(intent);
                        pop.dismiss();
                    }
                });
                // Same three-minute withdraw rule as in the content-area popup: 180000 ms or less
                // since sending keeps the row.
                if (Constants.config!=null&&Constants.config.hasWithDraw) {
                    if(uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
                        long sendTime=uiMessage.getSentTime();
                        if(System.currentTimeMillis()-sendTime>1000*60*3){
                            contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                            contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                        }else{
                            contentView.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                        }
                    }else{
                        contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    }
                }else{
                    contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }

                // Same withdraw flow as in the content-area popup: dismiss, read msg_id again,
                // skip on empty or "null", then send the notice.
                contentView.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                        String msgId=null;
                        try {
                            String extra=attachmentDownLoadMsg.getExtra();
                            JSONObject jsonObject=new JSONObject(extra);
                            msgId=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
                            String extra=ActivityUtil.setJsonStr(msgId);
                            InformationNotificationMessage informationNotificationMessage=InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                            informationNotificationMessage.setExtra(extra);
                            ActivityUtil.sendWithdraw(context, uiMessage.getConversationType(), uiMessage.getTargetId(), informationNotificationMessage, msgId, uiMessage.getMessageId());
                        }
                    }
                });

                View ll_collection=contentView.findViewById(R.id.ll_collection);
                // Same favourite upload as in the content-area popup, with the same payload and
                // callbacks.
                if (Constants.config!=null&&Constants.config.favourite) {
                    ll_collection.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
                    View collectionBt = contentView.findViewById(R.id.bt_collection_bt);
                    collectionBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Map<String, String> mapData = new HashMap<String, String>();
                            try {
                                String sendUserId = uiMessage.getSenderUserId();
                                // With no "|" in the sender id this throws before any put, and an
                                // empty map is uploaded.
                                String senderId = sendUserId.substring(0, sendUserId.indexOf("|"));
                                JSONObject jsonObject = new JSONObject(extra);
                                String fileId = ActivityUtil.getDataFromJson(jsonObject, "fileid");
                                String fileSize = ActivityUtil.getDataFromJson(jsonObject, "fileSize");
                                String fileType = ActivityUtil.getDataFromJson(jsonObject, "fileType");
                                String fileTypeJson = "{\"filesize\":\"" + fileSize + "\",\"filetype\":" +"\"" + fileType + "\"}";
                                mapData.put("content", fileName);
                                mapData.put("favid", fileId);
                                mapData.put("favtype", "6");
                                mapData.put("msgobjname",uiMessage.getObjectName());
                                mapData.put("senderid",  senderId);
                                mapData.put("sendtime", uiMessage.getSentTime() + "");
                                mapData.put("extra", fileTypeJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Result and exception callbacks both show a message and close the
                            // popup.
                            EMobileTask.doAsync(context, null, context.getString(R.string.doc_net_request),
                                    new Callable<Boolean>() {
                                        public Boolean call() throws Exception {
                                            return ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
                                        }


                                    }, new Callback<Boolean>() {
                                        public void onCallback(Boolean bool) {
                                            if (bool) {
                                                Toast.makeText(context, context.getString(R.string.doc_favorite_success), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            }
                                            pop.dismiss();
                                        }
                                    }, new Callback<Exception>() {
                                        public void onCallback(Exception para) {
                                            Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                        }
                                    }, false, true);
                        }
                    });
                } else {
                    contentView.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
                    ll_collection.setVisibility(View.GONE);
                }
                // Shown centred over the conversation; the keyboard is hidden just after.
                pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the long press unconsumed, unlike the content-area
                // listener, which returns true.
                return false;
            }
        });
    }


    // 密聊消息长按弹窗，只保留撤回
    private void setMiliaoMessageLongClick(final UIMessage uiMessage,final AttachmentDownLoadMsg attachmentDownLoadMsg,final String extra) {
        // Same layout as the full popup, so every row except withdraw must be hidden explicitly
        // below.
        final View contentView = View.inflate(context, R.layout.rong_conversation_popup, null);
        final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });

        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Favourite, voice-to-text, the row tied to R.id.ll_dingwork, copy, resend, delete and the
        // dividers are hidden, leaving withdraw as the only action that can show.
        contentView.findViewById(R.id.ll_collection).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_voice2txt).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_ding_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        // The usual withdraw rule still applies here: config enabled, sent by this user, and at
        // most 180000 ms old.
        if (Constants.config!=null&&Constants.config.hasWithDraw) {
            if(uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
                long sendTime=uiMessage.getSentTime();
                if(System.currentTimeMillis()-sendTime>1000*60*3){
                    contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }else{
                    contentView.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                }
            }else{
                contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            }
        }else{
            contentView.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
            contentView.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        }
        // Same withdraw flow as the full popups: dismiss, read msg_id again, skip on empty or
        // "null", then send the notice.
        contentView.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                String msgId=null;
                try {
                    String extra=attachmentDownLoadMsg.getExtra();
                    JSONObject jsonObject=new JSONObject(extra);
                    msgId=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // An empty or "null" msg_id skips the withdraw without any message to the user.
                if (!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
                    String extra=ActivityUtil.setJsonStr(msgId);
                    InformationNotificationMessage informationNotificationMessage=InformationNotificationMessage.obtain(context.getString(R.string.withdrew_message));
                    informationNotificationMessage.setExtra(extra);
                    ActivityUtil.sendWithdraw(context, uiMessage.getConversationType(), uiMessage.getTargetId(), informationNotificationMessage, msgId, uiMessage.getMessageId());
                }
            }
        });
        // Centred and full-screen like the other popups; the keyboard is hidden just after.
        pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(((ConversationActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Supplies the one-line text the conversation list shows for this message type.
     */
    @Override
    public Spannable getContentSummary(AttachmentDownLoadMsg attachmentDownLoadMsg) {
        // Returns null when the message or its content (the file name) is null.
        if (attachmentDownLoadMsg != null && attachmentDownLoadMsg.getContent() != null) {
            // The text is "[" plus the localized appendix label plus "]:" plus the file name,
            // passed through AndroidEmoji.ensure before wrapping.
            return new SpannableString(AndroidEmoji.ensure("[" + RongContext.getInstance().getString(R.string.appendix) + "]:" + attachmentDownLoadMsg.getContent()));
        }
        return null;
    }

    /**
     * Builds one download URL and picks a screen by extension: PDF viewer settings, a video
     * player, or the plain download screen.
     */
    private void setMessageItemOnClick(String extra,String extesion,String fileName,String videoPath){
        String msgId=null;
        String fileId=null;
    	 // If the extra does not parse, fileId and msgId stay null, and the URL then carries the
    	 // text "fileid=null".
    	 try {
             JSONObject jsonObject=new JSONObject(extra);
             fileId=ActivityUtil.getDataFromJson(jsonObject,"fileid");
             msgId=ActivityUtil.getDataFromJson(jsonObject,"msg_id");
         }catch (Exception e){
             e.printStackTrace();
         }
        // serverAdd has "/client.do" swapped for "/download.do". The file name is form-encoded, so
        // "a b.pdf" becomes "a+b.pdf".
        String url=Constants.serverAdd.replace("/client.do","/download.do")+"?fileid="+fileId+"&filename="+ URLEncoder.encode(fileName)+"&from=social";
        Intent intent=new Intent(context, DownLoadActivity.class);
        // CLEAR_TOP is set only on the download intent; the video intent below does not carry it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url",url);
        // The match is case-sensitive, so "PDF" skips this branch and goes to the plain download
        // screen without the PDF extras.
        if (extesion.equals("pdf")){
            intent.putExtra("pdfname",fileName);
            intent.putExtra("isOnlyReadMode",false);
            ((Activity)context).startActivity(intent);
        }else if (extesion.equalsIgnoreCase("mp4") || extesion.equalsIgnoreCase("avi") || extesion.equalsIgnoreCase("3gp")) {
            // mp4, avi and 3gp match in any letter case and open the player with the download URL,
            // extension, msg_id and file name.
            Intent intent2 = new Intent(context, VideoPlayerActivity.class);
            intent2.putExtra("url",url);
            intent2.putExtra("videoType",extesion);
            intent2.putExtra("msg_id",msgId);
            intent2.putExtra("video_name",fileName);
            // A local video path is added only when it is non-empty.
            if (StringUtil.isNotEmpty(videoPath)){
                intent2.putExtra("video_path",videoPath);
            }
            context.startActivity(intent2);
        }else{
            // Any other extension, including an upper-case "PDF", opens the download screen with
            // only the URL.
            context.startActivity(intent);
        }
    }


    /**
     * Tints the view's current background. A missing background or an unparsable colour string
     * throws and is caught, leaving the background as it was.
     */
    private void setMessageViewBackground(View view, String colorstr) {
        try {
            // mutate gives this view its own drawable state, so tinting does not change other
            // views that share the same background resource.
            Drawable drawable = view.getBackground().mutate();
            // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(colorstr))));
            } else {
                view.setBackgroundDrawable(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(colorstr))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DrawableCompat wrapper with the tint list set. Callers must use the returned
     * drawable, because the tint is set on the wrapper.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping lets the support library apply the tint on platform versions without native
        // tint support.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
