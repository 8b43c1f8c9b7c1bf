/*
 * Gets a single device location reading through Android's LocationManager and reports it as JSON
 * through a LocationResultListener. The constructor picks GPS if enabled, otherwise network
 * positioning. getLocation then arms a timeout and starts updates, and stopLocation removes the
 * update listener. Each fix is reverse-geocoded into an address. The isReturnData flag is shared
 * between the update listener and the timeout, so the timeout reports failure only when nothing
 * was delivered first.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MobileLocationUtils {
    private Context mContext;
    private LocationManager mLocationManager;//地理位置管理器
    private List<String> mList;
    private LocationResultListener mLocationResultListener;
    private String mProvider;
    private Handler mHandler;
    /**
     * Only ever raised: a smaller timeout passed to getLocation is ignored, and a raised value
     * persists for later calls.
     */
    private long mTimeOut = 120000l;//默认超时为2分钟
    /**
     * Set to true whenever any result is delivered and never reset, so after the first delivery
     * later timeouts stay silent.
     */
    private boolean isReturnData = false;

    /**
     * With a null context, the manager and provider stay null. getLocation then only arms the
     * timeout, which later reports failure.
     */
    public MobileLocationUtils(Context mContext) {
        if (mContext != null) {
            this.mContext = mContext;
            // 获取LocationManager实例
            mLocationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            //获取可用的位置供应器，有些设备上开启的是  网络定位功能而不是gsd定位，所以获取的也不一定是gps
            mList = mLocationManager.getProviders(true);

            // If neither GPS nor network positioning is enabled, mProvider stays null and no
            // updates are requested.
            if (mList.contains(LocationManager.GPS_PROVIDER)) {// GPS定位
                mProvider = LocationManager.GPS_PROVIDER;
            } else if (mList.contains(LocationManager.NETWORK_PROVIDER)) {// 网络定位
                mProvider = LocationManager.NETWORK_PROVIDER;
            }
        }
    }

    /**
     * @param locationResultListener 定位回调方法
     * @param timeOut                超时判断时间，单位毫秒（该参数并不是精准控制定位超时时间，只是方法体内提供的一个处理方式，最终时间可能会超过设置的该参数,所以建议根据业务使用场景设置该时间）
     */
    public void getLocation(LocationResultListener locationResultListener, long timeOut) {

        mLocationResultListener = locationResultListener;

        // A timeOut of 30000 keeps the 120000 default, while 180000 replaces it.
        if (timeOut >= mTimeOut) {
            mTimeOut = timeOut;
        }

        // The no-argument Handler binds to the calling thread's Looper, so getLocation must run on
        // a thread that has one.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failure code 100011 marks the timeout path. The timeout does not stop
                    // location updates, so a later fix can still call success.
                    if (!isReturnData) {
                        if (mLocationResultListener != null) {
                            JSONObject locaionJson = new JSONObject();
                            locaionJson.put("locationType", "mobileOrigin");
                            locaionJson.put("errMsg", "定位失败");
                            locaionJson.put("errCode", 100011);
                            mLocationResultListener.faile(locaionJson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mTimeOut);
        // 参数说明 ： 参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种，前者是GPS，后者是GPRS以及WIFI定位参数2，位置信息更新周期（单位毫秒）
        // 参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息参数4，监听
        if (mProvider != null) {
            // Updates arrive at most every 2000 ms or after 2 m of movement and keep coming until
            // stopLocation, so success can be called more than once.
            mLocationManager.requestLocationUpdates(mProvider, 2000, 2, listener);
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Only removes the update listener; a posted timeout Runnable stays scheduled.
        if (mLocationManager != null) {
            // 移除监听器
            mLocationManager.removeUpdates(listener);
        }
    }

    // 创建位置监听器
    private LocationListener listener = new LocationListener() {
        // 位置发生改变时调用
        @Override
        public void onLocationChanged(Location location) {
            try {
                JSONObject locaionJson = new JSONObject();
                locaionJson.put("locationType", "mobileOrigin");
                locaionJson.put("errCode", 0);
                locaionJson.put("errMsg", "get LocationAddress Success");
                // A null fix is reported with code 10009.
                if (location == null) {
                    locaionJson.put("errMsg", "定位失败");
                    locaionJson.put("errCode", 10009);
                    isReturnData = true;
                    mLocationResultListener.faile(locaionJson);
                    return;
                }
                // 获取精度、速度及经纬度信息
                locaionJson.put("accuracy", location.getAccuracy());
                locaionJson.put("speed", location.getSpeed());
                locaionJson.put("latitude", location.getLatitude());
                locaionJson.put("longitude", location.getLongitude());

                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());// 解析经纬度
                try {
                    //根据经纬度获取地址
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // An empty geocoder result still counts as success, just without an "address"
                    // key.
                    if (!addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // The feature name is preferred; without it the address is built from
                        // street and house-number parts instead.
                        if (!TextUtils.isEmpty(address.getFeatureName())) {
                            locaionJson.put("address",address.getLocality() + address.getSubLocality() + address.getFeatureName());
                        } else {
                            locaionJson.put("address",address.getLocality() + address.getSubLocality() + address.getThoroughfare() + address.getSubThoroughfare());
                        }
                    }
                    isReturnData = true;
                    mLocationResultListener.success(locaionJson);
                } catch (IOException e) {
                    // Geocoder I/O failure is reported with code 100010, and the JSON still
                    // carries the coordinates already added.
                    locaionJson.put("errMsg", "定位失败");
                    locaionJson.put("errCode", 100010);
                    isReturnData = true;
                    mLocationResultListener.faile(locaionJson);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Other exceptions are only printed and produce no callback here.
                e.printStackTrace();
            }
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
}
