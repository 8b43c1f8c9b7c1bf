/*
 * Stores two calendar auto-sync switches, one for the phone's calendar and one for the ecology
 * calendar, in the app's shared preferences. Each key combines the server base URL, the saved
 * username and a fixed suffix. So each user on each server has separate settings on the same
 * device. Toggling a switch writes its state at once. confirSynDialog can instead turn a switch on
 * only after the user confirms.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.talrivex.env.DomainConfig;

/**
 * 设置日程是否自动同步
 *
 */
public class WorkCenterCalSynActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View top_back;
    private TextView title;
    private ToggleButton toggle_to_local;
    private ToggleButton toggle_to_emobile;
    /**
     * Key prefix of server base URL plus username. For example base "S" and user "U" give keys
     * "SUcalAutoToPhone" and "SUcalAutoToEmobile".
     */
    private String servierUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_syn_layout);
        findViewById(R.id.head).setBackgroundColor(Constants.config.navcolor);
        top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.cal_auto_setting);
        //每个用户在同一机器不同服务器上保存不同的设置
        toggle_to_local = (ToggleButton) findViewById(R.id.toggle_to_local);
        // If no username is saved, the prefix is just the base URL, so settings are shared per
        // server.
        servierUser = DomainConfig.getBaseUrl() + EMobileApplication.mPref.getString("username", "");
        // The local toggle gets its stored value before its listener is attached, so restoring it
        // writes nothing.
        toggle_to_local.setChecked(EMobileApplication.mPref.getBoolean(servierUser + "calAutoToPhone", false));
        toggle_to_local.setOnCheckedChangeListener(this);
        toggle_to_emobile = (ToggleButton) findViewById(R.id.toggle_to_emobile);
        toggle_to_emobile.setOnCheckedChangeListener(this);
        // Here the listener is attached first. A stored value that differs from the layout's
        // initial state fires onCheckedChanged, which writes the same value back.
        toggle_to_emobile.setChecked(EMobileApplication.mPref.getBoolean(servierUser + "calAutoToEmobile", false));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_to_local:
                // 自动同步手机系统日历
                EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", isChecked).commit();
                break;
            case R.id.toggle_to_emobile:
                // 自动同步ecology日历
                EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", isChecked).commit();
                break;
        }
    }

    /**
     * Confirm writes true for the given toggle's key. Cancel unchecks the toggle, and that change
     * goes through onCheckedChanged, which stores false for a registered toggle.
     */
    public void confirSynDialog(final CompoundButton toggle, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                WorkCenterCalSynActivity.this);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (toggle.getId()) {
                            case R.id.toggle_to_local:
                                EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToPhone", true).commit();
                                break;
                            case R.id.toggle_to_emobile:
                                EMobileApplication.mPref.edit().putBoolean(servierUser + "calAutoToEmobile", true).commit();
                                break;
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggle.setChecked(false);
                    }
                });
        // show() builds and shows its own dialog, so the create() result here is not used.
        builder.create();
        builder.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the screen; repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
