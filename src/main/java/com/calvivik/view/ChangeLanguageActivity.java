/*
 * Shows four language choices in an expandable list, with the stored choice marked. Tapping a
 * child saves that choice and logs in again under the chosen locale on a background task. The
 * arrays name, enname and locales are parallel, so index i in one matches index i in the others.
 * On success every activity is closed and MainActivity restarts. On failure the choice stored at
 * startup in mLastLanguageSelect is saved again.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvivik.view.adapter.LanguageListAdapter;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LocalManageUtil;
import com.calvivik.view.util.NetworkUtil;
import com.calvivik.view.util.SPUtil;
import com.calvivik.view.util.WebViewCookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class ChangeLanguageActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener {
    ExpandableListView listView = null;

    String[] name = {"跟随系统", "简体中文", "繁體中文", "English"};
    String[] enname = {"auto", "zh_CN", "zh_TW", "en"};
    /**
     * Locale.getDefault() is captured once, when the activity object is created, and serves as the
     * locale for the follow-system entry.
     */
    Locale[] locales = new Locale[]{Locale.getDefault(),
            Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
            Locale.ENGLISH};

    List<Map<String, String>> list = null;

    Locale currentLocale = null;

    LanguageListAdapter languageListAdapter = null;
    /**
     * The language index stored before any change on this screen; it is written back when the
     * re-login fails.
     */
    private int mLastLanguageSelect;
    /**
     * Passed unchanged to the login call; nothing in this class assigns them, so they stay null
     * unless set from outside.
     */
    public String authcode;
    public String dynapass;
    public String tokenpass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_switch);

        Configuration config = getResources().getConfiguration();
        mLastLanguageSelect = SPUtil.getInstance(this).getSelectLanguage();

        currentLocale = config.locale;

        list = new ArrayList<Map<String, String>>();
        allocLocateData();

        listView = (ExpandableListView) findViewById(R.id.ab_language_switch_listview);

        TextView close = (TextView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        languageListAdapter = new LanguageListAdapter(this, list);
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setChildDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setGroupIndicator(null);
        listView.setAdapter(languageListAdapter);

        // Every group is expanded up front, so the choices are visible without tapping a group
        // header.
        for (int i = 0; i < languageListAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }


        listView.setOnChildClickListener(this);
    }

    public static void enter(Context context) {
        Intent intent = new Intent(context, ChangeLanguageActivity.class);
        context.startActivity(intent);

    }

    /**
     * Builds one map per display name with keys name, enname and flag; flag is "1" only where the
     * stored selection equals that display name, so matching uses the display text, not the code
     * in enname.
     */
    public void allocLocateData() {
        list.clear();
        for (int i = 0; i < name.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", name[i]);
            map.put("enname", enname[i]);
            String selectLanguage = LocalManageUtil.getSelectLanguage(this);

            System.out.println("selectLanguage : ----" + selectLanguage);
            if (selectLanguage.equals(name[i])) {

                map.put("flag", "1");
            } else {
                map.put("flag", "0");

            }

            list.add(map);

        }

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
        if (i != 0 && i == locales.length - 1) {
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View arg1,
                                int i, int childPosition, long arg4) {
        // Only children of group 0 are language choices; other groups return false so the click is
        // not consumed.
        if (i != 0) {
            return false;
        }

        // Without a network connection the choice is not saved at all, since the re-login could
        // not run.
        if (!NetworkUtil.isNetConnect()) {
            DisplayToast(ChangeLanguageActivity.this.getResources().getString(R.string.change_language_failed));
            return false;
        }

        // The child position is saved as the selection index before the login, and dologin then
        // reads the locale back from that saved choice.
        selectLanguage(childPosition);
        SPUtil.getInstance(ChangeLanguageActivity.this).saveHasOpenedMultiLanguage(
                true);
        dologin(LocalManageUtil.getSetLanguageLocale(ChangeLanguageActivity.this));
        return true;
    }

    private void selectLanguage(int which) {
        LocalManageUtil.saveSelectLanguage(this, which);

    }

    public void dologin(final Locale locate) {
        // The user name and password are read on the calling thread before the task starts, and
        // the Callable captures them.
        final String user = ActivityUtil.getUserName();
        final String pass = EMobileApplication.mApplication.getPassWord();
        EMobileApplication.mApplication.getServerAdd();
        doAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String version = getVersionName();
                String deviceid = getDeviceId_2();
                String tokenFcm = getToken();
                String clientos = getClientOs();
                String osversion = getClientOsVer();
                // The login sends the locale's language and country separately; for Locale.ENGLISH
                // the country is an empty string.
                String loc = locate.getLanguage();
                String con = locate.getCountry();
                Constants.user = user;
                Constants.pass = pass;
                EMobileHttpClient.getInstance(ChangeLanguageActivity.this);
                // The "modules" entry of the login result is cast to a List and becomes the
                // navigation item list.
                EMobileApplication.navItems = (List) EMobileHttpClientData
                        .login(ChangeLanguageActivity.this, user, pass, version,
                                deviceid, tokenFcm, clientos, osversion, loc,
                                con, authcode, dynapass, tokenpass, true, "", false, false).get("modules");


                WebViewCookieManager.setCookie(ChangeLanguageActivity.this);
                EMobileApplication.mPref.edit()
                        .putBoolean("shouldShowHrLoadDialog", false).commit();

                EMobileApplication.mPref.edit().putBoolean("changlanguage", true).commit();
                // Clearing and then nulling the shared organisation cache means the next user of
                // it gets no stale data in the old language.
                if (WorkCenterOrganizationAdapter.allsCache != null) {
                    WorkCenterOrganizationAdapter.allsCache.clear();
                }
                WorkCenterOrganizationAdapter.allsCache = null;
                EMobileHttpClientData.hrSyncData(ChangeLanguageActivity.this, true);

                // call() returns true whenever it completes without throwing, so login failures
                // reach the exception callback.
                return true;
            }

        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean m) {
                if (m) {
                    // The existing activities are closed before MainActivity starts, so screens
                    // built in the old language do not stay on the back stack.
                    AppClose.getInstance().Close();
                    EMobileApplication.mPref.edit()
                            .putBoolean("isFromEmobile", true).commit();
                    isUpdataDialogShowLestOnce = false;
                    Intent intent = new Intent(ChangeLanguageActivity.this,
                            MainActivity.class);
                    ChangeLanguageActivity.this.startActivity(intent);
                    ChangeLanguageActivity.this.finish();
                } else {
                    DisplayToast(ChangeLanguageActivity.this.getResources().getString(R.string.change_language_failed));
                    selectLanguage(mLastLanguageSelect);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception m) {
                m.printStackTrace();
                DisplayToast(ChangeLanguageActivity.this.getResources().getString(R.string.change_language_failed));
                // The earlier choice is saved again, so the stored language does not change after
                // a failed switch.
                selectLanguage(mLastLanguageSelect);
            }
        }, true, getResources().getString(R.string.change_language_loading));
    }


}
