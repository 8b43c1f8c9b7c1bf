/*
 * Collects device, app and network attributes for the tracker, reading everything through the
 * context returned by LuckyTrack.getInstance(). The distinct, lifecycle and session ids, the MAC
 * address and the root, simulator and hook checks are computed once and kept in static fields for
 * the life of the process. Later calls return the cached value, and only refreshSessionId replaces
 * one. The sensor readers register a one-shot listener and return a shared array at once; the
 * array is filled later, so a reading shows up only on a following call. The simulator check adds
 * up a score from system properties, hardware features and shell output obtained through
 * CommandUtil. Many methods catch failures and return null, "", 0 or a default string instead of
 * throwing.
 */
package com.lorsalin.track.lib.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.lib.LuckyTrack;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class DeviceInfoHelper {

    /**
     * True while an accelerometer listener is registered, so repeated calls don't stack listeners;
     * the listener clears it after its first reading.
     */
    private static boolean isAccelerometerListener;//加速度传感器监听开关
    /**
     * Shared x, y, z sample handed to every caller; its elements stay null until the first
     * accelerometer event arrives.
     */
    private static final Float[] SENSOR_ACCELEROMETER = new Float[3];//加速度传感器
    /**
     * Same role as isAccelerometerListener, for the gyroscope listener.
     */
    private static boolean isGyroScopeListener;//陀螺仪监听开关
    private static final Float[] SENSOR_GYRO_SCOPE = new Float[3];//陀螺仪
    /**
     * Cached root result; null means the check has not run yet in this process.
     */
    private static Boolean isRoot;//是否Roots
    // 缓存MAC地址，避免多次循环遍历
    private static String MAC;
    // 缓存distinctId，避免多次计算
    private static String distinctId;
    // 设备的生命周期id,用于标识当期的应用使用
    private static String lifecycleId;
    /**
     * Kept until refreshSessionId replaces it; getSessionId only creates one when this is empty.
     */
    private static String sessionId;

    /**
     * null means not yet scored; once set, isSimulator returns it without repeating the checks.
     */
    private static Boolean isSimulator; //是否模拟器
    /**
     * null means not yet checked; once set, isXposedExists returns it directly.
     */
    private static Boolean isHook; //是否存在Xposed框架


    //通过MAC和androidid
    public static String getDistinctId() {
        // Computed once per process. String concatenation turns a null part into the text "null",
        // so the random UUID fallback is reached only when both parts are empty strings.
        if (TextUtils.isEmpty(distinctId)) {
            String source = getAndroidId() + getMacFromHardware();
            if (!TextUtils.isEmpty(source)) {
                // Hex SHA-1 digest of the combined string (40 hex characters). If hashing fails
                // shaEncode returns "", the cache stays empty, and the next call computes it
                // again.
                distinctId = shaEncode(source);
            } else {
                // The random fallback lives only in the static field, so each new process gets a
                // different id.
                distinctId = UUID.randomUUID().toString();
            }
        }
        return distinctId;
    }

    //生命周期ID
    public static String getLifecycleId() {
        // Created lazily once per process and never refreshed, unlike the session id.
        if (TextUtils.isEmpty(lifecycleId)) {
            lifecycleId = UUID.randomUUID().toString();
        }
        return lifecycleId;
    }


    //会话ID
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    //刷新会话ID
    public static void refreshSessionId() {
        // Replaces the session id unconditionally; later getSessionId calls return the new value.
        sessionId = UUID.randomUUID().toString();
    }

    //获取当前网络环境
    public static String getCurrentNetType() {
        // Returns "default" when there is no tracker instance, no connectivity service or no
        // active network.
        if (LuckyTrack.getInstance() == null) {
            return "default";
        }
        ConnectivityManager manager = (ConnectivityManager) LuckyTrack.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "default";
        }
        String netType = "default";
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return "default";
        }
        // Wi-Fi maps to "wifi". Mobile subtypes are grouped into "GPRS", "EDGE", "3G" or "4G"; for
        // example HSDPA gives "3G". Any other subtype or network type keeps "default".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
            }
        }
        return netType;
    }

    /**
     * Returns the shared array right away. On the first call its elements are null, and a sample
     * appears only after the registered listener fires, so a caller sees the sample captured after
     * an earlier call.
     */
    public static Float[] injectSensorAccelerometer() {
        SensorManager sensorManager = (SensorManager) LuckyTrack.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return SENSOR_ACCELEROMETER;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return SENSOR_ACCELEROMETER;
        }
        // Registers a listener only when none is pending; the flag is reset inside the callback.
        if (!isAccelerometerListener) {
            isAccelerometerListener = true;
            sensorManager.registerListener(new SensorEventListener() {
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        SENSOR_ACCELEROMETER[0] = event.values[0];
                        SENSOR_ACCELEROMETER[1] = event.values[1];
                        SENSOR_ACCELEROMETER[2] = event.values[2];
                        // Unregistering after the first matching event makes each call capture a
                        // single sample at the fastest rate instead of streaming readings.
                        sensorManager.unregisterListener(this);
                        isAccelerometerListener = false;
                    }
                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            }, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return SENSOR_ACCELEROMETER;
    }

    /**
     * Same one-shot pattern as injectSensorAccelerometer, using the gyroscope and its own flag and
     * array.
     */
    public static Float[] injectSensorGyroScope() {
        SensorManager sensorManager = (SensorManager) LuckyTrack.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return SENSOR_GYRO_SCOPE;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor == null) {
            return SENSOR_GYRO_SCOPE;
        }
        if (!isGyroScopeListener) {
            isGyroScopeListener = true;
            sensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                        SENSOR_GYRO_SCOPE[0] = event.values[0];
                        SENSOR_GYRO_SCOPE[1] = event.values[1];
                        SENSOR_GYRO_SCOPE[2] = event.values[2];
                        sensorManager.unregisterListener(this);
                        isGyroScopeListener = false;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            }, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return SENSOR_GYRO_SCOPE;

    }

    // 获取 android_id
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Read fresh on every call without caching; getDistinctId uses it as the first half of its
        // hash input.
        return android.provider.Settings.Secure.getString(
                LuckyTrack.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }

    /**
     * App version
     */
    public static String getAppVersion() {
        // Returns the manifest versionName, or "1.0.0" when the package lookup throws.
        String versionName = null;
        PackageManager manager = LuckyTrack.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(LuckyTrack.getInstance().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * App Version Code
     */
    public static int getAppVersionCode() {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        PackageManager manager = LuckyTrack.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(LuckyTrack.getInstance().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        return versionCode;
    }

    /**
     * apk name
     */
    public static String getAppName() {
        String appName = null;
        try {
            PackageManager packageManager = LuckyTrack.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(LuckyTrack.getInstance().getPackageName(), 0);
            // Resolves the label through its resource id; any failure, such as a missing resource,
            // leaves the result null.
            appName = LuckyTrack.getInstance().getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        return appName;
    }

    /**
     * 签名
     */
    public static String getSingInfo() {
        String sign = null;
        PackageInfo packageInfo = null;
        Signature[] signs = null;
        try {
            packageInfo = LuckyTrack.getInstance().getPackageManager()
                    .getPackageInfo(LuckyTrack.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            signs = packageInfo.signatures;
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        // Hashes only the first signature, and only when at least one was read; otherwise the
        // result is null.
        if (null != signs && signs.length != 0) {
            // 只取第一个签名的SHA1指纹
            byte[] signBytes = signs[0].toByteArray();
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                if (TrackConfig.DEBUG) {
                    Log.e(LuckyTrack.TAG, e.getMessage());
                }
            }
            if (null != messageDigest) {
                byte[] digest = messageDigest.digest(signBytes);
                StringBuilder fingerprint = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 256 sets bit 8, so toHexString always gives three digits and
                    // substring(1, 3) keeps the low two. For example byte 0x0A becomes 0x10A, then
                    // "10a", then "0a". The output is lowercase, 40 characters for SHA-1.
                    String appendString = Integer.toHexString(b & 255 | 256).substring(1, 3);
                    fingerprint.append(appendString);
                }
                sign = fingerprint.toString();
            }
        }
        return sign;

    }

    /**
     * 获取 IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        String sign = null;
        try {
            TelephonyManager tm = (TelephonyManager) LuckyTrack.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a permission failure, is caught and null is returned.
            sign = tm.getDeviceId();
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        return sign;
    }

    /**
     * 获取mac地址 并缓存
     */
    public static String getMacFromHardware() {
        // 如果之前已经获取到 MACString，则直接返回，不必遍历网络接口
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }
        try {
            // Scans every interface for one named wlan0, ignoring case. If there is none, MAC
            // stays null and null is returned.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address returns "" without caching, so the next
                // call scans again.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so {0x02, 0xAB}
                    // gives "02:AB:". The trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                MAC = res1.toString();
            }
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        return MAC;
    }

    /**
     * 是否拥有root
     */
    public static boolean isRooted() {
        // Computed once. If launching "su" succeeds the device counts as rooted; if the launch
        // throws, a "test-keys" tag in Build.TAGS decides instead.
        if (isRoot == null) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("su");
                isRoot = true;
            } catch (Exception e) {
                if (TrackConfig.DEBUG) {
                    Log.e(LuckyTrack.TAG, e.getMessage());
                }
                if (!TextUtils.isEmpty(Build.TAGS) && Build.TAGS.contains("test-keys")) {
                    isRoot = true;
                } else {
                    isRoot = false;
                }
            } finally {
                // The spawned process is destroyed right away, because only whether exec succeeded
                // matters.
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                        if (TrackConfig.DEBUG) {
                            Log.e(LuckyTrack.TAG, e.getMessage());
                        }
                    }
                }
            }
        }
        return isRoot;
    }


    /**
     * 是否模拟器
     */
    public static boolean isSimulator() {
        if (isSimulator != null) {
            return isSimulator;
        }
        // Most checks below add one point when a property is absent or matches the listed
        // substrings; a hardware match adds 10. A total above 3 marks a simulator. For example, a
        // missing baseband, no camera flash, fewer than 7 sensors and fewer than 5 user apps give
        // 4, so the result is true; 3 points give false.
        int score = 0;

        //1. get baseband
        String baseband = getProperty("gsm.version.baseband");

        // getProperty maps an empty value to null, so an empty property scores the same as a
        // matching one.
        if (baseband == null || baseband.contains("1.0.0.0"))
            score++;

        //2. get system flavor
        String flavor = getProperty("ro.build.flavor");

        if (flavor == null || flavor.contains("vbox") || flavor.contains("sdk_gphone"))
            score++;

        //3. get product broad
        String product_board = getProperty("ro.product.board");

        if (product_board == null) {
            score++;
        } else if (product_board.contains("android") | product_board.contains("goldfish")) {
            score++;
        }

        //4. get hardware platform
        String platform = getProperty("ro.board.platform");

        if (platform == null || platform.contains("android"))
            score++;

        //5. get hardware
        String hardware = getProperty("ro.hardware");

        if (hardware == null) {
            score++;
        } else {
            // Lowercased so the substring test ignores case; a single match alone pushes the score
            // past the threshold.
            hardware = hardware.toLowerCase();

            if (hardware.contains("ttvm") || hardware.contains("nox")) {
                score += 10;
            }
        }

        //6. get flash
        PackageManager mPackageManager = LuckyTrack.getInstance().getPackageManager();

        if (!mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            score++;
        }

        //7. sensor numbers
        SensorManager mSensorManager = (SensorManager) LuckyTrack.getInstance().getSystemService(Context.SENSOR_SERVICE);
        // Counts sensors of every type; fewer than 7 adds a point.
        int sensor_num = mSensorManager.getSensorList(Sensor.TYPE_ALL).size();

        if (sensor_num < 7) score++;

        //8.user apps
        String pkgsstr = CommandUtil.getSingleInstance().exec("pm list package -3");
        // The package count is taken from the text output of listing third-party packages; null
        // output counts as 0.
        int num = getUserAppNums(pkgsstr);
        if (num < 5) score++;

        //9.cgrou
        String cgroup = CommandUtil.getSingleInstance().exec("cat /proc/self/cgroup");

        // Only a null result from reading the cgroup file adds a point; the content is not
        // inspected.
        if (cgroup == null) score++;

        if (score > 3) {
            isSimulator = true;
        } else {
            isSimulator = false;
        }
        return isSimulator;
    }

    /**
     * 获取当前Activity
     */
    public static String getCurrentActivityName() {
        if (LuckyTrack.getInstance() == null) {
            return "";
        }
        ActivityManager activityManager = (ActivityManager) LuckyTrack.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }
        // Requests only the top task and returns its top activity's class name, or "" when any
        // step yields nothing.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() == 0) {
            return "";
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        if (componentName != null) {
            String name = componentName.getClassName();
            return name;
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getIPAddress() {
        try {
            NetworkInfo info = ((ConnectivityManager) LuckyTrack.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Only a connected active network is examined; every other case, including any
            // exception, returns "".
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //Loop through all the network interface devices
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        //Loop through all the ip addresses of the network interface devices
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            //Filter out loopback address and other irrelevant ip addresses
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    //Get Wi-Fi address
                    WifiManager wifiManager = (WifiManager) LuckyTrack.getInstance()
                            .getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // WifiInfo reports the IPv4 address as an int with the first octet in the low
                    // byte, which intIP2StringIP unpacks.
                    return intIP2StringIP(wifiInfo.getIpAddress());
                }
            }
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getSSID() {
        ConnectivityManager manager = (ConnectivityManager) LuckyTrack.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Returns the active network's extra info string, or null when no network is active.
            return networkInfo.getExtraInfo();
        }
        return null;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Returns the number of pieces left after splitting on "package:", or 0 for null. For example
     * "package:a\npackage:b" splits into "", "a\n" and "b", giving 3.
     */
    private static int getUserAppNums(String pkgsstr) {

        if (pkgsstr == null) {
            return 0;
        }
        String[] pkgs = pkgsstr.split("package:");
        return pkgs.length;
    }

    /**
     * Empty output becomes null, so callers only need to test for null.
     */
    private static String getProperty(String propName) {
        String property = CommandUtil.getSingleInstance().getProperty(propName);
        if (TextUtils.isEmpty(property))
            return null;
        return property;
    }

    /**
     * 哈希加密
     */
    private static String shaEncode(String strSrc) {
        // "SHA" selects SHA-1. A missing algorithm or an encoding failure returns "" rather than
        // null.
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = new byte[0];
        try {
            md = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return "";
        }
        try {
            bt = strSrc.getBytes("UTF-8");
            md.update(bt);
            strDes = bytes2Hex(md.digest()); // to HexString
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return "";
        }
        return strDes;
    }

    /**
     * Pads single-digit values, so 0x05 becomes "5" and then "05"; the output is lowercase and two
     * characters per byte.
     */
    private static String bytes2Hex(byte[] bts) {
        StringBuffer des = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des.append("0");
            }
            des.append(tmp);
        }
        return des.toString();
    }

    /**
     * 获取系统User-Agent
     */
    public static String getUserAgent() {
        String userAgent = "";
        // From API 17 the WebView default user agent is used; if that throws, or on older APIs,
        // the "http.agent" system property is used instead.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(LuckyTrack.getInstance());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        //如果不是标准ASCII码，则转化成Unicode 编码
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否安装了Xposed框架（可能成功的hook方法）
     *
     * @return true：安装了Xposed框架
     * false：没有安装Xposed框架
     */
    public static boolean isXposedExists() {
        if (isHook != null) {
            return isHook;
        }
        try {
            // Loads the first named class through the system class loader and instantiates it.
            // InstantiationException or IllegalAccessException count as present,
            // ClassNotFoundException as absent, and each outcome is cached.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers").newInstance();
        } catch (InstantiationException e) {
            isHook = true;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        } catch (IllegalAccessException e) {
            isHook = true;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        } catch (ClassNotFoundException e) {
            isHook = false;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        }
        try {
            // Reached only when the first class was instantiated; the second class is tested with
            // the same mapping of exceptions to results.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge").newInstance();
        } catch (InstantiationException e) {
            isHook = true;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        } catch (IllegalAccessException e) {
            isHook = true;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        } catch (ClassNotFoundException e) {
            isHook = false;
            if (TrackConfig.DEBUG) {
                Log.e(LuckyTrack.TAG, e.getMessage());
            }
            return isHook;
        }
        // 两个类都能实例化，说明存在Xposed
        isHook = true;
        return isHook;
    }
}
