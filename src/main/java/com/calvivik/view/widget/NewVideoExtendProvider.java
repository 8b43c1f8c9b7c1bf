/*
 * Adds a camera entry to the chat input's extension panel that opens VideoRecordActivity for a
 * result once camera and audio permissions pass. The Context used on click is captured when the
 * panel asks for the plugin icon, so obtainPluginDrawable must run before onPluginClick.
 */
package com.calvivik.view.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.VideoRecordActivity;
import com.calvivik.view.util.ActivityUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class NewVideoExtendProvider extends InputProvider.ExtendProvider {

    /**
     * Null until obtainPluginDrawable runs; onPluginClick casts it to Activity.
     */
    private Context context;
    public NewVideoExtendProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        this.context=context;
        return context.getResources().getDrawable(R.drawable.rc_ic_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.taking_pictures);
    }

    @Override
    public void onPluginClick(View view) {
        // Audio permission is checked only after camera passes, both using the no-camera message;
        // the result returns to the host activity under REQUEST_CODE_FILE.
        if(ActivityUtil.hasPermission((Activity) context, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission))){
            if(ActivityUtil.hasPermission((Activity) context,Manifest.permission.RECORD_AUDIO,EMobileApplication.mApplication.getString(R.string.no_cammer_permission))){
            Intent intent = new Intent(context, VideoRecordActivity.class);
            ((Activity) context).startActivityForResult(intent, ActivityUtil.REQUEST_CODE_FILE);
            }
        }

    }
}
