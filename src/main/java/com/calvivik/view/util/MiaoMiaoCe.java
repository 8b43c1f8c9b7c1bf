/*
 * Adapts a Bluetooth thermometer SDK to the TemperatureDevice contract. Construction builds the
 * SDK manager on the application context and at once requests a client token from the backend
 * through HttpUtils.multiPost; a reply with code 0 and a result object leads setToken to give
 * clientId and clientToken to the SDK and store its answer in the static MiaoMiaoCeConfig flag
 * shared by all instances. The reading methods run checkBluetoothState, which only shows a dialog
 * and does not stop the call, then query the SDK by device MAC and forward its callback.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.dialog.CommonDialog;
import com.talrivex.env.DomainConfig;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.ZenmSDKManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiaoMiaoCe extends TemperatureDevice {
    public final String TAG = MiaoMiaoCe.class.getSimpleName();

    // 秒秒测sdk的管理者
    private ZenmSDKManager mMiaoMiaoCeSDKManager;

    private MyHandler mUIHandler;

    // 请求秒秒测token时用来鉴权
    private String mJWTToken;

    public MiaoMiaoCe() { initMiaoMiaoCe(null); }

    public MiaoMiaoCe(String JWTToken) { initMiaoMiaoCe(JWTToken); }

    /**
     * A null or empty token leaves mJWTToken unset, so the token request goes out without the
     * Authorization header.
     */
    private void initMiaoMiaoCe(String JWTToken) {
        if (JWTToken != null && !JWTToken.isEmpty()) { mJWTToken = JWTToken; }

        mMiaoMiaoCeSDKManager = new ZenmSDKManager(EMobileApplication.mApplication);
        mUIHandler = new MyHandler(this);

        // The token request is asynchronous, so the constructor returns before the SDK has a token
        // and the shared flag may still be false.
        getNewToken();
    }

    /**
     * 设置对应的clientToken
     * @param clientId
     * @param clientToken
     */
    private void setToken(String clientId, String clientToken) {
        // An empty id or token leaves the shared flag at its previous value.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientToken)) {
            Log.e(TAG, " setToken failed because clientId or clientToken is empty,please let the sever check config. ");
            return;
        }
        // The flag takes whatever the SDK's setToken reports, so a rejected token sets it back to
        // false.
        MiaoMiaoCeConfig.sMiaoMiaoCeSdkHadToken = mMiaoMiaoCeSDKManager.setToken(clientId, clientToken, DomainConfig.getZenmApiUrl());
    }


    /**
     *
     * @param activity
     * @param deviceMac 用这个唯一标识一个蓝牙设备
     * @param getCurrentTemperatureCallback
     */
    @Override
    public void requestCurrentTemperature(Activity activity, String deviceMac, GetCurrentTemperatureCallback getCurrentTemperatureCallback) {
        checkBluetoothState(activity);
        // Only the float v reaches the caller as the temperature; the int i is logged and dropped.
        mMiaoMiaoCeSDKManager.getCurrentTemperature(deviceMac, new MMCCallBacks.GetCurrentTemperatureCallback() {
            @Override
            public void onGetCurrentTemperatureSuccess(float v, int i) {
                Log.v(TAG, "onGetCurrentTemperatureSuccess v=" + v + ", i=" + i);
                getCurrentTemperatureCallback.onGetCurrentTemperatureSuccess(v);
            }

            @Override
            public void onGetCurrentTemperatureFailed(int i, String s) {
                Log.v(TAG, "onGetCurrentTemperatureFailed i=" + i + ", s=" + s);
                getCurrentTemperatureCallback.onGetCurrentTemperatureFailed(i);
            }
        });
    }

    @Override
    public void requestCurrentBatteryLevel(Activity activity, String deviceMac, GetCurrentBatteryCallback getCurrentBatteryCallback) {
        checkBluetoothState(activity);
        // The battery level comes from the same SDK temperature call: its int second argument is
        // passed on as the level, and the float is ignored.
        mMiaoMiaoCeSDKManager.getCurrentTemperature(deviceMac, new MMCCallBacks.GetCurrentTemperatureCallback() {
            @Override
            public void onGetCurrentTemperatureSuccess(float v, int i) {
                Log.v(TAG, "onGetCurrentTemperatureSuccess v=" + v + ", i=" + i);
                getCurrentBatteryCallback.onGetCurrentBatterySuccess(i);
            }

            @Override
            public void onGetCurrentTemperatureFailed(int i, String s) {
                Log.v(TAG, "onGetCurrentTemperatureFailed i=" + i + ", s=" + s);
                getCurrentBatteryCallback.onGetCurrentBatteryFailed(i);
            }
        });
    }


    /**
     *
     * @param activity 指明请求历史体温数据的界面
     * @param deviceMac 对应体温计的唯一标识
     * @param startTime 请求体温数据的起始时间
     * @param endTime 请求体温数据的结束时间
     * @param reportTemperatureCallback //回调
     */
    @Override
    public void reportHistoryTemperature(Activity activity, String deviceMac, String startTime, String endTime, ReportTemperatureCallback reportTemperatureCallback) {
        checkBluetoothState(activity);
        checkTokenValidity(activity);
    }

    private void getNewToken() {
        // The token endpoint lives on the OA API host, not on the SDK host passed to setToken.
        String url = DomainConfig.getOaApiUrl() + MiaoMiaoCeConfig.MMC_TOKEN_URL;
        Map<String,String> headers = new HashMap<>();
        headers.put(MiaoMiaoCeConfig.GW_TOKEN_HEADER_KEY, MiaoMiaoCeConfig.GW_TOKEN_HEADER_VALUE);
        if (mJWTToken != null && !mJWTToken.isEmpty()) {
            headers.put(MiaoMiaoCeConfig.JWT_TOKEN_HEADER_KEY, mJWTToken);
        }

        // The single bundleId value goes out as one multipart text part.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("bundleId", "com.calvivik.view");
        // Both callbacks run on an HttpUtils pool thread, so setToken is called off the main
        // thread.
        HttpUtils.HttpListener listener = new HttpUtils.HttpListener() {
            @Override
            public void onSuccess(String response) {
                final Looper mainLooper = Looper.getMainLooper();
                mainLooper.myLooper();
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 when "code" is missing or not a number, so such a reply
                        // still counts as success if it carries a result object.
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        JSONObject json = jsonObject.optJSONObject("result");

                        if (code == 0 && json != null) {
                            String clientId = json.optString("clientId");
                            String clientToken = json.optString("clientToken");
                            setToken(clientId,clientToken);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // A network failure or a non-200 status is only logged; the flag keeps its value
                // and no retry is scheduled here.
                Log.e(TAG,e.toString());
            }
        };
        HttpUtils.multiPost(url, headers, params, listener);
    }

    /**
     * Bound to the main looper and holding its owner only weakly, so queued messages do not keep
     * the instance alive; it only logs.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MiaoMiaoCe> mWeakReferenceWrapper;
        MyHandler(MiaoMiaoCe miaoMiaoCe) {
            super(Looper.getMainLooper());
            mWeakReferenceWrapper = new WeakReference<>(miaoMiaoCe);
        }
        @Override
        public void handleMessage(Message msg) {
            MiaoMiaoCe miaoMiaoCe = mWeakReferenceWrapper.get();
            super.handleMessage(msg);
            if (miaoMiaoCe != null) {
                Log.v("MiaoMiaoCe MyHandler", "handleMessage");
            }
        }
    }

    private void checkBluetoothState(Activity activity) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            new CommonDialog(activity, null, "您的设备不具备蓝牙功能,无法同步温度数据!", 0, "关闭", "",new CommonDialog.OnClickListener() {
                @Override
                public void ok() {}
                @Override
                public void cancel() {}
            }).show();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                new CommonDialog(activity, null, "蓝牙设备未打开,请开启此功能后重试!", 0, "去打开", "取消",new CommonDialog.OnClickListener() {
                    @Override
                    public void ok() {
                        // 请求开启蓝牙
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Opens the system prompt to turn Bluetooth on; the outcome is not
                        // awaited, so the user has to repeat the request.
                        activity.startActivity(enableBtIntent);
                    }
                    @Override
                    public void cancel() {}
                }).show();
            }
        }
    }

    private void checkTokenValidity(Activity activity) {
        // The dialog appears on every call while the flag is false, and either button starts a new
        // token request.
        if (MiaoMiaoCeConfig.sMiaoMiaoCeSdkHadToken == false) {
            new CommonDialog(activity, null, "秒秒测未初始化完成，请稍后重试！", 0, "好的", "",new CommonDialog.OnClickListener() {
                @Override
                public void ok() {
                    getNewToken();
                }
                @Override
                public void cancel() {
                    getNewToken();
                }
            }).show();
        }
    }

}
