// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: where the map's "my location" layer gets its fixes. The map calls activate when the layer is turned
// on (AMap.setMyLocationEnabled(true)) and deactivate when it is turned off.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
