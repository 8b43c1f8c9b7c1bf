// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: a line on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final PolylineOptions options;
	private boolean removed;

	public Polyline(PolylineOptions options) { this.options = options; }
	public List<LatLng> getPoints() { return options.points; }
	public void remove() { removed = true; }
	public boolean isVisible() { return !removed; }
}
