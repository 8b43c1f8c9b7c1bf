/*
 * Builds the about screen shown inside MainActivity's shared tab host. The layout is set before
 * the base class's _onCreate runs, and views are filled only when that call succeeds. It shows the
 * device id, the server version, a website link, a filing record number that opens a lookup page
 * when tapped, a logo loaded from a stored URL, and the client version. The OK button and the back
 * key both switch the tab host to the "SettingActivity" tab instead of finishing this activity.
 */
package com.calvivik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.RemoteImageView;

public class AboutActivity extends BaseLoginedActivity {
    private RemoteImageView logo;
    private TextView EMobileVersion;
    private TextView deviceid;
    private TextView webSite;
    private TextView EMobileServerVersion;
    private TextView ok;

    public AboutActivity aboutActivity = null;


    /**
     * Returns the base class's result, so a false from super._onCreate leaves every view unset and
     * no listeners attached.
     */
    public boolean _onCreate(Bundle savedInstanceState) {
        AppClose.getInstance().Add(this);
        aboutActivity = this;
        setContentView(R.layout.about);
        if (super._onCreate(savedInstanceState)) {
            logo = (RemoteImageView) findViewById(R.id.logo);
            EMobileVersion = (TextView) findViewById(R.id.setAccount);
            deviceid = (TextView) findViewById(R.id.deviceid);
            deviceid.setText(getString(R.string.deviceid) + getDeviceId_2());
            EMobileServerVersion = (TextView) findViewById(R.id.server_version);
            EMobileServerVersion.setText(getString(R.string.server_version) + Constants.serverVersion);
            webSite = (TextView) findViewById(R.id.company_website);
            String downloadUrl = Constants.config.downloadUrl;
            // With no configured download URL the link falls back to a fixed default address.
            if (ActivityUtil.isNull(downloadUrl)) {
                webSite.setText(Html.fromHtml(getString(R.string.website)
                        + "<a href=\"http://www.vendor.example/emobile\">www.vendor.example/emobile</a> "));
            } else {
                webSite.setText(Html.fromHtml(getString(R.string.website)
                        + "<a href=\"http://" + downloadUrl + "\">" + downloadUrl + "</a> "));
            }
            // Without LinkMovementMethod the anchor from Html.fromHtml would be drawn but would
            // not respond to taps.
            webSite.setMovementMethod(LinkMovementMethod.getInstance());

            // 备案号：优先使用服务端配置，否则使用默认值
            TextView tv_filing = findViewById(R.id.tv_filing);
            // A non-empty record number from the server config takes priority; otherwise the
            // built-in Constants.recodeNum is shown.
            if (Constants.config != null && StringUtil.isNotEmpty(Constants.config.recordNum)) {
                tv_filing.setText(getResources().getString(R.string.app_record_number) + Constants.config.recordNum);
            } else {
                tv_filing.setText(getResources().getString(R.string.app_record_number) + Constants.recodeNum);
            }
            // Tapping the filing row opens a fixed web address through an ACTION_VIEW intent,
            // leaving the choice of viewer to the system.
            findViewById(R.id.filing_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://beian.miit.gov.cn");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });

            // The logo URL comes from preferences under "logoAdd", with an empty string when
            // nothing is stored; the bundled logo is set as the default before the URL is applied.
            String logoAdd = mPref.getString("logoAdd", "");
            logo.setDefaultImage(R.drawable.com_logo);
            logo.setImageUrl(logoAdd, true);

            ok = (TextView) findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mTabHost.setCurrentTabByTag("SettingActivity");
                }
            });

            // If reading the version name throws, the exception is swallowed and the version text
            // is simply left as the layout defines it.
            try {
                EMobileVersion.setText(getResources().getString(R.string.current_client_version) + getVersionName());
            } catch (Exception e) {
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first back press (repeat count 0) is consumed and switches to the settings tab;
     * held repeats and all other keys go to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainActivity.mTabHost.setCurrentTabByTag("SettingActivity");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
