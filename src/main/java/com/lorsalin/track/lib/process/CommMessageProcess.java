/*
 * Builds one AppMessage per event by combining app settings from the LuckyTrack config, device,
 * network and sensor readings from DeviceInfoHelper and Android system services, and the event's
 * own code, type, track type and properties. Static fields share a SharedPreferences file whose
 * collect_id counter is copied into each message and then advanced. processMessage is
 * synchronized, so callers of this class read and bump that counter one at a time. The static
 * fields are set up when the class loads and call LuckyTrack.getInstance(), so LuckyTrack must be
 * ready before this class is first touched.
 */
package com.lorsalin.track.lib.process;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.base.impl.AbsEventMessage;
import com.lorsalin.track.base.model.AppMessage;
import com.lorsalin.track.lib.LuckyTrack;
import com.lorsalin.track.lib.utils.DeviceInfoHelper;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;

/**
 * 用于收集手机信息
 */
public class CommMessageProcess {

    /**
     * Placeholder text that WifiInfo can report instead of a real network name; it is handled like
     * an empty SSID below.
     */
    private final static String UNKNOWN_SSID = "<unknown ssid>";


    /**
     * Opened once at class load, using the LuckyTrack instance as the Context; in this class it
     * only holds the collect_id counter.
     */
    public static SharedPreferences sharedPreferences = LuckyTrack.getInstance().getSharedPreferences("luckytruck", Context.MODE_PRIVATE);
    /**
     * A single editor shared by every call, and commit() is called on it once per message.
     */
    public static SharedPreferences.Editor editor = sharedPreferences.edit();

    /**
     * 用于收集手机信息
     *
     * @return 手机信息
     */
    @SuppressLint("MissingPermission")
    public synchronized static AppMessage processMessage(AbsEventMessage message) {


        // The message must be non-null, because its eventCode, eventType, trackType and properties
        // are read without a check.
        AppMessage appMessage = new AppMessage();


        appMessage.appKey = LuckyTrack.config().getAppKey();

        appMessage.appName = DeviceInfoHelper.getAppName();

        // A non-empty config value wins; otherwise DeviceInfoHelper supplies it, and the build
        // version below follows the same rule with the version code turned into a string.
        appMessage.appVersion = TextUtils.isEmpty(LuckyTrack.config().getAppVersion()) ? DeviceInfoHelper.getAppVersion() : LuckyTrack.config().getAppVersion();

        appMessage.appBuildversion = TextUtils.isEmpty(LuckyTrack.config().getAppVersionCode()) ? String.valueOf(DeviceInfoHelper.getAppVersionCode()) : LuckyTrack.config().getAppVersionCode();


        // Fixed values written into every message built here.
        appMessage.platform = "2";
        appMessage.osType = "android";

        appMessage.osVersion = Build.VERSION.RELEASE;

        appMessage.model = Build.MODEL;
        appMessage.channel = LuckyTrack.config().getBasicData().getChannel();


        // Screen size is taken in pixels from the display metrics current at call time.
        DisplayMetrics dm = LuckyTrack.getInstance().getResources().getDisplayMetrics();

        appMessage.screenHeight = dm.heightPixels;
        appMessage.screenWidth = dm.widthPixels;


        appMessage.networkType = DeviceInfoHelper.getCurrentNetType();

        // innerIp is computed by DeviceInfoHelper, while ip is only whatever the host app stored
        // in the config's basic data.
        appMessage.innerIp = DeviceInfoHelper.getIPAddress();

        appMessage.ip = LuckyTrack.config().getBasicData().getIp();


        appMessage.coreVersion = Build.VERSION.SDK_INT;
        appMessage.manufacturer = Build.MANUFACTURER;

        appMessage.systemLanguage = Locale.getDefault().toString();

        appMessage.appSign = DeviceInfoHelper.getSingInfo();

        // Reads the hidden SystemProperties.get through reflection; if the class or method is
        // missing or the call throws, deviceName is left unset (the local default "unknown" is
        // never copied) and the error is logged only in debug mode.
        String devicename = "unknown";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            @SuppressLint("PrivateApi") Method getMethod = clz.getDeclaredMethod("get", String.class);
            devicename = (String) getMethod.invoke(null, "persist.sys.device_name");
            appMessage.deviceName = devicename;
        } catch (Exception e) {
            if (TrackConfig.DEBUG) Log.e(LuckyTrack.TAG, e.getMessage());
        }

        appMessage.androidId = DeviceInfoHelper.getAndroidId();

        appMessage.imei = DeviceInfoHelper.getIMEI();

        TelephonyManager telephonyManager = (TelephonyManager) LuckyTrack.getInstance().getSystemService(Context.TELEPHONY_SERVICE);


        if (telephonyManager != null) {

            // Only when DeviceInfoHelper gives no IMEI, and only on API 26 or later where getImei
            // exists, is TelephonyManager asked directly; any exception it throws is swallowed.
            if (TextUtils.isEmpty(appMessage.imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    appMessage.imei = telephonyManager.getImei();
                } catch (Exception e) {
                    if (TrackConfig.DEBUG) Log.e(LuckyTrack.TAG, e.getMessage());
                }
            }
            // The SIM operator string is MCC followed by MNC, e.g. "46001" gives mcc "460", mnc
            // "01" and the China Unicom label; strings shorter than five characters leave all
            // three unset.
            String simOperator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 5) {
                appMessage.mcc = simOperator.substring(0, 3);
                appMessage.mnc = simOperator.substring(3, 5);
                // The carrier is chosen from the MNC alone without checking the MCC, and an MNC
                // outside 00, 01, 02 and 03 leaves carrier unset.
                if ("00".equals(appMessage.mnc) || "02".equals(appMessage.mnc))
                    appMessage.carrier = "中国移动";
                if ("01".equals(appMessage.mnc)) appMessage.carrier = "中国联通";
                if ("03".equals(appMessage.mnc)) appMessage.carrier = "中国电信";
            }
        }

        appMessage.isSimulator = DeviceInfoHelper.isSimulator();

        appMessage.mac = DeviceInfoHelper.getMacFromHardware();

        appMessage.isRoot = DeviceInfoHelper.isRooted();


        // Location fields are copied from the config's basic data, not measured here.
        appMessage.latitude = LuckyTrack.config().getBasicData().getLatitude();
        appMessage.longitude = LuckyTrack.config().getBasicData().getLongitude();
        appMessage.country = LuckyTrack.config().getBasicData().getCountry();
        appMessage.province = LuckyTrack.config().getBasicData().getProvince();
        appMessage.city = LuckyTrack.config().getBasicData().getCity();
        appMessage.countryId = LuckyTrack.config().getBasicData().getCountryId();
        appMessage.provinceId = LuckyTrack.config().getBasicData().getProvinceId();
        appMessage.cityId = LuckyTrack.config().getBasicData().getCityId();


        appMessage.pushId = LuckyTrack.config().getBasicData().getPushId();


        appMessage.sdkType = "android";
        // The SDK version is a literal in this code.
        appMessage.sdkVersion = "1.0.36-SNAPSHOT";


        appMessage.eventCode = message.eventCode;
        appMessage.eventType = message.eventType;
        appMessage.trackType = message.trackType;


        // The event time is stamped here at processing time in epoch milliseconds, not when the
        // event was created; eventTimeForm holds the same instant as a Date.
        appMessage.eventTime = System.currentTimeMillis();
        appMessage.eventTimeForm = new Date(appMessage.eventTime);

        // Properties arrive as a JSON string; a parsed object with no keys is stored as null, and
        // malformed JSON makes JSON.parseObject throw, which is not caught here.
        if (!TextUtils.isEmpty(message.properties)) {

            appMessage.properties = JSON.parseObject(message.properties);

            if (appMessage.properties != null && appMessage.properties.isEmpty()) {
                appMessage.properties = null;
            }
        }


        appMessage.distinctId = DeviceInfoHelper.getDistinctId();

        appMessage.userId = LuckyTrack.config().getBasicData().getUserId();

        appMessage.loginId = LuckyTrack.config().getBasicData().getLoginId();

        appMessage.openId = LuckyTrack.config().getBasicData().getOpenId();


        appMessage.lifecycleId = DeviceInfoHelper.getLifecycleId();

        appMessage.sessionId = DeviceInfoHelper.getSessionId();

        appMessage.tokenId = LuckyTrack.config().getBasicData().getTokenId();

        appMessage.trackId = LuckyTrack.config().getBasicData().getTrackId();

        //当前页面
        appMessage.currentPageCode = DeviceInfoHelper.getCurrentActivityName();

        //添加加速度传感器
        Float[] innerFloats = DeviceInfoHelper.injectSensorAccelerometer();
        //添加陀螺仪
        Float[] outerFloats = DeviceInfoHelper.injectSensorGyroScope();

        // Both sensor arrays are read at indexes 0 to 2 as x, y and z, so DeviceInfoHelper must
        // return non-null arrays of at least three elements or this method throws.
        appMessage.accelerometerX = innerFloats[0];
        appMessage.accelerometerY = innerFloats[1];
        appMessage.accelerometerZ = innerFloats[2];

        appMessage.gyroX = outerFloats[0];
        appMessage.gyroY = outerFloats[1];
        appMessage.gyroZ = outerFloats[2];


        try {
            // WifiManager is fetched from the application context; any exception here only leaves
            // ssid and bssid as far as they had been set.
            WifiManager wifiManager = (WifiManager) LuckyTrack.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {

                    appMessage.ssid = wifiInfo.getSSID();

                    // An empty name or the placeholder triggers a second lookup through
                    // DeviceInfoHelper.
                    if (TextUtils.isEmpty(appMessage.ssid) || UNKNOWN_SSID.equals(appMessage.ssid)) {
                        appMessage.ssid = DeviceInfoHelper.getSSID();
                    }

                    appMessage.bssid = wifiInfo.getBSSID();
                }
            }
        } catch (Exception e) {
            if (TrackConfig.DEBUG) Log.e(LuckyTrack.TAG, e.getMessage());
        }

        //是否存在xposed框架
        appMessage.isHook = DeviceInfoHelper.isXposedExists();

        //集合编号
        appMessage.collectId = sharedPreferences.getInt("collect_id", 0);

        // The stored value is read before it is bumped, so the first message gets 0, the next 1
        // and so on; since an int cannot exceed Integer.MAX_VALUE, this test catches exactly that
        // value and wraps the stored counter to 0 instead of letting it overflow to a negative
        // number.
        if (appMessage.collectId >= Integer.MAX_VALUE) {

            editor.putInt("collect_id", 0);
        } else {

            editor.putInt("collect_id", appMessage.collectId + 1);

        }

        // commit() writes synchronously, so the new counter is saved before the message is
        // returned; its boolean result is ignored.
        editor.commit();

        return appMessage;
    }
}
