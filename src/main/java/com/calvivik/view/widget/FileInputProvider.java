/*
 * Adds a file entry to the extension panel that launches FileChooserActivity for a result. Both
 * the title and the click use the context stored by obtainPluginDrawable, so that method must run
 * first.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.R;
import com.calvivik.view.filechooser.FileChooserActivity;
import com.calvivik.view.util.ActivityUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class FileInputProvider extends InputProvider.ExtendProvider {

	private Context context ;
	public FileInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		this.context = context ;
		return context.getResources().getDrawable(R.drawable.rc_ic_file);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		// This reads the stored context, not the parameter, so it is null until
		// obtainPluginDrawable has run.
		return this.context.getString(R.string.file);
	}

	@Override
	public void onPluginClick(View view) {
		// A non-Activity context makes the click do nothing. Otherwise, the chosen file comes back
		// to that activity under ActivityUtil.REQUEST_CODE_FILE.
		if(context instanceof Activity){
			Intent intent = new Intent(context, FileChooserActivity.class);  
			((Activity)this.context).startActivityForResult(intent, ActivityUtil.REQUEST_CODE_FILE);
		}
	}
}
