// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: how the "my location" dot is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	int strokeColor;
	int radiusFillColor;
	float strokeWidth;
	BitmapDescriptor icon;

	public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
	public MyLocationStyle radiusFillColor(int c) { radiusFillColor = c; return this; }
	public MyLocationStyle strokeWidth(float w) { strokeWidth = w; return this; }
	public MyLocationStyle myLocationIcon(BitmapDescriptor d) { icon = d; return this; }
	public MyLocationStyle anchor(float u, float v) { return this; }
}
