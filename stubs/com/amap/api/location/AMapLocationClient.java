// Stand-in for the AMap location SDK (com.amap.api.location), a device location service. It reports the
// point of a setting: the shared preferences file "location_stand_in" (keys latitude, longitude, address,
// province, city, district, road, poiname: strings; the same file the Baidu stand-in reads); without
// it, the device's last known location (LocationManager); otherwise error 13 (no fix). Without the
// location permission it reports error 12. Fixes go to the listeners on the main thread: once after
// startLocation, then every interval while started unless the option says once.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	public static final String PREFS = "location_stand_in";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	/**
	 * Of these options only the interval, the once flags and the address flag are read here; the
	 * location mode, GPS-first flag and HTTP timeout change nothing, whereas the real client uses
	 * them to choose and time its positioning sources.
	 */
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;
	private AMapLocation last;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			last = locate();
			for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
				l.onLocationChanged(last);
			}
			if (option.isOnceLocation()) {
				started = false;
			} else if (started) {
				handler.postDelayed(this, Math.max(1000, option.getInterval()));
			}
		}
	};

	public AMapLocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option == null ? new AMapLocationClientOption() : option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void startLocation() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	public AMapLocation getLastKnownLocation() {
		return last;
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
	}

	private AMapLocation locate() {
		AMapLocation location = new AMapLocation("lbs");
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
			location.setErrorInfo("location permission denied");
			return location;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String lat = prefs.getString("latitude", null);
		String lng = prefs.getString("longitude", null);
		if (lat != null && lng != null) {
			try {
				location.setLatitude(Double.parseDouble(lat));
				location.setLongitude(Double.parseDouble(lng));
				// A point from the settings always gets a fixed 30 m accuracy and the current
				// time, whereas the real client reports the accuracy and time of its own fix.
				location.setAccuracy(30f);
				location.setTime(System.currentTimeMillis());
				if (option.isNeedAddress()) {
					location.setAddress(prefs.getString("address", ""));
					location.setProvince(prefs.getString("province", ""));
					location.setCity(prefs.getString("city", ""));
					location.setDistrict(prefs.getString("district", ""));
					location.setRoad(prefs.getString("road", ""));
					location.setPoiName(prefs.getString("poiname", ""));
				}
				return location;
			} catch (NumberFormatException e) {
				// a broken setting counts as no setting
			}
		}
		Location known = lastKnown();
		if (known != null) {
			location.setLatitude(known.getLatitude());
			location.setLongitude(known.getLongitude());
			location.setAccuracy(known.getAccuracy());
			location.setTime(known.getTime());
			return location;
		}
		location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
		location.setErrorInfo("no location fix");
		return location;
	}

	private Location lastKnown() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager == null) {
				return null;
			}
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		} catch (SecurityException e) {
			return null;
		}
	}
}
