/*
 * Gets one location fix from the AMap location service and reports its coordinates and address to
 * a LocalListener. It then starts an asynchronous reverse geocode of that point and hands the
 * address to an ILocationAddressListener. The hasGetLocalData flag makes only the first non-null
 * fix count. An address that came with the fix is preferred over the geocoded one. destory stops
 * the updates and is also run on any dialog key event. The static isInPoint checks a position
 * against the point list held in Constants.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calvivik.view.R;
import com.calvivik.view.bean.PointItem;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LocalUtil implements AMapLocationListener, DialogInterface.OnKeyListener, GeocodeSearch.OnGeocodeSearchListener {
	private Activity activity;
	public LocationManagerProxy locationManager;
	private LocalListener localGetListener;
	public AMapLocation aMapLocation;
	/**
	 * Set by the first non-null fix. Every later callback takes the else branch and only sends
	 * zeros to LocalListener.
	 */
	private boolean hasGetLocalData;
	private ILocationAddressListener locationAddressListener;
	/**
	 * Filled from the fix. onRegeocodeSearched puts the geocoded address here only when this is
	 * still empty.
	 */
	private String addressName;
	private GeocodeSearch geocoderSearch;
	
	public LocalUtil(Activity activity, LocalListener localGetListener) {
		this.activity = activity;
		this.localGetListener = localGetListener;

		locationManager = LocationManagerProxy.getInstance(activity);
		// This constructor skips the network check and requests updates whenever the proxy is
		// non-null.
		if (locationManager != null) {
			locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}

	}

	public LocalUtil(Activity activity, ILocationAddressListener locationAddressListener) {
		this.activity = activity;
		this.locationAddressListener = locationAddressListener;
		// With no usable network it only reports the string resource through locationError. No
		// updates are requested, so locationManager stays null and destory has nothing to release.
		if (networkStatusOK(activity)) {
			locationManager = LocationManagerProxy.getInstance(activity);
			locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		} else {
			if (this.locationAddressListener != null)
				this.locationAddressListener.locationError(this.activity.getResources().getString(
						R.string.network_impassability_and_check));
		}
	}

	/**
	 * Returns true only when an active network exists, is available and is connected. A missing
	 * service or any exception gives false.
	 */
	private boolean networkStatusOK(Context context) {
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isAvailable()) {
					if (info.isConnected()) {
						netStatus = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

	@Override
	@Instrumented
	public void onLocationChanged(Location location) {
		VdsAgent.onLocationChanged(this, location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("wcstest", "4");
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public void setOnLocalListener(LocalListener localGetListener) {
		this.localGetListener = localGetListener;
	}

	/**
	 * The field is nulled after release, so a second call skips the block.
	 */
	public void destory() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
	}

	@Override
	@Instrumented
	public void onLocationChanged(AMapLocation amapLocation) {
		VdsAgent.onLocationChanged(this, amapLocation);
		// Only the first non-null fix is processed. For example, a fix at latitude 0.0 sends (0.0,
		// 0.0, "") to LocalListener, yet reverse geocoding still runs for the real point.
		if (amapLocation != null && !hasGetLocalData) {
			aMapLocation = amapLocation;
			addressName = amapLocation.getAddress();
			hasGetLocalData = true;
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			if (this.localGetListener != null && 0.0 != geoLat && 0.0 != geoLng) {
				this.localGetListener.onLocationChanged(geoLat, geoLng, amapLocation.getAddress());
			} else if (this.localGetListener != null) {
				this.localGetListener.onLocationChanged(0.0, 0.0, "");
			}
			// geocoderSearch is only created here, so getAddress depends on a first fix having
			// arrived.
			geocoderSearch = new GeocodeSearch(activity);
			geocoderSearch.setOnGeocodeSearchListener(this);
			getAddress(new LatLonPoint(geoLat, geoLng));
		} else {
			// This branch covers a null location and every call after the first fix.
			if (this.localGetListener != null) {
				this.localGetListener.onLocationChanged(0.0, 0.0, "");
			}
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// The query uses a 200 metre radius. The result arrives later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public interface LocalListener {
		public void onLocationChanged(double lat, double lng, String address);

	}

	public interface ILocationAddressListener {
		public void locationAddress(double lat, double lng, String address);

		public void locationError(String errorMsg);
	}

	public ILocationAddressListener getLocationAddressListener() {
		return locationAddressListener;
	}

	public void setLocationAddressListener(ILocationAddressListener locationAddressListener) {
		this.locationAddressListener = locationAddressListener;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		destory();
		return false;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Any missing part of the result is reported as (0.0, 0.0, ""). The coordinates come from
		// the query point that was passed to getAddress.
		if (result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			if (StringUtil.isEmpty(addressName))
				addressName = result.getRegeocodeAddress().getFormatAddress();
			double latitude = result.getRegeocodeQuery().getPoint().getLatitude();
			double longitude = result.getRegeocodeQuery().getPoint().getLongitude();
			if (this.locationAddressListener != null) {
				this.locationAddressListener.locationAddress(latitude, longitude, addressName);
			}
		} else {
			if (this.locationAddressListener != null) {
				this.locationAddressListener.locationAddress(0.0, 0.0, "");
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}
	
	/**
	 * 判断当前位置是否在指定位置一定范围内
	 */
	public static boolean isInPoint(double latitude,double longitude){
		try{
			LatLng locationPoint = new LatLng(latitude, longitude);
			if(Constants.pointItemList!=null){
				for(int i = 0; i < Constants.pointItemList.size(); i++){
					PointItem pointItem = Constants.pointItemList.get(i);
					LatLng point2 = new LatLng(Double.valueOf(pointItem.latitude), Double.valueOf(pointItem.longitude));
					if(AMapUtils.calculateLineDistance(locationPoint, point2) < Float.valueOf(Constants.radius)){
						Constants.pointName = pointItem.name;
						Constants.pointAddr = pointItem.addr;
						return true;
					}
				}
			}
		} catch(NumberFormatException e){
			e.printStackTrace();
		}
		return false;
	}
}
