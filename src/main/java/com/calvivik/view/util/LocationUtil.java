package com.calvivik.view.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位: starts an AMap location client as soon as it is made and hands every fix (with its
 * address) to the given listener, until destroyLocation. High accuracy, network first, a fix every
 * 2 s, 10 s network timeout.
 */
public class LocationUtil {

	private AMapLocationClient locationClient;
	private AMapLocationListener listener;

	public LocationUtil(Context context, AMapLocationListener listener) {
		this.listener = listener;
		locationClient = new AMapLocationClient(context.getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(listener);
		locationClient.startLocation();
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(false);
		mOption.setHttpTimeOut(10000);
		mOption.setInterval(2000);
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(false);
		mOption.setOnceLocationLatest(false);
		return mOption;
	}

	/**
	 * 停止定位 and releases the client; a second call does nothing.
	 */
	public void destroyLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(listener);
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
