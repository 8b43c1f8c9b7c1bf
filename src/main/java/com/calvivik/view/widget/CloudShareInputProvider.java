/*
 * Adds a cloud-file entry to the conversation's extension panel. Tapping it opens the network-disk
 * file chooser page in WebViewActivity and passes along the current conversation's target and
 * type. The activity reference is captured when the kit asks for the icon, so onPluginClick relies
 * on obtainPluginDrawable having run first.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class CloudShareInputProvider extends InputProvider.ExtendProvider {


    /**
     * Set in obtainPluginDrawable and null until then.
     */
    private ConversationActivity context;


    /**
     * 构造方法，创建一个 InputProvider。
     *
     * @param context 运行上下文。
     */
    public CloudShareInputProvider(RongContext context) {
        super(context);
        
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {

        this.context = (ConversationActivity) context;

        return context.getResources().getDrawable(R.drawable.cloud_share_icon);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.cloud_file);
    }

    @Override
    public void onPluginClick(View view) {

        try {


            // If the config is not loaded or the network-disk flag is off, only a toast is shown.
            if (Constants.config == null || !Constants.config.canOpennetworkdisp) {

                ActivityUtil.DisplayToast(context, "没有相关接口");
                return;
            }


            Intent intent_data = context.getIntent();

            // The conversation type comes from the activity's data URI. Its last path segment is
            // upper-cased, so a segment 'private' maps to PRIVATE. An unknown segment or a missing
            // URI throws, and the catch below only logs it.
            Conversation.ConversationType conversationType = Conversation.ConversationType.valueOf(intent_data.getData()
                    .getLastPathSegment().toUpperCase(Locale.getDefault()));

            String targetId = intent_data.getData().getQueryParameter("targetId");


            Intent intent = new Intent();

            // conversation_from, targetId and conversationType are passed as extras for
            // WebViewActivity to read.
            intent.putExtra("conversation_from", true);

            intent.putExtra("targetId", targetId);

            intent.putExtra("conversationType", conversationType);

            // The base address is serverAdd with '/client.do' removed, and chooseFile=1 is
            // appended to the list page URL.
            final String url = Constants.serverAdd.replace("/client.do", "");

            intent.putExtra("url", url + "/mobile/plugin/networkdisk/list.jsp" + "?chooseFile=1");

            intent.setClass(context, WebViewActivity.class);

            context.startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
