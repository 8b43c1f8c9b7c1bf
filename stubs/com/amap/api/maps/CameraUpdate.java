// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: a camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;
	final Float zoom;

	CameraUpdate(CameraPosition position, Float zoom) {
		this.position = position;
		this.zoom = zoom;
	}
}
