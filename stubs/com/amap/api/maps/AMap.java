// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: the map's state (camera, markers, lines, my-location layer) without drawing. Camera moves report to
// the camera listener as the real map does after a move; turning the my-location layer on activates the
// location source, whose fixes the map keeps as its "my location".
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;
	private float myLocationRotateAngle;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	public UiSettings getUiSettings() { return uiSettings; }

	public CameraPosition getCameraPosition() { return camera; }

	public Projection getProjection() { return new Projection(camera); }

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * The update takes effect at once and onFinish runs before this returns, so durationMs is
	 * ignored; the real map animates over that time and calls onFinish when it ends.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		apply(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	private void apply(CameraUpdate update) {
		if (update.position != null) {
			camera = update.position;
		} else if (update.zoom != null) {
			camera = new CameraPosition(camera.target, update.zoom, camera.tilt, camera.bearing);
		}
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	/** The markers on the map (not removed). */
	public List<Marker> getMapScreenMarkers() {
		// All markers not removed are returned whatever the camera shows, while the real map
		// returns only those inside the current screen area.
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker m : markers) {
			if (!m.isRemoved()) {
				shown.add(m);
			}
		}
		return shown;
	}

	public List<Polyline> getPolylines() {
		List<Polyline> shown = new ArrayList<Polyline>();
		for (Polyline p : polylines) {
			if (p.isVisible()) {
				shown.add(p);
			}
		}
		return shown;
	}

	public void clear() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline p : polylines) {
			p.remove();
		}
		markers.clear();
		polylines.clear();
	}

	/** What a tap on a marker does: the click listener first, else the marker's info window. */
	public boolean clickMarker(Marker marker) {
		// No such method exists in the public AMap, where a tap on the map runs this logic itself;
		// here a caller must invoke it to stand for the tap.
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		return false;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

	public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }

	public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }

	public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

	public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

	public void setMyLocationRotateAngle(float angle) { myLocationRotateAngle = angle; }

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(myLocationListener);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public boolean isMyLocationEnabled() { return myLocationEnabled; }

	public Location getMyLocation() { return myLocation; }
}
