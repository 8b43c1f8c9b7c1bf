// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: screen to map. The stand-in's map shows about 0.01 degree per zoom step below 20 around the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double half = 0.005 * Math.pow(2, 20 - camera.zoom) / 2;
		LatLng c = camera.target;
		LatLng sw = new LatLng(c.latitude - half, c.longitude - half);
		LatLng ne = new LatLng(c.latitude + half, c.longitude + half);
		return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
				new LatLngBounds(sw, ne));
	}
}
