/*
 * Shows the About screen: client version, server version, device id and an optional logo. Setup
 * happens in returnedOnCreate, which binds views only when BaseActivity's returnedOnCreate
 * succeeds. Both opening and finishing play slide animations.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

public class WorkCenterAboutActivity extends BaseActivity {

    public WorkCenterAboutActivity aboutActivity = null;
    private ImageView logo;
    private TextView EMobileVersion;
    private TextView webSite;
    private TextView EMobileServerVersion;
    private TextView deviceid;
    private TextView close;

    private ImageLoader loader;

    @Override
    public boolean returnedOnCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // The layout is set before super.returnedOnCreate, so the views exist if the base class
        // succeeds. When it returns false, no view is bound and false is passed up.
        aboutActivity = this;
        loader = ImageLoader.getInstance(this);
        setContentView(R.layout.work_center_about);
        if (super.returnedOnCreate(savedInstanceState)) {
            logo = (ImageView) findViewById(R.id.logo);
            EMobileVersion = (TextView) findViewById(R.id.setAccount);
            deviceid = (TextView) findViewById(R.id.deviceid);
            deviceid.setText(getString(R.string.deviceid) + getDeviceId_2());
            EMobileServerVersion = (TextView) findViewById(R.id.server_version);
            // When no server version is known yet, it is taken from the loaded config and kept in
            // the shared Constants field for later screens. If both are empty, the label shows
            // only its prefix.
            if (StringUtil.isEmpty(Constants.serverVersion)) {
                if (Constants.config != null && !StringUtil.isEmpty(Constants.config.version)) {
                    Constants.serverVersion = Constants.config.version;
                }
            }
            EMobileServerVersion.setText(getString(R.string.server_version) + Constants.serverVersion);
            webSite = (TextView) findViewById(R.id.company_website);
            webSite.setMovementMethod(LinkMovementMethod.getInstance());

            String logoAdd = mPref.getString("logoAdd", "");
            // The logo is loaded only when a non-empty "logoAdd" preference exists; otherwise the
            // layout's own image stays. The drawable argument is passed to the loader for this
            // load.
            if (logoAdd.length() > 0) {
                loader.DisplayImage(logoAdd, logo, false, R.drawable.work_center_login_combg);
            }
            close = (TextView) findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            // Any exception while building the version label is swallowed, and the label keeps its
            // layout text.
            try {
                EMobileVersion.setText(getResources().getString(R.string.current_client_version) + getVersionName() + " （842）");
            } catch (Exception e) {
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
