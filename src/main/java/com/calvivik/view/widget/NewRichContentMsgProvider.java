/*
 * Shows a rich-content chat message as a bubble with a title, a thumbnail and, for sent messages,
 * a read-status label, using the fields url, imageurl, image and msg_id from the message's extra
 * JSON. newView inflates the row, caches its child views in a ViewHolder and stores the Context
 * that every later listener uses, so it must run before bindView. bindView fills the views and
 * attaches three handlers. A tap opens the link, a tap on the read status opens read details in
 * discussions, and a long press shows a popup to delete, copy the link or optionally favourite.
 */
package com.calvivik.view.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.MsgReadDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

@ProviderTag(messageContent = NewRichContentMessage.class)
public class NewRichContentMsgProvider extends IContainerItemProvider.MessageProvider<NewRichContentMessage> {
    /**
     * Overwritten on each newView call, so the last inflating Context wins; the long-press handler
     * casts it to ConversationActivity, so rows must be created from that activity.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflating with a null parent means layout attributes on the XML root are not applied by
        // the inflater.
        View view = LayoutInflater.from(context).inflate(R.layout.rich_msg_item, null);
        this.context = context;
        ViewHolder holder = new ViewHolder();
        holder.rich_title = (TextView) view.findViewById(R.id.rich_title);
        holder.rich_icon = (ImageView) view.findViewById(R.id.rich_icon);
        holder.rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        // The holder is stored on the view so a recycled view reaches its children without
        // repeated findViewById calls.
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int i, NewRichContentMessage richContentMessage, UIMessage message) {
        // Relies on the tag set in newView; a view not built by this provider would fail the cast.
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = richContentMessage.getContent();
        String content = richContentMessage.getExtra();
        String imageUrl = null;
        String imagePath = null;
        String extraImgURL = null;
        String msgID = null;
        // Extra is parsed only when non-empty; a parse failure is printed and leaves every field
        // not yet read as null, which then selects the default icon below.
        if (StringUtil.isNotEmpty(content)) {
            JSONObject jData = null;
            try {
                jData = new JSONObject(content);
                ActivityUtil.getDataFromJson(jData, "url");
                extraImgURL = ActivityUtil.getDataFromJson(jData, "imageurl");
                imageUrl = extraImgURL;
                imagePath = ActivityUtil.getDataFromJson(jData, "image");
                msgID = ActivityUtil.getDataFromJson(jData, "msg_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent messages use the right-side bubble and show the read-status label; received ones
        // use the left bubble and only report their own read state by msg_id and sender id, which
        // may be null when the extra lacked them.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            holder.rl_parent.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            //讨论组发送的消息设置发送消息已读人数
            ActivityUtil.setSendMsgReadStatus(context, holder.tv_readstatus, msgID, message.getConversationType(), message.getTargetId());
        } else {
            holder.tv_readstatus.setVisibility(View.GONE);
            holder.rl_parent.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            ActivityUtil.checkReciveMsgReadStatus(msgID, message.getSenderUserId());
        }
        if (StringUtil.isEmpty(imagePath) && StringUtil.isNotEmpty(imageUrl)) {
            ImageLoader.getInstance(context).RichTxtDisplayImage(imageUrl, holder.rich_icon, false);
        } else if (StringUtil.isNotEmpty(imagePath) && StringUtil.isEmpty(imageUrl)) {
            byte[] bytes = Base64.decode(imagePath, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image, which leaves the icon
            // blank.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            holder.rich_icon.setImageBitmap(bitmap);
        } else {
            holder.rich_icon.setImageResource(R.drawable.share_link_img);
        }
        holder.rich_title.setText(title);

        // The extra is parsed again on each tap instead of reusing the values read during binding.
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = richContentMessage.getExtra();
                if (StringUtil.isNotEmpty(data)) {
                    JSONObject jData = null;
                    String eURL = null;
                    try {
                        jData = new JSONObject(data);
                        eURL = ActivityUtil.getDataFromJson(jData, "url");
                        Uri uri = Uri.parse(eURL);
                        // Only http and https links are opened; any other scheme returns without
                        // action, and parse errors go to the catch below.
                        if (!isWebUri(uri)) {
                            return;
                        }
                        Intent i = new Intent("android.intent.action.VIEW", uri);
                        // The browsable category restricts resolution to activities that accept
                        // links from a browser context; the intent is started only when
                        // ActivityUtil.isExistIntentCanResponse accepts it.
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        if(ActivityUtil.isExistIntentCanResponse(i, context)){
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Tapping the read-status label passes the message's msg_id to MsgReadDetailActivity under
        // the key Msg_Only_UUID; other conversation types ignore the tap.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只有讨论组才可以查看消息已读详情
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    Intent intent = new Intent();
                    try {
                        //添加消息msgID号
                        JSONObject object = new JSONObject(richContentMessage.getExtra());
                        String msgOnlyUUID = ActivityUtil.getDataFromJson(object, "msg_id");
                        intent.putExtra("Msg_Only_UUID", msgOnlyUUID);
                        intent.setClass(context, MsgReadDetailActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.rl_parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A fresh popup is inflated on each long press; it fills the screen, so its
                // content view doubles as a dismiss-on-tap background.
                View contentView = View.inflate(context, R.layout.rong_conversation_popup, null);
                //定义弹出菜单
                final PopupWindow pop = new PopupWindow(contentView, WindowManager.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.FILL_PARENT, true);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                });
                //弹出菜单点击背景要消失
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // PopupWindow needs a background drawable for outside touches and the back key to
                // dismiss it on older platform versions, which is why an empty one is set here.
                pop.setBackgroundDrawable(new BitmapDrawable());

                // Voice-to-text and resend entries, with their separator lines, are hidden for
                // this message type, leaving delete, copy and possibly favourite.
                View line2txt = contentView.findViewById(R.id.before_voice2txt_line);
                line2txt.setVisibility(View.GONE);
                View voice2txt = contentView.findViewById(R.id.ll_voice2txt);
                voice2txt.setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
                contentView.findViewById(R.id.bt_delete_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // deleteMessages takes an array of local message ids, so the single id is
                        // wrapped in a one-element array.
                        int[] messageIds = new int[1];
                        messageIds[0] = message.getMessageId();
                        RongIM.getInstance().deleteMessages(messageIds);
                        pop.dismiss();
                    }
                });

                contentView.findViewById(R.id.bt_copy_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the url field of the extra is copied, not the title; if the extra
                        // is null or unparseable the popup stays open.
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        String data = richContentMessage.getExtra();
                        JSONObject jData = null;
                        String eURL = null;
                        if (data != null) {
                            try {
                                jData = new JSONObject(data);
                                eURL = ActivityUtil.getDataFromJson(jData, "url");
                                cmb.setText(eURL);
                                pop.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                View collectionLine = contentView.findViewById(R.id.ll_collection);

                // A config flag decides whether the favourite entry and its separator appear at
                // all.
                if (Constants.config.favourite) {
                    collectionLine.setVisibility(View.VISIBLE);
                    View line3txt = contentView.findViewById(R.id.before_collection_line);
                    line3txt.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.bt_collection_bt).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String senderIdName = message.getSenderUserId();
                            // The sender id is the text before the first "|" in the sender user
                            // id, e.g. "1024|Name" gives "1024".
                            String sendID = senderIdName.substring(0, senderIdName.indexOf("|"));
                            final Map<Object, Object> mapData = new HashMap<Object, Object>();
                            String params = "";
                            try {
                                JSONObject object = new JSONObject(richContentMessage.getExtra());
                                if (object.has("msg_id")) {
                                    object.remove("msg_id");
                                }
                                if (object.has("receiverids")) {
                                    object.remove("receiverids");
                                }
                                // Every null value is replaced with an empty string before the
                                // JSON is serialized.
                                JSONArray names = object.names();
                                if (names != null) {
                                    for (int n = 0; n < names.length(); n++) {
                                        String key = names.getString(n);
                                        if (object.isNull(key)) {
                                            object.put(key, "");
                                        }
                                    }
                                }
                                params = object.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                                params = richContentMessage.getExtra();
                            }
                            // All values are sent as strings; the long send time is turned into
                            // text by concatenation.
                            mapData.put("content", richContentMessage.getContent());
                            mapData.put("favid", "");
                            mapData.put("favtype", "6");
                            mapData.put("msgobjname", message.getObjectName());
                            mapData.put("senderid", sendID);
                            mapData.put("sendtime", message.getSentTime() + "");
                            mapData.put("extra", params);
                            // The upload runs off the UI thread through EMobileTask with a
                            // request-in-progress message. The Callable posts the map for the
                            // current contact id, and the two callbacks show a success or failure
                            // toast and dismiss the popup, whether the upload returned false or
                            // threw.
                            EMobileTask.doAsync(context, null,
                                    context.getString(R.string.doc_net_request),
                                    new Callable<Boolean>() {
                                        @Override
                                        public Boolean call()
                                                throws Exception {
                                            boolean result =
                                                    ActivityUtil.UpCollectionMsgData(mapData, Constants.contactItem.id);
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
                                            pop.dismiss();
                                        }
                                    }, new Callback<Exception>() {

                                        @Override
                                        public void onCallback(
                                                Exception result) {
                                            Toast.makeText(context, context.getString(R.string.collection_falied), Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                        }
                                    }, false, true
                            );
                        }
                    });
                } else {
                    collectionLine.setVisibility(View.GONE);
                    View line3txt = contentView.findViewById(R.id.before_collection_line);
                    line3txt.setVisibility(View.GONE);
                }

                // The popup is shown centred, then any open soft keyboard is hidden using the
                // focused view of the conversation activity.
                pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 获取InputMethodManager，隐藏软键盘
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(((ConversationActivity) context)
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The long press is consumed, so no click follows it.
                return true;
            }
        });
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public Spannable getContentSummary(NewRichContentMessage data) {
        // The list summary is always the same localized rich-text label, whatever the message
        // data.
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
    }

    /**
     * Item taps do nothing here; links open through the listener bindView puts on rl_parent.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onItemClick(View view, int position, NewRichContentMessage content, UIMessage message) {

    }

    /**
     * Long presses are handled by the listener on rl_parent set in bindView, which also consumes
     * the event.
     */
    @Override
    public void onItemLongClick(View view, int position, NewRichContentMessage content, UIMessage message) {


    }

    /**
     * Filled once in newView and read back in bindView through the view tag.
     */
    class ViewHolder {
        TextView rich_title;
        ImageView rich_icon;
        LinearLayout rl_parent;
        TextView tv_readstatus;
    }
}
