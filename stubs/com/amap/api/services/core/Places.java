// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here. Its answers come from the device's location setting, the shared preferences file
// "location_stand_in" that the location stand-ins read: the point (latitude, longitude), its address
// parts (address, province, city, district, township, citycode) and known places ("pois": a JSON array of
// {title, snippet, latitude, longitude}).
package com.amap.api.services.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Places {
	public static final String PREFS = "location_stand_in";

	private final SharedPreferences prefs;

	public Places(Context context) {
		Context app = context.getApplicationContext();
		prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	/** The setting's point, or null. */
	public LatLonPoint point() {
		try {
			return new LatLonPoint(Double.parseDouble(prefs.getString("latitude", "")),
					Double.parseDouble(prefs.getString("longitude", "")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The known places, each with the setting's province and city. */
	public List<PoiItem> pois() {
		List<PoiItem> list = new ArrayList<PoiItem>();
		try {
			JSONArray a = new JSONArray(prefs.getString("pois", "[]"));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				PoiItem p = new PoiItem(String.valueOf(i), new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")),
						o.optString("title"), o.optString("snippet"));
				p.setProvinceName(get("province"));
				p.setCityName(get("city"));
				p.setAdName(get("district"));
				list.add(p);
			}
		} catch (Exception e) {
			// a broken setting counts as no places
		}
		return list;
	}

	/** Distance in metres. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
