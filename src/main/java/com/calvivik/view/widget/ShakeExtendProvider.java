/*
 * Adds a shake button to the conversation input bar, and tapping it starts a shake conversation
 * with the current target. The activity is captured in obtainPluginDrawable and reused by the
 * title and click methods, so that method must run first. A tap does nothing when the target id
 * equals the user's own combined id. A tap only shows a toast when the same target was shaken less
 * than 10 seconds earlier.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.util.HashMap;
import java.util.Map;

public class ShakeExtendProvider extends InputProvider.ExtendProvider{
    ConversationActivity activity;
    /**
     * Maps each target id to the time, in milliseconds, of the last shake that went through for
     * it.
     */
    private Map<String, Long> firstclick = new HashMap<>();
    /**
     * ExtendProvider 构造方法
     *
     * @param context 应用上下文
     */
    public ShakeExtendProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // The cast only succeeds when the plugin is hosted by a ConversationActivity, and the
        // stored reference is what obtainPluginTitle and onPluginClick rely on.
        activity= (ConversationActivity) context;
        return context.getResources().getDrawable(R.drawable.shake_msg_icon);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return activity.getString(R.string.shake);
    }

    @Override
    public void onPluginClick(View view) {
        try {
            String customid = EMobileApplication.mPref.getString("ryudid", "");
            // The own id is the contact id and the stored ryudid joined by "|", for example
            // "12|abc".
            if ((Constants.contactItem.id + "|" + customid).equals(activity.getTargetId())) {
                return;
            }
            boolean containsKey = firstclick.containsKey(activity.getTargetId());
            if (containsKey) {
                long rongclick = firstclick.get(activity.getTargetId());
                long l = System.currentTimeMillis();
                // For example, a last shake at 1000 ms and a tap at 9000 ms give 8000 < 10000, so
                // the tap is refused and the stored time stays 1000.
                if((l - rongclick)<10*1000){
                    activity.DisplayToast("休息会再发吧!");
                    return;
                }
            }
            long l = System.currentTimeMillis();
            if(containsKey){
                firstclick.remove(activity.getTargetId());
            }
            // The time is recorded before the conversation starts, so a second tap within 10
            // seconds is blocked even if the start fails.
            firstclick.put(activity.getTargetId(), l);
            ActivityUtil.startShakeConversation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
