// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here: the address of a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	String formatAddress;
	String province = "";
	String city = "";
	String district = "";
	String township = "";
	String cityCode = "";
	String neighborhood = "";

	public String getFormatAddress() { return formatAddress; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getTownship() { return township; }
	public String getCityCode() { return cityCode; }
	public String getNeighborhood() { return neighborhood; }
}
