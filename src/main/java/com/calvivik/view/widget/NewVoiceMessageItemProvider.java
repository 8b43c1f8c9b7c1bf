/*
 * Renders voice-message rows for the Rong IM conversation list, plays their audio, and opens a
 * long-press popup with text conversion, delete, resend, withdraw and favourite actions. newView
 * inflates a row and caches its child views in a ViewHolder kept in the view's tag. bindView lays
 * the row out by message direction, sizes the bubble from the clip duration, and wires the click
 * handlers. All rows share one IVoiceHandler, the current message and the running
 * AnimationDrawable; a click stops any other clip before starting its own, and the PlayListener
 * callbacks stop that animation and mark that message listened. Voice-input status arrives on the
 * Rong event bus, and input in progress stops playback.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.VoiceToTextActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.IVoiceHandler;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unchecked", "ResultOfMethodCallIgnored"})
@ProviderTag(messageContent = VoiceMessage.class)
public class NewVoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    // Assigned in newView, not in the constructor, so it stays null until the first row is
    // inflated. The popups cast it to ConversationActivity, Activity and FragmentActivity, and use
    // it to start activities, so rows must be inflated from such an activity.
    private Context mContext;

    // One voice handler and one PlayListener are created per provider and shared by every row.
    // Registering on the event bus is what routes VoiceInputOperationEvent to onEvent.
    public NewVoiceMessageItemProvider(Context context) {
        this.voiceInputOperationStatus = Event.VoiceInputOperationEvent.STATUS_DEFAULT;
        this.mVoiceHandler = new IVoiceHandler.VoiceHandler(context);
        this.mVoiceHandler.setPlayListener(new PlayListener());
        RongContext.getInstance().getEventBus().register(this);
    }

    // Holds the child views found once in newView so that bindView can reuse them from the row's
    // tag. In the code below, left shows the duration for sent messages and right shows it for
    // received ones. The two time views are hidden on every bind and then passed to the
    // ActivityUtil read-status helpers.
    class ViewHolder {
        ImageView img;
        ImageView unread;
        TextView left;
        TextView tv_readstatus;
        TextView right;
        TextView tv_mileft_time;
        TextView tv_miright_time;
    }

    // Set when a row starts playback. PlayListener's onCover, onStop and onFinish read it, so
    // those callbacks act on the last clip started from any row.
    Message mCurrentMessage;
    IVoiceHandler mVoiceHandler;
    // The animation of the row that started playback most recently. onPlay starts it and
    // onStop/onFinish stop it, so every row reaches it through this one field.
    AnimationDrawable animationDrawable;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        // Inflated without a parent. Listeners are attached later in bindView, not here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_voice_message, null);

        ViewHolder holder = new ViewHolder();
        holder.left = (TextView)view.findViewById(R.id.rc_left);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.right = (TextView)view.findViewById(R.id.rc_right);
        holder.img = (ImageView)view.findViewById(R.id.rc_img);
        holder.unread = (ImageView)view.findViewById(R.id.rc_voice_unread);
        holder.tv_mileft_time = (TextView) view.findViewById(R.id.tv_mileft_time);
        holder.tv_miright_time = (TextView) view.findViewById(R.id.tv_miright_time);
        // The tag is the only link from the row to its holder. bindView and the click handler both
        // cast it back to ViewHolder.
        view.setTag(holder);

        return view;
    }

    // 左右分布，改变显示位置，并且更改img背景
    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The width grows with the duration in seconds, in dp: (60 + duration * 2) * density. For
        // example, a 10 s clip at density 2.0 gives (60 + 20) * 2 = 160 px.
        int viewWidth = (int) ((60+(content.getDuration()*2))*v.getResources().getDisplayMetrics().density);
        holder.img.getLayoutParams().width = viewWidth;
        // Stored id of the local account, or "" if none is stored. It is joined with
        // Constants.contactItem.id as "id|ryudid" to recognise the local account below.
        String ryudid = EMobileApplication.mPref.getString("ryudid","");
        String targetId = message.getTargetId();
        boolean isMiliao = false;
        // A target id ending in "|private" sets isMiliao. That flag is passed to the read-status
        // helpers.
        if(StringUtil.isNotEmpty(targetId) && targetId.endsWith("|private")){
            isMiliao = true;
        }
        // Both time views start hidden on every bind because rows are reused. The helpers called
        // below decide whether to show them.
        holder.tv_mileft_time.setVisibility(View.GONE);
        holder.tv_miright_time.setVisibility(View.GONE);
        // 查看已读未读

        String msg_id = null;
        View vchild = null;
        try {
            // The view four parents up is the outer row container, which is shown or hidden below.
            // It is assigned before the JSON parse, so a bad or missing extra still leaves vchild
            // set and only msg_id null.
            vchild = (View) v.getParent().getParent().getParent().getParent();
            JSONObject rs = new JSONObject(content.getExtra());
            msg_id = ActivityUtil.getDataFromJson(rs,"msg_id");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent messages get the duration on the left, no unread dot, and the right-hand bubble
        // styling.
        if(message.getMessageDirection() == Message.MessageDirection.SEND)
        {
            holder.left.setText(content.getDuration()+"\"");
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
            holder.unread.setVisibility(View.GONE);
            rightSet(holder, content);
            vchild.setVisibility(View.VISIBLE);
            // When the conversation target is the local account key, the read-status label is
            // hidden. Otherwise the helper fills the label and the time views for this message.
            if (message.getTargetId().equals(Constants.contactItem.id + "|" + ryudid)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            } else {
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                ActivityUtil.setSendMsgReadStatusContainsMiliao(content, mContext, holder.tv_readstatus, msg_id, message.getConversationType(), message.getTargetId(), isMiliao, holder.tv_miright_time, holder.tv_mileft_time, message.getMessageId());
            }
        } else {
            // The container is hidden first. A received message whose sender is the local account
            // key stays hidden, and the method returns before any listener is attached.
            vchild.setVisibility(View.GONE);
            if(message.getSenderUserId().equals(Constants.contactItem.id + "|" + ryudid)) {
                vchild.setVisibility(View.GONE);
                return;
            } else {
                vchild.setVisibility(View.VISIBLE);
            }
            holder.right.setText(content.getDuration()+"\"");
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.GONE);
            // The unread dot follows the stored listened flag. It is cleared when the clip is
            // played.
            if(!message.getReceivedStatus().isListened()) {
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }
            // Received bubbles are aligned to the start. Sent bubbles get FIT_END inside rightSet.
            holder.img.setScaleType(ImageView.ScaleType.FIT_START);
            leftSet(holder, content);
            holder.tv_readstatus.setVisibility(View.GONE);

            // The receive read check runs here only for clips already listened to. Unheard clips
            // get it in the click handler instead.
            if (message.getReceivedStatus().isListened()) {
                ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content, msg_id, message.getSenderUserId(), holder.tv_miright_time, holder.tv_mileft_time, isMiliao, message.getMessageId());
            }
        }

        // Tapping the read-status label opens the read-detail screen only in DISCUSSION
        // conversations; other types ignore the tap. NEW_TASK is set because mContext is only
        // typed as a Context.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    Intent intent = new Intent();
                    String msg_id = null;
                    try {
                        JSONObject rs = new JSONObject(content.getExtra());
                        msg_id = ActivityUtil.getDataFromJson(rs,"msg_id");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Msg_Only_UUID", msg_id);
                        intent.setClass(mContext, MsgReadDetailActivity.class);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A final copy of the holder so the anonymous listener below can reach it.
        final ViewHolder holderfinal = holder;
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For received clips, the read status is reported before playback. The private
                // flag is true only when the target ends in "|private" and the conversation type
                // is PRIVATE.
                if(message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    try {
                        JSONObject rs = new JSONObject(content.getExtra());
                        String msg_id = ActivityUtil.getDataFromJson(rs,"msg_id");
                        if (targetId.endsWith("|private") && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content, msg_id, message.getSenderUserId(),  holderfinal.tv_miright_time, holderfinal.tv_mileft_time, true, message.getMessageId());
                        } else {
                            ActivityUtil.checkReciveMsgReadStatusContainsMiliao(content, msg_id, message.getSenderUserId(), holderfinal.tv_miright_time, holderfinal.tv_mileft_time, false, message.getMessageId());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //点击动画
                try {
                    // Here v is the row passed to bindView, not the clicked image, so its tag is
                    // the ViewHolder.
                    ViewHolder holder = (ViewHolder) v.getTag();

                    // While voice input is in progress, a click never starts playback. It only
                    // stops the current clip and puts a fresh, unstarted animation drawable on
                    // this row's image.
                    if (voiceInputOperationStatus == Event.VoiceInputOperationEvent.STATUS_INPUTING) {
                        if (mVoiceHandler.getCurrentPlayUri() != null) {

                            AnimationDrawable drawable;
                            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                                drawable = (AnimationDrawable) v.getContext().getResources().getDrawable(R.drawable.rc_an_voice_sent);
                            } else {
                                drawable = (AnimationDrawable) v.getContext().getResources().getDrawable(R.drawable.rc_an_voice_receive);
                            }

                            holder.img.setImageDrawable(drawable);

                            mVoiceHandler.stop();
                        }

                        return;
                    }

                    //点击的是正在播放的，所以需要停止
                    if (mVoiceHandler.getCurrentPlayUri() != null && mVoiceHandler.getCurrentPlayUri().equals(content.getUri())) {
                        mVoiceHandler.stop();
                    } else {
                        //没有播放时候,启动动画
                        if (mVoiceHandler.getCurrentPlayUri() != null) {
                            mVoiceHandler.stop();
                        }

                        // The new animation goes into the shared field so PlayListener can start
                        // and stop it later.
                        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                            animationDrawable = (AnimationDrawable) v.getContext().getResources().getDrawable(R.drawable.rc_an_voice_sent);
                        } else {
                            animationDrawable = (AnimationDrawable) v.getContext().getResources().getDrawable(R.drawable.rc_an_voice_receive);
                        }

                        holder.img.setImageDrawable(animationDrawable);

                        // The message is marked listened, the flag is saved through RongIM, and
                        // MessageListenedEvent is posted, all before playback begins.
                        holder.unread.setVisibility(View.GONE);
                        message.getReceivedStatus().setListened();
                        RongIM.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), null);
                        RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(message.getConversationType(), message.getTargetId(), message.getMessageId()));

                        // The clip plays with mode 0. onCover replays with mode 2.
                        mVoiceHandler.play(v.getContext(), content.getUri(), 0);
                        // Set after play is called. The listener callbacks use this message to
                        // update the listened flag and post events.
                        mCurrentMessage = message.getMessage();

                        animationDrawable.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.voice_play_exception), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In this case the reduced menu is shown instead. Returning true consumes the long
                // press, so no click follows it.
                if (targetId.endsWith("|private")&& message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    setMiliaoMessageLongClick(message, content);
                    return true;
                }
                // A new popup is built on every long press from the shared conversation popup
                // layout. Rows it does not use are hidden one by one.
                View converview = View.inflate(mContext,R.layout.rong_conversation_popup,null);
                // Full screen and focusable. A tap on the layout's root dismisses it.
                final PopupWindow pop = new PopupWindow(converview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
                converview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(pop != null)
                        {
                            pop.dismiss();
                        }
                    }
                });
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // A background drawable is set so that outside touches and the back key can
                // dismiss the popup.
                pop.setBackgroundDrawable(new BitmapDrawable());

                //软文字转话
                converview.findViewById(R.id.before_voice2txt_line).setVisibility(View.VISIBLE);
                converview.findViewById(R.id.ll_voice2txt).setVisibility(View.VISIBLE);
                // Opens the text conversion screen with the clip URI and msg_id. msg_id is null if
                // the extra JSON cannot be read.
                converview.findViewById(R.id.bt_voice2txt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VoiceToTextActivity.class);

                        Uri path = content.getUri();
                        intent.putExtra("voice_uri", path);

                        String msg_id = null;
                        try {
                            JSONObject rs = new JSONObject(content.getExtra());
                            msg_id = ActivityUtil.getDataFromJson(rs, "msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("msg_id", msg_id);
                        mContext.startActivity(intent);
                        pop.dismiss();
                    }
                });
                //删除
                converview.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes only this message by its local id, with no result callback.
                        int[] ids = {message.getMessageId()};
                        RongIM.getInstance().deleteMessages(ids);
                        pop.dismiss();
                    }
                });
                // The copy row and its divider are hidden for voice messages.
                converview.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                converview.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                converview.findViewById(R.id.bt_resend_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ResendListActivity.class);
                        // Passes the VoiceMessage itself as the extra for the resend list.
                        intent.putExtra("content_msg",content);
                        mContext.startActivity(intent);
                        pop.dismiss();
                    }
                });
                //软撤回
                if(Constants.config.hasWithDraw)
                {
                    if(message.getMessageDirection() == Message.MessageDirection.SEND)
                    {
                        long sendtime = message.getSentTime();
                        if(System.currentTimeMillis() - sendtime > (1000*60*3))
                        {
                            converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                            converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                        }else
                        {
                            converview.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                            converview.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                        }

                    } else {
                        converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                        converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                    }
                } else {
                    converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                }

                // The handler is attached even when the row is hidden. It can only be reached when
                // the row is shown.
                converview.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                        String msg_id = null;
                        try {
                            JSONObject rs = new JSONObject(content.getExtra());
                            msg_id = ActivityUtil.getDataFromJson(rs,"msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a server msg_id, either missing or the literal string "null",
                        // nothing is sent.
                        if(StringUtil.isEmpty(msg_id) || "null".equals(msg_id))
                        {
                            return;
                        }
                        final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.withdrew_message));
                        infoMessage.setExtra(ActivityUtil.setJsonStr(msg_id));
                        // The notice is sent first. Only on success is the local database
                        // updated, the notice's own local copy deleted and a refresh posted, keyed
                        // by the withdrawn message's id. On a send error the user is told.
                        ActivityUtil.sendWithdraw(mContext, message.getConversationType(), message.getTargetId(), infoMessage, msg_id, message.getMessageId());
                    }
                });
                //文档收藏
                View ll_collection = converview.findViewById(R.id.ll_collection);
                // The favourite row appears only when Constants.config.favourite is set. Otherwise
                // it is hidden with its divider.
                if (Constants.config.favourite) {
                    ll_collection.setVisibility(View.VISIBLE);
                    converview.findViewById(R.id.before_collection_line).setVisibility(View.VISIBLE);
                    converview.findViewById(R.id.bt_collection_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String senderids = message.getSenderUserId();
                            // Keeps the part of the sender id before the first "|".
                            final String senderid = senderids.substring(0,senderids.indexOf("|"));

                            final VoiceMessage msgContent = content;
                            // The audio file at the URI's path is read and base64 encoded. It is
                            // uploaded as contentHtml.
                            String base64Content = ActivityUtil.imageToBase64(msgContent.getUri().getPath());
                            int duration = msgContent.getDuration();
                            // Built by string concatenation; a 5 s clip gives {"duration":"5"}.
                            String extra = "{\"duration\":\""+duration+"\"}";
                            final Map map = new HashMap();
                            map.put("favid","");
                            map.put("favtype","6");//6->收藏的类型，6代表语音
                            map.put("msgobjname",message.getObjectName());
                            map.put("senderid",senderid);
                            map.put("sendtime",message.getSentTime()+"");
                            map.put("extra",extra);
                            map.put("contentHtml",base64Content);

                            // The upload runs as a Callable through EMobileTask.doAsync. The first
                            // callback toasts success or failure from the Boolean, the second
                            // toasts failure on an exception, and both dismiss the popup.
                            EMobileTask.doAsync(mContext, null, mContext.getString(R.string.doc_net_request), new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    return ActivityUtil.UpCollectionMsgData(map,Constants.contactItem.id);
                                }
                            }, new Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean) {
                                    if(aBoolean)
                                    {
                                        Toast.makeText(mContext,mContext.getString(R.string.doc_favorite_success),Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext,mContext.getString(R.string.collection_falied),Toast.LENGTH_SHORT).show();
                                    }
                                    pop.dismiss();
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    Toast.makeText(mContext,mContext.getString(R.string.collection_falied),Toast.LENGTH_SHORT).show();
                                    pop.dismiss();
                                }
                            }, false, true);
                        }
                    });
                } else {
                    ll_collection.setVisibility(View.GONE);
                    converview.findViewById(R.id.before_collection_line).setVisibility(View.GONE);
                }
                // The popup is centred over the conversation layout, which requires mContext to be
                // a ConversationActivity.
                pop.showAtLocation((View) ((ConversationActivity)mContext).findViewById(R.id.ll_conversation), Gravity.CENTER,0,0);
                // The soft keyboard is hidden so it does not cover the popup. This uses the
                // activity's current focus.
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive())
                    imm.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes the long press, as the early return above does.
                return true;
            }
        });

    }

    // Shows the reduced popup for private "|private" conversations. Only text conversion and,
    // under the same three-minute rule, withdraw stay visible.
    private void setMiliaoMessageLongClick(final UIMessage message, final VoiceMessage messageContent) {
        View converview = View.inflate(mContext, R.layout.rong_conversation_popup, null);
        final PopupWindow pop = new PopupWindow(converview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        converview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        //文档收藏
        converview.findViewById(R.id.ll_collection).setVisibility(View.GONE);
        converview.findViewById(R.id.before_collection_line).setVisibility(View.GONE);

        converview.findViewById(R.id.ll_dingwork).setVisibility(View.GONE);
        converview.findViewById(R.id.before_ding_line).setVisibility(View.GONE);
        //复制
        converview.findViewById(R.id.ll_copy).setVisibility(View.GONE);
        converview.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
        //重发
        converview.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
        converview.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
        //删除
        converview.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);

        //转发云共享
        converview.findViewById(R.id.before_cloudshare_line).setVisibility(View.GONE);

        // The voice-to-text divider is hidden, but the row itself is made visible further down.
        converview.findViewById(R.id.before_voice2txt_line).setVisibility(View.GONE);
        //软撤回
        if (Constants.config.hasWithDraw) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                long sendtime = message.getSentTime();
                if (System.currentTimeMillis() - sendtime > (1000 * 60 * 3)) {
                    converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                    converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
                } else {
                    converview.findViewById(R.id.ll_withdraw).setVisibility(View.VISIBLE);
                    converview.findViewById(R.id.before_withdraw_line).setVisibility(View.VISIBLE);
                }

            } else {
                converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
                converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
            }
        } else {
            converview.findViewById(R.id.ll_withdraw).setVisibility(View.GONE);
            converview.findViewById(R.id.before_withdraw_line).setVisibility(View.GONE);
        }

        // Same withdraw flow as the full popup. It dismisses first and sends nothing without a
        // usable msg_id.
        converview.findViewById(R.id.bt_withdraw_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();

                String msg_id = null;
                try {
                    JSONObject rs = new JSONObject(messageContent.getExtra());
                    msg_id = ActivityUtil.getDataFromJson(rs, "msg_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isEmpty(msg_id) || "null".equals(msg_id)) {
                    return;
                }
                final InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.withdrew_message));
                infoMessage.setExtra(ActivityUtil.setJsonStr(msg_id));
                ActivityUtil.sendWithdraw(mContext, message.getConversationType(), message.getTargetId(), infoMessage, msg_id, message.getMessageId());
            }
        });

        //软文字转话
        converview.findViewById(R.id.ll_voice2txt).setVisibility(View.VISIBLE);
        // Same text conversion launch as the full popup: clip URI plus msg_id, which may be null.
        converview.findViewById(R.id.bt_voice2txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VoiceToTextActivity.class);

                Uri path = messageContent.getUri();
                intent.putExtra("voice_uri",path);

                String msg_id = null;
                try {
                    JSONObject rs = new JSONObject(messageContent.getExtra());
                    msg_id = ActivityUtil.getDataFromJson(rs,"msg_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("msg_id",msg_id);
                mContext.startActivity(intent);
                pop.dismiss();
            }
        });

        // Needs mContext to be a ConversationActivity, and the keyboard is hidden as in the full
        // popup.
        pop.showAtLocation((View) ((ConversationActivity) mContext).findViewById(R.id.ll_conversation), Gravity.CENTER, 0, 0);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Styles a sent bubble. If this clip's URI is the one playing, a started animation is shown,
    // so a rebound row keeps its playing state; otherwise the static icon is shown.
    private void rightSet(ViewHolder holder, VoiceMessage content) {
        if (mVoiceHandler.getCurrentPlayUri() != null && mVoiceHandler.getCurrentPlayUri().equals(content.getUri())) {
            final AnimationDrawable drawable = (AnimationDrawable) holder.img.getResources().getDrawable(R.drawable.rc_an_voice_sent);
            holder.img.setImageDrawable(drawable);
            drawable.start();
        } else {
            holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.rc_ic_voice_sent));   //设定画面

        }
        holder.img.setScaleType(ImageView.ScaleType.FIT_END);
        holder.img.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        // Tints the right bubble background with this colour string.
        setMessageViewBackground(holder.img,"#a1d3ff");
    }
    // Received counterpart of rightSet with the receive drawables and a white tint. The scale type
    // is set by the caller, not here.
    private void leftSet(ViewHolder holder, VoiceMessage content) {
        if (mVoiceHandler.getCurrentPlayUri() != null && mVoiceHandler.getCurrentPlayUri().equals(content.getUri())) {
            final AnimationDrawable drawable = (AnimationDrawable) holder.img.getResources().getDrawable(R.drawable.rc_an_voice_receive);
            holder.img.setImageDrawable(drawable);
            drawable.start();
        } else {
            holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.rc_ic_voice_receive));   //设定画面
        }
        holder.img.setBackgroundResource(R.drawable.rc_ic_voice_left);
        setMessageViewBackground(holder.img,"#ffffff");
    }

    // mutate() keeps the tint from spreading to other views that share the same background
    // resource. A parse or tint failure is only logged, and the untinted background stays.
    private void setMessageViewBackground(View v,String color) {
        try {
            Drawable drawable = v.getBackground().mutate();
            // setBackground exists from JELLY_BEAN on. Older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(tintDrawable(drawable,
                        ColorStateList.valueOf(Color.parseColor(color))));
            } else {
                v.setBackgroundDrawable(tintDrawable(drawable,
                        ColorStateList.valueOf(Color.parseColor(color))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // DrawableCompat.wrap returns a drawable that accepts a tint list on all versions. Callers
    // must use the returned drawable, not the one passed in.
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable tintColorDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tintColorDrawable, colors);
        return tintColorDrawable;
    }

    // Left empty: playback is driven by the image's own click listener set in bindView.
    @Override
    public void onItemClick(View view, int position, VoiceMessage content, final UIMessage message) {

    }


    // Shows a one-item delete dialog titled with the sender's name. For public service
    // conversations the name comes from the message's user info or else the cached service
    // profile; for other types it comes from the message's user info or the user info cache. The
    // name stays null when neither is found.
    @Override
    public void onItemLongClick(View view, int position, final VoiceMessage model, final UIMessage message) {

        String name = null;
        if (message.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName())
                || message.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            if (message.getUserInfo() != null) {
                name = message.getUserInfo().getName();
            } else {
                Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(message.getConversationType().getValue());
                PublicServiceProfile bulicServiceProfile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, message.getTargetId());
                if (bulicServiceProfile != null) {
                    name = bulicServiceProfile.getName();
                }
            }

        } else {
            UserInfo userInfo = message.getUserInfo();
            if (userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            }
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }

        ArraysDialogFragment.newInstance(name, new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        // Index 0 is the only item, the delete entry.
                        if (which == 0) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        // The list summary is the same fixed voice string for every clip.
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_voice));
    }

    // Called through the event bus registration made in the constructor. STATUS_INPUTING stops any
    // playing clip; any other status is stored as STATUS_DEFAULT.
    public void onEvent(Event.VoiceInputOperationEvent event) {
        voiceInputOperationStatus = event.getStatus();
        if (voiceInputOperationStatus == Event.VoiceInputOperationEvent.STATUS_INPUTING) {
            if (mVoiceHandler.getCurrentPlayUri() != null) {
                mVoiceHandler.stop();
            }
        } else {
            voiceInputOperationStatus = Event.VoiceInputOperationEvent.STATUS_DEFAULT;
        }
    }

    // Holds only STATUS_DEFAULT or STATUS_INPUTING. The image click handler checks it before
    // starting playback.
    private int voiceInputOperationStatus;

    // Receives playback callbacks from the shared voice handler and acts on mCurrentMessage and
    // animationDrawable, whichever row set them.
    class PlayListener implements IVoiceHandler.OnPlayListener {
        View mParent;

        @Override
        public void onPlay(Context context, boolean fromEarphone, int mode) {
            muteAudioFocus(context, true);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            if (context instanceof Activity) {
                mParent = ((Activity) context).getWindow().getDecorView();
            }
        }

        @Override
        public void onCover(boolean stoped) {
            if (stoped) {
                if (mCurrentMessage == null) return;
                MessageContent msgContent = mCurrentMessage.getContent();
                if (msgContent instanceof VoiceMessage) {
                    VoiceMessage content = (VoiceMessage) msgContent;
                    mVoiceHandler.play(mContext, content.getUri(), 2);
                }

            }
        }

        @Override
        public void onStop() {
            muteAudioFocus(mContext, false);
            mVoiceHandler.stop();
            if (animationDrawable != null)
                animationDrawable.stop();
            boolean hasRead = mCurrentMessage.getReceivedStatus().isListened();
            mCurrentMessage.getReceivedStatus().setListened();
            RongIM.getInstance().setMessageReceivedStatus(mCurrentMessage.getMessageId(), mCurrentMessage.getReceivedStatus(), null);
            RongContext.getInstance().getEventBus().post(Event.PlayAudioEvent.obtain(mCurrentMessage.getContent(), false, hasRead));
            RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(mCurrentMessage.getConversationType(), mCurrentMessage.getTargetId(), mCurrentMessage.getMessageId()));
        }

        @Override
        public void onFinish() {
            mVoiceHandler.stop();
            muteAudioFocus(mContext, false);
            if (animationDrawable != null)
                animationDrawable.stop();
            boolean hasRead = mCurrentMessage.getReceivedStatus().isListened();
            mCurrentMessage.getReceivedStatus().setListened();
            RongIM.getInstance().setMessageReceivedStatus(mCurrentMessage.getMessageId(), mCurrentMessage.getReceivedStatus(), null);
            RongContext.getInstance().getEventBus().post(Event.PlayAudioEvent.obtain(mCurrentMessage.getContent(), true, hasRead));
            RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(mCurrentMessage.getConversationType(), mCurrentMessage.getTargetId(), mCurrentMessage.getMessageId()));
        }
    }

    // With bMute true, it requests AUDIOFOCUS_GAIN_TRANSIENT on STREAM_MUSIC and returns whether
    // the request was granted. With false, it abandons focus. It returns false for a null context
    // or an SDK below 8. Callers here ignore the result.
    private boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            return false;
        }

        boolean bool = false;

        // Below APIv7 AudioManager don't have to focus
        if (Build.VERSION.SDK_INT < 8) {
            return false;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (bMute) {
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bool = true;
            } else {
                bool = false;
            }
        } else {
            bool = am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        return bool;
    }

}
