/*
 * Draws shake messages in the chat list and builds their one-line summaries. newView inflates the
 * layout and attaches a ViewHolder as the view's tag. bindView reads that holder back and shows a
 * light-blue right bubble with white text for sent messages, or a white left bubble with black
 * text for received ones. getContentSummary reads receiverids from the message's extra JSON: it
 * uses the "shake you" text when that id is the current contact's id, or a "you have shaked" text
 * plus the looked-up name otherwise. Tapping a message starts a new shake at most once per 10
 * seconds. The context saved by newView is also used by bindView and onItemClick, so newView must
 * have run first.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.rongmessage.ShakeMessage;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.json.JSONObject;

@ProviderTag(messageContent = ShakeMessage.class)
public class ShakeMessageProvider extends IContainerItemProvider.MessageProvider<ShakeMessage> {

    private Context context;
    private ViewHolder holder;
    /**
     * Zero means "not yet set". One value covers every message this provider instance handles, so
     * the 10-second limit is shared across items.
     */
    private long sentTime = 0;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.shake_msg_layout, null);
        holder = new ViewHolder();
        holder.ll_parent=view.findViewById(R.id.ll_parent);
        holder.iv_shake_icon = (ImageView) view.findViewById(R.id.iv_shake_icon);
        holder.tv_shake_tip = (TextView) view.findViewById(R.id.tv_shake_tip);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, ShakeMessage content, UIMessage message) {
        ViewHolder holder1 = (ViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder1.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            // The bubble resource is set first so that the tint is applied to the newly set
            // drawable rather than to the previous one.
            setMessageViewBackground(holder1.ll_parent,"#a1d3ff");
            holder1.iv_shake_icon.setImageResource(R.drawable.shake_msg_right);
            holder1.tv_shake_tip.setTextColor(
                    context.getResources().getColor(R.color.white));
        } else {
            holder1.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            setMessageViewBackground(holder1.ll_parent,"#ffffff");
            holder1.iv_shake_icon.setImageResource(R.drawable.shake_msg_left);
            holder1.tv_shake_tip.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    private void setMessageViewBackground(View view, String color) {
        try {
            // mutate() keeps the tint from spreading to other views that share the same bubble
            // resource's drawable state.
            Drawable drawable = view.getBackground().mutate();
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(tintDrawable(drawable,
                        ColorStateList.valueOf(Color.parseColor(color))));
            } else {
                view.setBackgroundDrawable(tintDrawable(drawable,
                        ColorStateList.valueOf(Color.parseColor(color))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Wrapping through DrawableCompat lets the tint list take effect on platform versions
        // without native drawable tinting.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
    @Override
    public Spannable getContentSummary(ShakeMessage content) {
        try {
        String extra = content.getExtra();
        JSONObject jsonObject = new JSONObject(extra);
        // A missing extra, invalid JSON or a missing key throws, and the method then falls through
        // to the shake_you summary.
        String receiverids = jsonObject.getString("receiverids");
        if(Constants.contactItem.id.equals(receiverids)) {
           return new SpannableString(EMobileApplication.mApplication.getApplicationContext().getString(R.string.shake_you));
       }else{
            String string= RongContext.getInstance().getString(R.string.you_have_shaked)+SQLTransaction.getInstance().queryNameByID(receiverids);

            return new SpannableString(string);
        }
            }catch(Exception e){
                e.printStackTrace();
            }
        return new SpannableString(RongContext.getInstance().getString(R.string.shake_you));
    }

    @Override
    public void onItemClick(View v, int position, ShakeMessage content, UIMessage message) {
        // The first tap seeds the timer from the message's sent time. For example, with a message
        // sent at 100000 ms, a tap at 105000 ms gives 5000, which is not over 10000, so a toast is
        // shown. A tap at 112000 ms gives 12000, so it starts a shake and resets sentTime to
        // 112000.
        if (sentTime == 0) {
            sentTime = message.getSentTime();
        }
        long l = System.currentTimeMillis();

            // If the message's sent time is 0, sentTime stays 0 and every tap only shows the
            // toast.
            if (sentTime != 0 && (l - sentTime) > 10 * 1000) {
                sentTime = l;
                // This needs the context saved in newView to be a ConversationActivity.
                ActivityUtil.startShakeConversation((ConversationActivity) context);
            } else {
                ActivityUtil.DisplayToast(context, "休息会再发吧!");
            }
    }

    @Override
    public void onItemLongClick(final View v, final int position, final ShakeMessage content, final UIMessage message) {
    }

    /**
     * Caches the three child views so that bindView avoids repeated findViewById lookups.
     */
    class ViewHolder {
        View ll_parent;
        ImageView iv_shake_icon;
        TextView tv_shake_tip;
    }

}
