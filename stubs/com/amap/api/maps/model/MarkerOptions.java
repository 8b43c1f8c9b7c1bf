// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: what a marker is made of.
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	boolean perspective;
	boolean draggable;
	boolean visible = true;
	float anchorU = 0.5f;
	float anchorV = 1f;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions title(String title) { this.title = title; return this; }
	public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions perspective(boolean perspective) { this.perspective = perspective; return this; }
	public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
	public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
	public MarkerOptions anchor(float u, float v) { this.anchorU = u; this.anchorV = v; return this; }
	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
}
