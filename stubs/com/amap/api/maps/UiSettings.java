// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: the map's controls and gestures.
package com.amap.api.maps;

public final class UiSettings {
	private boolean zoomControls = true;
	private boolean myLocationButton;
	private boolean scrollGestures = true;
	private boolean zoomGestures = true;
	private int logoPosition;

	public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
	public boolean isZoomControlsEnabled() { return zoomControls; }
	public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
	public boolean isMyLocationButtonEnabled() { return myLocationButton; }
	public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
	public boolean isScrollGesturesEnabled() { return scrollGestures; }
	public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
	public boolean isZoomGesturesEnabled() { return zoomGestures; }
	public void setLogoPosition(int p) { logoPosition = p; }
	public int getLogoPosition() { return logoPosition; }
}
