/*
 * Provides Android location helpers. isLocationEnabled reports whether network or GPS location is
 * switched on. getLocation returns the best enabled provider's last known fix as
 * "longitude,latitude" text. When no fix is cached, it registers the caller's listener for updates
 * and returns "", so the position then arrives later through that listener.
 */
package com.galnenor.iot.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

public class LocationHelper
{
	//检测定位服务是否打开
	public static final boolean isLocationEnabled(Context context)
	{
		// Below API 23 no provider is checked, and the method always reports true.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean bNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean bGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean bEnable = ( bNetwork || bGps );
			if(!bEnable)
				return false;
		}
		return true;
	}
	
	//获取位置
	public static final String getLocation(final Context context, LocationListener locationListener)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null)
		{
			// Passing true for enabledOnly limits the choice to providers that are turned on now.
			// A null result means none matches, and "" is returned.
			String provider = locationManager.getBestProvider(buildCriteria(), true);
			if (provider != null)
			{
				Location lastLocation = null;
				// From API 23 on, the cached fix is read only when fine location permission is
				// granted. Otherwise "" is returned and no updates are requested.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					if ( context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
						lastLocation = locationManager.getLastKnownLocation(provider);
					else
						return "";
				}
				else
					lastLocation = locationManager.getLastKnownLocation(provider);
					
				// Longitude comes first, so a fix at latitude 22.3 and longitude 113.5 yields
				// "113.5,22.3". Without a fix, the zero minimum time and distance ask the listener
				// for every update.
				if(lastLocation!=null)
					return "" + lastLocation.getLongitude() + "" + "," + lastLocation.getLatitude() + "";
				else
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			}
		}
		return "";
	}
	
	/**
	 * Build Criteria instance
	 * 
	 * @return Criteria instance
	 */
	private static Criteria buildCriteria() {
		// Asks for fine accuracy at no cost and allows high power use. Speed, bearing and altitude
		// are not required, which widens the set of providers that match.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		return criteria;
	}
	
	
	
	
	
}
