/*
 * Adds an entry to the Rong chat input panel with a flow icon and title; tapping it sets two
 * shared-preference flags, clears the application's selected list and opens ListFlowRongActivity.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListFlowRongActivity;
import com.calvivik.view.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class FlowMsgInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Set only in obtainPluginDrawable, so onPluginClick relies on the icon having been fetched
	 * first to have a Context to start the activity from.
	 */
	private Context context;
	public FlowMsgInputProvider(RongContext rongContext) {
		super(rongContext);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		this.context = context;
		return context.getResources().getDrawable(R.drawable.flow_msg_tip);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getResources().getString(R.string.flow);
	}

	@Override
	public void onPluginClick(View view) {
		EMobileApplication.mPref.edit().putBoolean("SelectFlowMsg", true).commit();
		EMobileApplication.mPref.edit().putBoolean("SelectFlowOrDoc", true).commit();
		EMobileApplication.mApplication1.setSelectedList(null);
		Intent intent = new Intent();
		intent.setClass(context, ListFlowRongActivity.class);
		context.startActivity(intent);
	}

}
