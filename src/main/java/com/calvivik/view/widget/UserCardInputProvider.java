/*
 * Adds a user card plugin to the Rong IM chat input panel: it supplies the icon and title, and a
 * click opens ChatSelectPeopleActivity with the isSingleSelecte extra set to false.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 个人名片，插件
 */

public class UserCardInputProvider extends InputProvider.ExtendProvider{


    private Context context;
    public UserCardInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        // onPluginClick starts its activity from the context stored here, so the drawable must be
        // requested before any click.
        this.context = context;
        Drawable userCard = context.getResources().getDrawable(R.drawable.user_info_card);
        return userCard;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.user_info_card);
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(context, ChatSelectPeopleActivity.class);
        intent.putExtra("isSingleSelecte", false);
        context.startActivity(intent);
    }
}
