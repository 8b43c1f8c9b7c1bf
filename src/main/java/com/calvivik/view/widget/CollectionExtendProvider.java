/*
 * Adds a favorites entry to the conversation's extension panel that opens MsgCollectionActivity
 * for the current conversation. The activity is captured when the icon is requested. Both the
 * title and the click handler read it, so obtainPluginDrawable must run before either.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.MsgCollectionActivity;
import com.calvivik.view.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class CollectionExtendProvider extends InputProvider.ExtendProvider{

    /**
     * Null until obtainPluginDrawable casts its context to ConversationActivity.
     */
    ConversationActivity activity;

    /**
     * This field and targetId are overwritten on each click from the activity's intent.
     */
    private Conversation.ConversationType mConversationType;

    String targetId;

    /**
     * 构造方法，创建一个 InputProvider。
     *
     * @param context 运行上下文。
     */
    public CollectionExtendProvider(RongContext context) {
        super(context);

    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {

        // 获取上下文
        activity = (ConversationActivity) context;

        // 获取扩展项在扩展区的图标 Drawable。
        return context.getResources().getDrawable(R.drawable.collection_conversion);

    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {

        // 获取扩展项在扩展区的标题 CharSequence。
       return activity.getString(R.string.do_favorite);

    }

    @Override
    public void onPluginClick(View view) {
        try {
            Intent intent_data = activity.getIntent();

            // Parsed from the data URI: the last path segment is upper-cased into the enum, and
            // targetId comes from the query. A missing URI or an unknown type throws and is only
            // logged.
            mConversationType = Conversation.ConversationType.valueOf(intent_data.getData()
                    .getLastPathSegment().toUpperCase(Locale.getDefault()));

            targetId = intent_data.getData().getQueryParameter("targetId");

            Intent intent = new Intent(activity,MsgCollectionActivity.class);

            // These extras carry the origin flag, the target and the conversation type for
            // MsgCollectionActivity to read.
            intent.putExtra("isFromConversion",true);
            intent.putExtra("targetId",targetId);
            intent.putExtra("mConversationType",mConversationType);
            activity.startActivity(intent);// 启动Activity
        }catch (Exception e){
            e.printStackTrace();

        }

    }
}
