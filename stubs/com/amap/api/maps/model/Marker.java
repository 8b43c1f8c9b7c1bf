// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: a marker on the map.
package com.amap.api.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private Object object;
	private boolean infoWindowShown;
	private boolean removed;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() { return options.position; }
	public void setPosition(LatLng p) { options.position = p; }
	public String getTitle() { return options.title; }
	public void setTitle(String t) { options.title = t; }
	public String getSnippet() { return options.snippet; }
	public void setSnippet(String s) { options.snippet = s; }
	public BitmapDescriptor getIcon() { return options.icon; }
	public void setIcon(BitmapDescriptor icon) { options.icon = icon; }
	public Object getObject() { return object; }
	public void setObject(Object o) { object = o; }
	public boolean isVisible() { return options.visible && !removed; }
	public void setVisible(boolean v) { options.visible = v; }
	public void showInfoWindow() { infoWindowShown = true; }
	public void hideInfoWindow() { infoWindowShown = false; }
	public boolean isInfoWindowShown() { return infoWindowShown; }
	/**
	 * Removal here only sets a flag that isVisible and isRemoved read; in the real SDK, remove
	 * takes the marker off the map.
	 */
	public void remove() { removed = true; }
	public boolean isRemoved() { return removed; }
}
