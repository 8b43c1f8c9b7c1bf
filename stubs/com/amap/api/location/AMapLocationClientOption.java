// Stand-in for the AMap location SDK (com.amap.api.location): the options of a location client.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean gpsFirst;
	private long httpTimeOut = 30000;
	private long interval = 2000;
	private boolean needAddress = true;
	private boolean onceLocation;
	private boolean onceLocationLatest;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { this.locationMode = mode; return this; }
	public AMapLocationMode getLocationMode() { return locationMode; }
	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) { this.gpsFirst = gpsFirst; return this; }
	public boolean isGpsFirst() { return gpsFirst; }
	public AMapLocationClientOption setHttpTimeOut(long ms) { this.httpTimeOut = ms; return this; }
	public long getHttpTimeOut() { return httpTimeOut; }
	public AMapLocationClientOption setInterval(long ms) { this.interval = ms; return this; }
	public long getInterval() { return interval; }
	public AMapLocationClientOption setNeedAddress(boolean needAddress) { this.needAddress = needAddress; return this; }
	public boolean isNeedAddress() { return needAddress; }
	public AMapLocationClientOption setOnceLocation(boolean once) { this.onceLocation = once; return this; }
	public boolean isOnceLocation() { return onceLocation || onceLocationLatest; }
	public AMapLocationClientOption setOnceLocationLatest(boolean latest) { this.onceLocationLatest = latest; return this; }
	public boolean isOnceLocationLatest() { return onceLocationLatest; }
}
