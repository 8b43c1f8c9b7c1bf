/*
 * Adds a drawing-board entry to the chat input extension panel that opens HandWritingActivity. The
 * context saved in obtainPluginDrawable is the one onPluginClick later uses to start the activity,
 * so the icon must be requested before any click.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.HandWritingActivity;
import com.calvivik.view.R;
import com.calvivik.view.util.HandSighManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class PenPaintInputProvider extends InputProvider.ExtendProvider {

    private Context context;

    public PenPaintInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // The stored context is the only one available later in onPluginClick.
        this.context = context;
        return context.getResources().getDrawable(R.drawable.new_message_paint);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.drawing_board);
    }

    @Override
    public void onPluginClick(View view) {
        // removeAll on the HandSighManager instance runs before the activity starts.
        HandSighManager.getInstance().removeAll();
        Intent intent = new Intent(context, HandWritingActivity.class);
        // The flag is passed as the string "true", not as a boolean extra.
        intent.putExtra("IsConversationTag", "true");
        context.startActivity(intent);
    }
}
