// Stand-in for the AMap location SDK (com.amap.api.location): one fix, an android.location.Location with
// the address parts and the error code (0 = a fix, 12 = no location permission, 13 = no fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public static final int LOCATION_SUCCESS = 0;
	public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
	public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

	private String address = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String road = "";
	private String poiName = "";
	private int errorCode;
	private String errorInfo = "success";
	private String locationDetail = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getRoad() { return road; }
	public void setRoad(String road) { this.road = road; }
	public String getPoiName() { return poiName; }
	public void setPoiName(String poiName) { this.poiName = poiName; }
	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public String getErrorInfo() { return errorInfo; }
	public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
	public String getLocationDetail() { return locationDetail; }
	public void setLocationDetail(String locationDetail) { this.locationDetail = locationDetail; }
}
