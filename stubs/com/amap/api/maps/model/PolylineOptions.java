// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: what a line is made of.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10f;
	int color = 0xff000000;
	boolean dotted;
	boolean geodesic;

	public PolylineOptions add(LatLng... ps) { for (LatLng p : ps) { points.add(p); } return this; }
	public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) { points.add(p); } return this; }
	public PolylineOptions width(float w) { width = w; return this; }
	public PolylineOptions color(int c) { color = c; return this; }
	public PolylineOptions setDottedLine(boolean d) { dotted = d; return this; }
	public PolylineOptions geodesic(boolean g) { geodesic = g; return this; }
	public List<LatLng> getPoints() { return points; }
	public float getWidth() { return width; }
	public int getColor() { return color; }
}
