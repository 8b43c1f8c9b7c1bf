// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here. A reverse geocoding question is answered (code 1000, on the main thread) with the address of
// the device's location setting (see core.Places) when the point lies within the question's radius of
// that setting's point; a point elsewhere gets an address with no text (nothing is known there).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Places places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		places = new Places(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		RegeocodeAddress a = new RegeocodeAddress();
		LatLonPoint here = places.point();
		if (here != null && query.getPoint() != null && Places.distance(here, query.getPoint()) <= query.getRadius()) {
			a.formatAddress = places.get("address");
			a.province = places.get("province");
			a.city = places.get("city");
			a.district = places.get("district");
			a.township = places.get("township");
			a.cityCode = places.get("citycode");
			a.neighborhood = places.get("neighborhood");
		}
		return a;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 1000);
				}
			}
		});
	}
}
