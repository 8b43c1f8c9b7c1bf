// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here: a place.
package com.amap.api.services.core;

/**
 * Unlike the SDK's PoiItem, which implements Parcelable, this stub does not, so it cannot travel
 * in a Parcel or an Intent extra.
 */
public class PoiItem {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName = "";
	private String cityName = "";
	private String adName = "";
	private boolean indoorMap;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() { return poiId; }
	public LatLonPoint getLatLonPoint() { return latLonPoint; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public String getProvinceName() { return provinceName; }
	public void setProvinceName(String s) { provinceName = s; }
	public String getCityName() { return cityName; }
	public void setCityName(String s) { cityName = s; }
	public String getAdName() { return adName; }
	public void setAdName(String s) { adName = s; }
	public boolean isIndoorMap() { return indoorMap; }
	public void setIndoorMap(boolean b) { indoorMap = b; }
}
