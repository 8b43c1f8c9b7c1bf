/*
 * Keeps the sign-in settings for the current account in preferences: three on/off switches and two
 * minute offsets, one before work and one after. Every key is prefixed with the server address and
 * username, so each account on each server has its own values. Each toggle writes its value as
 * soon as it changes. Tapping a time row loads the saved offset into mSeletedIndex and opens a
 * picker dialog. OK saves the picked entry and updates that row's label.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;

public class SignSettingActivity extends BaseActivity{
    /* 显示的文本 */
    private static final String[] date = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };

    private RelativeLayout head,auto_signin,auto_signout_time;
    private TextView close,timesetin,timesetout,shangbanqian;
    private ToggleButton toggle_auto_sign_in,toggle_auto_sign_out,sign_remind_button;
    /**
     * This prefix comes from EMobileApplication.mPref, while the values themselves are read from
     * and written to mPref.
     */
    private String servierUser;

    private NumberPicker numberPicker;
    /**
     * Shared by a row click, the picker listener and the OK button; its default of 30 matches the
     * "30" used when no offset is saved yet.
     */
    private int mSeletedIndex = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signset_layout);
        initView();
    }

    private void initView(){
        head = (RelativeLayout)findViewById(R.id.head);
        head.setBackgroundColor(Constants.config.navcolor);
        servierUser = EMobileApplication.mPref.getString("serverAdd", "")
                + EMobileApplication.mPref.getString("username", "");

        timesetin = (TextView)findViewById(R.id.timesetin);
        timesetout = (TextView)findViewById(R.id.timesetout);
        // With nothing saved, both labels show 30 minutes, the last picker entry.
        String signTimeIn = mPref.getString(
                servierUser + "signsettimein", "30");
        String signTimeout = mPref.getString(servierUser + "signsettimeout",
                "30");
        timesetin.setText(getString(R.string.work_befor) + " " + signTimeIn + " " + getString(R.string.minuter));
        timesetout.setText(getString(R.string.work_after) + " " + signTimeout + " " + getString(R.string.minuter));

        close=(TextView)findViewById(R.id.close);
        sign_remind_button = (ToggleButton)findViewById(R.id.sign_remind_button);
        toggle_auto_sign_in = (ToggleButton)findViewById(R.id.toggle_auto_sign_in);
        toggle_auto_sign_out = (ToggleButton)findViewById(R.id.toggle_auto_sign_out);

        auto_signin = (RelativeLayout)findViewById(R.id.auto_signin);
        auto_signout_time = (RelativeLayout)findViewById(R.id.auto_signout_time);

        toggle_auto_sign_in.setChecked(mPref.getBoolean(servierUser + "auto_sign_in", false));
        toggle_auto_sign_out.setChecked(mPref.getBoolean(servierUser + "auto_sign_out", false));
        sign_remind_button.setChecked(mPref.getBoolean(servierUser + "sign_remind", false));

        toggle_auto_sign_in.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each switch commits immediately, so there is no separate save step and closing
                // the screen keeps the changes.
                mPref.edit().putBoolean(servierUser + "auto_sign_in", checked).commit();
            }
        });

        toggle_auto_sign_out.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPref.edit().putBoolean(servierUser + "auto_sign_out", checked).commit();
            }
        });

        sign_remind_button.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPref.edit().putBoolean(servierUser + "sign_remind", checked).commit();
            }
        });

        auto_signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved offset is reloaded before every dialog, so a value moved in a
                // cancelled dialog does not carry over to the next one.
                mSeletedIndex = Integer.parseInt(mPref.getString(servierUser + "signsettimein", "30"));
                showTimeSetDialog(true);
            }
        });

        auto_signout_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSeletedIndex = Integer.parseInt(mPref.getString(servierUser + "signsettimeout", "30"));
                showTimeSetDialog(false);
            }
        });

        close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
     * 设置打卡时间
     */
    private void showTimeSetDialog(final boolean isQiandao) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignSettingActivity.this);
        if (isQiandao) {
            builder.setTitle(getString(R.string.auto_signin_time));
        } else {
            builder.setTitle(getString(R.string.auto_signout_time));
        }

        LayoutInflater inflater = LayoutInflater.from(SignSettingActivity.this);
        View view = inflater.inflate(R.layout.sign_choose_time_dialog, null);

        numberPicker = (NumberPicker) view.findViewById(R.id.time_picker);
        shangbanqian =(TextView)view.findViewById(R.id.shangbanqian);
        
        if (isQiandao) {
            shangbanqian.setText(getString(R.string.work_befor));
        } else {
            shangbanqian.setText(getString(R.string.work_after));
        }
        
        numberPicker.setDisplayedValues(date);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(date.length - 1);
        // The picker opens on the value loaded by the row click, for example index 15 for a saved
        // "15".
        numberPicker.setValue(mSeletedIndex);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // mSeletedIndex changes only when the picker moves, so pressing OK without
                // scrolling saves the value it opened on.
                mSeletedIndex = newVal;
            }
        });
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isQiandao) {
                    // The label and the preference both take date[mSeletedIndex], so the shown
                    // text always matches what is stored.
                    timesetin.setText(getString(R.string.work_befor)+" "+date[mSeletedIndex]+" "+getString(R.string.minuter));
                    mPref.edit().putString(servierUser + "signsettimein", date[mSeletedIndex]).commit();
                } else {
                    timesetout.setText(getString(R.string.work_after)+" "+date[mSeletedIndex]+" "+getString(R.string.minuter));
                    mPref.edit().putString(servierUser + "signsettimeout", date[mSeletedIndex]).commit();
                }
            }
        });
        // Cancel writes nothing.
        builder.setNegativeButton(getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }
}
