/*
 * Wraps a location client set up for high-accuracy positioning in gcj02 coordinates, with address,
 * location description and POI lookup. The constructor picks a single fix or updates every 1000
 * ms. Callers either register their own listener or pass a LocationResultListener. That listener
 * gets a JSONObject: on success it holds latitude, longitude, address and errCode 0, plus the
 * reported radius; on failure it holds errCode 5007 and an errMsg. stop halts updates but keeps
 * the client so it can start again; ondestroy stops the client and nulls it, after which every
 * method does nothing.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.location.Criteria;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import org.json.JSONObject;

public class BaiduLocationUtil {

	/**
	 * Public, and set to null by ondestroy; every method checks it for null before use.
	 */
	public LocationClient locationClient;
	public Context context;

	public BaiduLocationUtil(Context context) {
		// Only the application context is kept, so this helper does not hold on to an Activity
		// passed in.
		this.context = context.getApplicationContext();
		locationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类实例并配置定位参数
		// Same as calling the two-argument constructor with false, which gives continuous updates.
		locationClient.setLocOption(getOption(false));
	}

	public BaiduLocationUtil(Context context, boolean isOnceLocate) {
		this.context = context.getApplicationContext();
		locationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类实例并配置定位参数
		locationClient.setLocOption(getOption(isOnceLocate));
	}

	private LocationClientOption getOption(boolean isOnceLocate) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02");
		if (isOnceLocate) {
			option.setScanSpan(0); // 设置发起定位请求的间隔时间为0为单次定位
			option.setOnceLocation(true); // 设置是否是为单次定位
		} else {
			option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
			option.setOnceLocation(false); // 设置是否是为单次定位
		}
		option.setIsNeedAddress(true); // 反地理编码获得具体位置
		option.setIsNeedLocationDescribe(true);// 获取当前位置描述信息
		option.setNeedDeviceDirect(false); // 设置是否需要设备方向结果
		option.setLocationNotify(true); // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true); // 设置是否在stop的时候杀死这个进程
		option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true); // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.SetIgnoreCacheException(false); // 设置是否忽略缓存异常
		option.setOpenGps(true); // 是否打开GPS
		option.setIsNeedAltitude(false); // 设置是否需要海拔高度信息
		// 开启自动回调LocationListener模式
		option.setOpenAutoNotifyMode();
		// 开启自动回调LocationListener模式，并设置定位参数
		option.setOpenAutoNotifyMode(3000, 1, Criteria.ACCURACY_FINE);
		// 设置位置提醒模式signin(签到模式)、transport(运动模式)
		option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
		return option;
	}

	/**
	 * 开启定位
	 * 
	 * @param locationListener
	 *            定位回调接口
	 */
	public void startLocation(BDAbstractLocationListener locationListener) {
		if (locationClient != null) {
			// Each call registers another listener; earlier ones stay registered until
			// unreigistListener is called with the same instance.
			locationClient.registerLocationListener(locationListener);
			locationClient.start(); // 开启定位
		}
	}

	/**
	 * 开启定位
	 * 
	 * @param locationResultListener
	 */
	public void startLocation(final LocationResultListener locationResultListener) {
		if (locationClient != null) {
			// No reference to this anonymous listener is kept, so unreigistListener cannot remove
			// it; only stop or ondestroy halt its updates.
			locationClient.registerLocationListener(new BDAbstractLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						/* 定位回调，含有一些经纬度信息 */
						JSONObject json = new JSONObject();
						// For TypeServerError a toast is shown, and the listener gets faile with
						// errCode 5007.
						if (null != location && location.getLocType() == BDLocation.TypeServerError) {
							/* 此处代表缺少定位权限 */
							ActivityUtil.DisplayToast(context, "缺少定位权限,请打开后重试");
							// Every failure path uses errCode 5007; only errMsg tells the failures
							// apart.
							json.put("errCode", 5007);
							json.put("errMsg", "缺少定位权限,请打开后重试");
							locationResultListener.faile(json);
						} else if (null != location && location.getLocType() != BDLocation.TypeServerError) {
							// 经纬度为0或没有地址信息时按定位失败处理
							double latitute = location.getLatitude();
							double longitude = location.getLongitude();
							// Only latitude is checked for zero. A fix with latitude 0, or with an
							// empty address string, counts as a failure even if the other fields
							// are set.
							if (latitute == 0 || StringUtil.isEmpty(location.getAddrStr())) {
								StringBuilder sb = new StringBuilder("定位失败");
								// A describe line is added only for network or criteria errors;
								// any other loc type gives just the base "定位失败" text.
								if (location.getLocType() == BDLocation.TypeNetWorkException) {
									sb.append("\ndescribe : ");
									sb.append("网络不同导致定位失败，请检查网络是否通畅");
								} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
									sb.append("\ndescribe : ");
									sb.append("未开启位置权限");
									sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
								}
								json.put("errCode", 5007);
								json.put("errMsg", sb.toString());
								locationResultListener.faile(json);
								// Returns so the success path below does not run after faile has
								// been called.
								return;
							}
							String address = "";
							// The name of the first POI is appended to the address string.
							// Example: address "中国ABC" with POI "D" gives "中国ABCD", and the prefix
							// check below trims it to "ABCD".
							if (location.getPoiList() != null
									&& !(location.getPoiList().isEmpty())) {
								Poi poi = location.getPoiList().get(0);
								address = poi.getName();
							}
							address = (location.getAddrStr() + address);
							if (address.startsWith("中国")) {
								// substring(2) removes exactly the two-character prefix and
								// nothing else.
								address = address.substring(2);
							}
							json.put("latitude", latitute);
							json.put("longitude", longitude);
							json.put("address", address);
							json.put("errCode", 0);
							json.put("errMsg", "get LocationAddress Success");
							// The radius is passed as a separate Float argument; it is not written
							// into the JSON.
							locationResultListener.success(json, location.getRadius());
						} else {
							StringBuilder sb = new StringBuilder("定位失败");
							if (location.getLocType() == BDLocation.TypeServerError) {
								sb.append("\ndescribe : ");
								sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
							} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
								sb.append("\ndescribe : ");
								sb.append("网络不同导致定位失败，请检查网络是否通畅");
							} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
								sb.append("\ndescribe : ");
								sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
							}
							json.put("errCode", 5007);
							json.put("errMsg", sb.toString());
							locationResultListener.faile(json);
						}

					} catch (Exception e) {
						// Exceptions from building the JSON or from the listener are printed and
						// swallowed; in that case the listener may get no callback for this fix.
						e.printStackTrace();
					}
				}
			});
			locationClient.start(); // 开启定位
		}
	}

	/**
	 * 定位后回调接口
	 */
	public interface LocationResultListener {
		public void success(JSONObject json, Float radius);// 定位成功后回调

		void faile(JSONObject json);// 定位失败后回调
	}

	/**
	 * 释放资源
	 */
	public void ondestroy() {
		if (locationClient != null) {
			locationClient.stop();// 退出时销毁定位
			// After this, startLocation, stop and unreigistListener do nothing; a new instance is
			// needed to locate again.
			locationClient = null;
		}
	}

	/**
	 * 结束定位
	 */
	public void stop() {
		if (locationClient != null) {
			// Unlike ondestroy, the client is kept, so startLocation can start it again.
			locationClient.stop();// 退出时销毁定位
		}
	}

	/**
	 * 取消定位监听
	 * 
	 * @param locationListener
	 */
	public void unreigistListener(BDAbstractLocationListener locationListener) {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
	}
}
