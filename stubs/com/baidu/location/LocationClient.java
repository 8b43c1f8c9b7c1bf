// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It is a
// device location service that reports a fixed point from a setting: the shared preferences file
// "location_stand_in" (keys latitude, longitude, address, as strings); without it, the device's
// last known location (LocationManager) if any; otherwise "no fix" (TypeCriteriaException).
// Results go to the registered listeners on the main thread, once per start, or every scan span
// while started when the scan span is 1000 ms or more and the option is not "once".
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() posts report, which builds one BDLocation with locate() and hands it to copies of both
 * listener lists, so a listener may unregister while being called. It reposts itself only while
 * started, not set to once, with a scan span of at least 1000 ms.
 */
public class LocationClient {

    public static final String PREFS = "location_stand_in";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            for (BDAbstractLocationListener l : new ArrayList<BDAbstractLocationListener>(abstractListeners)) {
                l.onReceiveLocation(location);
            }
            if (started && !option.onceLocation && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Ignores the flag, whereas the SDK needs consent given here before a client can be built.
     */
    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !abstractListeners.contains(listener)) {
            abstractListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public int requestLocation() {
        if (!started) {
            // When not started this gives 6, where the SDK uses 1 for that case and 6 for requests
            // too close together. No check for registered listeners is made.
            return 6;
        }
        handler.post(report);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.setCoorType(option.getCoorType());
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String lat = prefs.getString("latitude", null);
        String lng = prefs.getString("longitude", null);
        if (lat != null && lng != null) {
            try {
                location.setLatitude(Double.parseDouble(lat));
                location.setLongitude(Double.parseDouble(lng));
                location.setAddrStr(prefs.getString("address", ""));
                location.setRadius(30f);
                location.setLocType(BDLocation.TypeNetWorkLocation);
                return location;
            } catch (NumberFormatException e) {
                // A broken setting counts as no setting.
            }
        }
        Location last = lastKnown();
        if (last != null) {
            location.setLatitude(last.getLatitude());
            location.setLongitude(last.getLongitude());
            location.setRadius(last.getAccuracy());
            location.setAddrStr(prefs.getString("address", ""));
            location.setLocType(BDLocation.TypeGpsLocation);
            return location;
        }
        location.setLocType(BDLocation.TypeCriteriaException);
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
