/*
 * Shows a screen where the user picks an environment code and a traffic group, lists the endpoint
 * URLs now in effect, and on commit saves the chosen code and asks the app to restart. initView
 * sets both radio groups from EnvConfig.envType and the stored "X-Traffic-Group" value, then
 * attaches listeners. The environment listener only updates the envType field, while the traffic
 * listener saves at once. The commit button runs changeEnv, which writes envType under "env_rul".
 * getEnvStr maps the same codes to display labels.
 */
package com.talrivex.env;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvivik.view.R;
import com.talrivex.utils.SharedUtil;

public class EnvManagerActivity extends Activity {

    private RadioGroup group;
    private Button button;
    private TextView showTextView;
    /**
     * Starts as the active code, so committing without touching the radio group saves the current
     * value again.
     */
    private int envType = EnvConfig.envType;
    private RadioGroup channelGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.env_manager_activity);
        initView();
    }

    private void initView() {
        group = findViewById(R.id.radioGroup);
        // Any code not listed below, EnvConfig.ENV_PROD included, leaves the production button
        // selected.
        int checkedId = R.id.radio_prod;
        switch (EnvConfig.envType) {
            case 97:
                checkedId = R.id.radio_test;
                break;
            case 98:
                checkedId = R.id.radio_pre;
                break;
            case 100:
                checkedId = R.id.radio_pre_2;
                break;
            case 96:
                checkedId = R.id.radio_test_02;
                break;
            case 95:
                checkedId = R.id.radio_test_03;
                break;
            case 94:
                checkedId = R.id.radio_test_04;
                break;
            default:
                break;
        }
        // The selection is checked before the listener is attached, so this initial check does not
        // fire it.
        group.check(checkedId);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A click only changes the pending envType, and nothing is saved until the commit
                // button runs changeEnv. An id matched by no branch keeps the previous value.
                if (R.id.radio_prod == checkedId) {
                    envType = EnvConfig.ENV_PROD;
                } else if (R.id.radio_pre_2 == checkedId) {
                    envType = 100;
                } else if (R.id.radio_pre == checkedId) {
                    envType = 98;
                } else if (R.id.radio_test == checkedId) {
                    envType = 97;
                } else if (R.id.radio_test_02 == checkedId) {
                    envType = 96;
                } else if (R.id.radio_test_03 == checkedId) {
                    envType = 95;
                } else if (R.id.radio_test_04 == checkedId) {
                    envType = 94;
                }
            }
        });

        channelGroup = findViewById(R.id.radioChannelGroup);
        // A missing key reads as 0, and any stored value outside 1 to 4 selects the null button.
        switch (SharedUtil.getInt("X-Traffic-Group", 0)) {
            case 1:
                checkedId = R.id.radio_channel_01;
                break;
            case 2:
                checkedId = R.id.radio_channel_02;
                break;
            case 3:
                checkedId = R.id.radio_channel_03;
                break;
            case 4:
                checkedId = R.id.radio_channel_04;
                break;
            default:
                checkedId = R.id.radio_channel_null;
        }
        // As above, the listener is attached only after the initial check, so the stored value is
        // not saved again.
        channelGroup.check(checkedId);
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This local shadows the channelGroup field, and an id matched by no branch is
                // saved as 0.
                int channelGroup = 0;
                if (R.id.radio_channel_null == checkedId) {
                    channelGroup = 0;
                } else if (R.id.radio_channel_01 == checkedId) {
                    channelGroup = 1;
                } else if (R.id.radio_channel_02 == checkedId) {
                    channelGroup = 2;
                } else if (R.id.radio_channel_03 == checkedId) {
                    channelGroup = 3;
                } else if (R.id.radio_channel_04 == checkedId) {
                    channelGroup = 4;
                }
                // Saved on every change, separately from the commit button, so the new traffic
                // group is kept even if the user leaves without committing.
                SharedUtil.saveInt("X-Traffic-Group", channelGroup);
            }
        });

        button = findViewById(R.id.commit_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEnv();
            }
        });
        //设置显示
        showTextView = findViewById(R.id.show_tv);

        // Filled once at creation, so it shows the configuration in effect, not the pending
        // selection.
        showTextView.setText(getEnvConfig());
    }

    /**
     * Builds one "label: value" line per DomainConfig getter, then adds the getEnvStr label of
     * EnvConfig.envType, with each line ending in a newline.
     */
    private String getEnvConfig() {
        String envCurrent = "";
        envCurrent += "BASE_URL:  " + DomainConfig.getBaseUrl() + "\n";
        envCurrent += "MONITOR_URL:  " + DomainConfig.getMonitorDomain() + "\n";
        envCurrent += "getOaApiUrl:  " + DomainConfig.getOaApiUrl() + "\n";
        envCurrent += "getZenmApiUrl:  " + DomainConfig.getZenmApiUrl() + "\n";
        envCurrent += "getUpdateUrl:  " + DomainConfig.getUpdateUrl() + "\n";
        envCurrent += "默认环境:  " + getEnvStr(EnvConfig.envType) + "\n";
        return envCurrent;
    }

    private void changeEnv() {
        // Only a non-negative code is written under "env_rul"; a negative one skips the save but
        // still reaches the restart call.
        if (envType >= 0) {
            SharedUtil.saveInt("env_rul", envType);
        }
        // With no envInterface registered, the code is saved but nothing here restarts the app.
        if (null != EnvConfig.envInterface) {
            EnvConfig.envInterface.restartApp();
        }
    }


    /**
     * Static, so it needs no instance. The case values must stay distinct compile-time constants,
     * so EnvConfig.ENV_PROD cannot equal any listed number. Unmatched codes return "未知".
     */
    public static String getEnvStr(int envType) {
        String env = "未知";
        switch (envType) {
            case 97:
                env = "测试一";
                break;
            case 98:
                env = "预生产";
                break;
            case 100:
                env = "仿真环境";
                break;
            case 96:
                env = "测试二";
                break;
            case 95:
                env = "测试三";
                break;
            case 94:
                env = "测试四";
                break;
            case EnvConfig.ENV_PROD:
                env = "生产";
                break;
            default:
                break;
        }
        return env;
    }


}
