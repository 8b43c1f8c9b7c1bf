/*
 * init(Context) has to run before the gateway and restart hook are usable: it reads the
 * environment code through SharedUtil, rebuilds apiGateway from that code plus the key and secret
 * in the "mPref" preferences file, and installs the restart hook. Until then envType is
 * production, apiGateway has empty credentials and envInterface is null.
 */
package com.talrivex.env;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrivex.lka.agw.AGWBridge;
import com.talrivex.lka.agw.ApiGateway;
import com.talrivex.utils.PreferenceKey;
import com.talrivex.utils.SharedUtil;

/**
 * 当前环境：环境代码（94–100，99 为生产）、API 网关的 AKV/密钥、切换环境后的重启入口。
 */
public class EnvConfig {

    private static final String TAG = "EnvConfig";

    public static final int ENV_PROD = 99;

    /** 环境代码，由 EnvManagerActivity 存在 "env_rul" 下 */
    public static int envType = ENV_PROD;

    /** 网关的 AKV 和签名密钥；取自设置（"agw_akv"、"agw_secret"），不走 native 调试通道 */
    public static ApiGateway apiGateway = new ApiGateway("610100", AGWBridge.ENV.CHINA_PRODUCTION, "", "", false);

    /** 切换环境后重启应用 */
    public static EnvInterface envInterface;

    public interface EnvInterface {
        void restartApp();
    }

    public static void init(final Context context) {
        try {
            // Any failure here, including SharedUtil throwing when it has no context, leaves
            // production selected.
            envType = SharedUtil.getInt(PreferenceKey.KEY_ENV_URL, ENV_PROD);
        } catch (Throwable e) {
            Log.w(TAG, "read env failed", e);
            envType = ENV_PROD;
        }
        android.content.SharedPreferences pref = context.getSharedPreferences("mPref", Context.MODE_PRIVATE);
        apiGateway = new ApiGateway("610100", getAgwEnv(envType),
                pref.getString("agw_akv", ""), pref.getString("agw_secret", ""), false);
        // The hook holds only the application context, so the context passed in is not retained.
        final Context app = context.getApplicationContext();
        envInterface = new EnvInterface() {
            @Override
            public void restartApp() {
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    app.startActivity(intent);
                }
                // The process is killed even without a launch intent, so the app then just exits.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
    }

    /**
     * Codes 95 and 94 map to two test environments, 98 and 100 to UAT, and every other code, 99
     * and unknown ones included, to production.
     */
    static AGWBridge.ENV getAgwEnv(int envType) {
        switch (envType) {
            case 95:
                return AGWBridge.ENV.CHINA_TEST_03;
            case 94:
                return AGWBridge.ENV.CHINA_TEST_04;
            case 98:
            case 100:
                return AGWBridge.ENV.CHINA_UAT;
            default:
                return AGWBridge.ENV.CHINA_PRODUCTION;
        }
    }
}
